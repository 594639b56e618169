package net.privozo.ui.marker;

import java.awt.Color;

/**
 * Marker group whose indices without a preset name are shown as a prefix plus a 1-based number.
 */
public class PrefixedNameMarkerGroup extends AbstractMarkerGroup
{
	protected String prefix;

	public PrefixedNameMarkerGroup(int orientation, String groupName, Color fillColor, Color borderColor, String prefix, boolean usesModelIndices)
	{
		super(orientation, groupName, fillColor, borderColor, usesModelIndices);
		this.prefix = prefix;
	}

	public String getIndexName(Integer index)
	{
		// Check first to see if the requested index has a name pre-set that
		// should be used instead.
		String ttt = indexNameTransformer == null ? null : indexNameTransformer.transform(index);

		if (ttt==null)
			ttt = prefix + (index.intValue()+1);

		return ttt;
	}

	public void setIndexNamePrefix(String prefix)
	{
		this.prefix = prefix;
	}
}
