package net.privozo.db;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public interface DbConstants {
    /**
     * Named values for the boolean gmt argument of DbUtil.asInsertCommand and DbUtil.asNzloadLine.
     */
    boolean USE_GMT_FOR_DATES = true;
    boolean DONT_USE_GMT_FOR_DATES = false;

    /** Max length of user name */
    public static final int MAXLEN_USERNAME = 32;
    /** Max length of hostname */
    public static final int MAXLEN_HOSTNAME = 256;
    /** Max length of a section */
    public static final int MAXLEN_AD_SECTION = 200;
    /** Max length of an AD division */
    public static final int MAXLEN_AD_DIVISION = 200;
    /** Max length of IP address */
    public static final int MAXLEN_IP_ADDRESS = 15;
    /** Max length of file path */
    public static final int MAXLEN_FILEPATH = 512;
    /** Max length of comments */
    public static final int MAXLEN_COMMENTS = 255;
    public static final int MAXLEN_WEBAPP = 10;
    public static final int MAXLEN_SERVICE_NAME = 20;
    public static final int MAXLEN_SERVICE_VERSION = 20;
    public static final int MAXLEN_URI = 200;
    public static final int MAXLEN_SOFTWARE_VERSION = 20;
    public static final int MAXLEN_DOCID = 50;
    public static final int MAXLEN_DESIGNATION = 20;
    public static final int MAXLEN_THEME = 15;
    public static final int MAXLEN_OPNAME = 50;
    /** Max length of arbitrary data values (TEXT VALUE) */
    public static final int MAXLEN_DATA_STORAGE_LENGTH = 32767;
    /** Max length of arbitrary search value */
    public static final int MAXLEN_SEARCH_TOKEN = 255;

    /** Default webapp suffix for PROD: "prod" */
    public static final String DEFAULT_WEBAPP_PROD = "prod";
    /** Default webapp suffix for TEST: "test" */
    public static final String DEFAULT_WEBAPP_TEST = "test";
    /** Default webapp suffix for DEVELOPMENT: "devel" */
    public static final String DEFAULT_WEBAPP_DEVEL = "devel";
    /** Default webapp suffix otherwise (use PROD): "prod" */
    public static final String DEFAULT_WEBAPP = DEFAULT_WEBAPP_PROD;

    final public static String BSP_NZ_DATABASE_LOGDIR_PROPERTY_NAME = "bsp.nz.BspNetezzaDatabase.logdir";

    class Util {
        /**
         * Groups are the text before the separator, the '?' or '&', the key up to the next '&',
         * and the rest. The greedy first group means the last dbkey pair wins when several appear.
         * Matching ignores case, so "DBKEY=" is found too.
         */
        static final Pattern urlPattern = Pattern.compile("^(.*)([?&])dbkey=([^&]+)(&?.*)$", Pattern.CASE_INSENSITIVE);

        /**
         * Discovers the <code>dbkey</code> parameter and extracts it from the url.
         *
         * @param url the initial URL, will not be modified
         *
         * @return either <code>null</code> if <code>url</code> does not contain a dbkey, or an array containing
         *         <ul>
         *         <li>a <b>copy</b> of the <code>url</code> with <code>dbkey=&lt;key&gt;</code> removed, and
         *         <li>the value (&lt;key&gt;) removed.
         *         </ul>
         *
         */
        public static String[] parseUrlAndDbkey( final String url) {
            // Stays null when the url has no dbkey pair. A null url throws NullPointerException
            // from matcher().
            String[] result = null;
            final Matcher urlMatcher = urlPattern.matcher( url);
            if( urlMatcher.matches()) {
                result = new String[2];
                final String prefix = urlMatcher.group( 1);
                final String separator = urlMatcher.group( 2);
                final String dbkey = urlMatcher.group( 3);
                final String suffix = urlMatcher.group( 4);
                final StringBuilder urlNoDbkey = new StringBuilder( prefix);
                // The '?' is put back only when something follows the removed pair. A trailing
                // "&dbkey=K" loses its '&' with it. For example, "db?a=1&dbkey=K" gives "db?a=1"
                // and "db?dbkey=K" gives "db".
                if( "?".equals( separator) && 0 < suffix.trim().length()) {
                    urlNoDbkey.append( '?');
                }
                urlNoDbkey.append( suffix);
                result[0]=urlNoDbkey.toString();
                // The key is returned exactly as it appears in the url, without decoding.
                result[1]=dbkey;
            }
            return result;
        }

    }
}
