/*
 * Builds the ticket search form. Departure and date are picked on other pages and held in the
 * shared action data, the destination is typed, and a search opens the departure list. Each search
 * records its route at the front of a short history kept in shared preferences, and tapping a
 * history row refills the form.
 */
package com.prilerex.sztv.busticket.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 车票查询：选择出发地（1001）、填写目的地、选择日期（1002）后查询班次（1003），查询过的线路记入历史
 */
public class OrderFragment extends BaseContentFragment implements View.OnClickListener {
	/**
	 * Maximum number of routes kept, newest first.
	 */
	private static final int HISTORY_SIZE = 5;

	private TextView fromView;
	private EditText toEdit;
	private List<String> history;

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_order_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.TopMenu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_order_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DoActionData data = actionListener.getActionData();
		fromView = (TextView) getActivity().findViewById(R.id.bus_tickets_from);
		fromView.setOnClickListener(this);
		toEdit = (EditText) getActivity().findViewById(R.id.bus_tickets_to_edit);
		TextView dayView = (TextView) getActivity().findViewById(R.id.bus_tickets_day);
		dayView.setOnClickListener(this);
		dayView.setText(CalendarUtil.getDayString(data.getCurrentCalendar(), "yyyy-MM-dd") + "  "
				+ CalendarUtil.getWeekDay(data.getCurrentCalendar()));
		getActivity().findViewById(R.id.bus_tickets_query).setOnClickListener(this);
		// Refills departure and destination from the action data, which is how a typed destination
		// survives a trip to the city or day page.
		showStations();

		String saved = prefs().getString("history", "");
		// An empty saved string would split into one empty route, so it becomes an empty list
		// instead. The copy into a new ArrayList is needed because the Arrays.asList view is
		// fixed-size and the later remove and add calls would throw.
		history = new ArrayList<String>(saved.length() == 0 ? new ArrayList<String>() : Arrays.asList(saved.split(";")));
		ListView historyList = (ListView) getActivity().findViewById(R.id.bus_tickets_history);
		historyList.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, history));
		historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				actionListener.getActionData().setStationWithHistory(history.get(position));
				showStations();
			}
		});
	}

	private void showStations() {
		DoActionData data = actionListener.getActionData();
		fromView.setText(TextUtils.isEmpty(data.getFromStation()) ? "请选择出发地" : data.getFromStation());
		toEdit.setText(data.getToStation());
	}

	private SharedPreferences prefs() {
		return getActivity().getSharedPreferences("bus_tickets", Context.MODE_PRIVATE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bus_tickets_from:
			// The typed destination is saved first because this view is rebuilt on return and
			// showStations reads it back.
			actionListener.getActionData().setToStation(toEdit.getText().toString().trim());
			actionListener.doAction(DoActionListener.Action_Order_City_Choice);
			break;
		case R.id.bus_tickets_day:
			actionListener.getActionData().setToStation(toEdit.getText().toString().trim());
			actionListener.doAction(DoActionListener.Action_Order_Day_Choice);
			break;
		case R.id.bus_tickets_query:
			DoActionData data = actionListener.getActionData();
			String to = toEdit.getText().toString().trim();
			// Departure is checked before destination, so at most one alert shows per tap.
			if (TextUtils.isEmpty(data.getFromStation())) {
				actionListener.showAlert("车票查询", "请选择出发地");
			} else if (to.length() == 0) {
				actionListener.showAlert("车票查询", "请输入目的地");
			} else {
				data.setToStation(to);
				String route = data.getFromStation() + "至" + to;
				// Removing any earlier copy before inserting at the front keeps routes unique.
				// With saved routes A to E, searching C gives C, A, B, D, E. A new route F then
				// gives F, C, A, B, D, E, and the loop drops E.
				history.remove(route);
				history.add(0, route);
				while (history.size() > HISTORY_SIZE) {
					history.remove(HISTORY_SIZE);
				}
				// The history is stored as one string joined with ';', the separator that
				// onActivityCreated splits on.
				prefs().edit().putString("history", TextUtils.join(";", history)).commit();
				actionListener.doAction(DoActionListener.Action_Order_BusData_List);
			}
			break;
		}
	}
}
