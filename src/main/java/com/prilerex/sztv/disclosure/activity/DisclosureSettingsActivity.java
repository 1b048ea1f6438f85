/*
 * Settings screen with two saved options: a video resolution chosen from four fixed labels and
 * stored as its index under VIDEO_QUALITY, and a voice quality on/off switch stored under
 * VOICE_QUALITY. onCreate reads the saved index first, then initBody inflates the layout and shows
 * the saved label and switch state. Tapping the video row opens a single-choice dialog that saves
 * the pick immediately, and the switch saves through its change listener.
 */
package com.prilerex.sztv.disclosure.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.util.SharedprefUtil;
import com.prilerex.sztv.util.SlipButton;

public class DisclosureSettingsActivity extends BaseActivity implements View.OnClickListener {
    /** 视频取得质量设置 */
    public static final String VIDEO_QUALITY = "video_quality";

    /** 语音质量设置 */
    public static final String VOICE_QUALITY = "voice_quality";

    /**
     * The stored VIDEO_QUALITY value is an index into this array, so it must stay within 0 to 3;
     * adding a label also needs a matching case in onClick.
     */
    private final String[] pushItems = { "320*240", "252*288", "480*360", "640*480" };

    private int mIndex;

    private TextView tv_setquality;

    private RelativeLayout video;
    
    private SlipButton sb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before initConponent because initBody uses it to pick the label; a missing
        // preference gives the first entry.
        mIndex = SharedprefUtil.getInt(this, VIDEO_QUALITY, 0);
        initConponent();
        setListener();
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    private void initConponent() {
        initTitleBar();
        initBody();
    }

    private void initTitleBar() {
        setSecondLayout();
        setTitle("设  置");
    }

    private void initBody() {
        // The layout must be installed before the findViewById calls below, or they would return
        // null.
        setInitLayout(R.layout.disclosure_settings);

        video = (RelativeLayout) findViewById(R.id.disclosure_setting_video);
        tv_setquality = (TextView) findViewById(R.id.disclosure_setquality);
        
        sb = (SlipButton) findViewById(R.id.disclosure_splitbutton);
        video.setOnClickListener(this);
        // The switch also gets this click listener, but onClick has no case for its id, so its
        // clicks fall through to default; its state is saved by the change listener in
        // setListener.
        sb.setOnClickListener(this);
        
        tv_setquality.setText(pushItems[mIndex]);
        
        // With the default of false, the switch starts off until the user turns it on.
        Boolean voice_quality = SharedprefUtil.getBoolean(this, VOICE_QUALITY, false);
        
        sb.setCheck(voice_quality);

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

    private void setListener() {
        sb.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(boolean CheckState) {
                // Saves each change at once, with no separate confirm step.
                SharedprefUtil.save(DisclosureSettingsActivity.this, VOICE_QUALITY, CheckState);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.disclosure_setting_video:
                // Rereads the saved index instead of using mIndex, so the dialog's checked item
                // matches what was last saved, even after an earlier pick in this session.
                mIndex = SharedprefUtil.getInt(DisclosureSettingsActivity.this,
                        VIDEO_QUALITY, 0);
                final int checkedItem = mIndex;
                AlertDialog.Builder pushBuilder = new AlertDialog.Builder(
                        DisclosureSettingsActivity.this);
                pushBuilder.setTitle("请选择分辨率");
                pushBuilder.setSingleChoiceItems(pushItems, checkedItem,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Each case updates the label and saves the chosen index, so
                                // picking the third row stores 2 and shows "480*360"; an index
                                // outside 0 to 3 only closes the dialog.
                                switch (which) {
                                    case 0:
                                        tv_setquality.setText(pushItems[0]);
                                        SharedprefUtil.save(DisclosureSettingsActivity.this,
                                                VIDEO_QUALITY, 0);
                                        break;
                                    case 1:
                                        tv_setquality.setText(pushItems[1]);
                                        SharedprefUtil.save(DisclosureSettingsActivity.this,
                                                VIDEO_QUALITY, 1);
                                        break;
                                    case 2:
                                        tv_setquality.setText(pushItems[2]);
                                        SharedprefUtil.save(DisclosureSettingsActivity.this,
                                                VIDEO_QUALITY, 2);
                                        break;
                                    case 3:
                                        tv_setquality.setText(pushItems[3]);
                                        SharedprefUtil.save(DisclosureSettingsActivity.this,
                                                VIDEO_QUALITY, 3);
                                        break;
                                    default:
                                        break;
                                }
                                // Dismissing on every tap closes the dialog right after a single
                                // choice.
                                dialog.dismiss();
                            }
                        });
                pushBuilder.show();
                break;
            default:

                break;
        }
    }
}
