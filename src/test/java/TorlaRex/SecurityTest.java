/*
 * Tests Security's database, cipher and code helpers against the test database, whose local table
 * is dropped and rebuilt once before the tests. Codes are stored by group and device. With a wrong
 * password the calls return false or null.
 */
package TorlaRex;

import static RenlaNix.TestDatabase.HOST;
import static RenlaNix.TestDatabase.NAME;
import static RenlaNix.TestDatabase.PASSWORD;
import static RenlaNix.TestDatabase.USER;
import static RenlaNix.TestDatabase.dropTables;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import RenlaNix.TestDatabase.RecordingLog;
import RenlaNix.mysql_diagnose;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Headless: the error dialogs print to standard error instead of waiting for a click. */
class SecurityTest {
    static {
        // Set in the static initializer so it is in force before any test touches AWT.
        System.setProperty("java.awt.headless", "true");
    }

    @BeforeAll
    static void prepareLocalTable() throws Exception {
        dropTables("local");
        new mysql_diagnose(new RecordingLog(), HOST, NAME, USER, PASSWORD).checkTable("local");
    }

    @Test
    void codeAndTimestampAreStoredPerDeviceAndGroup() {
        assertTrue(Security.checkLocalTableFields(HOST, USER, PASSWORD, NAME));
        assertNull(Security.getSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk-1"));
        assertTrue(Security.saveSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk-1", "4512345"));
        // A second save for the same group and device replaces the first code, as the read below
        // shows.
        assertTrue(Security.saveSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk-1", "4554321"));
        assertEquals("4554321", Security.getSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk-1"));
        // Another device in the same group still has no code.
        assertNull(Security.getSwCode(HOST, USER, PASSWORD, NAME, "group", "kiosk-2"));

        long before = System.currentTimeMillis();
        assertTrue(Security.saveSwCodeTimestamp(HOST, USER, PASSWORD, NAME, "group", "kiosk-1"));
        // The timestamp is stored as milliseconds since the epoch, so it must fall between the
        // clock readings taken around the save.
        long stored = Long.parseLong(Security.getSwCodeTimestamp(HOST, USER, PASSWORD, NAME, "group", "kiosk-1"));
        assertTrue(stored >= before && stored <= System.currentTimeMillis());
        // Saving a code and a timestamp stores no key.
        assertNull(Security.getSwKey(HOST, USER, PASSWORD, NAME, "group", "kiosk-1"));
    }

    @Test
    void wrongPasswordStoresAndFindsNothing() {
        assertFalse(Security.checkLocalTableFields(HOST, USER, "wrong", NAME));
        assertFalse(Security.saveSwCode(HOST, USER, "wrong", NAME, "group", "kiosk-1", "1"));
        assertNull(Security.getSwCode(HOST, USER, "wrong", NAME, "group", "kiosk-1"));
    }

    @Test
    void encryptionRoundTripsOnlyWithTheSameKey() {
        String secret = Security.encryptString("licence-data", "8bytekey");
        assertNotEquals("licence-data", secret);
        assertEquals("licence-data", Security.decryptString(secret, "8bytekey"));
        assertNotEquals("licence-data", Security.decryptString(secret, "otherkey"));
        // a key DES cannot take gives no text, not the plain text
        assertNull(Security.encryptString("licence-data", "short"));
    }

    @Test
    void codeDecodesToTheDigitsItWasMadeFrom() {
        // two key digits, then one digit a character: its character code modulo 10 ('0' is 48)
        String code = Security.encodeCode("0123456789af");
        // Trace: '0' to '9' (48 to 57) give 8, 9, 0 up to 7, 'a' (97) gives 7 and 'f' (102) gives
        // 2, hence 890123456772; the code holds those 12 digits plus the two key digits, 14
        // characters in all.
        assertEquals(14, code.length());
        assertEquals("890123456772", Security.decodeCode(code));
    }

    @Test
    void macDigitsAndDeviceIdentifierComeFromTheSameAddress() {
        String digits = Security.getMacAddressDigits();
        String identifier = Security.getDeviceIdentifier();
        // Both hold ten lowercase hex digits, and the identifier puts some text and a '#' before
        // them.
        assertTrue(digits.matches("[0-9a-f]{10}"), digits);
        assertTrue(identifier.matches(".+#[0-9a-f]{10}"), identifier);
        // digits are address parts 1 to 5, the identifier's parts 0 to 4
        assertEquals(digits.substring(0, 8), identifier.substring(identifier.length() - 8));
    }
}
