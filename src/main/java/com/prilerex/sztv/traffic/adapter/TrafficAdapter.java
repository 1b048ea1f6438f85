/*
 * Binds a list of traffic reports to list rows, and each row shows a category icon, the poster's
 * avatar and name styled by user level, a post time, up to three square thumbnails that open a
 * photo viewer, the text content, and a voice bar. The constructor measures the screen once and
 * preloads two fixed avatar bitmaps, so getView only reads those values. Play state lives on the
 * models in the shared list: tapping a voice bar marks just that model as playing, redraws the
 * list and sends broadcasts to start playback, and tapping it again sends a stop broadcast. The
 * context must be an Activity, and for voice taps a TrafficVoiceActivity, because both casts
 * happen here.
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
import com.prilerex.sztv.traffic.activity.TrafficVoiceActivity;
import com.prilerex.sztv.traffic.model.TrafficModel;
import com.prilerex.sztv.util.DensityUtil;
import com.prilerex.sztv.util.TimeUtil;
import com.prilerex.sztv.util.widget.CircularImage;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 交通资讯adapter
 */
public class TrafficAdapter extends BaseAdapter {

    /**
     * Used for resources, starting the photo viewer and sending broadcasts; the constructor and
     * the voice click handler cast it, so passing a plain Context fails with ClassCastException.
     */
    private Context context;
    private LayoutInflater mLayoutInflater;
    /**
     * The caller's list is held directly, and the voice click handler changes each model's play
     * flag in it.
     */
    private List<TrafficModel> mTrafficModelList;

    /**
     * Screen width in pixels, read once in the constructor, and the base for both the thumbnail
     * size and the voice bar width.
     */
    private float screenWidth = 0;
    /**
     * 100dp in pixels, the part of the row width the voice bar never grows into.
     */
    private float otherWidth = 0;
    /**
     * 80dp in pixels, the width of a voice bar for a zero-second clip.
     */
    private float minWidth = 0;
    private DisplayMetrics metric;


    // 交通语音播报图标
    private static final int[] TRAFFIC_ICONS = new int[]{
            R.drawable.traffic_list_icon_changtong,
            R.drawable.traffic_list_icon_shigu,
            R.drawable.traffic_list_icon_yongdu,
            R.drawable.traffic_list_icon_guanzhi,
            R.drawable.traffic_list_icon_shigong,
            R.drawable.traffic_list_icon_luzhang,
            R.drawable.traffic_list_icon_yujing
    };


    // 用户头像图标
    private static final int[] HEAD_ICONS = new int[]{
            R.drawable.traffic_list_headicon_user,
            R.drawable.traffic_list_headicon_jiaojing,
            R.drawable.traffic_list_headicon_wisesz
    };


