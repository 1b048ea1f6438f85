/*
 * Read-only price entry; the price is kept as a string and displayed unchanged.
 */
package com.prilerex.sztv.water.model;

/**
 * 水价：用水类别及单价（元/吨）
 */
public class WaterPriceModel {
	private String type;
	private String price;

	public String getType() {
		return type;
	}

	public String getPrice() {
		return price;
	}
}
