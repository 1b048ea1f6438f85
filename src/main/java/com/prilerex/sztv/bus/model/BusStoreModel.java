/*
 * A read-only holder of an int categoty and three strings; it has getters only and never fills its
 * own fields.
 */
package com.prilerex.sztv.bus.model;

/** 本地公交收藏（表 BUS_STORE：category 1 为站点，title、road、startEndStation） */
public class BusStoreModel {
	private int categoty;
	private String title;
	private String road;
	private String startEndStation;

	public int getCategoty() {
		return categoty;
	}
	public String getTitle() {
		return title;
	}
	public String getRoad() {
		return road;
	}
	public String getStartEndStation() {
		return startEndStation;
	}
}
