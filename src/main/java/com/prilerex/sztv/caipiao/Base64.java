/*
 * Encodes bytes as one-line Base64 using Android's encoder.
 */
package com.prilerex.sztv.caipiao;

/**
 * Base64编码（无换行）
 */
public class Base64 {

	public static String encode(byte[] data) {
		return android.util.Base64.encodeToString(data, android.util.Base64.NO_WRAP);
	}
}
