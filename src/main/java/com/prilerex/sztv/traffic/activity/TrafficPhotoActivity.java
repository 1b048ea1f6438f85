/*
 * Shows a swipeable gallery of images with a "current/total" counter in the title bar. The image
 * URL list and the starting position come from the launching Intent. onCreate reads those extras,
 * wires the title-bar buttons, then builds the gallery, and closes the page at once if the list is
 * missing or the index is past its end. The save button runs FileUtil.copyFile on a worker thread
 * and posts the integer result to mHandler, which turns it into a toast on the handler's thread.
 * Page views are reported to MobclickAgent on resume and pause.
 */
package com.prilerex.sztv.traffic.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DiclosureImageDetailAdapter;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MatrixGallery;

import java.util.ArrayList;
import java.util.List;

/**
 * @功能 先版图片显示页面
 */
public class TrafficPhotoActivity extends BaseActivity{
	
	/** 带有key的bundle传递图片地址 */
	public static final String Bundle_PICTURE_KEY = "DisclosurePhotoActivity.bundle_picture_key";

	/** 带有key的bundle传递图片位置 */
	public static final String BUDLE_PICTURE_INDEX = "DisclosurePhotoActivity.bundle_index_key";
	
	/** 保存 */
	private Button mSave;
	
	/** 返回 */
	private Button mBack;
	
	/** 标题 */
	private TextView mTitle;
	
	/** 图片地址集合 */
	private List<String> mUrls;
	
	/** 现在图片位置 */
	private int mIndex;
	
	/** 图片显示空间 */
	private MatrixGallery mMatrixGallery;
	
	private String titleString;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclosure_picture);
		
		Intent intent = getIntent();
		// The extra is cast to a list of URL strings; a null result here is caught later in
		// initBody.
		mUrls = (ArrayList<String>) intent.getSerializableExtra(Bundle_PICTURE_KEY);
		// Defaults to the first image when no index was passed.
		mIndex = intent.getIntExtra(BUDLE_PICTURE_INDEX, 0);

		initTitleBar();
		
		initBody();
	}
	
	/**
	 * 加载TitleBar
	 */
	private void initTitleBar() {
		mSave = (Button) findViewById(R.id.disclosure_picture_detail_top_all_image);
		mBack = (Button) findViewById(R.id.disclosure_picture_detail_top_back);
		mTitle = (TextView) findViewById(R.id.disclosure_picture_detail_top_title);
		
		mBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// With no URLs there is no selected item to save, so the click does nothing.
				if(mUrls.size()==0)
					return;
				
				DialogHelper.showToast(TrafficPhotoActivity.this, "正在下载……");

				new Thread(){
					@Override
					public void run() {

						Message msg = new Message();
						msg.what = DOWNLOAD_IMAGE;
						// The file name is the hash of the currently selected URL plus ".png", so
						// the same URL always gives the same name; hashCode can be negative,
						// giving names such as "-123.png". The returned code is decoded in
						// mHandler.
						msg.arg1 = FileUtil.copyFile((mUrls.get(mMatrixGallery.getSelectedItemPosition())).hashCode() + ".png");
						// Toasts are shown from the handler rather than this worker thread, so the
						// result is handed over as a message.
						mHandler.sendMessage(msg);
					}
				}.start();
			}
		});
	}
	
	/** 下载图片 */
	private final int DOWNLOAD_IMAGE = 1;

	/** 处理消息 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD_IMAGE: {//下载图片
				// Copy result codes: 0 failed, 1 saved, 2 file already exists, 3 no SD card; any
				// other value shows nothing.
				int show = msg.arg1;
				switch (show){
				case 0:
					StaticMethod.showToast(TrafficPhotoActivity.this, "下载失败");
					break;
				case 1:
					StaticMethod.showToast(TrafficPhotoActivity.this, "下载成功");
					break;
				case 2:
					StaticMethod.showToast(TrafficPhotoActivity.this, "文件已存在");
					break;
				case 3:
					StaticMethod.showToast(TrafficPhotoActivity.this, "请插入SD卡");
					break;
				}
			}
			default:
				break;
			}
		}
	};
	
	@Override
	public void finish() {
		super.finish();
		// Runs after super.finish so the back-style animation replaces the default exit
		// transition, including when initBody closes the page early.
		overridePendingTransition(R.anim.back_in, R.anim.back_out);
	}
	
	/**
	 * 加载Body
	 */
	private void initBody() {
		// Guards both the gallery and the save button, which index mUrls without further checks.
		if(mUrls == null || mUrls.size() == 0 || mIndex >= mUrls.size()){
			DialogHelper.showToast(this, "图片地址解析错误，请退出后重试");
			finish();
			return;
		}
	
		mMatrixGallery = (MatrixGallery) findViewById(R.id.disclosure_gallery);
		DiclosureImageDetailAdapter adapter = new DiclosureImageDetailAdapter(this, mUrls);
		mMatrixGallery.setAdapter(adapter);
		
		mMatrixGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The counter is 1-based: position 2 in a list of 7 shows "3/7".
				titleString = (position + 1) + "/" + mUrls.size();
				mTitle.setText(titleString);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		mMatrixGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
		
		// Jumps to the image the caller asked for.
		mMatrixGallery.setSelection(mIndex);
		
	}
	
	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	

}
