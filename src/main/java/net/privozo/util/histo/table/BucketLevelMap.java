/*
 * Tracks the nesting depth of histogram buckets as rows are expanded. Root buckets start at level
 * 0. addInnerBuckets splices a parent's child buckets into the flat row array just after the
 * parent, records their level, and remembers which children belong to which parent. Both maps are
 * keyed by the Bucket objects themselves.
 */
package net.privozo.util.histo.table;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.privozo.util.histo.bucket.Bucket;

public class BucketLevelMap {
	private Map<Bucket<?>,Integer> levelByBucket = new HashMap<Bucket<?>,Integer>();
	private Map<Bucket<?>,Bucket[]> innerBucketsByParent = new HashMap<Bucket<?>,Bucket[]>();
	
	public BucketLevelMap(Bucket<?>[] rootBuckets) {
		addBucketsToLevel(rootBuckets, 0);
	}
	
	public Integer getBucketLevel(Bucket<?> bucket) {
		Integer level = levelByBucket.get(bucket);
		return level;
	}

	/**
	 * If a bucket is added twice, the later level overwrites the earlier one.
	 */
	private void addBucketsToLevel(Bucket<?>[] buckets, Integer level) {
		for(Bucket b : buckets) {
			levelByBucket.put(b, level);
		}
	}
	
	@SuppressWarnings("unchecked")
	public Bucket[] addInnerBuckets(Bucket[] allBuckets, int parentIndex, Bucket[] innerBuckets, int innerBucketLevel) {
		Bucket[] allMinusParent = new Bucket[allBuckets.length + innerBuckets.length];
		
		int currIndex = 0;
		
		for(int i=0; i<=parentIndex; i++)
			allMinusParent[currIndex++] = allBuckets[i];
		
		for(Bucket b : innerBuckets)
			allMinusParent[currIndex++] = b;
		
		for(int i=parentIndex+1; i<allBuckets.length; i++)
			allMinusParent[currIndex++] = allBuckets[i];
		
		addBucketsToLevel(innerBuckets, innerBucketLevel);
		// Expanding the same parent again replaces its recorded children, but rows already spliced
		// into earlier arrays stay.
		innerBucketsByParent.put(allBuckets[parentIndex], innerBuckets);
		return allMinusParent;
	}
	
	public Set<Bucket<?>> getParentBuckets() {
		// The returned set is the map's live key view, so it reflects later calls to
		// addInnerBuckets.
		return innerBucketsByParent.keySet();
	}
	
	public Bucket[] getInnerBuckets(Bucket bucket) {
		return innerBucketsByParent.get(bucket);
	}
	
	public int getMaxLevel() {
		// Starts at -1, so a map built from an empty root array reports -1.
		int maxLevel = -1;
		for(Integer intLevel : levelByBucket.values()) {
			int level = intLevel.intValue();
			if(level > maxLevel)
				maxLevel = level;
		}
		
		return maxLevel;
	}
}
