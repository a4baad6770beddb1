/*
 * Converts bytes to single-line Base64 text and back through Android's Base64, decoding from the
 * string's ASCII bytes.
 */
package com.dorrirex.huluer.tools;

import java.io.UnsupportedEncodingException;

import android.util.Base64;

public class Base64Utils {

	public static String encode(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	public static byte[] decode(String str) throws UnsupportedEncodingException {
		return Base64.decode(str.getBytes("US-ASCII"), Base64.DEFAULT);
	}
}
