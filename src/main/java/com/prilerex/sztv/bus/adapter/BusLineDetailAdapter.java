/*
 * Binds a list of BusLineDetailModel stops to rows of the bus_line_detail_list_item layout for an
 * Android list view. On first inflation the six child views are found once, cached in a view
 * holder and stored as the row's tag, so a recycled row skips the lookups. Each row's marker and
 * status area are chosen from two model values, the vicinity flag and the stop count S_num, with
 * the row position used as the stop number otherwise.
 */
package com.prilerex.sztv.bus.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.model.BusLineDetailModel;

import java.util.ArrayList;

public class BusLineDetailAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * The caller's list is stored by reference, not copied, and getCount and getItem read it on
	 * every call, so later changes to that list show up the next time the list view queries the
	 * adapter.
	 */
	private ArrayList<BusLineDetailModel> busLineDetailList;

	public BusLineDetailAdapter(ArrayList<BusLineDetailModel> busLineDetailList,Context context) {
		super();
		this.busLineDetailList = busLineDetailList;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return busLineDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return busLineDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id follows the slot in the list rather than the
		// stop in it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BusLineDetailViewHolder busStoreViewHolder;
		// Rows are recycled, so every branch below sets each visibility it depends on; a recycled
		// row would otherwise keep the status views of whatever stop it showed before.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.bus_line_detail_list_item,null);
			busStoreViewHolder = new BusLineDetailViewHolder();
			busStoreViewHolder.stationNum = (TextView) convertView.findViewById(R.id.bus_detail_line_station_num);
			busStoreViewHolder.stationName = (TextView) convertView.findViewById(R.id.bus_line_detail_station_name);
			busStoreViewHolder.inTime = (TextView) convertView.findViewById(R.id.bus_line_detail_intime);
			busStoreViewHolder.stateContainer =(LinearLayout) convertView.findViewById(R.id.bus_line_detail_station_state_container);
			busStoreViewHolder.state = (TextView) convertView.findViewById(R.id.bus_line_detail_station_state);
			busStoreViewHolder.stateDefault = (TextView) convertView.findViewById(R.id.bus_line_detail_station_state_default);
			
			convertView.setTag(busStoreViewHolder);
		} else {
			busStoreViewHolder = (BusLineDetailViewHolder) convertView.getTag();
		}

		BusLineDetailModel busLineDetailModle = (BusLineDetailModel) getItem(position);

		busStoreViewHolder.stationName.setText(busLineDetailModle.getSName());

		// The vicinity flag is tested first, so a vicinity stop with S_num -1 lands in the inner
		// else branch, not in the vehicle branch below. Examples: S_num 0 shows the arrival text
		// plus InTime, S_num 3 shows the state container with "3站", S_num -2 shows S_num_str in
		// stateDefault.
		if (busLineDetailModle.getIs_vicinity() == 1) {
			// The icon drawable replaces the number, and the text is cleared because a recycled
			// row may still hold a stop number.
			busStoreViewHolder.stationNum.setText("");
			busStoreViewHolder.stationNum
					.setBackgroundResource(R.drawable.bus_line_detail_curperson);
			if (busLineDetailModle.getS_num() ==0) {
				busStoreViewHolder.inTime.setVisibility(View.VISIBLE);
				busStoreViewHolder.inTime.setText("即将进站 "+busLineDetailModle.getInTime());
				busStoreViewHolder.stateContainer.setVisibility(View.GONE);
				busStoreViewHolder.stateDefault.setVisibility(View.GONE);
			} else if(busLineDetailModle.getS_num()>0) {
				busStoreViewHolder.stateContainer.setVisibility(View.VISIBLE);
				busStoreViewHolder.state.setText(busLineDetailModle.getS_num()+"站");
				busStoreViewHolder.inTime.setVisibility(View.GONE);
				busStoreViewHolder.stateDefault.setVisibility(View.GONE);
			} else {
				busStoreViewHolder.stateContainer.setVisibility(View.GONE);
				busStoreViewHolder.inTime.setVisibility(View.GONE);
				busStoreViewHolder.stateDefault.setVisibility(View.VISIBLE);
				busStoreViewHolder.stateDefault.setText(busLineDetailModle.getS_num_str());
			}
		} else if (busLineDetailModle.getS_num() == -1) {
			busStoreViewHolder.stationNum.setText("");
			busStoreViewHolder.stationNum.setBackgroundResource(R.drawable.bus_line_detail_curcar);
			
			busStoreViewHolder.inTime.setVisibility(View.VISIBLE);
			busStoreViewHolder.inTime.setText(busLineDetailModle.getS_num_str());
			busStoreViewHolder.stateContainer.setVisibility(View.GONE);
			busStoreViewHolder.stateDefault.setVisibility(View.GONE);
		} else {
			busStoreViewHolder.stationNum.setBackgroundResource(R.drawable.bus_detail_linenum);
			// Ordinary stops are numbered from one, so position 4 shows "5".
			busStoreViewHolder.stationNum.setText(""+(position+1));
			busStoreViewHolder.stateContainer.setVisibility(View.GONE);
			busStoreViewHolder.inTime.setVisibility(View.GONE);
			busStoreViewHolder.stateDefault.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Non-static inner holder; getView can still read its private fields because Java gives an
	 * enclosing class access to a nested class's private members.
	 */
	class BusLineDetailViewHolder {
	    private TextView stationNum;
		private TextView stationName;
		private TextView inTime;
		private LinearLayout stateContainer;
		private TextView state;
		private TextView stateDefault;
	}  

}
