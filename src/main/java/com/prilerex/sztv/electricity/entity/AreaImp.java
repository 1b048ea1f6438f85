/*
 * Holds an area's id and name. It has getters only, so it is filled by the JSON parse in
 * RestService.getAreaImp.
 */
package com.prilerex.sztv.electricity.entity;

/**
 * 区域（电力停电公示、水务共用）；列表第0项为全市
 */
public class AreaImp {
	private Integer areaID;
	private String areaName;

	public Integer getAreaID() {
		return areaID;
	}

	public String getAreaName() {
		return areaName;
	}
}
