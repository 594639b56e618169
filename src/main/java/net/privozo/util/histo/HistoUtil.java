package net.privozo.util.histo;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.List;

import net.privozo.util.histo.data.DataStore;

/**
 * Static helpers shared by the bucket factories, buckets and category transformers.
 */
public final class HistoUtil {

	private HistoUtil() {
	}

	/**
	 * Scans the data (through its row filter) for the smallest and largest non-null values and puts
	 * them into minMax[0] and minMax[1]; both stay null when there is no non-null value.
	 *
	 * @return the number of null values seen
	 */
	public static <T extends Comparable<? super T>> int scanDataForMinMax( final DataStore<T> data, final T[] minMax ) {
		int nullCount = 0;
		T min = null;
		T max = null;
		for ( final T value : data ) {
			if ( null == value ) {
				nullCount++;
			} else {
				if ( null == min || value.compareTo( min ) < 0 ) {
					min = value;
				}
				if ( null == max || value.compareTo( max ) > 0 ) {
					max = value;
				}
			}
		}
		minMax[0] = min;
		minMax[1] = max;
		return nullCount;
	}

	/**
	 * Whether value lies between min and max, each end included or not as asked. A null value lies
	 * only in the bucket whose bounds are both null, and that bucket holds nothing else.
	 *
	 * @throws ClassCastException when the value cannot be compared with the bounds
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static boolean isInRange( final Comparable value, final Comparable min, final Comparable max,
			final boolean includeMin, final boolean includeMax ) {
		if ( null == value || null == min || null == max ) {
			return null == value && null == min && null == max;
		}
		final int cmpMin = value.compareTo( min );
		final int cmpMax = value.compareTo( max );
		return ( includeMin ? cmpMin >= 0 : cmpMin > 0 ) && ( includeMax ? cmpMax <= 0 : cmpMax < 0 );
	}

	/**
	 * Compares two bucket items, with a null item standing for valueForNull. When valueForNull is
	 * null too, null items sort first.
	 */
	public static <T extends Comparable<? super T>> int compareBucketItemsUsingValueForNull( final T v1, final T v2, final T valueForNull ) {
		final T left = ( null == v1 ) ? valueForNull : v1;
		final T right = ( null == v2 ) ? valueForNull : v2;
		if ( left == right ) {
			return 0;
		}
		if ( null == left ) {
			return -1;
		}
		if ( null == right ) {
			return 1;
		}
		return left.compareTo( right );
	}

	/**
	 * The constants of an enum class, in declaration order.
	 */
	public static class EnumValues<E extends Enum<E>> {
		private final Class<E> enumClass;

		public EnumValues( final Class<E> enumClass ) {
			this.enumClass = enumClass;
		}

		/**
		 * A new modifiable list on each call.
		 */
		public List<E> valuesList() {
			return new ArrayList<E>( Arrays.asList( enumClass.getEnumConstants() ) );
		}
	}
}
