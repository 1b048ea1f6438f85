/*
 * Collects the CVN, expiry date, bank-reserved phone number and SMS code for the credit card in
 * Parameters.CurrentBankInfo, then submits the payment through PayUtils. onCreate resets two
 * static flags in Parameters (add as common card, open small quick pay), builds the views with
 * initUI and wires toggles that read and write those flags rather than activity fields. On submit,
 * isMainPayActivity validates the input before the values are copied into CurrentBankInfo and the
 * CheckVercodeInfo singleton and PayUtils.submit is called with this activity's handler.
 * bussnessHandlerMassage handles the message codes that come back: it shows progress, opens
 * PayResultActivity, or shows an error dialog and re-enables the submit button.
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
import com.lanvelix.cyberpay.assist.ui.view.CreditCardsCVNAndValidView;
import com.lanvelix.cyberpay.assist.ui.view.PayCheckVercodeView;

/**
 * 具体类描述： 信用卡 输入界面 功能描述： 输入信用卡CVN2、验证码 使用方法：
 */
public class PayCreditCardsInputActivity extends BaseActivity
{
    //创建上下文
    Context                  context             = null;
    //输入类型
    private TextView         cardWayText         = null;
    //保存卡号
    private TextView         cardNumberText      = null;
    //保存CVN
    EditText                 cvnEdit             = null;
    //手机号
    EditText                 phoneEdit           = null;
    //常用卡 
    private LinearLayout     addCommonCardsLayout = null;
    /**
     * Switch image for the add-as-common-card option; its drawable is swapped between switchon and
     * switchoff to mirror Parameters.isAddCommonCards.
     */
    ImageButton              addCommonCardsButton = null;
    //小额快捷
    private LinearLayout     smallPayLayout      = null;
    /**
     * Checkbox image for small quick pay; its drawable mirrors Parameters.isOpenSmallPay and is
     * changed by three different listeners in onCreate.
     */
    ImageButton              smallPayButton      = null;
    /**
     * Tapping this frame and tapping smallPayButton run the same toggle logic.
     */
    private FrameLayout      smallPayFrame       = null;
    //返回按钮
    private ImageView        backImage           = null;
    //提交按钮
    Button                   submitButton        = null;
    //支付工具类
    PayUtils                 payUtils            = null;
    //小额快捷提示
    private TextView         smallPayTipText     = null;
    //有效期
    EditText         expiryDateEdit      = null;

    /**
     * Help icons that open CreditCardsCVNAndValidView dialogs, wired in initUI.
     */
    private ImageView        validHelpImage      = null;
    private ImageView        cvnHelpImage        = null;

    //短信验证码视图
    PayCheckVercodeView      vercodeView         = null;

