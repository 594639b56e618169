/*
 * Resolves a fixed list of feature names on a class once, then reads those values from any
 * instance into a name-to-value map. The constructor binds each name to a declared field, or else
 * to a public no-argument method named exactly, getX with a non-void result, or isX with a boolean
 * result. A name that cannot be bound stops construction with NoSuchFieldException. getFeatures
 * then looks up each name in the field map before the method map.
 */
package net.privozo.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class FeaturesGetter {
	private final Map<String,Field> nameToField = new HashMap<String,Field>();
	private final Map<String,Method> nameToMethod = new HashMap<String,Method>();
	private final String[] featureNames;
		
	public FeaturesGetter(Class<?> cls, String[] featureNames) throws SecurityException, NoSuchFieldException {
		this.featureNames = featureNames;
		for (String name : this.featureNames) {
			try {
	    		// Fields come only from cls itself, while methods below are searched with
	    		// getMethod, which finds public ones, inherited ones included.
	    		Field fld = cls.getDeclaredField(name);
				fld.setAccessible(true);
	        	nameToField.put(name, fld);
	    	} catch (NoSuchFieldException e) {
	    		// implies that field did not seem to exist, let's try to find an equivalent method.
	        	Method mthd = null;
	    		try {  			
	    			mthd = cls.getMethod(name, (Class<?>[])null);
	    		} catch (NoSuchMethodException f) {
	    			String ucFirstName = name.substring(0,1).toUpperCase()+name.substring(1);
	    			try {
	    				mthd = cls.getMethod("get"+ucFirstName, (Class<?>[])null);
	    				Class<?> returnType = mthd.getReturnType();
						// A getX that returns void cannot supply a value, so it is reported as a
						// missing feature instead of falling back to isX.
						if (returnType == null || returnType == void.class) {
							throw new NoSuchFieldException(name+": get"+ucFirstName+"() returns void");
						}
	    			} catch (NoSuchMethodException g) {
		    			try {
							mthd = cls.getMethod("is"+ucFirstName, (Class<?>[])null);
							Class<?> returnType = mthd.getReturnType();
	    					// Both primitive boolean and Boolean are accepted.
	    					if (! (boolean.class.isAssignableFrom(returnType) || Boolean.class.isAssignableFrom(returnType))) {
		    					throw new NoSuchFieldException(name+": is"+ucFirstName+"() does not return boolean");
		    				}
		    			} catch (NoSuchMethodException h) {
		    				throw new NoSuchFieldException(name);
		    			}
	    			}
				}
    			mthd.setAccessible(true);
	    		nameToMethod.put(name, mthd);
			}
		}
	}
	
	/**
	 * A new map is built on each call. Reflective failures are wrapped in RuntimeException, so
	 * callers see no checked exceptions.
	 */
	public Map<String, Object> getFeatures(Object obj) {
		Map<String,Object> features = new HashMap<String,Object>();
		for (String name : featureNames) {
			try {
				Field fld = nameToField.get(name);
				if (fld != null) {
					Object val = fld.get(obj);
					features.put(name, val);
					continue;
				}
				Method mthd = nameToMethod.get(name);
				if (mthd != null) {
					Object val = mthd.invoke(obj, (Object[])null);
					features.put(name, val);
					continue;
				}
				throw new RuntimeException("missing feature: " + name);
			} catch (IllegalArgumentException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			} catch (InvocationTargetException e) {
				throw new RuntimeException(e);
			}
    	}
    	return features;
	}
}
