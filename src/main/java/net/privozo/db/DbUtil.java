package net.privozo.db;

import java.io.File;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.privozo.db.batch.ActiveStatus;
import net.privozo.reflect.FieldGetter;
import net.privozo.reflect.FieldSetter;
import net.privozo.util.Continue;
import net.privozo.util.StringUtil;

/**
 * Assorted static helper methods ("Miscellaneous")
 */
public class DbUtil {

    /**
     * Shared by makeCreateTableSql and printCreateTable.
     */
    static private final String CREATE_TABLE = "CREATE TABLE";

    /** Test database prefix */
    public static final String PREFIX_TEST = "TEST_";
    /** Production database prefix */
    public static final String PREFIX_PROD = "PROD_";

    /**
     * A mapping from some field classes to SQL types
     */
    public final static Map<Class<?>, String> CLASS_SQLTYPE_MAP;

    static {
        // Lookups use the exact class as key. Timestamp, Time and java.sql.Date all extend
        // java.util.Date, so each needs its own entry, as does each primitive next to its wrapper.
        final Map<Class<?>, String> work = new HashMap<Class<?>, String>();
        work.put(String.class, "VARCHAR");

        work.put(Double.class, "DOUBLE");
        work.put(double.class, "DOUBLE");

        work.put(Integer.class, "INT");
        work.put(int.class, "INT");

        // BEWARE: a java.util.Date is NOT identical to a java.sql.Date!
        work.put(Date.class, "TIMESTAMP");
        work.put(Timestamp.class, "TIMESTAMP");
        work.put(Time.class, "TIME");
        work.put(java.sql.Date.class, "DATE");

        // Read-only, because every caller shares this one static map.
        CLASS_SQLTYPE_MAP = Collections.unmodifiableMap(work);
    }

    /**
     * Zero padding for octal strings of length 0..3
     */
    private static final String[] octalPrefix = {"000", "00", "0", ""};
    /**
     * nzload escape text for each of the chars 0..255
     */
    public final static String[] replacement = new String[256];

    static {
        // Runs ch over 0..255 because replacement.length is 256.
        for (char ch = 0; ch < replacement.length; ch++) {
            String repl = null;

            if (ch < ' ' /* 32 */) {
                if (ch == '\t') {
                    repl = "\\t";
                } else if (ch == '\r') {
                    repl = "\\r";
                } else if (ch == '\n') {
                    repl = "\\n";
                } else {
                    // Octal for 0..255 has one to three digits, so padding always yields three.
                    // For example, 7 gives "\007" and 200 gives "\310".
                    final String raw = Integer.toOctalString(ch);
                    repl = "\\" + octalPrefix[raw.length()] + raw;
                }
            } else if (ch == '\\') {
                repl = "\\\\";
            } else if (ch > '~'/* 126 */) {
                final String raw = Integer.toOctalString(ch);
                repl = "\\" + octalPrefix[raw.length()] + raw;
            } else {
                // Printable ASCII 32..126 maps to itself.
                repl = Character.toString(ch);
            }

            replacement[ch] = repl;
        }// end for all chars 0..255
    }// end init replacement[]


    /** Maps from a Class to Array of Getter methods for annotated Fields/Methods of that class */
    static private Map<Class<?>, FieldGetter[]> fieldGettersByClass = new ConcurrentHashMap<Class<?>, FieldGetter[]>();

    /**
     * Column indexes are 1-based. The result set is neither advanced nor closed.
     */
    static public void showResultSetMetadata(final ResultSet rs, final PrintStream to) throws SQLException {
        final ResultSetMetaData md = rs.getMetaData();
        final int columnCount = md.getColumnCount();
        for (int iCol = 1; iCol <= columnCount; iCol++) {
            to.println("Column[" + iCol + "] = '" + md.getColumnName(iCol) + "'");
        }
        to.println("----");
        return;
    }

