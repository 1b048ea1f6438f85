/*
 * Models one bus departure and builds the departure list from the schedule query reply, dropping
 * any that have already left by the server's clock. Fields are set only inside convertToList and
 * read through getters. Being Serializable lets BusOrderEntity, which holds one, be serialized
 * too.
 */
package com.prilerex.sztv.busticket.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班次：发车时间、起止站、车型、票价和余票
 */
public class BusDataEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private String busNumber;
	private String fromStation;
	private String toStation;
	private String toStationCode;
	private String startTime; // HH:mm
	private String busType;
	private double price;
	private int leaveSeat;
	private int leaveChildSeat;

	public String getBusNumber() {
		return busNumber;
	}

	public String getFromStation() {
		return fromStation;
	}

	public String getToStation() {
		return toStation;
	}

	public String getToStationCode() {
		return toStationCode;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getBusType() {
		return busType;
	}

	public double getPrice() {
		return price;
	}

	public int getLeaveSeat() {
		return leaveSeat;
	}

	public int getLeaveChildSeat() {
		return leaveChildSeat;
	}

	/**
	 * 将班次查询结果转换成列表，已发车（发车时间不晚于服务器时间）的班次不列出
	 * {success:0, msg:[{FIELDS1 班次, FIELDS2 上车站, FIELDS3 到站代码, FIELDS4 到站, FIELDS5 日期yyyyMMdd,
	 * FIELDS6 时间HHmm, FIELDS7 车型, FIELDS8 票价, FIELDS9 余票, FIELDS10 免费儿童余票}]}
	 *
	 * @param serverTime 服务器时间（秒）
	 */
	public static List<BusDataEntity> convertToList(String json, long serverTime) {
		List<BusDataEntity> list = new ArrayList<BusDataEntity>();
		try {
			JSONObject jobj = new JSONObject(json);
			if (jobj.getInt("success") == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				for (int i = 0; i < jmsg.length(); i++) {
					JSONObject tmp = jmsg.getJSONObject(i);
					String day = tmp.getString("FIELDS5");
					String time = tmp.getString("FIELDS6");
					// The departure is rebuilt from FIELDS5 as yyyyMMdd and FIELDS6 as HHmm in the
					// device's default time zone. clear() zeroes seconds and milliseconds, and the
					// month is reduced by one because Calendar months start at 0.
					Calendar start = Calendar.getInstance();
					start.clear();
					start.set(Integer.parseInt(day.substring(0, 4)), Integer.parseInt(day.substring(4, 6)) - 1,
							Integer.parseInt(day.substring(6)), Integer.parseInt(time.substring(0, 2)),
							Integer.parseInt(time.substring(2)));
					// Both sides are compared in seconds, and a departure exactly at server time
					// counts as gone. For FIELDS6 "0930", the bus is kept only while serverTime is
					// before 09:30 that day.
					if (start.getTimeInMillis() / 1000 <= serverTime) {
						continue;
					}
					BusDataEntity entity = new BusDataEntity();
					entity.busNumber = tmp.getString("FIELDS1");
					entity.fromStation = tmp.getString("FIELDS2");
					entity.toStationCode = tmp.getString("FIELDS3");
					entity.toStation = tmp.getString("FIELDS4");
					entity.startTime = time.substring(0, 2) + ":" + time.substring(2);
					entity.busType = tmp.getString("FIELDS7");
					entity.price = tmp.getDouble("FIELDS8");
					entity.leaveSeat = tmp.getInt("FIELDS9");
					entity.leaveChildSeat = tmp.getInt("FIELDS10");
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			// Only JSONException is caught, and departures parsed so far are kept. A day or time
			// string that is too short or not numeric throws out of the method from substring or
			// parseInt.
			e.printStackTrace();
		}
		return list;
	}
}
