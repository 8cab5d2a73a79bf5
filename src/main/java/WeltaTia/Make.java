package WeltaTia;

public class Make {
	
	
	/*ExtractByte
	extracting a byte of the given integer: "0" index for the low byte, any other index for the high byte*/
	public static int extractByte(int value, int byteNum){
		// Same as Convert.extractByte: 0x1234 gives 0x34 for index 0, otherwise 0x12.
		String hex = String.format("%04x", value);
		if(byteNum==0){
			return Integer.parseInt(hex.substring(2, 4),16);	
		} else {
			return Integer.parseInt(hex.substring(0, 2),16);
		}
		
	}

}
