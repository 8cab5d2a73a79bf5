/*
 * Gives the tests one route to the database. The connection settings are resolved once when the
 * class loads. Each helper opens and closes a fresh connection of its own, so calls share no
 * state. The helpers drop tables, run a parameterised query or update, and read a column's type.
 * RecordingLog keeps each shown or written message in a list while still passing it on to its
 * parent.
 */
package RenlaNix;

import AldaTix.SystemLogText;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * The MariaDB server the tests use, from BIFRA_DB_HOST, BIFRA_DB_NAME, BIFRA_DB_USER and
 * BIFRA_DB_PASSWORD (system properties of the same names win), all on this machine.
 */
public class TestDatabase {
    public static final String HOST = setting("BIFRA_DB_HOST", "localhost");
    public static final String NAME = setting("BIFRA_DB_NAME", "bifra_test");
    public static final String USER = setting("BIFRA_DB_USER", "bifra");
    public static final String PASSWORD = setting("BIFRA_DB_PASSWORD", "bifra_pass");

    /**
     * A system property wins over the environment variable, which wins over the fallback. For
     * example, with neither set, BIFRA_DB_HOST resolves to localhost.
     */
    static String setting(String name, String fallback) {
        return System.getProperty(name, System.getenv().getOrDefault(name, fallback));
    }

    public static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + NAME, USER, PASSWORD);
    }

    public static void dropTables(String... tables) throws Exception {
        try (Connection c = connect(); Statement s = c.createStatement()) {
            // Table names cannot be bound as parameters, so each is pasted in backticks. IF EXISTS
            // makes an absent table no error.
            for (String table : tables) s.executeUpdate("DROP TABLE IF EXISTS `" + table + "`");
        }
    }

    /** The first column of every row the query gives, as text. */
    public static List<String> column(String sql, Object... values) throws Exception {
        List<String> result = new ArrayList<String>();
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
            // Values bind to the placeholders in order, starting at JDBC index 1.
            for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
            try (ResultSet rs = s.executeQuery()) {
                while (rs.next()) result.add(rs.getString(1));
            }
        }
        return result;
    }

    public static void update(String sql, Object... values) throws Exception {
        try (Connection c = connect(); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < values.length; i++) s.setObject(i + 1, values[i]);
            s.executeUpdate();
        }
    }

    public static String fieldType(String table, String field) throws Exception {
        List<String> types = column("SELECT COLUMN_TYPE FROM information_schema.columns WHERE table_schema = ? AND table_name = ? AND column_name = ?", NAME, table, field);
        // An absent table or column gives an empty result and so null, not an exception.
        return types.isEmpty() ? null : types.get(0);
    }

    /** A log that also keeps every line shown or written, for the tests to read. */
    public static class RecordingLog extends SystemLogText {
        /**
         * Both overrides append to this list and nothing here clears it, so tests clear it
         * themselves before a check.
         */
        public final List<String> lines = new ArrayList<String>();

        @Override
        public void showLog(String message) {
            lines.add(message);
            super.showLog(message);
        }

        @Override
        public void writeLog(String message) {
            lines.add(message);
            super.writeLog(message);
        }
    }
}
