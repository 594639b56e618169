/*
 * Turns objects into SQL text by reflection. Each class's fields marked with Persist become a
 * cached FieldGetter array, and static collectors walk that array to build column lists, insert
 * values and load-line values. A field whose Persist value starts with "@" is indirect: the
 * persisted fields of its declared type are walked recursively in its place, with its column name
 * as a prefix. Names and values come from separate passes, and they line up only because both
 * recurse in the same order. A single FieldGetter also formats one value, choosing text and
 * quoting by type.
 */
package net.privozo.reflect;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.privozo.db.CharCodeLookup;
import net.privozo.time.DateUtil;
import net.privozo.util.StringUtil;

public class FieldGetter implements FieldConstants { 

    //==============================================================//

    public static List<String> collectDatabaseInsertValues(final Object obj, boolean gmt) {
        // obj must be non-null because its runtime class picks the getters. Values come out in the
        // same order that collectFieldNames lists the columns.
        FieldGetter[] fieldGetters = collectPersistedFields(obj.getClass());
        List<String> list = new ArrayList<String>();
        collectDatabaseInsertValues(obj, list, fieldGetters, gmt);
        return list;
    } //end collectDatabaseInsertValues
    
    /**
     * Recursive worker. obj owns the fields in fieldGetters and is null when an enclosing indirect
     * field was null; then every leaf below yields "NULL", so the value count still equals the
     * column count. Nested getters come from the declared field type, the same lookup
     * collectFieldNamesImpl uses.
     */
    private static void collectDatabaseInsertValues(
            Object obj, List<String> list, FieldGetter[] fieldGetters, boolean gmt) {
        try {
            for (FieldGetter fg: fieldGetters) {
                Object fieldValue = obj == null ? null : fg.getField().get(obj);
                Class<?> fieldClass = fg.getField().getType();
                if (fg.isIndirect()) {
                    FieldGetter[] nestedFields = collectPersistedFields(fieldClass);
                    collectDatabaseInsertValues(fieldValue, list, nestedFields, gmt);
                } else {
                    list.add(fg.getDatabaseInsertValue(fieldValue, gmt));
                }
            } //end for each fieldGetter
        } catch (IllegalArgumentException e) {
            // Reflection failures are rethrown unchecked with the object's text appended; the
            // original exception is not kept as the cause.
            throw new RuntimeException(e.getMessage() + ": obj=" + obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage() + ": obj=" + obj);
        }
    } //end collectDatabaseInsertValues
    
    /**
     * Add names of columns into the given string builder in the given FieldGetter's order.
     * @param sb    The StringBuilder to add to
     * @param sep   The separator (comma)
     * @param fgs   The FieldGetters
     * @return      The current separator to use (comma) for any additional fieldGetters
     */
    public static String collectFieldNames(StringBuilder sb, String sep, FieldGetter[] fgs) {
        String prefix = "";
        return collectFieldNamesImpl(prefix, sb, sep, fgs);
    } 

    /**
     * The prefix accumulates through nesting: an indirect column "addr_" holding a field with
     * column "city" yields "addr_city". The returned separator is "," once any column was written,
     * otherwise the one passed in, so a caller can keep appending.
     */
    private static String collectFieldNamesImpl(String prefix, StringBuilder sb, String sep,
                FieldGetter[] fieldGetters)
            {
        
        for (FieldGetter fg: fieldGetters) {
            if (fg.isIndirect()) {
                FieldGetter[] nestedFields = collectPersistedFields(fg.getField().getType());
                sep = collectFieldNamesImpl(prefix + fg.getDbColumnName(), sb, sep, nestedFields);
            } else {
                String name = fg.getDbColumnName();
                sb.append(sep).append(prefix).append(name);
                sep = ",";
            }
        } //end for each fieldGetter
        return sep;
    } //end collectFieldNamesImpl
        
    //--------------------------------------------------------------------------//

    public static String asInsertCommand(String tableName, Object obj, boolean gmt) {
        // obj must be non-null. Example: columns a and b with values 1 and text x give "INSERT
        // INTO t ( a,b ) VALUES ( 1,'x' )"; the space before the first column is the initial
        // separator.
        FieldGetter[] fgs = collectPersistedFields(obj.getClass());
        StringBuilder sb = new StringBuilder("INSERT INTO ");
        sb.append(tableName);
        sb.append(" (");
        String sep = " ";
        // Column names come from getDbColumnName, nested ones behind their indirect column's name,
        // as in CREATE and UPDATE.
        sep = FieldGetter.collectFieldNames(sb, sep, fgs);
        sb.append(" ) VALUES ( ");
        // Reset so the first value gets no leading comma.
        sep = "";
        List<String> values = collectDatabaseInsertValues(obj, gmt);
        for (String s: values) {
            sb.append(sep);
            sb.append(s);
            sep = ",";
        }
        sb.append(" )");
        return sb.toString();
    }

