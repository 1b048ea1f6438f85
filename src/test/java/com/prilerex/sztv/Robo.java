package com.prilerex.sztv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.SharedprefUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Steps the tests share: waiting on the main looper, following into started screens, reading views, logging in. */
public final class Robo {
	private Robo() {
	}

	/**
	 * Runs the main looper until the condition holds (background work posts back to it), at most ~30 s; fails if it
	 * never does. The condition is asked once a round, and not again once it holds.
	 */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(0, condition);
	}

	/**
	 * As waitFor, moving the looper's clock on by stepMillis a round, so that delayed messages (debounced searches,
	 * timers) run too; 0 runs only what is due.
	 */
	public static void waitFor(long stepMillis, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time; last toast: " + ShadowToast.getTextOfLatestToast());
			}
			if (stepMillis > 0) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
			} else {
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the application's one position fix (it stops locating after it and names the city), so a test may then clear the position. */
	public static void waitForFix() throws InterruptedException {
		Context app = RuntimeEnvironment.getApplication();
		waitFor(() -> !SharedprefUtil.get(app, "location_city", "").isEmpty());
	}

	public static void waitForToast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The next screen started from this one, checked to be of this class and set up. */
	public static <T extends Activity> T follow(Activity from, Class<T> cls) {
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from, next);
		assertEquals(cls.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(cls, next).setup().get();
	}

	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** A fresh LoginActivity, as the login buttons open it, with user and password typed in and 登录 pressed. */
	public static LoginActivity submitLogin(String user, String password) {
		return submitLogin(Robolectric.buildActivity(LoginActivity.class).setup().get(), user, password);
	}

	private static LoginActivity submitLogin(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.personal_login_username)).setText(user);
		((EditText) login.findViewById(R.id.personal_login_password)).setText(password);
		login.findViewById(R.id.personal_login_submit).performClick();
		return login;
	}

	/** Logs in through a fresh LoginActivity; returns it once it has closed. */
	public static LoginActivity login(String user, String password) throws InterruptedException {
		LoginActivity login = submitLogin(user, password);
		waitFor(login::isFinishing);
		return login;
	}

	/** Follows from a screen's login prompt into LoginActivity and logs in there. */
	public static void login(Activity from, String user, String password) throws InterruptedException {
		LoginActivity login = submitLogin(follow(from, LoginActivity.class), user, password);
		waitFor(login::isFinishing);
	}
}
