package com.prilerex.sztv.mainPage;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.ProgressBar;

import com.ant.liao.GifView;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.bicycle.Bicyclemap;
import com.prilerex.sztv.bus.BusActivity;
import com.prilerex.sztv.busticket.BusTickets_Home_Activity;
import com.prilerex.sztv.caipiao.CaiPiaoWebActivity;
import com.prilerex.sztv.common.BaseAdWeb;
import com.prilerex.sztv.common.WebComActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.activity.DisclosureMainActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.down.DownRestService;
import com.prilerex.sztv.down.UpdateManager;
import com.prilerex.sztv.down.UpdateTipsDialog;
import com.prilerex.sztv.electricity.ElecNewMainActivity;
import com.prilerex.sztv.live.LiveDetailActivity;
import com.prilerex.sztv.live.LivesActivity;
import com.prilerex.sztv.medical.MedicalActivity;
import com.prilerex.sztv.movieticket.activity.TicketTabActivity;
import com.prilerex.sztv.news.ChannelCache;
import com.prilerex.sztv.news.NewsContentActivity;
import com.prilerex.sztv.news.NewsImageNewsDetailActivity;
import com.prilerex.sztv.news.NewsSubjectDetailActivity;
import com.prilerex.sztv.news.NewsTabActivity;
import com.prilerex.sztv.news.model.ImageNewsListItemModel;
import com.prilerex.sztv.news.video.VideoNewsDetailsActivity;
import com.prilerex.sztv.news.video.VideoNewsModel;
import com.prilerex.sztv.personInfo.PersonInfoEmailActivity;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.personal.activity.PersonalMainActivity;
import com.prilerex.sztv.personal.http.RestService;
import com.prilerex.sztv.personal.model.UserInfo;
import com.prilerex.sztv.setting.PifuUesrTagCache;
import com.prilerex.sztv.setting.SettingHelpActivity;
import com.prilerex.sztv.subway.MetroLineAcitivity;
import com.prilerex.sztv.subway.util.AbstractActivity;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.taxi.TaxiMainMapActivity;
import com.prilerex.sztv.traffic.activity.TrafficTabActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DatabaseHelper;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.IOUtils;
import com.prilerex.sztv.util.ImageLoader;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.httpservice.XFSKService;
import com.prilerex.sztv.util.widget.CircularImage;
import com.prilerex.sztv.util.widget.DragableViewGroup;
import com.prilerex.sztv.util.widget.GroupLocation;
import com.prilerex.sztv.util.widget.MyApplication;
import com.prilerex.sztv.util.widget.MyGridView;
import com.prilerex.sztv.util.widget.MyScollview;
import com.prilerex.sztv.violation.activity.NewMainActivity;
import com.prilerex.sztv.water.WaterMainActivity;
import com.prilerex.sztv.weather.WeatherActivity;
import com.prilerex.sztv.weibo.WeiboQuanActivity;
import com.thotino.sztv.zxing.CaptureActivity;
import com.wisesz.gamecenter.activity.GameCenterWeb;
import com.wisesz.gamecenter.utils.StatisticsUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainPageActivity extends AbstractActivity implements OnClickListener {

	private static final String VERSION_MD5 = "2.0";
	private static final int NOTI_ID_MAIL = 99;
	private DragableViewGroup viewGroup;
	private GroupLocation location;
	String loop;
	private NotificationManager notificationManager;
	private CircularImage userCenter;
	private ProgressBar progressBar;
	private boolean isStart;
	private static final int MSG_SHOW_MAIL = 1;
	private static final int MSG_SHOW_LIVE = 2;
	private static final String APP_VERSION = "version_code";
	private static final String LOGIN_COUNT = "login_count";
	private static final String PackageName = "com.glavesoft.suzhou.main";
	private static final String ApkClassName = "com.glavesoft.suzhou.main.Start_Activity";

	private static final String TV_PackageName = "com.wxsz.tvbuy";
	private static final String TV_ApkClassName = "com.wxsz.tvbuy.StartActivity";

	public static boolean isAppStart = false;

	private String backData;
	private String backNewsEmail;

	private SharedPreferences share;
	
	private ArrayList<ImageView> arraylist;
	private String mainpage_live = "";

	private Context context;
	DataReceiver dataReceiver;
	
	private ImageView redPoint;

	private GifView mGifView;

	private String mGifUrl;
	private String mRightGifUrl;

	// gif 类型 1为外链，2为专题
	private int mGifType;

	private String mGifSubID;

	private String mGifSubTitle;

	private BaseDataModel<UserInfo> mUserInfo;
	
	private final int MAIN_PAGE_TYPE_NEWS = 1;
	private final int MAIN_PAGE_TYPE_PROGRAM = 2;
	private final int MAIN_PAGE_TYPE_AD = 3;
	private final int MAIN_PAGE_TYPE_SUBJECT = 4;
	private final int MAIN_PAGE_TYPE_IMAGE = 5;
	private final int MAIN_PAGE_TYPE_VIDEO = 6;
	
	private final int MAIN_RIGHT_GIF = 7;
	
	private byte[] bytes;

	MyApplication application = null;

	private String downUrl = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isAppStart = true;
		context = this;
		MobclickAgent.onError(this);
		MobclickAgent.update(this);
		setContentView(R.layout.main_page);
		application = (MyApplication) getApplicationContext();
		share = StaticMethod.getSharedPreferences(this);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mainpage_live = share.getString("mainpage_live", "");
		findView();
		initView();
		int logCount = 0;
		logCount = share.getInt(LOGIN_COUNT, logCount);
		String versionCode = share.getString(APP_VERSION, "0");
		if (!versionCode.equals(getResources().getString(R.string.app_version))) {
			Editor editor = share.edit();
			if (versionCode.compareTo(VERSION_MD5) < 0) {
				Constant.password = MD5HashUtil.hashCode(Constant.password);
				editor.putString("password", Constant.password);
			}
			editor.putString(APP_VERSION, Constant.appVersion);
			logCount++;
			editor.putInt(LOGIN_COUNT, logCount);
			editor.commit();
			startActivity(new Intent(this, SettingHelpActivity.class));
		}

		loadTitleView();

		update();

	}

	Handler post_handler = new Handler();

	public void startAutoPlay() {
		if (!isStart) {
			isStart = true;
			Timer timer = new Timer(); 
			timer.scheduleAtFixedRate(new TimerTask() { 
		        @Override 
		        public void run() { 
		        	post_handler.post(new Runnable() {
						@Override
						public void run() {
							int index = location.getIndex();
							if(index == arraylist.size() - 1){
								viewGroup.setToScreen(0);
							}else{
								location.showNext();
								viewGroup.setToScreen(location.getIndex());
							}
						}
		        	});
		        } 
		    }, 5000, 5000);
		}
	}
	
	private void update() {
		PackageManager manager = getPackageManager();
		try {
			manager.getPackageInfo(this.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		int update_level = -1;
		// 检查更新并保存结果，下次启动时读取
		DownRestService.postServicePushDatas(this, Constant.appVersion);
		DownRestService restService = new DownRestService();
		final String updateString = restService.getIntroText(this);
		try {
			JSONObject object = new JSONObject(updateString);
			downUrl = object.getString("download_url");
			String intro = object.getString("intro");
			String temp_update_level = object.getString("update_level");
			if(!TextUtils.isEmpty(temp_update_level)){
				update_level = Integer.valueOf(object.getString("update_level"));
			}
			if (object.getString("need_update").equals("1")) {
				UpdateTipsDialog dialog = new UpdateTipsDialog(this, intro, update_level);
				dialog.show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void loadTitleView() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					String json = HttpClientUtil.executePost(Constant.IP
							+ "main/headIcon/view?" + System.currentTimeMillis(), map);
					JSONObject json1 = new JSONObject(json);
					JSONObject obj = json1.getJSONObject("data");
					if (obj != null) {
						if(obj.has("linkurl")){
							mGifUrl = obj.getString("linkurl");
						}
						if(obj.has("subjectid")){
							mGifSubID = obj.getString("subjectid");
						}
						if(obj.has("title")){
							mGifSubTitle = obj.getString("title");
						}
						if(obj.has("type")){
							mGifType = obj.getInt("type");
						}
						if(obj.has("img")){
							mRightGifUrl = obj.getString("img");
						}
						if (!TextUtils.isEmpty(mRightGifUrl)) {
							bytes = IOUtils.readBytes(new URL(mRightGifUrl));
							handler.sendEmptyMessage(MAIN_RIGHT_GIF);
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
	
	private void findView(){
		viewGroup = (DragableViewGroup) findViewById(R.id.main_page_group);
		location = (GroupLocation) findViewById(R.id.main_page_location);
		progressBar = (ProgressBar) findViewById(R.id.main_page_progress_bar);
		mGifView = (GifView) findViewById(R.id.main_right_image);
		redPoint = (ImageView) findViewById(R.id.red_point);
		userCenter = (CircularImage) findViewById(R.id.main_personal_btn);
		userCenter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Constant.userId == 0){
					Intent intent = new Intent(MainPageActivity.this, LoginActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(MainPageActivity.this, PersonalMainActivity.class);
					startActivity(intent);
					StatisticsUtils.getInstance().statmoduleclick(context, 19);
				}
			}
		});
		
		findViewById(R.id.main_left_layout).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(!TextUtils.isEmpty(mGifUrl) && mGifType == 1){
				Intent intent = new Intent(MainPageActivity.this, BaseAdWeb.class);
				intent.putExtra("URL", mGifUrl+"");
				startActivity(intent);
				} else {
					Intent intent = new Intent(MainPageActivity.this, NewsSubjectDetailActivity.class);
					intent.putExtra("subjectId", mGifSubID);
					intent.putExtra("subjectTitle", mGifSubTitle);
					startActivity(intent);
				}
			}
		});
	}
	
	private void getUserInfo() {
		BaseTask task = new BaseTask(this) {

			@Override
			public void onStateError(String resString) {

			}

			@Override
			public String getData() throws Exception {

				mUserInfo = RestService.getUserInfo();
				
				return null;
			}

			@Override
			public void doSucess() {
				if (mUserInfo != null) {
					
					if (mUserInfo.getErrorCode().equals("0") && TextUtils.isEmpty(mUserInfo.getErrorMessage())) {
						if(mUserInfo.getData()!=null){
							Constant.userInfo = mUserInfo.getData();
						}
						
					}
					setViewData();
				}

			}

			@Override
			public void doFail() {
			}
		};
		task.execute();
	}

	private void setViewData() {
		if (mUserInfo.getData() == null)
			return;

		if(mUserInfo.getData().getReset_secret_question().equals("0"))
			redPoint.setVisibility(View.INVISIBLE);
		else
			redPoint.setVisibility(View.VISIBLE);
		
		FinalBitmap bitmap = FinalBitmap.create(this);
		
		bitmap.display(userCenter, mUserInfo.getData().getAvatar());
		
	}
	
	private void clearCache(){
		DatabaseHelper databaseHelper = new DatabaseHelper(this);
		SQLiteDatabase sql = databaseHelper.getWritableDatabase();
		sql.execSQL("DELETE FROM news_title_sztv WHERE offline=0");
		sql.execSQL("DELETE FROM ECLECTRICITY_NEWS_LIST");
		if (sql != null && sql.isOpen())
			sql.close();
	}

	private void openApk(String packageName, String apkClassName) {
		Intent mainIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(mainIntent);
	}

	private void buildGridView() {
		MyGridView gridView = (MyGridView) findViewById(R.id.gridview);
		MainPageDateAdapter adapter = new MainPageDateAdapter(this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				GridView gridView = (GridView) parent;
				String temp = (String) gridView.getItemAtPosition(position);
				
				Intent intent = new Intent();
				if(temp.equals("资讯")){
					StatisticsUtils.getInstance().statmoduleclick(context, 2);
					ChannelCache cache = new ChannelCache(MainPageActivity.this);
					if (cache.isCache() > 0){
						clearCache();
						intent.setClass(MainPageActivity.this, NewsTabActivity.class);
						startActivity(intent);
					}
				}else if(temp.equals("直播")){
					StatisticsUtils.getInstance().statmoduleclick(context, 3);
					intent.setClass(MainPageActivity.this, LivesActivity.class);
					startActivity(intent);
				}else if(temp.equals("爆料社区")){
					StatisticsUtils.getInstance().statmoduleclick(context, 4);
					com.prilerex.sztv.disclosure.http.RestService.statisticsBtn(1);
					intent.setClass(MainPageActivity.this, DisclosureMainActivity.class);
					startActivity(intent);
				}else if(temp.equals("天气")){
					StatisticsUtils.getInstance().statmoduleclick(context, 16);
					intent.setClass(MainPageActivity.this, WeatherActivity.class);
					startActivity(intent);
				} else if (temp.equals("先锋书库")) {
					StatisticsUtils.getInstance().statmoduleclick(context, 22);
					XFSKService.goToXfsk(context);
				} else if (temp.equals("智慧交通")) {
					StatisticsUtils.getInstance().statmoduleclick(context, 24);
					intent.setClass(MainPageActivity.this, TrafficTabActivity.class);
					startActivity(intent);
				}else if(temp.equals("公交")){
					StatisticsUtils.getInstance().statmoduleclick(context, 6);
					intent.setClass(MainPageActivity.this, BusActivity.class);
					startActivity(intent);
				}else if(temp.equals("自行车")){
					StatisticsUtils.getInstance().statmoduleclick(context, 8);
					intent.setClass(MainPageActivity.this, Bicyclemap.class);
					startActivity(intent);
				}else if(temp.equals("打的")){
					StatisticsUtils.getInstance().statmoduleclick(context, 7);
					intent.setClass(MainPageActivity.this, TaxiMainMapActivity.class);
					startActivity(intent);
				}
				else if(temp.equals("地铁")){
					StatisticsUtils.getInstance().statmoduleclick(context, 11);
					intent.setClass(MainPageActivity.this, MetroLineAcitivity.class);
					startActivity(intent);
				}else if(temp.equals("电力")){
					StatisticsUtils.getInstance().statmoduleclick(context, 14);
					clearCache();
					intent.setClass(MainPageActivity.this, ElecNewMainActivity.class);
					startActivity(intent);
				}else if(temp.equals("水务")){
					StatisticsUtils.getInstance().statmoduleclick(context, 15);
					intent.setClass(MainPageActivity.this, WaterMainActivity.class);
					startActivity(intent);
				}else if(temp.equals("寒山闻钟")){
					StatisticsUtils.getInstance().statmoduleclick(context, 21);
					if (AppUtils.checkApkExist(MainPageActivity.this, PackageName)) {
						openApk(PackageName, ApkClassName);
					} else {
						CheckVersionUpdateUtils checkVersionUpdateUtils = new CheckVersionUpdateUtils(MainPageActivity.this, 0);
						checkVersionUpdateUtils.getAPK();
					}
				}else if(temp.equals("微博圈")){
					StatisticsUtils.getInstance().statmoduleclick(context, 17);
					intent.setClass(MainPageActivity.this, WeiboQuanActivity.class);
					startActivity(intent);
				}else if(temp.equals("TV购")){
					StatisticsUtils.getInstance().statmoduleclick(context, 20);
					if (AppUtils.checkApkExist(MainPageActivity.this, TV_PackageName)) {
						openApk(TV_PackageName, TV_ApkClassName);
					} else {
						CheckVersionUpdateUtils checkVersionUpdateUtils = new CheckVersionUpdateUtils(MainPageActivity.this, 0);
						try {
							checkVersionUpdateUtils.getTVAPK();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}else if(temp.equals("二维码")){
					StatisticsUtils.getInstance().statmoduleclick(context, 18);
					intent.setClass(MainPageActivity.this, CaptureActivity.class);
					startActivity(intent);
				}else if(temp.equals("违章查询")){
					StatisticsUtils.getInstance().statmoduleclick(context, 10);
					intent.setClass(MainPageActivity.this, NewMainActivity.class);
					startActivity(intent);
				}else if(temp.equals("电影票")){
					StatisticsUtils.getInstance().statmoduleclick(context, 13);
					intent.setClass(MainPageActivity.this, TicketTabActivity.class);
					startActivity(intent);
				}else if(temp.equals("汽车票")){
					StatisticsUtils.getInstance().statmoduleclick(context, 12);
					intent.setClass(MainPageActivity.this, BusTickets_Home_Activity.class);
					startActivity(intent);
				}else if(temp.equals("玩游戏")){
					StatisticsUtils.getInstance().statmoduleclick(context, 5);
					intent.setClass(MainPageActivity.this, GameCenterWeb.class);
					startActivity(intent);
				}else if(temp.equals("预约挂号")){
					StatisticsUtils.getInstance().statmoduleclick(context, 23);
					intent.setClass(MainPageActivity.this, MedicalActivity.class);
					startActivity(intent);
				}else if(temp.equals("彩票")){
					intent.setClass(MainPageActivity.this, CaiPiaoWebActivity.class);
					startActivity(intent);
				}else if(temp.equals("汇苏州")){
					if(Constant.userId == 0){
						DialogInterface.OnClickListener[] onClickListeners = {
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										Intent intent = new Intent(MainPageActivity.this, LoginActivity.class);
										startActivity(intent);
									}
								}
						};
						DialogHelper.showAlert(MainPageActivity.this, "您还没有登录，请登录后继续", onClickListeners);
					}else{
						intent.putExtra("weblink", "http://203.0.113.10:18481?uid="+Constant.userId);
						intent.setClass(MainPageActivity.this, WebComActivity.class);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void initView() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int heightPixels = dm.heightPixels;
		String pid = getIntent().getStringExtra("PID");
		PifuUesrTagCache cahce = new PifuUesrTagCache(context);
		if(AppUtils.isBlank(pid) && cahce.isCache() == 1){
			cahce.querrByPid("1");
		}
		viewGroup.setVisibility(View.INVISIBLE);
		location.setVisibility(View.INVISIBLE);
		viewGroup.setLocation(location);
		if (!Constant.networkConnection) {
			progressBar.setVisibility(View.GONE);
		}
	}

	protected void onPause() {
		MobclickAgent.onPause(this);
		unregisterReceiver(dataReceiver);
		super.onPause();
	}

	private void downLoadLiveData() {
		if (SystemUtil.checkNetworkConnectionState(this)) {
			backData = HttpRequest.getInstance().getLive(5, 3, 5, 3, 5, 5);
			Editor editor = share.edit();
			if (!backData.equals("") && !backData.equals(mainpage_live)) {
				File folder = new File(Constant.IMAGE_CACHE_DIR);
				File[] files = folder.listFiles();
				try {
					// listFiles() is null when the cache folder does not exist yet
					if (files != null) {
						for (File f : files) {
							if (f.getName().contains("mainpage_"))
								f.delete();
						}
					}
					editor.putString("mainpage_live", backData);
					editor.commit();
					parseData(backData);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	private void parseData(String mainPageData) {
		arraylist = null;
		arraylist = new ArrayList<ImageView>();
		try {
			JSONObject jsonObj = new JSONObject(mainPageData);
			if (jsonObj.getString("errorCode").equals("0")) {
				JSONArray json_array = jsonObj.getJSONArray("list");
				for (int i = 0; i < json_array.length(); i++) {
					JSONObject jsonObject = (JSONObject) json_array.get(i);
					int type = jsonObject.getInt("type");
					switch(type){
						case MAIN_PAGE_TYPE_NEWS: parseNewsData(jsonObject);break;
						case MAIN_PAGE_TYPE_PROGRAM: parseColumnData(jsonObject);break;
						case MAIN_PAGE_TYPE_AD: parseAdData(jsonObject);break;
						case MAIN_PAGE_TYPE_SUBJECT: parseSubjectData(jsonObject);break;
						case MAIN_PAGE_TYPE_IMAGE: parseImageNewsData(jsonObject);break;
						case MAIN_PAGE_TYPE_VIDEO: parseVideoNewsData(jsonObject);break;
					}
				}
				handler.sendEmptyMessage(MSG_SHOW_LIVE);
				loop = jsonObj.getString("loop");
				if(loop.equals("1")){
					startAutoPlay();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void parseNewsData(JSONObject jsonObject) {
		try {
			String urlString = jsonObject.getString("src");
			final String newsId = jsonObject.getString("id");
			final String newsTitleString = jsonObject.getString("title");
			ImageView imageView = addImageView(urlString);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainPageActivity.this, NewsContentActivity.class);
					intent.putExtra("newsId", newsId);
					intent.putExtra("newsTitle", newsTitleString);
					intent.putExtra("channelName", "首页推荐");
					startActivity(intent);
				}

			});
			arraylist.add(imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	private void parseVideoNewsData(JSONObject jsonObject) {
		try {
			String urlString = jsonObject.getString("src");
			final String newsId = jsonObject.getString("id");
			final String newsTitleString = jsonObject.getString("title");
			ImageView imageView = addImageView(urlString);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainPageActivity.this,VideoNewsDetailsActivity.class);
					VideoNewsModel videoNewsModel = new VideoNewsModel();
					videoNewsModel.setId(newsId);
					videoNewsModel.setTitle(newsTitleString);
					videoNewsModel.setContent("");
					videoNewsModel.setImgSrc("");
					videoNewsModel.setLength(0);
					videoNewsModel.setTime("");
					videoNewsModel.setRecImgSrc("");
					intent.putExtra("model", videoNewsModel);
					startActivity(intent);
				}
				
			});
			arraylist.add(imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void parseImageNewsData(JSONObject jsonObject) {
		try {
			String urlString = jsonObject.getString("src");
			final String newsId = jsonObject.getString("id");
			final String newsTitleString = jsonObject.getString("title");
			ImageView imageView = addImageView(urlString);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainPageActivity.this,NewsImageNewsDetailActivity.class);
					ImageNewsListItemModel imageNewsListItemModel = new ImageNewsListItemModel();
					imageNewsListItemModel.setNewsIdString(newsId);
					imageNewsListItemModel.setNewsTitleString(newsTitleString);
					imageNewsListItemModel.setImageSrcString("");
					imageNewsListItemModel.setType(0);
					intent.putExtra("ImageNewsListItemModel", imageNewsListItemModel);
					startActivity(intent);
				}
				
			});
			arraylist.add(imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseAdData(final JSONObject jsonObject) {
		try {
			String urlString = jsonObject.getString("src");
			ImageView adImageView = addImageView(urlString);
			final String title = jsonObject.getString("title");
			final String content = jsonObject.getString("content");
			adImageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					intent.setClass(MainPageActivity.this, BaseAdWeb.class);
					String linkUrl = "";
					try {
						linkUrl = jsonObject.getString("linkUrl");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(Constant.userId != 0){
						if(linkUrl.contains("?")){
							linkUrl = linkUrl + "&uid=" + Constant.userId + "&platform=2" + "&sign=" + MD5HashUtil.sign(Constant.userId + "") + "&v=" + Constant.appVersion+ "&deviceid=" + Constant.deviceId;
						}else{
							linkUrl = linkUrl + "?uid=" + Constant.userId + "&platform=2" + "&sign=" + MD5HashUtil.sign(Constant.userId + "") + "&v=" + Constant.appVersion+ "&deviceid=" + Constant.deviceId;
						}
					}
					
					intent.putExtra("URL", linkUrl);
					intent.putExtra("title", title);
					intent.putExtra("BaseAdWeb.CONTENT", content);
					startActivity(intent);
				}
			});
			arraylist.add(adImageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseSubjectData(JSONObject jsonObject) {
		try {
			final String subjectId = jsonObject.getString("id");
			final String title = jsonObject.getString("title");
			String urlString = jsonObject.getString("src");
			ImageView imageView = addImageView(urlString);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainPageActivity.this, NewsSubjectDetailActivity.class);
					intent.putExtra("subjectId", subjectId);
					intent.putExtra("subjectTitle", title);
					startActivity(intent);
				}
			});
			arraylist.add(imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void parseColumnData(JSONObject jsonObject) {
		try {
			String urlString = jsonObject.getString("src");
			final String columnIdString = jsonObject.getString("id");
			ImageView imageView = addImageView(urlString);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent intent = new Intent(MainPageActivity.this, LiveDetailActivity.class);
					intent.putExtra("programScheduleId", columnIdString);
					intent.putExtra("programType", 1);
					startActivity(intent);
				}
			});
			arraylist.add(imageView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private ImageView addImageView(String url) {
		ImageView imageView = new ImageView(this);
		imageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		imageView.setScaleType(ScaleType.FIT_XY);
		ImageLoader imageLoader = new ImageLoader(this);
		imageView.setTag(url);
		imageLoader.displayImageWithName(url, imageView, "mainpage_");
		return imageView;
	}

	@Override
	public void onClick(View v) {

	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_SHOW_MAIL:
					try {
						JSONObject jsonObj = new JSONObject(backNewsEmail);
						String errorCode = jsonObj.getString("errorCode");
						if ("0".equals(errorCode)) {
							int noReadEmail = jsonObj.getJSONObject("list2").getInt("noreadCount");
							if (noReadEmail > 0) {
								Constant.unReadNum = noReadEmail + "";
								showNotification(noReadEmail);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					break;
				case MSG_SHOW_LIVE:
					viewGroup.removeAllViews();
					location.removeAllViews();
					for(int k = 0; k < arraylist.size(); k ++){
						viewGroup.addView(arraylist.get(k));
					}
					location.init(arraylist.size(), R.drawable.main_point_on, R.drawable.main_point);
					viewGroup.setVisibility(View.VISIBLE);
					location.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.INVISIBLE);
					viewGroup.postInvalidate();
					MyScollview scollView = (MyScollview) findViewById(R.id.main_scollview);
					scollView.scrollTo(0, 0);
					break;
				case MAIN_RIGHT_GIF:
					FinalBitmap finabitmap = FinalBitmap.create(MainPageActivity.this);
					finabitmap.display(mGifView, mRightGifUrl);
					mGifView.setGifImage(bytes);
					break;
			}
		}
	};

	private void getEmail(final int userId) {
		new Thread() {
			public void run() {
				backNewsEmail = HttpRequest.getInstance().getEmail(userId);
				if (!backNewsEmail.equals("")) {
					handler.sendEmptyMessage(MSG_SHOW_MAIL);
				}
			}

		}.start();
	}

	private void showNotification(int unReadNum) {
		Intent toMailActivity = new Intent(context, PersonInfoEmailActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, toMailActivity, 0);
		Notification notification = new Notification();
		notification.icon = R.drawable.icon_small;
		notification.tickerText = "您有" + unReadNum + "条未读私信";
		notification.setLatestEventInfo(context, "无线苏州", "您有" + unReadNum + "条未读私信", pendingIntent);
		notificationManager.notify(NOTI_ID_MAIL, notification);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("您确定要退出程序？");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					DatabaseHelper databaseHelper = new DatabaseHelper(MainPageActivity.this);
					SQLiteDatabase sql = databaseHelper.getWritableDatabase();
					sql.execSQL("DELETE FROM news_title_sztv WHERE offline=0");
					sql.execSQL("DELETE FROM ECLECTRICITY_NEWS_LIST");
					if (sql != null && sql.isOpen())
						sql.close();
					notificationManager.cancel(NOTI_ID_MAIL);
					FileUtil.initImageCache(context);
					isAppStart = false;
                    Constant.killApp();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.show();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override
	public boolean onTrackballEvent(MotionEvent event) {
		return true;
	}

	public void onResume() {
		buildGridView();
		MobclickAgent.onResume(this);
		dataReceiver = new DataReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("UPDOWNLBROADCAST");
		registerReceiver(dataReceiver, filter);
		Constant.activityList.add(this);
		new Thread() {
			public void run() {
				if (!mainpage_live.equals("")) {
					parseData(mainpage_live);
				}
				downLoadLiveData();
			}
		}.start();
		if (!Constant.unReadNum.equals("") && !Constant.unReadNum.equals("0"))
			showNotification(Integer.parseInt(Constant.unReadNum));
		else {
			if (Constant.userId != 0) {
				getEmail(Constant.userId);
			}
		}
		if (Constant.userId != 0) {
			getUserInfo();
		} else {
			userCenter.setImageResource(R.drawable.main_personal);
		}
		
		super.onResume();
	}

	private class DataReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("UPDOWNLBROADCAST") && intent.getStringExtra("STUS").equals("更新")) {
				// 下载最新APK安装包
				UpdateManager updateManager = new UpdateManager(MainPageActivity.this, "", downUrl);
				updateManager.showDownloadDialog();
			}
		}
	}
}
