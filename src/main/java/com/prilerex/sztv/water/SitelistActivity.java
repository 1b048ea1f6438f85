/*
 * Lists payment sites near the stored location within a range picked from a dialog, fetched in the
 * background by LoadBindData through RestService. Each successful load stores its result as the
 * shared site list in MyApplication, which SiteMap and SiteLineActivity read. A load starts from
 * initView, again from the refresh button, and again whenever a range is picked. The shared list
 * is set to null when this screen is destroyed.
 */
package com.prilerex.sztv.water;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.widget.MyApplication;
import com.prilerex.sztv.water.adapter.WaterSiteadapter;
import com.prilerex.sztv.water.model.SiteImp;
import com.prilerex.sztv.water.model.http.RestService;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SitelistActivity extends BaseActivity {

	private ListView listView;

	private Button back;

	private TextView title;

	TextView content_text;

	private ImageView noData;

	private RelativeLayout progressRelativeLayout;

	private Button freshBtn;

	private ProgressBar progressbar;

	private TextView progressText;

	WaterSiteadapter adapter;

	MyApplication application = null;

	/**
	 * Labels shown in the range dialog; indexes 0, 1 and 2 map to the request values "1", "2" and
	 * "3" in setDistance.
	 */
	private String[] distance = { "500米", "1000米", "2000米" };

	/**
	 * Value sent to RestService; "2" matches the middle label at start.
	 */
	private String m_distance = "2";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.water_sitelist);
		application = (MyApplication) getApplicationContext();
		initView();
		// Only warns; the load still runs, and string concatenation turns a null Constant.lat into
		// the text "null" in the request.
		if(Constant.lat == null){
			Toast.makeText(this, "未获得地理位置信息,请确认GPS是否开启或wifi是否获取到经纬度", Toast.LENGTH_SHORT).show();
		}
		// The load from initView has already started, so this only swaps the list and progress
		// area for the no-data image.
		if (!isNetworkAvailable()) {
			listView.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
			progressRelativeLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 初始化各个组件
	 */
	private void initView() {

		progressRelativeLayout = (RelativeLayout) findViewById(R.id.elec_sitelist_progressRelativeLayout);
		progressbar = (ProgressBar) findViewById(R.id.elec_sitelist_progressbar);
		progressText = (TextView) findViewById(R.id.elec_sitelist_progressText);
		freshBtn = (Button) findViewById(R.id.elec_sitelist_progressButton);
		freshBtn.setOnClickListener(listener);
		listView = (ListView) findViewById(R.id.elec_site_list);
		content_text = (TextView) findViewById(R.id.elec_sitelist_no_content);

		listView.setFocusable(true);
		adapter = new WaterSiteadapter(this);

		// The first load starts here, before the title, back button and no-data views are looked
		// up.
		LoadBindData load = new LoadBindData();
		load.execute();

		title = (TextView) findViewById(R.id.ele_function);
		back = (Button) findViewById(R.id.button_back);
		noData = (ImageView) findViewById(R.id.live_no_data_img);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});

		LinearLayout middletitle = (LinearLayout) findViewById(R.id.middle_linearlayout);
		middletitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDialog(2);
			}
		});
		
		Button map_button = (Button) findViewById(R.id.map_button);
		map_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(SitelistActivity.this, SiteMap.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * Refresh handler: shows the progress state again, hides itself and starts a fresh load.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			progressbar.setVisibility(View.VISIBLE);
			progressText.setText("正在获取数据....");
			freshBtn.setVisibility(View.INVISIBLE);
			LoadBindData load = new LoadBindData();
			load.execute();

		}
	};

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Releases the shared site list that the map screens opened from here read.
		application.setWaterSiteimp(null);
		super.onDestroy();
	}

	/**
	 * 设置距离范围
	 * 
	 * @param which
	 */
	public void setDistance(int which) {

		// Values outside 0 to 2 leave m_distance unchanged but still start a load.
		if (which == 0) {
			m_distance = "1";
		} else if (which == 1) {
			m_distance = "2";
		} else if (which == 2) {
			m_distance = "3";
		}
		LoadBindData load = new LoadBindData();
		load.execute();
	}

	/**
	 * 弹出选项框
	 */
	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 2: {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			dialog = builder.setTitle("选择距离范围")
					.setItems(distance, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Empties the old results before the new range loads; clear() acts on
							// the same list object the map screens read.
							if (application.getWaterSiteimp() != null
									&& application.getWaterSiteimp().size() > 0) {
								application.getWaterSiteimp().clear();
								adapter.setItems(null);
								adapter.notifyDataSetChanged();
							}
							// The title shows the chosen label, e.g. which 0 shows "500米" and
							// requests "1".
							title.setText(distance[which]);
							setDistance(which);
						}
					}).create();
		}
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * 加载绑定适配器的数据
	 * 
	 */
	public class LoadBindData extends AsyncTask<String, String, String> {

		/**
		 * Filled on the background thread and read in onPostExecute on the UI thread; null means
		 * the request gave no result.
		 */
		List<SiteImp> sitelistMessage = null;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();

		}

		@Override
		protected String doInBackground(String... arg0) {

			sitelistMessage = RestService.GetPowerpoint(Constant.lat + "",Constant.lng+"", m_distance);

			return null;
		}

		@Override
		protected void onPostExecute(String str) {

			if (sitelistMessage != null) {
				application.setWaterSiteimp(sitelistMessage);
				progressRelativeLayout.setVisibility(View.GONE);
				List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
				for (SiteImp obj : sitelistMessage) {
					Map<String, String> map = new HashMap<String, String>();
					double distance = obj.getP_Piontdistance();
					DecimalFormat df = new DecimalFormat("#.## ");
					// Distance is divided by 1000 and formatted to at most two decimals, e.g.
					// 1234.5 gives "1.23 " and then "1.23 公里".
					String jl = df.format(distance / 1000);
					map.put("isNear", obj.getP_PiontNear() + "");
					map.put("sitetitle", obj.getP_PiontName());
					map.put("distance", jl + "公里");
					map.put("siteaddress", obj.getP_PiontAddress());
					map.put("sitetel", obj.getP_PiontTel());
					listitem.add(map);
				}
				adapter.setItems(listitem);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent(SitelistActivity.this,SiteLineActivity.class);
						// The row position is passed as "num"; it matches the shared list index
						// because rows are built in list order.
						intent.putExtra("num", arg2);
						startActivity(intent);
					}
					
				});
			} else {

				// With no result the list is emptied and the progress area shows the no-data text
				// with the refresh button.
				adapter.setItems(null);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				progressText.setText("暂无数据");
				progressbar.setVisibility(View.GONE);
				freshBtn.setVisibility(View.VISIBLE);
			}

			super.onPostExecute(str);
		}

	}
}
