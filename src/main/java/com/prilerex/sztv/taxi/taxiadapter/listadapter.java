/*
 * Feeds a ListView with taxi history rows, each a map of strings, and lets the user delete a row
 * after confirming. getView inflates the row layout, fills the day, num and name texts and chooses
 * the icon from isOk and the position; a confirmed delete passes the row's id to TaxiData and
 * tells the hosting activity which position went.
 */
package com.prilerex.sztv.taxi.taxiadapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.taxi.HistoryListActivity;
import com.prilerex.sztv.taxi.db.TaxiData;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class listadapter extends BaseAdapter {

	List<Map<String, String>> listitem;
	Context context;

	private LayoutInflater inflater; // 视图容器
	private boolean isOk;

	public listadapter(Context context, boolean isok) {
		this.context = context;
		this.listitem = new ArrayList<Map<String, String>>();
		inflater = LayoutInflater.from(context);
		this.isOk = isok;
	}

	/**
	 * Only swaps the list reference; the view is not refreshed here.
	 */
	public void setItems(List<Map<String, String>> lists) {
		listitem = lists;

	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh row and holder, ignoring convertView, so nothing from an
		// earlier row carries over.
		final ListHold holder = new ListHold(); // 自定义控件集合
		convertView = inflater.inflate(R.layout.taxi_listitem_delete, null);

		holder.listImageView = (ImageView) convertView
				.findViewById(R.id.taxi_listdelete_image);
		holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tv_time);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tv_name);
		holder.mTextViewCard = (TextView) convertView.findViewById(R.id.tv_card);
		holder.listButton = (Button) convertView.findViewById(R.id.delete_state);

		// With isOk true every row shows the history icon; otherwise row 0 alone gets the car icon
		// and its delete button is hidden.
		if (isOk == true) {
			holder.listImageView.setImageResource(R.drawable.car_history);
		} else {
			if (position > 0) {
				holder.listImageView.setImageResource(R.drawable.car_history);
			} else {
				holder.listImageView.setImageResource(R.drawable.car);
				holder.listButton.setVisibility(View.GONE);
			}
		}
		holder.mTextViewTime.setText(listitem.get(position).get("day"));
		holder.mTextViewCard.setText(listitem.get(position).get("num"));
		holder.mTextViewName.setText(listitem.get(position).get("name"));

		
		holder.listButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("是否删除该历史记录？")
						.setPositiveButton("是", new DialogInterface.OnClickListener() {

							// The context must be a HistoryListActivity or the cast throws
							// ClassCastException; the server delete runs on its own thread and is
							// not awaited before notifylist.
							@Override
							public void onClick(
									DialogInterface dialog, int which) {
								// 执行删除功能
								TaxiData.recorddelete(listitem.get(position).get("id"));
								((HistoryListActivity) context).notifylist(position);


							}
						})
						.setNegativeButton("否",
								new DialogInterface.OnClickListener() {

									// Choosing no only closes the dialog.
									public void onClick(
											DialogInterface dialog, int which) {

									}
								}).show();

			}
		});
		

		return convertView;
	}

}
