/*
 * Shows a road-traffic search screen that lists the user's favorite roads and recommended roads
 * and searches roads by a typed or spoken keyword. On creation GetTask loads both road sets in the
 * background, caches them in favoriteList and recommendList, and flattens them into list, with a
 * header row of type 3 before favorite rows (type 2) and recommended rows (type 1), for
 * SearchAdapter. Typing switches the right button between closing the screen and searching; a
 * search runs GetSearchTask with the current key and swaps in an adapter over its own result list.
 * Voice input uses a popup with a press-and-hold button, and recognizer results collected in
 * voiceBuffer are written into the search box. onActivityResult applies a favorite change from the
 * returned intent to favoriteList and rebuilds list from both caches.
 */
package com.prilerex.sztv.traffic.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.iflytek.cloud.speech.RecognizerListener;
import com.iflytek.cloud.speech.RecognizerResult;
import com.iflytek.cloud.speech.SpeechError;
import com.iflytek.cloud.speech.SpeechRecognizer;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.adapter.SearchAdapter;
import com.prilerex.sztv.traffic.http.RestService;
import com.prilerex.sztv.traffic.model.RecommendStreetModel;
import com.prilerex.sztv.traffic.model.RecommendStreetModel.RecommendStreetItem;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.IflyJsonParser;
import com.prilerex.sztv.util.LogUtill;

import java.util.ArrayList;
import java.util.List;

/**
 * 交通道路搜索界面
 * 
 */
public class TrafficSearchActivity extends Activity implements OnClickListener {
	private Context mContext;
	/**
	 * Request code that onActivityResult must see, together with RESULT_OK, before it applies a
	 * favorite change from the returned intent.
	 */
	public static final int RESULT_TYPE_FAVORITE = 1001;

	/**
	 * 返回按钮
	 */
	private Button cancelBtn;
	/**
	 * 语音按钮
	 */
	private Button voiceBtn;
	/**
	 * 搜索框
	 */
	private EditText searchEdt;
	/**
	 * 搜索关键字
	 */
	private String key = "";
	/**
	 * 显示结果列表
	 */
	private ListView listView;
	/**
	 * 自定义listView适配器
	 */
	private SearchAdapter adapter;
	/**
	 * 自定义listView数据
	 */
	private List<RecommendStreetItem> list = new ArrayList<RecommendStreetItem>();
	/**
	 * 右侧按钮是否执行搜索
	 */
	private boolean isSearch = false;

