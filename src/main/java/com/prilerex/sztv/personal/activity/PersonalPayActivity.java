/*
 * Confirms a recharge order and lets the user pick a payment channel for it. onCreate reads the
 * order and amount from the launching intent, then GetBankListTask fetches the channel codes
 * allowed for that order number into bankModel. initPayView turns each code into a selectable row
 * and preselects the first. The pay button dispatches on the code at bankIndex to MoneyPay
 * helpers, a UnionPay transaction-number request, a WeChat prepay request or a CyberPay session.
 * UnionPay results return through onActivityResult and CyberPay results through iCyberPayListener,
 * and a success in either ends the activity with result code 521.
 */
package com.prilerex.sztv.personal.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelix.cyberpay.assist.main.CyberPay;
import com.lanvelix.cyberpay.assist.main.CyberPayListener;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.prilerex.sztv.R;
import com.prilerex.sztv.common.BaseActivity;
import com.prilerex.sztv.common.model.BaseDataModel;
import com.prilerex.sztv.disclosure.http.BaseTask;
import com.prilerex.sztv.movieticket.activity.TicketPayBankChooseActivityNew;
import com.prilerex.sztv.movieticket.http.MovieRestService;
import com.prilerex.sztv.movieticket.model.PayBankModel;
import com.prilerex.sztv.personal.model.CenterCreatedRechargeOrderModel;
import com.prilerex.sztv.util.DialogHelper;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MoneyPay;
import com.prilerex.sztv.util.wxpay.WxPayUtil;
import com.unionpay.UPPayAssistEx;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * bankModel, bankIndex and bankViewlist are shared between the list task, the row listener and
 * gotoBankPay. bankIndex stays -1 until the first row is chosen.
 */
