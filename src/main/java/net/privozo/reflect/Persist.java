package net.privozo.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used to indicate the field is persisted in the database.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Persist {
    /**
     * Column name. A leading '@' marks a nested object whose persisted fields are flattened in,
     * and an empty value derives the name from the field.
     */
    String value();
    boolean pk() default false;
    boolean optimisticTimestamp() default false;
    boolean nzDist() default false;
}