	/**
	 * Wires the views and listeners, then starts GetTask, which runs asynchronously, and then
	 * creates the speech recognizer.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_search_activity);
		mContext = this;
		voiceBtn = (Button) findViewById(R.id.left_btn);
		voiceBtn.setOnClickListener(this);
		cancelBtn = (Button) findViewById(R.id.right_btn);
		cancelBtn.setOnClickListener(this);
		searchEdt = (EditText) findViewById(R.id.traffic_voice_search_edt);
		listView = (ListView) findViewById(R.id.listView);
		searchEdt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
				// Only the keyboard's search action starts a search; returning false leaves the
				// editor's default handling in place.
				if (i == EditorInfo.IME_ACTION_SEARCH) { // 输入法搜索键
					cancelBtn.setText("取消");
					isSearch = false;
					new GetSearchTask(mContext).execute();
				}
				return false;
			}
		});
		searchEdt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The trimmed text is stored on every change, so a later GetSearchTask searches
				// whatever the box holds when it runs.
				key = searchEdt.getText().toString().trim();
				if (key == null || "".equals(key)) {
					cancelBtn.setText("取消");
					isSearch = false;
					// 刷新后道路界面
					adapter = new SearchAdapter(mContext, list, R.layout.traffic_search_item);
					listView.setAdapter(adapter);
				} else {
					// Any non-empty text turns the right button into a search trigger that onClick
					// checks through isSearch.
					cancelBtn.setText("搜索");
					isSearch = true;
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		new GetTask(mContext).execute();
		// 初始化语音听写
		initIatRecognizer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStop() {
		// Cancels any running dictation when the screen is no longer visible.
		if (null != iatRecognizer) {
			// 退出时释放连接
			iatRecognizer.cancel();
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == RESULT_TYPE_FAVORITE && resultCode == RESULT_OK) {
			// With RESULT_OK the intent must carry the item and its favorite flag; the item's id
			// is compared against the cached favorites.
			boolean isFavorite = data.getBooleanExtra("isFavorite", false);
			RecommendStreetItem model = (RecommendStreetItem) data.getSerializableExtra("RecommendStreetItem");
			boolean isDone = false;
			// A matching id that is still a favorite changes nothing; a match that is no longer a
			// favorite is removed, and the break right after the removal ends the iteration over
			// the list that was just changed.
			for (RecommendStreetItem item : favoriteList) {
				if (model.getId().equals(item.getId())) {
					if (isFavorite) {
						isDone = true;
						break;
					} else {
						isDone = true;
						favoriteList.remove(item);
						break;
					}
				}
			}
			// An item whose id was not matched is appended when it became a favorite.
			if (!isDone && isFavorite) {
				favoriteList.add(model);
			}

			// Rebuilds the display from both caches; for example two favorites and three
			// recommendations give seven rows: header, two type-2 rows, header, three type-1 rows.
			list.clear();

			if (favoriteList != null && favoriteList.size() > 0) {
				RecommendStreetModel bigMode = new RecommendStreetModel();
				RecommendStreetItem bigModel = bigMode.new RecommendStreetItem();
				bigModel.setType(3);
				bigModel.setName("收藏道路");
				list.add(bigModel);
				for (RecommendStreetItem item : favoriteList) {
					item.setType(2);
					list.add(item);
				}
			}
			if (recommendList != null && recommendList.size() > 0) {
				RecommendStreetModel bigMode = new RecommendStreetModel();
				RecommendStreetItem bigModel = bigMode.new RecommendStreetItem();
				bigModel.setType(3);
				bigModel.setName("推荐道路");
				list.add(bigModel);
				for (RecommendStreetItem item : recommendList) {
					item.setType(1);
					list.add(item);
				}
			}
			// The refresh reaches the screen only when the current adapter was built over the
			// field list, by GetTask or on emptied text; after a search the adapter shows the
			// search results instead.
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.left_btn:
			showPopWindow(this);
			break;
		case R.id.right_btn:
			// The same button searches when the box has text and closes the screen otherwise; it
			// is reset to "取消" before the task starts.
			if (isSearch) {
				// 搜索
				cancelBtn.setText("取消");
				isSearch = false;
				new GetSearchTask(mContext).execute();
			} else {
				finish();
			}
			break;
		// The popup's background area closes it; the dismiss listener also clears popWin.
		case R.id.traffic_search_voice_void:
			// 关闭弹出框
			if (popWin != null && popWin.isShowing()) {
				popWin.dismiss();
				popWin = null;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the favorite and recommended roads, fills the caches and the field list, and installs
	 * a new adapter over that list.
	 */
	private class GetTask extends AsyncTask<Void, Void, Void> {

		private RecommendStreetModel recommendStreetModel;
		private Context mContext;
		private ProgressDialog progressDialog;
		private RecommendStreetModel favoriteStreetModel;

		public GetTask(Context mContext) {
			super();
			this.mContext = mContext;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is shown only while the activity is not finishing, so it is never
			// attached to a window that is closing.
			if (!((Activity) mContext).isFinishing()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both requests run one after the other on the background thread; either result may be
			// null and is checked in onPostExecute.
			recommendStreetModel = RestService.getRecommendStreet();
			favoriteStreetModel = RestService.getFavoriteStreet(Constant.userId + "");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// UI changes are skipped if the activity is finishing.
			if (!TrafficSearchActivity.this.isFinishing()) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// All three lists are cleared before they are refilled, so running the task again
				// does not duplicate rows.
				list.clear();
				favoriteList.clear();
				recommendList.clear();

				// A section and its header are added only when its response has at least one item.
				if (favoriteStreetModel != null && favoriteStreetModel.getData() != null && favoriteStreetModel.getData().size() > 0) {
					RecommendStreetModel bigMode = new RecommendStreetModel();
					RecommendStreetItem bigModel = bigMode.new RecommendStreetItem();
					bigModel.setType(3);
					bigModel.setName("收藏道路");
					list.add(bigModel);
					for (RecommendStreetItem item : favoriteStreetModel.getData()) {
						favoriteList.add(item);
						item.setType(2);
						list.add(item);
					}
				}
				if (recommendStreetModel != null && recommendStreetModel.getData() != null && recommendStreetModel.getData().size() > 0) {
					RecommendStreetModel bigMode = new RecommendStreetModel();
					RecommendStreetItem bigModel = bigMode.new RecommendStreetItem();
					bigModel.setType(3);
					bigModel.setName("推荐道路");
					list.add(bigModel);
					for (RecommendStreetItem item : recommendStreetModel.getData()) {
						recommendList.add(item);
						item.setType(1);
						list.add(item);
					}
				}
				adapter = new SearchAdapter(mContext, list, R.layout.traffic_search_item);
				listView.setAdapter(adapter);
			}
		}
	}

