/*
 * Takes one of six accident photos with the back camera, or shows one that was saved earlier. The
 * int extra "index" (1 to 6) picks the guide image, the title and the file name, and "isPreview"
 * opens straight onto the stored file. For live capture, the surface callback opens the camera
 * when the surface appears, sets it up when the size changes and releases it when the surface goes
 * away. The take button calls takePicture, whose callback keeps the JPEG bytes and rotation and
 * calls preview() to decode them. "Use" writes that bitmap to the index's file and returns result
 * code 11, while retake() clears it and restarts the camera preview.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.util.BitmapFileUtil;

import java.io.IOException;

/**
 * 
 * 这是拍摄事故照片的拍摄Activity
 * 
 */
public class AccidentPhotoActivity extends Activity implements View.OnClickListener {
	private Button btn_back;
	private ImageView iv_flashlogo;// 闪光灯的小标志

	private Camera camera;// 相机变量
	
	/**
	 * Raw JPEG bytes handed over by MyPictureCallback; preview() decodes them into picBitmap, and
	 * retake() clears both.
	 */
	private byte[] picData;// 拍好的照片数据
	private Bitmap picBitmap;// 拍好的照片数据
	/**
	 * Read by getDegree() when the shutter fires, so the rotation matches how the phone was held
	 * at capture, not when the picture is shown.
	 */
	private int picDegree;// 拍好的照片需要旋转的角度

	private RelativeLayout layout_take;// 在拍摄照片状态下的布局
	private RelativeLayout layout_handle;// 在预览照片状态下的下方布局1
	private RelativeLayout layout_handle2;// 在预览照片状态下的下方布局2
	private SurfaceView surfaceView;
	private ImageView iv_example;// 自己拍摄照片参照的例图
	private ImageView iv_preview;// 在预览照片状态下展示照片的图片

	/**
	 * Kept while the camera is closed; surfaceCreated applies torch mode again when this is true.
	 */
	private boolean useflash = false;// 闪光灯的状态，使用还是不使用
	/**
	 * 1 to 6; 1 to 3 have their own guide drawables and 4 to 6 share one, and the same value picks
	 * the file name when reading and saving.
	 */
	private int index;// 传进来的参数，代表这是拍哪一张照片
	
