/*
 * Runs the screen a rider sees while waiting for a driver to accept a taxi order. It filters the
 * nearby cars passed in the intent by the chosen car type and draws them, with the rider's own
 * position, on a map that ignores touches. It starts a countdown that scrolls tips and polls the
 * order-status service every 3000 ms while getOrderRun is set. On status 1 it stores the driver
 * details, vibrates, plays a sound and opens TaxiMap. The cancel button, the back key and the
 * countdown timeout each lead to cancleOrder once getOrderRun is cleared: a cancel request, then a
 * delete request that closes the screen.
 */
package com.prilerex.sztv.taxi;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.taxi.db.TaxiData;
import com.prilerex.sztv.taxi.db.TaxiRecord;
import com.prilerex.sztv.taxi.taxientiy.AnswerOrderInfo;
import com.prilerex.sztv.taxi.taxientiy.AnswerTaxier;
import com.prilerex.sztv.taxi.taxientiy.TaxiNearbyCarStatus;
import com.prilerex.sztv.taxi.tool.AutoTextView;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.MyCountTime;
import com.prilerex.sztv.taxi.tool.TaxiBaseTask;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.taxi.tool.WaitTimeOut;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.baidupush.BackGroudProcessUtil;
import com.prilerex.sztv.violation.util.Constants;
import com.wxsz.http.AsyncHttpResponseHandler;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SendMenuToTaxier extends MapActivity implements View.OnClickListener
{

	/**
	 * 定时器
	 */
	private MyCountTime mMyCountTime;

	/**
	 * 附近的车辆
	 */
	private List<TaxiNearbyCarStatus> mNearbyCarList = null;
	/**
	 * 取消按钮
	 */
	private ImageView mTaxi_cancletaxi;
	/**
	 * 文字滚动
	 */
	private AutoTextView mTtaxi_tipsinfo;
	/**
	 * true:为正常网络连接,改变状态 false:有其他因素,维持原有状态
	 */
	private boolean CancelOK = true;
	/**
	 * 转圈等待提示框
	 */
	private ProgressDialog progressb = null;

	/**
	 * 提供展示信息
	 */
	String[] strs = { "您的用车信息已发送给司机。", "如司机接单，请您及时联系。", "感谢您使用无线苏州打车。",
			"已等待  00 ：00", };

	/**
	 * 查询订单是否被接单的任务
	 */
	private TaxiBaseTask mTaxiBaseTask;

	/**
	 * 判断订单是否成功
	 */
	private boolean isOk = false;

	/**
	 * 声明震动器
	 */
	private Vibrator vibrator;
	/**
	 * 声明多媒体播放器
	 */
	private MediaPlayer media;

	/**
	 * 统计次数
	 */
	private int COUNTTIMES = 0;

	/**
	 * Guards the polling loop: every re-check reads it both before posting and when the delay
	 * ends. The cancel paths and onDestroy clear it, so a re-check already queued ends quietly.
	 */
	private boolean getOrderRun = true;

	/**
	 * 转动的圈
	 */
	private ImageView iv_taxiwaitingcar;

	/**
	 * Order matters: getStringFromIntent fills mNearbyCarList before initOverlay draws it, and
	 * initView must find mTtaxi_tipsinfo before totalMyCountTime uses it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taxi_waitfortaxier);
		setBackBtnInVisible();
		setTitle("等待司机接单");
		getStringFromIntent();
		initMapView();
		initView();
		totalMyCountTime();
		initOverlay();

		initFinalNumber();

	}

	/**
	 * 初始化常量
	 */
	private void initFinalNumber()
	{
		// Values are in seconds, so 5 * 60 = 300 s and 1 * 60 = 60 s. They are shared statics, so
		// any other screen reading Constant sees these values from now on.
		Constant.WAITLIMITTIME = 5 * 60;
		Constant.CONNECTOUTTIME = 1 * 60;
		Constant.ORDERCANCLEOK = false;
	}

	private void initMapView()
	{
		mMapView = (MapView) findViewById(R.id.taxi_waitfor_mapView);
		// Baidu GeoPoint takes microdegrees as int, so a latitude of 31.3 becomes 31300000. The
		// cast truncates any digits past the sixth decimal.
		GeoPoint pt = new GeoPoint((int) (ExchangDealModify.getInstance().getmLat() * 1e6),
				(int) (ExchangDealModify.getInstance().getmLon() * 1e6));
		initMapView(pt, false);

		// 处理地图内的点击事件
		mMapView.setOnTouchListener(new View.OnTouchListener()
		{

			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// A MotionEvent always carries at least one pointer, so every touch is consumed
				// here and the map cannot be panned or zoomed on this screen.
				if (event.getPointerCount() >= 1)
				{
					return true;
				}
				return false;
			}
		});
	}

	/**
	 * 按所选车型筛选附近的车辆
	 */
	private void getStringFromIntent()
	{

		// Precondition: the intent must carry "mNearbyCarList"; if it does not, midCarList is null
		// and size() throws.
		Intent intent = getIntent();
		mNearbyCarList = new ArrayList<TaxiNearbyCarStatus>();
		List<TaxiNearbyCarStatus> midCarList = (List<TaxiNearbyCarStatus>) intent
				.getSerializableExtra("mNearbyCarList");
		for (int index = 0; index < midCarList.size(); index++)
		{
			// Car type "0" keeps only level "1" cars and type "1" keeps only level "2" cars. Any
			// other car type leaves the list empty, so only the rider's own marker is drawn.
			if ("0".equals(ExchangDealModify.getInstance().getCarType()) && midCarList.get(index).getmTaxiLevel().equals("1"))
			{
				mNearbyCarList.add(midCarList.get(index));
			}
			else if ("1".equals(ExchangDealModify.getInstance().getCarType()) && midCarList.get(index).getmTaxiLevel().equals("2"))
			{
				mNearbyCarList.add(midCarList.get(index));
			}
		}

	}

	@Override
	public void finish()
	{
		super.finish();

	}

	/**
	 * 初始化按钮
	 */
	private void initView()
	{
		mTtaxi_tipsinfo = (AutoTextView) findViewById(R.id.taxi_tipsinfo);

		mTaxi_cancletaxi = (ImageView) findViewById(R.id.taxi_cancletaxi);
		mTaxi_cancletaxi.setOnClickListener(this);
		/**
		 * 等待转动的车
		 */
		iv_taxiwaitingcar = (ImageView) findViewById(R.id.iv_taxiwaitingcar);
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.my_anim_design);
		iv_taxiwaitingcar.startAnimation(animation);

	}

	/**
	 * 等待时间计数器
	 */
	private void totalMyCountTime()
	{

		// The first tip is shown at once. Constant.WAITLIMITTIME is in seconds, so it is
		// multiplied by 1000 for the timer, e.g. 300 s becomes 300000 ms.
		mTtaxi_tipsinfo.next();
		mTtaxi_tipsinfo.setText(strs[0]);
		mMyCountTime = new MyCountTime(SendMenuToTaxier.this, (Constant.WAITLIMITTIME * 1000), 2000, mTtaxi_tipsinfo,
				"等待超时,取消订单.", "您已等待", strs, false);
		mMyCountTime.setBetweenTime(3);
		mMyCountTime.setWaitTimeOutListen(new WaitTimeOut()
		{

			@Override
			public void setCancelDialog()
			{

				// A dialog would not be seen while the app is in the background. So this branch
				// posts a notification and cancels at once, while the foreground branch asks
				// through dialogCancelShow. getOrderRun is cleared before cancleOrder so no
				// pending check starts another poll.
				if (BackGroudProcessUtil.isApplicationBroughtToBackground(SendMenuToTaxier.this))
				{

					showNotification();

					colseCountTime();

					getOrderRun = false;

					cancleOrder();

				}
				else
				{
					dialogCancelShow();
				}

			}

			@Override
			public void setEachConnect()
			{

			}

		});

		// Polling starts together with the timer. String concatenation turns a null phone number
		// into the text "null".
		mMyCountTime.start();
		// 获取订单
		getOrderInfo(ExchangDealModify.getInstance().getCustomerTel() + "");

	}

	/**
	 * 通知栏
	 */
	private void showNotification()
	{

		// 定义Notification的各种属性
		long when = System.currentTimeMillis();
		NotificationManager m_NotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, "打车订单超时取消...", when);
		// 设置跳转的页面
		Intent intent = new Intent(this, TaxiMainMapActivity.class);
		// CLEAR_TOP closes any activities above an existing TaxiMainMapActivity in the task when
		// the notification is tapped.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(2);

		// FLAG_UPDATE_CURRENT updates the extras of a matching PendingIntent that already exists
		// instead of keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pendingIntent;

		notification.flags = Notification.FLAG_AUTO_CANCEL; // 点击后自动清除

		RemoteViews rv = new RemoteViews(getPackageName(), R.layout.bpush_identity_white_layout);
		rv.setTextViewText(R.id.tv_title, "无线苏州打车");

		rv.setTextViewText(R.id.content, "由于等待超时,此订单自动取消,请重新下订单.");

		rv.setTextViewText(R.id.title, getNowTime(when) + "");

		notification.contentView = rv;

		// A fixed id of 0 means a later notify with id 0 replaces this notification rather than
		// adding another.
		m_NotificationManager.notify(0, notification);

	}

	/**
	 * 把时间戳格式化为 HH:mm
	 */
	public String getNowTime(long nowtime)
	{
		// The pattern uses the device's default time zone, so a timestamp at 14:05 local time
		// gives "14:05".
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		Date date = new Date();
		date.setTime(nowtime);

		String formatted = simpleDateFormat.format(date);

		return formatted;
	}

	/**
	 * 取消定时器
	 */
	private void colseCountTime()
	{

		mMyCountTime.cancel();

	}

	/**
	 * 保存打车信息
	 */
	private void saveTaxiRecode()
	{
		TaxiRecord taxiRecord = new TaxiRecord();
		// With three y letters, SimpleDateFormat still prints the full year; only exactly two
		// letters shorten it.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String formatted = simpleDateFormat.format(date);
		taxiRecord.setDay(formatted + "");
		taxiRecord.setName(ExchangDealModify.getInstance().getDriverName() + "");
		taxiRecord.setNum(ExchangDealModify.getInstance().getTaxiCard() + "");
		TaxiData.createisert(taxiRecord);

	}

	/**
	 * 打车成功
	 */
	private void successOrder()
	{
		// Runs after the timer is already stopped. The dialog cannot be dismissed except by its
		// button, which opens TaxiMap and finishes through finishActivity so the timer field is
		// cleared.
		saveTaxiRecode();
		initShake();
		initMedia();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("你的的车来了哦！");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Intent intent = new Intent(SendMenuToTaxier.this, TaxiMap.class);
				startActivity(intent);
				SendMenuToTaxier.this.finishActivity();
				SendMenuToTaxier.this.overridePendingTransition(R.anim.enter_left_in, R.anim.enter_out);
				dialog.dismiss();
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setCancelable(false);
		alertDialog.show();

	};

	/**
	 * 判断订单是否成功
	 * 
	 * @param mAnswerOrderInfo
	 * @return
	 */
	private boolean testGetOrderInfo(AnswerOrderInfo mAnswerOrderInfo)
	{
		// Success needs a parsed reply with status exactly 1. An empty reply body reaches here as
		// null and counts as not accepted.
		if (mAnswerOrderInfo == null)
		{
			return false;
		}
		if (mAnswerOrderInfo.getStatus() != 1)
		{
			return false;
		}

		return true;
	}

	/**
	 * 检查是否已经有人接单
	 * 
	 * @param mobile
	 */
	private void getOrderInfo(final String mobile)
	{
		// With no connection, the toast is shown and another check is scheduled after 3000 ms
		// while getOrderRun is set.
		if (!isNetworkAvailable())
		{
			StaticMethod.showToast(this, "由于网络中断,订单会出现异常...");
			if (getOrderRun)
			{
				new Handler().postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						if (getOrderRun)
						{
							getOrderInfo(mobile);
						}
					}
				}, 3000);
			}
		}
		else
		{
			// onStateError is empty, so after an error reply no further check is scheduled. Only
			// onBackData re-polls.
			mTaxiBaseTask = new TaxiBaseTask(this)
			{

				@Override
				public String getData() throws Exception
				{
					return TaxiRestService.getTaxiOrderInfo(mobile);

				}

				@Override
				public void onBackData(String successResult)
				{

					AnswerOrderInfo mAnswerOrderInfo = doAnswerOrderInfo(successResult);
					isOk = testGetOrderInfo(mAnswerOrderInfo);
					if (isOk)
					{
						setCancleUnClick();
						colseCountTime();
						// 打车成功
						successOrder();
					}
					else
					{
						// The re-check reads the phone number from the singleton again rather than
						// reusing the mobile parameter.
						if (getOrderRun)
						{
							Log.e("getOrderRun", getOrderRun + "<<<<<<---getOrderRun");
							new Handler().postDelayed(new Runnable()
							{

								@Override
								public void run()
								{
									if (getOrderRun)
									{
										getOrderInfo(ExchangDealModify.getInstance().getCustomerTel() + "");
									}

								}
							}, 3000);
						}

					}

				}

				@Override
				public void onStateError(String resString)
				{

				}
			};
			mTaxiBaseTask.execute(new Constants.Params[] {});
		}

	}

	/**
	 * 设置cancleClick不能点击
	 */
	private void setCancleUnClick()
	{
		// Disabled once a driver has accepted, so the rider cannot start a cancel after success.
		mTaxi_cancletaxi.setClickable(false);
		mTaxi_cancletaxi.setFocusable(false);
		mTaxi_cancletaxi.setImageResource(R.drawable.taxi_cancletaxi_unuse);
	}

	/**
	 * 处理有的返回结果 isEmpty
	 * 
	 * @param backData
	 */
	private AnswerOrderInfo doAnswerOrderInfo(String backData)
	{
		// An empty or null body returns null. Otherwise status and msg are read, and a non-empty
		// "data" value is parsed again as a JSON object holding the driver fields. getString turns
		// a nested object into text, so both an object and an object encoded as a string parse. On
		// a JSONException the trace is printed and the object is returned holding only the fields
		// set before the failure.
		if (!TextUtils.isEmpty(backData))
		{
			AnswerOrderInfo mAnswerOrderInfo = new AnswerOrderInfo();

			try
			{
				JSONObject jsonAnswerOrderInfo = new JSONObject(backData);
				mAnswerOrderInfo.setStatus(jsonAnswerOrderInfo.getInt("status"));
				mAnswerOrderInfo.setMsg(jsonAnswerOrderInfo.getString("msg"));
				if (TextUtils.isEmpty(jsonAnswerOrderInfo.getString("data")))
				{
					mAnswerOrderInfo.setAnswerTaxier(null);
				}
				else
				{
					AnswerTaxier mAnswerTaxier = new AnswerTaxier();

					JSONObject jsonTaxierData = new JSONObject(jsonAnswerOrderInfo.getString("data"));
					mAnswerTaxier.setDriver_name(jsonTaxierData.getString("driver_name"));
					mAnswerTaxier.setDriver_mobile(jsonTaxierData.getString("driver_mobile"));
					mAnswerTaxier.setTaxi_card(jsonTaxierData.getString("taxi_card"));
					mAnswerOrderInfo.setAnswerTaxier(mAnswerTaxier);
					String driver_name = jsonTaxierData.getString("driver_name");
					String driver_mobile = jsonTaxierData.getString("driver_mobile");
					String taxi_card = jsonTaxierData.getString("taxi_card");
					// Driver details also go into the ExchangDealModify singleton, where other
					// screens and saveTaxiRecode read them.
					ExchangDealModify.getInstance().setDriverName(driver_name);
					ExchangDealModify.getInstance().setDriverTel(driver_mobile);
					ExchangDealModify.getInstance().setTaxiCard(taxi_card);
					// 打车成功时间

					long orderSuccessTime = System.currentTimeMillis();
					ExchangDealModify.getInstance().setOrderSuccessTime(orderSuccessTime);

					saveOrderSuccessData(orderSuccessTime, jsonTaxierData.getString("taxi_card"),
							jsonTaxierData.getString("driver_name"), jsonTaxierData.getString("driver_mobile"));

				}

			}

			catch (JSONException e)
			{
				e.printStackTrace();
			}

			return mAnswerOrderInfo;
		}
		return null;
	}

	/**
	 * These callbacks are required by MapActivity. This screen does not react to map movement,
	 * address, POI or location results.
	 */
	@Override
	protected void onMoveFinish()
	{
	}

	@Override
	protected void getAddrResult(MKAddrInfo result, int error)
	{

	}

	@Override
	protected void getPoiResult(MKPoiResult result, int type, int error)
	{

	}

	@Override
	protected void receiveLoction(BDLocation location)
	{
	}

	private void initOverlay()
	{
		preperOverlay();
	}

	/**
	 * @param taxi_successtime
	 * @param taxi_card
	 * @param driver_name
	 * @param driver_mobole
	 */
	private void saveOrderSuccessData(long taxi_successtime, String taxi_card, String driver_name, String driver_mobole)
	{
		// Stored under "taxirecord" so the accepted order outlives this activity. commit writes
		// synchronously and returns only after the write is done.
		SharedPreferences sharedPreferences = getSharedPreferences("taxirecord", Context.MODE_PRIVATE);
		sharedPreferences.edit().putLong("orderSuccessTime", taxi_successtime).putString("taxiCard", taxi_card)
				.putString("driverName", driver_name).putString("driverTel", driver_mobole).commit();

	}

	/**
	 * 关闭订单
	 */
	private void finishActivity()
	{
		// Setting the field to null makes a second finishActivity call skip the cancel.
		if (mMyCountTime != null)
		{
			mMyCountTime.cancel();
			mMyCountTime = null;
		}

		this.finish();

	}

	/**
	 * 弹出提醒
	 */
	private void dialogCancelShow()
	{
		// Polling stops as soon as the dialog appears. The cancel request itself is sent only when
		// the rider confirms.
		getOrderRun = false;
		new AlertDialog.Builder(this).setTitle("提示").setMessage("等待时间过长,打车已取消,请重新找车。")// 接单超时
				.setPositiveButton("确定", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						// 取消定时器
						colseCountTime();
						// 取消订单
						cancleOrder();

					}
				}).create().show();

	}

	/**
	 * 取消订单
	 */
	private void cancleOrder()
	{

		// Two steps: this cancel request decides CancelOK, and onFinish then either sends a delete
		// request or reports and closes. The order fields all come from the shared singleton,
		// which is filled when the order was placed.
		TaxiRestService.cancelTaxiOrder(SendMenuToTaxier.this, ExchangDealModify.getInstance().getCustomerName(),
				ExchangDealModify.getInstance().getCustomerTel(), ExchangDealModify.getInstance().getOrderTime() + "",
				ExchangDealModify.getInstance().getOrderAddress(), ExchangDealModify.getInstance().getCustomerSex(),
				ExchangDealModify.getInstance().getCarType(), new AsyncHttpResponseHandler()
				{
					@Override
					public void onSuccess(String response)
					{
						response = response.replaceAll("&lt;", "<");
						response = response.replaceAll("&gt;", ">");
						Log.e("response", response);
						// After the &lt; and &gt; entities are unescaped, only the single
						// character at index 77 is read, so the offset counts from the unescaped
						// text. A "0" there keeps the cancel going; any other character, or a
						// shorter reply, stops it.
						CancelOK = response.length() > 77 && "0".equals(response.substring(77, 78));
					}

					@Override
					public void onStart()
					{
						// The dialog is dismissed in onFailure or onFinish, both of which read
						// progressb, so they depend on onStart having created it.
						progressb = ProgressDialog.show(SendMenuToTaxier.this, null, "正在取消订单，请稍候...");
					}

					@Override
					public void onFailure(Throwable e, String response)
					{
						CancelOK = false;
						if (progressb.isShowing())
						{
							progressb.dismiss();
						}
						StaticMethod.showToast(SendMenuToTaxier.this, "取消订单失败,请重试.");

					}

					@Override
					public void onFinish()
					{
						if (progressb.isShowing())
						{
							progressb.dismiss();
						}

						// CancelOK is set by onSuccess, and cleared by onFailure.
						if (CancelOK)
						{

							// The delete request is keyed only by the customer's phone number.
							TaxiBaseTask taxiBaseTask = new TaxiBaseTask("订单正在取消,请稍等......",
									SendMenuToTaxier.this)
							{

								@Override
								public String getData() throws Exception
								{
									return TaxiRestService.deleteOrder(ExchangDealModify.getInstance().getCustomerTel());
								}

								@Override
								public void onBackData(String successResult)
								{

									// 取消成功{\"status\":1,\"msg\":\"delete
									// successful\"}
									if (successResult.contains("1") || COUNTTIMES >= 1)
									{
										StaticMethod.showToast(SendMenuToTaxier.this, "取消订单成功.");

										colseCountTime();
										finishActivity();
										overridePendingTransition(R.anim.back_in, R.anim.back_left_out);

									}
									else
									{
										// A reply containing "delete failed" also closes the
										// screen and shows the same success toast.
										if (successResult.contains("delete failed"))
										{
											StaticMethod.showToast(SendMenuToTaxier.this, "取消订单成功.");

											colseCountTime();
											finishActivity();
											overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
										}
										else
										{
											COUNTTIMES++;
											StaticMethod.showToast(SendMenuToTaxier.this, "可能由于网络等特殊原因,请再试一次.");
										}
									}

								}

								@Override
								public void onStateError(String errorResult)
								{

								}
							};
							taxiBaseTask.execute(new Constants.Params[] {});

						}
						else
						{
							// Reached when the cancel reply did not pass or the request failed.
							// The screen closes anyway after the toast.
							StaticMethod.showToast(SendMenuToTaxier.this, "已有司机接单或者网络原因,请查询无线苏州客服...");
							finishActivity();

						}

					}
				});
	}

	/**
	 * 取消订单提示
	 */
	private void popCancelOrderWindow()
	{

		// 取消打车
		new AlertDialog.Builder(this).setTitle("提示").setMessage("你确定要取消打车吗？").setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{

				// Only the confirm button clears getOrderRun. Choosing the negative button leaves
				// polling running.
				getOrderRun = false;

				// 取消订单
				cancleOrder();

			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
			}
		}).create().show();

	}

	/**
	 * 点击的点
	 * 
	 */
	class TaxiOverItemT extends ItemizedOverlay<OverlayItem>
	{
		/**
		 * With onTap(GeoPoint) returning false, a tap off the markers is left to the map. With
		 * onTap(int) returning true, a tap on a marker counts as handled but does nothing. The
		 * touch listener already consumes map touches.
		 */
		public TaxiOverItemT(Drawable defaultMarker, MapView mapView)
		{
			super(defaultMarker, mapView);

		}

		@Override
		public boolean onTap(GeoPoint point, MapView mapView)
		{

			return false;
		}

		@Override
		protected boolean onTap(int index)
		{

			return true;
		}

	}

	/**
	 * 判断是否有已连接的网络
	 * 
	 * @return
	 */
	@Override
	public boolean isNetworkAvailable()
	{
		// Returns true as soon as any network reports CONNECTED. If there is no
		// ConnectivityManager it shows a toast and returns false.
		Context context = getApplicationContext();
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null)
		{
			Toast.makeText(context, "没有可连接的网络", Toast.LENGTH_LONG).show();

		}
		else
		{
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null)
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getState() == NetworkInfo.State.CONNECTED)
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 准备覆盖物
	 */
	private void preperOverlay()
	{

		// No default marker is given, so every item sets its own. Level "1" cars get the common
		// icon and all other levels the other icon.
		TaxiOverItemT mOverlay = new TaxiOverItemT(null, mMapView);
		if (mNearbyCarList != null)
		{
			for (TaxiNearbyCarStatus mTaxiNearbyCarStatus : mNearbyCarList)
			{
				GeoPoint point = new GeoPoint((int) (mTaxiNearbyCarStatus.getmLat() * 1e6),
						(int) (mTaxiNearbyCarStatus.getmLon() * 1e6));
				OverlayItem item = new OverlayItem(point, mTaxiNearbyCarStatus.getmTaxiCard(), "");
				if (mTaxiNearbyCarStatus.getmTaxiLevel().equals("1"))
				{
					item.setMarker(getResources().getDrawable(R.drawable.taxi_map_commoncar));// 普通标记
				}
				else
				{
					item.setMarker(getResources().getDrawable(R.drawable.taxi_map_anthorcar));// 其他标记
				}

				mOverlay.addItem(item);

			}

		}
		// 自己位置
		GeoPoint locationPoint = new GeoPoint((int) (ExchangDealModify.getInstance().getmLat() * 1e6),
				(int) (ExchangDealModify.getInstance().getmLon() * 1e6));
		// The rider's own position is added after the cars, using the same microdegree conversion
		// as initMapView.
		OverlayItem itemLocation = new OverlayItem(locationPoint, "", "");
		itemLocation.setMarker(
				getResources().getDrawable(R.drawable.taxi_mylocation_image));
		mOverlay.addItem(itemLocation);

		mMapView.getOverlays().add(mOverlay);
		// refresh makes the map redraw with the overlay just added.
		mMapView.refresh();

	}

	/**
	 * 播放提示音
	 */
	private void initMedia()
	{
		// The player is kept in a field so onDestroy can release it.
		media = MediaPlayer.create(this, R.raw.taxi);
		try
		{
			media.prepare();
		}
		catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
		catch (IllegalStateException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		media.start();
	}

	/**
	 * 震动提示
	 */
	private void initShake()
	{
		vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// pattern为停止与震动交替的时长,-1表示不重复,只按pattern震动一遍
		long[] pattern = { 100, 400, 100, 400, 100, 400, 100, 400 };
		vibrator.vibrate(pattern, -1);
	}

	/**
	 * 销毁
	 */
	@Override
	protected void onDestroy()
	{
		// Releases the player and stops the vibration. It clears getOrderRun so any queued
		// re-check exits without polling again.
		if (media != null)
		{
			media.release();
		}
		if (vibrator != null)
		{
			vibrator.cancel();
		}
		getOrderRun = false;
		if (mMyCountTime != null)
		{
			mMyCountTime.cancel();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// The analytics pause and resume calls are paired across onPause and onResume.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);

	}

	// 重写返回按钮按下时候事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key opens the cancel confirmation instead of leaving. super.onKeyDown is not
		// called for any key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
		{
			this.popCancelOrderWindow();

		}
		return false;
	}

	@Override
	public void onClick(View v)
	{
		// Only the cancel image is wired to this listener.
		switch (v.getId())
		{

		case R.id.taxi_cancletaxi:

			this.popCancelOrderWindow();

			break;
		}

	}

}
