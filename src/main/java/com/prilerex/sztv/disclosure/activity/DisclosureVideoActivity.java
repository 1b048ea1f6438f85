/*
 * Records a disclosure video with the system camera and uploads it for the video ID passed in the
 * starting Intent. onCreate reads the resolution index and audio flag saved by the settings screen
 * and shows them. The record button launches ACTION_VIDEO_CAPTURE, and onActivityResult resolves
 * the returned Uri to a file path and posts the file on a worker thread. It then goes back to the
 * main looper to either toast a failure or finish with RESULT_OK.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.ImageUtil;
import com.prilerex.sztv.util.SharedprefUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 视频爆料：按设置的分辨率和音质拍视频，上传到爆料的视频ID下
 */
public class DisclosureVideoActivity extends BaseActivity {
	public static final String BUNDLE = "DisclosureVideoActivity.bundle";
	private static final String UPLOAD_URL = "http://disclosure.example/api/video/upload?video_id=";
	private static final int RECORD = 1;
	/**
	 * Indexed by the saved VIDEO_QUALITY value, which defaults to 0.
	 */
	private static final String[] SIZES = { "320*240", "252*288", "480*360", "640*480" };

	private Context mContext;
	private String mVideoId;
	private int mQuality;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setInitSecondLayout(R.layout.disclosure_video);
		setTitle("视频爆料");
		mVideoId = getIntent().getStringExtra(BUNDLE);
		// 读取爆料设置中的分辨率和音质
		mQuality = SharedprefUtil.getInt(this, DisclosureSettingsActivity.VIDEO_QUALITY, 0);
		// The audio flag is only shown in the label; the capture Intent carries video quality
		// alone.
		boolean voice = SharedprefUtil.getBoolean(this, DisclosureSettingsActivity.VOICE_QUALITY, false);
		((TextView) findViewById(R.id.disclosure_video_quality)).setText("分辨率：" + SIZES[mQuality]
				+ "  音质：" + (voice ? "高" : "普通"));
		findViewById(R.id.disclosure_video_record).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				// EXTRA_VIDEO_QUALITY takes 0 for low and 1 for high; SIZES indexes 2 and 3 map to
				// high, indexes 0 and 1 to low.
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, mQuality >= 2 ? 1 : 0);
				startActivityForResult(intent, RECORD);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Ignores other requests, a cancelled capture, or a result without a Uri.
		if (requestCode != RECORD || resultCode != RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		final String path = ImageUtil.getPath(this, data.getData());
		DialogHelper.showToast(this, "视频上传中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A path that could not be resolved skips the upload and ends up as a failed
				// upload.
				final String res = path == null ? null : HttpClientUtil.sendPost(mContext, UPLOAD_URL + mVideoId, path);
				// The toast, setResult and finish must run on the main thread, so the outcome is
				// posted to the main looper.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// A null or empty response counts as failure; any other response text
						// counts as success.
						if (TextUtils.isEmpty(res)) {
							DialogHelper.showToast(mContext, "视频上传失败，请重试");
						} else {
							setResult(RESULT_OK);
							finish();
						}
					}
				});
			}
		}).start();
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

	public static class StreamTool {
		/**
		 * Copies the stream to its end in reads of up to 1024 bytes and closes it before returning
		 * the bytes.
		 */
		public static byte[] readInputStream(InputStream in) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toByteArray();
		}
	}
}
