/*
 * Tests the bus module from its home screen through line and station details, favourites and error
 * reports, and holds static helpers that BusSearchTest imports. setUp resets the user to a guest,
 * clears the location property and turns on the GPS provider before each test. The helpers start
 * activities fully set up, unwrap pull-to-refresh lists, build rows straight from adapters, read
 * the intents a screen started, open the right-button popup and confirm dialogs. Tests that
 * favourite set a different user id each, then check the result code, the toast and, in one case,
 * the server through RestService.
 */
package com.prilerex.sztv.bus;

import static com.prilerex.sztv.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.Robo;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

/** The bus module from its home screen, against the bus server stand-in (stubs/backend/data/bus.json) and the Baidu stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BusTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the class; every screen here loads from it.
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		// Constant is static and outlives each test, so it is reset here; 0 is the guest that
		// guestCannotFavourite depends on.
		Constant.userId = 0;
		// Clears any position a test set, so each test runs with the default position;
		// homeListsNearbyLinesWithLiveState expects latitude 31.2990.
		System.clearProperty("baidu.location");
		Context app = RuntimeEnvironment.getApplication();
		// Marks GPS as on in the shadow LocationManager, so any check on whether GPS is on finds
		// it on.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/**
	 * Moves the clock 20 ms a round, where Robo.waitFor with no step runs only the messages
	 * already due.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// delayed messages (debounced searches, history) run as the looper's clock moves on
		Robo.waitFor(20, condition);
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() runs the lifecycle through resume and makes the screen visible, so its views and
		// listeners are ready.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static BusActivity home() throws InterruptedException {
		BusActivity a = start(BusActivity.class, new Intent(RuntimeEnvironment.getApplication(), BusActivity.class));
		// Returns only once the nearby line list has a row, so callers start from a loaded screen.
		waitFor(() -> list(a, R.id.bus_line_nearby_listview).getCount() > 0);
		return a;
	}

	static ListView list(Activity a, int id) {
		View v = a.findViewById(id);
		// A PullToRefreshListView wraps the real ListView; the adapter and the click listeners sit
		// on the inner one.
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	static String rowText(ListView list, int position, int id) {
		// Builds the row from the adapter with no view to reuse, so it also works for rows that
		// are not laid out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static void click(ListView list, int position) {
		// The position doubles as the row id passed to the listener.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	static Intent next(Activity a) {
		// Consumes the intent, so a second call returns the next one started or fails.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertNotNull(it);
		return it;
	}

	static View popup(Activity a, int id) {
		// The right button opens the popup; the application shadow holds the most recent
		// PopupWindow.
		a.findViewById(R.id.base_right_btn).performClick();
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		return win.getContentView().findViewById(id);
	}

	static void confirmDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Presses the positive button, then idles so that work the click posted runs before the
		// caller asserts.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	// The home screen locates the user, shows the line tab and lists nearby lines with live "stops away"
	@Test
	public void homeListsNearbyLinesWithLiveState() throws Exception {
		BusActivity a = home();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bus_line_layout_container).getVisibility());
		ListView lines = list(a, R.id.bus_line_nearby_listview);
		// Three lines, checked for the three states: arriving, not yet left, and one stop away.
		assertEquals(3, lines.getCount());
		assertEquals("2路", rowText(lines, 0, R.id.bus_line_nearby_list_item_name));
		assertEquals("即将进站", rowText(lines, 0, R.id.bus_line_nearby_list_item_state1));
		assertEquals("暂未发车", rowText(lines, 1, R.id.bus_line_nearby_list_item_state1));
		assertEquals("1站", rowText(lines, 2, R.id.bus_line_nearby_list_item_state1));
		assertTrue(rowText(lines, 2, R.id.bus_line_nearby_list_item_discription).startsWith("最近站点：三香路市政府"));
		click(lines, 2);
		Intent it = next(a);
		assertEquals(BusLineDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("L004", it.getStringExtra("line_detail_guid_key"));
		// The line is opened with the user's latitude, the default 31.2990.
		assertEquals(31.2990, it.getDoubleExtra("line_detail_loc_lat_key", 0), 1e-9);
	}

	// The station tab lists the nearby stations, nearest first, and opens one
	@Test
	public void stationTabListsNearbyStations() throws Exception {
		BusActivity a = home();
		a.findViewById(R.id.bus_station).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bus_station_layout_container).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.bus_line_layout_container).getVisibility());
		// The selected tab's button is disabled.
		assertFalse(a.findViewById(R.id.bus_station).isEnabled());
		ListView stations = list(a, R.id.bus_station_nearby_listview);
		assertEquals("三香路市政府", rowText(stations, 0, R.id.bus_nearby_station_name));
		assertEquals("胥江路", rowText(stations, 1, R.id.bus_nearby_station_name));
		click(stations, 0);
		assertEquals("S201", next(a).getStringExtra("station_detail_scode_key"));
	}

	// A line's stops with the user's stop, the bus positions, first and last bus, and its route on the map
	@Test
	public void lineDetailShowsStopsBusesAndRoute() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusLineDetailActivity.class);
		it.putExtra("line_detail_name_key", "1路");
		it.putExtra("line_detail_guid_key", "L001");
		it.putExtra("line_detail_loc_lat_key", 31.3120);
		it.putExtra("line_detail_loc_lng_key", 120.6250);
		BusLineDetailActivity a = start(BusLineDetailActivity.class, it);
		ListView stops = list(a, R.id.bus_line_detail_listview);
		// The header texts are read only after all 5 stops have loaded.
		waitFor(() -> stops.getCount() == 5);
		assertEquals("苏州火车站-南门", text(a, R.id.bus_line_detail_startstation));
		assertEquals("05:30-22:30", text(a, R.id.bus_line_detail_first_last_value));
		assertEquals("5站", text(a, R.id.bus_line_detail_station_count_value));
		assertEquals("车辆已到站", rowText(stops, 0, R.id.bus_line_detail_intime));
		assertEquals("2", rowText(stops, 1, R.id.bus_detail_line_station_num));
		assertEquals("即将进站 约1分钟", rowText(stops, 2, R.id.bus_line_detail_intime));
		// The popup's first button switches to the map.
		popup(a, R.id.bus_line_detail_pop_btn1).performClick();
		View map = a.findViewById(R.id.bus_line_detail_map);
		assertEquals(View.VISIBLE, map.getVisibility());
		// Waits for the map to get its 2 overlays, which are drawn after a later reply.
		waitFor(() -> ((com.baidu.mapapi.map.MapView) map).getOverlays().size() == 2);
		click(stops, 3);
		assertEquals("S104", next(a).getStringExtra("station_detail_scode_key"));
	}

	// Favourite a line from its detail, see it under 收藏 on the home screen, remove it by long-press
	@Test
	public void favouriteLineThenRemoveByLongPress() throws Exception {
		// A logged-in id, so the favourite is sent; each test uses its own id so that server lists
		// do not mix.
		Constant.userId = 1002;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusLineDetailActivity.class);
		it.putExtra("line_detail_name_key", "2路");
		it.putExtra("line_detail_guid_key", "L002");
		BusLineDetailActivity d = start(BusLineDetailActivity.class, it);
		waitFor(() -> list(d, R.id.bus_line_detail_listview).getCount() == 6);
		popup(d, R.id.bus_line_detail_pop_btn2).performClick();
		waitToast("收藏成功！");
		// RESULT_OK with "AddFav" tells the screen that opened this one what changed.
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("AddFav", shadowOf(d).getResultIntent().getStringExtra("ResultContentType"));

		BusActivity a = home();
		a.findViewById(R.id.bus_line_fav_button).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bus_line_fav_listview_container).getVisibility());
		ListView favs = list(a, R.id.bus_line_fav_listview);
		waitFor(() -> favs.getCount() == 1);
		assertEquals("三香路市政府-苏州火车站", rowText(favs, 0, R.id.bus_line_fav_list_item_startstation));
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 0, 0);
		confirmDialog();
		// The row goes as soon as the dialog is confirmed; the toast follows the server's reply.
		assertEquals(0, favs.getCount());
		waitToast("删除收藏成功！");
		// the server no longer holds it
		String answer = com.prilerex.sztv.bus.service.RestService.getFavoriteInfo("1002");
		assertTrue(answer, answer.contains("\"line\":[]"));
	}

	// Rule: a guest is asked to log in and nothing is sent
	@Test
	public void guestCannotFavourite() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusLineDetailActivity.class);
		it.putExtra("line_detail_name_key", "1路");
		it.putExtra("line_detail_guid_key", "L001");
		BusLineDetailActivity d = start(BusLineDetailActivity.class, it);
		waitFor(() -> list(d, R.id.bus_line_detail_listview).getCount() == 5);
		popup(d, R.id.bus_line_detail_pop_btn2).performClick();
		// The popup click posts its work, so idle runs it before the dialog is looked for.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// No result was set, so the code stays at its RESULT_CANCELED default.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
	}

	// A station's detail, favourite it, and its line opened from there reports back
	@Test
	public void stationDetailAndFavourite() throws Exception {
		Constant.userId = 1003;
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusStationDetailActivity.class);
		it.putExtra("station_detail_name_key", "三香路市政府");
		it.putExtra("station_detail_scode_key", "S201");
		it.putExtra("station_detail_personloc_lat_key", 31.2990);
		it.putExtra("station_detail_personloc_lng_key", 120.5853);
		BusStationDetailActivity d = start(BusStationDetailActivity.class, it);
		ListView lines = list(d, R.id.bus_station_detail_listview);
		waitFor(() -> lines.getCount() == 3);
		assertEquals("姑苏区三香路市政府南", text(d, R.id.bus_station_detail_addrcontent));
		// The distance depends on position, so only its form is checked.
		assertTrue(text(d, R.id.bus_station_detail_distance).matches("距您约\\d+米"));
		assertEquals("即将进站", rowText(lines, 0, R.id.bus_station_detail_list_item_state1));
		assertEquals("暂未发车", rowText(lines, 1, R.id.bus_station_detail_list_item_state1));
		assertEquals("1站", rowText(lines, 2, R.id.bus_station_detail_list_item_state1));
		popup(d, R.id.bus_line_detail_pop_btn2).performClick();
		waitToast("收藏成功！");
		assertEquals("S201", shadowOf(d).getResultIntent().getStringExtra("SGuid"));
		// The same popup button now removes the favourite it just added.
		popup(d, R.id.bus_line_detail_pop_btn2).performClick();
		waitToast("删除收藏成功！");
		assertEquals("DelFav", shadowOf(d).getResultIntent().getStringExtra("ResultContentType"));
		// a line opened from the station is started for its result
		click(lines, 0);
		// peek leaves the request in place; get then consumes it to read its request code.
		Intent line = shadowOf(d).peekNextStartedActivityForResult().intent;
		assertEquals(1005, shadowOf(d).getNextStartedActivityForResult().requestCode);
		// backing out of that line keeps the station's favourite result
		shadowOf(d).receiveResult(line, Activity.RESULT_CANCELED, null);
		assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
		assertEquals("DelFav", shadowOf(d).getResultIntent().getStringExtra("ResultContentType"));
	}

	// unknown station: the server's message is shown
	@Test
	public void unknownStationShowsServerMessage() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusStationDetailActivity.class);
		it.putExtra("station_detail_scode_key", "S999");
		// Nothing loads for this code; the only sign is the server's message in a toast.
		start(BusStationDetailActivity.class, it);
		waitToast("站点不存在");
	}

	// Report an error on a station; an empty report is refused without a request
	@Test
	public void reportError() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BusStationDetailActivity.class);
		it.putExtra("station_detail_name_key", "石路");
		it.putExtra("station_detail_scode_key", "S203");
		BusStationDetailActivity d = start(BusStationDetailActivity.class, it);
		waitFor(() -> list(d, R.id.bus_station_detail_listview).getCount() == 2);
		popup(d, R.id.bus_line_detail_pop_btn3).performClick();
		Intent report = next(d);
		// Type 2 is passed for a station report.
		assertEquals(2, report.getIntExtra("detail_report_type_key", 0));
		BusDetailReportActivity r = start(BusDetailReportActivity.class, report);
		assertEquals("石路(姑苏区广济路石路)", text(r, R.id.bus_report_name));
		r.findViewById(R.id.bus_report_submit).performClick();
		// An empty report is refused at once, with no request.
		assertEquals("请输入纠错内容", ShadowToast.getTextOfLatestToast());
		((TextView) r.findViewById(R.id.bus_report_content)).setText("站牌位置已迁移");
		((TextView) r.findViewById(R.id.bus_report_tel)).setText("13812345678");
		r.findViewById(R.id.bus_report_submit).performClick();
		// The screen finishes after a successful submit, and the success toast is then the latest
		// one.
		waitFor(r::isFinishing);
		assertEquals("提交成功，感谢您的纠错！", ShadowToast.getTextOfLatestToast());
	}
}
