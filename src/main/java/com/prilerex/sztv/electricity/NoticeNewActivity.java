/*
 * Lists power-outage notices page by page for a chosen area. onCreate binds an empty adapter,
 * starts LoadAreaTask to fill the area picker's names, and starts a LoadDataTask for index 0;
 * scrolling to the end appends the next page, pull-to-refresh refetches every page loaded so far,
 * and the retry button repeats a failed load. Choosing an area in the picker increments areaSeq,
 * resets paging and both row lists, then loads the first page. Each task captures areaSeq when it
 * is created and drops its result if the number has changed since. listitem feeds the adapter,
 * while getPowerList holds the matching entities that are shared with the application and handed
 * to the detail screen.
 */
package com.prilerex.sztv.electricity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.electricity.adapter.PowerFailadapter;
import com.prilerex.sztv.electricity.entity.AreaImp;
import com.prilerex.sztv.electricity.entity.PowerFailMessage;
import com.prilerex.sztv.electricity.entity.getPowerFailMessage;
import com.prilerex.sztv.electricity.util.PullAndLoadListView;
import com.prilerex.sztv.electricity.util.PullToRefreshNewListView;
import com.prilerex.sztv.electricity.util.RestService;
import com.prilerex.sztv.subway.util.AbstractActivity;
import com.prilerex.sztv.util.widget.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类说明 停电公示
 */
