/*
 * Checks the three parts of the update prompt against the local backend: the stored check result,
 * the tips dialog and the download dialog. check() clears the stored intro text, posts a version
 * number, waits until the text is filled in and then parses it as JSON. Because this stored text
 * is the only link between the asynchronous post and the test, clearing it first stops the wait
 * from returning an earlier check's result. The dialog tests host their dialogs in a real activity
 * and read broadcasts and started activities from Robolectric's shadows.
 */
package com.prilerex.sztv.down;

import static com.prilerex.sztv.Robo.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.prilerex.sztv.R;
import com.prilerex.sztv.personInfo.PersonInfoEmailActivity;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The update prompt's pieces: the saved check result, the tips dialog and the download dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdatePromptTest {

	@BeforeClass
	public static void startBackend() throws Exception {
		// The port is not kept, because no test in this class redirects the proxy.
		backend.Backend.start();
	}

	static JSONObject check(String version) throws Exception {
		DownRestService service = new DownRestService();
		// Clears the result first, so waitFor cannot stop on the previous call's text.
		service.setIntroText(RuntimeEnvironment.getApplication(), "");
		DownRestService.postServicePushDatas(RuntimeEnvironment.getApplication(), version);
		waitFor(() -> !service.getIntroText(RuntimeEnvironment.getApplication()).isEmpty());
		return new JSONObject(service.getIntroText(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void checkSavesWhetherAndHowToUpdate() throws Exception {
		JSONObject old = check("1.5");
		// Version 1.5 needs an update at level 1, and 2.0 needs one at level 0. The download URL
		// ends with sztv_2.1.apk, and version 2.1 needs none.
		assertEquals("1", old.getString("need_update"));
		assertEquals("1", old.getString("update_level"));
		assertTrue(old.getString("download_url").endsWith("sztv_2.1.apk"));
		JSONObject current = check("2.0");
		assertEquals("1", current.getString("need_update"));
		assertEquals("0", current.getString("update_level"));
		assertEquals("0", check("2.1").getString("need_update"));
	}

	@Test
	public void forcedDialogHasNoIgnoreAndUpdateBroadcasts() throws Exception {
		// An activity is built only to host the dialogs.
		Activity activity = Robolectric.buildActivity(PersonInfoEmailActivity.class).setup().get();
		// Level 1 is the forced case: it has no ignore button and the dialog cannot be cancelled.
		UpdateTipsDialog dialog = new UpdateTipsDialog(activity, "新版本", 1);
		dialog.show();
		assertEquals(View.GONE, dialog.findViewById(R.id.umeng_update_id_ignore).getVisibility());
		assertFalse(shadowOf(dialog).isCancelable());
		dialog.findViewById(R.id.umeng_update_id_ok).performClick();
		assertFalse(dialog.isShowing());
		// Broadcasts pile up on the application across the test, so the last one belongs to this
		// click.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent last = sent.get(sent.size() - 1);
		assertEquals("UPDOWNLBROADCAST", last.getAction());
		assertEquals("更新", last.getStringExtra("STUS"));

		UpdateTipsDialog optional = new UpdateTipsDialog(activity, "新版本", 0);
		optional.show();
		optional.findViewById(R.id.umeng_update_id_ignore).performClick();
		assertFalse(optional.isShowing());
		// Ignoring an optional update sends no broadcast, so the count stays the same.
		assertEquals(sent.size(), shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size());
	}

	@Test
	public void downloadDialogFetchesTheApkAndOpensTheInstaller() throws Exception {
		Activity activity = Robolectric.buildActivity(PersonInfoEmailActivity.class).setup().get();
		// The dialog shows at once, and the download then runs in the background.
		new UpdateManager(activity, "", "http://content.update-host.example/download/sztv_2.1.apk").showDownloadDialog();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file has 20480 bytes and is handed to the installer by its path.
		assertEquals(20480, new File(install.getData().getPath()).length());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// A URL the backend cannot serve ends in a failure toast, and no installer is started.
		new UpdateManager(activity, "", "http://content.update-host.example/download/old.apk").showDownloadDialog();
		waitFor(() -> "下载失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(activity).getNextStartedActivity());
	}
}
