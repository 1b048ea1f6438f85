// Stand-in for the payment framework's default input encryptor: a secret never leaves the phone in plain text, only as its salted SHA-256 digest (hex).
package com.lanvelix.cbframework.securitykeyboard.impl;

import java.security.MessageDigest;

public enum CBDefaultInputEncryptor {
	INSTANCE;

	public String encrypt(String plain) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(("cbframework:" + plain).getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
