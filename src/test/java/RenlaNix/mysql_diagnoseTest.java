/*
 * Exercises mysql_diagnose against the test database. It covers creating tables with a chosen
 * engine; adding, reading, changing and indexing columns; and inserting and updating cells. It
 * also covers the per-table extras of checkTable, the mysqlcheck log, dump and restore, and
 * deleting old backups. One shared instance and RecordingLog are built before all tests. Tests
 * that replace diagnose rebuild it with the same settings, so later tests still get a connected
 * instance. Each test drops the tables it uses first, so leftovers from earlier runs do not change
 * the outcome.
 */
package RenlaNix;

import static RenlaNix.TestDatabase.HOST;
import static RenlaNix.TestDatabase.NAME;
import static RenlaNix.TestDatabase.PASSWORD;
import static RenlaNix.TestDatabase.USER;
import static RenlaNix.TestDatabase.column;
import static RenlaNix.TestDatabase.dropTables;
import static RenlaNix.TestDatabase.fieldType;
import static RenlaNix.TestDatabase.update;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenlaNix.TestDatabase.RecordingLog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.Duration;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class mysql_diagnoseTest {
    static RecordingLog log;
    static mysql_diagnose diagnose;

    @BeforeAll
    static void connect() {
        log = new RecordingLog();
        diagnose = new mysql_diagnose(log, HOST, NAME, USER, PASSWORD);
    }

    /**
     * Reads the storage engine of a table in the test schema; get(0) throws when the table does
     * not exist.
     */
    static String engine(String table) throws Exception {
        return column("SELECT ENGINE FROM information_schema.tables WHERE table_schema = ? AND table_name = ?", NAME, table).get(0);
    }

    @Test
    void wrongPasswordFailsEveryMethodWithoutTouchingTheDatabase() throws Exception {
        // Dropped first so the last check can show that the refused instance created nothing.
        dropTables("t_refused");
        RecordingLog refusedLog = new RecordingLog();
        mysql_diagnose refused = new mysql_diagnose(refusedLog, HOST, NAME, USER, "wrong");
        // The failed connection is reported while constructing, and shows in the log's
        // lastMessage.
        assertTrue(refusedLog.lastMessage.contains("MySQL Connection Error"), refusedLog.lastMessage);
        assertFalse(refused.checkInnodbTable("t_refused"));
        assertFalse(refused.checkMyisamTable("t_refused"));
        assertFalse(refused.checkTableField("t_refused", "a", "Int"));
        assertFalse(refused.ensureTableField("t_refused", "a", "Int"));
        assertNull(refused.getTableFieldType("t_refused", "ID"));
        assertFalse(refused.modifyTableField("t_refused", "ID", "Int"));
        assertFalse(refused.addIndexToField("t_refused", "ID"));
        assertFalse(refused.checkCellValue("t_refused", "a", "1", "ID", "1", true));
        assertFalse(refused.updateCellValue("t_refused", "a", "1", "ID", "1", true));
        assertFalse(refused.backupDatabase(Files.createTempFile("refused", ".sql").toString()));
        assertEquals(List.of(), column("SELECT table_name FROM information_schema.tables WHERE table_schema = ? AND table_name = ?", NAME, "t_refused"));
        // Rebuilds the shared instance with the right password.
        diagnose = new mysql_diagnose(log, HOST, NAME, USER, PASSWORD);
    }

    @Test
    void tablesAreCreatedWithTheirEngineAndExistingOnesKept() throws Exception {
        dropTables("t_inno", "t_myisam");
        assertTrue(diagnose.checkInnodbTable("t_inno"));
        assertTrue(diagnose.checkMyisamTable("t_myisam"));
        assertEquals("InnoDB", engine("t_inno"));
        assertEquals("MyISAM", engine("t_myisam"));
        update("INSERT INTO t_inno (ID) VALUES (?)", 5);
        // A second check on an existing table keeps its rows, so the inserted ID 5 is still there.
        assertTrue(diagnose.checkInnodbTable("t_inno"));
        assertEquals(List.of("5"), column("SELECT ID FROM t_inno"));
    }

    @Test
    void columnsAreAddedTypedModifiedAndIndexed() throws Exception {
        dropTables("t_cols", "t_ensure");
        // checkTableField creates a missing table, as MyISAM, together with the column.
        assertTrue(diagnose.checkTableField("t_cols", "name", "VarChar(20)"));
        assertEquals("MyISAM", engine("t_cols"));
        assertEquals("varchar(20)", diagnose.getTableFieldType("t_cols", "name"));
        // An existing column keeps its type: asking for Int still leaves varchar(20) and returns
        // true.
        assertTrue(diagnose.checkTableField("t_cols", "name", "Int"));
        assertEquals("varchar(20)", diagnose.getTableFieldType("t_cols", "name"));
        assertNull(diagnose.getTableFieldType("t_cols", "missing"));
        assertNull(diagnose.getTableFieldType("t_none", "name"));
        assertTrue(diagnose.modifyTableField("t_cols", "name", "VarChar(60)"));
        assertEquals("varchar(60)", fieldType("t_cols", "name"));
        // An unknown type makes modifyTableField return false.
        assertFalse(diagnose.modifyTableField("t_cols", "name", "NoSuchType"));
        assertTrue(diagnose.addIndexToField("t_cols", "name"));
        // Indexing the same column twice succeeds and still leaves a single index on it.
        assertTrue(diagnose.addIndexToField("t_cols", "name"));
        assertEquals(1, column("SHOW INDEX FROM t_cols WHERE Column_name = ?", "name").size());
        assertTrue(diagnose.ensureTableField("t_ensure", "code", "Int"));
        // Int is reported with its display width, as int(11).
        assertEquals("int(11)", fieldType("t_ensure", "code"));
        assertTrue(diagnose.ensureTableField("t_ensure", "code", "Int"));
    }

    @Test
    void cellsAreInsertedFilledAndOverwrittenOnlyWhenAsked() throws Exception {
        dropTables("t_cells");
        assertTrue(diagnose.checkTableField("t_cells", "k", "VarChar(20)"));
        assertTrue(diagnose.checkTableField("t_cells", "v", "VarChar(20)"));
        // Returns false when no row had the key, after inserting one. The quote in it's checks
        // that the key is stored and matched intact.
        assertFalse(diagnose.checkCellValue("t_cells", "v", "first", "k", "it's", false));
        assertEquals(List.of("first"), column("SELECT v FROM t_cells WHERE k = ?", "it's"));
        // With the row present it returns true, and without overwrite the stored value stays
        // first; asking to overwrite then replaces it.
        assertTrue(diagnose.checkCellValue("t_cells", "v", "second", "k", "it's", false));
        assertEquals(List.of("first"), column("SELECT v FROM t_cells WHERE k = ?", "it's"));
        assertTrue(diagnose.checkCellValue("t_cells", "v", "second", "k", "it's", true));
        assertEquals(List.of("second"), column("SELECT v FROM t_cells WHERE k = ?", "it's"));

        update("INSERT INTO t_cells (k) VALUES (?)", "empty");
        // An empty cell is filled even without overwrite, but a filled cell changes only when
        // overwrite is asked for.
        assertTrue(diagnose.updateCellValue("t_cells", "v", "filled", "k", "empty", false));
        assertEquals(List.of("filled"), column("SELECT v FROM t_cells WHERE k = ?", "empty"));
        assertTrue(diagnose.updateCellValue("t_cells", "v", "kept?", "k", "empty", false));
        assertEquals(List.of("filled"), column("SELECT v FROM t_cells WHERE k = ?", "empty"));
        assertTrue(diagnose.updateCellValue("t_cells", "v", "over", "k", "empty", true));
        assertEquals(List.of("over"), column("SELECT v FROM t_cells WHERE k = ?", "empty"));
        // A key with no row gives false and a log message saying there is no value.
        assertFalse(diagnose.updateCellValue("t_cells", "v", "x", "k", "absent", true));
        assertTrue(log.lastMessage.contains("there is no value"), log.lastMessage);
    }

    @Test
    void checkTableCreatesEveryKnownTableWithItsExtraSteps() throws Exception {
        dropTables("users", "cloud_kiosk");
        // users is made beforehand with 50-character PRI and SEC so that checkTable's change to
        // 200 characters can be seen.
        update("CREATE TABLE users (ID int NOT NULL AUTO_INCREMENT, PRI VarChar(50), SEC VarChar(50), PRIMARY KEY(ID))");
        // Each static field of the TABLE_NAMES class is read as a table name, so every name listed
        // there is created and checked.
        for (Field field : mysql_diagnose$TABLE_NAMES.class.getFields()) {
            if (!Modifier.isStatic(field.getModifiers())) continue;
            String table = (String) field.get(null);
            diagnose.checkTable(table);
            assertEquals(1, column("SELECT table_name FROM information_schema.tables WHERE table_schema = ? AND table_name = ?", NAME, table).size(), table);
        }
        assertEquals("date", fieldType("qnumbers", "TARIH"));
        assertEquals(1, column("SHOW INDEX FROM qnumbers WHERE Column_name = ?", "TARIH").size());
        assertEquals(1, column("SHOW INDEX FROM operators WHERE Column_name = ?", "TARIH").size());
        assertEquals("varchar(200)", fieldType("users", "PRI"));
        assertEquals("varchar(200)", fieldType("users", "SEC"));
        assertEquals("varchar(255)", fieldType("kimlik", "TCKIMLIK"));
        assertEquals("varchar(10000)", fieldType("emails", "mesaj"));

        List<String> licences = column("SELECT licence FROM cloud_kiosk");
        assertEquals(1, licences.size());
        // The licence must be six upper-case letters or digits.
        assertTrue(licences.get(0).matches("[A-Z0-9]{6}"), licences.get(0));
        assertEquals(List.of("1"), column("SELECT kiosk FROM cloud_kiosk"));
        // A second check on the table keeps the existing licence row instead of adding or
        // replacing one.
        diagnose.checkTable("cloud_kiosk");
        assertEquals(licences, column("SELECT licence FROM cloud_kiosk"));
        // a host that gives no log gets its licence row too
        dropTables("cloud_kiosk");
        // A throwaway instance with a null log must still create the table and its licence row.
        new mysql_diagnose(null, HOST, NAME, USER, PASSWORD).checkTable("cloud_kiosk");
        diagnose = new mysql_diagnose(log, HOST, NAME, USER, PASSWORD);
        assertEquals(1, column("SELECT licence FROM cloud_kiosk").size());
    }

    @Test
    void checkAndRepairLogsWhatMysqlcheckPrints() throws Exception {
        // Ensures at least one MyISAM table exists for mysqlcheck to report on.
        assertTrue(diagnose.checkMyisamTable("t_repair"));
        log.lines.clear();
        diagnose.checkAndRepairTables(NAME);
        assertTrue(log.lines.contains("Tables repairing..."), log.lines.toString());
        // Each report line starts with schema.table and ends with that table's status.
        assertTrue(log.lines.stream().anyMatch(l -> l.startsWith(NAME + ".t_repair") && l.endsWith("OK")), log.lines.toString());
    }

    @Test
    void checkAndRepairReadsAReportLongerThanAPipeHolds() throws Exception {
        // 1000 report lines of some 90 bytes each
        String many = NAME + "_many", table = "t".repeat(60);
        update("CREATE DATABASE IF NOT EXISTS " + many);
        try {
            try (Connection c = DriverManager.getConnection("jdbc:mysql://" + HOST + "/" + many, USER, PASSWORD); Statement s = c.createStatement()) {
                for (int i = 0; i < 1000; i++) s.executeUpdate("CREATE TABLE IF NOT EXISTS " + table + i + " (a INT) ENGINE=MyISAM");
            }
            log.lines.clear();
            // The timeout turns a hang while reading the child's output into a test failure
            // instead of a stuck build.
            assertTimeoutPreemptively(Duration.ofSeconds(60), () -> diagnose.checkAndRepairTables(many));
            // 2000 matching lines for 1000 tables is two per table.
            assertEquals(2000, log.lines.stream().filter(l -> l.startsWith(many + "." + table)).count());
        } finally {
            // The extra database is dropped even when the check fails.
            update("DROP DATABASE " + many);
        }
    }

    @Test
    void backupWritesADumpThatRestoresTheDatabase() throws Exception {
        dropTables("t_backup");
        assertTrue(diagnose.checkTableField("t_backup", "v", "VarChar(20)"));
        update("INSERT INTO t_backup (v) VALUES (?)", "saved");
        File dump = File.createTempFile("backup", ".sql");
        assertTrue(diagnose.backupDatabase(dump.getPath()));
        dropTables("t_backup");
        // The dump goes to the mysql client on standard input with no database named on the
        // command line, so the restore depends on the dump naming it.
        Process restore = new ProcessBuilder("mysql", "-h", HOST, "-u", USER, "-p" + PASSWORD)
                .redirectInput(dump).redirectErrorStream(true).start();
        // Expects exit code 0; the merged output of the client becomes the failure message.
        assertEquals(0, restore.waitFor(), new String(restore.getInputStream().readAllBytes()));
        assertEquals(List.of("saved"), column("SELECT v FROM t_backup"));
    }

    @Test
    void cleanOldBackupsDeletesOnlyFilesPastTheInterval() throws Exception {
        // The relative SQLBackUp folder, under the working directory, holds the files
        // cleanOldBackups looks at.
        File folder = new File("SQLBackUp");
        folder.mkdirs();
        File old = new File(folder, "old.sql"), recent = new File(folder, "recent.sql");
        Files.writeString(old.toPath(), "old");
        Files.writeString(recent.toPath(), "recent");
        // Eight days and six days ago lie on either side of the 7-day interval. Eight days is
        // 8*24*3600*1000 = 691200000 ms.
        old.setLastModified(System.currentTimeMillis() - 8L * 24 * 3600 * 1000);
        recent.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        diagnose.cleanOldBackups(7);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }
}
