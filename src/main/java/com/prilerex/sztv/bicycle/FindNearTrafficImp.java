/*
 * Holds a nearby-facilities reply: a status and a list of entries, of which only the list and each
 * entry's name can be read.
 */
package com.prilerex.sztv.bicycle;

import java.util.List;

/**
 * 附近的交通设施（findNearTraffic）：type 1 地铁站，2 自行车站点，3 公交站
 */
public class FindNearTrafficImp {
	private int status;
	private List<Traffic> list;

	public static class Traffic {
		private String name;
		private String type;
		private double lat;
		private double lng;
		private int distance;

		public String getName() {
			return name;
		}
	}

	public List<Traffic> getList() {
		return list;
	}
}
