/*
 * Renders traffic report rows: a category icon, an avatar and name styled by user level, a post
 * time, a voice bubble sized by clip length, and the text content. Each row's views are cached in
 * a ViewHolder stored as the row's tag. Play state lives on each TrafficModel. Tapping a bubble
 * marks that item as the only one playing, rebinds the list and broadcasts playback intents, and
 * getView starts or resets each row's animation from that flag.
 */
package com.prilerex.sztv.traffic.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 路况列表 Adapter
 */
public class StreetTrafficAdapter extends BaseAdapter {
	private List<TrafficModel> mTrafficModelList;
	private LayoutInflater mLayoutInflater;
	/**
	 * Indexed by category minus one, so category 1 maps to the first icon and category 7 to the
	 * last.
	 */
	private static final int[] TRAFFIC_ICONS = new int[] {
			R.drawable.traffic_list_icon_changtong,
			R.drawable.traffic_list_icon_shigu,
			R.drawable.traffic_list_icon_yongdu,
			R.drawable.traffic_list_icon_guanzhi,
			R.drawable.traffic_list_icon_shigong,
			R.drawable.traffic_list_icon_luzhang,
			R.drawable.traffic_list_icon_yujing
	};
	
	/**
	 * Index 0 is the plain user head. Indices 1 and 2 are the heads for user levels 2 and 3,
	 * decoded once in the constructor.
	 */
	private static final int[] HEAD_ICONS = new int[] {
			R.drawable.traffic_list_headicon_user,
			R.drawable.traffic_list_headicon_jiaojing,
			R.drawable.traffic_list_headicon_wisesz
	};
	private Context context;
	private FinalBitmap fb;
	private Bitmap bjj;
	private Bitmap bwise;

	private DisplayMetrics metric;

	private float screenWidth = 0;
	private float otherWidth = 0;
	private float minWidth = 0;

	/**
	 * The context must be an Activity, because it is cast to read the display metrics. The three
	 * widths feed disposeVoiceLayoutSize.
	 */
	public StreetTrafficAdapter(Context context,
			List<TrafficModel> mTrafficModelList) {
		this.context = context;
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);

