/*
 * Wraps one field or no-argument method of a class, together with a display heading and its
 * optional @ExhibitColumn, and reads that member's value from instances. create resolves a single
 * name, trying the declared field first and then a declared method named exactly, get-prefixed or
 * is-prefixed. getAllExhibitFeatures walks from the class up to just below Object, collecting
 * annotated non-static members. Equality needs both the same member and the same heading, and
 * sorting uses the annotation's order and then the heading.
 */
package net.privozo.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.privozo.exhibit.ExhibitColumn;
import net.privozo.util.StringUtil;

/** A Feature is a field or method of a class which we wish to exhibit.
 */
public class Feature implements Comparable<Feature> {
	
	/**
	 * These prefixes are tried in this order, so getX is found before isX when both exist.
	 */
	private static final String[] accessorPrefixes = new String[] {"get", "is"};
	
	private Field field;
	private Method method;
	private final String heading;
	private final ExhibitColumn exhibitColumn;
	
	public static Feature create(Class<?> cls, String name) throws InvalidFeatureException {
		return create(cls, name, null);
	}
	
	/**
	 * A heading the caller supplied always wins. Otherwise the annotation value is used, and
	 * failing that the name as converted by StringUtil.camelToUnderscore with underscores turned
	 * into spaces.
	 */
	private static String createHeading(ExhibitColumn exhibitColumn, String name, String heading) {
		if (heading == null) {
    		if (exhibitColumn == null) {
    			heading = StringUtil.camelToUnderscore(name).replace('_', ' ');
    		} else {
    	    	heading = exhibitColumn.value();
    		}
    	}
		return heading;
	}

	public static Feature create(Class<?> cls, String name, String heading) throws InvalidFeatureException {
		boolean noHeadingSupplied = (heading == null);
		try {
    		Field fld = cls.getDeclaredField(name);
			if (Modifier.isStatic(fld.getModifiers())) {
				throw new InvalidFeatureException(name+" is static");
			}
			// When the caller gives a heading, the annotation is ignored, so the primitive-type
			// check below is also skipped.
			ExhibitColumn ec = (noHeadingSupplied) ? fld.getAnnotation(ExhibitColumn.class) : null;
			if (ec != null && fld.getType().isPrimitive()) throw new InvalidFeatureException("Type of " + fld + " cannot be a primitive");
			
			heading = createHeading(ec, name, heading);
    		return new Feature(fld, heading, ec);
    	} catch (NoSuchFieldException e) {
    		// since a field did not seem to exist for the supplied name, let's try
    		// to find an equivalent method.
    		Method mthd = null;
    		ExhibitColumn ec = null;
    		String methodName = name;
    		try {
    			// Only members declared on cls itself are searched. Inherited fields and methods
    			// are not found by create.
    			mthd = cls.getDeclaredMethod(methodName, (Class<?>[])null);
    			if (noHeadingSupplied) {
    				ec = mthd.getAnnotation(ExhibitColumn.class);
    			}
    		} catch (NoSuchMethodException f) {
    			// The first character is upper-cased, so "total" is tried as getTotal and then as
    			// isTotal.
    			String ucFirstName = name.substring(0,1).toUpperCase()+name.substring(1);
    			for (String prefix : accessorPrefixes) {
    				methodName = prefix+ucFirstName;
    				try {
    					mthd = cls.getDeclaredMethod(methodName, (Class<?>[])null);
    	    			if (noHeadingSupplied) {
    	    				ec = mthd.getAnnotation(ExhibitColumn.class);
    	    			}
    					// The first prefix that matches wins, and the loop stops.
    					break;
    				} catch (NoSuchMethodException g) {
    					// continue with list of possible get and is methods.
    				}
				}
    		}
    		// mthd stays null only if the exact name and both prefixed forms were all missing.
    		if (mthd == null) throw new InvalidFeatureException(name+" does not exist (not even as an JavaBean method)");
    		if (Modifier.isStatic(mthd.getModifiers())) {
    			throw new InvalidFeatureException(methodName+" is static (looking for featureName="+name+")");
    		}
    		// Annotated members must have reference types, so a primitive return type is rejected
    		// here as it is for fields.
    		if (ec != null && mthd.getReturnType().isPrimitive()) throw new InvalidFeatureException("Type of " + mthd + " cannot be a primitive");
    		
    		heading = createHeading(ec, name, heading);
    		return new Feature(mthd, heading, ec);
    	}
	}
	
