/*
 * Maps fields marked @Persist on a class to database columns, then fills those fields on an object
 * from one JDBC ResultSet row or from a map of column names to strings, and writes a column
 * definition for DDL. The static factories collect the persisted fields, require a StringLength on
 * String fields unless the class carries @NotForDDL, pick each column name, and build one
 * FieldSetter per field. Each instance keeps its Field (made accessible), type, column name,
 * length and flags, and setValue converts by field type. ResultSet getter methods are cached per
 * ResultSet class, and lookupByCode/lookupByString methods per lookup type, in shared synchronized
 * maps. Conversion and reflection failures come out as RuntimeException.
 */
package net.privozo.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privozo.data.UnsupportedDateFormatException;
import net.privozo.db.CharCodeLookup;
import net.privozo.db.TimestampedDatabaseEntry;
import net.privozo.db.batch.ActiveStatus;
import net.privozo.time.DateUtil;
import net.privozo.util.MixedString;
import net.privozo.util.StringUtil;

public class FieldSetter implements FieldConstants
{
  /**
   * Boolean shorthands for the second argument of getFieldSettersUsingPersist(Class, boolean).
   */
  public static final boolean ONLY_DECLARED_FIELDS = true;
  public static final boolean INCLUDE_SUPERCLASS_FIELDS = false;

  /**
   * Return the FieldSetters for the fields of the passed class marked with @Persist
   *
   * @param clazz The class to search through
   * @param onlyDeclaredFields true to only use fields declared in the class itself
   * @return The FieldSetters for the persisted fields
   */
  public static FieldSetter[] getFieldSettersUsingPersist(Class<?> clazz, boolean onlyDeclaredFields) {
    // true means ONLY_DECLARED, false means INCLUDE_SUPERCLASS.
    return getFieldSettersUsingPersist(clazz, onlyDeclaredFields ? WhichFields.ONLY_DECLARED : WhichFields.INCLUDE_SUPERCLASS);
  }
  
  /**
   * Return the FieldSetters for the fields of the passed class (including
   * superclass fields) marked with @Persist
   *
   * @param clazz The class to search through
   * @return The FieldSetters for the persisted fields
   */
  public static FieldSetter[] getFieldSettersUsingPersist(Class<?> clazz) {
    return getFieldSettersUsingPersist(clazz, WhichFields.INCLUDE_SUPERCLASS);
  }
  
  public static FieldSetter getFieldSetter(Class<?> clazz, String fieldName) throws NoSuchFieldException {
    Field field = clazz.getDeclaredField(fieldName);
    Persist persistAnn = field.getAnnotation(Persist.class);
    if ( persistAnn == null ) {
      throw new RuntimeException("Field " + field.toString() + " is not tagged @Persist");
    }
    int columnSize = 0;
    if ( String.class == field.getType() ) {
      StringLength slAnn = field.getAnnotation(StringLength.class);
      if ( slAnn == null ) {
        throw new RuntimeException("Field " + field.toString() + " needs to be tagged with StringLength(max=nn)");
      } 
      columnSize = slAnn.max();
    }
    return create( clazz, field, columnSize);
  }
  
  public static FieldSetter[] getFieldSettersUsingPersist(Class<?> clazz, WhichFields fieldsToLookFor) {
    // @NotForDDL on the class turns off the StringLength check. A String field without the
    // annotation then gets size 0, which appendDdl later rejects.
    boolean checkForLengthAnnotation = clazz.getAnnotation(NotForDDL.class) == null;
    List<Field> fields ;
    if ( fieldsToLookFor == WhichFields.ONLY_DECLARED ) {
      fields = collectDeclaredFieldsMarkedPersist(clazz);
    } else {
      // The superclass walk and its order come from FieldGetter.collectPersistedFields.
      fields = collectFieldsMarkedPersist(clazz);
    }
    List<FieldSetter> list = new ArrayList<FieldSetter>() ;
    for ( Field field : fields ) {
      int columnSize = 0;
      if ( String.class == field.getType() ) {
        StringLength slAnn = field.getAnnotation(StringLength.class);
        if ( slAnn != null ) {
          columnSize = slAnn.max();
        } else if ( checkForLengthAnnotation ) {
          throw new RuntimeException("Field " + field.toString() + " needs to be tagged with StringLength(max=nn). If you don't want to tag it then use the @NotForDDL annotation on the class " + clazz.getName());
        }
      }
      list.add(create(clazz, field, columnSize));
    }
    // Setters keep the order the fields were collected in; getDeclaredFields promises no
    // particular order.
    return list.toArray(new FieldSetter[list.size()]);
  }