    //--------------------------------------------------------------------------//

    public static List<String> collectLoadLineValues(Object obj, boolean gmt) {
        // Same traversal as the insert-value collector, but each leaf goes through
        // getLoadLineValueImpl, which leaves text unquoted; obj must be non-null.
        FieldGetter[] fieldGetters = collectPersistedFields(obj.getClass());
        List<String> list = new ArrayList<String>();
        collectLoadLineValues(obj, list, fieldGetters, gmt);
        return list;
    } //end collectLoadLineValues
    
    /**
     * Mirrors the insert-value walker, including "NULL" for every leaf under a null indirect field
     * and the unchecked rethrow of reflection failures.
     */
    private static void collectLoadLineValues(
            Object obj, List<String> list, FieldGetter[] fieldGetters, boolean gmt) {
        try {
            for (FieldGetter fg: fieldGetters) {
                Object fieldValue = obj == null ? null : fg.getField().get(obj);
                Class<?> fieldClass = fg.getField().getType();
                if (fg.isIndirect()) {
                    FieldGetter[] nestedFields = collectPersistedFields(fieldClass);
                    collectLoadLineValues(fieldValue, list, nestedFields, gmt);
                } else {
                    list.add(fg.getLoadLineValueImpl(fieldValue, gmt));
                }
            } //end for each fieldGetter
        } catch (IllegalArgumentException e) {
            throw new RuntimeException(e.getMessage() + ": obj=" + obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e.getMessage() + ": obj=" + obj);
        }
    } //end collectLoadLineValues
    

    //==============================================================//

    
    private static final Character SINGLE_QUOTE = Character.valueOf('\'');

    /**
     * Per-class getter arrays, filled by collectPersistedFields and never cleared; every caller
     * shares the same array instances.
     */
    private static final Map<Class<?>, FieldGetter[]> gettersByClass =
        new ConcurrentHashMap<Class<?>, FieldGetter[]>();
    
    /**
     * Only the primitive int type is listed. An int field is therefore formatted as a bare number
     * by the methods that consult this set, while other primitive numeric fields go on to later
     * branches.
     */
    private static final Set<Class<?>> NUMBER_PRIMITIVES = new HashSet<Class<?>>();
    static {
        NUMBER_PRIMITIVES.add(Integer.TYPE);
    }

    //------------//

    private final Field field;
    /**
     * The Persist value with any leading "@" removed, or the DataColumn label. It is kept apart
     * from dbColumnName, which the constructor derives on its own.
     */
    private final String text;
    private final boolean dateValueType;
    /**
     * Non-null only when DateUtil reports the field type as a date type; the formatting branches
     * test this rather than the value's class.
     */
    private final String dateFormatString;
    private int index;
    private final boolean indirect;
    private final boolean isPrimaryKey;
    private final boolean isOptimisticTimestamp;
    private final String dbColumnName;
    
    /**
     * Uses check, lock, check again, so concurrent first calls for a class build the array once.
     * PersistFieldOrder is read on every call but matters only on a cache miss, defaulting to
     * superclass fields first. Fields without Persist are skipped, and getter indexes count only
     * annotated fields.
     */
    public static FieldGetter[] collectPersistedFields(Class<?> cls) {
        PersistFieldOrder pfo = cls.getAnnotation(PersistFieldOrder.class);
        FieldOrder order = pfo == null ? FieldOrder.SUPERCLASS_FIRST : pfo.value();

        FieldGetter[] fgs = gettersByClass.get(cls);
        if (fgs == null) {
            synchronized (gettersByClass) {
                fgs = gettersByClass.get(cls);
                if (fgs == null) {
                    List<FieldGetter> list = new ArrayList<FieldGetter>();
                    List<Field> fields = FeatureUtils.getAllFields(cls, order);
                    for (Field fld: fields) {
                        Persist ca = fld.getAnnotation(Persist.class);
                        if (ca != null) {
                            String column = ca.value();
                            boolean isIndirect = false;
                            // Example: @Persist("@ship_") gives an indirect getter whose text and
                            // column name are both "ship_".
                            if (column.startsWith("@")) {
                                isIndirect = true;
                                column = column.substring(1);
                            }
                            FieldGetter fg = new FieldGetter(fld, column, list.size(), isIndirect);
                            list.add(fg);
                        }
                    } //end for each field in class
                    fgs = list.toArray(new FieldGetter[list.size()]);
                    gettersByClass.put(cls, fgs);
                } //end if fgs was not found for class
            } //end synchronized gettersByClass
        } //end if fgs was not found for class
        return fgs;
    } //end collectPersistedFields
    
