/*
 * Looks up weather city codes by a linear scan of a string-array resource whose rows read
 * "name,code".
 */
package com.prilerex.sztv.weather.database;

import android.content.Context;

import com.prilerex.sztv.R;

/**
 * 城市表：城市名称与天气城市编号 (res/values/city.xml，每行 "名称,编号")
 */
public class CityData {

	private Context context;

	public CityData(Context context) {
		this.context = context;
	}

	/** 城市名称（不带"市"）对应的天气城市编号，表中没有时返回 null */
	public String getCityId(String cityName) {
		// The array is re-read on each call; the first exact match on the name column wins, and a
		// matching row with no comma throws.
		for (String row : context.getResources().getStringArray(R.array.city)) {
			String[] cols = row.split(",");
			if (cols[0].equals(cityName)) {
				return cols[1];
			}
		}
		return null;
	}
}
