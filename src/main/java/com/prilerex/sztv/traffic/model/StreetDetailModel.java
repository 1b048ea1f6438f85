/*
 * Street detail response pairing an error code with one TrafficModel; it declares no accessors.
 */
package com.prilerex.sztv.traffic.model;

/**
 * 路况详情（RestService.getStreetDetail的返回类型）
 */
public class StreetDetailModel {
	private String errorCode;
	private TrafficModel data;
}
