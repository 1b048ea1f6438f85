/*
 * Holds a bicycle-station reply with a status, a count and a list of stations. Each station
 * carries name, address, coordinates, distance, capacity and available bikes, and every one of
 * these has a getter.
 */
package com.prilerex.sztv.bicycle;

import java.util.List;

/**
 * 附近的公共自行车站点（selectPubicBicycleList），由近到远
 */
public class PublicBicycleListImp {
	private int status;
	/** 范围内的站点总数 */
	private int count;
	private List<Bicycle> list;

	public static class Bicycle {
		private String name;
		private String address;
		private double lat;
		private double lng;
		private int distance;
		/** 车位数 */
		private int capacity;
		/** 可借车辆数 */
		private int bikes;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public double getLat() {
			return lat;
		}

		public double getLng() {
			return lng;
		}

		public int getDistance() {
			return distance;
		}

		public int getCapacity() {
			return capacity;
		}

		public int getBikes() {
			return bikes;
		}
	}

	public int getStatus() {
		return status;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Returns the stored list itself, not a copy; it is null while no list has been set.
	 */
	public List<Bicycle> getList() {
		return list;
	}
}
