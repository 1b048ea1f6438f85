/*
 * Shows the user's taxi order history, loaded from a REST call on a worker thread and handed to
 * the UI thread through a Handler that rebuilds the list rows. Before loading, onCreate resets the
 * "success" flag in the "taxirecord" preferences and decides whether the current order is still
 * live: a deal exists in the ExchangDealModify singleton and fewer than 10 minutes have passed
 * since "orderSuccessTime". That flag is passed to the adapter, and the same test decides what a
 * row tap does. The "more" button runs the same load again and then hides itself.
 */
package com.prilerex.sztv.taxi;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.taxi.db.TaxiRecord;
import com.prilerex.sztv.taxi.taxiadapter.listadapter;
import com.prilerex.sztv.taxi.taxientiy.OrderTaxisEntity;
import com.prilerex.sztv.taxi.tool.ExchangDealModify;
import com.prilerex.sztv.taxi.tool.TaxiRestService;
import com.prilerex.sztv.util.StaticMethod;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/***
 * 
 * @see 历史记录
 * 
 */
public class HistoryListActivity extends BaseActivity {
	private listadapter adapter;
	private List<Map<String, String>> listdata = new ArrayList<Map<String, String>>();
	private ListView listview;
	/**
	 * Written by the worker thread in getallData and read by setDateComments on the UI thread,
	 * only after the handler message arrives.
	 */
	private List<TaxiRecord> comments;
	private ImageView no_taxi_text;

	private Button more;
	/**
	 * Created in a field initialiser while the activity is built on the main thread, so
	 * handleMessage runs on the UI thread; the message's what and contents are ignored.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			setDateComments();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setInitSecondLayout(R.layout.taxi_history);
		setTitle("历史记录");
		listview = (ListView) findViewById(R.id.listview);
		no_taxi_text = (ImageView) findViewById(R.id.taxi_no);
		more = (Button) findViewById(R.id.more_button);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getallData();
				more.setVisibility(View.GONE);
			}
		});

		SharedPreferences sharedPreferences = this.getSharedPreferences(
				"taxirecord", MODE_PRIVATE);
		// 如果结束时间　小于现在的时间　则应该是过去的订单
		if (!sharedPreferences.getString("success", "0").equals("1")
				|| sharedPreferences.getLong("systime", 0) <= System
						.currentTimeMillis()) {
			// The flag is reset unless it is "1" and "systime" is still in the future; for
			// example, "1" with a systime one second ago is still reset to "0".
			sharedPreferences.edit().putString("success", "0").commit();
		}
		// True means there is no live order: either no deal is held or the 10-minute window since
		// the order succeeded has passed.
		boolean b = (ExchangDealModify.getInstance().isNull() || is10MinTimeOut(10));

		adapter = new listadapter(this, b);
		listview.setAdapter(adapter);
		getallData();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (ExchangDealModify.getInstance().isNull()
						|| is10MinTimeOut(10)) {
					StaticMethod.showToast(HistoryListActivity.this, "订单已经处理完成");
				} else {
					// Only the first row can open the map for a live order; every other row just
					// reports that the order is finished.
					if (position > 0) {
						StaticMethod.showToast(HistoryListActivity.this,
								"订单已经处理完成");
					} else {
						Intent intent = new Intent(HistoryListActivity.this,
								TaxiLocationMap.class);
						startActivity(intent);
						overridePendingTransition(R.anim.enter_left_in,
								R.anim.enter_out);
					}
				}
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}

	/**
	 * Converts the elapsed milliseconds to whole seconds and compares them with min*60. With
	 * min=10, 600999 ms truncates to 600, which is not greater than 600, so the result is false;
	 * at 601000 ms it is true. A missing key reads as 0, so the elapsed time is the whole epoch
	 * time and the result is true.
	 */
	private boolean is10MinTimeOut(int min) {
		SharedPreferences sp = getSharedPreferences("taxirecord", MODE_PRIVATE);
		long taxi_successtime = sp.getLong("orderSuccessTime", 0);

		long l = System.currentTimeMillis() - taxi_successtime;
		return l / 1000 > min * 60;
	};

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}

	/**
	 * Removes by index from the shared row list and pushes it back to the adapter; an index
	 * outside the list makes List.remove throw.
	 */
	public void notifylist(int position) {
		listdata.remove(position);
		adapter.setItems(listdata);
		adapter.notifyDataSetChanged();
	}

	/**
	 * When the service returns null, no message is posted and the list stays as it was. Each id
	 * goes through Integer.valueOf, so an id that is not numeric throws and ends the thread before
	 * anything is posted.
	 */
	private void getallData() {
		final List<TaxiRecord> records = new ArrayList<TaxiRecord>();
		new Thread() {
			public void run() {
				OrderTaxisEntity mOrderTaxisEntity = TaxiRestService
						.selectCarURecord();
				if (mOrderTaxisEntity != null) {
					for (int i = 0; i < mOrderTaxisEntity.getData().size(); i++) {
						TaxiRecord mTaxiRecord = new TaxiRecord();
						mTaxiRecord.set_id(Integer.valueOf(mOrderTaxisEntity
								.getData().get(i).getId()));
						mTaxiRecord.setDay(mOrderTaxisEntity.getData().get(i)
								.getTime());
						mTaxiRecord.setName(mOrderTaxisEntity.getData().get(i)
								.getDriver());
						mTaxiRecord.setNum(mOrderTaxisEntity.getData().get(i)
								.getTaxi_card());
						records.add(mTaxiRecord);
					}
					// Assigned before the message is sent, so the handler always sees the complete
					// list.
					comments = records;
					handler.sendEmptyMessage(0);
				}
			};
		}.start();
	}

	private void setDateComments() {
		// Cleared first so that a second load, such as from the "more" button, replaces the rows
		// instead of appending to them.
		listdata.clear();
		for (int i = 0; i < comments.size(); i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("day", comments.get(i).getDay());
			map.put("num", comments.get(i).getNum());
			map.put("name", comments.get(i).getName());
			map.put("id", String.valueOf(comments.get(i).get_id()));
			listdata.add(map);
		}

		// When the result is empty, only the placeholder image is shown; the adapter is not given
		// the cleared list or notified.
		if (listdata.size() > 0) {
			adapter.setItems(listdata);
			adapter.notifyDataSetChanged();
			listview.setSelection(0);
			no_taxi_text.setVisibility(View.GONE);
		} else {
			no_taxi_text.setVisibility(View.VISIBLE);
		}
	}
}
