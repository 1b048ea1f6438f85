/*
 * Runs a four-step accident report: a working-hours check, then up to six photos and a located
 * address, then the two plates and phones, then a confirmation page that submits everything, with
 * a second tab that lists past reports page by page. Each photo is taken by AccidentPhotoActivity,
 * read back from its file in onActivityResult and uploaded by UploadImageTask, which stores the
 * returned URL in the matching field; step 2 advances only once the required bitmaps and URLs
 * exist. Location comes from the Baidu client started on step 2. MKSearch reverse-geocodes its fix
 * into currentAddress and then the client is stopped. AccidentUploadTask sends the URLs, plates,
 * phones and coordinates, and on success uploadFinish clears all of this state and shows the
 * history tab. On creation doCheck closes the screen when there is no network and sends a
 * logged-out user to login, finishing if that login does not return RESULT_OK.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.traffic.adapter.AccidentHistoryAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.AccidentHistoryModel;
import com.prilerex.sztv.traffic.model.AccidentPicUploadModel;
import com.prilerex.sztv.traffic.util.BitmapFileUtil;
import com.prilerex.sztv.util.AsyncTaskUtil;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.MD5HashUtil;
import com.prilerex.sztv.util.SystemUtil;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the click listener for every button, photo slot and tab in the layout, so all taps go
 * through onClick's switch on view id.
 */
public class AccidentMainActivity extends Activity implements View.OnClickListener {
	/**
	 * 0 shows the upload steps and 1 shows the history list; switchTab ignores a request for the
	 * tab already shown.
	 */
	private int currentTab = 0;
	private final int REQUEST_LOGIN = 100;

	private Context mContext;

	private ScrollView upload_container;
	private LinearLayout ll_step1;
	private LinearLayout ll_step2;
	private LinearLayout ll_step3;
	private LinearLayout ll_step4;

	/**
	 * Codes 1 to 6 match the literal request codes that the photo slots pass to
	 * startActivityForResult in onClick, and RESULT_TAKE_OK (11) is the only result code
	 * onActivityResult treats as a photo taken.
	 */
	private final int REQUEST_PHOTO1 = 0x01;
	private final int REQUEST_PHOTO2 = 0x02;
	private final int REQUEST_PHOTO3 = 0x03;
	private final int REQUEST_PHOTO4 = 0x04;
	private final int REQUEST_PHOTO5 = 0x05;
	private final int REQUEST_PHOTO6 = 0x06;
	private final int RESULT_TAKE_OK = 0x0B;

	private ImageView iv_address;
	private ImageView iv_fore;
	private ImageView iv_back;
	private ImageView iv_collision;
	private ImageView iv_jiashizheng;
	private ImageView iv_xingshizheng;
	private ImageView iv_buchong;

	/**
	 * Bitmaps read back from the photo files; a non-null value both fills the confirmation page
	 * and makes its slot open AccidentPhotoActivity in preview mode.
	 */
	private Bitmap fore_bitmap;
	private Bitmap back_bitmap;
	private Bitmap collison_bitmap;
	private Bitmap jiashizheng_bitmap;
	private Bitmap xingshizheng_bitmap;
	private Bitmap buchong_bitmap;

	/**
	 * Server URLs filled in by UploadImageTask after a successful upload, and checkStep2Input
	 * requires the first four to be non-null. buchong_url starts as an empty string and is reset
	 * to one, so the commit always sends a string for it, while xingshizheng_url can still be
	 * null.
	 */
	private String fore_url;
	private String back_url;
	private String collision_url;
	private String jiashizheng_url;
	private String xingshizheng_url;
	private String buchong_url = "";

	private ImageView iv_comfirm_fore;
	private ImageView iv_comfirm_back;
	private ImageView iv_comfirm_collision;
	private ImageView iv_comfirm_jiashizheng;
	private ImageView iv_comfirm_xingshizheng;
	private ImageView iv_comfirm_buchong;

	private TextView tv_address;
	private TextView tv_comfirm_address;
	private TextView tv_comfirm_plate1;
	private TextView tv_comfirm_plate2;
	private TextView tv_comfirm_phone1;
	private TextView tv_comfirm_phone2;

	private EditText et_aplate;
	private EditText et_aphone;
	private EditText et_bplate;
	private EditText et_bphone;

	private TextView tv_upload;
	private TextView tv_history;
	private ImageView cursor_upload;
	private ImageView cursor_history;

	private LinearLayout ll_history;
	private PullToRefreshListView pull_lv_history;
	private ListView lv_history;

	private List<AccidentHistoryModel.AccidentHistoryItem> historyItems;
	private AccidentHistoryAdapter adapter;

	/**
	 * Paging state for the history list. pageIndex counts from 1 once reloadData runs,
	 * loadMoreData advances it, and a page that fails to load steps it back. hasMoreHistory is
	 * true only after a full page has arrived.
	 */
	private boolean hasMoreHistory = false;
	private int pageIndex = 0;
	private final int PAGESIZE = 10;

