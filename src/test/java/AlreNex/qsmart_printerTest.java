/*
 * Tests qsmart_printer on the PRINTER device. takePrinterRecord returns the bytes the device
 * received as hex, and setPrinterStatus sets the status byte it answers with. Each test starts
 * connected with the record emptied and ends disconnected with no status set. ecsposMode switches
 * between two modes that decode status differently, frame text and pictures differently and
 * support different commands, so the tests compare exact byte sequences in each mode.
 */
package AlreNex;

import static AlreNex.SerialStandIns.PRINTER;
import static AlreNex.SerialStandIns.count;
import static AlreNex.SerialStandIns.setPrinterStatus;
import static AlreNex.SerialStandIns.takePrinterRecord;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class qsmart_printerTest {
    qsmart_printer printer;

    @BeforeEach
    void connect() throws Exception {
        printer = new qsmart_printer(PRINTER, 115200);
        assertTrue(printer.connected);
        // Clears whatever connecting sent, so each test sees only its own bytes.
        takePrinterRecord();
    }

    @AfterEach
    void disconnect() throws Exception {
        // Disconnects only when still connected, since a second disconnect returns false.
        if (printer.connected) assertTrue(printer.disconnect());
        setPrinterStatus(null);
    }

    Map<?, ?> status() {
        // The JSON values are the strings "true" and "false", not booleans, as the assertions
        // compare them.
        return new Gson().fromJson(printer.getStatusJson(), Map.class);
    }

    @Test
    void statusDecodesRecoverableErrorBits() throws Exception {
        // 0x46 sets bits 1, 2 and 6 only; the three flags named above come out true, and head
        // temperature error and paper end come out false.
        setPrinterStatus(0x46); // bit 7 clear: paper error, paper detected out, cover open
        Map<?, ?> status = status();
        assertEquals("true", status.get("paper_error"));
        assertEquals("true", status.get("paper_detected_out"));
        assertEquals("true", status.get("thermal_head_cover_open"));
        assertEquals("false", status.get("head_temperature_error"));
        assertEquals("false", status.get("paper_end"));
        // A status request is expected to send exactly this byte sequence.
        assertEquals("1b401b76", takePrinterRecord());
        // 0x08 sets bit 3 alone, which is expected to read as a head temperature error with the
        // cover closed.
        setPrinterStatus(0x08);
        assertTrue(printer.getHeadTemperatureError());
        assertFalse(printer.getThermalHeadCoverOpen());
    }

    @Test
    void statusInEcsposModeDecodesUnrecoverableError() throws Exception {
        printer.ecsposMode = true;
        // In ECSPOS mode the bits are read another way: 0xC0 reports paper end, while 0x90, with
        // bits 7 and 4 set, reports near end only.
        setPrinterStatus(0xC0);
        assertEquals("true", status().get("paper_end"));
        assertTrue(printer.getPaperEnd());
        setPrinterStatus(0x90); // bit 7 set: paper near end
        assertTrue(printer.getPaperNearEnd());
        assertFalse(printer.getPaperEnd());
    }

    @Test
    void noStatusAnswerGivesTheErrorString() throws Exception {
        setPrinterStatus(null);
        // With no status answer the method returns this fixed text in place of JSON.
        assertEquals("Error:Printer status could not collected", printer.getStatusJson());
    }

    @Test
    void printTextInBothModes() throws Exception {
        printer.printText("Hi");
        // Normal mode puts the text after an initialize and before the cut; ECSPOS sends the text
        // first, then CR LF, then the same cut.
        assertEquals("1b40" + "4869" + "1d5600", takePrinterRecord());
        printer.ecsposMode = true;
        printer.printText("Hi");
        assertEquals("4869" + "0d0a" + "1d5600", takePrinterRecord());
        printer.printConfiguration(); // not supported in ECSPOS mode
        assertEquals("", takePrinterRecord());
        printer.ecsposMode = false;
        printer.printConfiguration();
        assertEquals("1b40" + "1b2064", takePrinterRecord());
    }

    /**
     * An all-white image with one black pixel at the given point, so the picture bytes show
     * exactly where that one dot lands.
     */
    static BufferedImage image(int w, int h, int blackX, int blackY) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) image.setRGB(x, y, Color.WHITE.getRGB());
        image.setRGB(blackX, blackY, Color.BLACK.getRGB());
        return image;
    }

    @Test
    void highDensityPictureIsSentInBandsOf24Rows() throws Exception {
        printer.printPicture(image(8, 50, 0, 0), true, false, true, false);
        String record = takePrinterRecord();
        // initialize, selectHighDensity, printBufferStart, line spacing, then ceil(50 / 24) = 3 bands,
        // each ESC * 33 with the width nL nH = 8 + 256 * 0 before its columns
        assertTrue(record.startsWith("1b40" + "1f1146" + "1f110204" + "1b3318" + "1b2a21" + "0800" + "800000"), record);
        // count only matches at even hex offsets, so a match must start on a byte boundary.
        assertEquals(3, count(record, "1b2a21" + "0800"));
        // final feed, full cut (cut_paper), then the buffer end
        assertTrue(record.endsWith("1b3318" + "1b64" + "05" + "1d5600" + "1f110205"), record);
    }

    @Test
    void rotatedPictureMovesTheTopLeftDotToTheBottomRight() throws Exception {
        // In an 8 by 24 image the dot moves from (0, 0) to (7, 23): the last column and the last
        // row of the only band, so the lowest bit of that column's third byte.
        printer.printPicture(image(8, 24, 0, 0), false, false, false, true);
        String record = takePrinterRecord();
        // one band: column 7, third byte, lowest bit; no cut asked for gives a partial cut
        assertTrue(record.contains("1b2a21" + "0800" + "000000".repeat(7) + "000001"), record);
        // With no cut requested the record ends with the partial cut command.
        assertTrue(record.endsWith("1d564164"), record);
    }

    @Test
    void lowDensityFileIsScaledToAThirdAndSentInBandsOf8Rows() throws Exception {
        File file = File.createTempFile("ticket", ".png");
        ImageIO.write(image(300, 60, 0, 0), "png", file);
        printer.ecsposMode = true;
        printer.printFile(file.getPath(), false, true, false, false);
        String record = takePrinterRecord();
        // 60 / 3 = 20 rows, ceil(20 / 8) = 3 bands, each 300 = 0x2c + 256 * 0x01 columns wide;
        // ECSPOS ends with four feeds and a partial cut
        assertEquals(3, count(record, "1b2a01" + "2c01"));
        assertTrue(record.startsWith("1b40" + "1b3318" + "1b2a01" + "2c01"), record);
        assertTrue(record.endsWith("0a0a0a0a" + "1d564200"), record);
        // A file that cannot be read sends nothing, not even the initialize.
        printer.printFile("/no/such/file.png", false, true, false, false);
        assertEquals("", takePrinterRecord());
    }

    @Test
    void disconnectedPrinterSendsNothing() throws Exception {
        assertTrue(printer.disconnect());
        // A second disconnect and a status request on a closed printer both return false, and a
        // missing device never connects.
        assertFalse(printer.disconnect());
        assertFalse(printer.requestStatus());
        assertFalse(new qsmart_printer("/dev/ttyUSB99", 115200).connected);
    }
}
