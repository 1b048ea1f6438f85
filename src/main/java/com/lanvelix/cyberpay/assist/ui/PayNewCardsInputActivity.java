/*
 * Collects the phone number, SMS verification code and card password needed to pay with a card
 * that is not yet saved, then submits the payment and reacts to message codes from the payment
 * flow. onCreate resets the static Parameters flags for saving the card and for small quick pay,
 * builds the views through initUI, and wires toggles whose visibility depends on the card type and
 * on whether the saved-card limit is reached. The submit click checks that limit and runs
 * isMainPayActivity, then copies the inputs into Parameters.CurrentBankInfo and the
 * CheckVercodeInfo singleton before calling payUtils.submit. bussnessHandlerMassage then shows or
 * hides the progress dialog, opens the result page or shows an error dialog, depending on
 * msg.what.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.CheckItemUtil;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.TouchLightDark;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.PayUtils;
import com.lanvelix.cyberpay.assist.model.CheckVercodeInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.custom.MobilePhoneInputWatcher;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView;

/**
 * 新用户付款：添加卡
 * 
 */

public class PayNewCardsInputActivity extends BaseActivity {
    /**
     * 上下文
     */
    Context context = null;
    /**
     * 支付渠道名称
     */
    private TextView cardWayText = null;
    /**
     * 银行卡号
     */
    private TextView cardNumberText = null;
    /**
     * 安全密码输入框
     */
    EditText pwdEdit = null;
    /**
     * 手机号码输入框
     */
    EditText phoneEdit = null;
    /**
     * 添加为常用银行卡布局
     */
    private LinearLayout addCardLayout = null;
    /**
     * 个性化设定小额快速支付布局
     */
    private LinearLayout smallPayLayout = null;
    /**
     * 添加为常用银行卡布局
     */
    private FrameLayout spareFrame = null;
    /**
     * 个性化设定小额快速支付布局，点击切换小额快速支付勾选
     */
    private FrameLayout smallPayFrame = null;

    /**
     * 添加为常用银行卡勾选
     */
    ImageButton addCardsButton = null;
    /**
     * 个性化设定小额快速支付勾选
     */
    ImageButton smallPayCheckButton = null;
    /**
     * 关闭返回上一个页面
     */
    private ImageView backImage = null;
    /**
     * 提交支付
     */
    Button submitButton = null;
    /**
     * 小额快速支付提示语
     */
    private TextView smallPayTipText = null;
    /**
     * 支付公用的
     */
    PayUtils payUtils = null;

    /**
     * 短信验证码
     */
    PayCheckVercodeView vercodeView = null;

    /**
     * 自定义方法 存储用户输入的验证码,判断用户是否可以进行下一步操作
     * 
     * @return 返回true表示输入框信息均正确，进入下一步，返回false表示有误， 不能进入下一步
     */
    final boolean isMainPayActivity() {
        // Each check overwrites result and returns false as soon as it fails, so the checks run in
        // order (phone, then code, then password) and only the first bad field is reported; true
        // means all three passed.
        boolean result = false;
        try {
            LoggerUtil.warn("手机号", "#" + phoneEdit.getText().toString());
            // 判断手机号码是否正确
            result = CheckItemUtil.checkMobile(this,
                    Util.trim(phoneEdit.getText().toString()));
            if (!result) {
                return result;
            }

            // The typed code is copied into the CheckVercodeInfo singleton before validation, so
            // checkVecode sees the current input; if the view has no edit text, the value stored
            // earlier is checked instead.
            if (vercodeView.getVercodeEditText() != null) {
                CheckVercodeInfo.getInstance().setVercodeNumber(
                        vercodeView.getVercodeEditText().getText().toString()
                                .trim());
            }
            result = CheckItemUtil.checkVecode(this, CheckVercodeInfo
                    .getInstance().getVercodeNumber());
            if (!result) {
                return result;
            }

            // The password is taken from the field's tag, with an empty string when the tag is
            // null, and passed along with the visible text; both are trimmed first.
            result = CheckItemUtil.checkPassword(
                    this,
                    Util.trim((pwdEdit.getTag() == null ? "" : pwdEdit.getTag())
                            .toString()), Util.trim(pwdEdit.getText()
                            .toString()));
            if (!result) {
                return result;
            }
        } catch (Exception e) {
        }
        return true;
    }

