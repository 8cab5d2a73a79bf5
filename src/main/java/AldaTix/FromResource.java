/*
 * Reads an image resource through the given class loader and returns it as a Swing icon scaled to
 * 256 by 256 pixels.
 */
package AldaTix;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class FromResource 
{
    public static ImageIcon loadIcon(ClassLoader loader, String name) throws IOException
    {
        BufferedImage img = ImageIO.read(loader.getResource(name));
        Image image = img.getScaledInstance(256, 256, Image.SCALE_DEFAULT);

        return new ImageIcon(image);
    }
}
