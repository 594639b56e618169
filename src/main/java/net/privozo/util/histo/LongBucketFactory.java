/*
 * Builds long-valued histogram buckets. createBuckets takes its range from the caller, or from a
 * scan of the data when either bound is missing, and lets HistInfo choose a round width and an
 * axis. It then lays out consecutive intervals of that width, and createOneBucket labels each one
 * as it is made. A null bucket goes first when the scan gives a positive result. LongBucket
 * handles membership, splitting and ordering for each interval.
 */
package net.privozo.util.histo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.bucket.NumberBucket;
import net.privozo.util.histo.data.DataStore;

public class LongBucketFactory implements BucketFactory<Long> {

	private final NumberFormat numberFormat;
	private final String labelForNull;

	public LongBucketFactory( final NumberFormat numberFormat, final String labelForNull ) {
		this.numberFormat = numberFormat;
		this.labelForNull = labelForNull;
	}

	private String getLabelForNull() {
		return labelForNull;
	}

	/**
	 * Null minimum gives labelForNull. An exclusive end shows the nearest included value: (5,9]
	 * reads "(6", the delimiter, then "9]". A bucket including both ends drops the brackets, and a
	 * zero-width bucket prints one number.
	 */
	private String createBucketLabel( final Bucket<Long> bucket ) {
		final String result;
		final Long min = bucket.getMinimum();
		if ( null == min ) {
			result = getLabelForNull();
		} else {
			final long minimum = min;
			final long maximum = bucket.getMaximum();
			final StringBuilder builder = new StringBuilder();
			if ( minimum < maximum ) {
				final boolean includingBoth = bucket.isIncludingMinumum() && bucket.isIncludingMaximum();
				if ( !includingBoth ) {
					builder.append( bucket.isIncludingMinumum() ? "[" : "(" );
				}
				builder.append( numberFormat.format( bucket.isIncludingMinumum() ? minimum : minimum + 1 ) );
				builder.append( MIN_TO_MAX_DELIM );
				builder.append( numberFormat.format( bucket.isIncludingMaximum() ? maximum : maximum - 1 ) );
				if ( !includingBoth ) {
					builder.append( bucket.isIncludingMaximum() ? "]" : ")" );
				}
			} else {
				builder.append( numberFormat.format( bucket.isIncludingMinumum() ? minimum : minimum + 1 ) );
			}
			result = builder.toString();
		}
		return result;
	}

	@Override
	public Bucket<Long>[] createBucketsFromData( final DataStore<Long> data ) {
		// Null bounds force the scan, so the range comes from the data and the top bucket includes
		// its maximum.
		return createBuckets( null, null, true, true, data );
	}

	/**
	 * Either null bound sends both bounds to the scanned data range and makes the last bucket
	 * inclusive. Every interval bucket is built with its minimum included.
	 */
	@Override
	public Bucket<Long>[] createBuckets( final Long datumMin, final Long datumMax, final boolean includingMin, final boolean includingMax, final DataStore<Long> data ) {
		boolean createNullBucket = false;
		boolean includingSecondArg = includingMax;
		Long min = datumMin;
		Long max = datumMax;
		if ( null == min || null == max ) {
			includingSecondArg = true;
			Long[] minMax = new Long[2];
			// A positive return from the scan puts a bucket for null values first.
			if ( HistoUtil.scanDataForMinMax( data, minMax ) > 0 ) {
				createNullBucket = true;
			}
			min = minMax[0];
			max = minMax[1];
			// With no data the range becomes 0..1. A single missing end is set one away from the
			// other so the width is positive.
			if ( null == min ) {
				if ( null == max ) {
					min = 0L;
				}
				else {
					min = max - 1L;
				}
			}
			if ( null == max ) {
				max = min + 1L;
			}
		}
		
		// Example: data -7..3 yields width 2 over axis -8..4, so the loop builds six buckets,
		// [-8,-6) through [2,4].
		HistInfo hinfo = new HistInfo( min, max );
		final int n = hinfo.nIntervals;
		final List<Bucket<Long>> result = new ArrayList<Bucket<Long>>( n + ( createNullBucket ? 1 : 0 ) );
		if ( createNullBucket ) {
			result.add( createOneBucket( null, null, true, true ) );
		}
		// Each interval ends where the next starts, beginning at the rounded axis minimum.
		long minOfInterval = hinfo.axisMin;
		long maxOfInterval = minOfInterval + hinfo.bucketSize;
		for ( int i = 0; i < hinfo.nIntervals; i++ ) {
			// A shared edge belongs only to the upper bucket. Only the final interval may include
			// its maximum.
			boolean includeLastMax = ( includingSecondArg ? i == ( hinfo.nIntervals - 1 ) : false );
			result.add( createOneBucket( minOfInterval, maxOfInterval, true, includeLastMax ) );
			minOfInterval = maxOfInterval;
			maxOfInterval += hinfo.bucketSize;
		}
		// A raw array is filled and cast because generic arrays can't be created directly.
		@SuppressWarnings("unchecked")
		final Bucket<Long>[] bucketArray = result.toArray( new Bucket[result.size()] );
		return bucketArray;
	}

