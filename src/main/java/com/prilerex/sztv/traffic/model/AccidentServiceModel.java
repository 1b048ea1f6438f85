/*
 * Response holding an error code and a list of claim service points, each with a name, address,
 * phone number and a coordinate pair.
 */
package com.prilerex.sztv.traffic.model;

import java.util.List;

/**
 * 事故理赔服务点列表
 */
public class AccidentServiceModel {
	private String errorCode;
	private List<AccidentServiceItem> data;

	public String getErrorCode() {
		return errorCode;
	}

	public List<AccidentServiceItem> getData() {
		return data;
	}

	public static class AccidentServiceItem {
		private String name;
		private String address;
		private String tel;
		/**
		 * The coordinates are strings; BaiduMapUtil.changeToGps parses them with
		 * Double.parseDouble, which throws on null or malformed text.
		 */
		private String baidu_lat;
		private String baidu_lng;

		public String getName() {
			return name;
		}

		public String getAddress() {
			return address;
		}

		public String getTel() {
			return tel;
		}

		public String getBaidu_lat() {
			return baidu_lat;
		}

		public String getBaidu_lng() {
			return baidu_lng;
		}
	}
}
