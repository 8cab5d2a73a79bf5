/*
 * Opens real Swing windows to check DialogFrame, a download that reports into it, and ImagePanel's
 * scaling. settle queues an empty task on the event dispatch thread and waits for it. Updates that
 * setProgress and setMessage posted earlier have therefore run before the test reads the
 * components. The download test serves a fixed byte array from a local HttpServer and checks the
 * saved file, the progress bar, the message and the recorded log.
 */
package PelreRo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import AldaTix.file_download;

import java.awt.Color;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Real windows on the display (Xvfb in CI). */
class WindowsTest {

    static void settle() throws Exception {
        SwingUtilities.invokeAndWait(() -> {});
    }

    @Test
    void dialogFrameOpensFullScreenWithTheLogo() throws Exception {
        // The frame needs a real display, so this fails at once with a readable message when none
        // is present.
        assertFalse(GraphicsEnvironment.isHeadless(), "needs DISPLAY");
        DialogFrame frame = new DialogFrame("Updating", Color.BLACK, Color.WHITE);
        try {
            assertTrue(frame.isVisible());
            assertEquals(new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()), frame.getBounds());
            // The content box holds the logo label at index 1, and its icon is expected to be 200
            // pixels wide.
            JLabel logo = (JLabel) frame.contentBox.getComponent(1);
            assertEquals(200, logo.getIcon().getIconWidth());
            frame.setProgress(42);
            frame.setMessage("step one");
            settle();
            assertEquals(42, frame.progressBar.getValue());
            assertEquals("step one", frame.messageLabel.getText());
            // A value above 100 must show as 100 on the bar.
            frame.setProgress(150);
            settle();
            assertEquals(100, frame.progressBar.getValue());
            int parts = frame.contentBox.getComponentCount();
            JLabel extra = new JLabel("code");
            frame.addComponent(extra);
            // addComponent adds two children, and the given component is the second of them, at
            // index parts + 1.
            assertEquals(parts + 2, frame.contentBox.getComponentCount());
            assertEquals(extra, frame.contentBox.getComponent(parts + 1));
        } finally {
            frame.dispose();
        }
    }

    @Test
    void downloadShowsItsProgressOnTheFrame() throws Exception {
        // 1572864 bytes is 1536 KB and 1.50 MB, which are the numbers expected in the final
        // message and in the logged remote size.
        byte[] content = new byte[1572864];
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer server = HttpServer.create(new java.net.InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A HEAD request gets headers only, since a length of -1 means no body. Other methods
            // get the whole array with its exact length.
            exchange.sendResponseHeaders(200, exchange.getRequestMethod().equals("HEAD") ? -1 : content.length);
            if (!exchange.getRequestMethod().equals("HEAD")) exchange.getResponseBody().write(content);
            exchange.close();
        });
        server.start();
        RenlaNix.TestDatabase.RecordingLog log = new RenlaNix.TestDatabase.RecordingLog();
        // The recording log is handed to file_download so its messages can be checked afterwards.
        file_download.setLogText(log);
        DialogFrame frame = new DialogFrame("Download", Color.BLACK, Color.WHITE);
        try {
            Path folder = Files.createTempDirectory("dl");
            String url = "http://localhost:" + server.getAddress().getPort() + "/big.bin";
            assertTrue(file_download.downloadFile(url, "big.bin", folder.toString(), frame));
            settle();
            assertEquals(content.length, Files.size(folder.resolve("big.bin")));
            assertEquals(100, frame.progressBar.getValue());
            assertEquals("Downloading 1536/1536Kbytes", frame.messageLabel.getText());
            assertTrue(log.lines.contains("INFO:Remote file size is 1.50MB"), log.lines.toString());
            // A missing target folder and a missing remote file make downloadFile return false
            // rather than throw.
            assertFalse(file_download.downloadFile(url.replace("big.bin", "") + "none", "x", "/no/such/folder", frame));
        } finally {
            frame.dispose();
            server.stop(0);
        }
    }

    @Test
    void imagePanelTakesTheScaledSize() {
        // A 100x50 image is scaled to 40x20. The panel takes the given bounds, and its label fills
        // it from the origin.
        ImageIcon source = new ImageIcon(new BufferedImage(100, 50, BufferedImage.TYPE_INT_ARGB));
        JPanel panel = ImagePanel.createImagePanel(source, 5, 6, 40, 20);
        assertEquals(new Rectangle(5, 6, 40, 20), panel.getBounds());
        JLabel label = (JLabel) panel.getComponent(0);
        assertEquals(40, label.getIcon().getIconWidth());
        assertEquals(20, label.getIcon().getIconHeight());
        assertEquals(new Rectangle(0, 0, 40, 20), label.getBounds());
    }
}
