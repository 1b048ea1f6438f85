/*
 * Drives the accident report screens end to end, against the accident backend and Robolectric
 * shadows of the camera, network, dialogs and toasts. Before each test, setUp clears the user and
 * the location property, installs a back camera mounted at 90°, and sets the clock to office
 * hours. Tests open the accident tab through main, then move between screens by hand. The start,
 * follow and camera helpers take each started intent and build the next activity, and shoot
 * returns a photo's result so the report screen uploads it. Every controller that start builds is
 * recorded in started, so tearDown can wind it down after the test.
 */
package com.prilerex.sztv.traffic;

import static com.prilerex.sztv.Robo.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.RouteOverlay;
import com.prilerex.sztv.R;
import com.prilerex.sztv.Robo;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.traffic.activity.AccidentHelpActivity;
import com.prilerex.sztv.traffic.activity.AccidentMainActivity;
import com.prilerex.sztv.traffic.activity.AccidentMapActivity;
import com.prilerex.sztv.traffic.activity.AccidentPhotoActivity;
import com.prilerex.sztv.traffic.activity.AccidentServiceActivity;
import com.prilerex.sztv.traffic.activity.AccidentTryActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The accident screens from the traffic hub's accident tab, against AccidentServer (stubs/backend/data/accident.json) and the camera, Baidu location and search stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccidentTest {
	/**
	 * Every controller built by start, kept so tearDown can destroy each one.
	 */
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@BeforeClass
	public static void startBackend() throws Exception {
		// The backend starts once per class, before any test, and serves every test that follows.
		backend.Backend.start();
	}

	@Before
	public void setUp() {
		Constant.userId = 0;
		System.clearProperty("baidu.location");
		// the device: a back camera mounted at 90°, a clock in office hours
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		info.orientation = 90;
		// The shadow camera gets a back camera whose info reports a 90° mounting, which
		// AccidentPhotoActivity can query.
		ShadowCamera.addCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, info);
		// With the clock at hour 10, it reads half past ten, inside the office hours that step 1
		// checks.
		clock(10);
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location");
		for (ActivityController<?> c : started) {
			// Each screen this test started is driven through pause, stop and destroy, so none
			// stays live into the next test.
			c.pause().stop().destroy();
		}
	}

	static void clock(int hour) {
		Calendar c = Calendar.getInstance();
		// The minute is fixed at 30, so clock(19) gives 19:30, which falls outside office hours.
		c.set(2024, Calendar.MAY, 20, hour, 30, 0);
		SystemClock.setCurrentTimeMillis(c.getTimeInMillis());
	}

	<T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup runs create, start and resume, so the returned activity is fully shown.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		started.add(c);
		return c.get();
	}

	/** The accident tab's screen, started with the Intent TrafficTabActivity gives the tab. */
	AccidentMainActivity main() {
		return start(AccidentMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccidentMainActivity.class));
	}

	<T extends Activity> T follow(Activity from, Class<T> cls) {
		Intent next = shadowOf(from).getNextStartedActivity();
		// The test fails unless the next started activity is of the expected class; if nothing was
		// started, the call fails on null.
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return start(cls, next);
	}

	/** A picture of w×h pixels as the camera delivers it. */
	static byte[] jpeg(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank bitmap encoded at JPEG quality 95 gives bytes that decode as an image of the
		// given size.
		b.compress(Bitmap.CompressFormat.JPEG, 95, out);
		return out.toByteArray();
	}

	/** Opens the camera screen of a slot; the host creates its surface, which opens the camera. */
	AccidentPhotoActivity camera(Activity main, int slot) {
		main.findViewById(slot).performClick();
		// The slot click starts the camera screen for a result, and peeking leaves that request
		// queued for shoot to take later.
		AccidentPhotoActivity photo = start(AccidentPhotoActivity.class, shadowOf(main).peekNextStartedActivityForResult().intent);
		SurfaceView sv = (SurfaceView) photo.findViewById(R.id.surfaceview);
		for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(sv.getHolder());
			// Fake surface callbacks are fired with a 480×640 surface, which is what makes the
			// screen open and size the camera.
			cb.surfaceChanged(sv.getHolder(), 0, 480, 640);
		}
		return photo;
	}

	/** Takes a slot's photo as the user does: the device hands the screen a picture, 使用照片 returns it, and the report screen uploads it. */
	void shoot(Activity main, int slot, int width) throws Exception {
		AccidentPhotoActivity photo = camera(main, slot);
		// The picture callback is called directly with a w×48 JPEG, as a real shutter would
		// deliver it.
		photo.new MyPictureCallback().onPictureTaken(jpeg(width, 48), Camera.open());
		photo.findViewById(R.id.btn_usephoto).performClick();
		assertTrue(photo.isFinishing());
		ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
		// The camera screen's result code is fed back to the report screen under the original
		// request, which starts the upload.
		shadowOf(main).receiveResult(open.intent, shadowOf(photo).getResultCode(), null);
		// The upload shows a dialog, and the helper returns only once that dialog has closed.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static String message(Dialog d) {
		// String.valueOf turns a null message into "null", so comparisons fail cleanly instead of
		// throwing.
		return String.valueOf(shadowOf((AlertDialog) d).getMessage());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Here the clock steps by 20 ms, which is finer than the taxi tests' 50 ms.
		Robo.waitFor(20, condition);
	}

	static ListView list(Activity a, int id) {
		// The pull-to-refresh widget wraps a plain ListView, and the rows live in that inner list.
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	static void fill(Activity a, String plate1, String phone1, String plate2, String phone2) {
		((EditText) a.findViewById(R.id.et_plate1)).setText(plate1);
		((EditText) a.findViewById(R.id.et_phone1)).setText(phone1);
		((EditText) a.findViewById(R.id.et_plate2)).setText(plate2);
		((EditText) a.findViewById(R.id.et_phone2)).setText(phone2);
	}

	static ListAdapter rows(ListView lv) {
		// The history list carries a loading footer, so the wrapped adapter counts only the data
		// rows.
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	@Test
	public void reportInFourStepsThenSeeItInHistory() throws Exception {
		AccidentMainActivity a = main();
		// not logged in: the login screen comes first, and its success keeps the report screen open
		Intent loginIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		LoginActivity login = start(LoginActivity.class, loginIntent);
		((EditText) login.findViewById(R.id.personal_login_username)).setText("zhangsan");
		((EditText) login.findViewById(R.id.personal_login_password)).setText("123456");
		login.findViewById(R.id.personal_login_submit).performClick();
		waitFor(() -> login.isFinishing());
		// Passing back the login's own result code keeps the report screen open.
		shadowOf(a).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
		assertFalse(a.isFinishing());
		assertEquals(1001, Constant.userId);

		a.findViewById(R.id.btn_step1_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step2).getVisibility());
		waitFor(() -> text(a, R.id.tv_current_address).startsWith("当前位置："));
		// substring(5) strips the five-character prefix "当前位置：" (four characters plus a full-width
		// colon), leaving the bare address.
		String address = text(a, R.id.tv_current_address).substring(5);
		// All four required slots are shot, so the step 2 check passes.
		shoot(a, R.id.iv_fore, 64);
		shoot(a, R.id.iv_back, 64);
		shoot(a, R.id.iv_collision, 64);
		shoot(a, R.id.iv_jiashizheng, 64);
		a.findViewById(R.id.btn_step2_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step3).getVisibility());
		fill(a, "A12345", "13812345678", "B67890", "13900000000");
		a.findViewById(R.id.btn_step3_next).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step4).getVisibility());
		assertEquals(address, text(a, R.id.tv_confirm_address));
		assertEquals("车牌号：A12345", text(a, R.id.tv_confirm_plate1));
		assertEquals("手机号：13900000000", text(a, R.id.tv_confirm_phone2));

		a.findViewById(R.id.btn_step4_next).performClick();
		// The test waits for the confirmation alert whose message starts with "您的信息已提交", not just
		// any alert.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && message(ShadowAlertDialog.getLatestAlertDialog()).startsWith("您的信息已提交"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the queued main-looper work applies the form reset and the switch to the history
		// tab.
		shadowOf(Looper.getMainLooper()).idle();
		// the form is reset and the history tab shows the new report, newest first, 处理中
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_history).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step1).getVisibility());
		assertEquals("", text(a, R.id.et_plate1));
		ListView lv = list(a, R.id.history_list);
		waitFor(() -> rows(lv).getCount() > 0);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("处理中", text(row, R.id.tv_status));
		assertTrue(text(row, R.id.tv_id_2).startsWith("SZ"));
	}

	@Test
	public void eachStepRefusesWhatIsMissing() throws Exception {
		Constant.userId = 1001;
		// A fix this far out yields no address, so the address check in step 2 fails later.
		System.setProperty("baidu.location", "35.0000,110.0000"); // far from the city: no address
		AccidentMainActivity a = main();
		a.findViewById(R.id.btn_step1_next).performClick();
		// Each press of next in step 2 checks its rules in order: the three angle photos first,
		// then the licence photo, then the location.
		a.findViewById(R.id.btn_step2_next).performClick();
		assertEquals("请拍摄各个角度的照片", message(ShadowAlertDialog.getLatestAlertDialog()));
		shoot(a, R.id.iv_fore, 64);
		shoot(a, R.id.iv_back, 64);
		shoot(a, R.id.iv_collision, 64);
		a.findViewById(R.id.btn_step2_next).performClick();
		assertEquals("请拍摄双方驾驶证照片", message(ShadowAlertDialog.getLatestAlertDialog()));
		shoot(a, R.id.iv_jiashizheng, 64);
		a.findViewById(R.id.btn_step2_next).performClick();
		assertEquals("请等待定位完成", message(ShadowAlertDialog.getLatestAlertDialog()));
		// back in the city the next fix gives the address
		System.clearProperty("baidu.location");
		// Five seconds of clock let a new fix arrive now that the location property is cleared.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		waitFor(() -> text(a, R.id.tv_current_address).startsWith("当前位置："));
		a.findViewById(R.id.btn_step2_next).performClick();
		// An empty phone field makes step 3 refuse to continue.
		fill(a, "A12345", "", "B67890", "13900000000");
		a.findViewById(R.id.btn_step3_next).performClick();
		assertEquals("请将信息填写完整", message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step3).getVisibility());
		// the server takes only 苏E plates of five characters or more
		fill(a, "A1", "13812345678", "B67890", "13900000000");
		// A two-character plate passes the client check and reaches step 4; only the server
		// rejects it on submit.
		a.findViewById(R.id.btn_step3_next).performClick();
		a.findViewById(R.id.btn_step4_next).performClick();
		waitFor(() -> "提交失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
		// A failed submit keeps the user on step 4.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_upload_step4).getVisibility());
	}

	@Test
	public void entryRefusedWithoutNetworkLoginOrOfficeHours() throws Exception {
		AccidentMainActivity noLogin = main();
		// Cancelling the login that the screen demanded closes the screen.
		shadowOf(noLogin).receiveResult(shadowOf(noLogin).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertTrue(noLogin.isFinishing());

		Constant.userId = 1001;
		clock(19);
		AccidentMainActivity late = main();
		// Outside office hours, step 1 stays visible and an alert offers to dial 110 instead.
		late.findViewById(R.id.btn_step1_next).performClick();
		assertEquals(View.VISIBLE, late.findViewById(R.id.ll_upload_step1).getVisibility());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("非工作时间段请拨打110报警", message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent dial = shadowOf(late).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:110", dial.getDataString());

		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the screen's creation raises the no-network alert, and its OK
		// button closes the screen.
		shadowOf(cm).setActiveNetworkInfo(null);
		AccidentMainActivity offline = main();
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(offline.getString(R.string.sztv_no_network), message(d));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
	}

	@Test
	public void photoSlotTakeRetakeUseAndPreview() throws Exception {
		Constant.userId = 1001;
		AccidentMainActivity a = main();
		a.findViewById(R.id.btn_step1_next).performClick();
		AccidentPhotoActivity photo = camera(a, R.id.iv_xingshizheng);
		// This call drops the camera request from the queue, so the later shoot for this slot
		// opens its own request.
		shadowOf(a).getNextStartedActivityForResult();
		// the shutter shows the shot for use or retake; 重拍 goes back to the viewfinder
		photo.findViewById(R.id.btn_takephoto).performClick();
		assertEquals("预览", text(photo, R.id.title_text));
		assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_handlephoto).getVisibility());
		photo.findViewById(R.id.btn_retakephoto).performClick();
		assertEquals(View.VISIBLE, photo.findViewById(R.id.layout_takephoto).getVisibility());
		assertEquals(View.GONE, photo.findViewById(R.id.iv_preview).getVisibility());

		shoot(a, R.id.iv_xingshizheng, 64);
		// The 40-pixel shot is taken second, so a 64-pixel preview proves the first slot shows its
		// own photo.
		shoot(a, R.id.iv_buchong, 40);
		// a taken slot opens its own photo for preview, not the next slot's
		a.findViewById(R.id.iv_xingshizheng).performClick();
		Intent preview = shadowOf(a).getNextStartedActivityForResult().intent;
		assertTrue(preview.getBooleanExtra("isPreview", false));
		AccidentPhotoActivity p = start(AccidentPhotoActivity.class, preview);
		assertEquals("强制险信息", text(p, R.id.title_text));
		assertEquals(View.VISIBLE, p.findViewById(R.id.layout_handlephoto2).getVisibility());
		Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.iv_preview)).getDrawable()).getBitmap();
		// The shot was 64×48; rotation may swap the sides, so only the longer side is compared.
		assertEquals(64, Math.max(shown.getWidth(), shown.getHeight()));
		// an unknown slot closes the screen
		assertTrue(start(AccidentPhotoActivity.class, new Intent(a, AccidentPhotoActivity.class).putExtra("index", 7)).isFinishing());
	}

	@Test
	public void historyPagesFifteenAtATime() throws Exception {
		Constant.userId = 1002; // lisi, with 17 earlier reports
		// a finger taps the tab: in touch mode the list keeps no selection and stays at its top until scrolled
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AccidentMainActivity a = main();
		a.findViewById(R.id.rl_func_history).performClick();
		ListView lv = list(a, R.id.history_list);
		// The first page holds 15 rows, and the footer stays while more may follow.
		waitFor(() -> rows(lv).getCount() == 15);
		assertEquals(1, lv.getFooterViewsCount());
		// Selecting row 14, the last of the first page, brings the list's end into view and loads
		// the remaining 17 − 15 = 2 rows.
		lv.setSelection(14);
		waitFor(() -> rows(lv).getCount() == 17);
		assertEquals(0, lv.getFooterViewsCount());
		// newest first (seed k of 16..0, a day apart, status "2","3","1","2" by k % 4): 已处理 and 转110 show the time dealt with (an hour on), 处理中 the time reported
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		long first = 1400000000L, day = 86400;
		// Worked from the seed: k = 16 gives 16 % 4 = 0, status "2", shown as 已处理 an hour on. k =
		// 15 gives 3, also "2". k = 14 gives 2, status "1", shown as 处理中 at the report time. k =
		// 13 gives 1, status "3", shown as 转110.
		String[][] want = { { "已处理", f.format(new Date((first + 16 * day + 3600) * 1000)) }, { "已处理", f.format(new Date((first + 15 * day + 3600) * 1000)) },
				{ "处理中", f.format(new Date((first + 14 * day) * 1000)) }, { "转110", f.format(new Date((first + 13 * day + 3600) * 1000)) } };
		for (int i = 0; i < want.length; i++) {
			View row = rows(lv).getView(i, null, lv);
			assertEquals(want[i][0], text(row, R.id.tv_status));
			assertEquals(want[i][1], text(row, R.id.tv_date_2));
		}
	}

	@Test
	public void servicePointsNearestFirstThenCallOrMap() throws Exception {
		Constant.userId = 1001;
		AccidentMainActivity a = main();
		a.findViewById(R.id.right_btn).performClick();
		AccidentHelpActivity help = follow(a, AccidentHelpActivity.class);
		help.findViewById(R.id.accident_help_service).performClick();
		AccidentServiceActivity s = follow(help, AccidentServiceActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.lv_list);
		// Distances fill in only after a location fix, so the test waits for both the four rows
		// and a distance text.
		waitFor(() -> lv.getAdapter().getCount() == 4 && text(lv.getAdapter().getView(0, null, lv), R.id.tv_distance).startsWith("距离"));
		String[] names = { "太平洋产险苏州理赔点", "人保财险苏州理赔服务中心", "苏州交警事故快处中心", "平安产险苏州快赔点" };
		int before = -1;
		for (int i = 0; i < 4; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(names[i], text(row, R.id.tv_name));
			// Every non-digit is stripped before parsing, and the strict check means no two points
			// share a distance.
			int metres = Integer.parseInt(text(row, R.id.tv_distance).replaceAll("\\D", ""));
			assertTrue(metres > before);
			before = metres;
		}
		View first = lv.getAdapter().getView(0, null, lv);
		first.findViewById(R.id.layout_phone).performClick();
		Intent dial = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:0512-68000003", dial.getDataString());
		first.findViewById(R.id.layout_address).performClick();
		Intent map = shadowOf(s).getNextStartedActivity();
		assertEquals(AccidentMapActivity.class.getName(), map.getComponent().getClassName());
		// The address tap passes the first point's latitude and asks for the guide mode, not the
		// static mode.
		assertEquals(31.2980, map.getDoubleExtra("lat", 0), 1e-9);
		assertFalse(map.getBooleanExtra("static", true));
	}

	@Test
	public void mapGuidesFromTheFixToThePoint() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AccidentMapActivity.class).putExtra("lat", 31.2980).putExtra("lng", 120.5700)
				.putExtra("name", "太平洋产险苏州理赔点").putExtra("address", "苏州市高新区狮山路88号").putExtra("static", false);
		AccidentMapActivity m = start(AccidentMapActivity.class, intent);
		assertEquals("太平洋产险苏州理赔点", text(m, R.id.tv_title));
		List<Overlay> overlays = ((MapView) m.findViewById(R.id.traffic_mapView)).getOverlays();
		// The first overlay holds two items, the target and the current fix, once the fix has
		// arrived.
		waitFor(() -> ((ItemizedOverlay<?>) overlays.get(0)).size() == 2); // the target and the fix
		m.findViewById(R.id.btn_start_guide).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0); // 驾车
		// After the first option is picked, a RouteOverlay replaces the item overlay at index 0.
		waitFor(() -> overlays.get(0) instanceof RouteOverlay);
		// the default fix is 31.2990: the route spans 0.001° of latitude
		assertEquals(1000, ((RouteOverlay) overlays.get(0)).getLatSpanE6(), 1);

		// without a fix there is no route yet
		System.setProperty("baidu.location", "0,0");
		AccidentMapActivity noFix = start(AccidentMapActivity.class, intent);
		noFix.findViewById(R.id.btn_start_guide).performClick();
		assertEquals("请等待定位完成", message(ShadowAlertDialog.getLatestAlertDialog()));

		// from the report's address icon: the point is where one stands, with no guide
		AccidentMapActivity here = start(AccidentMapActivity.class, new Intent(RuntimeEnvironment.getApplication(), AccidentMapActivity.class)
				.putExtra("lat", 31.2990).putExtra("lng", 120.5853).putExtra("address", "苏州市姑苏区").putExtra("static", true));
		assertEquals("当前位置", text(here, R.id.tv_title));
		assertEquals(View.GONE, here.findViewById(R.id.btn_start_guide).getVisibility());
	}

	@Test
	public void helpOpensTheTutorial() throws Exception {
		Constant.userId = 1001;
		AccidentMainActivity a = main();
		a.findViewById(R.id.right_btn).performClick();
		AccidentHelpActivity help = follow(a, AccidentHelpActivity.class);
		help.findViewById(R.id.accident_help_try).performClick();
		AccidentTryActivity t = follow(help, AccidentTryActivity.class);
		assertEquals("请左右滑动", ShadowToast.getTextOfLatestToast());
		// The tutorial's view group holds four images.
		assertEquals(4, ((ViewGroup) t.findViewById(R.id.img_viewgroup)).getChildCount());
	}
}