  private static List<Field> collectFieldsMarkedPersist( Class<? extends Object> clazz  ) {
    List<Field> list = new ArrayList<Field>();
    FieldGetter[] getters = FieldGetter.collectPersistedFields(clazz);
    for ( FieldGetter getter : getters ) {
      list.add(getter.getField());
    }
    return list;
  }
  
  /**
   * Collect all fields marked with @Pesist() within this class and return them in an array
   * 
   * @param objectClass The class to search through
   * @return The array of fields marked with the @Persist annotation
   */
  private static List<Field> collectDeclaredFieldsMarkedPersist(Class<? extends Object> objectClass) {
    List<Field> list = new ArrayList<Field>();
    for (Field field : objectClass.getDeclaredFields()) {
      // Static fields are skipped even when annotated @Persist.
      if ( !Modifier.isStatic(field.getModifiers()) ) {
        Persist ann = field.getAnnotation(Persist.class);
        if ( null != ann ) {
          list.add(field);
        }
      }
    }
    return list;
  }
  
  /*
   * Specification that the following DB data types maps to the following Java types:
   * 
   *  Java Type         DB Data Type
   *  ---------         ------------
   *  String            varchar(nn)
   *  Boolean           CHAR(1)
   *  Byte              CHAR(1)
   *  Character         CHAR(1)
   *  Integer           INTEGER
   *  Long              BIGINT
   *  Float             FLOAT
   *  Double            DOUBLE
   *  java.sql.Date     DATE
   *  java.sql.Time     TIME
   *  java.sql.Timestamp TIMESTAMP
   *  java.util.Date    TIMESTAMP
   * 
   *  where nn is the size specified by the user for the field
   */
  
  static Map<Class<?>, Map<Class<?>, Method>> resultSetClassToMethodMap = Collections.synchronizedMap(new HashMap<Class<?>, Map<Class<?>, Method>>());
  /**
   * Used by appendDdl for non-String types. Boxed and primitive forms map to the same SQL type; a
   * type missing here falls back to CHAR(1) or its simple name.
   */
  private static final Map<Class<?>, String> CLASS_TO_SQL_DATA_TYPE;
  static {
    Map<Class<?>, String> map = new HashMap<Class<?>, String>();
    map.put(String.class         , "varchar(NN)");
    map.put(Boolean.class        , "CHAR(1)");
    map.put(Boolean.TYPE         , "CHAR(1)");
    map.put(Byte.class           , "CHAR(1)");
    map.put(Byte.TYPE            , "CHAR(1)");
    map.put(Character.class      , "CHAR(1)");
    map.put(Character.TYPE       , "CHAR(1)");
    map.put(Integer.class        , "INTEGER");
    map.put(Integer.TYPE         , "INTEGER");
    map.put(Long.class           , "BIGINT");
    map.put(Long.TYPE            , "BIGINT");
    map.put(Float.class          , "FLOAT");
    map.put(Float.TYPE           , "FLOAT");
    map.put(Double.class         , "DOUBLE");
    map.put(Double.TYPE          , "DOUBLE");
    map.put(java.sql.Date.class      , "DATE");
    map.put(java.sql.Time.class      , "TIME");
    map.put(java.sql.Timestamp.class , "TIMESTAMP");
    map.put(java.util.Date.class     , "TIMESTAMP");
    map.put(MixedString.class        , "VARCHAR");
    CLASS_TO_SQL_DATA_TYPE = Collections.unmodifiableMap(map);
  }
  
