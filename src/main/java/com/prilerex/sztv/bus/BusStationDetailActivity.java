/*
 * Shows one bus station's details. It reads the station name, station code and the user's
 * coordinates from the launching Intent. It then fetches the station's address, distance, favorite
 * flag and serving lines from RestService in a background BaseTask, and fills a pull-to-refresh
 * list with them. Tapping a line opens BusLineDetailActivity, and a successful result from it is
 * forwarded to this screen's caller. A title-bar popup adds or removes the station as a favorite,
 * or opens a report screen; favorite changes also go back through setResult. The instance joins
 * ConstantUtil.activityList while alive, and a rightward fling on the list calls
 * ConstantUtil.clearTop.
 */
package com.prilerex.sztv.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.google.gson.reflect.TypeToken;
import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.adapter.BusStationDetailAdapter;
import com.prilerex.sztv.bus.model.BusStationDetailModel;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.bus.util.ConstantUtil;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BusStationDetailActivity extends MapActivity implements View.OnClickListener{
	
	// 站点名称key
	public static final String STATION_DETAIL_NAME_KEY = "station_detail_name_key";
	// 站点guid key
	public static final String STATION_DETAIL_SCODE_KEY = "station_detail_scode_key";
	// 个人位置经纬度key
	public static final String STATION_DETAIL_PERSONLOC_LAT_KEY = "station_detail_personloc_lat_key";
	public static final String STATION_DETAIL_PERSONLOC_LNG_KEY = "station_detail_personloc_lng_key";

	private Context mContext;
	/**
	 * Raw JSON text of the station detail response. getData writes it on the background side and
	 * doSucess parses it afterwards.
	 */
	private String stationInfo;
	/**
	 * Raw JSON text of the favorite save/delete response, handled the same way as stationInfo.
	 */
	private String favStationInfo;
	// 站点名称
	private String name;
	// 站点地址
	private String address;
	// 站点guid
	private String SCode;
	// 个人位置纬度
	private double perLat;
	// 个人位置经度
	private double perLng;
	// 站点位置纬度
	private double stationLat;
	// 站点位置经度
	private double stationLng;
	// 站点地址
	private TextView addrView;
	// 站点距离位置
	private String distance;
	private TextView distanceView;
	
	private PullToRefreshListView pullToRefreshListView;	
	private ListView stationListView;
	private BusStationDetailAdapter busStationDetailAdapter;
	private ArrayList<BusStationDetailModel> busStationDetailList;
	
	private RelativeLayout listContainer;

	/**
	 * Set from the server's is_favorite on each load and flipped after each successful favorite
	 * request. It picks popBtn2's icon and the ResultContentType sent back to the caller.
	 */
	private boolean isFav = false;
	/**
	 * Flipped by popBtn1; true means the map is visible and the list container is hidden.
	 */
	private boolean isShowMap = false;
	
	private PopupWindow popWin;
	private Button popBtn1;
	private Button popBtn2;
	private Button popBtn3;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.bus_station_detail_activity);
		setTitleBarBackground(R.drawable.bus_detail_titlebar_bg);
		getmBackBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_back_second));
		setRightVisible();
		getmRightBtn().setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_more_second));
		setTitle("");
		setTitleTextColor(getResources().getColor(R.color.black));
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopWindow(mContext);
			}
		});
		// The title-bar listener above reads mContext only when clicked, which is after this
		// assignment. The three calls below must keep their order: findView uses name from the
		// Intent, and initView needs the views and adapter that findView creates.
		mContext = BusStationDetailActivity.this;
		
		setupIntentData();
		findView();
		initView();
		
		//手势
		mygesture = new GestureDetector(BusStationDetailActivity.this, new MyOnGestureListener());
		
		ConstantUtil.activityList.add(this);
	}

	// 接收Intent数据
	private void setupIntentData() {
		// Cancelled is the default result. Only a successful favorite change or a forwarded line
		// result replaces it.
		setResult(RESULT_CANCELED);
		name = getIntent().getStringExtra(STATION_DETAIL_NAME_KEY);
		SCode = getIntent().getStringExtra(STATION_DETAIL_SCODE_KEY);	
		// Missing coordinates default to 0. They are later sent to the server as decimal strings,
		// e.g. 22.5 becomes "22.5".
		perLat = getIntent().getDoubleExtra(STATION_DETAIL_PERSONLOC_LAT_KEY, 0);
		perLng = getIntent().getDoubleExtra(STATION_DETAIL_PERSONLOC_LNG_KEY, 0);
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
		ConstantUtil.activityList.remove(this);
	}

	/** 加载控件 */
	private void findView() {
		setTitle(name);
		addrView = (TextView)findViewById(R.id.bus_station_detail_addrcontent);
		distanceView = (TextView)findViewById(R.id.bus_station_detail_distance);
		mMapView = (MapView) findViewById(R.id.bus_station_detail_map);
		listContainer = (RelativeLayout)findViewById(R.id.bus_station_detail_list_container);
		pullToRefreshListView = (PullToRefreshListView)findViewById(R.id.bus_station_detail_listview);
		stationListView = pullToRefreshListView.getRefreshableView();
		stationListView.setDividerHeight(DensityUtil.dip2px(mContext, 3));
		// A cache color hint of 0 keeps the list background transparent while scrolling.
		stationListView.setCacheColorHint(0);
		stationListView.setSelector(R.color.transparent);
		busStationDetailList = new ArrayList<BusStationDetailModel>();
		// The adapter shares this list instance, so clearing and refilling it, then calling
		// notifyDataSetChanged, redraws the rows.
		busStationDetailAdapter = new BusStationDetailAdapter(busStationDetailList, mContext);
		stationListView.setAdapter(busStationDetailAdapter);
	}
	
	/** 控件初始化 */
	private void initView() {
		// 下拉刷新
		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {			
			@Override
			public void onRefresh() {
				getBusStationDetail();
			}
		});
		
		stationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent it = new Intent(mContext, BusLineDetailActivity.class);
				// The clicked row's model provides the line name and guid. They are passed with
				// the user's coordinates under fixed key strings, and request code 1005 is matched
				// in onActivityResult.
				BusStationDetailModel bo = busStationDetailList.get(position);
				it.putExtra("line_detail_name_key", bo.getLName());
				it.putExtra("line_detail_guid_key", bo.getGuid());
				it.putExtra("line_detail_loc_lat_key", perLat);
				it.putExtra("line_detail_loc_lng_key", perLng);
				startActivityForResult(it, 1005);
			}
		});
		
		stationListView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returns the detector's verdict: true only when onFling handled the gesture, so
				// ordinary taps and scrolls still reach the list.
				return  mygesture.onTouchEvent(event);
			}
		});
		
		// The first load runs at once; later loads come from pulling the list down.
		getBusStationDetail();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A RESULT_OK for request 1005 is passed on to this screen's caller, tagged with
		// RequestCode. Any other result leaves this screen's own result as it was.
		if(1005 == requestCode){
			if(resultCode == RESULT_OK){
				data.putExtra("RequestCode", 1005);
				setResult(resultCode, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void showPopWindow(Context context){
		// A new popup is built on every press, so the button icons reflect the current isFav and
		// isShowMap.
		View view = getLayoutInflater().inflate(R.layout.bus_line_detail_popwin, null);
		initPopView(view);
		initPopListener();
		popWin = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// A non-null background drawable lets touches outside the popup dismiss it.
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		popWin.setOutsideTouchable(true);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Clearing the reference makes the click handlers skip their own dismiss for a
				// popup that is already closed.
				popWin = null;
			}
		});
		if(popWin != null && !popWin.isShowing()){
			popWin.showAsDropDown(getmRightBtn());
		}
	}
	
	private void initPopView(View view){
		popBtn1 = (Button)view.findViewById(R.id.bus_line_detail_pop_btn1);
		popBtn1.setVisibility(View.GONE);
		// While the map shows, the button carries the list icon; otherwise it carries the map
		// icon.
		if(isShowMap){
			popBtn1.setBackgroundResource(R.drawable.bus_detail_pop_list);
		}else{
			popBtn1.setBackgroundResource(R.drawable.bus_detail_pop_map);
		}
		popBtn2 = (Button)view.findViewById(R.id.bus_line_detail_pop_btn2);
		// An existing favorite gets the cancel icon; otherwise the button offers to add it.
		if(isFav){
			popBtn2.setBackgroundResource(R.drawable.bus_detail_pop_cancel);
		}else{
			popBtn2.setBackgroundResource(R.drawable.bus_detail_pop_fav);
		}
		popBtn3 = (Button)view.findViewById(R.id.bus_line_detail_pop_btn3);
	}
	
	private void initPopListener(){
		popBtn1.setOnClickListener(popOnClickListener);
		popBtn2.setOnClickListener(popOnClickListener);
		popBtn3.setOnClickListener(popOnClickListener);
	}
	
	/**
	 * Every branch first closes the popup, then acts on the chosen button.
	 */
	private View.OnClickListener popOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.bus_line_detail_pop_btn1:
				if(popWin != null && popWin.isShowing()){
					popWin.dismiss();
					popWin = null;
				}
				isShowMap = !isShowMap;
				
				if(isShowMap){
					listContainer.setVisibility(View.GONE);
					mMapView.setVisibility(View.VISIBLE);
				}else{
					mMapView.setVisibility(View.GONE);
					listContainer.setVisibility(View.VISIBLE);
				}

				break;
			case R.id.bus_line_detail_pop_btn2:
				if(popWin != null && popWin.isShowing()){
					popWin.dismiss();
					popWin = null;
				}
				// The favorite request is sent only when isLogin returns true.
				if(isLogin()){
					doSaveOrDeleteFavStation();
				}	
				break;
			case R.id.bus_line_detail_pop_btn3:
				if(popWin != null && popWin.isShowing()){
					popWin.dismiss();
					popWin = null;
				}
				Intent it = new Intent(mContext, BusDetailReportActivity.class);
				// The report title joins name and address, e.g. "A" and "B" give "A(B)". The
				// station code and type 2 go with it.
				it.putExtra("detail_report_name_key", name+"("+address+")");
				it.putExtra("detail_report_key_key", SCode);
				it.putExtra("detail_report_type_key", 2);
				startActivity(it);
				break;
			}
		}
	};
	
	@Override
	public void onClick(View v) {

	}
	
	@Override
	protected void onMoveFinish() {
		
	}
	
	@Override
	protected void getPoiResult(MKPoiResult arg0, int arg1, int arg2) {
		
	}
	
	@Override
	protected void getAddrResult(MKAddrInfo arg0, int arg1) {
		
	}
	
	@Override
	protected void receiveLoction(BDLocation arg0) {
	
	}
	
	/**
	 * Called on first load and on each pull-to-refresh. getData stores the response in stationInfo
	 * and returns null; doSucess then parses it on completion.
	 */
	private void getBusStationDetail() {
		BaseTask task = new BaseTask("正在加载，请稍等...", mContext) {				
			@Override
			public void onStateError(String resString) {
				
			}			
			@Override
			public String getData() throws Exception {
				stationInfo = RestService.getBusStationDetail(SCode, perLat+"", perLng+"");
				return null;
			}			
			@Override
			public void doSucess() {
				// The refresh indicator is stopped on both success and failure, so a pull never
				// stays stuck spinning.
				pullToRefreshListView.onRefreshComplete();
				if(stationInfo != null && !"".equals(stationInfo)){
					try{
						JSONObject result = new JSONObject(stationInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						if(errorcode == 0){
							JSONObject data = result.getJSONObject("data");
							// Only the value 1 marks the station as a favorite; any other number
							// clears the flag.
							isFav = (data.getInt("is_favorite") == 1) ? true : false;
							JSONObject info = data.getJSONObject("info");
							stationLat = info.getDouble("baidu_lat");
							stationLng = info.getDouble("baidu_lng");
							address = info.getString("address");
							distance = info.getString("long_info");
							addrView.setText(address);
							distanceView.setText(distance);
							String stationStr = data.getString("list");
							LogUtill.i("getBusStationDetail stationStr:"+stationStr);
							// The line list is decoded with Gson through a TypeToken. A null or
							// empty list leaves the rows from the previous load on screen.
							ArrayList<BusStationDetailModel> stationlist = JSONUtils.fromJson(stationStr, new TypeToken<ArrayList<BusStationDetailModel>>(){});
							if(stationlist != null && stationlist.size() > 0){
								busStationDetailList.clear();
								busStationDetailList.addAll(stationlist);
								busStationDetailAdapter.notifyDataSetChanged();
							}							
						}else{
							// A nonzero errorCode shows the server's errorMsg and changes nothing
							// else.
							StaticMethod.showToast(mContext, errormsg);
						}
					}catch(Exception e){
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
	 * The same request is sent for both adding and removing. Which one took place is inferred from
	 * isFav as it stood before the response.
	 */
	private void doSaveOrDeleteFavStation() {
		BaseTask task = new BaseTask("正在加载，请稍等...", mContext) {				
			@Override
			public void onStateError(String resString) {
				
			}			
			@Override
			public String getData() throws Exception {
				favStationInfo = RestService.doSaveOrDeleteFavStation(SCode);
				return null;
			}			
			@Override
			public void doSucess() {
				if(favStationInfo != null && !"".equals(favStationInfo)){
					try{
						JSONObject result = new JSONObject(favStationInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						if(errorcode == 0){
							Intent data = new Intent();
							// The flag flips only after the server reports errorCode 0, so the
							// popup icon follows the server's state.
							if(isFav){
								isFav = false;
								StaticMethod.showToast(mContext, "删除收藏成功！");
								data.putExtra("ResultContentType", "DelFav");
							}else{
								isFav = true;
								StaticMethod.showToast(mContext, "收藏成功！");
								data.putExtra("ResultContentType", "AddFav");
							}
							data.putExtra("SName", name);
							data.putExtra("SGuid", SCode);
							data.putExtra("address", address);
							// The caller receives the station name, code and address with AddFav
							// or DelFav. This overrides the cancelled default set at startup.
							setResult(RESULT_OK, data);
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}
			@Override
			public void doFail() {
				
			}
		};
		task.execute();
	}

	/**
	 * Only onFling acts. Every other callback does nothing or returns false, so those events stay
	 * with the list.
	 */
	class MyOnGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
			
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {	
			LogUtill.i("onFling ads(x)="+(e2.getX() - e1.getX())+",velocityX="+Math.abs(velocityX));
			// Triggers only for a rightward drag longer than 300 pixels that is also faster than
			// 300 horizontally. For example, x going from 100 to 450 (350) at velocity 500
			// qualifies. A leftward drag gives a negative difference and never triggers.
			if(e2.getX() - e1.getX() > FLING_MIN_DISTANCE&& Math.abs(velocityX) > FLING_MIN_VELOCITY){
				ConstantUtil.clearTop();
				return true;
			}
			return false;		
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float velocityX,float velocityY) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
	
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onDoubleTapEvent(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return false;
		}
	}
	
    private final static int FLING_MIN_DISTANCE=300;//X轴拖动的距离合理性
    private final static int FLING_MIN_VELOCITY=300;//X轴拖动的速度合理性
    /**
     * Created in onCreate; the list's touch listener feeds every touch event through it.
     */
    private GestureDetector mygesture;	
}
