/*
 * Lets a user reset their password. onCreate reads the login name and a mobile number from the
 * launching intent and sets up the SMS code view, whose listener stores the returned code id.
 * onInputChange tracks whether each of the two secure password fields is valid and records the
 * strength of the second entry. On confirm, onClick runs callBefConfirm, then checks the code id
 * and the code, builds a JSON request and sends it on a ThreadUtil worker. The worker reports back
 * through handler message 100 or 101, which bussnessHandlerMassage turns into a success or error
 * dialog.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.securitykeyboard.CBSecurityKeyboardInputChangeListener;
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityEditText;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 * 
 */
public class ResetPasswrodActivity extends BaseActivity implements View.OnClickListener, CBSecurityKeyboardInputChangeListener
{

    /** 登录名 */
    private String loginName = null;
    /**
     * Holds the id delivered by the code view's onGeted callback; it stays null until that
     * callback fires, and onClick refuses to submit while it is empty.
     */
    String vercodeId;

    /** 新密码 */
    private CBDefaultSecurityEditText newPasswordInput;

    /** 确认新密码 */
    private CBDefaultSecurityEditText newPasswordAgainInput;

    /** 确认按钮 */
    private TextView confirmButton;

    /** 标题 */
    private TextView titleText;

    /** 手机号 */
    private String mobileNo;

    /** 标题栏左侧退出按钮 */
    private ImageView backButton;

    /** 验证码视图 */
    private CheckVercodeView vercodeView;

    /** 新密码合法性标记 */
    private boolean newPwdValid = false;

    /** 2次密码输入合法性标记 */
    private boolean confirmPwdValid = false;

    /** 密码强度等级 */
    private String pwdIntensity = "W";

    /** 文本框提醒消息 */
    private TextView noteText;

