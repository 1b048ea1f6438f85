/*
 * Provides a code-entry row with a get-code button that asks the backend for a verification code
 * by SMS to a mobile number or by email, and reports the returned VAID to a VercodeListener. A
 * click validates the receiver, disables the button, starts a 60-second countdown and runs
 * FrameworkManager.requestBL on a ThreadUtil worker. The worker never touches views: it posts
 * progress, success and failure messages to a Handler whose callback is handleMessage. Callers set
 * the channel, receiver, extra fields and follow-up service before a click; canceled() makes later
 * results ignored.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVercodeView extends LinearLayout implements Handler.Callback {

    public static final String SMS_TEMPLATE_REGISTER = "0001";

    public static final String SMS_TEMPLATE_RESETPWD = "0002";

    public static final String SMS_TEMPLATE_CHANGE_MOBILE = "0003";

    public static final String SMS_TEMPLATE_OPEN_PENNY = "0004";

    public static final String SMS_TEMPLATE_CHANGE_PAY_LIMIT = "0005";

    public static final String SMS_TEMPLATE_CARD_PAY = "0006";

    public static final String SMS_TEMPLATE_CARD_CTOC = "0007";

    /**
     * Any channel value other than CHANNEL_EMAIL, null included, takes the mobile path in the
     * click handler and in setVercodeChannel.
     */
    public static String CHANNEL_MOBILE = "1";

    public static String CHANNEL_EMAIL = "2";

    /**
     * Created on the first click and reused by later clicks. canceled(), stopTimer() and the
     * ordinary failure path cancel it and set it to null, so the next click builds a new one.
     */
    private CountDownTimer countDownTimer;

    private EditText codeInput;

    /**
     * Set only by canceled() and never cleared in this class, so a cancellation lasts for the life
     * of the view.
     */
    private boolean isCanceled;

    Button getCodeButton;

    private TextView vercodeLabel;

    /**
     * When handleMessage gets this what, it casts msg.obj to String and puts it in the code input;
     * nothing in this class sends it.
     */
    public static int WHAT_MSG_GET_SMSCODE_OK = 10001;

    private CheckVercodeView.VercodeListener vercodeListener;

    private Vercode vercode;

    EditText receiverView = null;

    String receiverValue;

    /**
     * These what codes are dispatched in handleMessage. They must differ from each other and from
     * WHAT_MSG_GET_SMSCODE_OK, or one branch would take another's messages.
     */
    int whatVercodeOk = 100;

    int whatVercodeFail = 101;

    int whatShowProgress = 900;

    Context context;

    /**
     * Handler(Callback) binds to the looper of the thread that builds the view, so messages from
     * the worker are handled there, where views and dialogs may be touched.
     */
    Handler handler = new Handler(this);

    String channel = CheckVercodeView.CHANNEL_MOBILE;

    /**
     * This label is restored when the countdown ends, on an ordinary failure and in stopTimer.
     * When it is empty, those paths store and use the cyberpay_common_get_vercode string instead.
     */
    String btnText;

    /**
     * Shown when the receiver is empty on the mobile channel; setInputErrorMsg replaces it. The
     * email message below has no setter.
     */
    String inputErrorMsg = "请输入手机号";

    String emailErrorMsg = "请先输入邮箱地址";

    /**
     * While this is empty, the mobile request carries no NEXTSERVICEID or ValidationData field.
     */
    String validInterfaceName = "";

    /**
     * Each entry of this raw map is copied into the mobile request with its value trimmed. Values
     * are cast to String, so they must be Strings. initView seeds LABLENO, SHOP and AMT with empty
     * strings, so those keys are sent unless a caller removes them. The getter returns this same
     * live map, so a caller's changes apply to the next request.
     */
    Map smsRequestParameters = new HashMap();

    public Map getSmsRequestParameters() {
        return smsRequestParameters;
    }

    /**
     * Returns the live map that Util.addNextServiceId turns into ValidationData; it is used only
     * when validInterfaceName is non-empty.
     */
    public HashMap getSmsRequestValidDataParameters() {
        return smsRequestValidDataParameters;
    }

    HashMap smsRequestValidDataParameters = new HashMap();

    private ContentResolver contentResolver = null;

    /**
     * Snapshot of Parameters.userInfo taken when the view is built. The click handler reads the
     * mobile from this snapshot, while the worker threads read Parameters.userInfo again when they
     * build the request.
     */
    UserInfo userInfo = Parameters.userInfo;

    public CheckVercodeView(Context context, AttributeSet attribute) {
        super(context, attribute);
        this.context = context;
        initView();
    }

    public CheckVercodeView(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    /**
     * Both constructors call this. It seeds the default request keys, inflates the layout without
     * a parent, wires the get-code button and finally attaches the inflated root with addView.
     */
    private void initView() {
        smsRequestParameters.put("LABLENO", "");
        smsRequestParameters.put("SHOP", "");
        smsRequestParameters.put("AMT", "");
        contentResolver = context.getContentResolver();
        LinearLayout root = (LinearLayout) LinearLayout
                .inflate(context, R.layout.cyberpay_common_check_vercode, null);
        codeInput = (EditText) root
                .findViewById(R.id.id_common_check_vercode_edt_input_code);
        getCodeButton = (Button) root
                .findViewById(R.id.id_common_check_vercode_btn_get_code);
        vercodeLabel = (TextView) root.findViewById(R.id.txt_card_sms);

        getCodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // When a receiver EditText is linked, its text replaces receiverValue on every
                // click. Text containing '*' is not sent as typed; the mobile from the userInfo
                // snapshot is sent instead. With no EditText linked, the value from
                // setRcvObj(String) is used.
                if (receiverView != null) {
                    if (receiverView.getText().toString().trim().indexOf("*") != -1) {
                        receiverValue = userInfo.getMobile();
                    } else {
                        receiverValue = receiverView.getText().toString();
                    }
                }
                // An empty receiver stops the click here with a channel-specific message, before
                // the button is disabled or a timer starts.
                if (Util.isEmpty(receiverValue)) {
                    if (CHANNEL_EMAIL.equals(channel)) {
                        DialogCreater.showOneBtnDialogForWranWithImg(context,
                                emailErrorMsg);
                    } else {
                        DialogCreater.showOneBtnDialogForWranWithImg(context,
                                inputErrorMsg);
                    }

                    return;
                }
                // This is stored globally before the format check, so a receiver rejected next, or
                // an email address, still ends up in Parameters.phoneNumber.
                Parameters.phoneNumber = receiverValue;

                if (CHANNEL_EMAIL.equals(channel)) {
                    if (!Util.isEmail(receiverValue)) {
                        DialogCreater
                                .showOneBtnDialogForWranWithImg(
                                        context,
                                        context.getString(R.string.cyberpay_notice_msg_email_is_empty));
                        return;
                    }

                    // Disabling blocks repeat clicks while the request and countdown run.
                    // resetGetCodeButton enables the button again when the countdown finishes, on
                    // an ordinary failure, or from stopTimer.
                    if (getCodeButton != null && getCodeButton.isEnabled()) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setPressed(true);
                    }

                    // The timer runs 60,000 ms with 1,000 ms ticks, and each tick shows the whole
                    // seconds left: 42,700 ms left gives 42 in the formatted retry text. If the
                    // timer already exists, start() below restarts it from 60 seconds.
                    if (countDownTimer == null) {
                        countDownTimer = new CountDownTimer(60 * 1000,
                                1 * 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                String retry = context
                                        .getString(
                                                R.string.cyberpay_pay_common_card_getsms_time,
                                                millisUntilFinished / 1000
                                                        + "");
                                getCodeButton.setText(retry);
                            }

                            @Override
                            public void onFinish() {
                                resetGetCodeButton();
                                if (Util.isEmpty(btnText)) {
                                    btnText = context
                                            .getString(R.string.cyberpay_common_get_vercode);
                                }
                                getCodeButton.setText(btnText);
                            }
                        };
                    }

                    countDownTimer.start();

                    // The network call runs on a ThreadUtil worker. Everything visible goes
                    // through handler messages, progress first, so the progress dialog appears
                    // before requestBL blocks.
                    ThreadUtil.run(new Runnable() {

                        @Override
                        public void run() {
                            ResponseInfo responseInfo = new ResponseInfo();
                            try {
                                handler.sendEmptyMessage(whatShowProgress);
                                JSONObject requestParameters = new JSONObject();
                                requestParameters.put("CSTNO",
                                        Util.trim(Parameters.userInfo.getUserId()));
                                requestParameters.put("TELNUM",
                                        Util.trim(Parameters.userInfo.getMobile()));
                                requestParameters.put("CSTMAIL",
                                        Util.trim(receiverValue));
                                requestParameters
                                        .put("EMAILLABEL", "0001");

                                LoggerUtil
                                        .debug("获取邮箱验证码接口请求:" + requestParameters);

                                JSONObject requestJSON = FrameworkManager
                                        .requestBL(requestParameters,
                                                "PECPGEMD");
                                LoggerUtil
                                        .debug("获取邮箱验证码接口响应:" + requestJSON);

                                responseInfo = FrameworkManager
                                        .getResponseInfo(requestJSON);
                                // On success the VAID is read from the raw response. If the field
                                // is absent, getString throws a JSONException, which is caught,
                                // and the failure message is sent instead.
                                if (responseInfo.isSuccsess()) {
                                    Vercode vercode = new Vercode();
                                    vercode.vaid = requestJSON.getString("VAID");

                                    Message msg = handler.obtainMessage();
                                    msg.obj = vercode;
                                    msg.what = whatVercodeOk;

                                    handler.sendMessage(msg);
                                    // Returning here keeps the failure message below from also
                                    // being sent.
                                    return;
                                }
                            } catch (JSONException e) {
                                LoggerUtil.warn("获取邮箱验证码接口异常:", e + "");
                            }

                            // The failure message carries either the parsed response or, when a
                            // JSONException was thrown before a response arrived, the empty
                            // ResponseInfo created at the start.
                            Message msg = handler.obtainMessage();
                            msg.what = whatVercodeFail;
                            msg.obj = responseInfo;

                            handler.sendMessage(msg);
                        }
                    });
                } else {
                    // The mobile branch follows the email branch: the button is disabled and the
                    // shared timer started in the same way, but the worker sends different fields
                    // to PECPGDYN.
                    if (!Util.isMobile(receiverValue)) {
                        DialogCreater
                                .showOneBtnDialogForWranWithImg(
                                        context,
                                        context.getString(R.string.cyberpay_pay_error_mobilefalse));
                        return;
                    }
                    if (getCodeButton != null && getCodeButton.isEnabled()) {
                        getCodeButton.setEnabled(false);
                        getCodeButton.setPressed(true);
                    }

                    if (countDownTimer == null) {
                        countDownTimer = new CountDownTimer(60 * 1000,
                                1 * 1000) {

                            @Override
                            public void onTick(long millisUntilFinished) {
                                String retry = context
                                        .getString(
                                                R.string.cyberpay_pay_common_card_getsms_time,
                                                millisUntilFinished / 1000
                                                        + "");
                                getCodeButton.setText(retry);
                            }

                            @Override
                            public void onFinish() {
                                resetGetCodeButton();
                                if (Util.isEmpty(btnText)) {
                                    btnText = context
                                            .getString(R.string.cyberpay_common_get_vercode);
                                }
                                getCodeButton.setText(btnText);
                            }
                        };
                    }

                    countDownTimer.start();

                    ThreadUtil.run(new Runnable() {

                        @Override
                        public void run() {
                            ResponseInfo responseInfo = new ResponseInfo();
                            try {
                                handler.sendEmptyMessage(whatShowProgress);
                                JSONObject requestParameters = new JSONObject();

                                // With no user id, CSTNO is the trimmed receiver without its first
                                // character; a trimmed value "abcdef" gives "bcdef".
                                if (Util.isEmpty(Parameters.userInfo.getUserId())) {
                                    requestParameters
                                            .put("CSTNO",
                                                    Util.trim(receiverValue)
                                                            .substring(1));
                                } else {
                                    requestParameters
                                            .put("CSTNO",
                                                    Parameters.userInfo
                                                            .getUserId());
                                }

                                requestParameters.put("MOBILE",
                                        Util.trim(receiverValue));
                                requestParameters.put("NAME",
                                        Util.trim(receiverValue));
                                requestParameters.put("SEX", "A");

                                // Caller entries are merged after the fixed fields. JSONObject.put
                                // replaces an existing key, so a caller key named CSTNO, MOBILE,
                                // NAME or SEX overwrites the value set above.
                                if (smsRequestParameters != null) {
                                    for (Object item : smsRequestParameters
                                            .keySet()) {
                                        requestParameters.put(
                                                (String) item,
                                                Util.trim((String) smsRequestParameters
                                                        .get(item)));
                                    }
                                }

                                // The follow-up interface id and the validation-data map are added
                                // only when a follow-up interface has been named.
                                if (!TextUtils.isEmpty(validInterfaceName)) {
                                    requestParameters.put("NEXTSERVICEID",
                                            validInterfaceName);
                                    requestParameters.put("ValidationData",
                                            Util.addNextServiceId(smsRequestValidDataParameters));
                                }

                                LoggerUtil.warn("获取验证码接口请求:",
                                        requestParameters + "");

                                JSONObject requestJSON = FrameworkManager
                                        .requestBL(requestParameters,
                                                "PECPGDYN");

                                LoggerUtil.warn("获取验证码接口响应:", requestJSON
                                        + "");

                                responseInfo = FrameworkManager
                                        .getResponseInfo(requestJSON);
                                if (responseInfo.isSuccsess()) {
                                    Vercode vercode = new Vercode();
                                    vercode.vaid = requestJSON.getString("VAID");

                                    Message msg = handler.obtainMessage();
                                    msg.obj = vercode;
                                    msg.what = whatVercodeOk;

                                    handler.sendMessage(msg);
                                    return;
                                }
                            } catch (JSONException e) {
                                LoggerUtil.warn("获取验证码接口异常:", e + "");
                            }

                            Message msg = handler.obtainMessage();
                            msg.what = whatVercodeFail;
                            msg.obj = responseInfo;

                            handler.sendMessage(msg);
                        }
                    });
                }
            }
        });
        addView(root);

    }


    /**
     * Only enables and un-presses a button that is disabled; it never changes the text, so each
     * caller sets the label itself afterwards.
     */
    final void resetGetCodeButton() {
        if (getCodeButton != null) {
            if (!getCodeButton.isEnabled()) {
                getCodeButton.setEnabled(true);
                getCodeButton.setPressed(false);
            }
        }
    }

    /**
     * Permanent: once set, handleMessage ignores every later message, including ones already in
     * flight, except that a request result still hides the progress dialog.
     */
    public void canceled() {
        isCanceled = true;
        // With the timer set to null, a later click builds a new one. The button is not enabled
        // again here, so it keeps the state and text that the last tick left.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    /**
     * Returns the untrimmed text of the code input.
     */
    public String getVercode() {
        return codeInput.getText().toString();
    }

    public EditText getVercodeEditText() {
        return codeInput;
    }

    /**
     * Runs on the handler's looper thread and always returns true, so Handler does not fall back
     * to its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if (!isCanceled) {

            if (msg.what == whatVercodeOk) {
                ProgressDialogCreater.hideProgressDialog();


                // A null obj leaves the earlier Vercode in place, and its vaid is what the
                // listener receives.
                if (msg.obj != null) {
                    vercode = (Vercode) msg.obj;
                }

                if (vercodeListener != null) {
                    vercodeListener.onGeted(vercode.vaid);
                }

            } else if (msg.what == WHAT_MSG_GET_SMSCODE_OK) {
                codeInput.setText((String) msg.obj);
            }
            else if (msg.what == whatVercodeFail) {
                ProgressDialogCreater.hideProgressDialog();
                // The listener learns of the failure through an empty VAID before any error dialog
                // is shown.
                if (vercodeListener != null) {
                    vercodeListener.onGeted("");
                }
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                // If either field holds CPFO010, the dialog's button reinitializes the framework,
                // and the countdown keeps running, so the get-code button stays disabled until it
                // ends. Any other failure shows the whole ResponseInfo text, stops the timer and
                // restores the button at once, so the user can retry right away.
                if ("CPFO010".equals(responseInfo.getRetCode())
                        || "CPFO010".equals(responseInfo.getRespCode())) {
                    DialogCreater.showOneBtnDialogForErrorWithImg(context,
                            responseInfo.getRetMsg(), new OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    Util.reInitFramework(context);
                                }
                            });
                } else {
                    DialogCreater.showOneBtnDialogForErrorWithImg(context,
                            responseInfo.toString());

                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                        countDownTimer = null;
                    }
                    resetGetCodeButton();
                    if (Util.isEmpty(btnText)) {
                        btnText = context
                                .getString(R.string.cyberpay_common_get_vercode);
                    }
                    getCodeButton.setText(btnText);
                }
            } else if (msg.what == whatShowProgress) {
                ProgressDialogCreater.showProgressDialog(context);
            }
        } else if (msg.what == whatVercodeOk || msg.what == whatVercodeFail) {
            ProgressDialogCreater.hideProgressDialog();
        }

        return true;
    }

    /**
     * Carries a successful result from the worker thread to handleMessage in msg.obj; this class
     * fills in only vaid.
     */
    class Vercode {
        public String vano;

        public String vaid;

    }

    public void setInputErrorMsg(String msg) {
        this.inputErrorMsg = msg;
    }

    /**
     * Holds a single listener; a later call replaces the earlier one.
     */
    public void setOnVercodeListener(CheckVercodeView.VercodeListener listener) {
        this.vercodeListener = listener;
    }

    /**
     * A linked EditText takes priority over a value given to setRcvObj(String), because each click
     * overwrites receiverValue from it.
     */
    public void setRcvObj(EditText view) {
        this.receiverView = view;
    }

    public void setRcvObj(String rcvObj) {
        this.receiverValue = rcvObj;
    }

    public void setValidInterfaceName(String validInterfaceName) {
        this.validInterfaceName = validInterfaceName;
    }

    /**
     * Switches both the request path the next click takes and the label text; any value other than
     * CHANNEL_EMAIL gets the mobile label.
     */
    public void setVercodeChannel(String channel) {
        this.channel = channel;
        if (CHANNEL_EMAIL.equals(channel)) {
            setVercodeLabel(context
                    .getString(R.string.cyberpay_common_vercode_label_email));
        } else {
            setVercodeLabel(context
                    .getString(R.string.cyberpay_common_vercode_label));
        }
    }

    /**
     * 0 shows the label, 1 hides it but keeps its space, and 2 removes it from the layout; any
     * other value changes nothing.
     */
    public void setVercodeLabel(int showType) {
        if (showType == 0) {
            vercodeLabel.setVisibility(View.VISIBLE);
        } else if (showType == 1) {
            vercodeLabel.setVisibility(View.INVISIBLE);
        } else if (showType == 2) {
            vercodeLabel.setVisibility(View.GONE);
        }
    }

    public void setVercodeLabel(String vercodeLabel) {
        this.vercodeLabel.setText(vercodeLabel);
    }

    /**
     * onGeted receives the VAID on success and an empty string on failure. Neither call is made
     * once canceled() has run.
     */
    public static abstract interface VercodeListener {
        public abstract void onGeted(String vaid);
    }

    public void setEDTHint(int textId) {
        codeInput.setHint(textId);
    }

    /**
     * The text is stored, so later resets restore it, and it is shown at once; during a countdown
     * the next tick overwrites what is shown.
     */
    public void setBtnText(String text) {
        this.btnText = text;
        this.getCodeButton.setText(text);
    }

    /**
     * Does nothing when no timer exists, and then the code input is not cleared either. Otherwise
     * it cancels the timer, calls onFinish directly to restore the button and label, and clears
     * the typed code. The steps after onFinish repeat its reset.
     */
    public void stopTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
            resetGetCodeButton();
            codeInput.setText("");
            if (Util.isEmpty(btnText)) {
                btnText = context
                        .getString(R.string.cyberpay_common_get_vercode);
            }
            getCodeButton.setText(btnText);
        }
    }
}
