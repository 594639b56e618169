/*
 * Generates SQL text and tab-separated data lines from the persisted fields of a class: CREATE
 * TABLE column declarations, DROP, INSERT and UPDATE statements, headings and value rows. The
 * constructor collects the root class's FieldSetters and FieldGetters, and more setters,
 * optionally prefixed, can be added afterwards. Column-oriented output walks fieldSetters through
 * collectDatabaseColumns, which recurses into indirect fields and hands each leaf to an
 * FsCollector. Data lines walk the same setter list through build and ValueAppender, while INSERT
 * and UPDATE use the FieldGetters with StringTemplate token substitution. setClassToSqltype and
 * setIgnoreFirstItemOnlyFields only affect output produced after they are called.
 */
package net.privozo.db;

import java.sql.Time;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.privozo.reflect.FieldGetter;
import net.privozo.reflect.FieldSetter;
import net.privozo.reflect.FieldSetterFilter;
import net.privozo.reflect.StringCodeLookup;
import net.privozo.reflect.StringLookup;
import net.privozo.util.DataLocation;
import net.privozo.util.MixedString;
import net.privozo.util.StringTemplate;

/**
 * <p>
 * Build Data Definition Language (DDL) from classes/annotations
 * </p>
 */
public class DdlBuilder {

	/** Flag indicating DDL is being built for encryption */
	public static final boolean FOR_ENCRYPTION = true;
	/** Flag indicating DDL is not being built for encryption */
	public static final boolean NOT_FOR_ENCRYPTION = false;

	/**
	 * Option indicating whether to use Greenwich Mean Time when generating DDL for dates
	 */
	public enum GmtForDates {
		/** Do not use Greenwich Mean Time when generating DDL for dates */
		DontUseGMT,
		/** Use Greenwich Mean Time when generating DDL for dates */
		UseGMT
	};

	/**
	 * Turns each leaf setter into a "name TYPE" declaration appended to results in visit order;
	 * the name is path, then any registered prefix, then the column name, so path "ADDR", no
	 * prefix, column "CITY" and a String of max length 40 give "ADDRCITY VARCHAR(40)".
	 */
	static class DdlFsCollector implements FsCollector {

		/**
		 * Shared with the outer builder; only setters added with a non-null prefix have an entry
		 * here.
		 */
		private final Map<FieldSetter, String> setterToPrefix;
		/**
		 * Consulted for every non-String type before the hard-coded fallbacks below.
		 */
		private final Map<Class<?>, String> classToSqltype;
		/**
		 * Read directly by getTableColumnDeclarations after the traversal finishes.
		 */
		public final List<String> results = new ArrayList<>();
		private final boolean collectingForEncryption;

		public DdlFsCollector(Map<FieldSetter, String> setterToPrefix, Map<Class<?>, String> classToSqltype, boolean collectingForEncryption) {
			super();
			this.setterToPrefix = setterToPrefix;
			this.classToSqltype = classToSqltype;
			this.collectingForEncryption = collectingForEncryption;
		}

		@Override
		public void collectFieldSetter(String path, FieldSetter fs) {
			Class ftype = fs.getFtype();
			StringBuilder column = new StringBuilder(path);
			String prefix = setterToPrefix.get(fs);
			if (prefix != null) {
				column.append(prefix);
			}
			column.append(fs.getDbColumnName()).append(' ');
			// String is tested before the map, so a String entry in classToSqltype is never used.
			if (ftype == String.class) {
				column.append("VARCHAR(").append(fs.getMaxLength()).append(')');
			} else {
				String sqlType = classToSqltype.get(ftype);
				// Fallbacks apply only when the map has no entry; any other type throws, so a new
				// field type needs a map entry. The default map holds the Double wrapper, which is
				// why primitive double is matched here.
				if (sqlType == null) {
					if (CharCodeLookup.class.isAssignableFrom(ftype)) {
						sqlType = "CHAR(1)";
					} else if (StringCodeLookup.class.isAssignableFrom(ftype)) {
						// The annotation's length sets the width, so length 3 gives VARCHAR(3).
						StringLookup sl = (StringLookup)ftype.getAnnotation(StringLookup.class);
						if (sl == null) {
							throw new RuntimeException("Missing required StringLookup annotation for " + ftype.getName() + " in classToSqltype");
						}
						sqlType = "VARCHAR(" + sl.length() + ")"; 
					} else if (DataLocation.class.isAssignableFrom(ftype)) {
						sqlType = "VARCHAR(80)";
					} else if (double.class.isAssignableFrom(ftype)) {
						sqlType = "DOUBLE";
					} else {
						throw new RuntimeException("Missing entry for " + ftype.getName() + " in classToSqltype");
					}
				}
				column.append(sqlType);
			}
			results.add(column.toString());
		}
	}


