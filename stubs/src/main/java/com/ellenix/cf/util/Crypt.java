/* Stand-in for the missing framework class com.ellenix.cf.util.Crypt: symmetric encryption of stored secrets (FTP passwords), written from its callers. */
package com.ellenix.cf.util;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import jspeed.base.property.PropertyService;

/**
 * AES/CBC with PKCS5 padding. The key is the SHA-256 digest (first 16 bytes) of the secret of
 * the named key: the setting cf.crypt.&lt;keyName&gt; when present, else a constant of this
 * stand-in joined with the key name. The text form is Base64 of (16-byte IV + cipher text).
 */
public class Crypt {

	private static final String DEFAULT_SECRET = "cf-stand-in-crypt-secret";

	private final SecretKeySpec key;

	public Crypt(String keyName) throws Exception {
		String secret = null;
		try {
			secret = PropertyService.getInstance().getProperty("cf.crypt", keyName);
		} catch (Exception e) {
		}
		if (secret == null || secret.length() == 0) secret = DEFAULT_SECRET + ":" + keyName;
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(secret.getBytes("UTF-8"));
		this.key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
	}

	public String encrypt(String plain) throws Exception {
		if (plain == null) return null;
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
		byte[] ct = c.doFinal(plain.getBytes("UTF-8"));
		byte[] out = new byte[iv.length + ct.length];
		System.arraycopy(iv, 0, out, 0, iv.length);
		System.arraycopy(ct, 0, out, iv.length, ct.length);
		return Base64.getEncoder().encodeToString(out);
	}
}
