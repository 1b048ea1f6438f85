/*
 * Wraps a result list of route detail records, which stays null until set.
 */
package com.prilerex.sztv.bus.model;

import java.util.ArrayList;

public class BusRouteDetailModels {
	private ArrayList<BusRouteDetailModel> result=null;

	public ArrayList<BusRouteDetailModel> getResult() {
		return result;
	}

	public void setResult(ArrayList<BusRouteDetailModel> result) {
		this.result = result;
	}


	
}
