/*
 * Read-only record of a shop in or near a station: its name and its type.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 地铁站内及周边商店
 */
public class ShopMessageImp {
	private String F_ShopName;
	private String F_Type;

	public String getF_ShopName() {
		return F_ShopName;
	}

	public String getF_Type() {
		return F_Type;
	}
}
