/*
 * Full-screen viewer that pages through a list of image URLs in a MatrixGallery, starting at a
 * given index, and can save the selected image. The caller passes the URL list and the start index
 * as intent extras. initBody checks them and finishes at once on bad input; otherwise it binds the
 * adapter, keeps the title as "position/total" and selects the start index. The save button runs
 * FileUtil.copyFile on a worker thread and posts the numeric result to mHandler, which shows the
 * matching toast on the main thread.
 */
package com.prilerex.sztv.disclosure.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.disclosure.activity.adapter.DiclosureImageDetailAdapter;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.FileUtil;
import com.prilerex.sztv.util.StaticMethod;
import com.prilerex.sztv.util.widget.MatrixGallery;

import java.util.List;

public class DisclosurePhotoActivity extends BaseActivity {

    /**
     * Extra key for the Serializable list of image URLs; DisclosureMydiscloseDetailActivity sends
     * an ArrayList<String>.
     */
    public final static String Bundle_PICTURE_KEY = "DisclosurePhotoActivity.bundle_picture_key";

    /**
     * Extra key for the zero-based position of the image to show first.
     */
    public final static String BUDLE_PICTURE_INDEX = "DisclosurePhotoActivity.bundle_index_key";

    /** ActionBar上的返回按钮 */
    private Button mBack;

    /** ActionBar上的标题 */
    private TextView mTitle;

    /** ActionBar上的保存按钮 */
    private Button mSave;

    /** 图片的url数据 */
    private List<String> mUrls;

    /** 相册控件 */
    private MatrixGallery mMatrixGallery;

    /**
     * Start position from the intent, which is 0 when the extra is absent.
     */
    private int mIndex;

    private String titleString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.disclosure_picture);

        Intent intent = getIntent();
        mUrls = (List<String>) intent.getSerializableExtra(Bundle_PICTURE_KEY);
        mIndex = (Integer) intent.getIntExtra(BUDLE_PICTURE_INDEX, 0);

        initTitleBar();
        initBody();
    }

    private void initTitleBar() {
        mSave = (Button) findViewById(R.id.disclosure_picture_detail_top_all_image);
        mBack = (Button) findViewById(R.id.disclosure_picture_detail_top_back);
        mTitle = (TextView) findViewById(R.id.disclosure_picture_detail_top_title);
        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving is skipped for an empty list.
                if (mUrls.size() != 0) {
                    DialogHelper.showToast(DisclosurePhotoActivity.this, "正在下载……");
                    new Thread() {
                        @Override
                        public void run() {
                            Message msg = new Message();
                            msg.what = DOWNLOAD_IMAGE;
                            // The file name comes from the selected URL's hashCode plus ".png", so
                            // the same URL always maps to the same name, and a negative hash gives
                            // a name that starts with a minus sign. The int result is carried in
                            // arg1.
                            msg.arg1 = FileUtil.copyFile(mUrls.get(mMatrixGallery.getSelectedItemPosition())
                                    .hashCode() + ".png");

                            // The result goes through mHandler because toasts must be shown from
                            // the main thread, not from this worker.
                            mHandler.sendMessage(msg);
                        }
                    }.start();
                }
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Applied on every finish, including the early exit in initBody, so closing the viewer
        // always uses the back animation.
        overridePendingTransition(R.anim.back_in, R.anim.back_out);
    }

    private void initBody() {

        // Rejects a null or empty list and a start index past the end, for example index 3 with
        // three URLs; the activity then shows an error toast and finishes.
        if (mUrls == null || mUrls.size() == 0 || mIndex >= mUrls.size()) {
            DialogHelper.showToast(this, "图片地址解析错误，请退出后重试");
            finish();
        } else {
            mMatrixGallery = (MatrixGallery) findViewById(R.id.disclosure_gallery);
            DiclosureImageDetailAdapter adapter = new DiclosureImageDetailAdapter(
                    this, mUrls);
            mMatrixGallery.setAdapter(adapter);
            mMatrixGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // The title is the one-based position over the total; for example, position 1
                    // in a list of three shows "2/3".
                    titleString = (arg2 + 1) + "/" + mUrls.size();
                    mTitle.setText(titleString);
                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {
                }
            });
            mMatrixGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                }
            });

            // Called after the selection listener is registered so the initial selection also
            // updates the title.
            mMatrixGallery.setSelection(mIndex);
        }

    }

    @Override
    protected void onResume() {
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 拷贝文件
     */
    private final int DOWNLOAD_IMAGE = 1;

    /**
     * Created on the main thread as part of the activity, so handleMessage runs there and can show
     * toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case DOWNLOAD_IMAGE:
                    int status = msg.arg1;
                    // arg1 holds copyFile's result, which the toasts read as 1 success, 0 failure,
                    // 2 file already exists and 3 no SD card; any other value shows nothing.
                    switch (status) {
                        case 1:
                            StaticMethod.showToast(DisclosurePhotoActivity.this, "下载成功");
                            break;
                        case 0:
                            StaticMethod.showToast(DisclosurePhotoActivity.this, "下载失败");
                            break;
                        case 2:
                            StaticMethod.showToast(DisclosurePhotoActivity.this, "文件已存在");
                            break;
                        case 3:
                            StaticMethod.showToast(DisclosurePhotoActivity.this, "请插入SD卡");
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