		screenWidth = metric.widthPixels;
		otherWidth = TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, metric);
		minWidth = TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
						metric);

		mLayoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.mTrafficModelList = mTrafficModelList;

		fb = FinalBitmap.create(context);
		// The default user head serves as the placeholder while a remote avatar loads and as the
		// fallback if loading fails.
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);

		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);

		// The two special heads are decoded once here and shared by every row, so they are not
		// reloaded on each bind.
		Drawable d_jj = context.getResources().getDrawable(HEAD_ICONS[1]);
		// 强制转化
		BitmapDrawable bd_jj = (BitmapDrawable) d_jj;
		bjj = bd_jj.getBitmap();

		Drawable d_wise = context.getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bd_wise = (BitmapDrawable) d_wise;
		bwise = bd_wise.getBitmap();

	}

	@Override
	public int getCount() {
		return mTrafficModelList.size();
	}

	@Override
	public Object getItem(int position) {
		return mTrafficModelList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder vh;
		final TrafficModel model = mTrafficModelList.get(position);

		if (convertView == null) {
			vh = new ViewHolder();

			convertView = mLayoutInflater.inflate(
					R.layout.street_traffic_list_item, null);

			vh.trafficView = (ImageView) convertView
					.findViewById(R.id.traffic_list_item_traffictype);
			vh.usericon= (CircularImage) convertView
					.findViewById(R.id.traffic_list_item_usericon);
			vh.trafficTimeView = (TextView) convertView
					.findViewById(R.id.traffic_list_item_time);
			vh.nameView = (TextView) convertView
					.findViewById(R.id.traffic_list_item_name);
			vh.vipView = (ImageView) convertView
					.findViewById(R.id.traffic_list_item_vip);
			
			vh.voiceLayout = (RelativeLayout) convertView
					.findViewById(R.id.traffic_list_item_voice_layout);

			vh.progress = (ImageView) convertView
					.findViewById(R.id.traffic_list_item_play_progress);
			// Storing the progress view under AUDIOINFO_TAG lets it be fetched from the voice
			// layout by that key.
			vh.voiceLayout.setTag(R.string.AUDIOINFO_TAG, vh.progress);

			vh.secondsView = (TextView) convertView
					.findViewById(R.id.traffic_list_item_time_seconds);
			vh.secondsViewLogo = (TextView) convertView
					.findViewById(R.id.traffic_list_item_seconds_logo);
			vh.contentView = (TextView) convertView
					.findViewById(R.id.traffic_list_item_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		// A category of 0 or less hides the icon. INVISIBLE keeps the icon's space, so the row
		// layout does not shift.
		int index = model.getCate() - 1;
		if (index < 0) {
			vh.trafficView.setVisibility(View.INVISIBLE);
		} else {
			vh.trafficView.setVisibility(View.VISIBLE);
			vh.trafficView.setBackgroundDrawable(context.getResources()
					.getDrawable(TRAFFIC_ICONS[index]));
		}
		// level is user_level minus one. A user_level of 1 or below loads the avatar URL, 2 shows
		// bjj and 3 shows bwise. The tag records which image the view was given.
		int level = model.getUser_level() - 1;
		if (level <= 0) {
			vh.usericon.setTag(model.getAvatar());
			fb.display(vh.usericon, model.getAvatar());
		} else {

			if (level == 1) {
				vh.usericon.setTag(HEAD_ICONS[level] + "");
				vh.usericon.setImageBitmap(bjj);
			} else if (level == 2) {
				vh.usericon.setTag(HEAD_ICONS[level] + "");
				vh.usericon.setImageBitmap(bwise);
			}
		}

		vh.nameView.setText(model.getUser_name());

		// Only the two special levels get the orange name and the VIP badge. Everyone else is
		// shown in blue with the badge hidden.
		if (level == 1 || level == 2) {
			vh.nameView.setTextColor(context.getResources().getColor(
					R.color.light_orange));
			vh.vipView.setVisibility(View.VISIBLE);
		} else {
			vh.nameView.setTextColor(context.getResources().getColor(
					R.color.blue));
			vh.vipView.setVisibility(View.INVISIBLE);
		}

		// An empty value, null or the literal string "null" shows no time. Otherwise "000" is
		// appended to the seconds text to make milliseconds, e.g. "1500000000" becomes
		// "1500000000000".
		if (model.getAdd_time() == null || "".equals(model.getAdd_time())
				|| "null".equals(model.getAdd_time())) {
			vh.trafficTimeView.setText("");
		} else {
			vh.trafficTimeView.setText(TimeUtil.getFormatTime(model
					.getAdd_time() + "000"));
		}

		final ImageView progress = vh.progress;
		final AnimationDrawable AniDraw = (AnimationDrawable) progress
				.getBackground();

		// Rows are recycled, so a row that is not playing must stop its animation and reset to
		// frame 0. Otherwise it would keep the motion or frame of an earlier item.
		if (model.isPlay()) {
			if (!AniDraw.isRunning()) {
				AniDraw.start();
			}
		} else {
			AniDraw.stop();
			AniDraw.selectDrawable(0);
		}

		vh.voiceLayout.setVisibility(View.VISIBLE);
		disposeVoiceLayoutSize(vh.voiceLayout, model.getAudio_second());
		if (model.getAudio_second() > 0) {
			vh.secondsView.setText(model.getAudio_second() + "");
			vh.secondsViewLogo.setVisibility(View.VISIBLE);
		} else {
			vh.secondsView.setText("");
			vh.secondsViewLogo.setVisibility(View.INVISIBLE);
		}
		vh.voiceLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Starting playback clears the flag on every other item, so after
				// notifyDataSetChanged only the tapped row animates.
				if (!model.isPlay()) {
					for (int i = 0; i < mTrafficModelList.size(); i++) {
						TrafficModel model = mTrafficModelList.get(i);
						if (i == position) {
							model.setPlay(true);
						} else {
							model.setPlay(false);
						}
					}
					notifyDataSetChanged();

					AniDraw.start();

					// Polling playback is stopped first. Then the tapped item is sent alone in a
					// one-element list with PLAY_TYPE 1001. Here model is the captured row model,
					// because the loop variable's scope has ended.
					Intent intent1 = new Intent("com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
					StreetTrafficAdapter.this.context.sendBroadcast(intent1);
					Intent intent = new Intent("com.prilerex.sztv.UPDATE_DATA_LIST");
					intent.putExtra("PLAY_TYPE", 1001);
					ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
					list.add(model);
					intent.putExtra("data", list);
					context.sendBroadcast(intent);

				} else {
					// Stopping resets only this row's flag and animation, directly and without
					// rebinding the list.
					model.setPlay(false);
					AniDraw.stop();
					AniDraw.selectDrawable(0);

					Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
					context.sendBroadcast(intent);
				}
			}
		});

		// GONE rather than INVISIBLE, so an empty content line takes no space.
		if (model.getContent() == null || "".equals(model.getContent())) {
			vh.contentView.setVisibility(View.GONE);
		} else {
			vh.contentView.setVisibility(View.VISIBLE);
			vh.contentView.setText(model.getContent());
		}

		return convertView;
	}

	/**
	 * Holds the views looked up once when a row is inflated, reused on later binds through the
	 * row's tag.
	 */
	private static class ViewHolder {
		private ImageView trafficView;
		private CircularImage usericon;
		private TextView trafficTimeView;
		private TextView nameView;
		private ImageView vipView;
		private RelativeLayout voiceLayout;
		private ImageView progress;
		private TextView secondsView;
		private TextView secondsViewLogo;
		private TextView contentView;
	}

	/**
	 * Width grows linearly from minWidth at 0 seconds to screenWidth minus otherWidth at 60
	 * seconds. For example, a 1080px screen at density 3 gives otherWidth 300 and minWidth 240, so
	 * singleSize is 9 and a 10-second clip gets 240 + 90 = 330px.
	 */
	private void disposeVoiceLayoutSize(RelativeLayout rl, int time) {
		float singleSize = (screenWidth - otherWidth - minWidth) / 60.0f;
		float addSize = singleSize * time;
		rl.getLayoutParams().width = (int) (minWidth + addSize);
	}
}
