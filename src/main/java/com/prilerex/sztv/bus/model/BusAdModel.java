/*
 * A read-only holder: this class never sets the ad or its three strings, and only getters expose
 * them.
 */
package com.prilerex.sztv.bus.model;

/** 广告：list 为一条广告（type、url、image） */
public class BusAdModel {
	private Ad list;

	public Ad getList() {
		return list;
	}

	public static class Ad {
		private String type;
		private String url;
		private String image;

		public String getType() {
			return type;
		}
		public String getUrl() {
			return url;
		}
		public String getImage() {
			return image;
		}
	}
}
