package net.privozo.util.histo;

import org.apache.commons.collections15.Transformer;

/**
 * When you need an idem-potent {@link Transformer}.
 *
 * @param <T> the type of object to transform, and transform to
 */
public class IdemPotentTransform<T> implements Transformer<T, T> {

	// PUBLIC METHODS //

	@Override
	public T transform( final T input ) {
		// Returns the same instance it was given, so a second pass changes nothing.
		return input;
	}

}
