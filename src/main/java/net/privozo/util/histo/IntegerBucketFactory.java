/*
 * Builds integer histogram buckets. createBuckets takes its range from the caller, or from a scan
 * of the data when either bound is missing, and lets HistInfo pick a round bucket width and an
 * axis covering that range. It then lays out consecutive intervals of that width, and
 * createOneBucket labels each one as it is made. A bucket with null bounds goes first when the
 * scan gives a positive result. IntegerBucket handles membership, splitting and ordering for each
 * interval, honouring inclusive or exclusive ends.
 */
package net.privozo.util.histo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.bucket.NumberBucket;
import net.privozo.util.histo.data.DataStore;

public class IntegerBucketFactory implements BucketFactory<Integer> {

	private final NumberFormat numberFormat;
	/**
	 * Label given to the bucket whose minimum is null, which is the bucket that collects null
	 * data.
	 */
	private final String labelForNull;

	public IntegerBucketFactory( final NumberFormat numberFormat, final String labelForNull ) {
		this.numberFormat = numberFormat;
		this.labelForNull = labelForNull;
	}

	private String getLabelForNull() {
		return labelForNull;
	}

	/**
	 * The label is built from the bounds and flags passed here, so each returned bucket is ready
	 * for display.
	 */
	private Bucket<Integer> createOneBucket( final Integer minimum, final Integer maximum, final boolean includingMin, final boolean includingMax ) {
		Bucket<Integer> newBucket = new IntegerBucket( minimum, maximum, includingMin, includingMax );
		newBucket.setLabel( createBucketLabel( newBucket ) );
		return newBucket;
	}


	@Override
	public Bucket<Integer>[] createBucketsFromData( final DataStore<Integer> data ) {
		// Null bounds force the data scan, so the range comes entirely from the data and the top
		// bucket includes its maximum.
		return createBuckets( null, null, true, true, data );
	}

	/**
	 * If either bound is null, both are replaced by the scanned data minimum and maximum, and the
	 * last bucket is made inclusive. Example: data 3..47 gives width 10 over axis 0..50, so the
	 * buckets are [0,10), [10,20), [20,30), [30,40) and [40,50]; only the first takes its minimum
	 * flag from includingMin.
	 */
	@Override
	public Bucket<Integer>[] createBuckets( final Integer datumMin, final Integer datumMax, final boolean includingMin, final boolean includingMax, final DataStore<Integer> data ) {
		boolean createNullBucket = false;
		boolean includingFirstArg = includingMin;
		boolean includingSecondArg = includingMax;
		Integer min = datumMin;
		Integer max = datumMax;
		if ( null == min || null == max ) {
			includingSecondArg = true;
			Integer[] minMax = new Integer[2];
			// A positive return from the scan adds a leading bucket for null values.
			if ( HistoUtil.scanDataForMinMax( data, minMax ) > 0 ) {
				createNullBucket = true;
			}
			min = minMax[0];
			max = minMax[1];
			// Empty data leaves both ends null and gives the range 0..1. A single missing end is
			// set one away from the other, so HistInfo sees a width of 1.
			if ( null == min ) {
				if ( null == max ) {
					min = 0;
				} else {
					min = max - 1;
				}
			}
			if ( null == max ) {
				max = min + 1;
			}
		}

		HistInfo hinfo = new HistInfo( min, max );
		final int n = hinfo.nIntervals;
		final List<Bucket<Integer>> result = new ArrayList<Bucket<Integer>>( n + ( createNullBucket ? 1 : 0 ) );
		if ( createNullBucket ) {
			result.add( createOneBucket( null, null, true, true ) );
		}
		// Intervals start at the rounded axis minimum, which can lie below the data minimum. Each
		// interval ends where the next begins.
		int minOfInterval = hinfo.axisMin;
		int maxOfInterval = minOfInterval + hinfo.bucketSize;
		for ( int i = 0; i < hinfo.nIntervals; i++ ) {
			// Shared edges belong to the upper bucket. Only the last interval may include its
			// maximum, and only when includingSecondArg is set.
			boolean includeLastMax = ( includingSecondArg ? i == ( hinfo.nIntervals - 1 ) : false );
			result.add( createOneBucket( minOfInterval, maxOfInterval, includingFirstArg, includeLastMax ) );
			minOfInterval = maxOfInterval;
			maxOfInterval += hinfo.bucketSize;
			// only the first bucket honours the requested includingMin
			includingFirstArg = true;
		}
		// A generic array can't be created directly, so a raw Bucket array is filled and cast.
		@SuppressWarnings("unchecked")
		final Bucket<Integer>[] bucketArray = result.toArray( new Bucket[result.size()] );
		return bucketArray;
	}

