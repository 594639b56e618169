package net.privozo.io;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.swing.filechooser.FileFilter;

/**
 * This file filter makes adding the filter to
 * the file chooser easier.  You can specify one or more
 * suffixes by simply specifying them in the constructor.
 * The first suffix is treated as special as it can be
 * used to automatically add the suffix to the filename if
 * the user doesn't enter the suffix and thus the user
 * doesn't have to see the little dot.
 *
 * Otherwise, use it just like
 * {@code JFileChooser.setFileFilter(FileFilter filter)}
 * If you need to use multiple suffixes that are not always
 * used together, just create multiple filters and
 * add them.
 */
@SuppressWarnings("serial")
public class SuffixFileFilter extends FileFilter {
	/** The first suffix is treated as special in various ways */
	private String firstSuffix;
	/**
	 * Insertion order fixes which suffix matches first, and duplicates collapse.
	 */
	private final Set<String> suffixes = new LinkedHashSet<>();

	private final String desc;

	/**
	 * Create filter using the specified suffixes as a group
	 *
	 * @param suffixes	You must include the . with each suffix.
	 * @param desc	the description of the filter
	 */
	public SuffixFileFilter(String[] suffixes, String desc) {
		// The description is used as given here. An empty array leaves firstSuffix null.
		this.desc = desc;
		for (String s : suffixes) {
			if (firstSuffix == null)
				firstSuffix = s;
			this.suffixes.add(s.toLowerCase());
		}
	}

	/**
	 * Create filter using the one suffix
	 *
	 * @param suffix	You must include the . with the suffix.
	 * @param desc	(File Type)
	 */
	public SuffixFileFilter(String suffix, String desc) {
		firstSuffix = suffix;
		this.suffixes.add(suffix.toLowerCase());
		// "Text files " with ".txt" gives "Text files (*.txt)".
		this.desc = desc + "(*"+suffix+")";
	}

	/**
	 * @return the suffixes
	 */
	public Set<String> getSuffixes() {
		// This is the live set, so changes alter what accept matches.
		return suffixes;
	}

	/**
	 * @return the first suffix
	 */
	public String getFirstSuffix() {
		return firstSuffix;
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#accept(java.io.File)
	 */
	@Override
	public boolean accept(File f) {
		// Directories are always accepted so the chooser can still navigate.
		boolean results = true;
		if (!f.isDirectory())
		{
			 results = false;
			 for(String s : suffixes) {
				if (f.getName().toLowerCase().endsWith(s))
				{
					results = true;
					break;
				}
			 }
		}

		return results;
	}

	/* (non-Javadoc)
	 * @see javax.swing.filechooser.FileFilter#getDescription()
	 */
	@Override
	public String getDescription() {
		return desc;
	}

	/**
	 * Finds the suffix of this filter that matches the given file name.
	 * @param fileName	The name of the possible file
	 * @return the lower-case suffix that matches the end of the name or null if non matches;
	 */
	public String getMatchingSuffixFor(String fileName) {
		String result = null;
		if(fileName != null) {
			String lowFileName = fileName.toLowerCase();
			// The first match in insertion order wins. With ".gz" listed before ".tar.gz",
			// "a.tar.gz" returns ".gz".
			for(String s : suffixes) {
				if(lowFileName.endsWith(s)) {
					result = s;
					break;
				}
			}
		}
		return result;
	}

}
