/*
 * Offers a list of travel days starting today, as many as the bus_tickets_ticket_days integer
 * resource gives. The tapped day is stored in the shared action data before going back.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.utils.CalendarUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 选择乘车日期：从今天起可预订的天数内选一天
 */
public class DayChoiceFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {
	private final List<Calendar> days = new ArrayList<Calendar>();

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_day_choice_title;
	}

	@Override
	public NavbarFragment.NavbarStyle getNavbarStyle() {
		return NavbarFragment.NavbarStyle.ChildMenu;
	}

	@Override
	public boolean hideTabbar() {
		return true;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.bus_tickets_list_fragment_layout, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The list is rebuilt on each view creation, so the first entry is always the current day.
		days.clear();
		List<String> names = new ArrayList<String>();
		int count = getResources().getInteger(R.integer.bus_tickets_ticket_days);
		for (int i = 0; i < count; i++) {
			// Each entry is now plus i days and keeps the current time of day rather than
			// midnight. With a count of 3, the list is today, tomorrow and the day after.
			Calendar day = Calendar.getInstance();
			day.add(Calendar.DAY_OF_YEAR, i);
			days.add(day);
			names.add(CalendarUtil.getDayString(day, "yyyy-MM-dd") + "  " + CalendarUtil.getWeekDay(day));
		}
		ListView list = (ListView) getActivity().findViewById(android.R.id.list);
		list.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// days and the adapter's labels share indexes, so position maps straight to its Calendar.
		actionListener.getActionData().setCurrentCalendar(days.get(position));
		actionListener.doAction(DoActionListener.Action_Back);
	}
}
