/*
 * Handles WebView navigation by routing each link to the right action: the video player, an image
 * download, the dialer, an external app or browser, the login screen, or in-place loading. Results
 * travel back to the owning screen as Handler messages with the public codes, and the progress bar
 * is shown and hidden as pages start, finish or fail.
 */
package com.prilerex.sztv.util.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.prilerex.sztv.personal.activity.LoginActivity;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.util.BaiduVideoUtil;
import com.prilerex.sztv.util.Constant;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.StaticMethod;

import java.io.File;
import java.net.URLDecoder;

public class MyWebViewClient extends WebViewClient{
	private final String TAG = "WebViewClient";
	private String contenturl;
	private Context mContext;
	private Handler mHandler;
	private ProgressBar mProgressBar;
	public static final int DOWNLOAD_FILE_SUCCESS = 2;
	public static final int DOWNLOAD_FILE_ERROR = 3;
	public static final int FILE_EXITS = 4;
	public static final int FAIL_SHOW = 5;

	public MyWebViewClient(Context context, ProgressBar probar,Handler handler) {
		// Initializes the video player factory before any link can start playback.
		BCyberPlayerFactory.init(context);
		mContext = context;
		mProgressBar = probar;
		mHandler = handler;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.e("xy1", url);
		contenturl = url;
		if(contenturl.endsWith("mp4")||contenturl.contains("live")){
			if(contenturl.contains("live")){
				// Every "#live" is removed, so a link ending in "#live" plays the address without
				// that marker.
				contenturl=contenturl.replace("#live", "");
			}
			Log.i("xy2", contenturl);
			BaiduVideoUtil.getInstance(mContext).playViedo(contenturl, "", "","");
		}else if(contenturl.contains("NewsContentImage")){
			StaticMethod.showToast(mContext, "正在下载……");
			final String imageUrl = contenturl;
			new Thread(){
				@Override
				public void run() {
					// The file name comes from the URL's hash code, so tapping the same image
					// again reports FILE_EXITS instead of downloading again. A result of 0 means
					// failure and any other value means success.
					String saveDir = Constant.DOWNLOAD_DIR + "/" + imageUrl.hashCode() + ".jpg";
					Log.i(TAG, saveDir);
					File file = new File(saveDir);
					Message msg = new Message();
					if(!file.exists()){
						int result = FileUtil.saveFileFromWeb(imageUrl, saveDir);
						if(result == 0){
							msg.what = DOWNLOAD_FILE_ERROR;
						}else{
							msg.what = DOWNLOAD_FILE_SUCCESS;
						}
					}else{
						msg.what = FILE_EXITS;
					}
					mHandler.sendMessage(msg);
				}
			}.start();
		}else if(contenturl.startsWith("tel:")){
			Intent itent=new Intent("android.intent.action.DIAL"); 
			Uri data=Uri.parse(contenturl); 
			itent.setData(data); 
			mContext.startActivity(itent);
		}else if(contenturl.endsWith(".apk")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(contenturl));//获取URI地址
			mContext.startActivity(intent);
		}else if(contenturl.startsWith("wxgame://")){
			String[] strs = contenturl.split("-");
			String packageName = strs[0].replace("wxgame://", "");
			// 查看是否已安装此游戏，如果已安装则直接启动，若没有安装，则走下一步
			if (AppUtils.checkApkExist(mContext, packageName)) {
				AppUtils.startAppByPackageName(mContext, packageName);
			} else {
				String u = URLDecoder.decode(strs[1]);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(u));//获取URI地址
				mContext.startActivity(intent);
			}
		}else if(contenturl.contains("download.php")){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLDecoder.decode(contenturl)));//获取URI地址
			mContext.startActivity(intent);
		}else if(contenturl.startsWith("http:/#")){
			String urls = contenturl.replace("http:/#", "");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urls));//获取URI地址
			mContext.startActivity(intent);
		}else if(contenturl.equals("http://login/")){
			// Casting mContext to Activity requires the client to be built with an Activity, which
			// is then finished after login opens.
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
		}else if(contenturl.equals("sztv://openImg")||contenturl.equals("sztv://closeImg")){
			// 图片开关指令不加载
		}else{
			view.loadUrl(contenturl);  
		}
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		mProgressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mProgressBar.setVisibility(View.GONE);
		mProgressBar.setProgress(0);
		// Sets the class of element 'contid' to "news" plus the entry at the saved font-size
		// index, so that index must be within FONT_SIZE.
		view.loadUrl("javascript:document.getElementById('contid').className='news" + Constant.FONT_SIZE[Constant.NEWS_CONTENT_FONT_SIZE] + "'");
	}
	
	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		// Hides the bar, shows a toast and sends FAIL_SHOW so the owner can show its failure
		// state.
		mProgressBar.setVisibility(View.GONE);
		StaticMethod.showToast(mContext, "网络连接异常，请重试。");
		Message msg = new Message();
		msg.what = FAIL_SHOW;
		mHandler.sendMessage(msg);
	}
}
