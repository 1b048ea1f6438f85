/*
 * Follows the hired taxi on a Baidu map by polling the server for the driver's coordinates and
 * redrawing markers. onCreate centres the map on the customer's position from ExchangDealModify,
 * adds the overlay and posts message 2 after 500 ms. The handler then calls CarLocation, which
 * queries TaxiRestService; when the request finishes, the first parsed location becomes
 * latitude/longitude and preperOverlay redraws the taxi marker, the customer marker and a popup
 * with the driver's name and phone. If carrun is still true, CarLocation schedules itself again
 * 3000 ms later. The back button, the back key and onDestroy clear carrun to end the loop.
 */
package com.prilerex.sztv.taxi;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.taxi.xmlpull.PullParseService;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.wxsz.http.AsyncHttpResponseHandler;

import java.util.List;

public class TaxiLocationMap extends MapActivity{

	/**
	 * Fallback taxi position, used until a location is parsed; the popup is placed here too.
	 */
	private double latitude = Double.valueOf("31.289738");
	private double longitude = Double.valueOf("120.653427");
	private GeoPoint point;
	/**
	 * On a successful response it is cleared and then replaced by the parse result. If parsing
	 * throws, it stays the cleared, empty list, so onFinish skips the redraw for that round.
	 */
	List<TaxiLocation> listlocation = null;
	private View mPopView;
	/**
	 * Stop flag, checked before each request and before scheduling the next. Clearing it lets a
	 * request already in flight finish but prevents any further rounds.
	 */
	private boolean carrun = true;
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Starts the polling loop once; later rounds are scheduled by postDelayed in
			// CarLocation, not through this message.
			case 2:
				CarLocation();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	private PopupOverlay pop = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taximap);
		// 初始化控件
		initView();
		// 初始化地图
		initMapView();
		// 新建图层
		mOverlay = new TaxiOverItemT(null, mMapView);
		mMapView.getOverlays().add(mOverlay);
		myHandler.sendEmptyMessageDelayed(2, 500);
	}

	/**
	 * Removes markers and the popup before the back animation, so a closing map shows no stale
	 * taxi.
	 */
	public void finish() {
		super.finish();
		if (null != mOverlay) {
			mOverlay.removeAll();
			if (pop != null) {
				pop.hidePop();
			}
			mMapView.refresh();
		}
		overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
	};

	/**
	 * 初始化View
	 */
	private void initView() {
		setBackClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				carrun = false;
				finish();
			}
		});
		// String concatenation turns a null card into the text "null" instead of throwing.
		setTitle(""+ExchangDealModify.getInstance().getTaxiCard());
	}
	
	private void initPopView() {
		if (pop == null) {
			pop = new PopupOverlay(mMapView, null);
		}
		mPopView = getLayoutInflater().inflate(R.layout.taxi_add_pop_connect_taxier, null);
		// Adds 16 dp of bottom padding, converted to pixels for the screen density.
		mPopView.setPadding(0, 0, 0, DensityUtil.dip2px(this, 16));
		TextView tv = (TextView) mPopView.findViewById(R.id.tv_taxier_connectNumber);
		tv.setText(ExchangDealModify.getInstance().getDriverName() + ":" + " " + ExchangDealModify.getInstance().getDriverTel());
		// Degrees times 1E6, truncated to int microdegrees; for example, 31.289738 becomes
		// 31289738.
		GeoPoint point2 = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		pop.showPopup(mPopView, point2, 0x20);
	}

	private void initMapView() {
		mMapView = (MapView) findViewById(R.id.main_mapView);
		// Map starts centred on the customer's saved position, converted to microdegrees the same
		// way as the taxi point.
		point = new GeoPoint(
				(int) (ExchangDealModify.getInstance().getmLat() * 1E6),
				(int) (ExchangDealModify.getInstance().getmLon() * 1E6));
		initMapView(point, false);
	}

	private void CarLocation() {
		if (carrun) {
			TaxiRestService.queryTaxiLocation(this,ExchangDealModify.getInstance().getCustomerTel(),ExchangDealModify.getInstance().getTaxiCard(), new AsyncHttpResponseHandler(){
				@Override
				public void onSuccess(String content) {
					if(null != listlocation){
						listlocation.clear();
					}
					// Unescapes the entity-encoded brackets so the pull parser receives real XML
					// tags.
					String str = content.replaceAll("&lt;", "<")
							.replaceAll("&gt;", ">");
					try {
						listlocation = PullParseService
								.getTaxiLocation(AppUtils.String2InputStream(str));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onStart() {
					Log.e("CarLocation", ">>>>>>>taxilocation begin<<<<<<<");
				}
				@Override
				public void onFailure(Throwable error, String content) {
					StaticMethod.showToast(TaxiLocationMap.this, "获取司机坐标失败."); 
				}
				@Override
				public void onFinish(){
					// onFinish runs after either success or failure, so a failed round keeps the
					// last known position. Only the first location in the list is used.
					if(null != listlocation && listlocation.size() > 0){
						latitude = listlocation.get(0).getLAT();
						longitude = listlocation.get(0).getLON();
						preperOverlay();
					}
					if(carrun){
						// Each round is scheduled only from the previous round's finish, so there
						// is one chain of requests and they never overlap. The 3 s gap counts from
						// when a response ends.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								// 每隔3秒请求一次
								CarLocation();
							}
						}, 3000);
					}
				}
			});
		}
	}

	@Override
	protected void onMoveFinish() {
	}

	@Override
	protected void getAddrResult(MKAddrInfo addrInfo, int erro) {
	}

	@Override
	protected void getPoiResult(MKPoiResult poi, int type, int error) {
	}

	@Override
	protected void receiveLoction(BDLocation location) {
	}

	private TaxiOverItemT mOverlay = null;

	/**
	 * Clears all items and the popup first, so each round leaves exactly two markers (taxi and
	 * customer) rather than accumulating them.
	 */
	private void preperOverlay() {
		if (null != mOverlay) {
			mOverlay.removeAll();
			if (pop != null) {
				pop.hidePop();
			}
			mMapView.refresh();
		}

		GeoPoint point = new GeoPoint((int) (latitude * 1E6),
				(int) (longitude * 1E6));
		OverlayItem item;
		item = new OverlayItem(point, "", "");
		// Car type "0" gets the common-car icon; any other value, including null, gets the other
		// icon.
		if ("0".equals(ExchangDealModify.getInstance().getCarType())) {
			item.setMarker(getResources().getDrawable(R.drawable.taxi_map_commoncar));
		} else {
			item.setMarker(getResources().getDrawable(R.drawable.taxi_map_anthorcar));
		}
		mOverlay.addItem(item);

		GeoPoint point1 = new GeoPoint(
				(int) (ExchangDealModify.getInstance().getmLat() * 1E6),
				(int) (ExchangDealModify.getInstance().getmLon() * 1E6));
		OverlayItem itemLocation;
		itemLocation = new OverlayItem(point1, "", "");
		itemLocation.setMarker(getResources().getDrawable(R.drawable.taxi_mylocation_image));
		mOverlay.addItem(itemLocation);

		mMapView.refresh();
		initPopView();
	}

	/**
	 * Tapping a marker is consumed (true), while taps on empty map return false so the map handles
	 * them.
	 */
	class TaxiOverItemT extends ItemizedOverlay<OverlayItem> {
		public TaxiOverItemT(Drawable marker, MapView mapView) {
			super(marker, mapView);
		}
		@Override
		protected boolean onTap(int index) {
			return true;
		}
		@Override
		public boolean onTap(GeoPoint arg0, MapView arg1) {
			return false;
		}
	}

	/**
	 * Returns true as soon as any network reports CONNECTED. The toast appears only when no
	 * ConnectivityManager is available; a null or empty info array returns false silently.
	 */
	public boolean isNetworkAvailable() {

		Context context = getApplicationContext();

		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity == null) {
			Toast.makeText(context, "没有可连接的网络", Toast.LENGTH_LONG).show();
		} else {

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

	/**
	 * Clearing the flag makes any already scheduled round return without sending a request after
	 * the activity is gone.
	 */
	protected void onDestroy() {
		carrun = false;
		super.onDestroy();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back stops polling before finishing and returns true so the default back handling does
		// not also run.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			carrun = false;
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
