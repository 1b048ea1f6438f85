/*
 * Lists discount actions for an order with a tick image on the single selected row. The adapter
 * keeps the selected index itself, redraws on each tap and then tells the listener which row was
 * tapped and whether it is now selected. Replacing the data clears the selection.
 */
package com.prilerex.sztv.movieticket.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.movieticket.model.PayActionModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单可参加的优惠活动列表：最多选中一项，再点一次取消
 */
public class TicketPayActionAdapter extends BaseAdapter {

	public interface ActionChooseListener {
		void onChoose(int position, boolean isCheck);
	}

	private final Context context;
	private final ActionChooseListener listener;
	private List<PayActionModel> data = new ArrayList<PayActionModel>();
	/**
	 * Index of the selected row, or -1 when none is selected; only valid for the current data
	 * list.
	 */
	private int checked = -1;

	public TicketPayActionAdapter(Context context, ActionChooseListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * The list must be non-null because getCount reads its size. The selection is reset so an old
	 * index cannot point at a different action in the new list.
	 */
	public void setData(List<PayActionModel> data) {
		this.data = data;
		checked = -1;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.movie_pay_action_item, null);
		}
		PayActionModel model = data.get(position);
		((TextView) convertView.findViewById(R.id.tv_action_title)).setText(model.getTitle());
		((TextView) convertView.findViewById(R.id.tv_action_discount)).setText("-" + model.getDiscount() + "元");
		((ImageView) convertView.findViewById(R.id.iv_action_choose))
				.setImageResource(position == checked ? R.drawable.movie_choose : R.drawable.movie_unchoose);
		// The listener is set again on each bind because a recycled view may now show a different
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: checked is 2. Tapping row 2 sets -1 and reports (2, false). Tapping row
				// 4 instead sets 4 and reports (4, true); no separate call tells the listener that
				// row 2 was cleared.
				checked = checked == position ? -1 : position;
				notifyDataSetChanged();
				// The listener runs after the redraw is requested, and it receives the selection
				// state that the row has just taken.
				listener.onChoose(position, checked == position);
			}
		});
		return convertView;
	}
}