	private View footView;

	/**
	 * At most one history task is tracked: reloadData cancels it, and loadMoreData starts a new
	 * one only when it is not running.
	 */
	private LoadHistoyTask task;
	/**
	 * Cleared in findView outside working hours; while false, the step 1 next button shows a dial
	 * dialog instead of moving on.
	 */
	private boolean status = true;

	/**
	 * Set by updateToNewLocation from the platform GPS provider; the submitted coordinates come
	 * from currentLocation instead.
	 */
	private double gps_lat = 0;// 纬度
	private double gps_lng = 0;// 经度

	private String a_plate;
	private String a_phone;
	private String b_plate;
	private String b_phone;

	/**
	 * currentAddress is set only by a successful reverse-geocode, and it must be non-empty, with
	 * currentLocation non-null, both to leave step 2 and to open the map.
	 */
	private String currentAddress;
	private BDLocation currentLocation;
	private LocationClient mLocClient;
	private MKSearch mMkSearch;
	private LocationManager locationManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_accident_main);// 设置布局
		mContext = this;
		findView();

		// findView runs before initLoc, which works because it only calls switchStep(1);
		// switchStep(2) and the click handlers use mLocClient, so it must be set before onCreate
		// returns.
		initLoc();
		initMKSearch();

		doCheck();// 检测

	}

	/**
	 * 初始化地图定位
	 * 
	 */
	private void initLoc() {
		// The client is built here but not started: switchStep(2), the address tap and
		// checkStep2Input start it, and a usable address result or onPause stops it.
		mLocClient = BaiduMapUtil
				.getLocationClient(new BDLocationListener() {

					@Override
					public void onReceiveLocation(BDLocation location) {
						if (location != null) {
							currentLocation = location;
							double resultLocation[] = BaiduMapUtil.changeToGps(
									currentLocation.getLatitude() + "",
									currentLocation.getLongitude() + "");
							Log.i("", resultLocation + "");
							// GeoPoint takes integer microdegrees, so a latitude of 31.30 becomes
							// 31300000. The answer arrives in onGetAddrResult of the listener
							// registered in initMKSearch.
							mMkSearch.reverseGeocode(
									new GeoPoint((int) (location.getLatitude() * 1e6),
											(int) (location.getLongitude() * 1e6)));
						}
						
					}

					public void onReceivePoi(BDLocation poiLocation) {
					}

				});
	}

	/**
	 * 初始化地图检索
	 * 
	 */
	private void initMKSearch() {
		// Only the address callback does any work, since reverseGeocode is the only search this
		// class issues.
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {

			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult res,
					int error) {
			}

			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult res,
					int error) {
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult res, int error) {
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult result, int type,
					int error) {
			}

			@Override
			public void onGetPoiResult(MKPoiResult res, int type, int error) {
			}

			@Override
			public void onGetPoiDetailSearchResult(int type, int error) {
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult res,
					int error) {
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult result, int iError) {
			}

			@Override
			public void onGetAddrResult(MKAddrInfo res, int error) {
				// Only an error-free result of type 1 with a non-empty address is kept; anything
				// else leaves the client running, so a later fix can trigger another lookup.
				if (error == 0) {
					if (res.type == 1) {// 反地理编码结果
						if (!TextUtils.isEmpty(res.strAddr)) {
							currentAddress = res.strAddr;
							tv_address.setText("当前位置："+currentAddress);
							mLocClient.stop();
						}
					}
				}
			}
		});
	}

	/**
	 * 检查GPS，未开启则跳转到设置
	 * */
	private void openGPSSettings() {
		// Returns after a toast when the GPS provider is on; otherwise it opens the security
		// settings with request code 0, which onActivityResult has no case for.
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
			return;
		}

		Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
		Intent intent = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
		startActivityForResult(intent, 0);
	}

	/**
	 * 通过GPS获取经纬度
	 * */
	private void getLocation() {
		// 获取地理位置管理器
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Requests GPS fixes at most every 1000 ms with no minimum distance, but
		// updateToNewLocation unregisters after the first non-null fix, so each call yields one
		// reading.
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0,
				locationListener);

	}

	// 位置监听器
	private LocationListener locationListener = new LocationListener() {

		@Override
		public void onLocationChanged(Location location) {
			// 位置变化时更新经纬度
			updateToNewLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// The status and provider callbacks only toast the provider name; duration 0 is
			// Toast.LENGTH_SHORT.
			Toast.makeText(AccidentMainActivity.this, "" + provider, 0).show();
		}

		@Override
		public void onProviderEnabled(String provider) {
			Toast.makeText(AccidentMainActivity.this, "" + provider, 0).show();
		}

		@Override
		public void onProviderDisabled(String provider) {
			Toast.makeText(AccidentMainActivity.this, "" + provider, 0).show();
		}

	};

	/*
	 * 当位置发生改变的时候,调用此方法
	 */
	private void updateToNewLocation(Location location) {
		if (location != null) {

			gps_lat = location.getLatitude();
			gps_lng = location.getLongitude();

			// Removing the listener makes it one-shot; a null location leaves it registered and
			// only shows a toast.
			locationManager.removeUpdates(locationListener);
		} else {
			Toast.makeText(this, "无法获取地理信息", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测
	 */
	private void doCheck() {
		// 判断网络
		if (!SystemUtil.checkNetworkConnectionState(this)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setCancelable(false);
			builder.setTitle(R.string.tip);
			builder.setMessage(R.string.sztv_no_network);
			builder.setPositiveButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					});
			builder.setNegativeButton(R.string.settings,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(
									android.provider.Settings.ACTION_SETTINGS);
							startActivity(intent);
							finish();
						}

					});
			builder.show();
		}
		// 判断登录
		else if (Constant.userId == 0) {
			Toast.makeText(mContext, "请登录", 0).show();
			Intent intent = new Intent(AccidentMainActivity.this,
					LoginActivity.class);
			startActivityForResult(intent, REQUEST_LOGIN);
		}
	}

	/**
	 * 加载View
	 */
	private void findView() {
		Button title_left = (Button) findViewById(R.id.left_btn);
		title_left.setOnClickListener(this);
		Button title_right = (Button) findViewById(R.id.right_btn);
		title_right.setOnClickListener(this);

		upload_container = (ScrollView) findViewById(R.id.upload_container);
		ll_step1 = (LinearLayout) findViewById(R.id.ll_upload_step1);
		ll_step2 = (LinearLayout) findViewById(R.id.ll_upload_step2);
		ll_step3 = (LinearLayout) findViewById(R.id.ll_upload_step3);
		ll_step4 = (LinearLayout) findViewById(R.id.ll_upload_step4);

		Button step1_next = (Button) findViewById(R.id.btn_step1_next);
		Time t = new Time();
		t.setToNow();
		// Hours 7 through 18 pass, which is 07:00 to 18:59 and matches the 07:00-19:00 text below.
		// At 19:30 the hour is 19, so status turns false and the button is greyed. The check runs
		// once at creation, so a screen left open across the boundary keeps its first result.
		if (t.hour < 7 || t.hour > 18) {
			status = false;
			step1_next.setTextColor(getResources().getColor(R.color.std_gray));
		}
		step1_next.setOnClickListener(this);
		Button step1_call = (Button) findViewById(R.id.btn_step1_call110);
		step1_call.setOnClickListener(this);
		Button step2_next = (Button) findViewById(R.id.btn_step2_next);
		step2_next.setOnClickListener(this);
		Button step2_back = (Button) findViewById(R.id.btn_step2_back);
		step2_back.setOnClickListener(this);
		Button step3_next = (Button) findViewById(R.id.btn_step3_next);
		step3_next.setOnClickListener(this);
		Button step3_back = (Button) findViewById(R.id.btn_step3_back);
		step3_back.setOnClickListener(this);
		Button step4_next = (Button) findViewById(R.id.btn_step4_next);
		step4_next.setOnClickListener(this);
		Button step4_back = (Button) findViewById(R.id.btn_step4_back);
		step4_back.setOnClickListener(this);

		TextView needTextView = (TextView) findViewById(R.id.need_textview);
		needTextView
				.setText(Html
						.fromHtml("1、苏州市区范围内<font color='red'>两车</font>事故；<br>"
								+ "2、双方车辆为<font color='red'>苏E</font>牌照；<br>"
								+ "3、车能动、人未伤、无饮酒吸毒；<br>"
								+ "4、驾驶证、行驶证、交强险有效；<br>"
								+ "<p>处理时间：07:00-19:00</p>"));

		tv_address = (TextView) findViewById(R.id.tv_current_address);
		iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_address.setOnClickListener(this);
		// 初始化照片
		iv_fore = (ImageView) findViewById(R.id.iv_fore);
		iv_fore.setOnClickListener(this);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		iv_collision = (ImageView) findViewById(R.id.iv_collision);
		iv_collision.setOnClickListener(this);
		iv_jiashizheng = (ImageView) findViewById(R.id.iv_jiashizheng);
		iv_jiashizheng.setOnClickListener(this);
		iv_xingshizheng = (ImageView) findViewById(R.id.iv_xingshizheng);
		iv_xingshizheng.setOnClickListener(this);
		iv_buchong = (ImageView) findViewById(R.id.iv_buchong);
		iv_buchong.setOnClickListener(this);

		// 车牌、手机号
		et_aplate = (EditText) findViewById(R.id.et_plate1);
		et_aphone = (EditText) findViewById(R.id.et_phone1);
		et_bplate = (EditText) findViewById(R.id.et_plate2);
		et_bphone = (EditText) findViewById(R.id.et_phone2);

		// 确认页数据
		iv_comfirm_fore = (ImageView) findViewById(R.id.iv_confirm_fore);
		iv_comfirm_back = (ImageView) findViewById(R.id.iv_confirm_back);
		iv_comfirm_collision = (ImageView) findViewById(R.id.iv_confirm_collision);
		iv_comfirm_xingshizheng = (ImageView) findViewById(R.id.iv_confirm_xingshizheng);
		iv_comfirm_jiashizheng = (ImageView) findViewById(R.id.iv_confirm_jiashizheng);
		iv_comfirm_buchong = (ImageView) findViewById(R.id.iv_confirm_buchong);

		tv_comfirm_address = (TextView) findViewById(R.id.tv_confirm_address);

		tv_comfirm_plate1 = (TextView) findViewById(R.id.tv_confirm_plate1);
		tv_comfirm_phone1 = (TextView) findViewById(R.id.tv_confirm_phone1);
		tv_comfirm_plate2 = (TextView) findViewById(R.id.tv_confirm_plate2);
		tv_comfirm_phone2 = (TextView) findViewById(R.id.tv_confirm_phone2);

		// 事故历史记录
		ll_history = (LinearLayout) findViewById(R.id.ll_history);
		pull_lv_history = (PullToRefreshListView) findViewById(R.id.history_list);
		lv_history = pull_lv_history.getRefreshableView();
		lv_history.setDivider(getResources().getDrawable(R.drawable.line));
		footView = LayoutInflater.from(this).inflate(
				R.layout.news_comment_more_layout, null);
		historyItems = new ArrayList<AccidentHistoryModel.AccidentHistoryItem>();
		// The footer is attached before any data; LoadHistoyTask removes it after a short page and
		// adds it back before the next load.
		lv_history.addFooterView(footView);
		lv_history.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount includes the footer. With 10 rows plus the footer (11), first 3
				// and visible 8, lastItem is 11, so the next page is requested. The callback fires
				// repeatedly while scrolling, and loadMoreData's running-task check keeps this to
				// one request at a time.
				int lastItem = firstVisibleItem + visibleItemCount;
				if (lastItem == totalItemCount) {
					if (hasMoreHistory) {// 是否有更多
						loadMoreData();
					}
				}
			}
		});

		pull_lv_history.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				reloadData();// 加载历史记录
			}
		});
		adapter = new AccidentHistoryAdapter(mContext);
		lv_history.setAdapter(adapter);
		adapter.setData(historyItems);
		// 切换功能
		RelativeLayout rl_upload = (RelativeLayout) findViewById(R.id.rl_func_upload);
		rl_upload.setOnClickListener(this);
		RelativeLayout rl_history = (RelativeLayout) findViewById(R.id.rl_func_history);
		rl_history.setOnClickListener(this);
		tv_upload = (TextView) findViewById(R.id.tv_upload);
		cursor_upload = (ImageView) findViewById(R.id.cursor_upload);
		tv_history = (TextView) findViewById(R.id.tv_history);
		cursor_history = (ImageView) findViewById(R.id.cursor_history);

		switchStep(1);

	}

	/**
	 * 切换tab
	 */
	private void switchTab(int func) {
		// Entering the history tab always reloads from page 1, including right after a submission
		// through uploadFinish.
		if (func != currentTab) {
			currentTab = func;
			if (func == 0) {
				tv_upload.setTextColor(getResources()
						.getColor(R.color.cursor));
				cursor_upload.setVisibility(View.VISIBLE);
				tv_history.setTextColor(getResources().getColor(
						R.color.std_gray));
				cursor_history.setVisibility(View.GONE);

				upload_container.setVisibility(View.VISIBLE);
				ll_history.setVisibility(View.GONE);
			} else {
				tv_upload.setTextColor(getResources()
						.getColor(R.color.std_gray));
				cursor_upload.setVisibility(View.GONE);
				tv_history.setTextColor(getResources().getColor(
						R.color.cursor));
				cursor_history.setVisibility(View.VISIBLE);

				upload_container.setVisibility(View.GONE);
				ll_history.setVisibility(View.VISIBLE);

				reloadData();// 加载历史记录
			}
		}
	}

	/**
	 * 切换步骤
	 */
	private void switchStep(int step) {
		// Each case hides only neighbouring steps, because moves go between adjacent steps by back
		// or next. The one other move is uploadFinish's reset from step 4 to step 1, which case 1
		// covers by hiding step 4.
		switch (step) {
		case 1:
			ll_step2.setVisibility(View.GONE);
			ll_step4.setVisibility(View.GONE);
			ll_step1.setVisibility(View.VISIBLE);
			break;
		case 2:
			ll_step1.setVisibility(View.GONE);
			ll_step3.setVisibility(View.GONE);
			ll_step2.setVisibility(View.VISIBLE);
			// Entering step 2 starts the location lookup, so the address can arrive while photos
			// are taken; isStarted prevents a second start.
			if (!mLocClient.isStarted()) {
				mLocClient.start();
			}
			break;
		case 3:
			ll_step2.setVisibility(View.GONE);
			ll_step4.setVisibility(View.GONE);
			ll_step3.setVisibility(View.VISIBLE);
			break;
		case 4:
			ll_step3.setVisibility(View.GONE);
			ll_step4.setVisibility(View.VISIBLE);

			// 组装数据
			tv_comfirm_address.setText(currentAddress);
			iv_comfirm_fore.setImageBitmap(fore_bitmap);
			iv_comfirm_back.setImageBitmap(back_bitmap);
			iv_comfirm_collision.setImageBitmap(collison_bitmap);
			iv_comfirm_jiashizheng.setImageBitmap(jiashizheng_bitmap);
			// The optional xingshizheng and buchong images are set only when present, so their
			// views keep the placeholder that uploadFinish restores. The four strings below were
			// captured by checkStep3Input just before this step.
			if (xingshizheng_bitmap != null) {
				iv_comfirm_xingshizheng.setImageBitmap(xingshizheng_bitmap);
			}
			if (buchong_bitmap != null) {
				iv_comfirm_buchong.setImageBitmap(buchong_bitmap);
			}

			tv_comfirm_plate1.setText("车牌号：" + a_plate);
			tv_comfirm_phone1.setText("手机号：" + a_phone);
			tv_comfirm_plate2.setText("车牌号：" + b_plate);
			tv_comfirm_phone2.setText("手机号：" + b_phone);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			finish();
			break;
		case R.id.right_btn:
			Intent intent = new Intent(this, AccidentHelpActivity.class);
			startActivity(intent);
			break;
		case R.id.rl_func_upload:// 点击切换发起上传
			switchTab(0);
			break;
		case R.id.rl_func_history:// 切换个人历史记录
			switchTab(1);
			break;
		// 第1步
		case R.id.btn_step1_next:
			// Outside working hours the user is only offered the dialer; ACTION_DIAL fills in the
			// number without placing the call.
			if (status) {
				switchStep(2);
			} else {
				android.app.AlertDialog.Builder builder = new AlertDialog.Builder(
						this);
				builder.setTitle("提示");
				builder.setMessage("非工作时间段请拨打110报警");
				builder.setPositiveButton("拨打", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent call110 = new Intent();
						call110.setAction(Intent.ACTION_DIAL);
						call110.setData(Uri.parse("tel:"+"110"));
						startActivity(call110);
					}
				});
				builder.setNegativeButton("取消", null);
				builder.show();
			}
			break;
		case R.id.btn_step1_call110:
			Intent call110 = new Intent();
			call110.setAction(Intent.ACTION_DIAL);
			call110.setData(Uri.parse("tel:"+"110"));
			startActivity(call110);
			break;
		// 第2步
		case R.id.iv_address:
			// The map opens only once both the fix and its address exist; otherwise location is
			// restarted, since onPause or a finished lookup may have stopped it.
			if (currentLocation != null && !TextUtils.isEmpty(currentAddress)) {
				Intent intent1 = new Intent(AccidentMainActivity.this,
						AccidentMapActivity.class);
				intent1.putExtra("lat", currentLocation.getLatitude());
				intent1.putExtra("lng", currentLocation.getLongitude());
				intent1.putExtra("address", currentAddress);
				intent1.putExtra("static", true);
				startActivity(intent1);
			}else {
				android.widget.Toast.makeText(mContext, "定位中，请稍等", Toast.LENGTH_SHORT).show();
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
			}
			break;

		case R.id.iv_fore:// 拍摄正前方
			// Each photo slot uses the same number as its index and its request code, and opens in
			// preview mode if a bitmap is already held; onActivityResult reads the matching file
			// back by that code.
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 1);
			if (fore_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_back:// 拍摄正后方
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 2);
			if (back_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 2);
			break;
		case R.id.iv_collision:// 拍摄碰撞部位
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 3);
			if (collison_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 3);
			break;
		case R.id.iv_jiashizheng:
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 4);
			if (jiashizheng_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 4);
			break;
		case R.id.iv_xingshizheng:
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 5);
			if (xingshizheng_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 5);
			break;
		case R.id.iv_buchong:
			intent = new Intent(AccidentMainActivity.this,
					AccidentPhotoActivity.class);
			intent.putExtra("index", 6);
			if (buchong_bitmap != null) {
				intent.putExtra("isPreview", true);
			} else {
				intent.putExtra("isPreview", false);
			}
			startActivityForResult(intent, 6);
			break;

		case R.id.btn_step2_back:
			switchStep(1);
			break;
		case R.id.btn_step2_next:
			// checkStep2Input shows its own dialog when it fails, so nothing else is needed here.
			if (checkStep2Input())
				switchStep(3);
			break;
		case R.id.btn_step3_back:
			switchStep(2);
			break;
		case R.id.btn_step3_next:
			if (checkStep3Input()) {
				// 隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				switchStep(4);
			}
			break;
		case R.id.btn_step4_back:
			switchStep(3);
			break;
		case R.id.btn_step4_next:
			// 提交
			new AccidentUploadTask(mContext).execute();
			break;

		}

	}

	/**
	 * 检测第二步输入
	 */
	private boolean checkStep2Input() {
		// Checks in order: the three vehicle photos and their URLs, then the jiashizheng photo and
		// URL, then the located address. A bitmap whose URL is still null means its upload has not
		// succeeded, and that also fails the check. xingshizheng and buchong are optional.
		boolean b = false;
		if (fore_bitmap != null && back_bitmap != null
				&& collison_bitmap != null && fore_url != null
				&& back_url != null && collision_url != null) {

			if (jiashizheng_bitmap == null || jiashizheng_url == null) {
				new AlertDialog.Builder(mContext).setMessage("请拍摄双方驾驶证照片")
						.setPositiveButton("确定", null).show();
				;
			} else if (currentLocation != null
					&& !TextUtils.isEmpty(currentAddress)) {
				b = true;
			} else {
				new AlertDialog.Builder(mContext).setMessage("请等待定位完成")
						.setPositiveButton("确定", null).show();
				// Restarts location in case it was stopped, so pressing next again can pass once
				// the address arrives.
				if (!mLocClient.isStarted()) {
					mLocClient.start();
				}
			}
		} else {
			new AlertDialog.Builder(mContext).setMessage("请拍摄各个角度的照片")
					.setPositiveButton("确定", null).show();
		}
		return b;
	}

	/**
	 * 检查第三步输入
	 */
	private boolean checkStep3Input() {
		boolean b = false;
		// The values are stored even when validation fails; switchStep(4) and AccidentUploadTask
		// read these fields rather than the text boxes.
		a_plate = et_aplate.getText().toString();
		a_phone = et_aphone.getText().toString();
		b_plate = et_bplate.getText().toString();
		b_phone = et_bphone.getText().toString();
		if (!TextUtils.isEmpty(a_plate) && !TextUtils.isEmpty(a_phone)
				&& !TextUtils.isEmpty(b_plate) && !TextUtils.isEmpty(b_phone)) {
			b = true;
		} else {
			new AlertDialog.Builder(mContext).setMessage("请将信息填写完整")
					.setPositiveButton("确定", null).show();
		}
		return b;
	}

	@Override
	protected void onPause() {
		// Once stopped here, location does not resume by itself on return; only step 2, the
		// address tap or checkStep2Input restarts it.
		if (mLocClient != null && mLocClient.isStarted()) {
			mLocClient.stop();
		}
		super.onPause();
		MobclickAgent.onPause(this);// 统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);// 统计
		Intent intent = new Intent("com.prilerex.sztv.ACTION_STOP_MEDIA_PLAY");
		sendBroadcast(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK, so backing out of login closes this screen. A photo result is
		// used only with RESULT_TAKE_OK; any other result, such as a cancelled photo, keeps the
		// previous bitmap and URL.
		if (requestCode == REQUEST_LOGIN && resultCode != -1) {
			finish();// 未登录则退出
		} else if (resultCode == RESULT_TAKE_OK) {
			// 上传图片
			switch (requestCode) {
			case REQUEST_PHOTO1:
				// 正前方
				fore_bitmap = BitmapFileUtil.readBitmapFromFile("fore.jpg");
				iv_fore.setImageBitmap(fore_bitmap);
				UploadImage(1);
				break;
			case REQUEST_PHOTO2:
				// 正后方
				back_bitmap = BitmapFileUtil.readBitmapFromFile("back.jpg");
				iv_back.setImageBitmap(back_bitmap);
				UploadImage(2);
				break;
			case REQUEST_PHOTO3:
				// 碰撞部位
				collison_bitmap = BitmapFileUtil.readBitmapFromFile("collision.jpg");
				iv_collision.setImageBitmap(collison_bitmap);
				UploadImage(3);
				break;

			case REQUEST_PHOTO4:
				// 驾驶证
				jiashizheng_bitmap = BitmapFileUtil.readBitmapFromFile("jiashizheng.jpg");
				iv_jiashizheng.setImageBitmap(jiashizheng_bitmap);
				UploadImage(4);
				break;
			case REQUEST_PHOTO5:
				// 行驶证
				xingshizheng_bitmap = BitmapFileUtil.readBitmapFromFile("xingshizheng.jpg");
				iv_xingshizheng.setImageBitmap(xingshizheng_bitmap);
				UploadImage(5);
				break;
			case REQUEST_PHOTO6:
				// 补充照片
				buchong_bitmap = BitmapFileUtil.readBitmapFromFile("buchong.jpg");
				iv_buchong.setImageBitmap(buchong_bitmap);
				UploadImage(6);
				break;

			}
		}
	}

	/**
	 * 重新加载历史记录
	 */
	private void reloadData() {
		// Cancelling a running task stops its onPostExecute from appending an old page to the
		// cleared list. pageIndex restarts at 1, and hasMoreHistory stays false until that page
		// returns.
		if (task != null && AsyncTaskUtil.isAsyncTaskRunning(task)) {
			task.cancel(true);
		}
		pageIndex = 1;// 加载第一页
		historyItems.clear();
		adapter.notifyDataSetChanged();
		hasMoreHistory = false;
		task = new LoadHistoyTask();
		task.execute();
	}

	/**
	 * 加载更多列表数据
	 */
	private void loadMoreData() {
		// Does nothing while a load is running, so repeated scroll callbacks at the end of the
		// list request each page once.
		if (task == null || !AsyncTaskUtil.isAsyncTaskRunning(task)) {
			pageIndex++;// 加载下一页
			task = new LoadHistoyTask();// 重新实例化AsyncTask
			task.execute();
		}
	}

	/**
	 * 上传图片
	 */
	private void UploadImage(int index) {
		// Each call starts a separate task with its own dialog, so retries and different slots
		// share no task state.
		new UploadImageTask(mContext).execute(index);
	}

	/**
	 * 图片上传
	 */
	private class UploadImageTask extends AsyncTask<Integer, Void, Void> {
		/**
		 * Set in doInBackground and read again in onPostExecute to pick the URL field and the
		 * retry target.
		 */
		private int index;
		private AccidentPicUploadModel model;
		private ProgressDialog progressDialog;
		private Context mContext;

		public UploadImageTask(Context context) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("图片上传中");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog needs a live window, so it is neither shown nor dismissed once the activity
			// is finishing.
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected Void doInBackground(Integer... params) {
			index = params[0];
			switch (index) {
			case 1:
				// The six cases differ only in file name, and each sends the user id signed by
				// MD5HashUtil.sign. An index outside 1 to 6 leaves model null and ends in the
				// failure dialog.
				model = RestService.uploadFile("fore.jpg", Constant.userId + "", "image",
						"accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;
			case 2:
				model = RestService.uploadFile("back.jpg", Constant.userId + "", "image",
						"accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;
			case 3:
				model = RestService.uploadFile("collision.jpg", Constant.userId + "",
						"image", "accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;
			case 4:
				model = RestService.uploadFile("jiashizheng.jpg", Constant.userId
						+ "", "image", "accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;
			case 5:
				model = RestService.uploadFile("xingshizheng.jpg", Constant.userId + "", "image",
						"accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;
			case 6:
				model = RestService.uploadFile("buchong.jpg", Constant.userId + "", "image",
						"accident",
						MD5HashUtil.sign(Constant.userId + ""));
				break;

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!((Activity) mContext).isFinishing()) {
				progressDialog.dismiss();
			}

			// Success needs error code "0" and a data object; then only the URL for this index is
			// replaced.
			if (model != null && model.getErrorCode().equals("0")
					&& model.getData() != null) {
				String url = model.getData().getUrl();
				Log.e("xy", url);
				switch (index) {
				case 1:
					fore_url = url;
					break;
				case 2:
					back_url = url;
					break;
				case 3:
					collision_url = url;
					break;
				case 4:
					jiashizheng_url = url;
					break;
				case 5:
					xingshizheng_url = url;
					break;
				case 6:
					buchong_url = url;
					break;

				}
			} else {
				new AlertDialog.Builder(mContext).setMessage("图片上传失败，请重试")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Retrying re-uploads the same file under the same index through a
								// fresh task.
								UploadImage(index);// 重试
							}
						}).show();
				;
			}
		}

	}

	/**
	 * 提交事故信息
	 */
	private class AccidentUploadTask extends AsyncTask<Void, Void, String> {
		private Context mContext;
		private ProgressDialog progressDialog;

		public AccidentUploadTask(Context context) {
			mContext = context;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("提交中");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) mContext).isFinishing()
					&& !progressDialog.isShowing()) {
				progressDialog.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// currentLocation is non-null here only because checkStep2Input required it before
			// step 3. The two changeToGps results are sent alongside the raw Baidu coordinates.
			double resultLocation[] = BaiduMapUtil.changeToGps(
					currentLocation.getLatitude() + "",
					currentLocation.getLongitude() + "");
			// Both plates get the fixed prefix named in the rules text in findView, so the text
			// boxes hold only the rest of each plate.
			return RestService.commitAccident(Constant.userId + "", fore_url,
					back_url, collision_url, jiashizheng_url, xingshizheng_url,
					buchong_url, "苏E" + a_plate, a_phone, "苏E" + b_plate, b_phone,
					currentLocation.getLatitude() + "", currentLocation.getLongitude()+ "",
					currentAddress, resultLocation[0] + "", ""+resultLocation[1]);
		}
 
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!((Activity) mContext).isFinishing()
					&& progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			boolean success = false;
			// Success requires a JSON body with errorCode "0". An empty body, unparsable JSON or a
			// missing errorCode or errorMsg key leaves success false and shows the retry toast,
			// with every field kept for another submission.
			if (!TextUtils.isEmpty(result)) {
				JSONObject jobj;
				try {
					jobj = new JSONObject(result);
					String code = jobj.getString("errorCode");
					String msg = jobj.getString("errorMsg");
					LogUtill.i("AccidentUploadTask msg:" + msg);
					if (code.equals("0")) {
						success = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (success) {
				
				new AlertDialog.Builder(mContext)
						.setMessage(
								Html.fromHtml("您的信息已提交，请自行撤离事故现场，保持电话通畅，等待事故处理人员与您联系。<br>"
										+ "<font color='red'>注：对不自行撤离现场造成交通阻塞的，将依法处以200以上500以下的罚款。"
										+ "</font>"))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The form is cleared only after the user confirms this dialog, so
								// until then the filled-in report stays on screen.
								uploadFinish();// 提交完成
							}
						}).show();

			} else {
				Toast.makeText(mContext, "提交失败，请重试", Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * 提交完成后重置页面
	 */
	private void uploadFinish() {
		// Showing the history tab first reloads the list, so the new report can appear;
		// switchStep(1) then hides step 4.
		switchTab(1);
		switchStep(1);

		// 成员变量清空
		fore_bitmap = null;
		back_bitmap = null;
		collison_bitmap = null;
		jiashizheng_bitmap = null;
		xingshizheng_bitmap = null;
		buchong_bitmap = null;
		fore_url = null;
		back_url = null;
		collision_url = null;
		jiashizheng_url = null;
		xingshizheng_url = null;
		buchong_url = "";

		// 图片设为默认值
		iv_fore.setImageResource(R.drawable.traffic_before);
		iv_back.setImageResource(R.drawable.traffic_behind);
		iv_collision.setImageResource(R.drawable.traffic_collision);
		iv_jiashizheng.setImageResource(R.drawable.jiashizheng);
		iv_xingshizheng.setImageResource(R.drawable.buchong);
		iv_buchong.setImageResource(R.drawable.buchong);
		// The optional confirmation images are reset because switchStep(4) overwrites them only
		// when a bitmap exists; without this the next report would show the previous photos.
		iv_comfirm_xingshizheng.setImageResource(R.drawable.buchong);
		iv_comfirm_buchong.setImageResource(R.drawable.buchong);

		// 定位信息
		currentLocation = null;
		currentAddress = null;

		// 输入框
		et_aplate.setText("");
		et_aphone.setText("");
		et_bplate.setText("");
		et_bphone.setText("");

		// 清除tempImage
		BitmapFileUtil.clearTempFile();

	};

	/**
	 * 获取历史记录
	 */
	private class LoadHistoyTask extends AsyncTask<Void, Void, Void> {
		private AccidentHistoryModel model;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Puts back the footer that a short page removed, so it is present while this page
			// loads.
			if (lv_history.getFooterViewsCount() == 0) {
				lv_history.addFooterView(footView);
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// pageIndex is read when the background work runs, after reloadData or loadMoreData
			// has already set it for this request.
			model = RestService.getAccidentHistory(Constant.userId + "",
					pageIndex + "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (model != null && model.getErrorCode().equals("0")
					&& model.getData() != null
					&& model.getData().getList() != null) {
				List<AccidentHistoryModel.AccidentHistoryItem> items = model.getData().getList();
				// A full page (the size RestService asks for) may have a successor, so more is
				// requested on scroll. A shorter page ends the list and drops the footer. If the
				// history holds an exact multiple of the page size, the last request returns an
				// empty page and ends it then.
				if (items.size() == RestService.PAGESIZE) {
					hasMoreHistory = true;
				} else {
					hasMoreHistory = false;
					if (lv_history.getFooterViewsCount() != 0) {
						lv_history.removeFooterView(footView);
					}
				}
				historyItems.addAll(items);
				adapter.notifyDataSetChanged();
				pull_lv_history.onRefreshComplete();// 刷新完成
			} else {
				// A failed page steps pageIndex back, so the next loadMoreData asks for the same
				// page again; hasMoreHistory keeps its value.
				pageIndex--;// 回滚
				pull_lv_history.onRefreshComplete();// 刷新完成
			}
		}

	}

}
