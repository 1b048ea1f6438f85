/*
 * Serializable, with no fields or methods of its own, so instances carry no data.
 */
package com.prilerex.sztv.bus.model;

import java.io.Serializable;

/** 地图关键字检索的一个地点（getPoiNameByKeyword 的 result 元素） */
public class BusRouteStationModel implements Serializable {
	private static final long serialVersionUID = 1L;
}