    /**
     * Unlike collectPersistedFields, this builds a new array on every call, always uses
     * superclass-first order and takes the DataColumn label as text. The column name still comes
     * from any Persist on the field, or else from the field name.
     */
    public static FieldGetter[] collectDataColumns(Class<?> cls) {
        List<FieldGetter> list = new ArrayList<FieldGetter>();
        List<Field> fields = FeatureUtils.getAllFields(cls, FieldOrder.SUPERCLASS_FIRST);
        for (Field fld: fields) {
            DataColumn dc = fld.getAnnotation(DataColumn.class);
            if (dc != null) {
                FieldGetter fg = new FieldGetter(fld, dc.label(), list.size());
                list.add(fg);
            }
        } //end for each field in class
        FieldGetter[] fgs = list.toArray(new FieldGetter[list.size()]);
        return fgs;
    }
    
    //----------------------------//
    
    public FieldGetter(Field fld, String text, int index) {
        this(fld, text, index, false);
    }
    
    /**
     * Array-typed fields are rejected. setAccessible lets the value methods read private fields.
     * The column name is the Persist value, or StringUtil.camelToUnderscore of the field name when
     * Persist is absent or empty; a leading "@" is dropped either way.
     */
    public FieldGetter(Field field, String text, int index, boolean indirect) {
        if (field.getType().isArray()) {
            throw new IllegalArgumentException("Cannot insert an array (" +
                    field.getName() + ")");
        }
        this.index = index;
        this.indirect = indirect;
        
        this.field = field;
        this.field.setAccessible(true);
        this.text = text;
        Class<?> type = this.field.getType();
        this.dateValueType = DateUtil.isDateValueType(type);
        if (this.dateValueType) {
            this.dateFormatString = DateUtil.getDateFormatString(type);
        } else {
            this.dateFormatString = null;
        }
        Persist p = this.field.getAnnotation(Persist.class);
        String name = null;
        if (p == null) {
            this.isPrimaryKey = false;
            this.isOptimisticTimestamp = false;
        } else {
            this.isPrimaryKey = p.pk();
            this.isOptimisticTimestamp = p.optimisticTimestamp();
            name = p.value();
        }
        if (name == null || name.length() <= 0) {
            name = StringUtil.camelToUnderscore(this.field.getName());
        }
        if (name.startsWith("@")) {
            name = name.substring(1);
        }
        this.dbColumnName = name;
    }
    
    //--------------------------------------------------------------------------//

    public String toString() {
        return "FieldGetter[" + field.getDeclaringClass().getSimpleName() + "." + field.getName() +
                ": " + field.getType().getSimpleName() + "]";
    }
    
