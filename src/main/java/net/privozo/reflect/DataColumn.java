/*
 * Gathers the @DataColumn annotations, or the annotated Field objects, declared directly on a
 * class. Inherited fields are not scanned. The order follows getDeclaredFields, which the JVM does
 * not guarantee.
 */
package net.privozo.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@Retention(RetentionPolicy.RUNTIME)
@Target(value=ElementType.FIELD)
public @interface DataColumn {
	String label();
	boolean optional() default false;
	
	public static class Util {
		public static DataColumn[] getDataColumns(Class<?> clazz) {
			List<DataColumn> columns = new ArrayList<DataColumn>();
			for (Field field : clazz.getDeclaredFields()) {
				if (field.isAnnotationPresent(DataColumn.class)) {
					DataColumn column = field.getAnnotation(DataColumn.class);
					columns.add(column);
				}
			}
			return columns.toArray(new DataColumn[columns.size()]);
		}
		
		public static List<Field> getDataColumnFields(Class<?> clazz) {
			List<Field> fields = new ArrayList<Field>();
			for (Field field : clazz.getDeclaredFields()) {
				if (field.isAnnotationPresent(DataColumn.class)) {
					// Making the field accessible here lets callers read private columns without
					// setting access themselves.
					field.setAccessible(true);
					fields.add(field);
				}
			}
			return fields;
		}
	}
}
