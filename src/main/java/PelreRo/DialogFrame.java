package PelreRo;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Dialog frame.
 */
public class DialogFrame extends JFrame {
    JLabel messageLabel;
    JProgressBar progressBar;
    Box contentBox;

    /**
     * Creates a new {@code DialogFrame} instance.
     *
     * @param message    the title text shown below the logo.
     * @param background the panel background color.
     * @param foreground the text color.
     */
    public DialogFrame(String message, Color background, Color foreground) {
        // JFrame
        setAlwaysOnTop(false);
        // No title bar or border; with the screen-size bounds below, the frame covers the whole
        // primary screen from the top-left corner.
        setUndecorated(true);
        setResizable(false);
        int height = Toolkit.getDefaultToolkit().getScreenSize().height;
        int width = Toolkit.getDefaultToolkit().getScreenSize().width;
        setSize(width, height);
        setBounds(0, 0, width, height);

        // Main panel.
        JPanel panel = new JPanel(new BorderLayout(10, 10));
        panel.setBackground(background);

        // Messsage label
        messageLabel = new JLabel();
        messageLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        messageLabel.setForeground(foreground);

        // Progress gauge.
        progressBar = new JProgressBar(JProgressBar.HORIZONTAL, 0, 100);
        progressBar.setValue(0);
        progressBar.setStringPainted(true);
        // BoxLayout honours the maximum size, so the bar spans the screen width less 200 px, e.g.
        // 1720 px on a 1920 px screen, leaving 100 px each side once centred.
        progressBar.setMaximumSize(new Dimension(width - 200, 25));
        progressBar.setAlignmentX(Component.CENTER_ALIGNMENT);

        // Icon
        ClassLoader cldr = DialogFrame.class.getClassLoader();
        // The logo must be on the classpath; if getResource finds nothing it yields null and
        // construction fails here.
        ImageIcon icon = new ImageIcon(cldr.getResource("images/qsmart_logo.png"));
        JLabel logoLabel = new JLabel();
        logoLabel.setAlignmentX(Component.CENTER_ALIGNMENT);
        logoLabel.setIcon(icon);

        // Title label
        JLabel titleLabel = new JLabel(message);
        titleLabel.setForeground(foreground);
        titleLabel.setAlignmentX(Component.CENTER_ALIGNMENT);

        contentBox = Box.createVerticalBox();
        contentBox.setBackground(Color.black);
            // Pushes the logo to about mid-screen: on a 1080 px high screen the strut is 440 px.
            contentBox.add(Box.createVerticalStrut((height / 2) - 100));
            contentBox.add(logoLabel);
            contentBox.add(titleLabel);
            contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
            contentBox.add(progressBar);
            contentBox.add(Box.createRigidArea(new Dimension(0, 10)));
            contentBox.add(messageLabel);
        panel.add(contentBox, BorderLayout.CENTER);

        // Add panel to frame.
        add(panel);
        // The frame is shown as soon as it is built.
        setVisible(true);
    }


    /**
     * Adds a component to the dialog.
     * @param part the component to add below the existing content.
     */
    public void addComponent(javax.swing.JComponent part) {
        contentBox.add(Box.createRigidArea(new Dimension(0, 10))); // Add spacing
        part.setAlignmentX(Component.CENTER_ALIGNMENT);            // Align
        contentBox.add(part);                                      // Add to panel
    }

    /**
     * Sets the thread to wait for {@code ms} milliseconds.
     * @param ms the time to sleep, in milliseconds.
     */
    public void pause(int ms) {
        // Blocks the calling thread; called on the event dispatch thread it would stop repaints
        // for the whole wait. An interrupt ends the wait early and is only logged.
        try {
            Thread.sleep(ms);
        } catch (Exception exception) {
            System.err.println("DialogFrame::set_wait::Exception::"+exception.getMessage());
        }
    }

    /**
     * Sets the progress value, capped at 100.
     * @param value the progress value.
     */
    public void setProgress(int value) {
        // Values above 100 are capped here; lower values are left to the bar's 0..100 range.
        if(value > 100) value = 100;
        final int progValue = value;

        // Swing components are changed on the event dispatch thread, so this may be called from
        // any thread; updates apply in call order.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                progressBar.setValue(progValue);

                // Only re-raises the frame when always-on-top was switched on after construction;
                // the constructor leaves it off.
                if (isAlwaysOnTop()) {
                    toFront();
                    repaint();
                }
            }
        });
    }

    /**
     * Set the progress bar message.
     * @param message the text to display below the progress bar.
     */
    public void setMessage(String message) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                messageLabel.setText(message);

                if (isAlwaysOnTop()) {
                    toFront();
                    repaint();
                }
            }
        });
    }
}
