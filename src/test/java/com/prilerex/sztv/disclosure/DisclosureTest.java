/*
 * Drives the disclosure screens under Robolectric against a local backend reached through the HTTP
 * proxy port. Each test builds activities, clicks their views and waits on asynchronous loads
 * through the Robo helpers. Two kinds of static state are reset around every test: @Before logs
 * the user out through Constant, and @After points http.proxyPort back at the backend, so a test
 * that uses port 1 to make the server unreachable does not leave later tests offline. The helpers
 * open the hub, find rows by post id, pick pictures through the upload screen's source dialog and
 * answer login prompts. Several tests then read the server's stored state through RestService to
 * confirm what was posted or edited.
 */
package com.prilerex.sztv.disclosure;

import static com.prilerex.sztv.Robo.follow;
import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static com.prilerex.sztv.Robo.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.activity.DisclosureCommentActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureDetailActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureMainActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureMydiscloseActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureMydiscloseDetailActivity;
import com.prilerex.sztv.disclosure.activity.DisclosurePhotoActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureSettingsActivity;
import com.prilerex.sztv.disclosure.activity.DisclosureVideoActivity;
import com.prilerex.sztv.disclosure.activity.UploadDisclosureActivity;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclosureModel;
import com.prilerex.sztv.personal.activity.LoginActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;

/** The disclosure part against its server stand-in (stubs/backend/data/disclosure.json). */
@RunWith(RobolectricTestRunner.class)
public class DisclosureTest {
	/**
	 * Holds the port returned when the backend starts, so online() can restore it after a test has
	 * redirected the proxy.
	 */
	private static String proxyPort;

	@BeforeClass
	public static void startBackend() throws Exception {
		// The backend starts once for the whole class. Its port is kept as a string because it is
		// written into a system property.
		proxyPort = String.valueOf(backend.Backend.start());
	}

	@Before
	public void loggedOut() {
		// Constant.userId is static app state shared by every test, and 0 means no one is logged
		// in. Resetting it here makes each screen that needs a login show its prompt again.
		Constant.userId = 0;
		Constant.userName = "";
	}

	@After
	public void online() {
		// @After runs even when a test fails, so the port 1 set by the error-path tests never
		// reaches the next test.
		System.setProperty("http.proxyPort", proxyPort);
	}

	/**
	 * The lists are wrapped in PullToRefreshListView, and the adapter and its items belong to the
	 * inner ListView this helper returns.
	 */
	private static ListView list(Activity a, int id) {
		return ((PullToRefreshListView) a.findViewById(id)).getRefreshableView();
	}

	/** Answers the open login prompt with 确定 and logs in through LoginActivity. */
	private static void loginFromPrompt(Activity from, String user, String password) throws InterruptedException {
		// Fails the test if the latest dialog is not the login prompt.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您还没有登录，请登录后继续", shadowOf(prompt).getMessage().toString());
		// The positive button accepts the prompt, and Robo.login then completes the login screen
		// that was started from the given activity.
		prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		login(from, user, password);
	}

	/** The hub as the main page opens it, once the feed of the first column is in. */
	private static DisclosureMainActivity openHub() throws InterruptedException {
		// setup() runs the activity through create, start and resume. The first column's feed
		// still arrives asynchronously, so the helper waits until the adapter has at least one
		// row.
		DisclosureMainActivity hub = Robolectric.buildActivity(DisclosureMainActivity.class, new Intent()).setup().get();
		waitFor(() -> list(hub, R.id.disclosure_main_list).getAdapter().getCount() > 0);
		return hub;
	}

