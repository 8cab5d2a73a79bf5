/*
 * Tests the static OperatorWriteNumber calls, each of which sends one frame to an operator display
 * and closes the port again; takeFrames returns what a display received as hex and empties its
 * record. DISPLAY does not answer in API mode, while API_DISPLAY does, so API mode succeeds only
 * on the latter. Each test first drains the record so frames from earlier calls do not leak in.
 */
package AlreNex;

import static AlreNex.SerialStandIns.API_DISPLAY;
import static AlreNex.SerialStandIns.DISPLAY;
import static AlreNex.SerialStandIns.takeFrames;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class qsmart_screensTest {

    @Test
    void plainFrameIsLaidOutAsSent() throws Exception {
        takeFrames("display41");
        // Multi-byte values go low byte first: the number 0x1234 is sent as 34 12, and the header
        // 65535 as ff ff.
        assertTrue(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 5, 3, 0x1234, 2, false));
        // header 65535 low/high, timer, position low/high, visible byte, command byte
        assertEquals("ffff" + "05" + "3412" + "03" + "02", takeFrames("display41"));
        // the port is closed again, so a second call opens it anew
        assertTrue(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 1, 1, 7, 1, false));
        assertEquals("ffff" + "01" + "0700" + "01" + "01", takeFrames("display41"));
    }

    @Test
    void apiModeSucceedsOnlyWhenTheDisplayAnswersOk() throws Exception {
        takeFrames("display42");
        assertTrue(qsmart_screens.OperatorWriteNumber(API_DISPLAY, 9600, 5, 3, 0x1234, 2, true));
        String frame = takeFrames("display42");
        // API mode appends a 00 byte to the same frame, and the record then holds one more value
        // between 1 and 9.
        assertEquals("ffff" + "05" + "3412" + "03" + "02" + "00", frame.substring(0, 16));
        int last = Integer.parseInt(frame.substring(16), 16);
        assertTrue(last >= 1 && last <= 9, frame);
        // a display that is not in API mode gives no answer
        assertFalse(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 5, 3, 0x1234, 2, true));
        takeFrames("display41");
    }

    @Test
    void arrowFrameCarriesDirectionInCommandOrVisibleByte() throws Exception {
        takeFrames("display41");
        assertTrue(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 5, 3, 0x1234, 3, "Right", true, false));
        // header 65534; exit on enter: 3 + 128 + 48 = 179
        assertEquals("feff" + "05" + "3412" + "03" + "b3", takeFrames("display41"));
        // Direction names are matched without regard to case, as "Right", "left" and "up" show.
        assertTrue(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 5, 100, 0x1234, 3, "left", false, false));
        // without exit on enter the direction goes to the visible byte: 100 + 200 = 300, sent as 44
        assertEquals("feff" + "05" + "3412" + "2c" + "03", takeFrames("display41"));
        takeFrames("display42");
        // up with exit on enter gives 3 + 128 + 64 = 195, sent as c3, followed by the API mode 00.
        assertTrue(qsmart_screens.OperatorWriteNumber(API_DISPLAY, 9600, 5, 3, 0x1234, 3, "up", true, true));
        assertEquals("feff" + "05" + "3412" + "03" + "c3" + "00", takeFrames("display42").substring(0, 16));
    }

    @Test
    void missingPortOrDirectionFails() {
        assertFalse(qsmart_screens.OperatorWriteNumber("/dev/ttyUSB99", 9600, 5, 3, 7, 2, false));
        assertFalse(qsmart_screens.OperatorWriteNumber("/dev/ttyUSB99", 9600, 5, 3, 7, 2, "up", true, false));
        // A null direction fails even on a port that exists.
        assertFalse(qsmart_screens.OperatorWriteNumber(DISPLAY, 9600, 5, 3, 7, 2, null, true, false));
    }
}
