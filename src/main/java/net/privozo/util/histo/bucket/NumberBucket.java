/*
 * Holds a numeric minimum and maximum with inclusion flags for buckets over Number values;
 * containment, splitting and ordering are left to subclasses.
 */
package net.privozo.util.histo.bucket;

public abstract class NumberBucket<T extends Number> extends AbstractBucket<T> {
	protected static final double EPSILON = 1e-10;
	
	private final T min;
	private final T max;

	public NumberBucket(T min, T max, boolean bInclusiveOnMin, boolean bInclusiveOnMax) {
		super(bInclusiveOnMin, bInclusiveOnMax);
		this.min = min;
		this.max = max;
	}

	public T getMaximum() { return max; }
	public T getMinimum() { return min; }

}