	/** Return a list of Features i.e. fields or methods marked with ExhibitColumn annotations. 
	 * Also includes inherited fields and methods.
	 */
	public static List<Feature> getAllExhibitFeatures(Class<?> cls) throws InvalidFeatureException {
		Set<Field> fields = new HashSet<Field>();
		Set<Method> methods = new HashSet<Method>();
		List<Feature> features = new ArrayList<Feature>();
		getAllExhibitFeaturesImpl(cls, features, fields, methods);
		Class<?> useSuperClass = cls.getSuperclass();
		// The subclass is scanned first and Object is never scanned. The shared sets carry
		// already-visited members across every level of the walk.
		while (useSuperClass != null && useSuperClass != Object.class) {
			getAllExhibitFeaturesImpl(useSuperClass, features, fields, methods);
			useSuperClass = useSuperClass.getSuperclass();
		}
		return features;
	}

	private static void getAllExhibitFeaturesImpl(Class<?> cls, List<Feature> features,
			Set<Field> fields, Set<Method> methods) throws InvalidFeatureException {
		for (Field fld : cls.getDeclaredFields()) {
			if (Modifier.isStatic(fld.getModifiers())) {
				continue;
			}
			if (fields.contains(fld)) {
				continue;
			}
			fields.add(fld);
			ExhibitColumn ec = fld.getAnnotation(ExhibitColumn.class);
			if (ec != null) {
				// An annotated primitive field aborts the whole scan rather than being skipped.
				if (fld.getType().isPrimitive()) throw new InvalidFeatureException("Type of " + fld + " cannot be a primitive");
				
	    		// Here the heading always comes from the annotation value, unlike create.
	    		features.add(new Feature(fld, ec.value(), ec));
			}
		}
		for (Method mthd : cls.getDeclaredMethods()) {
    		if (Modifier.isStatic(mthd.getModifiers())) {
    			continue;
    		}
    		if (methods.contains(mthd)) {
    			continue;
    		}
    		methods.add(mthd);
    		// Methods that take parameters are skipped, because getValue calls the member with no
    		// arguments.
    		if (null==mthd.getReturnType() || mthd.getParameterTypes().length>0) {
    			continue;
    		}
    		ExhibitColumn ec = mthd.getAnnotation(ExhibitColumn.class);
    		if (ec != null) {
    			if (mthd.getReturnType().isPrimitive()) throw new InvalidFeatureException("Type of " + mthd + " cannot be a primitive");

        		features.add(new Feature(mthd, ec.value(), ec));
    		}
		}
	}
	
	private Feature(Field fld, String heading, ExhibitColumn exhibitColumn) {
		this.field = fld;
		// Access is opened once at construction so that getValue can read private members.
		this.field.setAccessible(true);
		this.heading = heading;
		this.exhibitColumn = exhibitColumn;
	}
	/**
	 * A Feature holds either a field or a method, and the other one stays null.
	 */
	private Feature(Method mthd, String heading, ExhibitColumn exhibitColumn) {
		this.method = mthd;
		this.method.setAccessible(true);
		this.heading = heading;
		this.exhibitColumn = exhibitColumn;
	}
	
	@Override
	public String toString() {
		return "Feature<"+heading+"="+((field!=null)?"F:"+field.getName():"M:"+method.getName())+ ">";
	}
	
	public ExhibitColumn getExhibitColumn() {
		return exhibitColumn;
	}
	
	public Field getField() {
		return field;
	}
	
	public Method getMethod() {
		return method;
	}
	
	/**
	 * A field is read directly, and a method is invoked with no arguments. Reflection exceptions
	 * reach the caller unchanged.
	 */
	public Object getValue(Object obj) throws IllegalAccessException, InvocationTargetException {
		if (field != null) {
    		return field.get(obj);
    	} else if (method != null) {
    		return method.invoke(obj, (Object[])null);
    	}
		return null;
	}
	
	@Override
	public int hashCode() {
		// Only the member is hashed, which stays consistent with equals, because features that are
		// equal share the same member.
		return (field != null) ? field.hashCode() : method.hashCode();
	}
	
	@Override
	public boolean equals(Object other) {
		if (other == this) return true;
		if (!(other instanceof Feature)) return false;
		Feature otherFeature = (Feature)other;
		
		// Two features over the same member but with different headings are not equal.
		if (!heading.equals(otherFeature.heading)) return false;
		
		if (field == null) {
			return method.equals(otherFeature.method);
		} else {
			return field.equals(otherFeature.field);
		}
	}
	
	/** Return either the field or method name. */
	public String getName() {
		return (field != null) ? field.getName() : method.getName();
	}

	public String getHeading() {
		return heading;
	}
	
	public Class<?> getValueClass() {
		return (field != null) ? field.getType() : method.getReturnType();
	}

	@Override
	public int compareTo(Feature other) {
		// Lower order values sort first. For example, order 2 against order 5 gives -3. A tie
		// falls back to comparing headings as strings.
		int diff = exhibitColumn.order() - other.exhibitColumn.order();
		if (diff == 0) {
			diff = heading.compareTo(other.heading);
		}
		return diff;
	}

}
