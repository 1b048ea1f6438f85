/*
 * Read-only holder for the water-use address that an account lookup returns.
 */
package com.prilerex.sztv.water.model;

/**
 * 户号查询结果：用水地址
 */
public class AdressModel {
	private String address;

	public String getAddress() {
		return address;
	}
}