  /**
   * Every ResultSet getter looked up here takes a single String column label.
   */
  final static Class<?>[] getMethodArg1 = new Class<?>[] { String.class };
  
  /**
   * Return the map of classes to the Method objects used to call them
   * 
   * @param resultSet To query
   * @return The map of classes to their methods
   */
  private static Map<Class<?>, Method> getClassToMethodMap(ResultSet resultSet) {
    // Cached by the ResultSet's runtime class, so each driver's class is reflected on only once.
    // The get and the put are separate steps, so two threads may both build a map; the later put
    // replaces the earlier one with the same contents.
    Map<Class<?>, Method> classToMethodMap = resultSetClassToMethodMap.get(resultSet.getClass());
    if ( classToMethodMap == null ) {
      classToMethodMap = new HashMap<Class<?>, Method>();
      Class<?> resultSetClass = resultSet.getClass(); 
      classToMethodMap.put(String.class         , getMethod(resultSetClass, "getString"));
      // Boolean is read as a string; setValue turns it into true only for "t".
      classToMethodMap.put(Boolean.class        , getMethod(resultSetClass, "getString"));
      classToMethodMap.put(Boolean.TYPE         , getMethod(resultSetClass, "getString"));
      classToMethodMap.put(Byte.class           , getMethod(resultSetClass, "getByte"));
      classToMethodMap.put(Byte.TYPE            , getMethod(resultSetClass, "getByte"));
      classToMethodMap.put(Integer.class        , getMethod(resultSetClass, "getInt"));
      classToMethodMap.put(Integer.TYPE         , getMethod(resultSetClass, "getInt"));
      classToMethodMap.put(Long.class           , getMethod(resultSetClass, "getLong"));
      classToMethodMap.put(Long.TYPE            , getMethod(resultSetClass, "getLong"));
      classToMethodMap.put(Float.class          , getMethod(resultSetClass, "getFloat"));
      classToMethodMap.put(Float.TYPE           , getMethod(resultSetClass, "getFloat"));
      classToMethodMap.put(Double.class         , getMethod(resultSetClass, "getDouble"));
      classToMethodMap.put(Double.TYPE          , getMethod(resultSetClass, "getDouble"));
      classToMethodMap.put(java.sql.Date.class      , getMethod(resultSetClass, "getDate"));
      classToMethodMap.put(java.sql.Time.class      , getMethod(resultSetClass, "getTime"));
      classToMethodMap.put(java.sql.Timestamp.class , getMethod(resultSetClass, "getTimestamp"));
      classToMethodMap.put(java.util.Date.class     , getMethod(resultSetClass, "getTimestamp"));
      resultSetClassToMethodMap.put(resultSetClass, classToMethodMap);
    }
    return classToMethodMap;
  }
  
  /**
   * A missing getter becomes a RuntimeException that names the method.
   */
  static Method getMethod( Class<?> resultSetClass, String methodName )
  {
    try {
      return resultSetClass.getMethod(methodName, getMethodArg1);
    } catch (NoSuchMethodException e) {
      throw new RuntimeException("Missing method: ResultSet." + methodName + "(String)");
    }
  }

  /**
   * Lookup the getXXX(String) method suitable for the passed ResultSet's class
   * 
   * @param rs ResutSet to query
   * @param clazz The field type to query for
   * @return The method suitable for this field type or null if not found
   */
  private static Method getMethodForResultSetAndClass(ResultSet rs, Class<?> clazz) {
    // Returns null for types with no entry, such as Character, MixedString, ActiveStatus and
    // code-lookup types. That null sends setValue to its getString-based branches.
    return getClassToMethodMap(rs).get(clazz);
  }
  
