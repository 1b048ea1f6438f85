/*
 * Builds the screen for writing a disclosure report: text, up to four pictures and an optional
 * video. It submits the report either as a new one or as an edit of a model passed in the launch
 * intent. onCreate reads that intent, binds the views, then loads the page title and the category
 * tabs in background tasks; picking a tab sets mColumnId and refills the quick-input grid. Each
 * picked picture is decoded into a slot preview by getBitmap and posted on its own thread, and the
 * name the server returns goes into mAleadyUploadUrls, whose values are what submission sends. A
 * video first passes a download-speed probe, then gets a video id from the server, either right
 * before a camera submission (handler message 1) or while HWConvert processes a picked file.
 * Sending checks the login, prefills the phone from the server, and the confirm button validates
 * that phone before posting.
 */
package com.prilerex.sztv.disclosure.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handwin.android.plbapi.HWConvert;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.activity.adapter.DisclosureFastinputAdapter;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.disclosure.http.RestService;
import com.prilerex.sztv.disclosure.model.DisClosureAddColumn;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclosureModel;
import com.prilerex.sztv.news.SyncHorizontalScrollView;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.subway.vote.ImageThreadLoader;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.ImageUtil;
import com.prilerex.sztv.util.SharedprefUtil;
import com.prilerex.sztv.util.SystemUtil;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadDisclosureActivity extends Activity implements
		OnClickListener {
	private static final String TAG = "UploadDisclosureActivity.tag";
	/**
	 * Connect timeout in milliseconds, used only for the speed-probe download in downloadFile.
	 */
	private static final int CONNECT_TIMEOUT = 3000;
	/**
	 * Chunk size in bytes that writeToFile copies the probe download in.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Name of the probe file written under the SZTV folder of external storage and deleted after
	 * timing.
	 */
	private static final String FILE_NAME = "text";
	/**
	 * Request code for DisclosureVideoActivity; an OK result from it closes this screen as a
	 * finished report.
	 */
	private static final int GET_VEDIO = 4;
	/**
	 * Also used as the dialog id that onCreateDialog maps to the picture-source chooser.
	 */
	private static final int GET_IMAGE_FROM_CAMERA = 1;
	private static final int GET_IMAGE_FROM_FILE = 2;
	/**
	 * Request code for a video picked from the gallery; the video-source dialog itself is shown
	 * with the literal id 2.
	 */
	private static final int GET_VEDIO_FROM_FILE = 3;
	public static final String BUNLDE_CONETXT = "UploadDisclosureActivity.content";
	public static final String BUNDLE_IMAGE = "UploadDisclosureActivity.image";
	/**
	 * Longest side, in pixels, that getBitmap aims for when it chooses the sample size for a
	 * preview.
	 */
	private static final int IMAGE_SIZE = 720;
	private Button mBackBtn;
	private Button mRightBtn;
	private TextView mTitle;

	private SyncHorizontalScrollView mhsv;
	private RelativeLayout rl_scroll;
	private ImageView iv_cursor;
	private ImageView main_iv_left;
	private ImageView main_iv_right;
	private RadioGroup tab_upload;
	private GridView gv_fastinput;
	private EditText minfo;
	private Button bt_bytext;
	private Button bt_byimage;
	private Button bt_byvideo;
	private LinearLayout mImageLayout;
	private Dialog mDialog;
	private EditText et_userphone;
	private Button sendCancel;
	private Button sendOk;
	/**
	 * A quarter of the screen width, so four category tabs fill one screen; the tab buttons and
	 * the cursor image both use it.
	 */
	private int cursorWidth;
	/**
	 * Preview slots for pictures added in this session, in slot order, so that index i shows
	 * mUploadPictureUrl.get(i). In edit mode buildImageLayout replaces the list with only its
	 * new-picture views.
	 */
	private ArrayList<ImageView> mImageViews = new ArrayList<ImageView>();
	/**
	 * Toggles between 1 and 2 on each press of the text button, which decides whether the keyboard
	 * is shown or hidden next.
	 */
	private int tip = 1;
	private ImageView iv_pic1;
	private ImageView iv_pic2;
	private ImageView iv_pic3;
	private ImageView iv_pic4;
	private ImageView iv_video;
	private DisclosureMydisclosureModel mUpateModle;
	private String mColumnId;
	private ArrayList<DisClosureAddColumn> mColumns;
	private String mFilePathString;
	private Uri mImageUri;
	private Context mContext;
	private boolean isEdit;
	/**
	 * Decoded previews keyed by local file path, so redrawing slots after a delete does not decode
	 * the files again.
	 */
	private HashMap<String, Bitmap> mImageViewReference;
	private LayoutInflater mInflater;
	/**
	 * Local paths of pictures picked in this session, in slot order; duplicates are rejected in
	 * onActivityResult.
	 */
	private ArrayList<String> mUploadPictureUrl = new ArrayList<String>();
	/**
	 * Maps a local path to the name the server returned for it. Edit mode preloads each existing
	 * picture's file name as both key and value, so those are sent again. Its size caps pictures
	 * at four.
	 */
	private HashMap<String, String> mAleadyUploadUrls = new HashMap<String, String>();
	/**
	 * Id of the attached video: taken from the edit model, or returned by the video/add request.
	 */
	private String videoId;
	/**
	 * True only while a submission is driven by a camera video id; then success opens
	 * DisclosureVideoActivity instead of just closing.
	 */
	private boolean isAliveViedo;
	/**
	 * Left edge of the selected tab, used as the start x of the next cursor animation.
	 */
	private int mCurrentCheckedRadioLeft;
	private DisclosureFastinputAdapter mFastAdapter;
	private ArrayList<String> mFastinputstr;
	private ProgressDialog mProgressDialog;
	/**
	 * Cleared while uploadVedioFromFile runs its background work; while it is false the send
	 * button only shows the progress dialog.
	 */
	private boolean isAlreadVedioFinish = true;
	/**
	 * File-system path of the gallery video, passed to HWConvert as its source.
	 */
	static String fromUrl;
	/**
	 * Result of the last speed probe; message 2 offers the video chooser only when it is true.
	 */
	private boolean isGoodNet = true;
	private ImageView mVediaTips;
    /**
     * True while an uploadImage thread is running; sending, adding and deleting pictures are
     * refused until it clears.
     */
    private boolean isUploadImage;
    private String mMobile;
    /**
     * Converter for the picked video; it is created, polled and stopped inside
     * uploadVedioFromFile's thread.
     */
    HWConvert convert;
    /**
     * Sets up the layout and the shared maps, then wires the views. The progress dialog is shown
     * only when send is pressed during video processing, and message 3 feeds it a 0–100
     * percentage.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.disclosure_uploaddisclosure);
		this.mContext = this;
		mImageViewReference = new HashMap<String, Bitmap>();
		mInflater = LayoutInflater.from(this);
		initConponent();
		 mProgressDialog = new ProgressDialog(mContext);
		 mProgressDialog.setTitle("提示");
         mProgressDialog.setMessage("视频上传中...");
         //设置进度条风格，风格为长形 
         mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); 
         mProgressDialog.setMax(100);
	}

	private void initConponent() {
		// The tip view is looked up first because getEditIntent may show it, and getEditIntent
		// must run before findView, which branches on isEdit and the edit model.
		mVediaTips = (ImageView) findViewById(R.id.vedio_tips);
		getEditIntent();
		findView();
		initBody();
	}

	private void findView() {
		mBackBtn = (Button) findViewById(R.id.uploaddisclosure_left_btn);
		mRightBtn = (Button) findViewById(R.id.uploaddisclosure_right_btn);
		mTitle = (TextView) findViewById(R.id.uploaddisclosure_middle_text);
		mhsv = (SyncHorizontalScrollView) findViewById(R.id.uploaddisclosure_hs);
		rl_scroll = (RelativeLayout) findViewById(R.id.uploaddisclosure_rl_scroll);
		iv_cursor = (ImageView) findViewById(R.id.uploaddisclosure_cursor);
		main_iv_left = (ImageView) findViewById(R.id.uploaddisclosure_main_iv_left);
		main_iv_right = (ImageView) findViewById(R.id.uploaddisclosure_main_iv_right);
		tab_upload = (RadioGroup) findViewById(R.id.uploaddisclosure_tab_upload);
		gv_fastinput = (GridView) findViewById(R.id.uploaddisclosure_gv_fastinput);
		minfo = (EditText) findViewById(R.id.uploaddisclosure_content);
		bt_bytext = (Button) findViewById(R.id.uploaddisclosure_bt_bytext);
		bt_byimage = (Button) findViewById(R.id.uploaddisclosure_bt_byimage);
		bt_byvideo = (Button) findViewById(R.id.uploaddisclosure_bt_byvideo);
		mImageLayout = (LinearLayout) findViewById(R.id.uploaddisclosure_ll_pic);
		iv_pic1 = (ImageView) findViewById(R.id.uploaddisclosure_pic1);
		iv_pic2 = (ImageView) findViewById(R.id.uploaddisclosure_pic2);
		iv_pic3 = (ImageView) findViewById(R.id.uploaddisclosure_pic3);
		iv_pic4 = (ImageView) findViewById(R.id.uploaddisclosure_pic4);
		iv_video = (ImageView) findViewById(R.id.uploaddisclosure_video);
		// Edit mode: each existing picture's small URL goes to the preview list. Its full-URL file
		// name goes into mAleadyUploadUrls as both key and value, so it is resent unchanged on
		// submit.
		if (isEdit) {
			ArrayList<String> urls = new ArrayList<String>();
			if (mUpateModle != null) {
				for (DisclosureMydisclosureModel.Pic pic : mUpateModle.getPic()) {
					// Keeps only the last path segment, e.g. a URL ending in "/a/b.jpg" yields
					// "b.jpg".
					String[] pics = pic.getPicUrl().split("/");
					String picname=pics[pics.length-1];
					urls.add(pic.getPicUrlSmall());
					mAleadyUploadUrls.put(picname,picname );
				}
				// The four layout slots are hidden here because buildImageLayout adds its own
				// views to the same container.
				iv_pic1.setVisibility(View.GONE);
				iv_pic2.setVisibility(View.GONE);
				iv_pic3.setVisibility(View.GONE);
				iv_pic4.setVisibility(View.GONE);
				minfo.setText(mUpateModle.getText());
				buildImageLayout(urls);
			}
		} else {
			// New mode: the tags 0–3 are the slot indexes that the delete handler uses to find the
			// picture's position in mUploadPictureUrl.
			mImageViews.add(iv_pic1);
			iv_pic1.setTag(Integer.valueOf(0));
			mImageViews.add(iv_pic2);
			iv_pic2.setTag(Integer.valueOf(1));
			mImageViews.add(iv_pic3);
			iv_pic3.setTag(Integer.valueOf(2));
			mImageViews.add(iv_pic4);
			iv_pic4.setTag(Integer.valueOf(3));
		}
	}
	private void initTitle() {
		getTop();
	}

	private String crtitle;
	private boolean crlogo;

	/**
	 * Loads the page title in a background task. It prefers a config string cached in
	 * SharedprefUtil under the config URL and falls back to RestService.getTopStatus. It then
	 * reads status 1 → data → page_create, where each level is itself a JSON string, to get title
	 * and logo. A JSONException is only printed, which leaves crtitle null.
	 */
	private void getTop() {
		BaseTask SettingTask = new BaseTask(mContext) {

			@Override
			public String getData() throws Exception {
				try {
					String url2 = RestService.OTHER_SERVER_URL + "/baoliao/baoliao/getconfig";
					String content = SharedprefUtil.get(mContext, url2, "");
					if (TextUtils.isEmpty(content))
						content = RestService.getTopStatus(mContext);

					JSONObject root = new JSONObject(content);
					if (root.getInt("status") == 1) {
						String str = root.getString("data");
						JSONObject data = new JSONObject(str);
						String cr = data.getString("page_create");
						JSONObject crjson = new JSONObject(cr);
						crtitle = crjson.getString("title");
						crlogo = crjson.getBoolean("logo");
					}
				} catch (JSONException e) {
                       e.printStackTrace();
				}
				return null;
			}

			@Override
			public void doSucess() {
				
					// Runs after getData, so crtitle holds either the parsed title or null.
					mTitle.setText(crtitle);

			}

			@Override
			public void doFail() {

			}

			@Override
			public void onStateError(String resString) {

			}

		};
		SettingTask.execute();
	}
	private void initBody() {
		initTitle();
		// The send dialog is built here so that et_userphone and its two buttons exist before any
		// send can happen.
		mDialog = buildDialog();
		mBackBtn.setOnClickListener(this);
		mRightBtn.setOnClickListener(this);
		bt_bytext.setOnClickListener(this);
		bt_byimage.setOnClickListener(this);
		bt_byvideo.setOnClickListener(this);
		// Only new mode wires the fixed slots here; edit mode got its listeners in
		// buildImageLayout.
		if (!isEdit) {
			
			for (int i = 0; i < mImageViews.size(); i++) {
				mImageViews.get(i).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(final View v) {
						// Confirm dialog: the first button only dismisses, and the second deletes
						// the picture in this slot.
						DialogHelper
								.showAlert(
										UploadDisclosureActivity.this,
										"删除",
										"您确定删除吗？",
										new DialogInterface.OnClickListener[] {
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														arg0.dismiss();
													}
												},
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														if(isUploadImage){
															DialogHelper.showToast(mContext, "图片正在上传，请稍后重试...");
														}else{
														// The tag is the slot index. Its server name is
														// dropped by local path first, then the path itself,
														// so later pictures shift down one slot.
														int postion = (Integer) v
																.getTag();
														mAleadyUploadUrls
														.remove(mUploadPictureUrl.get(postion));
														mUploadPictureUrl
																.remove(postion);
														// Redraws all four slots from the shortened list:
														// with three pictures, deleting slot 1 leaves [p0,
														// p2], so slots 0 and 1 show them and slots 2 and 3
														// are hidden. getBitmap serves both from the cache.
														for (int i = 0; i < 4; i++) {
															if (i > mUploadPictureUrl
																	.size() - 1) {
																mImageViews
																		.get(i)
																		.setVisibility(
																				View.GONE);
															} else {
																mImageViews
																		.get(i)
																		.setVisibility(
																				View.VISIBLE);
																mImageViews
																		.get(i)
																		.setImageBitmap(
																				getBitmap(i));
															}
														}
														}
													}
												} });
					}
				});
			}
		}
			// Loads the category columns. doSucess sizes the cursor to cursorWidth and adds one
			// RadioButton per column with id equal to its index, so checkedId in the tab listener
			// is a column index. check(0) then selects the first tab, which fires the listener and
			// sets mColumnId.
			BaseTask task = new BaseTask(this) {

				@Override
				public String getData() throws Exception {
					mColumns = RestService.getAddDiclosureType(mContext);
					return null;
				}

				@Override
				public void doSucess() {
					ViewGroup.LayoutParams	cursorParams = iv_cursor.getLayoutParams();
		        		cursorParams.width = cursorWidth;
		        iv_cursor.setLayoutParams(cursorParams);
		       mhsv.setSomeParam(rl_scroll, main_iv_left, main_iv_right,
								UploadDisclosureActivity.this);
					if (mColumns != null) {
						for (int i = 0; i < mColumns.size(); i++) {
							RadioButton tempButton = (RadioButton) mInflater
									.inflate(R.layout.homepage_tabgroup_item,
											null);
							tempButton.setId(i);
							tempButton.setText(mColumns.get(i).getTitle());
							tempButton.setLayoutParams(new LinearLayout.LayoutParams(
									cursorWidth, LinearLayout.LayoutParams.MATCH_PARENT));
							tab_upload.addView(tempButton);
						}
						tab_upload.check(0);
					}

				}

				@Override
				public void doFail() {
				}

				@Override
				public void onStateError(String resString) {
				}
			};
			/** 初始化 */
			DisplayMetrics dm = new DisplayMetrics();
			// 通过WindowManager获取
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Set before execute, so the task's doSucess always reads a real width.
			cursorWidth = dm.widthPixels / 4;
			task.execute();
			// The send button is enabled only while the text is non-empty. Text made only of
			// spaces still enables it, and the add and edit paths then reject it as blank.
			minfo.addTextChangedListener(new TextWatcher(){
				@Override
				public void onTextChanged(CharSequence s, int start,int before, int count) {}
				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {}
				@Override
				public void afterTextChanged(Editable s) {
					if(minfo!=null && minfo.getText().toString().length()>0){
						mRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.titlebar_send_second));
						mRightBtn.setEnabled(true);
					}else{
						mRightBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.title_send_second3));
						mRightBtn.setEnabled(false);
					}
				}
			});
			tab_upload
					.setOnCheckedChangeListener(tab_onCheckedChangeListener);
			 mFastinputstr=new ArrayList<String>(); 
			 mFastAdapter=new DisclosureFastinputAdapter(this,mFastinputstr);
			 gv_fastinput.setAdapter(mFastAdapter);
			 gv_fastinput.setSelector(new ColorDrawable(0));
			 // Tapping a quick-input tag appends its text to the report and moves the caret to the
			 // end.
			 gv_fastinput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent,View view, int position, long id) {
		            	 TextView tx=(TextView) view.findViewById(R.id.tv_item);
		            	 String str=minfo.getText().toString()+tx.getText().toString();
		            	 minfo.setText(str);
		            	 minfo.setSelection(str.length());
		            }
		        });
		
	}

	private void getEditIntent() {
		// A serialized model under this key means edit mode. Its video id is kept, and the video
		// tip is shown if that id is non-empty.
		Intent intent = getIntent();
		mUpateModle = (DisclosureMydisclosureModel) intent
				.getSerializableExtra("DisclosureMydiscloseDetailActivity.BUNDLE_DISCLOSURE_MODEL");
		if (mUpateModle != null) {
			isEdit = true;
			videoId = mUpateModle.getVideo_id();
			if(!TextUtils.isEmpty(videoId))
			mVediaTips.setVisibility(View.VISIBLE);
		} else {
			isEdit = false;
		}
	}

	@Override
	public void onClick(View v) {
		// Every branch shares the input manager to show or hide the keyboard.
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		switch (v.getId()) {
		case R.id.uploaddisclosure_left_btn:
			finish();
			break;
		case R.id.uploaddisclosure_right_btn:
			// While a picked video is still processing, pressing send shows only the progress
			// dialog and submits nothing.
			if(!isAlreadVedioFinish){
				if(!mProgressDialog.isShowing()){
					mProgressDialog.show();
					}
				return;
			}
			if(isUploadImage){
				DialogHelper.showToast(mContext, "图片正在上传，请稍后重试...");
				return;
			}
			// Edit mode posts the change directly, while new mode first checks the login and opens
			// the phone dialog; both hide the keyboard.
			if(isEdit){
				editDisclosureTask();
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}else{
				addDisclosureTask();
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		case R.id.uploaddisclosure_bt_oksend:// 确认发送
			/*
			 * 记录统计次数--提交爆料
			 */
			RestService.statisticsBtn(3);
			// Posts only when the phone is valid. The task stores the phone, then sends every
			// value of mAleadyUploadUrls (server names) with the text, video id, user and column.
			if(checkCellPhone(et_userphone.getText().toString().trim())){//验证手机号
				mDialog.dismiss();
				BaseTask task = new BaseTask(this) {
					@Override
					public void onStateError(String resString) {
						DialogHelper.showToast(mContext, resString);
						isAliveViedo = false;;
					}

					@Override
					public String getData() throws Exception {
						RestService.updatePhone(et_userphone.getText().toString(), Constant.userId+"");
						Iterator iter = mAleadyUploadUrls.entrySet().iterator();  
						ArrayList<String> urls = new ArrayList<String>();
						while (iter.hasNext()) { 
							Map.Entry entry = (Map.Entry) iter.next(); 
							urls.add((String)entry.getValue());
						}
						// getData returns the server's tips text, or a fallback message, when the
						// response has error 1, and returns null otherwise.
						String respString= RestService.addDiclosure(
								minfo.getText().toString().trim(), videoId,
								urls, Constant.userId + "", Constant.userName,
								mColumnId, et_userphone.getText().toString().trim());
						try {
							JSONObject json=new JSONObject(respString);
							if(json.has("error")&&json.getInt("error")==1){
								if(json.has("tips")){
									return json.getString("tips");
								}else{
									return "添加内容失败，请稍后重试";
								}
							}
						} catch (JSONException e) {
							// A non-JSON response counts as a failure only when it is empty; any
							// other unparsable text gives null.
							if(TextUtils.isEmpty(respString))
								return "添加内容失败，请稍后重试";
						}
						
						return null;
					}

					@Override
					public void doSucess() {
						// For a camera video the report goes to DisclosureVideoActivity for
						// result; its OK result later finishes this screen in onActivityResult.
						if (isAliveViedo) {
							// 跳到视频页面
							Intent intent = new Intent(
									UploadDisclosureActivity.this,
									DisclosureVideoActivity.class);
							intent.putExtra(
									"DisclosureVideoActivity.bundle",
									videoId);// 传递视频ID
							startActivityForResult(intent, GET_VEDIO);
							isAliveViedo = false;
						} else {
							DialogHelper.showToast(mContext, "爆料成功！");
							finish();
						}
					}

					@Override
					public void doFail() {
					}

				};
				task.execute();
			}else{
					// An empty field and a malformed number get different messages; both clear the
					// camera-video flag.
					if ("".equals(et_userphone.getText().toString())) {
						DialogHelper.showToast(this, "请输入您的手机号码！");
					    isAliveViedo = false;
					}
					else {
						DialogHelper.showToast(this, "对不起,您的手机号码不正确！");
					    isAliveViedo = false;
					}
			}
			break;

		case R.id.uploaddisclosure_bt_canclesend:// 取消发送
			// Cancelling a camera-video submission drops the server video id it had just obtained.
			if(isAliveViedo){
			videoId = null;
			isAliveViedo = false;
			}
			mDialog.dismiss();
			break;
		case R.id.uploaddisclosure_bt_bytext:
			// Alternates focus-and-show-keyboard with clear-focus-and-hide, swapping the button
			// icon each time.
			if (tip == 1) {
				tip = 2;
				minfo.requestFocus();
				bt_bytext.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.disclosure_fastinputsel));
				imm.showSoftInput(minfo, 0);
			} else if (tip == 2) {
				tip = 1;
				minfo.setSelection(minfo.getText().toString().length());
				minfo.clearFocus();
				bt_bytext.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.disclosure_keypadinputsel));
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0); // 强制隐藏键盘
			}
			break;
		case R.id.uploaddisclosure_bt_byimage:
			// The four-picture cap counts mAleadyUploadUrls, which holds uploaded and preloaded
			// pictures, and the network is checked before the source chooser opens.
			if(isUploadImage){
				DialogHelper.showToast(mContext, "图片正在上传，请稍后重试...");
			}else if(mAleadyUploadUrls.size()<4){
				if(SystemUtil.checkNetworkConnectionState(mContext)){
			    showDialog(GET_IMAGE_FROM_CAMERA);
				}else{
					DialogHelper.showToast(this, "网络异常，请检查您的网络，稍后重试！");
				}	
			}else{
				DialogHelper.showToast(this, "最多只可以上传4张照片哦！");
			}
			break;
		case R.id.uploaddisclosure_bt_byvideo:
			// An existing video cannot be changed in edit mode. In new mode the user can drop it,
			// or drop it and start again with the speed probe.
			if (!TextUtils.isEmpty(videoId)) {
				if (isEdit) {
					DialogHelper.showToast(mContext, "已经上传的视频信息不允许修改");
				} else {
					DialogHelper.showAlert(this, true, true,"提示","请确定以下操作",
							"删除已选视频","重新上传视频",
							new DialogInterface.OnClickListener() {// 删除已选择的视频
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									videoId = null;
									fromUrl = null;
									mVediaTips.setVisibility(View.GONE);
								}
							}, new DialogInterface.OnClickListener() {// 重新上传视频
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									videoId = null;
									fromUrl = null;
									mVediaTips.setVisibility(View.GONE);
									downloadFile();
								}
							});
				}
			} else {
				// With no video yet, the speed probe runs, and its message 2 opens the
				// video-source dialog.
				downloadFile();
			}
			break;
		default:
			break;

		}
	}

	private void editDisclosureTask() {
		// Records the submit statistic, rejects blank text, then posts the edit with the model's
		// id and creator id and the current server picture names.
		String info = minfo.getText().toString().trim();
		RestService.statisticsBtn(3);
		if (AppUtils.isBlank(info)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};
			DialogHelper.showAlert(mContext, false, false, "提示",
					"请输入有效的爆料内容或选择快速标签，谢谢！", "确定", null, listener);
			isAliveViedo = false;
		} else {
			BaseTask task = new BaseTask(this) {
				@Override
				public void onStateError(String resString) {
					DialogHelper.showToast(mContext, resString);
					isAliveViedo = false;
				}

				@Override
				public String getData() throws Exception {
					/*
					 * 记录手机号码
					 */
					RestService.updatePhone(et_userphone.getText().toString(), Constant.userId+"");
					Iterator iter = mAleadyUploadUrls.entrySet().iterator();  
					ArrayList<String> urls = new ArrayList<String>();
					while (iter.hasNext()) { 
						Map.Entry entry = (Map.Entry) iter.next(); 
						urls.add((String)entry.getValue());
					}
					String respString= RestService.editDisclosue(mUpateModle.getId(), minfo.getText().toString().trim(),
							videoId, urls, mUpateModle.getCreator_id(), mColumnId);
					try {
						JSONObject json =new JSONObject(respString);
						if (json.has("error")) {
							int errorCode=json.getInt("error");
							// Unlike the add path, any non-zero error code counts as a failure
							// here.
							if(errorCode!=0){
								if(json.has("tips")){
									return json.getString("tips");
								}else{
									return "修改内容失败，请稍后重试";
								}
							}
						}
					} catch (JSONException e) {
						if(TextUtils.isEmpty(respString))
							return "修改内容失败，请稍后重试";
					}
					return null;
				}

				@Override
				public void doSucess() {
					// A camera video opens DisclosureVideoActivity without a result, so this
					// screen stays open; otherwise it toasts and closes.
					if (isAliveViedo) {
						// 跳到视频页面
						Intent intent = new Intent(
								UploadDisclosureActivity.this,
								DisclosureVideoActivity.class);
						intent.putExtra("DisclosureVideoActivity.bundle",
								videoId);// 传递视频ID
						startActivity(intent);
						isAliveViedo = false;
					} else {
						DialogHelper.showToast(mContext, "修改爆料成功");
						finish();
					}

				}

				@Override
				public void doFail() {
				
				}
			};
			task.execute();
		}
	}

	private void addDisclosureTask() {
		// Blank text gets an alert. isLogin shows a login prompt and returns false when no user is
		// signed in, so the task runs only for a logged-in user.
		String info = minfo.getText().toString().trim();
		if (AppUtils.isBlank(info)) {
			DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
				}
			};
			DialogHelper.showAlert(mContext, false, false, "提示",
					"请输入有效的爆料内容或选择快速标签，谢谢！", "确定", null, listener);
			isAliveViedo = false;
		} else if (isLogin()) {
			BaseTask task = new BaseTask(this){
			@Override
				public void onStateError(String resString) {
				}

			@Override
				public String getData() throws Exception {
					// Fetches the user's stored mobile number so the send dialog can show it
					// prefilled.
					String respones=RestService.checkMobile(Constant.userId+"");
					JSONObject json= new JSONObject(respones);
					if(json.getInt("status")==1){
						JSONObject data = new JSONObject(json.getString("data"));
						mMobile=data.getString("mobile");	
					}
					return null;
				}

				@Override
				public void doSucess() {
					if(mMobile!=null){
					et_userphone.setText(mMobile);
					}
					// The dialog opens whether or not the number lookup succeeded, since doFail
					// shows it as well.
					mDialog.show();// 弹出发送对话框
				}

				@Override
				public void doFail() {
					mDialog.show();// 弹出发送对话框
				}
			};
			task.execute();
		}

	}


	@Override
	public void finish() {
		super.finish();
		// The slide-back animation applies only in new mode.
		if (mUpateModle == null) {
			overridePendingTransition(R.anim.back_in, R.anim.back_out);
		}
	}
	
	private Dialog buildDialog() {
		// 发送dialog对话框
		Dialog dialog=new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.disclosure_send_pop);
		dialog.setCancelable(false);
	    dialog.getWindow().setGravity(Gravity.CENTER);
	    dialog.setCanceledOnTouchOutside(false);
	    et_userphone=(EditText) dialog.findViewById(R.id.disclosure_userphone);
		sendCancel = (Button) dialog.findViewById(R.id.uploaddisclosure_bt_canclesend);// 取消发送
		sendOk = (Button) dialog.findViewById(R.id.uploaddisclosure_bt_oksend);// 点击确认发送

		sendOk.setOnClickListener(UploadDisclosureActivity.this);
		sendCancel.setOnClickListener(UploadDisclosureActivity.this);
		return dialog;
	}

	private boolean checkCellPhone(String cellPhoneNr) {

		// matches() must cover the whole string, so the number has to be exactly 11 digits
		// starting with 1: "10000000000" passes, while ten digits or a leading 2 fail.
		String reg="^[1][\\d]{10}";
		return startCheck(reg, cellPhoneNr);

	}

	private boolean startCheck(String reg, String string) {

		Pattern p = Pattern.compile(reg);

		Matcher m = p.matcher(string);

		return m.matches();
	}
	// 动态生成图片
	private void buildImageLayout(ArrayList<String> url) {
		// Edit mode always builds four views. The first url.size() show existing pictures and
		// refuse deletion. The rest are slots for new pictures, and only these go into
		// mImageViews, so list index i lines up with mUploadPictureUrl index i while the tag keeps
		// the absolute position.
		mImageViews = new ArrayList<ImageView>();
		for (int i = 0; i < 4; i++) {
			ImageView mImageView = new ImageView(this);
			mImageView.setTag(Integer.valueOf(i));
			if (i < url.size()) {
				ImageThreadLoader iamgeLoader = ImageThreadLoader.getOnDiskInstance(mContext);
				// A drawable already cached is applied at once; otherwise the listener sets it
				// when loading ends.
				Drawable cachedImage = iamgeLoader.loadImage(url.get(i),
						new ImageLoadStartListener(mImageView));
				if (cachedImage != null) {
					mImageView.setImageDrawable(cachedImage);
				}
				mImageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						DialogHelper.showToast(UploadDisclosureActivity.this,
								"对不起，已上传的资源不可删除哦！");
					}
				});
			} else {
				mImageView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(final View v) {
								DialogHelper
										.showAlert(
												UploadDisclosureActivity.this,
												"删除",
												"您确定删除吗？",
												new DialogInterface.OnClickListener[] {
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
															}
														},
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(
																	DialogInterface arg0,
																	int arg1) {
																if(isUploadImage){
																	DialogHelper.showToast(mContext, "图片正在上传，请稍后重试...");
																}else{	
															 int postion =(Integer) v.getTag();
															 // Turns the absolute tag into an index of new
															 // pictures: with 2 existing pictures, tag 3 maps to
															 // index 1.
															 mAleadyUploadUrls.remove(mUploadPictureUrl.get(postion-url.size()));
															 mUploadPictureUrl.remove(postion-url.size());	
															 for(int i=0;i<mImageViews.size();i++){
																if(i>mUploadPictureUrl.size()-1){
																	mImageViews.get(i).setVisibility(View.GONE);
																}else{
																	mImageViews.get(i).setVisibility(View.VISIBLE);
																	mImageViews.get(i).setImageBitmap(getBitmap(i));
																	}
																 }
																}
															}
												} });
							}
						});
				mImageViews.add(mImageView);
			}
			// Every view, existing or new, is added 80 pixels wide with 5-pixel side margins.
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					80, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearParams.setMargins(5, 0, 5, 0);
			mImageLayout.addView(mImageView, linearParams);
		}
	}



	
	/**
	 * Sets the loaded drawable on the image view it was created for, once ImageThreadLoader has
	 * finished loading it.
	 */
	private class ImageLoadStartListener implements
			ImageThreadLoader.ImageLoadedListener {
		private ImageView imageView;

		ImageLoadStartListener(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		public void imageLoaded(Drawable imageBitmap) {
			imageView.setImageDrawable(imageBitmap);
		}
	}

	@Override
	protected void onResume() {
		// Clears the camera-video flag whenever the screen returns to the front, before the
		// analytics call.
		isAliveViedo =false;
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}

	 /**
	 * 验证用户是否登录
	 */
	public boolean isLogin()
    {
        boolean isLogin = false;
        // A userId of 0 means no one is signed in. The alert is not waited for: false is returned
        // at once, and both buttons clear videoId, with the second opening LoginActivity.
        if (Constant.userId == 0) {
        	DialogHelper.showAlert(this, "您还没有登录，请登录后继续",new DialogInterface.OnClickListener[] {
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							videoId = null;
						}
					},
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							videoId = null;
							Intent intent = new Intent(
									UploadDisclosureActivity.this,
									LoginActivity.class);
							startActivity(intent);
						}
					} });
        } else {
        	 isLogin = true;
        }
        return isLogin;
    }
	
     
	private RadioGroup.OnCheckedChangeListener tab_onCheckedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			try {
				
				// checkedId is also the child index, since the buttons' ids were set to their
				// positions.
				if (tab_upload != null && tab_upload.getChildCount() > 0
						&& tab_upload.getChildAt(checkedId)!=null){
					// Slides the cursor from the previous tab's left edge to the new one, and
					// fillAfter keeps it there after the animation.
					TranslateAnimation animation = new TranslateAnimation(
							mCurrentCheckedRadioLeft, tab_upload.getChildAt(
									checkedId).getLeft(), 0f, 0f);
					animation.setInterpolator(new LinearInterpolator());
					animation.setDuration(100);			
					animation.setFillAfter(true);
					iv_cursor.startAnimation(animation);
					// Saved as the start point of the next slide.
					mCurrentCheckedRadioLeft = tab_upload.getChildAt(checkedId)
							.getLeft();
					// From the third tab on, the strip scrolls so the selected tab sits where the
					// third tab starts. For the first two tabs the target is 0.
					mhsv.smoothScrollTo(
							(checkedId > 1 ? tab_upload.getChildAt(checkedId)
									.getLeft() - tab_upload.getChildAt(2).getLeft() : 0), 0);
				}
				// 爆料列表类型
				mColumnId = mColumns.get(checkedId).getId();
				// The grid is refilled with the selected column's tags and the text hint is set to
				// its prompt; any exception is printed and swallowed.
				mFastinputstr.clear();
				mFastinputstr.addAll(mColumns.get(checkedId).getTag());
				mFastAdapter.notifyDataSetChanged();
				minfo.setHint(mColumns.get(checkedId).getPrompt());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Dialog alert = null;
		switch (id) {
		// Picture source. The camera option targets a timestamped .jpg path under DOWNLOAD_DIR,
		// passed as the media title, and remembers the inserted media Uri in mImageUri for
		// onActivityResult. A failure gives the storage toast.
		case GET_IMAGE_FROM_CAMERA:
			builder.setTitle("选取上传图片");
			builder.setItems(new String[] { "拍照", "从媒体库中选取", "取消" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							mFilePathString = null;
							Uri uri = null;
							switch (item) {
							case 0:
								mFilePathString = Constant.DOWNLOAD_DIR + "/"
										+ System.currentTimeMillis() + ".jpg";
								try {
									uri = captureImage(
											UploadDisclosureActivity.this,
											GET_IMAGE_FROM_CAMERA,
											mFilePathString,
											"Image capture by camera for "
													+ getString(R.string.app_name));
									if (uri != null) {
										mImageUri = uri;
									}
								} catch (Exception e) {

									DialogHelper.showToast(
											UploadDisclosureActivity.this,
											"存储打开失败，请确认SD卡是否安装正确");
								}
								break;
							case 1:
								Intent intentToFile = new Intent(
										Intent.ACTION_GET_CONTENT);
								intentToFile.setType("image/*");
								intentToFile
										.addCategory(Intent.CATEGORY_OPENABLE);
								startActivityForResult(intentToFile,
										GET_IMAGE_FROM_FILE);
								break;
							default:
								break;
							}
						}
					});
			alert = builder.create();
			break;
		// Video source: the camera option asks the server for a video id first, and the gallery
		// option opens a video chooser.
		case 2:
			builder.setTitle("选取上传视频");
			builder.setItems(new String[] { "拍视频", "从媒体库中选取", "取消" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int item) {
							switch (item) {
							case 0:
								createLiveVedio();
								break;
							case 1:
								Intent intent = new Intent(Intent.ACTION_PICK);
								intent.setType("video/*");
								Intent destIntent = Intent.createChooser(
										intent, " 选择档案 ");
								startActivityForResult(destIntent,
										GET_VEDIO_FROM_FILE);
								break;
							default:
								break;
							}
						}
					});
			alert = builder.create();

			break;
		default:
			alert = super.onCreateDialog(id);
			break;
		}
		return alert;
	}
    /**
     * 请求服务器创建视频并获取video_id
     */
    private void createLiveVedio() {
		// Posts an empty body to video/add on a background thread. On 200 it parses video_id and,
		// if the id is non-empty, sends message 1, which submits with isAliveViedo set. The
		// finally block shows an error toast when no id was obtained.
		new Thread(new Runnable() {
		@Override		
		public void run() {
			// 建立连接
			HttpURLConnection conn = null;
			    try {
						URL postUrl = new URL("http://disclosure.example/api/video/add");
			            conn = (HttpURLConnection) postUrl.openConnection();
			            Log.i("Json","To add video");

			            conn.setReadTimeout(60 * 1000);
			            conn.setRequestMethod("POST");
			            conn.setInstanceFollowRedirects(true);
			            conn.setDoInput(true);
			            conn.setDoOutput(true);
						DataOutputStream outStream = new DataOutputStream(
								conn.getOutputStream());
			
							outStream.flush();
							outStream.close();
				
						conn.connect();
						 int res = conn.getResponseCode();			
						 if(res == 200){ // 200表示成功提交 					
								Log.i("Json"," POST success to add video");		
								try { //获取输入流
									InputStream inStream = conn.getInputStream();
									byte[] data = DisclosureVideoActivity.StreamTool.readInputStream(inStream); 
									String str = new String(data);
									JSONObject json= new JSONObject(str);
									videoId =json.getString("video_id");
									Log.i("Json","video_id:"+videoId);
									if(!TextUtils.isEmpty(videoId))
										handler.sendEmptyMessage(1);
								}catch(Exception e){
									Log.e("Json","receiveJsonString exception:"+ e.getMessage());
								} 
						 }else{
								Log.i("Json"," POST failed "+ res);
						 }
  
			        } catch (IOException e) {
			            e.printStackTrace();
			        } finally {
			            if (conn != null) {
			                conn.disconnect();
			            }
			            if(TextUtils.isEmpty(videoId)){
			            	DialogHelper.showToast(mContext, "未知故障，请稍后重试");
				             }
			        }
		}
		}).start();
	}
    /**
     * 调用相机拍照，返回图片的Uri
     */
	private Uri captureImage(Activity activity, int requestCode,
			String displayName, String desc) throws Exception {
		// Inserts an empty media-store image row and passes its Uri as the capture output, so the
		// photo lands in that row; the Uri is returned to the caller.
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, displayName);
		values.put(MediaStore.Images.Media.DESCRIPTION, desc);
		Uri uri = activity.getContentResolver().insert(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		activity.startActivityForResult(intent, requestCode);
		return uri;
	}

	/**
	 * 解析图片路径
	 */
	private String parseImgPath(Uri uri) {
		// Returns null for a null Uri; otherwise ImageUtil resolves the file path.
		String path = null;
		if (uri != null) {
			path = ImageUtil.getPath(mContext, uri);

		}
		return path;
	}
	/**
	 * 拍照、选图及选取视频返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Resolves the path of a picked or captured picture, or starts the video upload, or
		// finishes after the video screen.
		String imagePath = null;
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == GET_IMAGE_FROM_CAMERA
					|| requestCode == GET_IMAGE_FROM_FILE) {
				boolean result = false;
				// A gallery pick carries the Uri in the data. The camera path usually does not, so
				// it falls back to the Uri saved before capture.
				if (data != null && data.getData() != null) {
					mImageUri = data.getData();
					imagePath = parseImgPath(mImageUri);
					result = true;
				} else {
					try {
						String tempImagePath = parseImgPath(mImageUri);
						if (!TextUtils.isEmpty(tempImagePath)) {
							File imageFile = new File(tempImagePath);
							if (imageFile.exists()) {
								// A zero-length file means nothing was captured, so the empty
								// media row is deleted and the picture is skipped.
								if (imageFile.length() == 0) {
									getContentResolver().delete(mImageUri,
											null, null);
								} else {
									imagePath = tempImagePath;
									result = true;
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (result) {
					if(!mUploadPictureUrl.contains(imagePath)){
					mUploadPictureUrl.add(imagePath);
				// Edit mode redraws only its new-picture views. New mode redraws the four fixed
				// slots, and getBitmap may remove an undecodable path while doing so.
				if(isEdit){
						for(int i=0;i<mImageViews.size();i++){
							if(i>mUploadPictureUrl.size()-1){
								mImageViews.get(i).setVisibility(View.GONE);
							}else{
								mImageViews.get(i).setVisibility(View.VISIBLE);
								mImageViews.get(i).setImageBitmap(getBitmap(i));
							}
						}
				}else{
						for(int i=0;i<4;i++){
							if(i>mUploadPictureUrl.size()-1){
								mImageViews.get(i).setVisibility(View.GONE);
							}else{
								mImageViews.get(i).setVisibility(View.VISIBLE);
								mImageViews.get(i).setImageBitmap(getBitmap(i));
							}
						}
				}
				// Uploaded once, after the slots are drawn, and only if it decoded as a picture.
				if(mUploadPictureUrl.contains(imagePath)){
					uploadImage(imagePath);
				}
				// Cleared so the next camera result cannot reuse this Uri.
				mImageUri = null;
			   }else{
				DialogHelper.showToast(mContext, "不能选择同样的照片");
			    }		
				}
			} else if (requestCode == GET_VEDIO_FROM_FILE) {// 相册选取视频
				if (data != null && data.getData() != null) {
					
					Uri uri = data.getData();
					// Only results carrying a Uri start the video upload.
					uploadVedioFromFile(uri);
				}
			} else if(requestCode == GET_VEDIO) {
				// An OK result from DisclosureVideoActivity means the camera-video report is done.
				finish();
				DialogHelper.showToast(mContext, "爆料成功！");
			}
		}

	}
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Message 1 means a camera video id is ready. Empty text is replaced with a default so
			// the blank check passes, then the report is submitted in video mode.
			switch (msg.what) {
			case 1:
				if(TextUtils.isEmpty(minfo.getText().toString().trim())){
					minfo.setText("我的爆料");
				}
				isAliveViedo =true;
				if (isEdit) {
					editDisclosureTask();
				} else {
					addDisclosureTask();
				}
				break;
			// Message 2 comes after the speed probe: it opens the video-source dialog only with a
			// network and a fast probe.
			case 2:
				if(SystemUtil.checkNetworkConnectionState(mContext)){
					if(isGoodNet){
					showDialog(2);
					}else{
						DialogHelper.showToast(mContext, "当前网速较慢，不建议视频上传，请稍后重试");
					}
				}else{
					DialogHelper.showToast(UploadDisclosureActivity.this, "网络异常，请检查您的网络，稍后重试！");
				}
				break;
			// Message 3 carries the conversion percentage in arg1.
			case 3:
				mProgressDialog.setProgress(msg.arg1);
                break;
			// Message 4 shows the video tip once a gallery video has its server id.
			case 4:
				mVediaTips.setVisibility(View.VISIBLE);
				break;
			
			default:
				break;
			}
		}

	};
	 

	private void uploadVedioFromFile(Uri uri) {

		if (uri != null) {
			// Takes the file path from the _data column; a missing column or an empty cursor ends
			// with a toast and no upload.
			ContentResolver mContentResolver = this.getContentResolver();
			Cursor cursor = mContentResolver.query(uri, null, null, null, null);
			int dataIdx = cursor == null ? -1 : cursor.getColumnIndex("_data");
			try {
				if (dataIdx < 0 || !cursor.moveToFirst()) {
					DialogHelper.showToast(mContext, "未知故障，请稍后重试");
					return;
				}
				fromUrl = cursor.getString(dataIdx);
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msg = new Message();
					// From here until the work ends, send shows the progress dialog instead of
					// posting.
					isAlreadVedioFinish = false; 
					int srcCodec=5;
					int srcSRate=8000;
					int audioBitrate=64000;
					int channel=1;
					int srcVcodec=7;
					int width=-1;
					int height=-1;
					int qmin=24;
					int qmax=48;
					int gop=12;
					int vbitrate=524288;
					int fps=2;
					HttpURLConnection conn = null;
					try {
						// Same empty-body POST as the camera path, used only to obtain a video id
						// for the conversion.
						URL postUrl = new URL("http://disclosure.example/api/video/add");
						conn = (HttpURLConnection) postUrl.openConnection();
						Log.i("Json","To upload video");

						conn.setReadTimeout(60 * 1000);
						conn.setRequestMethod("POST");
						conn.setInstanceFollowRedirects(true);
						conn.setDoInput(true);
						conn.setDoOutput(true);
						DataOutputStream outStream = new DataOutputStream(
								conn.getOutputStream());

							outStream.flush();
							outStream.close();
				
						conn.connect();
						int res = conn.getResponseCode();
						if(res == 200){ // 200表示成功提交 					
							Log.i("Json"," POST success to add video");
							try { //获取输入流
								InputStream inStream = conn.getInputStream();
								byte[] data = DisclosureVideoActivity.StreamTool.readInputStream(inStream); 
								String str = new String(data);
								JSONObject json= new JSONObject(str);
								videoId =json.getString("video_id");
								Log.i("Json","video_id:"+videoId);
							}catch(Exception e){
								Log.e("Json","receiveJsonString exception:"+ e.getMessage());
							} 
							if(!TextUtils.isEmpty(videoId))
								handler.sendEmptyMessage(4);
						}else{
							Log.i("Json"," POST failed "+ res);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}finally{
						if(conn!=null)
							conn.disconnect();
					}
					// Without an id the work stops and send is unblocked. With an id, HWConvert is
					// built from the file path, the id and the fixed settings above.
					if(TextUtils.isEmpty(videoId)){
						DialogHelper.showToast(mContext, "未知故障，请稍后重试");
						isAlreadVedioFinish = true;
					}else{
					Log.d(TAG,"create convert");
					convert = new HWConvert(fromUrl, videoId, srcCodec, srcSRate, audioBitrate, channel, srcVcodec, width, height, qmin, qmax, gop, vbitrate, fps);
					msg.what = 3;
					if (convert.start()) {
						Log.d(TAG,"start success");
						// Polls the percentage once per second into message 3 until the converter
						// stops running.
						while (convert.isRunning()){
							msg.arg1=convert.getPercentage();
							handler.handleMessage(msg);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
						isAlreadVedioFinish = true;
					}else{
						Log.d(TAG,"start fail");
						// If the converter does not start, the id is dropped and the tip is hidden
						// on the UI thread.
						videoId = null;
						mVediaTips.post(new Runnable() {
							@Override
							public void run() {
								mVediaTips.setVisibility(View.GONE);
							}
						});
						isAlreadVedioFinish = true;
					}
					// Reached after both a finished and a failed start: the progress dialog closes
					// and the converter is stopped.
					mProgressDialog.dismiss();
					convert.stop();
					}
				}
			}).start();
		
		}

	}
	
	private Bitmap getBitmap(int postion) {
		// Returns the cached preview when there is one. On an empty, undecodable, unreadable or
		// empty-path file, it shows a toast, removes the path from mUploadPictureUrl and returns
		// null.
		Bitmap bitmap = null;
		String path=mUploadPictureUrl.get(postion);
		if (mImageViewReference.containsKey(path)) {
			bitmap = mImageViewReference.get(path);
		} else {
			if (path != null && !path.equals("")) {
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(path);
					if(inputStream.available()==0){
						DialogHelper.showToast(this, "图片数据无效");
						mUploadPictureUrl.remove(postion);
						return bitmap;
					}
					BitmapFactory.Options opts = new BitmapFactory.Options();
			        // The first pass reads only the image size. A negative width or height means
			        // the file did not decode as an image.
			        opts.inJustDecodeBounds = true;
			        BitmapFactory.decodeStream(inputStream, null, opts);
			        opts.inJustDecodeBounds = false;
			        if(opts.outWidth < 0 || opts.outHeight < 0){
			        	DialogHelper.showToast(getBaseContext(), "上传图片的类型必须是GIF,PNG,JPG格式");
			        	mUploadPictureUrl.remove(postion);
			        	return bitmap;
			        }

			        // The longer side sets the sample size: 1920x1080 gives ceil(1920/720) = 3,
			        // 600x800 gives ceil(800/720) = 2, and anything within 720 stays 1.
			        int idx = 1;
			        if(opts.outWidth > IMAGE_SIZE || opts.outHeight > IMAGE_SIZE){
			            if(opts.outWidth >= opts.outHeight){
			            	idx = (int) Math.ceil(opts.outWidth / (float)IMAGE_SIZE);
			            }else{
			            	idx = (int) Math.ceil(opts.outHeight / (float)IMAGE_SIZE);
			            }
			        }

			        opts.inSampleSize = idx;
					// The stream is reopened because the bounds pass has already consumed it.
					inputStream.close();
					inputStream = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(inputStream, null, opts);
					if(bitmap != null){
						mImageViewReference.put(path, bitmap);
					}
				} catch (Exception e) {
					DialogHelper.showToast(this,"图片错误");
					Log.e("载入图片出错", "" + e.getMessage(), e);
					mUploadPictureUrl.remove(postion);
					if (bitmap != null) {
						bitmap.recycle();
						bitmap = null;
					}
				} finally {
					if (inputStream != null) {
						try {
							inputStream.close();
						} catch (Exception e) {
							DialogHelper.showToast(this, e.getMessage());
						}
					}
				}
			} else {
				DialogHelper.showToast(this, "没有选择任何图片");
				mUploadPictureUrl.remove(postion);
			}
		}

		return bitmap;
	}

	private void uploadImage(String path) {
		// 上传爆料时调用的方法
		isUploadImage = true;
		final String upUrl = "http://disclosure.example/api/picture/upload";
		final String localUrl = path;
		new Thread(new Runnable() {
			@Override
			public void run() {
				String temp = HttpClientUtil.sendPost(UploadDisclosureActivity.this,
						upUrl, localUrl);
				// A non-empty reply is stored as the server name for this local path; an empty one
				// gets a failure toast on the UI thread.
				if (!TextUtils.isEmpty(temp))
					mAleadyUploadUrls.put(localUrl,temp);
				else
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							DialogHelper.showToast(mContext, "图片上传失败，请删除后重新选择");
						}
					});
				isUploadImage = false;
			}
		}).start();
	}
    /**
     * 下载测试文件，按耗时判断网速是否适合上传视频
     */
    private void downloadFile() {
    	// Times a download of the probe file to external storage on a background thread, ignoring
    	// any errors. Over 650 ms counts as slow, e.g. 900 ms is slow and 400 ms is fast. It then
    	// always sends message 2 and deletes the file.
    	new Thread(new Runnable() {
			@Override
			public void run() {
		long startTime=System.currentTimeMillis();
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			URL myURL = new URL(Constant.IP+"/baoliao/baoliao/download");
			conn = (HttpURLConnection) myURL.openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(CONNECT_TIMEOUT);
			conn.connect();
			is = conn.getInputStream();
			final File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/"+"SZTV", FILE_NAME);
			writeToFile(file, is);
		} catch (Exception e) {
		} finally {
			try {
				if (conn != null)
					conn.disconnect();
				if (is != null)
					is.close();
			} catch (IOException e) {
			}
			long time= System.currentTimeMillis()-startTime;
			if(time>650)
			{
				isGoodNet =false;
			}else{
				isGoodNet =true;
			}
			handler.sendEmptyMessage(2);
			deleteFile();
		}
			}
		}).start();
	}
    
    /**
     * 将下载下来的文件写到SD卡
     */
	private boolean writeToFile(File file, InputStream is) {
		// Copies the stream to the file in 1 KB chunks, returning true at end of stream and false
		// on any exception.
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[BUFFER_SIZE];
			int temp = -1;
			while ((temp = is.read(buffer, 0, buffer.length)) != -1) {
				fos.write(buffer, 0, temp);
				fos.flush();
			}
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * 删除用于网络验证的文件
	 */
	private void deleteFile() {
		// Removes the probe file written by downloadFile.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/" + "SZTV", FILE_NAME);
		file.delete();
	}
}
