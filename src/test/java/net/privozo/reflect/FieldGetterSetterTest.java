/*
 * Exercises the @Persist field mapping in both directions. FieldGetter turns bean fields into SQL
 * inserts and load-line values, and FieldSetter builds CREATE TABLE text and fills beans from a
 * ResultSet or from a column-name map. Each test builds a bean, writes it through one path and
 * reads it back through another, comparing fields with assertSameValues. The nested enums cover
 * the two code lookups: a single character via CharCodeLookup with a static lookupByCode, and a
 * string via StringCodeLookup with lookupByString. String fields need @StringLength unless their
 * class is @NotForDDL, and an empty @Persist name takes its column name from the field name.
 */
package net.privozo.reflect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.privozo.db.CharCodeLookup;
import net.privozo.db.DbException;
import net.privozo.db.DbUtil;
import net.privozo.db.DdlBuilder;
import net.privozo.db.H2;
import net.privozo.db.batch.ActiveStatus;
import net.privozo.util.MixedString;

import org.junit.Test;

public class FieldGetterSetterTest {

    /**
     * Stored as its one-character code. lookupByCode scans values() and returns null when no
     * constant has that code, including when the code is null.
     */
    public enum Size implements CharCodeLookup {
        SMALL('S'), LARGE('L');

        private final Character code;

        Size(char code) {
            this.code = code;
        }

        public Character getCharCode() {
            return code;
        }

        public static Size lookupByCode(Character code) {
            for (Size s : values()) {
                if (s.code.equals(code)) {
                    return s;
                }
            }
            return null;
        }
    }

    /**
     * length = 2 matches the two-character strings from getStringValue; the tests expect MEDIUM to
     * be written as the column value "md".
     */
    @StringLookup(length = 2)
    public enum Level implements StringCodeLookup {
        LOW, MEDIUM;

        public String getStringValue() {
            return this == LOW ? "lo" : "md";
        }

        /**
         * Inverse of getStringValue. Any other string, null included, gives null.
         */
        public static Level lookupByString(String s) {
            return "lo".equals(s) ? LOW : "md".equals(s) ? MEDIUM : null;
        }
    }

    /**
     * Implements both lookups, so the map round trip in charCodeOfATypeWithBothLookupsIsReadBack
     * must recover DARK whichever of the two codes is written.
     */
    public enum Tone implements CharCodeLookup, StringCodeLookup {
        DARK;

        public Character getCharCode() {
            return 'D';
        }

        public String getStringValue() {
            return "dark";
        }

        public static Tone lookupByCode(Character code) {
            return code == 'D' ? DARK : null;
        }

        public static Tone lookupByString(String s) {
            return "dark".equals(s) ? DARK : null;
        }
    }

    public static class Swatch {
        @Persist("tone") public Tone tone;
    }

    public static class Gauge {
        @Persist(value = "id", pk = true) public Integer id;
        @Persist("level") public Level level;
    }

    public static class Reading {
        @Persist(value = "id", pk = true) public Integer id;
        /**
         * max = 8 sets both the column width in the DDL and the cut applied on reading, as
         * stringLengthRules checks.
         */
        @Persist("label") @StringLength(max = 8) public String label;
        @Persist("grade") public Character grade;
        @Persist("the_day") public java.sql.Date day;
        @Persist("at_time") public Time at;
        @Persist("stamp") public Timestamp stamp;
        /**
         * A java.util.Date field that gets a TIMESTAMP column. assertSameValues compares it by
         * getTime because Timestamp.equals accepts only another Timestamp.
         */
        @Persist("seen") public java.util.Date seen;
        @Persist("size") public Size size;
        @Persist("status") public ActiveStatus status;
        @Persist("text") public MixedString text;
    }

    public static class Probe {
        @Persist(value = "", pk = true) public Integer readingId;
        @Persist("") @StringLength(max = 10) public String sensorName;
        @Persist("") public Double maxTemp;
    }

    /**
     * Mixes boxed and primitive fields, so the map path must convert its strings to Boolean, long,
     * Float and double.
     */
    public static class Meter {
        @Persist("on") public Boolean on;
        @Persist("ticks") public long ticks;
        @Persist("ratio") public Float ratio;
        @Persist("temp") public double temp;
    }

    public static class Unsized {
        @Persist("free") public String free;
    }

    @NotForDDL
    public static class Loose {
        @Persist("free") public String free;
    }

