package WeltaTia;

import AldaTix.SystemLogText;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

public class Convert {

	/*resizeImage
	Resize the buffered image (original) to the (int width, int height)*/
	public static BufferedImage resizeImage(BufferedImage original, int width, int height){
		
		// Prints every call to standard output, including the requested size.
		System.out.println("TRY RESIZE " + width + " " + height);
		
		Image temp = original.getScaledInstance(width, height, Image.SCALE_SMOOTH);
		// TYPE_INT_RGB has no alpha channel, so transparency in the original is not kept.
		BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
		
		Graphics2D g = bi.createGraphics();
		g.drawImage(temp, 0, 0, null);
		// Releases the graphics context once the scaled image is drawn.
		g.dispose();
		return bi;
		
	}
	
	public static ImageIcon loadScaledIcon(String filePath, int width, int height) {
		ImageIcon icon = null;

		try {
			File ifile = new File(filePath);
			// Returns null, with a message on standard error, when the file is missing or cannot
			// be read.
			if(ifile.exists()){
				BufferedImage tempImage = ImageIO.read(ifile);
				// Default scaling, unlike the smooth scaling in loadSmoothIcon.
				Image tempI = tempImage.getScaledInstance(width,height,Image.SCALE_DEFAULT);
				icon = new ImageIcon(tempI);
			}else{
				System.err.println("File not found (" + filePath + ")");
			}
		} catch (Exception e) {
			System.err.println("File not converted::" + e.getMessage());
		}

		return icon;
	}
	
	public static ImageIcon loadSmoothIcon(String filePath, int width, int height){
		ImageIcon icon = null;

		try {
			File ifile = new File(filePath);
			if(ifile.exists()){
				BufferedImage tempImage = ImageIO.read(ifile);
				Image tempI = tempImage.getScaledInstance(width,height,Image.SCALE_SMOOTH);
				icon = new ImageIcon(tempI);
			}else{
				System.err.println("File not found (" + filePath + ")");
			}
		} catch (Exception e) {
			System.err.println("File not converted::" + e.getMessage());
		}

		return icon;
	}
	
	/*GetColor
	get existing java color by string*/
	public static Color getColor(String key){
		Color colorbyfield = null;
		
		try {
			// Looks up a public static Color field by exact name, e.g. "RED" or "red"; any unknown
			// name gives null.
			Field field = Class.forName("java.awt.Color").getField(key);
			colorbyfield = (Color) field.get(null);
		} catch (Exception ex) {
        	colorbyfield = null;
		}
		return colorbyfield;
		
	}
	
	/*ConvertPixel
	Convert 50%, 50, 40px, 40p values to actual pixel data (int); percentages are relative to parentHeight*/
	public static int convertPixel(String dimValue, int parentHeight, SystemLogText systemLog){
		
		int pixel = 0;
		
		try{
			// "50%" with parentHeight 200 gives 100; integer division truncates, so 33% of 10
			// gives 3.
			if(dimValue.contains("%")){
				
				dimValue = dimValue.replace("%", "");
				pixel = Integer.parseInt(dimValue) * parentHeight / 100;
				
			}else if(dimValue.contains("px") || dimValue.contains("p")){
				
				if(dimValue.contains("px")){
					dimValue = dimValue.replace("px", "");
					pixel = Integer.parseInt(dimValue);
				}
				if(dimValue.contains("p")){
					pixel = Integer.parseInt(dimValue.replace("p", ""));
				}
				
			}else{
			
				pixel = Integer.parseInt(dimValue);
			
			}
		}catch(Exception ex){
			// Failed parsing, including null input, is logged and the method returns 0.
			systemLog.logError("bifra_libs.ConvertPixel: Pixel conversion error:" + ex.getMessage());
		}
		
		return pixel;
		
	}
	
	/*Hex_to_int or Hex String to Integer Conversion
	Converts hexadecimal string (like 0x11b, $11b, x11b, 11b) to integer format*/
	public static int hexToInt(String hexadecimal){
		
		int outputD = 0;
		
		// "0x11b", "x11b" and "$11b" all reduce to "11b", which is 283.
		if(hexadecimal.contains("0x")){
			hexadecimal = hexadecimal.replace("0x","");
		}
		if(hexadecimal.contains("x")){
			hexadecimal = hexadecimal.replace("x","");
		}
		if(hexadecimal.contains("$")){
			hexadecimal = hexadecimal.replace("$","");
		}
		try{
			outputD = Integer.parseInt(hexadecimal,16);
		}catch(NumberFormatException error){
			// Invalid input prints an error and returns 0, the same result as a real "0".
			System.err.println("Convert.hex_to_int: Tried to parse an invalid number format:" + error.getMessage());
		}

		return outputD;
		
	}
	
	/*IsInteger
	checking string is an integer or not*/
	public static boolean isInteger(String str){
		boolean result = false;
		try{
			// Null, non-numeric or out-of-range text such as "2147483648" gives false.
			Integer.parseInt(str);
			result = true;
		}catch(Exception ex){
			// not an integer, result stays false
		}
		
		return result;
	}
	
	/*IsToggleValue
	Checks whether the string is one of the known enable/disable values*/
	public static boolean isToggleValue(String toggleName){
		boolean result = false;
		// Matching is case-sensitive; "TRUE" or "on" are not recognised.
		if(toggleName.equals("Disable")||toggleName.equals("Disabled")||
			toggleName.equals("Enable")||toggleName.equals("Enabled")||
			toggleName.equals("On")||toggleName.equals("Off")||
			toggleName.equals("Active")||toggleName.equals("Pasive")||
			toggleName.equals("Aktif")||toggleName.equals("Pasif")||
			toggleName.equals("true")||toggleName.equals("True")||
			toggleName.equals("false")||toggleName.equals("False")){
			
			result = true;
		
		}
		return result;
	}
	
	/*IsActiveValue
	Checks whether the string denotes an enabled/true state*/
	public static boolean isActiveValue(String str){
		boolean result = false;
		// Only the enabled values of isToggleValue count; "Off" or "Pasif" give false.
		if(str.equals("Aktif")||str.equals("Active")||
			str.equals("Enable")||str.equals("Enabled")||
			str.equals("On")||
			str.equals("true")||str.equals("True")){
				
				result = true;
		}
		return result;
	}
	
	/*ExtractByte
	extracting a byte of the given integer: "0" index for the low byte, any other index for the high byte*/
	public static int extractByte(int value, int byteNum){
		// Expects 0 to 0xFFFF: 0x1234 gives 0x34 for index 0 and 0x12 otherwise.
		String hex = String.format("%04x", value);
		if(byteNum == 0){
			return Integer.parseInt(hex.substring(2, 4),16);	
		} else {
			return Integer.parseInt(hex.substring(0, 2),16);
		}
	}

	/*CombineBytes
	combines a high byte and a low byte into one integer*/
	public static int combineBytes(int byte2, int byte1){
		// High 0x12 and low 0x34 give 0x1234, which is 4660; this reverses extractByte for bytes 0
		// to 255.
		int output = (byte2 << 8) + byte1;
		return output;	
	}
}
