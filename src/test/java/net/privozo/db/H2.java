package net.privozo.db;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Collections;

/**
 * In-memory H2 as the stand-in for the Netezza-style database the SQL targets.
 */
public final class H2 {

    private H2() {
    }

    public static Connection open() throws Exception {
        return DriverManager.getConnection("jdbc:h2:mem:");
    }

    /** Runs the CREATE TABLE that DbUtil prints, without the DISTRIBUTE ON clause H2 lacks. */
    public static String create(Connection conn, String prefix, DdlBuilder builder) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DbUtil.printPrefixedCreateTable(new PrintStream(out, true, "UTF-8"), prefix,
                Collections.singletonList(builder), false);
        String printed = out.toString("UTF-8");
        DbUtil.executeUpdate(conn, printed.replaceAll("\\s*DISTRIBUTE ON .*\\s*$", ""));
        return printed;
    }
}