public class NoticeNewActivity extends AbstractActivity {
	/** 停电公示列表 */
	private PullAndLoadListView listview;
	private Handler handler;
	private Runnable endRunnable;
	/** 无停电公示提示 */
	private TextView notice_stop;
	/** 公示上下文 */
	private Context context;
	private PowerFailadapter adapter;
	private List<Map<String, String>> list;
	private MyApplication application = null;
	/**
	 * Rows per page; a load-more asks for the 1-based range totlesize*pageSize+1 to
	 * totlesize*pageSize+pageSize, so with totlesize 2 it requests "21" to "30".
	 */
	private int pageSize = 10;
	/**
	 * Is -1 before the first response, then takes getIsNext() from each response, or 0 when a
	 * request returns nothing; load-more only fetches while it is 1.
	 */
	private int isCanLoadTag = -1;
	/** 数据 */
	List<Map<String, String>> listitem = new ArrayList<Map<String, String>>();
	/**
	 * Area names for the picker, built once LoadAreaTask finishes; while it is null or empty, the
	 * picker is never opened by a tap or a broadcast.
	 */
	private String[] areaarry;
	/**
	 * Count of pages fetched for the current area; it drives the requested row range and is reset
	 * to 0 when the area changes.
	 */
	private int totlesize = 0;
	List<getPowerFailMessage> getPowerList = new ArrayList<getPowerFailMessage>();
	/** 区域标题 */
	private TextView title;
	/**
	 * Areas returned by the service; inarea and the picker's item index both point into this list
	 * because areaarry is built in the same order.
	 */
	private List<AreaImp> area = null;
	private final static int AREA_NUM = 2;
	/**
	 * Index of the selected area; 0 is the default, for which the load paths send 0 itself as the
	 * area id instead of an entry's id.
	 */
	private int inarea = 0;
	/** 区域切换序号 */
	private volatile int areaSeq = 0;
	private LinearLayout middlelayout;
	private RelativeLayout progressRelativeLayout;
	private ProgressBar progressbar;
	private TextView progressText;
	private Button freshBtn;
	private ImageView noData;
	private Button back;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.elec_powercutnewlist);
		context = getBaseContext();
		application = (MyApplication) getApplicationContext();

		listview = (PullAndLoadListView) findViewById(R.id.Load_list);
		progressRelativeLayout = (RelativeLayout) findViewById(R.id.elec_noticelist_progressRelativeLayout);
		progressbar = (ProgressBar) findViewById(R.id.elec_noticelist_progressbar);
		progressText = (TextView) findViewById(R.id.elec_noticelist_progressText);
		freshBtn = (Button) findViewById(R.id.elec_noticelist_progressButton);
		notice_stop = (TextView) findViewById(R.id.notic_epower_textview);

		// 标题栏的控件
		back = (Button) findViewById(R.id.button_back);
		title = (TextView) findViewById(R.id.ele_function);
		noData = (ImageView) findViewById(R.id.live_no_data_img);
		back.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				finish();
			}
		});
		middlelayout = (LinearLayout) findViewById(R.id.middle_linearlayout);
		middlelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker is shown only after the area names have arrived.
				if (areaarry != null && areaarry.length > 0) {
					showDialog(AREA_NUM);
				}
			}
		});
		freshBtn.setOnClickListener(listener);
		loadData();
		handler = new Handler();
		endRunnable = new Runnable() {
			@Override
			public void run() {
				showDialog(AREA_NUM);
			}
		};
		// 自动加载更多listview
		listview.setOnLoadMoreListener(new PullAndLoadListView.OnLoadMoreListener() {
			public void onLoadMore() {
				{
					// Pages only when the last response reported more; index 0 sends 0 as the area
					// id, any other index sends that area's id.
					if (isCanLoadTag == 1) {
						LoadDataTask load = new LoadDataTask();
						if (area != null && area.size() > 0 && inarea != 0) {
							load.execute(area.get(inarea).getAreaID());
						} else {
							load.execute(inarea);
						}
					}
				}

			}
		});
		listview.setOnRefreshListener(new PullToRefreshNewListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (area != null && area.size() > 0 && inarea != 0) {
					new PullToRefreshDataTask().execute(area.get(inarea).getAreaID());
				} else {
					new PullToRefreshDataTask().execute(inarea);
				}
			}
		});
		// Offline, the no-data image replaces the list, though the loads started above still run.
		if (!isNetworkAvailable()) {
			listview.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 加载数据
	 */
	private void loadData() {
		// The adapter starts on an empty list so the view is bound before any page arrives.
		adapter = new PowerFailadapter(context);
		list = new ArrayList<Map<String, String>>();
		adapter.setItems(list);
		listview.setAdapter(adapter);
		// 读取区域
		new LoadAreaTask().execute();
		// 默认数据
		LoadDataTask load = new LoadDataTask();
		load.execute(inarea);

	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Retry handler for the failure panel: it restores the spinner and repeats the load.
			// Unlike load-more and refresh, it uses the area entry's id whenever areas are loaded,
			// index 0 included.
			progressbar.setVisibility(View.VISIBLE);
			progressText.setText("正在获取数据....");
			freshBtn.setVisibility(View.INVISIBLE);
			LoadDataTask load = new LoadDataTask();
			if (area != null && area.size() > 0) {
				load.execute(area.get(inarea).getAreaID());
			} else {
				load.execute(inarea);
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// 广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.wxyy.ElecMainActivity");
		this.registerReceiver(this.btnreceiver, intentFilter);
		MobclickAgent.onResume(this);
	}

	private BroadcastReceiver btnreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ((intent.getAction().equals("com.wxyy.ElecMainActivity")) && areaarry != null && areaarry.length > 0) {
				// 显示区域选择
				showDialog(AREA_NUM);
			}

		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// 广播
		this.unregisterReceiver(this.btnreceiver);
		MobclickAgent.onPause(this);
	}

	// 按键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 退出及区域选择对话框
	@Override
	public Dialog onCreateDialog(int id) {
		// Id 1 builds a quit confirmation and AREA_NUM builds the area picker. Dialogs opened
		// through showDialog are created once per id and then reused, so the picker lists the
		// names areaarry held when it was first shown.
		switch (id) {
		case 1:
			return new AlertDialog.Builder(this).setTitle(R.string.quit_title).setMessage(R.string.quit_message)
					.setPositiveButton(R.string.quit_yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							killApp();
							finish();
							dismissDialog(1);
						}
					}).setNegativeButton(R.string.quit_no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).create();
		case AREA_NUM:
			return new AlertDialog.Builder(this).setTitle("选择停电区域")
					.setItems(areaarry, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Incrementing areaSeq makes any request already running discard its
							// result. The page count and both row lists are then cleared so the
							// new area starts at rows 1 to 10.
							inarea = which;
							areaSeq++;
							totlesize = 0;
							listitem.clear();
							getPowerList.clear();
							if (application.getMapPowerList() != null && application.getMapPowerList().size() > 0) {
								application.getMapPowerList().clear();
							}
							application.setMapPowerList(null);
							// list is the empty list made in loadData, so the old rows disappear
							// before the new page arrives.
							adapter.setItems(list);
							listview.setAdapter(adapter);
							LoadDataTask load = new LoadDataTask();
							// Index 0 loads with area id 0 under the title 苏州; other indexes use
							// the chosen entry's name and id.
							if (inarea == 0) {
								load.execute(inarea);
								title.setText("苏州");
							} else {
								title.setText(area.get(inarea).getAreaName());
								load.execute(area.get(inarea).getAreaID());
							}
						}
					}).create();
		}
		return null;
	}

	// 区域数据
	private class LoadAreaTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// Runs on a worker thread; area is read on the UI thread only in onPostExecute and
			// afterwards.
			area = RestService.getAreaImp("苏州");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (area != null) {
				// Names are copied in list order so that the picker's item index equals the index
				// into area.
				areaarry = new String[area.size()];
				int i = 0;
				for (AreaImp obj : area) {
					areaarry[i] = obj.getAreaName();
					i += 1;
				}
			}
			super.onPostExecute(result);
		}
	}

	private class LoadDataTask extends AsyncTask<Object, Void, Void> {
		private Integer num;
		/**
		 * Captured on the UI thread when the task is created, then compared with the live areaSeq
		 * to spot an area change during the request.
		 */
		private final int seq = areaSeq;
		PowerFailMessage powerFailMessage = new PowerFailMessage();
		List<getPowerFailMessage> sitelistMessage = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Object... params) {
			if (!this.isCancelled()) {
				// The area id arrives as the single parameter and must be an Integer, because it
				// is cast here.
				num = (Integer) params[0];
				powerFailMessage = RestService.getPowerFailMessage(String.valueOf(num),
						String.valueOf(totlesize * pageSize + 1), String.valueOf(totlesize * pageSize + pageSize));
				// A stale response leaves totlesize and isCanLoadTag untouched, so it cannot move
				// the paging of the newly chosen area.
				if (seq != areaSeq) {
					return null;
				}
				if (powerFailMessage != null) {
					sitelistMessage = powerFailMessage.getGetPowerFailMessage();
					isCanLoadTag = powerFailMessage.getIsNext();
					// Counted only on success, so a failed page is requested again with the same
					// range next time.
					totlesize += 1;
				} else {
					sitelistMessage = null;
					isCanLoadTag = 0;
				}
				listview.setNextPage(isCanLoadTag);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Result for an area that is no longer selected; nothing is shown.
			if (seq != areaSeq) {
				return;
			}
			if (powerFailMessage != null) {
				listview.setTextPading();
				progressRelativeLayout.setVisibility(View.GONE);
				if (sitelistMessage != null) {
					// Appends rather than replaces: each page adds a row map and its entity at the
					// same index in both lists.
					for (getPowerFailMessage obj : sitelistMessage) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", obj.getPowerTitle());
						String time = obj.getStartTime() + "-" + obj.getEndTime();
						map.put("cuttime", time);
						map.put("cutcontent", obj.getPowerArea());
						listitem.add(map);
						getPowerList.add(obj);
					}
					// The application keeps the same list object, so later appends and clears are
					// visible through it.
					application.setMapPowerList(getPowerList);
					adapter.setItems(listitem);
					adapter.notifyDataSetChanged();
					listview.onLoadMoreComplete();
					// Re-set after every page; the detail screen gets the whole entity list and
					// the row position minus one as its index.
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(NoticeNewActivity.this, NoticeDetailedActivity.class);
							intent.putParcelableArrayListExtra("key", (ArrayList<? extends Parcelable>) getPowerList);
							intent.putExtra("position", (position - 1));
							startActivity(intent);
						}
					});
				} else {
					// A response with no notices shows the no-notice text instead of rows.
					notice_stop.setVisibility(View.VISIBLE);
					listview.onLoadMoreComplete();
				}
			} else {
				// On failure, the first-load progress panel, if still visible, turns into a retry
				// prompt; otherwise the no-notice text appears.
				if (progressRelativeLayout.getVisibility() == View.VISIBLE) {
					progressRelativeLayout.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					progressText.setText("请重新刷新...");
					freshBtn.setText("刷新");
					freshBtn.setVisibility(View.VISIBLE);
				} else {
					notice_stop.setVisibility(View.VISIBLE);
				}
				listview.onLoadMoreComplete();
			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			// Closes the loading footer so the list can ask for more again.
			listview.onLoadMoreComplete();
		}
	}

	/**
	 * Refetches rows 1 through (totlesize+1)*pageSize and replaces the list; with totlesize 2 that
	 * is rows "1" to "30", after which totlesize is 3, so the next load-more starts at row 31.
	 */
	private class PullToRefreshDataTask extends AsyncTask<Object, Void, Void> {
		private Integer num;
		private final int seq = areaSeq;
		PowerFailMessage powerFailMessage = new PowerFailMessage();
		List<getPowerFailMessage> sitelistMessage = null;

		@Override
		protected Void doInBackground(Object... params) {
			if (!this.isCancelled()) {
				num = (Integer) params[0];
				powerFailMessage = RestService.getPowerFailMessage(String.valueOf(num), String.valueOf(1),
						String.valueOf(totlesize * pageSize + pageSize));
				if (seq != areaSeq) {
					return null;
				}
				if (powerFailMessage != null) {
					sitelistMessage = powerFailMessage.getGetPowerFailMessage();
					isCanLoadTag = powerFailMessage.getIsNext();
					totlesize += 1;
				} else {
					sitelistMessage = null;
					isCanLoadTag = 0;
				}
				listview.setNextPage(isCanLoadTag);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// A stale refresh still closes the pull-down header so the list does not stay stuck
			// refreshing.
			if (seq != areaSeq) {
				listview.onRefreshComplete();
				return;
			}
			if (powerFailMessage != null) {
				progressRelativeLayout.setVisibility(View.GONE);
				// Both lists and the application's copy are cleared before the rows are rebuilt,
				// so the refreshed data replaces the old rows instead of being added to them.
				getPowerList.clear();
				if (application.getMapPowerList() != null) {
					application.getMapPowerList().clear();
				}
				listitem.clear();
				if (sitelistMessage != null) {
					for (getPowerFailMessage obj : sitelistMessage) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("title", obj.getPowerTitle());
						String time = obj.getStartTime() + "-" + obj.getEndTime();
						map.put("cuttime", time);
						map.put("cutcontent", obj.getPowerArea());
						listitem.add(map);
						getPowerList.add(obj);
					}
					application.setMapPowerList(getPowerList);
					adapter.setItems(listitem);
					adapter.notifyDataSetChanged();
					// Rebinding the adapter resets the list view onto the rebuilt rows.
					listview.setAdapter(adapter);
					listview.onRefreshComplete();
					listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							Intent intent = new Intent(NoticeNewActivity.this, NoticeDetailedActivity.class);
							intent.putParcelableArrayListExtra("key", (ArrayList<? extends Parcelable>) getPowerList);
							intent.putExtra("position", (position - 1));
							startActivity(intent);
						}
					});
				} else {
					notice_stop.setVisibility(View.VISIBLE);
					listview.onRefreshComplete();
				}
			} else {
				if (progressRelativeLayout.getVisibility() == View.VISIBLE) {
					progressRelativeLayout.setVisibility(View.VISIBLE);
					progressbar.setVisibility(View.INVISIBLE);
					progressText.setText("请重新刷新...");
					freshBtn.setText("刷新");
					freshBtn.setVisibility(View.VISIBLE);
					listview.onRefreshComplete();
				} else {
					notice_stop.setVisibility(View.VISIBLE);
					listview.onRefreshComplete();
				}

			}

			super.onPostExecute(result);
		}

		@Override
		protected void onCancelled() {
			listview.onLoadMoreComplete();
		}
	}
}
