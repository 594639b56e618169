package net.privozo.util.histo.bucket;

/**
 * Holds the tally count, label and bound-inclusion flags shared by bucket types; the bounds and
 * the containment test are left to subclasses.
 */
public abstract class AbstractBucket<T> implements Bucket<T> {
	
	/** the count of how many items have been tallied in this Bucket. */
	private int count = 0;
	
	/** whether or not the bucket is inclusive of the minimum */
	protected final boolean includeMin;
	
	/** whether or not the bucket is inclusive of the maximum */
	protected final boolean includeMax;
	
	private String label;

	public AbstractBucket(boolean includeMin, boolean includeMax) {
		this.includeMin = includeMin;
		this.includeMax = includeMax;
	}
	
	public abstract boolean isSplittable();

	/**
	 * returns the label of this Bucket
	 */
	public String toString() {
		// Returns null until setLabel has been called.
		return label;
	}

	public int getTallyCount() {
		return count;
	}

	public void setTallyCount(int count) {
		this.count = count;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getLabel() {
		return label;
	}

	public boolean isIncludingMinumum() {
		return includeMin;
	}

	public boolean isIncludingMaximum() {
		return includeMax;
	}
}