  private static FieldSetter create(Class<?> objectClass, Field field, int columnSize) {
    String columnName = null ;
    Persist annotation = field.getAnnotation(Persist.class);
    if ( annotation != null ) {
      columnName = annotation.value();
    }
    if ( columnName == null || columnName.length() <= 0 ) {
      columnName = StringUtil.camelToUnderscore(field.getName());
    }
    return new FieldSetter(objectClass, field, columnName, columnSize);  
  }
  
  private final Field      field;
  private final Class<?>     ftype;
  private final String     dbColumnName;
  private final int        maxLength;
  private final boolean      ignoreOnBuild;
  private final boolean      firstItemOnly;
  private final boolean      indirect ;
  private final boolean      isPrimaryKey ;
  private final String       prefix;
  private final Class<?>     classForEval;
  public FieldSetter( Class<?> classForEval, Field field, String columnName, int columnSize ) {
    this.classForEval = classForEval;
    this.field        = field ;
    // Lets setValue write private fields through reflection.
    this.field.setAccessible(true);
    ftype             = field.getType();
    // A leading "@" marks the column as indirect. For "@addr", indirect is true and both prefix
    // and dbColumnName become "addr". An @Indirect annotation is read only when there is no "@".
    if ( columnName.startsWith("@") ) {
      indirect = true;
      prefix = columnName.substring(1);
    } else {
      Indirect indirectAnn = field.getAnnotation(Indirect.class);
      if ( indirectAnn == null ) {
        prefix = null;
        indirect = false;
      } else {
        prefix = indirectAnn.prefix() ;
        indirect = true;
      }
    }
    if ( columnName.startsWith("@") ) {
      this.dbColumnName = columnName.substring(1);
    } else {
      this.dbColumnName = columnName;
    }
    maxLength         = columnSize ;
    ignoreOnBuild     = null != this.field.getAnnotation(IgnoreForBuildLine.class);
    // The constructor always sets firstItemOnly to false.
    firstItemOnly     = false; 
    Persist annotation = this.field.getAnnotation(Persist.class);
    this.isPrimaryKey     = annotation != null ? annotation.pk() : false;
  }
  @Override
  public String toString() {
    return "FieldSetter[" + this.field.getDeclaringClass().getSimpleName() + "." + this.field.getName() + ": " + this.field.getType().getSimpleName() + "]";
  }
  public Class<?> getClassForEval() {
    return classForEval;
  }
  public String getIndirectPrefix() {
    return prefix;
  }
  public boolean isIgnoreOnBuild() {
    return ignoreOnBuild;
  }
  public boolean isFirstItemOnly() {
    return firstItemOnly;
  }
  public boolean isIndirect() {
    return indirect;
  }
  public boolean isPrimaryKey() {
    return isPrimaryKey;
  }
  /**
   * Appends just "column TYPE", with no separator; the caller joins columns. A String field with
   * max 40 on column user_name gives "user_name VARCHAR(40)". A String field with maxLength 0 or
   * less throws before anything is appended.
   */
  public void appendDdl(StringBuilder sb) {
    String dbIdentifier ;
    if ( ftype == String.class && maxLength <= 0 ) {
      throw new RuntimeException("maxLength=" + maxLength + " for " + toString());
    }
    String dataType = ftype == String.class 
    ? getDataTypeForSize(maxLength)
    : CLASS_TO_SQL_DATA_TYPE.get(ftype);
  // For types not in the map, a CharCodeLookup type (ActiveStatus included) becomes CHAR(1); any
  // other type uses its simple class name as the SQL type.
  if ( dataType == null ) {
    if ( CharCodeLookup.class.isAssignableFrom(ftype) ) {
      // CharCodeLookup classes are stored as a single character
      dataType = CLASS_TO_SQL_DATA_TYPE.get(Character.class);
    } else {
      dataType = ftype.getSimpleName();
    }
  }
  dbIdentifier    = dbColumnName;
  sb.append(dbIdentifier).append(' ').append(dataType);
}
  private static String getDataTypeForSize(int size) {
    return "VARCHAR(" + size + ")";
  }
  /**
   * Hash and equality use only the Field, so two setters for the same field with different column
   * names or classForEval are equal.
   */
  @Override
  public int hashCode() {
    return field.hashCode();
  }
  @Override
  public boolean equals(Object obj) {
    if ( this == obj ) {
      return true;
    }
    if ( !(obj instanceof FieldSetter ) ) {
      return false;
    }
    FieldSetter other = (FieldSetter)obj;
    return this.field.equals(other.field) ;
  }

