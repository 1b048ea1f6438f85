/*
 * Lets a user add an optional nickname and/or email, checks them, and sends them to the backend
 * "UUUSRMOD" operation; on success it also updates the shared user info. Text watchers on both
 * fields turn the confirm button on once at least one field passes its check. A confirm click
 * checks both fields again and builds a JSON request from intent extras and the entered values.
 * The request runs on a worker thread while a progress dialog shows, and the worker reports back
 * with message 100 or 101. Back, ignore and a successful save all end in the same dialog, whose
 * button clears the registered activities and starts Parameters.tonextIntent when it is set.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.DialogWrap;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.MyTextWatcher;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplenishDataActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleText;
    private TextView ignoreButton;
    EditText nicknameEdit;
    EditText emailEdit;
    Button confirmButton;
    /**
     * Hold the trimmed field text taken by the watcher or the click; the worker thread later reads
     * them to fill Parameters.userInfo.
     */
    String nickname;
    String email;
    // 1 = nickname entered, 2 = email entered, 3 = both
    int validFlags;
    
    private DialogWrap dialogWrap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cyberpay_replenish_data_layout);
        // Registers this screen so the Util.clearActivityContainer call in the final dialog also
        // covers it.
        Parameters.ActivityContainer.add(this);
        dialogWrap = new DialogWrap(ReplenishDataActivity.this);
        initUI();
    }

    @Override
    protected void initUI() {
        super.initUI();
        titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleText.setText(R.string.cyberpay_replenish_data);
        confirmButton = (Button) findViewById(R.id.tv_replenishdata_confirm);
        // Starts disabled because both fields are empty; only ReplenishTWatcher turns it on.
        Util.disableBtn(confirmButton);
        confirmButton.setOnClickListener(this);
        ignoreButton = (TextView) findViewById(R.id.tv_replenishdata_ignore);
        ignoreButton.setOnClickListener(this);
        nicknameEdit = (EditText)findViewById(R.id.et_replenishdata_nickname);
        // Both fields share the watcher class and each watcher reads both fields, so editing
        // either one rechecks the pair.
        nicknameEdit.addTextChangedListener(new ReplenishTWatcher());
        emailEdit = (EditText)findViewById(R.id.et_replenishdata_email); 
        emailEdit.addTextChangedListener(new ReplenishTWatcher());
    }
    class ReplenishTWatcher extends MyTextWatcher { 
        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
            // Recomputed from zero on every change. Example: a valid nickname with email "a@"
            // gives 1 + 0 = 1, so the button is enabled.
            validFlags = 0;
            nickname = nicknameEdit.getText().toString().trim();
            email = emailEdit.getText().toString().trim();
            if(!TextUtils.isEmpty(nickname)&&Util.isNickName(nickname))  validFlags += 1;
            else    validFlags +=0;
            if(!TextUtils.isEmpty(email)&&Util.isEmail(email))    validFlags += 2;
            else     validFlags +=0;
            if(validFlags>0)    Util.enableBtn(confirmButton);
            else    Util.disableBtn(confirmButton);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and shows the same dialog as the ignore link instead of closing
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK ) {
            Ignore(dialogWrap);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.tv_replenishdata_confirm){
            // Checked again because the button is enabled when either field is valid, while the
            // other may still hold bad text. Example: a valid nickname with an invalid email
            // enables the button, but this click shows the email warning, clears the email field
            // and sends nothing.
            validFlags = 0;
            nickname = nicknameEdit.getText().toString().trim();
            email = emailEdit.getText().toString().trim();
            // An empty field is skipped rather than treated as an error; only non-empty invalid
            // text stops the submit.
            if(!TextUtils.isEmpty(nickname)){
                if(!Util.isNickName(nickname)){
                    DialogCreater.showOneBtnDialogForWranWithImg(ReplenishDataActivity.this, getString(R.string.cyberpay_notice_msg_nickName_not_all_number));
                    nicknameEdit.setText("");
                    nicknameEdit.requestFocus();
                    return;
                }
                else validFlags += 1;
            }
            if(!TextUtils.isEmpty(email)){
                if(!Util.isEmail(email)){
                    DialogCreater.showOneBtnDialogForWranWithImg(ReplenishDataActivity.this, getString(R.string.cyberpay_notice_msg_no_email));
                    emailEdit.setText("");
                    emailEdit.requestFocus();
                    return;
                } else validFlags += 2;
            }
            // Only reachable with 0 when both fields are empty, because non-empty invalid input
            // has already returned.
            if(validFlags==0){
                DialogCreater.showOneBtnDialogForWranWithImg(this, ReplenishDataActivity.this.getString(R.string.cyberpay_please_input_data));
                nicknameEdit.requestFocus();
            }else{
                // Both extras come from the launching intent; with org.json, putting a null value
                // removes that key from the request.
                String mPhoneNumber = getIntent().getStringExtra("phone_number");
                String cSTNO = getIntent().getStringExtra("CSTNO");
                JSONObject requestObject = new JSONObject(); 
                try {
                    requestObject.put("CSTNO", cSTNO);
                    requestObject.put("MOBILE", mPhoneNumber);
                    requestObject.put("MOBILELOGIN", "0");
                    requestObject.put("MOBILEVALID", "0");
                    requestObject.put("EMAILVALID", "1");
                    requestObject.put("CHANNEL", "01");
                    // Every branch writes all four nickname/email keys and sends an empty string
                    // for the missing field. Example: flags 2 sends NICKNAME "", NICKNAMELOGIN "",
                    // EMAIL set to the email and EMAILLOGIN "1".
                    if(validFlags==1){
                        requestObject.put("NICKNAME", nickname);
                        requestObject.put("NICKNAMELOGIN", "0");
                        requestObject.put("EMAIL", "");
                        requestObject.put("EMAILLOGIN", "");
                    } else if(validFlags==2){
                        requestObject.put("NICKNAME", "");
                        requestObject.put("NICKNAMELOGIN", "");
                        requestObject.put("EMAIL", email);
                        requestObject.put("EMAILLOGIN", "1");
                    }else if(validFlags==3){
                        requestObject.put("NICKNAME", nickname);
                        requestObject.put("NICKNAMELOGIN", "0");
                        requestObject.put("EMAIL", email);
                        requestObject.put("EMAILLOGIN", "1"); 
                    }
                    // Shown before the worker starts; bussnessHandlerMassage hides it for both
                    // outcomes.
                    ProgressDialogCreater.showProgressDialog(ReplenishDataActivity.this);
                    ThreadUtil.run( new Runnable() {
                        @Override
                        public void run() {
                            ResponseInfo responseInfo = new ResponseInfo();
                            try {
                                // The blocking backend call runs inside ThreadUtil.run, not on the
                                // UI thread, and uses the request built above.
                                JSONObject response = FrameworkManager.requestBL(requestObject, "UUUSRMOD");
                                LoggerUtil.debug("   输入  的内容 为：:"+requestObject);
                                LoggerUtil.debug("   返回  的内容 为：:"+response);
                                responseInfo = FrameworkManager.getResponseInfo(response);
                                // On success both values are stored. A field the user left blank
                                // is stored as the empty trimmed string.
                                if(responseInfo.isSuccsess()){
                                    Parameters.userInfo.setNickName(nickname);
                                    Parameters.userInfo.setEmail(email);
                                    Parameters.userInfo.setNicknameChannel("01");
                                    // Success posts 100 and returns early, so the 101 path below
                                    // is skipped.
                                    handler.sendEmptyMessage(100);
                                    return;
                                }
                            } catch (Exception e) {
                                LoggerUtil.debug("     找回密码    checkPhoneNumber  异常处理     "+e);
                            }
                            // Reached on an unsuccessful response or on any exception. After an
                            // exception, responseInfo is the default object unless parsing
                            // finished before the failure.
                            sendMsg(101, responseInfo);
                        }
                    });
                } catch (JSONException e) {}
            }
        } else if(v.getId() == R.id.tv_replenishdata_ignore){
            Ignore(dialogWrap);
        }
    }   
    
    @Override
    public boolean bussnessHandlerMassage(Message msg) {
        // Runs for every message, so the progress dialog closes on both success and failure.
        ProgressDialogCreater.hideProgressDialog();
        switch (msg.what) {
        case 100:
            LoggerUtil.debug("解析内容成功了    补充  资料  界面   ");
            confirm(dialogWrap);
            break;
        case 101:
            ResponseInfo responseInfo = (ResponseInfo)msg.obj;
            // The error text shown to the user is the ResponseInfo's toString().
            DialogCreater.showOneBtnDialogForErrorWithImg(ReplenishDataActivity.this, responseInfo.toString());
            LoggerUtil.debug("解析内容   失败 了 了  了");
            break;
        }
        return true;
    }
    
    /**
     * Shows the success dialog. Its button clears the activity container and opens the pending
     * next intent only when one is set; otherwise no new screen is started.
     */
    public void confirm(DialogWrap dialogWrap){
        DialogCreater.showDialogForSuccWithImg(ReplenishDataActivity.this, getString(R.string.cyberpay_citic_login_success_dialog), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.clearActivityContainer( Parameters.ActivityContainer);
                if (Parameters.tonextIntent != null) {
                    startActivity(Parameters.tonextIntent);
                }

            }
        });
    }
    
    /**
     * Does the same as confirm, so skipping the form ends the flow the same way a successful save
     * does.
     */
    public void Ignore(DialogWrap dialogWrap){
        DialogCreater.showDialogForSuccWithImg(ReplenishDataActivity.this, getString(R.string.cyberpay_citic_login_success_dialog), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.clearActivityContainer( Parameters.ActivityContainer);
                if (Parameters.tonextIntent != null) {
                    startActivity(Parameters.tonextIntent);
                }

            }
        });
    }
}
