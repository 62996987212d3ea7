/*
 * Computes MD5 digests as lowercase hex text; the string form encodes its text as UTF-8 and passes
 * the bytes to the byte form.
 */
package com.evtenor.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要，输出小写十六进制
 */
public class MD5 {

	/**
	 * 字符串（UTF-8）的 MD5
	 */
	public static String getMD5(String text) {
		try {
			return getMD5String(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * 字节数组的 MD5
	 */
	public static String getMD5String(byte[] bytes) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
			StringBuilder sb = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				// The high nibble is written before the low one, so each byte always gives two
				// digits and leading zeros are kept: byte 0x0a becomes "0a", and the 16-byte
				// digest becomes 32 characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