    /**
     * Builds the reference Reading. Each call returns a fresh object, so a test can change label
     * without touching another test's bean.
     */
    private static Reading reading() {
        Reading r = new Reading();
        r.id = 3;
        r.label = "first";
        r.grade = 'B';
        r.day = java.sql.Date.valueOf("2021-12-31");
        r.at = Time.valueOf("13:45:30");
        r.stamp = Timestamp.valueOf("2022-01-02 03:04:05");
        r.seen = Timestamp.valueOf("2022-06-07 08:09:10");
        r.size = Size.LARGE;
        r.status = ActiveStatus.CREATED;
        r.text = MixedString.create("CamelCase Text");
        return r;
    }

    /**
     * Enum fields are compared with assertSame because the lookups must return the constants
     * themselves.
     */
    private static void assertSameValues(Reading expected, Reading actual) {
        assertEquals(expected.id, actual.id);
        assertEquals(expected.label, actual.label);
        assertEquals(expected.grade, actual.grade);
        assertEquals(expected.day, actual.day);
        assertEquals(expected.at, actual.at);
        assertEquals(expected.stamp, actual.stamp);
        assertEquals(expected.seen.getTime(), actual.seen.getTime());
        assertSame(expected.size, actual.size);
        assertSame(expected.status, actual.status);
        assertEquals(expected.text, actual.text);
    }

    /**
     * Builds the column-name to value map that the Map form of FieldSetter.initialiseObject reads.
     * collectLoadLineValues gives the values as strings in field order, and each getter's getIndex
     * picks its own entry, stored under getDbColumnName.
     */
    private static Map<String, String> asMap(Object bean) {
        FieldGetter[] getters = FieldGetter.collectPersistedFields(bean.getClass());
        List<String> values = FieldGetter.collectLoadLineValues(bean, false);
        Map<String, String> map = new HashMap<String, String>();
        for (FieldGetter fg : getters) {
            map.put(fg.getDbColumnName(), values.get(fg.getIndex()));
        }
        return map;
    }

