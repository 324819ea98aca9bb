/*
 * Hashes a byte array with MD5 and returns the 16-byte digest as 32 lowercase hex characters.
 */
package com.zenrania.qyservice.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

	/**
	 * MD5摘要，小写十六进制
	 */
	public static String getMessageDigest(byte[] buffer) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(buffer);
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking turns a byte of -1 into 255, which prints as "ff", and %02x pads 10 to
				// "0a".
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Callers get null rather than an exception.
			return null;
		}
	}
}