    /**
     * Closes the result set before its statement. Either may be null, and close failures are
     * dropped so cleanup never throws.
     */
    static public void closeSandRS(final Statement ps, final ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (final SQLException e) {
                // ignore
            }
        }
        if (ps != null) {
            try {
                ps.close();
            } catch (final SQLException e) {
                // ignore
            }
        }
    }

    /**
     * Visit each row of a result set, passing it to the visitor
     *
     * @param rs the <code>ResultSet</code> to process
     * @param visitor the visitor that will process each row
     *
     * @return the final <code>Continue</code> result returned by the visitor
     */
    public static Continue visitResults(final ResultSet rs, final ResultSetVisitor visitor) {
        // An empty result set returns CONTINUE without calling the visitor. Otherwise the result
        // is whatever the last visited row returned.
        Continue result = Continue.CONTINUE;
        int rowNum = 0;
        try {
            while (rs.next()) {
                result = visitor.visit(rs, rowNum);
                // Stops at the first row whose result says not to continue. Row numbers passed to
                // the visitor start at 0.
                if (!result.shouldContinue) {
                    break;
                }
                rowNum++;
            } // end while rs.next()
        } catch (final SQLException e) {
            // A read failure ends the walk and comes back as an error Continue instead of being
            // thrown.
            result = Continue.error(e);
        }
        return result;
    }

    /**
     * Get the SQL result, and pass it to the visitor, then return the Continue result.
     *
     * @param conn the connection
     * @param query the query to execute
     * @param visitor the visitor that will process each row
     *
     * @return the final <code>Continue</code> result returned by the visitor
     */
    public static Continue performQuery(final Connection conn, final String query, final ResultSetVisitor visitor) {
        // The finally block closes the statement and result set after visiting, so the visitor
        // must not keep rs past its visit() call.
        ResultSet rs = null;
        Statement s = null;
        try {
            s = conn.createStatement();
            rs = s.executeQuery(query);
            return DbUtil.visitResults(rs, visitor);
        } catch (final SQLException e) {
            return Continue.error(e);
        } finally {
            DbUtil.closeSandRS(s, rs);
        }
    }

    /**
     * Execute a prepared query, and pass it to the visitor, then return the Continue result.
     *
     * @param ps the prepared query
     * @param visitor the visitor that will process each row
     *
     * @return the final <code>Continue</code> result returned by the visitor
     */
    public static Continue performQuery(final PreparedStatement ps, final ResultSetVisitor visitor) {
        // Only the result set is closed here. The caller keeps ownership of ps. Any Throwable,
        // including one from the visitor, is returned as an error Continue.
        Continue result;
        ResultSet rs = null;
        try {
            if (ps.execute()) {
                // we got a ResultSet
                rs = ps.getResultSet();
                result = DbUtil.visitResults(rs, visitor);
            } else {
                // we got an update count, with which we don't know what to do!
                result = Continue.error(new DbException("PreparedStatement.execute() returned false: " + ps.toString()));
            }
        } catch (final Throwable e) {
            result = Continue.error(e);
        } finally {
            DbUtil.closeSandRS(null, rs);
        }
        return result;
    }

    /**
     * Executes a SQL DDL statements, typically: CREATE, DROP, INSERT, UPDATE, DELETE. Will catch an SQLException wrap it in a DbException, and throw DbException again.
     *
     * @param conn the connection to use
     * @param sql the SQL text to execute
     *
     * @return number of rows changed, or Integer.MIN_VALUE on error
     *
     * @throws DbException on error
     */
    static public int executeUpdate( final Connection conn, final String sql) throws DbException {
        int result = Integer.MIN_VALUE;
        Statement ps = null;
        try {
            ps = conn.createStatement();
            result = ps.executeUpdate( sql);
        } catch (final SQLException e) {
            // This call always throws, so an SQLException leaves the method as
            // CrazyDriverException or as DbException carrying sql.
            checkForCrazyDriverException( e, sql);
        } finally {
            DbUtil.closeSandRS( ps, null);
        }
        return result;
    }

    /**
     * Executes a prepared SQL DDL statements, typically: CREATE, DROP, INSERT, UPDATE, DELETE. Will catch an SQLException wrap it in a DbException, and throw DbException again.
     *
     * @param ps the prepared statement to execute
     *
     * @return number of rows changed, or -1 to indicate statement should be a DDL or update, not query
     *
     * @throws DbException on error or if it returned true ResultSet()
     */
    static public int executeUpdate( final PreparedStatement ps) throws DbException {
        int result = -1;
        try {
            if (ps.execute()) {
                throw new DbException( "PreparedStatement.execute() returned true: " + ps.toString());
            }
            result = ps.getUpdateCount();
        } catch (final SQLException e) {
            // Always throws. The statement text is kept as the command for the DbException.
            checkForCrazyDriverException( e, ps.toString());
        } catch (final Throwable e) {
            throw new DbException( e);
        }
        return result;
    }

    /**
     * Check an SQLException to see if if is really a CrazyDriverException; if so, throw that instead.
     *
     * @param sqle the exception to check
     * @param cmd the SQL command that failed
     * @throws CrazyDriverException if it looks like a crazy driver exception
     * @throws DbException if it looks like an ordinary SQLException
     */
    static public void checkForCrazyDriverException( final SQLException sqle, final String cmd) throws CrazyDriverException, DbException {
        // The message can be null. The phrase test is a case-sensitive substring search.
        final String message = sqle.getMessage();
        if (message != null && 0 <= message.indexOf( "Driver has gone crazy")) {
            throw new CrazyDriverException( sqle);
        }
        // Reached for every other SQLException, so this method never returns normally.
        throw new DbException( sqle, cmd);
    }

    /**
     * Append text " IN ('token1', 'token2', ...)" or " = 'token1'" (when only one of the tokens exists).
     *
     * @param sb the StringBuilder to append to
     * @param tokens the collection of token (Strings)
     *
     * @throws IllegalArgumentException if tokens is empty
     */
    static public void appendInOrEquals(final StringBuilder sb, final Collection<String> tokens) {
        // Rejected because an empty list would produce " IN ()", which is not valid SQL.
        if( tokens.isEmpty()) {
            throw new IllegalArgumentException( "No tokens");
        }
        final Set<String> actualTokens;
        // Other collections are deduplicated through a HashSet. The single-value form depends on
        // the distinct count, so ["a","a"] gives " = 'a'", and the output order follows the set's
        // iteration.
        if( Set.class.isAssignableFrom( tokens.getClass())) {
            actualTokens = (Set<String>) tokens;
        } else {
            actualTokens = new HashSet<String>( tokens);
        }
        String openParen = " IN (";
        String closeParen = ")";
        if (actualTokens.size() == 1) {
            closeParen = "";
            openParen = " = ";
        }
        for (final String token : actualTokens) {
            sb.append( openParen).append( "'").append( StringUtil.doubleUpSingleQuote( token)).append( "'");
            // After the first token the opener becomes the separator. For example, {"a","b"} gives
            // " IN ('a','b')".
            openParen = ",";
        }
        sb.append( closeParen);
    }

    /**
     * Append text " IN (1, 2, ...)" or " = 1" (when count is one).
     *
     * @param sb the StringBuilder to append to
     * @param idAsValues the collection of identifiers
     *
     * @throws IllegalArgumentException if idAsValues is empty
     */
    static public void appendInOrEqualsIds( final StringBuilder sb, final Collection<Integer> idAsValues) {
        if( idAsValues.isEmpty()) {
            throw new IllegalArgumentException( "No tokens");
        }
        String closeParen = ")";
        // Ids are not deduplicated, so [3] gives " = 3" and [3,3] gives " IN (3,3)".
        if (idAsValues.size() > 1) {
            sb.append( " IN (");
        } else {
            closeParen = "";
            sb.append( " = ");
        }
        String comma = "";
        for (final Integer id : idAsValues) {
            sb.append( comma).append( id);
            comma = ",";
        }
        sb.append( closeParen);
    }

    /**
     * Append text " IN ('token1', 'token2', ...)" or " = 'token1'" (when only one of the tokens exists).
     *
     * @param sb the StringBuilder to append to
     * @param tokens the array of tokens (Strings)
     *
     * @throws IllegalArgumentException if tokens is empty
     */
    static public void appendInOrEquals(final StringBuilder sb, final String[] tokens) {
        // The array form keeps order and duplicates, so {"a","a"} gives " IN ('a','a')".
        if( tokens.length==0) {
            throw new IllegalArgumentException( "No tokens");
        }
        String openParen = " IN (";
        String closeParen = ")";
        if (tokens.length==1) {
            closeParen = "";
            openParen = " = ";
        }
        String comma = "";
        for (final String token : tokens) {
            // The opener is written once and then cleared. The comma is empty only for the first
            // token.
            sb.append( openParen).append( comma).append( "'").append( StringUtil.doubleUpSingleQuote( token)).append( "'");
            comma = ",";
            openParen = "";
        }
        sb.append( closeParen);
    }


    /**
     * Escapes a value for nzload. All the nzload special escapes for embedded data characters are the same as C/Java:
     * <pre>
     * \t = tab (Ctrl+I)
     * \r = carriage return (Ctrl+M)
     * \n = new line character (Ctrl+J)
     * \\ = backslash
     * \OOO = Octal digit sequence, where O: 0-7
     * </pre>
     *
     * @param value the value to escape
     *
     * @return new value with all control characters converted to an escape sequence
     */
    static public String escapeCtrlCharsForNzload(final String value) {
        // The first pass looks for a backslash or any char outside 32..126. If there is none, the
        // same string is returned with no copy.
        boolean needsEscaping = false;
        final char[] valueChars = value.toCharArray();
        int idx = 0;
        charLoop: for (final int len = valueChars.length; idx < len; idx++) {
            final char ch = valueChars[idx];
            if ((ch < ' ') || (ch > '~') || (ch == '\\')) {
                needsEscaping = true;
                break charLoop;
            }
        }
        if (!needsEscaping) {
            return value;
        }

        final StringBuilder sb = new StringBuilder( valueChars.length);
        // Chars before the first one needing escape are copied unchanged.
        if( idx>0) {
            sb.append( valueChars, 0, idx);
        }
        // NOTE idx now points to the first char that needs escaping.
        for( final int len = valueChars.length; idx<len; idx++) {
            final char ch = valueChars[idx];
            // A char above 255 has no table entry and is written unchanged.
            sb.append( ch < replacement.length ? replacement[ ch] : String.valueOf( ch));
        }
        return sb.toString();
    }


    /**
     * Determines if the prefix represents DEVELOPMENT.
     * @param prefix the prefix (like from <code>getPrefixFromWebapp(...)</code>)
     * @return <code>true</code> if this webapp represents DEVELOPMENT, <code>false</code> if it represents PRODUCTION (or TEST)
     */
    static public boolean isDevelopmentPrefix( final String prefix) {
        // Anything other than PROD_ or TEST_ (ignoring case) counts as development, null included.
        return( !PREFIX_PROD.equalsIgnoreCase( prefix)&&!PREFIX_TEST.equalsIgnoreCase( prefix));
    }


    /**
     * Determines if the prefix represents TEST.
     * @param prefix the prefix (like from <code>getPrefixFromWebapp(...)</code>)
     * @return <code>true</code> if this webapp represents TEST, <code>false</code> otherwise
     */
    static public boolean isTestPrefix( final String prefix) {
        return( PREFIX_TEST.equalsIgnoreCase( prefix));
    }


    /**
     * Determines if the webapp variant represents DEVELOPMENT.
     * @param webapp the webapp
     * @return <code>true</code> if this webapp represents DEVELOPMENT, <code>false</code> if it represents PRODUCTION (or TEST)
     */
    static public boolean isDevelopmentWebapp( final String webapp) {
        return isDevelopmentPrefix( getPrefixFromWebapp( webapp));
    }


    /**
     * Determines if this webapp represents TEST.
     * @param webapp the webapp
     * @return <code>true</code> if this webapp represents TEST, <code>false</code> otherwise
     */
    static public boolean isTestWebapp( final String webapp) {
        return isTestPrefix( getPrefixFromWebapp( webapp));
    }


    /**
     * Obtain the webapp prefix from the given prefix.<br>
     * Use <code>isDevelopmentWebapp(...)</code> and <code>isTestWebapp(...)</code> to determine if the webapp represents DEVELOPMENT (or other).
     * @param inWebapp the webapp
     * @return the Netezza prefix that represents this webapp
     */
    static public String getPrefixFromWebapp( final String inWebapp ) {
        final String prefix;
        // Matching is exact and case-sensitive. "devel" gives "el_", "dev2" gives "2_", and "qa"
        // gives "qa_". "PROD" gives "PROD_", which isDevelopmentPrefix still treats as production
        // because it ignores case. A null webapp throws NullPointerException at startsWith.
        if( DbConstants.DEFAULT_WEBAPP_PROD.equals(inWebapp) ) {
            prefix = PREFIX_PROD;
        } else if( DbConstants.DEFAULT_WEBAPP_TEST.equals(inWebapp) ) {
            prefix = PREFIX_TEST;
        } else if( inWebapp.startsWith( "dev")) {
            prefix = inWebapp.substring( 3)+"_";
        } else {
            prefix = inWebapp+"_";
        }
        return prefix;
    }

    /**
     * Generate a valid temporary table name from this primary name
     * @param basicName the "primary" name
     * @return a unique temporary table name 
     */
    public static String generateTempTableName( final String basicName) {
        // A new formatter is made per call because SimpleDateFormat is not thread-safe. Names look
        // like "tmp_<basicName>_yyyyMMdd_HHmmss_SSS" in local time. Two calls with the same name
        // in the same millisecond produce the same result.
        final DateFormat df   = new SimpleDateFormat( "_yyyyMMdd_HHmmss_SSS");
        final String result = "tmp_"+basicName+df.format( new Date());
        return result;
    }

    /**
     * Convert POJO bean to an SQL INSERT command
     *
     * @param table the table to insert into
     * @param outside the POJO bean to convert
     * @param gmt if true adjust times to GMT
     *
     * @return the INSERT command text
     */
    static public String asInsertCommand( final String table, final Object outside, final boolean gmt) {
        final Class<?> clazz = outside.getClass();
        // The first call for a class collects its persisted fields while holding the DbUtil class
        // lock. Later calls reuse the cached array.
        FieldGetter[] getters = fieldGettersByClass.get( clazz);
        if( getters==null) {
            synchronized (DbUtil.class) {
                getters = fieldGettersByClass.get( clazz);
                if( getters == null) {
                    getters = FieldGetter.collectPersistedFields( clazz);
                    fieldGettersByClass.put( clazz, getters);
                }
            }
        }
        return asInsertCommand( table, outside, gmt, getters);
    }

    /**
     * Convert POJO bean to an SQL INSERT command
     *
     * @param table the table to insert into
     * @param outside the POJO bean to convert
     * @param gmt if true adjust times to GMT
     * @param getters the getters for the persisted fields of the bean
     *
     * @return the INSERT command text
     */
    static public String asInsertCommand( final String table, final Object outside, final boolean gmt, final FieldGetter[] getters) {
        final StringBuilder result = new StringBuilder( "INSERT INTO ");
        result.append( table);
        result.append( " (");
        // The first column gets a leading space and the rest a comma, giving "INSERT INTO T ( A,B
        // ) VALUES ( a,b )". Values follow the same getter order as the columns.
        String comma = " ";
        for (final FieldGetter fg : getters) {
            final String name = fg.getDbColumnName();
            result.append( comma).append( name);
            comma = ",";
        }
        result.append( " ) VALUES ( ");
        comma = "";
        for (final FieldGetter fg : getters) {
            try {
                result.append( comma);
                fg.appendDatabaseInsertValue( result, outside, gmt);
                comma = ",";
            } catch (final IllegalArgumentException e) {
                // Reflection failures are rethrown unchecked, so callers need no checked handling.
                throw new RuntimeException( e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException( e);
            }
        }
        result.append( " )");
        return result.toString();
    }

    /**
     * Convert POJO bean to an nzload command line
     *
     * @param outside the POJO bean to convert
     * @param gmt if true adjust times to GMT
     * @param separatorChar the separator character between fields, e.g. '\177' or ';' or '|'
     *
     * @return the data as an nzload line
     */
    static public String asNzloadLine( final Object outside, final boolean gmt, final char separatorChar) {
        final Class<?> clazz = outside.getClass();
        // Uses the same per-class cache as asInsertCommand, so the field order matches the INSERT
        // columns.
        FieldGetter[] getters = fieldGettersByClass.get( clazz);
        if( getters==null) {
            synchronized (DbUtil.class) {
                getters = fieldGettersByClass.get( clazz);
                if( getters == null) {
                    getters = FieldGetter.collectPersistedFields( clazz);
                    fieldGettersByClass.put( clazz, getters);
                }
            }
        }
        final StringBuilder result = new StringBuilder();
        boolean first = true;
        for (final FieldGetter fg : getters) {
            try {
                // The separator goes only between fields, never at the end. With ';', two fields
                // give "x;y".
                if( !first) {
                    result.append( separatorChar);
                }
                first = false;
                fg.appendValue( result, outside, gmt, null);
            } catch (final IllegalArgumentException e) {
                throw new RuntimeException( e);
            } catch (final IllegalAccessException e) {
                throw new RuntimeException( e);
            }
        }
        return result.toString();
    }


    /**
     * Compose a CREATE TABLE statement using the FieldsSetter objects as the information source for names/types.
     *
     * @param inTable the table name
     * @param setters the list of FieldSetters to build a DDL for
     *
     * @return the composed SQL command
     */
    static public String makeCreateTableSql(final String inTable, final FieldSetter[] setters) {
        return makeCreateTableSql( inTable, setters, false);
    }


    /**
     * Compose a CREATE TABLE statement using the FieldsSetter objects as the information source for names/types.
     *
     * @param inTable the table name
     * @param setters the list of FieldSetters to build a DDL for
     * @param newlines if <code>true</code> put each field definition on a separate line
     *
     * @return the composed SQL command
     */
    static public String makeCreateTableSql(final String inTable, final FieldSetter[] setters, final boolean newlines) {
        final StringBuilder sql = new StringBuilder( CREATE_TABLE);
        sql.append( ' ').append( inTable);
        appendTableDefinition( setters, newlines, sql);
        return sql.toString();
    }


    /**
     * Build the table definition text, the stuff inside the parentheses of<br>
     * <code>CREATE TABLE tablename ( stuff, stuff, stuff )</code>
     *
     * @param setters the list of FieldSetters to build a DDL for
     * @param newlines if <code>true</code> put each field definition on a separate line
     * @param sql the StringBuilder to append these to
     */
    static public void appendTableDefinition(final FieldSetter[] setters, final boolean newlines, final StringBuilder sql) {
        // Two setters give " (ddl1, ddl2 )". With newlines, each definition is followed by "\n"
        // before the next ", ".
        String comma = " (";
        for (final FieldSetter setter : setters) {
            sql.append( comma);
            setter.appendDdl( sql);
            if (newlines) {
                sql.append( "\n");
            }
            comma = ", ";
        }
        sql.append( " )");
    }


    /**
     * Delete that Netezza log file.  Attempts to locate files of the form:<br/>
     * <code>TABLENAME.FILENAME.nzlog</code><br/>
     * <code>TABLENAME.FILENAME.nzbad</code>
     *
     * @param dirpath the directory the file
     * @param tablename the table into which it was loaded
     * @param filename the file name
     */
    static public void deleteNzLog(final String dirpath, final String tablename, final String filename) {

        final File dir = new File( dirpath);
        // The whole name is upper-cased. For example, "t" and "f.dat" give "T.F.DAT.nzlog".
        final String prefix = tablename+'.'+filename;
        final File nzlogFile = new File( dir, prefix.toUpperCase()+".nzlog");
        try {
            if (nzlogFile.exists()) {
                // A false return from delete() is ignored. Only a SecurityException is reported,
                // and on stderr.
                nzlogFile.delete();
            }
        } catch( final SecurityException se) {
            System.err.println( se.getMessage());
        }
        // Tried even if the nzlog file could not be removed.
        final File nzbadFile = new File( dir, prefix.toUpperCase()+".nzbad");
        try {
            if (nzbadFile.exists()) {
                nzbadFile.delete();
            }
        } catch( final SecurityException se) {
            System.err.println( se.getMessage());
        }
    }


    /** Print all of the header lines. */
    static public void printHeadings( final PrintStream out, final List<DdlBuilder> builders) {
        for (final DdlBuilder ddlBuilder : builders) {
            final String heading = ddlBuilder.getTableHeadings();
            out.println( "Table:\t"+ddlBuilder.tableName);
            out.println( heading);
            out.println();
        }// end for loop
    }

    /** Print all of the assembled "create table" commands, each with the given prefix.
     * @param out the output place
     * @param prefix for production use {@link #PREFIX_PROD}, for test use {@link #PREFIX_TEST}
     * @param builders the list of DdlBuilder entries
     * @param newlines if <code>true</code> put each field def on a separate line
     */
    static public void printPrefixedCreateTable( final PrintStream out, final String prefix, final List<DdlBuilder> builders, final boolean newlines) {
        for (final DdlBuilder ddlBuilder : builders) {
            final String cmd = ddlBuilder.getCreateTableCommand( prefix, newlines);
            // The builder supplies the distribution columns. Null from it means random
            // distribution.
            printCreateDistributed( out, cmd, ddlBuilder.getDistributeOnFields());
        }
    }

    /**
     * Print a single "create table prefixAfter (table definition) distributed on" command
     * @param stream the output place
     * @param prefixAfter the prefix that follows the "create table"
     * @param tableName the table name (as a String)
     * @param tableDefinition the to-be-created table definition (SQL text); placed inside parentheses "( ... )"
     */
    static public void printCreateTable(final PrintStream stream, final String prefixAfter, final String tableName, final String tableDefinition) {
        final StringBuilder cmd = new StringBuilder( CREATE_TABLE);
        // prefixAfter is joined to the name with no separator. For example, "TEST_" and "X" give
        // "CREATE TABLE TEST_X ( ... )". This form always distributes randomly.
        cmd.append( ' ').append( prefixAfter).append( tableName)
            .append( " ( ").append( tableDefinition).append( " )");
        printCreateDistributed( stream, cmd.toString(), null);
    }

    /**
     * Print a single a "create table distributed on" command
     * @param stream the output place
     * @param cmd the command (SQL text)
     * @param distributeOn on the fields (abbreviated in caps) to distribute, or <code>null</code> to distribute randomly.
     */
    static public void printCreateDistributed(final PrintStream stream, final String cmd, final String distributeOn) {
        // Prints the command, then the DISTRIBUTE clause on its own line, then a blank line.
        // distributeOn is inserted verbatim.
        stream.println( cmd);
        if( distributeOn==null) {
            stream.println( " DISTRIBUTE ON RANDOM");
        } else {
            stream.println( " DISTRIBUTE ON (" +distributeOn+')');
        }
        stream.println();
    }


    /** Assemble the SQL fragment testing for the ACTIVE status. */
    public static String makeWhereActiveClause( final String filenameAsValue) {
        // Single quotes in the filename are doubled so the literal stays closed.
        return " WHERE ACTIVE='"+ActiveStatus.ACTIVE.getCharCode()
                +"' AND filename='"+ StringUtil.doubleUpSingleQuote( filenameAsValue) + "'";
    }

    /** Assemble the SQL fragment testing for the ACTIVE or CREATED status. */
    public static String makeWhereActiveOrCreatedClause( final String filenameAsValue) {
        return " WHERE ACTIVE IN ('"+ActiveStatus.ACTIVE.getCharCode()
                +"', '"+ActiveStatus.CREATED.getCharCode()
                +"') AND filename='"+ StringUtil.doubleUpSingleQuote( filenameAsValue) + "'";
    }
}
