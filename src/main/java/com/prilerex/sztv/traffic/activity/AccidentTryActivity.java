/*
 * Tutorial screen: each of the four drawables is wrapped in a full-size ImageView stretched with
 * FIT_XY and added to the DragableViewGroup in array order, so the array order is the page order,
 * followed by a toast asking the user to swipe left or right. The back button only closes the
 * screen, and onPause/onResume report the session to the analytics agent.
 */
package com.prilerex.sztv.traffic.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.util.widget.DragableViewGroup;

/**
 * 
 * 这是教程演示界面的Activity
 * 
 */
public class AccidentTryActivity extends Activity {
	/**
	 * Adding, removing or reordering entries here changes the tutorial pages directly.
	 */
	private int[] images = { R.drawable.traffic_try_1, R.drawable.traffic_try_2,
			R.drawable.traffic_try_3, R.drawable.traffic_try_4 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_accident_try);
		((Button) findViewById(R.id.left_btn)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		DragableViewGroup imgGroup = (DragableViewGroup) findViewById(R.id.img_viewgroup);
		for (int i = 0; i < images.length; i++) {
			ImageView img = new ImageView(this);
			img.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			img.setScaleType(ImageView.ScaleType.FIT_XY);
			img.setImageResource(images[i]);
			imgGroup.addView(img);
		}
		
		Toast.makeText(this, "请左右滑动", Toast.LENGTH_SHORT).show();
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
}
