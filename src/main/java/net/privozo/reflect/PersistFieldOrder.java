/*
 * Class-level runtime annotation choosing the field order collectPersistedFields uses when
 * gathering a class's persisted fields.
 */
package net.privozo.reflect;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
public @interface PersistFieldOrder {
    FieldConstants.FieldOrder value();
}