	// *** Constants
	private static final String STRING_TO_USE_FOR_NULL_VALUE = "NULL";
	/**
	 * The ${name} tokens in these templates are filled from token maps built in getInsertCommand
	 * and getOptimisticUpdateCommand.
	 */
	private static final StringTemplate INSERT_DDL = new StringTemplate(
			"INSERT INTO ${tbl} (${cols}) VALUES (${vals})");
	private static final StringTemplate UPDATE_DDL = new StringTemplate(
			"UPDATE ${tbl}\n"
			+ "SET ${setters}\n"
			+ "${where}");
	private static final StringTemplate WHERE_DDL = new StringTemplate(
			"WHERE ${clause}");
	private static final StringTemplate EQ_DDL = new StringTemplate(
			"${col} = ${val}");
	/**
	 * Each extra clause is wrapped in newlines; the trailing one is removed when the where text is
	 * trimmed in getOptimisticUpdateCommand.
	 */
	private static final StringTemplate AND_DDL = new StringTemplate(
			"\nAND ${clause}\n");

	// *** Definitions for buildLine() methods
	public static final boolean DONE_FIRST = true;

	public static final boolean USE_IGNORE_ON_BUILD = true;

	private static Map<Class<?>, String> defaultClassToSqltype = new HashMap<>();

	static {
		Map<Class<?>, String> map = new HashMap<>();
		map.put(Double.class, "DOUBLE");
		map.put(Integer.class, "INT");
		map.put(Date.class, "TIMESTAMP");
		map.put(Timestamp.class, "TIMESTAMP");
		map.put(Time.class, "TIME");
		map.put(java.sql.Date.class, "DATE");
		map.put(MixedString.class, "VARCHAR");
		// Wrapped as unmodifiable so callers of getDefaultClassToSqltype cannot alter the shared
		// defaults; a different mapping has to be supplied through setClassToSqltype.
		defaultClassToSqltype = Collections.unmodifiableMap(map);
	}

	public static Map<Class<?>, String> getDefaultClassToSqltype() {
		return defaultClassToSqltype;
	}

	/**
	 * Convert supplied prefix by ensuring it has a trailing an ending underscore (i.e. "_"). If
	 * the supplied string is null, return an empty string. If the supplied string is
	 * not ending with an "_", return the supplied string with a trailing underscore.
	 * Otherwise, simply return the supplied string.
	 */
	public static String normalisePrefix (String s) {
		String result = s;
		if (result == null || result.length() == 0) { // If null or a zero-length string
			result = "";
		}
		else if (!result.endsWith("_")) {
			result += "_";
		}
		return result;
	}

	// *** Fields
	private Map<Class<?>, String> classToSqltype = null;
	/**
	 * Classes whose fields were loaded; insert and update accept an object only if its exact
	 * runtime class is in this set, so a subclass instance is rejected.
	 */
	private Set<Class<?>> classes = new HashSet<>();
	/**
	 * Order here fixes column order for CREATE TABLE, headings and data lines; setterToClass
	 * doubles as the seen-set that prevents duplicates.
	 */
	private List<FieldSetter> fieldSetters = new ArrayList<>();
	private Map<FieldSetter, Class<?>> setterToClass = new HashMap<>();
	private Map<FieldSetter, String> setterToPrefix = new HashMap<>();
	/**
	 * INSERT and UPDATE are driven by these getters, so setters added later through
	 * addFieldSetters change column declarations and data lines but not those statements.
	 */
	private final FieldGetter[] fieldGetters;
	public final String tableName;
	private boolean ignoreFirstItemOnlyFields;
	/**
	 * Filled in getter order; the first entry starts the UPDATE WHERE clause and the rest are
	 * joined with AND.
	 */
	private final List<FieldGetter> pkFieldGetters = new ArrayList<>();
	private final boolean hasOptimisticTimestamp;
	private final boolean useGMTforDates;
	private final String distributeOnFields;

