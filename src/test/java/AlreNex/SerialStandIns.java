package AlreNex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Where the stand-ins (stubs/serial/start.sh, stubs/bin/sudo, stubs/backup-app) keep what they receive.
 */
public class SerialStandIns {
    public static final Path DIR = Paths.get(System.getenv().getOrDefault("BIFRA_STANDIN_DIR", "/tmp/bifra-stand-ins"));
    static final String PRINTER = "/dev/ttyUSB40", DISPLAY = "/dev/ttyUSB41", API_DISPLAY = "/dev/ttyUSB42", LINE = "/dev/ttyUSB43";

    public static String hex(byte[] bytes) {
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) text.append(String.format("%02x", b));
        return text.toString();
    }

    /** Everything the printer stand-in received since the last call, as hex. */
    static String takePrinterRecord() throws Exception {
        Path record = DIR.resolve("printer.bin");
        Thread.sleep(300);
        String hex = Files.exists(record) ? hex(Files.readAllBytes(record)) : "";
        Files.deleteIfExists(record);
        return hex;
    }

    static void setPrinterStatus(Integer status) throws Exception {
        Path file = DIR.resolve("printer.status");
        if (status == null) Files.deleteIfExists(file);
        else Files.writeString(file, status.toString());
    }

    /** The frames a display stand-in received since the last call, one hex string each. */
    static String takeFrames(String display) throws Exception {
        Path record = DIR.resolve(display + ".frames");
        Thread.sleep(200);
        String frames = Files.exists(record) ? Files.readString(record).trim() : "";
        Files.deleteIfExists(record);
        return frames;
    }

    static int count(String hex, String part) {
        int n = 0;
        for (int i = hex.indexOf(part); i >= 0; i = hex.indexOf(part, i + 2)) if (i % 2 == 0) n++;
        return n;
    }
}
