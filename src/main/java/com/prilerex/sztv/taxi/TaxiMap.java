/*
 * Shows the assigned taxi and the customer on a map and runs the countdown in which the customer
 * must call the driver. onCreate fills the views from the ExchangDealModify singleton and centers
 * the map, then after 500 ms posts message 2, which queries the driver's position and starts the
 * countdown. Each location reply is parsed into listlocation, and its onFinish redraws the car
 * marker, the customer marker and a popup showing the driver's name and phone. Tapping the call
 * button dials the driver, stops the countdown and registers a call-state listener. When that call
 * goes off-hook and then idle, message 1 opens TaxiLocationMap; the timeout, the back key and the
 * back button instead end in dialogs that set Constant.ORDERCANCLEOK and finish.
 */
package com.prilerex.sztv.taxi;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.PopupOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.taxi.taxientiy.TaxiLocation;
import com.prilerex.sztv.taxi.tool.AutoTextView;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.MyCountTime;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.taxi.tool.WaitTimeOut;
import com.prilerex.sztv.taxi.xmlpull.PullParseService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.share.um.UMShareUtil;
import com.umeng.socialize.sso.UMSsoHandler;
import com.wxsz.http.AsyncHttpResponseHandler;

import java.util.List;

/**
 * 类描述:打车 - 地图，监听电话返回
 */
public class TaxiMap extends MapActivity implements View.OnClickListener {
	// 刷新
	private ImageView mtaxi_refresh;
	// 车和司机的详细信息
	private  AutoTextView mtaxi_connect_tipsinfo;
	// 拨打司机电话
	private  ImageView mtaxi_connecter_taxier;
	private TextView mTvTaxiername;// 司机姓名
	private TextView mTvTaxierNum;// 司机电话

	// 弹出框视图
	private View mPopView;
	// 默认的纬度和经度
	private double latitude = 31.289738, longitude = 120.653427;
	private GeoPoint point;
	// 司机位置的返回
	List<TaxiLocation> listlocation = null;
	/**
	 * Assigned in each request's onStart and dismissed in onFailure or onFinish, which assume
	 * onStart has already run.
	 */
	private ProgressDialog progressb = null;
	// 订单确定的时候
	private boolean ConfirmOrderOK = true;
	/**
	 * Two tip lines handed to MyCountTime. initMyCountTime rewrites both from
	 * Constant.CONNECTOUTTIME; with a value of 60 they read "请您在60秒拨打司机电话..." and "倒计时  00 ：60".
	 */
	String[] strs = new String[] { "请您在60秒拨打司机电话...", "倒计时  00 ：59" };
	// mypop
	private PopupOverlay pop = null;

	/**
	 * Running countdown, or null when none runs; every cancel path in this class also nulls it so
	 * later checks skip it.
	 */
	private MyCountTime mMyCountTime;
	// 电话状态监听
	private MyPhoneStateListener mPhoneStateListener;

