/*
 * Checks Convert's image scaling and its text and byte conversions, with Make, Generate, a
 * resource icon and the bifra_libs class tested alongside. Failed conversions give null or 0, and
 * convertPixel also logs its error.
 */
package WeltaTia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.FromResource;
import RenlaNix.TestDatabase.RecordingLog;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

class ConvertTest {

    @Test
    void imagesAndIconsAreScaled() throws Exception {
        // The result has exactly the requested width and height.
        BufferedImage resized = Convert.resizeImage(new BufferedImage(30, 90, BufferedImage.TYPE_INT_ARGB), 10, 30);
        assertEquals(10, resized.getWidth());
        assertEquals(30, resized.getHeight());
        File png = File.createTempFile("icon", ".png");
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        ImageIcon scaled = Convert.loadScaledIcon(png.getPath(), 16, 8);
        assertEquals(16, scaled.getIconWidth());
        assertEquals(8, scaled.getIconHeight());
        assertEquals(24, Convert.loadSmoothIcon(png.getPath(), 24, 12).getIconWidth());
        // A missing file gives null from both loaders.
        assertNull(Convert.loadScaledIcon("/no/such.png", 1, 1));
        assertNull(Convert.loadSmoothIcon("/no/such.png", 1, 1));
        ImageIcon logo = FromResource.loadIcon(ConvertTest.class.getClassLoader(), "images/qsmart_logo.png");
        assertEquals(256, logo.getIconWidth());
        assertEquals(256, logo.getIconHeight());
    }

    @Test
    void textIsConverted() {
        assertEquals(Color.red, Convert.getColor("red"));
        assertNull(Convert.getColor("rainbow"));
        RecordingLog log = new RecordingLog();
        // Percentages are taken of the second argument: 50% of 200 is 100, and 33% of 10 (3.3)
        // gives 3.
        assertEquals(100, Convert.convertPixel("50%", 200, log));
        assertEquals(3, Convert.convertPixel("33%", 10, log));
        assertEquals(40, Convert.convertPixel("40px", 0, log));
        // A number with px, with p or with no suffix is read as pixels, whatever the second
        // argument.
        assertEquals(41, Convert.convertPixel("41p", 0, log));
        assertEquals(7, Convert.convertPixel("7", 0, log));
        // Unreadable text gives 0 and logs the error.
        assertEquals(0, Convert.convertPixel("wide", 0, log));
        assertTrue(log.lastMessage.contains("Pixel conversion error"));
        // The prefixes 0x, $ and x all read as hex: 0x11b is 1*256 + 1*16 + 11 = 283.
        assertEquals(283, Convert.hexToInt("0x11b"));
        assertEquals(283, Convert.hexToInt("$11b"));
        assertEquals(283, Convert.hexToInt("x11b"));
        // Text that is not hex gives 0.
        assertEquals(0, Convert.hexToInt("zz"));
        assertTrue(Convert.isInteger("-12"));
        // 2147483648 is one more than Integer.MAX_VALUE, so it is not an int.
        assertFalse(Convert.isInteger("2147483648"));
        assertFalse(Convert.isInteger(null));
        assertTrue(Convert.isToggleValue("Pasif"));
        assertFalse(Convert.isToggleValue("on"));
        assertTrue(Convert.isActiveValue("Aktif"));
        assertFalse(Convert.isActiveValue("Off"));
    }

    @Test
    void bytesAreSplitAndJoined() throws Exception {
        // Index 0 is the low byte and 1 the next one: 0x1234 gives 0x34, then 0x12.
        assertEquals(0x34, Convert.extractByte(0x1234, 0));
        assertEquals(0x12, Convert.extractByte(0x1234, 1));
        assertEquals(0x34, Make.extractByte(0x1234, 0));
        // 65534 is 0xfffe, so its byte 1 is 0xff.
        assertEquals(0xff, Make.extractByte(65534, 1));
        // The first argument becomes the high byte.
        assertEquals(0x1234, Convert.combineBytes(0x12, 0x34));
        String licence = Generate.randomString(6);
        // Six characters, each an uppercase letter or a digit.
        assertTrue(licence.matches("[A-Z0-9]{6}"), licence);
        assertEquals("", Generate.randomString(0));
        // bifra_libs is in the unnamed package, which code in a named package cannot import, so it
        // is loaded by name through reflection.
        Object library = Class.forName("bifra_libs").getConstructor().newInstance();
        assertEquals("1.1.0", library.getClass().getMethod("getVersion").invoke(library));
    }
}
