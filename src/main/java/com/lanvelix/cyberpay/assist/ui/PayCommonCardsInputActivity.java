/*
 * Collects the reserved phone number, SMS code and transaction password for the saved card in
 * Parameters.CurrentBankInfo, then passes payment to PayUtils. onCreate sets the layout, calls
 * initUI to bind the views, fills in the card details and wires the listeners. The submit click
 * first runs isMainPayActivity, then copies the inputs into CurrentBankInfo and the
 * CheckVercodeInfo singleton, then calls payUtils.submit with the inherited handler.
 * bussnessHandlerMassage acts on message codes: it shows progress, opens PayResultActivity on
 * success, and shows error dialogs on failure. Static Parameters flags such as isAddCommonCards
 * and isOpenSmallPay carry this screen's choices into the rest of the payment flow.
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
import com.lanvelix.cbframework.securitykeyboard.impl.CBDefaultSecurityEditText;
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

/*
 * 常用卡信息录入
 */
public class PayCommonCardsInputActivity extends BaseActivity {

    /**
     * Set to this in initUI, and used by the dialogs, the progress dialog and the listeners.
     */
    Context context=null;
    private TextView cardWayText=null;
    private TextView cardNumberText=null;
    EditText phoneEdit=null;
    CBDefaultSecurityEditText pwdEdit=null;
	private ImageView backImage = null;
	private FrameLayout smallPayFrame=null;
	Button submitButton=null;
	
	private LinearLayout smallPayLayout=null;
	ImageButton smallPayCheckBox=null;
	/**
	 * Created in onCreate after initUI, and used only by the submit click.
	 */
	PayUtils payUtils=null;

	PayCheckVercodeView vercodeView=null;
	
	private TextView	smallPayTipText = null;
	
	/**
	 * @see com.lanvelix.cyberpay.assist.ui.BaseActivity#bussnessHandlerMassage(android.os.Message)
	 */
	@Override
	public boolean bussnessHandlerMassage(Message msg) {
		// Codes acted on: 1000 shows progress, 1001 only logs, 1002 means success, 1003 means
		// failure, and 99999 means the SMS code was obtained. Any other code does nothing.
		int sendWhat = msg.what;
		try {
			// 交易处理中对话框
			if (1000 == sendWhat) {
				// The dialog opened here is hidden again by the 1002, 1003 and 99999 branches.
				ProgressDialogCreater.showProgressDialog(context);
			}else if(1001 == sendWhat){
				LoggerUtil.warn("支付结果", "开始轮询");
			}else if(1002 == sendWhat) {
            //跳转进入成功页面
				ProgressDialogCreater.hideProgressDialog();
				Intent goSuccessActivity = new Intent();
				goSuccessActivity.setClass(context, PayResultActivity.class);
				startActivity(goSuccessActivity);
				// Finishing the activity removes the input screen from the back stack once the
				// result page is open.
				finish();
			}else if(1003 == sendWhat){// 交易失败操作
				ProgressDialogCreater.hideProgressDialog();
				// The submit click disabled the button, so a failure has to enable it again before
				// the user can retry.
				CheckItemUtil.setEnableButton(submitButton);//可点击
				ResponseInfo respInfo = (ResponseInfo) msg.obj;
				String responseFailno = respInfo.getResponse_Failno();
				String responseMaxno = respInfo.getResponse_MaxFailno();
				// The fail counts are compared as strings. With Failno "2" and MaxFailno "3" the
				// retry dialogs appear. With "3" and "3" only the single-button limit dialog
				// appears. Counts that Util.isEmpty reports as empty also lead to the retry
				// dialogs.
				if (Util.isEmpty(responseFailno, responseMaxno)||!responseFailno.equals(responseMaxno)){//错误次数未达到最大错误次数
					// Response code CPAY110 gets an error dialog without the "请重试" retry button.
					if("CPAY110".equals(respInfo.getRespCode())){//失败 不提供重试             
    					DialogCreater.showDialogForErrorWithImg(context, respInfo.toString(), cancelListener);
    				}else{//失败提供重试 
    					DialogCreater.showDialogForErrorWithImg(context, "请重试", "取消", respInfo.toString(), cancelListener);
    				}
				}else{
					DialogCreater.showOneBtnDialogForErrorWithImg(context,"已达到最大付款信息错误次数，请重新下订单进行付款。", cancelListener);
				}
			}else if(99999 == sendWhat){//获取短信验证码成功状态更新
				ProgressDialogCreater.hideProgressDialog();
				// The SMS validation ID is taken from the static Parameters.CurrentSmsValidID, not
				// from msg.obj.
				CheckVercodeInfo.getInstance().setVercodeID(Parameters.CurrentSmsValidID);
				CheckItemUtil.setEnableButton(submitButton);
			}
		} catch (Exception e) {
		}
		
		// The method returns true for every code, including codes it does not recognise.
		return true;
	}