  /**
   * Setters run in iteration order. The first failure stops the loop and leaves earlier fields
   * already set.
   */
  public static void initialiseObject(Object newObject, ResultSet rs, Iterable<FieldSetter> setters) throws SQLException {
    for ( FieldSetter setter : setters ) {
      setter.setValue(newObject,rs);
    }
  }
  public static void initialiseObject( Object newObject, ResultSet rs, FieldSetter[] setters ) throws SQLException {
    for ( FieldSetter setter : setters ) {
      setter.setValue(newObject,rs);
    }
  }
  @SuppressWarnings("unchecked") // OK, we're ensuring in this method that this is a safe usage of it
  public void setValue(Object newObject, ResultSet rs) throws SQLException {
    // A fresh argument array per call keeps concurrent calls from sharing it.
    Object[] getMethodArgs = new Object[1];
    try {
      Method method = getMethodForResultSetAndClass(rs, ftype);
      if ( method != null ) {
        getMethodArgs[0] = dbColumnName;
        Object value = method.invoke(rs, getMethodArgs);
        // wasNull refers to the getter call just made, so it must come right after invoke. A SQL
        // NULL leaves a primitive field unchanged and sets a boxed field to null.
        if ( rs.wasNull() ) {
          if ( ftype.isPrimitive() ) {
            // don't try to store nulls against primitive types below call will throw an exception if we try
          } else {
            field.set(newObject, null);
          }
        } else if ( ftype == String.class ) {
            String strValue = null;
            if ( value != null ) {
              strValue = value.toString();
              if ( field.isAnnotationPresent(StringLength.class) ) {
                StringLength ann = field.getAnnotation(StringLength.class);
                int maxSize = ann.max();
                if ( strValue.length() > maxSize ) {
                  strValue=strValue.substring(0, maxSize);
                }
              }
            }
            field.set(newObject, strValue);
        } else if ( ftype == Boolean.class || ftype == Boolean.TYPE ) {
          Boolean bool = null;
          if ( value != null ) {
            bool = "t".equals(value);
          }
          field.set(newObject, bool);
        } else if ( ftype == Timestamp.class && newObject instanceof TimestampedDatabaseEntry ) {
          field.set(newObject, value);
          Timestamp originalTimestamp = null;
          if ( value != null ) {
            // remember the timestamp as read from the database on the entry
            originalTimestamp = (Timestamp)field.get(newObject);
            TimestampedDatabaseEntry.setOriginalTimestamp((TimestampedDatabaseEntry)newObject, originalTimestamp);
          }
        } else {
          // A java.util.Date field receives the Timestamp from getTimestamp, a subclass, so the
          // assignment works. Primitive fields are unboxed by Field.set.
          field.set(newObject, value);
        }
      } else if ( ftype == Character.class || ftype == Character.TYPE ) {
          String strValue = rs.getString(dbColumnName);
          if ( strValue != null && strValue.length() > 0 ) {
            Character value = strValue.charAt(0);
            field.set(newObject, value);
          } else  if ( ftype.isPrimitive() ) {
            // don't try to store nulls against primitive types below call will throw an exception if we try
          } else {
            field.set(newObject, null);
          }
      } else 
      if ( ftype == MixedString.class ) {
        // The raw string, which may be null, is passed straight to MixedString.create.
        MixedString mixedString = MixedString.create(rs.getString( dbColumnName ));
        field.set(newObject, mixedString );
      } else if ( ftype == ActiveStatus.class ) {
        // The first character picks the status, so "A" gives ACTIVE. A null or empty column, or an
        // unknown code, stores null without error.
        String theFlat = rs.getString( dbColumnName );
        ActiveStatus active = theFlat == null || theFlat.length() < 1
                            ? null
                            : ActiveStatus.lookupByCode(theFlat.charAt(0));
        field.set(newObject, active );
      } else  {
        String strValue = rs.getString(  dbColumnName );
        Object value = null ;
        if ( CharCodeLookup.class.isAssignableFrom(ftype) || StringCodeLookup.class.isAssignableFrom(ftype) ) {
          if ( CharCodeLookup.class.isAssignableFrom(ftype) ) {
            method = getLookupByCodeMethod((Class<? extends CharCodeLookup>)ftype);
            // A NULL column still calls lookupByCode, with a null argument, so the type decides
            // what NULL means. An empty string skips the lookup and leaves value null.
            if ( strValue == null ){ 
              value = method.invoke(null, strValue);
            } else if ( strValue.length() > 0 ) {
              Character chVal = strValue.charAt(0);
              value = method.invoke(null, chVal);
            }
          }
          // The string lookup runs only when the char lookup gave null, so a type implementing
          // both interfaces tries its char code first.
          if ( value == null && StringCodeLookup.class.isAssignableFrom(ftype) ) {
            method = getLookupByStringMethod((Class<? extends StringCodeLookup>)ftype);
            if ( strValue != null && strValue.length() > 0 ) {
              value = method.invoke(null, strValue);
            }
          }
        }
        // A NULL column with no lookup result stores null. A non-null string that resolves to
        // nothing, or one for a type implementing neither interface, throws; for example, column
        // "x" on such a type fails, while NULL sets the field to null.
        if ( value == null && strValue != null ) {
          throw new RuntimeException("FieldSetter.setValue: no value found for class=" + ftype.getName() + " value='" + strValue + "'");
        }
        field.set(newObject, value);
      }
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      // Exceptions thrown inside a getter or lookup method are reported with the field and its
      // column name.
      throw new RuntimeException("no value for " + field.toGenericString() + " [" + dbColumnName + "]", e);
    }
  }

