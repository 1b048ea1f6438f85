/*
 * Runs the road-traffic screen: it fetches traffic reports near the current position for the
 * chosen categories, shows them as a list or as map markers, switches the drive-along broadcast
 * services on and off, and hosts a popup for composing a report with text, up to three photos and
 * one voice take. A LocationClient fix starts GetTrafficListTask, whose JSON is parsed into
 * mTrafficModelList, drawn by initOverlay and shown through TrafficAdapter. PollingThread asks
 * every 30 seconds for items newer than last_id and raises an unread banner through a broadcast to
 * its own PollingReceiver. Photo and audio uploads run on worker threads and report back through
 * mUploadHandler; a send requests a fresh fix, and that fix's callback runs SubmitTrafficTask with
 * the stored URLs, text and address.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.LocationData;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationOverlay;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.mp3encode.Mp3EncodeThread;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.traffic.adapter.TrafficAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.traffic.util.MediaPlayerManager;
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
import com.prilerex.sztv.util.Util;
import com.prilerex.sztv.util.widget.MyDragListener;
import com.prilerex.sztv.util.widget.MyDragView;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路况语音页面：地图/列表展示路况、随车播报及路况上传
 */
public class TrafficVoiceActivity extends MapActivity implements
		View.OnClickListener {

	/**
	 * Broadcast action registered in registerReceiver; PollingReceiver reads its lat and lng
	 * extras, which default to 0 when absent, and an optional address extra, then recentres the
	 * map and the location marker.
	 */
	public static final String ACTION_POLLING_MAP = "com.prilerex.sztv.ACTION_POLLING_MAP";

	/**
	 * Broadcast action that makes PollingReceiver call stopMedia and then resetNavigationBG. It is
	 * ignored while the activity is finishing.
	 */
	public static final String ACTION_STOP_MEDIA = "com.prilerex.sztv.ACTION_STOP_MEDIA_PLAY";

	/**
	 * Broadcast action that stops only PollingService through stopPollingService. Unlike
	 * ACTION_STOP_MEDIA, it sends no STOP_PLAY broadcast.
	 */
	public static final String ACTION_STOP_POLLING_PLAY = "com.prilerex.sztv.ACTION_STOP_POLLING_PLAY";

	/**
	 * Bounds that getBitmap scales preview bitmaps down to. uploadImage passes the same 720 and
	 * 1280 as literals to ImageUtil.getCompressImage.
	 */
	private static final int IMAGE_SIZE_WIDTH = 720;

	private static final int IMAGE_SIZE_HEIGHT = 1280;

	/**
	 * Marker icons indexed by a report's category minus one, so category 1 takes the first icon
	 * and 7 the last. The order matches the preference keys onResume maps to category ids 1 to 7.
	 * initOverlay gives any category outside 1..7 traffic_map_icon_other.
	 */
	private static final int[] ICONS = { R.drawable.traffic_map_icon_changtong,
			R.drawable.traffic_map_icon_shigu, R.drawable.traffic_map_icon_yongdu,
			R.drawable.traffic_map_icon_guanzhi, R.drawable.traffic_map_icon_shigong,
			R.drawable.traffic_map_icon_luzhang, R.drawable.traffic_map_icon_yujing };

	/**
	 * 文本编辑框的布局
	 */
	private RelativeLayout textLayout;
	
	/**
	 * 图片操作按钮的布局
	 */
	private LinearLayout cameraLayout;
	
	/**
	 * 语音布局
	 */
	private LinearLayout voiceLayout;
	
	/**
	 * 语音的提示图片
	 */
	private ImageView voiceTip;
	
	/**
	 * 图片的提示图标
	 */
	private ImageView imgTip;
	
	/**
	 * 语音的文本提示
	 */
	private TextView meTopTip;
	
	/**
	 * 显示语音的布局
	 */
	private RelativeLayout meTimeLayout;
	
	/**
	 * 点击此按钮，开始录音
	 */
	private ImageButton meVoicebtn;
	
	/**
	 * 删除语音
	 */
	private ImageButton meDelete;
	
	/**
	 * 左侧音量指示
	 */
	private View leftVolume;
	/**
	 * 右侧音量指示
	 */
	private View rightVolume;
	
	/**
	 * 语音时间
	 */
	private TextView meTopTime;
	
	/**
	 * 上传路况的popwindow
	 */
	private PopupWindow popWin;

	/**
	 * 语音/键盘 选择
	 */
	private Button voicebtn;
	/**
	 * 语音按钮上的标记点
	 */
	private View voicePoint;
	
	/**
	 * Text button in the upload popup. Its click runs the same keyboard/voice toggle as voicebtn,
	 * but it hides textLayout and shows oprationLayout, where voicebtn does the opposite.
	 */
	private Button textbtn;
	
	/**
	 * 拍照/键盘 选择
	 */
	private Button camerabtn;
	/**
	 * 拍照的气泡标记
	 */
	private View cameraPoint;
	/**
	 * 发送按钮
	 */
	private Button sendbtn;

	/**
	 * 点击空白处关闭popwindow
	 */
	private View popVoidView;

	/**
	 * 上传图片1
	 */
	private ImageView imagebtn1;
	/**
	 * 上传图片1的删除按钮
	 */
	private ImageButton imageDelete1;

	/**
	 * 上传图片2
	 */
	private ImageView imagebtn2;
	/**
	 * 上传图片2的删除按钮
	 */
	private ImageButton imageDelete2;

	/**
	 * 上传图片3
	 */
	private ImageView imagebtn3;
	/**
	 * 上传图片3的删除按钮
	 */
	private ImageButton imageDelete3;
	/**
	 * 操作按钮布局
	 */
	private RelativeLayout oprationLayout;

	/**
	 * 上传后语音的url
	 */
	private String voiceUrl;

	/**
	 * 图片命名的路径
	 */
	private String mFilePathString;

	/**
	 * URI of the most recent photo. captureImage sets it before the camera opens, and the camera
	 * result's data URI replaces it when one is returned. uploadImage reports failure when it is
	 * null, and setUploadImageBg resolves its local path to draw the thumbnail.
	 */
	private Uri mImageUri;

	/**
	 * Request codes for startActivityForResult. onActivityResult has branches only for
	 * GET_IMAGE_FROM_CAMERA and GET_IMAGE_FROM_FILE.
	 */
	private final int GET_IMAGE_FROM_CAMERA = 1;
	private final int GET_IMAGE_FROM_FILE = 2;
	private final int GET_VIDEO_FROM_CAMERA = 3;
	private final int GET_VIDEO_FROM_FILE = 4;
	/**
	 * Message codes for mUploadHandler. The worker threads in uploadImage and uploadAudio post
	 * them so the dialog and UI updates run on the main thread.
	 */
	private final int UPLOAD_IMAGE_SUCCESS = 22;
	/**
	 * mHandler's only message code. Refresh and the unread banner post it with a 300 ms delay to
	 * ask for a new location fix, whose callback then reloads the list.
	 */
	private final int GET_RESET_LOCATION = 100;
	private final int UPLOAD_IMAGE_FAILED = 23;

	private final int UPLOAD_AUDIO_SUCCESS = 41;
	private final int UPLOAD_AUDIO_FAILED = 42;

	/**
	 * Server errorCode from the last parseTrafficData or parseTrafficData2 call. The calling
	 * onPostExecute reads it right afterwards. If parsing throws before the code is read, it keeps
	 * its previous value.
	 */
	private int mErrorCode;
	private Context mContext;
	private Button mBackButton;
	private Button mChangeModeButton;
	private MyDragView dragview;
	private Button mDecreaseButton;
	private Button mIncreaseButton;
	private TextView un_read_count_text;
	private TextView need_textview;
	private Button mloactionButton;
	private RelativeLayout mListLayout;
	private LinearLayout mNoDataLayout;
	private RelativeLayout mMapLayout;
	private PullToRefreshListView mPullToRefreshListView;
	private ListView mListView;
	private RelativeLayout mChatTipLayout;
	private ScrollTextView mChatTipView;
	private Button mSearchButton;
	private TrafficAdapter mTrafficAdapter;
	private List<TrafficModel> mTrafficModelList;
	private View mFootView;
	private Button mPlayBtn;
	private Button mUploadBtn;

	/**
	 * 公告view
	 */
	private View head_ad;

	/**
	 * 公告
	 */
	private ScrollTextView head_ad_text;

	/**
	 * 地图上弹出的泡泡View
	 */
	private View mPopView;
	/**
	 * 地图上弹出的泡泡内容
	 */
	private TextView mPopViewContent;
	/**
	 * 播放按钮
	 */
	private Button mPopPlayButton;

	/**
	 * When true, GetTrafficListTask and SubmitTrafficTask show a blocking progress dialog. Both
	 * tasks clear it when they dismiss that dialog. So a submit shows a dialog only if no list
	 * load has cleared the flag since it was last set.
	 */
	private boolean mNeedDialog;

	private GetTrafficListTask mGetTrafficListTask;

	/**
	 * Last non-empty address from a location fix or an ACTION_POLLING_MAP broadcast.
	 * SubmitTrafficTask sends it, and it stays null until one of those supplies a value.
	 */
	private String address;

	/**
	 * One Toast reused by showTip, so a new tip replaces the text of the visible one instead of
	 * queueing another. onStop cancels it.
	 */
	private Toast mToast;

	private SpeechRecognizer iatRecognizer;

	private MediaPlayerManager playerManager;

	private Mp3EncodeThread mp3EncodeThread;

	private ProgressDialog mProgressDialog;

	private PollingReceiver pollingReceiver;

	private SharedPreferences share;

	/**
	 * True when the map layout is shown, false for the list. findView sets it to false, so the
	 * screen opens in list mode, and the title-bar right button flips it.
	 */
	private boolean isShowMap = true;

	private PopupOverlay pop = null; // 弹出泡泡图层，浏览地图时的点击弹出泡泡

	// 定位相关
	private double mLongitude = 120.591546; // 经度
	/**
	 * Default centre until the first fix arrives. GeoPoint takes microdegrees, so findView passes
	 * (int) (31.306656 * 1E6) = 31306656. getAddrResult restores these same values when it gets no
	 * address result.
	 */
	private double mLatitude = 31.306656; // 纬度

	/**
	 * The markers overlay. initOverlay rebuilds it on every list load, and because items are added
	 * in list order, Overlay.onTap can map a tap index straight into mTrafficModelList.
	 */
	private Overlay mOverlay = null;

	/**
	 * Comma-separated category ids for list queries, rebuilt from preferences on each onResume. An
	 * empty string means every category is switched off.
	 */
	private String cate = "";

	/**
	 * Server value check_chat_open. When it equals 1, taps on the announcement views open no page;
	 * -1 is the value before any load.
	 */
	private int chatflag = -1;

	private String chatUrl = "";

	/**
	 * True while drive-along broadcast is on. It is set after the services start and cleared by
	 * stopMedia and stopPollingService. resetNavigationBG picks the play button image from it, and
	 * the play and upload buttons branch on it.
	 */
	private boolean isAutoPlayByCar = false;

	/**
	 * Set by setPlayItemFlag. When true, pull-to-refresh and the unread banner first broadcast
	 * STOP_PLAY and clear it.
	 */
	private boolean isPlayItem = false;

	/**
	 * Mirrors whether map scroll gestures are on. While it is false, during drive-along mode,
	 * dragview covers the map, marker taps do nothing and onMoveFinish starts no fetch.
	 */
	private boolean isCanDragMap = false;

	/**
	 * Becomes true after the first GetTrafficListTask finishes, even if cancelled. Until then the
	 * play and upload buttons do nothing.
	 */
	private boolean isGetDataEnd = false;

	/**
	 * Baseline max_id that PollingThread's requests send so the server counts only newer reports.
	 * The first successful load sets it, and a tap on the unread banner advances it to
	 * new_last_id.
	 */
	private String last_id = "";

	/**
	 * max_id from each load after the first. It only takes effect when the user taps the unread
	 * banner.
	 */
	private String new_last_id = "";

	/**
	 * Lets getAddrResult animate to the geocoded point only once per resume. onResume resets it to
	 * 0, and getAddrResult sets it to 1 after moving the map.
	 */
	private int MAPTAG = 0;

	/**
	 * Created on the main thread, so handleMessage runs there. Callers post GET_RESET_LOCATION
	 * with a 300 ms delay instead of asking for a fix directly.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_RESET_LOCATION:
				mLocationFlag = true;
				mLocClient.requestLocation();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Loop flag for PollingThread. onDestroy clears it, and the thread exits after its current
	 * 30-second sleep ends.
	 */
	private boolean isRun = true;

	private String check_chat_url_title = "";

	private String check_chat_url_content = "";

	/**
	 * Receives upload results from worker threads on the main thread. Each case dismisses
	 * mProgressDialog first, the dialog that uploadImage or onResult showed before the work began.
	 */
	private Handler mUploadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPLOAD_IMAGE_SUCCESS:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				String imgurl = (String)msg.obj;
				setUploadImageBg(imgurl);
				break;

			case UPLOAD_IMAGE_FAILED:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				showTip("图片处理失败，请重试！");
				break;

			// After the audio URL arrives, the send check from the send button runs again.
			// isHasVoice is set when the finger lifts, before recognition finishes, so a voice
			// take normally starts submission here as soon as its upload succeeds.
			case UPLOAD_AUDIO_SUCCESS:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				voiceUrl = (String)msg.obj;
				voicePoint.setVisibility(View.VISIBLE);
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
				hideSoftInput(input);
				if(isHasVoice || (content != null && !"".equals(content)) || isHasImg1) {
					if(!isHasVoice
							   && (content == null || "".equals(content))
							   && isHasImg1) {
						imgTip.setVisibility(View.VISIBLE);
					} else {
						isSubmitTraffic = true;
						mLocClient.requestLocation();
					}
				}
				
				break;

			// A failed audio upload or encoding resets the whole voice take, so the user records
			// again rather than retrying the upload.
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
	
	/**
	 * 是否从本地上传了图片1
	 */
	private boolean isHasImg1 = false;
	
	/**
	 * 是否从本地上传了图片2
	 */
	private boolean isHasImg2 = false;
	
	/**
	 * 是否从本地上传了图片3
	 */
	private boolean isHasImg3 = false;
	private EditText input;
	
	/**
	 * Dialog ids for showDialog. onCreateDialog builds DIALOG_PLZ_LOGIN_FIRST and
	 * DIALOG_STOP_AUTOPLAY, and any other id goes to the superclass.
	 */
	private final int DIALOG_SELECT_IMAGE = 12;
	
	private final int DIALOG_SELECT_VIDEO = 23;
	
	private final int DIALOG_PLZ_LOGIN_FIRST = 56;
	
	/**
	 * Shown when the user drags over dragview during drive-along mode. Its positive button turns
	 * the mode off and unlocks the map.
	 */
	private final int DIALOG_STOP_AUTOPLAY = 57;
	
	/**
	 * 语音/键盘是否只显示语音
	 */
	private boolean isVoiceShow = true;
	
	/**
	 * 拍照/键盘是否显示拍照布局
	 */
	private boolean isCameraShow = true;
	
	/**
	 * 是否包含语音
	 */
	private boolean isHasVoice = false;
	
	/**
	 * 是否在播放语音
	 */
	private boolean isPlayVoice = false;
	
	/**
	 * 语音的时长
	 */
	private int voiceSeconds = 0;
	
	/**
	 * 语音的文本
	 */
	private String voiceStr = "";
	
	/**
	 * 上传的文本内容
	 */
	private String content;
	
	/**
	 * Server URLs of the uploaded photos, in slot order. The delete handlers shift later URLs left
	 * so filled slots stay contiguous from slot 1. resetImage sets them to empty strings, and the
	 * delete handlers set freed slots to null.
	 */
	private String imgUrl1;
	
	private String imgUrl2;
	
	private String imgUrl3;
	
	/**
	 * Every path shown sets this to 0. It selects the timer label that timeHandler updates and the
	 * playback completion that restores the mic button, and it is sent as the report category.
	 */
	private int catetype = 0;
	
	/**
	 * Set by a send just before requestLocation, so the next fix goes to SubmitTrafficTask and the
	 * map is not refreshed. The location callback clears it before starting the task, so one send
	 * makes one submission.
	 */
	private boolean isSubmitTraffic = false;
	
	/**
	 * Marks a take already ended by the 30-second cap or by onError. The next finger release then
	 * only clears this flag and leaves the recognizer alone.
	 */
	private boolean isTimeOut = false;
	
	/**
	 * 按住说话的时间
	 */
	private long dtime;
	
	/**
	 * Local MP3 for the current take, set in showPopWindow to iat.mp3 under Constant.AUDIO_DIR.
	 * After a successful encode it is uploaded, and playerHandler's 1001 case plays it.
	 */
	private String voicePath;
	
	/**
	 * Recording timer, replaced by startTimer on each press and cancelled by the cap, a release,
	 * the last recognition result or resetAudio.
	 */
	private Timer timer;
	
	/**
	 * Main-thread handler for timer ticks (what 0) and the encoder's outcome (what 1), so both may
	 * touch views.
	 */
	private Handler timeHandler = new Handler() {
		public void handleMessage(Message msg) {
			LogUtill.i("timeHandler msg.what:" + msg.what);
			switch(msg.what) {
			case 0:
				voiceSeconds ++;
				
				switch(catetype) {
				case 0:
					meTopTime.setText(voiceSeconds + "\"");
					break;
				}
				
				// At 30 ticks the take is ended exactly as a release would end it, and isTimeOut
				// makes the user's later release a no-op. Ticks start one second after the press,
				// so this is about 30 seconds of holding.
				if(voiceSeconds >= 30) {
					isTimeOut = true;
					isHasVoice = true;
					
					if(voiceSeconds != 0) {
						meTopTime.setVisibility(View.VISIBLE);
					}
					
					meTimeLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_bg_notime));
					
					leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
					rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
					
					// The timer is cancelled only when the recognizer is still listening. If it
					// has already stopped, onResult or onError cancels it.
					if (iatRecognizer.isListening()) {
						iatRecognizer.stopListening();
						timer.cancel();
					}
					
				}
				
				break;
				
			// Outcome of the MP3 encode that onResult started: arg1 == 0 uploads voicePath, and
			// any other value goes through the audio-failure path, which resets the take.
			case 1:
				int result = msg.arg1;
				if (result == 0){
					LogUtill.i("转码成功！");
					uploadAudio(voicePath);
				} else {
					LogUtill.i("转码失败！");
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}
				
				break;
			}
		}
	};
	
	/**
	 * Main-thread bridge to MediaPlayerManager: 1001 plays voicePath, 1002 stops, and
	 * MSG_COMPLETED carries the category type in arg1. Type 0 clears isPlayVoice and restores the
	 * mic button's play image.
	 */
	private Handler playerHandler = new Handler() {
		public void handleMessage(Message msg) {
			
			LogUtill.i("playerHandler msg.what:" + msg.what);
			switch(msg.what) {
			case 1001:
				playerManager.play(voicePath, catetype);
				break;
			case 1002:
				playerManager.stop();
				break;
			case MediaPlayerManager.MSG_COMPLETED:
				int type = msg.arg1;
				switch(type) {
				case 0:
					isPlayVoice = false;
					meVoicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_play));
					break;
				}
				break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_voice_activity);
		mContext = this;
		mToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		
		

		// Holds the per-category switches that onResume reads to build cate.
		share = StaticMethod.getSharedPreferences(this);

		findView();
		initView();

		// 网络可用时启动播放与轮询服务
		if (doCheck()) {
			registerReceiver();
			Intent intent = new Intent(this, PlayerService.class);
			startService(intent);

			Intent intent1 = new Intent(this, PollingService.class);
			startService(intent1);

			// Matches findView, which already locked the map and showed dragview, so the screen
			// opens in drive-along mode.
			isAutoPlayByCar = true;

			resetNavigationBG();

			initIatRecognizer();
		}

		 new PollingThread().start();
		
	}

	/**
	 * Handles PollingThread's poll replies. It reads only un_read_count and leaves
	 * mTrafficModelList untouched. A positive count is broadcast as
	 * com.prilerex.sztv.UNREAD_COUNT, which this activity's PollingReceiver turns into the unread
	 * banner, and any exception, including a null input, is caught here.
	 */
	private void parseTrafficData2(String jsonString) {
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");

				int un_read_count = dataObject.getInt("un_read_count");

				if (un_read_count > 0) {
					Intent intent = new Intent("com.prilerex.sztv.UNREAD_COUNT");
					intent.putExtra("count", un_read_count + "");
					sendBroadcast(intent);
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lets other code, such as the list adapter, record that a single item is playing, so that
	 * refresh and the unread banner stop it first.
	 */
	public void setPlayItemFlag(boolean flag) {
		this.isPlayItem = flag;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Rebuilds cate from the seven preference switches, each defaulting to on. With all on, cate
	 * is "1,2,3,4,5,6,7". With only shigu and yujing on, it grows to "2,7," and the trailing comma
	 * is cut to "2,7". MAPTAG is reset so getAddrResult may move the map once more.
	 */
	@Override
	public void onResume() {
		MobclickAgent.onResume(this);

		this.MAPTAG = 0;

		LogUtill.i("TrafficVoiceActivity onResume");

		this.cate = "";

		boolean changtong = share.getBoolean("changtong", true);
		if (changtong) {
			this.cate = "1,";
		}

		boolean shigu = share.getBoolean("shigu", true);
		if (shigu) {
			this.cate = cate + "2,";
		}

		boolean yongdu = share.getBoolean("yongdu", true);
		if (yongdu) {
			this.cate = cate + "3,";
		}

		boolean guanzhi = share.getBoolean("guanzhi", true);
		if (guanzhi) {
			this.cate = cate + "4,";
		}

		boolean shigong = share.getBoolean("shigong", true);
		if (shigong) {
			this.cate = cate + "5,";
		}

		boolean zhangai = share.getBoolean("zhangai", true);
		if (zhangai) {
			this.cate = cate + "6,";
		}

		boolean yujing = share.getBoolean("yujing", true);
		if (yujing) {
			this.cate = cate + "7,";
		}

		// Only a non-empty cate ends with a comma, so this test strips exactly one trailing comma.
		// When every switch is off, cate stays "".
		if (this.cate.contains(",")) {
			this.cate = this.cate.substring(0, this.cate.length() - 1);
		}

		LogUtill.i("TrafficVoiceActivity cate:" + this.cate);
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

	/**
	 * Looks up the main views, builds the list header and footer, creates the map, the location
	 * client and the overlays, and leaves the screen in list mode with map dragging locked.
	 */
	private void findView() {
		mBackButton = (Button) findViewById(R.id.left_btn);
		mChangeModeButton = (Button) findViewById(R.id.right_btn);
		mSearchButton = (Button) findViewById(R.id.traffic_voice_search_button);
		mMapLayout = (RelativeLayout) findViewById(R.id.traffic_voice_road_map_layout);
		mChatTipLayout = (RelativeLayout) findViewById(R.id.traffic_voice_chat);
		mChatTipView = (ScrollTextView) findViewById(R.id.traffic_voice_chat_text);
		mMapView = (MapView) findViewById(R.id.traffic_voice_road_map);

		dragview = (MyDragView) findViewById(R.id.traffic_voice_road_map_dragview);
		mloactionButton = (Button) findViewById(R.id.traffic_voice_road_map_loaction);
		mDecreaseButton = (Button) findViewById(R.id.traffic_voice_road_map_decrease);
		mIncreaseButton = (Button) findViewById(R.id.traffic_voice_road_map_increase);
		un_read_count_text = (TextView) findViewById(R.id.un_read_count_text);
		// Tapping the banner accepts new_last_id as the new baseline, so later polls count only
		// reports newer than it. It then stops any single-item playback and reloads the list after
		// a short delay.
		un_read_count_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				try {
					last_id = new_last_id;
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (isPlayItem) {

					isPlayItem = false;

					Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
					sendBroadcast(intent);
				}

				mHandler.sendEmptyMessageDelayed(GET_RESET_LOCATION, 300);

				un_read_count_text.setVisibility(View.GONE);
			}
		});

		mListLayout = (RelativeLayout) findViewById(R.id.traffic_voice_road_list_layout);
		mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.traffic_voice_road_list);

		// The footer and announcement header are added once here. parseTrafficData may later
		// remove the header, and the item click handler subtracts getHeaderViewsCount, so list
		// positions stay correct either way.
		mListView = mPullToRefreshListView.getRefreshableView();
		mListView.setDivider(getResources().getDrawable(R.drawable.line));
		mFootView = LayoutInflater.from(this).inflate(
				R.layout.traffic_voice_list_footview, null);
		mListView.addFooterView(mFootView);

		head_ad = LayoutInflater.from(this).inflate(R.layout.traffic_head_ad,
				null);

		head_ad_text = (ScrollTextView) head_ad.findViewById(R.id.head_ad);

		head_ad_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				stopMedia();
				resetNavigationBG();

				// A check_chat_open of 1 leaves the announcement as text only, and no web page
				// opens.
				if (chatflag != 1) {
					Intent intent = new Intent();
					intent.setClass(TrafficVoiceActivity.this, BaseAdWeb.class);
					intent.putExtra("URL", chatUrl);
					intent.putExtra("title", check_chat_url_title);
					intent.putExtra("BaseAdWeb.CONTENT", check_chat_url_content);
					startActivity(intent);
				}

			}
		});

		mListView.addHeaderView(head_ad);

		mNoDataLayout = (LinearLayout) findViewById(R.id.no_data);
		mPlayBtn = (Button) findViewById(R.id.traffic_voice_play);
		mUploadBtn = (Button) findViewById(R.id.traffic_voice_upload);

		// 获取屏幕宽度
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;

		// The map opens centred on the default coordinates, and the first location fix moves it.
		initMapView(new GeoPoint((int) (mLatitude * 1E6),
				(int) (mLongitude * 1E6)), false);

		// 不能滑动地图
		mMapView.getController().setScrollGesturesEnabled(false);
		dragview.setVisibility(View.VISIBLE);
		isCanDragMap = false;

		initLoc();
		modifyLocationOverlayIcon(getResources().getDrawable(
				R.drawable.img_my_point));

		mTrafficModelList = new ArrayList<TrafficModel>();

		mTrafficAdapter = new TrafficAdapter(this, mTrafficModelList);
		mListView.setAdapter(mTrafficAdapter);

		mPopView = getLayoutInflater().inflate(R.layout.traffic_map_pop, null);
		mPopViewContent = (TextView) mPopView
				.findViewById(R.id.traffic_pop_content);
		mPopPlayButton = (Button) mPopView
				.findViewById(R.id.traffic_pop_voice_play);

		// 初始化pop
		pop = new PopupOverlay(mMapView, null);

		// Setting list mode here and then calling changeButtomBg makes the visible layout and the
		// title button image agree from the start.
		isShowMap = false;

		changeButtomBg();
	}

	/**
	 * 判定系统配置是否准备完毕
	 * 
	 * @return
	 */
	private boolean doCheck() {
		// 网络检查
		if (!SystemUtil.checkNetworkConnectionState(TrafficVoiceActivity.this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.tip).setMessage(R.string.sztv_no_network)
					.setPositiveButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							})
					.setNegativeButton(R.string.settings,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(
											android.provider.Settings.ACTION_SETTINGS);
									startActivity(intent);
									finish();
								}
							}).show();
			return false;
		}

		return true;
	}

	/**
	 * 初始化位置相关信息
	 */
	protected void initLoc() {

		mLocClient = new LocationClient(this.getParent());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		option.setAddrType("all");
		option.setScanSpan(1);
		mLocClient.setLocOption(option);
		mLocClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceivePoi(BDLocation location) {

			}

			@Override
			public void onReceiveLocation(BDLocation location) {

				// A missing fix or a latitude of exactly 0 is ignored, so the previous
				// coordinates, and any pending submit, wait for the next fix.
				if (location == null || location.getLatitude() == 0)
					return;

				mLatitude = location.getLatitude();
				mLongitude = location.getLongitude();
				
				Constant.lat = mLatitude;
				Constant.lng = mLongitude;
				
				String address = location.getAddrStr();
				LogUtill.i("traffic location mLatitude:" + mLatitude
						+ ",mLongitude:" + mLongitude);

				LogUtill.i("traffic arg0.mAddr:" + address);
				
				// The previous address is kept when a fix comes without one.
				if(address != null && !"".equals(address)) {
					TrafficVoiceActivity.this.address = location
						.getAddrStr();
				}
				
				// A pending send takes this fix instead of a map refresh, so the report is
				// submitted with the position and address just received.
				if(isSubmitTraffic) {
					isSubmitTraffic = false;
					SubmitTrafficTask submitTrafficTask = new SubmitTrafficTask();
					submitTrafficTask.execute();
				} else {
					// A fix before mLocationOverlay exists starts no reload. initLoc creates the
					// overlay right after starting the client.
					if (mLocationOverlay != null) {
						locData.latitude = mLatitude;
						locData.longitude = mLongitude;
						locData.accuracy = location.getRadius();
						locData.direction = location.getDerect();
						mLocationOverlay.setData(locData);
						GeoPoint geoPoint = new GeoPoint((int) (mLatitude * 1E6),
								(int) (mLongitude * 1E6));
						mMapView.getController().setCenter(geoPoint);
						mMapView.getController().animateTo(geoPoint);
						mMapView.refresh();
						
						mNeedDialog = true;
						mGetTrafficListTask = new GetTrafficListTask();
						mGetTrafficListTask.execute(new String[] {
								mLatitude + "", mLongitude + "", cate});
					}
				}

			}
		});

		locData = new LocationData();
		mLocClient.start();
		mLocationOverlay = new MyLocationOverlay(mMapView);
		mLocationOverlay.setData(locData);
		mLocationOverlay.enableCompass();

	}

	/**
	 * Routes the title, map and bottom buttons to onClick, and wires list item clicks,
	 * pull-to-refresh and dragview drags.
	 */
	private void initView() {

		mBackButton.setOnClickListener(this);
		mSearchButton.setOnClickListener(this);

		mChangeModeButton.setOnClickListener(this);
		mIncreaseButton.setOnClickListener(this);
		mDecreaseButton.setOnClickListener(this);
		mloactionButton.setOnClickListener(this);
		mChatTipLayout.setOnClickListener(this);
		mPlayBtn.setOnClickListener(this);
		mUploadBtn.setOnClickListener(this);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header offset maps list positions to models. With the announcement header
				// present, position 1 is model 0, and the footer at position size + 1 fails the
				// range check, so it opens nothing.
				int headcount = mListView.getHeaderViewsCount();
				if (position - headcount >= 0
						&& position - headcount < mTrafficModelList.size()) {
					stopMedia();
					resetNavigationBG();
					TrafficModel model = mTrafficModelList.get(position
							- headcount);
					Intent intent = new Intent(mContext,
							TrafficDetailNewActivity.class);
					intent.putExtra("TrafficModel", model);
					startActivity(intent);
				}
			}
		});

		mPullToRefreshListView
				.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

					@Override
					public void onRefresh() {

						// A refresh does not fetch directly. It asks for a new fix after 300 ms,
						// and the location callback then loads the list with a progress dialog.
						if (isPlayItem) {

							isPlayItem = false;

							Intent intent = new Intent(
									"com.prilerex.sztv.STOP_PLAY");
							sendBroadcast(intent);
						}

						mHandler.sendEmptyMessageDelayed(GET_RESET_LOCATION,
								300);

					}

				});

		dragview.setMyDragListener(new MyDragListener() {
			@Override
			public void onDragEvent(MotionEvent ev) {
				showDialog(DIALOG_STOP_AUTOPLAY);
			}
		});

	}

	/**
	 * In map mode the right button shows the list icon, and in list mode the map icon, so it
	 * always offers the other view. Both branches refresh the bottom buttons, whose images depend
	 * on the mode.
	 */
	private void changeButtomBg() {
		if (isShowMap) {
			mChangeModeButton
					.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.titlebar_rightbtn_list));
			mListLayout.setVisibility(View.GONE);
			mMapLayout.setVisibility(View.VISIBLE);
			resetNavigationBG();
		} else {
			mChangeModeButton.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.titlebar_rightbtn_map));
			mListLayout.setVisibility(View.VISIBLE);
			mMapLayout.setVisibility(View.GONE);
			resetNavigationBG();
		}
	}

	/**
	 * 在地图上绘制路况标记
	 */
	private void initOverlay() {

		if (mOverlay != null) {
			mMapView.getOverlays().clear();
		}

		mOverlay = new Overlay(getResources().getDrawable(
				R.drawable.traffic_map_icon_changtong), mMapView);

		List<TrafficModel> drawList = mTrafficModelList;
		for (int i = 0; i < drawList.size(); i++) {
			TrafficModel model = drawList.get(i);
			// Coordinates are parsed from strings. A malformed value throws out of this method,
			// and parseTrafficData catches it, so the markers stop at that item.
			double longitude = Double.parseDouble(model.getBaidu_lng());
			double latitude = Double.parseDouble(model.getBaidu_lat());

			GeoPoint geoPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longitude * 1E6));

			// Examples: category 3 gives index 2, which picks traffic_map_icon_yongdu. Category 0
			// or 8 falls outside the array and uses traffic_map_icon_other.
			int index = model.getCate() - 1;
			if(index >= 0 && index < ICONS.length) {
				OverlayItem item = new OverlayItem(geoPoint, model.getContent(), "");
				item.setMarker(getResources().getDrawable(ICONS[index]));
				mOverlay.addItem(item);
			} else {
				OverlayItem item = new OverlayItem(geoPoint, model.getContent(), "");
				item.setMarker(getResources().getDrawable(R.drawable.traffic_map_icon_other));
				mOverlay.addItem(item);
			}

		}

		mMapView.getOverlays().add(mOverlay);
		mMapView.getOverlays().add(mLocationOverlay);

		mMapView.refresh();
	}

	/**
	 * 解析返回的数据
	 * 
	 * @param jsonString
	 *            返回的数据json
	 */
	private void parseTrafficData(String jsonString) {

		mTrafficModelList.clear();

		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			mErrorCode = jsonObject.getInt("errorCode");
			if (mErrorCode == 0) {
				JSONObject dataObject = jsonObject.getJSONObject("data");
				this.chatflag = dataObject.getInt("check_chat_open");
				String chatmsg = dataObject.getString("check_chat_msg");
				this.chatUrl = dataObject.getString("check_chat_url");

				this.check_chat_url_title = dataObject
						.getString("check_chat_url_title");
				this.check_chat_url_content = dataObject
						.getString("check_chat_url_content");

				LogUtill.i("voice parseTrafficData chatUrl:" + chatUrl);

				if (chatmsg != null && !"".equals(chatmsg)) {
					mChatTipView.setText(chatmsg);
					head_ad_text.setText(chatmsg);
				}

				// A flag of 1 always shows the tip bar. Otherwise the bar is shown only when there
				// is a message. Without one, the bar is hidden and the announcement header is
				// taken out of the list.
				if (chatflag == 1) {
					mChatTipLayout.setVisibility(View.VISIBLE);
				} else {
					if (chatmsg != null && !"".equals(chatmsg)) {
						mChatTipLayout.setVisibility(View.VISIBLE);
					} else {
						mChatTipLayout.setVisibility(View.GONE);
						mListView.removeHeaderView(head_ad);
					}
				}

				String jsonArray = dataObject.getString("list");
				Gson gson = new Gson();
				List<TrafficModel> list = gson.fromJson(jsonArray,
						new TypeToken<List<TrafficModel>>() {
						}.getType());

				mTrafficModelList.addAll(list);

				// 第一次加载
				if (last_id != null && last_id.length() == 0) {
					last_id = dataObject.getString("max_id");
				} else {

					new_last_id = dataObject.getString("max_id");
				}

				LogUtill.i("voice parseTrafficData list size:"
						+ mTrafficModelList.size());
				initOverlay();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 调用相机拍照，照片保存到媒体库中
	 * 
	 * @param activity
	 * @param requestCode
	 * @param fileName
	 * @param desc
	 * @return Uri 拍照uri mImageUri
	 * @throws Exception
	 */
	private Uri captureImage(Activity activity, int requestCode,
			String fileName, String desc) throws Exception {
		// 利用内部uri来保存图片数据
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, desc);
		Uri imageUri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		// 把缩略图改为高清图
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, requestCode);
		return imageUri;
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		switch (id) {
			
		case DIALOG_PLZ_LOGIN_FIRST:
			builder.setTitle("提示");
			builder.setMessage("您还没有登录，请登录后继续");
			builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(TrafficVoiceActivity.this, LoginActivity.class);
					startActivity(intent);
				}
			});

			dialog = builder.create();
			break;
		case DIALOG_STOP_AUTOPLAY:
			builder.setTitle("提示");
			builder.setMessage("是否关闭随车播报功能？");
			builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					
					// Closing drive-along mode stops the services, unlocks map dragging and
					// updates the play button image.
					stopMedia();
					
					mMapView.getController().setScrollGesturesEnabled(true);
					dragview.setVisibility(View.GONE);
					isCanDragMap = true;
					resetNavigationBG();
				}
			});
			builder.setNegativeButton("继续", new DialogInterface.OnClickListener() {          
				public void onClick(DialogInterface dialog, int whichButton) {        
					dialog.dismiss();		
				}    
			}); 

			dialog = builder.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}

		return dialog;
	}

	/**
	 * Returns null for a null URI, otherwise whatever ImageUtil.getPath resolves.
	 */
	private String parseImgPath(Uri uri) {
		String path = null;
		if (uri != null) {
			path = ImageUtil.getPath(mContext, uri);
		}
		return path;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		String url = null;
		if (resultCode == RESULT_OK)
		{
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Only the gallery branch uses these options, decoding at one sixteenth of the width
			// and height.
			opts.inSampleSize = 16;
			switch (requestCode)
			{
			case GET_IMAGE_FROM_CAMERA:
				boolean isValid = false;
				// Some cameras return the photo's URI in the intent. Otherwise the URI inserted by
				// captureImage is used, and the file is accepted only if it exists and is not
				// empty.
				if (intent != null && intent.getData() != null) 
				{
					LogUtill.i("upload image 111");
					mImageUri = intent.getData();
					url = parseImgPath(intent.getData());
					isValid = true;
				}else{
					LogUtill.i("upload image 222");
		        	try {
		        		String temp = parseImgPath(mImageUri);
		        		LogUtill.i("upload image temp=" + temp);
		        		if (!TextUtils.isEmpty(temp)) {
		        			File f = new File(temp);
		        			if (f.exists()) {
		        	            // An empty file means no photo was written, so the placeholder
		        	            // media row is deleted and nothing is uploaded.
		        	            if (f.length() == 0) {
		        	                getContentResolver().delete(mImageUri, null, null);
		        	            } else {
		        	            	url = temp;
		        	            	isValid = true;
		        	            }
		        	        }
		        		}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				if(isValid)
				{
					LogUtill.i("upload image local url:" + url);
					uploadImage(url);
					// Cached bitmaps are recycled once the upload starts. The thumbnail is decoded
					// again from the file in setUploadImageBg.
					mFilePathString = null;
					
					resetBitmap();
					
				}
				break;
			case GET_IMAGE_FROM_FILE:
				if (intent != null && intent.getData() != null)
				{
					mImageUri = intent.getData();
					try {   
						
						// The previous cached bitmap is recycled by resetBitmap before the new one
						// is stored under roadImage.
						InputStream imageStream = getContentResolver().openInputStream(mImageUri);
						Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, opts);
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
	
	/**
	 * Compresses and uploads a photo on a worker thread, reporting through mUploadHandler. A null
	 * mImageUri reports failure at once and shows no progress dialog.
	 */
	private void uploadImage(final String path) {
		
		if(mImageUri == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
		} else {
			mProgressDialog = ProgressDialog.show(this, null, "正在处理，请稍后...");
			mProgressDialog.setCancelable(true);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The compressed image overwrites the original file at the same path, so the
					// later thumbnail decode reads the smaller file.
					Bitmap bitmap = ImageUtil.getCompressImage(path, 720, 1280);
					FileUtil.saveImageFile(bitmap, path);
					
					// The name keeps its leading slash. For "/dir/a/123.jpg" it is "/123.jpg".
					String filename = path.substring(path.lastIndexOf("/"));
					String result = RestService.uploadFile(filename, Constant.userId + "", "image", "traffic", MD5HashUtil.sign(Constant.userId+""), path);
					LogUtill.i("uploadImage result:" + result);
					// Success needs a non-empty response with errorCode 0 and data.url. An empty
					// reply, another code or bad JSON falls through to the failure message.
					if(result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if(errorcode == 0) {
								String imgurl = jsonObject.getJSONObject("data").getString("url");
								
								Message msg = mUploadHandler.obtainMessage(UPLOAD_IMAGE_SUCCESS);
								msg.obj = imgurl;
								mUploadHandler.sendMessage(msg);
								
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					mUploadHandler.sendEmptyMessage(UPLOAD_IMAGE_FAILED);
				}
			}).start();
		}
	}
	
	/**
	 * Uploads the encoded MP3 on a worker thread with the same request shape as uploadImage, typed
	 * audio. No dialog is shown here, because onResult already showed one before encoding.
	 */
	private void uploadAudio(final String path) {
		
		if(path == null) {
			mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
		} else {
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					String filename = path.substring(path.lastIndexOf("/"));
					String result = RestService.uploadFile(filename, Constant.userId+ "", "audio", "traffic", MD5HashUtil.sign(Constant.userId+""), path);
					LogUtill.i("uploadAudio result:" + result);
					if(result != null && !"".equals(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							int errorcode = jsonObject.getInt("errorCode");
							if(errorcode == 0) {
								String url = jsonObject.getJSONObject("data").getString("url");
								
								Message msg = mUploadHandler.obtainMessage(UPLOAD_AUDIO_SUCCESS);
								msg.obj = url;
								mUploadHandler.sendMessage(msg);
								
								return;
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					
					mUploadHandler.sendEmptyMessage(UPLOAD_AUDIO_FAILED);
				}
			}).start();
		}
	}
	
	/**
	 * 设置上传图片的背景，将内部uri转换为外部的真实地址path
	 */
	public void setUploadImageBg(String imgurl) {

		if(imgurl != null && !"".equals(imgurl)) {
			if (mImageUri != null) {
				Bitmap bitmap = null;
				String localpath = parseImgPath(mImageUri);
				if (localpath != null) {
					bitmap = getBitmap(localpath);	
					if (bitmap == null) {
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
						// Revealing the next slot keeps at most one empty slot visible after the
						// filled ones.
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
					
					if(isHasImg1
							|| isHasImg2
							|| isHasImg3) {
						cameraPoint.setVisibility(View.VISIBLE);
					}

				}
			}
		}
	}

	/**
	 * Decodes a local image no larger than about 720x1280. Two streams are opened because the
	 * bounds-only pass consumes the first. On any failure it shows a toast and returns null.
	 */
	private Bitmap getBitmap(String url) {

		Bitmap bm = null;

		if (url == null || url.equals("")) {
			DialogHelper.showToast(this, "没有选择任何图片");
			return bm;
		}

		InputStream is4Bitmap = null;
		InputStream is4Width = null;
		BitmapFactory.Options option = null;

		try {
			is4Width = new FileInputStream(url);

			if (is4Width.available() == 0) {
				DialogHelper.showToast(TrafficVoiceActivity.this, "图片数据无效");
			} else {
				option = new BitmapFactory.Options();
				option.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is4Width, null, option);
				option.inJustDecodeBounds = false;
				float x = option.outWidth;
				float y = option.outHeight;
				// BitmapFactory leaves outWidth and outHeight at -1 when it cannot read the
				// format, so negative sizes mean an unsupported file.
				if (x < 0 || y < 0) {
					DialogHelper.showToast(getBaseContext(),
							"上传图片的类型必须是GIF,PNG,JPG格式");
					return bm;
				}

				int inSampleSize = 1;
				// The longer side sets the factor. A 3000x2000 photo gives ceil(3000 / 720) = 5,
				// and a 1440x2560 photo gives ceil(2560 / 1280) = 2. The decoder may round the
				// factor down to a power of two.
				if (x > IMAGE_SIZE_WIDTH || y > IMAGE_SIZE_HEIGHT) {
					if (x >= y) {
						inSampleSize = (int) Math.ceil(x / IMAGE_SIZE_WIDTH);
					} else {
						inSampleSize = (int) Math.ceil(y / IMAGE_SIZE_HEIGHT);
					}
				}

				option.inSampleSize = inSampleSize;

				// 重新打开文件流按缩放比例解码
				is4Bitmap = new FileInputStream(url);

				bm = BitmapFactory.decodeStream(is4Bitmap, null, option);

			}

		} catch (Exception err) {
			DialogHelper.showToast(TrafficVoiceActivity.this, "图片错误");
			LogUtill.e("载入图片出错 err:" + err.getMessage());
		} finally {

			if (is4Bitmap != null) {
				try {
					is4Bitmap.close();
				} catch (Exception e) {
					DialogHelper.showToast(TrafficVoiceActivity.this,
							e.getMessage());
				}
			}

			if (is4Width != null) {
				try {
					is4Width.close();
				} catch (Exception e) {
					DialogHelper.showToast(TrafficVoiceActivity.this,
							e.getMessage());
				}
			}

		}

		return bm;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;

		case R.id.right_btn:
			this.isShowMap = !isShowMap;
			changeButtomBg();
			break;
			
		case R.id.road_upload_layout_get_image_layout:
			showDialog(DIALOG_SELECT_IMAGE);
			break;

		case R.id.road_upload_layout_get_video_layout:
			showDialog(DIALOG_SELECT_VIDEO);
			break;

		case R.id.traffic_voice_search_button: {

			stopMedia();
			resetNavigationBG();

			Intent intent = new Intent(this, TrafficSearchActivity.class);
			startActivity(intent);
		}
			break;

		case R.id.traffic_voice_chat:

			stopMedia();
			resetNavigationBG();

			if (chatflag != 1) {
				Intent intent = new Intent();
				intent.setClass(this, BaseAdWeb.class);
				intent.putExtra("URL", chatUrl);
				intent.putExtra("title", check_chat_url_title);
				intent.putExtra("BaseAdWeb.CONTENT", check_chat_url_content);
				startActivity(intent);
			}

			break;

		case R.id.traffic_voice_road_map_loaction:
			DialogHelper.showToast(this, "正在更新您的位置，请稍后...");
			mLocationFlag = true;
			mLocClient.requestLocation();
			break;

		case R.id.traffic_voice_road_map_decrease:
			mMapController.zoomOut();
			break;

		case R.id.traffic_voice_road_map_increase:
			mMapController.zoomIn();
			break;

		case R.id.traffic_voice_play:

			// Ignored until the first list load finishes, and for rapid double taps.
			if(!isGetDataEnd || Util.isFastDoubleClick()) {
				return ;
			}
			
			// Toggles drive-along mode. Turning it on stops any single-item playback, restarts
			// PollingService and locks the map behind dragview again.
			if(isAutoPlayByCar) {
				stopMedia();
				
			} else {
				
				Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
				sendBroadcast(intent);
				
				Intent intent1 = new Intent(this, PollingService.class);
				startService(intent1);

				isAutoPlayByCar = true;

				mMapView.getController().setScrollGesturesEnabled(false);
				dragview.setVisibility(View.VISIBLE);
				isCanDragMap = false;
			}
			
			resetNavigationBG();
			break;
			
		case R.id.traffic_voice_upload:
			
			if(isAutoPlayByCar) {
				stopMedia();
				resetNavigationBG();
			}
			
			// The upload popup opens only after the first list load, and only when isLogin
			// accepts. Drive-along mode is switched off either way.
			if(isGetDataEnd) {
				
				if(!isLogin()) {
					return ;
				}
				
				showPopWindow(this);
			}

			break;
		}
	}

	/**
	 * Sets the upload and play button backgrounds from two flags, map or list mode and whether
	 * drive-along is on, which gives four images for the play button.
	 */
	public void resetNavigationBG() {
		if (isShowMap) {
			mUploadBtn
					.setBackgroundResource(R.drawable.traffic_voice_upload_button_bg);

			if (isAutoPlayByCar) {
				mPlayBtn.setBackgroundResource(R.drawable.traffic_voice_play_focus);
			} else {
				mPlayBtn.setBackgroundResource(R.drawable.traffic_voice_play_start_button_bg);
			}

		} else {
			mUploadBtn
					.setBackgroundResource(R.drawable.traffic_voice_upload_button_bg_list);

			if (isAutoPlayByCar) {
				mPlayBtn.setBackgroundResource(R.drawable.traffic_voice_play_focus_list);
			} else {
				mPlayBtn.setBackgroundResource(R.drawable.traffic_voice_play_start_button_bg_list);
			}

		}

	}

	// 注册广播
	private void registerReceiver() {

		pollingReceiver = new PollingReceiver();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STARTED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_STOPED");
		intentFilter.addAction("com.prilerex.sztv.PLAYER_STATE_COMPLETED");
		intentFilter.addAction("com.prilerex.sztv.UNREAD_COUNT");
		intentFilter.addAction(ACTION_POLLING_MAP);
		intentFilter.addAction(ACTION_STOP_POLLING_PLAY);
		intentFilter.addAction(ACTION_STOP_MEDIA);

		registerReceiver(pollingReceiver, intentFilter);

	}

	/**
	 * 加载数据的公告
	 * 
	 * @param intent
	 */
	private void initChatView(Intent intent) {
		this.chatflag = intent.getIntExtra("check_chat_open", -1);
		String chatmsg = intent.getStringExtra("check_chat_msg");
		this.chatUrl = intent.getStringExtra("check_chat_url");

		LogUtill.i("parseRoadData chatUrl:" + chatUrl);

		if (chatmsg != null && !"".equals(chatmsg)) {
			mChatTipView.setText(chatmsg);
			head_ad_text.setText(chatmsg);
		}

		if (chatflag != 0) {
			mChatTipLayout.setVisibility(View.VISIBLE);
		} else {
			if (chatmsg != null && !"".equals(chatmsg)) {
				mChatTipLayout.setVisibility(View.VISIBLE);
			} else {
				mChatTipLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 获取该mode的位置
	 * 
	 * @param model
	 * @return
	 */
	private int getIndex(TrafficModel model) {

		if (model == null || mTrafficModelList == null
				|| mTrafficModelList.size() <= 0)
			return -1;

		int index = 0;
		for (index = 0; index < mTrafficModelList.size(); index++) {

			TrafficModel tmp = mTrafficModelList.get(index);

			if (tmp.getId().equals(model.getId())) {
				return index;
			}
		}

		return -1;
	}

	@Override
	protected void onStop() {
		mToast.cancel();
		if(iatRecognizer != null) {
			iatRecognizer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

		stopMedia();
		last_id = "";

		this.isRun = false;

		if (mLocClient != null) {
			mLocClient.stop();
		}

		if (pollingReceiver != null) {
			unregisterReceiver(pollingReceiver);
		}

		PollingService.playedList.clear();
		
		stopService(new Intent(this, PlayerService.class));
		stopService(new Intent(this, PollingService.class));
	}

	/**
	 * 停止语音播放，重置回来
	 */
	public void stopMedia() {

		isAutoPlayByCar = false;

		Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
		sendBroadcast(intent);

		Intent intent1 = new Intent(this, PollingService.class);
		stopService(intent1);

		mMapView.getController().setScrollGesturesEnabled(true);
		dragview.setVisibility(View.GONE);
		isCanDragMap = true;
	}

	public void stopPollingService() {

		isAutoPlayByCar = false;

		Intent intent1 = new Intent(this, PollingService.class);
		stopService(intent1);

		mMapView.getController().setScrollGesturesEnabled(true);
		dragview.setVisibility(View.GONE);
		isCanDragMap = true;
	}

	/**
	 * 销毁内存中的图片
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
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			resetBitmap();
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the full report list for the lat, lng and cate passed as params, showing a dialog when
	 * mNeedDialog is set. It updates the list, the no-data view and the footer from the result.
	 */
	class GetTrafficListTask extends AsyncTask<String, Integer, String> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficVoiceActivity.this, "",
						"正在加载，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = "";
			try {
				LogUtill.i("GetTrafficListTask start to get traffic list");
				responseString = RestService.getTrafficList(params[0] + "",
						params[1] + "", params[2] + "", null, "2");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				// The dialog is tested because it exists only if the flag was set
				// in onPreExecute. Clearing it here means later tasks run without a dialog until
				// something sets it again.
				if (dialog != null && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}

				mPullToRefreshListView.onRefreshComplete();
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				// RestService returns null when the request fails (and doInBackground "" on an
				// exception), so either means the request failed. Code
				// 4 is not counted as a data error: it reaches the SUCCESS branch below, which
				// shows the no-data layout and a toast.
				if (result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData(result);
					if (mErrorCode != 0) {
						if (mErrorCode != 4) {
							backCode = Constant.NetworkFeedback.DATA_ERROR;
						}
					} else {
						if (mTrafficModelList != null
								&& mTrafficModelList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
							mNoDataLayout.setVisibility(View.VISIBLE);
							if (mListView.getFooterViewsCount() != 0) {
								mListView.removeFooterView(mFootView);

							}
						}

					}
				}

				switch (backCode) {
				case SUCCESS:
					if (mErrorCode != 4) {
						mNoDataLayout.setVisibility(View.GONE);
						if (mListView.getFooterViewsCount() == 0) {
							mListView.addFooterView(mFootView);

						}

					} else {
						mNoDataLayout.setVisibility(View.VISIBLE);

						if (mListView.getFooterViewsCount() != 0) {
							mListView.removeFooterView(mFootView);
						}
						StaticMethod.showToastShort(
								TrafficVoiceActivity.this, "没有搜索到相关路况数据");
					}
					break;
				default:
					StaticMethod.showToastShort(TrafficVoiceActivity.this,
							backCode.getValue());
					break;
				}
			}

			// Set even when the task was cancelled, so the play and upload buttons unlock after
			// the first load attempt.
			isGetDataEnd = true;

			mTrafficAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * Polling request used by PollingThread. It sends last_id so the reply can count newer
	 * reports, and parseTrafficData2 only raises the unread banner, leaving the shown list as it
	 * is.
	 */
	private class GetTrafficListTask2 extends
			android.os.AsyncTask<String, Integer, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				LogUtill.i("GetTrafficListTask2 start to get traffic list");
				responseString = RestService.getTrafficList(params[0] + "",
						params[1] + "", params[2] + "", null, "1", last_id);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if ("".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
				} else {
					parseTrafficData2(result);
					if (mErrorCode != 0) {
						if (mErrorCode != 4) {
							backCode = Constant.NetworkFeedback.DATA_ERROR;
						}
					} else {
						if (mTrafficModelList != null
								&& mTrafficModelList.size() == 0) {
							backCode = Constant.NetworkFeedback.NO_DATA;
						}

					}
				}

				switch (backCode) {
				case SUCCESS:

					break;

				}
			}

		}
	}

	@Override
	protected void receiveLoction(BDLocation location) {

	}

	/**
	 * Handles a reverse-geocoding result. A nonzero error is shown as a long toast. When the city
	 * matches the fixed city name, the map moves to the geocoded point once per resume. For any
	 * other city, it moves to the current coordinates.
	 */
	@Override
	protected void getAddrResult(MKAddrInfo res, int error) {
		if (error != 0) {
			String errorText = String.format("错误号：%d", error);
			Toast.makeText(this, errorText, Toast.LENGTH_LONG).show();
		} else {
			if (res != null) {
				if (res.addressComponents.city.equals("苏州")) {
					if (this.MAPTAG == 0) {
						mMapView.getController().animateTo(res.geoPt);
						MAPTAG = 1;
					}
				} else {
					GeoPoint pt = new GeoPoint((int) (mLatitude * 1e6),
							(int) (mLongitude * 1e6));
					mMapView.getController().animateTo(pt);
					MAPTAG = 1;
				}
			} else {
				// With no result, the coordinates fall back to the defaults and the map moves
				// there.
				mLatitude = 31.306656;
				mLongitude = 120.591546;
				GeoPoint pt = new GeoPoint((int) (mLatitude * 1e6),
						(int) (mLongitude * 1e6));
				mMapView.getController().animateTo(pt);
			}
		}

	}

	@Override
	protected void getPoiResult(MKPoiResult result, int arg1, int arg2) {

	}
	
	/**
	 * Called after the map stops moving. While dragging is allowed, it reloads the list for the
	 * map centre, converting microdegrees back: 31306656 / 1E6 = 31.306656. It always hides the
	 * marker popup.
	 */
	@Override
	protected void onMoveFinish() {

		LogUtill.i("traffic onMoveFinish");
		if (isCanDragMap) {

			GeoPoint centerpt = mMapView.getMapCenter();
			// 获取中心点经纬度
			double lat = ((double) centerpt.getLatitudeE6() / 1E6);
			double lon = ((double) centerpt.getLongitudeE6() / 1E6);

			mNeedDialog = true;
			mGetTrafficListTask = new GetTrafficListTask();
			mGetTrafficListTask.execute(new String[] { lat + "", lon + "", cate });
		}

		// 先把泡泡清除掉
		if (pop != null) {
			pop.hidePop();
		}
		mMapView.refresh();

	}

	/**
	 * Schedules a one-second tick that first fires one second after the press. The ticks reach
	 * timeHandler, which counts seconds on the main thread.
	 */
	private void startTimer() {
		timer = new Timer();
		TimerTask timeTask = new TimerTask() {  
		    @Override  
		    public void run() { 
		    	timeHandler.sendEmptyMessage(0);
		    }  
		};
		timer.schedule(timeTask, 1000, 1000);
	}

	/**
	 * 弹出底部框
	 * 
	 * @param context
	 */
	private void showPopWindow(final Context context) {

		final View view = getLayoutInflater().inflate(R.layout.traffic_upload_layout, null);
		
		isVoiceShow = true;
		isCameraShow = false;
		
		initPopView(view);
		initPopListener();
		
		playerManager = new MediaPlayerManager(this, playerHandler);

        voicePath = Constant.AUDIO_DIR + "/iat.mp3";

		// The popup fills the screen and is focusable, so the EditText can get the keyboard.
		// SOFT_INPUT_ADJUST_RESIZE lets the layout shrink above it.
		popWin = new PopupWindow(view, LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT, false);
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);

		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				hideSoftInput(input);
				
				resetImage();
				resetAudio();
				
				if(playerManager.isPlaying()) {
					playerManager.stop();
				}
				playerManager.release();
				
				playerManager = null;
				popWin = null;
				
			}
		});

		if (popWin != null && !popWin.isShowing()) {

			popWin.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * Looks up the popup's views and sizes the three photo slots as equal squares across the
	 * screen width.
	 */
	private void initPopView(final View view) {
		popVoidView = view.findViewById(R.id.traffic_upload_voice_void);
		
		input = (EditText) view.findViewById(R.id.traffic_upload_input);
		
		voicebtn = (Button) view.findViewById(R.id.traffic_upload_voicebtn);
		voicePoint = view.findViewById(R.id.traffic_upload_voicebtn_point);
		
		textbtn = (Button) view.findViewById(R.id.traffic_text);
		
		camerabtn = (Button) view.findViewById(R.id.traffic_upload_camerabtn);
		cameraPoint = view.findViewById(R.id.traffic_upload_camerabtn_point);
		sendbtn = (Button) view.findViewById(R.id.traffic_upload_sendbtn);
		
		oprationLayout = (RelativeLayout) view
				.findViewById(R.id.traffic_upload_opration_layout);
		textLayout = (RelativeLayout) view.findViewById(R.id.traffic_text_layout);
		cameraLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_camera_layout);
		voiceLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_voice_layout);
		cameraLayout = (LinearLayout) view.findViewById(R.id.traffic_upload_camera_layout);
		
		meDelete = (ImageButton) view.findViewById(R.id.traffic_upload_voice_me_delete);
		meTopTip = (TextView) view.findViewById(R.id.traffic_upload_voice_me_tip);
		meTopTime = (TextView) view.findViewById(R.id.traffic_upload_voice_me_top_time);
		meTimeLayout = (RelativeLayout) view.findViewById(R.id.traffic_upload_voice_me_layout);
		meVoicebtn = (ImageButton) view.findViewById(R.id.traffic_upload_voice_me_cbutton);
		
		leftVolume = view.findViewById(R.id.traffic_upload_voice_left_volume_view);
		rightVolume = view.findViewById(R.id.traffic_upload_voice_right_volume_view);
		voiceTip = (ImageView) view.findViewById(R.id.traffic_upload_voice_tip);
		imgTip = (ImageView) view.findViewById(R.id.traffic_upload_image_tip);

		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int screenWidth = metric.widthPixels;
		
		// The slots share the width left after 30 dp. On a 720 px screen where dip2px returns 60,
		// each slot is (720 - 60) / 3 = 220 px square.
		int imgWidth = (screenWidth - DensityUtil.dip2px(this, 30))/3;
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

	/**
	 * Attaches the text watcher, the shared click listener to every popup button and slot, and the
	 * touch listener to the press-to-talk button.
	 */
	private void initPopListener() {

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
	
	/**
	 * Keeps content as the trimmed text and shows the active send image whenever there is text or
	 * a voice take. Whitespace alone counts as empty.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			content = input.getText().toString().trim();
			if((content != null && !"".equals(content))
					|| isHasVoice) {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_uploadbutton_selector));
				imgTip.setVisibility(View.INVISIBLE);
			} else {
				sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_sendbutton_unenabled));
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
	
	/**
	 * Handles every click in the upload popup: mode toggles, photo capture and delete, voice
	 * delete, closing and sending.
	 */
	private View.OnClickListener popOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			switch (v.getId()) {
			// A tap on the empty area outside the panel closes the popup, and the dismiss listener
			// then resets its state.
			case R.id.traffic_upload_voice_void:
				hideSoftInput(input);
				if(popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				break;
			case R.id.traffic_text:
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);//隐藏camera布局
				textLayout.setVisibility(View.GONE);
				oprationLayout.setVisibility(View.VISIBLE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
				
				if(content != null && !"".equals(content)) {
					voicePoint.setVisibility(View.VISIBLE);
					if(!isHasImg1
							&& !isHasImg2
							&& !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}
				
				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
					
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
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
				break;
			// Toggles between the photo slots and the keyboard. It first hides the voice layout,
			// so at most one of voice and photo is shown.
			case R.id.traffic_upload_camerabtn:
				isVoiceShow = false;
				voiceLayout.setVisibility(View.GONE);//隐藏语音布局
				textLayout.setVisibility(View.VISIBLE);
				voiceTip.setVisibility(View.GONE);
				voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
				
				if(content != null && !"".equals(content)) {
					cameraPoint.setVisibility(View.VISIBLE);
					if(!isHasVoice) {
						voicePoint.setVisibility(View.GONE);
					}
				}
				
				textLayout.setVisibility(View.GONE);
				if (isCameraShow) {
					isCameraShow = false;
					camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
					
					
					cameraLayout.setVisibility(View.GONE);
					input.setVisibility(View.VISIBLE);
					showSoftInput(input);
				} else {
					isCameraShow = true;
					input.setVisibility(View.INVISIBLE);
					hideSoftInput(input);
					cameraLayout.setVisibility(View.VISIBLE);
					camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
				
				break;
			// Deletes a finished take: it stops playback if any and resets the recording state.
			// Without a take it does nothing.
			case R.id.traffic_upload_voice_me_delete:
				if(isHasVoice) {
					stop();
					resetAudio();
				}
				
				break;
			// A tap on an empty slot opens the camera. Filled slots are disabled in
			// setUploadImageBg, so they cannot start a new capture.
			case R.id.traffic_upload_image_img1:
				
				mFilePathString = Constant.DOWNLOAD_DIR+"/"+System.currentTimeMillis()+".jpg";
				
				try {
					Uri uri = captureImage(TrafficVoiceActivity.this, GET_IMAGE_FROM_CAMERA, mFilePathString, "Image capture by camera for "+getString(R.string.app_name));
					if (uri != null) {
						mImageUri = uri;
					}
				} catch (Exception er) {
					Toast.makeText(TrafficVoiceActivity.this,"存储打开失败，请确认SD卡是否安装正确",Toast.LENGTH_LONG).show();
				}
				
				break;
				
			// Deleting slot 1 shifts the later photos left. With three photos, 2 moves to 1 and 3
			// to 2, and slot 3 becomes a placeholder. With two, slot 2 is cleared and slot 3
			// hidden. With one, slot 1 is cleared and slot 2 hidden.
			case R.id.traffic_upload_image_delete1:
				Drawable noimagedrawable = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap = convertDrawable2BitmapSimple(noimagedrawable);
				
				if(isHasImg2) {
					// The bitmap is taken from the view itself, which works only because slot
					// images are set as bitmaps. convertDrawable2BitmapSimple casts to
					// BitmapDrawable.
					Bitmap bitmap = convertDrawable2BitmapSimple(imagebtn2.getDrawable());
					
					imagebtn1.setImageBitmap(bitmap);
					imgUrl1 = imgUrl2;
					
					if(isHasImg3) {
						imgUrl2 = imgUrl3;
						imgUrl3 = null;
						Bitmap bitmap2 = convertDrawable2BitmapSimple(imagebtn3.getDrawable());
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
				
			case R.id.traffic_upload_image_img2:
				
				mFilePathString = Constant.DOWNLOAD_DIR+"/"+System.currentTimeMillis()+".jpg";
				
				try {
					Uri uri = captureImage(TrafficVoiceActivity.this, GET_IMAGE_FROM_CAMERA, mFilePathString, "Image capture by camera for "+getString(R.string.app_name));
					if (uri != null) {
						mImageUri = uri;
					}
				} catch (Exception er) {
					Toast.makeText(TrafficVoiceActivity.this,"存储打开失败，请确认SD卡是否安装正确",Toast.LENGTH_LONG).show();
				}
				
				break;
			// Deleting slot 2 moves photo 3 into it when present. Otherwise it clears slot 2 and
			// hides slot 3.
			case R.id.traffic_upload_image_delete2:
				Drawable noimagedrawable2 = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap2 = convertDrawable2BitmapSimple(noimagedrawable2);
				
				if(isHasImg3) {
					imgUrl2 = imgUrl3;
					imgUrl3 = null;
					Bitmap bitmap2 = convertDrawable2BitmapSimple(imagebtn3.getDrawable());
					imagebtn2.setImageBitmap(bitmap2);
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
				
			case R.id.traffic_upload_image_img3:
				
				mFilePathString = Constant.DOWNLOAD_DIR+"/"+System.currentTimeMillis()+".jpg";
				
				try {
					Uri uri = captureImage(TrafficVoiceActivity.this, GET_IMAGE_FROM_CAMERA, mFilePathString, "Image capture by camera for "+getString(R.string.app_name));
					if (uri != null) {
						mImageUri = uri;
					}
				} catch (Exception er) {
					Toast.makeText(TrafficVoiceActivity.this,"存储打开失败，请确认SD卡是否安装正确",Toast.LENGTH_LONG).show();
				}
				
				break;
			// Slot 3 has nothing after it, so it only goes back to the placeholder and stays
			// visible.
			case R.id.traffic_upload_image_delete3:
				Drawable noimagedrawable3 = getResources().getDrawable(R.drawable.traffic_upload_image_noimg);
				Bitmap noimagebitmap3 = convertDrawable2BitmapSimple(noimagedrawable3);
				
				isHasImg3 = false;
				imgUrl3 = null;
				imagebtn3.setImageBitmap(noimagebitmap3);
				imagebtn3.setEnabled(true);
				imageDelete3.setVisibility(View.GONE);
				break;
				
			// Toggles between the voice layout and the keyboard, hiding the photo slots first. The
			// flags isVoiceShow and isCameraShow record which panel is open.
			case R.id.traffic_upload_voicebtn:
				isCameraShow = false;
				cameraLayout.setVisibility(View.GONE);//隐藏camera布局
				textLayout.setVisibility(View.VISIBLE);
				oprationLayout.setVisibility(View.GONE);
				camerabtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_camera_unpressed));
				
				if(content != null && !"".equals(content)) {
					voicePoint.setVisibility(View.VISIBLE);
					if(!isHasImg1
							&& !isHasImg2
							&& !isHasImg3) {
						cameraPoint.setVisibility(View.GONE);
					}
				}
				
				if (isVoiceShow) {
					isVoiceShow = false;
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_unpressed));
					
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
					voicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_keyboard));
				}
				
				break;
				
			// A send needs voice or text. A photo alone only shows imgTip, and an empty report
			// does nothing. A valid send does not submit at once: it asks for a fix, and the
			// location callback starts SubmitTrafficTask.
			case R.id.traffic_upload_sendbtn:
				
				hideSoftInput(input);
				
				if(isHasVoice || (content != null && !"".equals(content)) || isHasImg1) {
					if(!isHasVoice
							   && (content == null || "".equals(content))
							   && isHasImg1) {
						imgTip.setVisibility(View.VISIBLE);
					} else {
						isSubmitTraffic = true;
						mLocClient.requestLocation();
					}
					
				}
				
				break;
			}
			
		}
	};
	
	/**
	 * Press-to-talk: pressing starts recognition and the timer, and lifting ends the take.
	 * Returning false leaves the button's own touch handling in place.
	 */
	private View.OnTouchListener popOnTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent mevent) {

			switch (v.getId()) {
			case R.id.traffic_upload_voice_me_cbutton:
				
				if (!SystemUtil.checkNetworkConnectionState(TrafficVoiceActivity.this)) {
					StaticMethod.showToastShort(TrafficVoiceActivity.this, "网络不可用，不能进行上传");
					return false;
				}
				
				if (mevent.getAction() == MotionEvent.ACTION_DOWN) {
					
					// Blocks presses too soon after the last release, or when a take already
					// exists. Released at t and pressed at t + 300 ms gives 300 ≤ 500, so the
					// press is ignored.
					dtime = System.currentTimeMillis()-dtime;
					if(isHasVoice || dtime <= 500) {
						return false;
					}
					
					catetype = 0;
					isTimeOut = false;
					
					meTopTime.setText("0\"");
					meTopTime.setVisibility(View.VISIBLE);
					meTopTip.setVisibility(View.INVISIBLE);
					meDelete.setVisibility(View.INVISIBLE);
					
					// The recognizer is created lazily when onCreate skipped it for lack of
					// network.
					if(iatRecognizer == null) {
						initIatRecognizer();
					}
					
					iatRecognizer.startListening(recognizerListener);
					
					startTimer();
					
				} else if(mevent.getAction() == MotionEvent.ACTION_UP) {
					
					// Records the release time used to block the next quick press.
					dtime = System.currentTimeMillis();
					// isTimeOut means the take was already ended by the 30-second cap or by
					// onError, so this release only clears that flag and does not stop the
					// recognizer again.
					if(isTimeOut) {
						isTimeOut = false;
						return false;
					}
					
					// Lifting the finger marks the take as present and stops recognition. The
					// final result then arrives in onResult, which encodes or discards the take.
					if(isHasVoice) {
						isHasVoice = false;
					} else {
						isHasVoice = true;
						
						if(voiceSeconds != 0) {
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
				}
				
				
				break;
			}

			return false;
		}
	};
	
	private void play() {
		playerHandler.sendEmptyMessage(1001);
	}
	
	private void stop() {
		if(playerManager.isPlaying()) {
			playerHandler.sendEmptyMessage(1002);
		}
	}
	
	/**
	 * The drawable must be a BitmapDrawable. Any other type fails the cast with
	 * ClassCastException.
	 */
	public static Bitmap convertDrawable2BitmapSimple(Drawable drawable) {
	    BitmapDrawable bd = (BitmapDrawable) drawable;
	    return bd.getBitmap();
	}
	
	/**
	 * Hides the keyboard only when the input method manager reports it active, so calling it with
	 * the keyboard closed does nothing.
	 */
	private void hideSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}
	
	private void showSoftInput(View v) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, 0);
	}
	
	/**
	 * 初始化语音识别监听器。
	 */
	private void initIatRecognizer() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		iatRecognizer = SpeechRecognizer.createRecognizer(this);
		// 清空语法参数
		iatRecognizer.setParameter("cloud_grammar",null);
		// 设置听写引擎
		String engine = "iat";
		iatRecognizer.setParameter("domain", engine);
		// 设置采样率
		String rate = "rate16k";
		if (rate.equals("rate8k")) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
		// 设置听写时长
		iatRecognizer.setParameter("speech_timeout","60000");
		iatRecognizer.setParameter("vad_eos", "3000");
		// The recognizer's audio path is iat.pcm in Constant.AUDIO_DIR, while playback and upload
		// use iat.mp3 in the same directory.
		iatRecognizer.setParameter("asr_audio_path",
				Constant.AUDIO_DIR + "/iat.pcm");
	}
	
	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {

		@Override
		public void onBeginOfSpeech() {
		}

		// Any recognizer error is reported as silence. The take is reset, and the pending release
		// is told to do nothing.
		@Override
		public void onError(SpeechError err) {
			showTip("你好像没有说话哦！");
			if(iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
			// isTimeOut makes the pending finger release only clear that flag, since the take is
			// already reset here.
			isTimeOut = true;
			resetAudio();
		}

		@Override
		public void onEndOfSpeech() {
		}

		// Partial results are appended to voiceStr. On the last result, the timer and recognizer
		// stop, and the take is either discarded as too short or encoded to MP3 behind a progress
		// dialog.
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			String text = IflyJsonParser.parseIatResult(results.getResultString());
			voiceStr += text;
			
			if(isLast) {
				if (iatRecognizer.isListening()) {
					iatRecognizer.stopListening();
				}
				timer.cancel();
				
				// voiceSeconds counts whole ticks, so a release after about 1.5 s gives 1 and is
				// rejected, while about 2.5 s gives 2 and is kept.
				if(voiceSeconds <= 1) {
					showTip("录音时间太短！");
					resetAudio();
				} else {
					mProgressDialog = ProgressDialog.show(TrafficVoiceActivity.this, null, "正在处理，请稍后...");
					mProgressDialog.setCancelable(true);
					
					mp3EncodeThread = new Mp3EncodeThread(timeHandler);
					mp3EncodeThread.start();
				}
			}
		}

		// Maps the volume into five meter levels: 0 or below gives the idle image, 1–6 level 1,
		// 7–13 level 2, 14–20 level 3, and 21 and above level 4.
		@Override
		public void onVolumeChanged(int volume) {
			
			LogUtill.i("recognizerListener onVolumeChanged volume:" + volume);
			if(volume <= 0) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
			} else if(volume > 0
					&& volume < 7) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume1));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume1));
			} else if(volume >= 7
					&& volume < 14) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume2));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume2));
			} else if(volume >= 14
					&& volume < 21) {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume3));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume3));
			} else {
				leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume4));
				rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume4));
			}
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
		}
	};
	
	/**
	 * Null or empty strings are skipped, so nothing is shown for them.
	 */
	private void showTip(final String str) {
		if (!TextUtils.isEmpty(str)) {
			mToast.setText(str);
			mToast.show();
		}
	}
	
	/**
	 * Clears the photo and text state only. The slot views are left alone, because the next
	 * showPopWindow inflates a fresh layout.
	 */
	private void resetImage() {
		content = "";
		isHasImg1 = false;
		isHasImg2 = false;
		isHasImg3 = false;
		
		imgUrl1 = "";
		imgUrl2 = "";
		imgUrl3 = "";
		
		cameraPoint.setVisibility(View.GONE);
	}
	
	/**
	 * Discards the current take: timer, flags, recognized text, uploaded URL and counter. The send
	 * button turns grey only when there is no text to send instead.
	 */
	private void resetAudio() {
		if (timer != null) {
			timer.cancel();
		}
		if(content == null 
				|| "".equals(content)) {
			sendbtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_sendbutton_unenabled));
		}
		
		isHasVoice = false;
		isPlayVoice = false;
		voiceStr = "";
		voiceUrl = null;
		catetype = 0;
		
		voiceSeconds = 0;
		voicePoint.setVisibility(View.GONE);
		resetMeVoice();
	}
	
	/**
	 * Puts the press-to-talk area back to its idle look, with the prompt shown, the time and
	 * delete hidden, and the volume meter at zero.
	 */
	private void resetMeVoice() {
		meTopTime.setText("0\"");
		meTopTime.setVisibility(View.INVISIBLE);
		meTopTip.setVisibility(View.VISIBLE);
		meDelete.setVisibility(View.INVISIBLE);
		meTimeLayout.setBackgroundDrawable(null);
		meVoicebtn.setEnabled(true);
		meVoicebtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_mic_selector));
		leftVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_left_volume));
		rightVolume.setBackgroundDrawable(getResources().getDrawable(R.drawable.traffic_upload_voice_right_volume));
	}

	/**
	 * Marker overlay whose item index equals the report's position in mTrafficModelList, because
	 * initOverlay adds items in list order.
	 */
	class Overlay extends ItemizedOverlay<OverlayItem> {

		public Overlay(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(int index) {

			// Marker taps work only when drive-along is off. The index check stops a tap from
			// reading past the list if it changed after the markers were drawn.
			if (isCanDragMap && index < mTrafficModelList.size()) {

				OverlayItem item = getItem(index);

				final TrafficModel model = mTrafficModelList.get(index);

				mPopViewContent.setText(model.getContent());

				mPopView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						stopMedia();
						resetNavigationBG();

						Intent intent = new Intent(mContext,
								TrafficDetailNewActivity.class);
						intent.putExtra("TrafficModel", model);
						startActivity(intent);
					}
				});

				mPopPlayButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Toggles playback of this one report. Starting stops the polling service
						// but not the player. It broadcasts UPDATE_DATA_LIST with a single-item
						// list and PLAY_TYPE 1001, and the model's play flag is flipped locally.
						if (model.isPlay()) {

							model.setPlay(false);

							Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
							sendBroadcast(intent);

						} else {

							model.setPlay(true);

							stopPollingService();

							resetNavigationBG();

							Intent intent = new Intent(
									"com.prilerex.sztv.UPDATE_DATA_LIST");

							intent.putExtra("PLAY_TYPE", 1001);

							List<TrafficModel> list = new ArrayList<TrafficModel>();
							list.add(model);
							intent.putExtra("data", (ArrayList<TrafficModel>) list);
							sendBroadcast(intent);

						}

					}
				});

				if (item != null) {

					pop.showPopup(mPopView, item.getPoint(), 32);
				}
			}

			return true;
		}

		/**
		 * A tap on the bare map hides the marker popup. Returning false lets the map handle the
		 * tap as well.
		 */
		@Override
		public boolean onTap(GeoPoint pt, MapView mapView) {

			if (pop != null) {
				pop.hidePop();
			}

			return false;
		}

	}

	/**
	 * Applies service broadcasts to the screen: map position updates, stop requests, per-item play
	 * state and the unread count.
	 */
	private class PollingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (ACTION_POLLING_MAP.equals(action) && !isFinishing()) {

				double lat = intent.getDoubleExtra("lat", 0);
				double lng = intent.getDoubleExtra("lng", 0);
				String addr = intent.getStringExtra("address");

				Constant.lat = lat;
				Constant.lng = lng;
				
				TrafficVoiceActivity.this.mLatitude = lat;
				TrafficVoiceActivity.this.mLongitude = lng;

				LogUtill.i("traffic address:" + addr);

				if (addr != null && !"".equals(addr)) {
					TrafficVoiceActivity.this.address = addr;
				}

				GeoPoint geoPoint = new GeoPoint((int) (lat * 1E6),
						(int) (lng * 1E6));
				mMapView.getController().setCenter(geoPoint);
				mMapView.getController().animateTo(geoPoint);
				if (mLocationOverlay != null) {
					locData.latitude = lat;
					locData.longitude = lng;
					mLocationOverlay.setData(locData);
				}
				mMapView.refresh();

			} else if (ACTION_STOP_POLLING_PLAY.equals(action) && !isFinishing()) {
				stopPollingService();
				resetNavigationBG();
			} else if (ACTION_STOP_MEDIA.equals(action) && !isFinishing()) {
				stopMedia();
				resetNavigationBG();
			} else if ("com.prilerex.sztv.PLAYER_STATE_COMPLETED".equals(action)) {

				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}

					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}

			} else if ("com.prilerex.sztv.PLAYER_STATE_STOPED".equals(action)) {

				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");
				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(false);
					}

					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}

			} else if ("com.prilerex.sztv.PLAYER_STATE_STARTED".equals(action)) {

				// A start marks the item as both playing and read before the list is redrawn.
				TrafficModel model = (TrafficModel) intent
						.getSerializableExtra("TrafficModel");

				int position = getIndex(model);
				if (position != -1) {
					TrafficModel mmodel = mTrafficModelList.get(position);
					if (mmodel != null) {
						mmodel.setPlay(true);
						mmodel.setRead(true);
					}

					if (mTrafficAdapter != null) {
						mTrafficAdapter.notifyDataSetChanged();
					}
				}
			} else if ("com.prilerex.sztv.UNREAD_COUNT".equals(action)) {

				// The count arrives as a string, because parseTrafficData2 sends it that way.
				String count = intent.getStringExtra("count");
				un_read_count_text.setText("您有" + count + "条新路况未读");
				un_read_count_text.setVisibility(View.VISIBLE);

			}

		}

	}

	/**
	 * Starts one polling request at once and then every 30 seconds, using the latest coordinates
	 * and cate, until onDestroy clears isRun.
	 */
	private class PollingThread extends Thread {
		@Override
		public void run() {

			while (isRun) {

				GetTrafficListTask2 mGetTrafficListTask = new GetTrafficListTask2();
				mGetTrafficListTask.execute(new String[] { mLatitude + "",
						mLongitude + "", cate });
				try {
					sleep(1000 * 30);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Submits the composed report using the coordinates, address, URLs, voice data and text held
	 * in fields at the moment doInBackground runs. It plays a sound and shows the outcome.
	 */
	class SubmitTrafficTask extends AsyncTask<String, Integer, String> {

		private Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (mNeedDialog) {
				dialog = ProgressDialog.show(TrafficVoiceActivity.this, "",
						"正在上传，请稍候...");
				dialog.setCancelable(false);
				dialog.show();
			}

		}

		@Override
		protected String doInBackground(String... params) {
			String responseString = null;
			try {
				responseString = RestService.submitTraffic(mLatitude + "",
						mLongitude + "", address, catetype + "", imgUrl1, imgUrl2,
						imgUrl3, voiceUrl, voiceSeconds + "", voiceStr, content);
				
			} catch (Exception e) {
				e.printStackTrace();
			}

			return responseString;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!isCancelled()) {

				if (dialog != null && dialog.isShowing()) {
					mNeedDialog = false;
					dialog.dismiss();
				}
				
				// The confirmation sound plays whenever the task completes uncancelled, before the
				// response is examined. The player releases itself when the sound ends.
				final MediaPlayer mediaPlayer = new MediaPlayer();
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC); 
				try {
					AssetFileDescriptor fileDescriptor = getApplicationContext().getAssets().openFd("comment_success.mp3");
					mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(),
							fileDescriptor.getLength());
					fileDescriptor.close();
				} catch (IllegalArgumentException e1) {
					e1.printStackTrace();
				} catch (IllegalStateException e1) {
					e1.printStackTrace();
				} catch (IOException e1) {
					e1.printStackTrace();
				}   
				mediaPlayer.prepareAsync();  
				mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener()  
	           {  
	               public void onPrepared(MediaPlayer mp)  
	               {  
	            	   mediaPlayer.start();  
	               }  
	           });  
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener()  
	           {  
	               public void onCompletion(MediaPlayer mp)  
	               {  
	            	   mediaPlayer.release();
	               }  
      
	           });  
				
				Constant.NetworkFeedback backCode = Constant.NetworkFeedback.SUCCESS;
				if(result == null || "".equals(result)) {
					backCode = Constant.NetworkFeedback.NETWORK_FAILED;
					StaticMethod.showToastShort(
							TrafficVoiceActivity.this, backCode.getValue());
				} else {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int errorcode = jsonObject.getInt("errorCode");
						String errorMsg = jsonObject.getString("errorMsg");
						
						// On success the popup is dismissed, and its dismiss listener clears the
						// photo and voice state for the next report.
						if(errorcode == 0) {
							StaticMethod.showToastShort(TrafficVoiceActivity.this, "提交成功！");
							
							if(popWin != null && popWin.isShowing()) {
								
								
								popWin.dismiss();
								popWin = null;
							}
							
						} else {
							// Any other server code shows the server's errorMsg and keeps the
							// popup open, so the report can be sent again.
							StaticMethod.showToastShort(TrafficVoiceActivity.this, errorMsg);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			
			
		}

	}

}
