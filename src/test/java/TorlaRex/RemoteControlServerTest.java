package TorlaRex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.SystemLogText;
import AlreNex.SerialStandIns;
import RenmeRix.SocketClient;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The server started in this JVM as the README's example starts it; commands that end the
 *  server process are in RemoteControlProcessTest. */
class RemoteControlServerTest {
    static final Path STAND_INS = SerialStandIns.DIR;
    static int port;
    static SystemLogText log;

    @BeforeAll
    static void startServer() throws Exception {
        // Binding port 0 lets the system choose a free port, and the socket closes again before
        // the server binds that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        log = new SystemLogText();
        // These static settings are set before the server is constructed, and every test in this
        // class shares them.
        RemoteControlServer.logger = log;
        RemoteControlServer.serverName = "Qsmart_NexT";
        RemoteControlServer.logLevel = 2000;
        new RemoteControlServer(port).start();
    }

    static String send(String line) {
        // Waits up to 3000 ms for the answer line.
        return SocketClient.sendAndReceive("localhost", port, line, 3000, log);
    }

    /** What a stand-in recorded since the last call, as text or, for the printer, as hex. */
    static String take(String record) throws Exception {
        Thread.sleep(300);
        Path file = STAND_INS.resolve(record);
        if (!Files.exists(file)) return "";
        byte[] bytes = Files.readAllBytes(file);
        // Deleting the record after reading it limits the next call to newer bytes; a record that
        // does not exist reads as an empty string.
        Files.delete(file);
        return record.endsWith(".bin") ? SerialStandIns.hex(bytes) : new String(bytes).trim();
    }

    /**
     * Sends a printer command until the printer's record passes the check, at most ten times: the
     * server disconnects at once, and closing a pty purges what socat has not read yet, which a
     * serial line with a real printer drains first.
     */
    static String print(String command, Predicate<String> check) throws Exception {
        String record;
        int tries = 0;
        do {
            // no answer comes on success, so wait only a second for the connection to close
            SocketClient.sendAndReceive("localhost", port, command, 1000, log);
            record = take("printer.bin");
        } while (!check.test(record) && ++tries < 10);
        // tries starts at 0 and stops the loop when it reaches 10, so there are at most ten sends;
        // the last record is returned even if the check still fails, so the caller's assertion
        // shows what arrived.
        return record;
    }

    @Test
    void aliveAnswersSuccess() {
        assertEquals("Success", send("Alive"));
    }

    @Test
    void listComPortsAnswersTheListedPorts() {
        String answer = send("ListComPorts");
        assertTrue(answer.startsWith("Success:#"), answer);
        assertTrue(List.of(answer.split("#")).containsAll(List.of("/dev/ttyUSB40", "/dev/ttyUSB41")), answer);
    }

