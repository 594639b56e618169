package net.privozo.db.batch;

public interface SampleRecord {
    /**
     * Returns batch Id number
     * 
     * @return Batch id
     */
    Integer getBatchId();
    /**
     * Boxed Integer, like getBatchId, so an implementation may return null.
     */
    Integer getRecordNumber();
}
