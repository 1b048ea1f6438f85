/*
 * Runs the bus screen, which has three tabs: lines, stations and transfer routes. Nearby lines and
 * stations, and the signed-in user's favourite lines and stations, come from RestService through
 * BaseTask requests. Saved transfer plans come from the local BusDataBase, and new transfer plans
 * come from the Baidu MKSearch transit search. A location fix sets the default start point, starts
 * the nearby request and starts a reverse geocode that names that start. Detail and search pages
 * are started for a result, and onActivityResult hands favourite changes to mHandler, which
 * updates the shared lists and tells their adapters.
 */
package com.prilerex.sztv.bus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.search.MKAddrInfo;
import com.baidu.mapapi.search.MKBusLineResult;
import com.baidu.mapapi.search.MKDrivingRouteResult;
import com.baidu.mapapi.search.MKLine;
import com.baidu.mapapi.search.MKPlanNode;
import com.baidu.mapapi.search.MKPoiInfo;
import com.baidu.mapapi.search.MKPoiResult;
import com.baidu.mapapi.search.MKRoute;
import com.baidu.mapapi.search.MKSearch;
import com.baidu.mapapi.search.MKSearchListener;
import com.baidu.mapapi.search.MKShareUrlResult;
import com.baidu.mapapi.search.MKSuggestionResult;
import com.baidu.mapapi.search.MKTransitRoutePlan;
import com.baidu.mapapi.search.MKTransitRouteResult;
import com.baidu.mapapi.search.MKWalkingRouteResult;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.google.gson.reflect.TypeToken;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.bus.adapter.BusLineFavAdapter;
import com.prilerex.sztv.bus.adapter.BusLineNearbyAdapter;
import com.prilerex.sztv.bus.adapter.BusStationFavAdapter;
import com.prilerex.sztv.bus.adapter.BusStationNearbyAdapter;
import com.prilerex.sztv.bus.adapter.BusSwitchRouteAdapter;
import com.prilerex.sztv.bus.adapter.BusSwitchRouteFavAdapter;
import com.prilerex.sztv.bus.database.BusDataBase;
import com.prilerex.sztv.bus.model.BusLineFavModel;
import com.prilerex.sztv.bus.model.BusLineNearbyModel;
import com.prilerex.sztv.bus.model.BusRouteDetailModel;
import com.prilerex.sztv.bus.model.BusStationFavModel;
import com.prilerex.sztv.bus.model.BusStationNearbyModel;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.GPSUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Serves as the click listener for the tab, search, nearby/favourite and transfer controls, and as
 * the item listener for the two transfer lists; the other lists get anonymous listeners in
 * initView.
 */
