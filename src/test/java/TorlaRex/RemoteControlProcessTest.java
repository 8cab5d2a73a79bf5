/*
 * Runs a remote-control example as a separate Java process on a free port and drives its BackUp,
 * Restore and Close commands through SocketClient. It checks the replies, the process's exit and
 * the arguments the backup application was started with. Before all tests, a jar is written at the
 * fixed application path from a class on the test class path, and each folder or file made for it
 * is remembered in made. After all tests they are deleted, newest first. start, send,
 * takeBackupRecord and assertServerEnded share the static server, port and folder, so each test
 * calls start before sending.
 */
package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenmeRix.SocketClient;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * BackUp, Restore and Close end the server process, so each runs against the README's example
 * started in a process of its own.
 */
class RemoteControlProcessTest {
    static final Path JAR = Paths.get("/home/appuser/QueueApp/QueueApp_Backup_All.jar");
    static final Path WEB_ROOT = Paths.get(AldaTix.FileFolder.getWebRootPath());
    /**
     * Newest entries go first, so deleting in list order removes files and inner folders before
     * their parents.
     */
    static final List<Path> made = new ArrayList<Path>();

    /** Creates what is missing of the path's folders and remembers it, to remove it afterwards. */
    static void make(Path folder) throws Exception {
        // Recursion stops at an existing ancestor, or at the root whose parent is null, and
        // folders are then created from the top down. Making /a/b/c when only /a exists creates
        // /a/b, then /a/b/c, and leaves made as [c, b].
        if (folder == null || Files.exists(folder)) return;
        make(folder.getParent());
        Files.createDirectory(folder);
        made.add(0, folder);
    }

    @BeforeAll
    static void placeTheBackupApplication() throws Exception {
        // Stops when a file is already at the jar path, since the test would overwrite it and
        // later delete it.
        if (Files.exists(JAR)) throw new IllegalStateException(JAR + " exists already; this test would replace it");
        make(JAR.getParent());
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, "standin.backup.BackupApp");
        try (JarOutputStream jar = new JarOutputStream(Files.newOutputStream(JAR), manifest);
             InputStream app = RemoteControlProcessTest.class.getResourceAsStream("/standin/backup/BackupApp.class")) {
            jar.putNextEntry(new JarEntry("standin/backup/BackupApp.class"));
            app.transferTo(jar);
        }
        made.add(0, JAR);
        make(WEB_ROOT);
    }

    @AfterAll
    static void removeWhatWasMade() throws Exception {
        for (Path path : made) Files.deleteIfExists(path);
    }

    static Process server;
    static int port;
    static File folder;

    static void start(String name) throws Exception {
        // Binding port 0 yields a free port, which is released at once so the child process can
        // listen on it.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        String basedir = System.getProperty("basedir", "../..");
        folder = Files.createTempDirectory("host").toFile();
        // The child runs the example source file directly, with the same Java and class path. Its
        // working directory is a fresh temporary folder, and all its output is merged into
        // host.out there.
        server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("surefire.test.class.path", System.getProperty("java.class.path")),
                basedir + "/examples/RemoteControlHost.java", "" + port, name)
                .directory(folder).redirectErrorStream(true).redirectOutput(new File(folder, "host.out")).start();
        // Polls Alive up to 200 times, 100 ms apart (about 20 s), until the example answers
        // Success.
        for (int i = 0; i < 200; i++) {
            if (send("Alive").equals("Success")) return;
            Thread.sleep(100);
        }
        throw new IllegalStateException("example did not start");
    }

    static String send(String line) {
        // Uses a 3 s timeout; an empty string comes back when nothing answers.
        return SocketClient.sendAndReceive("localhost", port, line, 3000, null);
    }

    static String takeBackupRecord() throws Exception {
        Path record = RemoteControlServerTest.STAND_INS.resolve("backup-app.log");
        // Waits up to 100 * 100 ms = 10 s for the record. It is deleted after reading, so the next
        // call waits for a fresh one.
        for (int i = 0; i < 100 && !Files.exists(record); i++) Thread.sleep(100);
        String text = Files.readString(record).trim();
        Files.delete(record);
        return text;
    }

    static void assertServerEnded() throws Exception {
        // The process must end within 10 s and exit with code 0.
        assertTrue(server.waitFor(10, TimeUnit.SECONDS));
        assertEquals(0, server.exitValue());
    }

    @Test
    void backupStartsTheBackupApplicationThenEndsTheServer() throws Exception {
        Path backup = WEB_ROOT.resolve("backup");
        start("Qsmart_NexT");
        assertEquals("Error:Backup path not found", send("BackUp#user#pass"));
        // With two fields the reply is about the arguments, even though the backup folder is still
        // missing.
        assertEquals("Error:Missed arguments", send("BackUp#user"));
        make(backup);
        // The jar is moved aside to get the not-found reply, then moved back in finally so later
        // sends and tests find it.
        Files.move(JAR, JAR.resolveSibling("away.jar"));
        try {
            assertEquals("Error:Backup application not found", send("BackUp#user#pass"));
        } finally {
            Files.move(JAR.resolveSibling("away.jar"), JAR);
        }
        // Current time rounded down to whole seconds, since the folder name carries seconds only;
        // 1234567 ms becomes 1234000.
        long sent = System.currentTimeMillis() / 1000 * 1000;
        assertEquals("Backup started", send("BackUp#user#pass"));
        assertServerEnded();
        // The record is tab-separated: mode, target path, user and password.
        String[] args = takeBackupRecord().split("\t");
        assertEquals("backup", args[0]);
        assertTrue(args[1].matches(backup.toRealPath() + "/backup_\\d{8}_\\d{6}"), args[1]);
        // day, month, calendar year, hours, minutes, seconds of the moment it started
        long named = new SimpleDateFormat("ddMMyyyy_HHmmss").parse(args[1].substring(args[1].length() - 15)).getTime();
        assertTrue(named >= sent && named <= System.currentTimeMillis(), args[1]);
        assertEquals(List.of("user", "pass"), List.of(args[2], args[3]));
        // the database credentials stay out of the host's log and output
        try (java.util.stream.Stream<Path> files = Files.walk(folder.toPath())) {
            // Searches every regular file the host wrote in its working folder, host.out included,
            // for the joined credentials.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator)
                assertTrue(!Files.readString(file).contains("user#pass"), file.toString());
        }

        start("Other");
        // Another application name makes both commands refuse, and Close then ends the server
        // normally.
        assertEquals("Error:Backup is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut", send("BackUp#user#pass"));
        assertEquals("Error:Restore is supported by Qsmart_NexT, Qsmart_B2 or Qsmart_CheckOut", send("Restore#r.sql#user#pass"));
        assertEquals("Close command success", send("Close"));
        assertServerEnded();
    }

    @Test
    void restoreStartsTheBackupApplicationWithTheFileThenEndsTheServer() throws Exception {
        Path dump = WEB_ROOT.resolve("restore_test.sql");
        start("Qsmart_B2");
        // The file name is looked up under the web root, and the missing name appears in the
        // error.
        assertEquals("Error:Backup file not found restore_test.sql", send("Restore#restore_test.sql#user#pass"));
        assertEquals("Error:Missed arguments", send("Restore#restore_test.sql#user"));
        Files.writeString(dump, "-- dump");
        // Registered so the dump is deleted after all tests.
        made.add(0, dump);
        assertEquals("Restore started", send("Restore#restore_test.sql#user#pass"));
        assertServerEnded();
        // Restore passes the real path of the dump, then the credentials.
        assertEquals("restore\t" + dump.toRealPath() + "\tuser\tpass", takeBackupRecord());
    }
}
