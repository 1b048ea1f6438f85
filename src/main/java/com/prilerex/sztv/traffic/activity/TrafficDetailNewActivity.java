/*
 * Shows one traffic report as a list header above a paged list of its comments, and lets a
 * logged-in user post a comment made of typed text, a recorded voice clip and up to three camera
 * photos. onCreate reads the report from the intent, or only a newsId on a push launch, and starts
 * GetStreetTrafficListTask; parseTrafficData appends each page to mTrafficModelList, which the
 * adapter shares, and builds the header late for push launches. Every page load goes through
 * mHandler message 0. In the comment popup a held button records speech; the timer,
 * Mp3EncodeThread, uploadAudio, mUploadHandler and SubmitTrafficTask then run in that order, while
 * photos go camera, onActivityResult, uploadImage, setUploadImageBg. Playback happens elsewhere
 * and is driven by broadcasts; two receivers mirror the player state.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.PopupOverlay;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.mp3encode.Mp3EncodeThread;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.subway.vote.ImageThreadLoader;
import com.prilerex.sztv.traffic.adapter.TrafficDetailAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.TrafficCommentModel;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.traffic.util.MediaPlayerManager;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.IflyJsonParser;
import com.prilerex.sztv.util.ImageUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.prilerex.sztv.util.widget.CircularImage;
import com.prilerex.sztv.util.widget.ScrollTextView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路况播报详情
 */