	/**
	 * Labels each bucket from its own bounds and flags straight after construction.
	 */
	private Bucket<Long> createOneBucket( final Long minimum, final Long maximum, final boolean includingMin, final boolean includingMax ) {
		Bucket<Long> newBucket = new LongBucket( minimum, maximum, includingMin, includingMax );
		newBucket.setLabel( createBucketLabel( newBucket ) );
		return newBucket;
	}


	// INNER CLASSES//

	static class LongBucket extends NumberBucket<Long> {

		public LongBucket( final Long minimum, final Long maximum, final boolean includingMinimum, final boolean includingMaximum ) {
			super( minimum, maximum, includingMinimum, includingMaximum );
		}

		@Override
		public boolean isSplittable() {
			// The null bucket can't be split.
			if ( null == getMinimum() ) {
				return false;
			}
			// Splittable whenever the minimum is below the maximum, whatever the inclusion flags,
			// so [5,6) counts as splittable.
			return (getMinimum().compareTo( getMaximum() ) < 0);
		}

		@Override
		public int compareTo( final Bucket<Long> other ) {
			// Buckets are ordered by minimum, and equal minimums by maximum.
			int result = getMinimum().compareTo( other.getMinimum() );
			if ( 0 == result ) {
				Long range = getMaximum() - getMinimum();
				long otherRange = other.getMaximum() - other.getMinimum();
				if ( 0 == (Long.valueOf( otherRange )).compareTo( range ) ) {
					getMaximum().compareTo( other.getMaximum() );
				}
				result = getMaximum().compareTo( other.getMaximum() );
			}
			return result;
		}

		@Override
		public boolean contains( final Object object ) {
			final Long value;
			try {
				// Only Long objects are accepted. An Integer or any other type throws
				// ClassCastException and is reported as outside the bucket. Null passes through to
				// isInRange.
				value = (Long) object;
			} catch ( final ClassCastException error ) {
				return false;
			}
			return HistoUtil.isInRange( value, getMinimum(), getMaximum(), this.includeMin, this.includeMax );
		}
	}

	/**
	 * Picks the bucket width and axis with the same search as the integer version, but in long
	 * arithmetic.
	 */
	private static class HistInfo {

		public final Long dataMin;
		public final Long dataMax;
		public final Long bucketSize;
		public final Long axisMin;
		public final Long axisMax;
		public final int nIntervals;

		HistInfo( final Long dataMin, final Long dataMax ) {
			this( dataMin, dataMax, 5 );
		}

		/**
		 * Example -7..3: width 10 gives axis -10..10 and 2 intervals. Width 5 gives -10..5 and 3.
		 * Width 2 gives -8..4 and 6, which reaches the target of 5, so the loop stops.
		 */
		HistInfo( final Long dataMin, final Long dataMax, final int targetIntervals ) {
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
				// The start width is the largest power of ten not above delta, e.g. 10 for a delta
				// of 10.
				initialSize = Math.pow( 10, exponentFloor );
			} else {
				// A range with no width gives one interval at dataMin with bucketSize 0.
				this.bucketSize = 0L;
				this.axisMin = this.dataMin;
				this.axisMax = this.dataMax;
				this.nIntervals = 1;
				return;
			}

			long bucketSize = (long) initialSize;
			long axisMin;
			long axisMax;
			int n;
			boolean orig = true;
			for ( ;; ) {
				// floorDiv rounds down for negative data too.
				axisMin = (long) ( Math.floorDiv( dataMin, bucketSize ) * bucketSize );
				axisMax = (long) ( Math.floorDiv( dataMax, bucketSize ) * bucketSize );
				// The top is raised to the next multiple only when dataMax lies past the rounded
				// value.
				if ( axisMax < dataMax ) {
					axisMax += bucketSize;
				}
				n = (int) Math.floor( ( axisMax - axisMin ) / bucketSize );
				if ( n >= targetIntervals ) {
					break;
				}
				long halfBucketSize = bucketSize / 2;
				// Halving stops at width 1, so narrow ranges can end with fewer than
				// targetIntervals buckets.
				if ( halfBucketSize < 1 ) {
					break;
				}
				if ( orig ) {
					// Each halving step is reported on standard output.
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
	
}
