/*
 * Shows a verification-code input row whose button asks the backend for a code by mobile or by
 * email and hands the returned VAID to a listener. A click picks the receiver from the linked
 * EditText or from a preset string, then validates it. It then disables the button, starts a
 * reusable 60-second CountDownTimer and runs the request on a ThreadUtil thread. The worker thread
 * only posts messages to the handler. handleMessage then shows or hides the progress dialog,
 * stores the Vercode, notifies the listener and restores the button after a failure. Once
 * canceled() sets the cancelled flag, later messages are dropped.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.content.ContentResolver;
import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PayCheckVercodeView extends RelativeLayout implements Handler.Callback {
    Context context;
    private boolean cancelled;
    /**
     * Message codes posted by the request thread: whatVercodeOk carries a Vercode and
     * whatVercodeError carries the ResponseInfo. handleMessage branches on these two values.
     */
    int whatVercodeOk = 100;
    int whatVercodeError = 101;
    private EditText codeInput;
    private Vercode vercode;
    CountDownTimer timer;
    Button getCodeButton;
    private TextView labelView;
    private VercodeListener listener;
    /**
     * When set, the receiver is read from this field on each click, which overrides any string
     * given to setRcvObj(String).
     */
    EditText rcvEditText = null;
    String receiver;
    /**
     * Posted before the request so that the progress dialog is shown on the handler's thread
     * rather than on the worker thread.
     */
    int whatShowProgress = 900;
    /**
     * Created while the view is being built, so it delivers to the looper of the thread that
     * constructs the view, and handleMessage runs there.
     */
    Handler handler = new Handler(this);
    /**
     * 信用卡卡号验证码固定名称，用于获取短信验证码
     */
    public static final String SMS_TEMPLATE_CARD_PAY = "0006";
    public static final String SMS_TEMPLATE_CARD_CTOC = "0007";
    public static final String SMS_TEMPLATE_REGISTER = "0001";
    public static final String SMS_TEMPLATE_RESETPWD = "0002";
    public static final String SMS_TEMPLATE_OPEN_PENNY = "0004";
    public static final String SMS_TEMPLATE_CHANGE_MOBILE = "0003";
    public static final String SMS_TEMPLATE_CHANGE_PAY_LIMIT = "0005";
    /**
     * The click handler compares channel with equals, so any value other than CHANNEL_EMAIL takes
     * the mobile path.
     */
    public static String CHANNEL_MOBILE = "1";
    public static String CHANNEL_EMAIL = "2";
    /**
     * handleMessage handles this code by putting msg.obj, cast to String, into the code input.
     * This class never posts it itself.
     */
    public static int WHAT_MSG_GET_SMSCODE_OK = 10001;
    /**
     * Label restored when the countdown ends or a request fails. When it is empty, the default
     * get-code string is loaded and cached here.
     */
    String btnText;
    String channel = CHANNEL_MOBILE;
    String inputErrorMsg = "请输入手机号";
    String emailErrorMsg = "请先输入邮箱地址";
    /**
     * Extra key/value pairs copied into the mobile request. Callers can fill them through
     * getSmsRequestParameters, and the loop casts both keys and values to String, so only String
     * entries fit.
     */
    Map smsRequestParameters = new HashMap();
    private ContentResolver contentResolver = null;

    /**
     * Inflates the layout, binds the input, button and label, and wires the click handler. It
     * needs context to be set first, which both constructors do before calling it.
     */
    private void initViews() {

        // Seeded with empty values so the mobile request always carries these three keys even when
        // a caller adds nothing.
        smsRequestParameters.put("LABLENO", "");
        smsRequestParameters.put("SHOP", "");
        smsRequestParameters.put("AMT", "");

        contentResolver = context.getContentResolver();
        RelativeLayout rl = (RelativeLayout) RelativeLayout.inflate(context, R.layout.cyberpay_pay_check_vercode,
                                                                    null);
        codeInput = (EditText) rl.findViewById(R.id.id_common_check_vercode_edt_input_code);
        getCodeButton = (Button) rl.findViewById(R.id.id_common_check_vercode_btn_get_code);
        labelView = (TextView) rl.findViewById(R.id.txt_card_sms);
        getCodeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (rcvEditText != null) {
                    // A receiver containing '*' is treated as a masked display value, so the
                    // stored mobile from Parameters.CurrentBankInfo is used in its place.
                    if (rcvEditText.getText().toString().trim().indexOf("*") != -1) {
                        receiver = Parameters.CurrentBankInfo.getMOBILE();
                    } else {
                        receiver = rcvEditText.getText().toString();
                    }
                }

                // An empty receiver stops here with a channel-specific prompt, and no timer or
                // request is started.
                if (Util.isEmpty(receiver)) {
                    if (CHANNEL_EMAIL.equals(channel)) {
                        DialogCreater.showOneBtnDialogForWranWithImg(context, emailErrorMsg);
                    } else {
                        DialogCreater.showOneBtnDialogForWranWithImg(context, inputErrorMsg);
                    }
                } else {
                    // Stored globally before format validation, so a receiver that later fails
                    // isEmail or isMobile is still recorded.
                    Parameters.phoneNumber = receiver;
                    if (CHANNEL_EMAIL.equals(channel)) { // 如果是邮箱获取的话
                        if (!Util.isEmail(receiver)) {
                            DialogCreater.showOneBtnDialogForWranWithImg(context,
                                    context.getString(R.string.cyberpay_notice_msg_email_is_empty));
                        } else {
                            // Disabling the button blocks repeat clicks. It is enabled again by
                            // onFinish, by stopTimer, or by the non-CPFO010 error branch of
                            // handleMessage.
                            if (getCodeButton != null && getCodeButton.isEnabled()) {
                                getCodeButton.setEnabled(false);
                                getCodeButton.setPressed(true);
                            }
                            // The timer is created lazily and reused. canceled, stopTimer and the
                            // error branch set it to null so that the next click builds a fresh
                            // one.
                            if (timer == null) {
                                timer = new CountDownTimer(60 * 1000, 1000) {

                                    @Override
                                    public void onTick(long arg0) {
                                        // Integer division truncates the remaining time: for
                                        // example, 59400 ms left shows 59.
                                        String timing =
                                                context.getString(R.string.cyberpay_pay_common_card_getsms_time,
                                                                  String.valueOf(arg0 / 1000));
                                        getCodeButton.setText(timing);
                                    }

                                    @Override
                                    public void onFinish() {
                                        // Restores the button, and the label falls back to the
                                        // default string when btnText was never set.
                                        resetSendButton();
                                        if (Util.isEmpty(btnText)) {
                                            btnText =
                                                    context.getString(R.string.cyberpay_common_get_vercode);
                                        }
                                        getCodeButton.setText(btnText);
                                    }

                                };
                            }
                            timer.start();

                            // 发起请求
                            ThreadUtil.run(new Runnable() {

                                // Runs off the UI thread and reports only through handler
                                // messages. An unsuccessful response or a JSONException falls
                                // through to the error message at the end.
                                public void run() {
                                    ResponseInfo respInfo = new ResponseInfo();
                                    try {
                                        handler.sendEmptyMessage(whatShowProgress);

                                        // 向后台服务发出请求
                                        JSONObject request = new JSONObject();
                                        request.put("CSTNO",
                                                    Util.trimAll(Parameters.userInfo.getUserId()));
                                        request.put("TELNUM",
                                                    Util.trimAll(Parameters.userInfo.getMobile()));
                                        // The email path sends the receiver as CSTMAIL, while
                                        // CSTNO and TELNUM come from the logged-in user info
                                        // rather than from the input.
                                        request.put("CSTMAIL", Util.trimAll(receiver));
                                        request.put("EMAILLABEL", "0001");

                                        LoggerUtil.debug("获取邮箱验证码接口请求:" + request);
                                        JSONObject response =
                                                FrameworkManager.requestBL(request, "PECPGEMD");
                                        LoggerUtil.debug("获取邮箱验证码接口响应:" + response);

                                        respInfo = FrameworkManager.getResponseInfo(response);
                                        // 返回数据正确
                                        if (respInfo.isSuccsess()) {

                                            Vercode vv = new Vercode();
                                            // getString throws JSONException if VAID is missing.
                                            // That case reaches the error message with respInfo
                                            // already holding the parsed response info.
                                            vv.vaid = response.getString("VAID");

                                            Message msgSMSOK = handler.obtainMessage();
                                            msgSMSOK.obj = vv;
                                            msgSMSOK.what = whatVercodeOk;
                                            handler.sendMessage(msgSMSOK);
                                            // Returning here skips the shared error message below,
                                            // so exactly one result message is posted per request.
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        LoggerUtil.warn("获取邮箱验证码接口异常:", e + "");
                                    }

                                    // Reached on a non-success response or an exception. If the
                                    // exception came before getResponseInfo, respInfo is still the
                                    // empty instance created at the top.
                                    Message msgSMSErr = handler.obtainMessage();
                                    msgSMSErr.what = whatVercodeError;
                                    msgSMSErr.obj = respInfo;
                                    handler.sendMessage(msgSMSErr);
                                }
                            });
                        }
                    } else {

                        // Validates the same space-stripped form of the receiver that is later
                        // sent as MOBILE.
                        if (!Util.isMobile(Util.trimAll(receiver))) {
                            DialogCreater.showOneBtnDialogForWranWithImg(context,
                                    context.getString(R.string.cyberpay_pay_error_mobilefalse));
                        } else {
                            if (getCodeButton != null && getCodeButton.isEnabled()) {
                                getCodeButton.setEnabled(false);
                                getCodeButton.setPressed(true);
                            }
                            if (timer == null) {
                                timer = new CountDownTimer(60 * 1000, 1000) {

                                    @Override
                                    public void onTick(long arg0) {
                                        String timing =
                                                context.getString(R.string.cyberpay_pay_common_card_getsms_time,
                                                                  String.valueOf(arg0 / 1000));
                                        getCodeButton.setText(timing);
                                    }

                                    @Override
                                    public void onFinish() {
                                        resetSendButton();
                                        if (Util.isEmpty(btnText)) {
                                            btnText =
                                                    context.getString(R.string.cyberpay_common_get_vercode);
                                        }
                                        getCodeButton.setText(btnText);
                                    }

                                };
                            }
                            timer.start();

                            // 发起请求
                            ThreadUtil.run(new Runnable() {

                                public void run() {
                                    ResponseInfo respInfo = new ResponseInfo();
                                    try {
                                        handler.sendEmptyMessage(whatShowProgress);

                                        // 向后台服务发出请求
                                        JSONObject request = new JSONObject();
                                        if (Util.isEmpty(Parameters.userInfo.getUserId())) {
                                            // Without a user id, CSTNO is the stripped receiver
                                            // minus its first character: for example,
                                            // "13800001111" gives "3800001111".
                                            request.put("CSTNO", Util.trimAll(receiver).substring(1));
                                        } else {
                                            request.put("CSTNO", Parameters.userInfo.getUserId());
                                        }
                                        request.put("MOBILE", Util.trimAll(receiver));
                                        request.put("NAME", Util.trimAll(receiver));
                                        request.put("SEX", "A");

                                        // Caller parameters are written after MOBILE, NAME and
                                        // SEX, so a key with the same name overwrites them.
                                        // NEXTSERVICEID and ValidationData are put afterwards, so
                                        // a caller cannot override those two.
                                        if (smsRequestParameters != null) {
                                            Iterator it =
                                                    smsRequestParameters.keySet().iterator();
                                            while (it.hasNext()) {
                                                String key = (String)it.next();
                                                String value =
                                                        Util.trim((String)smsRequestParameters.get(key));
                                                request.put(key, value);
                                            }
                                        }
                                        request.put("NEXTSERVICEID", "PECPOPAY");
                                        request.put("ValidationData",
                                                    Util.addNextServiceId(Util.getPayServiceIDMap()));

                                        LoggerUtil.warn("获取验证码接口请求:", request + "");
                                        JSONObject response =
                                                FrameworkManager.requestBL(request, "PECPGDYN");
                                        LoggerUtil.warn("获取验证码接口响应:", response + "");

                                        respInfo = FrameworkManager.getResponseInfo(response);
                                        // 返回数据正确
                                        if (respInfo.isSuccsess()) {

                                            Vercode vv = new Vercode();
                                            vv.vaid = response.getString("VAID");

                                            Message msgSMSOK = handler.obtainMessage();
                                            msgSMSOK.obj = vv;
                                            msgSMSOK.what = whatVercodeOk;
                                            handler.sendMessage(msgSMSOK);
                                            return;
                                        }
                                    } catch (JSONException e) {
                                        LoggerUtil.warn("获取验证码接口异常:", e + "");
                                    }

                                    Message msgSMSErr = handler.obtainMessage();
                                    msgSMSErr.what = whatVercodeError;
                                    msgSMSErr.obj = respInfo;
                                    handler.sendMessage(msgSMSErr);
                                }
                            });
                        }
                    }
                }
            }
        });

        // The layout was inflated with no parent, so it is attached here as a child of this
        // RelativeLayout.
        addView(rl);
    }

    public PayCheckVercodeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public PayCheckVercodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    /**
     * Changes only a disabled button and leaves its text to the callers, which each set btnText
     * afterwards.
     */
    final void resetSendButton() {
        if (getCodeButton != null && !getCodeButton.isEnabled()) {
            getCodeButton.setEnabled(true);
            getCodeButton.setPressed(false);
        }
    }

    /**
     * Nothing resets this flag, so after this call handleMessage drops every later message,
     * except that a result message still hides the progress dialog.
     */
    public void canceled() {
        cancelled = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public EditText getCodeInput() {
        return codeInput;
    }

    public Map getSmsRequestParameters() {
        return smsRequestParameters;
    }

    public String getVercode() {
        // Returns the raw input text without trimming.
        return codeInput.getText().toString();
    }

    public EditText getVercodeEditText() {
        return codeInput;
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (cancelled) {
            if (msg.what == whatVercodeOk || msg.what == whatVercodeError) {
                ProgressDialogCreater.hideProgressDialog();
            }
            return true;
        }

        if (msg.what == whatVercodeOk) {
                ProgressDialogCreater.hideProgressDialog();
            // When msg.obj is null, vercode keeps the value from an earlier success, and the
            // listener receives that VAID.
            if (msg.obj != null) {
                vercode = (Vercode)msg.obj;
            }
            if (listener != null) {
                listener.onGeted(vercode.vaid);
            }
        } else if (msg.what == WHAT_MSG_GET_SMSCODE_OK) {
            codeInput.setText((String)msg.obj);
        } else if (msg.what == whatVercodeError) {

            ProgressDialogCreater.hideProgressDialog();

            if (listener != null) {
                // The listener receives an empty string on failure, so callers can tell failure
                // from success by an empty VAID.
                listener.onGeted("");
            }

            final ResponseInfo respInfo = (ResponseInfo)msg.obj;

            // 重新刷新框架
            if ("CPFO010".equals(respInfo.getRetCode())
                    || "CPFO010".equals(respInfo.getRespCode())) {
                DialogCreater.showOneBtnDialogForErrorWithImg(context,
                                                              respInfo.getRetMsg(),
                                                              new OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                    Util.reInitFramework(context);
                                }
                            });

            } else {
                // Other failures show respInfo.toString() and stop the countdown at once, so the
                // user can ask for a new code without waiting.
                DialogCreater.showOneBtnDialogForErrorWithImg(context, respInfo.toString());
            if (timer != null) {
                timer.cancel();
                timer = null;
            }

            resetSendButton();
            if (Util.isEmpty(btnText)) {
                btnText = context.getString(R.string.cyberpay_common_get_vercode);
            }
            getCodeButton.setText(btnText);
            }
        } else if (msg.what == whatShowProgress) {
            ProgressDialogCreater.showProgressDialog(context);
        }
        return true;
    }

    public void setBtnText(String s) {
        // Becomes both the current text and the text restored later. During a countdown, the next
        // tick overwrites the visible text until onFinish puts it back.
        btnText = s;
        getCodeButton.setText(btnText);
    }

    public void setEDTHint(final int hint) {
        // The hint is a string resource id, not literal text.
        codeInput.setHint(hint);

    }

    public void setInputErrorMsg(String msg) {
        inputErrorMsg = msg;
    }

    public void setOnVercodeListener(VercodeListener listener) {
        this.listener = listener;
    }

    public void setRcvObj(EditText edt) {
        rcvEditText = edt;
    }

    public void setRcvObj(String receiver) {
        // Used as the receiver only while no EditText has been set through the other setRcvObj.
        this.receiver = receiver;
    }

    public void setVercodeChannel(String channel) {
        // Sets which path the next click takes and swaps the label text between the email string
        // and the default string.
        this.channel = channel;
        if (CHANNEL_EMAIL == channel) {
            setVercodeLabel(context.getString(R.string.cyberpay_common_vercode_label_email));
        } else {
            setVercodeLabel(context.getString(R.string.cyberpay_common_vercode_label));
        }
    }

    public void setVercodeLabel(int gone) {
        // 0 shows the label, 1 hides it but keeps its space, and 2 removes it from the layout. Any
        // other value leaves the visibility unchanged.
        if (gone == 0) {
            labelView.setVisibility(VISIBLE);
        } else if (gone == 1) {
            labelView.setVisibility(INVISIBLE);
        } else if (gone == 2) {
            labelView.setVisibility(GONE);
        }
    }

    public void setVercodeLabel(String lab) {
        labelView.setText(lab);
    }

    public void stopTimer() {
        // Does nothing when no countdown is running. Otherwise it calls onFinish directly, because
        // cancel does not trigger it, and it also clears the entered code.
        if (timer != null) {
            timer.cancel();
            timer.onFinish();
            timer = null;
            resetSendButton();
            codeInput.setText("");
            if (Util.isEmpty(btnText)) {
                btnText = context.getString(R.string.cyberpay_common_get_vercode);
            }
            getCodeButton.setText(btnText);
        }
    }

    /**
     * Carries the result from the worker thread to handleMessage. Only vaid is filled in by this
     * class.
     */
    class Vercode {
        public String vano;
        public String vaid;
    }

    /**
     * Called on the handler's thread with the VAID on success, or with "" on failure.
     */
    public interface VercodeListener {
        void onGeted(String vaid);
    }
}