    /**
     * Equality and hashing use only the Field, so two getters for the same field with different
     * text or index are equal.
     */
    public int hashCode() {
        return field.hashCode();
    }
    
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FieldGetter)) {
            return false;
        }
        return field.equals(((FieldGetter)obj).field);
    }
    
    //--------------------------------------------------------------------------//

    public String getDbColumnName() {
        return dbColumnName;
    }

    public boolean isIndirect() {
        return indirect;
    }

    public int getIndex() {
        return index;
    }

    public Field getField() {
        return field;
    }

    public String getText() {
        return text;
    }

    public boolean isDateValueType() {
        return dateValueType;
    }

    /**
     * Creates a new SimpleDateFormat on each call, since that class holds mutable state and is not
     * safe to share between threads. Without gmt the JVM's default time zone applies.
     */
    public DateFormat getDateFormat(boolean gmt) {
        DateFormat format = new SimpleDateFormat(dateFormatString);
        if (gmt) {
            format.setTimeZone(DateUtil.TIMEZONE_GMT);
        }
        return format;
    }

    /**
     * Takes the owning object, not a field value; access failures are rethrown unchecked with the
     * cause kept.
     */
    public Object getFeatureValue(Object obj) {
        try {
            return field.get(obj);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    //--------------------------------------------------------------------------//
    
    private String getLoadLineValueImpl(Object obj, boolean gmt) {
        String s;
        Class<?> fieldType = field.getType();
        if (obj == null) {
            s = "NULL";
        } else if (obj instanceof Boolean) {
            s = (Boolean.TRUE.equals(obj)) ? "t" : "f";
        } else if (Number.class.isAssignableFrom(fieldType) ||
                NUMBER_PRIMITIVES.contains(fieldType)) {
            s = ((Number)obj).toString();
        } else if (CharCodeLookup.class.isAssignableFrom(fieldType)) {
            s = ((CharCodeLookup)obj).getCharCode().toString();
        } else if (StringCodeLookup.class.isAssignableFrom(fieldType)) {
            s = ((StringCodeLookup)obj).getStringValue();
        } else if (dateFormatString != null) {
            s = getDateFormat(gmt).format((Date)obj);
        } else {
            s = obj.toString();
        }
        return s;
    }
    
    /**
     * Same branch order, quoted for SQL: 't' or 'f', bare numbers, codes and dates wrapped in
     * single quotes as they are, and other text passed through StringUtil.doubleUpSingleQuote
     * first. Lookup checks here test the value's class instead of the field type.
     */
    public String getDatabaseInsertValue(Object obj, boolean gmt) {
        if (obj == null) {
            return "NULL";
        }
        Class<?> fieldType = field.getType();
        String s;
        if (obj instanceof Boolean) {
            s = (Boolean.TRUE.equals(obj)) ? "'t'" : "'f'";
        } else if (Number.class.isAssignableFrom(fieldType) ||
                NUMBER_PRIMITIVES.contains(fieldType)) {
            s = ((Number)obj).toString();
        } else if (obj instanceof CharCodeLookup) {
            s = "'" + ((CharCodeLookup)obj).getCharCode() + "'";
        } else if (obj instanceof StringCodeLookup) {
            s = "'" + ((StringCodeLookup)obj).getStringValue() + "'";
        } else if (dateFormatString != null) {
            s = "'" + getDateFormat(gmt).format((Date)obj) + "'";
        } else {
            s = "'" + StringUtil.doubleUpSingleQuote(obj.toString()) + "'";
        }
        return s;
    }

    public void appendDatabaseInsertValue(StringBuilder sb, Object obj, boolean gmt)
            throws IllegalArgumentException, IllegalAccessException {

        appendValue(sb, obj, gmt, SINGLE_QUOTE);
    }

    /**
     * Reads the field from obj itself. NULL and Number-typed fields are never wrapped, and a null
     * quote leaves every value bare. doubleUpSingleQuote runs only in the final branch and only
     * when quote is a single quote, so a double-quote character wraps text unchanged.
     */
    public void appendValue(StringBuilder sb, Object obj, boolean gmt, Character quote)
            throws IllegalArgumentException, IllegalAccessException {
        Class<?> type = field.getType();
        Object v = field.get(obj);
        Character quoteToUse;
        String s;
        if (v == null) {
            quoteToUse = null;
            s = "NULL";
        } else if (v instanceof Boolean) {
            quoteToUse = quote;
            s = (Boolean.TRUE.equals(v)) ? "t" : "f";
        } else if (Number.class.isAssignableFrom(type)) {
            quoteToUse = null;
            s = ((Number)v).toString();
        } else if (v instanceof CharCodeLookup) {
            quoteToUse = quote;
            s = ((CharCodeLookup)v).getCharCode().toString();
        } else if (v instanceof StringCodeLookup) {
            quoteToUse = quote;
            s = ((StringCodeLookup)v).getStringValue();
        } else if (dateFormatString != null) {
            quoteToUse = quote;
            s = getDateFormat(gmt).format((Date)v);
        } else {
            quoteToUse = quote;
            if (SINGLE_QUOTE.equals(quote)) {
                s = StringUtil.doubleUpSingleQuote(v.toString());
            } else {
                s = v.toString();
            }
        }
        if (quoteToUse == null) {
            sb.append(s);
        } else {
            sb.append(quoteToUse).append(s).append(quoteToUse);
        }
    }

    //--------------------------------------------------------------------------//

    public boolean isPrimaryKey() {
        return isPrimaryKey;
    }

    public boolean isOptimisticTimestamp() {
        return isOptimisticTimestamp;
    }

} //end class FieldGetter
