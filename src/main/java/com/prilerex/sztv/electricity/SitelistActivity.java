/*
 * Lists power service points near the device's stored position within a chosen radius, nearest
 * first. On create, and each time a radius is picked from the title-bar dialog, LoadBindData posts
 * Constant.lat, Constant.lng and the radius code to RestService.GetPowerpoint off the main thread.
 * It then binds the sites to a SimpleAdapter. The fetched list is also stored in MyApplication and
 * is cleared there in onDestroy.
 */
package com.prilerex.sztv.electricity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.electricity.entity.SiteImp;
import com.prilerex.sztv.electricity.util.RestService;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MyApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务网点：当前位置附近（500/1000/2000米内）的供电服务网点，由近及远
 */
public class SitelistActivity extends BaseActivity {
	/**
	 * Dialog labels. A label's index plus one gives the code sent as m_distance.
	 */
	private final String[] distance = { "500米", "1000米", "2000米" };
	/** 距离范围代码，"1"、"2"、"3" 对应 distance 的下标 0、1、2 */
	private String m_distance = "2";
	private ListView listView;
	private TextView content_text;
	private MyApplication application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.electricity_sitelist);
		setTitle("服务网点");
		// Matches the default code "2", which is the 1000米 entry.
		setRightBtn(distance[1]);
		application = (MyApplication) getApplicationContext();
		listView = (ListView) findViewById(R.id.elec_site_list);
		content_text = (TextView) findViewById(R.id.elec_sitelist_no_content);
		listView.setEmptyView(content_text);
		setRightClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new AlertDialog.Builder(SitelistActivity.this).setTitle("选择距离范围")
						.setItems(distance, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Converts the dialog index to a radius code. Picking 2000米 (which
								// 2) sends "3".
								m_distance = String.valueOf(which + 1);
								setRightBtn(distance[which]);
								new LoadBindData().execute();
							}
						}).show();
			}
		});
		// The request still runs without a position. A null lat is concatenated as the string
		// "null".
		if (Constant.lat == null) {
			StaticMethod.showToastShort(this, "未获得地理位置信息,请确认GPS是否开启或wifi是否获取到经纬度");
		}
		new LoadBindData().execute();
	}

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
		// Clears the shared site list when this screen goes away.
		application.setmSiteimp(null);
		super.onDestroy();
	}

	private class LoadBindData extends AsyncTask<Void, Void, List<SiteImp>> {
		@Override
		protected void onPreExecute() {
			// content_text is the list's empty view, so this text shows only while no rows are
			// bound.
			content_text.setText("正在获取数据....");
		}

		@Override
		protected List<SiteImp> doInBackground(Void... params) {
			return RestService.GetPowerpoint(Constant.lat + "", Constant.lng + "", m_distance);
		}

		@Override
		protected void onPostExecute(List<SiteImp> sites) {
			List<Map<String, String>> items = new ArrayList<Map<String, String>>();
			// A null result means the request or parse failed inside RestService.post.
			if (sites == null) {
				content_text.setText(Constant.NetworkFeedback.NETWORK_FAILED.getValue());
			} else {
				application.setmSiteimp(sites);
				// This text becomes visible only if the server returned an empty list, because a
				// non-empty adapter hides the empty view.
				content_text.setText("暂无数据");
				DecimalFormat df = new DecimalFormat("#.##");
				for (SiteImp site : sites) {
					Map<String, String> map = new HashMap<String, String>();
					// A site whose F_isNear is 1 gets the "（最近）" suffix.
					map.put("sitetitle", site.getP_PointName() + (site.getF_isNear() == 1 ? "（最近）" : ""));
					// The value is divided by 1000 and shown with at most two decimals: 1234
					// becomes "1.23公里".
					map.put("distance", df.format(site.getP_PointDistance() / 1000) + "公里");
					map.put("siteaddress", site.getP_PointAddress());
					map.put("sitetel", site.getP_PointTel());
					items.add(map);
				}
			}
			// The adapter is replaced even on failure, with an empty list, so rows from an earlier
			// radius do not stay on screen.
			listView.setAdapter(new SimpleAdapter(SitelistActivity.this, items, R.layout.electricity_site_item,
					new String[] { "sitetitle", "distance", "siteaddress", "sitetel" }, new int[] {
							R.id.elec_site_item_title, R.id.elec_site_item_distance, R.id.elec_site_item_address,
							R.id.elec_site_item_tel }));
		}
	}
}
