/*
 * Ride-history response: a data array whose items each give an id, a time, a driver and a taxi
 * card as strings, read through getters only.
 */
package com.prilerex.sztv.taxi.taxientiy;

import java.util.List;

/**
 * 叫车记录列表 {"data":[{"id","time","driver","taxi_card"}]}
 */
public class OrderTaxisEntity {

	private List<OrderTaxi> data;

	public List<OrderTaxi> getData() {
		return data;
	}

	public static class OrderTaxi {
		private String id;
		private String time;
		private String driver;
		private String taxi_card;

		public String getId() {
			return id;
		}

		public String getTime() {
			return time;
		}

		public String getDriver() {
			return driver;
		}

		public String getTaxi_card() {
			return taxi_card;
		}
	}
}
