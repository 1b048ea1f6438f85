/*
 * Runs a taxi-hailing map screen. A location fix or the end of a map drag sets mLat/mLon, a
 * reverse geocode fills the pickup address, and a delayed getNearbyCar fetch parses nearby taxis
 * into map markers and sets the two car-type flags. An order starts from the bottom popup:
 * taxiBaseTaskBand checks the network, the address and a ten-minute cooldown, then adjustConnectOk
 * starts push binding. When the bind result arrives through onNewIntent, handleIntent calls
 * bandUserServer, which on success goes through jumpNextActivity to settelquestion to post the
 * order. Customer details live in the "taxirecord" preferences and are copied into the
 * ExchangDealModify singleton, which carries the order data to the next screen.
 */
package com.prilerex.sztv.taxi;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.taxi.taxientiy.TaxiNearbyCarStatus;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.TaxiBaseTask;
import com.prilerex.sztv.taxi.tool.TaxiRestClient;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.taxi.xmlpull.PullParseService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.baidupush.BaiduPushUtil;
import com.wxsz.http.AsyncHttpResponseHandler;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mMapView, mMkSearch and mLocationFlag are not declared here, so they come from MapActivity. So
 * do the location and geocode callbacks overridden below.
 */
public class TaxiMainMapActivity extends MapActivity implements
		View.OnClickListener {
	private ImageView myLocationBtn;
	private LinearLayout taxi_bottom_layout;
	private EditText mAdressEdit;
	private ImageView taxi_common_flag;
	private ImageView taxi_call_flag;
	
	/**
	 * Holds only the default map centre built in initMap. preperOverlay declares its own local of
	 * the same name.
	 */
	private GeoPoint point;
	/**
	 * Pickup coordinates in degrees. Zero means not yet known, and both getNearbyCar and
	 * settelquestion stop while either one is zero. onMoveFinish and receiveLoction set them.
	 */
	private double mLat = 0, mLon = 0;
	/**
	 * Outcome of the latest order post. onSuccess and onFailure write it, and onFinish reads it to
	 * choose between the next screen and the failure dialog.
	 */
	private boolean carSuccess = true;
	private ProgressDialog progressb = null;
	/**
	 * These two flags are reset to false at the start of each getNearbyCar. preperOverlay sets
	 * them per car level, and they decide which popup buttons work and whether jumpNextActivity
	 * lets an order through.
	 */
	private boolean isHaveCommonCar = false;
	private boolean isHaveAnotherCar = false;
	private PopupWindow mBottomPop;
	private List<TaxiNearbyCarStatus> mNearbyCarList = null;
	private Button mTaxi_refreshl_bt;
	private TextView mTaxi_topshowtip;
	/**
	 * Filled when an order is sent, then saved to preferences and the singleton if the order
	 * succeeds.
	 */
	private String orderTime = "";
	private boolean bandOK = false;

	private ImageView mTaxiClearContent;
	private LinearLayout mPhoneLayout;
	private ImageView mCallCommonCarBtn;
	private ImageView mCallAnthorCarBtn;
	/**
	 * Car type ("0" or "1") kept from adjustConnectOk until the asynchronous bind response reaches
	 * handleIntent.
	 */
	private String TYPE = "";
	/**
	 * Stays null until the first order attempt. Whether it is showing decides if handleIntent acts
	 * on a bind response.
	 */
	ProgressDialog mProgressDialog = null;

	/**
	 * Sets the global area flag and the title from the address text. For example, "吴江市松陵镇" gives 2
	 * and 吴江, and any text without 吴江市 gives 1 and 苏州. It runs on every geocode result and every
	 * nearby-car fetch, so the flag follows the current address.
	 */
	private void initWhichCity(String addressLocation) {
		if (addressLocation.contains("吴江市")) {
			TaxiRestClient.AREAFLAG = 2;
			setTitle("吴江");
		} else {
			TaxiRestClient.AREAFLAG = 1;
			setTitle("苏州");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitLayout(R.layout.taximainlayout);
		initUi();
		// Moves focus off the address field onto the location button before the map is set up.
		mAdressEdit.clearFocus();
		myLocationBtn.requestFocus();
		initMap();
	}

	private void initUi() {
		myLocationBtn = (ImageView) this.findViewById(R.id.taxi_mylocation_btn);
		taxi_bottom_layout = (LinearLayout) this
				.findViewById(R.id.taxi_bottom_layout);
		mAdressEdit = (EditText) this.findViewById(R.id.taxi_top_adress);
		mAdressEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {

			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// The clear button is shown only while the address field holds text.
				if (TextUtils.isEmpty(mAdressEdit.getText())) {
					mTaxiClearContent.setVisibility(View.GONE);
				} else {
					mTaxiClearContent.setVisibility(View.VISIBLE);
				}
			}
		});
		setRightBtnBackground(R.drawable.titlebar_person_infomation_xml);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the info-entry screen if any of tel, sex or name is blank in "taxirecord".
				// Otherwise it opens the settings screen.
				if (TextUtils.isEmpty(getValueFromSP("customerTel"))
						|| TextUtils.isEmpty(getValueFromSP("customerSex"))
						|| TextUtils.isEmpty(getValueFromSP("customerName"))) {
					Intent intent = new Intent(TaxiMainMapActivity.this,
							InserInfoActivity.class);
					TaxiMainMapActivity.this.startActivity(intent);
					TaxiMainMapActivity.this
							.overridePendingTransition(R.anim.enter_left_in,
									R.anim.enter_out);
				} else {
					Intent intent = new Intent(TaxiMainMapActivity.this,
							SettingsNewActivity.class);
					TaxiMainMapActivity.this.startActivity(intent);
					TaxiMainMapActivity.this
							.overridePendingTransition(R.anim.enter_left_in,
									R.anim.enter_out);

				}
			}
		});
		ImageView listBtn = (ImageView) this.findViewById(R.id.taxi_list_btn);
		listBtn.setOnClickListener(this);
		((ImageView) this.findViewById(R.id.taxi_bottom_call))
				.setOnClickListener(this);

		mTaxiClearContent = (ImageView) this
				.findViewById(R.id.taxi_clear_content);
		mTaxiClearContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAdressEdit.setText("");
			}
		});
		myLocationBtn.setOnClickListener(this);
		mTaxi_topshowtip = (TextView) this.findViewById(R.id.taxi_topshowtip);
		mTaxi_refreshl_bt = (Button) this.findViewById(R.id.taxi_refreshl_bt);
		mTaxi_refreshl_bt.setOnClickListener(this);
	}

	private void initMap() {
		mMapView = (MapView) findViewById(R.id.main_mapView);
		// GeoPoint takes microdegrees, so degrees are multiplied by 1E6 and truncated. For
		// example, 31.298861 becomes 31298861.
		point = new GeoPoint((int) ((31.298861) * 1E6),
				(int) ((120.585319) * 1E6));
		initMapView(point, false);
		initLoc(false);
		initMkSearch();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The left and right buttons live in the popup from showPopWindows. Each one clears the
		// global cancel flag and starts an order: "0" for left and "1" for right.
		case R.id.taxi_left_btn:
			Constant.ORDERCANCLEOK = false;
			taxiBaseTaskBand("0");
			break;
		case R.id.taxi_right_btn:
			Constant.ORDERCANCLEOK = false;
			taxiBaseTaskBand("1");
			break;
		case R.id.taxi_mylocation_btn:
			mLocationFlag = true;
			requestLoc();// 定位回调会触发反地理编码并刷新附近车辆,所以不需要getNearbyCar();
			break;
		case R.id.taxi_bottom_call:
			// Customer details are checked again here, and a dialog offers the info screen if any
			// are blank.
			if (isLogin()) {
				if ((TextUtils.isEmpty(getValueFromSP("customerTel")))
						|| (TextUtils.isEmpty(getValueFromSP("customerSex")))
						|| (TextUtils.isEmpty(getValueFromSP("customerName")))) {
					AlertDialog dialog = new AlertDialog.Builder(this).setTitle(
							"提示").setMessage("请输入详细信息.").setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									Intent intent = new Intent(
											TaxiMainMapActivity.this,
											InserInfoActivity.class);
									TaxiMainMapActivity.this
											.startActivity(intent);
									TaxiMainMapActivity.this
											.overridePendingTransition(
													R.anim.enter_left_in,
													R.anim.enter_out);
								}

							}).setNegativeButton("取消",

					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {

						}
					}).create();
					dialog.show();
				} else {
					// Copies the stored details into the singleton, because bandUserServer later
					// reads the phone number from it.
					ExchangDealModify.getInstance().setCustomerName(
							getValueFromSP("customerName"));
					ExchangDealModify.getInstance().setCustomerSex(
							getValueFromSP("customerSex"));
					ExchangDealModify.getInstance().setCustomerTel(
							getValueFromSP("customerTel"));
					// The button toggles the popup: a second tap dismisses it and drops the
					// reference, so the next tap builds a fresh one.
					if (mBottomPop != null && mBottomPop.isShowing()) {
						mBottomPop.dismiss();
						mBottomPop = null;
					} else {
						showPopWindows();
					}
				}
			}
			break;
		case R.id.taxi_list_btn:
			if (isLogin()) {
				Intent intent = new Intent(this, HistoryListActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.enter_in, R.anim.enter_out);
			}
			break;
		case R.id.taxi_refreshl_bt:
			getNearbyCar();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds and shows the order popup just above the bottom bar, then sets its two buttons from
	 * the car flags. With no common car, the left button is disabled, gets the no-car image and
	 * shows its flag.
	 */
	private void showPopWindows() {
		View popupView = getLayoutInflater().inflate(
				R.layout.taxi_bottom_layout_show, null);
		taxi_common_flag = (ImageView) popupView
				.findViewById(R.id.taxi_common_flag);
		taxi_call_flag = (ImageView) popupView
				.findViewById(R.id.taxi_call_flag);
		mBottomPop = new PopupWindow(popupView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		mPhoneLayout = (LinearLayout) popupView
				.findViewById(R.id.taxi_bottom_phone_layout);
		mCallCommonCarBtn = (ImageView) popupView
				.findViewById(R.id.taxi_left_btn);
		mCallAnthorCarBtn = (ImageView) popupView
				.findViewById(R.id.taxi_right_btn);
		mCallAnthorCarBtn.setOnClickListener(this);
		mCallCommonCarBtn.setOnClickListener(this);
		mBottomPop.setTouchable(true);
		// An empty background drawable is set so the PopupWindow can react to outside touches and
		// dismiss itself.
		mBottomPop.setBackgroundDrawable(new BitmapDrawable());
		mBottomPop.setOutsideTouchable(true);
		mBottomPop.showAtLocation(taxi_bottom_layout, Gravity.BOTTOM, 0,
				taxi_bottom_layout.getHeight());
		SimpleDateFormat sDateFormat = new SimpleDateFormat("hh");
		String date = sDateFormat.format(new java.util.Date());
		Integer.parseInt(date);
		if (isHaveCommonCar) {
			taxi_common_flag.setVisibility(View.INVISIBLE);
			mCallCommonCarBtn.setClickable(true);
		} else {
			mCallCommonCarBtn.setImageDrawable(getResources().getDrawable(
					R.drawable.taxi_common_nocar));
			mCallCommonCarBtn.setClickable(false);
			taxi_common_flag.setVisibility(View.VISIBLE);
		}
		java.util.Date date2 = new java.util.Date();
		// With no other-type car, the right button is always disabled. From 08:00 to 21:59 (hour
		// 8–21) the flag shows its default image. Otherwise it switches to the stop-car image; for
		// example, at 23:00 the hour is 23, which is not below 22.
		if (isHaveAnotherCar) {
			mCallAnthorCarBtn.setClickable(true);
			taxi_call_flag.setVisibility(View.INVISIBLE);
		} else {
			if (date2.getHours() < 22 && date2.getHours() > 7) {
				mCallAnthorCarBtn.setClickable(false);
				mCallAnthorCarBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.taxi_call_nocar));
				taxi_call_flag.setVisibility(View.VISIBLE);
			} else {
				mCallAnthorCarBtn.setClickable(false);
				mCallAnthorCarBtn.setImageDrawable(getResources().getDrawable(
						R.drawable.taxi_call_nocar));
				taxi_call_flag.setImageDrawable(getResources().getDrawable(
						R.drawable.taxi_stop_car));
				taxi_call_flag.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Tapping OK refreshes nearby cars and retries the same car type through jumpNextActivity.
	 * Cancel does nothing.
	 */
	private void popOrderFailedWindow(final String type) {
		AlertDialog dialog = new AlertDialog.Builder(this).setTitle("提示")
				.setMessage("您下的订单失败,请重试下单!").setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								getNearbyCar();
								jumpNextActivity(type);
							}
						}).setNegativeButton("取消",

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {

					}
				}).create();
		dialog.show();
	}

	private void jumpNextActivity(final String type) {
		// Type "0" checks the common-car flag and every other type checks the other flag. With no
		// car of that kind, an info dialog appears; otherwise the order is posted.
		if ((type.equals("0")) ? (!isHaveCommonCar) : (!isHaveAnotherCar)) {
			AlertDialog dialog = new AlertDialog.Builder(this)
					.setTitle("提示")
					.setMessage(
							(type.equals("1")) ? "无电调出租车" : "无普通出租车")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).create();
			dialog.show();
		} else {
			settelquestion(type);
		}
	}

	/**
	 * @return 是否已获取到附近车辆
	 */
	private boolean isNearByCar() {

		// True only when the list exists and holds at least one car.
		return (mNearbyCarList != null && mNearbyCarList.size() > 0) ? true
				: false;
	}

	private void taxiBaseTaskBand(final String type) {
		// Returns silently when no network is connected.
		if (!isNetworkAvailable()) {
			return;
		}
		if (!TextUtils.isEmpty(mAdressEdit.getText().toString())) {
			if (isNearByCar() && "0".equals(type) ? (!isHaveCommonCar)
					: (!isHaveAnotherCar)) {
				StaticMethod.showToast(this, "此刻无指定出租车可用.请刷新重试...");
			} else {
				// Orders are blocked for ten minutes after the last stored success time.
				if (is10MinTimeOut(10)) {
					adjustConnectOk(type);
				} else {
					StaticMethod.showToast(this, "您刚已下单成功,请在10分钟之后再次下单...");
				}
			}
		} else {
			Toast.makeText(this, "上车地点不能为空，请填写完整后招车", Toast.LENGTH_SHORT).show();
			mAdressEdit.requestFocus();
		}
	}

	private void bandUserServer(final String type) {
		// The background task sends the push user id, the customer phone and the constant 2.
		// onBackData treats the order as bound only when the JSON "status" is 1; for example,
		// {"status":1} leads on to jumpNextActivity. An empty body, bad JSON or a missing status
		// all give false, because getInt throws JSONException.
		TaxiBaseTask mTaxiBaseTask = new TaxiBaseTask("正在绑定服务器,请稍等...", this) {

			@Override
			public String getData() throws Exception {
				return TaxiRestService.bandUser(Constant.baidu_userid,
						ExchangDealModify.getInstance().getCustomerTel(),
						2);
			}

			@Override
			public void onStateError(String errorResult) {
				StaticMethod.showToast(TaxiMainMapActivity.this, "链接服务器失败,请重新下单绑定.");
			}

			@Override
			public void onBackData(String successResult) {
				try {
					if (!TextUtils.isEmpty(successResult)) {
						JSONObject mJsonObject = new JSONObject(successResult);
						bandOK = (1 == mJsonObject.getInt("status")) ? true
								: false;
					} else {
						bandOK = false;
					}
				} catch (JSONException e) {
					bandOK = false;
					e.printStackTrace();
				}
				if (bandOK) {
					jumpNextActivity(type);
				} else {
					StaticMethod.showToast(TaxiMainMapActivity.this,
							"绑定用户服务器失败,请重新下单绑定.");
				}
			}
		};
		mTaxiBaseTask.execute();
	}

	/**
	 * The dialog cannot be cancelled by touch, but the key listener cancels it on back key down.
	 * Because handleIntent acts only while the dialog is showing, pressing back abandons the
	 * pending bind. Returning false lets normal key handling go on.
	 */
	private void initProgressDialog(String mTextInfo) {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setTitle("");
		mProgressDialog.setMessage(mTextInfo);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		mProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					mProgressDialog.cancel();
				}
				return false;
			}
		});
	}

	private void adjustConnectOk(final String type) {
		// Push work is started before binding, because bandUserServer sends Constant.baidu_userid,
		// which the push bind response (handleIntent) fills in before it binds with TYPE.
		TYPE = type;
		// The dialog must be showing before startWork, because handleIntent ignores any response
		// that arrives once it is gone.
		initProgressDialog("正在绑定推送服务,请稍等...");
		BaiduPushUtil.startWork(this);
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Intents delivered to this already-running activity land here, which is how the push bind
		// response arrives.
		if (intent != null)
			handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		String action = intent.getAction();

		// A bind response is acted on only while mProgressDialog is showing. If it has already
		// been dismissed, the response is dropped and the user is told the request was abandoned.
		// A response that no order asked for (no dialog made yet) is ignored.
		if ("bccsclient.action.RESPONSE".equals(action) && mProgressDialog != null) {
			if (mProgressDialog.isShowing()) {
				// Cancelling first means any later response finds the dialog hidden and goes to
				// the "放弃打车" branch instead of binding a second time.
				mProgressDialog.cancel();
				String method = intent.getStringExtra("method");
				if ("method_bind".equals(method)) {
					// A missing errcode extra defaults to 0, so it is read as success.
					int errorCode = intent.getIntExtra("errcode",
							0);
					if (errorCode == 0) {
						String content = intent
								.getStringExtra("content");

						String appid = "";
						String channelid = "";
						String userid = "";
						// If parsing fails partway, fields read before the failure keep their
						// values and the rest stay empty. All three are still stored and used.
						try {
							JSONObject jsonContent = new JSONObject(content);
							JSONObject params = jsonContent
									.getJSONObject("response_params");
							appid = params.getString("appid");
							channelid = params
									.getString("channel_id");
							userid = params.getString("user_id");
						} catch (JSONException e) {
							Log.e("PushDemoActivity", "Parse bind json infos error: "
									+ e);
						}
						// bandUserServer reads the user id from these globals. They are also saved
						// to the default preferences, not to "taxirecord".
						Constant.baidu_appid = appid;
						Constant.baidu_channelid = channelid;
						Constant.baidu_userid = userid;
						SharedPreferences sp = PreferenceManager
								.getDefaultSharedPreferences(this);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("appid", appid);
						editor.putString("channel_id", channelid);
						editor.putString("user_id", userid);
						editor.commit();
						// Binds with the user id just received from the push service.
						bandUserServer(TYPE);// 绑定服务器
					} else {
						String toastStr = "绑定失败,请重试...";
						Toast.makeText(this, toastStr, Toast.LENGTH_LONG)
								.show();
						if (errorCode == 30607) {
							Log.d("Bind Fail", "update channel token-----!");
						}
					}
				}
			} else {
				Toast.makeText(this, "放弃打车", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Compares the seconds since orderSuccessTime with time*60. With time 10 the limit is 600 s,
	 * so a success 300 s ago gives false and blocks the order. With no stored time, the default 0
	 * makes the gap huge, so the check passes.
	 */
	private boolean is10MinTimeOut(int time) {
		long taxi_successtime = getSharedPreferences("taxirecord", 0)
				.getLong("orderSuccessTime", 0);
		boolean isT = ((System.currentTimeMillis() - taxi_successtime) / 1000) > (time * 60) ? true
				: false;
		return isT;
	}

	private void settelquestion(final String type) {
		if (!isNetworkAvailable()) {
			return;
		}
		// The order is not sent without coordinates.
		if (mLat==0 || mLon==0){
			Toast.makeText(this, "获取经纬度失败", Toast.LENGTH_LONG).show();
			return;
		}
		SimpleDateFormat sDateFormat2 = new SimpleDateFormat(
				"yyy-MM-dd HH:mm:ss");
		orderTime = sDateFormat2.format(new java.util.Date()) + "";
		// Posts the order with type, address text, coordinates and time. onStart shows a progress
		// dialog, onSuccess or onFailure set carSuccess, and onFinish closes the dialog and acts
		// on the result.
		TaxiRestService.externalTaxiRecord(this, type, mAdressEdit.getText()
				.toString(), mLat, mLon, orderTime,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String content) {
						// The response body has its angle brackets escaped, so they are restored
						// before the character check.
						content = content.replaceAll("&lt;", "<").replaceAll(
								"&gt;", ">");
						// Success is read from the single character at offset 77 of the unescaped
						// body, and "0" means the order went through. A body shorter than 78
						// characters counts as a failure.
						carSuccess = content.length() > 77 && "0".equals(content.substring(77, 78));
					}

					@Override
					public void onStart() {
						progressb = ProgressDialog.show(
								TaxiMainMapActivity.this, null, "正在发送订单，请稍候...");
					}

					@Override
					public void onFailure(Throwable error, String content) {
						carSuccess = false;
						// progressb was created in onStart. onFinish checks isShowing again, so
						// dismissing it here does no harm.
						if (progressb.isShowing()) {
							progressb.dismiss();
						}
					}

					@Override
					public void onFinish() {
						if (progressb.isShowing()) {
							progressb.dismiss();
						}
						if (carSuccess) {
							Intent intent = new Intent(
									TaxiMainMapActivity.this,
									SendMenuToTaxier.class);
							// On success the order time is saved, the singleton gets type, time,
							// trimmed address and coordinates, and the nearby-car list goes to the
							// next screen as an extra.
							getSharedPreferences(
									"taxirecord",
									Context.MODE_PRIVATE)
									.edit()
									.putString("orderTime",
											orderTime).commit();
							ExchangDealModify.getInstance().setCarType(type);
							ExchangDealModify.getInstance().setOrderTime(
									orderTime);
							ExchangDealModify.getInstance().setOrderAddress(
									mAdressEdit.getText().toString().trim()
											+ "");
							ExchangDealModify.getInstance().setmLat(mLat);
							ExchangDealModify.getInstance().setmLon(mLon);
							intent.putExtra("mNearbyCarList",
									(Serializable) mNearbyCarList);
							startActivity(intent);
							overridePendingTransition(R.anim.enter_left_in,
									R.anim.enter_out);
						} else {
							popOrderFailedWindow(type);
						}

					}
				});
	}

	/**
	 * Stops silently without network or with an empty address. Otherwise it updates the city flag,
	 * resets both car flags and clears every overlay before fetching, so stale markers and flags
	 * never survive a refresh.
	 */
	private void getNearbyCar() {
		if (!isNetworkAvailable()) {
			return;
		}
		if (TextUtils.isEmpty(mAdressEdit.getText().toString())) {
			return;
		}
		initWhichCity(mAdressEdit.getText().toString());
		isHaveAnotherCar = false;
		isHaveCommonCar = false;
		// The request is sent only when the map and its overlay list exist. The coordinate check
		// comes after the overlays are cleared.
		if (mMapView != null && mMapView.getOverlays() != null) {
			mMapView.getOverlays().clear();
			if (mLon==0 || mLat==0){
				Toast.makeText(this, "获取经纬度失败", Toast.LENGTH_LONG).show();
				return;
			}
			TaxiRestService.getNearByTaxi(this, mLat, mLon,
					new AsyncHttpResponseHandler() {

						@Override
						public void onSuccess(String content) {
							// The old list is emptied first. A null body or a parse exception then
							// leaves it empty, so no markers are drawn.
							if (mNearbyCarList != null) {
								mNearbyCarList.clear();
							}
							if (content == null)
								return;
							content = content.replaceAll("&lt;", "<")
									.replaceAll("&gt;", ">");
							try {
								mNearbyCarList = PullParseService
										.getTaxiNearByCar(AppUtils
												.String2InputStream(content));
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onStart() {
							// The refresh button stays disabled while a request is in flight.
							// onFailure and onFinish turn it back on, and onFinish also redraws
							// markers from whatever list remains.
							setRefreshUsed(false);
						}

						@Override
						public void onFailure(Throwable error, String content) {
							if (mNearbyCarList != null) {
								mNearbyCarList.clear();
							}
							setRefreshUsed(true);
						}

						@Override
						public void onFinish() {
							if (mMapView != null) {
								setRefreshUsed(true);
								preperOverlay();
							}
						}
					});
		}
	}

	/**
	 * Switches focus, click handling and the background image together, so the button's look
	 * always matches whether it can be used.
	 */
	private void setRefreshUsed(boolean usable) {
		mTaxi_refreshl_bt.setFocusable(usable);
		mTaxi_refreshl_bt.setClickable(usable);
		if (usable) {
			mTaxi_refreshl_bt.setBackgroundResource(R.drawable.taxi_refresh1);
		} else {
			mTaxi_refreshl_bt.setBackgroundResource(R.drawable.taxi_refresh2);
		}
	}

	@Override
	public boolean isNetworkAvailable() {

		// Returns true as soon as any network reports CONNECTED, and false if the service or its
		// list is missing.
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pauses the analytics session here; onResume resumes it.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Customer fields are reloaded from "taxirecord" only when the singleton has no phone
		// number, so values already held there are kept.
		if (TextUtils.isEmpty(ExchangDealModify.getInstance().getCustomerTel())) {
			readData();
		}
		MobclickAgent.onResume(this);
	}

	public void readData() {
		SharedPreferences sharedPreferences = getSharedPreferences(
				"taxirecord", 0);
		ExchangDealModify.getInstance().setCustomerTel(
				sharedPreferences.getString("customerTel", ""));
		ExchangDealModify.getInstance().setCustomerSex(
				sharedPreferences.getString("customerSex", ""));
		ExchangDealModify.getInstance().setCustomerName(
				sharedPreferences.getString("customerName", ""));
	}

	/**
	 * Missing keys come back as "", so callers can use TextUtils.isEmpty for both missing and
	 * blank values.
	 */
	private String getValueFromSP(String key) {
		return getSharedPreferences("taxirecord", 0)
				.getString(key, "");
	}

	@Override
	protected void onMoveFinish() {
		// The map centre becomes the pickup point, converted from microdegrees. For example,
		// 31298861 becomes 31.298861. The reverse geocode started here reports back through
		// getAddrResult.
		GeoPoint centerpt = mMapView.getMapCenter();
		mLat = ((double) centerpt.getLatitudeE6()) / 1e6;
		mLon = ((double) centerpt.getLongitudeE6()) / 1e6;
		Log.e("onMoveFinish", "mLat="+mLat+",mLon="+mLon);
		mMkSearch.reverseGeocode(centerpt);
		mMapView.refresh();
	}

	@Override
	protected void getAddrResult(MKAddrInfo res, int error) {
		// 反地理编码：通过坐标点检索详细地址及周边poi
		String adress = "";
		// The address is the street string, plus the first POI name in parentheses when there is a
		// non-empty one.
		if (res != null) {
			adress = res.strAddr;
			ArrayList<MKPoiInfo> poList = res.poiList;
			if (poList != null && poList.size() > 0
					&& (!TextUtils.isEmpty(poList.get(0).name))) {
				adress = res.strAddr + "(" + res.poiList.get(0).name + ")"
						+ "";
			}
			initWhichCity(adress);
		}
		// The tip is shown only when no POI name was added, which is detected by the missing "(".
		if (adress.contains("(")) {
			mTaxi_topshowtip.setVisibility(View.GONE);
		} else {
			mTaxi_topshowtip.setVisibility(View.VISIBLE);
		}
		// Drops the province-and-city prefix, then keeps what follows the first "区". For
		// "江苏省苏州市姑苏区人民路(站)" that gives "人民路(站)". With no "区", indexOf is -1, substring(0) keeps
		// the whole string, and setText fires the clear-button watcher.
		String us = adress.replaceAll("江苏省苏州市", "");
		int citystr = us.indexOf("区");
		String us2 = us.substring(citystr + 1);
		mAdressEdit.setText(us2);
		// The nearby-car fetch runs 300 ms later on the UI thread and reads the address just set.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getNearbyCar();
			}
		}, 300);
	}

	@Override
	protected void receiveLoction(BDLocation location) {
		// Acts only while mLocationFlag is set, for example by the location button, and clears it
		// at the end, so later fixes do not move the map. The address written here is later
		// overwritten by getAddrResult from the reverse geocode started here.
		if (mLocationFlag) {
			mMapView.getController().animateTo(
					new GeoPoint((int) (location.getLatitude() * 1e6),
							(int) (location.getLongitude() * 1e6)));
			mLat = location.getLatitude();
			mLon = location.getLongitude();
			Log.e("receiveLoction", "mLat="+mLat+",mLon="+mLon);
			mMkSearch.reverseGeocode(new GeoPoint((int) (location.getLatitude() * 1E6),
					(int) (location.getLongitude() * 1E6)));
			if (location != null && !TextUtils.isEmpty(location.getAddrStr())) {
				mAdressEdit.setText(location.getAddrStr().replaceAll("江苏省苏州市", ""));
				"".replaceAll("", "");
			}
			mMapView.refresh();
			mLocationFlag = false;
		}
	}

	@Override
	protected void getPoiResult(MKPoiResult res, int type, int error) {

	}

	/**
	 * Adds a new overlay on each call; getNearbyCar clears the old ones first. Each car is placed
	 * at its coordinates in microdegrees and labelled with its plate. Level "1" gets the common
	 * marker and sets isHaveCommonCar, and any other level gets the other marker and sets
	 * isHaveAnotherCar.
	 */
	private void preperOverlay() {
		TaxiOverItemT mOverlay = new TaxiOverItemT(null, mMapView);
		mMapView.getOverlays().add(mOverlay);
		if (mNearbyCarList != null) {
			for (TaxiNearbyCarStatus mTaxiNearbyCarStatus : mNearbyCarList) {
				int latitude = (int) (mTaxiNearbyCarStatus.getmLat() * 1e6);
				int longitude = (int) (mTaxiNearbyCarStatus.getmLon() * 1e6);
				GeoPoint point = new GeoPoint(latitude, longitude);
				OverlayItem item = new OverlayItem(point,
						mTaxiNearbyCarStatus.getmTaxiCard(), "");
				if (mTaxiNearbyCarStatus.getmTaxiLevel().equals("1")) {
					item.setMarker(getResources().getDrawable(
							R.drawable.taxi_map_commoncar));
					isHaveCommonCar = true;
				} else {
					item.setMarker(getResources().getDrawable(
							R.drawable.taxi_map_anthorcar));
					isHaveAnotherCar = true;
				}
				mOverlay.addItem(item);
			}
		}
		mMapView.refresh();
	}

	/**
	 * Overlay with no default marker, since preperOverlay gives each item its own. Taps on the map
	 * pass through (false), and taps on an item are consumed (true) without any action.
	 */
	class TaxiOverItemT extends ItemizedOverlay<OverlayItem> {

		public TaxiOverItemT(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView) {
			return false;
		}

		@Override
		protected boolean onTap(int i) {
			return true;
		}
	}
}