	// 处理电话挂断和延时加载的handler
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 拨打通话，弹出查看司机位置
			case 1: {
				// 监听电话点击返回将会弹出这个框
				Intent intent = new Intent(TaxiMap.this, TaxiLocationMap.class);
				startActivity(intent);
				// 设置取消为可取消
				Constant.ORDERCANCLEOK = true;
				// 取消通知
				NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				// Removes the notification with id 0, if one is showing, so it does not outlive
				// the order screen.
				manager.cancel(0);
				// The transition is set after finish so that it applies to this screen's exit.
				finishActivity();
				// 启动动画
				overridePendingTransition(R.anim.enter_left_in, R.anim.enter_out);
			}
				break;
				// 在这里修改位置
			case 2:
				// The countdown starts only here; the refresh button calls CarLocation alone and
				// does not restart the timer.
				CarLocation();
				initMyCountTime();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private TaxiOverItemT mOverlay = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置主要的布局
		this.setInitSecondLayout(R.layout.taxi_connect_taxier);
		// 初始化界面
		initView();
		// 初始化地址
		initMapView();
		// Delays the first location query and the countdown by 500 ms after the layout and map are
		// set up.
		myHandler.sendEmptyMessageDelayed(2, 500);
	}
	// 初始化界面
	private void initView() {
		// 获取相关信息
		mtaxi_connect_tipsinfo = (AutoTextView) findViewById(R.id.taxi_connect_tipsinfo);
		mTvTaxiername = (TextView) findViewById(R.id.taxi_ok_name);
		mTvTaxierNum = (TextView) findViewById(R.id.taxi_ok_numbercard);

		// 设置返回
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backDialog();
			}
		});
		
		// 标题设置为车牌号码
		setTitle("" + ExchangDealModify.getInstance().getTaxiCard());
		// 设置分享的东西
		setRightBtnBackground(R.drawable.taxi_connect_share_xml);
		setRightClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = "分享打车";
				String appendContent = " 来自无线苏州 http://wap.sharing.example";
				// The share text plus the appended suffix must fit in 140 characters; the fixed
				// 4-character content here is always shorter than maxSize, so it is not cut.
				int maxSize = 140 - appendContent.length();
				if (content.length() > maxSize) {
					content = content.substring(0, maxSize - 1) + "...";
				}
				// 设置分享信息
				UMShareUtil.getInstance().share("无线苏州", TaxiMap.this, null, content + appendContent, UMShareUtil.ShareType.Other);
			}
		});

		// 刷新
		mtaxi_refresh = (ImageView) findViewById(R.id.taxi_refresh);
		mtaxi_refresh.setOnClickListener(this);
		// 直接拨打电话
		mtaxi_connecter_taxier = (ImageView) findViewById(R.id.taxi_connecter_taxier_right);
		mtaxi_connecter_taxier.setOnClickListener(this);
		// 设置司机信息包括手机号码和姓名
		mTvTaxiername.setText(ExchangDealModify.getInstance().getDriverName() + "师傅:");
		mTvTaxierNum.setText(ExchangDealModify.getInstance().getDriverTel() + "");
	}

	// 初始化弹出座标
	private void initPopView() {
		if (pop == null) {
			pop = new PopupOverlay(mMapView, null);
		}
		// The popup layout is inflated again on every call, so it always shows the current driver
		// name and phone from ExchangDealModify.
		mPopView = getLayoutInflater().inflate(R.layout.taxi_add_pop_connect_taxier, null);
		// 设置位置
		mPopView.setPadding(0, 0, 0, DensityUtil.dip2px(TaxiMap.this, 16));
		TextView tv = (TextView) mPopView.findViewById(R.id.tv_taxier_connectNumber);
		tv.setText(ExchangDealModify.getInstance().getDriverName() + ":" + " " + ExchangDealModify.getInstance().getDriverTel());

		pop = new PopupOverlay(mMapView, null);

		// Degrees are converted to the integer microdegrees GeoPoint takes; for example, 31.289738
		// becomes 31289738.
		GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));
		// 弹出图
		pop.showPopup(mPopView, point, 32);
	}

	// 显示苏州
	private void initMapView() {
		// The map is centered on the second point assigned below. The customer's own coordinates
		// reach the map later as a marker in preperOverlay.
		mMapView = (MapView) findViewById(R.id.taxi_connect_mapView);
		// 经度和维度
		point = new GeoPoint((int) (ExchangDealModify.getInstance().getmLat() * 1e6),
				(int) (ExchangDealModify.getInstance().getmLon() * 1e6));
		// 模拟位置
		point = new GeoPoint(31298861, 120585319);
		initMapView(point, false);

		// 添加出租车的经纬度显示
		mOverlay = new TaxiOverItemT(null, mMapView);
		// The overlay is registered empty here; preperOverlay fills it after each location reply.
		mMapView.getOverlays().add(mOverlay);
	}

	/**
	 * The countdown length is Constant.CONNECTOUTTIME seconds, converted to milliseconds with a
	 * 2000 ms interval; a value of 60 gives 60000 ms. The tip text is rebuilt first so both
	 * strings match the configured length.
	 */
	private void initMyCountTime() {
		strs[0] = "请您在" + Constant.CONNECTOUTTIME + "秒拨打司机电话...";
		strs[1] = "倒计时  00 ：" + Constant.CONNECTOUTTIME;

		// 初始化时间
		mMyCountTime = new MyCountTime(TaxiMap.this, Constant.CONNECTOUTTIME * 1000, 2000, mtaxi_connect_tipsinfo, "倒计时结束", "请在"
				+ Constant.CONNECTOUTTIME + "秒内联系司机", strs, true);
		// 设置取消监听器
		mMyCountTime.setWaitTimeOutListen(new WaitTimeOut() {

			@Override
			public void setEachConnect() {

			}

			@Override
			public void setCancelDialog() {
				// 禁用拨打司机电话按钮
				mtaxi_connecter_taxier.setClickable(false);
				mtaxi_connecter_taxier.setFocusable(false);
				mtaxi_connecter_taxier.setBackgroundResource(R.drawable.taxi_connect_taxi_unuse);
				// 设置对话框
				dialogCancelShow();
			}
		});
		// 开始倒计时
		mMyCountTime.start();
	}



	/**
	 * Any earlier listener is unregistered first. Without this, repeated taps on the call button
	 * would leave several listeners, each posting message 1.
	 */
	private void initPhoneListen() {
		TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		if (mPhoneStateListener != null) {
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		mPhoneStateListener = new MyPhoneStateListener();
		telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

	}

	/**
	 * Only an IDLE report that follows an OFFHOOK posts message 1. An IDLE report before any
	 * OFFHOOK, such as the current state reported when listening starts, is ignored.
	 */
	public class MyPhoneStateListener extends PhoneStateListener {
		private boolean offHook = false;

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// 这个通话的状态，包括来和去都有这个action,接通
			case TelephonyManager.CALL_STATE_OFFHOOK:
				offHook = true;
				break;
			// 空闲状态
			case TelephonyManager.CALL_STATE_IDLE:
				if (!offHook) {
					break;
				}
				// The work is handed to myHandler so that starting an activity and finishing this
				// one happen on the activity's thread.
				Message message = new Message();
				message.what = 1;
				myHandler.sendMessage(message);
				break;
			}
		}
	}

	// 返回司机的位置
	private void CarLocation() {
		// The driver's position is looked up by the customer's phone number and the car's plate,
		// both read from ExchangDealModify.
		TaxiRestService.queryTaxiLocation(this, ExchangDealModify.getInstance().getCustomerTel(), // 客户电话
				ExchangDealModify.getInstance().getTaxiCard(), // 车牌
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						// 如果不为空，将它给清除垃圾
						if (listlocation != null) {
							listlocation.clear();
						}
						// 解决&lt<问题
						String s = response.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
						try {
							// If parsing throws, listlocation stays as it was after the clear
							// above: empty if it held a list, null if it never did. onFinish then
							// skips the redraw and the markers stay where they were.
							listlocation = PullParseService.getTaxiLocation(AppUtils.String2InputStream(s));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onStart() {
						progressb = ProgressDialog.show(TaxiMap.this, null, "正在获取司机位置，请稍候...");

					}

					public void onFailure(Throwable error, String content) {
						if (progressb.isShowing()) {
							progressb.dismiss();
						}

						StaticMethod.showToast(TaxiMap.this, "获取司机坐标失败.");
					};

					// 刷新结束就从新设置经度和纬度
					public void onFinish() {
						// onFinish runs after both success and failure. It redraws only when at
						// least one position was parsed, and then uses only the first one.
						if (progressb.isShowing()) {
							progressb.dismiss();
						}
						if (listlocation != null && listlocation.size() > 0) {
							// 纬度
							latitude = listlocation.get(0).getLAT();
							// 经度
							longitude = listlocation.get(0).getLON();
							// 刷新覆盖物
							preperOverlay();
						}
					};
				});
	}

	// 确认订单
	private void confirmOrder() {
		TaxiRestService.confirmTaxiOrder(this, ExchangDealModify.getInstance().getCustomerTel(), // 客户电话号码
				ExchangDealModify.getInstance().getCustomerName(), // 客户姓名
				ExchangDealModify.getInstance().getCustomerSex(), // 男女
				ExchangDealModify.getInstance().getOrderAddress(), // 地址
				ExchangDealModify.getInstance().getOrderTime(), // 时间
				ExchangDealModify.getInstance().getCarType(), // 车子类型
				new AsyncHttpResponseHandler() {
					public void onSuccess(String response) {
						try {
							// 解决&lt<问题
							String s = response.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
							Log.e("response", s);
							ConfirmOrderOK = "0".equals(s.substring(77, 78));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					public void onStart() {
						progressb = ProgressDialog.show(TaxiMap.this, null, "正在确认订单，请稍候...");

					}

					public void onFailure(Throwable error, String content) {
						if (progressb.isShowing()) {
							progressb.dismiss();
						}

						StaticMethod.showToast(TaxiMap.this, "订单确认失败,请重试.");
					};

					// 根据确认结果结束页面或提示重试
					public void onFinish() {
						if (progressb.isShowing()) {
							progressb.dismiss();
						}
						if (ConfirmOrderOK) {
							finishActivity();
							StaticMethod.showToast(TaxiMap.this, "订单确认成功.");
						} else {
							StaticMethod.showToast(TaxiMap.this, "订单确认失败,请重试.");
						}
					};
				});
	}

	/**
	 * The map callbacks from MapActivity are left empty; this screen takes positions only from the
	 * location query.
	 */
	@Override
	protected void onMoveFinish() {
	}

	@Override
	protected void getAddrResult(MKAddrInfo AddrInfo, int result) {
	}

	@Override
	protected void getPoiResult(MKPoiResult poiResult, int type, int error) {
		// 没有用

	}

	@Override
	protected void receiveLoction(BDLocation location) {
		// 不用在这里获取定位
	}

	// 准备覆盖物
	private void preperOverlay() {
		// 先删除所有的司机位置
		if (mOverlay != null) {
			// Old markers and the popup are cleared before new ones are added, so each refresh
			// shows one car marker and one customer marker.
			mOverlay.removeAll();
			if (pop != null) {
				pop.hidePop();
			}
			// 刷新
			mMapView.refresh();
		}

		// 司机的位置
		GeoPoint point = new GeoPoint((int) (latitude * 1e6), (int) (longitude * 1e6));

		// 创建公共车辆
		OverlayItem item = new OverlayItem(point, "", "");
		// A car type of "0" selects the common-car icon; any other value, including null, selects
		// the other icon.
		if ("0".equals(ExchangDealModify.getInstance().getCarType())) {// 公共小车
			item.setMarker(getResources().getDrawable(R.drawable.taxi_map_commoncar));
		} else {
			item.setMarker(getResources().getDrawable(R.drawable.taxi_map_anthorcar));
		}

		mOverlay.addItem(item);
		// 把我的地址添加进去
		GeoPoint point1 = new GeoPoint((int) (ExchangDealModify.getInstance().getmLat() * 1e6), (int) (ExchangDealModify
				.getInstance().getmLon() * 1e6));
		// The customer marker is placed at the coordinates stored in ExchangDealModify; they are
		// not updated by the location query.
		OverlayItem itemLocation = new OverlayItem(point1, "", "");
		itemLocation.setMarker(getResources().getDrawable(R.drawable.taxi_mylocation_image));
		mOverlay.addItem(itemLocation);
		// The map is refreshed after both items are added so the new markers are drawn.
		mMapView.refresh();

		// 刷新pop
		initPopView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 直接拨打司机电话
		case R.id.taxi_connecter_taxier_right:
			// 设置取消为可取消
			Constant.ORDERCANCLEOK = true;
			// ACTION_CALL places the call directly rather than opening the dialer; this needs the
			// CALL_PHONE permission.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + ExchangDealModify.getInstance().getDriverTel()));
			startActivity(intent);
			// activity将要执行pause行为
			if (mMyCountTime != null) {
				// The countdown is stopped so its timeout dialog cannot appear during the call.
				// initPhoneListen then starts watching the call so its end can be detected.
				mMyCountTime.cancel();
				mMyCountTime = null;
			}
			// 初始化电话监听
			initPhoneListen();
			break;
		// 刷新
		case R.id.taxi_refresh:
			// 刷新司机位置
			CarLocation();
			break;
		default:
			break;
		}
	}

	// 当按下返回键的时候
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every back-key press shows the confirmation dialog; the activity closes only through
		// that dialog's positive button.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backDialog();
		}
		return false;
	}

	// 返回弹出框
	private void backDialog() {
		// The dialog has only a confirm button, so dismissing it any other way leaves the screen
		// open with the countdown still running.
		AlertDialog.Builder cancelLocation = new AlertDialog.Builder(this);
		cancelLocation.setTitle("提示").setMessage("你确定要放弃联系司机吗?如果确定,您的打车信誉将受到影响,请尽快向司机说明原因并向交通局更改信誉等级!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						StaticMethod.showToast(TaxiMap.this, "放弃联系司机成功,请尽快联系司机解释原因,提示在历史记录中会有司机的号码.");

						// 设置取消为可取消
						Constant.ORDERCANCLEOK = true;
						// 取消通知
						NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						// Clears the same id-0 notification as handler case 1 before leaving.
						manager.cancel(0);
						finishActivity();
						// 启动动画
						overridePendingTransition(R.anim.back_in, R.anim.back_left_out);

					}
				}).create().show();
	}

	@Override
	public boolean isNetworkAvailable() {
		// Returns true as soon as any network reports CONNECTED; for example, Wi-Fi disconnected
		// with mobile data connected gives true. The toast appears only when no
		// ConnectivityManager is available.
		Context context = getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			Toast.makeText(context, "没有可连接的网络", Toast.LENGTH_LONG).show();
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					// 判断当前网络状态是否为连接状态
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	// 覆盖物的内部类
	class TaxiOverItemT extends ItemizedOverlay<OverlayItem> {

		public TaxiOverItemT(Drawable defaultMarker, MapView mapView) {
			super(defaultMarker, mapView);
		}

		@Override
		public boolean onTap(GeoPoint pt, MapView mMapView) {

			// Returning false leaves taps on empty map areas unconsumed.
			return false;
		}

		@Override
		protected boolean onTap(int index) {

			// Taps on a marker are consumed and do nothing.
			return true;
		}
	}

	/**
	 * 方法描述:结束倒计时并关闭页面
	 */
	private void finishActivity() {
		// activity将要执行pause行为
		if (mMyCountTime != null) {
			// Stops the countdown and drops the reference before finishing, so the later null
			// check in onDestroy skips it.
			mMyCountTime.cancel();
			mMyCountTime = null;
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		// Teardown order: stop call-state callbacks, drop pending handler messages, then stop the
		// countdown. Together these keep late events from acting on a destroyed activity.
		if (mPhoneStateListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
			mPhoneStateListener = null;
		}
		// Clears queued messages; for example, the delayed message 2 is dropped if the screen is
		// destroyed within 500 ms of onCreate.
		myHandler.removeCallbacksAndMessages(null);
		if (mMyCountTime != null) {
			mMyCountTime.cancel();
			mMyCountTime = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking requires onPause and onResume to be reported in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * 方法描述:当没有进行确认的取消提示框
	 */
	private void dialogCancelShow() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示").setMessage("由于您在60秒内没联系司机，司机有权对你进行信誉减分,请尽快向司机说明原因并向交通局更改信誉等级!")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// 设置取消为可取消
						Constant.ORDERCANCLEOK = true;
						// Confirming the timeout dialog frees the order for cancellation and
						// closes the screen; no call is made.
						finishActivity();
						// 启动动画
						overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
					}
				}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 根据requestCode获取对应的SsoHandler
		UMSsoHandler ssoHandler = UMShareUtil.getInstance().getSocialService().getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
