package net.privozo.util;

import org.apache.commons.collections15.Transformer;

/** A Transformer that reports the classes of its input and output objects.
 *
 * @param <From> type of the input objects
 * @param <To> type of the output objects
 */
public interface TypedTransformer<From, To> extends Transformer<From, To> {
    /** @return the class of the objects accepted by transform */
    public Class<?> getFromClass();
    /** @return the class of the objects returned by transform */
    public Class<?> getToClass();
}
