/*
 * Runs the application's start-up under Robolectric against the local backend. One test writes a
 * saved user into shared preferences, runs onCreate again and checks that the static Constant
 * fields hold that user. The other drives the main looper until start-up has stored a city and a
 * book version, then compares the position, the city id and the version with what the backend
 * serves.
 */
package com.prilerex.sztv;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.SharedprefUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MyApplication;
import com.prilerex.sztv.weather.database.CityData;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// Started once for the class, before any start-up request is sent to it.
		backend.Backend.start();
	}

	/** Runs the main looper until the condition holds, at most about 10 s. */
	private static void await(Callable<Boolean> condition) throws Exception {
		// Gives up after 200 rounds of 50 ms, about 10 s, without failing, so the assertions that
		// follow report the failure; the condition is checked before each round.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			// Runs the messages already due, which delivers results that background work posted to
			// the main thread.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	@Test
	public void restoresTheSavedUser() {
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the values are there when onCreate reads them.
		StaticMethod.getSharedPreferences(app).edit().putInt("userId", 42).putString("userName", "张三")
				.putString("userPhoneNum", "13800000000").commit();
		// Called again after the write, so that the restore runs with the saved values present.
		app.onCreate();
		assertEquals(42, Constant.userId);
		assertEquals("张三", Constant.userName);
		assertEquals("13800000000", Constant.userPhoneNum);
	}

	@Test
	public void locatesTheCityAndFetchesTheBookVersion() throws Exception {
		final Context app = RuntimeEnvironment.getApplication();
		await(() -> !SharedprefUtil.get(app, "location_city", "").isEmpty() && SharedprefUtil.getInt(app, "xfsk_version", 0) != 0);
		// With the property unset this is "31.2990,120.5853", which splits into latitude then
		// longitude.
		String[] position = System.getProperty("baidu.location", "31.2990,120.5853").split(",");
		assertEquals(Double.parseDouble(position[0]), Constant.lat, 1e-6);
		assertEquals(Double.parseDouble(position[1]), Constant.lng, 1e-6);
		assertEquals("101190401", new CityData(app).getCityId("苏州"));
		assertEquals("101190401", SharedprefUtil.get(app, "location_city", ""));

		int highest = 0;
		// Keeps the largest version in books.json; versions 3, 7 and 5 would leave 7.
		for (JsonElement book : JsonParser.parseString(backend.Backend.data("books.json")).getAsJsonArray()) {
			highest = Math.max(highest, book.getAsJsonObject().get("version").getAsInt());
		}
		assertEquals(highest, SharedprefUtil.getInt(app, "xfsk_version", 0));
	}
}
