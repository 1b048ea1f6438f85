/*
 * Binds a list of TrafficModel reports to list rows: each row shows up to three square thumbnails
 * that open a photo viewer, a poster avatar and name styled by user level, a formatted time, text
 * content and a voice bar whose width grows with the clip length. The constructor measures the
 * screen once and derives the thumbnail side and voice-bar widths that getView and
 * disposeVoiceLayoutSize reuse for every row. Rows are recycled through a ViewHolder, so values
 * written for one item stay on the view for the next item unless overwritten. Playback state lives
 * in each model's isPlay flag; tapping a voice bar rewrites those flags across the shared list and
 * announces the change by broadcast.
 */
package com.prilerex.sztv.traffic.adapter;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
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

/**
 * <p>Description:路况详情适配器</p>
 */
public class TrafficDetailAdapter extends BaseAdapter {
	
	private Context context;
	private LayoutInflater mLayoutInflater;
	private List<TrafficModel> mTrafficModelList;
	private static final int[] TRAFFIC_ICONS = new int[] {
		R.drawable.traffic_list_icon_changtong,
		R.drawable.traffic_list_icon_shigu,
		R.drawable.traffic_list_icon_yongdu,
		R.drawable.traffic_list_icon_guanzhi,
		R.drawable.traffic_list_icon_shigong,
		R.drawable.traffic_list_icon_luzhang,
		R.drawable.traffic_list_icon_yujing,
	};
	/**
	 * Indexed by user_level - 1: index 0 is an ordinary user (also the loading and failure
	 * placeholder), 1 and 2 are the two special poster types.
	 */
	private static final int[] HEAD_ICONS = new int[] {
		R.drawable.traffic_list_headicon_user,
		R.drawable.traffic_list_headicon_jiaojing,
		R.drawable.traffic_list_headicon_wisesz,
	};
	
	private float screenWidth = 0;				// 手机屏幕宽度
	/**
	 * Side length in pixels of each square thumbnail, fixed at construction.
	 */
	private int imgWidth;
	private float otherWidth = 0;		// 表格其他部分宽度和，包括间距和头像部分
	private float minWidth = 0; 		// 语音播放条最小宽度
	
	// 显示类
	private FinalBitmap fb;
	// 显示设备的宽度和高度
	private DisplayMetrics metric;
	
	/**
	 * Decoded once here so every row for levels 1 and 2 reuses the same bitmap instead of loading
	 * the resource per bind.
	 */
	private Bitmap bjj;
	private Bitmap bwise;
	
