/*
 * Binds recommended-street items into list rows and styles each row by its type. Rows of any type
 * other than 3 open StreetTrafficActivity for a result when tapped.
 */
package com.prilerex.sztv.traffic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.activity.StreetTrafficActivity;
import com.prilerex.sztv.traffic.model.RecommendStreetModel.RecommendStreetItem;

import java.util.List;

public class SearchAdapter extends SuperAdapter<RecommendStreetItem> {

	public SearchAdapter(Context context, List<RecommendStreetItem> data,
			int layoutId) {
		super(context, data, layoutId);
	}

	@Override
	protected void setData(int pos, View convertView,
			final RecommendStreetItem itemData) {
		TextView street_text = (TextView) ViewHolder.getView(convertView, R.id.street_text);
		ImageView select = (ImageView) ViewHolder.getView(convertView, R.id.street_select);
		
		// Types 1 and 2 get the larger black style with the indicator shown, and type 3 is a gray
		// label with the indicator hidden. Any other type skips both branches and keeps the
		// styling of the recycled row.
		if (itemData.getType() == 1 || itemData.getType() == 2) {
			street_text.setText(itemData.getName() + "");
			street_text.setTextColor(getContext().getResources().getColor(R.color.black));
			street_text.setTextSize(18);
			select.setVisibility(View.VISIBLE);
			convertView.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
		} else if (itemData.getType() == 3) {
			street_text.setText(itemData.getName() + "");
			street_text.setTextColor(getContext().getResources().getColor(R.color.gray));
			street_text.setTextSize(16);
			select.setVisibility(View.INVISIBLE);
			convertView.setBackgroundResource(R.drawable.voice_search_label_bg);
		}
		
		// Rows are recycled, so type 3 must clear the listener explicitly, or it would keep a
		// click handler set for an earlier item.
		if (itemData.getType() != 3) {
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getContext(), StreetTrafficActivity.class);
					intent.putExtra("roadId", itemData.getId());
					intent.putExtra("roadTitle", itemData.getName());
					// Only type 2 counts as a favorite. getContext() must be an Activity, because
					// it is cast to start the activity with request code 1001.
					intent.putExtra("isFavorite", itemData.getType() == 2);
					intent.putExtra("RecommendStreetItem", itemData);
					((Activity) getContext()).startActivityForResult(intent, 1001);
				}
			});
		} else {
			convertView.setOnClickListener(null);
		}
	}
}