    @Test
    void printerCommandsReachThePrinter() throws Exception {
        // Drops bytes that earlier tests left in the printer record.
        take("printer.bin");
        Files.writeString(STAND_INS.resolve("printer.status"), "70");
        try {
            assertTrue(send("PrinterStatus#/dev/ttyUSB40").contains("\"paper_error\":\"true\""));
            assertTrue(send("ECSPOSPrinterStatus#/dev/ttyUSB40").contains("\"paper_detected_out\":\"true\""));
        } finally {
            // Deleted even when an assertion fails, so later tests do not see this status.
            Files.delete(STAND_INS.resolve("printer.status"));
        }
        // Each status command writes the same four bytes to the printer, so the record holds them
        // twice.
        assertEquals("1b401b76" + "1b401b76", take("printer.bin"));
        assertEquals("1b40" + "1b2064", print("PrinterTest#/dev/ttyUSB40", "1b401b2064"::equals));
        // The check accepts any record, so there is a single send, and the record must stay empty.
        assertEquals("", print("ECSPOSPrinterTest#/dev/ttyUSB40", r -> true));
        // 4869 is "Hi" in ASCII; the native command frames the text with bytes before and after
        // it, while the ECSPOS command below sends no leading bytes and ends the text with CR LF
        // (0d0a).
        assertEquals("1b40" + "4869" + "1d5600", print("PrintText#/dev/ttyUSB40#Hi", "1b4048691d5600"::equals));
        assertEquals("4869" + "0d0a" + "1d5600", print("ECSPOSPrintText#/dev/ttyUSB40#Hi", "48690d0a1d5600"::equals));

        File picture = File.createTempFile("ticket", ".png");
        // An 8-by-24 white picture with only its top-left pixel black, so a single bit is set in
        // the printed band.
        BufferedImage image = new BufferedImage(8, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++) for (int x = 0; x < 8; x++) image.setRGB(x, y, Color.WHITE.getRGB());
        image.setRGB(0, 0, Color.BLACK.getRGB());
        ImageIO.write(image, "png", picture);
        // native: print buffer on, rotated, partial cut, buffer end
        String rotatedBand = "1b2a21" + "0800" + "000000".repeat(7) + "000001";
        // rotatedBand holds eight three-byte groups, one for each pixel column of the picture, and
        // only the low bit of the last group is set, which is where rotation puts the black pixel.
        // The check waits for the record's final bytes, so a partial record is sent again.
        String record = print("PrintFile#/dev/ttyUSB40#" + picture, r -> r.endsWith("1f110205"));
        assertTrue(record.startsWith("1b40" + "1f1146" + "1f110204" + "1b3318" + rotatedBand), record);
        assertTrue(record.endsWith("1d564164" + "1f110205"), record);
        record = print("ECSPOSPrintFile#/dev/ttyUSB40#" + picture, r -> r.endsWith("1d564200"));
        // Without rotation the black pixel is the high bit of the first group, 800000.
        assertTrue(record.startsWith("1b40" + "1b3318" + "1b2a21" + "0800" + "800000"), record);
        record = print("ECSPOSPrintFileRotated#/dev/ttyUSB40#" + picture, r -> r.endsWith("1d564200"));
        assertTrue(record.startsWith("1b40" + "1b3318" + rotatedBand), record);
    }

