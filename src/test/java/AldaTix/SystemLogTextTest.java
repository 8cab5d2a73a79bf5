/*
 * Checks how SystemLogText lays out its files: one log file per day named after the current date,
 * and a separate ERRORS.txt that collects errors with a date prefix. It also checks that logging
 * switches to a new file when the day changes and that cleanup by age keeps the right files. Each
 * test logs into a fresh folder from folder(), so files from other tests or earlier runs never mix
 * in.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import TimeLibrary.DateTime;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class SystemLogTextTest {

    /** A folder of its own for each run. */
    static String folder(String name) {
        // The nanoTime suffix gives each call a new folder name, so no earlier files are found
        // there.
        return name + "_" + System.nanoTime();
    }

    static List<String> lines(Path file) throws Exception {
        return Files.readAllLines(file);
    }

    @Test
    void writesTheDailyFileAndErrorsFile() throws Exception {
        String folder = folder("LOGS_daily");
        SystemLogText log = new SystemLogText(folder);
        Path daily = Paths.get(folder, DateTime.getCurrentDate() + ".txt");
        // The constructor itself creates today's file before anything is logged.
        assertTrue(Files.exists(daily));
        log.logInfo("info line");
        // Seven calls are made but only four lines are expected: logMessage with false, debugLog
        // with false and showLog reach the console side only.
        log.logMessage("shown only", false);
        log.logMessage("written", true);
        log.debugLog(false, "no debug");
        log.debugLog(true, "debug line");
        log.showLog("shown too");
        log.logError("broken");
        assertEquals("ERROR:broken", log.lastMessage);
        List<String> written = lines(daily);
        assertEquals(4, written.size(), written.toString());
        // Each line starts with an HH:mm:ss.SSS time and " - ", followed by the prefix that the
        // logging method adds.
        assertTrue(written.get(0).matches("\\d\\d:\\d\\d:\\d\\d\\.\\d{3} - INFO:info line"), written.get(0));
        assertTrue(written.get(1).endsWith(" - written"));
        assertTrue(written.get(2).endsWith(" - Debug: debug line"));
        assertTrue(written.get(3).endsWith(" - ERROR:broken"));
        List<String> errors = lines(Paths.get(folder, "ERRORS.txt"));
        // ERRORS.txt lines also carry the date, because that one file spans many days.
        assertTrue(errors.get(0).startsWith(DateTime.getCurrentDate() + " "), errors.get(0));
        assertTrue(errors.get(0).endsWith(" - ERROR:broken"));
    }

    @Test
    void aNewDayOpensANewFile() throws Exception {
        String folder = folder("LOGS_day");
        SystemLogText log = new SystemLogText(folder);
        assertTrue(log.isLogFileCurrent());
        // Pointing currentLogPath at a past date simulates midnight passing. writeLog notices the
        // stale path and switches to today's file, so the old-dated file is never created.
        log.currentLogPath = folder + "/2000-01-01.txt";
        assertFalse(log.isLogFileCurrent());
        log.writeLog("after midnight");
        assertTrue(log.isLogFileCurrent());
        assertFalse(new File(folder + "/2000-01-01.txt").exists());
        assertTrue(lines(Paths.get(log.currentLogPath)).get(0).endsWith("after midnight"));
    }

    @Test
    void deleteOldLogsKeepsErrorsAndNewerFiles() throws Exception {
        String folder = folder("LOGS_old");
        SystemLogText log = new SystemLogText(folder);
        log.logError("kept");
        File old = new File(folder + "/2000-01-01.txt"), errors = new File(folder + "/ERRORS.txt");
        Files.writeString(old.toPath(), "old");
        long eightDaysAgo = System.currentTimeMillis() - 8L * 24 * 3600 * 1000;
        old.setLastModified(eightDaysAgo);
        errors.setLastModified(eightDaysAgo);
        // Files older than 7 days are removed, except ERRORS.txt, which was made just as old, and
        // today's file.
        log.deleteOldLogs(7);
        assertFalse(old.exists());
        assertTrue(errors.exists());
        assertTrue(new File(log.currentLogPath).exists());
    }
}
