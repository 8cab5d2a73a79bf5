/*
 * Tests bifra_comport on a serial device LINE whose far end is the file DIR/line: bytes the port
 * writes can be read there, and bytes written there arrive at the port. The tests cover listing
 * and opening ports, each write method, blocking and non-blocking reads, an event mode that fills
 * receivedData, refusal of missing ports, and closing from another thread.
 */
package AlreNex;

import static AlreNex.SerialStandIns.DIR;
import static AlreNex.SerialStandIns.LINE;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class bifra_comportTest {

    @Test
    void listsOpensWritesReadsAndCloses() throws Exception {
        assertTrue(Arrays.asList(bifra_comport.listPorts()).contains(LINE));
        assertTrue(bifra_comport.portExists(LINE));
        bifra_comport port = new bifra_comport();
        assertTrue(port.openPort(LINE, 9600, false));
        try (FileInputStream far = new FileInputStream(DIR.resolve("line").toFile());
             FileOutputStream farOut = new FileOutputStream(DIR.resolve("line").toFile())) {
            assertTrue(port.writeString("AB"));
            assertTrue(port.writeByte((byte) 'C'));
            assertTrue(port.writeInt('D'));
            assertTrue(port.writeIntArray(new int[] {'E', 'F'}));
            assertTrue(port.writeIntAndWait('G'));
            byte[] got = new byte[7];
            int n = 0;
            while (n < 7) n += far.read(got, n, 7 - n);
            assertEquals("ABCDEFG", new String(got));

            farOut.write("xyz".getBytes());
            farOut.flush();
            // readBytes(2) takes exactly two of the three bytes. The pause lets the third arrive,
            // so readAvailable returns only what is left.
            assertArrayEquals("xy".getBytes(), port.readBytes(2));
            Thread.sleep(100);
            assertArrayEquals("z".getBytes(), port.readAvailable());
        }
        assertTrue(port.closePort());
        // After closing, reads give null and writes give false rather than throwing.
        assertEquals(null, port.readBytes(1));
        assertFalse(port.writeString("closed"));
    }

    @Test
    void receivedTextReachesReceivedDataWithLineBreaksSpelledOut() throws Exception {
        bifra_comport port = new bifra_comport();
        // With true the port collects incoming text into receivedData with CR and LF spelled out
        // as CR and NL; the loop polls for up to about a second.
        assertTrue(port.openPort(LINE, 9600, true));
        try (FileOutputStream far = new FileOutputStream(DIR.resolve("line").toFile())) {
            far.write("ok\r\n".getBytes());
            far.flush();
            for (int i = 0; i < 100 && !port.receivedData.equals("okCRNL"); i++) Thread.sleep(10);
        }
        assertEquals("okCRNL", port.receivedData);
        assertTrue(port.closePort());
    }

    @Test
    void missingPortIsNotOpened() {
        assertFalse(bifra_comport.portExists("/dev/ttyUSB99"));
        bifra_comport port = new bifra_comport();
        assertFalse(port.openPort("/dev/ttyUSB99", 9600, false));
        // portOk stays false when the device does not exist.
        assertFalse(port.portOk);
        // after a port it found, the same instance still finds no missing port
        assertTrue(port.openPort(LINE, 9600, false));
        assertTrue(port.closePort());
        // After a successful open and close, the same instance must still refuse a missing port,
        // so nothing from the earlier port carries over.
        assertFalse(port.openPort("/dev/ttyUSB99", 9600, false));
    }

    @Test
    void aPortConnectedLaterOpensAndAnotherThreadClosesIt() throws Exception {
        // One instance is made before the device exists. socat then links /dev/ttyUSB44 to a far
        // end under DIR, and the loop waits up to about five seconds for the link to appear.
        new bifra_comport();
        Process later = new ProcessBuilder("socat", "pty,link=/dev/ttyUSB44,raw,echo=0", "pty,link=" + DIR.resolve("later") + ",raw,echo=0").start();
        try {
            for (int i = 0; i < 50 && !bifra_comport.portExists("/dev/ttyUSB44"); i++) Thread.sleep(100);
            bifra_comport port = new bifra_comport();
            assertTrue(port.openPort("/dev/ttyUSB44", 9600, false));
            boolean[] closed = new boolean[1];
            // closePort runs on a second thread. The one-element array carries its result back,
            // and join makes that write visible here.
            Thread closer = new Thread(() -> closed[0] = port.closePort());
            closer.start();
            closer.join();
            assertTrue(closed[0]);
            // The underlying serialPort must really be closed, not only marked as closed.
            assertFalse(port.serialPort.isOpened());
        } finally {
            later.destroy();
        }
    }
}
