/*
 * Parses JSON into a generic type using one shared Gson instance.
 */
package com.prilerex.sztv.subway.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;

/**
 * JSON解析
 */
public class JSONUtils {
	private static final Gson gson = new Gson();

	/**
	 * 按token的类型解析json，json为null或空时返回null；格式错误抛出IOException
	 */
	public static <T> T fromJson(String json, TypeToken<T> token) throws IOException {
		try {
			return gson.fromJson(json, token.getType());
		} catch (JsonParseException e) {
			throw new IOException(e);
		}
	}
}
