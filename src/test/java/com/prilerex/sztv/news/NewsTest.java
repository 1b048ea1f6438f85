/*
 * Drives the news screens through Robolectric against a local backend whose port is taken once per
 * class. The tests check lists and paging, the image gallery, video details, comments, favourites
 * and the offline fallbacks. Network access follows the http.proxyPort system property:
 * serverUnreachable points it at port 1, and the @After method puts the backend port back after
 * every test. Login state lives in static Constant fields, which are reset to logged out before
 * each test and set by the login helper. The helpers build intent models and start screens, and
 * waitFor and waitForToast hold a test until the asynchronous loads reach the asserted state.
 */
package com.prilerex.sztv.news;

import static com.prilerex.sztv.Robo.follow;
import static com.prilerex.sztv.Robo.login;
import static com.prilerex.sztv.Robo.text;
import static com.prilerex.sztv.Robo.waitFor;
import static com.prilerex.sztv.Robo.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.news.model.NewsModel;
import com.prilerex.sztv.news.video.VideoNewsDetailsActivity;
import com.prilerex.sztv.news.video.VideoNewsModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.widget.MatrixGallery;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** The news part against the news server stand-in (stubs/backend/data/news.json). */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	private static String proxyPort;

	@BeforeClass
	public static void startBackend() throws Exception {
		// Starts the backend once for the whole class; every test shares it and its data.
		proxyPort = String.valueOf(backend.Backend.start());
	}

	@Before
	public void loggedOut() {
		// Constant keeps the login in static fields, so without this reset a login in one test
		// would carry into the next. Userid 0 with login type -1 is the logged-out state that the
		// "log in first" assertions expect.
		Constant.userId = 0;
		Constant.loginType = -1;
	}

	@After
	public void online() {
		// Undoes serverUnreachable after every test, so a test that went offline does not leave
		// later tests offline too.
		System.setProperty("http.proxyPort", proxyPort);
	}

	/** Network down: the proxy points at a closed port. */
	private static void serverUnreachable() {
		// Requests sent through the proxy now go to port 1, where nothing listens, so every load
		// fails until online() runs after the test.
		System.setProperty("http.proxyPort", "1");
	}

	private static String commentAt(ListView list, int position) {
		// Builds the row from the adapter with no view to reuse, so it works whether or not the
		// ListView has laid that row out.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(R.id.news_comment_item_content)).getText().toString();
	}

	private static ImageNewsListItemModel imageNews(String id, String title) {
		// Only the id decides what the detail screen fetches; the title, the empty image source
		// and type 0 just fill the rest of the model.
		ImageNewsListItemModel model = new ImageNewsListItemModel();
		model.setNewsIdString(id);
		model.setNewsTitleString(title);
		model.setImageSrcString("");
		model.setType(0);
		return model;
	}

	private static NewsImageNewsDetailActivity openImageNews(String id, String title) throws InterruptedException {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsImageNewsDetailActivity.class);
		intent.putExtra("ImageNewsListItemModel", imageNews(id, title));
		NewsImageNewsDetailActivity a = Robolectric.buildActivity(NewsImageNewsDetailActivity.class, intent).setup().get();
		// The top title reads "position/count" once the image list has arrived, so a "1/" prefix
		// means the first image is showing.
		waitFor(() -> text(a, R.id.news_image_news_detail_top_title).startsWith("1/"));
		return a;
	}

	private static VideoNewsDetailsActivity openVideo(String id, String title) {
		// Fills every field with an empty string or zero. The screen then fetches the real details
		// itself, which is why the tests assert the server's length, date and content, not these
		// values.
		VideoNewsModel model = new VideoNewsModel();
		model.setId(id);
		model.setTitle(title);
		model.setContent("");
		model.setImgSrc("");
		model.setLength(0);
		model.setTime("");
		model.setRecImgSrc("");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoNewsDetailsActivity.class);
		intent.putExtra("model", model);
		return Robolectric.buildActivity(VideoNewsDetailsActivity.class, intent).setup().get();
	}

	// The tab's 图片 button opens the image-news list; it pages until the server has no more and opens an item.
	@Test
	public void imageNewsListPagesAndOpensGallery() throws Exception {
		NewsTabActivity tab = Robolectric.buildActivity(NewsTabActivity.class, new Intent()).setup().get();
		// The tab's right button opens the image-news list.
		tab.getmRightBtn().performClick();
		NewsImageNewsListActivity list = follow(tab, NewsImageNewsListActivity.class);
		ListView listView = ((PullToRefreshListView) list.findViewById(R.id.news_image_news_list_view)).getRefreshableView();
		// This toast appears once a page request brings back nothing more, so by now the list has
		// loaded every page.
		waitForToast("没有更多数据了");
		// The list removes its load-more footer once paging ends; 3 rows remain, all from the
		// server.
		assertEquals(0, listView.getFooterViewsCount());
		assertEquals(3, listView.getAdapter().getCount());
		ImageNewsListItemModel first = (ImageNewsListItemModel) listView.getAdapter().getItem(0);
		assertEquals("园林春色", first.getNewsTitleString());
		assertEquals("http://img.sztv.example/imgnews/201/1.png", first.getImageSrcString());
		// The third item arrives with an empty image source, and the list keeps it as "".
		assertEquals("", ((ImageNewsListItemModel) listView.getAdapter().getItem(2)).getImageSrcString());
		// Clicking the second row's view starts the detail screen; its model carries news id 202.
		listView.getAdapter().getView(1, null, listView).performClick();
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("202", ((ImageNewsListItemModel) next.getSerializableExtra("ImageNewsListItemModel")).getNewsIdString());
	}

	// The gallery shows i/n with each image's text, downloads the cached image and shares the selected one.
	@Test
	public void galleryShowsDownloadsAndShares() throws Exception {
		// Downloads need external storage that is reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NewsImageNewsDetailActivity a = openImageNews("201", "园林春色");
		assertEquals("1/3", text(a, R.id.news_image_news_detail_top_title));
		assertEquals("园林春色", text(a, R.id.news_image_news_detail_introduce_title_text));
		MatrixGallery gallery = (MatrixGallery) a.findViewById(R.id.news_image_news_detail_image_gallery);
		// Selecting index 1 changes the counter from 1/3 to 2/3 and shows the second image's text.
		gallery.setSelection(1);
		waitFor(() -> "2/3".equals(text(a, R.id.news_image_news_detail_top_title)));
		assertEquals("留园的回廊", text(a, R.id.news_image_news_detail_introduce_content));
		String src = "http://img.sztv.example/imgnews/201/2.png";
		// Cached images are named by the URL's hashCode plus ".png". Downloading copies the cached
		// file, so the test waits for it first.
		waitFor(() -> new File(Constant.IMAGE_CACHE_DIR, src.hashCode() + ".png").exists());
		a.findViewById(R.id.news_image_news_detail_buttom_download).performClick();
		waitForToast("下载成功");
		// The download goes to DOWNLOAD_DIR under the same hashCode name and must not be empty. A
		// second click therefore finds the file and shows the already-exists toast.
		assertTrue(new File(Constant.DOWNLOAD_DIR, src.hashCode() + ".png").length() > 0);
		a.findViewById(R.id.news_image_news_detail_buttom_download).performClick();
		waitForToast("文件已存在");
		a.findViewById(R.id.news_image_news_detail_buttom_share).performClick();
		// The share text is the selected image's text, a space, then the share URL built from the
		// news id 201.
		assertEquals("留园的回廊 http://sztv.example/share/imgnews/show/id/201.html",
				UMShareUtil.getInstance().getSocialService().getShareContent());
	}

	// 全部 opens the grid of all images; the tapped one comes back as "Index" and is selected.
	@Test
	public void allImagesGridSelectsImageInGallery() throws Exception {
		NewsImageNewsDetailActivity a = openImageNews("201", "园林春色");
		a.findViewById(R.id.news_image_news_detail_top_all_image).performClick();
		// The all-images screen is started for a result. Robolectric only records that start, so
		// the test builds the grid screen from the recorded Intent.
		Intent gridIntent = shadowOf(a).getNextStartedActivityForResult().intent;
		NewsImageNewsDetailAllImageActivity grid = Robolectric
				.buildActivity(NewsImageNewsDetailAllImageActivity.class, gridIntent).setup().get();
		GridView gridView = (GridView) grid.findViewById(R.id.news_image_news_detail_all_image_grid_view);
		assertEquals(3, gridView.getAdapter().getCount());
		// Clicking grid position 2 picks the third image; the grid sets RESULT_OK and finishes.
		gridView.performItemClick(null, 2, 2);
		assertTrue(grid.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(grid).getResultCode());
		// Hands the grid's result Intent back to the gallery, which selects that index and shows
		// 3/3.
		shadowOf(a).receiveResult(gridIntent, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
		waitFor(() -> "3/3".equals(text(a, R.id.news_image_news_detail_top_title)));
		assertEquals("网师园夜景", text(a, R.id.news_image_news_detail_introduce_content));
	}

	// The slideshow moves on every 2 s; left with the back key, which is no touch, it ends with the screen.
	@Test
	public void slideshowEndsWithTheScreen() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsImageNewsDetailActivity.class);
		intent.putExtra("ImageNewsListItemModel", imageNews("201", "园林春色"));
		ActivityController<NewsImageNewsDetailActivity> screen = Robolectric.buildActivity(NewsImageNewsDetailActivity.class, intent).setup();
		NewsImageNewsDetailActivity a = screen.get();
		waitFor(() -> text(a, R.id.news_image_news_detail_top_title).startsWith("1/"));
		MatrixGallery gallery = (MatrixGallery) a.findViewById(R.id.news_image_news_detail_image_gallery);
		a.findViewById(R.id.news_image_news_detail_buttom_filmstrip).performClick();
		// After one 2000 ms interval the slideshow has moved from index 0 to index 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertEquals(1, gallery.getSelectedItemPosition());
		// Ends the screen the way leaving it does, with no touch event on the gallery.
		screen.pause().stop().destroy();
		// Two more intervals pass; the index stays at 1, so the slideshow stopped with the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
		assertEquals(1, gallery.getSelectedItemPosition());
	}

	// Error paths: unknown news is a data error, news without images shows nothing.
	@Test
	public void imageNewsErrorsHideGallery() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsImageNewsDetailActivity.class);
		intent.putExtra("ImageNewsListItemModel", imageNews("299", "不存在"));
		NewsImageNewsDetailActivity a = Robolectric.buildActivity(NewsImageNewsDetailActivity.class, intent).setup().get();
		// News id 299 is unknown to the server, which gives the data-error toast; the gallery is
		// then hidden.
		waitForToast("数据加载失败，请稍后再试");
		assertEquals(View.GONE, a.findViewById(R.id.news_image_news_detail_image_gallery).getVisibility());
		// Reuses the same Intent with the extra replaced; news 203 exists but has no images, which
		// gives the no-data toast.
		intent.putExtra("ImageNewsListItemModel", imageNews("203", "古城新貌"));
		NewsImageNewsDetailActivity b = Robolectric.buildActivity(NewsImageNewsDetailActivity.class, intent).setup().get();
		waitForToast("暂无数据");
		assertEquals(View.GONE, b.findViewById(R.id.news_image_news_detail_image_gallery).getVisibility());
	}

	// A video item shows its details and plays through the system player; related videos play their own URL.
	@Test
	public void videoNewsShowsAndPlays() throws Exception {
		// a video player on the device (BaiduVideoUtil asks for one that views http video/*)
		ResolveInfo player = new ResolveInfo();
		player.activityInfo = new ActivityInfo();
		player.activityInfo.packageName = "com.example.player";
		player.activityInfo.name = "com.example.player.Play";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://"), "video/*"), player);
		VideoNewsDetailsActivity a = openVideo("401", "苏州新闻联播");
		waitFor(() -> "苏州新闻联播".equals(text(a, R.id.video_news_details_title)));
		// The length comes from the server, not from the model, which was given 0, and is shown as
		// hours:minutes:seconds.
		assertEquals("01:02:05", text(a, R.id.video_news_details_length));
		assertEquals("05-06 19:00", text(a, R.id.video_news_details_date));
		assertEquals("今日苏州要闻回顾。", text(a, R.id.video_news_details_content).trim());
		a.findViewById(R.id.video_news_details_img_bg).performClick();
		// The play Intent is recorded on the application, and its data is the video's mp4 URL.
		Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://video.sztv.example/401.mp4", play.getDataString());
		((android.widget.LinearLayout) a.findViewById(R.id.video_news_details_related)).getChildAt(0).performClick();
		play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("http://video.sztv.example/402.mp4", play.getDataString());
	}

	// Error paths: a deleted video closes the screen; no network toasts instead of crashing.
	@Test
	public void videoDeletedOrUnreachable() throws Exception {
		VideoNewsDetailsActivity deleted = openVideo("499", "已删");
		// The server reports video 499 as deleted, so the screen finishes and shows the deleted
		// toast.
		waitFor(deleted::isFinishing);
		assertEquals("该视频已删除", ShadowToast.getTextOfLatestToast());
		serverUnreachable();
		VideoNewsDetailsActivity offline = openVideo("401", "苏州新闻联播");
		waitForToast("网络异常，请检查您的网络，稍后重试！");
		// With the network down the screen only shows the network toast and stays open.
		assertTrue(!offline.isFinishing());
	}

	// Commenting needs a login; a posted comment updates the count and shows in the comment list.
	@Test
	public void videoCommentAfterLogin() throws Exception {
		VideoNewsDetailsActivity a = openVideo("402", "天气预报");
		waitFor(() -> "天气预报".equals(text(a, R.id.video_news_details_title)));
		// While logged out, the comment button only shows the login-needed toast.
		a.findViewById(R.id.video_content_buttom_comment).performClick();
		assertEquals("登录后才可以发表评论", ShadowToast.getTextOfLatestToast());
		login(a, "zhangsan", "123456");
		// Logging in as this user sets the static userId to 1001.
		assertEquals(1001, Constant.userId);
		a.findViewById(R.id.video_content_buttom_comment).performClick();
		// Once logged in, the same button shows the comment input bar.
		assertEquals(View.VISIBLE, a.findViewById(R.id.news_content_buttom_submit_layout).getVisibility());
		EditText edit = (EditText) a.findViewById(R.id.news_content_buttom_submit_layout_edittext);
		// Builds 496 copies of one character: the array starts as NUL characters and replace turns
		// each into that character. The submit is refused with the length toast.
		edit.setText(new String(new char[496]).replace('\0', '长'));
		a.findViewById(R.id.news_content_buttom_submit_layout_submit).performClick();
		assertEquals("输入内容不能超过500字", ShadowToast.getTextOfLatestToast());
		edit.setText("明天记得带伞");
		a.findViewById(R.id.news_content_buttom_submit_layout_submit).performClick();
		waitForToast("评论发表成功!");
		Button right = a.getmRightBtn();
		// The right button's label is the comment count followed by a label and two spaces; it
		// reads 1 once the posted comment is counted.
		waitFor(() -> "1评论  ".equals(right.getText().toString()));
		right.performClick();
		NewsCommentActivity comments = follow(a, NewsCommentActivity.class);
		ListView list = (ListView) comments.findViewById(R.id.news_comment_list);
		// Waits for more than one row; the newest comment is at position 0.
		waitFor(() -> list.getAdapter().getCount() > 1);
		assertEquals("明天记得带伞", commentAt(list, 0));
	}

	// The image news comment screen is empty at first; a logged-in user adds the first comment.
	@Test
	public void imageNewsFirstComment() throws Exception {
		NewsImageNewsDetailActivity a = openImageNews("202", "太湖晨雾");
		a.findViewById(R.id.news_image_news_detail_buttom_comment).performClick();
		NewsCommentActivity c = follow(a, NewsCommentActivity.class);
		// Image-news comments are opened with newsType 5.
		assertEquals(5, c.getIntent().getIntExtra("newsType", 0));
		// A news item with no comments shows the empty view.
		waitFor(() -> c.findViewById(R.id.news_comment_empty).getVisibility() == View.VISIBLE);
		((EditText) c.findViewById(R.id.news_comment_edit)).setText("雾里看花");
		c.findViewById(R.id.news_comment_submit).performClick();
		assertEquals("登录后才可以发表评论", ShadowToast.getTextOfLatestToast());
		// Logs in from the comment screen itself, then submits the same text again.
		login(c, "lisi", "lisi2014");
		c.findViewById(R.id.news_comment_submit).performClick();
		waitForToast("评论发表成功!");
		// After posting, the empty view goes away and row 0 shows the user's name and the text.
		waitFor(() -> c.findViewById(R.id.news_comment_empty).getVisibility() == View.GONE);
		ListView list = (ListView) c.findViewById(R.id.news_comment_list);
		assertEquals("lisi", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.news_comment_item_name))
				.getText().toString());
		assertEquals("雾里看花", commentAt(list, 0));
		// The input box is cleared once the comment has been posted.
		assertEquals("", ((EditText) c.findViewById(R.id.news_comment_edit)).getText().toString());
	}

	// Favourite and unfavourite image and video news; logged out asks to log in; a second add is refused.
	@Test
	public void favouriteAndUnfavourite() throws Exception {
		NewsImageNewsDetailActivity a = openImageNews("201", "园林春色");
		a.findViewById(R.id.news_image_news_detail_buttom_favourite).performClick();
		// While logged out, favouriting shows a dialog that asks for a login.
		assertEquals("您还没有登录，请登录后继续", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		login(a, "wangwu", "ww888");
		// A second screen for the same news is opened after the login, so it can try the same
		// favourite later.
		NewsImageNewsDetailActivity other = openImageNews("201", "园林春色");
		ImageView fav = (ImageView) a.findViewById(R.id.news_image_news_detail_buttom_favourite);
		fav.performClick();
		waitForToast("收藏成功");
		// A successful favourite switches the icon to favourite2.
		assertEquals(R.drawable.news_image_news_detail_foot_favourite2, shadowOf(fav.getDrawable()).getCreatedFromResId());
		other.findViewById(R.id.news_image_news_detail_buttom_favourite).performClick();
		// The second screen's add is refused because news 201 is already a favourite.
		waitForToast("已经收藏过了");
		fav.performClick();
		waitForToast("已经取消收藏");
		// Removing the favourite sets RESULT_OK and switches the icon back to favourite1.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(R.drawable.news_image_news_detail_foot_favourite1, shadowOf(fav.getDrawable()).getCreatedFromResId());

		VideoNewsDetailsActivity v = openVideo("401", "苏州新闻联播");
		ImageView vfav = (ImageView) v.findViewById(R.id.video_news_details_favourite);
		vfav.performClick();
		waitForToast("收藏成功");
		VideoNewsDetailsActivity again = openVideo("401", "苏州新闻联播");
		ImageView againFav = (ImageView) again.findViewById(R.id.video_news_details_favourite);
		// A new screen for video 401 loads its favourite state and shows the "on" icon.
		waitFor(() -> shadowOf(againFav.getDrawable()).getCreatedFromResId() == R.drawable.news_image_news_detail_foot_favourite_on);
	}

	// The news tab loads channels, shows a channel's articles, opens an article and a subject.
	@Test
	public void newsTabArticleAndSubject() throws Exception {
		NewsTabActivity tab = openTab();
		RadioGroup channels = (RadioGroup) tab.findViewById(R.id.news_tab_channels);
		ListView list = tabList(tab);
		// The backend returns three channels, and the first one is selected on start.
		assertEquals(3, channels.getChildCount());
		assertEquals("要闻", ((TextView) channels.getChildAt(0)).getText().toString());
		assertEquals("苏州地铁四号线开通试运营", text(tab, R.id.news_tab_gallery_title));
		// List position 1 opens article 101, and the Intent carries the channel name.
		list.performItemClick(null, 1, 0);
		NewsContentActivity content = follow(tab, NewsContentActivity.class);
		assertEquals("101", content.getIntent().getStringExtra("newsId"));
		assertEquals("要闻", content.getIntent().getStringExtra("channelName"));
		WebView web = (WebView) content.findViewById(R.id.news_content_webview);
		// The article body goes in through loadDataWithBaseURL, so the test waits until that call
		// has happened.
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("沿途设站三十座"));

		// The third channel lists two entries; the second entry is a subject, which opens the
		// subject screen instead of an article.
		channels.getChildAt(2).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2
				&& "聚焦轨道交通".equals(((NewsModel) list.getAdapter().getItem(1)).getTitleString()));
		list.performItemClick(null, 1, 0);
		NewsSubjectDetailActivity subject = follow(tab, NewsSubjectDetailActivity.class);
		assertEquals("301", subject.getIntent().getStringExtra("subjectId"));
		ListView subjectList = (ListView) subject.findViewById(R.id.news_subject_list);
		// Subject 301 lists three articles and has its own summary.
		waitFor(() -> subjectList.getAdapter().getCount() == 3);
		assertEquals("苏州公交新开三条线路", ((NewsModel) subjectList.getAdapter().getItem(2)).getTitleString());
		assertEquals("苏州轨道交通建设的最新进展。", text(subject, R.id.news_subject_summary));
	}

	/** The news tab once its first channel's list is in. */
	private static NewsTabActivity openTab() throws InterruptedException {
		// Waits for the first channel's three entries, so callers start from a loaded list.
		NewsTabActivity tab = Robolectric.buildActivity(NewsTabActivity.class, new Intent()).setup().get();
		waitFor(() -> tabList(tab).getAdapter().getCount() == 3);
		return tab;
	}

	private static ListView tabList(NewsTabActivity tab) {
		// The pull-to-refresh widget wraps a ListView, which holds the adapter the tests read.
		return ((PullToRefreshListView) tab.findViewById(R.id.news_tab_list)).getRefreshableView();
	}

	// A channel tapped while another channel's list loads gets its own list, and the banner follows it.
	@Test
	public void channelTappedDuringLoadLoadsItsList() throws Exception {
		NewsTabActivity tab = openTab();
		RadioGroup channels = (RadioGroup) tab.findViewById(R.id.news_tab_channels);
		// Taps the second channel, which has 5 entries, and at once taps the third before the
		// second's list arrives.
		channels.getChildAt(1).performClick();
		channels.getChildAt(2).performClick();
		// The list must end with the third channel's 2 entries, not the 5 of the channel tapped
		// first.
		waitFor(() -> tabList(tab).getAdapter().getCount() == 2);
		assertEquals("聚焦轨道交通", text(tab, R.id.news_tab_gallery_title));
	}

	// The banner shows at its layout's height of 180dp.
	@Test
	public void bannerShowsAtItsHeight() throws Exception {
		// The gallery's parent is the banner box, which carries the 180dp height.
		View banner = (View) openTab().findViewById(R.id.news_tab_gallery).getParent();
		float density = banner.getResources().getDisplayMetrics().density;
		waitFor(20, () -> banner.getHeight() > 0);
		// At density 1.5, for example, 180 dp rounds to 270 pixels.
		assertEquals(Math.round(180 * density), banner.getHeight());
	}

	// A channel lists its videos; a tapped video opens the video screen.
	@Test
	public void channelVideoOpensVideoScreen() throws Exception {
		NewsTabActivity tab = openTab();
		((RadioGroup) tab.findViewById(R.id.news_tab_channels)).getChildAt(1).performClick();
		// The second channel lists five entries; position 3 is video 401.
		waitFor(() -> tabList(tab).getAdapter().getCount() == 5);
		tabList(tab).performItemClick(null, 3, 0);
		VideoNewsDetailsActivity video = follow(tab, VideoNewsDetailsActivity.class);
		// The video screen gets the tapped VideoNewsModel under "model".
		assertEquals("401", ((VideoNewsModel) video.getIntent().getSerializableExtra("model")).getId());
	}

	// Offline: channels come from ChannelCache, an article from the copy the collection stored.
	@Test
	public void offlineUsesCachedChannelsAndStoredArticle() throws Exception {
		NewsTabActivity online = Robolectric.buildActivity(NewsTabActivity.class, new Intent()).setup().get();
		// The first, online start loads the three channels, and these are what the offline start
		// later shows.
		waitFor(() -> ((RadioGroup) online.findViewById(R.id.news_tab_channels)).getChildCount() == 3);
		serverUnreachable();
		NewsTabActivity offline = Robolectric.buildActivity(NewsTabActivity.class, new Intent()).setup().get();
		RadioGroup channels = (RadioGroup) offline.findViewById(R.id.news_tab_channels);
		// Offline, the channel bar is built from the saved channels, with the same count and
		// names.
		waitFor(() -> channels.getChildCount() == 3);
		assertEquals("苏州", ((TextView) channels.getChildAt(1)).getText().toString());

		// Stores a copy of article 102 in the table the collection uses, with favorite set to 1.
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("news_id", "102");
		row.put("news_title", "金鸡湖景区周末限流");
		row.put("news_context", "<p>离线保存的正文</p>");
		row.put("favorite", 1);
		db.insert("news_context_sztv", null, row);
		db.close();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsContentActivity.class);
		intent.putExtra("newsId", "102").putExtra("newsTitle", "金鸡湖景区周末限流").putExtra("channelName", "首页推荐");
		NewsContentActivity stored = Robolectric.buildActivity(NewsContentActivity.class, intent).setup().get();
		WebView web = (WebView) stored.findViewById(R.id.news_content_webview);
		waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
		// With the server unreachable, the stored HTML is loaded exactly as saved.
		assertEquals("<p>离线保存的正文</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// Reports no active network as well. Article 104 has no stored copy, so the screen can
		// only show the network toast.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		intent.putExtra("newsId", "104");
		Robolectric.buildActivity(NewsContentActivity.class, intent).setup();
		waitForToast("网络异常，请检查您的网络，稍后重试！");
	}
}
