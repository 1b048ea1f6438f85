/*
 * Holds a city's code, name and station list, and converts between two JSON shapes. convertToList
 * reads a server reply (a success flag plus a "msg" array of FIELDS1/FIELDS2 objects) and yields
 * cities with empty station lists. ToJsonCacheString writes a cache array with nested stations,
 * and loadCacheToList reads that same layout back. Because the cache keys match on both sides, a
 * list survives a round trip through those two methods, except that each station's area code is
 * rebuilt from its parent city.
 */
package com.prilerex.sztv.busticket.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

/**
 * 表示一个城市实体类
 * @memo 城市包含编号，名称和具体的一些站点信息
 */
public class AreaEntity {
	private String areaCode;
	private String areaName;
	/**
	 * Final and handed out directly by getStations, so callers fill it by adding to the returned
	 * list, as loadCacheToList does.
	 */
	private final List<AreaStationEntity> stations = new ArrayList<AreaStationEntity>();
	/**
	 * 获取城市编号
	 * @return 返回城市编号
	 */
	public String getAreaCode() {
		return areaCode;
	}
	/**
	 * 设置城市编号
	 * @param areaCode 城市编号
	 */
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	/**
	 * 获取城市名称
	 * @return 返回城市名称
	 */
	public String getAreaName() {
		return areaName;
	}
	/**
	 * 设置城市名称
	 * @param areaName 城市名称
	 */
	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}
	/**
	 * 返回城市下面的站点信息
	 * @return 返回城市下面的站点信息列表(List)
	 */
	public List<AreaStationEntity> getStations() {
		return stations;
	}
	/**
	 * 将Json转换成城市列表
	 * @param json 城市列表的Json数据
	 * @return 返回城市列表
	 */
	public static List<AreaEntity> convertToList(String json) {
		ArrayList<AreaEntity> entities = new ArrayList<AreaEntity>();
		try {
			JSONObject jobj = new JSONObject(json);
			int succ = jobj.getInt("success");
			// Only a success value of 0 is parsed; any other value returns an empty list.
			if (succ == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				for (int i = 0; i < jmsg.length(); i++) {
					JSONObject tmp = (JSONObject)jmsg.opt(i);
					AreaEntity entity = new AreaEntity();
					entity.setAreaCode(tmp.getString("FIELDS1"));
					entity.setAreaName(tmp.getString("FIELDS2"));
					entities.add(entity);
				}
			}
		} catch (JSONException e) {
			// The error is only printed, so cities parsed before a bad element or missing key are
			// still returned, for example two cities if the third lacks FIELDS2.
			e.printStackTrace();
		}
		return entities;
	}
	/**
	 * 从缓存里面加载数据
	 * @param json 缓存里面的Json数据
	 * @return 返回城市列表
	 */
	public static List<AreaEntity> loadCacheToList(String json) {
		ArrayList<AreaEntity> entities = new ArrayList<AreaEntity>();
		try {
			JSONArray jarr = new JSONArray(json);
			for (int i = 0; i < jarr.length(); i++) {
				JSONObject tmp = (JSONObject)jarr.opt(i);
				AreaEntity entity = new AreaEntity();
				entity.setAreaCode(tmp.getString("areaCode"));
				entity.setAreaName(tmp.getString("areaName"));
				JSONArray jarrStation = tmp.getJSONArray("station");
				for (int j = 0; j < jarrStation.length(); j++) {
					JSONObject tmpStation = (JSONObject)jarrStation.opt(j);
					AreaStationEntity station = new AreaStationEntity();
					// The cache stores no per-station area code, so it is copied from the
					// enclosing city.
					station.setAreaCode(entity.getAreaCode());
					station.setStationCode(tmpStation.getString("stationCode"));
					station.setStationName(tmpStation.getString("stationName"));
					entity.getStations().add(station);
				}
				entities.add(entity);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return entities;
	}
	/**
	 * 把城市数据列表转换成Json
	 * @param list 城市数据列表
	 * @return 返回转换后的Json数据
	 */
	public static String ToJsonCacheString(List<AreaEntity> list) {
		try {
			// 系统需要手动输出StartArray，EndArray,(即前面的"[",后面的"]")
			JSONStringer jarr = new JSONStringer();
			// Every array() and object() call here must be closed by a matching endArray() or
			// endObject() in nesting order, or JSONStringer throws.
			jarr.array();
			for (AreaEntity e : list) {
				jarr.object();
				jarr.key("areaCode").value(e.getAreaCode());
				jarr.key("areaName").value(e.getAreaName());
				jarr.key("station");
				jarr.array();
				for (AreaStationEntity s : e.getStations()) {
					jarr.object();
					jarr.key("stationCode").value(s.getStationCode());
					jarr.key("stationName").value(s.getStationName());
					jarr.endObject();
				}
				jarr.endArray();
				jarr.endObject();
			}
			jarr.endArray();
			return jarr.toString();
		} catch (JSONException e) {
			// Unlike the two loaders, which swallow parse errors, this rethrows them unchecked.
			throw new RuntimeException(e);
		}
	}
}
