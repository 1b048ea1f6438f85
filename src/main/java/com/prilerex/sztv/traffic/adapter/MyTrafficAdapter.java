/*
 * Builds the rows of a traffic-report feed: each row shows a category icon, up to three
 * thumbnails, the poster's avatar and name, a post time, the text and a voice bar whose width
 * grows with the clip length. Row bindings both read and change the shared model list. Tapping a
 * voice bar marks that model as the only one playing, redraws, and broadcasts one intent to stop
 * polling playback and another to play the clip; tapping it again clears the mark and broadcasts a
 * stop. Thumbnail taps open DisclosurePhotoActivity on the full-size images, and all sizes come
 * from the screen width measured once in the constructor.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilerex.sztv.R;
import com.prilerex.sztv.disclosure.activity.DisclosurePhotoActivity;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class MyTrafficAdapter extends BaseAdapter {

	/**
	 * Indexed by category minus one, so categories 1 to 7 map to these seven icons. A category of
	 * 0 or less leaves the icon hidden.
	 */
	private static final int[] TRAFFIC_ICONS =
            {R.drawable.traffic_list_icon_changtong,     // 畅通
            R.drawable.traffic_list_icon_shigu,          // 事故
            R.drawable.traffic_list_icon_yongdu,         // 拥堵
            R.drawable.traffic_list_icon_guanzhi,        // 管制
            R.drawable.traffic_list_icon_shigong,        // 施工
            R.drawable.traffic_list_icon_luzhang,        // 路障
            R.drawable.traffic_list_icon_yujing
            };       // 预警

	/**
	 * Index 0 doubles as the loading and failure image for avatars. Indices 1 and 2 are decoded
	 * once in the constructor into bjj and bwise.
	 */
	private static final int[] HEAD_ICONS =
            {R.drawable.traffic_list_headicon_user,     		// 普通用户
    		R.drawable.traffic_list_headicon_jiaojing,        // 交通警察
    		R.drawable.traffic_list_headicon_wisesz
            };       // wisesz

	/**
	 * Pixel sizes that drive disposeVoiceLayoutSize: the screen width, a fixed 100dp reserved for
	 * the rest of the row, and an 80dp minimum bar width.
	 */
	private float screenWidth = 0;
	private float otherWidth = 0;
	private float minWidth = 0;
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<TrafficModel> mTrafficModelList;
	/**
	 * Side of each square thumbnail: one third of the screen width left after 100dp. For example,
	 * 1080 px at density 3 gives (1080 - 300) / 3 = 260 px.
	 */
	private int imgWidth;
	private FinalBitmap fb;
	private DisplayMetrics metric;
	private Bitmap bjj;
	private Bitmap bwise;
	
	/**
	 * context must be an Activity, because the window manager is reached through that cast. The
	 * list is kept by reference, so the caller's later changes and the play flags set here are
	 * shared between them.
	 */
	public MyTrafficAdapter(Context context,List<TrafficModel> mTrafficModelList) {
		this.context = context;
		
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth = metric.widthPixels;
		imgWidth = (int) (screenWidth - dip2px(context, (float) 100))/3;
		otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metric);
		minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);

		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTrafficModelList = mTrafficModelList;
		
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
        
        // The two fixed avatars are decoded into bitmaps once here rather than on each bind. This
        // cast requires both drawables to be bitmap images.
        Drawable d_jj = context.getResources().getDrawable(HEAD_ICONS[1]);
        BitmapDrawable bd_jj = (BitmapDrawable) d_jj;
        bjj = bd_jj.getBitmap();
        
        Drawable d_wise = context.getResources().getDrawable(HEAD_ICONS[2]);
        BitmapDrawable bd_wise = (BitmapDrawable) d_wise;
        bwise = bd_wise.getBitmap();
        
	}

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    private int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel: 33dp at density 1.5 gives 49.5
        // + 0.5 = 50 px.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

	@Override
	public int getCount() {
		// Requires the non-null list handed to the constructor.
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
		final TrafficModel model = mTrafficModelList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.traffic_list_item, null);
			vh.img1 = (ImageView) convertView.findViewById(R.id.img1);
			vh.img2 = (ImageView) convertView.findViewById(R.id.img2);
			vh.img3 = (ImageView) convertView.findViewById(R.id.img3);
			vh.layout_img = (LinearLayout) convertView.findViewById(R.id.layout_img);
			vh.trafficView = (ImageView) convertView.findViewById(R.id.traffic_list_item_traffictype);
			vh.usericon = (CircularImage) convertView.findViewById(R.id.traffic_list_item_usericon);
			vh.trafficTimeView = (TextView) convertView.findViewById(R.id.traffic_list_item_time);
			vh.nameView = (TextView) convertView.findViewById(R.id.traffic_list_item_name);
			vh.vipView = (ImageView) convertView.findViewById(R.id.traffic_list_item_vip);
			vh.voiceLayout = (RelativeLayout) convertView.findViewById(R.id.traffic_list_item_voice_layout);
			vh.progress = (ImageView)convertView.findViewById(R.id.traffic_list_item_play_progress);
			vh.voiceLayout.setTag(R.string.AUDIOINFO_TAG, vh.progress);
			vh.secondsView = (TextView) convertView.findViewById(R.id.traffic_list_item_time_seconds);
			vh.secondsViewLogo = (TextView) convertView.findViewById(R.id.traffic_list_item_seconds_logo);
			vh.contentView = (TextView) convertView.findViewById(R.id.traffic_list_item_content);
			vh.contentView2 = (TextView) convertView.findViewById(R.id.traffic_list_item_content2);
			vh.img_read = (ImageView)convertView.findViewById(R.id.img_read);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Category is one-based. index is reused further down to hide the icon when it is
		// negative.
		final int index = model.getCate() - 1;
		if (index >= 0) {
			vh.trafficView.setBackgroundDrawable(context.getResources().getDrawable(TRAFFIC_ICONS[index]));
		}
		
		// 图片
		if (model.getImg1_thumb() != null && model.getImg1_thumb().length() > 0) {
			vh.img1.setVisibility(View.VISIBLE);
			// Layout params are changed in place so the thumbnail becomes a square with sides of
			// imgWidth before FinalBitmap loads the thumbnail URL into it.
			vh.img1.getLayoutParams().width = imgWidth;
			vh.img1.getLayoutParams().height = imgWidth;
			fb.display(vh.img1, model.getImg1_thumb());
			vh.img1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The viewer gets every non-empty full-size image. Each thumbnail passes its
					// place in that list as the start index.
					ArrayList<String> urls = new ArrayList<String>();
					if (model.getImg1() != null && model.getImg1().length() > 0) {
						urls.add(model.getImg1());
					}
					if (model.getImg2() != null && model.getImg2().length() > 0) {
						urls.add(model.getImg2());
					}
					if (model.getImg3() != null && model.getImg3().length() > 0) {
						urls.add(model.getImg3());
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", 0);
					context.startActivity(intent);
				}
			});
		} else {
			vh.img1.setVisibility(View.GONE);
		}
		if (model.getImg2_thumb() != null && model.getImg2_thumb().length() > 0) {
			vh.img2.setVisibility(View.VISIBLE);
			vh.img2.getLayoutParams().width = imgWidth;
			vh.img2.getLayoutParams().height = imgWidth;
			fb.display(vh.img2, model.getImg2_thumb());
			vh.img2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ArrayList<String> urls = new ArrayList<String>();
					if (model.getImg1() != null && model.getImg1().length() > 0) {
						urls.add(model.getImg1());
					}
					if (model.getImg2() != null && model.getImg2().length() > 0) {
						urls.add(model.getImg2());
					}
					if (model.getImg3() != null && model.getImg3().length() > 0) {
						urls.add(model.getImg3());
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					// The start index counts the full-size images that come before this one: 1 if
					// image 1 exists, else 0. The viewer's list is built from the full-size
					// fields, while each thumbnail's visibility follows its thumbnail field.
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key",
							(model.getImg1() != null && model.getImg1().length() > 0) ? 1 : 0);
					context.startActivity(intent);
				}
			});
		} else {
			vh.img2.setVisibility(View.GONE);
		}
		if (model.getImg3_thumb() != null && model.getImg3_thumb().length() > 0) {
			vh.img3.setVisibility(View.VISIBLE);
			vh.img3.getLayoutParams().width = imgWidth;
			vh.img3.getLayoutParams().height = imgWidth;
			fb.display(vh.img3, model.getImg3_thumb());
			vh.img3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					ArrayList<String> urls = new ArrayList<String>();
					if (model.getImg1() != null && model.getImg1().length() > 0) {
						urls.add(model.getImg1());
					}
					if (model.getImg2() != null && model.getImg2().length() > 0) {
						urls.add(model.getImg2());
					}
					if (model.getImg3() != null && model.getImg3().length() > 0) {
						urls.add(model.getImg3());
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					// The third image uses the same rule: with images 1 and 2 both present the
					// index is 2, and with only one of them it is 1.
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key",
							((model.getImg1() != null && model.getImg1().length() > 0) ? 1 : 0)
							+ ((model.getImg2() != null && model.getImg2().length() > 0) ? 1 : 0));
					context.startActivity(intent);
				}
			});
		} else {
			vh.img3.setVisibility(View.GONE);
		}
		
		// user_level is one-based. A level of 0 or below loads the poster's avatar URL, while
		// levels 1 and 2 use the preloaded fixed bitmaps. The tag records which source the icon
		// was last given.
		final int level = model.getUser_level()-1;
		if (level <=0) {
			vh.usericon.setTag(model.getAvatar());
			fb.display(vh.usericon, model.getAvatar());
		} else if (level == 1){
			vh.usericon.setTag(HEAD_ICONS[level]+"");
			vh.usericon.setImageBitmap(bjj);
		} else if (level == 2){
			vh.usericon.setTag(HEAD_ICONS[level]+"");
			vh.usericon.setImageBitmap(bwise);
		}
		vh.nameView.setText(model.getUser_name());
		// Only levels 1 and 2 get the orange name and the visible badge. Every other level gets
		// the blue name, with the badge keeping its space but hidden.
		if (level==1 || level == 2) {
			vh.nameView.setTextColor(context.getResources().getColor(R.color.light_orange));
			vh.vipView.setVisibility(View.VISIBLE);
		} else {
			vh.nameView.setTextColor(context
                    .getResources().getColor(R.color.blue));
			vh.vipView.setVisibility(View.INVISIBLE);
		}
		// Missing, empty or literal "null" times show blank. Other times are second counts, turned
		// into milliseconds by appending three zeros before formatting.
		if (model.getAdd_time() == null || "".equals(model.getAdd_time()) || "null".equals(model.getAdd_time())) {
			vh.trafficTimeView.setText("");
		} else {
			vh.trafficTimeView.setText(TimeUtil.getFormatTime(model.getAdd_time()+"000"));
		}
		// The progress view's background must be an AnimationDrawable. A recycled row may still
		// carry a running animation, so a row that is not playing is stopped and reset to its
		// first frame.
		final ImageView p = vh.progress;
        final AnimationDrawable AniDraw = (AnimationDrawable) p.getBackground();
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
		// A length of 0 or less shows no seconds text and hides the seconds mark, though the bar
		// is still shown at its minimum width.
		if (model.getAudio_second() > 0) {
			vh.secondsView.setText("" + model.getAudio_second());
			vh.secondsViewLogo.setVisibility(View.VISIBLE);
		} else {
			vh.secondsView.setText("");
			vh.secondsViewLogo.setVisibility(View.INVISIBLE);
		}
		// Runs after the icon was set above. A non-positive category keeps whatever drawable the
		// recycled view had, but hides it.
		if (index < 0) {
			vh.trafficView.setVisibility(View.INVISIBLE);
		} else {
			vh.trafficView.setVisibility(View.VISIBLE);
		}
		
		
		vh.voiceLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Starting playback clears the flag on every other model so at most one is marked
				// playing. The redraw then stops the other rows' animations through the binding
				// code above.
				if (!model.isPlay()) {
					for (int i =0 ; i<mTrafficModelList.size() ;i ++) {
						TrafficModel model1 = mTrafficModelList.get(i);
						if (i == position) {
							model1.setPlay(true);
						} else {
							model1.setPlay(false);
						}
					}
					notifyDataSetChanged();
					AniDraw.start();
					//发送广播 停止轮训播放
					Intent intent1 = new Intent("com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
					context.sendBroadcast(intent1);
					
					// 发送广播 播放语音
					Intent intent = new Intent("com.prilerex.sztv.UPDATE_DATA_LIST");
					// The extras carry play type 1001 and a one-item list holding only this model.
					intent.putExtra("PLAY_TYPE", 1001);
					ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
					list.add(model);
					intent.putExtra("data", list);
					context.sendBroadcast(intent);
				} else {
					// Stopping clears only this model's flag and resets only this row's animation,
					// without a redraw.
					model.setPlay(false);
					AniDraw.stop();
					AniDraw.selectDrawable(0);
					//发送broadcast停止播放
					Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
					context.sendBroadcast(intent);
				}
			}
		});

		// The read marker is hidden on every bind.
		vh.img_read.setVisibility(View.INVISIBLE);

		// The image strip is shown when any of the three thumbnails is non-empty.
		if ((model.getImg3_thumb() != null && model.getImg3_thumb().length() > 0)
				|| (model.getImg1_thumb() != null && model.getImg1_thumb().length() > 0)
				|| (model.getImg2_thumb() != null && model.getImg2_thumb().length() > 0)) {
			vh.layout_img.setVisibility(View.VISIBLE);
		} else {
			vh.layout_img.setVisibility(View.GONE);
		}
		if (model.getContent() == null || "".equals(model.getContent())) {
			vh.contentView.setVisibility(View.GONE);
			vh.contentView.setText("");
			vh.contentView2.setVisibility(View.GONE);
		} else {
			vh.contentView.setVisibility(View.VISIBLE);
			vh.contentView.setText(model.getContent());
			vh.contentView2.setVisibility(View.VISIBLE);
			vh.contentView2.setText(model.getContent());
		}
		// Net effect: with images shown, only contentView2 carries the text. Without images,
		// contentView is shown (blank if there is no text) and contentView2 shows only when text
		// exists.
		if (vh.layout_img.getVisibility() == View.VISIBLE) {
			vh.contentView.setVisibility(View.GONE);
		} else {
			vh.contentView.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	/**
	 * 根据语音时长计算语音条的宽度
	 */
	private void disposeVoiceLayoutSize(RelativeLayout rl, int time) {
		// Each second adds one sixtieth of the space between the minimum width and the screen
		// width minus 100dp, so 60 seconds fills that space. At 1080 px and density 3, singleSize
		// = (1080 - 300 - 240) / 60 = 9, and a 10-second clip gives 240 + 90 = 330 px. Clips
		// longer than 60 seconds keep growing past that width.
		float singleSize = (screenWidth - otherWidth - minWidth) / 60;
		float addSize = singleSize * time;
		rl.getLayoutParams().width = (int) (minWidth + addSize);
	}

	/**
	 * Holds every child view of a row in the row's tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder {
		private ImageView img1;
		private ImageView img2;
		private ImageView img3;
		private LinearLayout layout_img;
		private ImageView trafficView;
		private CircularImage usericon;
		private TextView trafficTimeView;
		private TextView nameView;
		private ImageView vipView;
		private RelativeLayout voiceLayout;
		private TextView secondsView;
		private TextView secondsViewLogo;
		private TextView contentView;
		private TextView contentView2;
		private ImageView progress;
		private ImageView img_read;
	}
	
	
}