	public DdlBuilder(String tableName, Class<?> clazz) {
		this(tableName, clazz, DdlBuilder.GmtForDates.DontUseGMT, null);
	}

	public DdlBuilder(String tableName, Class<?> clazz, String distributeOnFields) {
		this(tableName, clazz, DdlBuilder.GmtForDates.DontUseGMT, distributeOnFields);
	}

	public DdlBuilder(String tableName, Class<?> clazz, GmtForDates useGMT, String distributeOnFields) {
		this(tableName, clazz, useGMT, false, distributeOnFields);
	}

	/**
	 * The shorter constructors land here with DontUseGMT and includeReturnVars false.
	 */
	public DdlBuilder(String tableName, Class<?> clazz, GmtForDates useGMT, boolean includeReturnVars,
			String distributeOnFields) {
		this.tableName = tableName;
		this.useGMTforDates = useGMT == GmtForDates.UseGMT;
		this.distributeOnFields = distributeOnFields;

		List<FieldGetter> getters = new ArrayList<>();
		addClass(getters, clazz, includeReturnVars);
		fieldGetters = getters.toArray(new FieldGetter[getters.size()]);

		// Collect the Primary Key field getters and determine whether there is an optimistic timestamp involved
		boolean hasOptimisticTs = false;
		// A single pass both gathers key getters and notes whether any optimistic timestamp field
		// exists, which getOptimisticUpdateCommand checks.
		for (FieldGetter fg : fieldGetters) {
			if (fg.isPrimaryKey()) {
				pkFieldGetters.add(fg);
			}
			if (fg.isOptimisticTimestamp()) {
				hasOptimisticTs = true;
			}
		}
		hasOptimisticTimestamp = hasOptimisticTs;
	}

	public String getTableName() {
		return tableName;
	}

	private void addClass(List<FieldGetter> getters, Class<?> clazz, boolean includeReturnVars) {
		// Guards against loading the same class twice and duplicating its setters and getters.
		if (!classes.contains(clazz)) {
			classes.add(clazz);

			FieldSetter[] fs = FieldSetter.getFieldSettersUsingPersist(clazz, includeReturnVars);
			for (FieldSetter s : fs) {
				addFieldSetter(s, null);
			}	

			FieldGetter[] fg = FieldGetter.collectPersistedFields(clazz);
			for (FieldGetter g : fg) {
				getters.add(g);
			}	
		}
	}

	private void addFieldSetter(FieldSetter fs, String prefix) {
		// The first registration of a setter wins, so re-adding it with another prefix keeps the
		// original prefix; a null prefix stores no entry.
		if (!setterToClass.containsKey(fs)) {
			fieldSetters.add(fs);
			setterToClass.put(fs, fs.getFtype());
			if (prefix != null) {
				setterToPrefix.put(fs, prefix);
			}
		}
	}

	public void addFieldSetters(FieldSetter[] fields) {
		addFieldSetters(fields, null);
	}

	public void addFieldSetters(FieldSetter[] fields, String prefix) {
		for (FieldSetter fs : fields) {
			addFieldSetter(fs, prefix);
		}
	}
	
	public void addFieldSetters(Iterable<FieldSetter> fields) {
		addFieldSetters(fields, null);
	}

	public void addFieldSetters(Iterable<FieldSetter> fields, String prefix) {
		for (FieldSetter fs : fields) {
			addFieldSetter(fs, prefix);
		}
	}

