/*
 * Robolectric tests that drive each traffic screen through a real activity lifecycle against the
 * local traffic backend, which is started once per class. Each test opens screens through start,
 * which records every controller so that tearDown can run them down. Background loading is awaited
 * with waitFor, or by idle, which advances the main looper's clock and real time together. Report
 * lists are read through their adapters with list and rows. Shared static state (Constant.userId
 * and the location and utterance system properties) is reset in setUp, so each test sets its own
 * login, position or spoken text.
 */
package com.prilerex.sztv.traffic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TabHost;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.Robo;
import com.prilerex.sztv.traffic.activity.MyTrafficActivity;
import com.prilerex.sztv.traffic.activity.PlayerService;
import com.prilerex.sztv.traffic.activity.PollingService;
import com.prilerex.sztv.traffic.activity.StreetTrafficActivity;
import com.prilerex.sztv.traffic.activity.TrafficDetailNewActivity;
import com.prilerex.sztv.traffic.activity.TrafficSearchActivity;
import com.prilerex.sztv.traffic.activity.TrafficSettingActivity;
import com.prilerex.sztv.traffic.activity.TrafficTabActivity;
import com.prilerex.sztv.traffic.activity.TrafficVoiceActivity;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The traffic module from its tab hub, against the traffic server stand-in (stubs/backend/data/traffic.json) and the Baidu and iFlytek stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class TrafficTest {
	/**
	 * Holds every controller a test created through start, so tearDown can end each screen; the
	 * street screen at the end of the search test adds its own controller here for the same
	 * reason.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	/**
	 * Runs once before the first test of the class, so every test talks to the same backend
	 * process.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		// Each test starts logged out; tests that need a user call login, which sets the id back
		// to 1001.
		Constant.userId = 0;
		// With no location property the feed uses its default fix in the city centre, so a
		// position set by an earlier test must not leak in.
		System.clearProperty("baidu.location");
		// With no utterance property set, a test that never speaks cannot receive text left over
		// from a voice test.
		System.clearProperty("iflytek.utterance");
		// the device plays any sound it is given (comment_success.mp3, uploaded takes)
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
	}

	@After
	public void tearDown() {
		// Cleared here as well as in setUp because several tests set the location partway through.
		System.clearProperty("baidu.location");
		for (ActivityController<?> c : started) {
			// Goes through pause, stop and destroy in lifecycle order, so every screen a test
			// opened is ended before the next test begins.
			c.pause().stop().destroy();
		}
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Every wait in both test classes goes through this method, so the bound passed to
		// Robo.waitFor is set in this one place.
		Robo.waitFor(20, condition);
	}

	/**
	 * Runs in 50 ms slices: idle(2600) gives 52 slices, and idle(120) rounds up to 3 slices (150
	 * ms); a value of 0 does nothing.
	 */
	static void idle(long millis) throws InterruptedException {
		for (long t = 0; t < millis; t += 50) {
			// Advancing the main looper's clock runs posted main-thread work and timers, while the
			// real sleep on the next line gives background threads time to run, so both kinds of
			// progress stay in step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views are laid out
		// and its first load has been started before the test touches it.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	<T extends Activity> T start(Class<T> cls) {
		// Opens the activity with a bare explicit intent, so the screen sees no extras.
		return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
	}

	static ListView list(Activity a, int id) {
		// The view with this id must be the pull-to-refresh wrapper; the inner ListView it returns
		// is the one whose adapter holds the header rows as well as the reports.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** The report rows of a list (headers and footers left out). */
	static List<TrafficModel> rows(ListView lv) {
		// Keeps only adapter items that are TrafficModel, so header and footer entries drop out.
		// Indexes in the result are therefore shifted from adapter positions by the header count,
		// which tests add back with getHeaderViewsCount.
		List<TrafficModel> out = new ArrayList<TrafficModel>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; i < a.getCount(); i++) {
			if (a.getItem(i) instanceof TrafficModel) {
				out.add((TrafficModel) a.getItem(i));
			}
		}
		return out;
	}

	static List<String> ids(List<TrafficModel> rows) {
		// Keeps row order, so tests can compare indexOf values to check which report is listed
		// first.
		List<String> out = new ArrayList<String>();
		for (TrafficModel t : rows) {
			out.add(t.getId());
		}
		return out;
	}

	static void login() {
		// Sets the static user id directly instead of going through the login screen.
		Constant.userId = 1001; // zhangsan of users.json, as LoginActivity leaves it
	}

	TrafficVoiceActivity feed() throws InterruptedException {
		TrafficVoiceActivity a = start(TrafficVoiceActivity.class);
		// Returns only after at least one report row has loaded, so callers can read rows at once.
		waitFor(() -> rows(list(a, R.id.traffic_voice_road_list)).size() > 0);
		return a;
	}

	static void touch(View v, int action) {
		// Builds a touch at (0,0) whose down time and event time are the same instant; a test
		// holds the mic by sending DOWN, idling, then sending UP, and the idle length becomes the
		// recording length.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, 0, 0, 0));
	}

	@Test
	public void tabHubSwitchesTabsAndFocus() {
		TrafficTabActivity a = start(TrafficTabActivity.class);
		TabHost host = a.getTabHost();
		// Robolectric does not start tab content (LocalActivityManager): the tabs' screens are tested on their own
		assertEquals("voice", host.getCurrentTabTag());
		a.findViewById(R.id.traffic_tab_filtrate).performClick();
		// Tabs are addressed by position: voice is 0, video is 1 and filtrate is 3.
		assertEquals(3, host.getCurrentTab());
		assertEquals("filtrate", host.getCurrentTabTag());
		// Compares the resource ids the icons were created from: the selected tab shows its focus
		// image and the voice tab switches to its unfocus image.
		assertEquals(R.drawable.traffic_tab_filtrate_focus, shadowOf(((android.widget.ImageView) a.findViewById(R.id.traffic_tab_filtrate)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.traffic_tab_voice_unfocus, shadowOf(((android.widget.ImageView) a.findViewById(R.id.traffic_tab_voice)).getDrawable()).getCreatedFromResId());
		a.findViewById(R.id.traffic_tab_video).performClick();
		assertEquals(1, host.getCurrentTab());
		a.findViewById(R.id.traffic_tab_voice).performClick();
		assertEquals(0, host.getCurrentTab());
	}

	@Test
	public void nearbyFeedListsReportsOfEnabledCategoriesAndOpensDetail() throws Exception {
		TrafficVoiceActivity a = feed();
		ListView lv = list(a, R.id.traffic_voice_road_list);
		List<String> ids = ids(rows(lv));
		// the default fix is in the city centre: the reports within 5 km, newest first; 东环路 (106) is too far
		assertTrue(ids.indexOf("101") >= 0 && ids.indexOf("101") < ids.indexOf("102") && ids.indexOf("104") < ids.indexOf("105"));
		assertFalse(ids.contains("106"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.traffic_voice_road_list_layout).getVisibility());
		// right button shows the map with one marker per report
		a.findViewById(R.id.right_btn).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.traffic_voice_road_map_layout).getVisibility());
		// a row opens the detail with its report
		lv.performItemClick(null, lv.getHeaderViewsCount() + ids.indexOf("102"), 0);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(TrafficDetailNewActivity.class.getName(), next.getComponent().getClassName());
		// The detail receives the whole report as a serializable extra under the key
		// "TrafficModel".
		assertEquals("102", ((TrafficModel) next.getSerializableExtra("TrafficModel")).getId());
	}

	@Test
	public void categoryFilterAndFarAwayGiveFewerOrNoReports() throws Exception {
		// the filter screen writes the preference the feed reads: turn 拥堵 (3) off
		com.prilerex.sztv.traffic.activity.TrafficFilterActivity f = start(com.prilerex.sztv.traffic.activity.TrafficFilterActivity.class);
		f.findViewById(R.id.switch_3).performClick();
		TrafficVoiceActivity a = feed();
		for (TrafficModel t : rows(list(a, R.id.traffic_voice_road_list))) {
			assertFalse("拥堵 is filtered out", t.getCate() == 3);
		}
		// The second click turns 拥堵 back on, so the far-away check below depends on distance
		// alone.
		f.findViewById(R.id.switch_3).performClick();
		// The value is latitude, then longitude; this point is far enough from every report that
		// the search comes back empty.
		System.setProperty("baidu.location", "31.9000,120.9000");
		TrafficVoiceActivity far = start(TrafficVoiceActivity.class);
		waitFor(() -> "没有搜索到相关路况数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, far.findViewById(R.id.no_data).getVisibility());
	}

	@Test
	public void playOneReportSpeaksItAndMarksTheRow() throws Exception {
		// Created before the click so the player service exists by the time the row asks for
		// playback.
		Robolectric.buildService(PlayerService.class).create();
		TrafficVoiceActivity a = feed();
		ListView lv = list(a, R.id.traffic_voice_road_list);
		int at = ids(rows(lv)).indexOf("101");
		TrafficModel first = rows(lv).get(at);
		// Builds a fresh row view for the report's adapter position; the click acts on the same
		// TrafficModel object that the flags below are read from.
		View row = lv.getAdapter().getView(lv.getHeaderViewsCount() + at, null, lv);
		row.findViewById(R.id.traffic_list_item_voice_layout).performClick();
		// Both flags are set on the model itself: playing starts and the row counts as read.
		waitFor(() -> first.isPlay() && first.isRead());
		// the synthesiser finishes the text, and the row stops playing
		waitFor(() -> !first.isPlay());
	}

	@Test
	public void autoPlayPollsAndPlaysNewReportsInTurn() throws Exception {
		// playedList is static and outlives a single test, so it is emptied first to make
		// positions 0 and 1 belong to this run.
		PollingService.playedList.clear();
		System.setProperty("baidu.location", "31.3031,120.6502"); // by 东环路: reports 103 and 106 are near
		Robolectric.buildService(PlayerService.class).create();
		// Creates the polling service and delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(PollingService.class).create().startCommand(0, 1);
		long end = System.currentTimeMillis() + 20000;
		// Polls for up to 20 s of wall-clock time, each pass idling 100 ms (two slices), and stops
		// once two reports have played.
		while (PollingService.playedList.size() < 2 && System.currentTimeMillis() < end) {
			idle(100);
		}
		// The nearer reports are played in turn, 103 before 106.
		assertEquals("103", PollingService.playedList.get(0).getId());
		assertEquals("106", PollingService.playedList.get(1).getId());
	}

	@Test
	public void reportWithTextIsSubmittedAndShowsInMyReports() throws Exception {
		login();
		TrafficVoiceActivity a = feed();
		a.findViewById(R.id.traffic_voice_upload).performClick();
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = win.getContentView();
		// nothing said or typed: send does nothing
		pop.findViewById(R.id.traffic_upload_sendbtn).performClick();
		// Half a second gives any reaction to the empty send time to show; the popup must still be
		// open.
		idle(500);
		assertTrue(win.isShowing());
		((TextView) pop.findViewById(R.id.traffic_upload_input)).setText("  干将路东段积水  ");
		pop.findViewById(R.id.traffic_upload_sendbtn).performClick();
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(win.isShowing());
		// My reports list the newest first, so row 0 is the report just sent.
		MyTrafficActivity mine = start(MyTrafficActivity.class);
		waitFor(() -> rows(list(mine, R.id.traffic_street_traffic_list)).size() > 0);
		TrafficModel t = rows(list(mine, R.id.traffic_street_traffic_list)).get(0);
		assertEquals("干将路东段积水", t.getContent());
		// A typed report is saved with category 0.
		assertEquals(0, t.getCate());
	}

	@Test
	public void voiceReportIsRecordedEncodedUploadedAndSubmitted() throws Exception {
		login();
		// The recogniser returns this text when the mic is released.
		System.setProperty("iflytek.utterance", "人民路北段拥堵");
		TrafficVoiceActivity a = feed();
		a.findViewById(R.id.traffic_voice_upload).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		View mic = pop.findViewById(R.id.traffic_upload_voice_me_cbutton);
		touch(mic, MotionEvent.ACTION_DOWN);
		// Holding for 2.6 s makes a take of at least 2 seconds, as asserted below.
		idle(2600);
		touch(mic, MotionEvent.ACTION_UP);
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		MyTrafficActivity mine = start(MyTrafficActivity.class);
		waitFor(() -> rows(list(mine, R.id.traffic_street_traffic_list)).size() > 0);
		TrafficModel t = rows(list(mine, R.id.traffic_street_traffic_list)).get(0);
		assertEquals("人民路北段拥堵", t.getXf_content());
		assertTrue(t.getAudio_second() >= 2);
		assertTrue(t.getAudio().endsWith(".mp3"));
		// the uploaded take is served back as MPEG audio frames
		byte[] mp3 = new java.net.URL(t.getAudio()).openStream().readAllBytes();
		assertEquals((byte) 0xFF, mp3[0]);
		// opened from a push, the header shows the take's length
		TrafficDetailNewActivity d = start(TrafficDetailNewActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				TrafficDetailNewActivity.class).putExtra("push", "1").putExtra("newsId", t.getId()));
		// The seconds view is awaited first because it only becomes available after the report has
		// loaded.
		waitFor(() -> d.findViewById(R.id.traffic_detail_time_seconds) != null);
		assertEquals("" + t.getAudio_second(), ((TextView) d.findViewById(R.id.traffic_detail_time_seconds)).getText().toString());
	}

	@Test
	public void shortTakeIsRefusedAndPhotoAloneIsNotSent() throws Exception {
		login();
		TrafficVoiceActivity a = feed();
		a.findViewById(R.id.traffic_voice_upload).performClick();
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = win.getContentView();
		View mic = pop.findViewById(R.id.traffic_upload_voice_me_cbutton);
		touch(mic, MotionEvent.ACTION_DOWN);
		// A 300 ms hold is below the shortest take the recorder accepts.
		idle(300);
		touch(mic, MotionEvent.ACTION_UP);
		waitFor(() -> "录音时间太短！".equals(ShadowToast.getTextOfLatestToast()));
		// a photo from the camera is uploaded into the first slot
		pop.findViewById(R.id.traffic_upload_image_img1).performClick();
		Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
		File jpg = new File(Environment.getExternalStorageDirectory(), "road.jpg");
		try (FileOutputStream out = new FileOutputStream(jpg)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
		waitFor(() -> pop.findViewById(R.id.traffic_upload_image_delete1).getVisibility() == View.VISIBLE);
		pop.findViewById(R.id.traffic_upload_sendbtn).performClick();
		// A photo with no text or voice is not sent: the tip appears and the popup stays open.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.traffic_upload_image_tip).getVisibility());
		assertTrue(win.isShowing());
	}

	@Test
	public void searchFavouriteAndStreetList() throws Exception {
		login();
		TrafficSearchActivity s = start(TrafficSearchActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.listView);
		// The empty search shows four entries; the first is the "推荐道路" heading.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 4);
		assertEquals("推荐道路", name(lv, 0));
		((TextView) s.findViewById(R.id.traffic_voice_search_edt)).setText("三香");
		// Typing into the box turns the right button into a search button.
		assertEquals("搜索", ((TextView) s.findViewById(R.id.right_btn)).getText().toString());
		s.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "搜索结果".equals(name(lv, 0)));
		assertEquals("三香路", name(lv, 1));
		// Position 1 is the first result, because position 0 is the "搜索结果" heading.
		lv.getAdapter().getView(1, null, lv).performClick();
		// The street screen is opened for a result, carrying road id 13 and a favourite flag of
		// false.
		Intent open = shadowOf(s).getNextStartedActivityForResult().intent;
		assertEquals("13", open.getStringExtra("roadId"));
		assertFalse(open.getBooleanExtra("isFavorite", true));

		ActivityController<StreetTrafficActivity> c = Robolectric.buildActivity(StreetTrafficActivity.class, open).setup();
		started.add(c);
		StreetTrafficActivity st = c.get();
		assertEquals("三香路路段", ((TextView) st.findViewById(R.id.traffic_street_traffic_search_title)).getText().toString());
		waitFor(() -> rows(list(st, R.id.traffic_street_traffic_list)).size() == 2);
		st.findViewById(R.id.right_btn).performClick();
		// The first tap adds the favourite and the second removes it; each shows its own toast.
		waitFor(() -> "收藏成功！".equals(ShadowToast.getTextOfLatestToast()));
		st.findViewById(R.id.right_btn).performClick();
		waitFor(() -> "收藏已取消！".equals(ShadowToast.getTextOfLatestToast()));
		// The result handed back carries the final favourite state, which the search screen then
		// receives.
		Intent result = shadowOf(st).getResultIntent();
		assertFalse(result.getBooleanExtra("isFavorite", true));
		// an un-favourited street does not join the favourites
		shadowOf(s).receiveResult(open, Activity.RESULT_OK, result);
		((TextView) s.findViewById(R.id.traffic_voice_search_edt)).setText("");
		assertEquals("推荐道路", name((ListView) s.findViewById(R.id.listView), 0));
	}

	static String name(ListView lv, int i) {
		// Gives null when there is no adapter yet or fewer than i+1 items, so waitFor can poll
		// before results arrive without failing.
		return lv.getAdapter() == null || lv.getAdapter().getCount() <= i ? null
				: ((com.prilerex.sztv.traffic.model.RecommendStreetModel.RecommendStreetItem) lv.getAdapter().getItem(i)).getName();
	}

	@Test
	public void searchByVoiceFillsTheBox() throws Exception {
		// The spoken text ends with a full stop; the box is expected to receive it without one.
		System.setProperty("iflytek.utterance", "东环路。");
		TrafficSearchActivity s = start(TrafficSearchActivity.class);
		// The left button opens the voice popup that holds the speak button.
		s.findViewById(R.id.left_btn).performClick();
		View mic = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.traffic_search_voice_speek_button);
		touch(mic, MotionEvent.ACTION_DOWN);
		idle(1000);
		touch(mic, MotionEvent.ACTION_UP);
		TextView box = (TextView) s.findViewById(R.id.traffic_voice_search_edt);
		waitFor(() -> "东环路".equals(box.getText().toString()));
		assertEquals("搜索", ((TextView) s.findViewById(R.id.right_btn)).getText().toString());
	}

	@Test
	public void detailShowsCommentsAndTakesANewComment() throws Exception {
		List<TrafficModel> feed = rows(list(feed(), R.id.traffic_voice_road_list));
		// Report 102 is taken from the loaded feed and has one comment on the server.
		TrafficModel report = feed.get(ids(feed).indexOf("102")); // one comment
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TrafficDetailNewActivity.class).putExtra("TrafficModel", report);
		TrafficDetailNewActivity d = start(TrafficDetailNewActivity.class, intent);
		ListView lv = list(d, R.id.traffic_street_traffic_list);
		waitFor(() -> rows(lv).size() == 1);
		assertEquals("网友路况", ((TextView) d.findViewById(R.id.traffic_street_traffic_search_title)).getText().toString());
		assertEquals("zhangsan", rows(lv).get(0).getUser_name());
		// commenting needs a login
		d.findViewById(R.id.comment_btn).performClick();
		// Still null here because no popup has been shown during this test, which proves that the
		// logged-out tap opened none.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
		login();
		d.findViewById(R.id.comment_btn).performClick();
		View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((TextView) pop.findViewById(R.id.traffic_upload_input)).setText("谢谢提醒");
		pop.findViewById(R.id.traffic_upload_sendbtn).performClick();
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		waitFor(() -> rows(lv).size() == 2);
		// After the comment is sent the list reloads with two comments and the new one first.
		assertEquals("谢谢提醒", rows(lv).get(0).getContent());
	}

	@Test
	public void pushDoNotDisturbNeedsLoginAndIsKeptByTheServer() throws Exception {
		TrafficSettingActivity a = start(TrafficSettingActivity.class);
		a.findViewById(R.id.switch_1).performClick();
		// Toggling while logged out only shows the login prompt dialog.
		assertEquals("您还没有登录，请登录后继续", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		login();
		a.findViewById(R.id.switch_1).performClick();
		// Once logged in, the toggle is saved to the server and the local "wurao" preference
		// becomes true.
		waitFor(() -> com.prilerex.sztv.util.StaticMethod.getSharedPreferences(a).getBoolean("wurao", false));
		// a new settings screen reads the setting back from the server
		com.prilerex.sztv.util.StaticMethod.getSharedPreferences(a).edit().putBoolean("wurao", false).commit();
		start(TrafficSettingActivity.class);
		waitFor(() -> com.prilerex.sztv.util.StaticMethod.getSharedPreferences(a).getBoolean("wurao", false));
		// Tapping again on the first screen switches it off, and the preference follows.
		a.findViewById(R.id.switch_1).performClick();
		waitFor(() -> !com.prilerex.sztv.util.StaticMethod.getSharedPreferences(a).getBoolean("wurao", true));
	}

	@Test
	public void leaderboardRanksByReportCount() throws Exception {
		TrafficSettingActivity s = start(TrafficSettingActivity.class);
		s.findViewById(R.id.ranking_text).performClick();
		Intent next = shadowOf(s).getNextStartedActivity();
		Activity rank = start(com.prilerex.sztv.traffic.activity.TrafficRankActivity.class, next);
		ListView lv = list(rank, R.id.rank_list);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
		View first = lv.getAdapter().getView(0, null, lv);
		assertEquals("苏州交警", ((TextView) first.findViewById(R.id.tv_nickname)).getText().toString());
		// The top row shows 苏州交警 with 3 reports.
		assertEquals("3条", ((TextView) first.findViewById(R.id.tv_number)).getText().toString());
		// my reports need a login
		s.findViewById(R.id.my_traffic).performClick();
		// When logged out, my reports opens no screen.
		assertNull(shadowOf(s).getNextStartedActivity());
	}
}
