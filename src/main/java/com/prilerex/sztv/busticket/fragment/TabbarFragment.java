/*
 * Draws a three-tab bar (order, my orders, one more tab) and forwards taps to the action listener
 * as action codes 10, 20 and 30. Highlighting is not changed by a tap; it changes only when
 * setTabSelection is called, which resets all tabs and then highlights the chosen one. hide and
 * show toggle the whole bar's visibility. All three dereference views looked up in
 * onActivityCreated, so they must be called only after that has run.
 */
package com.prilerex.sztv.busticket.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.sztv.R;

public class TabbarFragment extends BaseFragment implements View.OnClickListener {
	
	private View tabbarLayout;
	private ImageView orderImageView;
	private TextView orderTextView;
	private ImageView myOrderImageView;
	private TextView myOrderTextView;
	private ImageView kbImageView;
	private TextView kbTextView;
	/**
	 * Tracks current visibility so hide and show only touch the view when the state actually
	 * changes.
	 */
	private boolean isShow = true;

	/**
	 * Starts at -1 so the first setTabSelection call always redraws, whatever index it gets.
	 */
	private int lastTabIdx = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_tabbar_fragment_layout, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews(getActivity());
	}
	
	/**
	 * Only the three tab containers take clicks; the icons and labels are kept for recoloring.
	 */
	private void initViews(Activity activity) {
		tabbarLayout = activity.findViewById(R.id.bus_tickets_tabbar_layout);
		View orderLayout = activity.findViewById(R.id.bus_tickets_tabbar_order_layout);
		View myOrderLayout = activity.findViewById(R.id.bus_tickets_tabbar_myorder_layout);
		View kbLayout = activity.findViewById(R.id.bus_tickets_tabbar_kb_layout);
		orderImageView = (ImageView)activity.findViewById(R.id.bus_tickets_tabbar_order_image_view);
		myOrderImageView = (ImageView)activity.findViewById(R.id.bus_tickets_tabbar_myorder_image_view);
		kbImageView = (ImageView)activity.findViewById(R.id.bus_tickets_tabbar_kb_image_view);
		orderTextView = (TextView)activity.findViewById(R.id.bus_tickets_tabbar_order_text_view);
		myOrderTextView = (TextView)activity.findViewById(R.id.bus_tickets_tabbar_myorder_text_view);
		kbTextView = (TextView)activity.findViewById(R.id.bus_ticket_tabbar_kb_text_view);
		orderLayout.setOnClickListener(this);
		myOrderLayout.setOnClickListener(this);
		kbLayout.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// A tap only reports an action code; the highlighted tab stays until setTabSelection is
		// called.
		switch(v.getId()) {
		case R.id.bus_tickets_tabbar_order_layout:
			actionListener.doAction(10);
			break;
		case R.id.bus_tickets_tabbar_myorder_layout:
			actionListener.doAction(20);
			break;
		case R.id.bus_tickets_tabbar_kb_layout:
			actionListener.doAction(30);
			break;
		}
	}
	
	public void setTabSelection(int index) {
		// Repeating the current index does nothing; an index outside 0 to 2 that differs from the
		// last one clears every highlight and selects none.
		if(lastTabIdx != index) {
			lastTabIdx = index;
			clearSelection();
			switch (index) {
			case 0:
				orderImageView.setImageResource(R.drawable.bus_tickets_tabbar_order_selected);
				orderTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground_focus));
				break;
			case 1:
				myOrderImageView.setImageResource(R.drawable.bus_tickets_tabbar_myorders_selected);
				myOrderTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground_focus));
				break;
			case 2:
				kbImageView.setImageResource(R.drawable.bus_tickets_tabbar_kb_selected);
				kbTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground_focus));
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Resets every tab to its normal icon and text color so only one tab is highlighted
	 * afterwards.
	 */
	private void clearSelection() {
		orderImageView.setImageResource(R.drawable.bus_tickets_tabbar_order);
		orderTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground));
		myOrderImageView.setImageResource(R.drawable.bus_tickets_tabbar_myorders);
		myOrderTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground));
		kbImageView.setImageResource(R.drawable.bus_tickets_tabbar_kb);
		kbTextView.setTextColor(getResources().getColor(R.color.bus_tickets_tabbar_content_foreground));
	}

	public void hide() {
		if(isShow) {
			tabbarLayout.setVisibility(View.GONE);
			isShow = false;
		}
	}
	
	public void show() {
		if(!isShow) {
			tabbarLayout.setVisibility(View.VISIBLE);
			isShow = true;
		}
	}
}