	/**
	 * Writes values tab-separated and returns the updated first-value flag so recursive calls and
	 * callers keep the separator logic; starting with isFirstValue true and fields a, b, c yields
	 * "a\tb\tc".
	 */
	private boolean build(StringBuilder sb, boolean isFirstValue, Object obj
			, List<FieldSetter> fss, FieldSetterFilter filter) throws IllegalAccessException {

		ValueAppender va = new ValueAppender(sb);

		boolean firstValue = isFirstValue;
		for (FieldSetter fs : fss) {
			// A filter that accepts a setter excludes it; the filter is not passed into nested
			// indirect fields.
			if (filter != null && filter.accept(fs)) continue;  // Ignore filtered-out fields
			
			// A null object yields NULL for every field, including all nested fields of a null
			// indirect value.
			Object fv = obj == null ? null : fs.getField().get(obj);

			if (fs.isIndirect()) {
				List<FieldSetter> sfss = new ArrayList<>();
				// Nested setters are re-read from the field's type on every call rather than taken
				// from fieldSetters.
				Collections.addAll(sfss, FieldSetter.getFieldSettersUsingPersist(fs.getFtype()));
				firstValue = build(sb, firstValue, fv, sfss, null);

			} else {
				if (firstValue) {
					firstValue = false;
				} else {
					sb.append("\t");
				}

				va.appendValue(fv);
			}
		}

		return firstValue;
	}

	public String buildLine(Object obj) throws IllegalAccessException {
		StringBuilder sb = new StringBuilder();
		buildLineFromObject(sb, obj, ! DONE_FIRST, null);
		return sb.toString();
	}

	public void buildLine(StringBuilder sb, Object obj) throws IllegalAccessException {
		buildLineFromObject(sb, obj, ! DONE_FIRST, null);
	}

	public void buildLine(StringBuilder sb, Object obj, boolean doneFirst) throws IllegalAccessException {
		buildLineFromObject(sb, obj, doneFirst, null);
	}

	public void buildLineFromObject(StringBuilder sb, Object obj, boolean doneFirst, FieldSetterFilter filter)
		throws IllegalAccessException {		
		
		// doneFirst true means something is already in sb, so a tab precedes the first value.
		build(sb, ! doneFirst, obj, fieldSetters, filter);
	}

	public void buildLineFromObjects(StringBuilder sb, Iterable<Object> objs, boolean doneFirst, FieldSetterFilter filter)
		throws IllegalAccessException {		
		
		// Holds one object per class; a later object of the same class replaces an earlier one,
		// and a setter whose evaluation class has no object writes NULL.
		Map<Class<?>, Object> objectsByClass = new HashMap<>();
		for (Object obj : objs) {
			if (obj != null) {
				objectsByClass.put(obj.getClass(), obj);
			}
		}

		boolean firstValue = !doneFirst;
		ValueAppender va = new ValueAppender(sb);
		for (FieldSetter fs : fieldSetters) {
			if (filter != null && filter.accept(fs)) continue;  // Ignore filtered-out fields

			Object obj = objectsByClass.get(fs.getClassForEval());
			Object fv = obj == null ? null : fs.getField().get(obj);

			if (fs.isIndirect()) {
				List<FieldSetter> sfss = new ArrayList<>();
				Collections.addAll(sfss, FieldSetter.getFieldSettersUsingPersist(fs.getFtype()));
				firstValue = build(sb, firstValue, fv, sfss, null);

			} else {
				if (firstValue) {
					firstValue = false;
				} else {
					sb.append("\t");
				}

				va.appendValue(fv);
				
			}
		}
	}

	/**
	 * Depth-first walk; a nested path is the parent path plus the indirect prefix, or the field's
	 * column name when that prefix is empty. First-item-only filtering applies only at the top
	 * level because false is passed to the recursive call.
	 */
	private void collectDatabaseColumns(String path, List<FieldSetter> fss
			, boolean ignoreFirstItemOnlyFields, FsCollector rv) {

		for (FieldSetter fs : fss) {
			if (ignoreFirstItemOnlyFields && fs.isFirstItemOnly()) {
				continue;
			}

			Class ftype = fs.getFtype();
			if (fs.isIndirect()) {
				List<FieldSetter> sfss = new ArrayList<>();
				Collections.addAll(sfss, FieldSetter.getFieldSettersUsingPersist(ftype));
				String prefix = fs.getIndirectPrefix();
				if (prefix == null || prefix.length() <= 0) {
					prefix = fs.getDbColumnName();
				}
				collectDatabaseColumns(path + prefix, sfss, false, rv);

			} else {
				rv.collectFieldSetter(path, fs);
			}
		}	
	}