	/**
	 * 初始化界面 
	 */
	@Override
	protected void initUI(){
		super.initUI();
		 // Everything in onCreate that uses context depends on this assignment, so initUI must run
		 // before those listeners are wired.
		 context=this;
		//	底部栏“返回”、“支付”按钮设置
			((TextView) findViewById(R.id.id_common_header_txt_title)).setText(R.string.cyberpay_app_name);//云付通头部
			
			cardWayText=(TextView) findViewById(R.id.txt_paycardway);
			cardNumberText=(TextView) findViewById(R.id.txt_paycardnumber);
			phoneEdit=(EditText) findViewById(R.id.edt_card_bank_phonenumber);
			pwdEdit=(CBDefaultSecurityEditText) findViewById(R.id.edt_commoncard_pwd);
			vercodeView=(PayCheckVercodeView) findViewById(R.id.pay_getsms_layout_view);
			
			// The phone field is given to the vercode view so it can read the number when the SMS
			// code is requested.
			vercodeView.setRcvObj(phoneEdit);// 设定过滤手机号辅助对象
			vercodeView.setBtnText(getString(R.string.cyberpay_tv_open_identification_obtain_check_code));
			Util.setPaySmsVercodeRequest(vercodeView, Util.getSMSType());
			
			((LinearLayout)findViewById(R.id.linear_addcommcard)).setVisibility(View.GONE);
			smallPayLayout=(LinearLayout) findViewById(R.id.linear_new_smallpay);
			smallPayCheckBox=(ImageButton)findViewById(R.id.img_smallpay);
			smallPayFrame=(FrameLayout)findViewById(R.id.frame_smallpay);
			smallPayTipText=(TextView)findViewById(R.id.txt_smallpay);
			// The small-pay tip text comes from Util and is set even when the small-pay row stays
			// hidden.
			smallPayTipText.setText(Util.getSmallpayTishi(this));
			
			backImage=(ImageView)findViewById(R.id.id_common_footer_img_back);
			 backImage.setVisibility(View.VISIBLE);
				 
			 submitButton= (Button)findViewById(R.id.id_common_footer_btn_green);
			 submitButton.setVisibility(View.VISIBLE);
			 submitButton.setText(R.string.cyberpay_pay_common_paysubmit);
	}

	
	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_pay_commoncard_layout);
		addPayActivityToManagerList(this);
		LoggerUtil.warn("PayCommonCardsInputActivity", "PayCommonCardsInputActivity");
		// isOpenSmallPay is reset both before and after initUI. After that, only the small-pay
		// toggles below can set it to true.
		Parameters.isAddCommonCards=true;
		Parameters.isOpenSmallPay=false;
		
		initUI();
		Parameters.isOpenSmallPay=false;
		payUtils=new PayUtils();
		if(Parameters.CurrentBankInfo!=null){
			
			if (Util.isLanveLixTypeCard(Parameters.CurrentBankInfo.getBankType())) {
				cardWayText.setText(R.string.cyberpay_pay_common_citiccard);
				// The small-pay opt-in row appears only when CurrentPayType is not 1 and
				// PWDFREEFLAG equals "0". For example, type 2 with flag "0" shows the row, while
				// type 2 with flag "1" keeps it hidden.
				if(!(Parameters.CurrentPayType==1||!Parameters.CurrentBankInfo.getPWDFREEFLAG().equals("0"))){//当前支付方式不是小额且该卡不支持小额
					smallPayLayout.setVisibility(View.VISIBLE);
					// The frame and the checkbox share the same toggle logic, so tapping either
					// one flips the flag and swaps the checkbox image.
					smallPayFrame.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View v) {
			            	if(Parameters.isOpenSmallPay){
			            		smallPayCheckBox.setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
			            		Parameters.isOpenSmallPay=false;
			            	}else{
			            		smallPayCheckBox.setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
			            		Parameters.isOpenSmallPay=true;
			            	}
			            }
			        });
					smallPayCheckBox.setOnTouchListener(TouchLightDark.TouchLight);
					smallPayCheckBox.setOnClickListener(new View.OnClickListener() {  
			            @Override  
			            public void onClick(View v) {
			            	if(Parameters.isOpenSmallPay){
			            		smallPayCheckBox.setBackgroundResource(R.drawable.cyberpay_checkbox_checkoff);
			            		Parameters.isOpenSmallPay=false;
			            	}else{
			            		smallPayCheckBox.setBackgroundResource(R.drawable.cyberpay_checkbox_checkon);
			            		Parameters.isOpenSmallPay=true;
			            	}
			            }
			        });
					
					smallPayTipText.setOnClickListener(new View.OnClickListener() {
                		   
							@Override
							public void onClick(View v) {
								CheckItemUtil.goToSmallpayWebview(context);
							}
					   });
				}
			}else{
				// For other card types, the label is the bank name followed by "借记卡".
				cardWayText.setText(Parameters.CurrentBankInfo.getBANKNAME()+"借记卡");
			}
		}
		if(Parameters.CurrentBankInfo!=null){
			cardNumberText.setText(Util.getFormatCardNo(Util.getCardNo(Parameters.CurrentBankInfo.getACCNO())));
			// The phone is shown masked. Submit and validation then treat any text containing '*'
			// as "keep the stored number".
			phoneEdit.setText(Util.hideMobile(Parameters.CurrentBankInfo.getMOBILE()));
		}
		
		// The SMS ID and code are cleared so that values from an earlier payment are not sent with
		// this one.
		CheckVercodeInfo.getInstance().clear();

		//短信随机数进行回调，进行相关数据设置
		vercodeView.setOnVercodeListener(new PayCheckVercodeView.VercodeListener() {
			@Override
			public void onGeted(String vercodeId) {
				// 短信随机数消息进行保存
				CheckVercodeInfo.getInstance().setVercodeID(vercodeId);
			}
		});
		// The watcher links edits of the phone field to the vercode view.
		phoneEdit.addTextChangedListener(new MobilePhoneInputWatcher(phoneEdit, vercodeView));
		
		/**
		 * 底部栏返回按钮
		 */
		backImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PayActivityManager.getInstance().finishActivity(PayCommonCardsInputActivity.this);
			}
		});
		
		submitButton.setOnTouchListener(TouchLightDark.TouchLight);
		/*
		 * 点击事件
		 */
		submitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The button is disabled to prevent double submission. It is enabled again on a
            	// failed check, on message 1003 or 99999, or in onResume.
            	submitButton.setEnabled(false);
    			try {
    				// 本主界面信息检验数据录入
    				if (isMainPayActivity()) {

    					// 修改银行卡预留手机号码
                		// 	如果是****的格式，那么就不用更改，否则就更改为用户输入的信息
                		String tempMobile = Util.trimAll(phoneEdit.getText().toString());
                		
                		// A masked number still containing '*' leaves the stored mobile unchanged.
                		// Only a fully typed number replaces it.
                		if(tempMobile.indexOf("*") == -1){
                			Parameters.CurrentBankInfo.setMOBILE(tempMobile);//手机号
                    	}
                		
                		// 密码赋值
            			Parameters.CurrentBankInfo.setCardPWD(Util.trim((pwdEdit.getTag()==null?"":pwdEdit.getTag()).toString()));
                    	// 短信随机数赋值
        				CheckVercodeInfo.getInstance().setVercodeNumber(Util.trim(vercodeView.getCodeInput().getText().toString()));
        				// Passes the handler so that results arrive as the message codes handled
        				// in bussnessHandlerMassage.
        				payUtils.submit(handler,false);
    				}else{
    					submitButton.setEnabled(true);
    				}
    			} catch (Exception e) {
    			}
            }

        });
				
	}

	/**
	 * 取消按钮事件
	 */
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		public void onClick(View v) {
			// Cancels the payment with an empty first argument. This listener is shared by every
			// failure dialog.
			PayUtils.cancelPay("",context);
		}
	};
	
	
	
	/**
	 * 
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// If the base class has consumed the key, return at once. Otherwise a back press clears
		// the current card and finishes through the manager list.
		if (super.onKeyDown(keyCode, event)) {
			return true;
		} else {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				Parameters.CurrentBankInfo=null;
				finishPayActivityFromManagerList(this);
			}
		}
		// The base class is called a second time to get the final return value.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 本主界面信息检验数据录入
	 * @return true验证通过，false验证不通过
	 */
	final boolean isMainPayActivity() {
		try {
			LoggerUtil.warn("手机号", "#" + phoneEdit.getText().toString());
			// 手机号码
			String mobile = Util.trim(phoneEdit.getText().toString());
			
			String checkMobile = "";
			// For a masked field, the stored full number is validated instead of the masked text.
			if(mobile.indexOf("*") == -1){
				checkMobile = mobile;
			}else{
				checkMobile = Parameters.CurrentBankInfo.getMOBILE();
			}
			if (!CheckItemUtil.checkMobile(this,checkMobile)) { // 手机号
				return false;
			}
			
			if(vercodeView.getVercodeEditText()!=null){
				// The SMS code is copied into the singleton before the check, so the check sees
				// the current input.
				CheckVercodeInfo.getInstance().setVercodeNumber(vercodeView.getVercodeEditText().getText().toString().trim());
			}
			if (!CheckItemUtil.checkVecode(this, CheckVercodeInfo.getInstance().getVercodeNumber())) { // 短信验证码
				return false;
			}
			// 交易密码
			String modul = Util.trim((pwdEdit.getTag()==null?"":pwdEdit.getTag()).toString());// 模数
			String cardPwd = Util.trim(pwdEdit.getText().toString());
			if (!CheckItemUtil.checkPassword(this, modul, cardPwd)) {

				return false;
			}
			
		} catch (Exception e) {
		}
		
		return true;
	}

	/**
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
			super.onResume();
			LoggerUtil.warn("onResume","onResume");
			// Enables submit again whenever the screen returns, for example after the small-pay
			// web page closes.
			CheckItemUtil.setEnableButton(submitButton);
	}

}
