package net.privozo.util.histo.transform;

import java.util.Collection;

public class StringCategoryTransformer extends ToStringCategoryTransformer<String>
{

	/**
	 * Construct a transformer for strings, using "<null>" to represent null strings.
	 */
	public StringCategoryTransformer()
	{
		// The cast selects the initial-values constructor, because a bare null would be ambiguous
		// with the String one. Null is then shown as "<null>".
		super(String.class, (Collection<String>) null);
	}
	
	public StringCategoryTransformer(Collection<String> intialStrings)
	{
		super(String.class, intialStrings);
	}
	
	/**
	 * Construct a transformer for strings, using the given string to represent null strings.
	 */
	public StringCategoryTransformer(String nullRepresentation)
	{
		// A null nullRepresentation throws IllegalArgumentException in the base class.
		super(String.class, null, nullRepresentation);
	}
	

	public StringCategoryTransformer(Collection<String> intialStrings, String nullRepresentation)
	{
		super(String.class, intialStrings, nullRepresentation);
	}
	
}
