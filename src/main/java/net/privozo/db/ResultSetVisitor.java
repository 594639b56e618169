package net.privozo.db;

import java.sql.ResultSet;

import net.privozo.util.Continue;

/**
 * Defines the interface used to visit the rows of a ResultSet
 */
public interface ResultSetVisitor {

	/**
	 * Invoked to process the result from the current ResultSet row.
	 *
     * @param rs The ResultSet to be visited
     * @param recordNumber The row number for the ResultSet being visited
	 * @return The return value indicates whether or not visiting can continue
	 */
	Continue visit(ResultSet rs, int recordNumber);
}
