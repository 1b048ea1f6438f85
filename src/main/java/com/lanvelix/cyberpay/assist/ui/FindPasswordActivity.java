/*
 * Runs a password-recovery screen where the user enters a login name and a four-character image
 * captcha, sends them to the server, and opens a follow-up screen chosen from the reply. Loading
 * the captcha and submitting both run on worker threads through ThreadUtil. Each reports back with
 * a message code that bussnessHandlerMassage dispatches. The fields captchaBitmap, accountNo,
 * mobileNo and bankName are written on those threads before the message is sent, and read when it
 * is handled. A fresh captcha is requested in onResume, when the captcha image is tapped, and
 * after every failed submit.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.CBFramework;
import com.lanvelix.cbframework.R;
import com.lanvelix.cbframework.storage.CBStorageManager;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.MyTextWatcher;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements
        View.OnClickListener
{
    // 用户名输入框
    EditText           loginNameInput;

    // 验证码输入框
    EditText           captchaInput;

    // 验证码图片
    private ImageView  captchaImage;

    // 下一步按钮
    Button             nextButton;

    private TextView   titleText;

    private ImageView  backImage;

    private String     loginName;

    /**
     * Stays null until a load succeeds, and submit refuses to send while it is null. A load that
     * returns null resets it to null, but a load that throws keeps the previous bitmap.
     */
    Bitmap             captchaBitmap      = null;
    /**
     * accountNo, mobileNo and bankName are filled only from a successful submit response, and they
     * decide where message 102 navigates.
     */
    String             accountNo;

    String             mobileNo;

    String             bankName;

    /**
     * Message codes used here: 200 means a captcha loaded, 201 means the load returned no bitmap
     * or threw, 102 means submit succeeded and 103 means submit failed.
     */
    private final int  captchaLoadedWhat  = 200;

    /**
     * Built in onCreate with "h" and "w" both set to "0", then passed unchanged to every captcha
     * request.
     */
    HashMap            requestParams      = null;

    CBStorageManager   storage            = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyberpay_findpassword_layout);
        initUI();
        Parameters.ActivityContainer.add(this);
        // An optional "login_name" extra prefills the name field; when it is missing or empty, the
        // field stays blank.
        String paramLoginName = getIntent().getStringExtra("login_name");
        if (!TextUtils.isEmpty(paramLoginName))
        {
            loginNameInput.setText(paramLoginName);
        }
        // Must be built here, because onResume always runs after onCreate and immediately passes
        // this map to loadCaptcha.
        requestParams = new HashMap();
        requestParams.put("h", "0");
        requestParams.put("w", "0");
        storage = CBStorageManager.INSTANCE;

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloads on every return to the foreground, and the typed code is cleared once the new
        // image arrives.
        loadCaptcha(requestParams);
    }

    /**
     * 加载UI控件
     */
    @Override
    protected void initUI()
    {
        super.initUI();
        captchaImage = (ImageView) findViewById(R.id.tv_findpassword_smschecking);
        titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleText.setText("密码重置");
        backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
        backImage.setVisibility(View.VISIBLE);
        backImage.setOnClickListener(this);

        loginNameInput = (EditText) findViewById(R.id.et_findpassword_phone_number);
        // A name containing "*" is taken as masked, so focusing the field wipes it and the user
        // types the full name.
        loginNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    if (loginNameInput.getText().toString().trim().indexOf("*") != -1)
                    {
                        loginNameInput.setText("");
                    }
                }
            }
        });
        // Both inputs use the same watcher, so a change in either one re-checks whether Next may
        // be enabled.
        loginNameInput.addTextChangedListener(new FindPwdTWatcher());

        captchaInput = (EditText) findViewById(R.id.et_findpassword_sms);
        captchaInput.addTextChangedListener(new FindPwdTWatcher());

        captchaImage.setOnClickListener(this);
        nextButton = (Button) findViewById(R.id.btn_findpassword_next);
        // Next starts disabled and only FindPwdTWatcher enables it.
        Util.disableBtn(nextButton);

        nextButton.setOnClickListener(this);
    }

    // 获取图片验证码
    private void loadCaptcha(final HashMap params)
    {
        // 启动线程，访问网络
        ThreadUtil.run(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // This is a blocking network call, which is why it runs inside ThreadUtil
                    // instead of on the caller's thread.
                    captchaBitmap = FrameworkManager.requestBitmap(params,
                            "getValidate");
                    LoggerUtil.debug("    获取  验证码   : " + captchaBitmap);
                    if (captchaBitmap != null)
                    {
                        handler.sendEmptyMessage(captchaLoadedWhat);
                    }
                    else
                    {
                        // A null bitmap and an exception both end in code 201, so they produce the
                        // same connection-error dialog.
                        handler.sendEmptyMessage(201);
                    }
                }
                catch (Exception e)
                {
                    LoggerUtil.debug("    获取  验证码      异常处理     " + e);
                    handler.sendEmptyMessage(201);
                }
            }
        });
    }

    @Override
    public boolean bussnessHandlerMassage(Message msg)
    {
        final int what = msg.what;
        // Hidden for every code, including captcha loads, so the dialog shown for a submit always
        // closes whichever message comes back.
        ProgressDialogCreater.hideProgressDialog();
        // Code 103 means the submit failed: a new captcha is fetched because the old one was
        // already sent, and msg.obj carries the ResponseInfo built in the submit thread.
        if (what == 103)
        {
            loadCaptcha(requestParams);
            DialogCreater.showOneBtnDialogForErrorWithImg(this,
                    ((ResponseInfo) msg.obj).toString());
        }
        else if (what == 102)
        {
            // When Util.isEmpty(accountNo, bankName) is false, the account path opens
            // SafeIdentificationActivity. Otherwise a non-empty mobile number leads to
            // ResetPasswrodActivity, and without one a warning dialog ends the flow on this
            // screen.
            if (!Util.isEmpty(accountNo, bankName))
            {
                Intent intent = new Intent(getApplicationContext(),
                        SafeIdentificationActivity.class);
                intent.putExtra("BANKNAME", bankName);
                intent.putExtra("ACCNO", accountNo);
                intent.putExtra("MOBILENO", mobileNo);
                intent.putExtra("userName", loginName);
                startActivity(intent);
            }
            else
            {
                if (!TextUtils.isEmpty(mobileNo))
                {
                    Intent intent = new Intent(getApplicationContext(),
                            ResetPasswrodActivity.class);
                    intent.putExtra("MOBILENO", mobileNo);
                    intent.putExtra("userName", loginName);
                    startActivity(intent);
                }
                else
                {
                    DialogCreater.showOneBtnDialogForWranWithImg(this,
                            "您的中信通行证还没有绑定手机，不能在异度支付中重设密码");
                }
            }
        }
        else if (what == captchaLoadedWhat)
        {
            // The typed code belongs to the previous image, so it is cleared before the new bitmap
            // is shown.
            captchaInput.setText("");
            captchaImage.setImageBitmap(captchaBitmap);
            captchaImage.setVisibility(View.VISIBLE);
        }
        else if (what == 201)
        {
            // The dialog button calls CBFramework.reInitialization and then Util.logout with this
            // activity.
            DialogCreater.showOneBtnDialogForErrorWithImg(this,
                    "无法连接到服务器，请检查网络再试...", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            CBFramework.reInitialization();
                            Util.logout(FindPasswordActivity.this);
                        }
                    });
        }
        return true;
    }

    /**
     * Returns whether Util.isLoginName accepts the name. On rejection it also clears and refocuses
     * the name field and shows a warning, so callers only need to stop.
     */
    public boolean isLoginName(String name)
    {
        if (!Util.isLoginName(name))
        {
            loginNameInput.setText("");
            loginNameInput.requestFocus();
            DialogCreater.showOneBtnDialogForWranWithImg(this,
                    getString(R.string.cyberpay_citic_not_username));
            return false;
        }
        else
        {
            return true;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Read on every click so that the submit thread and the navigation after code 102 use the
        // name as it was when Next was pressed.
        loginName = loginNameInput.getText().toString().trim();
        captchaInput.getText().toString().trim();

        if (v.getId() == R.id.tv_findpassword_smschecking)
        {
            loadCaptcha(requestParams);
        }
        else if (v.getId() == R.id.btn_findpassword_next)
        {
            // The field may still show the masked form that Util.shelterUserName builds from the
            // stored login type and username. An exact match is swapped for the real stored
            // username before validation and sending.
            String temName = Util.shelterUserName(CBStorageManager.getString(
                    "lanvelix_logintype", ""), CBStorageManager.getString(
                    "lanvelix_username", ""));
            if (temName.equals(loginName))
            {
                loginName = CBStorageManager.getString("lanvelix_username");
            }

            if (isLoginName(loginName))
            {
                // Checks run in order: a valid name, then a loaded captcha, then a code of exactly
                // four characters. For example, "12345" has length 5, so it triggers the warning
                // and the code field is emptied.
                if (captchaBitmap == null)
                {
                    DialogCreater.showOneBtnDialogForWranWithImg(this,
                            getString(R.string.cyberpay_obtain_picture_chechCode));
                }
                else if (4 != captchaInput.getText().toString().trim()
                        .length())
                {
                    DialogCreater
                            .showOneBtnDialogForWranWithImg(this,
                                    getString(R.string.cyberpay_input_picture_number_error));
                    captchaInput.setText(""); // 置空验证码
                }
                else
                {
                    // 提交信息
                    final JSONObject object = new JSONObject();
                    try
                    {
                        object.put("LOGINNAME", loginName);
                        // CSTNO is always sent as an empty string; only LOGINNAME and VALIDATE
                        // carry input.
                        object.put("CSTNO", "");
                        object.put("VALIDATE", captchaInput.getText().toString()
                                .trim());
                        // Shown before the thread starts and hidden by bussnessHandlerMassage when
                        // code 102 or 103 arrives.
                        ProgressDialogCreater.showProgressDialog(this);
                        // 启动线程，发送请求至服务器端
                        ThreadUtil.run(new Runnable()
                        {
                            public void run()
                            {
                                // Starts as a fresh ResponseInfo, so an exception thrown before
                                // getResponseInfo assigns it still sends code 103 with an object.
                                ResponseInfo ri = new ResponseInfo();
                                try
                                {
                                    JSONObject response = FrameworkManager
                                            .requestFindPWd(object, "PECPTRAC");
                                    LoggerUtil
                                            .debug("-- 找回密码--requestMap--- -      "
                                                    + object + "\r\n\r\n");
                                    LoggerUtil
                                            .debug("- 找回密码--response- -      "
                                                    + response + "\r\n\r\n");
                                    ri = FrameworkManager
                                            .getResponseInfo(response);
                                    if (ri.isSuccsess())
                                    {
                                        // The three fields are written before code 102 is sent, so
                                        // the handler reads the values from this response.
                                        accountNo = Util.getjsonObj(response,
                                                "ACCNO");
                                        mobileNo = Util.getjsonObj(response,
                                                "MOBILENO");
                                        bankName = Util.getjsonObj(response,
                                                "PAYBANKNAME");
                                        handler.sendEmptyMessage(102);
                                        // Returning here skips the failure message below, so
                                        // exactly one of 102 or 103 is sent.
                                        return;
                                    }
                                }
                                catch (Exception e)
                                {
                                    LoggerUtil.debug("    重置密码的手机号     异常处理     "
                                            + e);
                                }
                                // Reached when the response is unsuccessful or any exception was
                                // caught.
                                sendMsg(103, ri);
                            }
                        });
                    }
                    catch (JSONException e)
                    {
                    }
                }
            }

        }
        else if (v.getId() == R.id.id_common_footer_img_back)
        {
            finish();
        }
    }

    /**
     * Keeps Next enabled only while Util.isLoginName accepts the trimmed name and the trimmed code
     * is non-empty. The exact four-character check happens only on submit, so a two-character code
     * enables the button but is rejected when pressed.
     */
    class FindPwdTWatcher extends MyTextWatcher
    {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
            String phoneNumber = loginNameInput.getText().toString()
                    .trim();
            String smsChecking = captchaInput.getText().toString().trim();
            if (Util.isLoginName(phoneNumber) && smsChecking.length() > 0)
            {
                Util.enableBtn(nextButton);
            }
            else
            {
                Util.disableBtn(nextButton);
            }
        }

    }
}