public class BusActivity extends MapActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * Holds this activity; showProgressDialog and closeProgressDialog cast it back to Activity to
	 * check isFinishing before touching dialogs.
	 */
	private Context mContext;
	
	/**自定义网络状态错误码*/
	public static final int NETWORK_FAILED = 1;
	/**自定义数据错误*/
	public static final int DATA_ERROR = 2;
	/**自定义数据空*/
	public static final int NO_DATA = 3;
	/**自定义成功*/
	public static final int SUCCESS = 0;
	
	/**起点搜索结果*/
	public static final int STARTACTIVITY_TYPE_SEARCH_START = 1003;
	/**终点搜索结果*/
	public static final int STARTACTIVITY_TYPE_SEARCH_TARGET = 1004;
	/**线路搜索结果*/
	public static final int STARTACTIVITY_TYPE_SEARCH_LINE = 1001;
	/**站点搜索结果*/
	public static final int STARTACTIVITY_TYPE_SEARCH_STATION = 1002;
	
	/**线路详情预览结果*/
	public static final int STARTACTIVITY_TYPE_BUSLINE_DETAIL = 1005;
	/**站点详情预览结果*/
	public static final int STARTACTIVITY_TYPE_BUSSTATION_DETAIL = 1006;
	/**换乘详情预览结果*/
	public static final int STARTACTIVITY_TYPE_BUSSWITCH_DETAIL = 1007;
	
	/**搜索结果分类：站点*/
	public static final int CATEGORY_STATION = 1;
	/**搜索结果分类：线路*/
	public static final int CATEGORY_LINE = 2;
	/**关键词数目*/
	public static final int KEYWORD_COUNT = 10;
	
	/**进度框*/
	private ProgressDialog progressDialog = null;
	
	
	/**主界面部分*/
	private RelativeLayout busLineParent, busStationParent, busSwitchParent;
	private Button busLineBtn, busStationBtn, busSwitchBtn;
	
	private LinearLayout busLineLayout, busStationLayout, busSwitchLayout;
	/*** 当前公交功能模块  线路、站点、换乘   */
	private int currFunctionTab = 0;
	/**
	 * These are the values selectTabButton switches on and currFunctionTab records; any other
	 * value leaves every layout as it is.
	 */
	private static final int TAB_LINE = 0;
	private static final int TAB_STATION = 1;
	private static final int TAB_SWITCH = 2;
	
	/** 线路模块  */
	private TextView lineInputView;
	private Button lineSearchBtn;
	//线路附近
	private Button lineNearbyBtn;
	private ImageView lineNearbyStateLine;
	private PullToRefreshListView lineNearbyPullRefreshListview;
	private ListView lineNearbyListView;
	private BusLineNearbyAdapter busLineNearbyAdapter;
	private ArrayList<BusLineNearbyModel> busLineNearbyList;
	
	//线路收藏
	private Button lineFavBtn;
	private LinearLayout lineFavContainer;
	private ImageView lineFavStateLine;
	private PullToRefreshListView lineFavPullRefreshListview;
	private ListView lineFavListView;
	private BusLineFavAdapter busLineFavAdapter;
	private ArrayList<BusLineFavModel> busLineFavList; 
	
	/** 站点模块  */
	private TextView stationInputView;
	private Button stationSearchBtn;
	//站点附近
	private Button stationNearbyBtn;
	private ImageView stationNearbyStateLine;
	private PullToRefreshListView stationNearbyPullRefreshListview;
	private ListView stationNearbyListView;
	private BusStationNearbyAdapter busStationNearbyAdapter;
	private ArrayList<BusStationNearbyModel> busStationNearbyList; 
	
	//站点收藏
	private Button stationFavBtn;
	private LinearLayout stationFavContainer;
	private ImageView stationFavStateLine;
	private PullToRefreshListView stationFavPullRefreshListview;
	private ListView stationFavListView;
	private BusStationFavAdapter busStationFavAdapter;
	private ArrayList<BusStationFavModel> busStationFavList; 
	/** 换乘模块  */
	private TextView switchStartEdit, switchTargetEdit;
	private ImageView switchStartClearButton;
	private ImageView switchTargetClearButton;
	private Button switchSwitchStartEnd;
	private Button switchSearchBtn;
	private LinearLayout switchFavLayout;
	private ListView switchRouteListView, switchFavListView;
	private BusSwitchRouteAdapter busSwitchRouteAdapter; 
	/**
	 * Filled by onGetTransitRouteResult and sent whole to the route detail page with the tapped
	 * position; it is cleared only when a new search returns at least one plan.
	 */
	private ArrayList<BusRouteDetailModel> busSwitchRouteList;
	private BusSwitchRouteFavAdapter busSwitchRouteFavAdapter;
	/**
	 * Saved transfer plans: loaded from BusDataBase in onCreate, replaced by the list the detail
	 * page returns, and shortened by the delete dialog.
	 */
	private ArrayList<BusRouteDetailModel> busSwitchFavList;
	/**
	 * Display names of the chosen start and end; searchRoute refuses to search when they are
	 * equal.
	 */
	private String startString, targetString;
	/**
	 * Coordinates kept as a "longitude,latitude" string; searchRoute splits them on the comma and
	 * needs both to be non-null.
	 */
	private String startPoint, targetPoint;
	private String startAddress, targetAddress;
	/**
	 * Turns true once a start is picked on the search page. From then on getAddrResult no longer
	 * overwrites the start with the reverse-geocoded place, and the route detail page no longer
	 * receives the current-position label.
	 */
	private boolean isInputStartString = false;
	
	/**
	 * Raw server replies. Each BaseTask's getData stores its reply in one of these fields and
	 * returns null, and its doSucess then parses that same field.
	 */
	private String nearbyInfo;
	private String favInfo;
	private String favLineInfo;
	private String favStationInfo;
	/************************************** data related params ***************************************/
	/** 定位部分  */
	private double mLatitude = 30.0;		//location latitude
	private double mLongitude = 120.0;	//location longitude
	/**
	 * Result of the latest checkGPS; nearby data is requested only while it is true.
	 */
	private boolean isGPSOpened = false;//是否打开了GPS
	/**
	 * Set when the user taps the settings button of the GPS dialog, so that onResume repeats the
	 * GPS check once on return.
	 */
	private boolean isOpenGps=false;
	
	
	/**获取到收藏后的异步数据*/
	private static final int HANDLER_TYPE_ADD_FAV_LINE = 2001;
	private static final int HANDLER_TYPE_DEL_FAV_LINE = 2002;
	private static final int HANDLER_TYPE_ADD_FAV_STATION = 2003;
	private static final int HANDLER_TYPE_DEL_FAV_STATION = 2004;
	
	/**
	 * This code carries a whole replacement list of transfer plans, while the four favourite codes
	 * above each carry a single model to add or remove.
	 */
	private static final int HANDLER_TYPE_REFRESH_FAV_SWITCHROUT = 2005;
	//换乘结果页的handler的类型
	private static final int HANDLER_TYPE_REFRESH_SWITCHROUT = 2006;
	
	
	/**
	 * Created with the activity on the main thread, so every list and adapter change below runs
	 * there. onActivityResult posts favourite changes with a 100 ms delay, and the transit
	 * callback posts a refresh with a 200 ms delay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch ((msg.what)) {
			case HANDLER_TYPE_ADD_FAV_LINE:
					//增加了收藏线路	
					BusLineFavModel addlinemodel = (BusLineFavModel)msg.obj;
					// Adds the line only when no listed entry has the same gid, so a repeated
					// AddFav result does not produce a duplicate row.
					int addlineindex = getIndexOfFavLineList(addlinemodel);
					if(addlineindex==-1){//当前收藏列表中没有该线路
						busLineFavList.add(addlinemodel);
						busLineFavAdapter.notifyDataSetChanged();
					}
				break;
			case HANDLER_TYPE_DEL_FAV_LINE:
					//删除了收藏线路
					BusLineFavModel dellinemodel = (BusLineFavModel)msg.obj;
					// Removes the first entry whose gid matches; a gid that is not listed changes
					// nothing.
					int dellineindex = getIndexOfFavLineList(dellinemodel);
					if(dellineindex!=-1){//当前收藏列表中有该线路
						busLineFavList.remove(dellineindex);
						busLineFavAdapter.notifyDataSetChanged();
					}
				break;
			case HANDLER_TYPE_ADD_FAV_STATION:
				//增加了收藏站点
				BusStationFavModel addstationmodel = (BusStationFavModel)msg.obj;
				// Same duplicate guard as for lines: a station whose gid is already listed is not
				// added again.
				int addstationindex = getIndexOfFavStationList(addstationmodel);
				if(addstationindex==-1){//当前收藏列表中没有该站点
					busStationFavList.add(addstationmodel);
					busStationFavAdapter.notifyDataSetChanged();
				}
				break;
			case HANDLER_TYPE_DEL_FAV_STATION:
				//删除了收藏站点
				BusStationFavModel delstationmodel = (BusStationFavModel)msg.obj;
				// Removes the matching station by index; an unknown gid leaves the list untouched.
				int delstationindex = getIndexOfFavStationList(delstationmodel);
				if(delstationindex!=-1){//当前收藏列表中有该站点
					busStationFavList.remove(delstationindex);
					busStationFavAdapter.notifyDataSetChanged();
				}
				break;
				
			case HANDLER_TYPE_REFRESH_FAV_SWITCHROUT:
				//刷新换乘的收藏列表
				ArrayList<BusRouteDetailModel> tlist = (ArrayList<BusRouteDetailModel>)msg.obj;
				// Clears the list before addAll, so the favourites view shows exactly the list the
				// detail page returned.
				busSwitchFavList.clear();
				busSwitchFavList.addAll(tlist);
				busSwitchRouteFavAdapter.notifyDataSetChanged();
				break;
			case HANDLER_TYPE_REFRESH_SWITCHROUT:
				//刷新换乘结果列表
				busSwitchRouteAdapter.notifyDataSetChanged();
				switchFavLayout.setVisibility(View.GONE);
				switchRouteListView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}

	};
	
	private BusDataBase busDB;
	
	//按gid查找线路在收藏列表中的位置，不存在时返回-1
	private int getIndexOfFavLineList(BusLineFavModel model){
		// Stops at the first match, so if two entries share a gid only the earlier index is
		// returned; an empty or null list gives -1 without looping.
		int ret =-1;
		if(busLineFavList!=null && busLineFavList.size()>0){
			int size = busLineFavList.size();
			for(int i=0;i<size;i++){
				BusLineFavModel tmpmodel = busLineFavList.get(i);
				if(tmpmodel.getGid().equals(model.getGid())){
					return i;
				}
			}
		}
		return ret;
	}
	
	/**
	 * Same linear gid search over busStationFavList; for example, a list whose second entry
	 * matches returns 1.
	 */
	private int getIndexOfFavStationList(BusStationFavModel model){
		int ret = -1;
		if(busStationFavList!=null && busStationFavList.size()>0){
			int size = busStationFavList.size();
			for(int i=0;i<size;i++){
				BusStationFavModel tmpModel = busStationFavList.get(i);
				if(tmpModel.getGid().equals(model.getGid())){
					return  i;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * The order of steps matters. findView builds the lists and adapters that initView's listeners
	 * and the later loaders use, and busDB must be open before InitSwitchRouteFavoriteInfo reads
	 * the saved plans.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setInitLayout(R.layout.bus);
		setTitle("公交");
		
		findView();
		initView();
		
		//检查是否打开了GPS
		isGPSOpened = checkGPS();
		initLoc(false);
		
		busDB = new BusDataBase(mContext);
		busDB.open();
		// Favourite lines and stations are fetched from the server only when Constant.userId is
		// non-zero; saved transfer plans are read from the local database in every case.
		if(Constant.userId!=0){
			getFavoriteInfo();//获取收藏列表
		}
		
		//取出本地保存的换乘方案收藏，更新到换乘的收藏列表中
		InitSwitchRouteFavoriteInfo();
	}
	
	//检查是否打开了GPS
	private boolean checkGPS() {
		// When GPS is off, this shows the dialog and returns false at once without waiting for the
		// user; choosing settings sets isOpenGps so onResume repeats the check.
		if(!GPSUtil.isOPen(mContext)){
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_info);
			builder.setTitle("检测到GPS未开启");
			builder.setMessage("点击“设置”，来允许 "+"无线苏州-公交"+" 确定您的位置~");
			builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isOpenGps = true;
					GPSUtil.openGPS(mContext);
				}
			});
			
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			AlertDialog mDialog = builder.create();
			mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			mDialog.show();
			
			return false;
		}
		
		return true;
	}

	/**
	 * Creates a new MKSearch each time. Every listener callback destroys the instance and sets
	 * mMkSearch to null when it ends, so searchRoute and receiveLoction call this again before
	 * each request.
	 */
	@Override
	protected void initMkSearch() {
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult arg0, int arg1) {
				LogUtill.i("BusActivity onGetWalkingRouteResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult arg0, int arg1) {
				LogUtill.i("BusActivity onGetTransitRouteResult arg1="+arg1);
				closeProgressDialog();
				// A non-zero error code or a missing result ends the search with a toast; the
				// progress dialog has already been closed above.
				if(arg1 != 0 || arg0 == null){
					StaticMethod.showToast(mContext, "搜索换乘方案失败，请稍后重试!");
					mMkSearch.destory();
					mMkSearch = null;
					return;
				}
				int num = arg0.getNumPlan();
				// With zero plans, the previous results stay in busSwitchRouteList and no refresh
				// is posted.
				if(num > 0){
					//搜索到数据
					//清空当前结果容器
					busSwitchRouteList.clear();
					
					for (int i = 0; i < num; i++) {
						BusRouteDetailModel model = new BusRouteDetailModel();
						model.setStartPoint(startPoint);
						model.setTargetPoint(targetPoint);
						
						MKTransitRoutePlan mKTransitRoutePlan = arg0.getPlan(i);
						
						String content = mKTransitRoutePlan.getContent();
						
						model.setRouteContent(content);

						int distance = mKTransitRoutePlan.getDistance();
						model.setDistance(distance);
						
						int linenum = mKTransitRoutePlan.getNumLines();
						int routenum = mKTransitRoutePlan.getNumRoute();
						
						int time = mKTransitRoutePlan.getTime();
						// Integer division by 60 gives the minute count shown in the detail text
						// and drops any remainder; for example, 1530 becomes 25.
						time = time /60;
						model.setTime(""+time);
						
						String detail = "";
						// One line means no transfer; otherwise the transfer count is the number
						// of lines minus one, so a plan with 3 lines reads as 2 transfers.
						if(linenum ==1){
							detail += "直达，";
						}else{
							detail += "换乘"+(linenum -1) +"次，";
						}
						
						//获取到站的信息
						int stopnum = 0;
						List<String> lines = new ArrayList<String>();
						// Collects each line's tip in order and adds up the via-stop counts over
						// all lines; for example, lines with 5 and 7 stops give 12.
						for (int j = 0; j < linenum; j++) {
							MKLine line = mKTransitRoutePlan.getLine(j);
							String linetip = line.getTip();
							lines.add(linetip);
							stopnum += line.getNumViaStops();
						}
						detail += "共"+stopnum+"站，";
						
						int footdis = 0;
						List<String> steps = new ArrayList<String>();
						// Builds the steps by interleaving: walking segment j is followed by line
						// j, except after the last segment. So 3 segments and 2 lines give
						// segment0, line0, segment1, line1, segment2. The segment distances add up
						// to the walking total.
						for (int j = 0; j < routenum; j++) {
							MKRoute route = mKTransitRoutePlan.getRoute(j);
							String tip = route.getTip();
							steps.add(tip);
							if(j!=routenum -1){//最后一段步行之后没有公交线路
								steps.add(lines.get(j));
							}
							footdis += route.getDistance();
						}
						model.setSteps(steps);
						
						detail += "步行"+footdis+"米，";
						detail +="约"+time+"分钟";
						model.setDetail(detail);
						
						busSwitchRouteList.add(model);
					}

					//通知handler刷新数据
					mHandler.sendEmptyMessageDelayed(HANDLER_TYPE_REFRESH_SWITCHROUT, 200);
				}
				// The instance is destroyed after success too, so the next search must create a
				// new one through initMkSearch.
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult arg0, int arg1) {
				LogUtill.i("BusActivity onGetSuggestionResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult arg0, int arg1, int arg2) {
				LogUtill.i("BusActivity onGetShareUrlResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult arg0, int arg1, int arg2) {
				LogUtill.i("BusActivity onGetPoiResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				LogUtill.i("BusActivity onGetPoiDetailSearchResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult arg0, int arg1) {
				LogUtill.i("BusActivity onGetDrivingRouteResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
				LogUtill.i("BusActivity onGetBusDetailResult");
				mMkSearch.destory();
				mMkSearch = null;
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo arg0, int arg1) {
				LogUtill.i("BusActivity onGetAddrResult");
				// Hands the reverse-geocode answer started in receiveLoction to getAddrResult
				// before the instance is destroyed.
				getAddrResult(arg0, arg1);	//custom method
				mMkSearch.destory();
				mMkSearch = null;
			}
		});
	}
	
	/**
	 * onPause实现
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * onResume实现
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs only after the user left through the GPS dialog's settings button. The flag is
		// cleared first so the check runs once, and if GPS is now on, the first nearby request is
		// made with the progress tip ("0"), using whatever coordinates are current.
		if(isOpenGps){
			isOpenGps=false;
			isGPSOpened = checkGPS();
			if(isGPSOpened){
				getNearbyInfo(mLatitude, mLongitude, "0");
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate and destroys a search that is still pending,
		// because mMkSearch is set to null only when one of its callbacks runs.
		if(busDB!=null){
			busDB.close();
		}
		
		if(mMkSearch!=null){
			mMkSearch.destory();
		}
	}
	
	/**
	 * 控件实例化
	 */
	private void findView() {

		//###############################主界面部分
		busLineParent = (RelativeLayout) findViewById(R.id.bus_line_parent);
		busStationParent = (RelativeLayout) findViewById(R.id.bus_station_parent);
		busSwitchParent = (RelativeLayout) findViewById(R.id.bus_switch_parent);
		busLineBtn = (Button) findViewById(R.id.bus_line);
		busStationBtn = (Button) findViewById(R.id.bus_station);
		busSwitchBtn = (Button) findViewById(R.id.bus_switch);
		
		
		busLineLayout = (LinearLayout) findViewById(R.id.bus_line_layout_container);//线路模块布局
		busStationLayout = (LinearLayout) findViewById(R.id.bus_station_layout_container);//站点模块布局
		busSwitchLayout = (LinearLayout) findViewById(R.id.bus_switch_layout_container);//换乘模块布局
		
		lineInputView = (TextView) findViewById(R.id.bus_line_search_edit);
		lineSearchBtn = (Button) findViewById(R.id.bus_line_do_search);
		
		lineNearbyBtn = (Button) findViewById(R.id.bus_line_nearby_button);//线路附近按钮
		lineNearbyStateLine = (ImageView) findViewById(R.id.bus_line_nearby_bottomline1);//线路附近底部线条
		lineFavBtn = (Button) findViewById(R.id.bus_line_fav_button);//线路收藏按钮
		lineFavStateLine = (ImageView) findViewById(R.id.bus_line_nearby_bottomline2);//线路收藏底部线条
		
		lineNearbyPullRefreshListview = (PullToRefreshListView) findViewById(R.id.bus_line_nearby_listview);
		// The pull-to-refresh wrapper holds the real ListView; the divider height, cache colour
		// hint and selector are set on that inner list.
		lineNearbyListView = lineNearbyPullRefreshListview.getRefreshableView();
		lineNearbyListView.setDividerHeight(DensityUtil.dip2px(mContext, 3));
		lineNearbyListView.setCacheColorHint(0);
		lineNearbyListView.setSelector(R.color.transparent);
		
		lineFavContainer = (LinearLayout) findViewById(R.id.bus_line_fav_listview_container);
		lineFavPullRefreshListview = (PullToRefreshListView) findViewById(R.id.bus_line_fav_listview);
		lineFavListView = lineFavPullRefreshListview.getRefreshableView();
		lineFavListView.setDividerHeight(DensityUtil.dip2px(mContext, 3));
		lineFavListView.setCacheColorHint(0);
		lineFavListView.setSelector(R.color.transparent);
		
		
		stationInputView = (TextView) findViewById(R.id.bus_station_search_edit);
		stationSearchBtn = (Button) findViewById(R.id.bus_station_do_search);
		
		stationNearbyBtn = (Button) findViewById(R.id.bus_station_nearby_button);//站点附近按钮
		stationNearbyStateLine = (ImageView) findViewById(R.id.bus_station_nearby_bottomline1);//站点附近底部线条
		stationFavBtn = (Button) findViewById(R.id.bus_station_fav_button);//站点收藏按钮
		stationFavStateLine = (ImageView) findViewById(R.id.bus_station_nearby_bottomline2);//站点收藏底部线条 
		
		stationNearbyPullRefreshListview = (PullToRefreshListView) findViewById(R.id.bus_station_nearby_listview);
		stationNearbyListView = stationNearbyPullRefreshListview.getRefreshableView();
		stationNearbyListView.setDividerHeight(DensityUtil.dip2px(mContext, 3));
		stationNearbyListView.setCacheColorHint(0);
		stationNearbyListView.setSelector(R.color.transparent);
		
		stationFavContainer = (LinearLayout) findViewById(R.id.bus_station_fav_listview_container);
		stationFavPullRefreshListview = (PullToRefreshListView) findViewById(R.id.bus_station_fav_listview);
		stationFavListView = stationFavPullRefreshListview.getRefreshableView();
		stationFavListView.setDividerHeight(DensityUtil.dip2px(mContext, 3));
		stationFavListView.setCacheColorHint(0);
		stationFavListView.setSelector(R.color.transparent);
		
		//换乘
		switchStartEdit = (TextView) findViewById(R.id.bus_start_edit);
		switchTargetEdit = (TextView) findViewById(R.id.bus_target_edit);
		switchStartClearButton = (ImageView) findViewById(R.id.bus_start_clear);
		switchTargetClearButton = (ImageView) findViewById(R.id.bus_target_clear);
		switchSwitchStartEnd = (Button) findViewById(R.id.bus_switch_start_target);
		switchSearchBtn = (Button) findViewById(R.id.bus_switch_do_search);
		switchFavLayout = (LinearLayout) findViewById(R.id.bus_switch_fav_layout);
		switchRouteListView = (ListView) findViewById(R.id.bus_switch_route_listview);
		switchFavListView = (ListView) findViewById(R.id.bus_switch_fav_listview);
		
		//附近线路列表
		busLineNearbyList = new ArrayList<BusLineNearbyModel>();
		
		//附近站点列表
		busStationNearbyList = new ArrayList<BusStationNearbyModel>();
		
		//站点收藏列表
		busStationFavList = new ArrayList<BusStationFavModel>();
		
		//线路收藏列表
		busLineFavList = new ArrayList<BusLineFavModel>();
		
		//换乘列表
		busSwitchRouteList = new ArrayList<BusRouteDetailModel>();
		
		//收藏换乘列表
		busSwitchFavList = new ArrayList<BusRouteDetailModel>();

		// Each adapter wraps the same list object that a field holds. Later code therefore changes
		// that list's contents with clear, add or remove and then calls notifyDataSetChanged, and
		// never assigns a new list to the field.
		busLineNearbyAdapter = new BusLineNearbyAdapter(busLineNearbyList,this);
		lineNearbyListView.setAdapter(busLineNearbyAdapter);
		//线路的收藏
		busLineFavAdapter = new BusLineFavAdapter(busLineFavList,this);
		lineFavListView.setAdapter(busLineFavAdapter);

		
		busStationNearbyAdapter = new BusStationNearbyAdapter(busStationNearbyList,this);
		stationNearbyListView.setAdapter(busStationNearbyAdapter);
		
		busStationFavAdapter = new BusStationFavAdapter(busStationFavList,this);
		stationFavListView.setAdapter(busStationFavAdapter);
	
		//换乘结果
		busSwitchRouteAdapter = new BusSwitchRouteAdapter(busSwitchRouteList,this);
		switchRouteListView.setAdapter(busSwitchRouteAdapter);
		//换乘收藏数据
		busSwitchRouteFavAdapter = new BusSwitchRouteFavAdapter(busSwitchFavList,this);
		switchFavListView.setAdapter(busSwitchRouteFavAdapter);
	}

	/**
	 * 控件初始化
	 */
	private void initView() {

		//###############################主界面部分	
		busLineParent.setOnClickListener(this);
		busStationParent.setOnClickListener(this);
		busSwitchParent.setOnClickListener(this);
		busLineBtn.setOnClickListener(this);
		busStationBtn.setOnClickListener(this);
		busSwitchBtn.setOnClickListener(this);
		
		lineInputView.setOnClickListener(this);
		lineSearchBtn.setOnClickListener(this);
		//收藏附近
		lineNearbyBtn.setOnClickListener(this);
		lineFavBtn.setOnClickListener(this);
		
		stationInputView.setOnClickListener(this);
		stationSearchBtn.setOnClickListener(this);
		//站点收藏 附近
		stationNearbyBtn.setOnClickListener(this);
		stationFavBtn.setOnClickListener(this);
		
		
		switchStartEdit.setOnClickListener(this);
		switchTargetEdit.setOnClickListener(this);
		switchStartClearButton.setOnClickListener(this);
		switchTargetClearButton.setOnClickListener(this);
		
		//线路附近 条目点击跳转线路详情页
		lineNearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//线路详情页
				Intent it = new Intent(mContext, BusLineDetailActivity.class);
				// The position indexes busLineNearbyList directly. The line's guid and the current
				// coordinates go with the intent, and the page is started for a result so that
				// favourite changes come back to onActivityResult.
				BusLineNearbyModel model = busLineNearbyList.get(position);
				it.putExtra("line_detail_name_key",model.getLName());
				it.putExtra("line_detail_guid_key", model.getGuid());
				it.putExtra("line_detail_loc_lat_key", mLatitude);
				it.putExtra("line_detail_loc_lng_key", mLongitude);
				
				startActivityForResult(it, STARTACTIVITY_TYPE_BUSLINE_DETAIL);
			}
		});
		
		//站点附近 条目点击跳转页面
		stationNearbyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, BusStationDetailActivity.class);
				BusStationNearbyModel model = busStationNearbyList.get(position);
				it.putExtra("station_detail_name_key",model.getSName());
				// The station code and the current position go to the station detail page under
				// the scode and personloc keys.
				it.putExtra("station_detail_scode_key", model.getSCode());
				it.putExtra("station_detail_personloc_lat_key", mLatitude);
				it.putExtra("station_detail_personloc_lng_key", mLongitude);
				
				startActivityForResult(it, STARTACTIVITY_TYPE_BUSSTATION_DETAIL);
			}
		});
		
		//线路收藏 条目点击跳转页面
		lineFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, BusLineDetailActivity.class);
				BusLineFavModel model = busLineFavList.get(position);
				it.putExtra("line_detail_name_key",model.getLName());
				// A favourite line sends its gid under the same guid key that nearby lines fill
				// from getGuid.
				it.putExtra("line_detail_guid_key", model.getGid());
				it.putExtra("line_detail_loc_lat_key", mLatitude);
				it.putExtra("line_detail_loc_lng_key", mLongitude);
				
				startActivityForResult(it, STARTACTIVITY_TYPE_BUSLINE_DETAIL);
			}
		});
		
		//站点收藏 点击跳转页面
		stationFavListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent it = new Intent(mContext, BusStationDetailActivity.class);
				BusStationFavModel model = busStationFavList.get(position);
				it.putExtra("station_detail_name_key",model.getSName());
				// A favourite station sends its gid under the scode key that nearby stations fill
				// from getSCode.
				it.putExtra("station_detail_scode_key", model.getGid());
				it.putExtra("station_detail_personloc_lat_key", mLatitude);
				it.putExtra("station_detail_personloc_lng_key", mLongitude);
				
				startActivityForResult(it, STARTACTIVITY_TYPE_BUSSTATION_DETAIL);
			}
		});
		
		//线路收藏长按出现 删除收藏的按钮
		lineFavListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Returning true consumes the long press, so the ordinary item click does not also
				// open the detail page.
				showDeleteLineFavDialog(position);
				return true;
			}
		});
		
		//站点收藏长按出现 删除收藏的按钮
		stationFavListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				showDeleteStationFavDialog(position);
				return true;
			}
		});
		
		lineNearbyPullRefreshListview.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling either nearby list reloads with "1", which shows no progress tip, and
				// only when GPS was found on. Both nearby lists share one request, and both
				// refresh indicators are completed in doSucess and in doFail.
				if(isGPSOpened){
					getNearbyInfo(mLatitude, mLongitude, "1");
				}
			}
		});
		
		stationNearbyPullRefreshListview.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				if(isGPSOpened){
					getNearbyInfo(mLatitude, mLongitude, "1");
				}
			}
		});
		
		lineFavPullRefreshListview.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// Pulling either favourite list reloads the line and station favourites together
				// from the server.
				getFavoriteInfo();
			}
		});
		
		stationFavPullRefreshListview.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				getFavoriteInfo();
			}
		});
		
		
		
		
		switchSwitchStartEnd.setOnClickListener(this);
		switchSearchBtn.setOnClickListener(this);
		// Both transfer lists use this activity's onItemClick, which tells them apart by view id.
		switchRouteListView.setOnItemClickListener(this);
		switchFavListView.setOnItemClickListener(this);
		
		//长按出现删除收藏的按钮
		switchFavListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				//弹出对话框，删除收藏的换乘方案
				showDeleteSwitchRouteFavDialog(position);
				
				return true;
			}
		});
		
		// The launching intent picks the first tab: a TAG extra equal to the line label selects
		// TAB_STATION, and anything else, including no extra, selects TAB_LINE. selectTabButton
		// only switches layouts, so the three tab buttons keep their enabled state until one is
		// clicked.
		String searchTag = getIntent().getStringExtra("TAG");
		if("线路".equals(searchTag)){
			currFunctionTab = TAB_STATION;
		}else{
			currFunctionTab = TAB_LINE;
		}
		String searchData = getIntent().getStringExtra("LineName");  //搜索关键字
		selectTabButton(currFunctionTab);  //将当前显示的选卡控件根据tab参数进行选中
		TextUtils.isEmpty(searchData);
	}
	
	//弹出删除收藏线路的对话框
	private void showDeleteLineFavDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("确定取消收藏该线路？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The row is removed from the local list first, and the server call follows. index
				// is the long-pressed position captured when the dialog was built.
				BusLineFavModel model =  busLineFavList.get(index);
				busLineFavList.remove(index);
				busLineFavAdapter.notifyDataSetChanged();
				
				//请求网络删除相应的收藏线路
				doSaveOrDeleteFavLine(model.getGid());
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	//网络请求删除收藏线路
	private void doSaveOrDeleteFavLine(final String Guid){
		
		BaseTask task = new BaseTask("正在加载，请稍等...",mContext) {
			
			@Override
			public void onStateError(String resString) {
				
			}
			
			@Override
			public String getData() throws Exception {
				favLineInfo = RestService.doSaveOrDeleteFavLine(Guid);
				return null;
			}
			
			@Override
			public void doSucess() {
				// The reply is a JSON object with errorCode and errorMsg. Code 0 shows the success
				// toast, and any other code shows errorMsg; an empty reply or a parse error shows
				// nothing.
				if(favLineInfo != null && !"".equals(favLineInfo)){
					try {
						JSONObject result = new JSONObject(favLineInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						
						if(errorcode ==0){
							StaticMethod.showToast(mContext, "删除收藏成功！");
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
						
					} catch (Exception e) {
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
	
	//弹出删除收藏站点的对话框
	private void showDeleteStationFavDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("确定取消收藏该站点？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				BusStationFavModel model =  busStationFavList.get(index);
				busStationFavList.remove(index);
				busStationFavAdapter.notifyDataSetChanged();
				
				//请求网络删除相应的收藏站点
				doSaveOrDeleteFavStation(model.getGid());
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}
	
	//网络请求删除收藏站点
	private void doSaveOrDeleteFavStation(final String SCode){
		BaseTask task = new BaseTask("正在加载，请稍等...",mContext) {
			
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
				// Same reply handling as for lines: code 0 gives the success toast, other codes
				// show errorMsg, and parse errors only print a stack trace.
				if(favStationInfo != null && !"".equals(favStationInfo)){
					try {
						JSONObject result = new JSONObject(favStationInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						
						if(errorcode ==0){
							StaticMethod.showToast(mContext, "删除收藏成功！");
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
						
					} catch (Exception e) {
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
	
	private void InitSwitchRouteFavoriteInfo(){
		// Walks the database list from the end, so the order is reversed; for example, stored A,
		// B, C appear as C, B, A. The items are appended to busSwitchFavList, which is still empty
		// when onCreate calls this.
		ArrayList<BusRouteDetailModel> routelist = busDB.getAllSwitchRoutes();
		if(routelist !=null && routelist.size()>0){
			for (int i = routelist.size() -1; i >= 0; i--) {
				busSwitchFavList.add(routelist.get(i));
			}
			busSwitchRouteFavAdapter.notifyDataSetChanged();
		}
	}
	
	//弹出删除收藏换乘方案的对话框
	private void showDeleteSwitchRouteFavDialog(final int index){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("确定取消收藏该换乘方案？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The plan is removed from the list and from the local database, which is keyed by
				// the model and its start and target names. No server request is made for transfer
				// favourites.
				BusRouteDetailModel model =  busSwitchFavList.get(index);
				busSwitchFavList.remove(index);
				busSwitchRouteFavAdapter.notifyDataSetChanged();
				
				//删除本地数据库中的换乘方案收藏
				busDB.deleteSwitchRoute(model, model.getStart(), model.getTarget());
				StaticMethod.showToast(mContext, "删除收藏成功！");
			}
		});
		
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog mDialog = builder.create();
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		mDialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Uses the id of the list that was tapped to choose between the search results and the
		// saved plans.
		int parentId = parent.getId();
		
		if(parentId == R.id.bus_switch_route_listview){
			//换乘结果列表
			//跳转到换乘结果详情页面
			Intent it = new Intent(mContext, BusRouteDetailActivity.class);
			// When the start was never picked through search, it is the located position, so the
			// detail page also gets the current-position label.
			if(!isInputStartString){
				it.putExtra("BusRouteDetailActivity.BUNDLE_CURRENT", "当前位置");
			}
			// The whole result list goes with the tapped index under the key extra, so the detail
			// page opens on the chosen plan among the others.
			it.putExtra("BusRouteDetailActivity.BUDLE_SWITCH_LIST",busSwitchRouteList);
			it.putExtra("budle_switch_loc_lat_key", mLatitude);
			it.putExtra("budle_switch_loc_lng_key", mLongitude);
			it.putExtra("BusRouteDetailActivity.key", position);
			it.putExtra("BusRouteDetailActivity.BUNDLE_TAGET", targetString);
			it.putExtra("BusRouteDetailActivity.BUNDLE_START", startString);
			startActivityForResult(it, STARTACTIVITY_TYPE_BUSSWITCH_DETAIL);
		}else if(parentId == R.id.bus_switch_fav_listview){
			//换乘收藏的处理方法
			//来自收藏的条目的跳转，跳转时传递一个只包含这一条换乘方案的数组过去
			BusRouteDetailModel model = busSwitchFavList.get(position);
			// Index 0 therefore points at the tapped plan, and the start and target names come
			// from the saved model instead of the current inputs.
			ArrayList<BusRouteDetailModel> routeList = new ArrayList<BusRouteDetailModel>();
			routeList.add(model);
			
			Intent it = new Intent(mContext, BusRouteDetailActivity.class);
			it.putExtra("budle_switch_loc_lat_key", mLatitude);
			it.putExtra("budle_switch_loc_lng_key", mLongitude);
			it.putExtra("BusRouteDetailActivity.BUDLE_SWITCH_LIST",routeList);
			it.putExtra("BusRouteDetailActivity.key", 0);
			it.putExtra("BusRouteDetailActivity.BUNDLE_TAGET", model.getTarget());
			it.putExtra("BusRouteDetailActivity.BUNDLE_START", model.getStart());
			startActivityForResult(it, STARTACTIVITY_TYPE_BUSSWITCH_DETAIL);
		}
	}

	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// A tab's container and its button act the same: the chosen button is disabled to mark the
		// current tab, and the other two are enabled again.
		case R.id.bus_line_parent:
		case R.id.bus_line:
			busStationBtn.setEnabled(true);
			busLineBtn.setEnabled(false);
			busSwitchBtn.setEnabled(true);
			
			selectTabButton(TAB_LINE);
			break;
		case R.id.bus_station_parent:
		case R.id.bus_station:
			busStationBtn.setEnabled(false);
			busLineBtn.setEnabled(true);
			busSwitchBtn.setEnabled(true);
			
			selectTabButton(TAB_STATION);
			break;
		case R.id.bus_switch_parent:
		case R.id.bus_switch:
			busStationBtn.setEnabled(true);
			busLineBtn.setEnabled(true);
			busSwitchBtn.setEnabled(false);
			
			selectTabButton(TAB_SWITCH);
			break;
			
		case R.id.bus_line_do_search:
		case R.id.bus_line_search_edit:
			// Each search page gets a title, a type code equal to the request code, and the
			// current coordinates; its answer comes back to onActivityResult under that same
			// request code.
			Intent it = null;
			it = new Intent(mContext, BusSearchActivity.class);
			it.putExtra("search_title_key", "线路查询");
			it.putExtra("search_type_key", BusActivity.STARTACTIVITY_TYPE_SEARCH_LINE);
			it.putExtra("search_loc_lat_key", mLatitude);
			it.putExtra("search_loc_lng_key", mLongitude);
			startActivityForResult(it, STARTACTIVITY_TYPE_SEARCH_LINE);
			break;
			
		// The nearby and favourite views of a tab switch the same way: the active button is
		// disabled and its underline shown, the other underline is hidden, and the inactive list
		// is set to GONE.
		case R.id.bus_line_nearby_button:
			lineNearbyBtn.setEnabled(false);//线路附近按钮不可用
			lineFavBtn.setEnabled(true);//线路收藏按钮可用
			lineNearbyStateLine.setVisibility(View.VISIBLE);//线路附近按钮底部线条显示
			lineFavStateLine.setVisibility(View.INVISIBLE);//线路收藏按钮底部线条不显示
			
			lineNearbyPullRefreshListview.setVisibility(View.VISIBLE);//线路附近列表显示
			lineFavContainer.setVisibility(View.GONE);//线路收藏列表不显示
			break;
		case R.id.bus_line_fav_button://线路收藏按钮
			lineFavBtn.setEnabled(false);//线路收藏按钮不可用
			lineNearbyBtn.setEnabled(true);//线路附近按钮可用
			lineFavStateLine.setVisibility(View.VISIBLE);//线路收藏按钮底部row显示
			lineNearbyStateLine.setVisibility(View.INVISIBLE);//线路附近按钮底部row不显示
			
			lineFavContainer.setVisibility(View.VISIBLE);//线路收藏列表显示
			lineNearbyPullRefreshListview.setVisibility(View.GONE);;//线路附近列表不显示
			break;
			
		
		case R.id.bus_station_do_search:
		case R.id.bus_station_search_edit:
			it = new Intent(mContext, BusSearchActivity.class);
			it.putExtra("search_title_key", "站点查询");
			it.putExtra("search_type_key", BusActivity.STARTACTIVITY_TYPE_SEARCH_STATION);
			it.putExtra("search_loc_lat_key", mLatitude);
			it.putExtra("search_loc_lng_key", mLongitude);
			startActivityForResult(it, STARTACTIVITY_TYPE_SEARCH_STATION);
			break;
			
		case R.id.bus_station_nearby_button:
			stationNearbyBtn.setEnabled(false);//站点附近按钮不可用
			stationFavBtn.setEnabled(true);//站点收藏按钮可用
			stationNearbyStateLine.setVisibility(View.VISIBLE);//站点附近按钮底部线条显示
			stationFavStateLine.setVisibility(View.INVISIBLE);//站点收藏按钮底部线条不显示
			
			stationNearbyPullRefreshListview.setVisibility(View.VISIBLE);//站点附近列表显示
			stationFavContainer.setVisibility(View.GONE);//站点收藏列表不显示
			break;
		case R.id.bus_station_fav_button://站点收藏按钮
			stationFavBtn.setEnabled(false);//站点收藏按钮不可用
			stationNearbyBtn.setEnabled(true);//站点附近按钮可用
			stationFavStateLine.setVisibility(View.VISIBLE);//站点收藏按钮底部row显示
			stationNearbyStateLine.setVisibility(View.INVISIBLE);//站点附近按钮底部row不显示
			
			stationFavContainer.setVisibility(View.VISIBLE);//站点收藏列表显示
			stationNearbyPullRefreshListview.setVisibility(View.GONE);;//站点附近列表不显示
			break;
			
			
		case R.id.bus_switch_start_target:
			//互换需要 包含反地理编码的数据 和输入框的文字
			String startStr = switchStartEdit.getText().toString().trim();
			String targetStr = switchTargetEdit.getText().toString().trim();
			
			// After these reassignments, startStr holds the old target text and targetStr the old
			// start text. Names, points and addresses are swapped the same way, so each field
			// stays paired with its text.
			startStr = switchTargetEdit.getText().toString().trim();
			targetStr = switchStartEdit.getText().toString().trim();
			
			String tmpString = startString;
			startString = targetString;
			targetString = tmpString;
			
			String tmpPoint = startPoint;
			startPoint = targetPoint;
			targetPoint = tmpPoint;
			
			tmpString = startAddress;
			startAddress = targetAddress;
			targetAddress = tmpString;
			
			switchStartEdit.setText(startStr);
			switchTargetEdit.setText(targetStr);
			
			break;
		case R.id.bus_start_edit:
			it = new Intent(mContext, BusSearchActivity.class);
			it.putExtra("search_title_key", "换乘查询");
			it.putExtra("search_type_key", BusActivity.STARTACTIVITY_TYPE_SEARCH_START);
			it.putExtra("search_loc_lat_key", mLatitude);
			it.putExtra("search_loc_lng_key", mLongitude);
			startActivityForResult(it, STARTACTIVITY_TYPE_SEARCH_START);
			break;
		case R.id.bus_target_edit:
			it = new Intent(mContext, BusSearchActivity.class);
			it.putExtra("search_title_key", "换乘查询");
			it.putExtra("search_type_key", BusActivity.STARTACTIVITY_TYPE_SEARCH_TARGET);
			it.putExtra("search_loc_lat_key", mLatitude);
			it.putExtra("search_loc_lng_key", mLongitude);
			startActivityForResult(it, STARTACTIVITY_TYPE_SEARCH_TARGET);
			break;
			
			
		case R.id.bus_start_clear:
			// Clearing the start also sets startPoint to null, so searchRoute refuses to search
			// until a new start is chosen.
			startString = "";
			startPoint = null;
			switchStartEdit.setText(startString);
			break;
		case R.id.bus_target_clear:
			targetString = "";
			targetPoint = null;
			switchTargetEdit.setText(targetString);
			break;
		case R.id.bus_switch_do_search:
			doSearch();
			break;
			
		default:
			break;
		}
	}
	
	/**选择Tab
	 * flag  0-->线路模块   1-->站点模块  2-->换乘模块
	 */
	private void selectTabButton(int flag){
		// Only changes which layout is visible and records currFunctionTab; the buttons' enabled
		// states are set in onClick.
		switch (flag) {
		case TAB_LINE://线路模块
			showLineCollectList();//显示线路收藏和附近列表
			break;
		case TAB_STATION://站点模块
			showStationCollectList();//显示站点收藏和附近列表
			break;
		case TAB_SWITCH://换乘模块
			showSwitchTab();
			break;

		default:
			break;
		}
	}
	
	
	//获取到了 搜索的数据 并开始搜索
	private void doSearch(){
		// Checks only the visible text. searchRoute then checks the stored coordinates, so a
		// filled field with no stored point still fails there.
		String startStr = switchStartEdit.getText().toString().trim();
		String targetStr = switchTargetEdit.getText().toString().trim();
		if(TextUtils.isEmpty(startStr)){
			StaticMethod.showToastShort(mContext, "请输入起点");
		}else if(TextUtils.isEmpty(targetStr)){
			StaticMethod.showToastShort(mContext, "请输入终点");
		}else{
			//开始搜索
			
			searchRoute();
		}
		
	}
	
	
	//发起公交换乘搜索
	private void searchRoute(){
		// A missing start point also clears startString, and a missing target shows the same
		// prompt as an empty target field. The equal-endpoint check compares names, not
		// coordinates.
		if(startPoint == null){
			//必须要有起点的经纬度信息，否则无法搜索
			StaticMethod.showToastShort(mContext, "搜索起点信息失败");
			startString = null;
			return;
		}else if(targetPoint == null){
			StaticMethod.showToastShort(mContext, "请输入终点");
			return ;
		}else if(startString!=null && startString.equals(targetString)){
			StaticMethod.showToastShort(mContext, "起点，终点不可以相同");
			return;
		}
		
		//经纬度格式 120,30
		LogUtill.i("searchRoute startPoint="+startPoint+",targetPoint="+targetPoint);

		// Splits "longitude,latitude" and scales degrees by 1E6 into GeoPoint's integer form, with
		// latitude first: "120.5,31.25" becomes GeoPoint(31250000, 120500000).
		String[] start = startPoint.split(",");
		double startlon = Double.parseDouble(start[0]);
		double startlat = Double.parseDouble(start[1]);
		LogUtill.i("searchRoute startlon="+startlon+",startlat="+startlat);
		GeoPoint startPt = new GeoPoint((int)(startlat*1E6),(int)(startlon*1E6));
		
		String[] target = targetPoint.split(",");
		double targetlon =  Double.parseDouble(target[0]);
		double targetlat = Double.parseDouble(target[1]);
		LogUtill.i("searchRoute targetlon="+targetlon+",targetlat="+targetlat);
		GeoPoint targetPt = new GeoPoint((int)(targetlat*1E6),(int)(targetlon*1E6));
		
		MKPlanNode startnode = new MKPlanNode();
		startnode.pt = startPt;
		MKPlanNode targetnode = new MKPlanNode();
		targetnode.pt = targetPt;
		
		
		
		// A new MKSearch is needed here because the previous one was destroyed in its callback.
		initMkSearch();
		
		mMkSearch.setTransitPolicy(4);
		// transitSearch returns at once. The plans arrive later in onGetTransitRouteResult, which
		// closes the progress dialog opened below.
		int flag = mMkSearch.transitSearch("苏州", startnode, targetnode);
		
		LogUtill.i("searchRoute transitSearch flag="+flag);
		
		showProgressDialog("正在加载，请稍候...");
	}

	/**--------------------------------------------------------------------------------
	 * 显示对应模块的布局
	 */
	private void showStationCollectList() {
		// Shows the station layout, hides the other two and records the tab; the line and transfer
		// variants below follow the same pattern.
		busStationLayout.setVisibility(View.VISIBLE);
		busLineLayout.setVisibility(View.GONE);
		busSwitchLayout.setVisibility(View.GONE);
		currFunctionTab = TAB_STATION;
	}
	
	private void showLineCollectList() {
		busLineLayout.setVisibility(View.VISIBLE);
		busStationLayout.setVisibility(View.GONE);
		busSwitchLayout.setVisibility(View.GONE);
		currFunctionTab = TAB_LINE;
	}
	
	private void showSwitchTab(){
		busSwitchLayout.setVisibility(View.VISIBLE);
		busLineLayout.setVisibility(View.GONE);
		busStationLayout.setVisibility(View.GONE);
		currFunctionTab = TAB_SWITCH;
	}
	
	/**--------------------------------------------------------------------------------
	 * 数据回调
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both the line detail page and the line search page may return a search keyword, which is
		// copied into the line input when it is non-empty.
		if(requestCode == STARTACTIVITY_TYPE_BUSLINE_DETAIL ||  //外层的线路详情预览页面
				requestCode == STARTACTIVITY_TYPE_SEARCH_LINE   //线路搜索页面
				) {
			if(data !=null){
				String searchkey = data.getStringExtra("search_content_key");
				if(searchkey !=null && !"".equals(searchkey)){
					lineInputView.setText(searchkey);
				}
			}
			// -1 is Activity.RESULT_OK. In that case the result describes a favourite change,
			// which is rebuilt as a BusLineFavModel and passed to mHandler as an add or a delete
			// according to ResultContentType.
			if( resultCode == -1 ){
				//收藏
				String lname = data.getStringExtra("LName");
				String guid = data.getStringExtra("LGuid");
				String ldirection = data.getStringExtra("LDirection");
				BusLineFavModel model = new BusLineFavModel();
				model.setLName(lname);
				model.setGid(guid);
				model.setLDirection(ldirection);
				
				String ContentType = data.getStringExtra("ResultContentType");
				if(ContentType.equals("AddFav")){
					Message msg = mHandler.obtainMessage(HANDLER_TYPE_ADD_FAV_LINE);
					msg.obj = model;
					mHandler.sendMessageDelayed(msg, 100);
				}else if(ContentType.equals("DelFav")){
					Message msg = mHandler.obtainMessage(HANDLER_TYPE_DEL_FAV_LINE);
					msg.obj = model;
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		}
		else if( requestCode == STARTACTIVITY_TYPE_BUSSTATION_DETAIL 
				|| requestCode == STARTACTIVITY_TYPE_SEARCH_STATION){
			if(data !=null){
				String searchkey = data.getStringExtra("search_content_key");
				if(searchkey !=null && !"".equals(searchkey)){
					stationInputView.setText(searchkey);
				}
			}
			
			// A RequestCode extra other than -1 marks the change as a line favourite, for example
			// a line reached through a station page; without it, the change is a station favourite
			// built from the SName, SGuid and address extras.
			if(resultCode == -1){
				//收藏
				if(data.getIntExtra("RequestCode", -1)!=-1){
					String lname = data.getStringExtra("LName");
					String guid = data.getStringExtra("LGuid");
					String ldirection = data.getStringExtra("LDirection");
					BusLineFavModel model = new BusLineFavModel();
					model.setLName(lname);
					model.setGid(guid);
					model.setLDirection(ldirection);
					
					String ContentType = data.getStringExtra("ResultContentType");
					if(ContentType.equals("AddFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_ADD_FAV_LINE);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}else if(ContentType.equals("DelFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_DEL_FAV_LINE);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}
				}else{
					String sname = data.getStringExtra("SName");
					String sguid = data.getStringExtra("SGuid");
					String address = data.getStringExtra("address");
					
					
					
					BusStationFavModel model = new BusStationFavModel();
					model.setSName(sname);
					model.setGid(sguid);
					model.setAddress(address);
					
					
					String ContentType = data.getStringExtra("ResultContentType");
					if(ContentType.equals("AddFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_ADD_FAV_STATION);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}else if(ContentType.equals("DelFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_DEL_FAV_STATION);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}
				}
			}
		}
		else if(requestCode == STARTACTIVITY_TYPE_SEARCH_START){
			// A picked start replaces the located one and sets isInputStartString, which stops
			// later reverse-geocode answers from overwriting it.
			if(resultCode == -1){
				//搜索起点的回调,要保证取得点的经纬度
				isInputStartString = true;
				startString = data.getStringExtra("name");
				startAddress = data.getStringExtra("address");
				startPoint = data.getStringExtra("strlatlon");
				
				switchStartEdit.setText(startString);
			}
		}else if(requestCode == STARTACTIVITY_TYPE_SEARCH_TARGET){
			if(resultCode == -1){
				//搜索 终点的回调
				targetString = data.getStringExtra("name");
				targetAddress = data.getStringExtra("address");
				targetPoint = data.getStringExtra("strlatlon");
				
				switchTargetEdit.setText(targetString);
			}
		}else if(requestCode == STARTACTIVITY_TYPE_BUSSWITCH_DETAIL){
			//换乘结果详情页
			if( resultCode == -1 ){
				// Line favourite changes are recognised by the RequestCode extra, as in the
				// station branch. Otherwise the page returns the full list of saved transfer
				// plans, which replaces busSwitchFavList through mHandler.
				if(data.getIntExtra("RequestCode", -1)!=-1){
					String lname = data.getStringExtra("LName");
					String guid = data.getStringExtra("LGuid");
					String ldirection = data.getStringExtra("LDirection");
					
					BusLineFavModel model = new BusLineFavModel();
					model.setLName(lname);
					model.setGid(guid);
					model.setLDirection(ldirection);
					
					String ContentType = data.getStringExtra("ResultContentType");
					if(ContentType.equals("AddFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_ADD_FAV_LINE);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}else if(ContentType.equals("DelFav")){
						Message msg = mHandler.obtainMessage(HANDLER_TYPE_DEL_FAV_LINE);
						msg.obj = model;
						mHandler.sendMessageDelayed(msg, 100);
					}
				}else{
					ArrayList<BusRouteDetailModel> tlist = 
							(ArrayList<BusRouteDetailModel>) data.getSerializableExtra("SwitchFavResult");
					
					Message msg = mHandler.obtainMessage(HANDLER_TYPE_REFRESH_FAV_SWITCHROUT);
					msg.obj = tlist;
					mHandler.sendMessageDelayed(msg, 100);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onMoveFinish() {
		
	}
	
	@Override
	protected void getAddrResult(MKAddrInfo res, int arg1) {
		// Fills the start only while the user has not picked one and the reverse geocode
		// succeeded. The first POI with a non-empty name is used, and its point becomes
		// "longitude,latitude" by dividing the E6 values, so 120500000 and 31250000 give
		// "120.5,31.25".
		if(!isInputStartString && arg1 == 0 && res != null){
			ArrayList<MKPoiInfo> poi = res.poiList;
			if(poi!=null && poi.size()>0){
				for (int i = 0; i < poi.size(); i++) {
					if(!TextUtils.isEmpty(poi.get(i).name)){
						startString = poi.get(i).name;
						GeoPoint gp = poi.get(i).pt;
						startPoint = (gp.getLongitudeE6()/1e6) +","+(gp.getLatitudeE6()/1e6);
						startAddress = poi.get(i).address;
						break;
					}
				}
			}
		}
	}
	
	@Override
	protected void getPoiResult(MKPoiResult result, int errorCode, int status) {
		
	}
	
	
	@Override
	protected void receiveLoction(BDLocation location) {
		// Handled only while mLocationFlag is set, and the flag is cleared at once, so later fixes
		// are ignored until it is set again. The fix becomes the default start point, starts the
		// nearby request when GPS was on, and starts a reverse geocode whose answer getAddrResult
		// turns into a start name.
		if(mLocationFlag){
			mLocationFlag = false;
			mLatitude = location.getLatitude();
			mLongitude = location.getLongitude();
			startPoint = mLongitude+","+mLatitude;
			LogUtill.i("BusActivity receiveLoction startPoint="+startPoint);
			if(isGPSOpened){
				getNearbyInfo(mLatitude, mLongitude, "0");
			}
			// Scales the fix by 1e6 into the integer latitude and longitude that GeoPoint takes.
			GeoPoint pt = new GeoPoint((int)(mLatitude*1e6),(int)(mLongitude*1e6));
			initMkSearch();
			mMkSearch .reverseGeocode(pt);
		}
	}
	
	private void showProgressDialog(String preDialogMessage){
		// An empty message shows nothing. Otherwise a dialog that is still showing is closed
		// first, and a new non-cancelable one is shown unless the activity is finishing.
		if (!TextUtils.isEmpty(preDialogMessage)) {  //需要显示进度条
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					closeProgressDialog();
				}
			}
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage(preDialogMessage);
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
			if (mContext != null && !((Activity)mContext).isFinishing()) {
				progressDialog.show();
			}
		}
	}
	
	private void closeProgressDialog() {
		// Dismisses only when the dialog is showing and the activity is not finishing.
		if (progressDialog.isShowing() && mContext != null && !((Activity)mContext).isFinishing()) {
			progressDialog.dismiss();
		}
	}
    
    /**
     * isNeedMore "0" marks the first load and gets a progress tip, while "1" loads without one. A
     * successful "0" load chains exactly one "1" request for the same coordinates.
     */
    private void getNearbyInfo(final double lat,final double lon,final String isNeedMore){
    	String tipstr = "";
    	if("0".equals(isNeedMore)){
    		tipstr = "获取附近线路站点信息...";
    	}
		BaseTask task = new BaseTask(tipstr,mContext){

			@Override
			public void onStateError(String resString) {
				
			}

			@Override
			public String getData() throws Exception {
				nearbyInfo = RestService.getNearbyInfo(lat, lon, isNeedMore);
				return null;
			}

			@Override
			public void doSucess() {
				lineNearbyPullRefreshListview.onRefreshComplete();
				stationNearbyPullRefreshListview.onRefreshComplete();
				
				// The reply must hold errorCode, errorMsg and a data object whose line and station
				// strings are parsed with Gson TypeTokens; a non-zero code shows errorMsg.
				if(nearbyInfo !=null && !"".equals(nearbyInfo)){
					try {
						JSONObject result = new JSONObject(nearbyInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						if(errorcode == 0){
							JSONObject data = result.getJSONObject("data");
							String lineStr = data.getString("line");
							LogUtill.i("lineStr:"+lineStr);
							ArrayList<BusLineNearbyModel> linelist = JSONUtils.fromJson(lineStr, new TypeToken<ArrayList<BusLineNearbyModel>>(){});
							
							String stationStr = data.getString("station");
							LogUtill.i("stationStr:"+stationStr);
							ArrayList<BusStationNearbyModel> stationlist = JSONUtils.fromJson(stationStr, new TypeToken<ArrayList<BusStationNearbyModel>>(){});
							
							// Each list is replaced only when the new list is non-empty, so an
							// empty answer keeps the previous rows on screen.
							if(linelist != null && linelist.size()>0){
								busLineNearbyList.clear();
								busLineNearbyList.addAll(linelist);
								busLineNearbyAdapter.notifyDataSetChanged();
							}
							
							if(stationlist != null && stationlist.size()>0){
								busStationNearbyList.clear();
								busStationNearbyList.addAll(stationlist);
								busStationNearbyAdapter.notifyDataSetChanged();
							}
							//首次获取后再请求一次更多数据
							if("0".equals(isNeedMore)){
								getNearbyInfo(lat,lon,"1");
							}
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
			}

			@Override
			public void doFail() {
				lineNearbyPullRefreshListview.onRefreshComplete();
				stationNearbyPullRefreshListview.onRefreshComplete();
			}
		};
		
		task.execute();
    }
    
    /**
     * Loads favourites for the current Constant.userId; unlike getNearbyInfo, it passes no
     * progress tip to BaseTask.
     */
    private void getFavoriteInfo(){
    	BaseTask task = new BaseTask(mContext){
			@Override
			public void onStateError(String resString) {
			}

			@Override
			public String getData() throws Exception {
				favInfo = RestService.getFavoriteInfo(Constant.userId+"");
				return null;
			}

			@Override
			public void doSucess() {
				lineFavPullRefreshListview.onRefreshComplete();
				stationFavPullRefreshListview.onRefreshComplete();
				
				if(favInfo!=null && !"".equals(favInfo)){
					try {
						JSONObject result = new JSONObject(favInfo);
						int errorcode = result.getInt("errorCode");
						String errormsg = result.getString("errorMsg");
						if(errorcode == 0){
							JSONObject data = result.getJSONObject("data");
							
							String lineStr = data.getString("line");
							LogUtill.i("getFavoriteInfo lineStr:"+lineStr);
							ArrayList<BusLineFavModel> linelist = JSONUtils.fromJson(lineStr, new TypeToken<ArrayList<BusLineFavModel>>(){});
							
							String stationStr = data.getString("station");
							LogUtill.i("getFavoriteInfo stationStr:"+stationStr);
							ArrayList<BusStationFavModel> stationlist = JSONUtils.fromJson(stationStr, new TypeToken<ArrayList<BusStationFavModel>>(){});
							
							//刷新收藏列表
							busLineFavList.clear();
							// Unlike the nearby lists, favourites are cleared before refilling, so
							// an empty server list empties the view. Rows added or removed locally
							// are replaced by whatever the server returns.
							if(linelist != null && linelist.size()>0){
								busLineFavList.addAll(linelist);
							}
							busLineFavAdapter.notifyDataSetChanged();
							
							busStationFavList.clear();
							if(stationlist != null && stationlist.size()>0){
								busStationFavList.addAll(stationlist);
							}
							busStationFavAdapter.notifyDataSetChanged();
						}else{
							StaticMethod.showToast(mContext, errormsg);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void doFail() {
				lineFavPullRefreshListview.onRefreshComplete();
				stationFavPullRefreshListview.onRefreshComplete();
			}
    	};
    	
    	task.execute();
    }
    
}
