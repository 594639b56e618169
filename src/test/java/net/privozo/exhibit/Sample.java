/*
 * A test record type whose annotated fields serve two readers. The Persist names drive table
 * creation, inserts, updates and reading rows back, and the ExhibitColumn labels and orders drive
 * the exhibit output. loadFromH2 inserts two records into H2 through the DDL builder and updates
 * each one. It then reads them back through Persist-based field setters in record_number order.
 */
package net.privozo.exhibit;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import net.privozo.db.DbUtil;
import net.privozo.db.DdlBuilder;
import net.privozo.db.H2;
import net.privozo.db.batch.ActiveStatus;
import net.privozo.db.batch.SampleRecord;
import net.privozo.reflect.FieldSetter;
import net.privozo.reflect.Persist;
import net.privozo.reflect.StringLength;
import net.privozo.util.Continue;

/** A persisted, exhibited sample record, as the exhibit and reflect tests show it. */
public class Sample implements SampleRecord {
    /**
     * batch_id and record_number are both marked pk, so together they form the key.
     */
    @Persist(value = "batch_id", pk = true) @ExhibitColumn("Batch")
    private Integer batchId;
    @Persist(value = "record_number", pk = true) @ExhibitColumn(value = "Record", order = 1)
    private Integer recordNumber;
    @Persist("name") @StringLength(max = 30) @ExhibitColumn(value = "Name", order = 2)
    private String name;
    @Persist("taken") @ExhibitColumn(value = "Taken", order = 3)
    private Timestamp taken;
    /**
     * The only column marked expert.
     */
    @Persist("status") @ExhibitColumn(value = "Status", order = 4, expert = true)
    private ActiveStatus status;

    public Integer getBatchId() { return batchId; }
    public void setBatchId(Integer batchId) { this.batchId = batchId; }
    public Integer getRecordNumber() { return recordNumber; }
    public void setRecordNumber(Integer recordNumber) { this.recordNumber = recordNumber; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public Timestamp getTaken() { return taken; }
    public void setTaken(Timestamp taken) { this.taken = taken; }
    public ActiveStatus getStatus() { return status; }
    public void setStatus(ActiveStatus status) { this.status = status; }

    /**
     * A computed column with no backing field or Persist mapping.
     */
    @ExhibitColumn(value = "Summary", order = 5)
    public String getSummary() {
        return name + " (" + status + ")";
    }

    /** Creates the table in H2, inserts two samples, renames the second and reads both back. */
    public static List<Sample> loadFromH2() throws Exception {
        try (Connection conn = H2.open()) {
            // The table SAMPLE is built from Sample's Persist fields.
            DdlBuilder builder = new DdlBuilder("SAMPLE", Sample.class, "batch_id");
            H2.create(conn, null, builder);
            for (int i = 1; i <= 2; i++) {
                Sample s = new Sample();
                s.batchId = 7;
                s.recordNumber = i;
                s.name = "first";
                // i is spliced into the timestamp text as a single digit, so the loop bound must
                // stay below 10 for the text to parse.
                s.taken = Timestamp.valueOf("2024-01-0" + i + " 03:04:05");
                s.status = i == 1 ? ActiveStatus.ACTIVE : ActiveStatus.CREATED;
                DbUtil.executeUpdate(conn, builder.getInsertCommand(null, s));
                // The name is changed after the insert, so the values read back show the update
                // took effect: record 2 returns with the quote and tag text.
                s.name = i == 1 ? "first" : "O\"Brien </b>";
                DbUtil.executeUpdate(conn, builder.getUpdateCommand(null, s));
            }
            // The setters are built once and reused for every row.
            final FieldSetter[] setters = FieldSetter.getFieldSettersUsingPersist(Sample.class);
            final List<Sample> samples = new ArrayList<Sample>();
            // Each row fills a new Sample. A SQLException is returned as Continue.error instead of
            // being thrown from the callback, and it surfaces in result.error below.
            Continue result = DbUtil.performQuery(conn, "SELECT * FROM SAMPLE ORDER BY record_number", (rs, n) -> {
                Sample s = new Sample();
                try {
                    FieldSetter.initialiseObject(s, rs, setters);
                } catch (SQLException e) {
                    return Continue.error(e);
                }
                samples.add(s);
                return Continue.CONTINUE;
            });
            // Turns a row failure recorded in the result into a thrown exception.
            if (result.error != null) {
                throw new Exception(result.error);
            }
            return samples;
        }
    }
}
