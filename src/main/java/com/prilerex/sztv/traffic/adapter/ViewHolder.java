/*
 * Caches a row's child views in a SparseArray kept as the row's tag, so each id is found with
 * findViewById only once per row and later calls are a map lookup.
 */
package com.prilerex.sztv.traffic.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内子View缓存：保存在行View的tag中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static View getView(View convertView, int id) {
		// The row's tag must be unset or already this SparseArray, otherwise the cast fails.
		SparseArray<View> holder = (SparseArray<View>) convertView.getTag();
		if (holder == null) {
			holder = new SparseArray<View>();
			convertView.setTag(holder);
		}
		View child = holder.get(id);
		if (child == null) {
			child = convertView.findViewById(id);
			holder.put(id, child);
		}
		return child;
	}
}
