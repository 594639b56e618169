/*
 * Buckets HighlightedReference data by the string in its value field, using the string-based
 * transformer with HighlightedReference as the source class.
 */
package net.privozo.util.histo.filter;

import net.privozo.data.HighlightedReference;
import net.privozo.util.histo.transform.ToStringCategoryTransformer;

public class HighlightedReferenceCategoryTransformer extends ToStringCategoryTransformer<HighlightedReference> {
	public HighlightedReferenceCategoryTransformer() {
		super(HighlightedReference.class);
	}

	@Override
	public String transform(HighlightedReference ref) {
		// A null ref throws NullPointerException here instead of being mapped to a null bucket.
		return ref.value;
	}
}
