/*
 * Computes an HMAC-SHA256 of a message under a key and returns it as lowercase hex, or an empty
 * string if anything fails.
 */
package tr.com.pelmelin.videochat.utils;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class VideoChatUtils {
	
	private static final String MAC_ALGORITHM = "HmacSHA256";

	public static String hash(String key, String message) {
		String hash = "";

		try {
			Mac sha256 = Mac.getInstance(MAC_ALGORITHM);
			SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(), MAC_ALGORITHM);
			sha256.init(keySpec);
			byte[] macData = sha256.doFinal(message.getBytes());
			for (byte aMacData : macData) {
				// Adding 0x100 forces three hex digits and substring(1) drops the leading 1, so
				// byte 0x0A becomes "0a", not "a".
				hash = hash + Integer.toString((aMacData & 0xFF) + 0x100, 16).substring(1);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		return hash;
	}
}
