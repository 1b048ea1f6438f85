/*
 * Base page that takes its host activity, on attach, as the DoActionListener used for navigation
 * and shared data. Content pages then register with the host each time their activity is created.
 */
package com.prilerex.sztv.busticket.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.prilerex.sztv.busticket.BusTickets_Home_Activity;

/**
 * 汽车票页面的基类：宿主Activity即操作通知接口
 */
public class BaseFragment extends Fragment {
	protected DoActionListener actionListener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement DoActionListener fails here with a ClassCastException.
		actionListener = (DoActionListener) activity;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// 内容页每次建立视图（包括返回到此页）时，由宿主按页面设置导航栏和Tabbar
		if (this instanceof IBaseContent) {
			((BusTickets_Home_Activity) getActivity()).applyContent((IBaseContent) this);
		}
	}
}
