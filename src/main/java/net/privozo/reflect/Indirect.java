package net.privozo.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This is used to indicate that all the fields inside of the given field should be stored in the
 * database.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Indirect {
    /**
     * Has no default, so every use of the annotation must supply a prefix.
     */
    String prefix();
}
