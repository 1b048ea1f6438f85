/*
 * Models one boarding station inside a city (city code, station code, station name) and turns the
 * station query reply into a list of them. CityChoiceFragment passes the reply through
 * convertToList and appends the result to the chosen city's station list.
 */
package com.prilerex.sztv.busticket.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 城市下的上车站点
 */
public class AreaStationEntity {
	private String areaCode;
	private String stationCode;
	private String stationName;

	public String getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}

	public String getStationCode() {
		return stationCode;
	}

	public void setStationCode(String stationCode) {
		this.stationCode = stationCode;
	}

	public String getStationName() {
		return stationName;
	}

	public void setStationName(String stationName) {
		this.stationName = stationName;
	}

	/**
	 * 站点查询结果 {success:0, msg:[{FIELDS1 城市编号, FIELDS2 站点编号, FIELDS3 站点名称}]}，出错时为空列表
	 */
	public static List<AreaStationEntity> convertToList(String json) {
		List<AreaStationEntity> list = new ArrayList<AreaStationEntity>();
		try {
			JSONObject jobj = new JSONObject(json);
			// Only a reply whose success field equals 0 is read. Any other value leaves the list
			// empty, and so does a missing field, because it throws a JSONException that is caught
			// below.
			if (jobj.getInt("success") == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				for (int i = 0; i < jmsg.length(); i++) {
					JSONObject tmp = jmsg.getJSONObject(i);
					AreaStationEntity entity = new AreaStationEntity();
					entity.setAreaCode(tmp.getString("FIELDS1"));
					entity.setStationCode(tmp.getString("FIELDS2"));
					entity.setStationName(tmp.getString("FIELDS3"));
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			// A JSONException partway through the array keeps the stations already added, so the
			// result can be partial rather than empty.
			e.printStackTrace();
		}
		return list;
	}
}