    //取消支付
    private View.OnClickListener  cancelClickListener = new View.OnClickListener()
    {
        // Given to the error dialogs in bussnessHandlerMassage, so pressing their button cancels
        // the whole payment through PayUtils.cancelPay with an empty first argument.
        public void onClick(View v)
        {
            PayUtils.cancelPay("", context);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 设置布局管理器
        setContentView(R.layout.cyberpay_pay_nocommoncreditcard_layout);
        LoggerUtil.warn("PayCreditCardsInputActivity",
                "PayCreditCardsInputActivity");
        // Registers the activity with the pay activity manager so that finishActivity and
        // finishPayActivityFromManagerList in the back handlers can close it.
        PayCreditCardsInputActivity.this
                .addPayActivityToManagerList(PayCreditCardsInputActivity.this);
        //初始化参数
        Parameters.isAddCommonCards = true;//是否添加常用卡true添加;false不添加
        // The flags are static and outlive this screen, so they are reset on every create:
        // add-as-common-card starts on and small pay starts off. This happens before the branches
        // below, which may override them.
        Parameters.isOpenSmallPay = false;//true开通小额支付;false没有开通小额支付

        //初始化界面视图
        initUI();

        // Used only by the submit listener.
        payUtils = new PayUtils();

        //显示类型
        if (Parameters.CurrentBankInfo != null
                && Parameters.CurrentPayType != 1)
        {
            // Reached only when CurrentBankInfo is non-null and CurrentPayType is not 1; in any
            // other case no card label is set, no toggle gets a listener and the two option
            // layouts keep the visibility they have in the layout file.
            if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo
                    .getBankType()))
            {
                cardWayText.setText(R.string.cyberpay_pay_common_citiccreditcard);
                // When the common-card limit is already reached, small pay is hidden and forced
                // off, because small pay needs the card to be added as a common card.
                if (CheckItemUtil.checkCommonCardsOver())
                {
                    //超过常用卡支持的最大张数
                    Parameters.isOpenSmallPay = false;//true开通小额支付;false没有开通小额支付
                    smallPayLayout.setVisibility(View.GONE);
                } else
                {
                    //显示小额快捷类型
                    smallPayLayout.setVisibility(View.VISIBLE);
                    // Small pay can be switched on only while add-as-common-card is on; otherwise
                    // an error dialog appears and the flag stays unchanged. Example:
                    // isAddCommonCards true and isOpenSmallPay false gives the checkon drawable
                    // and sets the flag to true; a second tap sets it back to false.
                    smallPayFrame.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            LoggerUtil.warn("isOpenSmallPay",
                                    Parameters.isOpenSmallPay + "");
                            if (!Parameters.isAddCommonCards)
                            {
                                Util.createErrorDialog(
                                        context,
                                        "如需开通小额快速支付服务，须同意添加本卡为常用银行卡，请确认后重试。");

                            } else if (Parameters.isOpenSmallPay)
                            {
                                //已经选中
                                smallPayButton
                                        .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                Parameters.isOpenSmallPay = false;//true开通小额支付;false没有开通小额支付
                            } else
                            {
                                //没有选择
                                smallPayButton
                                        .setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
                                Parameters.isOpenSmallPay = true;//true开通小额支付;false没有开通小额支付
                            }
                        }
                    });
                    smallPayButton.setOnTouchListener(TouchLightDark.TouchLight);
                    // Same toggle as the frame listener above, so both targets flip the one static
                    // flag and keep the checkbox drawable in step.
                    smallPayButton.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            LoggerUtil.warn("isOpenSmallPay",
                                    Parameters.isOpenSmallPay + "");
                            if (!Parameters.isAddCommonCards)
                            {
                                Util.createErrorDialog(
                                        context,
                                        "如需开通小额快速支付服务，须同意添加本卡为常用银行卡，请确认后重试。");

                            } else if (Parameters.isOpenSmallPay)
                            {
                                //已经选中
                                smallPayButton
                                        .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                Parameters.isOpenSmallPay = false;//true开通小额支付;false没有开通小额支付
                            } else
                            {
                                //没有选择
                                smallPayButton
                                        .setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
                                Parameters.isOpenSmallPay = true;//true开通小额支付;false没有开通小额支付
                            }
                        }
                    });
                    // The tip text opens the small pay description page through CheckItemUtil.
                    smallPayTipText.setOnClickListener(new View.OnClickListener()
                    {
                        public void onClick(View v)
                        {
                            CheckItemUtil.goToSmallpayWebview(context);
                        }
                    });
                }
            } else
            {
                // Cards that are not of the LanveLix type show the bank name followed by the
                // credit card suffix and get no small pay listeners.
                cardWayText.setText(Parameters.CurrentBankInfo.getBANKNAME()
                        + "信用卡");
            }
            //构造常用卡信息
            if (CheckItemUtil.checkCommonCardsOver())
            {
                //超过常用卡支持的最大张数
                Parameters.isAddCommonCards = false;
                // Turning the flag off here keeps the over-limit check in the submit listener from
                // blocking a user who had no chance to untick it.
                addCommonCardsLayout.setVisibility(View.GONE);
            } else
            {
                addCommonCardsLayout.setVisibility(View.VISIBLE);
                // Flips isAddCommonCards and its switch drawable. Switching it off on a LanveLix
                // type card whose PWDFREEFLAG is "0" also clears small pay. Switching it back on
                // does not restore small pay, so the user must tick it again.
                addCommonCardsButton.setOnClickListener(new View.OnClickListener()
                {
                    public void onClick(View v)
                    {
                        LoggerUtil
                                .warn("isAddCommonCards",
                                        Parameters.isAddCommonCards + "");
                        if (!Parameters.isAddCommonCards)
                        { //没有选择
                            addCommonCardsButton
                                    .setBackgroundResource(R.drawable.cyberpay_switchon);
                            Parameters.isAddCommonCards = true;//是否添加常用卡true添加;false不添加
                        } else
                        { //已经选中
                            addCommonCardsButton
                                    .setBackgroundResource(R.drawable.cyberpay_switchoff);
                            Parameters.isAddCommonCards = false;//是否添加常用卡true添加;false不添加
                            if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo
                                    .getBankType()))
                            {
                                if (Parameters.CurrentBankInfo
                                        .getPWDFREEFLAG().equals("0"))
                                {
                                    smallPayButton
                                            .setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
                                    Parameters.isOpenSmallPay = false;//true开通小额支付;false没有开通小额支付
                                }
                            }
                        }
                    }
                });
            }
        }
        // 显示账号,中间...
        if (Parameters.CurrentBankInfo != null)
        {
            // Shows the account number run through Util.getCardNo and Util.getFormatCardNo.
            cardNumberText.setText(Util.getFormatCardNo(Util
                    .getCardNo(Parameters.CurrentBankInfo.getACCNO())));
        }
        //短信验证码类型
        CheckVercodeInfo.getInstance().clear();
        // The singleton was just cleared, so no verification ID left from an earlier payment is
        // reused. This listener stores the ID the view reports when an SMS code is requested.
        vercodeView.setOnVercodeListener(new PayCheckVercodeView.VercodeListener()
        {
            public void onGeted(String resultStr)
            {
                CheckVercodeInfo.getInstance().setVercodeID(resultStr);
            }
        });
        // The watcher is given both the phone field and the code view, so edits to the number can
        // affect the code request view.
        phoneEdit.addTextChangedListener(new MobilePhoneInputWatcher(
                phoneEdit, vercodeView));
        //返回按钮
        backImage.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Closes only this screen through the manager. Unlike the hardware back key in
                // onKeyDown, it leaves CurrentBankInfo set.
                PayActivityManager.getInstance()
                        .finishActivity(PayCreditCardsInputActivity.this);
            }
        });
        submitButton.setOnTouchListener(TouchLightDark.TouchLight);
        //支付提交
        submitButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Disabled at once to block double submission. Each path that does not reach
                // payUtils.submit enables it again.
                submitButton.setEnabled(false);
                try
                {
                    // Blocks payment when the common-card limit is reached but the add-card flag
                    // is still on; the onCreate branches normally clear the flag in that case.
                    if (CheckItemUtil.checkCommonCardsOver()
                            && Parameters.isAddCommonCards)
                    {
                        submitButton.setEnabled(true);
                        Util.createWarnDialog(context,
                                getString(R.string.cyberpay_pay_commomcards_over));
                    } else
                    {
                        //校验输入
                        boolean ischeckOK = isMainPayActivity();
                        if (!ischeckOK)
                        {
                            //表示有输入错误
                            submitButton.setEnabled(true);
                        } else
                        {
                            // Values are written into CurrentBankInfo only after validation
                            // passes, so a failed check leaves the shared bank info untouched.
                            Parameters.CurrentBankInfo.setMOBILE(Util
                                    .trimAll(phoneEdit.getText().toString()));
                            // The submitted CVN and expiry date come from each EditText's tag, not
                            // its visible text; a missing tag gives an empty string.
                            String cvn = (cvnEdit.getTag() == null ? "" : cvnEdit
                                    .getTag()).toString();
                            cvn = Util.trim(cvn);
                            Parameters.CurrentBankInfo
                                    .setCreditCardCVN(cvn);
                            String validDate = (expiryDateEdit.getTag() == null ? ""
                                    : expiryDateEdit.getTag()).toString();
                            validDate = Util.trim(validDate);
                            // The expiry date is stored in the form returned by
                            // Util.changeYearMonth.
                            Parameters.CurrentBankInfo
                                    .setCreditCardValidDate(Util
                                            .changeYearMonth(validDate));
                            // Overwrites the code that isMainPayActivity stored from
                            // getVercodeEditText, this time reading getCodeInput, so this value is
                            // the one submitted.
                            CheckVercodeInfo
                                    .getInstance()
                                    .setVercodeNumber(
                                            Util.trim(vercodeView
                                                    .getCodeInput().getText()
                                                    .toString()));
                            
                            // The button stays disabled after this call until a 1003 or 99999
                            // message arrives or onResume runs.
                            payUtils.submit(PayCreditCardsInputActivity.this.handler,
                                    false);
                        }
                    }
                } catch (Exception e)
                {

                }
            }
        });
    }

    /**
     * 功能描述：校验手机号、CVN、有效期和验证码 方法使用说明：
     * 
     * @return boolean
     * @exception
     */
    final boolean isMainPayActivity()
    {
        // The checks run in a fixed order: phone, CVN, expiry date, SMS code. The first check that
        // fails returns false and the later fields are not looked at.
        try
        {
            //1、添加手机号判断
            if (!CheckItemUtil.checkMobile(this,
                    Util.trim(phoneEdit.getText().toString())))
            {
                return false;
            }
            //2、CVN
            String cvn = (cvnEdit.getTag() == null ? "" : cvnEdit.getTag()).toString();
            // The CVN from the tag and the trimmed visible text are both passed to checkCVN2.
            cvn = Util.trim(cvn);
            String tag = Util.trim(cvnEdit.getText().toString());
            if (!CheckItemUtil.checkCVN2(this, cvn, tag))
            {
                return false;
            }
            //validDate
            CharSequence dateSequence = expiryDateEdit.getText();
            String validDate = (dateSequence == null ? "" : dateSequence).toString();
            // Unlike the submit path, the expiry check reads the visible text, not the tag.
            validDate = Util.trim(validDate);
            if (!CheckItemUtil.checkValidDate(this, validDate))
            {
                return false;
            }
            //输入验证码
            if (vercodeView.getVercodeEditText() != null)
            {
                // When the view exposes its edit text, the trimmed code is stored before checking.
                // Otherwise the check sees whatever the singleton already holds, which is empty
                // right after the clear in onCreate.
                CheckVercodeInfo.getInstance().setVercodeNumber(
                        vercodeView.getVercodeEditText().getText().toString()
                                .trim());
            }
            if (!CheckItemUtil.checkVecode(this,
                    CheckVercodeInfo.getInstance().getVercodeNumber()))
            {
                return false;
            } else
            {
                return true;
            }
        } catch (Exception e)
        {

        }
        return true;
    }

    /**
     * 功能描述：初始化界面组件 方法使用说明：
     * 
     * @return void
     * @exception
     */
    @Override
    protected void initUI()
    {
        // context must be set before the listeners below and those in onCreate run, since they all
        // pass it on.
        super.initUI();
        //上下文
        context = this;
        //标题
        TextView titleText = ((TextView) findViewById(R.id.id_common_header_txt_title));
        titleText.setText(R.string.cyberpay_app_name);
        cardWayText = ((TextView) this.findViewById(R.id.txt_paycardway));
        cardNumberText = ((TextView) this.findViewById(R.id.txt_paycardnumber));
        cvnEdit = ((EditText) this.findViewById(R.id.edt_creditcard_cvn));
        cvnHelpImage = (ImageView) findViewById(R.id.img_cvn_help);
        cvnHelpImage.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                (new CreditCardsCVNAndValidView(context, 1)).show();
            }
        });

        expiryDateEdit = ((EditText) this.findViewById(R.id.edt_expdate));
        validHelpImage = (ImageView)findViewById(R.id.img_valid_help);
        validHelpImage.setOnClickListener(new View.OnClickListener()
        {

            public void onClick(View v)
            {
                (new CreditCardsCVNAndValidView(context, 2)).show();
            }
        });

        phoneEdit = ((EditText) this
                .findViewById(R.id.edt_card_bank_phonenumber));
        //核身类型
        vercodeView = (PayCheckVercodeView) findViewById(R.id.pay_getsms_layout_view);
        // Links the code view to the phone field and sets the SMS request type from
        // Util.getSMSType before onCreate adds its listener.
        vercodeView.setRcvObj(phoneEdit);
        vercodeView.setBtnText(this.getString(R.string.cyberpay_tv_open_identification_obtain_check_code));
        Util.setPaySmsVercodeRequest(vercodeView, Util.getSMSType());
        //常用卡
        addCommonCardsButton = (ImageButton) this
                .findViewById(R.id.img_addcommcard);
        // These lookups must finish before onCreate shows or hides the option layouts and attaches
        // listeners to them.
        smallPayButton = (ImageButton) this.findViewById(R.id.img_smallpay);
        addCommonCardsLayout = (LinearLayout) findViewById(R.id.linear_addcommcard);
        smallPayLayout = (LinearLayout) findViewById(R.id.linear_new_smallpay);
        smallPayFrame = (FrameLayout) findViewById(R.id.frame_smallpay);
        smallPayTipText = ((TextView) this.findViewById(R.id.txt_smallpay));
        // The small pay tip text comes from Util.getSmallpayTishi.
        smallPayTipText.setText(Util.getSmallpayTishi(this));
        //返回按钮
        backImage = (ImageView) this
                .findViewById(R.id.id_common_footer_img_back);
        // The shared footer's back image and green button are made visible and reused as this
        // screen's back and submit controls.
        backImage.setVisibility(View.VISIBLE);
        //提交按钮
        submitButton = (Button) this.findViewById(R.id.id_common_footer_btn_green);
        submitButton.setVisibility(View.VISIBLE);
        submitButton.setText(R.string.cyberpay_pay_common_paysubmit);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {

        /* 监听BACK键 */
        if (super.onKeyDown(keyCode, event))
        {
            return true;
        } else
        {
            // If the superclass does not consume the key and it is BACK, the selected card is
            // cleared and this screen is finished through the manager list, so the next screen
            // starts without a card.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                //先清除
                Parameters.CurrentBankInfo = null;
                PayCreditCardsInputActivity.this
                        .finishPayActivityFromManagerList(PayCreditCardsInputActivity.this);
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        LoggerUtil.warn("onResume", "onResume");
        // Enables submit again when the screen comes back to the foreground, since a submit leaves
        // it disabled.
        CheckItemUtil.setEnableButton(submitButton);
    }

    @Override
    public boolean bussnessHandlerMassage(Message msg)
    {
        int what = msg.what;
        try
        {
            // Codes: 1000 shows the progress dialog, 1001 only logs, 1002 is success, 1003 is
            // failure and 99999 restores the SMS state. Any other code is ignored, and the method
            // returns true in every case.
            if (what == 1000)
            {
                ProgressDialogCreater.showProgressDialog(context);
            } else if (what == 1001)
            {
                LoggerUtil.warn("支付结果", "开始轮询");
            } else if (what == 1002)
            {
                //跳转结果页
                ProgressDialogCreater.hideProgressDialog();
                // On success it opens PayResultActivity and finishes this screen, so back from the
                // result page does not return to the input form.
                Intent intentNext = new Intent();
                intentNext.setClass(context, PayResultActivity.class);
                startActivity(intentNext);
                finish();
            } else if (what == 1003)
            {
                ProgressDialogCreater.hideProgressDialog();
                CheckItemUtil.setEnableButton(submitButton);

                // On failure msg.obj must be a ResponseInfo. Example: failno "3" and maxfailno "3"
                // are equal, so the final dialog appears and its button cancels the payment;
                // failno "1" against "3" falls through to the retry dialogs.
                ResponseInfo responseInfo = (ResponseInfo) msg.obj;
                String failno = responseInfo.getResponse_Failno();
                String maxfailno = responseInfo.getResponse_MaxFailno();
                if (!Util.isEmpty(failno, maxfailno)
                        && failno.equals(maxfailno))
                {
                    DialogCreater
                            .showOneBtnDialogForErrorWithImg(
                                    context,
                                    "已达到最大付款信息错误次数，请重新下订单进行付款。",
                                    cancelClickListener);
                } else
                {
                    // Response code "CPAY110" gets the three-argument dialog; any other code gets
                    // the dialog labelled 请重试 and 取消. Both show the response text and use
                    // cancelClickListener.
                    if ("CPAY110".equals(responseInfo.getRespCode()))
                    {
                        DialogCreater.showDialogForErrorWithImg(context,
                                responseInfo.toString(), cancelClickListener);
                    } else
                    {
                        DialogCreater.showDialogForErrorWithImg(context,
                                "请重试", "取消", responseInfo.toString(),
                                cancelClickListener);
                    }
                }

            } else if (what == 99999)
            {
                ProgressDialogCreater.hideProgressDialog();
                // Copies the SMS validation ID kept in Parameters into the verification singleton,
                // then hides progress and re-enables submit so the user can try again.
                CheckVercodeInfo.getInstance()
                        .setVercodeID(Parameters.CurrentSmsValidID);
                CheckItemUtil.setEnableButton(submitButton);
            }
        } catch (Exception e)
        {

        }

        return true;
    }

}
