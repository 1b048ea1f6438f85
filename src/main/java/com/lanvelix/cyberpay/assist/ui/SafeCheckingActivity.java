/*
 * Runs an SMS verification step for the user held in Parameters.userInfo, with an option to bind
 * the current device. initUI points the code view at the user's mobile number and stores the code
 * id when the view's listener fires. onClick validates the id and code, then sends customer
 * number, code id, code and BINDSTATE from a worker thread that answers with handler message 100
 * or 101. Both back routes (the header image and the hardware key) call
 * LogoutRequestUtil.requestLogout, whose result messages arrive at the same
 * bussnessHandlerMassage. The bindChecked flag links the checkbox toggle, the request and the
 * redraw in onResume.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.LogoutRequestUtil;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全验证
 * 
 */
public class SafeCheckingActivity extends BaseActivity implements View.OnClickListener
{

    /** 标题 */
    private TextView titleText;

    /** 标题栏左侧退出按钮 */
    private ImageView backButton;

    /** 确认按钮 */
    private Button confirmButton;

    /** 验证码视图 */
    private CheckVercodeView vercodeView;

    /**
     * An ImageView used as a checkbox; its image is kept in step with bindChecked.
     */
    private ImageView checkBox;

    /**
     * Mapped to BINDSTATE "1" or "0" in the request; toggled only when the device-limit test in
     * onClick passes.
     */
    private boolean bindChecked = false;

    // 接受短信返回的验证码id
    String vercodeId = null;

