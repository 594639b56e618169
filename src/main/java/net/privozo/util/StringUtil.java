package net.privozo.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static final String TAB = "\t";
	public static final String CR = System.getProperty("os.name").startsWith("Windows") ? "" : "\r";
	public static final Character FS = new Character((char) 28);
	public static final Character GS = new Character((char) 29);
	public static final Character RS = new Character((char) 30);
	public static final Character US = new Character((char) 31);
	public static final String ASCII_FILE_SEPARATOR = FS.toString();
	public static final String ASCII_GROUP_SEPARATOR = GS.toString();
	public static final String ASCII_RECORD_SEPARATOR = RS.toString();
	public static final String ASCII_UNIT_SEPARATOR = US.toString();

	public static String stringOf(final char chr, final int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			sb.append(chr);
		}
		return sb.toString();
	}

	public static final double EPSILON = 0.0000000001;

	public static String doubleToString(final double d) {
		return doubleToString(d, EPSILON);
	}

	/**
	 * Check if the double value is really an integer (within the given
	 * tolerance) and return the integer value as a string without a decimal
	 * point, e.g. 123. If not, return a string produced by
	 * Double.toString(d).
	 * 
	 * @param d
	 *            The decimal value to be formatted
	 * @param epsilon
	 *            The allowed +/- difference between the double value and rounded
	 *            integer value for the double to formatted as an
	 *            integer string, otherwise it will be formatted as decimal
	 *            double.
	 * @return an integer string or a double string.
	 */
	public static String doubleToString(final double d, final double epsilon) {
		double floor = Math.floor(d);
		if (d - floor >= 0.5) {
			floor += 1.0;
		}
		if (Math.abs(floor - d) < epsilon) {
			return new BigDecimal(floor).toPlainString();
		}
		return Double.toString(d);
	}

	public static String getStacktraceAsString(final Throwable t) {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final PrintStream str = new PrintStream(out);
		t.printStackTrace(str);
		try {
			out.close();
		} catch (final IOException ignore) {
			// This will never happen...
		}
		return out.toString();
	}

	public static String doubleUpSingleQuote(final String fragment) {
		String s = fragment;
		if (s.indexOf('\'') >= 0) {
			s = s.replaceAll("'", "''");
		}
		return s;
	}
	
	private static final Pattern DIGITS_ONLY = Pattern.compile("^\\d+$");
	private static final Pattern NEEDS_QUOTING = Pattern.compile("[\",\r\n]");

	public static void appendCsvField(final StringBuilder out, final String fragment) {
		if (fragment != null) {
			if (DIGITS_ONLY.matcher(fragment).matches()) {
				out.append("=\"").append(fragment).append('"');
			} else if (NEEDS_QUOTING.matcher(fragment).find()) {
				out.append('"').append(doubleUpDoubleQuote(fragment)).append('"');
			} else {
				out.append(fragment);
			}
		}
	}

	public static String toCsvString(final Iterable<? extends Object> things) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		for (final Object thing : things) {
			sb.append(sep);
			if (thing != null) {
				appendCsvField(sb, thing.toString());
			}
			sep = ",";
		}
		return sb.toString();
	}

	public static String doubleUpDoubleQuote(final String fragment) {
		String s = fragment;
		if (s.indexOf('"') >= 0) {
			s = s.replaceAll("\"", "\"\"");
		}
		return s;
	}

	public static boolean containsSqlWildcard(final String fragment) {
		return fragment.indexOf("%") >= 0 || fragment.indexOf("_") >= 0;
	}

	public static String constructEqualsOrLikePhrase(final String fragment) {
		if (containsSqlWildcardAndSafe(fragment)) {
			return " LIKE '" + doubleUpSingleQuote(fragment) + "'";
		}
		return " = '" + doubleUpSingleQuote(fragment) + "'";
	}

	public static boolean containsSqlWildcardAndSafe(final String keywords) {
		return containsSqlWildcard(keywords) && !isOnlySqlWildcardsOrBlank(keywords);
	}

	public static boolean isOnlySqlWildcardsOrBlank(final String keywords) {
		return keywords.replaceAll("[%_ ]*", "").length() <= 0;
	}

	private static long EXCEL_DATE_0 = -2209111200000L;

	/**
	 * Convert an Excel serial date to a java.util.Date.
	 * 
	 * @param serialDate
	 *            The Excel serial date (days, with the time of day as fraction)
	 * @return the corresponding date
	 */
	@Deprecated
	public static Date toExcelDate(final double serialDate) {
		final int day = (int) Math.floor(serialDate);
		double fraction = serialDate - day;
		final Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(EXCEL_DATE_0);
		cal.add(Calendar.DAY_OF_YEAR, day - 1);
		cal.add(Calendar.MILLISECOND, (int) (fraction * 86400.0 * 1000.0));
		return cal.getTime();
	}

	public static String htmlEscapeOrNbsp(final String original) {
		if (original == null) {
			return "&nbsp;";
		}
		final String escaped = htmlEscape(original);
		if (escaped.length() <= 0) {
			return "&nbsp;";
		}
		return escaped;
	}

	public static String htmlEscape(final String original) {
		if (original == null) {
			return "";
		}
		return original.replaceAll("&", "&amp;") //
				.replaceAll("\"", "&quot;") //
				.replaceAll("<", "&lt;") //
				.replaceAll(">", "&gt;");
	}

	/**
	 * Strip any characters not allowed in valid XML and return the result
	 * or the original string if nothing was stripped out.
	 * 
	 * @param inStr
	 *            The candidate for invalid characters.
	 * @return The original string if it had no invalid characters, otherwise
	 *         a new string without them.
	 * 
	 */
	public static String stripInvalidXmlCharacters(final String inStr) {
		final int n = inStr == null ? 0 : inStr.length();
		if (n <= 0) {
			return "";
		}

		char c;
		boolean invalidXmlCharFound = false;
		final StringBuilder sb = new StringBuilder();

		// Strip the invalid characters...
		for (int i = 0; i < n; i++) {
			c = inStr.charAt(i);
			if (c == '\t' || c == '\n' || c == '\r' || (c >= ' ' && c <= '\uD7FF') || (c >= '\uE000' && c <= '\uFFFD') || (c >= 65536 && c <= 1114111)) {
				sb.append(c);
			} else if (Character.isHighSurrogate(c) && i + 1 < n && Character.isLowSurrogate(inStr.charAt(i + 1))) {
				sb.append(c).append(inStr.charAt(++i));
			} else {
				invalidXmlCharFound = true;
			}
		}

		// Were there any invalid characters? If not, return the original string...
		if (!invalidXmlCharFound) {
			return inStr;
		}

		return sb.toString();
	}

	/**
	 * Return true if a string contains any invalid XML characters.
	 * 
	 * @param inStr
	 *            The candidate string to test.
	 * @return true if invalid characters found, false otherwise
	 */
	public static boolean containsInvalidXmlCharacter(final String inStr) {
		final int n = inStr == null ? 0 : inStr.length();
		if (n <= 0) {
			return false;
		}

		char c;
		for (int i = 0; i < n; i++) {
			c = inStr.charAt(i);
			if (Character.isHighSurrogate(c) && i + 1 < n && Character.isLowSurrogate(inStr.charAt(i + 1))) {
				i++;
			} else if (!(c == '\t' || c == '\n' || c == '\r' || (c >= ' ' && c <= '\uD7FF') || (c >= '\uE000' && c <= '\uFFFD') || (c >= 65536 && c <= 1114111))) {
				return true;
			}
		}
		return false;
	}

	public static String escapeXml(final String s) {
		if (s == null) {
			return "";
		}
		final StringBuilder out = new StringBuilder();
		for (final char c : s.toCharArray()) {
			switch (c) {
			case '<':
				out.append("&lt;");
				break;
			case '>':
				out.append("&gt;");
				break;
			case '&':
				out.append("&amp;");
				break;
			case '"':
				out.append("&quot;");
				break;
			case '\'':
				out.append("&apos;");
				break;
			case '\r':
				out.append(c);
				break;
			case '\n':
				out.append(c);
				break;
			default:
				if (c < 32 || c > 126) {
					out.append("&#").append((int) c).append(';');
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	public static String replaceString(final String inStr, final String pattern, final String replacement) {
		return replaceString(inStr, pattern, replacement, -1);
	}

	public static String replaceString(final String inStr, final String pattern, final String replacement, int max) {
		if (inStr == null) {
			return null;
		}
		int from = 0;
		int pos = 0;
		StringBuffer sb = new StringBuffer(inStr.length());
		while ((pos = inStr.indexOf(pattern, from)) != -1) {
			sb.append(inStr.substring(from, pos)).append(replacement);
			from = pos + pattern.length();
			if (--max == 0) {
				break;
			}
		}
		sb.append(inStr.substring(from));
		return sb.toString();
	}

	public static String leftmost(final String fragment, final int maxLength) {
		if (fragment.length() <= maxLength) {
			return fragment;
		}
		return fragment.substring(0, maxLength);
	}

	public static String rightmost(String fragment, final int maxLength) {
		if (maxLength <= 0 || fragment.length() <= maxLength) {
			return fragment;
		}
		return fragment.substring(fragment.length() - maxLength);
	}

	public static String controlCharsToSpace(final String unSanitised) {
		return unSanitised.replaceAll("[\u0001-\u001F]", " ");
	}

	public static String substringBefore(final String orig, final String sep) {
		final int idx = orig.indexOf(sep);
		if (idx < 0) {
			return orig;
		}
		return orig.substring(0, idx);
	}

	public static String substringAfter(final String orig, final String sep) {
		final int idx = orig.indexOf(sep);
		if (idx < 0) {
			return "";
		}
		return orig.substring(idx + sep.length());
	}

	public static String safeSubstring(String orig, final int start, final int length) {
		final int len = orig.length();
		if (start >= len) {
			return "";
		}
		int finish = start + length;
		if (finish > len) {
			finish = len;
		}
		return orig.substring(start, finish);
	}

	public static String safeSubstring(final String orig, final int start) {
		if (start >= orig.length()) {
			return "";
		}
		return orig.substring(start);
	}

	public static boolean safeEquals(final String string1, final String string2) {
		if (string1 == null) {
			return string2 == null;
		}
		return string1.equals(string2);
	}

	public static boolean safeEqualsIgnoreCase(final String string1, final String string2) {
		if (string1 == null) {
			return string2 == null;
		}
		return string1.equalsIgnoreCase(string2);
	}

	public static final String dotted_quad = "[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}\\.[\\d]\\{1,3\\}";
	public static final String multiple_word_or_dot = "[-\\p{Alnum}_.]+";
	public static final String CORE_EMAIL_ADDRESS_REGEX_STRING = "(" + multiple_word_or_dot + ")@(" + dotted_quad + "|" + multiple_word_or_dot + ")";
	private static final String QUOTED_TEXT = "(?:\\x22?\\x5C[\\x00-\\x7E]\\x22?)";
	private static final String ESCAPED_QUOTE = "(?:\\x22?[^\\x5C\\x22]\\x22?)";
	private static final String VISIBLE_NOT_PUNCT = "\\x21\\x23-\\x27\\x2a\\x2b\\x2d\\x2f-\\x39\\x3d\\x3f\\x5e-\\x7e";
	private static final String ALL_EXCEPT_CRLF_OR_SPACE = "\\x01-\\x08\\x0b\\x0c\\x0e-\\x1f\\x21\\x23-\\x5b\\x5d-\\x7f";
	public static final String UTF8_EMAIL_ADDRESS_REGEX_STRING_INCOMPLETE = "^(?!(?:" + QUOTED_TEXT + "|" + ESCAPED_QUOTE + "){255,})"
			+ "(?!(?:" + QUOTED_TEXT + "|" + ESCAPED_QUOTE + "){65,}@)"
			+ "(?:(?:[" + VISIBLE_NOT_PUNCT + "]+)|(?:\\x22(?:[" + ALL_EXCEPT_CRLF_OR_SPACE + "]|(?:\\x5c[\\x00-\\x7f))*\\x22))"
			+ "(?:\\.(?:(?:[" + VISIBLE_NOT_PUNCT + "]+)|(?:\\x22(?:[" + ALL_EXCEPT_CRLF_OR_SPACE + "]|?:\\x5c[\\x00-\\x7f))*\\x22)))*"
			+ "@(?:(?:(?!.*([^.]{64,})(?:(?:(?:xn--)?[a-z0-9]+(?:-[a-z0-9]+)*\\.){1,126}){1,}(?:(?:[a-z][a-z0-9]*)|(?:(?:xn--)[a-z0-9]+))(?";
	public static Pattern emailAddressPattern = Pattern.compile("^" + CORE_EMAIL_ADDRESS_REGEX_STRING + "$");
	
	/**
	 * Split an email address into two parts - the local part and the domain part.
	 * 
	 * @param   emailAddress A valid email address
	 * @return  Two element array with (0) local part or null and (1) domain part or null,
	 *          or null if the string passed in is not an email address
	 */
	public static String[] getEmailAddressParts(final String emailAddress) {    		
		String[] parts = null;
		if (emailAddress != null) {
			Matcher matcher = emailAddressPattern.matcher(emailAddress);
			if (matcher.matches()) {
				parts = new String[] {matcher.group(1), matcher.group(2)};
			}
		}
		return parts;
	}

	/**
	 * Split an email address into two parts - the local part and the domain part.
	 * 
	 * @param   emailAddress A valid email address
	 * @param   parts Two element array to receive the local part (element zero) and the domain part (element one)
	 * @return  true if the string passed in is an email address, false otherwise
	 */
	public static boolean getEmailAddressParts(final String emailAddress, final String[] parts) {    		
		boolean isEmailAddress = false;
		if (emailAddress != null) {
			Matcher matcher = emailAddressPattern.matcher(emailAddress);
			if (matcher.matches()) {
				parts[0] = matcher.group(1);
				parts[1] = matcher.group(2);
				isEmailAddress = true;
			}
		}
		return isEmailAddress;
	}
	
    public static final Set<String> DEFAULT_TEXT_SUFFIXES;
    
    static {
        final Set<String> set = new HashSet<String>();
        set.add(".txt");
        set.add(".csv");
        set.add(".tsv");
        DEFAULT_TEXT_SUFFIXES = Collections.unmodifiableSet(set);
    }

	public static String prefixWithDefiniteArticle(final String precededWord) {
		if (precededWord == null || precededWord.length() <= 0) {
			return precededWord;
		}
		final StringBuilder sb = new StringBuilder("a");
		if ("AEIOUH".indexOf(precededWord.substring(0, 1).toUpperCase()) >= 0) {
			sb.append("n");
		}
		sb.append(' ').append(precededWord);
		return sb.toString();
	}

	/**
	 * Get anything from the last period/stop/fullstop ('.') character to the end of the string.
	 * We return the suffix in lowercase because they are case insensitive but we want to compare
	 * them with a case sensitive match.
	 * 
	 * @param filename The path or name of the file.
	 * @return the suffix at the end of the name or path passed in.
	 * @throws IllegalArgumentException if there is no period character after the first character of the file name.
	 */
	public static String getLowercaseSuffix(final String filename) throws IllegalArgumentException {
		final String lower = filename.toLowerCase();
		final int idx = lower.lastIndexOf('.');
		if (idx <= 0) {
			throw new IllegalArgumentException("No suffix in filename " + filename);
		}
		return lower.substring(idx);
	}

	public static boolean isTextSuffix(final String suffix) {
		return DEFAULT_TEXT_SUFFIXES.contains(suffix.toLowerCase());
	}

	public static boolean isNullOrBlank(final String toTest) {
		if (toTest == null) {
			return true;
		}
		return toTest.trim().length() <= 0;
	}

	public static String[] splitCsvFields(final String line, final String delimiter, final String quotechar) {
		if (line.indexOf(quotechar) < 0) {
			return line.split(Pattern.quote(delimiter), -1);
		}
		return splitCsvLine(line, delimiter.charAt(0), quotechar.charAt(0));
	}

	public static String underscoreToCamel(String orig) {
		final String[] tokens = orig.replaceAll("__", "_").split("_", -1);
		final StringBuilder sb = new StringBuilder();
		for (String token : tokens) {
			if (sb.length() <= 0) {
				sb.append(token);
			} else {
				token = capitaliseFirstChar(token);
				sb.append(token);
			}
		}
		return sb.toString();
	}

	public static String camelToUnderscore(final String orig) {
		final StringBuilder sb = new StringBuilder();
		for (char c : orig.toCharArray()) {
			if (Character.isUpperCase(c)) {
				if (sb.length() > 0) {
					sb.append('_');
				}
				c = Character.toLowerCase(c);
			}
			sb.append(c);
		}
		return sb.toString();
	}

	public static String capitaliseFirstChar(final String orig) {
		if (orig == null || orig.length() <= 0) {
			return "";
		}
		if (orig.length() < 2) {
			return orig.toUpperCase();
		}
		return orig.substring(0, 1).toUpperCase(Locale.ENGLISH) + orig.substring(1);
	}

	public static String lowcaseFirstChar(final String orig) {
		if (orig == null || orig.length() <= 0) {
			return "";
		}
		if (orig.length() < 2) {
			return orig.toLowerCase();
		}
		return orig.substring(0, 1).toLowerCase() + orig.substring(1);
	}

	public static List<String> splitIntoCamelCaseWords(final String wordOrWords) {
		final List<String> words = new ArrayList<String>();
		if (wordOrWords.contains("_")) {
			boolean capitaliseFirstCharOnly = !(wordOrWords.equals(wordOrWords.toLowerCase()) || wordOrWords.equals(wordOrWords
					.toUpperCase()));
			final String[] parts = wordOrWords.split("_", -1);
			for (String part : parts) {
				part = part.trim();
				if (part.length() <= 0) {
					continue;
				}
				if (capitaliseFirstCharOnly) {
					if (part.equals(part.toUpperCase())) {
						words.add(part);
					} else {
						words.add(capitaliseFirstChar(part.toLowerCase()));
					}
				} else {
					words.add(capitaliseFirstChar(part.toLowerCase()));
				}
			}
		} else if (wordOrWords.equals(wordOrWords.toLowerCase())) {
			words.add(capitaliseFirstChar(wordOrWords));
		} else if (wordOrWords.equals(wordOrWords.toUpperCase())) {
			if (wordOrWords.replaceAll("[A-Z]", "").length() == 0) {
				words.add(capitaliseFirstChar(wordOrWords.toLowerCase()));
			} else {
				words.add(wordOrWords);
			}
		} else {
			StringBuilder nextWord = null;
			boolean wasUpper = false;
			for (final char c : wordOrWords.toCharArray()) {
				final boolean isUpper = Character.isUpperCase(c);
				if (isUpper && !wasUpper && nextWord != null) {
					words.add(nextWord.toString());
					nextWord = null;
				}
				if (nextWord == null) {
					nextWord = new StringBuilder();
				}
				nextWord.append(c);
				wasUpper = isUpper;
			}
			if (nextWord != null) {
				words.add(nextWord.toString());
			}
		}
		return words;
	}

	public static String mailtoEscape(final String fragment) {
		return urlEscape(fragment).replaceAll("\\+", "%20");
	}

	public static String urlEscape(final String fragment) {
		try {
			return URLEncoder.encode(fragment, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			// Should never happen so throw this as runtime exception
			throw new RuntimeException(e);
		}
	}

	public static String escapeQuotes(final String unescaped) {
		String s = unescaped;
		if (s.indexOf('"') >= 0) {
			s = s.replaceAll("\"", "\\\\\"");
		}
		if (s.indexOf('\'') >= 0) {
			s = s.replaceAll("'", "\\\\'");
		}
		return s;
	}

	public static List<String> tokeniseCommandLine(final String cmdLine) {
		final List<String> parts = new ArrayList<String>();
		StringBuilder na = null;
		String endsWith = null;
		for (final String s : cmdLine.split(" ")) {
			if (endsWith == null) {
				if (s.startsWith("'")) {
					if (s.endsWith("'")) {
						parts.add(s.substring(1, s.length() - 1));
					} else {
						endsWith = "'";
						na = new StringBuilder(s.substring(1));
					}
				} else if (s.startsWith("\"")) {
					if (s.endsWith("\"")) {
						parts.add(s.substring(1, s.length() - 1));
					} else {
						endsWith = "\"";
						na = new StringBuilder(s.substring(1));
					}
				} else {
					parts.add(s);
				}
			} else {
				na.append(' ');
				if (s.endsWith(endsWith)) {
					na.append(s.substring(0, s.length() - 1));
					parts.add(na.toString());
					endsWith = null;
					na = null;
				} else {
					na.append(s);
				}
			}
		}
		if (na != null) {
			parts.add(na.toString());
		}
		return parts;
	}

	public static String toXmlIdentifier(final String candidate) {
		final String badChars = "[^-A-Za-z0-9_]+";
		final String replacer = "-";
		return candidate.replaceAll(badChars, replacer);
	}

	public static boolean isValidXmlIdentifier(final CharSequence candidate) {
		int i = candidate.length();
		while (--i >= 0) {
			final char c = candidate.charAt(i);
			if (!Character.isJavaIdentifierPart(c) && c != '-') {
				return false;
			}
		}
		return true;
	}

	public static String[] splitCsvLine(final String line) {
		return splitCsvLine(line, ',', '"');
	}

	private enum SplitState {
		LOOKING_FOR_SEPARATOR,
		IN_QUOTE,
		LOOKING_FOR_SECOND
		;
	}

	public static String[] splitCsvLine(final String line, final char delimiter, final char quotechar) {
		if (line.indexOf(quotechar) < 0) {
			return line.split(Pattern.quote(Character.toString(delimiter)), -1);
		}
		final List<String> fields = new ArrayList<String>();
		final int len = line.length();
		final StringBuilder sb = new StringBuilder();
		SplitState state = SplitState.LOOKING_FOR_SEPARATOR;
		for (int i = 0; i < len; i++) {
			final char c = line.charAt(i);
			// Looking for a comma or double-quote character
			if (state == SplitState.LOOKING_FOR_SEPARATOR) {
				if (c == delimiter) {
					// Means that we found a field that is empty or has no quotes so we can just add it to the field list
					fields.add(sb.toString());
					sb.setLength(0);
				} else if (sb.length() == 0 && c == quotechar) {
					// The current character is the opening quote of a quoted field.
					state = SplitState.IN_QUOTE;
				} else {
					// Means that the data in the field does not need to be quoted
					sb.append(c);
				}
			} else if (state == SplitState.IN_QUOTE) {
				if (c == quotechar) {
					// Either the closing quote or the first of a doubled quote.
					state = SplitState.LOOKING_FOR_SECOND;
				} else {
					// Until we find it, we just append characters to the current string.
					sb.append(c);
				}
			} else if (state == SplitState.LOOKING_FOR_SECOND) {
				if (c == quotechar) {
					// A doubled quote stands for a literal quote character;
					sb.append(quotechar);
					// we are still inside the quoted field.
					state = SplitState.IN_QUOTE;
				} else if (c == delimiter) {
					// The quoted field has ended, so add it and start looking for the next field.
					fields.add(sb.toString());
					sb.setLength(0);
					state = SplitState.LOOKING_FOR_SEPARATOR;
				}
			}
		}
		fields.add(sb.toString());
		return fields.toArray(new String[fields.size()]);
	}

	/**
	 * Join the fragments that are neither null nor empty (as strings) together and separate them with the
	 * delimiter specified.
	 * 
	 * @param delimiter
	 *            The delimiter to separate the fragments by.
	 * @param fragments
	 *            The strings/objects to join
	 * @return The joined string
	 */
	public static String joinNonBlank(final String delimiter, Object... fragments) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		for (Object s : fragments) {
			if (s == null || s.toString().isEmpty()) {
				continue;
			}
			sb.append(sep).append(s);
			sep = delimiter;
		}
		return sb.toString();
	}

	/**
	 * Does the opposite to StringUtils.split(), i.e. join a list of fragments together and separate them with the
	 * delimiter specified.
	 * 
	 * @param delimiter
	 *            The delimiter to separate the fragments by.
	 * @param objects
	 *            Either a list of strings/objects or an Iterable&lt;Object&gt;
	 * @return The joined string
	 */
	public static String join(final String delimiter, Object... objects) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		if (objects != null) {
			if (objects.length == 1 && objects[0] != null && Iterable.class.isAssignableFrom(objects[0].getClass())) {
				return join(delimiter, (Iterable<Object>) objects[0]);
			}
			for (final Object s : objects) {
				sb.append(sep);
				if (s != null) {
					sb.append(s);
				}
				sep = delimiter;
			}
		}
		return sb.toString();
	}

	public static String join(final String delimiter, Iterable<Object> objects) {
		final StringBuilder sb = new StringBuilder();
		String sep = "";
		if (objects != null) {
			for (final Object s : objects) {
				sb.append(sep);
				if (s != null) {
					sb.append(s);
				}
				sep = delimiter;
			}
		}
		return sb.toString();
	}

	public static File ensureEndsWithLowcase(final File fileOrDir, final String suffix) {
		return new File(ensureEndsWithLowcase(fileOrDir.getPath(), suffix));
	}

	public static String ensureEndsWithLowcase(final String fileOrDir, final String suffix) {
		String s = fileOrDir;
		if (!fileOrDir.toLowerCase().endsWith(suffix)) {
			s += suffix;
		}
		return s;
	}

	public static String longestCommonStem(String s1, String s2) {
		return longestCommonStem(s1, s2, 0);
	}

	public static String longestCommonStem(String s1, String s2, final int start) {
		String stem = null;
		if (s1 != null && s2 != null && s1.length() > 0 && s2.length() > 0) {
			if (s1.length() <= s2.length()) {
				stem = computeStem(s1, s2, start);
			} else {
				stem = computeStem(s2, s1, start);
			}
		}
		return stem;
	}

	private static String computeStem(final String s1, final String s2, final int start) {
		String stem = null;
		int i = start;
		char[] ch1 = s1.toCharArray();
		char[] ch2 = s2.toCharArray();
		int len1 = ch1.length;
		int len2 = ch2.length;
		for (; i < len1; i++) {
			if (i < len2 && ch1[i] == ch2[i]) {
				continue;
			}
			break;
		}
		stem = leftmost(s1, start).equals(leftmost(s2, start)) ? leftmost(s1, i) : null;
		return stem;
	}

	public static String longestCommonTail(String s1, String s2, final int start) {
		String tail = null;
		if (s1 != null && s2 != null && s1.length() > 0 && s2.length() > 0) {
			if (s1.length() <= s2.length()) {
				tail = computeTail(s1, s2, start);
			} else {
				tail = computeTail(s2, s1, start);
			}
		}
		return tail;
	}

	private static String computeTail(final String s1, final String s2, final int start) {
		String tail = null;
		if (s1.length() >= start && rightmost(s1, start).equals(rightmost(s2, start))) {
			int totalSame = start;
			int index1 = s1.length() - start;
			int index2 = s2.length() - start;
			for (int i = s1.length() - start; --i >= 0; totalSame++) {
				index1--;
				char c1 = s1.charAt(index1);
				index2--;
				if (c1 != s2.charAt(index2)) {
					break;
				}
			}
			tail = rightmost(s1, totalSame);
		}
		return tail;
	}

	public static void showBytes(final String label, final String s) {
		final int len = s.length();
		System.out.println(label + ": " + len);
		final byte[] bytes = s.getBytes();
		for (int i = 0; i < len; i++) {
			System.out.println(bytes[i]);
		}
	}

	/**
	 * For sorting strings as numbers, i.e. the largest absolute number is greatest. If both have the same length, the
	 * lexicographic order decides the sort order between them (not that they would be if they are really numbers). In
	 * the end, we can only rely on putting the bigger numbers higher up than smaller numbers rather than identifying
	 * numeric equivalence, i.e. the numeric result for "1.0" and "1.00" should be identical (1.0) but we would sort
	 * "1.0" before "1.00"
	 * 
	 * @param n1
	 *            The first number to compare
	 * @param n2
	 *            The second number to compare
	 * @return a negative value if the first number is smaller, a positive value if the first number is bigger and 0 if
	 *         they are the same (as strings, not numbers)
	 */
	public static int numericCompare(final String n1, final String n2) {
		if (n1 == null) {
			return n2 == null ? 0 : -1;
		} else if (n2 == null) {
			return 1;
		}
		int compare = n1.length() - n2.length();
		if (compare == 0) { // Now do a lexicographical comparison
			compare = n1.compareTo(n2);
		}
		return compare;
	}

	public static String stripQuotes(String s) {
		if (s.startsWith("\"")) {
			s = s.substring(1);
		}
		if (s.endsWith("\"")) {
			s = s.substring(0, s.length() - 1);
		}
		return s;
	}

	public static String trimWhitespace(String s) {
		Pattern pattern = Pattern.compile("^[\\s\u00A0]*(.*[^\\s\u00A0])[\\s\u00A0]*$");
		Matcher matcher = pattern.matcher(s);
		if (matcher.matches()) {
			s = matcher.group(1);
		} else if (s.replaceAll("[\\s\u00A0]", "").equals("")) {
			// Just whitespace
			s = "";
		}
		return s;
	}
	
	public static final Comparator<String> NUMERIC_COMPARATOR = new Comparator<String>() {
		@Override
		public int compare(String o1, String o2) {
			return StringUtil.numericCompare(o1, o2);
		}
	};
	
	private static final Map<Integer,String> codePointToVisible;
	static {
		codePointToVisible = new HashMap<Integer,String>();
		codePointToVisible.put(9, "\\t");
		codePointToVisible.put(13, "\\r");
		codePointToVisible.put(10, "\\n");
	}
	
	/**
	 * Change all non-ASCII and non-printable characters into something visible
	 * 
	 * @param s The string to make visible.
	 * @return A string where printable ASCII characters are kept, tab, CR and LF
	 *         become "\\t", "\\r" and "\\n", other code points up to 127 become
	 *         "\\xXX" and higher code points become "\\uXXXX" (hex digits).
	 */
	public static String fullyVisibleString(final String s) {
		final StringBuilder sb = new StringBuilder();
		final int len = s.length();
		int c;
		for (int i = 0; i < len; i += Character.charCount(c)) {
			c = s.codePointAt(i);
			if (c >= 32 && c <= 126) {
				sb.append((char) c);
			} else {
				String alt = codePointToVisible.get(c);
				if (alt != null) {
					sb.append(alt);
				} else {
					sb.append(String.format(c <= 127 ? "\\x%02x" : "\\u%04x", c));
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Wrap long lines to avoid truncation or tooltips that are too wide and spread across the whole screen to the right.
	 * If there are words that are longer than maxLineChars then the line length will exceed maxLineChars until the 
	 * next word fits within maxLineChars.
	 * 
	 * @param longLine The long line to wrap, e.g. the text for a tool tip
	 * @param newLine A string to separate the currently constructed line from the next
	 * @param maxLineChars The maximum number of characters for each line 
	 * @return The string "longLine" with newLine inserted before each word that
	 * would bring the line length above maxLineChars.
	 */
	public static String wrapLongLines(final String longLine, final String newLine, final int maxLineChars) {
		final StringBuilder sb = new StringBuilder();
		String lineFeed = "";
		String[] words = longLine.split("[\\s]+");
		StringBuilder currentLine = new StringBuilder();
		String cumulativePrefix = "";
		for (String word : words) {
			if (currentLine.length() > 0 && currentLine.length() + 1 + word.length() > maxLineChars) {
				sb.append(lineFeed).append(currentLine.toString());
				lineFeed = newLine;
				currentLine = new StringBuilder(word);
				cumulativePrefix = " ";
			} else {
				currentLine.append(cumulativePrefix).append(word);
                cumulativePrefix = " ";
			}
		}
		if (currentLine.length() > 0) {
			sb.append(lineFeed).append(currentLine.toString());
		}
		return sb.toString();
	}
	
	public static final String DEL = "\u007f";

	public static String constructToolTipText(final String maybeListOfToolTipLines) {
		String s = maybeListOfToolTipLines;
		if (s != null && s.indexOf(DEL) >= 0) {
			String[] lines = s.split(DEL);
			if (lines.length > 1) {
				final StringBuilder sb = new StringBuilder("<html>");
				String brk = "";
				for (String line : lines) {
					sb.append(brk).append(wrapLongLines(line, "<br>", 80));
					brk = "<br>";
				}
				s = sb.toString();
			}
		}
		return s;
	}
	
	public static boolean containsOnlyDigits(CharSequence s) {
		int len = s.length();
		char ch;
		for (int i  = 0; i < len; i++) {
			ch = s.charAt(i);
			if (ch < '0' || ch > '9') {
				return false;
			}
		}
		return true;
	}

	public static String wrapWithQuotes(final String s) {
		return s != null && s.length() > 0 ? ("\"" + s + "\"") : s;
	}

	public static String removeQuotes(String s) {
		String maybeQuoted = s;
		if (maybeQuoted != null && maybeQuoted.length() > 0 && maybeQuoted.matches("^\".*\"$")) {
			maybeQuoted = maybeQuoted.substring(1, maybeQuoted.length() - 1);
		}
		return maybeQuoted;
	}

	private static final String CRNL_REGEX_STR = Pattern.quote("\r\n");

	private static final String CR_NL_TAB_REGEX_STR = Pattern.quote("\r\n\t");
	
	public static String replaceNewlinesAndTabsWith(String s, String sub) {
		if (s != null && (s.indexOf('\n') >= 0 || s.indexOf('\r') >= 0 || s.indexOf('\t') >= 0)) {
			s = s.replaceAll(CRNL_REGEX_STR, sub).replaceAll("[" + CR_NL_TAB_REGEX_STR + "]+", sub);
		}
		return s;
	}
	
	/**
	 * Pluralise a word passed in if the count is zero (0) or more than 1 (one)
	 * 
	 * @param count The size of the collection that the word is referring to
	 * @param singular The word that needs to be pluralised
	 * @param prefixWithFormattedCount If true, prefix the word with the comma-separated integer count (if greater than 999)
	 * @return the String asssembled from the input according to the rules above
	 */
	public static String pluralise(final int count, final String singular, final boolean prefixWithFormattedCount) {
		final StringBuilder sb = new StringBuilder();
		pluralise(sb, count, singular, prefixWithFormattedCount);
		return sb.toString();
	}
	
	/**
	 * Pluralise a word passed in if the count is zero (0) or more than 1 (one)
	 * 
	 * @param out The builder to append the pluralised string to (the optional integer and the singular form, maybe with an "s" appended if more than one).
	 * @param count The size of the collection that the word is referring to
	 * @param singular The word that needs to be pluralised
	 * @param prefixWithFormattedCount If true, prefix the word with the comma-separated integer count (if greater than 999)
	 */
	public static void pluralise(final StringBuilder out, final int count, final String singular, final boolean prefixWithFormattedCount) {
		if (prefixWithFormattedCount) {
			out.append(String.format("%,d", count)).append(' ');
		}
		out.append(singular);
		if (count != 1 && singular.length() > 0) {
			char lastChar = singular.charAt(singular.length() - 1);
			if (lastChar == 'y') {
				// Replace final 'y' with "ies"
				out.replace(out.length() - 1, out.length(), "i");
				out.append("es");
			} else if (lastChar == 'Y') {
				// Replace final 'Y' with "IES"
				out.replace(out.length() - 1, out.length(), "I");
				out.append("ES");
			} else if (lastChar == 's' || lastChar == 'x') {
				out.append("es");
			} else if (lastChar == 'S' || lastChar == 'X') {
				out.append("ES");
			} else if (Character.isUpperCase(lastChar)) {
				out.append("S");
			} else {
				out.append("s");
			}
		}
	}
}
