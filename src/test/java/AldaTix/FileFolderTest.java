/*
 * Exercises FileFolder and Replace against the real file system. It covers folders and files made
 * relative to the working folder, two fixed absolute Linux paths, and a first-match line
 * replacement in a temp file. ff_check/inner and ff_made are never removed, so every assertion
 * here must also hold when the test is run again over the folders an earlier run left behind.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.junit.jupiter.api.Test;

class FileFolderTest {

    @Test
    void foldersAndFilesUnderTheWorkingFolder() throws Exception {
        FileFolder.checkFolder("ff_check/inner");
        assertTrue(new File("ff_check/inner").isDirectory());
        // A second call on a folder that already exists must not throw.
        FileFolder.checkFolder("ff_check/inner");
        FileFolder.makeDirectory("ff_made");
        assertTrue(new File("ff_made").isDirectory());
        // A bare folder name gets a trailing slash appended.
        assertEquals("logs/", FileFolder.toFolderPath("logs"));

        Files.writeString(Paths.get("ff_check/a.txt"), "a");
        assertTrue(FileFolder.isFileExists("ff_check/a.txt"));
        // A folder does not count as a file here.
        assertFalse(FileFolder.isFileExists("ff_check/inner"));
        assertFalse(FileFolder.isFileExists("ff_check/none.txt"));
        // The array holds only a.txt although ff_check also contains the inner folder, so listing
        // returns plain files and skips subfolders.
        assertArrayEquals(new File[] {new File("ff_check/a.txt")}, FileFolder.listFilesInDirectory("ff_check"));
        assertEquals(0, FileFolder.listFilesInDirectory("ff_made").length);
        // A missing folder or a plain file gives null rather than an empty array, so callers must
        // check for null before reading length.
        assertNull(FileFolder.listFilesInDirectory("ff_none"));
        assertNull(FileFolder.listFilesInDirectory("ff_check/a.txt"));
        // Deletion reports true once, then false when nothing is left to delete.
        assertTrue(FileFolder.deleteFile("ff_check/a.txt"));
        assertFalse(FileFolder.deleteFile("ff_check/a.txt"));
    }

    @Test
    void fixedLinuxPaths() throws Exception {
        // The web root is a constant. The backup path is empty while the jar is absent and names
        // the jar once it exists, so the test creates the jar and its folder only when missing and
        // the finally block removes only what this test created.
        assertEquals("/var/www/", FileFolder.getWebRootPath());
        Path jar = Paths.get("/home/appuser/QueueApp_B2/QueueApp_Backup_All.jar");
        boolean existed = Files.exists(jar);
        if (!existed) {
            assertEquals("", FileFolder.getBackupApplicationPath());
            Files.createDirectories(jar.getParent());
            Files.writeString(jar, "jar");
        }
        try {
            assertTrue(FileFolder.getBackupApplicationPath().endsWith("QueueApp_Backup_All.jar"));
        } finally {
            if (!existed) {
                Files.delete(jar);
                Files.delete(jar.getParent());
            }
        }
    }

    @Test
    void replaceLineChangesOnlyTheFirstMatch() throws Exception {
        Path file = Files.createTempFile("replace", ".txt");
        Files.write(file, List.of("port=1", "baud=9600", "port=2"));
        // Only the first line starting with the key is changed, and the whole line is replaced, so
        // port=1 becomes port=40 while the later port=2 stays.
        assertTrue(Replace.replaceLine(file.toString(), "port=", "port=40"));
        assertEquals(List.of("port=40", "baud=9600", "port=2"), Files.readAllLines(file));
        // A key with no match still returns true and leaves the file as it was; only a path that
        // cannot be read gives false.
        assertTrue(Replace.replaceLine(file.toString(), "none=", "x"));
        assertEquals(List.of("port=40", "baud=9600", "port=2"), Files.readAllLines(file));
        assertFalse(Replace.replaceLine("/no/such/file.txt", "a", "b"));
    }
}
