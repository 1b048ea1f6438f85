/*
 * Shows metro lines and stations. Network calls run on plain Threads, and their results are posted
 * back to the UI thread through mHandler. loadStation fetches a line, the nearest one when lineId
 * is empty, for the current location and direction mOrder; showStations then rebuilds the tabs and
 * the station list, stores mData and sets the nearest station as the default fare start. Tapping a
 * station sets mStation; showStation loads its times and the fare from mStart, and the exit, bus
 * and shop buttons load more details for mStation. Results for a station that is no longer
 * mStation are not written to the panel.
 */
package com.prilerex.sztv.subway;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.subway.entity.BusStopMessageImp;
import com.prilerex.sztv.subway.entity.ExitMessageImp;
import com.prilerex.sztv.subway.entity.NewMetroLineImpl;
import com.prilerex.sztv.subway.entity.ShopMessageImp;
import com.prilerex.sztv.subway.entity.StationImpData;
import com.prilerex.sztv.subway.util.RestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MyApplication;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 地铁：线路与站点（离你最近的站标出），站点的到站时间、票价、出口、公交、商店，以及突发事件
 */
public class MetroLineAcitivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Created during field initialization on the UI thread, so anything the worker threads post to
	 * it runs on the UI thread.
	 */
	private Handler mHandler = new Handler();
	private LinearLayout mLineTabs;
	private TextView mNewsText, mDirectionText, mStationName, mArriveTime, mPriceText, mInfoText;
	private ListView mStationList;
	private View mStationPanel;

	/**
	 * The last line that loaded successfully; it is null until then, and station list positions
	 * index into its station list.
	 */
	private StationImpData mData;
	/** "0" 正向，"1" 反向 */
	private String mOrder = "0";
	/**
	 * The station shown in the panel. Callbacks compare against it by reference to drop stale
	 * results.
	 */
	private StationImpData.Station mStation;
	/** 票价起点，默认离你最近的站 */
	private StationImpData.Station mStart;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.metro_line);
		setTitle("地铁");
		mLineTabs = (LinearLayout) findViewById(R.id.metro_line_tabs);
		mNewsText = (TextView) findViewById(R.id.metro_news);
		mDirectionText = (TextView) findViewById(R.id.metro_direction);
		mStationList = (ListView) findViewById(R.id.metro_station_list);
		mStationPanel = findViewById(R.id.metro_station_panel);
		mStationName = (TextView) findViewById(R.id.metro_station_name);
		mArriveTime = (TextView) findViewById(R.id.metro_arrive_time);
		mPriceText = (TextView) findViewById(R.id.metro_price);
		mInfoText = (TextView) findViewById(R.id.metro_station_info);
		findViewById(R.id.metro_reverse).setOnClickListener(this);
		findViewById(R.id.metro_exit_btn).setOnClickListener(this);
		findViewById(R.id.metro_bus_btn).setOnClickListener(this);
		findViewById(R.id.metro_shop_btn).setOnClickListener(this);
		findViewById(R.id.metro_start_btn).setOnClickListener(this);
		mStationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The rows were built from mData's stations in the same order, so the position
				// maps straight to a station.
				showStation(mData.getStation().get(position));
			}
		});
		loadNews();
		// An empty line id asks the server for the line with the nearest station.
		loadStation("");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.metro_reverse:
			if (mData != null) {
				// Flips the direction between "0" and "1" and reloads the same line.
				mOrder = "0".equals(mOrder) ? "1" : "0";
				loadStation(mData.getLine_id());
			}
			break;
		case R.id.metro_exit_btn:
			loadStationInfo(0);
			break;
		case R.id.metro_bus_btn:
			loadStationInfo(1);
			break;
		case R.id.metro_shop_btn:
			loadStationInfo(2);
			break;
		case R.id.metro_start_btn:
			// The station now shown becomes the fare start, and later showStation calls price
			// trips from it.
			mStart = mStation;
			mPriceText.setText("票价起点：" + mStart.getStation_name());
			break;
		}
	}

	private void loadNews() {
		new Thread() {
			@Override
			public void run() {
				// A blocking call kept off the UI thread; the view update is posted back.
				final NewMetroLineImpl news = RestService.getNewMetroLine();
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null response, a missing list or an empty list hides the banner.
						if (news == null || news.getList() == null || news.getList().isEmpty()) {
							mNewsText.setVisibility(View.GONE);
							return;
						}
						StringBuilder sb = new StringBuilder();
						for (NewMetroLineImpl.News n : news.getList()) {
							// Items are joined as "title：content", separated by newlines, with no
							// newline before the first.
							sb.append(sb.length() > 0 ? "\n" : "").append(n.getTitle()).append("：").append(n.getContent());
						}
						mNewsText.setText(sb);
						mNewsText.setVisibility(View.VISIBLE);
					}
				});
			}
		}.start();
	}

	/** lineId 为空时由服务器取离你最近的站所在线路 */
	private void loadStation(final String lineId) {
		// The coordinates are read on the UI thread before the worker starts; a missing one is
		// sent as an empty string.
		final String lat = Constant.lat == null ? "" : String.valueOf(Constant.lat);
		final String lng = Constant.lng == null ? "" : String.valueOf(Constant.lng);
		new Thread() {
			@Override
			public void run() {
				final StationImpData data = RestService.getStation(lineId, lat, lng, mOrder);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						showStations(data);
					}
				});
			}
		}.start();
	}

	private void showStations(StationImpData data) {
		if (data == null) {
			// Null means the request failed; a status other than 1 carries the server's own
			// message.
			StaticMethod.showToast(this, Constant.NetworkFeedback.NETWORK_FAILED.getValue());
			return;
		}
		if (data.getStatus() != 1) {
			StaticMethod.showToast(this, data.getMsg());
			return;
		}
		// Stored only after the checks pass, so a failed reload keeps the previous line. The data
		// is also stored on the application object.
		mData = data;
		((MyApplication) getApplication()).setStationMessage(data);
		// The tabs are rebuilt on every load, and the tab for the loaded line is marked selected.
		mLineTabs.removeAllViews();
		for (final StationImpData.Line line : data.getLines()) {
			Button tab = new Button(this);
			tab.setText(line.getLine_name());
			tab.setBackgroundResource(R.drawable.metro_line_tab);
			tab.setSelected(line.getLine_id().equals(data.getLine_id()));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadStation(line.getLine_id());
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the row.
			mLineTabs.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		List<StationImpData.Station> stations = data.getStation();
		// The label uses the first and last stations of the list as returned.
		mDirectionText.setText(data.getLine_name() + "：" + stations.get(0).getStation_name() + " → "
				+ stations.get(stations.size() - 1).getStation_name());
		List<String> rows = new ArrayList<String>();
		for (StationImpData.Station s : stations) {
			boolean nearest = s.getStation_id().equals(data.getNearest());
			// Only the first nearest station seen becomes the start. Later loads or reversals
			// never replace a start that is already set, including one chosen with the start
			// button.
			if (nearest && mStart == null) {
				mStart = s;
			}
			rows.add(s.getStation_name() + "  " + formatDistance(s.getDistance()) + (nearest ? "  离你最近" : ""));
		}
		mStationList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
		// The detail panel stays hidden until a station in the new list is tapped.
		mStationPanel.setVisibility(View.GONE);
	}

	private static String formatDistance(int meters) {
		// 850 gives "850米", and 1234 gives "1.2公里" because 1.234 rounds to one decimal; %.1f
		// follows the default locale.
		return meters < 1000 ? meters + "米" : String.format("%.1f公里", meters / 1000f);
	}

	/** 到站时间与从起点到本站的票价 */
	private void showStation(final StationImpData.Station station) {
		mStation = station;
		mStationPanel.setVisibility(View.VISIBLE);
		mStationName.setText(station.getStation_name());
		// Clears the old station's text at once, so it never sits next to the new name while
		// loading.
		mArriveTime.setText("");
		mPriceText.setText("");
		mInfoText.setText("");
		// Line, direction and start are copied on the UI thread, so the worker uses the values
		// from the moment of the tap.
		final String lineId = mData.getLine_id();
		final String order = mOrder;
		final StationImpData.Station start = mStart;
		new Thread() {
			@Override
			public void run() {
				final String time = RestService.getArriveTime(lineId, station.getStation_id(), order);
				// There is no fare request when there is no start or the start is this station;
				// price stays null and the fare line stays blank.
				final String price = start == null || start.getStation_id().equals(station.getStation_id()) ? null
						: RestService.getTicketPrice(start.getStation_id(), station.getStation_id());
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// If another station was tapped in the meantime, this result is discarded.
						if (station != mStation) {
							return;
						}
						try {
							JSONObject t = new JSONObject(time);
							// Status 1 shows the first and last train times; any other status
							// shows the server's msg.
							mArriveTime.setText(t.getInt("status") == 1 ? "首班 " + t.getString("first") + "    末班 "
									+ t.getString("last") : t.getString("msg"));
							if (price != null) {
								JSONObject p = new JSONObject(price);
								mPriceText.setText(p.getInt("status") == 1 ? start.getStation_name() + " → "
										+ station.getStation_name() + "  票价 " + p.getInt("price") + "元" : p.getString("msg"));
							}
						} catch (Exception e) {
							// Any exception while parsing, such as a body that is not JSON, shows
							// the network failure toast.
							StaticMethod.showToast(MetroLineAcitivity.this, Constant.NetworkFeedback.NETWORK_FAILED.getValue());
						}
					}
				});
			}
		}.start();
	}

	/** type 0 出口，1 公交，2 商店 */
	private void loadStationInfo(final int type) {
		// Captured on the UI thread; the result is written only if this is still the station
		// shown.
		final StationImpData.Station station = mStation;
		new Thread() {
			@Override
			public void run() {
				final List<String> rows = new ArrayList<String>();
				boolean ok = true;
				if (type == 0) {
					List<ExitMessageImp> exits = RestService.getExitMessage(station.getStation_id());
					// A null list means failure and the loop guard skips it; an empty list counts
					// as success with no rows.
					ok = exits != null;
					for (int i = 0; ok && i < exits.size(); i++) {
						rows.add(exits.get(i).getF_ExitName() + "  " + exits.get(i).getF_Direction());
					}
				} else if (type == 1) {
					List<BusStopMessageImp> stops = RestService.getBusStopMessage(station.getStation_id());
					ok = stops != null;
					for (int i = 0; ok && i < stops.size(); i++) {
						BusStopMessageImp s = stops.get(i);
						rows.add(s.getF_StopName() + "（" + s.getF_Distance() + "米）：" + s.getF_Lines());
					}
				} else {
					List<ShopMessageImp> shops = RestService.getShopMessage(station.getStation_id());
					ok = shops != null;
					for (int i = 0; ok && i < shops.size(); i++) {
						rows.add(shops.get(i).getF_ShopName() + "  " + shops.get(i).getF_Type());
					}
				}
				final boolean success = ok;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A failure toasts even if the user has moved to another station. Success
						// writes only for the same station, using the no-data text when there are
						// no rows.
						if (!success) {
							StaticMethod.showToast(MetroLineAcitivity.this, Constant.NetworkFeedback.NETWORK_FAILED.getValue());
						} else if (station == mStation) {
							mInfoText.setText(rows.isEmpty() ? Constant.NetworkFeedback.NO_DATA.getValue() : android.text.TextUtils.join("\n", rows));
						}
					}
				});
			}
		}.start();
	}
}
