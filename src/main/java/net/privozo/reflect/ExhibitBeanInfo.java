/*
 * Builds JavaBeans property descriptors for a class from its @ExhibitColumn-annotated fields and
 * methods, so that bean tooling sees only those members. The constructor first indexes non-static
 * getter-shaped and setter-shaped methods by name. It then binds each annotated field to its
 * is/get reader and set writer, and then adds each annotated method as a read-only property. Each
 * descriptor's annotation is kept in a side map that getExhibitColumn reads back. Optional
 * predicates can drop fields or methods from the result.
 */
package net.privozo.reflect;

import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privozo.exhibit.ExhibitColumn;
import net.privozo.util.StringUtil;

import org.apache.commons.collections15.Predicate;

public class ExhibitBeanInfo extends SimpleBeanInfo {
	
	private Class<?> beanClass;

	private static boolean isVoid(Class<?> c) {
        return (c == null) || (c == Void.class) || (c == Void.TYPE);
    }
	
	/**
	 * Order is annotated fields first, superclass before subclass, followed by annotated methods
	 * in the same class order.
	 */
	private List<PropertyDescriptor> propertyDescriptors = new ArrayList<PropertyDescriptor>();
	/**
	 * Keyed by the very descriptor objects handed out by getPropertyDescriptors, so lookups should
	 * pass one of those back.
	 */
	private Map<PropertyDescriptor,ExhibitColumn> exhibitColumnByDescriptor = new HashMap<PropertyDescriptor,ExhibitColumn>();
	
	public ExhibitBeanInfo(Class<?> c) {
		this(c, null, null);
	}
	
    public ExhibitBeanInfo(Class<?> beanClass, Predicate<Field> fieldPredicate, Predicate<Method> methodPredicate) {
        this.beanClass = beanClass;
        
        /* Collect every getter and setter so that annotated fields can be bound to them;
         * only fields and methods with the @ExhibitColumn annotation become properties.
         */
        Map<String,Method> getterMap = new HashMap<String,Method>();
        Map<String,Method> setterMap = new HashMap<String,Method>();
        // SUPERCLASS_FIRST means subclass methods are put into the maps last, so an override
        // replaces its superclass version under the same name. For example, Base.getName and
        // Child.getName leave Child's method in getterMap.
        for (Method method : FeatureUtils.getAllMethods(beanClass, FieldConstants.FieldOrder.SUPERCLASS_FIRST)) {
            if (Modifier.isStatic(method.getModifiers())) continue;
            switch (method.getParameterTypes().length) {
            case 0:
                if (!isVoid(method.getReturnType())) {
                    getterMap.put(method.getName(), method);
                }
                break;
            case 1:
                if (isVoid(method.getReturnType()) && (method.getParameterTypes().length == 1)) {
                    setterMap.put(method.getName(), method);
                }
                break;
            default:
                break;
            }
        }
        
        for (Field field : FeatureUtils.getAllFields(beanClass, FieldConstants.FieldOrder.SUPERCLASS_FIRST)) {
            ExhibitColumn exhibitColumn = field.getAnnotation(ExhibitColumn.class);
            if (exhibitColumn == null) {
                continue;
            }
            String fieldName = field.getName();
            Method readMethod = null;
            Method writeMethod = null;
            String ucFirstFieldName = StringUtil.capitaliseFirstChar(fieldName);
            
            if (field.getType() == Boolean.class || field.getType() == boolean.class) {
                // A boolean field prefers isX, and that getter's return type is not checked. If no
                // isX exists, the code falls through to the getX lookup below.
                readMethod = getterMap.get("is" + ucFirstFieldName);
            } 
            if (readMethod == null) {
                Method getterMethod = getterMap.get("get" + ucFirstFieldName);
                // getX is only accepted when the field's type can be assigned to its return type.
                // Otherwise the property has no read method.
                if (getterMethod != null && getterMethod.getReturnType().isAssignableFrom(field.getType())) {
                    readMethod = getterMethod;
                }
			}
            
            // A non-final, non-readOnly field must have a setX, or construction fails. This check
            // runs before fieldPredicate, so a field the predicate would drop still needs its
            // setter.
            if (! Modifier.isFinal(field.getModifiers()) && !exhibitColumn.readOnly()) {
                writeMethod = setterMap.get("set" + ucFirstFieldName);
                if (writeMethod == null) {
                    throw new RuntimeException("Missing writeMethod for " + beanClass.getName() + "." + field.getName());
                }
            }
            
            // A null predicate keeps every annotated field. Rejected fields get no descriptor and
            // no map entry.
            if (fieldPredicate == null || fieldPredicate.evaluate(field)) {
                try {
                    PropertyDescriptor descriptor = new PropertyDescriptor(field.getName(), readMethod, writeMethod);
                    descriptor.setDisplayName(exhibitColumn.value());
                    descriptor.setHidden(exhibitColumn.hide());
                    descriptor.setExpert(exhibitColumn.expert());
                    propertyDescriptors.add(descriptor);
                    exhibitColumnByDescriptor.put(descriptor, exhibitColumn);
                } catch (IntrospectionException e) {
                    throw new RuntimeException(e);
                }
            }
        }
        
        for (Method method : FeatureUtils.getAllMethods(beanClass, FieldConstants.FieldOrder.SUPERCLASS_FIRST)) {
            ExhibitColumn exhibitColumn = method.getAnnotation(ExhibitColumn.class);
            if (exhibitColumn == null) {
                continue;
            }
            // An annotated method must return a value, because it becomes the read method of a
            // property.
            if (isVoid(method.getReturnType())) {
                throw new RuntimeException("No return type for " + beanClass.getName() + "." + method.getName());
            }
            
            if (methodPredicate == null || methodPredicate.evaluate(method)) {
                try {
                    // The property name is the method name itself (for example "getTotal", not
                    // "total"), and there is no write method, so the property is read-only.
                    PropertyDescriptor descriptor = new PropertyDescriptor(method.getName(), method, null);
                    descriptor.setDisplayName(exhibitColumn.value());
                    descriptor.setHidden(exhibitColumn.hide());
                    descriptor.setExpert(exhibitColumn.expert());
                    propertyDescriptors.add(descriptor);
                    exhibitColumnByDescriptor.put(descriptor, exhibitColumn);
                } catch (IntrospectionException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
    
    public Class<?> getBeanClass() {
    	return beanClass;
    }
    
	@Override
	public PropertyDescriptor[] getPropertyDescriptors() {
		// A new array is returned on each call, so callers cannot change the internal list.
		return propertyDescriptors.toArray(new PropertyDescriptor[propertyDescriptors.size()]);
	}

	public ExhibitColumn getExhibitColumn(PropertyDescriptor descriptor) {
		return exhibitColumnByDescriptor.get(descriptor);
	}
}
