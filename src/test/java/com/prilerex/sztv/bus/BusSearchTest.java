/*
 * Drives the bus search screen for lines, stations and places, and the transfer-plan search on the
 * home screen, using BusTest's helpers and setup. Each test opens BusSearchActivity from the
 * intent that a tap on a BusActivity started and types into the search field. It then waits on
 * list counts while the looper clock moves on, and checks the intents that were started or
 * returned. History and saved plans outlive the screen that made them, so several tests read them
 * back from a new screen.
 */
package com.prilerex.sztv.bus;

import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.bus.BusTest.click;
import static com.prilerex.sztv.bus.BusTest.confirmDialog;
import static com.prilerex.sztv.bus.BusTest.home;
import static com.prilerex.sztv.bus.BusTest.list;
import static com.prilerex.sztv.bus.BusTest.next;
import static com.prilerex.sztv.bus.BusTest.rowText;
import static com.prilerex.sztv.bus.BusTest.start;
import static com.prilerex.sztv.bus.BusTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.database.BusDataBase;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Line, station and place search with history, and transfer plans. */
@RunWith(RobolectricTestRunner.class)
public class BusSearchTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the class; the searches and the plan lookups request it.
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		// Shares BusTest's reset of the user, the location property and GPS, so both classes start
		// from the same state.
		new BusTest().setUp();
	}

	/** Opens the search screen the way the home screen does when the view is tapped. */
	static BusSearchActivity search(BusActivity home, int viewId) {
		// The tap only records an intent; next asserts that one was started, and start builds the
		// search screen from it.
		home.findViewById(viewId).performClick();
		return start(BusSearchActivity.class, next(home));
	}

	/**
	 * Only sets the text; the search follows from the field's own listeners once waitFor moves the
	 * clock, so no request is made here.
	 */
	static void type(BusSearchActivity s, String text) throws InterruptedException {
		((EditText) s.findViewById(R.id.bus_search_edit)).setText(text);
	}

	// Search a line by number, open it, find it in the history, then clear the history
	@Test
	public void lineSearchWithHistory() throws Exception {
		BusActivity a = home();
		BusSearchActivity s = search(a, R.id.bus_line_search_edit);
		assertEquals("线路查询", text(s, R.id.middle_text));
		type(s, "2");
		ListView results = list(s, R.id.bus_search_route_listview);
		// waitFor moves the clock 20 ms a round, so a delayed search is reached and its two rows
		// appear.
		waitFor(() -> results.getCount() == 2);
		assertEquals(View.GONE, s.findViewById(R.id.bus_search_history_layout).getVisibility());
		assertEquals("游2路", rowText(results, 1, R.id.bus_search_item_name));
		click(results, 1);
		assertEquals("L003", next(s).getStringExtra("line_detail_guid_key"));
		// Two rows: the line just opened plus the footer row that clears the history.
		waitFor(() -> list(s, R.id.bus_search_history_listview).getCount() == 2);
		// emptying the field goes back to the history without a request
		type(s, "");
		assertEquals(View.VISIBLE, s.findViewById(R.id.bus_search_history_layout).getVisibility());
		// The results empty at once, with no waiting, because emptying the field sends no request.
		assertEquals(0, results.getCount());
		// by name, in a new search screen which reads the history back
		BusSearchActivity s2 = search(a, R.id.bus_line_do_search);
		ListView history = list(s2, R.id.bus_search_history_listview);
		waitFor(() -> history.getCount() == 2);
		assertEquals("游2路", rowText(history, 0, R.id.bus_search_item_name));
		type(s2, "南门");
		waitFor(() -> list(s2, R.id.bus_search_route_listview).getCount() == 2);
		// the footer row clears the history
		history.performItemClick(null, 1, 1);
		assertEquals(0, history.getAdapter().getCount());
		BusSearchActivity s3 = search(a, R.id.bus_line_do_search);
		// Moves the clock 400 ms so a delayed history load has run; reading the count at once
		// could pass before anything loaded.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertEquals(0, list(s3, R.id.bus_search_history_listview).getCount());
	}

	// Search a station by name; a name matching nothing keeps the screen as it was
	@Test
	public void stationSearch() throws Exception {
		BusActivity a = home();
		// Switches to the station tab first, so that the search opens in station mode, as its
		// title shows.
		a.findViewById(R.id.bus_station).performClick();
		BusSearchActivity s = search(a, R.id.bus_station_search_edit);
		assertEquals("站点查询", text(s, R.id.middle_text));
		type(s, "不存在的站");
		// A search that matches nothing changes nothing that could be waited on, so the clock
		// moves 600 ms, real time passes for the request, and idle then delivers the reply.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, s.findViewById(R.id.bus_search_history_layout).getVisibility());
		type(s, "三香");
		ListView results = list(s, R.id.bus_search_route_listview);
		waitFor(() -> results.getCount() == 2);
		assertEquals("三香路", rowText(results, 0, R.id.bus_search_item_discription));
		click(results, 1);
		Intent it = next(s);
		assertEquals(BusStationDetailActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("S202", it.getStringExtra("station_detail_scode_key"));
	}

	// Pick a target place, search plans from the current location, open and save one, then remove it
	@Test
	public void transferPlans() throws Exception {
		BusActivity a = home();
		a.findViewById(R.id.bus_switch).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.bus_switch_layout_container).getVisibility());
		a.findViewById(R.id.bus_target_edit).performClick();
		// Kept so that receiveResult below can answer this exact request.
		Intent request = next(a);
		BusSearchActivity s = start(BusSearchActivity.class, request);
		type(s, "观前");
		ListView places = list(s, R.id.bus_search_route_listview);
		waitFor(() -> places.getCount() > 0);
		assertEquals("观前街", rowText(places, 0, R.id.bus_search_item_name));
		click(places, 0);
		// Picking a place finishes the search screen with a result instead of starting another
		// screen.
		waitFor(s::isFinishing);
		Intent picked = shadowOf(s).getResultIntent();
		// Longitude comes first and latitude second, the reverse of the order in the
		// baidu.location property.
		assertEquals("120.6298,31.3143", picked.getStringExtra("strlatlon"));
		// Hands the picked intent back to the home screen as its activity result.
		shadowOf(a).receiveResult(request, Activity.RESULT_OK, picked);
		assertEquals("观前街", text(a, R.id.bus_target_edit));

		a.findViewById(R.id.bus_switch_do_search).performClick();
		ListView plans = list(a, R.id.bus_switch_route_listview);
		// Waits for both visibility and count, because the list can be shown before it is filled.
		waitFor(() -> plans.getVisibility() == View.VISIBLE && plans.getCount() == 1);
		assertTrue(rowText(plans, 0, R.id.bus_switch_route_item_detail).startsWith("直达，共"));
		click(plans, 0);
		Intent it = next(a);
		// No start was picked, so the start of the plan is the current location.
		assertEquals("当前位置", it.getStringExtra("BusRouteDetailActivity.BUNDLE_CURRENT"));
		assertEquals("观前街", it.getStringExtra("BusRouteDetailActivity.BUNDLE_TAGET"));
		BusRouteDetailActivity d = start(BusRouteDetailActivity.class, it);
		assertEquals("起点：当前位置", text(d, R.id.bus_route_detail_start));
		assertEquals(3, list(d, R.id.bus_route_detail_steps).getCount());
		d.findViewById(R.id.base_right_btn).performClick();
		assertEquals("收藏成功！", ShadowToast.getTextOfLatestToast());
		@SuppressWarnings("unchecked")
		ArrayList<BusRouteDetailModel> saved = (ArrayList<BusRouteDetailModel>) shadowOf(d).getResultIntent().getSerializableExtra("SwitchFavResult");
		assertEquals(1, saved.size());
		assertEquals("观前街", saved.get(0).getTarget());

		// a new home screen lists the saved plan, opens it, and removes it by long-press
		BusActivity b = home();
		ListView favs = list(b, R.id.bus_switch_fav_listview);
		assertEquals(1, favs.getCount());
		assertTrue(rowText(favs, 0, R.id.bus_switch_route_item_title).endsWith(" - 观前街"));
		click(favs, 0);
		// The key is the saved plan's position, 0 for the first.
		assertEquals(0, next(b).getIntExtra("BusRouteDetailActivity.key", -1));
		// The long-click listener is called directly; confirmDialog then presses the positive
		// button.
		favs.getOnItemLongClickListener().onItemLongClick(favs, null, 0, 0);
		confirmDialog();
		assertEquals("删除收藏成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, favs.getCount());
		// Checks the local database as well as the list, since removal must reach storage.
		BusDataBase db = new BusDataBase(b);
		db.open();
		assertEquals(0, db.getAllSwitchRoutes().size());
		db.close();
	}

	// Rules: the checks before a transfer search, in order
	@Test
	public void transferSearchChecks() throws Exception {
		BusActivity a = home();
		View search = a.findViewById(R.id.bus_switch_do_search);
		// With the start already filled from the current location and no target, the target
		// message comes first; once the start is cleared as well, the start message appears, so
		// the start is checked before the target.
		search.performClick();
		assertEquals("请输入终点", ShadowToast.getTextOfLatestToast());
		a.findViewById(R.id.bus_start_clear).performClick();
		search.performClick();
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		// the same place as start and target
		Intent place = new Intent().putExtra("name", "观前街").putExtra("address", "江苏省苏州市姑苏区观前街").putExtra("strlatlon", "120.6298,31.3143");
		a.findViewById(R.id.bus_start_edit).performClick();
		// getNextStartedActivity consumes the picker intent, so the next call below returns the
		// target picker's intent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, place);
		a.findViewById(R.id.bus_target_edit).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, place);
		search.performClick();
		assertEquals("起点，终点不可以相同", ShadowToast.getTextOfLatestToast());
	}
}
