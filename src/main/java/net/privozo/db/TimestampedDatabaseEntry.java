package net.privozo.db;

import java.sql.Timestamp;

/**
 * Optimistically-locked database columns should be stored and used in the primary
 * key on UPDATE statements.
 *
 */
public abstract class TimestampedDatabaseEntry {

	private Timestamp originalTimestamp;

	/**
	 * Method to set the database timestamp on an entry. The database's timestamp will
	 * need to be read prior to updating the entry.
	 */
	public static void setOriginalTimestamp(TimestampedDatabaseEntry entry, Timestamp databaseTimestamp) {
		// The incoming value is copied, so later changes to the caller's Timestamp do not affect
		// the entry.
		entry.originalTimestamp = new Timestamp(databaseTimestamp.getTime());
	}

	public Timestamp getOriginalTimestamp() {
		// Throws NullPointerException if no timestamp was ever set.
		return new Timestamp(originalTimestamp.getTime());
	}
}
