/*
 * Shows the cards the user can pay with and returns the picked one to the calling activity. The
 * viewtype extra chooses what to load: 1 loads only common cards with request code "PECPQRCA", 2
 * loads only cards from "PEACYDAQ", and 3 loads common cards first and then the other list. Each
 * background request reports through handler codes 100 to 105. bussnessHandlerMassage uses
 * viewType to decide whether to start the second request, show a section, show the no-data text or
 * show an error dialog. Tapping a row or the other-cards button finishes with RESULT_OK and the
 * extras "cardtype" and "bankInfo".
 */
package com.lanvelix.cyberpay.assist.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanvelix.cbframework.R;
import com.lanvelix.cyberpay.assist.common.Parameters;
import com.lanvelix.cyberpay.assist.common.manager.FrameworkManager;
import com.lanvelix.cyberpay.assist.common.util.DialogCreater;
import com.lanvelix.cyberpay.assist.common.util.LoggerUtil;
import com.lanvelix.cyberpay.assist.common.util.ProgressDialogCreater;
import com.lanvelix.cyberpay.assist.common.util.ThreadUtil;
import com.lanvelix.cyberpay.assist.common.util.Util;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.OrderInfo;
import com.lanvelix.cyberpay.assist.model.ResponseInfo;
import com.lanvelix.cyberpay.assist.ui.custom.UsedBankInfoListAdapter;
import com.lanvelix.cyberpay.assist.ui.view.CyberpayBankListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说 明：用户常用卡列表<p>
 */
public class UsedBankCardListActivity extends BaseActivity implements View.OnClickListener {

	private Context context = this;

	/**
	 * Read from the viewtype extra in onCreate and compared against TYPE_ONLY_USERCOMMONCARDS,
	 * TYPE_ONLY_PERSONALCARDS and TYPE_MORECARDS.
	 */
	private int viewType = 0;

	private TextView titleView;

	private ImageView backImage;

	private CyberpayBankListView commonListView;
	private CyberpayBankListView personalListView;

	private LinearLayout commonLayout;
	private LinearLayout personalLayout;

	private TextView noDataView;

	private ScrollView scrollView = null;
	private Button otherCardsButton = null;

	private UsedBankInfoListAdapter commonAdapter;
	private UsedBankInfoListAdapter personalAdapter;

	/**
	 * Both lists back the adapters created in initUI. The worker threads fill them, and each
	 * adapter is notified only once the matching message reaches the handler.
	 */
	List commonCards = new ArrayList();
	List personalCards = new ArrayList();
	
	/**
	 * Codes 100 to 102 report the common-card request and 103 to 105 the second list; the switch
	 * in bussnessHandlerMassage relies on these values.
	 */
	private final int commonLoadedCode = 100;
	private final int commonEmptyCode = 101;
	private final int commonErrorCode = 102;
	
	private final int personalLoadedCode = 103;
	private final int personalEmptyCode = 104;
	private final int personalErrorCode = 105;
	
