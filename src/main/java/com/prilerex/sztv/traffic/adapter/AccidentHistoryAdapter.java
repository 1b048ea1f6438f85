/*
 * Binds a list of accident-history records to list rows, one row per record, each showing the
 * record number, a colored status label and a formatted time. setData stores the given list by
 * reference and asks the list view to redraw. getView then reads from that list by position and
 * reuses row views through a holder kept in each row's tag.
 */
package com.prilerex.sztv.traffic.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.model.AccidentHistoryModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AccidentHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;

	/**
	 * Held by reference, not copied. It stays null until setData is called, and while null
	 * getCount reports zero rows.
	 */
	private List<AccidentHistoryModel.AccidentHistoryItem> items;

	public AccidentHistoryAdapter(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
	}

	public void setData(List<AccidentHistoryModel.AccidentHistoryItem> items) {
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			convertView = mInflater.inflate(R.layout.traffic_history_item,
					null);
			holder.tv_id = (TextView) convertView.findViewById(R.id.tv_id_2);
			holder.tv_date = (TextView) convertView
					.findViewById(R.id.tv_date_2);
			holder.tv_status = (TextView) convertView
					.findViewById(R.id.tv_status);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_id.setText(items.get(position).getAccident_no());

		// The status code picks both the label and which timestamp is shown: code 1 shows the add
		// time, codes 2 and 3 show the deal time, and any other value falls back to the add time
		// with the abnormal-status label and the status_1 color.
		String status = items.get(position).getStatus();
		String time;
		if(status.equals("1")){
			time = items.get(position).getAdd_time();
			holder.tv_status.setText("处理中");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.status_1));
		}else if(status.equals("2")){
			time = items.get(position).getDeal_time();
			holder.tv_status.setText("已处理");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.status_2));
		}else if(status.equals("3")){
			time = items.get(position).getDeal_time();
			holder.tv_status.setText("转110");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.status_3));
		}else{
			time = items.get(position).getAdd_time();
			holder.tv_status.setText("状态异常");
			holder.tv_status.setTextColor(mContext.getResources().getColor(R.color.status_1));
		}

		// Times are held as second counts in text, and appending three zeros turns them into
		// milliseconds for Date, so "1400000000" becomes 1400000000000. A null or empty time shows
		// the unknown label instead.
		if (!TextUtils.isEmpty(time)) {
			Date date = new Date(Long.valueOf(time + "000"));
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			holder.tv_date.setText(sdf.format(date));
		} else {
			holder.tv_date.setText("未知");
		}
		return convertView;
	}

	/**
	 * Caches the three text views of a row in the row's tag so a recycled row skips the
	 * findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_id;
		TextView tv_date;
		TextView tv_status;
	}

}
