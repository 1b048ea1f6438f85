/*
 * Shows a dialog summarising the current card: its type and formatted number, the amount used
 * today, and the single and cumulative limits for the current order's risk level. onCreate reads
 * the global Parameters.CurrentBankInfo and the OrderInfo singleton, and gets both limits through
 * getLimitMoney. It then fills one HTML-formatted text. The OK button only dismisses the dialog,
 * and the constructor's cardNo is used only for the displayed number.
 */
package com.lanvelix.cyberpay.assist.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.OrderInfo;

import java.math.BigDecimal;

public class QueryLimitMoneyDialog extends Dialog {

    private Context context = null;
    private TextView cardNumberView = null;
    private TextView cardMoneyView = null;
    private LinearLayout tipLayout = null;
    private Button okButton = null;
    private String cardNo = null;
    private String cardMoneyText = "";
    private String singleLimitText = "";
    private String totalLimitText = "";
    private String extraText = "";

    /**
     * 获取限额
     * @param ltype
     *            限额类型：0单笔限额，1累计限额
     * @param grt
     *            订单风险等级
     * @return 返回对应的限额，其他类型或出错时返回0
     */

    private static BigDecimal getLimitMoney(int ltype, String grt, BankInfo card) {
        LoggerUtil.warn("getLimitMoney", "getLimitMoney");
        // Both limits start from system values for the risk level and card type. When
        // getIsOverride returns "0", each one becomes the card's own amount, or the system value
        // for an empty risk level if the current bank info has no amount.
        try {
            BigDecimal limitmoney = Util.getBigDecimal(Util.getSystemLimitMoney(0, grt, card.getCARDTYPE()));
            BigDecimal tatalmoney = Util.getBigDecimal(Util.getSystemLimitMoney(1, grt, card.getCARDTYPE()));
            if ("0".equals(Util.getIsOverride(grt, card))) {
                limitmoney = TextUtils.isEmpty(Parameters.CurrentBankInfo.getSINGLELMTAMT()) ? Util.getBigDecimal(Util
                        .getSystemLimitMoney(0, "", card.getCARDTYPE())) : Util.getBigDecimal(card.getSINGLELMTAMT());
                tatalmoney = TextUtils.isEmpty(Parameters.CurrentBankInfo.getTOTALLMTAMT()) ? Util.getBigDecimal(Util
                        .getSystemLimitMoney(1, "", card.getCARDTYPE())) : Util.getBigDecimal(card.getTOTALLMTAMT());
            }

            switch (ltype) {
                case 0: // 单笔
                    return limitmoney;
                case 1: // 累计
                    return tatalmoney;
                default:
            }
            return BigDecimal.ZERO;
        } catch (Exception e) {
            return BigDecimal.ZERO;
        }
    }

    public QueryLimitMoneyDialog(Context context, String cardNo) {
        super(context, R.style.cyberpay_dialog);
        this.context = context;
        this.cardNo = cardNo;
    }

    /**
     * Closes the dialog and does nothing else.
     */
    View.OnClickListener okClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The views exist only after setContentView, so every lookup and all text setup happen
        // here rather than in the constructor.
        setContentView(R.layout.cyberpay_pay_limitmoney_dialog_layout);

        cardNumberView = (TextView) findViewById(R.id.txt_limit_cardnumber);
        cardMoneyView = (TextView) findViewById(R.id.txt_limit_cardmoney);
        tipLayout = (LinearLayout) findViewById(R.id.linear_limit_tishi);
        okButton = (Button) findViewById(R.id.ok);

        String cardNumberText = context.getString(R.string.cyberpay_pay_limitquery_cardnumber,
                                           Util.getCardTypeName(Parameters.CurrentBankInfo.getCARDTYPE()),
                                           Util.getFormatCardNo(cardNo));
        cardNumberView.setText(cardNumberText);
        // BigDecimal.toString keeps the scale of the parsed value, and a lookup failure shows as
        // 0.
        singleLimitText = getLimitMoney(0, OrderInfo.getInstance().getOrderRiskLevel(),
                                        Parameters.CurrentBankInfo).toString();
        totalLimitText = getLimitMoney(1, OrderInfo.getInstance().getOrderRiskLevel(),
                                       Parameters.CurrentBankInfo).toString();

        String dayTranAmt = "";
        // Today's used amount comes from DAYTRANAMT when getIsOverride returns "1", and from the
        // accumulated day-sum field otherwise. A "0" result therefore pairs the card-specific
        // limits with the day-sum field.
        if (("1").equals(Util.getIsOverride(OrderInfo.getInstance().getOrderRiskLevel(),
                                            Parameters.CurrentBankInfo))) {
            dayTranAmt = Parameters.CurrentBankInfo.getDAYTRANAMT();
        } else {
            dayTranAmt = Parameters.CurrentBankInfo.getPayTaxi_AccDaySumAmt();
        }

        // Each amount is followed by the 元 unit and a <br/>, which Html.fromHtml turns into line
        // breaks. The used amount is first passed through Util.getColorString with #ff8a00.
        cardMoneyText = context.getString(R.string.cyberpay_pay_limitquery_cardmoney_citichave,
                                          Util.getColorString("#ff8a00", dayTranAmt) + "元" + "<br/>",
                                          singleLimitText + "元" + "<br/>", totalLimitText);

        cardMoneyView.setText(Html.fromHtml(cardMoneyText));

        // The tip block is hidden for cards that match isLanveLixTypeCard and left as laid out for
        // all others.
        if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo.getBankType())) {
            tipLayout.setVisibility(View.GONE);
        }

        okButton.setOnClickListener(okClickListener);
    }
}
