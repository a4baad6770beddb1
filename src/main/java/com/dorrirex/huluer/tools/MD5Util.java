/*
 * Hashes a string's UTF-8 bytes with MD5 and returns 32 upper-case hex characters, two per digest
 * byte.
 */
package com.dorrirex.huluer.tools;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util {

	/** MD5 of the UTF-8 bytes of s, as upper-case hex. */
	public static String getMD5String(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// The mask makes the byte non-negative, so each byte gives exactly two hex digits;
				// for example, -1 becomes FF.
				sb.append(String.format("%02X", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