	public String getCreateTableCommand(String schema, boolean forEncryption) {
		return getCreateTableCommand(schema, forEncryption, null);
	}

	public String getCreateTableCommand(String schema, boolean forEncryption, String extraPrefixLine) {
		schema = DdlBuilder.normalisePrefix(schema);

		List<String> columnDeclarations = getTableColumnDeclarations(forEncryption);
		StringBuilder sb = new StringBuilder();
		// The count in the leading comment covers generated columns only, not extraPrefixLine.
		sb.append("-- Columns: ").append(columnDeclarations.size()).append("\n");
		sb.append("CREATE TABLE ");
		sb.append(schema).append(tableName);
		sb.append(" (\n");
		// The first line is indented by two spaces and every later one starts with "\n, ", giving
		// leading-comma style such as "  A INT\n, B DATE".
		String prefix = "  ";
		if (extraPrefixLine != null) {
			sb.append(prefix).append(extraPrefixLine);
			prefix = "\n, ";
		}
		for (String column : columnDeclarations) {
			sb.append(prefix).append(column);
			prefix = "\n, ";
		}
		sb.append(" )");

		return sb.toString();
	}

	/**
	 * This method replicates the column definition without the enclosing 
	 * <code>CREATE TABLE tableName ( </code> and <code> )</code> statements
	 */
	public List<String> getTableColumnDeclarations(boolean forEncryption) {
		// A null mapping falls back to the defaults, so setClassToSqltype(null) restores them.
		Map<Class<?>, String> classToSqltypeMap = classToSqltype == null 
			? DdlBuilder.getDefaultClassToSqltype()
			: classToSqltype;
		DdlFsCollector dfsc = new DdlFsCollector(setterToPrefix, classToSqltypeMap, forEncryption);
		collectDatabaseColumns("", fieldSetters, ignoreFirstItemOnlyFields, dfsc);
		return dfsc.results;
	}

	public String getDropTableCommand(String schema) {
		String sch = DdlBuilder.normalisePrefix(schema);
		return "DROP TABLE " + (sch == null ? "" : sch) + tableName;
	}

	public String getInsertCommand(String schema, Object obj) {
		if (!classes.contains(obj.getClass())) {
			throw new IllegalArgumentException(
				"Supplied object must be an instance of one of the following classes: " + classes.toString()
			);
		}

		final Map<String, String> tokens = new HashMap<>();
		tokens.put("tbl", DdlBuilder.normalisePrefix(schema) + tableName);

		String separator = ", ";
		StringBuilder sb = new StringBuilder();
		String prefix = "";
		// Column names come from the getters; the statement depends on collectDatabaseInsertValues
		// returning values in the same order.
		FieldGetter.collectFieldNames(sb, prefix, fieldGetters);
		tokens.put("cols", sb.toString());

		List<String> values = FieldGetter.collectDatabaseInsertValues(obj, useGMTforDates);
		sb = new StringBuilder();
		for (String v : values) {
			sb.append(v).append(separator);
		}
		// Removes the last ", "; an empty value list would make the start index negative and
		// delete would throw.
		sb.delete(sb.length() - separator.length(), sb.length());
		tokens.put("vals", sb.toString());

		return DdlBuilder.INSERT_DDL.replaceTokens(tokens).toString();
	}

	/**
	 * Not really DDL, but this is the class to add this method
	 *
	 * @return The table headings, tab separated, of unprefixed attribute names
	 */
	public String getTableHeadings() {
		final StringBuilder sb = new StringBuilder();

		// Uses the same traversal as the column declarations but writes only path plus column
		// name, so prefixes registered with addFieldSetters do not appear in headings.
		FsCollector coll = new FsCollector() {
			boolean first = true;
			public void collectFieldSetter(String path, FieldSetter fs) {
				if (first) {
					first = false;
				} else {
					sb.append("\t");
				}
				sb.append(path).append(fs.getDbColumnName());
			}
		};

		collectDatabaseColumns("", fieldSetters, ignoreFirstItemOnlyFields, coll);

		return sb.toString();
	}

