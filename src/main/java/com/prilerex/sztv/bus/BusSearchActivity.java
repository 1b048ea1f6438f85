/*
 * Lets the user search bus lines, bus stations or transfer points by typed text, shows recent
 * picks from a local database, and either opens a detail screen or hands the chosen point back to
 * the caller. The searchType read from the launching intent picks the branch in most methods: 1001
 * queries lines and 1002 stations through RestService on a BaseTask, while 1003 and 1004 run a
 * Baidu POI search answered in onGetPoiResult. Text changes reach mHandler after a 500 ms delay,
 * and history loading and saving are also posted to it. busRouteList holds the current results and
 * busHistoryList holds recent picks, capped at ten when added and mirrored in BusDataBase, which
 * is opened in initView and closed in onDestroy.
 */
package com.prilerex.sztv.bus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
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
import com.prilerex.sztv.bus.adapter.BusSearchAdapter;
import com.prilerex.sztv.bus.database.BusDataBase;
import com.prilerex.sztv.bus.model.BusLineModel;
import com.prilerex.sztv.bus.model.BusSearchModel;
import com.prilerex.sztv.bus.model.BusStationModel;
import com.prilerex.sztv.bus.service.RestService;
import com.prilerex.sztv.bus.util.ConstantUtil;
import com.prilerex.sztv.common.MapActivity;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.subway.util.JSONUtils;
import com.prilerex.sztv.util.BaiduMapUtil;
import com.prilerex.sztv.util.LogUtill;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Extends MapActivity, whose map hooks are left empty here except initMkSearch, and acts as the
 * click listener for the back and clear buttons and the item listener for both lists.
 */
