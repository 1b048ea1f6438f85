/*
 * Lets the user pick a departure in two steps on one list: first a city, then a boarding station
 * in that city. Cities and each city's stations are cached in the shared action data and fetched
 * from the ticket service only while empty. The area field records which level is on screen.
 * Picking a station stores it as the departure and navigates back.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.prilerex.sztv.R;
import com.prilerex.sztv.busticket.data.AreaEntity;
import com.prilerex.sztv.busticket.data.AreaStationEntity;
import com.prilerex.sztv.busticket.utils.AESTool;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择出发地：先选城市，再选城市下的上车站点。城市列表先用缓存，没有时向订票服务器查询。
 */
public class CityChoiceFragment extends BaseContentFragment implements AdapterView.OnItemClickListener {
	/**
	 * Labels shown by the adapter, in the same order as the cached cities or the current city's
	 * stations, so a list position indexes both.
	 */
	private final List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;
	private AreaEntity area;

	@Override
	public int getTitleResourceId() {
		return R.string.bus_tickets_city_choice_title;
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
		// Returning to this page always starts again at the city level.
		area = null;
		ListView list = (ListView) getActivity().findViewById(android.R.id.list);
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		load(null);
	}

	/** 列出城市（area 为 null）或城市的站点，列表为空时先向服务器查询 */
	private void load(final AreaEntity target) {
		// This shared list holds AreaEntity cities and is also the lock used when results are
		// merged into it.
		final List<AreaEntity> stations = actionListener.getActionData().getStations();
		new AsyncTask<Void, Void, Void>() {
			private List<AreaEntity> areas;
			private List<AreaStationEntity> areaStations;
			private Exception error;

			@Override
			protected void onPreExecute() {
				actionListener.showWaitingCursor();
			}

			@Override
			protected Void doInBackground(Void... params) {
				try {
					// Emptiness is the cache test. A city whose query failed or returned no
					// stations is queried again on its next tap. When data is already cached,
					// nothing is fetched and only the list is redrawn.
					if (target == null && stations.isEmpty()) {
						areas = AreaEntity.convertToList(actionListener.getActionData().getTicketBuyService().queryArea());
					} else if (target != null && target.getStations().isEmpty()) {
						String code = target.getAreaCode();
						// The area code is sent together with its AESTool encryption.
						areaStations = AreaStationEntity.convertToList(actionListener.getActionData()
								.getTicketBuyService().queryRstation(code, AESTool.Encrypt(code)));
					}
				} catch (Exception e) {
					e.printStackTrace();
					error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				actionListener.hideWaitingCursor();
				if (error != null && getActivity() != null) {
					Toast.makeText(getActivity(), "查询失败，请检查网络后重试", Toast.LENGTH_SHORT).show();
				}
				synchronized (stations) {
				if (areas != null) {
					stations.addAll(areas);
				}
				if (areaStations != null) {
					target.getStations().addAll(areaStations);
				}
				// Even after an error the level switches to target and shows whatever is cached,
				// which may be an empty list.
				area = target;
				names.clear();
				if (target == null) {
					for (AreaEntity a : stations) {
						names.add(a.getAreaName());
					}
				} else {
					for (AreaStationEntity s : target.getStations()) {
						names.add(s.getStationName());
					}
				}
				}
				adapter.notifyDataSetChanged();
			}
		}.execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps are ignored while the waiting cursor is up, so no second load starts from here.
		if (actionListener.isInWaiting()) {
			return;
		}
		// At city level the tapped position indexes the cached cities. At station level it indexes
		// the shown city's stations.
		if (area == null) {
			load(actionListener.getActionData().getStations().get(position));
		} else {
			actionListener.getActionData().setFromStation(area.getStations().get(position));
			actionListener.doAction(DoActionListener.Action_Back);
		}
	}
}
