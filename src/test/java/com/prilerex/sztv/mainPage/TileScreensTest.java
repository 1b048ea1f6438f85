/*
 * Checks that the screens opened from the main page's tiles and banner start from a plain Intent
 * and show the expected title in the shared base_title view. It also checks that the
 * live-programme screen shows the schedule id it receives and that the game web screen loads the
 * URL it receives. open turns an Intent into a running activity by resolving the Intent's
 * component class, and title reads the title text from that activity.
 */
package com.prilerex.sztv.mainPage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.live.LiveDetailActivity;
import com.prilerex.sztv.live.LivesActivity;
import com.prilerex.sztv.medical.MedicalActivity;
import com.prilerex.sztv.movieticket.activity.TicketTabActivity;
import com.prilerex.sztv.setting.SettingHelpActivity;
import com.prilerex.sztv.violation.activity.NewMainActivity;
import com.prilerex.sztv.weather.WeatherActivity;
import com.prilerex.sztv.weibo.WeiboQuanActivity;
import com.thotino.sztv.zxing.CaptureActivity;
import com.wisesz.gamecenter.activity.GameCenterWeb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The plain screens the main page's tiles and banner open, started with the Intents the main page sends. */
@RunWith(RobolectricTestRunner.class)
public class TileScreensTest {

	/**
	 * Resolves the class from the Intent's component and runs setup, so onCreate through onResume
	 * have already run with this Intent when the test reads any view.
	 */
	private static Activity open(Intent intent) {
		return Robolectric.buildActivity(classOf(intent), intent).setup().get();
	}

	@SuppressWarnings("unchecked")
	private static Class<Activity> classOf(Intent intent) {
		try {
			// The Intents here are all built with a Context and a Class, so the component is set
			// and its class name can be loaded by reflection.
			return (Class<Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// A class that cannot be loaded fails the test with an AssertionError instead of a
			// checked exception that the helpers would have to declare.
			throw new AssertionError(e);
		}
	}

	private static String title(Activity a) {
		// Every screen checked here must have a TextView with the id base_title; a screen without
		// one fails with a NullPointerException.
		return ((TextView) a.findViewById(R.id.base_title)).getText().toString();
	}

	@Test
	public void eachPlainScreenOpensWithItsTitleAndWhatItIsSent() {
		Context app = RuntimeEnvironment.getApplication();
		// Each row pairs an activity class with the title it must show; the loop casts column 0
		// back to a Class to build the Intent.
		Object[][] screens = { { SettingHelpActivity.class, "使用帮助" }, { LivesActivity.class, "直播" },
				{ WeatherActivity.class, "天气" }, { WeiboQuanActivity.class, "微博圈" }, { NewMainActivity.class, "违章查询" },
				{ TicketTabActivity.class, "电影票" }, { MedicalActivity.class, "预约挂号" }, { CaptureActivity.class, "二维码" },
				{ GameCenterWeb.class, "玩游戏" } };
		for (Object[] s : screens) {
			assertEquals(s[1], title(open(new Intent(app, (Class<?>) s[0]))));
		}

		// banner type 2 (a programme)
		Intent live = new Intent(app, LiveDetailActivity.class);
		// With schedule id "42", the screen must show the text asserted below, which carries the
		// same 42.
		live.putExtra("programScheduleId", "42");
		live.putExtra("programType", 1);
		Activity a = open(live);
		assertEquals("直播", title(a));
		assertEquals("节目单：42", ((TextView) a.findViewById(R.id.plain_screen_text)).getText().toString());

		// a web screen loads the URL it gets
		Intent game = new Intent(app, GameCenterWeb.class).putExtra("URL", "http://game.example/index.html");
		a = open(game);
		// The WebView shadow records the last URL given to loadUrl, so this shows the URL extra
		// reached the WebView unchanged.
		assertEquals("http://game.example/index.html", shadowOf((WebView) a.findViewById(R.id.common_web_view)).getLastLoadedUrl());
	}
}