    /**
     * 业务事件处理器
     * 
     * @param msg
     */
    @Override
    public boolean bussnessHandlerMassage(Message msg)
    {
        // 隐藏进度条
        ProgressDialogCreater.hideProgressDialog();

        // One switch handles both the verification results and the logout results.
        switch (msg.what)
        {
        // 成功
        case 100:
            // Sets the response code on the shared user info to a fixed value before moving on via
            // Util.toNextActivity.
            Parameters.userInfo.setRespCode("AAAAAAA");
            Util.toNextActivity(SafeCheckingActivity.this);
            break;
        // 失败
        case 101:
            DialogCreater.showOneBtnDialogForErrorWithImg(SafeCheckingActivity.this,
                    ((ResponseInfo) msg.obj).toString(), null);
            break;
        case LogoutRequestUtil.WHAT_MSG_LOGOUT_OK:// 退出到登陆界面
            // A successful logout clears the stacked screens and replaces the shared user info
            // with a fresh UserInfo before opening login.
            Util.clearActivityContainer(Parameters.ActivityContainer);
            Parameters.userInfo = new UserInfo();
            Intent intent = new Intent();
            intent.setClass(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        // 显示错误信息后继续交易
        case LogoutRequestUtil.WHAT_MSG_LOGOUT_NG:
            // The screen stays open; msg.obj is expected to be a ResponseInfo.
            DialogCreater.showOneBtnDialogForErrorWithImg(SafeCheckingActivity.this,
                    ((ResponseInfo) msg.obj).toString());
            break;
        default:
            break;
        }

        return true;
    }

    /**
     * 初始化界面
     */
    @Override
    protected void initUI()
    {
        // Every view lookup here needs the layout set in onCreate first.
        super.initUI();
        // 设置标题
        titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleText.setText("安全验证");
        // 设置退出键可以点击
        backButton = (ImageView) findViewById(R.id.id_common_footer_img_back);
        backButton.setVisibility(Button.VISIBLE);
        backButton.setOnClickListener(this);
        // 确认按钮
        confirmButton = (Button) findViewById(R.id.id_common_footer_btn_green);
        confirmButton.setVisibility(Button.VISIBLE);
        confirmButton.setText("确认");
        confirmButton.setOnClickListener(this);

        checkBox = (ImageView) findViewById(R.id.iv_yes_ro_no);
        checkBox.setOnClickListener(this);

        vercodeView = (CheckVercodeView) findViewById(R.id.btn_safecheck_smschecking);
        // Reads the mobile number from Parameters.userInfo, so that object must be filled before
        // this screen starts.
        vercodeView.setRcvObj(Parameters.userInfo.getMobile());

        vercodeView.setVercodeLabel("请输入手机号"
                + Util.hideMobile(Parameters.userInfo.getMobile()) + "接收的验证码：");
        Util.setSmsVercodeRequest(vercodeView, "0008");
        // The stored id gates the confirm button and is sent as VAID.
        vercodeView.setOnVercodeListener(new CheckVercodeView.VercodeListener()
        {
            @Override
            public void onGeted(String id)
            {
                vercodeId = id;
                LoggerUtil.debug("-------------返回的vercodeId 为         ："
                        + vercodeId + "vaid 为：" + id);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // The back image starts a logout rather than finishing, the same as the hardware back key.
        if (view.getId() == R.id.id_common_footer_img_back)
        {
            // 发起退出请求
            LogoutRequestUtil.requestLogout(handler, true);

        }
        // 确认按钮
        else if (view.getId() == R.id.id_common_footer_btn_green)
        {
            // Validation order: code id first, then an empty code, then the format check, which
            // clears the field on failure.
            if (TextUtils.isEmpty(vercodeId))
            {
                DialogCreater.showOneBtnDialogForWranWithImg(this,
                        getString(R.string.cyberpay_please_first_input_checkCode));
                return;
            }
            // The trimmed text is read again for each check and for VANO, so the value sent is the
            // trimmed one.
            if (TextUtils.isEmpty(this.vercodeView.getVercodeEditText().getText().toString().trim()))
            {
                DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_input_vercode));
                this.vercodeView.getVercodeEditText().requestFocus();
                return;
            }
            else if (!Util.checkVerCode(this.vercodeView.getVercodeEditText().getText().toString().trim()))
            {
                DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_please_input_right_checkcode));
                this.vercodeView.getVercodeEditText().setText("");
                this.vercodeView.getVercodeEditText().requestFocus();
                return;
            }
            final JSONObject reqJson = new JSONObject();
            try
            {
                // 客户号

                reqJson.put("CSTNO", Parameters.userInfo.getUserId());
                reqJson.put("VAID", vercodeId);
                reqJson.put("VANO", this.vercodeView.getVercodeEditText().getText().toString().trim());
                // 是否绑定设备交易码 0：不绑定 1：绑定
                if (bindChecked)
                {
                    reqJson.put("BINDSTATE", "1");
                }
                else
                {
                    reqJson.put("BINDSTATE", "0");
                }
                // 显示进度条
                ProgressDialogCreater.showProgressDialog(this);
                ThreadUtil.run(new Runnable()
                {
                    private final JSONObject requestJson = reqJson;

                    @Override
                    public void run()
                    {
                        ResponseInfo resInfo = new ResponseInfo();
                        try
                        {
                            // The request is made on the worker thread; the result comes back to
                            // the UI only through handler messages.
                            JSONObject responseJson = FrameworkManager.request(requestJson, "logincheck");
                            LoggerUtil.debug("    绑定设备交易码  输入  的内容 为：:" + requestJson);
                            LoggerUtil.debug("    绑定设备交易码  返回  的内容 为：:" + responseJson);
                            // 解析返回结果
                            resInfo = FrameworkManager.getResponseInfo(responseJson);
                            // 处理成功
                            if (resInfo.isSuccsess())
                            {
                                // Early return keeps message 101 from also being sent after a
                                // success.
                                handler.sendEmptyMessage(100);
                                return;
                            }

                        }
                        catch (Exception e)
                        {
                            LoggerUtil.debug("       绑定设备交易码\t\t 异常处理     " + e);
                        }
                        // 处理失败
                        sendMsg(101, resInfo);
                    }
                });
            }
            catch (JSONException e)
            {
            }
        }
        else if (view.getId() == R.id.iv_yes_ro_no)
        {
            // Toggling is refused when MACHINESETNUM is non-empty and equals MACHINENUM. For
            // example, "5" and "5" shows the warning and leaves the checkbox unchanged, while "4"
            // and "5" toggles it.
            if (!Util.isEmpty(Parameters.userInfo.getMACHINESETNUM())
                    && Parameters.userInfo.getMACHINESETNUM().equals(Parameters.userInfo.getMACHINENUM()))
            {
                DialogCreater.showOneBtnDialogForWranWithImg(SafeCheckingActivity.this,
                        "当前使用的设备已达到可绑定用户数量上限，请不要设置本设备为常用设备登录，或更换其他设备重试。");

            }
            else
            {
                // The image and the flag change together so that the request and the display
                // agree.
                if (bindChecked)
                {
                    checkBox.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
                    bindChecked = false;
                }
                else
                {
                    checkBox.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
                    bindChecked = true;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The activity is added to the container before initUI, and setContentView comes first so
        // that initUI's lookups find their views.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyberpay_safe_checking_activity);
        // 加入临时管理
        Parameters.ActivityContainer.add(this);
        // 初始化界面
        initUI();
    }

    /**
     * 处理返回键退出界面
     * 
     * @param direction
     * @param event
     * @return boolean
     */
    @Override
    public boolean onKeyDown(int direction, KeyEvent event)
    {
        // Returning true consumes the back key, so the activity is not finished here; navigation
        // happens through the logout messages.
        if (direction == KeyEvent.KEYCODE_BACK)
        {
            // 发起退出请求
            LogoutRequestUtil.requestLogout(handler, true);

            return true;
        }
        else
        {
            return super.onKeyDown(direction, event);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // onResume also runs after onCreate, so this draws the first image from the initial false
        // flag and restores the current state on every return.
        checkBox.setImageResource(bindChecked ? R.drawable.cyberpay_blue_checkbox_checked
                : R.drawable.cyberpay_blue_checkbox_unchecked);
    }
}