	public TrafficDetailAdapter(Context context, List<TrafficModel> mTrafficModelList) {
		this.context = context;
		
		// The context must be an Activity; any other Context fails this cast.
		metric = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
		
		screenWidth = metric.widthPixels;
		// The int cast applies to the difference before the division, e.g. 1080 px wide at density
		// 3: dip2px gives 300, (1080 - 300) / 3 = 260 px per thumbnail.
		imgWidth = (int) (screenWidth - dip2px(context, 100)) / 3;
		
		// Both values are in pixels, so they can be subtracted directly from screenWidth in
		// disposeVoiceLayoutSize.
		otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metric);
		minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);
		
		mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mTrafficModelList = mTrafficModelList;
		
		// Thumbnails and avatars load through this loader; the ordinary-user head icon shows while
		// loading and when a load fails.
		fb = FinalBitmap.create(context);
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);
		
		// The cast requires these head icons to be bitmap resources, not XML or other drawable
		// types.
		Drawable d_jj = context.getResources().getDrawable(HEAD_ICONS[1]);
		BitmapDrawable bd_jj = (BitmapDrawable) d_jj;
		bjj = bd_jj.getBitmap();
		
		Drawable d_wise = context.getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bd_wise = (BitmapDrawable) d_wise;
		bwise = bd_wise.getBitmap();
	}
	
	// 根据手机分辨率从 dip转成px
    private  int dip2px(Context context, float dpValue) {
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 33 dp at density 1.5
        // gives 49.5 + 0.5 = 50.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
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
	
	@SuppressLint("CutPasteId")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Taken before recycling and kept final because every click listener below captures it.
		final TrafficModel model = mTrafficModelList.get(position);
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.traffic_detail_item, null);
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
			vh.progress = (ImageView) convertView.findViewById(R.id.traffic_list_item_play_progress);
			// 给Layout设置监听需要的动画
			vh.voiceLayout.setTag(R.string.AUDIOINFO_TAG, vh.progress);
			vh.secondsView = (TextView) convertView.findViewById(R.id.traffic_list_item_time_seconds);
			vh.secondsViewLogo = (TextView) convertView.findViewById(R.id.traffic_list_item_seconds_logo);
			vh.contentView = (TextView) convertView.findViewById(R.id.traffic_list_item_content);
			vh.contentView2 = (TextView) convertView.findViewById(R.id.traffic_list_item_content2);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		
		final int traffic_type = model.getCate() - 1;
		
		if (model.getImg1_thumb() != null && model.getImg1_thumb().length() > 0) {
			vh.img1.setVisibility(View.VISIBLE);
			
			// Writes straight into the existing layout params so each shown thumbnail is an
			// imgWidth square.
			vh.img1.getLayoutParams().width = imgWidth;
			vh.img1.getLayoutParams().height = imgWidth;
			
			fb.display(vh.img1, model.getImg1_thumb());
			
			// The photo list is rebuilt at click time from the full-size fields, not the
			// thumbnails; the first image opens at index 0.
			vh.img1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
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
			
			vh.img2.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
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
					// Index of the second image within urls: 1 when img1 was added before it,
					// otherwise 0.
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
			
			vh.img3.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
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
					// Index equals the number of images present before img3, e.g. img1 missing and
					// img2 present gives 0 + 1 = 1.
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key",
							((model.getImg1() != null && model.getImg1().length() > 0) ? 1 : 0)
							+ ((model.getImg2() != null && model.getImg2().length() > 0) ? 1 : 0));
					context.startActivity(intent);
				}
			});
		} else {
			vh.img3.setVisibility(View.GONE);
		}
		
		// user_level 1 gives 0 and loads the avatar URL, 2 shows the bjj bitmap, 3 shows bwise;
		// values above 3 match no branch and leave the icon untouched.
		int level = model.getUser_level() - 1;
		if (level <= 0) {
			// Tags the icon with the avatar URL, and the other branches with the resource id as a
			// string.
			vh.usericon.setTag((model.getAvatar()));
			fb.display(vh.usericon, model.getAvatar());
		} else if (level == 1) {
			vh.usericon.setTag(HEAD_ICONS[level] + "");
			vh.usericon.setImageBitmap(bjj);
		} else if (level == 2) {
			vh.usericon.setTag(HEAD_ICONS[level] + "");
			vh.usericon.setImageBitmap(bwise);
		}
		vh.nameView.setText(model.getUser_name());
		if (level == 1 || level == 2) { // 运管或者交规名称为亮橙色，并且有加V图标
			vh.nameView.setTextColor(context.getResources().getColor(R.color.light_orange));
			vh.vipView.setVisibility(View.VISIBLE);
		} else {    // 普通用户，名称为蓝色，不加V图标
			vh.nameView.setTextColor(context.getResources().getColor(R.color.blue));
			vh.vipView.setVisibility(View.INVISIBLE);
		}
		// Treats null, empty and the literal text "null" alike as no time.
		if (model.getAdd_time() != null && !"".equals(model.getAdd_time()) && !"null".equals(model.getAdd_time())) {
			// Appending "000" turns a seconds value into milliseconds, e.g. "1400000000" becomes
			// "1400000000000".
			vh.trafficTimeView.setText(TimeUtil.getFormatTime(model.getAdd_time() + "000"));
		} else {
			vh.trafficTimeView.setText("");
		}
		final ImageView progress = vh.progress;
		// The layout must give the progress view an AnimationDrawable background, otherwise this
		// cast fails.
		final AnimationDrawable AniDraw = (AnimationDrawable) progress.getBackground();

		if (model.isPlay()) {
			// Skipping start when already running keeps the animation from restarting at its first
			// frame on every rebind.
			if (!AniDraw.isRunning()) {
				AniDraw.start();
			}
		} else {
			// A recycled row may still be animating for another item, so it is stopped and reset
			// to frame 0.
			AniDraw.stop();
			AniDraw.selectDrawable(0);
		}
		vh.voiceLayout.setVisibility(View.VISIBLE);
		// Width is set from the clip length first; a clip of 0 seconds or less then hides the
		// whole bar below.
		disposeVoiceLayoutSize(vh.voiceLayout, model.getAudio_second());
		if (model.getAudio_second() > 0) {
			vh.secondsView.setText(model.getAudio_second() + "");
			vh.secondsViewLogo.setVisibility(View.VISIBLE);
			vh.trafficView.setVisibility(View.VISIBLE);
			vh.voiceLayout.setVisibility(View.VISIBLE);
		} else {
			vh.secondsView.setText("");
			vh.secondsViewLogo.setVisibility(View.INVISIBLE);
			vh.trafficView.setVisibility(View.INVISIBLE);
			vh.voiceLayout.setVisibility(View.GONE);
		}
		
		vh.trafficView.setVisibility(View.INVISIBLE);
		
		// A fresh listener is set on each bind so it captures this row's model and position, not
		// those of the view's earlier item.
		vh.voiceLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 首先将所有数据的model的isPlay全部改成false，然后将点击的model的isPlay改成true
				if (!model.isPlay()) {
					
					// Marks only the tapped position as playing; the loop's local model shadows
					// the captured one only inside the loop.
					for (int i = 0; i < mTrafficModelList.size(); i++) {
						TrafficModel model = mTrafficModelList.get(i);
						if (i == position) {
							model.setPlay(true);
						} else {
							model.setPlay(false);
						}
					}
					// 数据源刷新
					TrafficDetailAdapter.this.notifyDataSetChanged();
					AniDraw.start();
					
					//停止路况播放的轮询
					Intent stopintent = new Intent("com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
					context.sendBroadcast(stopintent);
					
					// 广播更新播放条目
					Intent it = new Intent("com.prilerex.sztv.UPDATE_DATA_LIST");
					it.putExtra("PLAY_TYPE", 1001);
					ArrayList<TrafficModel> it_list = new ArrayList<TrafficModel>();
					// Outside the loop this is again the captured model, the tapped item, sent as
					// a one-element list.
					it_list.add(model);
					it.putExtra("data", it_list);
					context.sendBroadcast(it);
					
				} else {
					
					// Only this model's flag and animation are reset; the list is not redrawn.
					model.setPlay(false);
					AniDraw.stop();
					AniDraw.selectDrawable(0);
					
					Intent it = new Intent("com.prilerex.sztv.STOP_PLAY");
					context.sendBroadcast(it);
				}
			}
		});
		
		// The image strip is shown when any one of the three thumbnails is present.
		if ((model.getImg3_thumb() != null && model.getImg3_thumb().length() > 0)
				|| (model.getImg1_thumb() != null && model.getImg1_thumb().length() > 0)
				|| (model.getImg2_thumb() != null && model.getImg2_thumb().length() > 0)) {
			
			vh.layout_img.setVisibility(View.VISIBLE);
		} else {
			
			vh.layout_img.setVisibility(View.GONE);
		}
		
		if (model.getContent() != null && !"".equals(model.getContent())) {
			vh.contentView.setVisibility(View.VISIBLE);
			vh.contentView.setText(model.getContent());
			vh.contentView2.setVisibility(View.VISIBLE);
			vh.contentView2.setText(model.getContent());
		} else {
			vh.contentView.setVisibility(View.GONE);
			vh.contentView.setText("");
			vh.contentView2.setVisibility(View.GONE);
		}
		
		// 如果有图片就不显示内容，否则显示内容
		if (vh.layout_img.getVisibility() == View.VISIBLE) {
			vh.contentView.setVisibility(View.GONE);
		} else {
			vh.contentView.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}
	
	/**
	 * Caches the child views found once per inflated row; stored on the row with setTag and read
	 * back when the row is recycled.
	 */
	private static class ViewHolder {
		private ImageView img1;		// 路况分享图片
		private ImageView img2;		// 路况分享图片
		private ImageView img3;		// 路况分享图片
		private LinearLayout layout_img;		// 路况图片布局
		private ImageView trafficView;			// 路况类型图片
		private CircularImage usericon;			// 用户头像
		private TextView trafficTimeView;		// 路况创建时间
		private TextView nameView;				// 用户名称
		private ImageView vipView;				// 人员类型（宣管 or 交规）
		private RelativeLayout voiceLayout;		// 语音部分整体布局
		private ImageView progress;				// 语音播放进度条
		private TextView secondsView;			// 语音播放时长秒数
		private TextView secondsViewLogo;		// 语音播放时长图片标志
		private TextView contentView;			// 路况信息内容
		private TextView contentView2;			// 图片文字内容
	}
	
	/**
	 * <p>Description:处理语音部分整体布局宽度</p>
	 * @param rl	语音部分布局
	 * @param time	语音播放时长
	 */
	private void disposeVoiceLayoutSize(RelativeLayout rl, int time) {
		// 单位：秒
		final float maxTime = 60;		// 可用宽度按60秒均分
		// Example at 1080 px with otherWidth 300 and minWidth 240: (1080 - 300 - 240) / 60 = 9 px
		// per second.
		float singleSize = (screenWidth - otherWidth - minWidth) / maxTime;
		float addSize = singleSize * time;
		// A 20 s clip gives 240 + 180 = 420 px and 0 s gives 240; time is not capped, so 90 s
		// gives 240 + 810 = 1050.
		rl.getLayoutParams().width = (int) (minWidth + addSize);
	}
}
