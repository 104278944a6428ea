/* Stand-in for the missing framework class jspeed.base.util.Cipher: one-way encoding of stored passwords, written from its callers. */
package jspeed.base.util;

import java.security.MessageDigest;

public class Cipher {

	/**
	 * One-way encoding of a password as it is stored in the user table: the SHA-256 digest of
	 * its UTF-8 bytes, as 64 upper-case hex digits. The same text always gives the same value,
	 * so a typed password is checked by encoding it and comparing. null stays null.
	 */
	public static String parseCipher(String plain) {
		if (plain == null) return null;
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			byte[] d = md.digest(plain.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < d.length; i++) {
				sb.append(Character.toUpperCase(Character.forDigit((d[i] >> 4) & 0xF, 16)));
				sb.append(Character.toUpperCase(Character.forDigit(d[i] & 0xF, 16)));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
