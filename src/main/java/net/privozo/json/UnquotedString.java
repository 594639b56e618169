package net.privozo.json;

/**
 * Implementations supply text meant to appear as code, not as a quoted literal.
 */
public interface UnquotedString {
	/**
	 * @return the string in code format with a '.' in it.  Usually, this will
	 * be the name of a public static constant or enum value.
	 */
	String getUnquotedString();
}
