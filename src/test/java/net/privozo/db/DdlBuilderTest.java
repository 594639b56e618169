/*
 * Tests DdlBuilder, which turns a Persist-annotated class into CREATE TABLE, INSERT, UPDATE,
 * optimistic UPDATE and DROP statements, and into tab-separated load lines. Each test creates the
 * table in in-memory H2 through H2.create, writes a bean, changes it and reads the columns back to
 * prove the SQL took effect. The bean types cover the mappings in use: enums stored by string
 * lookup or by char code, MixedString, a nested object flattened through Indirect, dates, doubles,
 * an optimistic timestamp, and fields whose Persist name is empty.
 */
package net.privozo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Timestamp;

import net.privozo.db.batch.ActiveStatus;
import net.privozo.reflect.FieldGetter;
import net.privozo.reflect.Indirect;
import net.privozo.reflect.Persist;
import net.privozo.reflect.StringCodeLookup;
import net.privozo.reflect.StringLength;
import net.privozo.reflect.StringLookup;
import net.privozo.util.MixedString;

import org.junit.Test;

public class DdlBuilderTest {

    /**
     * The length 8 sets the VARCHAR size of a column of this enum, and getStringValue gives the
     * stored text.
     */
    @StringLookup(length = 8)
    public enum Colour implements StringCodeLookup {
        RED, GREEN;

        public String getStringValue() {
            return name();
        }

        /**
         * lookupByString inverts getStringValue, so a stored name reads back as the same constant.
         */
        public static Colour lookupByString(String s) {
            return valueOf(s);
        }
    }

    public static class Address {
        @Persist("city") @StringLength(max = 20) public String city;
        @Persist("zip") public Integer zip;
    }

    public static class Item {
        @Persist(value = "id", pk = true) public Integer id;
        @Persist("name") @StringLength(max = 12) public String name;
        @Persist("colour") public Colour colour;
        @Persist("status") public ActiveStatus status;
        @Persist("note") public MixedString note;
        /**
         * The nested Address's columns get the "home" prefix, giving homecity and homezip.
         */
        @Persist("@home") @Indirect(prefix = "home") public Address home;
        @Persist("born") public java.sql.Date born;
        @Persist("price") public Double price;
    }

    public static class Stamped {
        @Persist(value = "id", pk = true) public Integer id;
        @Persist("qty") public Integer qty;
        @Persist(value = "ts", optimisticTimestamp = true) public Timestamp ts;
    }

    public static class Reading {
        /**
         * An empty Persist name makes the column name come from the field, as the last test shows
         * with sensorName stored as sensor_name.
         */
        @Persist(value = "", pk = true) public Integer readingId;
        @Persist("") @StringLength(max = 10) public String sensorName;
        @Persist(value = "", optimisticTimestamp = true) public Timestamp takenAt;
    }

    private static Item item() {
        Item item = new Item();
        item.id = 1;
        item.name = "Tab\there";
        item.colour = Colour.GREEN;
        item.status = ActiveStatus.ACTIVE;
        item.note = MixedString.create("MiXeD O'Neil");
        item.home = new Address();
        item.home.city = "Zürich";
        item.home.zip = 8001;
        item.born = java.sql.Date.valueOf("2020-02-29");
        item.price = 2.5;
        return item;
    }

