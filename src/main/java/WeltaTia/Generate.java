package WeltaTia;

import java.security.SecureRandom;

public class Generate {

	static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/*RandomString
	a random text of the given length from upper-case letters and digits*/
	public static String randomString(int length){
		SecureRandom random = new SecureRandom();
		StringBuilder text = new StringBuilder(length);
		for(int i = 0; i < length; i++){
			text.append(CHARACTERS.charAt(random.nextInt(CHARACTERS.length())));
		}
		return text.toString();
	}

}