	/**
	 * A null minimum gives labelForNull. Otherwise an exclusive end is shown as the nearest
	 * included integer: [10,20) with only the minimum included reads "[10", the delimiter, then
	 * "19)". A bucket including both ends gets no brackets, and a zero-width bucket prints one
	 * number. Values are widened to long before adding or subtracting one, so Integer.MAX_VALUE or
	 * MIN_VALUE can't wrap around.
	 */
	private String createBucketLabel( final Bucket<Integer> bucket ) {
		final String result;
		final Integer min = bucket.getMinimum();
		if ( null == min ) {
			result = getLabelForNull();
		} else {
			final int minimum = min;
			final int maximum = bucket.getMaximum();
			final StringBuilder builder = new StringBuilder();
			if ( minimum < maximum ) {
				final boolean includingBoth = bucket.isIncludingMinumum() && bucket.isIncludingMaximum();
				if ( !includingBoth ) {
					builder.append( bucket.isIncludingMinumum() ? "[" : "(" );
				}
				builder.append( numberFormat.format( bucket.isIncludingMinumum() ? (long) minimum : (long) minimum + 1 ) );
				builder.append( MIN_TO_MAX_DELIM );
				builder.append( numberFormat.format( bucket.isIncludingMaximum() ? (long) maximum : (long) maximum - 1 ) );
				if ( !includingBoth ) {
					builder.append( bucket.isIncludingMaximum() ? "]" : ")" );
				}
			} else {
				builder.append( numberFormat.format( bucket.isIncludingMinumum() ? (long) minimum : (long) minimum + 1 ) );
			}
			result = builder.toString();
		}
		return result;
	}


	// INNER CLASSES//
	static class HistInfo {

		public final Integer dataMin;
		public final Integer dataMax;
		/**
		 * bucketSize is 0 and nIntervals is 1 when the range has no width, which yields one
		 * zero-width bucket at dataMin.
		 */
		public final Integer bucketSize;
		public final Integer axisMin;
		public final Integer axisMax;
		public final int nIntervals;

		HistInfo( final Integer dataMin, final Integer dataMax ) {
			this( dataMin, dataMax, 5 );
		}

