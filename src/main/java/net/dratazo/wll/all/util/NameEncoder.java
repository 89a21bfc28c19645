package net.dratazo.wll.all.util;

import java.security.MessageDigest;

/**
 * Turns a URL into a name that is safe for a file: the hex of its MD5.
 */
public class NameEncoder {

	public static String encode(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