	/**
	 * 请求网银签约卡列表（已在常用卡中的卡不再显示）
	 */
	private void isMainPayActivity() {

		// Shown here and hidden at the top of bussnessHandlerMassage, whichever code arrives.
		ProgressDialogCreater.showProgressDialog(context);

		ThreadUtil.run(new Runnable() {
			
			@Override
			public void run() {

				// responseInfo is a field, so the error path at the end of this worker passes
				// whatever its last assignment produced.
				if (responseInfo != null) {
					responseInfo = null;
				}

				responseInfo = new ResponseInfo();

				try {

					JSONObject requestMap = new JSONObject();
					
					LoggerUtil.warn(
							"requestPersonalBankCommonBankCardsInfo",
							"requestPersonalBankCommonBankCardsInfo");
					
					requestMap.put("CSTNO", Util.trim(Parameters.userInfo.getTrdUserId()));
					// DESCHANL is N when the trade system id is 9999, and M otherwise.
					requestMap.put("DESCHANL", "9999".equals(Parameters.userInfo
									.getTrdSysid()) ? "N" : "M");
					
					LoggerUtil.warn(
							"获取网银签约卡列表请求头",
							requestMap.toString());
					
					JSONObject obj = FrameworkManager
							.requestAL(requestMap, "PEACYDAQ");
					
					LoggerUtil.warn(
							"获取网银签约卡列表:",
							"" + obj.toString(4));
					
					responseInfo = FrameworkManager.getResponseInfo(obj);
					
					if (responseInfo.isSuccsess()) {
						
						JSONArray personalBankcardjsonArray = obj
								.getJSONArray("resultList");
						if (personalBankcardjsonArray != null
								&& personalBankcardjsonArray.length() > 0) {
							for (int i = 0; i < personalBankcardjsonArray
									.length(); i++) {
								JSONObject bankcardJsonObject = personalBankcardjsonArray
										.getJSONObject(i);

								BankInfo bankCardInfo = new BankInfo();
								
								// CSTNO on each card comes from getUserId, while the request
								// itself used getTrdUserId.
								bankCardInfo.setCSTNO(Util.trim(Parameters.userInfo.getUserId()));
								bankCardInfo.setACCNO(Util.getjsonObj(bankcardJsonObject, "ACCNO"));
								bankCardInfo.setCARDTYPE(Util.getjsonObj(bankcardJsonObject,"ACCTYPE"));
								bankCardInfo.setCstName(Util.getjsonObj(bankcardJsonObject,"CSTNAME"));
								bankCardInfo.setBankImgName(Util.getjsonObj(bankcardJsonObject,"BANKIMGNAME"));
								bankCardInfo.setBANKNAME(Util.getjsonObj(bankcardJsonObject,"BANKNAME"));

								// A card is skipped when its Util.getCardNoTag value equals that
								// of any card in Parameters.UserCommonBanks; the comparison uses
								// that shared list, not commonCards.
								boolean isExist = false;
								if (Parameters.UserCommonBanks != null && Parameters.UserCommonBanks.size() > 0) {
									for (Object object : Parameters.UserCommonBanks) {
										if (Util.getCardNoTag(((BankInfo)object).getACCNO()).equals(Util.getCardNoTag(bankCardInfo.getACCNO()))) {
											isExist = true;
											break;
										}
									}
								}

								if (!isExist) {
									// Cards are appended to whatever personalCards already holds.
									personalCards.add(bankCardInfo);
								}

							}
							
							// Sent even if every card was filtered out, in which case the handler
							// leaves the section hidden because the list is empty.
							handler.sendEmptyMessage(personalLoadedCode);
							
						
						} else {
							
							handler.sendEmptyMessage(personalEmptyCode);
							
						}
					
						// Returning skips the error message; a failed response or an exception
						// falls through to personalErrorCode with responseInfo.
						return;
					}

				} catch(Exception localException){
					Log.e("UsedBankCardListActivity", "PEACYDAQ request failed", localException);
				}

				sendMsg(personalErrorCode, responseInfo);
				
			}
			
		});

	}

