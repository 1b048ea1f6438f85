/*
 * Shows one bus line: the line name, guid and a location come from the launching Intent, a
 * background task fetches the line's detail JSON from RestService, and the result fills the header
 * texts and the station list. In parallel, a Baidu POI search in 苏州 by line name collects the uids
 * of bus line results. A handler message then runs a bus line search on the first uid and draws
 * its route with a marker at the passed location. The title-bar popup switches between list and
 * map, toggles the favourite and opens a report screen. A favourite change is returned to the
 * caller as an activity result.
 */
package com.prilerex.sztv.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.OverlayItem;
import com.baidu.mapapi.map.RouteOverlay;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.adapter.BusLineDetailAdapter;
import com.prilerex.sztv.bus.model.BusLineDetailModel;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.bus.util.ConstantUtil;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView.OnRefreshListener;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BusLineDetailActivity extends MapActivity implements OnClickListener{
	
	/**
	 * Intent extra keys read in setupIntentData; the two location keys default to 0 when absent.
	 */
	public static final String LINE_DETAIL_NAME_KEY = "line_detail_name_key";
	public static final String LINE_DETAIL_GUID_KEY = "line_detail_guid_key";
	public static final String LINE_DETAIL_LOC_LAT_KEY = "line_detail_loc_lat_key";
	public static final String LINE_DETAIL_LOC_LNG_KEY = "line_detail_loc_lng_key";
	
	private static final int HANDLER_TYPE_REFRESH_MAPVIEW = 2001;
	/**
	 * Posted from onGetPoiResult so that the bus line search runs later from mHandler, with a new
	 * MKSearch.
	 */
	private static final int HANDLER_TYPE_GET_lINEDETAIL = 2002;

	private TextView startEndStation;
	private TextView startEndTime;
	private TextView stationCount;
	private Button popBtn1;
	private Button popBtn2;
	private Button popBtn3;
	
	private ListView lineListView;
	private PullToRefreshListView pullToRefreshListView;
	private BusLineDetailAdapter busLineDetailAdapter;
	/**
	 * Backing list handed to the adapter; refreshes clear and refill this same instance and then
	 * call notifyDataSetChanged rather than replacing it.
	 */
	private ArrayList<BusLineDetailModel> busLineDetailList;

	private Context mContext;
	private PopupWindow popWin;
	private String name,Guid;
	private double lat,lng;
	private String LDirection;
	private String LFStdFTime,LFStdETime;
	private String lineInfo;
	private String favLineInfo;
	/**
	 * Set from the server's is_favorite value and flipped after each successful favourite request;
	 * it picks popBtn2's icon.
	 */
	private boolean isFav=false;
	private GeoPoint myGeoPoint;
	/**
	 * True while the map is visible and the list hidden; it picks popBtn1's icon.
	 */
	private boolean isShowMap=false;
	/**
	 * Uids of POI results whose ePoiType is 2; only the first one is searched.
	 */
	private List<String> busLineIDList;
	
	/**
	 * A right fling must travel more than this many pixels and move faster than FLING_MIN_VELOCITY
	 * pixels per second before onFling acts.
	 */
	private static final int FLING_MIN_DISTANCE = 300;
	private static final int FLING_MIN_VELOCITY = 300;
	private GestureDetector mygesture;//定义手势检测器实例
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.bus_line_detail_activity);
	    setTitleBarBackground(R.drawable.bus_detail_titlebar_bg);
	    getmBackBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_back_second));
		setRightVisible();
		getmRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_more_second));
		setTitle("");
		setTitleTextColor(getResources().getColor(R.color.black));
		setRightClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showPopWindow(mContext);
			}
		});
		// Must be set before findView, which builds the adapter with mContext, and before
		// initView, whose tasks and listeners use it.
		mContext = this; 
		setupIntentData();
		findView();
		initView();
		
		//初始化手势检测器
		mygesture = new GestureDetector(this,new MyOnGestureListener());
		
		// Registers this screen in the shared activity list; onDestroy removes it.
		ConstantUtil.activityList.add(this);
	}
	
	private void setupIntentData(){
		// Default result, so backing out without a favourite change reports cancel;
		// doSaveOrDeleteFavLine replaces it with RESULT_OK.
		setResult(Activity.RESULT_CANCELED);
		name = this.getIntent().getStringExtra(LINE_DETAIL_NAME_KEY);
		Guid = this.getIntent().getStringExtra(LINE_DETAIL_GUID_KEY);
		// Missing extras give 0.0, so the map centre and marker would then sit at latitude and
		// longitude 0.
		lat = this.getIntent().getDoubleExtra(LINE_DETAIL_LOC_LAT_KEY,0f);
		lng = this.getIntent().getDoubleExtra(LINE_DETAIL_LOC_LNG_KEY,0f);
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ConstantUtil.activityList.remove(BusLineDetailActivity.this);
	}
	private void findView(){
		// Replaces the empty title set in onCreate with the line name read from the Intent.
		setTitle(name);
		startEndStation = (TextView) findViewById(R.id.bus_line_detail_startstation);
		mMapView = (MapView) findViewById(R.id.bus_line_detail_map);
		pullToRefreshListView=(PullToRefreshListView) findViewById(R.id.bus_line_detail_listview);
		lineListView=pullToRefreshListView.getRefreshableView();
		lineListView.setCacheColorHint(0);
		lineListView.setDivider(null);
		lineListView.setSelector(R.color.transparent);
		
		startEndTime = (TextView) findViewById(R.id.bus_line_detail_first_last_value);
		stationCount = (TextView) findViewById(R.id.bus_line_detail_station_count_value);
		busLineDetailList=new ArrayList<BusLineDetailModel>();
		busLineDetailAdapter=new BusLineDetailAdapter(busLineDetailList, mContext);
		lineListView.setAdapter(busLineDetailAdapter);
		
		busLineIDList=new ArrayList<String>();
		
		// initMapView needs mMapView found above. initMkSearch must run before initView, because
		// busPoiSearch there uses mMkSearch.
		initMapView();
		initMkSearch();
		// Baidu GeoPoint takes microdegrees as int; for example 31.3 × 1E6 gives 31300000, with
		// any fraction truncated by the cast.
		myGeoPoint = new GeoPoint((int) (lat * 1E6), (int) (lng * 1E6));
	}
	
	private void initMapView(){
		mMapController = mMapView.getController();
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().enableClick(true);
		mMapView.getController().setZoom(15);
		mMapController.setCompassMargin(20, 40);
		GeoPoint pt=new GeoPoint((int)(lat*1E6),(int)(lng*1E6));
		mMapController.setCenter(pt);
		mMapController.animateTo(pt);
	}
	
	
	private void initView(){
		// Pull-to-refresh only repeats the REST detail request; the map route is not searched
		// again.
		pullToRefreshListView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				getBusLineDetail();
			}
		});
		lineListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				Intent it = new Intent(mContext,BusStationDetailActivity.class);
				BusLineDetailModel model=busLineDetailList.get(position);
				it.putExtra("station_detail_name_key", model.getSName());
				it.putExtra("station_detail_scode_key", model.getSCode());
				// Passes the person's location on unchanged so the station screen has the same
				// reference point.
				it.putExtra("station_detail_personloc_lat_key", lat);
				it.putExtra("station_detail_personloc_lng_key", lng);
				startActivity(it);
			}
		});
		//给线路站点列表添加自定义手势监听
		lineListView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns true only for a qualifying right fling, which consumes the event;
				// otherwise the list still scrolls and receives item clicks.
				return mygesture.onTouchEvent(event);//将触摸事件交给手势检测器识别
			}
		});
		
		// The REST detail request and the POI search start together and finish independently.
		getBusLineDetail();//直接加载
		busPoiSearch();
	}
	
	private void busPoiSearch(){
		// City is fixed; results arrive in onGetPoiResult of the listener built in initMkSearch.
		mMkSearch.poiSearchInCity("苏州", name);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For request 1006, a successful result is tagged with RequestCode and passed on unchanged
		// as this screen's own result, and any other resultCode is forwarded as is.
		if(requestCode==1006){
			if(resultCode==Activity.RESULT_OK){
				data.putExtra("RequestCode", 1006);
			}
			setResult(resultCode,data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void receiveLoction(BDLocation location) {}
	
	@Override
	protected void initMkSearch() {
		// Each search gets a fresh MKSearch, and every callback destroys it and sets the field to
		// null, so one instance serves one request. mHandler calls this method again before the
		// bus line search.
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0,
					int arg1) {
				LogUtill.i("BusLineDetailActivity onGetWalkingRouteResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0,
					int arg1) {
				LogUtill.i("BusLineDetailActivity onGetTransitRouteResult arg1="
						+ arg1);
				mMkSearch.destory();
				mMkSearch = null;
			}

			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				LogUtill.i("BusLineDetailActivity onGetSuggestionResult");
				mMkSearch.destory();
				mMkSearch = null;
			}

			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1,
					int arg2) {
				LogUtill.i("BusLineDetailActivity onGetShareUrlResult");
				mMkSearch.destory();
				mMkSearch = null;
			}

			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				LogUtill.i("BusLineDetailActivity onGetPoiResult");
				// A null result skips both the uid collection and the destroy below.
				if(arg0!=null){
					if(arg0.getNumPois() > 0){
						String result = "";
						// Emptied first so a new POI result does not mix with uids from an earlier
						// one.
						busLineIDList.clear();
						MKPoiInfo poiInfo;
						for (int i = 0; i < arg0.getAllPoi().size(); i++) {
							poiInfo = arg0.getAllPoi().get(i);
							result = "名称:" + poiInfo.name + ",uid:" + poiInfo.uid+ ",ePoiType:" + poiInfo.ePoiType;
							LogUtill.i("result=" + result);
							// 只保留公交线路类型（ePoiType为2）的结果
							if (poiInfo.ePoiType == 2) {
								busLineIDList.add(poiInfo.uid);
							}
						}
						// The message is handled after this callback returns, that is, after the
						// instance below is destroyed; the handler then creates a new one.
						mHandler.sendEmptyMessageDelayed(HANDLER_TYPE_GET_lINEDETAIL, 200);
					}
					mMkSearch.destory();
					mMkSearch = null;
				}
			}

			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				LogUtill.i("BusLineDetailActivity onGetPoiDetailSearchResult");
				mMkSearch.destory();
				mMkSearch = null;
			}

			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0,
					int arg1) {
				LogUtill.i("BusLineDetailActivity onGetDrivingRouteResult");
				mMkSearch.destory();
				mMkSearch = null;
			}

			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				LogUtill.i("BusLineDetailActivity onGetBusDetailResult");
				// On a non-null result, overlays are replaced with the route plus one marker at
				// myGeoPoint, and then this search instance is released.
				if(arg0!=null){
					ItemizedOverlay<OverlayItem> mOverlay = new ItemizedOverlay<OverlayItem>(getResources().getDrawable(R.drawable.bus_icon_mypoint),mMapView);

					OverlayItem item = new OverlayItem(myGeoPoint, "","");
					item.setMarker(getResources().getDrawable(R.drawable.bus_icon_mypoint));

					mOverlay.addItem(item);
					RouteOverlay routeOverlay=new RouteOverlay(BusLineDetailActivity.this, mMapView);
					routeOverlay.setData(arg0.getBusRoute());
					// Clearing first keeps a repeated result from stacking extra route and marker
					// overlays.
					mMapView.getOverlays().clear();
					mMapView.getOverlays().add(routeOverlay);
					mMapView.getOverlays().add(mOverlay);
					mMapView.refresh();

					mMkSearch.destory();
					mMkSearch = null;
				}
			}

			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				LogUtill.i("BusLineDetailActivity onGetAddrResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
		});
	}
	/**
	 * Each tap inflates a new view and a new popup; popWin goes back to null on dismiss or when a
	 * popup button is pressed.
	 */
	private void showPopWindow(Context context) {
		View views = this.getLayoutInflater().inflate(
				R.layout.bus_line_detail_popwin, null);
		initPopView(views);
		initPopListener();
		popWin = new PopupWindow(views, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT, false);
		// 需要设置一下此参数，点击外边可消失
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		// 设置点击窗口外边窗口消失
		popWin.setOutsideTouchable(true);
		// 设置窗口可触摸
		popWin.setTouchable(true);
		// popupwindow取得焦点
		popWin.setFocusable(true);

		popWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popWin = null;
			}
		});
		if (popWin != null && !popWin.isShowing()) {
			popWin.showAsDropDown(getmRightBtn());
		}
	}
	
	/**
	 * Icons show the action a button will take: popBtn1 offers the list while the map is shown, or
	 * the map otherwise, and popBtn2 offers cancel or add depending on isFav.
	 */
	private void initPopView(View view) {
		popBtn1 = (Button) view.findViewById(R.id.bus_line_detail_pop_btn1);
		if(isShowMap){
			popBtn1.setBackgroundResource(R.drawable.bus_detail_pop_list);
		}else{
			popBtn1.setBackgroundResource(R.drawable.bus_detail_pop_map);
		}
		popBtn2 = (Button) view.findViewById(R.id.bus_line_detail_pop_btn2);
		if(isFav){
			popBtn2.setBackgroundResource(R.drawable.bus_detail_pop_cancel);
		}else{
			popBtn2.setBackgroundResource(R.drawable.bus_detail_pop_fav);
		}
		popBtn3 = (Button) view.findViewById(R.id.bus_line_detail_pop_btn3);
	}
	private void initPopListener() {
		popBtn1.setOnClickListener(popOnClickListener);
		popBtn2.setOnClickListener(popOnClickListener);
		popBtn3.setOnClickListener(popOnClickListener);
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TYPE_GET_lINEDETAIL:
				// The list is empty when no POI had ePoiType 2; then no bus line search runs and
				// the map gets no route.
				if(busLineIDList.size()>0){
					initMkSearch();
					mMkSearch.busLineSearch("苏州", busLineIDList.get(0));
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onMoveFinish() {
		
	}
	
	/**
	 * Each popup button closes the popup before doing its action.
	 */
	private OnClickListener popOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bus_line_detail_pop_btn1: {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				// Flips the view: for example false becomes true, which hides the list and shows
				// the map, and the next press reverses it.
				isShowMap=!isShowMap;
				if(isShowMap){
					pullToRefreshListView.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				}else{
					mMapView.setVisibility(View.GONE);
					pullToRefreshListView.setVisibility(View.VISIBLE);
				}
			}
				break;
			case R.id.bus_line_detail_pop_btn2: {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				// isLogin comes from the base class; when it returns false nothing more happens
				// here.
				if(isLogin()){
					doSaveOrDeleteFavLine();
				}
			}
				break;
			case R.id.bus_line_detail_pop_btn3: {
				if (popWin != null && popWin.isShowing()) {
					popWin.dismiss();
					popWin = null;
				}
				Intent it=new Intent(mContext, BusDetailReportActivity.class);
				it.putExtra("detail_report_name_key", name);
				it.putExtra("detail_report_key_key", Guid);
				// Type 1 with the line name and guid identifies the report target as this line.
				it.putExtra("detail_report_type_key", 1);
				startActivity(it);
			}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void getPoiResult(MKPoiResult arg0, int arg1, int arg2) {}
	@Override
	protected void getAddrResult(MKAddrInfo arg0, int arg1) {}
	@Override
	public void onClick(View v) {
		// No ids are handled here; popup buttons go through popOnClickListener.
		switch(v.getId()){
		}
	}
	
	
	/**
	 * getData stores the raw response in lineInfo and returns null; doSucess then parses that
	 * field. Both paths stop the pull-to-refresh indicator.
	 */
	private void getBusLineDetail(){
		BaseTask task=new BaseTask("正在加载，请稍等...",mContext) {
			@Override
			public void onStateError(String resString) {}
			@Override
			public String getData() throws Exception {
				lineInfo=RestService.getBusLineDetail(Guid,lat+"",lng+"");
				return null;
			}
			@Override
			public void doSucess() {
				pullToRefreshListView.onRefreshComplete();
				// A null or empty response leaves every view as it was.
				if(lineInfo!=null && !"".equals(lineInfo)){
					try {
						JSONObject result=new JSONObject(lineInfo);
						int errorcode=result.getInt("errorCode");
						String errormsg=result.getString("errorMsg");
						
						if(errorcode==0){
							JSONObject data=result.getJSONObject("data");
							// A value of 1 means favourite; any other number means not.
							isFav=data.getInt("is_favorite")==1?true:false;
							LDirection=data.getString("LDirection");
							startEndStation.setText(LDirection);
							LFStdFTime=data.getString("LFStdFTime");
							LFStdETime=data.getString("LFStdETime");
							// For example "06:00" and "22:00" give "06:00-22:00".
							startEndTime.setText(LFStdFTime+"-"+LFStdETime);
							String lineStr = data.getString("StandInfo");
							LogUtill.i("getBusLineDetail lineStr:"+lineStr);
							// StandInfo holds a JSON array string that is parsed a second time
							// into station models.
							ArrayList<BusLineDetailModel> linelist = JSONUtils.fromJson(
									lineStr, new TypeToken<ArrayList<BusLineDetailModel>>(){});
							// A null or empty station list keeps the previous list and count on
							// screen.
							if(linelist!=null && linelist.size()>0){
								stationCount.setText(linelist.size()+"站");
								busLineDetailList.clear();
								busLineDetailList.addAll(linelist);
								busLineDetailAdapter.notifyDataSetChanged();
							}
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
						
					} catch (Exception e) {
						// A missing key or bad JSON stops parsing here; any fields already set
						// above stay set.
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doFail() {
				pullToRefreshListView.onRefreshComplete();
			}
		};
		task.execute();
	}
	
	/**
	 * Sends only the guid. The client decides from its prior isFav whether the success meant add
	 * or delete, and flips isFav only when errorCode is 0.
	 */
	private void doSaveOrDeleteFavLine(){
		BaseTask task=new BaseTask("正在加载，请稍等...",mContext) {
			@Override
			public void onStateError(String resString) {}
			@Override
			public String getData() throws Exception {
				favLineInfo=RestService.doSaveOrDeleteFavLine(Guid);
				return null;
			}
			@Override
			public void doSucess() {
				if(favLineInfo!=null && !"".equals(favLineInfo)){
					try {
						JSONObject result=new JSONObject(favLineInfo);
						int errorcode=result.getInt("errorCode");
						String errormsg=result.getString("errorMsg");
						if(errorcode==0){
							Intent data=new Intent();
							if(isFav){
								isFav=false;
								StaticMethod.showToast(mContext, "删除收藏成功！");
								data.putExtra("ResultContentType", "DelFav");
							}else{
								isFav=true;
								StaticMethod.showToast(mContext, "收藏成功！");
								data.putExtra("ResultContentType", "AddFav");
							}
							data.putExtra("LName", name);
							data.putExtra("LGuid", Guid);
							data.putExtra("LDirection", LDirection);
							// The caller receives which action happened plus the line's name, guid
							// and direction; a later toggle overwrites this result.
							setResult(RESULT_OK,data);
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doFail() {}
		};
		task.execute();
	}
	
	
	/**
	 * Only onFling changes anything; every other callback returns false or does nothing, so those
	 * touches pass through to the list.
	 */
	class MyOnGestureListener extends SimpleOnGestureListener{
		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			//手指离开屏幕时触发
			return false;
		}
		@Override
		public void onLongPress(MotionEvent e) {
			//手指长按在屏幕上时触发
		}
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				float distanceY) {
			//手指在屏幕上滚动时触发
			return false;	
		}
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			//手指快速滑动屏幕后离开时触发
			LogUtill.i("onFling ads(x)="+(e2.getX()-e1.getX())+",velocityX="+Math.abs(velocityX));
			boolean result=false;
			/**
			 * 只处理向右的横向滑动：
			 * 		1、终点x坐标减起始点x坐标需要大于预设距离；
			 * 		2、横向速度velocityX需要大于预设值；
			 * 纵向滑动不处理。
			 */
			if((e2.getX()-e1.getX()> FLING_MIN_DISTANCE) && (Math.abs(velocityX)> FLING_MIN_VELOCITY)){
				ConstantUtil.clearTop();
				result=true;
			}
			return result;
		}
		@Override
		public boolean onDown(MotionEvent e) {
			//手指初触屏幕时触发
			return false;
		}
		
		@Override
		public void onShowPress(MotionEvent e) {
			//手指按下，尚未松开或拖走时触发
		}
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			//双击屏幕时触发
			return false;
		}
		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			//双击手势中的事件持续触发
			return false;
		}
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			//确认为单击时触发
			return false;
		}
	}
}
