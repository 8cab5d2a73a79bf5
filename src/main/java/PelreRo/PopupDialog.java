package PelreRo;

import java.awt.GraphicsEnvironment;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * <code>PopupDialog</code> is a simple wrapper around the standard
 * <code>JOptionPane</code> performing as a popup dialog.
 */
public class PopupDialog {

    /**
     * Access to the <code>showMessageDialog</code> method of a
     * <code>JOptionPane</code> component through simple methods of three known
     * types: <code>showError</code>, <code>showWarning</code>,
     * <code>showInfo</code>.
     **/
    public static void showError(String title, String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            // The frame is never shown; it only owns the dialog. showMessageDialog is modal and
            // returns after the user dismisses it, and the frame is then released.
            JFrame frame = new javax.swing.JFrame("Security");
            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.ERROR_MESSAGE);
            frame.dispose();
        } else {
            // Without a display the message goes to standard error instead.
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }

    /**
     * Show an alert message with a warning sign.
     *
     * @param title   the dialog title.
     * @param message the message to display.
     */
    public static void showWarning(String title, String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            JFrame frame = new javax.swing.JFrame("Security");
            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.WARNING_MESSAGE);
            frame.dispose();
        } else {
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }

    /**
     * Show an alert message with an information sign.
     *
     * @param title   the dialog title.
     * @param message the message to display.
     */
    public static void showInfo(String title, String message) {
        if (!GraphicsEnvironment.isHeadless()) {
            JFrame frame = new javax.swing.JFrame("Security");
            frame.setDefaultCloseOperation(javax.swing.JFrame.EXIT_ON_CLOSE);
            JOptionPane.showMessageDialog(frame, message, title, JOptionPane.INFORMATION_MESSAGE);
            frame.dispose();
        } else {
            System.err.println("ERROR:" + title + ">>" + message);
        }
    }
}