	/**
	 * Each selection path ends here, so the caller gets RESULT_OK and must read cardtype to tell
	 * the choices apart.
	 */
	final void finishWithResult(Intent intent) {
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	ResponseInfo responseInfo;

	@Override
	public boolean bussnessHandlerMassage(Message paramMessage) {
		ProgressDialogCreater.hideProgressDialog();
		// Every case returns true; only the two cases that break fall through to the error dialog
		// at the end.
		switch (paramMessage.what) {
		case commonErrorCode:// 102

			// When another list is still wanted, a failed common request is not reported and the
			// second request runs instead; with type 1 the error is shown.
			if (viewType != TYPE_ONLY_USERCOMMONCARDS) {
				isMainPayActivity();
				return true;
			}
			break;

		case commonEmptyCode:// 101
			if (viewType == TYPE_ONLY_USERCOMMONCARDS) {//单独加载常用卡时

				noDataView.setVisibility(View.VISIBLE);
				return true;
				
			}else {
				isMainPayActivity();
				return true;
			}

		case personalErrorCode://105
			//错误文案提示不用展示
			if (viewType != TYPE_ONLY_PERSONALCARDS && !(viewType == TYPE_MORECARDS && commonCards.size() <= 0))
				return true;
			break;
			
		case personalEmptyCode:// 104

			// Same rule for the empty case: the no-data text appears for type 2, or for type 3
			// without common cards.
			if((TYPE_ONLY_PERSONALCARDS == viewType || (viewType == TYPE_MORECARDS && commonCards.size() <= 0))) {
				
				noDataView.setVisibility(View.VISIBLE);
				
				return true;
				
			} else {
				
				return true;
			}
			
		case commonLoadedCode:// 100

			commonLayout.setVisibility(View.VISIBLE);

			commonAdapter.notifyDataSetChanged();

			// Only type 3 chains the second request; type 1 stops after showing the common list.
			if (viewType == TYPE_MORECARDS) {
				//展现完整的银行卡信息
				isMainPayActivity();
				
			} 
				
			return true;

		case personalLoadedCode:// 103

			if (personalCards.size() > 0) {
				
				personalLayout.setVisibility(View.VISIBLE);
							
			}

			personalAdapter.notifyDataSetChanged();
			
			return true;

		default:
			return true;
		}

		// Only reached from the two error cases, whose workers put a ResponseInfo in msg.obj.
		ResponseInfo obj = (ResponseInfo) paramMessage.obj;
		// 弹出提示
		DialogCreater.showOneBtnDialogForErrorWithImg(context,
				obj.toString());

		return true;

	}

	@Override
	protected void initUI() {

		super.initUI();

		titleView = (TextView) findViewById(R.id.id_common_header_txt_title);
		
		titleView.setText(R.string.cyberpay_mycards);
		
		backImage = (ImageView) findViewById(R.id.id_common_footer_img_back);
		
		backImage.setVisibility(android.view.View.VISIBLE);
		
		backImage.setOnClickListener(this);
		
		otherCardsButton = (Button) findViewById(R.id.btn_use_othercards);
		
		otherCardsButton.setVisibility(android.view.View.VISIBLE);
		
		otherCardsButton.setOnClickListener(this);

		noDataView = (TextView) findViewById(R.id.id_bm_list_no_data);

		scrollView = (ScrollView) findViewById(R.id.card_scroll_id);
		
		scrollView.smoothScrollTo(0, 0); 

		commonLayout = (LinearLayout) findViewById(R.id.linear_bm_usedcard);

		commonListView = (CyberpayBankListView) findViewById(R.id.id_used_card_list);

		commonAdapter = new UsedBankInfoListAdapter(context,
				this.commonCards);

		commonListView.setAdapter(commonAdapter);

		commonListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView arg0, View arg1,
							int arg2, long arg3) {

						// arg2 indexes commonCards directly because the adapter was built on that
						// same list.
						BankInfo bankCard = (BankInfo) commonCards
								.get(arg2);
						
						Intent outIntent = new Intent();
						outIntent.putExtra("cardtype", Type_USERCOMMONCARDS);
						
						outIntent.putExtra("bankInfo", bankCard);
						
						finishWithResult(outIntent);

					}
				});

		personalLayout = (LinearLayout) findViewById(R.id.linear_bm_personalcard);
		
		TextView title = (TextView) findViewById(R.id.id_bm_personalcard_title);
		
		// The section title depends on whether the trade system id is 9999 or 9998; any other
		// value keeps the text from the layout.
		if("9999".equals(Parameters.userInfo.getTrdSysid())) {
			title.setText(R.string.cyberpay_pay_mypersonal_cards_personaltitle);
		}else if("9998".equals(Parameters.userInfo.getTrdSysid())) {
			title.setText(R.string.cyberpay_pay_mypersonal_cards_mobilebanktitle);
		}

		personalListView = (CyberpayBankListView) findViewById(R.id.id_personal_card_list);

		personalAdapter = new UsedBankInfoListAdapter(context,
				this.personalCards);

		personalListView.setAdapter(personalAdapter);

		personalListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView arg0, View arg1,
							int arg2, long arg3) {

						// Same position-to-list mapping as the common list, here over
						// personalCards.
						BankInfo personalCardInfo = (BankInfo) UsedBankCardListActivity.this.personalCards
								.get(arg2);
						
						Intent outIntent = new Intent();
						outIntent.putExtra("cardtype", Type_PERSONALCARDS);
						
						outIntent.putExtra("bankInfo", personalCardInfo);
						
						finishWithResult(outIntent);
						

					}
				});

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.id_common_footer_img_back) {

			onBackPressed();

		} else if (v.getId() == R.id.btn_use_othercards) {

			// Choosing another card returns an empty BankInfo, so the caller still finds a
			// bankInfo extra.
			Intent outIntent = new Intent();
			outIntent.putExtra("cardtype", Type_OTHERCARDS);
			
			outIntent.putExtra("bankInfo", new BankInfo());
			finishWithResult(outIntent);

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.cyberpay_used_card_list_layout);

		// Callers must pass a viewtype extra, since it decides below whether the common-card
		// request runs at all.
		viewType = getIntent().getExtras().getInt("viewtype");

		Log.w("currentType", "" + viewType);

		initUI();

		if (viewType != TYPE_ONLY_PERSONALCARDS) {

			// For types 1 and 3 the common-card request runs first; type 2 goes straight to the
			// second list.
			ProgressDialogCreater.showProgressDialog(context);

			ThreadUtil.run(new Runnable() {
				public void run() {

					ResponseInfo info = new ResponseInfo();

					try {

						JSONObject requestMap = new JSONObject();

						requestMap.put("CSTNO", Util.trim(Parameters.userInfo.getUserId()));
						requestMap.put("PAYCHANNEL", "08");
						requestMap.put("STARTNM", "");
						requestMap.put("QUERYNM", "");
						// RISKLEVEL comes from the OrderInfo singleton, so the query carries the
						// risk level of the current order.
						requestMap.put("RISKLEVEL", OrderInfo.getInstance().getOrderRiskLevel());
						LoggerUtil.warn(
								"获取常用卡列表请求头",
								requestMap.toString());
						JSONObject obj = FrameworkManager.requestAL(requestMap, "PECPQRCA");

						LoggerUtil.warn(
								"获取常用卡列表:",
								obj.toString(4));
						info = FrameworkManager.getResponseInfo(obj);

						if (info.isSuccsess()) {
							
							// 显示常用卡
							JSONArray commonBankcardjsonArray = obj
									.getJSONArray("resultList");

							if (commonBankcardjsonArray != null
									&& commonBankcardjsonArray.length() > 0) {

								// Cleared only once a non-empty result has arrived, then refilled
								// from resultList in the order the server sent it.
								commonCards.clear();
								for (int i = 0; i < commonBankcardjsonArray
										.length(); i++) {

									JSONObject bankcardJsonObject = commonBankcardjsonArray
											.getJSONObject(i);

									String strCardType = Util.getjsonObj(
											bankcardJsonObject, "CARDTYPE");

									String strbankNo = Util.getjsonObj(
											bankcardJsonObject, "BANKNO");
									
									String bankType = Util
											.getjsonObj(bankcardJsonObject,
													"BANKTYPE");
									

									BankInfo bankCardInfo = new BankInfo();

									bankCardInfo.setACCNO(Util.getjsonObj(
											bankcardJsonObject, "ACCNO"));
									
									bankCardInfo.setCARDTYPE(strCardType);
									
									bankCardInfo.setBANKNO(strbankNo);
									
									bankCardInfo.setBankType(bankType);

									bankCardInfo.setBankImgName(Util
											.getjsonObj(bankcardJsonObject,
													"BANKIMGNAME"));
									
									bankCardInfo.setBANKNAME(Util.getjsonObj(bankcardJsonObject,  "BANKNAME"));
									
									bankCardInfo.setMOBILE(Util.getjsonObj(bankcardJsonObject, "MOBILE"));		

									bankCardInfo.setSINGLELMTAMT(Util
											.getjsonObj(bankcardJsonObject,
													"SINGLELMTAMT"));
									bankCardInfo.setTOTALLMTAMT(Util
											.getjsonObj(bankcardJsonObject,
													"TOTALLMTAMT"));
									
									bankCardInfo.setPWDFREEFLAG(Util
											.getjsonObj(bankcardJsonObject,
													"PWDFREEFLAG"));
									
									bankCardInfo
											.setDAYTRANAMT(Util.getjsonObj(
													bankcardJsonObject,
													"DAYTRANAMT"));
									
									bankCardInfo.setCtoc_DayLimitMoney(Util.getjsonObj(bankcardJsonObject, "C2CDAYTRANAMT"));
									
									bankCardInfo.setSmallPay_DayLimitMoney(Util.getjsonObj(bankcardJsonObject, "PFDAYTRANAMT"));									
									
									// BANKTYPE and BANKIMGNAME are set a second time here, with
									// the same values read above.
									bankCardInfo.setBankType(Util.getjsonObj(bankcardJsonObject, "BANKTYPE"));
									
									bankCardInfo.setBankImgName(Util.getjsonObj(bankcardJsonObject, "BANKIMGNAME"));
									
									bankCardInfo.setIbsbankno(Util.getjsonObj(bankcardJsonObject, "IBSBANKNO"));
									
									bankCardInfo.setCstName(Util.getjsonObj(bankcardJsonObject, "CSTNAME"));
									
									bankCardInfo.setPayTaxi_AccDaySumAmt(Util.getjsonObj(bankcardJsonObject, "ACCDAYSUMAMT"));
									

									commonCards.add(bankCardInfo);

								}

								// Lets the handler show the common section and, for type 3, start
								// the second request.
								handler.sendEmptyMessage(commonLoadedCode);
								
								return;
							} else {

								// Leads to the no-data text for type 1, or to the second request
								// otherwise.
								handler.sendEmptyMessage(commonEmptyCode);
								
								return;
							}
						}

					} catch (Exception localException) {

					}

					// Reached on a failed response or on any exception from the block above; info
					// is the empty ResponseInfo if the exception came before getResponseInfo.
					sendMsg(commonErrorCode, info);

				}
			});

		} else {

			isMainPayActivity();

		}

	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		boolean bln;
		// Key code 4 is KeyEvent.KEYCODE_BACK, which goes through onBackPressed just like the back
		// image.
		if (paramInt == 4) {
			onBackPressed();
			bln = true;
		} else {
			bln = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bln;
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	/** 仅查询常用卡 */
	public static final int TYPE_ONLY_USERCOMMONCARDS = 1;

	/** 仅查询网银签约卡 */
	public static final int TYPE_ONLY_PERSONALCARDS = 2;

	/** 查询两种银行卡 */
	public static final int TYPE_MORECARDS = 3;

	/**
	 * Values of the cardtype result extra, one for each way this screen can finish with a choice.
	 */
	public static final String Type_USERCOMMONCARDS = "common";
	public static final String Type_PERSONALCARDS = "personal";
	public static final String Type_OTHERCARDS = "other";

}
