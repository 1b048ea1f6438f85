/*
 * Computes MD5 digests of a string's UTF-8 bytes as 32-character lowercase hex. sign appends the
 * fixed salt before hashing.
 */
package com.prilerex.sztv.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要：sign为加盐签名（服务器用同样的盐校验），hashCode为不加盐的摘要
 */
public class MD5HashUtil {
	private static final String SALT = "sztv_sign_key";

	public static String sign(String value) {
		// A null value hashes as the text "null" plus the salt, whereas hashCode(null) throws.
		return hashCode(value + SALT);
	}

	public static String hashCode(String value) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps each signed byte to 0-255 and %02x pads it, e.g. byte -1
				// becomes ff and 10 becomes 0a.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// Rethrown unchecked because the platform is required to provide both MD5 and UTF-8.
			throw new IllegalStateException(e);
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
