/*
 * Base screen that wraps a subclass layout in a shared title bar and offers login, network and
 * phone-number checks. setInitLayout inflates base_activity and puts the subclass layout into its
 * content area. The title, back-button visibility, transparency and back listener can be set
 * earlier; they are kept in fields and applied at that point. The right-button setters do nothing
 * until the bar exists. On each resume, a bottom no-network banner is shown or hidden for
 * subclasses that opted in.
 */
package com.prilerex.sztv.common;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;

/**
 * 带标题栏的基类：标题栏（返回、标题、右按钮）加内容区。
 * 子类也可以直接 setContentView 使用自己的布局，此时标题栏相关方法不起作用。
 */
public class BaseActivity extends Activity {

	/**
	 * Display width in pixels, filled in onCreate, so subclasses can read it only after
	 * super.onCreate.
	 */
	protected int screenwidth;

	private View mTitleBar;
	private Button mBackBtn;
	private Button mRightBtn;
	private TextView mTitleView;
	/**
	 * Opt-in for the no-network banner; off by default.
	 */
	private boolean isNeedNotNetPic = false;
	/**
	 * The banner is built the first time it is needed and reused afterwards.
	 */
	private TextView mNoNetView;
	// setInitLayout 之前设置的标题栏，布局出来时补上
	private String mTitle;
	/**
	 * Remembered so that calling setSecondLayout before setInitLayout still shows the back button.
	 */
	private boolean isSecond;
	/**
	 * Remembered so that a transparent bar requested before setInitLayout is applied there.
	 */
	private boolean isTransparent;
	/**
	 * Replacement for finish on the back button, held until the bar is built.
	 */
	private View.OnClickListener mBackListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenwidth = metric.widthPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Network is checked only here, so a connection lost while the screen is visible shows no
		// banner until the next resume.
		showNotNetPic();
	}

	/** 一级页面：标题栏（无返回按钮）加内容布局 */
	public void setInitLayout(int layoutResID) {
		// The base layout replaces any existing content, and the subclass layout is inflated into
		// base_content and attached at once.
		super.setContentView(R.layout.base_activity);
		mTitleBar = findViewById(R.id.base_title_bar);
		mBackBtn = (Button) findViewById(R.id.base_back_btn);
		mRightBtn = (Button) findViewById(R.id.base_right_btn);
		mTitleView = (TextView) findViewById(R.id.base_title);
		// The default back action finishes the activity; it is swapped below when
		// setBackClickListener ran first.
		mBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ViewGroup content = (ViewGroup) findViewById(R.id.base_content);
		getLayoutInflater().inflate(layoutResID, content, true);
		mTitleView.setText(mTitle);
		// First-level screens hide the back button unless setSecondLayout already ran.
		mBackBtn.setVisibility(isSecond ? View.VISIBLE : View.GONE);
		if (isTransparent) {
			setTransparentTitleBar();
		}
		if (mBackListener != null) {
			mBackBtn.setOnClickListener(mBackListener);
		}
	}

	/** 二级页面：带返回按钮 */
	public void setInitSecondLayout(int layoutResID) {
		setInitLayout(layoutResID);
		setSecondLayout();
	}

	public void setSecondLayout() {
		isSecond = true;
		if (mBackBtn != null) {
			mBackBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Before the bar exists, the title is kept for setInitLayout and also passed to the platform
	 * title.
	 */
	public void setTitle(String title) {
		mTitle = title;
		if (mTitleView != null) {
			mTitleView.setText(title);
		} else {
			super.setTitle(title);
		}
	}

	/**
	 * This and the other right-button setters do nothing before setInitLayout, or when a subclass
	 * uses its own layout.
	 */
	public void setRightBtn(String text) {
		if (mRightBtn != null) {
			mRightBtn.setText(text);
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setRightBtnBackground(int resid) {
		if (mRightBtn != null) {
			mRightBtn.setBackgroundResource(resid);
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	public void setRightBtnColor(int color) {
		if (mRightBtn != null) {
			mRightBtn.setTextColor(color);
		}
	}

	public void setRightClickListener(View.OnClickListener listener) {
		if (mRightBtn != null) {
			mRightBtn.setOnClickListener(listener);
		}
	}

	public void setRightVisible() {
		if (mRightBtn != null) {
			mRightBtn.setVisibility(View.VISIBLE);
		}
	}

	/** 替换返回按钮默认的 finish() */
	public void setBackClickListener(View.OnClickListener listener) {
		mBackListener = listener;
		if (mBackBtn != null) {
			mBackBtn.setOnClickListener(listener);
		}
	}

	/**
	 * INVISIBLE keeps the button's space, unlike the GONE used on first-level screens.
	 */
	public void setBackBtnInVisible() {
		if (mBackBtn != null) {
			mBackBtn.setVisibility(View.INVISIBLE);
		}
	}

	public void setTransparentTitleBar() {
		isTransparent = true;
		if (mTitleBar != null) {
			mTitleBar.setBackgroundColor(Color.TRANSPARENT);
		}
	}

	public void setTitleBarBackground(int resid) {
		if (mTitleBar != null) {
			mTitleBar.setBackgroundResource(resid);
		}
	}

	public void setTitleTextColor(int color) {
		if (mTitleView != null) {
			mTitleView.setTextColor(color);
		}
	}

	public Button getmBackBtn() {
		return mBackBtn;
	}

	public Button getmRightBtn() {
		return mRightBtn;
	}

	/** 未登录时提示登录并返回 false */
	protected boolean isLogin() {
		// A userId of 0 means nobody is logged in. The dialog gets two listeners: the first does
		// nothing and the second opens LoginActivity. false is returned at once, without waiting
		// for the choice.
		if (Constant.userId == 0) {
			DialogHelper.showAlert(this, "您还没有登录，请登录后继续",
					new DialogInterface.OnClickListener[] {
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							},
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
									startActivity(intent);
								}
							} });
			return false;
		}
		return true;
	}

	public boolean isNetworkAvailable() {
		ConnectivityManager connectivity = (ConnectivityManager) getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// With no active network this is null, which counts as offline.
		return info != null && info.isConnected();
	}

	public boolean isMobileNO(String mobiles) {
		// Needs 11 digits, a leading 1 and a second digit from 3 to 9: "13812345678" passes, while
		// "12812345678" and null fail.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/** 设置后，无网络时（onResume 检查）在页面底部显示无网络提示 */
	public void setIsNeedNotNetPic(boolean isNeed) {
		isNeedNotNetPic = isNeed;
	}

	private void showNotNetPic() {
		// The banner is shown only when the screen opted in and there is no network.
		boolean show = isNeedNotNetPic && !isNetworkAvailable();
		if (show && mNoNetView == null) {
			FrameLayout content = (FrameLayout) findViewById(android.R.id.content);
			mNoNetView = new TextView(this);
			mNoNetView.setText("网络不可用，请检查网络设置");
			mNoNetView.setGravity(Gravity.CENTER);
			mNoNetView.setTextColor(getResources().getColor(R.color.base_no_net_text));
			mNoNetView.setBackgroundColor(getResources().getColor(R.color.base_no_net_bg));
			mNoNetView.setPadding(0, 20, 0, 20);
			// Added to android.R.id.content at the bottom, so it lies over the page instead of
			// pushing it up.
			content.addView(mNoNetView, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		}
		if (mNoNetView != null) {
			// Once created, each resume only toggles the banner's visibility.
			mNoNetView.setVisibility(show ? View.VISIBLE : View.GONE);
		}
	}
}
