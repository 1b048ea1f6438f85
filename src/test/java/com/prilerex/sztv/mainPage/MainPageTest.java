/*
 * Robolectric tests that start MainPageActivity and drive its grid of 23 tiles, the banner strip,
 * the header image, the avatar, the unread-mail notification, the update prompt, the external-app
 * tiles and the back-key exit, then check which screens and dialogs each action opens. A backend
 * is started once for the class, and each test then starts from a logged-out state in the static
 * Constant fields. Each test starts the page through launch(), which empties the queue of started
 * activities, so next() sees only what the test's own clicks start. Because next() and
 * getNextStartedActivity() remove intents from the queue, they must be called in the same order
 * the clicks start screens.
 */
package com.prilerex.sztv.mainPage;

import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.prilerex.sztv.R;
import com.prilerex.sztv.bicycle.Bicyclemap;
import com.prilerex.sztv.bus.BusActivity;
import com.prilerex.sztv.busticket.BusTickets_Home_Activity;
import com.prilerex.sztv.caipiao.CaiPiaoWebActivity;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.common.WebComActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureMainActivity;
import com.prilerex.sztv.electricity.ElecNewMainActivity;
import com.prilerex.sztv.live.LiveDetailActivity;
import com.prilerex.sztv.live.LivesActivity;
import com.prilerex.sztv.medical.MedicalActivity;
import com.prilerex.sztv.movieticket.activity.TicketTabActivity;
import com.prilerex.sztv.news.NewsContentActivity;
import com.prilerex.sztv.news.NewsImageNewsDetailActivity;
import com.prilerex.sztv.news.NewsSubjectDetailActivity;
import com.prilerex.sztv.news.NewsTabActivity;
import com.prilerex.sztv.news.video.VideoNewsDetailsActivity;
import com.prilerex.sztv.personInfo.PersonInfoEmailActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.personal.activity.PersonalMainActivity;
import com.prilerex.sztv.setting.SettingHelpActivity;
import com.prilerex.sztv.subway.MetroLineAcitivity;
import com.prilerex.sztv.taxi.TaxiMainMapActivity;
import com.prilerex.sztv.traffic.activity.TrafficTabActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.widget.DragableViewGroup;
import com.prilerex.sztv.util.widget.GroupLocation;
import com.prilerex.sztv.violation.activity.NewMainActivity;
import com.prilerex.sztv.water.WaterMainActivity;
import com.prilerex.sztv.weather.WeatherActivity;
import com.prilerex.sztv.weibo.WeiboQuanActivity;
import com.thotino.sztv.zxing.CaptureActivity;
import com.wisesz.gamecenter.activity.GameCenterWeb;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The main page as the launcher starts it: grid, banners, header, avatar, mail, update prompt, tiles, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/**
	 * Tile captions in the order the grid adapter returns them. clickTile finds a position by its
	 * index here, so this order must match the grid's order; the first test checks all 23
	 * positions against it.
	 */
	private static final String[] LABELS = { "资讯", "直播", "爆料社区", "天气", "先锋书库", "智慧交通", "公交", "自行车", "打的",
			"地铁", "电力", "水务", "寒山闻钟", "微博圈", "TV购", "二维码", "违章查询", "电影票", "汽车票", "玩游戏", "预约挂号", "彩票", "汇苏州" };
	/**
	 * Indexed directly by a banner's "type" value: type 1 opens the news content screen and type 3
	 * opens the ad web page. Slot 0 is null because only types 1 to 6 are expected from the
	 * backend.
	 */
	private static final Class<?>[] BANNER_SCREENS = { null, NewsContentActivity.class, LiveDetailActivity.class,
			BaseAdWeb.class, NewsSubjectDetailActivity.class, NewsImageNewsDetailActivity.class, VideoNewsDetailsActivity.class };

	/**
	 * Runs once before any test in the class, so the page's network loads and the direct
	 * HttpRequest calls in the tests both reach the same backend.
	 */
	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	/**
	 * Constant holds static fields that persist from one test to the next in the same JVM, so the
	 * login state is reset before each test. Tests that need a user call login themselves.
	 */
	@Before
	public void loggedOut() {
		Constant.userId = 0;
		// Cleared so that the unread-mail test's expected count comes from its own run and not
		// from an earlier test.
		Constant.unReadNum = "";
	}

	/** Starts the launcher activity as the host does and drops the first-run help screen it opens. */
	static ActivityController<MainPageActivity> launch() {
		// The MAIN/LAUNCHER intent matches how the host starts the app, and setup() runs create,
		// start and resume before the activity is returned.
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		Intent next;
		// Drains every activity started during startup and asserts that each one is the help
		// screen. A start of any other screen during launch fails the test here instead of
		// surfacing later in next().
		while ((next = shadowOf(c.get()).getNextStartedActivity()) != null) {
			assertEquals(SettingHelpActivity.class.getName(), next.getComponent().getClassName());
		}
		return c;
	}

	/**
	 * Removes the next started intent from the queue and fails if nothing was started or if its
	 * target class differs from cls. Because it consumes the intent, a second call checks the
	 * following start.
	 */
	static Intent next(Activity a, Class<?> cls) {
		Intent next = shadowOf(a).getNextStartedActivity();
		assertNotNull("nothing started, expected " + cls.getSimpleName(), next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return next;
	}

	static void clickTile(MainPageActivity a, String label) {
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		int position = java.util.Arrays.asList(LABELS).indexOf(label);
		// Checks the adapter's item at the computed position before clicking, so a reordered grid
		// fails with the caption as the message instead of opening the wrong tile.
		assertEquals(label, grid.getItemAtPosition(position));
		// The position is also passed as the item id, and no view is passed.
		grid.performItemClick(null, position, position);
	}

	@Test
	public void opensWithTheGridAndTheAutoAdvancingBanners() throws Exception {
		// Built without the launcher intent, so the help screen is not drained by launch() and is
		// checked explicitly on the next line.
		ActivityController<MainPageActivity> c = Robolectric.buildActivity(MainPageActivity.class).setup();
		next(c.get(), SettingHelpActivity.class); // first run of this version
		MainPageActivity a = c.get();
		GridView grid = (GridView) a.findViewById(R.id.gridview);
		assertEquals(23, grid.getCount());
		for (int i = 0; i < LABELS.length; i++) {
			assertEquals(LABELS[i], grid.getItemAtPosition(i));
		}
		DragableViewGroup group = (DragableViewGroup) a.findViewById(R.id.main_page_group);
		GroupLocation location = (GroupLocation) a.findViewById(R.id.main_page_location);
		// The expected banner count comes from the same live-list query through HttpRequest, so
		// the assertions follow whatever the backend currently serves instead of a fixed number.
		int banners = new JSONObject(HttpRequest.getInstance().getLive(5, 3, 5, 3, 5, 5)).getJSONArray("list").length();
		// Banners load asynchronously, so waitFor polls until the group holds one child per list
		// entry and has become visible.
		waitFor(() -> group.getChildCount() == banners && group.getVisibility() == View.VISIBLE);
		// The location indicator has one dot per banner, and the progress bar is hidden once the
		// banners are in place.
		assertEquals(banners, location.getChildCount());
		assertEquals(View.INVISIBLE, a.findViewById(R.id.main_page_progress_bar).getVisibility());
		assertEquals(0, location.getIndex());
		waitFor(() -> location.getIndex() == 1); // loop is 1: the next banner after 5 s
		// the list is kept for the next start
		assertFalse(com.prilerex.sztv.util.StaticMethod.getSharedPreferences(a).getString("mainpage_live", "").isEmpty());
		// Apart from the help screen consumed above, opening the page starts no other activity.
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void eachBannerTypeOpensItsScreen() throws Exception {
		// Logs in before launching so that type-3 banner links are built with the user's id and
		// signature.
		login("zhangsan", "123456");
		MainPageActivity a = launch().get();
		DragableViewGroup group = (DragableViewGroup) a.findViewById(R.id.main_page_group);
		JSONArray list = new JSONObject(HttpRequest.getInstance().getLive(5, 3, 5, 3, 5, 5)).getJSONArray("list");
		waitFor(() -> group.getChildCount() == list.length());
		// Seven slots so that types 1 to 6 can index the array directly; slot 0 stays unused.
		boolean[] seen = new boolean[7];
		for (int i = 0; i < list.length(); i++) {
			JSONObject banner = list.getJSONObject(i);
			int type = banner.getInt("type");
			seen[type] = true;
			// Assumes the group's children are in the same order as the list, so child i is the
			// banner for entry i.
			group.getChildAt(i).performClick();
			Intent intent = next(a, BANNER_SCREENS[type]);
			if (type == 1) {
				assertEquals(banner.getString("id"), intent.getStringExtra("newsId"));
				assertEquals("首页推荐", intent.getStringExtra("channelName"));
			} else if (type == 2) {
				assertEquals(banner.getString("id"), intent.getStringExtra("programScheduleId"));
			} else if (type == 3) { // logged in: the link carries the user and its sign
				// Worked example for user 1001: the expected URL is linkUrl followed by
				// "&uid=1001&platform=2&sign=", the signature of "1001", then the app version and
				// the device id as the v and deviceid parameters.
				assertEquals(banner.getString("linkUrl") + "&uid=1001&platform=2&sign=" + MD5HashUtil.sign("1001") + "&v="
						+ Constant.appVersion + "&deviceid=" + Constant.deviceId, intent.getStringExtra("URL"));
				assertEquals(banner.getString("content"), intent.getStringExtra("BaseAdWeb.CONTENT"));
			} else if (type == 4) {
				assertEquals(banner.getString("id"), intent.getStringExtra("subjectId"));
			}
			// Also starts the target screen with the captured intent, so a screen that fails on
			// these extras fails the test.
			Robolectric.buildActivity(BANNER_SCREENS[type].asSubclass(Activity.class), intent).setup();
		}
		// Every type from 1 to 6 must appear in the backend's list, otherwise part of the mapping
		// would go untested.
		for (int t = 1; t <= 6; t++) {
			assertTrue("banner type " + t, seen[t]);
		}
	}

	@Test
	public void headerGifShowsAndOpensItsLink() throws Exception {
		MainPageActivity a = launch().get();
		GifView gif = (GifView) a.findViewById(R.id.main_right_image);
		// The image counts as loaded once its drawable has been replaced by a bitmap.
		waitFor(() -> gif.getDrawable() instanceof BitmapDrawable);
		a.findViewById(R.id.main_left_layout).performClick();
		Intent web = next(a, BaseAdWeb.class); // today's icon in mainpage.json is an external link (type 1)
		assertEquals("http://www.sztv.example/", web.getStringExtra("URL"));
	}

	@Test
	public void avatarOpensLoginThenThePersonalCentreWithTheUsersAvatar() throws Exception {
		ActivityController<MainPageActivity> c = launch();
		MainPageActivity a = c.get();
		ImageView avatar = (ImageView) a.findViewById(R.id.main_personal_btn);
		// While logged out, the avatar shows the built-in resource drawable.
		assertEquals(R.drawable.main_personal, shadowOf(avatar.getDrawable()).getCreatedFromResId());
		avatar.performClick();
		next(a, LoginActivity.class);
		login("lisi", "lisi2014");
		// The avatar is expected to update only after the page is paused and resumed, as happens
		// when the user returns from the login screen.
		c.pause().resume(); // back from the login screen
		waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 32); // the avatar server's picture
		assertEquals("lisi", Constant.userInfo.getUserName());
		assertEquals(View.VISIBLE, a.findViewById(R.id.red_point).getVisibility()); // secret question not yet reset
		avatar.performClick();
		// Starts the personal centre with the captured intent to check that it comes up while a
		// user is logged in.
		Robolectric.buildActivity(PersonalMainActivity.class, next(a, PersonalMainActivity.class)).setup();
	}

	@Test
	public void unreadMailRaisesANotificationThatOpensTheMail() throws Exception {
		NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		launch();
		// Sleeping and then idling the main looper gives any background request time to finish and
		// runs its posted work, so the null check below is not just a race that the request lost.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(nm).getNotification(99)); // logged out: nothing asked
		login("zhangsan", "123456");
		// A second launch after logging in; the notification is looked up by its id, 99.
		launch();
		waitFor(() -> shadowOf(nm).getNotification(99) != null);
		Notification n = shadowOf(nm).getNotification(99);
		assertEquals("您有2条未读私信", n.tickerText.toString());
		assertEquals("2", Constant.unReadNum);
		// The notification's pending intent must target the private-mail screen.
		Intent mail = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(PersonInfoEmailActivity.class.getName(), mail.getComponent().getClassName());
	}

	@Test
	public void updatePromptOnTheNextStartWhenTheServerHasANewerVersion() throws Exception {
		ActivityController<MainPageActivity> first = launch();
		Context app = first.get().getApplicationContext();
		// The first start only stores the update text in the default preferences; the prompt
		// dialog appears on the following start.
		waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("update_intro", "").isEmpty());
		assertNull(ShadowDialog.getLatestDialog()); // the answer is read on the next start
		// The first instance is fully destroyed before the second start, as in a real restart.
		first.pause().stop().destroy();
		MainPageActivity a = launch().get();
		Dialog tips = ShadowDialog.getLatestDialog();
		assertTrue(tips.isShowing());
		assertEquals("1.新增个人中心对账单\n2.修复已知问题",
				((TextView) tips.findViewById(R.id.umeng_update_content)).getText().toString());
		tips.findViewById(R.id.umeng_update_id_ok).performClick();
		// Confirming the prompt shows a progress dialog whose title means the new version is
		// downloading.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("正在下载新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// peekNextStartedActivity leaves the intent queued while waitFor polls, and
		// getNextStartedActivity then takes it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The install intent is a VIEW of the downloaded file, named for version 2.1.
		assertTrue(install.getData().getPath().endsWith("sztv_2.1.apk"));
	}

	@Test
	public void noUpdatePromptWhenTheVersionIsTheLatest() throws Exception {
		// Set to the version the server reports, so no prompt is expected. loggedOut does not
		// reset this static field.
		Constant.appVersion = "2.1";
		launch();
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		waitFor(() -> !PreferenceManager.getDefaultSharedPreferences(app).getString("update_intro", "").isEmpty());
		launch();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void everyTileOpensItsScreen() throws Exception {
		// Lists 20 of the 23 tiles. The two external-app tiles and the last tile, which needs a
		// login, are covered by the tests below.
		Object[][] tiles = { { "资讯", NewsTabActivity.class }, { "直播", LivesActivity.class },
				{ "爆料社区", DisclosureMainActivity.class }, { "天气", WeatherActivity.class }, { "先锋书库", WebComActivity.class },
				{ "智慧交通", TrafficTabActivity.class }, { "公交", BusActivity.class }, { "自行车", Bicyclemap.class },
				{ "打的", TaxiMainMapActivity.class }, { "地铁", MetroLineAcitivity.class }, { "电力", ElecNewMainActivity.class },
				{ "水务", WaterMainActivity.class }, { "微博圈", WeiboQuanActivity.class }, { "二维码", CaptureActivity.class },
				{ "违章查询", NewMainActivity.class }, { "电影票", TicketTabActivity.class },
				{ "汽车票", BusTickets_Home_Activity.class }, { "玩游戏", GameCenterWeb.class }, { "预约挂号", MedicalActivity.class },
				{ "彩票", CaiPiaoWebActivity.class } };
		MainPageActivity a = launch().get();
		for (Object[] tile : tiles) {
			clickTile(a, (String) tile[0]);
			Intent intent = next(a, (Class<?>) tile[1]);
			if ("先锋书库".equals(tile[0])) {
				// Waits until the stored version of the book-library page is positive. Only the
				// link's prefix is asserted, so the version number inside the link is not fixed by
				// this test.
				waitFor(() -> com.prilerex.sztv.util.SharedprefUtil.getInt(a, "xfsk_version", 0) > 0);
				assertTrue(intent.getStringExtra("weblink").startsWith("http://api.example/book/index.php/bookApi/index?version="));
			}
		}
	}

	@Test
	public void externalAppTilesOpenTheAppOrOfferItsDownload() throws Exception {
		MainPageActivity a = launch().get();
		// The app behind this tile is not installed in the shadow package manager, so a download
		// offer is expected instead of a started activity.
		clickTile(a, "寒山闻钟"); // not installed
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有安装寒山闻钟，是否下载安装？", shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		Intent install = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		// The downloaded file's size is checked through the path in the install intent.
		assertEquals(12288, new java.io.File(install.getData().getPath()).length());

		// Registers an activity with a MAIN/LAUNCHER filter in the shadow package manager so that
		// the TV shopping tile finds its app installed.
		ComponentName tv = new ComponentName("com.wxsz.tvbuy", "com.wxsz.tvbuy.StartActivity");
		shadowOf(a.getPackageManager()).addActivityIfNotPresent(tv);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(a.getPackageManager()).addIntentFilterForActivity(tv, launcher);
		clickTile(a, "TV购"); // installed: its own start screen
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(tv, open.getComponent());
		// The external app is started in a new task.
		assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}

	@Test
	public void huiSuzhouAsksALoggedOutUserToLogInAndOpensItsPageForALoggedInOne() throws Exception {
		MainPageActivity a = launch().get();
		clickTile(a, "汇苏州");
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请登录后继续", shadowOf(ask).getMessage().toString());
		// Nothing is started until the user confirms the dialog.
		assertNull(shadowOf(a).getNextStartedActivity());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the positive button posts before the login screen is checked.
		shadowOf(Looper.getMainLooper()).idle();
		next(a, LoginActivity.class);
		login("zhangsan", "123456");
		clickTile(a, "汇苏州");
		// After login the link carries the user's id, 1001, as its uid parameter.
		assertEquals("http://203.0.113.10:18481?uid=1001", next(a, WebComActivity.class).getStringExtra("weblink"));
	}

	@Test
	public void backKeyAsksAndClearsTheCachedNewsOnExit() throws Exception {
		MainPageActivity a = launch().get();
		SQLiteDatabase db = new DatabaseHelper(a).getWritableDatabase();
		// Two news rows that differ only in their offline flag (0 and 1), plus one electricity
		// row, give the exit something to clear.
		ContentValues row = new ContentValues();
		row.put("channel_id", 1);
		row.put("offline", 0);
		db.insert("news_title_sztv", null, row);
		row.put("offline", 1);
		db.insert("news_title_sztv", null, row);
		db.execSQL("INSERT INTO ECLECTRICITY_NEWS_LIST DEFAULT VALUES");
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要退出程序？", shadowOf(exit).getMessage().toString());
		// Cancelling the dialog leaves the activity running.
		exit.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消: stays
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		db = new DatabaseHelper(a).getReadableDatabase();
		// After confirming, one of the two news rows remains, the electricity table is empty, the
		// activity is finishing and isAppStart is false.
		assertEquals(1, DatabaseUtils.queryNumEntries(db, "news_title_sztv"));
		assertEquals(0, DatabaseUtils.queryNumEntries(db, "ECLECTRICITY_NEWS_LIST"));
		assertTrue(a.isFinishing());
		assertFalse(MainPageActivity.isAppStart);
	}
}
