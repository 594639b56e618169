package net.privozo.util.histo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.bucket.NumberBucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.table.HistIdStore;

/**
 * Makes double buckets labelled with numberFormat. A bucket with a null minimum collects null
 * data and is labelled with labelForNull. Any other Number (BigDecimal, BigInteger, ...) is read
 * through doubleValue(), both when scanning the data and in DoubleBucket.contains.
 */
public class DoubleBucketFactory implements BucketFactory<Double> {

	private final NumberFormat numberFormat;
	private final String labelForNull;

	public DoubleBucketFactory( final NumberFormat numberFormat, final String labelForNull ) {
		this.numberFormat = numberFormat;
		this.labelForNull = labelForNull;
	}

	/**
	 * Ten buckets of width 0.1 from 0 to 1 for score columns; only the last includes 1. A null
	 * format means HistIdStore's score format.
	 */
	public static DoubleBucket[] createScoreBuckets( final NumberFormat numberFormat ) {
		final DoubleBucketFactory factory = new DoubleBucketFactory(
				numberFormat == null ? HistIdStore.DEFAULT_SCORE_NUMBER_FORMAT : numberFormat, null );
		final DoubleBucket[] buckets = new DoubleBucket[10];
		for ( int i = 0; i < buckets.length; i++ ) {
			buckets[i] = factory.createOneBucket( i / 10.0, ( i + 1 ) / 10.0, true, i == buckets.length - 1 );
		}
		return buckets;
	}

	private DoubleBucket createOneBucket( final Double minimum, final Double maximum, final boolean includingMin, final boolean includingMax ) {
		final DoubleBucket newBucket = new DoubleBucket( minimum, maximum, includingMin, includingMax );
		newBucket.setLabel( createBucketLabel( newBucket, numberFormat, labelForNull ) );
		return newBucket;
	}

	@Override
	public Bucket<Double>[] createBucketsFromData( final DataStore<Double> data ) {
		return createBuckets( null, null, true, true, data );
	}

	/**
	 * If either bound is null, both are taken from the data, the last bucket always includes its
	 * maximum, and a null bucket comes first when the data has nulls. Otherwise the given range is
	 * split (as when exploring a bucket) and the data is not read.
	 */
	@Override
	public Bucket<Double>[] createBuckets( final Double datumMin, final Double datumMax, final boolean includingMin, final boolean includingMax, final DataStore<Double> data ) {
		boolean createNullBucket = false;
		boolean includingFirstArg = includingMin;
		boolean includingSecondArg = includingMax;
		Double min = datumMin;
		Double max = datumMax;
		if ( null == min || null == max ) {
			includingSecondArg = true;
			min = null;
			max = null;
			// The store may hold any Number, so it is read as Objects.
			for ( final Object value : data ) {
				if ( null == value ) {
					createNullBucket = true;
				} else {
					final double d = ( (Number) value ).doubleValue();
					min = ( null == min || d < min ) ? d : min;
					max = ( null == max || d > max ) ? d : max;
				}
			}
			// Fallback bounds as for the integer factory: 0..1 with no data.
			if ( null == min ) {
				min = 0.0;
				max = 1.0;
			}
		}

		final HistInfo hinfo = new HistInfo( min, max );
		final List<Bucket<Double>> result = new ArrayList<Bucket<Double>>( hinfo.nIntervals + 1 );
		if ( createNullBucket ) {
			result.add( createOneBucket( null, null, true, true ) );
		}
		// Adjacent intervals share an edge; only the last can include its maximum.
		for ( int i = 0; i < hinfo.nIntervals; i++ ) {
			final boolean includeLastMax = includingSecondArg && i == hinfo.nIntervals - 1;
			result.add( createOneBucket( hinfo.getEdge( i ), hinfo.getEdge( i + 1 ), includingFirstArg, includeLastMax ) );
			includingFirstArg = true;
		}
		@SuppressWarnings("unchecked")
		final Bucket<Double>[] bucketArray = result.toArray( new Bucket[result.size()] );
		return bucketArray;
	}

	/**
	 * Brackets show the open or closed ends unless both are included, e.g. "[0.000 ... 0.500)". A
	 * zero-width bucket prints one value.
	 */
	static <N extends Number & Comparable<N>> String createBucketLabel( final Bucket<N> bucket, final NumberFormat numberFormat, final String labelForNull ) {
		final N minimum = bucket.getMinimum();
		if ( null == minimum ) {
			return labelForNull;
		}
		final N maximum = bucket.getMaximum();
		final StringBuilder builder = new StringBuilder();
		if ( minimum.compareTo( maximum ) < 0 ) {
			final boolean includingBoth = bucket.isIncludingMinumum() && bucket.isIncludingMaximum();
			if ( !includingBoth ) {
				builder.append( bucket.isIncludingMinumum() ? "[" : "(" );
			}
			builder.append( numberFormat.format( minimum ) );
			builder.append( MIN_TO_MAX_DELIM );
			builder.append( numberFormat.format( maximum ) );
			if ( !includingBoth ) {
				builder.append( bucket.isIncludingMaximum() ? "]" : ")" );
			}
		} else {
			builder.append( numberFormat.format( minimum ) );
		}
		return builder.toString();
	}


