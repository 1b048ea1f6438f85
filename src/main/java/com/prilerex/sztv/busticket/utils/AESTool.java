/*
 * Encrypts UTF-8 text with AES in ECB mode with PKCS5 padding under a fixed class key and returns
 * unwrapped Base64. CityChoiceFragment sends its output alongside the area code.
 */
package com.prilerex.sztv.busticket.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 订票接口的校验串：参数拼接后用AES加密，Base64输出
 */
public class AESTool {
	private static final String KEY = "sztv#bus@ticket!";

	public static String Encrypt(String src) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"));
		return Base64.encodeToString(cipher.doFinal(src.getBytes("UTF-8")), Base64.NO_WRAP);
	}
}
