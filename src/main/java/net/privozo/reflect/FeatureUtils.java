package net.privozo.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/**
 * Static helpers that collect non-static members across a class hierarchy.
 */
public class FeatureUtils {
	
	/** Not to be instantiated.
	 */
	private FeatureUtils() {
	}
	
	/** Return a list of Fields which are not static. Also includes inherited fields. */
	public static List<Field> getAllFields(Class<?> cls, FieldConstants.FieldOrder order) {
		Set<Field> seen = new HashSet<Field>();
		Stack<List<Field>> stack = new Stack<List<Field>>();
		
		// cls is pushed first and its topmost superclass last, so popping yields superclass first.
		// For C extends B extends A the pushes are C, B, A and the pops are A, B, C;
		// SUPERCLASS_LAST reverses this to C, B, A.
		stack.push(getAllFieldsImpl(cls, seen));
		Class<?> useSuperClass = cls.getSuperclass();
		while (useSuperClass != null && useSuperClass != Object.class) {
			stack.push(getAllFieldsImpl(useSuperClass, seen));
			useSuperClass = useSuperClass.getSuperclass();
		}
		
		// A single list needs no reversal.
		if (order == FieldConstants.FieldOrder.SUPERCLASS_LAST && stack.size() > 1) {
			Stack<List<Field>> newStack = new Stack<List<Field>>();
			while (!stack.isEmpty()) {
				newStack.push(stack.pop());
			}
			stack = newStack;
		}
		List<Field> fields = new ArrayList<Field>();
		while (!stack.isEmpty()) {
			fields.addAll(stack.pop());
		}
		return fields;
	}

	/** Return the non-static fields declared by cls that are not yet in seen, adding them to seen. */
	static List<Field> getAllFieldsImpl(Class<?> cls, Set<Field> seen) {
		List<Field> fields = new ArrayList<Field>();
		for (Field fld : cls.getDeclaredFields()) {
			if (Modifier.isStatic(fld.getModifiers())) {
				continue;
			}
			if (seen.contains(fld)) {
				continue;
			}
			fields.add(fld);
			seen.add(fld);
		}
		return fields;
	}
	
	
	/** Return a list of Methods which are not static. Also includes inherited methods. */
	public static List<Method> getAllMethods(Class<?> cls, FieldConstants.FieldOrder order) {
		// A Method is equal only to one from the same declaring class, so an override and the
		// method it overrides are both returned.
		Set<Method> seen = new HashSet<Method>();
		Stack<List<Method>> stack = new Stack<List<Method>>();
		
		stack.push(getAllMethodsImpl(cls, seen));
		Class<?> useSuperClass = cls.getSuperclass();
		while (useSuperClass != null && useSuperClass != Object.class) {
			stack.push(getAllMethodsImpl(useSuperClass, seen));
			useSuperClass = useSuperClass.getSuperclass();
		}
		
		if (order == FieldConstants.FieldOrder.SUPERCLASS_LAST && stack.size() > 1) {
			Stack<List<Method>> newStack = new Stack<List<Method>>();
			while (!stack.isEmpty()) {
				newStack.push(stack.pop());
			}
			stack = newStack;
		}
		List<Method> methods = new ArrayList<Method>();
		while (!stack.isEmpty()) {
			methods.addAll(stack.pop());
		}
		return methods;
	}
	
	/** Return the non-static methods declared by cls that are not yet in seen, adding them to seen. */
	static List<Method> getAllMethodsImpl(Class<?> cls, Set<Method> seen) {
		List<Method> methods = new ArrayList<Method>();
		for (Method mthd : cls.getDeclaredMethods()) {
			if (Modifier.isStatic(mthd.getModifiers())) {
				continue;
			}
			if (seen.contains(mthd)) {
				continue;
			}
			methods.add(mthd);
			seen.add(mthd);
		}
		return methods;
	}

}
