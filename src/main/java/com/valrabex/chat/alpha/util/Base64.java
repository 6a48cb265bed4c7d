package com.valrabex.chat.alpha.util;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks), backed by android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	/**
	 * Decodes Base64 text; line breaks and other whitespace are skipped.
	 */
	public static byte[] decode(String s) {
		return android.util.Base64.decode(s, android.util.Base64.DEFAULT);
	}
}