	/**
	 * Searches roads by key and shows a "搜索结果" header followed by the matches, all typed 1, in a
	 * fresh list.
	 */
	private class GetSearchTask extends AsyncTask<Void, Void, Void> {

		private RecommendStreetModel recommendStreetModel;
		private Context mContext;
		private ProgressDialog progressDialog;

		public GetSearchTask(Context mContext) {
			super();
			this.mContext = mContext;
			progressDialog = new ProgressDialog(mContext);
			progressDialog.setTitle("");
			progressDialog.setMessage("加载中");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(false);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (!((Activity) mContext).isFinishing()) {
				if (!progressDialog.isShowing()) {
					progressDialog.show();
				}
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			// key is read when the background work runs, so text typed after the task starts can
			// still be included.
			recommendStreetModel = RestService.getSearch(key);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if (!TrafficSearchActivity.this.isFinishing()) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				// Only an error code of "0" counts as success; any other code or a null response
				// shows a retry toast and keeps the current list.
				if (recommendStreetModel != null && recommendStreetModel.getErrorCode().equals("0")) {
					// This local list hides the field of the same name, so the cached favorite and
					// recommended rows are not touched.
					List<RecommendStreetItem> list = new ArrayList<RecommendStreetItem>();
					if (recommendStreetModel.getData() != null && recommendStreetModel.getData().size() > 0) {

						RecommendStreetModel bigMode = new RecommendStreetModel();
						RecommendStreetItem bigModel = bigMode.new RecommendStreetItem();
						bigModel.setType(3);
						bigModel.setName("搜索结果");
						list.add(bigModel);

						for (RecommendStreetItem item : recommendStreetModel.getData()) {
							item.setType(1);
							list.add(item);

						}
					} else {
						// With no matches the adapter below is set on an empty list, so the screen
						// shows no rows along with the toast.
						Toast.makeText(mContext, "暂无此街道路况信息!", Toast.LENGTH_SHORT).show();
					}
					adapter = new SearchAdapter(mContext, list, R.layout.traffic_search_item);
					listView.setAdapter(adapter);
					// Focus returns to the box, but the soft keyboard is hidden so the results are
					// visible.
					searchEdt.requestFocus();
					// 输入法一直显示解决方法
					InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(searchEdt.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				} else {
					Toast.makeText(mContext, "加载失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * 语音听写popwindow
	 */
	private PopupWindow popWin;
	/**
	 * 语音听写 对象
	 */
	private SpeechRecognizer iatRecognizer;
	/**
	 * Text collected from the result callbacks of the current dictation session.
	 */
	private final StringBuilder voiceBuffer = new StringBuilder();
	/**
	 * 听写监听器。
	 */
	private RecognizerListener recognizerListener = new RecognizerListener() {
		/**
		 * 听写结果回调接口
		 */
		@Override
		public void onResult(RecognizerResult results, boolean isLast) {
			// Dictation can deliver several result callbacks per session; each parsed piece loses
			// its full-width commas and periods and is appended to voiceBuffer.
			LogUtill.i("recognizerListener onResult isLast:" + isLast);
			String voiceStr = IflyJsonParser.parseIatResult(results.getResultString());
			// 去除逗号和句号
			voiceStr = voiceStr.replace("，", "").replace("。", "");
			LogUtill.i("recognizerListener onResult voiceStr:" + voiceStr);
			voiceBuffer.append(voiceStr);
			// 当语音识别结束的时候进行的操作
			if (isLast) {
				// On the last piece the collected text moves into the search box and the buffer is
				// cleared; setText fires the text watcher, so non-empty text arms the search
				// button.
				if (iatRecognizer.isListening()) {
					// 停止识别
					iatRecognizer.stopListening();
				}
				String text = voiceBuffer.toString();
				voiceBuffer.setLength(0);
				searchEdt.setText(text);
				searchEdt.setSelection(text.length());
			}
		}

		/**
		 * 会话发生错误回调接口
		 */
		@Override
		public void onError(SpeechError err) {
			LogUtill.i("recognizerListener onError");
			// Any recognizer error is shown as the no-speech tip and listening is stopped.
			showTip("你好像没有说话哦！");
			if (iatRecognizer.isListening()) {
				iatRecognizer.stopListening();
			}
		}

		/**
		 * 结束录音
		 */
		@Override
		public void onEndOfSpeech() {
			LogUtill.i("recognizerListener onEndOfSpeech");
		}

		/**
		 * 开始录音
		 */
		@Override
		public void onBeginOfSpeech() {
			LogUtill.i("recognizerListener onBeginOfSpeech");
		}

		@Override
		public void onVolumeChanged(int volume) {
			LogUtill.i("recognizerListener onVolumeChanged");
		}

		@Override
		public void onEvent(int eventType, int arg1, int arg2, String msg) {
			LogUtill.i("recognizerListener onEvent");
		}

	};

	/**
	 * Builds a full-screen, focusable popup from the dictation layout and shows it centered over
	 * the window; dismissing it sets popWin back to null.
	 */
	@SuppressLint("InflateParams")
	private void showPopWindow(Context context) {
		View view = getLayoutInflater()
				.inflate(R.layout.traffic_search_audio_layout, null);
		// 初始化控件
		initPopView(view);

		popWin = new PopupWindow(view, LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, false);
		// 这些为了点击非PopupWindow区域，PopupWindow会消失的，如果没有下面的
		popWin.setBackgroundDrawable(new ColorDrawable(0));
		popWin.setOutsideTouchable(true);
		popWin.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popWin.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		popWin.setTouchable(true);
		popWin.setFocusable(true);
		popWin.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				popWin = null;
			}
		});
		if (popWin != null) {
			if (!popWin.isShowing()) {
				popWin.showAtLocation(getWindow().getDecorView(),
						Gravity.CENTER, 0, 0);
			}
		}
	}

	/**
	 * Press and hold to dictate: pressing down starts a session and lifting the finger stops it,
	 * and the result arrives through recognizerListener.
	 */
	private OnTouchListener popOnTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent mevent) {
			switch (v.getId()) {
			// 当用户点击语音输出按钮
			case R.id.traffic_search_voice_speek_button:
				// 得到手势点击的动作
				int action = mevent.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					// The recognizer is created again if it is missing before a session starts.
					if (iatRecognizer == null) {
						// 初始化语音听写
						initIatRecognizer();
					}
					// The buffer is cleared so text from an earlier session is not placed before
					// the new one.
					voiceBuffer.setLength(0);
					iatRecognizer.startListening(recognizerListener);
					showTip("开始录音");
				} else if (action == MotionEvent.ACTION_UP) {
					if (iatRecognizer.isListening()) {
						// 手指离开停止识别
						iatRecognizer.stopListening();
						showTip("停止录音");
					}
				}
				break;
			}
			// Returning false lets the button handle the touch as usual.
			return false;
		}
	};

