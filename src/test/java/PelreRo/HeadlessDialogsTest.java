/*
 * Forces AWT into headless mode, then checks that the three PopupDialog calls and the three
 * Security dialog calls each print one line to standard error instead of opening a window.
 * Standard error is swapped for an in-memory stream around the six calls and restored before the
 * captured text is compared.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;

import TorlaRex.Security;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** Without a display the modal dialogs print to standard error instead. */
class HeadlessDialogsTest {
    static {
        // Set in a static initialiser so the property is already in place when the class is
        // initialised, before the test touches any AWT code.
        System.setProperty("java.awt.headless", "true");
    }

    @Test
    void dialogsPrintTitleAndMessage() {
        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true));
        try {
            PopupDialog.showError("E", "1");
            PopupDialog.showWarning("W", "2");
            PopupDialog.showInfo("I", "3");
            Security.showErrorDialog("SE", "4");
            Security.showWarningDialog("SW", "5");
            Security.showInfoDialog("SI", "6");
        } finally {
            System.setErr(err);
        }
        // Every dialog kind prints ERROR:title>>message, and the trailing empty string makes the
        // joined text end with a line separator.
        assertEquals(String.join(System.lineSeparator(), "ERROR:E>>1", "ERROR:W>>2", "ERROR:I>>3",
                "ERROR:SE>>4", "ERROR:SW>>5", "ERROR:SI>>6", ""), printed.toString());
    }
}
