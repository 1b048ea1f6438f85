/*
 * Generic list adapter for rows that share one layout. getView inflates a row only when the list
 * offers no view to reuse, then passes the row and its item to the subclass's setData.
 */
package com.prilerex.sztv.traffic.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 单一布局的列表适配器：子类在setData中填充一行
 */
public abstract class SuperAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> data;
	private int layoutId;

	public SuperAdapter(Context context, List<T> data, int layoutId) {
		this.context = context;
		this.data = data;
		this.layoutId = layoutId;
	}

	protected abstract void setData(int pos, View convertView, T item);

	public Context getContext() {
		return context;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		}
		// setData also runs for reused rows, so it must set every child it changes, or values from
		// an earlier item stay visible.
		setData(position, convertView, getItem(position));
		return convertView;
	}
}
