package com.prilerex.sztv.traffic;

import static com.prilerex.sztv.traffic.TrafficTest.idle;
import static com.prilerex.sztv.traffic.TrafficTest.list;
import static com.prilerex.sztv.traffic.TrafficTest.rows;
import static com.prilerex.sztv.traffic.TrafficTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.activity.MyTrafficActivity;
import com.prilerex.sztv.traffic.activity.PlayerService;
import com.prilerex.sztv.traffic.activity.TrafficDetailActivity;
import com.prilerex.sztv.traffic.activity.TrafficDetailNewActivity;
import com.prilerex.sztv.traffic.activity.TrafficPhotoActivity;
import com.prilerex.sztv.traffic.activity.TrafficVoiceActivity;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The unread banner, the photo viewer and the older detail screen, against the traffic server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TrafficMoreTest {
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		Constant.userId = 1001; // zhangsan of users.json, as LoginActivity leaves it
		System.clearProperty("baidu.location");
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : started) {
			c.pause().stop().destroy();
		}
		Constant.userId = 0;
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	TrafficVoiceActivity feed() throws InterruptedException {
		TrafficVoiceActivity a = start(TrafficVoiceActivity.class, new Intent(RuntimeEnvironment.getApplication(), TrafficVoiceActivity.class));
		waitFor(() -> rows(list(a, R.id.traffic_voice_road_list)).size() > 0);
		return a;
	}

	/**
	 * Ends the 30 s wait of the feed's polling thread now. It sleeps on a plain thread (Thread.sleep), which the looper's
	 * clock does not reach; its catch of the interruption goes straight on to the next poll.
	 */
	static void pollNow() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith("TrafficVoiceActivity$PollingThread")) {
				t.interrupt();
			}
		}
		idle(1500);
	}

	/** Sends a report from the feed's upload popup: an optional photo from the camera, then the text. */
	static void submit(TrafficVoiceActivity a, String text, boolean photo) throws Exception {
		a.findViewById(R.id.traffic_voice_upload).performClick();
		PopupWindow win = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View pop = win.getContentView();
		if (photo) {
			pop.findViewById(R.id.traffic_upload_image_img1).performClick();
			Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
			File jpg = new File(Environment.getExternalStorageDirectory(), "road.jpg");
			try (FileOutputStream out = new FileOutputStream(jpg)) {
				Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
			shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(jpg)));
			waitFor(() -> pop.findViewById(R.id.traffic_upload_image_delete1).getVisibility() == View.VISIBLE);
		}
		((TextView) pop.findViewById(R.id.traffic_upload_input)).setText(text);
		pop.findViewById(R.id.traffic_upload_sendbtn).performClick();
		waitFor(() -> "提交成功！".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
	}

	// A poll finding a report newer than the loaded ones shows the banner; a tap reloads the feed and hides it.
	@Test
	public void unreadBannerCountsNewReportsAndReloadsOnTap() throws Exception {
		TrafficVoiceActivity a = feed();
		TextView banner = (TextView) a.findViewById(R.id.un_read_count_text);
		pollNow();
		assertEquals("nothing new since the load", View.GONE, banner.getVisibility());
		submit(a, "干将路东段积水", false);
		pollNow();
		waitFor(() -> banner.getVisibility() == View.VISIBLE);
		assertEquals("您有1条新路况未读", banner.getText().toString());
		banner.performClick();
		assertEquals(View.GONE, banner.getVisibility());
		ListView lv = list(a, R.id.traffic_voice_road_list);
		waitFor(() -> "干将路东段积水".equals(rows(lv).get(0).getContent()));
		// the tap moved the poll base past the new report: the next poll has nothing unread
		pollNow();
		assertEquals(View.GONE, banner.getVisibility());
	}

	// A report's photo in its detail opens the viewer, which saves the picture once.
	@Test
	public void detailPhotoOpensViewerThatSavesIt() throws Exception {
		submit(feed(), "人民路口路面塌陷", true);
		MyTrafficActivity mine = start(MyTrafficActivity.class, new Intent(RuntimeEnvironment.getApplication(), MyTrafficActivity.class));
		ListView lv = list(mine, R.id.traffic_street_traffic_list);
		waitFor(() -> rows(lv).size() > 0 && "人民路口路面塌陷".equals(rows(lv).get(0).getContent()));
		String url = rows(lv).get(0).getImg1();
		lv.performItemClick(null, 0, 0);
		TrafficDetailNewActivity d = start(TrafficDetailNewActivity.class, shadowOf(mine).getNextStartedActivity());
		LinearLayout pictures = (LinearLayout) d.findViewById(R.id.traffic_detail_iamgelayout);
		assertEquals(1, pictures.getChildCount());
		pictures.getChildAt(0).performClick();
		Intent open = shadowOf(d).getNextStartedActivity();
		assertEquals(TrafficPhotoActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(0, open.getIntExtra(TrafficPhotoActivity.BUDLE_PICTURE_INDEX, -1));
		TrafficPhotoActivity photo = start(TrafficPhotoActivity.class, open);
		assertEquals("1/1", ((TextView) photo.findViewById(R.id.disclosure_picture_detail_top_title)).getText().toString());
		waitFor(() -> new File(Constant.IMAGE_CACHE_DIR, url.hashCode() + ".png").exists());
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(new File(Constant.DOWNLOAD_DIR, url.hashCode() + ".png").exists());
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "文件已存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	static Intent viewer(int index, String... urls) {
		return new Intent(RuntimeEnvironment.getApplication(), TrafficPhotoActivity.class)
				.putExtra(TrafficPhotoActivity.Bundle_PICTURE_KEY, new ArrayList<String>(java.util.Arrays.asList(urls)))
				.putExtra(TrafficPhotoActivity.BUDLE_PICTURE_INDEX, index);
	}

	// Error paths: no pictures or an index past them closes the viewer; a picture not loaded or no SD card is not saved.
	@Test
	public void photoViewerRefusesBadListsAndUnsavablePictures() throws Exception {
		String missing = "http://203.0.113.10:4980/uploads/traffic_none.jpg";
		for (Intent bad : new Intent[] { viewer(0), viewer(1, missing) }) {
			ShadowToast.reset();
			assertTrue(start(TrafficPhotoActivity.class, bad).isFinishing());
			assertEquals("图片地址解析错误，请退出后重试", ShadowToast.getTextOfLatestToast());
		}
		TrafficPhotoActivity photo = start(TrafficPhotoActivity.class, viewer(0, missing));
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitFor(() -> "请插入SD卡".equals(ShadowToast.getTextOfLatestToast()));
	}

	// Nothing in the tree starts the older detail screen; it is started with the extra it reads, a report of the feed.
	@Test
	public void olderDetailShowsTheReportAndPlaysIt() throws Exception {
		Robolectric.buildService(PlayerService.class).create();
		List<TrafficModel> feed = rows(list(feed(), R.id.traffic_voice_road_list));
		TrafficModel report = null;
		for (TrafficModel t : feed) {
			report = "101".equals(t.getId()) ? t : report; // 拥堵, by the police
		}
		TrafficDetailActivity d = start(TrafficDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TrafficDetailActivity.class).putExtra("TrafficModel", report));
		assertEquals("【拥堵】", ((TextView) d.findViewById(R.id.traffic_detail_title)).getText().toString());
		assertEquals("干将路由西向东车多缓行", ((TextView) d.findViewById(R.id.traffic_detail_content)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.traffic_detail_vip).getVisibility());
		// no audio: no seconds shown
		assertEquals(View.INVISIBLE, d.findViewById(R.id.traffic_detail_seconds_logo).getVisibility());
		// play: the synthesiser speaks the text and its completion stops the animation
		AnimationDrawable anim = (AnimationDrawable) d.findViewById(R.id.traffic_detail_play_progress).getBackground();
		View voice = d.findViewById(R.id.traffic_detail_voice_layout);
		voice.performClick();
		assertTrue(anim.isRunning());
		waitFor(() -> !anim.isRunning());
		// a second tap while playing stops it
		voice.performClick();
		voice.performClick();
		assertFalse(anim.isRunning());
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals("com.prilerex.sztv.STOP_PLAY", sent.get(sent.size() - 1).getAction());
		// the back key frees the shared road bitmaps
		Bitmap road = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		Constant.roadMap.put("1", road);
		d.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Constant.roadMap.isEmpty() && road.isRecycled());
	}
}