    @Test
    public void createInsertUpdateLoadLineAndDrop() throws Exception {
        try (Connection conn = H2.open()) {
            // The third argument names the distribution column, which shows up as DISTRIBUTE ON
            // (id).
            DdlBuilder builder = new DdlBuilder("ITEM", Item.class, "id");
            // The prefix is joined to the table name by an underscore, giving TEST_ITEM.
            String create = H2.create(conn, "TEST", builder);
            // Column types follow the Java types: StringLength gives VARCHAR(n), ActiveStatus
            // gives CHAR(1) and MixedString gives an unsized VARCHAR.
            assertTrue(create, create.contains("CREATE TABLE TEST_ITEM (\n  id INT\n, name VARCHAR(12)\n, colour VARCHAR(8)\n"
                    + ", status CHAR(1)\n, note VARCHAR\n, homecity VARCHAR(20)\n, homezip INT\n, born DATE\n, price DOUBLE )"));
            assertTrue(create, create.contains(" DISTRIBUTE ON (id)"));

            Item item = item();
            // The update matches on the id primary key, so exactly one row changes.
            DbUtil.executeUpdate(conn, builder.getInsertCommand("TEST", item));
            item.name = "Renamed";
            item.status = ActiveStatus.INACTIVE;
            item.home.zip = 8002;
            assertEquals(1, DbUtil.executeUpdate(conn, builder.getUpdateCommand("TEST", item)));

            try (ResultSet rs = conn.createStatement().executeQuery("SELECT * FROM TEST_ITEM")) {
                assertTrue(rs.next());
                assertEquals("Renamed", rs.getString("name"));
                assertEquals("GREEN", rs.getString("colour"));
                // INACTIVE is stored as its one-character code.
                assertEquals("I", rs.getString("status"));
                assertEquals("MiXeD O'Neil", rs.getString("note"));
                assertEquals("Zürich", rs.getString("homecity"));
                assertEquals(8002, rs.getInt("homezip"));
                assertEquals(java.sql.Date.valueOf("2020-02-29"), rs.getDate("born"));
                assertEquals(2.5, rs.getDouble("price"), 0);
            }

            item.name = "Tab\there\\";
            item.home.city = "€";
            assertEquals("id\tname\tcolour\tstatus\tnote\thomecity\thomezip\tborn\tprice", builder.getTableHeadings());
            // buildLine writes a tab inside a value as backslash-t and a backslash as two
            // backslashes, so the tab separators stay unambiguous; the date comes out as
            // year-month-day and the double as 2.5.
            assertEquals("1\tTab\\there\\\\\tGREEN\tI\tMiXeD O'Neil\t€\t8002\t2020-02-29\t2.5", builder.buildLine(item));
            item.id = 2;
            // FieldGetter.asInsertCommand is given the full table name, and the euro sign must
            // reach the database intact.
            DbUtil.executeUpdate(conn, FieldGetter.asInsertCommand("TEST_ITEM", item, false));
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT homecity FROM TEST_ITEM WHERE id = 2")) {
                assertTrue(rs.next());
                assertEquals("€", rs.getString(1));
            }

            DbUtil.executeUpdate(conn, builder.getDropTableCommand("TEST"));
            // After the DROP, the metadata no longer lists the table.
            assertFalse(conn.getMetaData().getTables(null, null, "TEST_ITEM", null).next());
        }
    }

    @Test
    public void updateWithAndWithoutOptimisticTimestamp() throws Exception {
        try (Connection conn = H2.open()) {
            // There is no distribution column, and the null prefix leaves the table name as plain
            // STAMPED.
            DdlBuilder builder = new DdlBuilder("STAMPED", Stamped.class);
            H2.create(conn, null, builder);
            Stamped row = new Stamped();
            row.id = 7;
            row.qty = 1;
            row.ts = Timestamp.valueOf("2024-05-06 07:08:09");
            DbUtil.executeUpdate(conn, builder.getInsertCommand(null, row));

            Timestamp read = row.ts;
            row.qty = 2;
            row.ts = Timestamp.valueOf("2024-05-06 08:00:00");
            String plain = builder.getUpdateCommand(null, row);
            // The plain update sets every non-key column, the timestamp included, and matches only
            // on the key.
            assertEquals("UPDATE STAMPED\nSET qty = 2,\nts = '2024-05-06 08:00:00'\nWHERE id = 7", plain);
            assertEquals(1, DbUtil.executeUpdate(conn, plain));

            // The row now carries 08:00, so the timestamp read before is stale and matches nothing.
            row.qty = 3;
            // The optimistic update also matches the old timestamp it is given, so a stale value
            // updates no row.
            assertEquals(0, DbUtil.executeUpdate(conn, builder.getOptimisticUpdateCommand(null, row, read)));
            row.ts = Timestamp.valueOf("2024-05-06 09:00:00");
            // The timestamp now stored matches, so the update writes both qty 3 and the new ts.
            assertEquals(1, DbUtil.executeUpdate(conn,
                    builder.getOptimisticUpdateCommand(null, row, Timestamp.valueOf("2024-05-06 08:00:00"))));

            try (ResultSet rs = conn.createStatement().executeQuery("SELECT qty, ts FROM STAMPED")) {
                assertTrue(rs.next());
                assertEquals(3, rs.getInt(1));
                assertEquals(row.ts, rs.getTimestamp(2));
            }
        }
    }

    @Test
    public void updateNamesColumnsFromTheirFields() throws Exception {
        try (Connection conn = H2.open()) {
            DdlBuilder builder = new DdlBuilder("READING", Reading.class);
            H2.create(conn, null, builder);
            Reading r = new Reading();
            r.readingId = 1;
            r.sensorName = "probe-1";
            r.takenAt = Timestamp.valueOf("2024-05-06 07:08:09");
            DbUtil.executeUpdate(conn, builder.getInsertCommand(null, r));
            r.sensorName = "probe-2";
            // With empty Persist names, the optimistic update still finds the key and timestamp
            // columns, and the value is read back from sensor_name.
            assertEquals(1, DbUtil.executeUpdate(conn, builder.getOptimisticUpdateCommand(null, r, r.takenAt)));
            try (ResultSet rs = conn.createStatement().executeQuery("SELECT sensor_name FROM READING")) {
                assertTrue(rs.next());
                assertEquals("probe-2", rs.getString(1));
            }
        }
    }
}
