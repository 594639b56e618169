package net.privozo.util;

/**
 * A TypedTransformer that holds the classes given to its constructor; subclasses write transform.
 *
 * @param <From> type of the input objects
 * @param <To> type of the output objects
 */
public abstract class AbstractTypedTransformer<From, To> implements TypedTransformer<From, To> {
    private final Class<?> fromClass;
    private final Class<?> toClass;

    public AbstractTypedTransformer(Class<?> fromClass, Class<?> toClass) {
        this.fromClass = fromClass;
        this.toClass = toClass;
    }

    @Override
    public Class<?> getFromClass() {
        return fromClass;
    }

    @Override
    public Class<?> getToClass() {
        return toClass;
    }

    @Override
    public abstract To transform(From from);
}