    /**
     * Reads the display metrics through the Activity's window manager, so the context has to be an
     * Activity.
     */
    public TrafficAdapter(Context context, List<TrafficModel> mTrafficModelList) {
        this.context = context;
        metric = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        // Three equal squares share the width left after a 100dp margin; if that margin comes to
        // 300px on a 1080px screen, each thumbnail is (1080-300)/3 = 260px.
        imgWidth = (int)(screenWidth - DensityUtil.dip2px(context, 100))/3;
        otherWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100, metric);
        minWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metric);
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mTrafficModelList = mTrafficModelList;
		// One loader serves every row's thumbnails and avatars; the user head icon is shown while
		// loading and also when a load fails.
		fb = FinalBitmap.create(context);
		// 默认加载失败显示的图片
		fb.configLoadingImage(R.drawable.traffic_list_headicon_user);
		fb.configLoadfailImage(R.drawable.traffic_list_headicon_user);

		// The traffic police and official avatars are decoded once here and reused by every row;
		// the cast needs these resources to be bitmap drawables.
		Drawable d_jj = context.getResources().getDrawable(HEAD_ICONS[1]);
		BitmapDrawable bd_jj = (BitmapDrawable) d_jj;
		bjj = bd_jj.getBitmap();
		
		Drawable d_wise = context.getResources().getDrawable(HEAD_ICONS[2]);
		BitmapDrawable bd_wise = (BitmapDrawable) d_wise;
		bwise = bd_wise.getBitmap();
	}




	/**
	 * Set up in the constructor before any getView call uses it.
	 */
	private FinalBitmap fb;



	// 交警和官方账号的头像
	private Bitmap bjj;
	private Bitmap bwise;

    @Override
    public int getCount() {
        // The list must be non-null, because its size is read directly.
        return mTrafficModelList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTrafficModelList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids follow list order, not the data.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder vh;

		// Captured as final so the click listeners below act on this row's model even after the
		// row view is recycled.
		final TrafficModel model = mTrafficModelList.get(position);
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
            vh.progress = (ImageView) convertView.findViewById(R.id.traffic_list_item_play_progress);
            // The voice layout carries its progress view under the AUDIOINFO_TAG key, so code
            // holding only the layout can reach the animation view.
            vh.voiceLayout.setTag(R.string.AUDIOINFO_TAG, vh.progress);
            vh.secondsView = (TextView) convertView.findViewById(R.id.traffic_list_item_time_seconds);
            vh.secondsViewLogo = (TextView) convertView.findViewById(R.id.traffic_list_item_seconds_logo);
            vh.contentView = (TextView) convertView.findViewById(R.id.traffic_list_item_content);
            vh.contentView2 = (TextView) convertView.findViewById(R.id.traffic_list_item_content2);
            vh.img_read = (ImageView) convertView.findViewById(R.id.img_read);

            convertView.setTag(vh);

        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Category 1 to 7 maps onto TRAFFIC_ICONS; category 0 or less gives a negative index,
        // skips the icon and hides the view further down, and a category above 7 would index past
        // the array.
        int index = model.getCate() - 1;
        if (index >= 0) {
            vh.trafficView.setBackgroundDrawable(context.getResources().getDrawable(TRAFFIC_ICONS[index]));
        }


        // Each thumbnail shows only when its thumb URL is non-empty, and GONE in the else branch
        // clears what a recycled row showed before.
        if (model.getImg1_thumb() != null && model.getImg1_thumb().length()>0){
			vh.img1.setVisibility(View.VISIBLE);
	        vh.img1.getLayoutParams().width = imgWidth;
	        vh.img1.getLayoutParams().height = imgWidth;
			fb.display(vh.img1, model.getImg1_thumb());
			vh.img1.setOnClickListener( new View.OnClickListener() {
				public void onClick(View arg0) {
					// The viewer gets the full-size URLs with empty slots removed, so the tapped
					// image's position counts only the non-empty slots before it.
					ArrayList<String> urls = new ArrayList<String>();
					if(model.getImg1()!=null && model.getImg1().length()>0){
						urls.add(model.getImg1());	
					}
					if(model.getImg2()!=null && model.getImg2().length()>0){
						urls.add(model.getImg2());	
					}
					if(model.getImg3()!=null && model.getImg3().length()>0){
						urls.add(model.getImg3());	
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", 0);
					context.startActivity(intent);
				}
			});
		}else{
			vh.img1.setVisibility(View.GONE);
		}
		
		if (model.getImg2_thumb() != null && model.getImg2_thumb().length()>0){
			vh.img2.setVisibility(View.VISIBLE);
	        vh.img2.getLayoutParams().width = imgWidth;
	        vh.img2.getLayoutParams().height = imgWidth;
			fb.display(vh.img2, model.getImg2_thumb());
			vh.img2.setOnClickListener( new View.OnClickListener() {
				public void onClick(View arg0) {
					ArrayList<String> urls = new ArrayList<String>();
					if(model.getImg1()!=null && model.getImg1().length()>0){
						urls.add(model.getImg1());	
					}
					if(model.getImg2()!=null && model.getImg2().length()>0){
						urls.add(model.getImg2());	
					}
					if(model.getImg3()!=null && model.getImg3().length()>0){
						urls.add(model.getImg3());	
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					// Image 2 sits at index 1 if image 1 exists, otherwise at 0.
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", (model.getImg1()!=null && model.getImg1().length()>0) ? 1 : 0);
					context.startActivity(intent);
				}
			});
			
		}else{
			vh.img2.setVisibility(View.GONE);
		}

		if (model.getImg3_thumb() != null && model.getImg3_thumb().length()>0){
			vh.img3.setVisibility(View.VISIBLE);
	        vh.img3.getLayoutParams().width = imgWidth;
	        vh.img3.getLayoutParams().height = imgWidth;
			fb.display(vh.img3, model.getImg3_thumb());
			vh.img3.setOnClickListener( new View.OnClickListener() {
				public void onClick(View arg0) {
					ArrayList<String> urls = new ArrayList<String>();
					if(model.getImg1()!=null && model.getImg1().length()>0){
						urls.add(model.getImg1());	
					}
					if(model.getImg2()!=null && model.getImg2().length()>0){
						urls.add(model.getImg2());	
					}
					if(model.getImg3()!=null && model.getImg3().length()>0){
						urls.add(model.getImg3());	
					}
					Intent intent = new Intent(context, DisclosurePhotoActivity.class);
					intent.putExtra("DisclosurePhotoActivity.bundle_picture_key", urls);
					// The index counts the non-empty full images before slot 3; for example, with
					// image 1 empty and images 2 and 3 present, the list holds two URLs and image
					// 3 opens at index 1.
					intent.putExtra("DisclosurePhotoActivity.bundle_index_key", ((model.getImg1()!=null && model.getImg1().length()>0) ? 1 : 0) + ((model.getImg2()!=null && model.getImg2().length()>0) ? 1 : 0));
					context.startActivity(intent);
				}
			});
		}else{
			vh.img3.setVisibility(View.GONE);
		}
		
		
		// User level 1 or below loads the avatar URL, level 2 uses the traffic police bitmap and
		// level 3 the official one; no branch matches a higher level.
		int level = model.getUser_level() - 1;
        if (level <= 0) {
			// The tag records which image the icon was given, the avatar URL or the resource id as
			// text.
			vh.usericon.setTag(model.getAvatar());
			fb.display(vh.usericon, model.getAvatar());
        }
        else if(level==1)
        {
			vh.usericon.setTag(HEAD_ICONS[level] + "");
			vh.usericon.setImageBitmap(bjj);
        }
        else if(level==2)
        {
			vh.usericon.setTag(HEAD_ICONS[level] + "");
			vh.usericon.setImageBitmap(bwise);
        }

        vh.nameView.setText(model.getUser_name());
        // Level values 1 and 2 mean user levels 2 and 3, which get an orange name and the VIP
        // badge; all others get a blue name with the badge kept in the layout but invisible.
        if (level == 1 || level == 2) {
            vh.nameView.setTextColor(context.getResources().getColor(R.color.light_orange));
            vh.vipView.setVisibility(View.VISIBLE);
        }
        else {
            vh.nameView.setTextColor(context.getResources().getColor(R.color.blue));
            vh.vipView.setVisibility(View.INVISIBLE);
        }

        // The time arrives as a seconds string, and the literal text "null" counts as missing;
        // appending "000" makes it milliseconds, so "1400000000" becomes "1400000000000".
        if (model.getAdd_time() != null && !"".equals(model.getAdd_time()) && !"null".equals(model.getAdd_time())) {
            vh.trafficTimeView.setText(TimeUtil.getFormatTime(model.getAdd_time() + "000"));
        }
        else {
            vh.trafficTimeView.setText("");
        }




        // 播放子项改变
        final ImageView progressView = vh.progress;
        // The progress view's background must be an AnimationDrawable, and the model's play flag
        // decides its state, so a recycled row never keeps another row's animation running.
        final AnimationDrawable AniDraw = (AnimationDrawable) progressView.getBackground();
        if (model.isPlay()) {
            if (!AniDraw.isRunning()) {
                AniDraw.start();
            }
        }else{
            AniDraw.stop();
            // Stopping leaves the current frame showing, so the first frame is selected to reset
            // the icon.
            AniDraw.selectDrawable(0);
        }
        vh.voiceLayout.setVisibility(View.VISIBLE);
        // The bar width is set before the seconds label, from the clip length.
        disposeVoiceLayoutSize(vh.voiceLayout, model.getAudio_second());
        // Zero or negative seconds shows no number and hides the unit label but keeps its space.
        if (model.getAudio_second() > 0) {
            vh.secondsView.setText(model.getAudio_second()+"");
            vh.secondsViewLogo.setVisibility(View.VISIBLE);
        }
        else {
            vh.secondsView.setText("");
            vh.secondsViewLogo.setVisibility(View.INVISIBLE);
        }


        // A negative category index hides the type icon, matching the skipped icon above.
        if (index < 0) {
            vh.trafficView.setVisibility(View.INVISIBLE);
        } else {
            vh.trafficView.setVisibility(View.VISIBLE);
        }
        vh.voiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Starting play marks only this position as playing and clears every other model,
                // then notifyDataSetChanged redraws the rows so the old row's animation stops.
                if (!model.isPlay()) {
                    //播放
                    for (int i = 0; i < mTrafficModelList.size(); ++i) {
                        TrafficModel m = mTrafficModelList.get(i);
                        if (i == position) {
                            m.setPlay(true);
                        }
                        else {
                            m.setPlay(false);
                        }
                    }
                    notifyDataSetChanged();


                    ((TrafficVoiceActivity) context).setPlayItemFlag(true);
                    // This row's animation starts right away rather than waiting for the redraw.
                    AniDraw.start();// 播放动画
                    // 发送停止轮询的广播
                    Intent intentStop = new Intent("com.prilerex.sztv.ACTION_STOP_POLLING_PLAY");
                    context.sendBroadcast(intentStop);

                    // 发送更新列表广播
                    Intent intent = new Intent("com.prilerex.sztv.UPDATE_DATA_LIST");
                    // The update broadcast carries a one-element list with only the tapped model,
                    // with PLAY_TYPE set to 1001.
                    intent.putExtra("PLAY_TYPE", 1001);
                    ArrayList<TrafficModel> list = new ArrayList<TrafficModel>();
                    list.add(model);
                    intent.putExtra("data", list);
                    context.sendBroadcast(intent);
                }
                else {
                    ((TrafficVoiceActivity) context).setPlayItemFlag(false);
                    // Only this model is cleared, since it is the one marked as playing.
                    model.setPlay(false);
                    AniDraw.stop();// 停止动画
                    AniDraw.selectDrawable(0);
                    //发出停止播放广播
                    Intent intent = new Intent("com.prilerex.sztv.STOP_PLAY");
                    context.sendBroadcast(intent);
                }
            }
        });


		//是否已读
		if(model.isRead()){
			// Unread posts show the marker; read ones keep its space with INVISIBLE.
			vh.img_read.setVisibility(View.INVISIBLE); 
		}else{
			vh.img_read.setVisibility(View.VISIBLE);
		}
		
		//是否有图
		if( (model.getImg3_thumb() != null && model.getImg3_thumb().length()>0) ||
			(model.getImg1_thumb() != null && model.getImg1_thumb().length()>0) ||
			(model.getImg2_thumb() != null && model.getImg2_thumb().length()>0)){
			// The image strip shows if any one of the three thumb URLs is present.
			vh.layout_img.setVisibility(View.VISIBLE); 
		}else{
			vh.layout_img.setVisibility(View.GONE); 
		}
		
		// Both text views get the same content here, and the image check below picks which of them
		// stays visible.
		if (model.getContent() != null && !"".equals(model.getContent())) {
			vh.contentView.setVisibility(View.VISIBLE); 
			vh.contentView.setText(model.getContent());
			vh.contentView2.setVisibility(View.VISIBLE); 
			vh.contentView2.setText(model.getContent());
		} else {
			vh.contentView.setVisibility(View.GONE); 
			vh.contentView2.setVisibility(View.GONE); 
		}
		
		// With images showing, only contentView2 keeps the text; without images, both text views
		// stay visible when there is content.
		if(vh.layout_img.getVisibility()==View.VISIBLE){
			vh.contentView.setVisibility(View.GONE); 
		}else if (model.getContent() != null && !"".equals(model.getContent())) {
			vh.contentView.setVisibility(View.VISIBLE);
		}
		
        return convertView;
    }

    /**
     * 按语音秒数计算语音条宽度，60秒为最长
     * */
    private void disposeVoiceLayoutSize(RelativeLayout rl, int time) {

        // The bar grows from 80dp, and each second adds one sixtieth of what is left after the
        // 100dp margin and that minimum; with a 1080px screen, 300px margin and 240px minimum, a
        // second adds 9px, so 30 seconds gives 240 + 270 = 510px and 60 seconds reaches 780px, and
        // time is not capped, so longer clips grow past that.
        float singleSize = (screenWidth - otherWidth - minWidth) / 60;
        float addSize = singleSize * time;

        rl.getLayoutParams().width = (int) (minWidth + addSize);
    }


    /**
     * Thumbnail side length in pixels, computed once in the constructor and applied to all three
     * image views.
     */
    private int imgWidth;


    /**
     * ViewHolder是一个索引，便于快速找到控件
     */
    private static class ViewHolder {
        /**
         * Holds the row's child views, looked up once when the row is inflated and reused whenever
         * the row is recycled.
         */
        private ImageView trafficView, vipView, progress;
        private CircularImage usericon;
        private TextView trafficTimeView, nameView, secondsViewLogo, secondsView, contentView, contentView2;
        private ImageView img_read,img1,img2,img3;
        private RelativeLayout voiceLayout;
        private LinearLayout layout_img;
    }
}
