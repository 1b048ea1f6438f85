/*
 * Shows one top comment on a disclosure item in a list header, loads its replies page by page
 * beneath it, and posts new replies. onCreate reads the top comment and the disclosure model from
 * the intent, then initBody builds the header and list and loads page 1. getComment raises
 * mPageNum and runs a CommetTask, which appends results to mLists. Pull-to-refresh and a
 * successful post reset mPageNum to 0 so the list is cleared and reloaded. Tapping a row, or a
 * message 0 sent by the adapter through the handler, calls replay, which sets mFuid for the next
 * submitTask.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DisclosureCommentAdapter;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisclosureComment;
import com.prilerex.sztv.disclosure.model.DisclosureComments;
import com.prilerex.sztv.disclosure.model.DisclosureModel;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshBaseView;
import com.prilerex.sztv.util.widget.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

import org.json.JSONObject;

/**
 * 评论列表
 */
public class DisclosureCommentActivity extends BaseActivity {

	/**
	 * Intent key for the Serializable top comment; its id is the parent for both fetching and
	 * posting replies.
	 */
	public static final String BUNDLE_COMMENT = "DisclosureCommentActivity_bundle_comment";// 顶贴

	/**
	 * This key and the next are the bundle keys in the handler's message 0: the name and the id of
	 * the user to reply to.
	 */
	public static final String BUNDLE_ADAPTER_KEY = "DisclosureCommentActivity_bundle_username";// 回复顶贴数据

	public static final String BUNDLE_ADAPTER_ID_KEY = "DisclosureCommentActivity_bundle_userid";// 回复顶贴数据

	private DisclosureModel mModel;// 爆料数据

	private Context mContext;

	private ImageView mSubmit;// 提交

	private EditText mComment;// 输入框

	private PullToRefreshListView mRefreshList;// 下拉列表

	private ListView mListView;// 列表

	private ArrayList<DisclosureComment.Comment> mLists;// 列表数据

	private DisclosureCommentAdapter mAdapter;// 列表适配器
	
	private DisclosureComment.Comment mTopComment;// 爆料顶贴

	private DisclosureComments mComments;// 评论数据
	
	private InputMethodManager imm;// 软键盘

	private String mBaoliaoId;// 爆料ID

	/**
	 * Set by replay and sent with addComment; null until a user is picked and again after a
	 * successful post.
	 */
	private String mFuid;// 回复用户ID

	private TextView mReplayNum;// 评论总数
	
	// 网络图片
	private FinalBitmap fb;
	
	/**
	 * Written in onScroll when the last row is visible and read when the scroll state changes.
	 */
	private boolean isRefreshFoot;// 是否在底部

	/**
	 * Last page requested; 0 means none yet, because getComment increments before each request.
	 */
	private int mPageNum;// 翻页数据

	/**
	 * The adapter receives this handler; only what == 0 is handled, and other messages are
	 * ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 回复用户
				Bundle mBundle = msg.getData();
				replay(mBundle.getString(BUNDLE_ADAPTER_KEY),mBundle.getString(BUNDLE_ADAPTER_ID_KEY));
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = DisclosureCommentActivity.this;

		mTopComment = (DisclosureComment.Comment) getIntent().getSerializableExtra(BUNDLE_COMMENT);
		// Read under a literal key; it must be present, since getId is called on it right away.
		mModel = (DisclosureModel) getIntent().getSerializableExtra("DisclosureDetailActivity.BUNDLE_DISCLOSURE_MODEL");
		
		mBaoliaoId = mModel.getId();

		fb = FinalBitmap.create(mContext);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
		
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		
		initConponent();
	}
	
	private void initConponent() {
		initTitleBar();
		initBody();
	}

	private void initTitleBar() {
		setTitle("爆料评论");
	}

	private void initBody() {
		setInitSecondLayout(R.layout.disclosure_list_comment);

		mSubmit = (ImageView) findViewById(R.id.disclosure_comment_submit);
		mComment = (EditText) findViewById(R.id.disclosure_comment_edit);
		mRefreshList = (PullToRefreshListView) findViewById(R.id.disclosure_detail_list);

		// On any focus change, gaining or losing, this resets the hint and toggles the soft
		// keyboard.
		mComment.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				mComment.setHint("在此输入");
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
		
		mRefreshList.setOnRefreshListener(new PullToRefreshBaseView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Reset to 0 so that getComment moves to page 1, which clears the list before
				// loading.
				mPageNum = 0;
				getComment();
			}
		});
		
		mSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When isLogin() is false, this listener itself does nothing further.
				if (isLogin()) {
					String mSubmitContent = mComment.getText().toString().trim();
					if (TextUtils.isEmpty(mSubmitContent)) {
						DialogHelper.showToast(mContext, "评论不能为空");
					} else if (mSubmitContent.length() > 135) {
						DialogHelper.showToast(mContext, "评论不能超过140个字符");
					} else {
						submitTask(mSubmitContent);// 提交评论
					}
				}
			}
		});
		
		mListView = mRefreshList.getRefreshableView();
		LinearLayout header = (LinearLayout) LayoutInflater.from(DisclosureCommentActivity.this).
				inflate(R.layout.disclosure_list_comment_header,null);
		((TextView)header.findViewById(R.id.comment_header_title)).setText(mModel.getTitle());
		((TextView)header.findViewById(R.id.comment_header_comment)).setText(mTopComment.getMessage());
		
		
		mReplayNum=((TextView)header.findViewById(R.id.comment_header_commentsize));
		// Starts from the top comment's reply count and is raised by one locally after each
		// successful post.
		mReplayNum.setText(mTopComment.getReplyed_num());
		
		
		((TextView)header.findViewById(R.id.comment_header_name)).setText(mTopComment.getUname());
		((TextView)header.findViewById(R.id.comment_header_time)).setText(TimeUtil.getLastTime(mTopComment.getDateline()));

		fb.display((CircularImage) header.findViewById(R.id.detail_item_usericon), mTopComment.getAvatar());
		// The header is added before setAdapter, which older ListView versions require; it takes
		// list position 0.
		mListView.addHeaderView(header);
		
		mLists = new ArrayList<DisclosureComment.Comment>();
		mAdapter = new DisclosureCommentAdapter(DisclosureCommentActivity.this,mLists,handler);
		mListView.setAdapter(mAdapter);
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					// Loads more only when every page so far came back full. For example, 30 rows
					// with mPageNum 2 gives 30 % 15 == 0 and 30 / 15 == 2, so page 3 loads; 37
					// rows fails the check, so loading stops.
					if (isRefreshFoot && mLists.size() % 15 == 0 && mLists.size() / 15 == mPageNum) {
						getComment();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row, header included in the count, is on screen.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					isRefreshFoot = true;
				} else {
					isRefreshFoot = false;
				}
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 第0项为头部视图
				if (position > 0) {
					// Position 1 is mLists index 0, because the header is position 0.
					replay(mLists.get(position - 1).getUname(), String.valueOf(mLists.get(position - 1).getUid()));
				}
			}
		});
		
		getComment();
	}
	
	/**
	 * Prefills the box with a reply prefix, puts the cursor after it, and shows the keyboard. The
	 * prefix stays part of the submitted text.
	 */
	private void replay(String name,String id) {
		mFuid = id;
		mComment.setText("回复" + name + ":");
		mComment.requestFocus();
		mComment.setSelection(mComment.getText().toString().length());
		imm.showSoftInput(mComment, 0);
	}
	