    @Override
    public boolean bussnessHandlerMassage(Message msg) {
        // Codes handled here: 1000 shows the progress dialog, 1001 only logs, 1002 opens the
        // result page, 1003 shows an error, and 99999 records the SMS ID and re-enables submit;
        // any other code is ignored, and true is returned in every case.
        int what = msg.what;
        try {
            // 如果接收到消息是支付交易中则进行弹出对话框
            if (what == 1000) {
                ProgressDialogCreater.showProgressDialog(context);

            } else if (what == 1001) {
                // 如果接收到消息是开始轮询
                LoggerUtil.warn("支付结果", "开始轮询");

            } else if (what == 1002) {
                // 如果接收到消息是轮询支付平台结束
                ProgressDialogCreater.hideProgressDialog();
                // 进入支付结果页面
                Intent intent = new Intent();
                intent.setClass(context, PayResultActivity.class);
                startActivity(intent);
                // Finishing removes this form from the back stack, so going back from the result
                // page does not reopen a form whose payment has already been processed.
                finish();

            } else if (what == 1003) {
                // 弹出错误提示信息
                ProgressDialogCreater.hideProgressDialog();
                // The submit click disables the button, so a failed payment must re-enable it here
                // to let the user retry.
                CheckItemUtil.setEnableButton(submitButton);
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                String Fail_No = responseInfo.getResponse_Failno();
                String Max_FailNo = responseInfo.getResponse_MaxFailno();
                // The attempt counts are compared as strings, so only identical text counts as the
                // limit: with Fail_No "3" and Max_FailNo "3" the final dialog appears, while "2"
                // against "3" falls through to the retry dialogs.
                if (!Util.isEmpty(Fail_No, Max_FailNo)
                        && Fail_No.equals(Max_FailNo)) {

                    // The only action offered is cancelListener, which cancels the payment through
                    // PayUtils.cancelPay.
                    DialogCreater
                            .showOneBtnDialogForErrorWithImg(
                                    context,
                                    "已达到最大付款信息错误次数，请重新下订单进行付款。",
                                    cancelListener);
                } else {
                    // Response code "CPAY110" gets a dialog without the retry and cancel labels;
                    // every other code gets the "请重试" / "取消" variant; both show
                    // responseInfo.toString() as the message.
                    if ("CPAY110".equals(responseInfo
                            .getRespCode())) {
                        DialogCreater.showDialogForErrorWithImg(context,
                                responseInfo.toString(), cancelListener);
                    } else {
                        DialogCreater.showDialogForErrorWithImg(context,
                                "请重试", "取消",
                                responseInfo.toString(), cancelListener);
                    }

                }
            } else if (what == 99999) {
                // The ID held in Parameters.CurrentSmsValidID is copied into the singleton, so the
                // next submit pairs the typed code with this ID.
                ProgressDialogCreater.hideProgressDialog();
                // 记录短信交易ID（验证码ID）
                CheckVercodeInfo.getInstance().setVercodeID(
                        Parameters.CurrentSmsValidID);
                CheckItemUtil.setEnableButton(submitButton);
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * 重写 自定义的初始化界面的方法
     */
    @Override
    protected void initUI() {
        // context is set here, so the listeners and dialogs created later in onCreate depend on
        // initUI having run first.
        super.initUI();
        context = this;
        // 页面标题设置
        TextView titleTxt = (TextView) findViewById(R.id.id_common_header_txt_title);
        titleTxt.setText(R.string.cyberpay_app_name);
        // 支付方式标签
        cardWayText = (TextView) findViewById(R.id.txt_paycardway);
        // 支付账号
        cardNumberText = (TextView) findViewById(R.id.txt_paycardnumber);
        // 密码输入框控件
        pwdEdit = (EditText) findViewById(R.id.edt_commoncard_pwd);
        // 手机号码输入框
        phoneEdit = (EditText) findViewById(R.id.edt_card_bank_phonenumber);
        // 添加为常用银行卡布局
        addCardLayout = (LinearLayout) findViewById(R.id.linear_addcommcard);
        // 个性化设定小额快速支付布局
        smallPayLayout = (LinearLayout) findViewById(R.id.linear_new_smallpay);
        smallPayFrame = (FrameLayout) findViewById(R.id.frame_smallpay);
        // 验证码
        vercodeView = (PayCheckVercodeView) findViewById(R.id.pay_getsms_layout_view);
        // The verification view is given the phone field before the SMS request is configured with
        // the type from Util.getSMSType().
        vercodeView.setRcvObj(phoneEdit);
        vercodeView
                .setBtnText(getString(R.string.cyberpay_tv_open_identification_obtain_check_code));
        Util.setPaySmsVercodeRequest(vercodeView, Util.getSMSType());

        // 添加为常用银行卡勾选
        addCardsButton = (ImageButton) findViewById(R.id.img_addcards);
        // 个性化设定小额快速支付勾选
        smallPayCheckButton = (ImageButton) findViewById(R.id.img_smallpay);
        // 小额快速支付提示语
        smallPayTipText = (TextView) findViewById(R.id.txt_smallpay);
        smallPayTipText.setText(Util.getSmallpayTishi(this));

        // 关闭返回上一个页面
        backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
        backImage.setVisibility(View.VISIBLE);
        // 银行卡支付提交按钮
        submitButton = (Button) findViewById(R.id.id_common_footer_btn_green);
        // The green footer button is reused as the submit button, with this page's label.
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.cyberpay_pay_common_paysubmit);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because every findViewById in initUI looks in it.
        setContentView(R.layout.cyberpay_pay_nocommoncard_layout);
        // 将该页面的activity放入Manager中
        addPayActivityToManagerList(this);

        // The defaults are saving on and small quick pay off; they are static fields, so they are
        // reset on each creation to keep choices from an earlier page out of this one.
        Parameters.isAddCommonCards = true;
        Parameters.isOpenSmallPay = false;
        initUI();
        // payUtils must exist before the submit listener can fire; it is created right after the
        // views.
        payUtils = new PayUtils();

        // With no current card, the label and both toggles keep their layout defaults and no
        // toggle listener is attached.
        if (Parameters.CurrentBankInfo != null) {
            // LanveLix-type cards get the fixed label and may offer small quick pay; any other
            // bank shows its name followed by "借记卡".
            if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo
                    .getBankType())) {
                cardWayText.setText(R.string.cyberpay_pay_common_citiccard);
                // When the saved-card limit is reached the card cannot be saved, and small quick
                // pay requires saving, so the option is hidden and its flag forced off.
                if (CheckItemUtil.checkCommonCardsOver()) {
                    // 小额快速支付
                    Parameters.isOpenSmallPay = false;
                    smallPayLayout.setVisibility(View.GONE);

                } else {
                    smallPayLayout.setVisibility(View.VISIBLE);
                    // The frame toggles small quick pay and swaps the checkbox image, but refuses
                    // with an error dialog while saving is off; for example, with saving on and
                    // small pay off, one tap sets the flag true and shows the checked image.
                    smallPayFrame.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            LoggerUtil.warn("isOpenSmallPay", ""
                                    + Parameters.isOpenSmallPay);
                            if (!Parameters.isAddCommonCards) {
                                Util.createErrorDialog(
                                        context,
                                        "如需开通小额快速支付服务，"
                                                + "须同意添加本卡为常用银行卡，"
                                                + "请确认后重试。");
                            } else {

                                if (Parameters.isOpenSmallPay) {
                                    smallPayCheckButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                    Parameters.isOpenSmallPay = false;
                                } else {
                                    smallPayCheckButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
                                    Parameters.isOpenSmallPay = true;
                                }

                            }
                        }
                    });

                    smallPayCheckButton.setOnTouchListener(TouchLightDark.TouchLight);
                    // 个性化设定小额快速支付勾选
                    smallPayCheckButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            LoggerUtil.warn("isOpenSmallPay", ""
                                    + Parameters.isOpenSmallPay);
                            if (!Parameters.isAddCommonCards) {
                                Util.createErrorDialog(
                                        context,
                                        "如需开通小额快速支付服务，"
                                                + "须同意添加本卡为常用银行卡，"
                                                + "请确认后重试。");
                            } else {

                                if (Parameters.isOpenSmallPay) {
                                    smallPayCheckButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                    Parameters.isOpenSmallPay = false;
                                } else {
                                    smallPayCheckButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
                                    Parameters.isOpenSmallPay = true;
                                }

                            }

                        }
                    });
                    // The tip text opens the small quick pay page through
                    // CheckItemUtil.goToSmallpayWebview.
                    smallPayTipText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 小额快速支付提示语,跳转至小额快速支付页面
                            CheckItemUtil.goToSmallpayWebview(context);

                        }
                    });

                }

            } else {
                cardWayText.setText(Parameters.CurrentBankInfo.getBANKNAME()
                        + "借记卡");
            }
            // 添加为常用银行卡默认为开通状态
            if (CheckItemUtil.checkCommonCardsOver()) {
                // Forcing saving off when the limit is reached keeps the submit check (limit
                // reached and saving chosen) from blocking the payment; the card is then paid with
                // but not saved.
                Parameters.isAddCommonCards = false;
                addCardLayout.setVisibility(View.GONE);
            } else {
                addCardLayout.setVisibility(View.VISIBLE);
                // 添加为常用银行卡
                addCardsButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        LoggerUtil.warn("isAddCommonCards", ""
                                + Parameters.isAddCommonCards);
                        // Turning saving on only flips its own flag and image; turning it off for
                        // a LanveLix-type card whose PWDFREEFLAG is "0" also clears small quick
                        // pay, because that option needs the card saved, while other flag values
                        // leave small pay as it was.
                        if (!Parameters.isAddCommonCards) {
                            addCardsButton
                                    .setBackgroundResource(R.drawable.cyberpay_switchon);
                            Parameters.isAddCommonCards = true;
                        } else {
                            addCardsButton
                                    .setBackgroundResource(R.drawable.cyberpay_switchoff);
                            Parameters.isAddCommonCards = false;
                            if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo
                                    .getBankType())) {
                                if (Parameters.CurrentBankInfo.getPWDFREEFLAG()
                                        .equals("0")) {
                                    smallPayCheckButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                    Parameters.isOpenSmallPay = false;
                                }
                            }
                        }

                    }
                });
            }
        }

        // 设置支付账号信息
        if (Parameters.CurrentBankInfo != null) {
            // The account number from ACCNO passes through Util.getCardNo, then
            // Util.getFormatCardNo, before being displayed.
            cardNumberText.setText(Util.getFormatCardNo(Util
                    .getCardNo(Parameters.CurrentBankInfo.getACCNO())));
        }

        // -------------验证码-----------------
        // 获取交易短信验证码
        CheckVercodeInfo.getInstance().clear();
        // The verification ID returned when a code is obtained is stored for the submit step.
        vercodeView
                .setOnVercodeListener(new PayCheckVercodeView.VercodeListener() {
                    public void onGeted(String certID) {
                        CheckVercodeInfo.getInstance().setVercodeID(certID);
                    }
                });

        // 监听手机号码输入变化
        phoneEdit.addTextChangedListener(new MobilePhoneInputWatcher(phoneEdit,
                vercodeView));
        // 关闭返回上一个页面
        backImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭此页面
                PayActivityManager.getInstance().finishActivity(
                        PayNewCardsInputActivity.this);
            }

        });

        // 点击按钮，进行支付，提交订单信息
        submitButton.setOnTouchListener(TouchLightDark.TouchLight);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The button is disabled at once to block double submission; each early exit
                // re-enables it, and after a submit it is re-enabled by message 1003 or 99999, or
                // by onResume.
                submitButton.setEnabled(false);
                try {
                    // Paying with a new card while also saving it is refused once the saved-card
                    // limit is reached; the user must turn saving off first.
                    if (CheckItemUtil.checkCommonCardsOver()
                            && Parameters.isAddCommonCards) {
                        submitButton.setEnabled(true);
                        // 已达到最大常用卡数量，无法进行新卡常用卡支付
                        Util.createWarnDialog(context,
                                getString(R.string.cyberpay_pay_commomcards_over));
                        return;
                    }

                    boolean isSuccess = isMainPayActivity();// 用户交易验证
                    if (isSuccess) {
                        // 封装支付具体参数并提交处理
                        Parameters.CurrentBankInfo.setMOBILE(Util
                                .trimAll(phoneEdit.getText().toString()));
                        // The same tag-or-empty password value that was validated is stored on the
                        // card info for the submit.
                        Parameters.CurrentBankInfo
                                .setCardPWD(Util.trim((pwdEdit.getTag() == null ? ""
                                        : pwdEdit.getTag()).toString()));
                        // 获取短信验证码
                        CheckVercodeInfo.getInstance()
                                .setVercodeNumber(
                                        Util.trim(vercodeView.getCodeInput()
                                                .getText().toString()));

                        // Payment parameters are read from Parameters.CurrentBankInfo and the
                        // CheckVercodeInfo singleton, which must both be filled before this call.
                        payUtils.submit(handler, false);
                    } else {
                        submitButton.setEnabled(true);
                    }
                } catch (Exception e) {
                }
            }
        });
        LoggerUtil.warn("onCreate", "onCreate");

    }

    /**
     * 重写实现 返回按钮处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When the superclass handles the key, true is returned at once; otherwise the back key
        // clears the current card and removes this page from the manager list before the
        // superclass result is returned.
        boolean result = false;

        if (super.onKeyDown(keyCode, event)) {
            result = true;
        } else {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // 清空该对象信息
                Parameters.CurrentBankInfo = null;
                // 将其在页面activity管理器中所在位置删除
                finishPayActivityFromManagerList(this);
            }
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    /**
     * 页面实现自己需要的resume方法
     */
    @Override
    protected void onResume() {
        super.onResume();
        LoggerUtil.warn("onResume", "onResume");
        // Returning to the page re-enables submit, so a new attempt is possible even if no failure
        // message arrived.
        CheckItemUtil.setEnableButton(submitButton);

    }

    /**
     * 错误提示对话框监听
     */
    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            PayUtils.cancelPay("", context);
        }
    };

}
