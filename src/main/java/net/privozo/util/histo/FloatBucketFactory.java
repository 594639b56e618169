package net.privozo.util.histo;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.histo.bucket.Bucket;
import net.privozo.util.histo.bucket.NumberBucket;
import net.privozo.util.histo.data.DataStore;
import net.privozo.util.histo.table.HistIdStore;

/**
 * Makes float buckets labelled with numberFormat, with the same interval widths as
 * DoubleBucketFactory. A bucket with a null minimum collects null data and is labelled with
 * labelForNull.
 */
public class FloatBucketFactory implements BucketFactory<Float> {

	private final NumberFormat numberFormat;
	private final String labelForNull;

	public FloatBucketFactory( final NumberFormat numberFormat, final String labelForNull ) {
		this.numberFormat = numberFormat;
		this.labelForNull = labelForNull;
	}

	/**
	 * Ten buckets of width 0.1 from 0 to 1 for score columns; only the last includes 1. A null
	 * format means HistIdStore's score format.
	 */
	public static FloatBucket[] createScoreBuckets( final NumberFormat numberFormat ) {
		final FloatBucketFactory factory = new FloatBucketFactory(
				numberFormat == null ? HistIdStore.DEFAULT_SCORE_NUMBER_FORMAT : numberFormat, null );
		final FloatBucket[] buckets = new FloatBucket[10];
		for ( int i = 0; i < buckets.length; i++ ) {
			buckets[i] = factory.createOneBucket( i / 10.0f, ( i + 1 ) / 10.0f, true, i == buckets.length - 1 );
		}
		return buckets;
	}

	private FloatBucket createOneBucket( final Float minimum, final Float maximum, final boolean includingMin, final boolean includingMax ) {
		final FloatBucket newBucket = new FloatBucket( minimum, maximum, includingMin, includingMax );
		newBucket.setLabel( DoubleBucketFactory.createBucketLabel( newBucket, numberFormat, labelForNull ) );
		return newBucket;
	}

	@Override
	public Bucket<Float>[] createBucketsFromData( final DataStore<Float> data ) {
		return createBuckets( null, null, true, true, data );
	}

	/**
	 * If either bound is null, both are taken from the data, the last bucket always includes its
	 * maximum, and a null bucket comes first when the data has nulls.
	 */
	@Override
	public Bucket<Float>[] createBuckets( final Float datumMin, final Float datumMax, final boolean includingMin, final boolean includingMax, final DataStore<Float> data ) {
		boolean createNullBucket = false;
		boolean includingFirstArg = includingMin;
		boolean includingSecondArg = includingMax;
		Float min = datumMin;
		Float max = datumMax;
		if ( null == min || null == max ) {
			includingSecondArg = true;
			final Float[] minMax = new Float[2];
			createNullBucket = HistoUtil.scanDataForMinMax( data, minMax ) > 0;
			min = minMax[0];
			max = minMax[1];
			if ( null == min ) {
				min = 0f;
				max = 1f;
			}
		}

		final DoubleBucketFactory.HistInfo hinfo = new DoubleBucketFactory.HistInfo( min, max );
		final List<Bucket<Float>> result = new ArrayList<Bucket<Float>>( hinfo.nIntervals + 1 );
		if ( createNullBucket ) {
			result.add( createOneBucket( null, null, true, true ) );
		}
		// Adjacent intervals share an edge; only the last can include its maximum.
		for ( int i = 0; i < hinfo.nIntervals; i++ ) {
			final boolean includeLastMax = includingSecondArg && i == hinfo.nIntervals - 1;
			result.add( createOneBucket( (float) hinfo.getEdge( i ), (float) hinfo.getEdge( i + 1 ), includingFirstArg, includeLastMax ) );
			includingFirstArg = true;
		}
		@SuppressWarnings("unchecked")
		final Bucket<Float>[] bucketArray = result.toArray( new Bucket[result.size()] );
		return bucketArray;
	}


	// INNER CLASSES//

	public static class FloatBucket extends NumberBucket<Float> {

		public FloatBucket( final Float minimum, final Float maximum, final boolean includingMinimum, final boolean includingMaximum ) {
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
		 * Values that are not Float are reported as outside the bucket.
		 */
		@Override
		public boolean contains( final Object object ) {
			final Float value;
			try {
				value = (Float) object;
			} catch ( final ClassCastException error ) {
				return false;
			}
			return HistoUtil.isInRange( value, getMinimum(), getMaximum(), this.includeMin, this.includeMax );
		}

		/**
		 * Orders by minimum, then by maximum. Both buckets need non-null bounds.
		 */
		@Override
		public int compareTo( final Bucket<Float> other ) {
			int result = getMinimum().compareTo( other.getMinimum() );
			if ( 0 == result ) {
				result = getMaximum().compareTo( other.getMaximum() );
			}
			return result;
		}
	}
}