public class BusSearchActivity extends MapActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	/**
	 * 根据关键字查询线路或站点
	 */
	private final int HANDLER_TYPE_REQUEST=100;
	/**
	 * 初始化历史记录
	 */
	private final int HANDLER_TYPE_INIT_HISTORY=101;
	/**
	 * 添加历史记录
	 */
	private final int HANDLER_TYPE_ADD_HISTORY=102;
	
	private Context context;
	private EditText inputView;
	private ImageView clearView;
	private TextView mTitle;
	private LinearLayout historyLayout;
	private ListView historyListview, routeListview;
	private Button mBackBtn;
	private BusDataBase busDB;
	/**
	 * busRouteList holds the latest search results; busHistoryList holds recent picks, newest
	 * first, and backs the history list whose footer clears it.
	 */
	private ArrayList<BusSearchModel> busHistoryList, busRouteList;
	private BusSearchAdapter historyAdapter, routeAdapter;
	/**
	 * Footer row appended to the history list only while it has entries; a click on it clears the
	 * whole history (see onItemClick).
	 */
	private View footview;
	private InputMethodManager imm;
	
	public static final String SEARCH_TYPE_KEY="search_type_key";
	public static final String SEARCH_TITLE_KEY="search_title_key";
	public static final String SEARCH_LOC_LAT_KEY="search_loc_lat_key";
	public static final String SEARCH_LOC_LNG_KEY="search_loc_lng_key";
	public static final String SEARCH_TYPE_KEYWORDS="search_type_keywords";
	
	public static final String SEARCH_CONTENT_KEY="search_content_key";
	
	// 1001：线路查询，1002：站点查询，1003/1004：换乘地点查询
	private int searchType=-1;
	private String title;
	/**
	 * Caller's position, overwritten in setupIntentData (set to 0 there when the extra is missing)
	 * and forwarded to the detail screens.
	 */
	private double mLatitude=30.0;
	private double mLongitude=120.0;
	private String keywords;
	/**
	 * Latest trimmed input text; async results whose query differs from it are dropped, and it is
	 * attached to the result returned to the caller.
	 */
	private String content;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Order matters: searchType and title must be read before findView builds the adapters and
		// sets the title, and mMkSearch must exist before any text can start a POI search.
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.bus_search_activity);
		setupIntentData();
		initMkSearch();
		findView();
		initView();
		imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
		// Registers in the shared activity list; onDestroy removes it again.
		ConstantUtil.activityList.add(BusSearchActivity.this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(busDB!=null){
			busDB.close();
		}
		// Drops pending delayed searches and history messages so none run against the closed
		// database after destruction.
		mHandler.removeCallbacksAndMessages(null);
		if(mMkSearch!=null){
			mMkSearch.destory();
		}
		ConstantUtil.activityList.remove(BusSearchActivity.this);
	}

	@Override
	protected void onMoveFinish()
	{

	}

	@Override
	protected void receiveLoction(BDLocation location)
	{

	}

	@Override
	protected void getAddrResult(MKAddrInfo addInfo, int type)
	{

	}

	@Override
	protected void getPoiResult(MKPoiResult poiResult, int searchType, int iError)
	{

	}

	private void setupIntentData() {
		// Defaults to cancelled so leaving by the system back key reports no selection.
		setResult(RESULT_CANCELED);
		searchType=getIntent().getIntExtra(SEARCH_TYPE_KEY, -1);
		// Without a search type there is nothing to search, so the screen closes.
		if(searchType==-1){
			finish();
		}else{
			title=getIntent().getStringExtra(SEARCH_TITLE_KEY);
			mLatitude=getIntent().getDoubleExtra(SEARCH_LOC_LAT_KEY, 0);
			mLongitude=getIntent().getDoubleExtra(SEARCH_LOC_LNG_KEY, 0);
			keywords=getIntent().getStringExtra(SEARCH_TYPE_KEYWORDS);
		}
	}
	
	private void findView() {
		mBackBtn=(Button) findViewById(R.id.left_btn);
		mTitle=(TextView) findViewById(R.id.middle_text);
		mTitle.setText(title);
		inputView=(EditText) findViewById(R.id.bus_search_edit);
		clearView=(ImageView) findViewById(R.id.bus_search_input_clear);
		historyLayout=(LinearLayout) findViewById(R.id.bus_search_history_layout);
		historyListview=(ListView) findViewById(R.id.bus_search_history_listview);
		routeListview=(ListView) findViewById(R.id.bus_search_route_listview);
		busHistoryList=new ArrayList<BusSearchModel>();
		busRouteList=new ArrayList<BusSearchModel>();
		// Both adapters hold these lists, so changing a list and calling notifyDataSetChanged is
		// how results and history are redrawn.
		historyAdapter=new BusSearchAdapter(busHistoryList,searchType, context);
		historyListview.setAdapter(historyAdapter);
		routeAdapter=new BusSearchAdapter(busRouteList, searchType,context);
		routeListview.setAdapter(routeAdapter);
		// Inflated once and reused: addFooterView and removeFooterView toggle this same view.
		footview=LayoutInflater.from(this).inflate(R.layout.bus_search_listview_footview, null);
	}
	
	private void initView() {
		busDB=new BusDataBase(context);
		// The database stays open for the activity's lifetime.
		busDB.open();
		mBackBtn.setOnClickListener(this);
		clearView.setOnClickListener(this);
		inputView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so whitespace-only input counts as empty and takes the reset branch.
				content=s.toString().trim();
				int textLength=content.length();
				if(textLength>0){
					// Non-empty text re-enables result handling that emptying the box had
					// disabled.
					isCancelTask=false;
					if(clearView.getVisibility()==View.GONE){
						clearView.setVisibility(View.VISIBLE);
					}
					// Debounce: any pending request is dropped and a new one posted 500 ms out,
					// e.g. typing "1" then "12" within 500 ms sends only "12".
					mHandler.removeMessages(HANDLER_TYPE_REQUEST);
					Message msg=mHandler.obtainMessage(HANDLER_TYPE_REQUEST);
					msg.obj=content;
					mHandler.sendMessageDelayed(msg, 500);
				}else{
					mHandler.removeMessages(HANDLER_TYPE_REQUEST);
					// Marks in-flight results as stale so a late response cannot refill the list
					// after the box is emptied.
					isCancelTask=true;
					if(clearView.getVisibility()==View.VISIBLE){
						clearView.setVisibility(View.GONE);
					}
					historyLayout.setVisibility(View.VISIBLE);
					routeListview.setVisibility(View.GONE);
					busRouteList.clear();
					routeAdapter.notifyDataSetChanged();
				}
			}
		});
		inputView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				LogUtill.i("actionId:"+actionId);
				// The search key only hides the keyboard; searches are driven by the text watcher.
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		historyListview.setOnItemClickListener(this);
		routeListview.setOnItemClickListener(this);
		// History is loaded 300 ms after creation through the handler rather than inline.
		mHandler.sendEmptyMessageDelayed(HANDLER_TYPE_INIT_HISTORY, 300);
		if(keywords!=null && !"".equals(keywords)){
			// A preset keyword fills the box, which fires the watcher and schedules a search just
			// like typed text.
			inputView.setText(keywords);
		}
	}
	
	/**
	 * Fills the history list for the current type from the database, adding rows in reverse of the
	 * returned order so the last returned row appears first; the footer is added only when at
	 * least one row exists.
	 */
	private void initHistory() {
		switch (searchType) {
		case 1001:
			ArrayList<BusSearchModel> linelist=busDB.getAllLines();
			if(linelist!=null && linelist.size()>0){
				for(int i=linelist.size()-1;i>=0;i--){
					busHistoryList.add(linelist.get(i));
				}
				historyListview.addFooterView(footview);
				historyAdapter.notifyDataSetChanged();
			}
			break;
		case 1002:
			ArrayList<BusSearchModel> stationlist=busDB.getAllStations();
			if(stationlist!=null && stationlist.size()>0){
				for(int i=stationlist.size()-1;i>=0;i--){
					busHistoryList.add(stationlist.get(i));
				}
				historyListview.addFooterView(footview);
				historyAdapter.notifyDataSetChanged();
			}
			break;
		case 1003:
		case 1004:
			ArrayList<BusSearchModel> switchstationlist=busDB.getAllSwitchStations();
			if(switchstationlist!=null && switchstationlist.size()>0){
				for(int i=switchstationlist.size()-1;i>=0;i--){
					busHistoryList.add(switchstationlist.get(i));
				}
				historyListview.addFooterView(footview);
				historyAdapter.notifyDataSetChanged();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Moves or inserts the picked model at the top of the history, keeping at most ten entries,
	 * and mirrors the change in the database; for transfer-point searches it then returns the pick
	 * to the caller and closes.
	 */
	private void addHistory(BusSearchModel model){
		BusSearchModel oldmodel=null;
		if(!isHistoryContains(model)){
			// At ten entries the last entry is evicted first; e.g. with ten shown, adding an
			// eleventh removes index 9 and later deletes that model's row from the database.
			if(busHistoryList.size()>=10){
				oldmodel=busHistoryList.get(busHistoryList.size()-1);
				busHistoryList.remove(oldmodel);
			}
			busHistoryList.add(0, model);
			// The footer may be absent after a clear or when history started empty.
			if(historyListview.getFooterViewsCount()==0){
				historyListview.addFooterView(footview);
			}
		}
		historyAdapter.notifyDataSetChanged();
		switch (searchType) {
		case 1001:
			// An already stored line is deleted and saved again so its row is rewritten; otherwise
			// the evicted entry's row, if any, is removed before the new one is saved.
			if(busDB.isLineStored(model)){
				busDB.deleteLine(model);
				busDB.saveLine(model);
			}else{
				if(oldmodel!=null){
					busDB.deleteLine(oldmodel);
				}
				busDB.saveLine(model);
			}
			break;
		case 1002:
			if(busDB.isStationStored(model)){
				busDB.deleteStation(model);
				busDB.saveStation(model);
			}else{
				if(oldmodel!=null){
					busDB.deleteStation(oldmodel);
				}
				busDB.saveStation(model);
			}
			break;
		case 1003:
		case 1004:
			if(busDB.isSwitchStationStored(model)){
				busDB.deleteSwitchStation(model);
				busDB.saveSwitchStation(model);
			}else{
				if(oldmodel!=null){
					busDB.deleteSwitchStation(oldmodel);
				}
				busDB.saveSwitchStation(model);
			}
			// For transfer-point searches picking an entry ends the screen, handing name, address
			// and the "lng,lat" string back as RESULT_OK.
			Intent data=new Intent();
			data.putExtra("name", model.getSwitchName());
			data.putExtra("address", model.getSwitchAddress());
			data.putExtra("strlatlon", model.getSwitchStrlatlon());
			setResult(RESULT_OK, data);
			finish();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Returns true when the model is already in history, having moved it to index 0 as a side
	 * effect; when false the list is left unchanged for addHistory to insert.
	 */
	private boolean isHistoryContains(BusSearchModel model){
		boolean result=true;
		// equals is tried first; failing that, entries are matched by a type-specific key: line
		// guid, station guid or the coordinate string.
		if(!busHistoryList.contains(model)){
			result=false;
			for(BusSearchModel tmpmodel:busHistoryList){
				switch (searchType) {
				case 1001:
					if(tmpmodel.getLineGuid().equals(model.getLineGuid())){
						// The old entry is replaced by the new model at the front; returning at
						// once keeps the for-each loop from continuing over the list it just
						// changed.
						busHistoryList.remove(tmpmodel);
						busHistoryList.add(0, model);
						return result=true;
					}
					break;
				case 1002:
					if(tmpmodel.getStationNoteGuid().equals(model.getStationNoteGuid())){
						busHistoryList.remove(tmpmodel);
						busHistoryList.add(0, model);
						return result=true;
					}
					break;
				case 1003:
				case 1004:
					if(tmpmodel.getSwitchStrlatlon().equals(model.getSwitchStrlatlon())){
						busHistoryList.remove(tmpmodel);
						busHistoryList.add(0, model);
						return result=true;
					}
					break;

				default:
					break;
				}
			}
		}else{
			busHistoryList.remove(model);
			busHistoryList.add(0, model);
		}
		return result;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.bus_search_input_clear:
			// Setting empty text also fires afterTextChanged, which sets isCancelTask; the lines
			// below repeat the same reset directly.
			inputView.setText("");
			content="";
			historyLayout.setVisibility(View.VISIBLE);
			routeListview.setVisibility(View.GONE);
			busRouteList.clear();
			routeAdapter.notifyDataSetChanged();
			mHandler.removeMessages(HANDLER_TYPE_REQUEST);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Set while the input is empty; search callbacks check it and drop their results.
	 */
	private boolean isCancelTask=false;
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_TYPE_REQUEST:
				// Each search records its query in a cancelled result, so the caller receives the
				// typed text even if the user backs out.
				final String name=(String) msg.obj;
				Intent data=new Intent();
				data.putExtra(SEARCH_CONTENT_KEY, name);
				setResult(RESULT_CANCELED, data);
				switch (searchType) {
				case 1001:
					getBusLine(name);
					break;
				case 1002:
					getBusStation(name);
					break;
				case 1003:
				case 1004:
					getBusSwitchPoiName(name);
					break;
				default:
					break;
				}
				break;
				
			case HANDLER_TYPE_INIT_HISTORY:
				initHistory();
				break;
				
			case HANDLER_TYPE_ADD_HISTORY:
				BusSearchModel model=(BusSearchModel) msg.obj;
				addHistory(model);
				break;
			default:
				break;
			}
		};
	};
	
	/**
	 * Fetches lines matching the name on a BaseTask and, if the query is still current, turns each
	 * BusLineModel into a BusSearchModel for the result list.
	 */
	private void getBusLine(final String name){
		BaseTask task=new BaseTask(context) {
			private String lineInfo;
			@Override
			public String getData() throws Exception
			{
				// The response is kept in a field of this task and getData returns null; doSucess
				// reads the field, so overlapping tasks do not share it.
				lineInfo=RestService.getBusLineByKey(name);
				return null;
			}
			
			@Override
			public void doSucess()
			{
				// Drops stale results: if the box was emptied or its text changed since this
				// request, e.g. a reply for "12" arriving after the user typed "123", nothing is
				// shown.
				if(isCancelTask || !name.equals(content)){
					return;
				}
				if(lineInfo!=null && !"".equals(lineInfo)){
				}else{
					return;
				}
				try {
					JSONObject result=new JSONObject(lineInfo);
					// Expects an object with errorCode, errorMsg and data.list; a non-zero code
					// shows errorMsg as a toast, and any parse failure is only logged.
					int errorcode=result.getInt("errorCode");
					String errormsg=result.getString("errorMsg");
					if(errorcode==0){
						String lineStr=result.getJSONObject("data").getString("list");
						LogUtill.i("getBusLine lineStr:"+lineStr);
						ArrayList<BusLineModel> linelist=JSONUtils.fromJson(lineStr, new TypeToken<ArrayList<BusLineModel>>(){});
						// An empty list leaves the previous results on screen; a non-empty one
						// replaces them and hides the history panel.
						if(linelist!=null && linelist.size()>0){
							busRouteList.clear();
							for(BusLineModel model:linelist){
								BusSearchModel searchModel=new BusSearchModel();
								searchModel.setLineGuid(model.getGuid());
								searchModel.setLineLName(model.getLName());
								searchModel.setLineLDirection(model.getLDirection());
								busRouteList.add(searchModel);
							}
							routeAdapter.notifyDataSetChanged();
							routeListview.setVisibility(View.VISIBLE);
							historyLayout.setVisibility(View.GONE);
						}
					}else{
						StaticMethod.showToast(mContext, errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void doFail()
			{
				
			}
			
			@Override
			public void onStateError(String resString)
			{
				
			}
		};
		task.execute();
	}
	
	/**
	 * Same flow as getBusLine but for stations, keeping canton, direction, name, guid, road and
	 * sect of each.
	 */
	private void getBusStation(final String name){
		BaseTask task=new BaseTask(context) {
			private String stationInfo;
			@Override
			public String getData() throws Exception
			{
				stationInfo=RestService.getBusStationByKey(name);
				return null;
			}
			
			@Override
			public void doSucess()
			{
				if(isCancelTask || !name.equals(content)){
					return;
				}
				if(stationInfo!=null && !"".equals(stationInfo)){
				}else{
					return;
				}
				try {
					JSONObject result=new JSONObject(stationInfo);
					int errorcode=result.getInt("errorCode");
					String errormsg=result.getString("errorMsg");
					if(errorcode==0){
						String stationStr=result.getJSONObject("data").getString("list");
						LogUtill.i("getBusStation lineStr:"+stationStr);
						ArrayList<BusStationModel> stationlist=JSONUtils.fromJson(stationStr, new TypeToken<ArrayList<BusStationModel>>(){});
						if(stationlist!=null && stationlist.size()>0){
							busRouteList.clear();
							for(BusStationModel model:stationlist){
								BusSearchModel searchModel=new BusSearchModel();
								searchModel.setStationCanton(model.getCanton());
								searchModel.setStationDirect(model.getDirect());
								searchModel.setStationName(model.getName());
								searchModel.setStationNoteGuid(model.getNoteGuid());
								searchModel.setStationRoad(model.getRoad());
								searchModel.setStationSect(model.getSect());
								busRouteList.add(searchModel);
							}
							routeAdapter.notifyDataSetChanged();
							routeListview.setVisibility(View.VISIBLE);
							historyLayout.setVisibility(View.GONE);
						}
					}else{
						StaticMethod.showToast(mContext, errormsg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void doFail()
			{
				
			}
			
			@Override
			public void onStateError(String resString)
			{
				
			}
		};
		task.execute();
	}
	
	/**
	 * Starts an asynchronous POI search in a fixed city; results arrive in onGetPoiResult, set up
	 * in initMkSearch.
	 */
	private void getBusSwitchPoiName(String name){
		mMkSearch.poiSearchInCity("苏州", name);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results from the line (1005) and station (1006) detail screens are passed on to this
		// screen's caller with the current query added; other outcomes keep the result set
		// earlier.
		if(requestCode==1005){
			if(resultCode==RESULT_OK){
				data.putExtra(SEARCH_CONTENT_KEY, content);
				setResult(RESULT_OK, data);
			}
		}else if(requestCode==1006){
			if(resultCode==RESULT_OK){
				data.putExtra(SEARCH_CONTENT_KEY, content);
				setResult(RESULT_OK, data);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// On the history list a position equal to the list size is the footer row, so this clears
		// stored history of the current type, then the list and its footer.
		if(parent.getId()==R.id.bus_search_history_listview && busHistoryList.size()==position){
			switch (searchType) {
			case 1001:
				busDB.deleteAllLines();
				break;
			case 1002:
				busDB.deleteAllStations();
				break;
			case 1003:
			case 1004:
				busDB.deleteAllSwitchStation();
				break;
			default:
				break;
			}
			busHistoryList.clear();
			historyListview.removeFooterView(footview);
			historyAdapter.notifyDataSetChanged();
		}else{

			switch (searchType) {
			case 1001:
				BusSearchModel modell=null;
				if(parent.getId()==R.id.bus_search_history_listview){
					modell=busHistoryList.get(position);
				}else if(parent.getId()==R.id.bus_search_route_listview){
					modell=busRouteList.get(position);
				}
				
				if(modell!=null){
					// History is updated 300 ms later through the handler, while the detail screen
					// opens at once with request code 1005.
					Message msgl=mHandler.obtainMessage(HANDLER_TYPE_ADD_HISTORY);
					msgl.obj=modell;
					mHandler.sendMessageDelayed(msgl, 300);
					Intent it=new Intent(context, BusLineDetailActivity.class);
					it.putExtra("line_detail_name_key", modell.getLineLName());
					it.putExtra("line_detail_guid_key", modell.getLineGuid());
					it.putExtra("line_detail_loc_lat_key", mLatitude);
					it.putExtra("line_detail_loc_lng_key", mLongitude);
					this.startActivityForResult(it, 1005);
				}
				break;
			case 1002:
				BusSearchModel models=null;
				if(parent.getId()==R.id.bus_search_history_listview){
					models=busHistoryList.get(position);
				}else if(parent.getId()==R.id.bus_search_route_listview){
					models=busRouteList.get(position);
				}
				if(models!=null){
					Message msgs=mHandler.obtainMessage(HANDLER_TYPE_ADD_HISTORY);
					msgs.obj=models;
					mHandler.sendMessageDelayed(msgs, 300);
					Intent its=new Intent(context, BusStationDetailActivity.class);
					its.putExtra("station_detail_name_key", models.getStationName());
					its.putExtra("station_detail_scode_key", models.getStationNoteGuid());
					its.putExtra("station_detail_personloc_lat_key", mLatitude);
					its.putExtra("station_detail_personloc_lng_key", mLongitude);
					this.startActivityForResult(its, 1006);
				}
				break;
			case 1003:
			case 1004:
				BusSearchModel modelsw=null;
				if(parent.getId()==R.id.bus_search_history_listview){
					modelsw=busHistoryList.get(position);
				}else if(parent.getId()==R.id.bus_search_route_listview){
					modelsw=busRouteList.get(position);
				}
				if(modelsw!=null){
					// For transfer points no detail screen opens; the delayed history update
					// finishes the activity with the pick as its result.
					Message msgsw=mHandler.obtainMessage(HANDLER_TYPE_ADD_HISTORY);
					msgsw.obj=modelsw;
					mHandler.sendMessageDelayed(msgsw, 300);
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Creates the MKSearch used by getBusSwitchPoiName; only the POI callback does work, the
	 * others are empty.
	 */
	@Override
	protected void initMkSearch() {
		mMkSearch = new MKSearch();
		mMkSearch.init(BaiduMapUtil.getManager(), new MKSearchListener() {
			
			@Override
			public void onGetWalkingRouteResult(MKWalkingRouteResult route, int error) {
				
			}
			
			@Override
			public void onGetTransitRouteResult(MKTransitRouteResult route, int error) {
				
			}
			
			@Override
			public void onGetSuggestionResult(MKSuggestionResult route, int error) {
				
			}
			
			@Override
			public void onGetShareUrlResult(MKShareUrlResult route, int type, int error) {
				
			}
			
			@Override
			public void onGetPoiResult(MKPoiResult route, int type, int error) {
				LogUtill.i("BusSearchActivity onGetPoiResult");
				// Results are dropped once the input has been emptied.
				if(isCancelTask){
					return;
				}
				if (route == null) {
					StaticMethod.showToast(context, "查询失败，请稍后重试！");
					return;
				}
				// Zero POIs keeps whatever list is showing.
				if (route.getNumPois() > 0) {
					busRouteList.clear();
					for (MKPoiInfo poiInfo : route.getAllPoi()) {
						GeoPoint gp=poiInfo.pt;
						// Converts E6 integer coordinates to degrees, longitude first: e.g.
						// 120620000 and 31300000 give "120.62,31.3"; this string is also the key
						// for matching transfer-point history.
						String strlatlon=(double)gp.getLongitudeE6()/1000000+","+(double)gp.getLatitudeE6()/1000000;
						// Built only for the log line below.
						String result = "名称:" + poiInfo.name + "\n地址:" + poiInfo.address + "\nlatlon:" + strlatlon;
						LogUtill.i("BusSearchActivity onGetAddrResult result=" + result);
						BusSearchModel searchModel=new BusSearchModel();
						searchModel.setSwitchAddress(poiInfo.address);
						searchModel.setSwitchName(poiInfo.name);
						searchModel.setSwitchStrlatlon(strlatlon);
						busRouteList.add(searchModel);
					}
					routeAdapter.notifyDataSetChanged();
					routeListview.setVisibility(View.VISIBLE);
					historyLayout.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onGetPoiDetailSearchResult(int arg0, int arg1) {
				
			}
			
			@Override
			public void onGetDrivingRouteResult(MKDrivingRouteResult route, int error) {
				
			}
			
			@Override
			public void onGetBusDetailResult(MKBusLineResult route, int error) {
				
			}
			
			@Override
			public void onGetAddrResult(MKAddrInfo route, int error) {
				
			}
		});
	}
	
}