	// INNER CLASSES//

	/**
	 * Interval widths are 1, 2 or 5 times a power of ten. The start is the power of ten at or below
	 * the range, then 5, 2 and 1 of the next power down, until targetIntervals fit: for 3..47 that
	 * is 10 and an axis of 0..50 with 5 intervals. Each edge is k * mantissa * 10^exponent worked
	 * out in one rounding, so an edge reached from a parent bucket and from its children is the
	 * same double.
	 */
	static class HistInfo {

		public final double dataMin;
		public final double dataMax;
		public final int nIntervals;
		private final long mantissa;
		private final int exponent;
		private final long kMin;

		HistInfo( final double dataMin, final double dataMax ) {
			this( dataMin, dataMax, 5 );
		}

		HistInfo( final double dataMin, final double dataMax, final int targetIntervals ) {
			this.dataMin = dataMin;
			this.dataMax = dataMax;
			final double delta = dataMax - dataMin;
			if ( !( delta > 0 && delta < Double.POSITIVE_INFINITY ) ) {
				// An empty (or unbounded) range gives one interval that spans the data values.
				this.mantissa = 0;
				this.exponent = 0;
				this.kMin = 0;
				this.nIntervals = 1;
				return;
			}
			long m = 1;
			int e = (int) Math.floor( Math.log10( delta ) );
			long lo;
			long hi;
			for ( ;; ) {
				// lo is the last edge at or below the minimum, hi the first at or above the maximum.
				lo = (long) Math.floor( dataMin / ( m * Math.pow( 10, e ) ) );
				while ( edge( lo + 1, m, e ) <= dataMin ) {
					lo++;
				}
				while ( edge( lo, m, e ) > dataMin ) {
					lo--;
				}
				hi = (long) Math.ceil( dataMax / ( m * Math.pow( 10, e ) ) );
				while ( edge( hi - 1, m, e ) >= dataMax ) {
					hi--;
				}
				while ( edge( hi, m, e ) < dataMax ) {
					hi++;
				}
				if ( hi - lo >= targetIntervals ) {
					break;
				}
				if ( 1 == m ) {
					m = 5;
					e--;
				} else {
					m = ( 5 == m ) ? 2 : 1;
				}
			}
			this.mantissa = m;
			this.exponent = e;
			this.kMin = lo;
			this.nIntervals = (int) ( hi - lo );
		}

		private static double edge( final long k, final long m, final int e ) {
			return e >= 0 ? k * m * Math.pow( 10, e ) : ( k * m ) / Math.pow( 10, -e );
		}

		/**
		 * Edge i of the axis, from 0 (the axis minimum) to nIntervals (the axis maximum).
		 */
		double getEdge( final int i ) {
			if ( 0 == mantissa ) {
				return 0 == i ? dataMin : dataMax;
			}
			return edge( kMin + i, mantissa, exponent );
		}

		@Override
		public String toString() {
			return nIntervals + "*" + mantissa + "E" + exponent + " : [" + getEdge( 0 ) + " , " + getEdge( nIntervals )
					+ "] from [" + dataMin + "," + dataMax + "]";
		}
	}

	public static class DoubleBucket extends NumberBucket<Double> {

		public DoubleBucket( final Double minimum, final Double maximum, final boolean includingMinimum, final boolean includingMaximum ) {
			super( minimum, maximum, includingMinimum, includingMaximum );
		}

		/**
		 * Any bucket with minimum below maximum is splittable; the null bucket never is.
		 */
		@Override
		public boolean isSplittable() {
			if ( null == getMinimum() ) {
				return false;
			}
			return getMinimum().compareTo( getMaximum() ) < 0;
		}

		/**
		 * Any Number is compared through its doubleValue(); other values are outside the bucket.
		 */
		@Override
		public boolean contains( final Object object ) {
			final Double value;
			try {
				value = ( null == object ) ? null : Double.valueOf( ( (Number) object ).doubleValue() );
			} catch ( final ClassCastException error ) {
				return false;
			}
			return HistoUtil.isInRange( value, getMinimum(), getMaximum(), this.includeMin, this.includeMax );
		}

		/**
		 * Orders by minimum, then by maximum. Both buckets need non-null bounds.
		 */
		@Override
		public int compareTo( final Bucket<Double> other ) {
			int result = getMinimum().compareTo( other.getMinimum() );
			if ( 0 == result ) {
				result = getMaximum().compareTo( other.getMaximum() );
			}
			return result;
		}
	}
}