    @Test
    public void beanToSqlAndMapAndBack() throws Exception {
        Reading r = reading();
        FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Reading.class);
        try (Connection conn = H2.open()) {
            // The same setters both create the table and later read rows back, so the column types
            // and names come from one place.
            String create = DbUtil.makeCreateTableSql("reading", setters);
            assertTrue(create, create.contains(", seen TIMESTAMP, size CHAR(1), status CHAR(1), text VARCHAR )"));
            DbUtil.executeUpdate(conn, create);
            DbUtil.executeUpdate(conn, DbUtil.asInsertCommand("reading", r, false));
            try (PreparedStatement ps = conn.prepareStatement("UPDATE reading SET label = ? WHERE id = ?")) {
                ps.setString(1, "second");
                ps.setInt(2, 3);
                DbUtil.executeUpdate(ps);
            }
            // Mirrors the UPDATE in the bean, so the row read back matches it.
            r.label = "second";
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM reading")) {
                assertTrue(rs.next());
                Reading back = new Reading();
                // Fills the bean from the row under the cursor, so rs.next() has to come first.
                FieldSetter.initialiseObject(back, rs, setters);
                assertSameValues(r, back);
            }
        }

        Map<String, String> map = asMap(r);
        // The map holds strings formatted by field type: a date only for the_day, a time only for
        // at_time, a full date and time for seen, and the character code for size.
        assertEquals("2021-12-31", map.get("the_day"));
        assertEquals("13:45:30", map.get("at_time"));
        assertEquals("2022-06-07 08:09:10", map.get("seen"));
        assertEquals("L", map.get("size"));
        Reading fromMap = new Reading();
        FieldSetter.initialiseObject(fromMap, map, setters);
        assertSameValues(r, fromMap);
        // The map path must rebuild the field as java.sql.Date, its declared type, and not as
        // another Date class.
        assertEquals(java.sql.Date.class, fromMap.day.getClass());
    }

    @Test
    public void stringLengthRules() throws Exception {
        Reading r = reading();
        // Twelve characters against a maximum of 8.
        r.label = "far too long";
        FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Reading.class);
        try (Connection conn = H2.open()) {
            DbUtil.executeUpdate(conn, DbUtil.makeCreateTableSql("reading", setters));
            String insert = DbUtil.asInsertCommand("reading", r, false);
            try {
                DbUtil.executeUpdate(conn, insert);
                // The 8-wide column built from @StringLength rejects the insert, and the
                // DbException carries the SQL that failed.
                fail();
            } catch (DbException e) {
                assertEquals(insert, e.getSql());
            }
            // A wider column than the field allows is cut to @StringLength on reading.
            DbUtil.executeUpdate(conn, "ALTER TABLE reading ALTER COLUMN label VARCHAR(20)");
            DbUtil.executeUpdate(conn, insert);
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM reading")) {
                assertTrue(rs.next());
                Reading back = new Reading();
                FieldSetter.initialiseObject(back, rs, setters);
                // The read is cut to the first eight characters, and the trailing space is kept.
                assertEquals("far too ", back.label);
            }
        }
        Reading fromMap = new Reading();
        FieldSetter.initialiseObject(fromMap, asMap(r), setters);
        // The map path applies the same cut to the twelve-character value.
        assertEquals("far too ", fromMap.label);

        // A String field without @StringLength is refused unless its class is @NotForDDL.
        try {
            FieldSetter.getFieldSettersUsingPersist(Unsized.class);
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getMessage().contains("StringLength(max=nn)"));
        }
        FieldSetter loose = FieldSetter.getFieldSettersUsingPersist(Loose.class)[0];
        try {
            loose.appendDdl(new StringBuilder());
            fail();
        } catch (RuntimeException e) {
            // Loose builds its setters, but appendDdl fails because no maximum length was given.
            assertTrue(e.getMessage().startsWith("maxLength=0"));
        }
    }

    @Test
    public void stringCodesAreWrittenAndReadBack() throws Exception {
        Gauge g = new Gauge();
        g.id = 1;
        g.level = Level.MEDIUM;
        DdlBuilder builder = new DdlBuilder("GAUGE", Gauge.class);
        // buildLine writes tab-separated values with the string code, and asNzloadLine uses the
        // separator it is given.
        assertEquals("1\tmd", builder.buildLine(g));
        assertEquals("1;md", DbUtil.asNzloadLine(g, false, ';'));
        FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Gauge.class);
        try (Connection conn = H2.open()) {
            H2.create(conn, null, builder);
            DbUtil.executeUpdate(conn, builder.getInsertCommand(null, g));
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM GAUGE")) {
                assertTrue(rs.next());
                Gauge back = new Gauge();
                FieldSetter.initialiseObject(back, rs, setters);
                assertSame(Level.MEDIUM, back.level);
            }
        }
        Gauge fromMap = new Gauge();
        FieldSetter.initialiseObject(fromMap, asMap(g), setters);
        assertSame(Level.MEDIUM, fromMap.level);
    }

    @Test
    public void charCodeOfATypeWithBothLookupsIsReadBack() throws Exception {
        Swatch s = new Swatch();
        s.tone = Tone.DARK;
        Swatch back = new Swatch();
        FieldSetter.initialiseObject(back, asMap(s), FieldSetter.getFieldSettersUsingPersist(Swatch.class));
        assertSame(Tone.DARK, back.tone);
    }

    @Test
    public void mapSetsBooleanAndNumberFields() throws Exception {
        Meter m = new Meter();
        m.on = true;
        // Larger than Integer.MAX_VALUE, so the map value must be parsed as a long to come back
        // exactly.
        m.ticks = 5000000000L;
        m.ratio = 0.25f;
        m.temp = -3.5;
        Meter back = new Meter();
        FieldSetter.initialiseObject(back, asMap(m), FieldSetter.getFieldSettersUsingPersist(Meter.class));
        assertEquals(Boolean.TRUE, back.on);
        assertEquals(5000000000L, back.ticks);
        assertEquals(Float.valueOf(0.25f), back.ratio);
        // Delta 0 demands the exact value; -3.5 is exact in binary, so no rounding is involved.
        assertEquals(-3.5, back.temp, 0);
    }

    @Test
    public void insertsNameColumnsFromTheirFields() throws Exception {
        Probe p = new Probe();
        p.readingId = 1;
        p.sensorName = "probe-1";
        p.maxTemp = 20.5;
        // Snake-case column names, the String quoted and the numbers left unquoted.
        String expected = "INSERT INTO READING ( reading_id,sensor_name,max_temp ) VALUES ( 1,'probe-1',20.5 )";
        assertEquals(expected, DbUtil.asInsertCommand("READING", p, false));
        // DbUtil and FieldGetter must build identical insert text.
        assertEquals(expected, FieldGetter.asInsertCommand("READING", p, false));
        FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Probe.class);
        try (Connection conn = H2.open()) {
            H2.create(conn, null, new DdlBuilder("READING", Probe.class));
            DbUtil.executeUpdate(conn, DbUtil.asInsertCommand("READING", p, false));
            // A second id for the FieldGetter insert, so the query ordered by reading_id reads
            // back one row from each insert path.
            p.readingId = 2;
            DbUtil.executeUpdate(conn, FieldGetter.asInsertCommand("READING", p, false));
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM READING ORDER BY reading_id")) {
                for (int id = 1; id <= 2; id++) {
                    assertTrue(rs.next());
                    Probe back = new Probe();
                    FieldSetter.initialiseObject(back, rs, setters);
                    assertEquals(Integer.valueOf(id), back.readingId);
                    assertEquals("probe-1", back.sensorName);
                    assertEquals(Double.valueOf(20.5), back.maxTemp);
                }
            }
        }
    }
}