		/**
		 * Starts from the largest power of ten not above the range width. It halves that width
		 * until the axis holds at least targetIntervals buckets, or until the width would drop
		 * below 1. Example 0..12: width 10 gives axis 0..20 and 2 intervals, width 5 gives 0..15
		 * and 3, and width 2 gives 0..12 and 6, so bucketSize ends at 2.
		 */
		HistInfo( final Integer dataMin, final Integer dataMax, final int targetIntervals ) {
			this.dataMin = dataMin;
			this.dataMax = dataMax;

			long delta = ( dataMax - dataMin );
			final double initialSize;
			if ( delta > 0 ) {
				double deltaExponent = Math.log10( delta );
				int exponentFloor = (int) Math.floor( deltaExponent );
				if ( exponentFloor < deltaExponent ) {
					deltaExponent = exponentFloor + 1;
				}
				// For a delta of 44, log10 is about 1.64 and its floor is 1, so initialSize is 10.
				initialSize = Math.pow( 10, exponentFloor );
			} else {
				// A zero or negative width stops here with a single interval starting at dataMin.
				this.bucketSize = 0;
				this.axisMin = this.dataMin;
				this.axisMax = this.dataMax;
				this.nIntervals = 1;
				return;
			}

			int bucketSize = (int) initialSize;
			int axisMin;
			int axisMax;
			int n;
			boolean orig = true;
			for ( ;; ) {
				// floorDiv rounds down for negative data too, e.g. -7 gives -10 and 47 gives 40.
				axisMin = (int) ( Math.floorDiv( dataMin, bucketSize ) * bucketSize );
				axisMax = (int) ( Math.floorDiv( dataMax, bucketSize ) * bucketSize );
				// Rounds the top up to the next multiple unless dataMax already lies on one, so
				// the axis covers all the data.
				if ( axisMax < dataMax ) {
					axisMax += bucketSize;
				}
				n = (int) Math.floor( ( axisMax - axisMin ) / bucketSize );
				if ( n >= targetIntervals ) {
					break;
				}
				int halfBucketSize = bucketSize / 2;
				// Stops at width 1, so a narrow range such as 0..2 ends with only 2 buckets.
				if ( halfBucketSize < 1 ) {
					break;
				}
				if ( orig ) {
					// Each halving step is written to standard output.
					System.out.println( "=== Range: data=" + this.dataMin + " .. " + this.dataMax + "  axis=" + axisMin + " ... " + axisMax );
					orig = false;
				}
				System.out.println( "Changing bucketSize from " + bucketSize + " to " + halfBucketSize + " (nIntervals=" + n + ")" );
				System.out.println( "\taxis: " + axisMin + " .. " + axisMax );
				bucketSize = halfBucketSize;
			}
			if ( !orig ) {
				System.out.println( "-----" );
			}

			this.bucketSize = bucketSize;
			this.axisMin = axisMin;
			this.axisMax = axisMax;
			this.nIntervals = (int) Math.floor( ( this.axisMax - this.axisMin ) / bucketSize );
		}

		@Override
		public String toString() {
			final StringBuilder builder = new StringBuilder();
			builder.append( this.nIntervals );
			builder.append( "*" );
			builder.append( this.bucketSize );
			builder.append( " : [" );
			builder.append( this.axisMin );
			builder.append( " , " );
			builder.append( this.axisMax );
			builder.append( "] from [" );
			builder.append( this.dataMin );
			builder.append( "," );
			builder.append( this.dataMax );
			builder.append( "]" );
			return builder.toString();
		}
	}

	/**
	 * Integer interval whose null-bounded form serves as the null bucket.
	 */
	static class IntegerBucket extends NumberBucket<Integer> {

		public IntegerBucket( final Integer minimum, final Integer maximum, final boolean includingMinimum, final boolean includingMaximum ) {
			super( minimum, maximum, includingMinimum, includingMaximum );
		}

		@Override
		public boolean isSplittable() {
			// The null bucket can't be split.
			if ( null == getMinimum() ) {
				return false;
			}
			int min = getMinimum();
			// Exclusive ends are moved inward to the nearest contained integer. The bucket is
			// splittable when at least two integers remain: [10,20) keeps 10..19, but (4,6) keeps
			// only 5.
			if ( !this.includeMin ) {
				++min;
			}
			int max = getMaximum();
			if ( !this.includeMax ) {
				--max;
			}
			return ( max - min ) > 0 ? true : false;
		}

		/**
		 * Byte, Short and other Numbers are compared through intValue(); other values are reported
		 * as outside the bucket.
		 */
		@Override
		public boolean contains( final Object object ) {
			final Integer integer;
			try {
				// A null object is passed on as null for isInRange to judge. intValue drops
				// fractions, so 3.7 is tested as 3.
				integer = ( null == object ) ? null : ( (Number) object ).intValue();
			} catch ( final ClassCastException error ) {
				return false;
			}
			return HistoUtil.isInRange( integer, getMinimum(), getMaximum(), this.includeMin, this.includeMax );
		}

		@Override
		public int compareTo( final Bucket<Integer> other ) {
			// Buckets are ordered by minimum, and equal minimums by maximum.
			int result = getMinimum().compareTo( other.getMinimum() );
			if ( 0 == result ) {
				Integer range = getMaximum() - getMinimum();
				int otherRange = other.getMaximum() - other.getMinimum();
				if ( 0 == (Integer.valueOf( otherRange )).compareTo( range ) ) {
					getMaximum().compareTo( other.getMaximum() );
				}
				result = getMaximum().compareTo( other.getMaximum() );
			}
			return result;
		}
	}
}
