package com.prilerex.sztv.taxi;

import static com.prilerex.sztv.Robo.submitLogin;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayItem;
import com.prilerex.sztv.R;
import com.prilerex.sztv.Robo;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.util.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.TaxiServer;

/** Shared steps of the taxi tests: the app's own screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TaxiSteps {

	static final String SUZHOU = "31.2990,120.5853", WUJIANG = "31.1602,120.6445";
	private static int phones = 0;

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void reset() {
		// the wait screen's car spins without end, and Robolectric would draw its frames without end: no frames
		ShadowChoreographer.setPaused(true);
		// the accept sound (raw/taxi) plays on a 300 ms media stand-in
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		System.setProperty("baidu.location", SUZHOU);
		// earlier tests' drivers are done: every taxi is free
		TaxiServer.endRides();
		Constant.userId = 0;
		Constant.baidu_userid = "";
		ExchangDealModify d = ExchangDealModify.getInstance();
		d.setCustomerTel("");
		d.setCustomerName("");
		d.setCustomerSex("");
		d.setTaxiCard(null);
		d.setDriverName(null);
		d.setDriverTel(null);
	}

	@After
	public void tearDown() {
		System.clearProperty("baidu.location");
	}

	/** A phone number no other test used (orders are kept by phone in the stand-in). */
	static synchronized String newPhone() {
		return String.format("1360%07d", System.nanoTime() % 1000000 * 10 + (phones++ % 10));
	}

	/** Runs the main looper, 50 ms of clock at a time, until the condition holds (at most ~30 s). */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		Robo.waitFor(50, condition);
	}

	static void logIn() throws Exception {
		submitLogin("zhangsan", "123456");
		waitFor(() -> Constant.userId == 1001);
	}

	/** The profile that the name, sex and phone steps leave in the "taxirecord" preferences. */
	static void profile(String tel) {
		RuntimeEnvironment.getApplication().getSharedPreferences("taxirecord", Context.MODE_PRIVATE).edit()
				.putString("customerName", "王芳").putString("customerSex", "1").putString("customerTel", tel).commit();
	}

	static String pref(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("taxirecord", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The main page's 打的 tile: TaxiMainMapActivity without extras, waited until its nearby cars are drawn. */
	static ActivityController<TaxiMainMapActivity> openMap() throws Exception {
		ActivityController<TaxiMainMapActivity> map = Robolectric.buildActivity(TaxiMainMapActivity.class, new Intent()).setup();
		waitFor(() -> markers(map.get(), R.id.main_mapView).size() > 0);
		return map;
	}

	/** The items of the map's item overlays, in order. */
	static List<OverlayItem> markers(Activity activity, int mapId) {
		List<OverlayItem> items = new ArrayList<OverlayItem>();
		for (Overlay o : ((MapView) activity.findViewById(mapId)).getOverlays()) {
			if (o instanceof ItemizedOverlay) {
				ItemizedOverlay<?> overlay = (ItemizedOverlay<?>) o;
				for (int i = 0; i < overlay.size(); i++) {
					items.add(overlay.getItem(i));
				}
			}
		}
		return items;
	}

	/** The next started activity of this class, skipping others (push binds, web pages). */
	static Intent next(Activity from, Class<?> cls) {
		for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null;) {
			if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	/** Waits for the next started activity of this class. */
	static Intent awaitNext(Activity from, Class<?> cls) throws InterruptedException {
		Intent[] found = new Intent[1];
		waitFor(() -> found[0] != null || (found[0] = next(from, cls)) != null);
		return found[0];
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The shown AlertDialog (not a progress dialog) with this message, or null. */
	static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && d.isShowing() && message.equals(String.valueOf(shadowOf((AlertDialog) d).getMessage()))) {
				return (AlertDialog) d;
			}
		}
		return null;
	}

	static void ok(String message) throws Exception {
		waitFor(() -> dialog(message) != null);
		dialog(message).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	static boolean toast(String text) {
		return ShadowToast.showedToast(text);
	}

	static String title(BaseActivity activity) {
		return ((TextView) activity.findViewById(R.id.base_title)).getText().toString();
	}

	/**
	 * Ordering from the main page: 我要打车, then the popup's button of the car type; the push bind's answer comes back
	 * to the map screen (singleTop: onNewIntent), which binds the user and sends the order. Returns the wait
	 * screen's intent.
	 */
	static Intent placeOrder(String tel, int typeButton) throws Exception {
		logIn();
		profile(tel);
		ActivityController<TaxiMainMapActivity> map = openMap();
		TaxiMainMapActivity activity = map.get();
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}
		activity.findViewById(R.id.taxi_bottom_call).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(typeButton).performClick();
		Intent bind = shadowOf(activity).getNextStartedActivity();
		assertEquals("bccsclient.action.RESPONSE", bind.getAction());
		map.newIntent(bind);
		Intent wait = awaitNext(activity, SendMenuToTaxier.class);
		assertFalse(Constant.baidu_userid.isEmpty());
		return wait;
	}

	/** Orders, then waits until a driver accepts through the stand-in: returns the contact screen's intent. */
	static Intent acceptedOrder(String tel) throws Exception {
		SendMenuToTaxier wait = start(SendMenuToTaxier.class, placeOrder(tel, R.id.taxi_left_btn));
		assertNotNull(TaxiServer.accept(tel));
		ok("你的的车来了哦！");
		Intent contact = next(wait, TaxiMap.class);
		assertNotNull(contact);
		assertTrue(wait.isFinishing());
		return contact;
	}

	static void assertNoMarker(List<OverlayItem> items, String card) {
		for (OverlayItem item : items) {
			assertFalse(card.equals(item.getTitle()));
		}
	}

	static OverlayItem marker(List<OverlayItem> items, String card) {
		for (OverlayItem item : items) {
			if (card.equals(item.getTitle())) {
				return item;
			}
		}
		assertNull("no marker " + card, card);
		return null;
	}
}
