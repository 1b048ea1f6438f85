/*
 * Drives LoginActivity with three password cases for one account and checks what each leaves
 * behind: the latest toast, the static Constant.userId, whether the activity finishes, and the
 * saved preferences. Each test gets its activity from Robo.submitLogin. The backend is started
 * once for the class before any test runs. Constant.userId is static and shared by all tests, so
 * it is reset before each one.
 */
package com.prilerex.sztv.personal;

import static com.prilerex.sztv.Robo.submitLogin;
import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login through LoginActivity against the user centre stand-in (stubs/backend/data/users.json). */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		backend.Backend.start();
	}

	@Before
	public void loggedOut() {
		// 0 counts as logged out. The two failure tests assert it stays 0, so a 1001 left over
		// from rightPasswordLogsIn would hide a broken failure path without this reset.
		Constant.userId = 0;
	}

	private static LoginActivity login(String userName, String password) {
		return submitLogin(userName, password);
	}

	@Test
	public void wrongPasswordShowsServerMessage() throws Exception {
		LoginActivity activity = login("zhangsan", "654321");
		// The reply arrives asynchronously, so the test waits for the toast text rather than only
		// idling the looper. The assert then repeats the check, so a timeout reports the toast
		// that was actually shown.
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(0, Constant.userId);
		assertFalse(activity.isFinishing());
	}

	@Test
	public void emptyPasswordIsRefusedWithoutRequest() {
		LoginActivity activity = login("zhangsan", "");
		// No request should go out, so draining the main looper is enough for the validation toast
		// to appear.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		// a request would have shown BaseTask's progress dialog
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void rightPasswordLogsIn() throws Exception {
		LoginActivity activity = login("zhangsan", "123456");
		// Success is signalled by the activity finishing with RESULT_OK. The id 1001 and the phone
		// number from zhangsan's record must match both the static field and the shared
		// preferences.
		waitFor(activity::isFinishing);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1001, Constant.userId);
		assertEquals(1001, StaticMethod.getSharedPreferences(activity).getInt("userId", 0));
		assertEquals("13812345678", StaticMethod.getSharedPreferences(activity).getString("userPhoneNum", ""));
	}
}