	/**
	 * Scans the list from the top. Hub feed items are DisclosureModel and my-disclosure items are
	 * DisclosureMydisclosureModel, and the cast is chosen by type, so any other item type throws
	 * ClassCastException. It returns -1 when the id is absent, and callers use this as "not loaded
	 * yet".
	 */
	private static int rowOf(ListView list, String id) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			String itemId = item instanceof DisclosureModel ? ((DisclosureModel) item).getId()
					: ((DisclosureMydisclosureModel) item).getId();
			// Calling equals on the id that is searched for means an item whose own id is null
			// simply does not match.
			if (id.equals(itemId)) {
				return i;
			}
		}
		return -1;
	}

	/** Column tab 0..n of the hub, then the detail of the post with this id. */
	private static DisclosureDetailActivity openDetail(int tab, String id) throws InterruptedException {
		DisclosureMainActivity hub = openHub();
		ListView feed = list(hub, R.id.disclosure_main_list);
		((RadioGroup) hub.findViewById(R.id.disclosure_main_tabs)).check(tab);
		// Switching columns reloads the feed asynchronously, so the helper waits until the wanted
		// post is present.
		waitFor(() -> rowOf(feed, id) >= 0);
		// The row is looked up again because the list may have changed since the wait ended. A
		// null view is enough for the click listener here.
		feed.performItemClick(null, rowOf(feed, id), 0);
		// follow returns the activity that the hub started from this click.
		return follow(hub, DisclosureDetailActivity.class);
	}

	private static File picture(String name, int width) throws Exception {
		// The file goes into the test app's cache directory. Different widths, for example 40
		// against 42 px, make each generated picture a distinct image.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		// Writes a black PNG that is always 30 px high.
		ImageIO.write(new BufferedImage(width, 30, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}

	/** Picks a file from the gallery through the 图片 button's source dialog. */
	private static void pickPicture(UploadDisclosureActivity a, File f) throws InterruptedException {
		// The 图片 button only shows a toast while earlier uploads are still running, so it is
		// pressed through pressWhenUploaded.
		pressWhenUploaded(a.findViewById(R.id.uploaddisclosure_bt_byimage));
		// Item 1 of the source dialog is the gallery choice. The next assertion checks this by
		// expecting ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Returns the file's URI as the picker's result, as if the user had chosen that file.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
	}

	/** Presses 发送 or 图片 until the photos are uploaded (until then they only say so). */
	private static void pressWhenUploaded(View button) throws InterruptedException {
		// Presses the button again on every poll. The toast record is cleared before each press,
		// so an earlier toast cannot count. The wait ends as soon as a press gives any other
		// toast, or none at all.
		waitFor(() -> {
			ShadowToast.reset();
			button.performClick();
			return !"图片正在上传，请稍后重试...".equals(ShadowToast.getTextOfLatestToast());
		});
	}

	/** The phone dialog of the send flow, once it shows. */
	private static Dialog phoneDialog() throws InterruptedException {
		// All three conditions are needed: a progress or alert dialog may be the latest one for a
		// while, so only a showing dialog that contains the phone field counts.
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.disclosure_userphone) != null);
		return ShadowDialog.getLatestDialog();
	}

	private static DisclosureMydisclosureModel mine(String userId, String id) throws Exception {
		// Only page 1 of the user's disclosures is searched, so a post that falls on a later page
		// gives null.
		for (DisclosureMydisclosureModel m : RestService.getMyDiclosure(userId, 1).getNews()) {
			if (m.getId().equals(id)) {
				return m;
			}
		}
		return null;
	}

	// The hub shows the columns as tabs and each column's posts with their comment counts.
	@Test
	public void feedByColumnWithCommentCounts() throws Exception {
		DisclosureMainActivity hub = openHub();
		RadioGroup tabs = (RadioGroup) hub.findViewById(R.id.disclosure_main_tabs);
		// The backend supplies four columns, and 城事 is the first.
		assertEquals(4, tabs.getChildCount());
		assertEquals("城事", ((RadioButton) tabs.getChildAt(0)).getText().toString());
		ListView feed = list(hub, R.id.disclosure_main_list);
		// getView builds the row for post 101 directly from the adapter, without scrolling the
		// list.
		View row = feed.getAdapter().getView(rowOf(feed, "101"), null, feed);
		assertEquals("人民路口积水", ((TextView) row.findViewById(R.id.disclosure_list_title)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.disclosure_pinglunnum)).getText().toString());
		assertEquals("2014-06-01 08:30", ((TextView) row.findViewById(R.id.disclosure_time)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.disclosure_list_videomark).getVisibility());
		// The row holds one image view per picture of the post, and post 101 has two.
		assertEquals(2, ((LinearLayout) row.findViewById(R.id.disclosure_mainlist_iamgelayout)).getChildCount());
		tabs.check(1);
		waitFor(() -> rowOf(feed, "103") >= 0);
		// After switching to column 1 the feed is replaced rather than extended, so post 101 from
		// column 0 is gone.
		assertEquals(-1, rowOf(feed, "101"));
		row = feed.getAdapter().getView(rowOf(feed, "103"), null, feed);
		// Post 103 carries a video, so its row shows the video mark that was hidden for 101.
		assertEquals(View.VISIBLE, row.findViewById(R.id.disclosure_list_videomark).getVisibility());
	}

	// Error path: with the server down the hub says its columns failed.
	@Test
	public void feedWithoutServer() throws Exception {
		// Nothing listens on port 1, so every request fails. online() restores the port
		// afterwards.
		System.setProperty("http.proxyPort", "1");
		DisclosureMainActivity hub = Robolectric.buildActivity(DisclosureMainActivity.class, new Intent()).setup().get();
		waitForToast("栏目加载失败，请稍后重试");
		// When the columns fail to load, no tab buttons are created at all.
		assertEquals(0, ((RadioGroup) hub.findViewById(R.id.disclosure_main_tabs)).getChildCount());
	}

	// A post's detail shows its text and comments; a picture opens the viewer, which saves it once.
	@Test
	public void readDisclosureAndSavePhoto() throws Exception {
		// Storage is marked as mounted before anything opens, because the save step at the end
		// writes a file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DisclosureDetailActivity d = openDetail(0, "101");
		assertEquals("干将路与人民路路口积水很深，车辆通行困难。", text(d, R.id.disclosure_list_detail_content));
		assertEquals("lisi", text(d, R.id.publish_name));
		assertEquals("回复（2）", text(d, R.id.comment_size));
		ListView comments = list(d, R.id.disclosure_detail_list1);
		waitFor(() -> comments.getAdapter().getCount() == 3);
		assertEquals("下午水退了一些", ((com.prilerex.sztv.disclosure.model.DisclosureComment.Comment) comments.getAdapter()
				.getItem(1)).getMessage());
		LinearLayout pictures = (LinearLayout) d.findViewById(R.id.disclosure_list_detail_iamgelayout);
		assertEquals(2, pictures.getChildCount());
		// Child 1 is the second picture, so the viewer opens on it and its title reads 2/2.
		pictures.getChildAt(1).performClick();
		DisclosurePhotoActivity photo = follow(d, DisclosurePhotoActivity.class);
		waitFor(() -> "2/2".equals(text(photo, R.id.disclosure_picture_detail_top_title)));
		String url = "http://img.sztv.example/baoliao/s101b.png";
		// The viewer caches the picture under IMAGE_CACHE_DIR, named by the URL's hashCode plus
		// .png. The test waits for that file before pressing save.
		waitFor(() -> new File(Constant.IMAGE_CACHE_DIR, url.hashCode() + ".png").exists());
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitForToast("下载成功");
		// Saving the same picture a second time is refused with 文件已存在 instead of writing it again.
		photo.findViewById(R.id.disclosure_picture_detail_top_all_image).performClick();
		waitForToast("文件已存在");
	}

	// Error path: a viewer opened without pictures says so and closes.
	@Test
	public void photoViewerWithoutPictures() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisclosurePhotoActivity.class);
		// Passes an empty list under the viewer's picture key.
		intent.putExtra(DisclosurePhotoActivity.Bundle_PICTURE_KEY, new ArrayList<String>());
		DisclosurePhotoActivity a = Robolectric.buildActivity(DisclosurePhotoActivity.class, intent).setup().get();
		// The toast and finish() both happen during setup, so no wait is needed.
		assertEquals("图片地址解析错误，请退出后重试", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	// Commenting asks to log in, refuses empty and over-long text, then posts and reloads.
	@Test
	public void commentNeedsLoginAndLength() throws Exception {
		DisclosureDetailActivity d = openDetail(1, "103");
		// Tapping the first input reveals the second input area, which holds the field and the
		// submit button.
		d.findViewById(R.id.disclosure_comment_edit0).performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.disclosure_comment_rl2).getVisibility());
		EditText edit = (EditText) d.findViewById(R.id.disclosure_comment_edit1);
		View submit = d.findViewById(R.id.disclosure_comment_submit1);
		edit.setText("注意安全");
		submit.performClick();
		// The first submit is made while logged out, so it raises the login prompt instead of
		// posting.
		loginFromPrompt(d, "zhangsan", "123456");
		// Text made only of spaces counts as empty.
		edit.setText("   ");
		submit.performClick();
		assertEquals("评论不能为空", ShadowToast.getTextOfLatestToast());
		// 136 copies of 路 are refused, and the 135 below are accepted, so the boundary tested lies
		// between 135 and 136 characters, whatever number the message names.
		edit.setText(new String(new char[136]).replace('\0', '路'));
		submit.performClick();
		assertEquals("评论不能超过140个字符", ShadowToast.getTextOfLatestToast());
		edit.setText(new String(new char[135]).replace('\0', '堵'));
		submit.performClick();
		waitForToast("回复成功");
		// After posting, the screen reloads its comments, and the header changes to the 共N条评论
		// form.
		assertEquals("共1条评论", text(d, R.id.comment_size));
		ListView comments = list(d, R.id.disclosure_detail_list1);
		// The list reaches two rows, and row 1 holds the new comment under the logged-in name.
		waitFor(() -> comments.getAdapter().getCount() == 2);
		View row = comments.getAdapter().getView(1, null, comments);
		assertEquals("zhangsan", ((TextView) row.findViewById(R.id.detail_item_name)).getText().toString());
		assertEquals("刚刚", ((TextView) row.findViewById(R.id.detail_item_time)).getText().toString());
	}

	// A comment opens its thread; the reply icon prefills the answer, which posts and counts up.
	@Test
	public void replyInCommentThread() throws Exception {
		// Setting the user in advance means this test never sees a login prompt.
		Constant.userId = 1003;
		Constant.userName = "wangwu";
		DisclosureDetailActivity d = openDetail(0, "101");
		ListView comments = list(d, R.id.disclosure_detail_list1);
		waitFor(() -> comments.getAdapter().getCount() == 3);
		// Clicks position 2 with a real row view, so the listener gets both the view and an id of
		// 2.
		comments.performItemClick(comments.getAdapter().getView(2, null, comments), 2, 2);
		DisclosureCommentActivity c = follow(d, DisclosureCommentActivity.class);
		assertEquals("早上路过也看到了", text(c, R.id.comment_header_comment));
		// The reply count is read from the header instead of being fixed. The list holds one row
		// more than that count, and the last reply sits at index `before`.
		int before = Integer.parseInt(text(c, R.id.comment_header_commentsize));
		ListView replies = list(c, R.id.disclosure_detail_list);
		waitFor(() -> replies.getAdapter().getCount() == 1 + before);
		View last = replies.getAdapter().getView(before, null, replies);
		assertEquals("回复zhangsan:希望早点修好", ((TextView) last.findViewById(R.id.comment_item_comment)).getText().toString());
		last.findViewById(R.id.comment_item_replay).performClick();
		// Runs the main-thread work queued by the reply icon, so the prefill is in the field
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		EditText edit = (EditText) c.findViewById(R.id.disclosure_comment_edit);
		// The prefill is 回复 followed by the tapped reply's author and a colon, and the typed text
		// is appended after it.
		assertEquals("回复lisi:", edit.getText().toString());
		edit.append("同意");
		c.findViewById(R.id.disclosure_comment_submit).performClick();
		waitForToast("回复成功");
		// The header count goes up by one once the reply is posted.
		assertEquals(String.valueOf(before + 1), text(c, R.id.comment_header_commentsize));
		waitFor(() -> replies.getAdapter().getCount() == 2 + before);
		// The newest reply appears at index 1, straight after the first row, not at the end of the
		// list.
		View newest = replies.getAdapter().getView(1, null, replies);
		assertEquals("回复lisi:同意", ((TextView) newest.findViewById(R.id.comment_item_comment)).getText().toString());
		assertEquals("wangwu", ((TextView) newest.findViewById(R.id.comment_item_name)).getText().toString());
	}

	// A new disclosure with a column, a tag, photos and a phone number; blank text, login and phone are checked.
	@Test
	public void submitDisclosureWithPhotosAndPhone() throws Exception {
		// Built logged out by @Before, so sending later raises the login prompt.
		UploadDisclosureActivity a = Robolectric.buildActivity(UploadDisclosureActivity.class, new Intent()).setup().get();
		RadioGroup tabs = (RadioGroup) a.findViewById(R.id.uploaddisclosure_tab_upload);
		// The columns and the title load asynchronously. Both must be present before a tab can be
		// checked.
		waitFor(() -> tabs.getChildCount() == 3 && "我要爆料".equals(text(a, R.id.uploaddisclosure_middle_text)));
		// check(2) again relies on the tab buttons having ids equal to their index.
		tabs.check(2);
		EditText content = (EditText) a.findViewById(R.id.uploaddisclosure_content);
		assertEquals("关乎百姓生活的事", content.getHint().toString());
		GridView tags = (GridView) a.findViewById(R.id.uploaddisclosure_gv_fastinput);
		assertEquals(3, tags.getAdapter().getCount());
		// Text made only of spaces keeps send enabled, but pressing it shows a refusal dialog.
		content.setText("  ");
		View send = a.findViewById(R.id.uploaddisclosure_right_btn);
		assertTrue(send.isEnabled());
		send.performClick();
		assertEquals("请输入有效的爆料内容或选择快速标签，谢谢！",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		content.setText("");
		// An empty field disables the send button itself.
		assertFalse(send.isEnabled());
		// Tag 0 inserts its text into the content, and the appended words follow it to give 物价涨得快.
		tags.performItemClick(tags.getAdapter().getView(0, null, tags), 0, 0);
		content.append("涨得快");
		assertEquals("物价涨得快", content.getText().toString());
		File p1 = picture("d5a.png", 40);
		pickPicture(a, p1);
		// Picking the same file a second time is refused with a toast.
		pickPicture(a, p1);
		assertEquals("不能选择同样的照片", ShadowToast.getTextOfLatestToast());
		// i = 2..4 makes the files d52..d54 with widths 42..44. Together with d5a these are four
		// pictures, so the fourth slot becomes visible.
		for (int i = 2; i <= 4; i++) {
			pickPicture(a, picture("d5" + i + ".png", 40 + i));
		}
		assertEquals(View.VISIBLE, a.findViewById(R.id.uploaddisclosure_pic4).getVisibility());
		// A fifth pick is refused with the four-photo limit.
		pressWhenUploaded(a.findViewById(R.id.uploaddisclosure_bt_byimage));
		assertEquals("最多只可以上传4张照片哦！", ShadowToast.getTextOfLatestToast());
		// The first real send, once uploads have finished, is made logged out, so it raises the
		// login prompt.
		pressWhenUploaded(send);
		loginFromPrompt(a, "wangwu", "ww888");
		// After logging in, send must be pressed again to reach the phone dialog.
		send.performClick();
		Dialog phone = phoneDialog();
		EditText number = (EditText) phone.findViewById(R.id.disclosure_userphone);
		number.setText("");
		phone.findViewById(R.id.uploaddisclosure_bt_oksend).performClick();
		assertEquals("请输入您的手机号码！", ShadowToast.getTextOfLatestToast());
		// A 10-digit number is refused, and the 11-digit number below is accepted.
		number.setText("2391234567");
		phone.findViewById(R.id.uploaddisclosure_bt_oksend).performClick();
		assertEquals("对不起,您的手机号码不正确！", ShadowToast.getTextOfLatestToast());
		number.setText("13900001111");
		phone.findViewById(R.id.uploaddisclosure_bt_oksend).performClick();
		// The screen finishes on success, and the toast is checked after that.
		waitFor(a::isFinishing);
		assertEquals("爆料成功！", ShadowToast.getTextOfLatestToast());
		// Item 0 of page 1 is taken as the post just made.
		DisclosureMydisclosureModel posted = RestService.getMyDiclosure("1003", 1).getNews().get(0);
		assertEquals("物价涨得快", posted.getText());
		assertEquals("1", posted.getStatus());
		assertEquals(4, posted.getPic().size());
		// 0x89 is the first byte of the PNG signature, so the stored picture is the PNG that
		// picture() wrote.
		try (InputStream in = new URL(posted.getPic().get(0).getPicUrl()).openStream()) {
			assertEquals((byte) 0x89, in.readAllBytes()[0]);
		}
		// Sending also stores the entered phone number for the user on the server.
		assertTrue(RestService.checkMobile("1003").contains("13900001111"));
	}

	// A picture the server refuses to take is reported, not silently left out of the post.
	@Test
	public void refusedPictureIsReported() throws Exception {
		UploadDisclosureActivity a = Robolectric.buildActivity(UploadDisclosureActivity.class, new Intent()).setup().get();
		File bmp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "d6.bmp");
		// Writes a BMP instead of a PNG. The slot still shows the picture, but the upload fails
		// with the toast below.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "bmp", bmp);
		pickPicture(a, bmp);
		assertEquals(View.VISIBLE, a.findViewById(R.id.uploaddisclosure_pic1).getVisibility());
		waitForToast("图片上传失败，请删除后重新选择");
	}

	// Video: 拍视频 saves the post first, then the video screen records at the set quality and uploads it.
	@Test
	public void liveVideoDisclosure() throws Exception {
		// Logs in as a user who already has a phone number on the server, so the phone dialog
		// comes up prefilled.
		Constant.userId = 1001;
		Constant.userName = "zhangsan";
		UploadDisclosureActivity a = Robolectric.buildActivity(UploadDisclosureActivity.class, new Intent()).setup().get();
		waitFor(() -> ((RadioGroup) a.findViewById(R.id.uploaddisclosure_tab_upload)).getChildCount() == 3);
		a.findViewById(R.id.uploaddisclosure_bt_byvideo).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		// Item 0 of the video dialog is the recording choice checked in this test.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Dialog phone = phoneDialog();
		// The content field was left empty, and it now holds 我的爆料 as the post's text.
		assertEquals("我的爆料", text(a, R.id.uploaddisclosure_content));
		assertEquals("13812345678", ((EditText) phone.findViewById(R.id.disclosure_userphone)).getText().toString());
		phone.findViewById(R.id.uploaddisclosure_bt_oksend).performClick();
		// The video screen is started for a result after the post has been saved, so the test
		// waits for that start.
		waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
		Intent toVideo = shadowOf(a).getNextStartedActivityForResult().intent;
		// The video id travels under the key DisclosureVideoActivity.bundle. It is later compared
		// with the stored post's video_id.
		String videoId = toVideo.getStringExtra("DisclosureVideoActivity.bundle");
		// The video screen is built from the same intent, as the system would start it.
		DisclosureVideoActivity v = Robolectric.buildActivity(DisclosureVideoActivity.class, toVideo).setup().get();
		assertEquals("分辨率：320*240  音质：普通", text(v, R.id.disclosure_video_quality));
		v.findViewById(R.id.disclosure_video_record).performClick();
		Intent record = shadowOf(v).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.getAction());
		File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
		try (FileOutputStream out = new FileOutputStream(clip)) {
			out.write("video-bytes".getBytes("UTF-8"));
		}
		// Returns a small file holding video-bytes as the recording result.
		shadowOf(v).receiveResult(record, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		waitFor(v::isFinishing);
		// The video screen uploads the clip, then finishes with RESULT_OK.
		assertEquals(Activity.RESULT_OK, shadowOf(v).getResultCode());
		// Hands that result back to the upload screen, which finishes and shows the success toast.
		shadowOf(a).receiveResult(toVideo, Activity.RESULT_OK, null);
		assertTrue(a.isFinishing());
		assertEquals("爆料成功！", ShadowToast.getTextOfLatestToast());
		DisclosureMydisclosureModel posted = RestService.getMyDiclosure("1001", 1).getNews().get(0);
		assertEquals(videoId, posted.getVideo_id());
		try (InputStream in = new URL(posted.getVideoPlayUrl()).openStream()) {
			// The play URL serves exactly the recorded bytes.
			assertEquals("video-bytes", new String(in.readAllBytes(), "UTF-8"));
		}
	}

	// My disclosures need a login; an unhandled one opens for editing, which saves the new text.
	@Test
	public void myDisclosuresAndEdit() throws Exception {
		DisclosureMainActivity hub = openHub();
		hub.findViewById(R.id.disclosure_main_my).performClick();
		// While logged out, the button starts nothing and only shows the login prompt.
		assertNull(shadowOf(hub).peekNextStartedActivity());
		loginFromPrompt(hub, "zhangsan", "123456");
		hub.findViewById(R.id.disclosure_main_my).performClick();
		DisclosureMydiscloseActivity my = follow(hub, DisclosureMydiscloseActivity.class);
		ListView list = list(my, R.id.mydisclose_list);
		waitFor(() -> rowOf(list, "102") >= 0 && rowOf(list, "103") >= 0);
		View row = list.getAdapter().getView(rowOf(list, "103"), null, list);
		// Post 103 has been handled, and its row says 已采纳.
		assertEquals("已采纳", ((TextView) row.findViewById(R.id.myclose_status_text)).getText().toString());
		list.performItemClick(null, rowOf(list, "103"), 0);
		DisclosureMydiscloseDetailActivity taken = follow(my, DisclosureMydiscloseDetailActivity.class);
		assertEquals(View.GONE, taken.findViewById(R.id.myclose_status).getVisibility());
		// A handled post hides its status bar and its edit button.
		assertEquals(View.GONE, taken.getmRightBtn().getVisibility());
		// The server itself also refuses to edit a handled post.
		assertTrue(RestService.editDisclosue("103", "改", "", new ArrayList<String>(), "1001", "2").contains("已处理的爆料不能修改"));
		list.performItemClick(null, rowOf(list, "102"), 0);
		DisclosureMydiscloseDetailActivity open = follow(my, DisclosureMydiscloseDetailActivity.class);
		assertEquals("未处理", ((TextView) list.getAdapter().getView(rowOf(list, "102"), null, list)
				.findViewById(R.id.myclose_status_text)).getText().toString());
		open.getmRightBtn().performClick();
		// The edit button finishes the detail screen and opens the upload screen with the post's
		// content.
		assertTrue(open.isFinishing());
		UploadDisclosureActivity edit = follow(open, UploadDisclosureActivity.class);
		EditText content = (EditText) edit.findViewById(R.id.uploaddisclosure_content);
		assertEquals("十梓街东段路灯一周没亮了。", content.getText().toString());
		LinearLayout slots = (LinearLayout) edit.findViewById(R.id.uploaddisclosure_ll_pic);
		// Tapping one of the slots that holds an already uploaded picture is refused with a toast
		// instead of removing it.
		slots.getChildAt(slots.getChildCount() - 4).performClick();
		assertEquals("对不起，已上传的资源不可删除哦！", ShadowToast.getTextOfLatestToast());
		// The edit screen loads its columns asynchronously, and sending waits until its three tabs
		// exist.
		waitFor(() -> ((RadioGroup) edit.findViewById(R.id.uploaddisclosure_tab_upload)).getChildCount() == 3);
		content.setText("十梓街东段路灯已修好");
		edit.findViewById(R.id.uploaddisclosure_right_btn).performClick();
		waitFor(edit::isFinishing);
		assertEquals("修改爆料成功", ShadowToast.getTextOfLatestToast());
		DisclosureMydisclosureModel saved = mine("1001", "102");
		assertEquals("十梓街东段路灯已修好", saved.getText());
		// The edit keeps the post's single existing picture.
		assertEquals(1, saved.getPic().size());
		assertTrue(RestService.checkMobile("1001").contains("13812345678"));
	}

	// The titles, 返回 and its action, and the transparent bar that the screens set before their layout.
	@Test
	public void titleBarsSetBeforeLayout() throws Exception {
		DisclosureSettingsActivity s = Robolectric.buildActivity(DisclosureSettingsActivity.class).setup().get();
		assertEquals("设  置", text(s, R.id.base_title));
		assertEquals(View.VISIBLE, s.getmBackBtn().getVisibility());
		DisclosureDetailActivity d = openDetail(0, "101");
		// The cast requires the bar's background to be a ColorDrawable, and that drawable is
		// transparent on the detail screen.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) d.findViewById(R.id.base_title_bar).getBackground()).getColor());
		d.findViewById(R.id.disclosure_comment_edit0).performClick();
		// Pressing back while the reply area is open closes the area, so rl1 shows again and the
		// screen does not finish.
		d.getmBackBtn().performClick();
		assertEquals(View.VISIBLE, d.findViewById(R.id.disclosure_comment_rl1).getVisibility());
		assertFalse(d.isFinishing());
		ListView comments = list(d, R.id.disclosure_detail_list1);
		waitFor(() -> comments.getAdapter().getCount() == 3);
		comments.performItemClick(comments.getAdapter().getView(2, null, comments), 2, 2);
		// The comment thread screen is titled 爆料评论.
		assertEquals("爆料评论", text(follow(d, DisclosureCommentActivity.class), R.id.base_title));
	}

	// The settings save the resolution and voice quality, which the video screen then uses.
	@Test
	public void settingsReadByVideoScreen() throws Exception {
		DisclosureMainActivity hub = openHub();
		hub.findViewById(R.id.disclosure_main_settings).performClick();
		DisclosureSettingsActivity s = follow(hub, DisclosureSettingsActivity.class);
		assertEquals("320*240", text(s, R.id.disclosure_setquality));
		s.findViewById(R.id.disclosure_setting_video).performClick();
		// Item 2 of the resolution dialog is 480*360.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("480*360", text(s, R.id.disclosure_setquality));
		// This button stores the choice, and the video screen built next reads it.
		s.findViewById(R.id.disclosure_splitbutton).performClick();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DisclosureVideoActivity.class);
		intent.putExtra("DisclosureVideoActivity.bundle", "v1");
		DisclosureVideoActivity v = Robolectric.buildActivity(DisclosureVideoActivity.class, intent).setup().get();
		// A 480*360 resolution is shown together with high voice quality.
		assertEquals("分辨率：480*360  音质：高", text(v, R.id.disclosure_video_quality));
		v.findViewById(R.id.disclosure_video_record).performClick();
		// In MediaStore, an EXTRA_VIDEO_QUALITY of 1 means high quality.
		assertEquals(1, shadowOf(v).getNextStartedActivityForResult().intent.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0));
	}
}