public class PersonalPayActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Intent extra key for the serialized order wrapper. Its order_sn is passed to the bank-list
     * request and to every payment path below.
     */
    public static final String CenterCreatedRechargeOrder = "CenterCreatedRechargeOrder";

    public static final String CINEMANAME = "CINEMANAME";
    public static final String MOVIENAME = "MOVIENAME";
    /**
     * This extra must hold a decimal string, because getDate parses it with Double.parseDouble. A
     * missing or non-numeric value throws during onCreate.
     */
    public static final String COUNTMONEY = "COUNTMONEY";
    public static final String LineType = "LineType";
    public static final String NUMMOVIE = "NUMMOVIE";
    private BaseDataModel<CenterCreatedRechargeOrderModel> uCenterCreatedRechargeOrder = null;

    private PayBankModel bankModel;
    private LinearLayout bankList_ll;
    private LayoutInflater mInflater;
    private TextView whichBankName;
    private TextView payDetail;
    private TextView paySumMoney;
    private double orderMoney;
    /**
     * Reset to orderMoney on every row choice, so both summary labels always show the full order
     * amount whichever channel is picked.
     */
    private double payMoneyByBank;
    private Context mContext;

    private List<ImageView> payWayList;

    private ImageView whichBanklogo;
    
    private boolean alipayBack = false;

    // 支付方式
    private static final int LASTPAY = 1;
    /**
     * Channel codes as they appear in PayBankModel's list. Both switch statements map each code to
     * one slot of LOGO and NAME, e.g. WXPAY (6) to slot 3. A code with no case here leaves the
     * row's logo and name as inflated.
     */
    private static final int ALIPAYFAL = 2;
    private static final int ALIPAYWEB = 3;
    private static final int SDPAY = 4;
    private static final int WXPAY = 6;
    private static final int CCBPAY = 7;
    private static final int CITICPAY = 8;
    // 微信
    private IWXAPI api;
    /**
     * Raw reply of the prepay request. It is written in the task's getData and read in its
     * doSucess.
     */
    private String mWXResponse;
    // Cyberpay
    private CyberPay mainPay;
    /**
     * Plain-string order number returned by the CyberPay request. It is written in getData and
     * read in doSucess.
     */
    private String mEciticOrder;

    private String CHECKCODE = "";
    
    private String backMessage = "";

    /**
     * One inflated row per entry of bankModel's list, in the same order, so a row index is also an
     * index into that list. Each row's tag holds its check ImageView.
     */
    private List<View> bankViewlist;

    /**
     * Index-aligned with NAME: slot i of both arrays describes the same channel.
     */
    private final int[] LOGO = { R.drawable.movie_pag_quickpay,
            R.drawable.movie_pag_alipay, R.drawable.movie_pag_bankpay,
            R.drawable.personal_pay_wx, R.drawable.personal_ccb_pay, R.drawable.zhongxin_bank_pay };
    private final String[] NAME = { "支付宝快捷支付", "支付宝网页支付", "银联支付", "微信支付", "中国建设银行支付", "中信银行支付"};

    /**
     * OnChooseBank reads this to clear the previous check mark before setting the new one.
     */
    private int bankIndex = -1;

    private MoneyPay mMoneyPay = null;

    // 选中支付方式时更新勾选状态和显示金额
    private TicketPayBankChooseActivityNew.PayViewClickListener listener = new TicketPayBankChooseActivityNew.PayViewClickListener() {

        // Unchecks the previous row, checks row index and shows that channel's logo and label. For
        // example, with list {6, 2}, index 0 maps code 6 to LOGO[3] and the label "使用微信支付".
        @Override
        public void OnChooseBank(int index) {
            if (bankIndex >= 0) {
                ((ImageView) bankViewlist.get(bankIndex).getTag())
                        .setImageResource(R.drawable.movie_unchoose);
            }
            ((ImageView) bankViewlist.get(index).getTag())
                    .setImageResource(R.drawable.movie_choose);
            bankIndex = index;
            int[] banklist = bankModel.getList();
            switch (banklist[bankIndex]) {
            case ALIPAYFAL:
                whichBanklogo.setImageResource(LOGO[0]);
                whichBankName.setText("使用" + NAME[0]);
                break;
            case ALIPAYWEB:
                whichBanklogo.setImageResource(LOGO[1]);
                whichBankName.setText("使用" + NAME[1]);
                break;
            case SDPAY:
                whichBanklogo.setImageResource(LOGO[2]);
                whichBankName.setText("使用" + NAME[2]);
                break;
            case WXPAY:
                whichBanklogo.setImageResource(LOGO[3]);
                whichBankName.setText("使用" + NAME[3]);
                break;
            case CCBPAY:
                whichBanklogo.setImageResource(LOGO[4]);
                whichBankName.setText("使用" + NAME[4]);
                break;
            case CITICPAY:
                whichBanklogo.setImageResource(LOGO[5]);
                whichBankName.setText("使用" + NAME[5]);
                break;
            default:
                break;
            }
            // For example, a COUNTMONEY extra of "50" becomes 50.0 and is shown as "50.0元" in both
            // labels.
            payMoneyByBank = orderMoney;
            payDetail.setText(String.valueOf(payMoneyByBank) + "元");
            paySumMoney.setText(String.valueOf(payMoneyByBank) + "元");
        }

        // Left empty; no row in this screen calls it.
        @Override
        public void OnChooseBalance() {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setInitSecondLayout(R.layout.personal_pay);
        
        mContext = this;
        mInflater = LayoutInflater.from(this);
        mContext = this;
        // Both overridden MoneyPay callbacks are left empty, so the CCB and Alipay paths trigger
        // no follow-up in this activity.
        mMoneyPay = new MoneyPay() {

            @Override
            public void confirmAlipayOrder() {

            }

            @Override
            public void movieHandleRealseOrder() {

            }
        };
        
        // Created once and reused. Its listener is registered just before each pay call and
        // removed again in onPayEnd.
        mainPay = new CyberPay(getApplication());
        // This handle is passed to WxPayUtil.gotoWx once a prepay id arrives.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
    	setTitle("充值确认");
        // getDate must run before the task starts, since GetBankListTask reads the order number
        // from uCenterCreatedRechargeOrder. findView must run before initPayView, which adds rows
        // to bankList_ll.
        getDate();
        findView();
        // Must exist before initPayView appends rows to it.
        bankViewlist = new ArrayList<View>();
        // Only this task's doSucess builds the rows, so until it completes no channel is chosen.
        new GetBankListTask("加载中...", this).execute();

    }

    /**
     * Builds one row per channel code, in list order, and wires each row's check image to
     * OnChooseBank with the row's position. CITICPAY rows also make the extra image visible.
     */
    private void initPayView() {
        int[] banklist = bankModel.getList();
        for (int i = 0; i < banklist.length; i++) {
            View view = this.mInflater.inflate(R.layout.movie_pay_bank_item,
                    null);
            ImageView logo = (ImageView) view.findViewById(R.id.logo_bank);
            TextView name = (TextView) view.findViewById(R.id.tv_bank);
            ImageView extra = (ImageView) view
                    .findViewById(R.id.iv_bank_extra);
            TextView desc = (TextView) view.findViewById(R.id.tv_bank_desc);
            ImageView choose = (ImageView) view.findViewById(R.id.pay_choose);
            switch (banklist[i]) {
            case ALIPAYFAL:
                logo.setImageResource(LOGO[0]);
                name.setText(NAME[0]);
                break;
            case ALIPAYWEB:
                logo.setImageResource(LOGO[1]);
                name.setText(NAME[1]);
                break;
            case SDPAY:
                logo.setImageResource(LOGO[2]);
                name.setText(NAME[2]);
                break;
            case WXPAY:
                logo.setImageResource(LOGO[3]);
                name.setText(NAME[3]);
                break;
            case CCBPAY:
                logo.setImageResource(LOGO[4]);
                name.setText(NAME[4]);
                break;
            case CITICPAY:
                logo.setImageResource(LOGO[5]);
                extra.setVisibility(View.VISIBLE);
                name.setText(NAME[5]);
                break;
            default:
                break;
            }

            // Copied into a final local so each click listener keeps its own row position.
            final int index = i;
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonalPayActivity.this.listener.OnChooseBank(index);
                }
            });
            // The tag carries the check image, so OnChooseBank can swap its drawable without
            // searching the row again.
            view.setTag(choose);
            this.bankViewlist.add(view);
            this.bankList_ll.addView(view);
        }

        // Preselects the first channel so bankIndex and the summary labels are set before the user
        // taps pay.
        this.listener.OnChooseBank(0);
    }

    /**
     * Reads the order wrapper and the amount from the launching intent. The unchecked cast relies
     * on the sender storing a BaseDataModel of CenterCreatedRechargeOrderModel under this key.
     */
    private void getDate() {
        uCenterCreatedRechargeOrder = (BaseDataModel<CenterCreatedRechargeOrderModel>) getIntent()
                .getSerializableExtra(CenterCreatedRechargeOrder);
        String countMoney = getIntent().getStringExtra(
                COUNTMONEY);
        orderMoney = Double.parseDouble(countMoney);
    }

    private void findView() {
        this.bankList_ll = (LinearLayout) findViewById(R.id.bank_list_ll);
        this.whichBanklogo = (ImageView) findViewById(R.id.logo_choose_pay);
        this.whichBankName = (TextView) findViewById(R.id.tv_choose_whichpay);
        this.payDetail = (TextView) findViewById(R.id.tv_pay_money_detail);
        this.paySumMoney = (TextView) findViewById(R.id.tv_pay_money_sum);
        // Only the pay button goes through onClick; the channel rows get their own listeners in
        // initPayView.
        findViewById(R.id.btn_pay_last).setOnClickListener(this);
    }


    /**
     * Requests a UnionPay transaction number for the order in doInBackground and hands it to pay
     * in onPostExecute. A null response, including one left after an IOException, shows a retry
     * toast instead.
     */
    private void shanDePay(final String orderNum) {
        new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPostExecute(String tn) {
                if (tn == null) {
                    DialogHelper.showToast(mContext, "启动失败，请稍后重试");
                    return;
                }
                pay(tn);
            };

            @Override
            protected String doInBackground(Void... params) {
                Log.d("tickets", "还没有生成交易号，请求无线苏州，要求一个银联的交易号");
                String response = null;
                try {
                    Map<String, String> params1 = new HashMap<String, String>();
                    params1.put("OrderNum",
                            orderNum);
                    response = HttpClientUtil
                            .executeGet(
                                    "http://pay.example:8001/api/sanpay/purchase",
                                    params1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }
        }.execute();
    }

    /**
     * The plugin's outcome comes back later through onActivityResult and handleYinLianPay.
     */
    private void pay(String tn) {

        // 通过银联工具类启动支付插件，未安装时提示安装
        if (UPPayAssistEx.startPay(this, null, null, tn, "00") == -1) {
            UPPayAssistEx.installUPPayPlugin(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay_last:
            gotoBankPay();
            break;
        default:
            break;
        }
    }

    // 跳到具体银行充值
    private void gotoBankPay() {

        // Dispatches on the channel code of the chosen row. CCBPAY and both Alipay codes go
        // straight to MoneyPay with the order number, while SDPAY, WXPAY and CITICPAY first fetch
        // a token from the server. The Alipay quick call passes the amount through String.valueOf,
        // so 50.0 is sent as "50.0".
        switch(bankModel.getList()[bankIndex]){
        case CCBPAY:
           DialogHelper.showToast(mContext, "建行支付");
           mMoneyPay.payByCCBWebView(mContext, uCenterCreatedRechargeOrder.getData().getOrder_sn());
           
           break;
        case ALIPAYFAL:
            DialogHelper.showToast(mContext, "支付宝快捷充值");
            mMoneyPay.payByAlipayQuick(mContext, 
            		uCenterCreatedRechargeOrder.getData().getOrder_sn(), "充值", "充值", String.valueOf(orderMoney), true);
            
            break;
        case ALIPAYWEB:
            DialogHelper.showToast(mContext, "支付宝网页支付");
            mMoneyPay.payByAlipayWebView(mContext, uCenterCreatedRechargeOrder.getData().getOrder_sn());
            
            break;
        case SDPAY:
            DialogHelper.showToast(mContext, "银联充值");
            shanDePay(uCenterCreatedRechargeOrder.getData().getOrder_sn());
            
            break;
        // getData stores the raw prepay reply in mWXResponse and returns null, and doSucess parses
        // it afterwards.
        case WXPAY:{
        	 DialogHelper.showToast(mContext, "微信支付");
             BaseTask task = new BaseTask("微信支付启动中...", this) {

             	@Override
             	public void onStateError(String resString) {

             	}

             	@Override
             	public String getData() throws Exception {
                     Map<String, String> params1 = new HashMap<String, String>();
                     params1.put("OrderNum", uCenterCreatedRechargeOrder.getData().getOrder_sn());
                     mWXResponse = HttpClientUtil
                             .executeGet(
                                     "http://pay.example:8001/api/wxpay/getpreid",
                                     params1);
             		return null; 
             	}

             	@Override
             	public void doSucess() {
                     // A reply with status 1 carries data.prepayid, which opens WeChat pay. Any
                     // other status shows the server's msg, and an empty or unparsable reply shows
                     // the retry toast.
                     if (!TextUtils.isEmpty(mWXResponse)) {
                         try {
                             JSONObject jsonObject = new JSONObject(mWXResponse);
                             if (jsonObject.getInt("status") == 1) {
                                 String prepayid = jsonObject.getJSONObject("data").getString("prepayid");
                                 WxPayUtil.gotoWx(api, prepayid);
                             }else {
                                 String msg = jsonObject.getString("msg");
                                 DialogHelper.showToast(mContext, msg);
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                             DialogHelper.showToast(mContext, "启动失败，请稍后重试");
                         }
                     } else {
                         DialogHelper.showToast(mContext, "启动失败，请稍后重试");
                     }
             	}

             	@Override
             	public void doFail() {

             	}
             };
             task.execute();
        	
        }
            
        	
        	break;
        // The server returns the CyberPay order number as a plain string. doSucess wraps it with
        // the merchant id into a JSON object with ORDERNO and MERID and passes that object's text
        // to mainPay.pay.
        case CITICPAY:{
        	DialogHelper.showToast(mContext, "中信支付");
            BaseTask task = new BaseTask("中信支付启动中...", mContext) {

            	@Override
            	public void onStateError(String resString) {

            	}

            	@Override
            	public String getData() throws Exception {
                    Map<String, String> params1 = new HashMap<String, String>();
                    params1.put("OrderNum", uCenterCreatedRechargeOrder.getData().getOrder_sn());
                    mEciticOrder = HttpClientUtil
                            .executeGet(
                                    "http://203.0.113.10:8080/api/cyberpay/index",
                                    params1);
            		return null; 
            	}

            	@Override
            	public void doSucess() {
                    if (!TextUtils.isEmpty(mEciticOrder)) {
                        try {
                            JSONObject data = new JSONObject();
                            data.put("ORDERNO", mEciticOrder);
                            data.put("MERID", "YOUR_CITIC_MERCHANT_ID");
                            // The listener is registered per payment and removed again in
                            // onPayEnd.
                            mainPay.registerCallback(iCyberPayListener);
                            mainPay.pay(mContext, data.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        DialogHelper.showToast(mContext, "启动失败，请稍后重试");
                    }
            	}

            	@Override
            	public void doFail() {

            	}
            };
            task.execute();
        
        
        }
        }
    }

    /**
     * Every activity result goes to handleYinLianPay regardless of requestCode. That method
     * ignores results that carry no pay_result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleYinLianPay(requestCode, resultCode, data);
    }

    /**
     * Outcome of the last UnionPay result. The dialog button reads it to decide between finishing
     * with 521 and just closing.
     */
    private boolean successFul = false;

    /*************************************************
     * 处理银联手机支付控件返回的支付结果
     ************************************************/
    private void handleYinLianPay(int requestCode, int resultCode, Intent data) {
        // A result without an intent carries no payment outcome, so it is ignored.
        if (data == null) {
            return;
        }

        String msg = "";
        /*
         * 支付控件返回字符串:success、fail、cancel 分别代表支付成功，支付失败，支付取消
         */
        String result = data.getExtras().getString("pay_result");
        if (TextUtils.isEmpty(result)) {
            return;
        }

        // Matching is case-insensitive. A value other than success, fail or cancel leaves msg
        // empty, and the dialog still opens.
        if (result.equalsIgnoreCase("success")) {
            msg = "支付成功";
            successFul = true;
        } else if (result.equalsIgnoreCase("fail")) {
            successFul = false;
            msg = "对不起，你的支付出错了，请稍后再试。";
        } else if (result.equalsIgnoreCase("cancel")) {
            successFul = false;
            msg = "你已取消了本次充值!";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("充值结果通知");
        builder.setMessage(msg);
        builder.setInverseBackgroundForced(false);
        // The dialog cannot be cancelled, so the user must press the button, and that button is
        // where the success path finishes the activity.
        builder.setCancelable(false);

        if (successFul) {

        }
        builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (successFul) {
                    Intent intent = new Intent();
                    // Result code 521 is set only on success, the same code the CyberPay success
                    // path returns.
                    setResult(521, intent);
                    finish();
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    // 中信回调
    private CyberPayListener iCyberPayListener = new CyberPayListener() {

        // Maps CyberPay result codes to outcomes: "01" toasts success and finishes with 521, "02"
        // and "03" only toast, and other codes do nothing visible. In every case the listener is
        // then unregistered, with any exception from that call printed and swallowed.
        @Override
        public void onPayEnd(String payResult) {
            if ("01".equals(payResult)) {
                DialogHelper.showToast(mContext, "充值成功");
                Intent intent = new Intent();
                setResult(521, intent);
                finish();
            } else if ("02".equals(payResult)) {
                DialogHelper.showToast(mContext, "充值失败");
            } else if ("03".equals(payResult)) {
                DialogHelper.showToast(mContext, "取消充值");
            }
            try {
                mainPay.unregisterCallback(iCyberPayListener);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Loads the channel codes allowed for this order from MovieRestService into bankModel. getData
     * returns null when the data arrived and an error text otherwise. doSucess builds the rows
     * from bankModel.
     */
    public class GetBankListTask extends BaseTask {

        public GetBankListTask(String preDialogMessage, Context context) {
            super(preDialogMessage, context);

        }

        @Override
        public String getData() throws Exception {
            String errorMsg = null;
            BaseDataModel<PayBankModel> modelData = MovieRestService
                    .getBankList(uCenterCreatedRechargeOrder.getData()
                            .getOrder_sn());
            // The wrapper and its data must both be present. Otherwise bankModel stays null and
            // the error text is returned.
            if (modelData != null && modelData.getData() != null) {
                bankModel = modelData.getData();
            } else {
                errorMsg = "获取银行列表失败";
            }

            return errorMsg;
        }

        @Override
        public void onStateError(String resString) {

        }

        @Override
        public void doSucess() {
            initPayView();
        }

        @Override
        public void doFail() {

        }
    }

}
