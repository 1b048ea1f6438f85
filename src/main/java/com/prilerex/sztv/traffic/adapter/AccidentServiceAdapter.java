/*
 * Lists accident-service points as rows with name, address, phone and, once a location is known,
 * straight-line distance in whole meters. setData and setCurrentLocation may be called in either
 * order: the call that finds both a list and a location reorders the list nearest-first through
 * sortByDistance before redrawing. Each row's address area opens AccidentMapActivity with the
 * point's coordinates, name and address. The phone area opens the dialer with the number filled
 * in.
 */
package com.prilerex.sztv.traffic.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.activity.AccidentMapActivity;
import com.prilerex.sztv.traffic.model.AccidentServiceModel;

import java.util.ArrayList;
import java.util.List;

public class AccidentServiceAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;
	private List<AccidentServiceModel.AccidentServiceItem> data;
	/**
	 * Last location passed in. While it is null, rows hide their distance and lists keep the order
	 * they were given in.
	 */
	private BDLocation currentLocation;

	public AccidentServiceAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	/**
	 * The field must be set before sorting because sortByDistance reads currentLocation directly
	 * rather than taking it as a parameter.
	 */
	public void setCurrentLocation(BDLocation loc) {
		this.currentLocation = loc;
		if (this.data != null) {
			this.data = sortByDistance(this.data);
			notifyDataSetChanged();
		}
	}

	/**
	 * Returns a new list ordered from nearest to farthest and leaves the input list unchanged.
	 * Coordinates go to GeoPoint in microdegrees, so a latitude of 22.5 becomes 22500000, and
	 * distances are truncated to whole meters.
	 */
	private List<AccidentServiceModel.AccidentServiceItem> sortByDistance(List<AccidentServiceModel.AccidentServiceItem> data) {
		List<AccidentServiceModel.AccidentServiceItem> newData = new ArrayList<AccidentServiceModel.AccidentServiceItem>();
		int size = data.size();
		int[] len = new int[size];  //定义一个int数组，记录距离
		int[] sort = new int[size];  //定义一个int数组，记录排序后的下标
		for (int i = 0; i < size; i++) {
			AccidentServiceModel.AccidentServiceItem item = data.get(i);
			len[i] = (int) DistanceUtil.getDistance(new GeoPoint((int) (currentLocation.getLatitude()*1E6), (int) (currentLocation.getLongitude()*1E6)), new GeoPoint((int) (Double.valueOf(item.getBaidu_lat())*1E6), (int) (Double.valueOf(item.getBaidu_lng())*1E6)));
		}
		 //计算排序后顺序
        for(int i=0;i<size;i++){  
            // Selection pass: each round finds the largest remaining distance, records its index
            // and marks it -1 so later rounds pass over it, which fills sort from farthest to
            // nearest. With distances [300, 100, 200], sort becomes [0, 2, 1].
            int max=0;  
            for(int j=1;j<size;j++){  
                if(len[j] > len[max]) max=j;  
            }
            len[max]=-1;  
            sort[i]=max;  
        }
        
        // Walking sort backwards yields nearest first. For the example above it adds items 1, 2
        // and 0, which are 100, 200 and 300 meters.
        for(int i=size-1;i>=0;i--){  
        	newData.add(data.get(sort[i]));
        }
		
		return newData;
	}

	/**
	 * The list is sorted only when a location already exists. Otherwise it is kept as given until
	 * setCurrentLocation arrives and sorts it then.
	 */
	public void setData(List<AccidentServiceModel.AccidentServiceItem> data) {
		if (this.currentLocation != null) {
			this.data = sortByDistance(data);
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.traffic_service_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.layout_addr = (RelativeLayout) convertView.findViewById(R.id.layout_address);
			holder.layout_phone = (RelativeLayout) convertView.findViewById(R.id.layout_phone);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// item is final so the click listeners below capture this row's item. The listeners are
		// reattached on every bind, so a recycled row does not keep the previous item's handlers.
		final AccidentServiceModel.AccidentServiceItem item = (AccidentServiceModel.AccidentServiceItem) getItem(position);
		holder.tv_name.setText(item.getName());
		holder.tv_address.setText("地址：" + item.getAddress());
		holder.tv_phone.setText("电话：" + item.getTel());
		holder.layout_addr.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Coordinates travel as doubles parsed from the item's text fields, and the static
				// flag is passed as false.
				Intent intent = new Intent(mContext, AccidentMapActivity.class);
				intent.putExtra("lat", Double.valueOf(item.getBaidu_lat()));
				intent.putExtra("lng", Double.valueOf(item.getBaidu_lng()));
				intent.putExtra("name", item.getName());
				intent.putExtra("address", item.getAddress());
				intent.putExtra("static", false);
				mContext.startActivity(intent);
			}
		});
		holder.layout_phone.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
		        // ACTION_DIAL only fills in the dialer with the number; the user still places the
		        // call.
		        intent.setAction(Intent.ACTION_DIAL);
		        intent.setData(Uri.parse("tel:"+item.getTel()));
		        mContext.startActivity(intent); 
			}
		});
		
		// Computed the same way as in sortByDistance, so the meters shown agree with the row
		// order.
		if (currentLocation != null ) {
			holder.tv_distance.setVisibility(View.VISIBLE);
			int distance = (int) DistanceUtil.getDistance(new GeoPoint((int) (currentLocation.getLatitude()*1E6), (int) (currentLocation.getLongitude()*1E6)), new GeoPoint((int) (Double.valueOf(item.getBaidu_lat())*1E6), (int) (Double.valueOf(item.getBaidu_lng())*1E6)));
			holder.tv_distance.setText("距离：" + distance + "m");
		} else {
			holder.tv_distance.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		RelativeLayout layout_addr, layout_phone;
		TextView tv_name, tv_distance, tv_address, tv_phone;
	}

}
