/*
 * Drives the payment entry screen. It stores the incoming order keys in shared Parameters and
 * sends a user who is not logged in to LoginActivity with a copy of the launch intent. Once logged
 * in, it fetches the order and the user's common cards on a worker thread, and the handler shows
 * the order. The card comes from a list screen through onActivityResult, or from a typed number
 * that queryCard looks up; showCard records the choice in Parameters and commonCard. toPay picks
 * the next screen from that choice, and cancel closes every registered pay activity with a failure
 * code.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.manager.PayActivityManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.common.util.bussness.PayUtils;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.custom.CardNoInputWatcher;
import com.lanvelix.cyberpay.assist.ui.view.CardSmallPayDialog;
import com.lanvelix.cyberpay.assist.ui.view.QueryLimitMoneyDialog;
import com.lanvelix.cyberpay.assist.ui.view.RemoteImageView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付入口：接收订单，未登录时先登录，然后查询订单、选择银行卡并进入付款页面
 */
public class MainPayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message codes posted by the worker threads in startMainView and queryCard and handled in
	 * bussnessHandlerMassage.
	 */
	private static final int WHAT_ORDER_OK = 100;
	private static final int WHAT_ORDER_FAIL = 101;
	private static final int WHAT_CARD_OK = 102;
	private static final int WHAT_CARD_FAIL = 103;
	/**
	 * Request code shared by both card list screens; onActivityResult ignores results for any
	 * other code.
	 */
	private static final int REQUEST_CARD = 1;

	private View cardInfoLayout;
	private View inputCardLayout;
	private EditText cardNumberInput;
	/** 选中的是常用卡（否则为签约卡或新输入的卡） */
	private boolean commonCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 订单数据在握手完成（startMainView）之前读取
		String data = getIntent().getStringExtra("data");
		// If the extra is absent or not valid JSON, the catch swallows the error and the static
		// order number and merchant fields keep whatever they held before.
		if (!Util.isEmpty(data)) {
			try {
				JSONObject order = new JSONObject(data);
				Parameters.CurrentOrderNo = Util.getjsonObj(order, "ORDERNO");
				Parameters.CurrentOrderMerID = Util.getjsonObj(order, "MERID");
				Parameters.orderResource = getIntent().getStringExtra("resource");
			} catch (Exception e) {
			}
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_pay_mainpay_layout);
		// Registering here lets cancel, through PayActivityManager.finishAllActivity, close this
		// screen together with the rest of the flow.
		addPayActivityToManagerList(this);
		initUI();
	}

	@Override
	protected void initUI() {
		super.initUI();
		((TextView) findViewById(R.id.id_common_header_txt_title)).setText(R.string.cyberpay_pay_title);
		ImageView backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
		backImage.setVisibility(View.VISIBLE);
		backImage.setOnClickListener(this);
		Button nextButton = (Button) findViewById(R.id.id_common_footer_btn_green);
		nextButton.setVisibility(View.VISIBLE);
		nextButton.setText(R.string.cyberpay_common_next);
		nextButton.setOnClickListener(this);
		findViewById(R.id.linear_selectcard).setOnClickListener(this);
		findViewById(R.id.linear_bankcard).setOnClickListener(this);
		// The third-party account row appears only when the user has a TrdSysid; onClick uses the
		// same test to choose the card list type.
		findViewById(R.id.linear_bankcard).setVisibility(Util.isEmpty(Parameters.userInfo.getTrdSysid()) ? View.GONE : View.VISIBLE);
		findViewById(R.id.txt_limitmoney).setOnClickListener(this);
		findViewById(R.id.btn_userothercard).setOnClickListener(this);
		cardInfoLayout = findViewById(R.id.linear_paycardsinfo);
		inputCardLayout = findViewById(R.id.linear_inputcardnumber);
		cardNumberInput = (EditText) findViewById(R.id.edt_inputcardnumber);
		cardNumberInput.addTextChangedListener(new CardNoInputWatcher(cardNumberInput));
	}

	/** 握手成功后：未登录先登录，登录后再回到这里 */
	@Override
	protected void startMainView() {
		if (!FrameworkManager.userIsLogin()) {
			Parameters.tonextIntent = new Intent(getIntent());
			// Returns without querying anything, so no order or card request is sent until the
			// user is logged in.
			dispatcherActivity(LoginActivity.class);
			return;
		}
		ProgressDialogCreater.showProgressDialog(this);
		// Network calls run off the UI thread, and results come back only as handler messages, so
		// widgets are touched only in bussnessHandlerMassage.
		ThreadUtil.run(new Runnable() {
			public void run() {
				ResponseInfo info = new ResponseInfo();
				try {
					JSONObject request = new JSONObject();
					request.put("MERID", Parameters.CurrentOrderMerID);
					request.put("ORDERNO", Parameters.CurrentOrderNo);
					request.put("CSTNO", Parameters.userInfo.getUserId());
					JSONObject order = FrameworkManager.requestAL(request, "PECPCODQ");
					info = FrameworkManager.getResponseInfo(order);
					// Only a successful order response leads to the card query. Any failure or
					// exception, including one thrown by the card query, falls through to
					// WHAT_ORDER_FAIL with the last ResponseInfo assigned.
					if (info.isSuccsess()) {
						OrderInfo o = OrderInfo.getInstance();
						o.setOrderNumber(Util.getjsonObj(order, "ORDERNO"));
						o.setOrderMerShortName(Util.getjsonObj(order, "MERSHORTNAME"));
						o.setOrderMoney(Util.getjsonObj(order, "ORDERAMT"));
						o.setOrderMerjnlno(Util.getjsonObj(order, "MERJNLNO"));
						o.setOrderArrivalDate(Util.getjsonObj(order, "ARRIVALDATE"));
						o.setOrderArrivalTime(Util.getjsonObj(order, "ARRIVALTIME"));
						o.setOrderRiskLevel(Util.getjsonObj(order, "RISKLEVEL"));
						o.setOrderGoodToPeople(Util.getjsonObj(order, "ORDERBNF"));
						// 已有的常用卡（签约卡列表据此去重，新卡据此判断是否已满10张）
						JSONObject cardsRequest = new JSONObject();
						cardsRequest.put("CSTNO", Parameters.userInfo.getUserId());
						cardsRequest.put("PAYCHANNEL", "08");
						cardsRequest.put("STARTNM", "");
						cardsRequest.put("QUERYNM", "");
						cardsRequest.put("RISKLEVEL", o.getOrderRiskLevel());
						JSONObject cards = FrameworkManager.requestAL(cardsRequest, "PECPQRCA");
						// Clearing first keeps repeated calls from piling up duplicates. A null
						// response or a missing resultList leaves the list empty and the stored
						// size at zero, and only ACCNO is kept for each card.
						Parameters.UserCommonBanks.clear();
						JSONArray list = cards == null ? null : cards.optJSONArray("resultList");
						for (int i = 0; list != null && i < list.length(); i++) {
							BankInfo card = new BankInfo();
							card.setACCNO(Util.getjsonObj(list.getJSONObject(i), "ACCNO"));
							Parameters.UserCommonBanks.add(card);
						}
						Parameters.currentUserCommCardSize = Parameters.UserCommonBanks.size();
						handler.sendEmptyMessage(WHAT_ORDER_OK);
						return;
					}
				} catch (Exception e) {
				}
				sendMsg(WHAT_ORDER_FAIL, info);
			}
		});
	}

	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Every message hides the progress dialog first, so case 1000 shows it again right after.
		ProgressDialogCreater.hideProgressDialog();
		switch (msg.what) {
		case WHAT_ORDER_OK:
			OrderInfo o = OrderInfo.getInstance();
			((TextView) findViewById(R.id.txt_sjmc_content)).setText(o.getOrderMerShortName());
			((TextView) findViewById(R.id.txt_je_content)).setText(o.getOrderMoney() + "元");
			((TextView) findViewById(R.id.txt_ddh_content)).setText(o.getOrderNumber());
			((TextView) findViewById(R.id.txt_date_content)).setText(o.getOrderArrivalDate() + " " + o.getOrderArrivalTime());
			((TextView) findViewById(R.id.txt_gmr_content)).setText(o.getOrderGoodToPeople());
			break;
		case WHAT_ORDER_FAIL:
			// Closing the error dialog ends the whole payment flow through cancel with code "02".
			DialogCreater.showOneBtnDialogForErrorWithImg(this, msg.obj.toString(), new View.OnClickListener() {
				public void onClick(View v) {
					cancel("02");
				}
			});
			break;
		case WHAT_CARD_OK:
			// A card returned by queryCard is always shown as a non-common card.
			showCard((BankInfo) msg.obj, false);
			break;
		case WHAT_CARD_FAIL:
			Util.createErrorDialog(this, msg.obj.toString());
			break;
		// This class does not send codes 1000, 1002 or 1003. They show progress, open the result
		// screen, or show an error whose dialog cancels the payment through PayUtils.
		case 1000:
			ProgressDialogCreater.showProgressDialog(this);
			break;
		case 1002:
			startActivity(new Intent(this, PayResultActivity.class));
			break;
		case 1003:
			DialogCreater.showOneBtnDialogForErrorWithImg(this, msg.obj.toString(), new View.OnClickListener() {
				public void onClick(View v) {
					PayUtils.cancelPay("", MainPayActivity.this);
				}
			});
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.id_common_footer_img_back) {
			cancel("03");
		} else if (id == R.id.linear_selectcard) {
			Intent intent = new Intent(this, UsedBankCardListActivity.class);
			// The list shows only the user's common cards unless the user has a TrdSysid, and the
			// chosen card comes back through onActivityResult.
			intent.putExtra("viewtype", Util.isEmpty(Parameters.userInfo.getTrdSysid())
					? UsedBankCardListActivity.TYPE_ONLY_USERCOMMONCARDS : UsedBankCardListActivity.TYPE_MORECARDS);
			startActivityForResult(intent, REQUEST_CARD);
		} else if (id == R.id.linear_bankcard) {
			startActivityForResult(new Intent(this, PayPersonBankCardsActivity.class), REQUEST_CARD);
		} else if (id == R.id.txt_limitmoney) {
			// This link is visible only after showCard has received a common card, which it also
			// stored as CurrentBankInfo.
			new QueryLimitMoneyDialog(this, Util.getCardNo(Parameters.CurrentBankInfo.getACCNO())).show();
		} else if (id == R.id.btn_userothercard) {
			queryCard(Util.trimAll(cardNumberInput.getText().toString()));
		} else if (id == R.id.id_common_footer_btn_green) {
			toPay();
		}
	}

	/** 他行卡或新卡：先校验卡号，再向服务端查询卡所属银行及卡种 */
	private void queryCard(final String cardNo) {
		if (!Util.checkCardNumber(cardNo)) {
			Util.createWarnDialog(this, getString(R.string.cyberpay_error_input_cardno_error));
			return;
		}
		ProgressDialogCreater.showProgressDialog(this);
		ThreadUtil.run(new Runnable() {
			public void run() {
				ResponseInfo info = new ResponseInfo();
				try {
					JSONObject request = new JSONObject();
					request.put("ACCNO", cardNo);
					JSONObject result = FrameworkManager.requestAL(request, "PECPQRCI");
					info = FrameworkManager.getResponseInfo(result);
					if (info.isSuccsess()) {
						BankInfo card = new BankInfo();
						// The card number comes from the input, not the response; bank, type and
						// image name come from the server.
						card.setACCNO(cardNo);
						card.setBankType(Util.getjsonObj(result, "BANKTYPE"));
						card.setBANKNO(Util.getjsonObj(result, "BANKNO"));
						card.setBANKNAME(Util.getjsonObj(result, "BANKNAME"));
						card.setCARDTYPE(Util.getjsonObj(result, "CARDTYPE"));
						card.setBankImgName(Util.getjsonObj(result, "BANKIMGNAME"));
						Message msg = handler.obtainMessage(WHAT_CARD_OK, card);
						handler.sendMessage(msg);
						return;
					}
				} catch (Exception e) {
				}
				sendMsg(WHAT_CARD_FAIL, info);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker, another request code or a result without data leaves the current
		// selection unchanged.
		if (requestCode != REQUEST_CARD || resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String type = data.getStringExtra("cardtype");
		BankInfo card = (BankInfo) data.getSerializableExtra("bankInfo");
		if (UsedBankCardListActivity.Type_OTHERCARDS.equals(type)) {
			// Clearing the selection makes toPay warn until queryCard finds the typed card.
			Parameters.CurrentBankInfo = null;
			cardInfoLayout.setVisibility(View.GONE);
			inputCardLayout.setVisibility(View.VISIBLE);
		} else {
			// The empty-bank-type default applies only to cards from the signed-card lists, not to
			// common cards.
			if (!UsedBankCardListActivity.Type_USERCOMMONCARDS.equals(type) && Util.isEmpty(card.getBankType())) {
				// 网银/手机银行签约卡均为本行卡
				card.setBankType("01");
			}
			showCard(card, UsedBankCardListActivity.Type_USERCOMMONCARDS.equals(type));
		}
	}

	private void showCard(BankInfo card, boolean common) {
		// A missing flag becomes "0", so the "1" test in toPay never sees null.
		if (card.getPWDFREEFLAG() == null) {
			card.setPWDFREEFLAG("0");
		}
		commonCard = common;
		Parameters.CurrentBankInfo = card;
		// CurrentPersonalBankInfo holds the card only for signed or newly entered cards; choosing
		// a common card clears it.
		Parameters.CurrentPersonalBankInfo = common ? null : card;
		inputCardLayout.setVisibility(View.GONE);
		cardInfoLayout.setVisibility(View.VISIBLE);
		((RemoteImageView) findViewById(R.id.img_bank_logo)).setImageViewName(card.getBankImgName());
		((TextView) findViewById(R.id.txt_cards_type)).setText(card.getBANKNAME() + Util.getCardTypeName(card.getCARDTYPE()));
		((TextView) findViewById(R.id.txt_diy_cardinfo)).setText(Util.getFormatCardNo(Util.getCardNo(card.getACCNO())));
		findViewById(R.id.txt_limitmoney).setVisibility(common ? View.VISIBLE : View.GONE);
	}

	/** 常用卡已开通小额支付时直接确认支付，否则进入对应的卡信息输入页面 */
	private void toPay() {
		BankInfo card = Parameters.CurrentBankInfo;
		if (card == null) {
			Util.createWarnDialog(this, getString(R.string.cyberpay_pay_bankcard_title));
			return;
		}
		// A card counts as credit when Util.getCardType returns "02"; any other result takes the
		// debit screen in both card branches.
		boolean credit = "02".equals(Util.getCardType(card.getCARDTYPE()));
		// Example: a common card that passes isLanveLixTypeCard with PWDFREEFLAG "1" sets pay type
		// 1 and opens CardSmallPayDialog with this handler. The same card with flag "0" goes to
		// the common card input screen with pay type 0.
		if (commonCard && Util.isLanveLixTypeCard(card.getBankType()) && "1".equals(card.getPWDFREEFLAG())) {
			Parameters.CurrentPayType = 1;
			new CardSmallPayDialog(this, handler).show();
		} else if (commonCard) {
			Parameters.CurrentPayType = 0;
			startActivity(new Intent(this, credit ? PayCommonCreditCardsInputActivity.class : PayCommonCardsInputActivity.class));
		} else {
			Parameters.CurrentPayType = 0;
			startActivity(new Intent(this, credit ? PayCreditCardsInputActivity.class : PayNewCardsInputActivity.class));
		}
	}

	private void cancel(String code) {
		// The callback and the pay type reset run after finish is requested, and finishAllActivity
		// then closes the other registered pay screens as well.
		finish();
		Util.payFalseCallback(code);
		Parameters.CurrentPayType = 0;
		PayActivityManager.getInstance().finishAllActivity();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is consumed and acts like the footer back image, cancelling with
		// code "03".
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			cancel("03");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
