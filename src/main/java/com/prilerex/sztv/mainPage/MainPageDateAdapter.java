/*
 * Feeds the home grid a fixed set of cells from two parallel constant arrays, one of names and one
 * of icons. Each position's name is both the cell label and the item returned by getItem. Cell
 * views are inflated once and then recycled.
 */
package com.prilerex.sztv.mainPage;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;

/**
 * 首页宫格：每格一个栏目名称（点击时按名称打开）和它的图标
 */
public class MainPageDateAdapter extends BaseAdapter {

	/**
	 * NAMES and ICONS are matched by index (both hold 23 entries), so adding, removing or
	 * reordering an entry in one array must be mirrored in the other, or cells get the wrong icon
	 * or getView goes out of bounds.
	 */
	private static final String[] NAMES = { "资讯", "直播", "爆料社区", "天气", "先锋书库", "智慧交通", "公交", "自行车",
			"打的", "地铁", "电力", "水务", "寒山闻钟", "微博圈", "TV购", "二维码", "违章查询", "电影票", "汽车票", "玩游戏",
			"预约挂号", "彩票", "汇苏州" };
	private static final int[] ICONS = { R.drawable.main_icon_news, R.drawable.main_icon_live,
			R.drawable.main_icon_disclosure, R.drawable.main_icon_weather, R.drawable.main_icon_book,
			R.drawable.main_icon_traffic, R.drawable.main_icon_bus, R.drawable.main_icon_bicycle,
			R.drawable.main_icon_taxi, R.drawable.main_icon_subway, R.drawable.main_icon_electricity,
			R.drawable.main_icon_water, R.drawable.main_icon_hswz, R.drawable.main_icon_weibo,
			R.drawable.main_icon_tvbuy, R.drawable.main_icon_qrcode, R.drawable.main_icon_violation,
			R.drawable.main_icon_movie, R.drawable.main_icon_busticket, R.drawable.main_icon_game,
			R.drawable.main_icon_medical, R.drawable.main_icon_caipiao, R.drawable.main_icon_hsz };

	private LayoutInflater mInflater;

	public MainPageDateAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// The count comes from NAMES alone, so ICONS must be at least as long.
		return NAMES.length;
	}

	@Override
	public Object getItem(int position) {
		return NAMES[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view is reused as is; the icon and the text are both reset below on every
		// call, so no earlier cell's content remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.main_page_item, parent, false);
		}
		((ImageView) convertView.findViewById(R.id.main_item_icon)).setImageResource(ICONS[position]);
		((TextView) convertView.findViewById(R.id.main_item_name)).setText(NAMES[position]);
		return convertView;
	}
}
