/*
 * Converts bytes to and from hex text, two digits per byte.
 */
package com.prilerex.sztv.caipiao;

/**
 * 签名数据与十六进制字符串互转
 */
public class SignatureData {

	public static byte[] hexStrToBytes(String hex) {
		// An odd trailing digit is ignored; "0aff" gives {10, -1}, and non-hex text throws
		// NumberFormatException.
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	public static String bytesToHexStr(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// The mask keeps negative bytes at two digits: -1 prints ff.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
