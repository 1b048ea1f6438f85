/*
 * Shows one traffic report passed in the starting Intent as a serializable TrafficModel under the
 * key "TrafficModel": its category title and icon, the poster's avatar and name styled by user
 * level, the post time, a voice bar sized by audio length, the text, and up to three images.
 * onCreate measures the screen and prepares the head bitmaps, then runs findView, initView and
 * registerReceiver in that order, because initView relies on the views and sizes set before it.
 * Tapping the voice bar toggles a frame animation and sends broadcasts asking for playback to stop
 * or start. TrafficDetailReceiver resets that animation when player broadcasts report completion,
 * or a stop of this same report. The back key recycles and clears the shared Constant.roadMap
 * bitmaps, and onDestroy unregisters the receiver and broadcasts a stop.
 */
package com.prilerex.sztv.traffic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.subway.vote.ImageThreadLoader;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

/**
 * 路况详情
 * 
 */
public class TrafficDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private TextView titleView;
	private ImageView trafficView;
	private CircularImage usericon;
	private TextView nameView;
	private ImageView vipView;
	private TextView contentView;
	private TextView trafficTimeView;
	private RelativeLayout voiceLayout;
	private ImageView progress;
	private LinearLayout imageLayout;
	private String mFilePathString;
	private FinalBitmap fb;
	private Button mBackButton;
	/**
	 * Decoded once in onCreate from HEAD_ICONS[1] and HEAD_ICONS[2], so initView can set the
	 * traffic-police or wise head without loading the resource again.
	 */
	private Bitmap bjj;
	private Bitmap bwise;

	private TrafficModel mTrafficModel;
	private TextView secondsView, traffic_detail_seconds_logo;
	private TrafficDetailReceiver trafficDetailReceiver;

	/**
	 * Indexed by category minus one, so category 1 maps to index 0; TRAFFIC_ICONS uses the same
	 * order and both hold seven entries.
	 */
	private static final String[] TRAFFIC_NAMES = { "畅通", "事故", "拥堵", "管制",
			"施工", "障碍", "预警" }; // 路况类别
	private static final int[] TRAFFIC_ICONS = { R.drawable.traffic_list_icon_changtong,
			R.drawable.traffic_list_icon_shigu, R.drawable.traffic_list_icon_yongdu,
			R.drawable.traffic_list_icon_guanzhi, R.drawable.traffic_list_icon_shigong,
			R.drawable.traffic_list_icon_luzhang, R.drawable.traffic_list_icon_yujing }; // 路况图标
	/**
	 * Indexed by user level minus one. Index 0 only serves as the FinalBitmap placeholder; 1 and 2
	 * are decoded into bjj and bwise.
	 */
	private static final int[] HEAD_ICONS = {
			R.drawable.traffic_list_headicon_user,
			R.drawable.traffic_list_headicon_jiaojing,
			R.drawable.traffic_list_headicon_wisesz }; // 普通头像，交警，wise深圳的头像

	private final int GET_RESET_LOCATION = 100;
	/**
	 * Pixel values computed in onCreate and read by disposeVoiceLayoutSize; both stay 0 until
	 * onCreate runs.
	 */
	private float otherWidth = 0;
	private float minWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_detail_layout_activity);
		mContext = this;
		// initView reads mTrafficModel directly, so the starting Intent must carry a TrafficModel
		// under this key.
		mTrafficModel = (TrafficModel) getIntent().getSerializableExtra(
				"TrafficModel");
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		// applyDimension converts dp to pixels using the display density; at density 2.0, 100 dp
		// becomes 200 px and the 80 dp minimum below becomes 160 px.
		otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				100, // 布局其他组件宽度总和：左右边距15+序号15+logo24+间距10+右边框25+间距3+右边距8
				metric);
		minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, // 语音最小宽度
				80, metric);

		fb = FinalBitmap.create(this); // 初始化FinalBitmap
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user); // 缺省图
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user); // 缺省图
		// Both casts require these drawables to be bitmaps; the extracted bitmaps are later set on
		// the CircularImage directly.
		Drawable d_jj = getResources().getDrawable(HEAD_ICONS[1]);
		BitmapDrawable bd_jj = (BitmapDrawable) d_jj;
		bjj = bd_jj.getBitmap();
		Drawable d_wise = getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bd_wise = (BitmapDrawable) d_wise;
		bwise = bd_wise.getBitmap();

		// Order matters: findView fills the view fields and attaches the progress tag that
		// initView's click handler reads, and the receiver is registered only once progress
		// exists.
		findView();
		initView();
		registerReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void findView() {
		mBackButton = (Button) findViewById(R.id.left_btn);
		titleView = (TextView) findViewById(R.id.traffic_detail_title);
		trafficView = (ImageView) findViewById(R.id.traffic_detail_traffictype);
		usericon = (CircularImage) findViewById(R.id.traffic_detail_usericon);
		trafficTimeView = (TextView) findViewById(R.id.traffic_detail_time);
		nameView = (TextView) findViewById(R.id.traffic_detail_name);
		vipView = (ImageView) findViewById(R.id.traffic_detail_vip);

		voiceLayout = (RelativeLayout) findViewById(R.id.traffic_detail_voice_layout);
		progress = (ImageView) findViewById(R.id.traffic_detail_play_progress);
		// Stores the animation ImageView on the voice layout, so the click listener gets it from
		// the clicked view.
		voiceLayout.setTag(R.string.AUDIOINFO_TAG, progress);
		secondsView = (TextView) findViewById(R.id.traffic_detail_time_seconds);
		traffic_detail_seconds_logo = (TextView) findViewById(R.id.traffic_detail_seconds_logo);
		contentView = (TextView) findViewById(R.id.traffic_detail_content);
		imageLayout = (LinearLayout) findViewById(R.id.traffic_detail_iamgelayout);
	}

	private void initView() {
		mBackButton.setOnClickListener(this);
		voiceLayout.setOnClickListener(this);
		// Category must be 1 to 7. For example, cate 3 gives index 2, so the title shows
		// TRAFFIC_NAMES[2] with the matching icon; a value outside that range throws
		// ArrayIndexOutOfBoundsException.
		int index = mTrafficModel.getCate() - 1;
		titleView.setText("【" + TRAFFIC_NAMES[index] + "】");
		trafficView.setBackgroundDrawable(getResources().getDrawable(
				TRAFFIC_ICONS[index]));

		// User level 1 gives index 0 and loads the avatar URL through FinalBitmap; levels 2 and 3
		// use the preloaded bitmaps. For any other level the icon and its tag stay as the layout
		// set them.
		int level = mTrafficModel.getUser_level() - 1;
		if (level == 0) {
			usericon.setTag(mTrafficModel.getAvatar());
			fb.display(usericon, mTrafficModel.getAvatar()); // 头像显示
		} else if (level == 1) {
			usericon.setTag("" + HEAD_ICONS[level]);
			usericon.setImageBitmap(bjj);
		} else if (level == 2) {
			usericon.setTag("" + HEAD_ICONS[level]);
			usericon.setImageBitmap(bwise);
		}
		nameView.setText(mTrafficModel.getUser_name());

		// Levels 2 and 3 get an orange name and a visible VIP badge. Every other level gets blue
		// text and an invisible badge, which still keeps its space.
		if ((level == 1) || (level == 2)) {
			nameView.setTextColor(getResources().getColor(R.color.light_orange));

			vipView.setVisibility(View.VISIBLE);
		} else {
			nameView.setTextColor(getResources().getColor(R.color.blue));
			vipView.setVisibility(View.INVISIBLE);
		}

		// A missing time, empty text or the literal string "null" all leave the time field blank.
		if (mTrafficModel.getAdd_time() == null
				|| "".equals(mTrafficModel.getAdd_time())
				|| "null".equals(mTrafficModel.getAdd_time())) {
			trafficTimeView.setText("");
		} else {
			// Appending "000" multiplies the value by 1000 as text before formatting; for example,
			// "1234" becomes "1234000".
			trafficTimeView.setText(TimeUtil.getFormatTime(mTrafficModel
					.getAdd_time() + "000"));
		}

		// The voice bar is always shown. With zero seconds its length falls back to the minimum
		// width, and the seconds text and logo are hidden.
		voiceLayout.setVisibility(View.VISIBLE);
		disposeVoiceLayoutSize(voiceLayout, mTrafficModel.getAudio_second());
		if (mTrafficModel.getAudio_second() > 0) {
			secondsView.setText(mTrafficModel.getAudio_second() + "");
		} else {
			secondsView.setText("");
			traffic_detail_seconds_logo.setVisibility(View.INVISIBLE);
		}
		// Replaces the listener set at the top of this method, so taps on the voice bar are
		// handled here rather than in onClick.
		voiceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ImageView progress = (ImageView) v.getTag(R.string.AUDIOINFO_TAG);
				AnimationDrawable AniDraw = (AnimationDrawable) progress
						.getBackground();
				// Whether the animation is running is what this handler uses to decide if this
				// report is playing.
				if (AniDraw.isRunning()) { // 正在播放时，停止
					AniDraw.stop(); // 关闭播放动画
					AniDraw.selectDrawable(0); // 停止后恢复默认图像
					Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
					sendBroadcast(intent);
				} else { // 播放详情页语音
					// Asks polling playback to stop first, then sends this report alone in a
					// one-element list tagged with play type 1001.
					AniDraw.start();
					Intent intent = new Intent(
							"com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
					sendBroadcast(intent);
					intent = new Intent("com.prilerex.sztv.UPDATE_DATA_LIST");
					intent.putExtra("PLAY_TYPE", 1001); // 详情页：1001
					ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
					list.add(mTrafficModel);
					intent.putExtra("data", list);
					sendBroadcast(intent);
				}
			}
		});
		// Null or empty content hides the text view with GONE, so it takes no space.
		if (mTrafficModel.getContent() != null
				&& !"".equals(mTrafficModel.getContent())) {
			contentView.setVisibility(View.VISIBLE);
			contentView.setText(mTrafficModel.getContent());
		} else {
			contentView.setVisibility(View.GONE);
		}
		buildImageLayout();
	}

	/**
	 * 根据语音长度来调整语音布局的长度。
	 * 
	 * @param rl
	 * @param time
	 */
	private void disposeVoiceLayoutSize(RelativeLayout rl, int time) {
		// Spreads the space left after the other widgets and the minimum width over 60 steps, one
		// per second. At density 2.0 on a 720 px screen: (720 - 200 - 160) / 60 = 6 px per second,
		// so 10 seconds gives 160 + 60 = 220 px, and 60 seconds fills the remaining 520 px. Longer
		// audio grows past that.
		float singleSize = (screenwidth - otherWidth - minWidth) / 60;
		float addSize = singleSize * time;
		// Writes into the existing params object; this runs in onCreate, before the view is first
		// laid out.
		rl.getLayoutParams().width = (int) (minWidth + addSize);
	}

	/**
	 * 创建图片布局。这里不使用FinalBitmap这种单图加载方式，使用ImageThreadLoader加载图片后展示
	 */
	private void buildImageLayout() {
		// One params object is shared by every image view: full width, 150 dp tall, with 4-pixel
		// margins above and below.
		android.widget.LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
				// 图片宽度填满父布局
				android.widget.LinearLayout.LayoutParams.FILL_PARENT,
				// 图片高度为150dp
				DensityUtil.dip2px(mContext, 150));
		params.setMargins(0, 4, 0, 4);
		// Images are added in img1, img2, img3 order and null or empty URLs are skipped, so the
		// layout holds zero to three views.
		ImageThreadLoader iamgeLoader = ImageThreadLoader.getOnDiskInstance(this);
		if (mTrafficModel.getImg1() != null
				&& !"".equals(mTrafficModel.getImg1())) {
			addImageView(0, mTrafficModel.getImg1(), params, iamgeLoader);
		}
		if (mTrafficModel.getImg2() != null
				&& !"".equals(mTrafficModel.getImg2())) {
			addImageView(1, mTrafficModel.getImg2(), params, iamgeLoader);
		}
		if (mTrafficModel.getImg3() != null
				&& !"".equals(mTrafficModel.getImg3())) {
			addImageView(2, mTrafficModel.getImg3(), params, iamgeLoader);
		}
	}

	private void addImageView(int index, String url,
			android.widget.LinearLayout.LayoutParams params,
			ImageThreadLoader iamgeLoader) {
		// The tag keeps the field slot (0 for img1, 2 for img3) even when earlier slots were
		// skipped.
		ImageView imageView = new ImageView(this);
		imageView.setTag(index);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// A non-null result is shown at once. Otherwise the placeholder background stays, and
		// imageLoaded replaces it if the loader reports the image through the listener.
		Drawable cachedImage = iamgeLoader.loadImage(url,
				new ImageLoadStartListener(imageView));
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		} else {
			imageView.setBackgroundResource(R.drawable.news_subject_default);
		}
		imageLayout.addView(imageView, params);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button reaches this handler, because initView replaced the voice layout's
		// listener.
		case R.id.left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Recycles each non-null bitmap in the shared Constant.roadMap, then clears the map so no
	 * recycled bitmap stays reachable through it.
	 */
	public void resetBitmap() {
		for (String key : Constant.roadMap.keySet()) {
			if (Constant.roadMap.get(key) != null) {
				Constant.roadMap.get(key).recycle();
			}
		}
		Constant.roadMap.clear();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The cleanup runs before the default back-key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetBitmap();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Keeps its own ImageView, so each loaded image lands in the view it was requested for.
	 */
	private class ImageLoadStartListener implements ImageThreadLoader.ImageLoadedListener {
		private ImageView imageView;

		ImageLoadStartListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Drawable imageBitmap) {
			// Setting the background to transparent removes the placeholder drawn behind the
			// image.
			imageView.setImageDrawable(imageBitmap);
			imageView.setBackgroundResource(R.color.transparent);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers a destroy that happens before registerReceiver has run.
		if (trafficDetailReceiver != null) {
			unregisterReceiver(trafficDetailReceiver);
		}
		// Sent whether or not this page started any playback.
		Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY"); // 页面销毁时，停止播放
		sendBroadcast(intent);
	}

	// 注册播放状态广播
	private void registerReceiver() {
		// Listens for player state changes; STARTED is accepted but needs no action here.
		trafficDetailReceiver = new TrafficDetailReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");

		registerReceiver(trafficDetailReceiver, intentFilter);
	}

	private class TrafficDetailReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Completion resets the animation to its first frame, whichever report just finished.
			if ("com.prilerex.sztv.PLAYER_STATE_COMPLETED".equals(action)) {
				if (progress != null) {
					AnimationDrawable AniDraw = (AnimationDrawable) progress
							.getBackground();
					AniDraw.stop();
					AniDraw.selectDrawable(0);
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STOPED".equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				// A stop resets this page only when the stopped report's id equals this report's
				// id.
				if (model != null
						&& model.getId().equals(mTrafficModel.getId())) {
					if (progress != null) {
						AnimationDrawable AniDraw = (AnimationDrawable) progress
								.getBackground();
						AniDraw.stop();
						AniDraw.selectDrawable(0);
					}
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STARTED".equals(action)) {
			}
		}
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
}
