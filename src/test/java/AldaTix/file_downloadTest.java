/*
 * Runs file_download against a local FileServer and a RecordingLog that keeps the last logged
 * message. The tests cover downloads, remote size, existence and modify-time queries, names that
 * would leave the target folder, and free-space checks. The server and the log are created once
 * for the class and shared by every test, so log.lastMessage reflects whichever call logged last.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenlaNix.TestDatabase.RecordingLog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class file_downloadTest {
    static FileServer server;
    static RecordingLog log;

    @BeforeAll
    static void start() throws Exception {
        server = new FileServer("ticket data".getBytes());
        log = new RecordingLog();
        file_download.setLogText(log);
    }

    @AfterAll
    static void stop() {
        server.close();
    }

    @Test
    void downloadsANamedFileIntoTheFolder() throws Exception {
        Path folder = Files.createTempDirectory("dl");
        // downloadFromUrl takes the file name from the last URL segment and percent-decodes it, so
        // new%20ticket.txt is saved as "new ticket.txt".
        assertTrue(file_download.downloadFromUrl(server.url("/files/new%20ticket.txt"), folder.toString()));
        assertArrayEquals(server.content, Files.readAllBytes(folder.resolve("new ticket.txt")));
        // downloadFile ignores the name in the URL and saves under the name it is given.
        assertTrue(file_download.downloadFile(server.url("/files/x"), "copy.txt", folder.toString()));
        assertArrayEquals(server.content, Files.readAllBytes(folder.resolve("copy.txt")));
    }

    @Test
    void remoteFacts() throws Exception {
        assertTrue(file_download.urlExists(server.url("/files/a.txt")));
        // A path outside /files/ gets a 404 and counts as missing; an empty URL gives false rather
        // than an exception.
        assertFalse(file_download.urlExists(server.url("/other/a.txt")));
        assertFalse(file_download.urlExists(""));
        assertEquals(server.content.length, file_download.getRemoteFileSize(server.url("/files/a.txt")));
        // The header text is parsed with an English-locale date pattern, and remoteFileModifyTime
        // must return an equal Date; a 404 gives null.
        assertEquals(new SimpleDateFormat("E, d MMM yyyy HH:mm:ss Z", Locale.ENGLISH).parse(FileServer.LAST_MODIFIED),
                file_download.remoteFileModifyTime(server.url("/files/a.txt")));
        assertNull(file_download.remoteFileModifyTime(server.url("/other/a.txt")));
    }

    @Test
    void refusesNamesThatLeaveTheFolderAndMissingFiles() throws Exception {
        Path folder = Files.createTempDirectory("dl");
        // A name whose .. resolves outside the folder is refused before any bytes are written, and
        // the refusal is logged.
        assertFalse(file_download.downloadFile(server.url("/files/x"), "../escaped.txt", folder.toString()));
        assertFalse(Files.exists(folder.resolveSibling("escaped.txt")));
        assertTrue(log.lastMessage.contains("outside of download folder"), log.lastMessage);
        assertFalse(file_download.downloadFromUrl(server.url("/other/a.txt"), folder.toString()));
        // A URL ending in a slash has no file name to save under, so it fails even though the
        // server answers 200.
        assertFalse(file_download.downloadFromUrl(server.url("/files/"), folder.toString()));
        // a failed size request gives 0, not the error page's length, and no file is created
        assertEquals(0, file_download.getRemoteFileSize(server.url("/other/a.txt")));
        // The four-argument form with null as its last argument also fails cleanly on a 404 and
        // leaves no partial file.
        assertFalse(file_download.downloadFile(server.url("/other/a.txt"), "missing.txt", folder.toString(), null));
        assertFalse(Files.exists(folder.resolve("missing.txt")));
    }

    @Test
    void spaceAndPathPrefix() {
        String here = new File(".").getAbsolutePath();
        // Zero bytes always fit, while a request of Integer.MAX_VALUE is expected to exceed what
        // the working folder's partition has free.
        assertTrue(file_download.hasEnoughSpace(here, 0));
        assertFalse(file_download.hasEnoughSpace(here, Integer.MAX_VALUE));
        // without mytv.ini in the working folder there is no partition to measure
        assertFalse(file_download.hasEnoughSpace());
        // The prefix is the folder name with a trailing slash, the same shape as
        // FileFolder.toFolderPath.
        assertEquals("downloads/", file_download.getOsPathPrefix("downloads"));
    }
}
