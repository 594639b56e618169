package net.privozo.json;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation should be added to every object that we want to be able to 
 * process in an object stream.  It allows us to automatically create the appropriate type of
 * object even though the main stream handler only gets the first field.
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonObject {
    /** Return an array of the field names that can be used to identify an object of each type for this class */
    String[] value();
}
