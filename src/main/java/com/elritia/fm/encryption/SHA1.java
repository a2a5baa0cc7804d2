/*
 * Hashes a string's default-charset bytes with SHA-1 and returns the digest as 40 lowercase hex
 * digits, or null if the digest cannot be produced.
 */
package com.elritia.fm.encryption;

import java.security.MessageDigest;

public class SHA1 {

	/**
	 * SHA 加密
	 */
	public static String SHA(String s) {
		MessageDigest digest;
		String sReturn = null;
		try {
			digest = MessageDigest.getInstance("sha-1");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			sReturn = "";
			for (int k = 0; k < messageDigest.length; k++) {
				int i = messageDigest[k] & 255;
				String str = Integer.toHexString(i);
				// Pads so each byte takes two digits: 10 gives "0a".
				if (str.length() == 1)
					sReturn += "0";
				sReturn += str;
			}
		} catch (Exception e) {
			e.printStackTrace();
			sReturn = null;
		}
		return sReturn;
	}
}
