/*
 * Tests read_ini, which reads and writes an INI file under the shared static fileLock. The
 * constructors wait while the file is empty and fail, after at least a second, with a message
 * about more than 100 tries. Every way out of a constructor, including interruption and a missing
 * file, must leave fileLock unheld, and assertLockFree checks this after each scenario. The
 * constructor variants differ in whether they wait and whether the caller already holds the lock.
 */
package AldaTix;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class read_iniTest {

    static Path ini(String content) throws Exception {
        Path file = Files.createTempFile("settings", ".ini");
        Files.writeString(file, content);
        return file;
    }

    static void assertLockFree() {
        // Taking and then releasing the lock leaves it as it was, so the check itself changes no
        // state.
        assertTrue(read_ini.fileLock.tryLock());
        read_ini.fileLock.unlock();
    }

    @Test
    void readsWritesAndRemovesValues() throws Exception {
        // Spaces around the equals sign are trimmed from the value that is read.
        Path file = ini("[printer]\nport = /dev/ttyUSB40\n");
        read_ini settings = new read_ini(file.toString());
        assertEquals("/dev/ttyUSB40", settings.getValue("printer", "port"));
        assertEquals("/dev/ttyUSB40", settings.getValueOrDefault("printer", "port", "none"));
        assertEquals("none", settings.getValueOrDefault("printer", "baud", "none"));
        // A missing option and a missing section both fall back to the default.
        assertEquals("none", settings.getValueOrDefault("display", "port", "none"));
        assertTrue(settings.hasOption("printer", "port"));
        assertFalse(settings.hasOption("printer", "baud"));
        assertFalse(settings.hasOption("display", "port"));

        assertTrue(settings.setValue("printer", "baud", "115200"));
        // setValueUnlocked can create a new section too, and both changes reach the file, as the
        // fresh instance below shows.
        assertTrue(settings.setValueUnlocked("display", "port", "/dev/ttyUSB41"));
        read_ini reread = new read_ini(file.toString(), new SystemLogText("LOGS_ini"));
        assertEquals("115200", reread.getValue("printer", "baud"));
        assertEquals("/dev/ttyUSB41", reread.getValue("display", "port"));
        // removeValue writes through to the file, so a third instance no longer sees the option.
        assertTrue(reread.removeValue("printer", "baud"));
        assertFalse(new read_ini(file.toString()).hasOption("printer", "baud"));
        assertLockFree();
    }

    @Test
    void setValueToFileWritesTheFileNameInTheWorkingFolder() throws Exception {
        Path file = ini("[a]\nb = 1\n");
        // The copy is written to a file with the same name in the working folder, and the original
        // file is left untouched.
        new read_ini(file.toString()).setValueToFile("a", "c", "2");
        File copy = new File(file.getFileName().toString());
        assertTrue(copy.exists());
        assertEquals("2", new read_ini(copy.getPath()).getValue("a", "c"));
        assertFalse(new read_ini(file.toString()).hasOption("a", "c"));
        copy.delete();
    }

    @Test
    void emptyFileIsWaitedForThenRefused() throws Exception {
        Path empty = ini("");
        long start = System.currentTimeMillis();
        Exception refused = assertThrows(Exception.class, () -> new read_ini(empty.toString()));
        assertTrue(refused.getMessage().contains("try over 100 times"));
        // The refusal comes only after at least one second of retries.
        assertTrue(System.currentTimeMillis() - start >= 1000);
        assertThrows(Exception.class, () -> new read_ini(empty.toString(), new SystemLogText("LOGS_ini")));
        assertLockFree();

        // A writer that fills the file 200 ms later lets the waiting constructor succeed instead
        // of failing.
        Thread writer = new Thread(() -> {
            try {
                Thread.sleep(200);
                Files.writeString(empty, "[late]\nvalue = 1\n");
            } catch (Exception ignored) {
            }
        });
        writer.start();
        assertEquals("1", new read_ini(empty.toString()).getValue("late", "value"));
        writer.join();
    }

    @Test
    void noWaitAndAlreadyLockedVariants() throws Exception {
        Path empty = ini("");
        // With false the constructor does not wait on the empty file and is ready at once, and
        // setValue can then create the first section.
        read_ini noWait = new read_ini(empty.toString(), false);
        assertTrue(noWait.iniReady);
        assertTrue(noWait.setValue("s", "k", "v"));
        assertEquals("v", new read_ini(empty.toString(), true).getValue("s", "k"));

        // The three-argument form with true is for a caller that already holds fileLock. It must
        // leave the lock held, so only the finally block frees it.
        read_ini.fileLock.lock();
        try {
            read_ini locked = new read_ini(empty.toString(), true, true);
            assertTrue(locked.setValueUnlocked("s", "k", "w"));
            assertTrue(((java.util.concurrent.locks.ReentrantLock) read_ini.fileLock).isHeldByCurrentThread());
        } finally {
            read_ini.fileLock.unlock();
        }
        // With false, the same constructor takes and releases the lock itself.
        assertEquals("w", new read_ini(empty.toString(), true, false).getValue("s", "k"));
        assertLockFree();
    }

    @Test
    void interruptedWaitReleasesTheLock() throws Exception {
        String empty = ini("").toString();
        for (Executable constructor : List.<Executable>of(() -> new read_ini(empty), () -> new read_ini(empty, new SystemLogText("LOGS_ini")),
                () -> new read_ini(empty, true), () -> new read_ini(empty, true, false))) {
            // Setting the interrupt flag before each call makes the empty-file wait throw at once,
            // and the flag is set again for each constructor in turn.
            Thread.currentThread().interrupt();
            Exception interrupted = assertThrows(Exception.class, constructor);
            assertTrue(interrupted.getMessage().contains("wait file empty thread Exception"), interrupted.getMessage());
            assertFalse(((ReentrantLock) read_ini.fileLock).isLocked());
        }
    }

    @Test
    void missingFileFailsAndReleasesTheLock() {
        // A missing file fails at once with a File IO Exception message instead of waiting.
        Exception missing = assertThrows(Exception.class, () -> new read_ini("/no/such/settings.ini"));
        assertTrue(missing.getMessage().startsWith("File IO Exception"), missing.getMessage());
        assertLockFree();
    }
}