public class TrafficDetailNewActivity extends BaseActivity implements
		View.OnClickListener {
	// 单拍拍摄的图片路径
	private String mFilePathString;
	/**
	 * Upper bounds in pixels for an uploaded photo; uploadImage compresses to them and getBitmap
	 * uses them to choose a sample size.
	 */
	private static final int IMAGE_SIZE_WIDTH = 720;
	private static final int IMAGE_SIZE_HEIGHT = 1280;

	// 返回按钮
	private Button mBackButton;
	// 右侧按钮
	private Button mRightButton;
	// 标题
	private TextView mTitleView;
	// 列表
	private PullToRefreshListView mPullToRefreshListView;
	// 列表
	private ListView mListView;
	// 列表项
	private List<TrafficModel> mTrafficModelList;
	// 适配器
	private TrafficDetailAdapter mTrafficAdapter;
	// 无数据界面
	private LinearLayout mNoDataLayout;
	private RelativeLayout mListLayout;
	// 进度条对话框
	private ProgressDialog mProgressDialog;
	// 路况类型
	private String cate = "";
	// 路况信息
	private TrafficModel mTrafficModel;
	// 当前页
	private int mPageNum = 1;
	// 每页个数
	private final int mNumPerPage = 10;
	/**
	 * Total comment count reported by the server; when the loaded list is smaller, another page
	 * can still be fetched and the footer stays.
	 */
	private int mTotalNum = 0;
	// 脚部
	private View mFootView;
	/**
	 * Set by onScroll when the last row is on screen; onScrollStateChanged loads the next page
	 * only while this is true.
	 */
	private boolean isRefreshFoot;

	private Context mContext;
	/**
	 * The comment popup; it is null whenever the popup is not showing, because the dismiss
	 * listener and each dismissing path null it.
	 */
	private PopupWindow popWin;
	/**
	 * Created lazily on the first press of the record button and then reused for later recordings.
	 */
	private SpeechRecognizer iatRecognizer;
	/**
	 * Built fresh for each popup and released in the dismiss listener, so it is null while no
	 * popup exists.
	 */
	private MediaPlayerManager playerManager;
	/**
	 * voicePath is the fixed mp3 file that is overwritten by each recording; voiceStr gathers
	 * recognised text across partial results; voiceUrl holds the server URL once the clip is
	 * uploaded.
	 */
	private String voicePath, voiceStr = "", voiceUrl;
	/**
	 * MediaStore URI of the photo being taken; set before the camera starts, replaced by a
	 * returned data URI if the camera gives one, and read by uploadImage and setUploadImageBg.
	 */
	private Uri mImageUri;
	private View popVoidView;
	private EditText input;
	private Button voicebtn, textbtn, camerabtn, sendbtn;
	private RelativeLayout oprationLayout, textLayout, meTimeLayout;
	private LinearLayout cameraLayout, voiceLayout;
	private View voicePoint, cameraPoint;
	private ImageButton meDelete, meVoicebtn, imageDelete1, imageDelete2,
			imageDelete3;
	private TextView mPopViewContent, meTopTip, meTopTime;
	private View leftVolume, rightVolume;
	private View mPopView;
	private Button mPopPlayButton, comment_btn;
	/**
	 * Toggles for the popup panels: voice starts shown and camera hidden; each tab button flips
	 * its own flag and clears the others.
	 */
	private boolean isVoiceShow = true;
	private boolean isCameraShow = true;
	/**
	 * isTimeOut means recording already ended on its own (30 s limit or error); isHasVoice means a
	 * finished clip exists; isPlayVoice tracks preview playback.
	 */
	private boolean isTimeOut, isHasVoice, isPlayVoice;
	/**
	 * Whole seconds recorded so far, counted by timeHandler ticks and sent with the comment.
	 */
	private int voiceSeconds = 0;
	/**
	 * Trimmed text of the popup input, kept current by mTextWatcher; null or empty means no text.
	 */
	private String content;
	/**
	 * Holds the time of the last button release; on press it is replaced by the gap since then, so
	 * presses closer than 500 ms to a release are ignored.
	 */
	private long dtime;
	/**
	 * Passed to the player and checked by timeHandler and playerHandler; only the value 0 is
	 * handled there.
	 */
	private int catetype = 0;
	private boolean isSubmitTraffic = false;

	private LinearLayout imageLayout;
	private ImageView imagebtn1, imagebtn2, imagebtn3, voiceTip, imgTip;
	private String imgUrl1, imgUrl2, imgUrl3;
	/**
	 * Photo slots fill strictly in order, so slot 2 is only offered after slot 1 is filled and
	 * slot 3 after slot 2.
	 */
	private boolean isHasImg1 = false;
	private boolean isHasImg2 = false;
	private boolean isHasImg3 = false;
	/**
	 * Request codes for onActivityResult; only the first two have branches there.
	 */
	private final int GET_IMAGE_FROM_CAMERA = 1;
	private final int GET_IMAGE_FROM_FILE = 2;
	private final int GET_VIDEO_FROM_CAMERA = 3;
	private final int GET_VIDEO_FROM_FILE = 4;
	/**
	 * Message codes for mUploadHandler; each upload thread posts exactly one of the success or
	 * failure pair.
	 */
	private final int UPLOAD_IMAGE_SUCCESS = 22;
	private final int GET_RESET_LOCATION = 100;
	private final int UPLOAD_IMAGE_FAILED = 23;
	private final int UPLOAD_AUDIO_SUCCESS = 41;
	private final int UPLOAD_AUDIO_FAILED = 42;

	private final int DIALOG_SELECT_IMAGE = 12;
	private final int DIALOG_SELECT_VIDEO = 23;
	private final int DIALOG_PLZ_LOGIN_FIRST = 56;
	private final int DIALOG_STOP_AUTOPLAY = 57;

	/**
	 * Loads the header avatar from a URL and shows the plain user icon while loading and on
	 * failure.
	 */
	private FinalBitmap fb;
	/**
	 * Decoded bitmaps of the second and third head icons, used for header users of level 2 and 3.
	 */
	private Bitmap bjj, bwise;
	
	private static final String[] TRAFFIC_NAMES = { "畅通", "事故", "拥堵", "管制",
		"施工", "障碍", "预警" };
	/**
	 * Indexed by report category minus one, so category 1 maps to the first icon and category 7 to
	 * the last.
	 */
	private static final int[] TRAFFIC_ICONS = { R.drawable.traffic_list_icon_changtong,
		R.drawable.traffic_list_icon_shigu, R.drawable.traffic_list_icon_yongdu,
		R.drawable.traffic_list_icon_guanzhi, R.drawable.traffic_list_icon_shigong,
		R.drawable.traffic_list_icon_luzhang, R.drawable.traffic_list_icon_yujing };
	/**
	 * Indexed by user level minus one: level 1 gets a downloaded avatar, levels 2 and 3 these
	 * bundled icons.
	 */
	private static final int[] HEAD_ICONS = {R.drawable.traffic_list_headicon_user,
		R.drawable.traffic_list_headicon_jiaojing, R.drawable.traffic_list_headicon_wisesz};
	private TextView trafficTimeView;
	private TextView nameView;
	private TextView contentView;
	private ImageView trafficView;
	private CircularImage usericon;
	private ImageView vipView;
	private RelativeLayout trafficVoiceLayout;
	/**
	 * Animated play indicator in the header; it is also stored as a tag on the voice bar so the
	 * click handler and the receiver can reach it.
	 */
	private ImageView progress ;
	private TextView secondsView;
	private TextView traffic_detail_seconds_logo;
	private TrafficDetailReceiver trafficDetailReceiver;
	private String address;
	/**
	 * Error code from the last parsed page; 0 is success and 4 is treated as an empty result
	 * rather than an error.
	 */
	private int mErrorCode;
	/**
	 * Set when the header is not built at start; the list request then asks by this id instead of
	 * the model's id.
	 */
	private String newsId;
	private String mRoadId, mRoadTitle;
	private float otherWidth=0;//去除45以外的头像、分隔、编辑、发布等控件的占用的宽度、左右的margin
	private float minWidth=0;//最短语音按钮的宽度
	
	private Button mSearchButton, mloactionButton, mIncreaseButton,
			mDecreaseButton, mChangeModeButton;
	private boolean isShowMap = true;
	private PopupOverlay pop = null;// 弹出泡泡图层

	private Button mPlayBtn, mUploadBtn;
	private RelativeLayout mChatTipLayout;
	private ScrollTextView mChatTipView;

	/**
	 * Both tasks show a blocking progress dialog only while this is true and clear it after
	 * dismissing that dialog.
	 */
	private boolean mNeedDialog = false;
	private PollingReceiver pollingReceiver;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// findView must run before initHeadView, because the header is added to the list view and
		// adapter that findView creates.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_detail_new_activity);
		mContext = this;

		Intent intent = getIntent();
		mRoadId = intent.getStringExtra("roadId");
		mRoadTitle = intent.getStringExtra("roadTitle");
		mTrafficModel = (TrafficModel) (getIntent()
				.getSerializableExtra("TrafficModel"));

		initCate();
		findView();
		initView();
		// A normal launch already carries the report, so the header is built now; a push launch
		// has only newsId and the header is built from the first response instead.
		if(getIntent().getStringExtra("push")==null&&mTrafficModel!=null){
			initHeadView();
		}else{
			newsId = getIntent().getStringExtra("newsId");
		}
		// The list is cleared and paging reset before the first request, since parseTrafficData
		// only appends.
		mPageNum = 1;
		mTrafficModelList.clear();
		mGetStreetTrafficListTask = new GetStreetTrafficListTask();
		mGetStreetTrafficListTask.execute();
		// Both receivers listen to the same three player actions and are unregistered in
		// onDestroy.
		registerReceiver2();
		registerReceiver();
	}

	
	private void initHeadView() {
		// Builds the header from mTrafficModel: widths for the voice bar, avatar or level icon,
		// name colour, time, voice bar, text and photos. It must run at most once, because each
		// call adds another header view to the list.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
		// 100 dp is reserved for the avatar and other fixed controls, and 80 dp is the width of
		// the shortest voice bar; both feed disposeVoiceLayoutSize.
		otherWidth= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
				metric);

		minWidth=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
				metric);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
		Drawable d_jj=getResources().getDrawable(HEAD_ICONS[1]);
		BitmapDrawable bd_jj= (BitmapDrawable) d_jj;
		bjj=bd_jj.getBitmap();
		Drawable d_wise=getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bd_wise= (BitmapDrawable) d_wise;
		bwise=bd_wise.getBitmap();
		View headView = LayoutInflater.from(this).inflate(
				R.layout.traffic_detail_head, null);
		mListView.addHeaderView(headView);
		trafficView = (ImageView) headView
				.findViewById(R.id.traffic_detail_traffictype);
		usericon = (CircularImage) headView
				.findViewById(R.id.traffic_detail_usericon);
		trafficTimeView = (TextView) headView.findViewById(R.id.traffic_detail_time);
		nameView = (TextView) headView.findViewById(R.id.traffic_detail_name);
		vipView=(ImageView) headView.findViewById(R.id.traffic_detail_vip);
		trafficVoiceLayout = (RelativeLayout) headView
				.findViewById(R.id.traffic_detail_voice_layout);
		progress = (ImageView) headView
				.findViewById(R.id.traffic_detail_play_progress);
		// The tag lets the click listener find the animation view from the clicked view alone.
		trafficVoiceLayout.setTag(R.string.AUDIOINFO_TAG, progress);
		secondsView = (TextView) headView.findViewById(R.id.traffic_detail_time_seconds);
		traffic_detail_seconds_logo=(TextView) headView.findViewById(R.id.traffic_detail_seconds_logo);
		contentView = (TextView) headView
				.findViewById(R.id.traffic_detail_content);
		imageLayout=(LinearLayout) headView
				.findViewById(R.id.traffic_detail_iamgelayout);
		trafficVoiceLayout.setOnClickListener(this);
		// A category of 0 or less gives a negative index and hides the icon; category 3, for
		// example, gives index 2 and the third icon.
		int index=mTrafficModel.getCate()-1;
		if(index<0){
			trafficView.setVisibility(View.INVISIBLE);
		}else{
			trafficView.setBackgroundDrawable(getResources().getDrawable(TRAFFIC_ICONS[index]));
		}
		// level 0 downloads the avatar, with the URL as tag; levels 1 and 2 use preloaded bitmaps;
		// any other level leaves the view unchanged.
		int level = mTrafficModel.getUser_level()-1;
		if(level==0){
			usericon.setTag(mTrafficModel
					.getAvatar());
			fb.display(usericon,  mTrafficModel
					.getAvatar());
		}else if(level==1){
			usericon.setTag(""+HEAD_ICONS[level]);
			usericon.setImageBitmap(bjj);
		}else if(level==2){
			usericon.setTag(""+HEAD_ICONS[level]);
			usericon.setImageBitmap(bwise);
		}
		nameView.setText(mTrafficModel.getUser_name());
		//设置颜色
		if(level==1||level==2){
			nameView.setTextColor(getResources().getColor(R.color.light_orange));//设置头衔时的颜色
			vipView.setVisibility(View.VISIBLE);
		}else{
			nameView.setTextColor(getResources().getColor(R.color.blue));//设置头衔时的颜色
			vipView.setVisibility(View.INVISIBLE);
		}
		
		// add_time is in seconds; appending "000" turns it into milliseconds for TimeUtil, and
		// null, empty or the text "null" show no time.
		if (mTrafficModel.getAdd_time() == null
				|| "".equals(mTrafficModel.getAdd_time())
				|| "null".equals(mTrafficModel.getAdd_time())) {
			trafficTimeView.setText("");
		} else
			trafficTimeView.setText(TimeUtil.getFormatTime(mTrafficModel
					.getAdd_time() + "000"));
		trafficVoiceLayout.setVisibility(View.VISIBLE);
		//根据语音时长设置语音条的宽度
		disposeVoiceLayoutSize(trafficVoiceLayout, mTrafficModel.getAudio_second());
		// With zero or negative seconds both the number and the seconds mark are hidden, but the
		// bar keeps its minimum width.
		if(mTrafficModel.getAudio_second()>0){
			secondsView.setText(""+mTrafficModel.getAudio_second());
		}else{
			secondsView.setText("");
			traffic_detail_seconds_logo.setVisibility(View.INVISIBLE);
		}
		// Toggles header playback: a running animation is stopped, reset to frame 0 and a stop
		// broadcast sent; otherwise the animation starts, polling playback is told to stop, and a
		// one-item list with PLAY_TYPE 1001 is broadcast for the player to play.
		trafficVoiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ImageView progress=(ImageView) v.getTag(R.string.AUDIOINFO_TAG);
				AnimationDrawable AniDraw = (AnimationDrawable) progress
						.getBackground();
				if(AniDraw.isRunning()){
					AniDraw.stop();
					AniDraw.selectDrawable(0);
					Intent intent = new Intent(
							"com.prilerex.sztv.STOP_PLAY");
					sendBroadcast(intent);
				}else{
					AniDraw.start();
					Intent intent = new Intent(
							"com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
					sendBroadcast(intent);
					intent = new Intent(
							"com.prilerex.sztv.UPDATE_DATA_LIST");
					intent.putExtra("PLAY_TYPE", 1001);
					ArrayList<TrafficModel> list=new ArrayList<TrafficModel>();
					list.add(mTrafficModel);
					intent.putExtra("data", list);
					sendBroadcast(intent);
				}
			}
		});
		// Empty or null text removes the text view from the layout instead of leaving a blank gap.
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
	 * Registers the receiver that stops the header animation when the player reports a stop or a
	 * completion.
	 */
	private void registerReceiver2() {
		trafficDetailReceiver = new TrafficDetailReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");
		registerReceiver(trafficDetailReceiver, intentFilter);
	}

	private void disposeVoiceLayoutSize(RelativeLayout rl,int time){
		// Divides the width left after the fixed controls into 60 one-second steps. With a 1080 px
		// screen at density 3: otherWidth 300, minWidth 240, step (1080-300-240)/60 = 9, so a 20 s
		// clip gets 240 + 180 = 420 px; clips over 60 s run past that span.
		float singleSize=(screenwidth- otherWidth-minWidth)/60;//除去头像，分隔线外的其他部分的宽度60等份,这个是每秒应该代表的宽度
		float addSize=singleSize*time;
		rl.getLayoutParams().width=(int) (minWidth+addSize);
	}
	/**
	 * 动态添加图片
	 */
	private void buildImageLayout(){
		// Adds one full-width view of 150 dp height per non-empty photo URL; the 4 px top and
		// bottom margins separate stacked photos.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,DensityUtil.dip2px(mContext, 150));
		params.setMargins(0, 4, 0, 4);
		
		ImageThreadLoader iamgeLoader = ImageThreadLoader
				.getOnDiskInstance(mContext);
		
		// Empty slots are skipped, but each view keeps its slot number (0, 1, 2) as tag, so tags
		// can have gaps.
		if(mTrafficModel.getImg1()!=null&&!"".equals(mTrafficModel.getImg1())){
			addImageView(0,mTrafficModel.getImg1(),params,iamgeLoader);
		}
		if(mTrafficModel.getImg2()!=null&&!"".equals(mTrafficModel.getImg2())){
			addImageView(1,mTrafficModel.getImg2(),params,iamgeLoader);
		}
		if(mTrafficModel.getImg3()!=null&&!"".equals(mTrafficModel.getImg3())){
			addImageView(2,mTrafficModel.getImg3(),params,iamgeLoader);
		}
	}
	
	/**
	 * The Integer tag marks the view as a header photo for onClick. loadImage returns a cached
	 * drawable at once or null, and in the null case the listener fills the view later.
	 */
	private void addImageView(int index,String url,LinearLayout.LayoutParams params,ImageThreadLoader iamgeLoader){
		ImageView imageView=new ImageView(this);
		imageView.setTag(index);
		imageView.setOnClickListener(this); // 点击图片：打开图片查看
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		Drawable cachedImage = iamgeLoader.loadImage(url, new ImageLoadStartListener(imageView));
		if (cachedImage != null) {
			imageView.setImageDrawable(cachedImage);
		} else {
			// 图片尚未缓存时先显示默认图片
			imageView.setBackgroundResource(R.drawable.news_subject_default);
		}
		imageLayout.addView(imageView, params);
	}
	
	/**
	 * Receives the downloaded drawable for one header photo view and swaps the placeholder
	 * background for a transparent one.
	 */
	private class ImageLoadStartListener implements ImageThreadLoader.ImageLoadedListener {

		private ImageView imageView;

		ImageLoadStartListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Drawable imageBitmap) {
			imageView.setImageDrawable(imageBitmap);
			imageView.setBackgroundResource(R.color.transparent);// 加载图片成功，去除背景图片
		}
	}

	/**
	 * Builds a comma list of the categories 1 to 7 that are switched on in preferences, each on by
	 * default. All on gives "1,2,3,4,5,6,7"; only the second and seventh give "2,7"; none gives
	 * "". The trailing comma is cut only when the list is not empty.
	 */
	private void initCate() {
		SharedPreferences share = StaticMethod.getSharedPreferences(this);
		cate = "";
		boolean s1 = share.getBoolean("changtong", true);
		if (s1) {
			cate += "1,";
		}
		boolean s2 = share.getBoolean("shigu", true);
		if (s2) {
			cate += "2,";
		}
		boolean s3 = share.getBoolean("yongdu", true);
		if (s3) {
			cate += "3,";
		}
		boolean s4 = share.getBoolean("guanzhi", true);
		if (s4) {
			cate += "4,";
		}
		boolean s5 = share.getBoolean("shigong", true);
		if (s5) {
			cate += "5,";
		}
		boolean s6 = share.getBoolean("zhangai", true);
		if (s6) {
			cate += "6,";
		}
		boolean s7 = share.getBoolean("yujing", true);
		if (s7) {
			cate += "7,";
		}

		if (cate.contains(",")) {
			cate = cate.substring(0, cate.length() - 1);
		}
		LogUtill.i("TrafficDetailNewActivity cate:" + cate);
	}

	/**
	 * Registers the receiver that clears the play flag of list items when the player stops or
	 * completes.
	 */
	private void registerReceiver() {
		pollingReceiver = new PollingReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
		intentFilter
				.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");
		registerReceiver(pollingReceiver, intentFilter);
	}

	private int getIndex(TrafficModel model) {
		// Finds a model in the loaded list by id and returns the first match; null input, an empty
		// list or no match give -1.
		if (model == null || mTrafficModelList == null
				|| mTrafficModelList.size() <= 0)
			return -1;

		for (int i = 0; i < mTrafficModelList.size(); i++) {
			TrafficModel tmp = mTrafficModelList.get(i);
			if (tmp.getId().equals(model.getId()))
				return i;
		}
		return -1;
	}

	/**
	 * The analytics agent is told about each pause and resume so sessions are counted.
	 */
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {

		MobclickAgent.onResume(this);
		LogUtill.i("TrafficDetailNewActivity onResume");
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
		// The adapter receives the same list object that the rest of the class fills, so changes
		// show after notifyDataSetChanged. The "load more" footer is added before the adapter is
		// set.
		mBackButton = (Button) findViewById(R.id.left_btn);
		mRightButton = (Button) findViewById(R.id.right_btn);
		mTitleView = (TextView) findViewById(R.id.traffic_street_traffic_search_title);
		mTitleView.setText("");
		comment_btn = (Button) findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(this);

		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_street_traffic_list);
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.news_comment_more_layout, null);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// screenwidth is filled here as well as in initHeadView, so it is known even before a
		// push-launched header exists.
		screenwidth = metric.widthPixels;
		// 初始化适配器，并导入数据
		mTrafficModelList = new ArrayList<TrafficModel>();
		mTrafficAdapter = new TrafficDetailAdapter(this, mTrafficModelList);
		mListView.addFooterView(mFootView);
		mListView.setAdapter(mTrafficAdapter);
		setIsNeedNotNetPic(true);// 博报界面，需要设置为强制加载无网络情况下的图片
	}

	private void initView() {
		mBackButton.setOnClickListener(this);
		mRightButton.setOnClickListener(this);

		// 列表项点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// 加载更多
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView arg0, int scrollState) {

				// A drag in progress is ignored; on idle or fling a next page is requested when
				// the bottom is reached, no load is running, fewer than mTotalNum items are
				// loaded, the list is not empty and the footer is present. With 25 total and 10
				// loaded, page 2 is fetched.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
				} else {
					if (isRefreshFoot
							&& AsyncTaskUtil
									.isAsyncTaskFinished(mGetStreetTrafficListTask)
							&& mTrafficModelList.size() < mTotalNum
							&& mTrafficModelList.size() != 0
							&& mListView.getFooterViewsCount() != 0) {
						// The page number rises before the delayed load; a failed load rolls it
						// back in onPostExecute.
						mPageNum++;
						mHandler.sendEmptyMessageDelayed(0, 300);
					}
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int firstItem,
					int visibleItemCount, int totalItemCount) {
				// The sum counts header and footer rows too, so this holds once the footer is
				// visible.
				if (firstItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});

		// 下拉刷新
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A refresh during a running load is ignored; that load's onPostExecute still ends
				// the refresh animation.
				if (AsyncTaskUtil
						.isAsyncTaskFinished(mGetStreetTrafficListTask)) {
					mPageNum = 1;
					mTrafficModelList.clear();
					mHandler.sendEmptyMessageDelayed(0, 300);
				}
			}
		});
	}

	private void parseTrafficData(String jsonString) {
		// Parses one page of the response. errorCode is stored first, so a non-numeric code throws
		// and leaves the previous value. On code "0" the total and title are read and each comment
		// is copied into a new TrafficModel appended to the list; the caller clears the list for
		// page 1.
		try {
			TrafficCommentModel model = JSONUtils.fromJson(jsonString,
					new TypeToken<TrafficCommentModel>() {
					});
			mErrorCode = Integer.parseInt(model.getErrorCode());
			if ("0".equals(model.getErrorCode())) {
				try {
				// A missing total keeps the previous mTotalNum instead of aborting the parse.
				mTotalNum = model.data.total;
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				this.mTitleView.setText(new StringBuilder().append(model.data.user_level_name).toString());
				if (model.data != null && model.data.comment_list != null) {

					for (int i = 0; i < model.data.comment_list.size(); i++) {
						TrafficCommentModel.Comment cm = model.data.comment_list
								.get(i);
						TrafficModel trafficModel = new TrafficModel();
						// A non-numeric audio length leaves the model's default seconds and the
						// rest of the comment is still copied.
						try {
						trafficModel.setAudio_second(Integer.parseInt(cm.getAudio_second()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						trafficModel.setId(cm.getId());
						trafficModel.setAudio(cm.getAudio_source());
						trafficModel.setXf_content(cm.getXf_content());
						trafficModel.setContent(cm.getContent());
						trafficModel.setStatus(cm.getStatus());
						trafficModel.setAvatar(cm.getSend_uid_avatar());
						trafficModel.setUser_name(cm.getSend_uid_name());
						trafficModel.setAdd_time(cm.getAdd_time());
						trafficModel.setImg1(cm.getImg1_source());
						trafficModel.setImg2(cm.getImg2_source());
						trafficModel.setImg3(cm.getImg3_source());
						trafficModel.setImg1_thumb(cm.getImg1_thumb());
						trafficModel.setImg2_thumb(cm.getImg2_thumb());
						trafficModel.setImg3_thumb(cm.getImg3_thumb());
						mTrafficModelList.add(trafficModel);
					}
					// Only a push launch with no model yet builds the header, from the report
					// fields in data; later pages find the model set and skip this.
					if(mTrafficModel==null&&getIntent().getStringExtra("push")!=null){
						mTrafficModel=new TrafficModel();
						mTrafficModel.setId(model.data.getId());
						mTrafficModel.setAudio(model.data.getAudio());
						try {
						mTrafficModel.setAudio_second(Integer.parseInt(model.data.getAudio_second()));
						} catch (Exception e) {
							e.printStackTrace();
						}
						mTrafficModel.setXf_content(model.data.getXf_content());
						mTrafficModel.setContent(model.data.getContent());
						mTrafficModel.setStatus(model.data.getStatus());
						mTrafficModel.setAvatar(model.data.getAvatar());
						mTrafficModel.setUser_name(model.data.getUser_name());
						mTrafficModel.setAdd_time(model.data.getAdd_time());
						mTrafficModel.setImg1(model.data.getImg1());
						mTrafficModel.setImg2(model.data.getImg2());
						mTrafficModel.setImg3(model.data.getImg3());
						initHeadView();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		// Back finishes; share posts a link to this report; comment opens the popup only when
		// isLogin() is true; any other click comes from a header photo.
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			String content="来听听我分享的语音路况（示例路况电台）";
			// The share text is cut so text plus link plus "..." fits 140 characters; for example,
			// a 50-character link limits the text to 87 characters before the "..." is added.
			if(content.length()>(140-(" http://traffic.example/m/traffic/detail/"+mTrafficModel.getId()).length()-3)){
				content=content.substring(0, 140-(" http://traffic.example/m/traffic/detail/"+mTrafficModel.getId()).length()-3)+"...";
			}
			try {
				UMShareUtil.getInstance().share("来听听我分享的语音路况", this," http://traffic.example/m/traffic/detail/"+mTrafficModel.getId(),content+" http://traffic.example/m/traffic/detail/"+mTrafficModel.getId(), UMShareUtil.ShareType.Other);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.comment_btn:
			if (isLogin()) {
				showPopWindow(this);
			} 
			break;

		default:
			// Builds the list of non-empty photo URLs and finds the tapped slot's place in it. If
			// img1 is empty and img2 and img3 are set, tapping tag 2 gives urls [img2, img3] and
			// index 1.
			if (v.getTag() instanceof Integer) { // 详情图片，tag 为图片位置
				ArrayList<String> urls = new ArrayList<String>();
				int index = 0;
				String[] slots = { mTrafficModel.getImg1(), mTrafficModel.getImg2(), mTrafficModel.getImg3() };
				for (int i = 0; i < slots.length; i++) {
					if (slots[i] != null && slots[i].length() > 0) {
						if (i == (Integer) v.getTag()) {
							index = urls.size();
						}
						urls.add(slots[i]);
					}
				}
				startActivity(new Intent(this, TrafficPhotoActivity.class).putExtra(TrafficPhotoActivity.Bundle_PICTURE_KEY, urls)
						.putExtra(TrafficPhotoActivity.BUDLE_PICTURE_INDEX, index));
			}
			break;
		}

	}

	private void showTip(String message) {
		// Null or empty messages show no toast.
		if (!TextUtils.isEmpty(message)) {
			Toast mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Both receivers are unregistered before super.onDestroy, and a stop broadcast ends any
		// playback this screen started.
		if (trafficDetailReceiver != null) {
			unregisterReceiver(trafficDetailReceiver);
		}
		if (pollingReceiver != null)
			unregisterReceiver(pollingReceiver);

		Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
		sendBroadcast(intent);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private String parseImgPath(Uri uri) {
		// A null URI gives a null path without asking ImageUtil.
		String path = null;
		if (uri != null)
			path = ImageUtil.getPath(mContext, uri);
		return path;
	}

	public void resetBitmap() {
		// Recycles every non-null bitmap in the shared Constant.roadMap and then empties it, so no
		// recycled bitmap remains in the map.
		for (String key : Constant.roadMap.keySet()) {
			if (Constant.roadMap.get(key) != null) {
				Constant.roadMap.get(key).recycle();
			}
		}
		Constant.roadMap.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		// Cancelled or failed results are ignored. For a camera shot, a data URI from the camera
		// is used if present; otherwise the MediaStore URI made before the launch is checked, and
		// an empty file means nothing was saved, so that row is deleted.
		super.onActivityResult(requestCode, resultCode, i);

		String url = null;
		if (resultCode == Activity.RESULT_OK) {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// A sample size of 16 decodes a gallery image at one sixteenth of its width and
			// height; only the gallery branch uses these options.
			opts.inSampleSize = 16;
			switch (requestCode) {
			case GET_IMAGE_FROM_CAMERA:
				boolean isValid = false;
				if (i != null && i.getData() != null) {
					LogUtill.i("upload image 111");
					mImageUri = i.getData();
					url = parseImgPath(i.getData());
					isValid = true;
				} else {
					LogUtill.i("upload image 222");
					try {
						String temp = parseImgPath(mImageUri);
						LogUtill.i("upload image temp=" + temp);
						if (!TextUtils.isEmpty(temp)) {
							File f = new File(temp);
							if (f.exists()) {
								if (f.length() == 0)
									getContentResolver().delete(mImageUri,
											null, null);
								else {
									url = temp;
									isValid = true;
								}
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

				// Only a photo that has a path and data is uploaded; the pending file path and the
				// shared bitmaps are cleared after that.
				if (isValid) {
					LogUtill.i("upload image local url:" + url);
					uploadImage(url);
					mFilePathString=null;
					resetBitmap();
				}
				break;
			case GET_IMAGE_FROM_FILE:
				// A gallery pick is only decoded into Constant.roadMap under "roadImage", after
				// the old bitmaps are recycled; nothing is uploaded here.
				if ((i != null) && (i.getData() != null)) {
					mImageUri = i.getData();
					try {
						InputStream imageStream = this.getContentResolver().openInputStream(
								mImageUri);
						Bitmap bitmap = BitmapFactory.decodeStream(
								imageStream, null, opts);
						try {
							if (imageStream != null) {
								imageStream.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
						resetBitmap();
						Constant.roadMap.put("roadImage", bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}

				break;
			}
		}
	}

	private void uploadImage(final String path) {
		// Without a URI the failure message is posted at once. Otherwise a cancellable dialog is
		// shown and a worker thread compresses the file in place, uploads it and posts success
		// with the returned URL or failure, since only the main thread may touch the views.
		if (mImageUri == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
		} else {
			mProgressDialog = ProgressDialog.show(this, null, "正在处理，请稍后...");
			mProgressDialog.setCancelable(true);
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					Bitmap bitmap = ImageUtil.getCompressImage(path, IMAGE_SIZE_WIDTH,IMAGE_SIZE_HEIGHT);
					FileUtil.saveImageFile(bitmap, path);
					
					// The name keeps the leading slash: "/dir/123.jpg" gives "/123.jpg".
					String filename = path.substring(path.lastIndexOf("/"));
					String result = RestService.uploadFile(filename, ""
							+ Constant.userId, "image", "traffic_comment", MD5HashUtil.sign(""
									+ Constant.userId), path);
					LogUtill.i("uploadImage result:" + result);
					// An empty reply, a non-zero errorCode or unparseable JSON all end in
					// UPLOAD_IMAGE_FAILED, so the dialog is always dismissed.
					if (result == null || "".equals(result)) {
						mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
						return;
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						if (errorcode == 0) {
							String imgurl = jsonObject.getJSONObject("data")
									.getString("url");
							Message msg = mUploadHandler
									.obtainMessage(UPLOAD_IMAGE_SUCCESS);
							msg.obj = imgurl;
							mUploadHandler.sendMessage(msg);
						} else {
							mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
					}
				}
			}).start();
		}
	}

	private void uploadAudio(final String path) {
		// Uploads the encoded mp3 on a worker thread like uploadImage. No dialog is opened here;
		// the one shown in onResult stays until mUploadHandler dismisses it.
		if (path == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
		} else {
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					
					String filename = path.substring(path.lastIndexOf("/"));
					String result = RestService.uploadFile(filename, ""
							+ Constant.userId, "audio", "traffic_comment", MD5HashUtil.sign(""
									+ Constant.userId), path);
					LogUtill.i("uploadAudio result:" + result);
					if (result == null || "".equals(result)) {
						mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
						return;
					}
					JSONObject jsonObject;
					try {
						jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						if (errorcode == 0) {
							String url = jsonObject.getJSONObject("data")
									.getString("url");
							Message msg = mUploadHandler
									.obtainMessage(UPLOAD_AUDIO_SUCCESS);
							msg.obj = url;
							mUploadHandler.sendMessage(msg);
						} else {
							mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
					}
				}
			}).start();
		}
	}

	private Handler mUploadHandler = new Handler() {
		// Runs on the main thread. Image success fills the next photo slot; audio success stores
		// the URL, enables the send look and submits at once when voice or text is present; each
		// failure dismisses the dialog and shows a toast, and audio failure also drops the clip.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMAGE_SUCCESS:
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				String imgurl = (String) msg.obj;
				setUploadImageBg(imgurl);
				break;
			case UPLOAD_IMAGE_FAILED:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("图片处理失败，请重试！");
				break;

			case UPLOAD_AUDIO_SUCCESS:
				if (mProgressDialog.isShowing())
					mProgressDialog.dismiss();
				voiceUrl = (String) msg.obj;
				voicePoint.setVisibility(View.VISIBLE);
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
				hideSoftInput(input);
				// Same rule as the send button: a comment needs voice or text; photos alone only
				// bring up the hint.
				if (isHasVoice || (content != null && !"".equals(content))
						|| isHasImg1) {
					if (isHasVoice || (content != null && !"".equals(content))) {
						isSubmitTraffic = true;
						SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
						submitTrafficTask.execute();
					} else if (!isHasVoice
							&& (content == null || "".equals(content))
							&& isHasImg1) {
						imgTip.setVisibility(View.VISIBLE);
					}
				}
				break;
			case UPLOAD_AUDIO_FAILED:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("音频处理失败，请重试！");
				resetAudio();
				break;
			}
		}
	};

	public void setUploadImageBg(String imgurl) {

		if (imgurl == null || "".equals(imgurl)||mImageUri==null) {
			return;
		}
		String localpath=parseImgPath(mImageUri);
		Bitmap bitmap = null;
		if(localpath!=null){
			bitmap = getBitmap(localpath);
			if(bitmap==null){
				LogUtill.i("getBitmap bitmap is null (path="+localpath+")");
			}
		}
		if (bitmap != null) {
			if (!isHasImg1) {
				imgUrl1 = imgurl;
				imagebtn1.setImageBitmap(bitmap);
				imagebtn1.setEnabled(false);
				imageDelete1.setVisibility(View.VISIBLE);
				isHasImg1 = true;
				imagebtn2.setVisibility(View.VISIBLE);
			} else if (!isHasImg2) {
				imgUrl2 = imgurl;
				imagebtn2.setImageBitmap(bitmap);
				imagebtn2.setEnabled(false);
				imageDelete2.setVisibility(View.VISIBLE);
				isHasImg2 = true;
				imagebtn3.setVisibility(View.VISIBLE);
			} else if (!isHasImg3) {
				imgUrl3 = imgurl;
				imagebtn3.setImageBitmap(bitmap);
				imagebtn3.setEnabled(false);
				imageDelete3.setVisibility(View.VISIBLE);
				isHasImg3 = true;
			}

			// Marks the camera tab with a dot while at least one photo is attached.
			if (isHasImg1 || isHasImg2 || isHasImg3) {
				cameraPoint.setVisibility(View.VISIBLE);
			}
		}
	}

	private Bitmap getBitmap(String url) {
		// Decodes a file in two passes: the first reads only the size, the second decodes with a
		// sample size so the result fits within 720 x 1280. A 3000 x 4000 photo is taller than
		// wide, so scale = ceil(4000/1280) = ceil(3.125) = 4, which gives about 750 x 1000.
		Bitmap bitmap = null;
		InputStream picStream = null;
		try {
			if (url == null || url.equals("")) {
				DialogHelper.showToast(this, "没有选择任何图片");
				return null;
			}

			picStream = new FileInputStream(url);
			// A file with nothing readable is rejected before decoding.
			if (picStream.available() == 0) {
				DialogHelper.showToast(this, "图片数据无效");
				return null;
			}

			int scale = 1;
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			// 从流里加载数据用BitmapFactory.decodeStream而不是BitmapFactory.decodeFile
			BitmapFactory.decodeStream(picStream, null, options);
			options.inJustDecodeBounds = false;

			// The bounds pass reports a negative size when the data is not an image format the
			// decoder knows.
			if (options.outWidth < 0 || options.outHeight < 0) {
				DialogHelper.showToast(getBaseContext(), "上传图片的类型必须是GIF,PNG,JPG格式");
				return null;
			}

			if (options.outWidth > IMAGE_SIZE_WIDTH
					|| options.outHeight > IMAGE_SIZE_HEIGHT) {
				// The longer side picks which limit to divide by, so landscape photos are scaled
				// by width and portrait photos by height.
				if (options.outWidth >= options.outHeight)
					scale = (int) Math.ceil(options.outWidth / (float)IMAGE_SIZE_WIDTH);
				else
					scale = (int) Math.ceil(options.outHeight
							/ (float)IMAGE_SIZE_HEIGHT);
			}
			options.inSampleSize = scale;

			// The bounds pass has consumed the stream, so the file is opened again for the real
			// decode.
			picStream.close();
			picStream = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(picStream, null, options);
		} catch (Exception e) {
			DialogHelper.showToast(this, "图片错误");
			LogUtill.e("载入图片出错 err:" + e.getMessage());
		} finally {
			// 关闭流
			if (picStream != null) {
				try {
					picStream.close();
				} catch (Exception e) {
					DialogHelper.showToast(this, e.getMessage());
				}
			}
		}

		return bitmap;
	}

	/** 采用定时任务，每隔一秒执行一次 */
	private Timer timer;
	/**
	 * Runs on the main thread. what 0 is a one-second tick from the recording timer; what 1
	 * carries the mp3 encoder's result in arg1, where 0 means success and leads to the audio
	 * upload.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			LogUtill.i("timeHandler msg.what:" + msg.what);
			switch (msg.what) {
			// 更新秒数
			case 0:
				voiceSeconds++;
				switch (catetype) {
				case 0:
					meTopTime.setText(voiceSeconds + "\"");
					break;
				}
				// The first tick comes 1 s after recording starts, so the 30th tick ends recording
				// at about 30 s: the clip is marked done and timed out, the idle look is restored,
				// and the recogniser and timer stop.
				if (voiceSeconds >= 30) {
					isTimeOut = true;
					isHasVoice = true;
					if (voiceSeconds != 0) {
						meTopTime.setVisibility(View.VISIBLE);
					}
					meTimeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_bg_notime));
					leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						timer.cancel();
					}
				}
				break;
			// 转码结果
			case 1:
				// A failed encode goes down the same path as a failed upload, so the dialog closes
				// and the clip is reset.
				int result = msg.arg1;
				if (result == 0) {
					LogUtill.i("转码成功！");
					uploadAudio(voicePath);
				} else {
					LogUtill.i("转码失败！");
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}

				break;
			default:
				break;
			}
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		// Re-reads and trims the input on each change; text or a clip turns the send button on and
		// hides the photo-only hint, otherwise the button looks disabled.
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			content = input.getText().toString().trim();
			if ((content != null && !"".equals(content)) || isHasVoice) {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
			} else {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_sendbutton_unenabled));
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};
	private Mp3EncodeThread mp3EncodeThread;

	private void showPopWindow(Context context) {
		// Inflates a new popup layout on each call, starting on the voice panel. Views must be
		// looked up before listeners are attached, so initPopView runs first. The dismiss listener
		// clears photo and audio state and releases the player, so the next popup starts empty.
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.traffic_upload_layout, null);
		isVoiceShow = true;
		isCameraShow = false;
		initPopView(view);
		initPopListener();
		playerManager = new MediaPlayerManager(this, playerHandler);
		// 获取录音、转码存储位置
		voicePath = Constant.AUDIO_DIR + "/iat.mp3";
		popWin = new PopupWindow(view, android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT, false);
		// A non-null background is what lets a popup close on an outside touch or the back key.
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(android.view.WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(android.widget.PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				hideSoftInput(input);
				resetImage();
				resetAudio();
				if (playerManager.isPlaying())
					playerManager.stop();
				playerManager.release();
				playerManager = null;
				popWin = null;
			}
		});
		if ((popWin != null) && !popWin.isShowing()) {
			popWin.showAtLocation(
					getWindow().getDecorView(),
					Gravity.CENTER, 0, 0);
		}
	}

	private void initPopView(View view) {
		// Looks up every popup view and sizes the three photo slots as equal squares: (screen
		// width - 30 dp) / 3, which is (1080 - 90) / 3 = 330 px on a 1080 px screen at density 3.
		popVoidView = view.findViewById(R.id.traffic_upload_voice_void);
		input = (EditText) view.findViewById(R.id.traffic_upload_input);
		voicebtn = (Button) view.findViewById(R.id.traffic_upload_voicebtn);
		voicePoint = view
				.findViewById(R.id.traffic_upload_voicebtn_point);
		textbtn = (Button) view.findViewById(R.id.traffic_text);

		camerabtn = (Button) view.findViewById(R.id.traffic_upload_camerabtn);
		cameraPoint = view
				.findViewById(R.id.traffic_upload_camerabtn_point);

		sendbtn = (Button) view.findViewById(R.id.traffic_upload_sendbtn);
		oprationLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_upload_opration_layout);
		textLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_text_layout);
		cameraLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_camera_layout);
		voiceLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_voice_layout);
		cameraLayout = (LinearLayout) view
				.findViewById(R.id.traffic_upload_camera_layout);
		meDelete = (ImageButton) view
				.findViewById(R.id.traffic_upload_voice_me_delete);
		meTopTip = (TextView) view
				.findViewById(R.id.traffic_upload_voice_me_tip);
		meTopTime = (TextView) view
				.findViewById(R.id.traffic_upload_voice_me_top_time);
		meTimeLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_upload_voice_me_layout);
		meVoicebtn = (ImageButton) view
				.findViewById(R.id.traffic_upload_voice_me_cbutton);
		leftVolume = view
				.findViewById(R.id.traffic_upload_voice_left_volume_view);
		rightVolume = view
				.findViewById(R.id.traffic_upload_voice_right_volume_view);
		voiceTip = (ImageView) view.findViewById(R.id.traffic_upload_voice_tip);
		imgTip = (ImageView) view.findViewById(R.id.traffic_upload_image_tip);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		int imgWidth = (screenWidth - DensityUtil.dip2px(this, 30)) / 3;
		imagebtn1 = (ImageView) view.findViewById(R.id.traffic_upload_image_img1);
		imagebtn1.getLayoutParams().width = imgWidth;
		imagebtn1.getLayoutParams().height = imgWidth;
		imageDelete1 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete1);
		imagebtn2 = (ImageView) view.findViewById(R.id.traffic_upload_image_img2);
		imagebtn2.getLayoutParams().width = imgWidth;
		imagebtn2.getLayoutParams().height = imgWidth;
		imageDelete2 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete2);
		imagebtn3 = (ImageView) view.findViewById(R.id.traffic_upload_image_img3);
		imagebtn3.getLayoutParams().width = imgWidth;
		imagebtn3.getLayoutParams().height = imgWidth;
		imageDelete3 = (ImageButton) view.findViewById(R.id.traffic_upload_image_delete3);
	}

	private void initPopListener() {
		// The record button gets a touch listener rather than a click listener because recording
		// lasts while it is held.
		input.addTextChangedListener(mTextWatcher);
		voicebtn.setOnClickListener(popOnClickListener);
		camerabtn.setOnClickListener(popOnClickListener);
		sendbtn.setOnClickListener(popOnClickListener);
		meDelete.setOnClickListener(popOnClickListener);
		meVoicebtn.setOnTouchListener(popOnTouchListener);
		imagebtn1.setOnClickListener(popOnClickListener);
		imageDelete1.setOnClickListener(popOnClickListener);
		imagebtn2.setOnClickListener(popOnClickListener);
		imageDelete2.setOnClickListener(popOnClickListener);
		imagebtn3.setOnClickListener(popOnClickListener);
		imageDelete3.setOnClickListener(popOnClickListener);

		popVoidView.setOnClickListener(popOnClickListener);
		textbtn.setOnClickListener(popOnClickListener);
	}

	private View.OnClickListener popOnClickListener = new View.OnClickListener() {
		// Handles the popup's controls: the empty area closes the popup; the text and voice
		// buttons share one toggle between voice panel and keyboard; the camera button toggles the
		// photo panel; the photo slots and delete buttons manage attachments; send submits.
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.traffic_upload_voice_void:
				hideSoftInput(input);
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				break;
			case R.id.traffic_text:
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.GONE);
				oprationLayout.setVisibility(View.VISIBLE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_camera_unpressed));

				// Typed text lights the voice tab's dot; the camera dot is cleared when no photo
				// is attached.
				if (content != null && !"".equals(content)) {
					voicePoint.setVisibility(View.VISIBLE);
					if (!isHasImg1 && !isHasImg2 && !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}

				// The first tap from the voice panel switches to the keyboard, the next tap
				// switches back, and the button image shows the other mode.
				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}
				break;
			case R.id.traffic_upload_voicebtn:
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				oprationLayout.setVisibility(View.GONE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_camera_unpressed));

				if (content != null && !"".equals(content)) {
					voicePoint.setVisibility(View.VISIBLE);
					if (!isHasImg1 && !isHasImg2 && !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}

				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_unpressed));
					voiceLayout.setVisibility(View.GONE);
					voiceTip.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isVoiceShow = true;
					voiceLayout.setVisibility(View.VISIBLE);
					voiceTip.setVisibility(View.VISIBLE);
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					voicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}
				break;
			case R.id.traffic_upload_camerabtn:
				isVoiceShow = false;
				voiceLayout.setVisibility(View.GONE);
				textLayout.setVisibility(View.VISIBLE);
				voiceTip.setVisibility(View.GONE);
				voicebtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_unpressed));

				// Typed text lights the camera dot here, and the voice dot is cleared when no clip
				// exists.
				if (content != null && !"".equals(content)) {
					cameraPoint.setVisibility(View.VISIBLE);
					if (!isHasVoice) {
						voicePoint.setVisibility(View.GONE);
					}
				}

				textLayout.setVisibility(View.GONE);
				// The camera panel and the keyboard swap places; the button shows a keyboard image
				// while the photo panel is open.
				if (isCameraShow) {
					isCameraShow = false;
					camerabtn.setBackgroundDrawable(getResources()
							.getDrawable(
									R.drawable.traffic_upload_camera_unpressed));
					cameraLayout.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isCameraShow = true;
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					cameraLayout.setVisibility(View.VISIBLE);
					camerabtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_keyboard));
				}

				break;
			case R.id.traffic_upload_voice_me_delete:
				// Deleting does nothing without a clip; playback is stopped before the clip state
				// is cleared.
				if (isHasVoice) {
					stop();
					resetAudio();
				}
				break;
			case R.id.traffic_upload_image_img1:
			case R.id.traffic_upload_image_img2:
			case R.id.traffic_upload_image_img3:
				// Only an empty slot can be tapped, since filled slots are disabled. Each tap gets
				// a new timestamped file name and a new MediaStore URI, which onActivityResult
				// falls back on if the camera returns no data.
				mFilePathString = Constant.DOWNLOAD_DIR + "/" + System.currentTimeMillis() + ".jpg";
				try {
					Uri captureUri = captureImage(TrafficDetailNewActivity.this,
							GET_IMAGE_FROM_CAMERA, mFilePathString,
							"Image capture by camera for "
									+ getString(R.string.app_name));
					if (captureUri != null)
						mImageUri = captureUri;
				} catch (Exception e) {
					Toast.makeText(TrafficDetailNewActivity.this,
							"存储打开失败，请确认SD卡是否安装正确", Toast.LENGTH_LONG)
							.show();
				}
				break;
			case R.id.traffic_upload_image_delete1:
				// Deleting slot 1 shifts the later photos left. With all three filled: 1 gets 2, 2
				// gets 3, and 3 is cleared. With two filled: 1 gets 2, 2 is cleared and 3 is
				// hidden. With only one: slot 1 is cleared, slot 2 is hidden and the camera dot
				// goes off.
				Drawable noimagedrawable = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(noimagedrawable);
				if (isHasImg2) {
					Bitmap bitmap = convertDrawable2BitmapSimple(imagebtn2
							.getDrawable());
					imagebtn1.setImageBitmap(bitmap);
					imgUrl1 = imgUrl2;
					if (isHasImg3) {
						imgUrl2 = imgUrl3;
						imgUrl3 = null;

						Bitmap bitmap2 = convertDrawable2BitmapSimple(imagebtn3
								.getDrawable());
						imagebtn2.setImageBitmap(bitmap2);
						isHasImg3 = false;
						imagebtn3.setImageBitmap(noimagebitmap);
						imagebtn3.setEnabled(true);
						imageDelete3.setVisibility(View.GONE);
					} else {
						isHasImg2 = false;
						imgUrl2 = null;
						imagebtn2.setImageBitmap(noimagebitmap);
						imagebtn2.setEnabled(true);

						imageDelete2.setVisibility(View.GONE);
						imagebtn3.setVisibility(View.GONE);
					}
				} else {
					isHasImg1 = false;
					imgUrl1 = null;

					imagebtn1.setImageBitmap(noimagebitmap);
					imagebtn1.setEnabled(true);
					imageDelete1.setVisibility(View.GONE);
					imagebtn2.setVisibility(View.GONE);

					cameraPoint.setVisibility(View.GONE);
				}

				break;

			case R.id.traffic_upload_image_delete2:
				// Deleting slot 2 moves photo 3 into it when present; otherwise slot 2 is cleared
				// and slot 3 is hidden again.
				Drawable noimagedrawable2 = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap2 = convertDrawable2BitmapSimple(noimagedrawable2);
				if (isHasImg3) {
					imgUrl2 = imgUrl3;
					imgUrl3 = null;
					Bitmap bitmap = convertDrawable2BitmapSimple(imagebtn3
							.getDrawable());
					imagebtn2.setImageBitmap(bitmap);
					isHasImg3 = false;
					imagebtn3.setImageBitmap(noimagebitmap2);
					imagebtn3.setEnabled(true);
					imageDelete3.setVisibility(View.GONE);
				} else {
					isHasImg2 = false;
					imgUrl2 = null;
					imagebtn2.setImageBitmap(noimagebitmap2);
					imagebtn2.setEnabled(true);
					imageDelete2.setVisibility(View.GONE);
					imagebtn3.setVisibility(View.GONE);
				}
				break;

			case R.id.traffic_upload_image_delete3:
				// The last slot has nothing after it to shift, so it is only cleared and
				// re-enabled.
				Drawable noimagedrawable3 = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap3 = convertDrawable2BitmapSimple(noimagedrawable3);
				isHasImg3 = false;
				imgUrl3 = null;
				imagebtn3.setImageBitmap(noimagebitmap3);
				imagebtn3.setEnabled(true);
				imageDelete3.setVisibility(View.GONE);
				break;

			case R.id.traffic_upload_sendbtn:
				hideSoftInput(input);

				// A comment needs voice or text; with only photos the hint is shown and nothing is
				// sent.
				if (isHasVoice || (content != null && !"".equals(content))
						|| isHasImg1) {
					if (isHasVoice || (content != null && !"".equals(content))) {
						isSubmitTraffic = true;
						SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
						submitTrafficTask.execute();
					} else if (!isHasVoice
							&& (content == null || "".equals(content))
							&& isHasImg1) {
						imgTip.setVisibility(View.VISIBLE);
					}
				}
				break;

			}
		}
	};

	private View.OnTouchListener popOnTouchListener=new View.OnTouchListener(){
		
		@Override
		public boolean onTouch(View v, MotionEvent mevent) {
			switch(v.getId()){
			case R.id.traffic_upload_voice_me_cbutton:
			if (!SystemUtil.checkNetworkConnectionState(TrafficDetailNewActivity.this)) {
				StaticMethod.showToastShort(TrafficDetailNewActivity.this,"网络不可用，不能进行上传");
				break;
			}
			if(mevent.getAction()==MotionEvent.ACTION_DOWN){
				// dtime starts at 0, so the first press yields the current epoch time in ms and
				// always passes the 500 ms check.
				dtime = (System.currentTimeMillis() - dtime);
				if (!isHasVoice) {
					if (dtime > 500) {
						catetype = 0;
						isTimeOut = false;

						
						meTopTime.setText("0\"");
						meTopTime.setVisibility(View.VISIBLE);
						meTopTip.setVisibility(View.INVISIBLE);
						meDelete.setVisibility(View.INVISIBLE);
						if (iatRecognizer == null) {
							// 初始化识别对象
							initIatRecognizer();
						}
						// 开始说话
						iatRecognizer.startListening(recognizerListener);
						startTimer();
					}
				
				}
			}else if(mevent.getAction()==MotionEvent.ACTION_UP){
				dtime = System.currentTimeMillis();
				// After the 30 second limit has already stopped recording, releasing the button
				// clears that flag instead of stopping again.
				if(isTimeOut){
					isTimeOut=false;
				}else{
					// A release over a still-running recording marks the clip done and stops the
					// recogniser and timer; a release while a clip already exists only clears
					// isHasVoice.
					if(!isHasVoice){
						isHasVoice=true;
						if (voiceSeconds != 0) {
							meTopTime.setVisibility(View.VISIBLE);
						}
						meTimeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_bg_notime));
						leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
						rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
						if (iatRecognizer.isListening()) {
							iatRecognizer.stopListening();
							timer.cancel();
						}
					}else{
						isHasVoice=false;
					}
				}
			}
		}
			return false;
		}
	};
	
	/** 启动录音计时，每秒一次 */
	private void startTimer() {
		// The first tick fires after 1 s and then every 1 s; the task runs on the timer's own
		// thread, so it only posts to timeHandler. A new Timer is made for each recording because
		// a cancelled Timer cannot be reused.
		timer = new Timer();

		TimerTask timeTask = new TimerTask() {
			@Override
			public void run() {
				timeHandler.sendEmptyMessage(0);
			}
		};
		timer.schedule(timeTask, 1000, 1000);
	}

	private Uri captureImage(Activity activity, int requestCode,
			String fileName, String desc) throws Exception {

		// Adds an empty MediaStore image row to get a URI, and passes it as EXTRA_OUTPUT so the
		// camera saves the full-size photo there; the URI is returned so onActivityResult can find
		// the file when the result carries no data.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, desc);
		Uri imageUri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, requestCode);
		return imageUri;
	}

	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		// Hiding is asked for only while an input method is active.
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	private void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}

	/**
	 * Returns the bitmap behind a BitmapDrawable without copying it; any other drawable type
	 * throws ClassCastException at the cast.
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
		BitmapDrawable bd = (BitmapDrawable) drawable;
		return bd.getBitmap();
	}

	private void play() {
		playerHandler.sendEmptyMessage(1001);
	}

	/**
	 * A stop message is sent only while the preview is playing.
	 */
	private void stop() {
		if (playerManager.isPlaying())
			playerHandler
					.sendEmptyMessage(1002);
	}

	private Handler playerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LogUtill.i("playerHandler msg.what:" + msg.what);
			switch (msg.what) {
			case 1001:
				playerManager.play(voicePath, catetype);
				break;

			case 1002:
				playerManager.stop();
				break;

			case MediaPlayerManager.MSG_COMPLETED:
				int type = msg.arg1;
				switch (type) {
				case 0:
					isPlayVoice = false;
					meVoicebtn.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.traffic_upload_voice_play));
					break;
				}
				break;
			}
		}
	};

	/** 初始化识别对象 */
	private void initIatRecognizer() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		iatRecognizer = SpeechRecognizer.createRecognizer(this);

		// Dictation settings for the recogniser: 16000 Hz sampling, a 60 s limit on speech, 3 s of
		// trailing silence to end input, and the raw audio kept as iat.pcm in the audio folder.
		String engine = "iat";
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", engine);

		if ("rate16k".equals("rate8k")) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
		iatRecognizer.setParameter("speech_timeout", "60000");
		iatRecognizer.setParameter("vad_eos", "3000");
		iatRecognizer.setParameter("asr_audio_path", Constant.AUDIO_DIR
				+ "/iat.pcm");
	}

	private void resetImage() {
		// Called from the dismiss listener; text and photo flags and URLs are cleared, and the
		// photo views need no reset because the next popup inflates new ones.
		content = "";
		isHasImg1 = false;
		isHasImg2 = false;
		isHasImg3 = false;
		imgUrl1 = "";
		imgUrl2 = "";
		imgUrl3 = "";

		cameraPoint.setVisibility(View.GONE);
	}

	private void resetAudio() {
		// Drops the clip: the timer stops, the send button looks disabled unless text remains, and
		// the voice text, URL, seconds and dot are cleared before the recording widget is reset.
		if (timer != null)
			timer.cancel();
		if (content == null || "".equals(content))
			sendbtn.setBackgroundDrawable(getResources()
					.getDrawable(R.drawable.traffic_upload_sendbutton_unenabled));
		isHasVoice = false;
		isPlayVoice = false;
		voiceStr = "";
		voiceUrl = null;
		catetype = 0;
		voiceSeconds = 0;
		voicePoint.setVisibility(View.GONE);
		resetMeVoice();
	}

	private void resetMeVoice() {
		// Puts the recording widget back to idle: counter "0"" hidden, tip shown, delete hidden,
		// no timed background, and the mic image.
		meTopTime.setText("0\"");
		meTopTime.setVisibility(View.INVISIBLE);
		meTopTip.setVisibility(View.VISIBLE);
		meDelete.setVisibility(View.INVISIBLE);
		meTimeLayout.setBackgroundDrawable(null);
		meVoicebtn.setEnabled(true);
		meVoicebtn.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.traffic_upload_voice_mic_selector));
		leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
		rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
	}

	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onVolumeChanged(int volume) {
			LogUtill.i("recognizerListener onVolumeChanged volume:" + volume);
			if (volume <= 0) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_left_volume));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_right_volume));
			} else if (volume > 0 && volume < 7) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_left_volume1));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_right_volume1));
			} else if (volume >= 7 && volume < 14) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_left_volume2));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_right_volume2));
			} else if (volume >= 14 && volume < 21) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_left_volume3));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_right_volume3));
			} else {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_left_volume4));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.traffic_upload_voice_right_volume4));
			}
		}

		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Partial results are appended in order; on the last one recording stops, and a long
			// enough clip is encoded to mp3 with a dialog shown until upload ends.
			String text = IflyJsonParser.parseIatResult(results.getResultString());
			voiceStr += text;
			if (isLast) {
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				timer.cancel();

				// voiceSeconds counts whole timer ticks, so a press shorter than about 2 s gives 1
				// or 0 and is rejected as too short.
				if (voiceSeconds <= 1) {
					showTip("录音时间太短！");
					resetAudio();
				} else {
					mProgressDialog = ProgressDialog.show(
							TrafficDetailNewActivity.this, null, "正在处理，请稍后...");
					mProgressDialog.setCancelable(true);
					mp3EncodeThread = new Mp3EncodeThread(timeHandler);
					mp3EncodeThread.start();
				}
			}
		}

		@Override
		public void onError(SpeechError err) {
			// Any recognizer error resets the clip and sets isTimeOut, so the next release only
			// clears that flag.
			showTip("你好像没有说话哦！");
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
			isTimeOut=true;
			resetAudio();
		}

		@Override
		public void onEndOfSpeech() {
		}

		@Override
		public void onBeginOfSpeech() {
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};

	/**
	 * Sends the comment for the header report: photo URLs, voice URL, seconds, recognised text and
	 * typed text. On errorCode 0 it closes the popup, which resets its state, plays a confirmation
	 * sound and reloads page 1; other codes show errorMsg.
	 */
	class SubmitTrafficTask extends AsyncTask<String, Integer, String> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficDetailNewActivity.this, "",
						"正在上传，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				// Photo URLs left unset are null or "" depending on whether resetImage has run;
				// both are passed as they are.
				responseString = RestService.TrafficComment(
						mTrafficModel.getId(), imgUrl1, imgUrl2,
						imgUrl3, voiceUrl, "" + voiceSeconds, voiceStr,
						content);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
					StaticMethod.showToastShort(TrafficDetailNewActivity.this,backCode.getValue());
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						String errorMsg = jsonObject.getString("errorMsg");
						if (errorcode == 0) {
							StaticMethod.showToastShort(TrafficDetailNewActivity.this,"提交成功！");
							if (popWin != null && popWin.isShowing()) {
								popWin.dismiss();
								popWin = null;
							}
							
							// A new player per success is prepared asynchronously, started once
							// ready and released when the sound ends, so nothing has to keep a
							// reference to it.
							final MediaPlayer mediaPlayer = new MediaPlayer();
							mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
							try {
								AssetFileDescriptor fileDescriptor = getApplicationContext().getAssets().openFd("comment_success.mp3");
								mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(),fileDescriptor.getStartOffset(),fileDescriptor.getLength());
								fileDescriptor.close();
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
							}  catch (IllegalStateException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							mediaPlayer.prepareAsync();  
							mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
								@Override
								public void onPrepared(MediaPlayer mp) {
									mediaPlayer.start();  
								}
								
							});

							mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
							{
								@Override
								public void onCompletion(MediaPlayer mp) {
									mediaPlayer.release();
								}
							});
							// Reloading from page 1 shows the new comment; the list is cleared
							// because parsing only appends.
							mPageNum = 1;
							mTrafficModelList.clear();
							mHandler.sendEmptyMessageDelayed(0, 300);
						} else {
							StaticMethod.showToastShort(TrafficDetailNewActivity.this,errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		}
	}

	/**
	 * When the player reports a stop or completion for an item in this list, that item's play flag
	 * is cleared and the rows are redrawn; a start needs no change here.
	 */
	private class PollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.prilerex.sztv.PLAYER_STATE_COMPLETED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null)
						mmodel.setPlay(false);
					if (mTrafficAdapter != null)
						mTrafficAdapter.notifyDataSetChanged();
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STOPED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null)
						mmodel.setPlay(false);
					if (mTrafficAdapter != null)
						mTrafficAdapter.notifyDataSetChanged();
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STARTED"
					.equals(action)) {

			}

		}

	}

	private GetStreetTrafficListTask mGetStreetTrafficListTask;
	/**
	 * The single entry point for loading a page. Playback is stopped first because the rows it
	 * plays may be replaced, and a new task is made each time since an AsyncTask can run only
	 * once.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
				mContext.sendBroadcast(intent);
				mGetStreetTrafficListTask = new GetStreetTrafficListTask();
				mGetStreetTrafficListTask.execute();
				break;
			}
		};
	};

	/**
	 * 获取路况播报列表
	 */
	class GetStreetTrafficListTask extends AsyncTask<String, Integer, String> {

		/**
		 * Fetches page mPageNum of comments for newsId if set, otherwise for the header report's
		 * id, then updates the list, the no-data view, the footer and the page number.
		 */
		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficDetailNewActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				if(newsId!=null){
					responseString = RestService.getTrafficInfo(newsId+"", mPageNum + "");
				}else{
					responseString = RestService.getTrafficInfo(mTrafficModel.getId()+"", mPageNum + "");
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				if (mNeedDialog && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				// Ends the pull-to-refresh animation whatever the outcome, so a refresh never
				// stays spinning.
				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// An empty reply is a network failure; error code 4 stays a success that shows the
				// no-data view; any other non-zero code is a data error; code 0 with an empty list
				// shows the no-data view and drops the footer.
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData(result);
					if (mErrorCode != 0) {
						if (mErrorCode != 4)
							backCode = Constant.NetworkFeedback.DATA_ERROR;
					} else if (mTrafficModelList != null
							&& mTrafficModelList.size() == 0) {
						backCode = Constant.NetworkFeedback.NO_DATA;
						mNoDataLayout.setVisibility(View.VISIBLE);
						// 移除Foot
						if (mListView.getFooterViewsCount() != 0) {
							mListView.removeFooterView(mFootView);
						}
					}
				}

				switch (backCode) {
				case SUCCESS:
					if (mErrorCode == 4) {
						mNoDataLayout.setVisibility(View.VISIBLE);
					} else {
						mNoDataLayout.setVisibility(View.GONE);
						// The footer stays while fewer than the total are loaded: with 25 total it
						// remains after pages 1 and 2 and is removed once page 3 brings the count
						// to 25.
						if (mTrafficModelList.size() == mTotalNum) {
							// 移除Foot
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);
							}
						} else {
							// 添加Foot
							if (mListView.getFooterViewsCount() == 0) {
								mListView.addFooterView(mFootView);
							}
						}
					}
					break;
				default:
					if (mListView.getFooterViewsCount() != 0) {
						mListView.removeFooterView(mFootView);
					}
					// 把页码还原
					if (mPageNum != 1)
						mPageNum--;
					break;
				}
			}
			// The adapter is notified even for a cancelled task, so rows already cleared by a
			// refresh disappear from the screen.
			mTrafficAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Keeps the header's play animation in step with the player: any completion stops it, a stop
	 * only when it carries the header report's id, and nothing happens when the header was never
	 * built.
	 */
	private class TrafficDetailReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent data) {
			String action = data.getAction();
			if ("com.prilerex.sztv.PLAYER_STATE_COMPLETED"
					.equals(action)) {
				if(progress!=null){
					AnimationDrawable AniDraw = (AnimationDrawable) progress
							.getBackground();
					AniDraw.stop();
					AniDraw.selectDrawable(0);
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STOPED"
					.equals(action)) {
				TrafficModel model = (TrafficModel) data
						.getSerializableExtra("TrafficModel");
				if(model != null && model.getId().equals(mTrafficModel.getId())){
					if(progress!=null){
						AnimationDrawable AniDraw = (AnimationDrawable) progress
								.getBackground();
						AniDraw.stop();
						AniDraw.selectDrawable(0);
					}
				}
			} else if ("com.prilerex.sztv.PLAYER_STATE_STARTED"
					.equals(action)) {
				
			}
			
		}
		
	}

}