	/**
	 * Connects the popup's background area to onClick and the speak button to the press-and-hold
	 * handler.
	 */
	private void initPopView(View view) {
		View popVoidView = view.findViewById(R.id.traffic_search_voice_void);
		popVoidView.setOnClickListener(this);
		ImageButton meVoicebtn = (ImageButton) view.findViewById(R.id.traffic_search_voice_speek_button);
		meVoicebtn.setOnTouchListener(popOnTouchListener);
	}

	/**
	 * 初始化语音听写的方法
	 */
	private void initIatRecognizer() {
		// 使用SpeechRecognizer对象，可根据回调消息自定义界面；
		iatRecognizer = SpeechRecognizer.createRecognizer(this);

		// Both values are fixed here, so dictation always uses the "iat" domain and a sample rate
		// of 16000.
		String engine = "iat";
		String sampleRate = "rate16k";
		iatRecognizer.setParameter("cloud_grammar", null);
		iatRecognizer.setParameter("domain", engine);
		if ("rate8k".equals(sampleRate)) {
			iatRecognizer.setParameter("sample_rate", "8000");
		} else {
			iatRecognizer.setParameter("sample_rate", "16000");
		}
	}

	/**
	 * 用Toast显示提示信息
	 */
	private void showTip(final String str) {
		// Null or empty messages show no toast.
		if (!TextUtils.isEmpty(str)) {
			Toast mToast = Toast.makeText(this, str, Toast.LENGTH_SHORT);
			mToast.show();
		}
	}

	/**
	 * Cached favorite and recommended rows filled by GetTask; favoriteList is also edited by
	 * onActivityResult, and both are used to rebuild list.
	 */
	private ArrayList<RecommendStreetItem> favoriteList = new ArrayList<RecommendStreetItem>();
	private ArrayList<RecommendStreetItem> recommendList = new ArrayList<RecommendStreetItem>();

}