	private TextView tv_title;// 标题文字

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_accident_photo);
		findView();
		initSurfaceView();
		processIntent(getIntent());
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

	private void processIntent(Intent intent) {
		// A missing extra gives 0, which fails the range check below.
		index = intent.getIntExtra("index", 0);// 获取拍摄的照片类型
		boolean isPreview = intent.getBooleanExtra("isPreview", false);// 预览已保存照片的标记
		// 如果不是1-6之间的标示，终结该页面
		if (index < 1 || index > 6) {
			// finish() only schedules the close and the method keeps running; for an out-of-range
			// index both switches fall to default and load nothing.
			finish();
		}
		// 根据不同的拍摄类型，显示辅助拍照的图片
		switch (index) {
		case 1:
			iv_example.setImageResource(R.drawable.traffic_accident_example1);
			break;
		case 2:
			iv_example.setImageResource(R.drawable.traffic_accident_example2);
			break;
		case 3:
			iv_example.setImageResource(R.drawable.traffic_accident_example3);
			break;
		case 4:
			iv_example.setImageResource(R.drawable.traffic_touming);
			break;
		case 5:
			iv_example.setImageResource(R.drawable.traffic_touming);
			break;
		case 6:
			iv_example.setImageResource(R.drawable.traffic_touming);
			break;
		default:
			break;
		}

		// The stored photo is shown in place of the camera surface, with layout_handle2 (not
		// layout_handle) at the bottom; its retake button leads back to live capture through
		// retake().
		if (isPreview) {// 如果是预览已保存的照片
			iv_flashlogo.setVisibility(View.GONE);
			tv_title.setVisibility(View.VISIBLE);
			iv_example.setVisibility(View.GONE);
			iv_preview.setVisibility(View.VISIBLE);
			surfaceView.setVisibility(View.GONE);
			layout_take.setVisibility(View.GONE);
			layout_handle.setVisibility(View.GONE);
			layout_handle2.setVisibility(View.VISIBLE);
			// These file names must match the ones in the save switch in onClick.
			switch (index) {// 显示图片，设置标题
			case 1:
				tv_title.setText("前景照片预览");
				iv_preview
						.setImageBitmap(BitmapFileUtil.readBitmapFromFile("fore.jpg"));
				break;
			case 2:
				tv_title.setText("后景照片预览");
				iv_preview
						.setImageBitmap(BitmapFileUtil.readBitmapFromFile("back.jpg"));
				break;
			case 3:
				tv_title.setText("碰撞部位预览");
				iv_preview.setImageBitmap(BitmapFileUtil
						.readBitmapFromFile("collision.jpg"));
				break;
			case 4:
				tv_title.setText("双方驾驶证");
				iv_preview.setImageBitmap(BitmapFileUtil
						.readBitmapFromFile("jiashizheng.jpg"));
				break;
			case 5:
				tv_title.setText("强制险信息");
				iv_preview
						.setImageBitmap(BitmapFileUtil.readBitmapFromFile("xingshizheng.jpg"));
				break;
			case 6:
				tv_title.setText("补充");
				iv_preview
						.setImageBitmap(BitmapFileUtil.readBitmapFromFile("buchong.jpg"));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Finds the views once and makes this activity the click listener for back, the flash icon and
	 * the four action buttons, so onClick can tell them apart by view id.
	 */
	private void findView() {
		btn_back = (Button) findViewById(R.id.left_btn);
		btn_back.setOnClickListener(this);

		tv_title = (TextView) findViewById(R.id.title_text);

		iv_flashlogo = (ImageView) findViewById(R.id.logo_flash);
		iv_flashlogo.setOnClickListener(this);

		layout_take = (RelativeLayout) findViewById(R.id.layout_takephoto);
		layout_handle = (RelativeLayout) findViewById(R.id.layout_handlephoto);
		layout_handle2 = (RelativeLayout) findViewById(R.id.layout_handlephoto2);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceview);
		iv_example = (ImageView) findViewById(R.id.iv_example);
		iv_preview = (ImageView) findViewById(R.id.iv_preview);

		((Button) findViewById(R.id.btn_takephoto)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_retakephoto)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_retakephoto2)).setOnClickListener(this);
		((Button) findViewById(R.id.btn_usephoto)).setOnClickListener(this);
	}

	private void initSurfaceView() {
		SurfaceHolder holder = surfaceView.getHolder();
		holder.setKeepScreenOn(true);
		// The callback ties the camera's lifetime to the surface, and keep-screen-on holds the
		// display awake while the surface is shown.
		holder.addCallback(new SurfaceCallback());
	}

	/**
	 * Passed to setResult after a successful save, so the calling screen sees 11 as the result
	 * code.
	 */
	private final int RESULT_TAKE_OK = 11;

	/**
	 * 显示预览
	 */
	private void preview() {
		// Switches the screen to the review state, then decodes picData rotated by picDegree; the
		// bitmap it keeps is the one "use" writes to disk.
		btn_back.setVisibility(View.GONE);
		tv_title.setVisibility(View.VISIBLE);
		tv_title.setText("预览");
		iv_flashlogo.setVisibility(View.GONE);
		layout_take.setVisibility(View.GONE);
		layout_handle.setVisibility(View.VISIBLE);
		surfaceView.setVisibility(View.GONE);
		iv_example.setVisibility(View.GONE);
		iv_preview.setVisibility(View.VISIBLE);
		picBitmap = BitmapFileUtil.byte2Bitmap(picData, picDegree);
		iv_preview.setImageBitmap(picBitmap);
	}

	/**
	 * 重拍
	 */
	private void retake() {
		// Undoes both preview() and the isPreview layout. If the camera is open, its preview
		// restarts here; otherwise surfaceCreated starts it once the surface exists again.
		btn_back.setVisibility(View.VISIBLE);
		tv_title.setVisibility(View.GONE);
		iv_flashlogo.setVisibility(View.VISIBLE);
		layout_take.setVisibility(View.VISIBLE);
		layout_handle.setVisibility(View.GONE);
		layout_handle2.setVisibility(View.GONE);
		surfaceView.setVisibility(View.VISIBLE);
		iv_example.setVisibility(View.VISIBLE);
		iv_preview.setImageBitmap(null);
		iv_preview.setVisibility(View.GONE);
		picData = null;
		picBitmap = null;
		if (camera != null) {
			camera.startPreview();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.left_btn:
			// 返回
			finish();
			break;
		case R.id.logo_flash:
			// 对闪光灯的状态做改变
			useflash = !useflash;
			if (camera != null) {
				Camera.Parameters params = camera.getParameters();
				if (useflash) {
					iv_flashlogo
							.setImageResource(R.drawable.traffic_flashlight2);
					// Torch mode keeps the light on steadily, so it lights the preview as well as
					// the shot.
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				} else {
					iv_flashlogo
							.setImageResource(R.drawable.traffic_flashlight1);
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
				}
				camera.setParameters(params);
			}
			break;
		case R.id.btn_takephoto:
			// 拍照
			camera.takePicture(null, null, new MyPictureCallback());
			break;
		case R.id.btn_retakephoto:
			// 重拍
			retake();
			break;
		case R.id.btn_retakephoto2:
			// 重拍
			retake();
			break;
		case R.id.btn_usephoto:
			// 使用照片。做照片的保存
			boolean isSuccess = false;
			// An index outside 1 to 6 leaves isSuccess false, so the retry dialog is shown and
			// nothing is written.
			switch (index) {
			case 1:
				isSuccess = BitmapFileUtil.writeBitmapToFile("fore.jpg", picBitmap);
				break;
			case 2:
				isSuccess = BitmapFileUtil.writeBitmapToFile("back.jpg", picBitmap);
				break;
			case 3:
				isSuccess = BitmapFileUtil.writeBitmapToFile("collision.jpg",
						picBitmap);
				break;
			case 4:
				isSuccess = BitmapFileUtil.writeBitmapToFile(
						"jiashizheng.jpg", picBitmap);
				break;
			case 5:
				isSuccess = BitmapFileUtil.writeBitmapToFile("xingshizheng.jpg", picBitmap);
				break;
			case 6:
				isSuccess = BitmapFileUtil.writeBitmapToFile("buchong.jpg", picBitmap);
				break;
			default:
				break;
			}
			if (isSuccess) {
				// 保存成功，返回到上级页面
				setResult(RESULT_TAKE_OK);
				finish();
			} else {
				new AlertDialog.Builder(this).setMessage("照片保存失败，请重试")
						.setPositiveButton("确定", null).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 相机状态变化时调用的方法
	 * 
	 * 
	 */
	public class SurfaceCallback implements SurfaceHolder.Callback {

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			try {
				// The flash state is applied again after each open, because a new camera instance
				// starts with its own settings.
				camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
				if (useflash) {
					Camera.Parameters params = camera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					camera.setParameters(params);
				}
				camera.setPreviewDisplay(holder);
				camera.startPreview();
			} catch (IOException e) {
				// An IOException from setPreviewDisplay is only logged; the camera stays open and
				// surfaceDestroyed still releases it.
				e.printStackTrace();
			}
		}

		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {
			Log.i("xy", "surfaceChanged:width=" + width + ",height=" + height);
			// Asks for JPEG output at quality 100, 5 preview frames per second and a preview size
			// equal to the surface size.
			Camera.Parameters params = camera.getParameters();
			params.setPictureFormat(ImageFormat.JPEG);
			params.setPreviewFrameRate(5);
			params.setPreviewSize(width, height);
			params.setJpegQuality(100);
			// The surface size is often not a supported preview size; the camera then refuses the
			// whole set and keeps its own settings.
			try {
				camera.setParameters(params);
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
			// Done outside the try, so the preview is turned to match the screen even when the
			// parameters are rejected.
			camera.setDisplayOrientation(getDegree());
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			if (camera != null) {
				// Releasing on destroy frees the camera whenever the surface goes away; setting
				// the field to null makes retake() and the flash toggle skip it.
				camera.release();
				camera = null;
			}
		}

	}

	/**
	 * 相机回调方法，保存照片
	 * 
	 * 
	 */
	public class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// The camera parameter here is the one that took the picture and hides the field of
			// the same name.
			picData = data;
			picDegree = getDegree();
			// Stopping the preview freezes the live image while the captured one is shown;
			// retake() starts it again.
			camera.stopPreview();
			preview();
		}

	}

	/**
	 * 获取图片应该旋转的角度
	 */
	private int getDegree() {
		// Maps the screen rotation constant to 0, 90, 180 or 270 degrees.
		int rotation = getWindowManager().getDefaultDisplay().getRotation();
		int degrees = 0;
		switch (rotation) {// 获取当前手机拍照方式
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}

		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		android.hardware.Camera.getCameraInfo(
				android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK, info);// 这里不直接使用默认或者常数，而从android.hardware.Camera中读取可以保证在别的手机上也能正确的做图片旋转
		// For example, a sensor orientation of 90 gives 90 in portrait (rotation 0) and (90 - 90 +
		// 360) % 360 = 0 in landscape (rotation 90). Adding 360 keeps the value from going
		// negative before the modulo: orientation 0 with rotation 270 gives 90.
		return (info.orientation - degrees + 360) % 360;// 摄像头图像与屏幕间旋转关系的补
	}
}