	/**
	 * Get the Update command for the supplied object, using the Primary Key as 
	 * the basis for updates. Optimistic updates are not include in the where clause.
	 * @param schemaPrefix Optional prefix for table name
	 * @param obj The object to be updated in the table, must be in DdlBuilder object hierarchy
	 * @throws IllegalArgumentException if the Primary Key field is missing, or the object supplied
	 *   is not one of the objects loaded into the DdlBuilder
	 */
	public String getUpdateCommand(String schemaPrefix, Object obj) {
		return getOptimisticUpdateCommand(schemaPrefix, obj, null);
	}

	/**
	 * Get the Update command for the supplied object, using the Primary Key as 
	 * the basis for updates. Optimistic updates are supported via the 
	 * optimisticTimestamp parameter.
	 * @param schemaPrefix Optional prefix for table name
	 * @param obj The object to be updated in the table, must be in DdlBuilder object hierarchy
	 * @throws IllegalArgumentException if the Primary Key field is missing, or the object supplied
	 *   is not one of the objects loaded into the DdlBuilder
	 */
	public String getOptimisticUpdateCommand(String schemaPrefix, Object obj, Timestamp optimisticTimestamp) {
		// Checks run in order: object class, presence of a key, then an optimistic timestamp
		// supplied for a class without one.
		if (!classes.contains(obj.getClass())) {
			throw new IllegalArgumentException(
				"Supplied object must be an instance of one of the following classes: " + classes.toString()
			);
		}

		if (pkFieldGetters.isEmpty()) {
			throw new IllegalArgumentException(obj.getClass().getSimpleName() + " must have a single Primary Key field defined.");
		}
		if (optimisticTimestamp != null && ! hasOptimisticTimestamp) {
			throw new IllegalArgumentException(obj.getClass().getSimpleName() + " does not have an optimistic update timestamp field defined.");
		}

		final Map<String, String> tokens = new HashMap<>();
		tokens.put("tbl", DdlBuilder.normalisePrefix(schemaPrefix) + tableName);

		StringBuilder where = new StringBuilder();
		StringBuilder setters = new StringBuilder();
		String separator = ",\n";

		try {
			// Process the where clause first
			where.append(getEqualsString(pkFieldGetters.get(0), obj));
			if (pkFieldGetters.size() > 1) {
				for (FieldGetter pkFieldGetter : pkFieldGetters.subList(1, pkFieldGetters.size())) {
					where.append(AND_DDL.replaceToken("clause", getEqualsString(pkFieldGetter, obj)));
				}			
			}

			// Process all fields for the setter and where clause
			for (FieldGetter fg : fieldGetters) {
				// Assumes at least one non-key getter; the later delete strips the trailing ",\n".
				// An indirect field sets its nested columns, named as INSERT names them.
				if (fg.isIndirect()) {
					// Nested column names join the outer and inner column names, matching INSERT;
					// a null inner object sets every nested column to the formatted null value.
					Object inner = fg.getField().get(obj);
					for (FieldGetter ifg : FieldGetter.collectPersistedFields(fg.getField().getType())) {
						setters.append(getEqualsString(fg.getDbColumnName() + ifg.getDbColumnName(), ifg.getDatabaseInsertValue(
								inner == null ? null : ifg.getField().get(inner), useGMTforDates))).append(separator);
					}
				} else if (! fg.isPrimaryKey()) {
					// Key fields stay out of SET because they identify the row in WHERE.
					setters.append(getEqualsString(fg, obj)).append(separator);
				}
				// Compares the stored timestamp with the supplied prior value, so the update
				// matches no row once another writer has changed it.
				if (fg.isOptimisticTimestamp() && optimisticTimestamp != null) {
					where.append(AND_DDL.replaceToken("clause", getEqualsString(
							fg.getDbColumnName(), fg.getDatabaseInsertValue(optimisticTimestamp, useGMTforDates)
					)));
				}
			}

		} catch (IllegalArgumentException e) {
			// Both reflective failures are rethrown unchecked with the object appended to the
			// message.
			throw new RuntimeException(e.getMessage() + ": obj=" + obj);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage() + ": obj=" + obj);
		}
		// Strips the final ",\n" so the last SET entry has no trailing comma.
		setters.delete(setters.length() - separator.length(), setters.length());
		tokens.put("setters", setters.toString());
		// Trim removes the newline left by the last AND clause, giving text like "UPDATE s_T\nSET
		// A = 1,\nB = 2\nWHERE ID = 5".
		tokens.put("where", DdlBuilder.WHERE_DDL.replaceToken("clause", where.toString()).trim());

