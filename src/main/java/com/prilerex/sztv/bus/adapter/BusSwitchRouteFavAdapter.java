package com.prilerex.sztv.bus.adapter;

import android.content.Context;

import com.prilerex.sztv.bus.model.BusRouteDetailModel;

import java.util.ArrayList;

/**
 * Lists saved transfer plans: start and end, then the plan's summary.
 */
public class BusSwitchRouteFavAdapter extends BusSwitchRouteAdapter {

	public BusSwitchRouteFavAdapter(ArrayList<BusRouteDetailModel> list,Context context) {
		super(list, context);
	}

	@Override
	protected String title(BusRouteDetailModel model, int position) {
		return model.getStart()+" - "+model.getTarget();
	}

}
