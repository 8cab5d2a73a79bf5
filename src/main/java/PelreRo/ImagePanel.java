package PelreRo;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Image panel class
 */
public class ImagePanel {

    /**
     * Creates an image panel.
     *
     * @param image  - the image
     * @param x      - X coordinate
     * @param y      - Y coordinate
     * @param width  - panel width
     * @param height - panel Height
     * @return a {@code JPanel}
     */
    public static JPanel createImagePanel(ImageIcon image, int x, int y, int width, int height) {
        // Prepare panel
        JPanel panel = new JPanel();

        // Any failure, such as a null image or a zero width or height rejected by BufferedImage,
        // is logged and the panel is still returned, possibly without the scaled icon.
        try {
            // Prepare the image label.
            JLabel imageLabel = new JLabel();

            // Disables the default layout manager and sets absolute positioning.
            panel.setLayout(null);

            // Prepare icon.
            imageLabel.setIcon(image);
            // With no layout manager the label shows only through its explicit bounds.
            panel.add(imageLabel);

            // Prepare label
            imageLabel.setBounds(0, 0, width, height);

            // Prepare image panel
            panel.setBounds(x, y, width, height);
            // Not opaque, so transparent pixels show the parent's background.
            imageLabel.setOpaque(false);
            panel.setOpaque(false);

            // Scale the image
            Image scImage = scaleImage(image.getImage(), width, height);

            // Re-adjust the image into the panel
            imageLabel.setIcon(new ImageIcon(scImage));

        } catch(Exception exception) {
            System.err.println("bifra_libs::PelreRo::ImagePanel::Exception::"+exception.getLocalizedMessage());
        }

        // Return
        return panel;
    }

    /**
     * Scale an image to the given width and height.
     *
     * @param image  - the image
     * @param width  - panel width
     * @param height - panel height
     * @return the image
     */
    private static Image scaleImage(Image image, int width, int height) {
        // ARGB keeps the source's transparency; bilinear interpolation smooths the resize.
        BufferedImage scaledImage = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics2D = scaledImage.createGraphics();
        graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        graphics2D.drawImage(image, 0, 0, width, height, null);
        // Releases the graphics context once drawing is done.
        graphics2D.dispose();
        return scaledImage;
    }
}
