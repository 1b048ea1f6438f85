/*
 * Shows one of the user's own submitted reports: its text, creation time, an optional video
 * thumbnail with a play overlay, a row of photo thumbnails and a status badge. onCreate reads the
 * report model from the launching intent. findByView then fills the text views, calls
 * buildImageLayout to add media tiles to the image strip, and picks the status controls from the
 * model's status code. Thumbnails load through ImageThreadLoader: a returned drawable is set at
 * once, otherwise an ImageLoadStartListener fills the view later. Tapping a tile opens the video
 * player or DisclosurePhotoActivity, and status "1" also offers editing through
 * UploadDisclosureActivity.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.sdk.BCyberPlayerFactory;
import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.model.DisclosureMydisclosureModel;
import com.prilerex.sztv.subway.util.AppUtils;
import com.prilerex.sztv.subway.vote.ImageThreadLoader;
import com.prilerex.sztv.util.BaiduVideoUtil;
import com.prilerex.sztv.util.DensityUtil;

import java.util.ArrayList;

public class DisclosureMydiscloseDetailActivity extends BaseActivity {

    /**
     * Intent extra key for the Serializable report model; this screen reads it, and the edit
     * action passes the same model on to UploadDisclosureActivity under the same key.
     */
    public static final String BUNDLE_DISCLOSURE_MODEL = "DisclosureMydiscloseDetailActivity.BUNDLE_DISCLOSURE_MODEL";

    private Context mContext;

    private LinearLayout mImageLayout;

    private TextView myclose_content;

    private TextView myclose_time;

    private Button myclose_status;

    /**
     * Report shown on this screen, set once in onCreate from the intent; every view setup step and
     * click handler reads it.
     */
    private DisclosureMydisclosureModel mModel;

    private ImageView myclose_status_iamge;

    private TextView myclose_status_text;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // Initializes the player factory up front, before the video thumbnail can be tapped.
        BCyberPlayerFactory.init(this);
        setInitLayout(R.layout.disclose_mydisclose_detail);
        // The model extra must be present, because findByView dereferences mModel right away with
        // no null check.
        mModel = (DisclosureMydisclosureModel) getIntent().getSerializableExtra(
                BUNDLE_DISCLOSURE_MODEL);
        // Runs after the layout is inflated and the model is read, since it both looks up views
        // and fills them from mModel.
        findByView();
        setTitle("我的爆料");
        setSecondLayout();
    }

    private void findByView() {
        mImageLayout = (LinearLayout) findViewById(R.id.mydisclose_image);
        myclose_content = (TextView) findViewById(R.id.myclose_content);
        myclose_time = (TextView) findViewById(R.id.myclose_time);
        myclose_status = (Button) findViewById(R.id.myclose_status);
        myclose_status_text = (TextView) findViewById(R.id.myclose_status_text);
        myclose_status_iamge = (ImageView) findViewById(R.id.myclose_status_iamge);
        myclose_content.setText(mModel.getText());
        myclose_time.setText(mModel.getCreate_time());
        buildImageLayout();
        // 显示编辑按钮
        if (mModel.getStatus().equals("1")) {
            myclose_status_iamge.setVisibility(View.VISIBLE);
            myclose_status_text.setText("编 辑");
            myclose_status.setText("编 辑");
            setRightBtn("编辑");
            setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(mContext, UploadDisclosureActivity.class);
                    intent.putExtra(BUNDLE_DISCLOSURE_MODEL, mModel);
                    mContext.startActivity(intent);
                    // Finishing here takes this detail screen off the back stack, so backing out
                    // of the upload screen does not return here.
                    finish();
                }
            });
        }
        // 显示关注按钮
        if (mModel.getStatus().equals("2")) {
            myclose_status.setVisibility(View.GONE);
            myclose_status_iamge.setVisibility(View.VISIBLE);
            myclose_status_iamge.setImageResource(R.drawable.disclosure_care);
            myclose_status_text.setText("已关注");
        }
        // 显示转载按钮
        if (mModel.getStatus().equals("3")) {
            myclose_status.setVisibility(View.GONE);
            myclose_status_iamge.setVisibility(View.VISIBLE);
            myclose_status_iamge.setImageResource(R.drawable.disclosure_share);
            myclose_status_text.setText("已转载");
        }
        // 显示采纳按钮
        if (mModel.getStatus().equals("4")) {
            myclose_status.setVisibility(View.GONE);
            myclose_status_iamge.setVisibility(View.VISIBLE);
            myclose_status_iamge.setImageResource(R.drawable.disclosure_taken);
            myclose_status_text.setText("已采纳");
        }
    }

    private void buildImageLayout() {

        // Each media tile is 200dp wide, converted to pixels for the screen density, and its
        // height follows its content; the margins are raw pixels, 2 above and 6 below.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 200),
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 2, 0, 6);

        // For each loadImage call, a non-null return is set on the view at once; a null return
        // leaves the view to the ImageLoadStartListener callback.
        ImageThreadLoader iamgeLoader = ImageThreadLoader.getOnDiskInstance(mContext);
        ImageView imageView = null;
        ImageView videoimage = new ImageView(mContext);
        ImageView video_bg = null;
        Drawable cachedImage = null;

        // The video tile is added only when a thumbnail URL exists, and it is added before the
        // photos, so it sits first in the strip.
        if (!(AppUtils.isBlank(mModel.getVideoPicUrl()))) {
            FrameLayout fra = new FrameLayout(mContext);
            LinearLayout.LayoutParams videoparams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            videoparams.gravity = Gravity.CENTER;

            cachedImage = iamgeLoader.loadImage(mModel.getVideoPicUrl(), new ImageLoadStartListener(
                    videoimage));

            if (cachedImage != null) {
                videoimage = new ImageView(mContext);
                videoimage.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT,
                        LinearLayout.LayoutParams.FILL_PARENT));
                videoimage.setScaleType(ImageView.ScaleType.CENTER);
                videoimage.setImageDrawable(cachedImage);
            } else {
                // Placeholder shown until the listener's callback sets the image and clears this
                // background.
                videoimage.setBackgroundResource(R.drawable.news_subject_default);
            }

            fra.addView(videoimage, videoparams);

            // The play overlay is added second, so it is drawn on top of the thumbnail inside the
            // FrameLayout.
            video_bg = new ImageView(mContext);
            video_bg.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.FILL_PARENT));
            video_bg.setScaleType(ImageView.ScaleType.CENTER);
            video_bg.setImageDrawable(mContext.getResources().getDrawable(R.drawable.disclose_play_vedio));
            fra.addView(video_bg, videoparams);

            videoimage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Plays the model's separate video URL, not the thumbnail URL used for the
                    // tile.
                    BaiduVideoUtil.getInstance(mContext).playViedo(mModel.getVideoPlayUrl(),
                            "爆料", "", "");

                }
            });

            mImageLayout.addView(fra, params);
        }

        // Full-size URLs collected for the photo viewer, while the tiles themselves load the small
        // URLs; the list is complete once the loop ends, before any tap can read it.
        final ArrayList<String> urls = new ArrayList<String>();
        for (int i = 0; i < mModel.getPic().size(); i++) {
            urls.add(mModel.getPic().get(i).getPicUrl());
            imageView = new ImageView(this);
            // The tag stores the photo's position so the click handler knows which URL to open;
            // for example, with three photos a tap on the second passes index 1 together with all
            // three URLs.
            imageView.setTag(i);
            // FIT_XY stretches each thumbnail to fill the 200dp tile regardless of its aspect
            // ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            cachedImage = iamgeLoader.loadImage(mModel.getPic().get(i).getPicUrlSmall(),
                    new ImageLoadStartListener(imageView));
            if (cachedImage != null) {
                imageView.setImageDrawable(cachedImage);
            }

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext,
                            DisclosurePhotoActivity.class);
                    intent.putExtra(DisclosurePhotoActivity.Bundle_PICTURE_KEY, urls);
                    intent.putExtra(DisclosurePhotoActivity.BUDLE_PICTURE_INDEX, (Integer) v.getTag());
                    mContext.startActivity(intent);
                }
            });

            mImageLayout.addView(imageView, params);

        }

    }

    /**
     * 异步加载图片
     */
    private class ImageLoadStartListener implements ImageThreadLoader.ImageLoadedListener {
        /**
         * Target view captured when loading starts; the callback writes into this exact view.
         */
        private ImageView imageView;

        ImageLoadStartListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void imageLoaded(Drawable imageBitmap) {
            // Sets the loaded drawable and clears any placeholder background, such as the default
            // video tile image.
            imageView.setImageDrawable(imageBitmap);
            imageView.setBackgroundResource(R.color.transparent);
        }
    }

    @Override
    protected void onResume() {
        // Pairs with MobclickAgent.onPause so the analytics agent sees when this screen is in the
        // foreground.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

}
