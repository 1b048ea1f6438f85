/*
 * Turns one dictation result JSON into plain text by joining the first candidate word of each
 * segment, e.g. ws [{cw:[{w:"你"}]},{cw:[{w:"好"}]}] gives "你好".
 */
package com.prilerex.sztv.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 讯飞听写结果解析
 */
public class IflyJsonParser {

	/**
	 * 把 {"ws":[{"cw":[{"w":"词"}]},...]} 中每段的第一个候选词连起来
	 */
	public static String parseIatResult(String json) {
		StringBuilder text = new StringBuilder();
		try {
			JSONArray segments = new JSONObject(json).getJSONArray("ws");
			for (int i = 0; i < segments.length(); i++) {
				JSONArray candidates = segments.getJSONObject(i).getJSONArray("cw");
				// A segment with an empty candidate list is skipped rather than failing.
				if (candidates.length() > 0) {
					text.append(candidates.getJSONObject(0).getString("w"));
				}
			}
		} catch (JSONException e) {
			// On malformed JSON or a missing key, the text built so far is returned, so the result
			// can be partial or empty.
			e.printStackTrace();
		}
		return text.toString();
	}
}