  private static final Class<?>[] ONE_ARG_CHARACTER = new Class<?>[] { Character.class };
  private static final Map<Class<?>, Method> lookupByCodeMethods = Collections.synchronizedMap(new HashMap<Class<?>, Method>());
  /**
   * getMethod finds public methods only, inherited ones included. The static/public check runs
   * before caching, so a type that fails it throws on every call.
   */
  private static Method getLookupByCodeMethod(Class<? extends CharCodeLookup> clazz) {
    Method method = lookupByCodeMethods.get(clazz);
    if ( method == null ) {
      try {
        method = clazz.getMethod("lookupByCode", ONE_ARG_CHARACTER);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
      int modifiers = method.getModifiers();
      if ( !Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) ) {
        throw new RuntimeException("method " + clazz.getName() + ".lookupByCode(Character) is not static public");
      }
      lookupByCodeMethods.put(clazz, method);
    }
    return method;
  }

  private static final Class<?>[] ONE_ARG_STRING = new Class<?>[] { String.class };
  private static final Map<Class<?>, Method> lookupByStringMethods = Collections.synchronizedMap(new HashMap<Class<?>, Method>());
  /**
   * Same caching and checks as getLookupByCodeMethod, for lookupByString(String).
   */
  private static Method getLookupByStringMethod(Class<? extends StringCodeLookup> clazz) {
    Method method = lookupByStringMethods.get(clazz);
    if ( method == null ) {
      try {
        method = clazz.getMethod("lookupByString", ONE_ARG_STRING);
      } catch (NoSuchMethodException e) {
        throw new RuntimeException(e);
      }
      int modifiers = method.getModifiers();
      if ( !Modifier.isStatic(modifiers) || !Modifier.isPublic(modifiers) ) {
        throw new RuntimeException("method " + clazz.getName() + ".lookupByString(String) is not static public");
      }
      lookupByStringMethods.put(clazz, method);
    }
    return method;
  }
  
