/*
 * Runs DbUtil against an in-memory H2 database. It creates a table from a Persist-annotated bean
 * and inserts rows built from beans. It reads them back through performQuery with a
 * ResultSetVisitor that fills beans via FieldSetter. The Continue value the visitor returns
 * decides whether the walk goes on, and performQuery hands it back, error included. Other tests
 * cover the nzload control-character escaping and how checkForCrazyDriverException wraps driver
 * errors.
 */
package net.privozo.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.privozo.db.batch.ActiveStatus;
import net.privozo.reflect.FieldSetter;
import net.privozo.reflect.Persist;
import net.privozo.reflect.StringLength;
import net.privozo.util.Continue;

import org.junit.Test;

public class DbUtilTest {

    public static class Batch {
        @Persist(value = "id", pk = true) public Integer id;
        @Persist("filename") @StringLength(max = 40) public String filename;
        @Persist("active") public ActiveStatus active;
        @Persist("loaded") public Timestamp loaded;
    }

    /** Reads each row into a Batch; stops after maxRows rows. */
    private static class BatchReader implements ResultSetVisitor {
        /**
         * The setters are derived once from the Persist annotations on Batch and reused for every
         * row.
         */
        final FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Batch.class);
        final List<Batch> batches = new ArrayList<Batch>();
        final int maxRows;

        BatchReader(int maxRows) {
            this.maxRows = maxRows;
        }

        public Continue visit(ResultSet rs, int recordNumber) {
            Batch b = new Batch();
            try {
                FieldSetter.initialiseObject(b, rs, setters);
            } catch (SQLException e) {
                // A failed read is passed back as an error result instead of being thrown, and the
                // half-filled Batch is not kept.
                return Continue.error(e);
            }
            batches.add(b);
            // With maxRows 2, the second row returns STOP, so performQuery ends after two rows;
            // with 10 and four rows, every visit returns CONTINUE.
            return batches.size() < maxRows ? Continue.CONTINUE : Continue.STOP;
        }
    }

    @Test
    public void queryIntoBeansWithVisitor() throws Exception {
        try (Connection conn = H2.open()) {
            DbUtil.executeUpdate(conn, DbUtil.makeCreateTableSql("batch",
                    FieldSetter.getFieldSettersUsingPersist(Batch.class)));
            ActiveStatus[] states = {ActiveStatus.ACTIVE, ActiveStatus.CREATED, ActiveStatus.ERROR, ActiveStatus.ACTIVE};
            for (int i = 0; i < states.length; i++) {
                Batch b = new Batch();
                b.id = i;
                // The apostrophe in the first three filenames checks that the generated insert and
                // WHERE SQL quote it correctly.
                b.filename = i < 3 ? "a'b.txt" : "other.txt";
                b.active = states[i];
                b.loaded = Timestamp.valueOf("2024-01-0" + (i + 1) + " 12:00:00");
                DbUtil.executeUpdate(conn, DbUtil.asInsertCommand("batch", b, false));
            }
            try (PreparedStatement ps = conn.prepareStatement("UPDATE batch SET active = ? WHERE id = ?")) {
                // The active column holds ActiveStatus char codes, so INACTIVE's code is written
                // as a string; row 0 becomes INACTIVE.
                ps.setString(1, ActiveStatus.INACTIVE.getCharCode().toString());
                ps.setInt(2, 0);
                assertEquals(1, DbUtil.executeUpdate(ps));
            }

            BatchReader all = new BatchReader(10);
            assertSame(Continue.CONTINUE, DbUtil.performQuery(conn, "SELECT * FROM batch ORDER BY id", all));
            assertEquals(4, all.batches.size());
            Batch first = all.batches.get(0);
            assertEquals("a'b.txt", first.filename);
            assertSame(ActiveStatus.INACTIVE, first.active);
            assertEquals(Timestamp.valueOf("2024-01-01 12:00:00"), first.loaded);

            BatchReader two = new BatchReader(2);
            assertSame(Continue.STOP, DbUtil.performQuery(conn, "SELECT * FROM batch ORDER BY id", two));
            assertEquals(2, two.batches.size());

            // Only the CREATED row of a'b.txt is left once row 0 is INACTIVE.
            BatchReader active = new BatchReader(10);
            // The clause is appended straight after the table name, so it must carry its own
            // leading separator and WHERE.
            DbUtil.performQuery(conn, "SELECT * FROM batch" + DbUtil.makeWhereActiveOrCreatedClause("a'b.txt"), active);
            assertEquals(1, active.batches.size());
            assertSame(ActiveStatus.CREATED, active.batches.get(0).active);

            // A column the bean needs is missing: the visitor reports the error and the walk stops.
            BatchReader broken = new BatchReader(10);
            Continue result = DbUtil.performQuery(conn, "SELECT id, filename FROM batch", broken);
            assertFalse(result.shouldContinue);
            assertTrue(result.error instanceof SQLException);
            // No bean is kept, because the error arises before batches.add.
            assertTrue(broken.batches.isEmpty());

            // Invalid SQL is also reported in the returned Continue rather than thrown; the
            // earlier reader is reused here.
            Continue badSql = DbUtil.performQuery(conn, "SELECT nothing FROM batch", all);
            assertTrue(badSql.error instanceof SQLException);
        }
    }

    @Test
    public void nzloadEscaping() {
        assertEquals("plain text ~", DbUtil.escapeCtrlCharsForNzload("plain text ~"));
        // Tab, newline and carriage return become backslash letters, and other control characters
        // become a backslash with three octal digits, so \001 and \037 appear as written.
        assertEquals("a\\tb\\nc\\rd\\001\\037", DbUtil.escapeCtrlCharsForNzload("a\tb\nc\rd\001\037"));
        // Each backslash is doubled so the loader does not read it as the start of an escape.
        assertEquals("C:\\\\dir\\\\f", DbUtil.escapeCtrlCharsForNzload("C:\\dir\\f"));
        // DEL (\177) and é (\351) are written in octal, while the euro sign, beyond that range,
        // passes through unchanged.
        assertEquals("\\177caf\\351 \u20ac", DbUtil.escapeCtrlCharsForNzload("\177caf\u00e9 \u20ac"));
    }

    @Test
    public void errorMessages() {
        SQLException crazy = new SQLException("Driver has gone crazy");
        try {
            // The "Driver has gone crazy" message is turned into a CrazyDriverException, which
            // carries no SQL.
            DbUtil.checkForCrazyDriverException(crazy, "SELECT 1");
            fail();
        } catch (DbException e) {
            assertTrue(e instanceof CrazyDriverException);
            assertNull(e.getSql());
        }
        try {
            // Any other SQLException becomes a DbException whose message is the original exception
            // text followed by the SQL in parentheses.
            DbUtil.checkForCrazyDriverException(new SQLException("timeout"), "SELECT 1");
            fail();
        } catch (DbException e) {
            assertEquals("java.sql.SQLException: timeout (SQL: SELECT 1)", e.getMessage());
        }
        // A message given to the constructor replaces the cause's message.
        assertEquals("driver lost", new CrazyDriverException(crazy, "driver lost").getMessage());
    }
}