	private void submitTask(final String content) {
		BaseTask mReplayTask = new BaseTask("数据提交中，请稍后...", mContext) {
			@Override
			public void onStateError(String resString) {
				DialogHelper.showToast(mContext, resString);
			}
			@Override
			public String getData() throws Exception {
				// Returns null when status is 1, otherwise the server's msg text.
				String resString = RestService.addComment(String.valueOf(Constant.userId),mBaoliaoId, "2", 
						content,String.valueOf(mTopComment.getId()), String.valueOf(mTopComment.getId()),mFuid);
				JSONObject resObj = new JSONObject(resString);
				int state = resObj.getInt("status");
				if (state == 1) {
					return null;
				} else {
					String msgStr = resObj.getString("msg");
					return msgStr;
				}
			}
			@Override
			public void doSucess() {
				DialogHelper.showToast(mContext, "回复成功");
				imm.hideSoftInputFromWindow(mComment.getWindowToken(), 0);
				mComment.setText("");
				mFuid = null;
				// The count text must hold only digits, or parseInt throws NumberFormatException.
				int replayNum = Integer.parseInt(mReplayNum.getText().toString().trim());
				replayNum ++;
				mReplayNum.setText(replayNum + "");
				// Reloads from page 1 so the new reply appears.
				mPageNum = 0;
				getComment();
			}
			@Override
			public void doFail() {
			}
		};
		mReplayTask.execute();
	}
	
	
	private void getComment() {
		if (isNetworkAvailable()) {
			mPageNum += 1;
			CommetTask mCommtTask;
			// Page 1 clears the rows and scrolls to the top, with a loading title; later pages
			// load with no title.
			if (mPageNum == 1) {
				mLists.clear();
				mAdapter.notifyDataSetChanged();
				mListView.setSelection(0);
				mCommtTask = new CommetTask(mContext,"数据加载中，请稍后。");
			} else {
				mCommtTask = new CommetTask(mContext);
			}
			mCommtTask.execute();
		}
	}
	
	private class CommetTask extends BaseTask {
		/**
		 * Captures the page number at construction, after getComment has incremented it.
		 */
		private final int page = mPageNum;
		public CommetTask(Context context) {
			super(context);
		}
		public CommetTask(Context context, String title) {
			super(title, context);
		}
		@Override
		public String getData() throws Exception {
			mComments = RestService.getReplayComment(String.valueOf(mTopComment.getId()),String.valueOf(mPageNum));
			return null;
		}
		@Override
		public void onStateError(String resString) {
			mRefreshList.onRefreshComplete();
			// Rolls back only if no newer request has raised mPageNum since this task was created.
			if (mPageNum == page) {
				mPageNum = page - 1;
			}
		}
		@Override
		public void doSucess() {
			mRefreshList.onRefreshComplete();
			// A failed page is given back, so the next scroll asks for it again.
			if ((mComments == null || mComments.getStatus() != 1) && mPageNum == page) {
				mPageNum = page - 1;
			}
			if (mComments != null) {
				if (mComments.getStatus() == 1 && mComments.getData() != null) {
					// More pages are expected only while the server does not report the end.
					mAdapter.setIsNeedMore(mComments.getData().isIsend() ? false : true);
					if (mComments.getData().getList() != null) {
						mLists.addAll(mComments.getData().getList());
					}
					mAdapter.notifyDataSetChanged();
				} else {
					DialogHelper.showToast(mContext, mComments.getMsg());
				}
			}
		}
		@Override
		public void doFail() {
		}
	}
	
	@Override
	protected void onResume() {
		// Reports session start and stop to the MobclickAgent analytics library, here and in
		// onPause.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the back animation when the activity closes.
		overridePendingTransition(R.anim.back_in, R.anim.back_left_out);
	};
}