    @Test
    void printerCommandErrors() {
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("PrinterStatus#/dev/ttyUSB99"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("ECSPOSPrinterStatus#/dev/ttyUSB99"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("PrinterTest#/dev/ttyUSB99"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("ECSPOSPrinterTest#/dev/ttyUSB99"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("PrintText#/dev/ttyUSB99#x"));
        assertEquals("Error:Printer not connected on /dev/ttyUSB99", send("ECSPOSPrintText#/dev/ttyUSB99#x"));
        for (String command : List.of("PrintFile", "ECSPOSPrintFile", "ECSPOSPrintFileRotated")) {
            // A file that does not exist is reported on a connected port, and an existing file
            // (/etc/hostname) on the unconnected port gives the connection error instead.
            assertEquals("Error:Print file /no/such.png not found", send(command + "#/dev/ttyUSB40#/no/such.png"));
            assertEquals("Error:Printer not connected on /dev/ttyUSB99", send(command + "#/dev/ttyUSB99#/etc/hostname"));
            assertEquals("Error:Missed arguments", send(command + "#/dev/ttyUSB40"));
        }
        // Commands that need a port answer Missed arguments when sent without one.
        for (String command : List.of("PrinterTest", "ECSPOSPrinterTest", "PrinterStatus", "ECSPOSPrinterStatus"))
            assertEquals("Error:Missed arguments", send(command));
        assertEquals("Error:Missed arguments", send("PrintText#/dev/ttyUSB40"));
        assertEquals("Error:Missed arguments", send("ECSPOSPrintText#/dev/ttyUSB40"));
    }

    @Test
    void numbersReachTheDisplays() throws Exception {
        // Drops frames left from earlier tests.
        take("display41.frames");
        assertEquals("Success", send("SendNumberOperator#/dev/ttyUSB41#5#3#4660#2"));
        // Trace: the frame starts ffff, then 5 as 05, then 4660 (0x1234) low byte first as 3412,
        // then 3 as 03 and 2 as 02.
        assertEquals("ffff" + "05" + "3412" + "03" + "02", take("display41.frames"));
        assertEquals("Success", send("SendNumberMainpanel#/dev/ttyUSB41#5#3#4660#2#right"));
        // The main panel frame starts feff, and it has 67 where the operator frame has 03.
        assertEquals("feff" + "05" + "3412" + "67" + "02", take("display41.frames"));
        assertEquals("Error:Operator write number hardware error", send("SendNumberOperator#/dev/ttyUSB99#5#3#4660#2"));
        assertEquals("Error:Main panel write number hardware error", send("SendNumberMainpanel#/dev/ttyUSB99#5#3#4660#2#up"));
        // The operator command needs four values after the port and the main panel five, so one
        // fewer answers Missed arguments.
        assertEquals("Error:Missed arguments", send("SendNumberOperator#/dev/ttyUSB41#5#3#4660"));
        assertEquals("Error:Missed arguments", send("SendNumberMainpanel#/dev/ttyUSB41#5#3#4660#2"));
    }

    @Test
    void fileIsStoredFromASecondConnection() throws Exception {
        // The received file lands in the working folder, so a copy from an earlier run is removed
        // first.
        Files.deleteIfExists(Paths.get("sent.bin"));
        // no data connection comes: after the accept times out, port 3001 is free for the next file
        assertEquals("FileAccept", send("File#never.bin"));
        // The sleep lasts longer than that accept's timeout.
        Thread.sleep(5500);
        assertEquals("Error:File name outside the working folder", send("File#../outside.bin"));
        // The rejected name leaves no file one folder up.
        assertTrue(Files.notExists(Paths.get("../outside.bin")));
        assertEquals("FileAccept", send("File#sent.bin"));
        // The content goes over a second connection to port 3001, and closing the socket ends the
        // stored file.
        try (Socket data = new Socket("localhost", 3001); OutputStream out = data.getOutputStream()) {
            out.write("file content".getBytes());
        }
        // Polls up to 100 times every 20 ms, about two seconds, for the file to appear, then waits
        // longer, because the file can exist before all its bytes are written.
        for (int i = 0; i < 100 && !Files.exists(Paths.get("sent.bin")); i++) Thread.sleep(20);
        Thread.sleep(200);
        assertEquals("file content", Files.readString(Paths.get("sent.bin")));
        assertEquals("Error:Missed arguments", send("File"));
    }

    @Test
    void hostCommandsGoThroughSudo() throws Exception {
        take("sudo.log");
        assertEquals("Success:Save date and time success", send("SetDate#2026-12-17#10:20:30"));
        // Date and time are joined by a space inside single quotes and run through sh -c.
        assertEquals("sh\t-c\tdate -s '2026-12-17 10:20:30'", take("sudo.log"));
        assertEquals("Success:Save date and time success", send("SetDate#it's#now"));
        // Trace: in "it's now" the quote is closed, written as \' and reopened, so the shell still
        // sees a single argument.
        assertEquals("sh\t-c\tdate -s 'it'\\''s now'", take("sudo.log"));
        // With this server name, SetDate also writes the hardware clock as a second call; the
        // finally block restores the name that the other tests expect.
        RemoteControlServer.serverName = "Qsmart_B2";
        try {
            send("SetDate#2026-12-17#10:20:30");
            assertEquals("sh\t-c\tdate -s '2026-12-17 10:20:30'\nhwclock\t-w", take("sudo.log"));
        } finally {
            RemoteControlServer.serverName = "Qsmart_NexT";
        }
        assertEquals("Success:Restart app success", send("RestartApp"));
        assertEquals("sh\t-c\tbash restart_app.sh", take("sudo.log"));
        assertEquals("Reboot command success", send("Reboot"));
        assertEquals("reboot", take("sudo.log"));
        assertEquals("Shutdown command success", send("Poweroff#+5"));
        assertEquals("shutdown\t-P\t+5", take("sudo.log"));
        assertEquals("Error:Missed arguments", send("SetDate#2026-12-17"));
        assertEquals("Error:Missed arguments", send("Poweroff"));
        // The commands that answered Missed arguments made no sudo call.
        assertEquals("", take("sudo.log"));
    }
}