		return DdlBuilder.UPDATE_DDL.replaceTokens(tokens).toString();
	}

	private String getEqualsString(FieldGetter fg, Object obj)
		throws IllegalArgumentException, IllegalAccessException {

		// Reads the field reflectively and formats it with the builder's GMT setting before
		// pairing it with the column name.
		return getEqualsString(fg.getDbColumnName(), fg.getDatabaseInsertValue(fg.getField().get(obj), useGMTforDates));
	}

	private String getEqualsString(String colName, String colValue) {
		final Map<String, String> eqTokens = new HashMap<String, String>();
		eqTokens.put("col", colName);
		eqTokens.put("val", colValue);
		return DdlBuilder.EQ_DDL.replaceTokens(eqTokens);
	}

	/**
	 * A non-null map replaces the defaults entirely rather than merging, so it must also hold
	 * entries such as Integer and Date.
	 */
	public void setClassToSqltype(Map<Class<?>, String> classToSqltype) {
		this.classToSqltype = classToSqltype;
	}

	/**
	 * Affects column declarations and headings only; data lines use the filter passed to
	 * buildLineFromObject instead.
	 */
	public void setIgnoreFirstItemOnlyFields(boolean ignoreFirstItemOnlyFields) {
		this.ignoreFirstItemOnlyFields = ignoreFirstItemOnlyFields;
	}

	public String getDistributeOnFields() {
		return distributeOnFields;
	}

	/**
	 * Callback receiving each leaf setter with the column-name path accumulated from enclosing
	 * indirect fields.
	 */
	interface FsCollector {
		public void collectFieldSetter(String path, FieldSetter fs);
	}
	
	/**
	 * Formats values for tab-separated lines; dates use these SimpleDateFormat instances in the
	 * JVM default time zone, independent of the GMT option.
	 */
	static class ValueAppender {
		
		private final DateFormat fullDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		private final DateFormat onlyDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		private final DateFormat onlyTimeFormat = new SimpleDateFormat("HH:mm:ss");

		public final StringBuilder sb;
		
		public ValueAppender(StringBuilder sb) {
			this.sb = sb;
		}
		
		public void appendValue(Object value) {

			if (value == null) {
				sb.append(STRING_TO_USE_FOR_NULL_VALUE);
			} else if (value instanceof Date) {
				DateFormat df = fullDateFormat;
				// java.sql.Time and java.sql.Date extend Date, so they are tested inside this
				// branch; a Timestamp takes the full format and loses fractional seconds.
				if (value instanceof java.sql.Time) {
					df = onlyTimeFormat;
				} else if (value instanceof java.sql.Date) {
					df = onlyDateFormat;
				}
				sb.append(df.format((Date)value));
			} else if (value instanceof CharCodeLookup) {
				sb.append(((CharCodeLookup)value).getCharCode());
			} else if (value instanceof StringCodeLookup) {
				sb.append(((StringCodeLookup)value).getStringValue());
			} else if (value instanceof String) {
				// Strings go through DbUtil.escapeCtrlCharsForNzload before being written; other
				// unmatched types are appended via toString.
				String text = DbUtil.escapeCtrlCharsForNzload((String)value);
				sb.append(text);
			} else {
				sb.append(value);
			}
		}
	}
}