    /**
     * Receives messages posted by the worker started in onClick. It hides the progress dialog
     * first, since onClick showed it before starting the thread. Case 101 expects msg.obj to be a
     * ResponseInfo.
     */
    @Override
    public boolean bussnessHandlerMassage(Message msg)
    {
        ProgressDialogCreater.hideProgressDialog();
        switch (msg.what)
        {
        // 成功
        case 100:
            DialogCreater.showDialogForSuccWithImg(ResetPasswrodActivity.this,
                    getString(R.string.cyberpay_reset_pwd_cuccess), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // 重置完成后，清空界面栈，回到登录界面
                            Util.clearActivityContainer(Parameters.ActivityContainer);
                            // LoginActivity is started only after the shared activity stack is
                            // cleared, so this screen and the ones registered before it are closed
                            // first.
                            startActivity(new Intent(getApplicationContext(), LoginActivity.class));
                        }

                    });
            break;
        // 失败
        case 101:
            DialogCreater.showOneBtnDialogForErrorWithImg(ResetPasswrodActivity.this,
                    ((ResponseInfo) msg.obj).toString(), null);
            break;
        default:
            break;
        }
        return true;
    }

    /*
     * 验证一致性
     */
    public boolean callBefConfirm()
    {
        // The checks run in order: both fields non-empty, then both flagged valid by
        // onInputChange, then the two tags equal. Each failure warns and returns false, and the
        // last two also clear both fields so the user retypes both.
        if (Util.isEmpty(newPasswordAgainInput.getText().toString())
                || Util.isEmpty(newPasswordInput.getText().toString()))
        {
            DialogCreater.showOneBtnDialogForWranWithImg(this,
                    getString(R.string.cyberpay_notice_msg_new_pwd_is_empty));
            return false;
        }
        if (!newPwdValid || !confirmPwdValid)
        {
            DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_pwd_format_dialog));
            // 清空输入框
            newPasswordAgainInput.setText("");
            newPasswordInput.setText("");
            // 设置焦点
            newPasswordInput.requestFocus();
            return false;
        }
        // Compares the tag values, which are the same values sent later as NEWPWD; getText is used
        // here only for the emptiness test.
        if (!newPasswordInput.getTag().toString().trim()
                .equals(newPasswordAgainInput.getTag().toString().trim()))
        {
            DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_twice_pwd_is_different));

            // 清空输入框
            newPasswordAgainInput.setText("");
            newPasswordInput.setText("");
            // 设置焦点
            newPasswordInput.requestFocus();
            return false;
        }
        return true;
    }

    @Override
    protected void initUI()
    {
        super.initUI();
        titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleText.setText(R.string.cyberpay_tv_resetpassword_resetpassword);
        backButton = (ImageView) findViewById(R.id.id_common_footer_img_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
        newPasswordAgainInput = (CBDefaultSecurityEditText) findViewById(R.id.et_resetpassword_new_password_again);
        newPasswordInput = (CBDefaultSecurityEditText) findViewById(R.id.et_resetpassword_new_password);
        confirmButton = (TextView) findViewById(R.id.tv_resetpasswrod_confirm);
        confirmButton.requestFocus();
        confirmButton.setOnClickListener(this);
        noteText = (TextView) findViewById(R.id.tv_note);
    }

    /**
     * 校验登录名
     * @param loginName 用户名
     */
    public boolean isLoginName(String loginName)
    {
        return Util.isLoginName(loginName);
    }

    @Override
    public void onClick(View v)
    {
        // Confirm path: the password checks run first, then the code id, then the code. Only when
        // all pass is a request built and sent.
        if (v.getId() == R.id.tv_resetpasswrod_confirm)
        {

            if (callBefConfirm())
            {
                // An empty id means the code view has not yet reported a requested code, so the
                // user is asked to fetch one first.
                if (TextUtils.isEmpty(vercodeId))
                {
                    DialogCreater.showOneBtnDialogForWranWithImg(this,
                            getString(R.string.cyberpay_please_first_input_checkCode));
                    return;
                }

                final String vercode = vercodeView.getVercode();
                // 验证码不能为空，且格式必须正确
                if (TextUtils.isEmpty(vercode))
                {
                    DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_input_vercode));
                    vercodeView.getVercodeEditText().requestFocus();
                    return;
                }
                else if (!Util.checkVerCode(vercode))
                {
                    DialogCreater.showOneBtnDialogForWranWithImg(this, getString(R.string.cyberpay_please_input_right_checkcode));
                    vercodeView.getVercodeEditText().setText("");
                    vercodeView.getVercodeEditText().requestFocus();
                    return;
                }
                // Taken from the confirmation field; callBefConfirm has already ensured its
                // trimmed tag equals the first field's.
                String newPassWord = newPasswordAgainInput.getTag().toString().trim();
                final JSONObject reqJson = new JSONObject();
                try
                {
                    reqJson.put("LOGINNAME", loginName);
                    reqJson.put("NEWPWD", newPassWord);
                    // Set by onInputChange for the confirmation field only, so it is "W" if that
                    // field never reported a change.
                    reqJson.put("PWDINTENSITY", pwdIntensity);
                    reqJson.put("VAID", vercodeId);
                    reqJson.put("VANO", vercode);
                    // Sends everything after the first character of mobileNo; for example, "a1234"
                    // becomes "1234".
                    reqJson.put("CSTNO", mobileNo.substring(1));
                    // Shown before the thread starts and hidden by bussnessHandlerMassage for
                    // either result message.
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
                                // Runs the network call on the worker thread, so it blocks only
                                // that thread.
                                JSONObject responseJson = FrameworkManager.requestFindPWd(requestJson, "PECPRPWD");
                                // 日志中不输出新密码
                                JSONObject logJson = new JSONObject(requestJson.toString());
                                logJson.remove("NEWPWD");
                                LoggerUtil.debug("   输入  的内容 为：:" + logJson);

                                LoggerUtil.debug("   返回  的内容 为：:" + responseJson);

                                // On success, message 100 is posted and the worker returns early
                                // so that 101 is not also sent.
                                resInfo = FrameworkManager.getResponseInfo(responseJson);
                                if (resInfo.isSuccsess())
                                {
                                    handler.sendEmptyMessage(100);
                                    return;

                                }

                            }
                            catch (Exception e)
                            {

                                LoggerUtil.debug("     重置密码\t\t 异常处理     " + e);

                            }
                            // Reached for a non-success response or any exception. If the
                            // exception came before parsing, this is the empty ResponseInfo
                            // created at the top of run.
                            sendMsg(101, resInfo);
                        }
                    });
                }
                catch (JSONException e)
                {

                }

            }
        }
        else if (v.getId() == R.id.id_common_footer_img_back)
        {
            // Back closes only this screen, with no request.
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyberpay_resetpassword_layout);
        // initUI must run before noteText is used below, because it assigns noteText.
        initUI();
        // Registering here lets the success path's clearActivityContainer close this screen.
        Parameters.ActivityContainer.add(this);
        //获取用户名
        loginName = getIntent().getStringExtra("userName");
        mobileNo = getIntent().getStringExtra("MOBILENO");
        // The note shows the number masked by Util.hideMobile.
        noteText.setText("验证码将发送到你的绑定手机号"+Util.hideMobile(mobileNo)+"上");
        vercodeView = (CheckVercodeView) findViewById(R.id.but_smschecking);
        vercodeView.setRcvObj(mobileNo);
        Util.setSmsVercodeRequest(vercodeView, "0002");
        // The id received here is what unlocks submission in onClick and is sent as VAID.
        vercodeView.setOnVercodeListener(new CheckVercodeView.VercodeListener()
        {
            @Override
            public void onGeted(String id)
            {
                vercodeId = id;
                LoggerUtil.debug("------检查手机号-------返回的vercodeId 为         ：" + vercodeId);
            }
        });
    }

    @Override
    public void onInputChange(View securityEditText)
    {
        // Fields are matched by reference. Validity and strength are read from the statistician
        // returned by Util right after the change, so a change to one field leaves the other
        // field's flag untouched.
        EditText et = (EditText) securityEditText;
        if (et == newPasswordInput)
        {
            newPwdValid = Util.getCyberpayInputStatistician().isPwd();
        }
        else if (et == newPasswordAgainInput)
        {
            pwdIntensity = Util.getCyberpayInputStatistician().getStrengthString();
            confirmPwdValid = Util.getCyberpayInputStatistician().isPwd();
        }

    }

}
