/*
 * Runs the full security check twice against the test database with a real display. The first run
 * must store a software code and a timestamp for the group and device, and the second run must
 * leave both unchanged. The stored code is checked by decoding it back to the MAC digits.
 */
package TorlaRex;

import static RenlaNix.TestDatabase.HOST;
import static RenlaNix.TestDatabase.NAME;
import static RenlaNix.TestDatabase.PASSWORD;
import static RenlaNix.TestDatabase.USER;
import static RenlaNix.TestDatabase.dropTables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import RenlaNix.TestDatabase.RecordingLog;
import RenlaNix.mysql_diagnose;

import java.awt.GraphicsEnvironment;

import org.junit.jupiter.api.Test;

/** Runs with a display (Xvfb): performSecurityCheck returns at once when headless. */
class SecurityCheckWindowTest {

    @Test
    void firstRunStoresACodeFromTheMacDigitsAndALaterRunChecksIt() throws Exception {
        assertFalse(GraphicsEnvironment.isHeadless(), "needs DISPLAY");
        // Rebuilding the local table means the first run finds no stored code.
        dropTables("local");
        new mysql_diagnose(new RecordingLog(), HOST, NAME, USER, PASSWORD).checkTable("local");

        assertFalse(Security.performSecurityCheck(HOST, USER, PASSWORD, NAME, "group", "kiosk", 30));
        String code = Security.getSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk");
        String timestamp = Security.getSwCodeTimestamp(HOST, USER, PASSWORD, NAME, "group", "kiosk");
        assertNotNull(timestamp);
        StringBuilder digits = new StringBuilder();
        // Each character becomes its character code modulo 10; for example 'a' (97) gives 7.
        for (char c : Security.getMacAddressDigits().toCharArray()) digits.append(c % 10);
        assertEquals(digits.toString(), Security.decodeCode(code));

        assertFalse(Security.performSecurityCheck(HOST, USER, PASSWORD, NAME, "group", "kiosk", 30));
        assertEquals(code, Security.getSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk"));
        assertEquals(timestamp, Security.getSwCodeTimestamp(HOST, USER, PASSWORD, NAME, "group", "kiosk"));
    }
}
