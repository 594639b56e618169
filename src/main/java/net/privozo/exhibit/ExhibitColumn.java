package net.privozo.exhibit;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field or method as a column that can be shown in an Exhibit view.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(value = { ElementType.FIELD, ElementType.METHOD })
public @interface ExhibitColumn
{
    /**
     * The label to use for this column.
     */
    String value();

    /**
     * Flag as to whether or not this should be hidden.
     */
    boolean hide() default false;

    /**
     * Flag as to whether or not this should be hidden for inexperienced users.
     */
    boolean expert() default false;

    /**
     * CURRENTLY UNUSED BY EXHIBIT!!
     */
    boolean readOnly() default false;

    /**
     * CURRENTLY UNUSED BY EXHIBIT!!!
     * <p>
     * This is the name of the group or block.
     */
    String group() default "";

    /**
     * CURRENTLY UNUSED BY EXHIBIT!!
     * <p>
     * Priority or order value, used for relative ordering within a group.
     */
    int order() default 0;
}