  public Field getField() {
    return field;
  }
  public Class<?> getFtype() {
    return ftype;
  }
  public String getDbColumnName() {
    return dbColumnName;
  }
  /**
   * 0 for non-String fields, or for String fields built without a StringLength.
   */
  public int getMaxLength() {
    return maxLength;
  }

  /**
   * Each setter reads the entry keyed by its own dbColumnName.
   */
  public static void initialiseObject(Object newObject, Map<String, String> pairs,
                               FieldSetter[] setters)
  {
    for (FieldSetter setter : setters) {
      setter.setValue(newObject, pairs);
    }
  }

  /**
   * Set the value from the passed Map's data. The key used is the value of
   * {@code dbColumnName} and the value is set using reflection on the field stored
   * in {@code this.field}. 
   */
  @SuppressWarnings("unchecked") // OK, we're ensuring in this method that this is a safe usage of it
  public void setValue(Object newObject, Map<String,String> pairs) {
    try {
      String key = dbColumnName ;
      // A missing key and a null value are handled the same way.
      String value = pairs.get(key);
      if ( ftype == String.class ) {
        String strValue = null;
        if ( value != null ) {
          strValue = value.toString();
          if ( field.isAnnotationPresent(StringLength.class) ) {
            StringLength ann = field.getAnnotation(StringLength.class);
            int maxSize = ann.max();
            if ( strValue.length() > maxSize ) {
              strValue=strValue.substring(0, maxSize);
            }
          }
        }
        field.set(newObject, strValue);
      } else if ( ftype == Integer.class || ftype == Integer.TYPE || ftype == Long.class || ftype == Long.TYPE
                  || ftype == Float.class || ftype == Float.TYPE || ftype == Double.class || ftype == Double.TYPE ) {
        // A null or empty value leaves a primitive unchanged and sets a boxed field to null.
        // Integer.valueOf and Long.valueOf do not trim, so " 7" or "12.5" into an Integer field
        // throws NumberFormatException, wrapped in RuntimeException.
        if ( value == null || value.length() <= 0 ) {
          if ( ftype.isPrimitive() ) {
            // don't try to store nulls against primitive types below call will throw an exception if we try
          } else {
            field.set(newObject, null);
          }
        } else {
          try {
            Object number;
            if ( ftype == Integer.class || ftype == Integer.TYPE ) {
              number = Integer.valueOf(value);
            } else if ( ftype == Long.class || ftype == Long.TYPE ) {
              number = Long.valueOf(value);
            } else if ( ftype == Float.class || ftype == Float.TYPE ) {
              number = Float.valueOf(value);
            } else {
              number = Double.valueOf(value);
            }
            field.set(newObject, number);
          } catch ( NumberFormatException e ) {
            throw new RuntimeException(e);
          }
        }
      } else if ( ftype == Boolean.class || ftype == Boolean.TYPE ) {
        // As from a ResultSet, only "t" gives true. An empty string counts as absent.
        if ( value != null && value.length() > 0 ) {
          field.set(newObject, "t".equals(value));
        } else if ( ! ftype.isPrimitive() ) {
          field.set(newObject, null);
        }
      } else if ( Timestamp.class.isAssignableFrom(ftype) ) {
        if ( value == null || value.length() <= 0 ) {
          field.set(newObject, null);
        } else {
          try {
            java.util.Date date = DateUtil.parseDateAndTime(value);
            field.set(newObject, new Timestamp(date.getTime()));
          } catch ( UnsupportedDateFormatException e ) {
            throw new RuntimeException(e);
          }
        }
      } else if ( Time.class.isAssignableFrom(ftype) ) {
        if ( value == null || value.length() <= 0 ) {
          field.set(newObject, null);
        } else {
          int[] timeFields = DateUtil.parseTime(value);
          // parseTime gives null for text it cannot read, and that is turned into an exception
          // here.
          if ( timeFields == null ) {
            throw new RuntimeException("Invalid tine '" + value + "' for " + newObject.getClass().getName() + "." + field.getName());
          }
          Calendar cal = Calendar.getInstance();
          // clear() resets every calendar field to its epoch default before hour and minute are
          // set. An array {14, 30} gives 14:30:00 on 1 January 1970 in the default time zone.
          // Seconds are set only when a third element exists.
          cal.clear();
          cal.set(Calendar.HOUR_OF_DAY, timeFields[0]);
          cal.set(Calendar.MINUTE, timeFields[1]);
          if ( timeFields.length > 2 ) {
            cal.set(Calendar.SECOND, timeFields[2]);
          }
          Time date = new java.sql.Time(cal.getTimeInMillis());
          field.set(newObject, date);
        }
      } else if ( java.util.Date.class.isAssignableFrom(ftype) ) {
        if ( value == null || value.length() <= 0 ) {
          field.set(newObject, null);
        } else {
          java.util.Date date = DateUtil.parseDate(value);
          // parseDate gives null for text it cannot read. A java.sql.Date field gets a
          // java.sql.Date with the same milliseconds; a java.util.Date field gets the parsed
          // object as is.
          if ( date == null ) {
            throw new RuntimeException("Invalid date '" + value + "' for " + newObject.getClass().getName() + "." + field.getName());
          }
          field.set(newObject, ftype == java.sql.Date.class ? new java.sql.Date(date.getTime()) : date);
        }
      } else if ( ftype == Character.class || ftype == Character.TYPE) {
        if ( value == null || value.length() <= 0 ) {
          if ( ftype.isPrimitive() ) {
            // don't try to store nulls against primitive types below call will throw an exception if we try
          } else {
            field.set(newObject, null);
          }
        } else {
          // Only the first character is kept, so "Yes" stores 'Y'.
          Character ch = value.charAt(0);
          field.set(newObject, ch);
        }
      } else if ( ftype == MixedString.class ) {
        field.set(newObject, MixedString.create(value));
      } else if ( ftype == ActiveStatus.class ) {
        // Same mapping as the ResultSet path: null or empty gives null, and an unknown code stores
        // null.
        ActiveStatus active = value == null || value.length() < 1
                            ? null
                            : ActiveStatus.lookupByCode(value.charAt(0));
        field.set(newObject, active );
      } else {
        Object lookedUpValue = null ;
        if ( CharCodeLookup.class.isAssignableFrom(ftype) || StringCodeLookup.class.isAssignableFrom(ftype) ) {
          if ( CharCodeLookup.class.isAssignableFrom(ftype) ) {
            Method method = getLookupByCodeMethod((Class<? extends CharCodeLookup>)ftype);
            if ( value != null && value.length() > 0 ) {
              Character chVal = value.charAt(0);
              lookedUpValue = method.invoke(null, chVal);
            }
          }
          // Unlike the ResultSet path, a non-null string lookup result overrides any char lookup
          // result.
          if ( StringCodeLookup.class.isAssignableFrom(ftype) ) {
            Method method = getLookupByStringMethod((Class<? extends StringCodeLookup>)ftype);
            if ( value != null && value.length() > 0 ) {
              Object byString = method.invoke(null, value);
              if ( byString != null ) {
                lookedUpValue = byString;
              }
            }
          }
        }
        // Here a missing or empty value for a lookup type also throws, as does any type that no
        // branch handles.
        if ( lookedUpValue == null ) {
          throw new RuntimeException("FieldSetter.setValue: Unsupported class " + ftype.getName());
        }
        field.set(newObject, lookedUpValue);
      }
    } catch (IllegalArgumentException e) {
      throw new RuntimeException(e);
    } catch (IllegalAccessException e) {
      throw new RuntimeException(e);
    } catch (InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
  
}
