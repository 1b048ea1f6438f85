/*
 * Wraps a result list of route station records; getPoiNameByKeyword in RestService parses the map
 * keyword response into it.
 */
package com.prilerex.sztv.bus.model;

import java.util.List;

public class BusRouteStationModels {
	private List<BusRouteStationModel> result=null;

	public List<BusRouteStationModel> getResult() {
		return result;
	}

	public void setResult(List<BusRouteStationModel> result) {
		this.result = result;
	}


	
}
