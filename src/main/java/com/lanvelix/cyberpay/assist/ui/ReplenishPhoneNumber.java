/*
 * Lets a signed-in user bind a mobile number. initUI wires the views, and onClick checks the
 * phone, the SMS code and its id, then sends the PECPCGMB binding request on a worker thread. The
 * worker posts a coded message, and bussnessHandlerMassage turns each code into a dialog or a move
 * to the next screen. When the stored sign state is not "0", confirming also requires the
 * agreement box and sends a UUSGNSTA signing request alongside the binding; bindPending keeps the
 * progress dialog up until the binding answers. Cancel and the back key both lead to a logout
 * request whose success returns to LoginActivity, and Parameters.userInfo is read for ids and
 * flags and given the new mobile.
 */
package com.lanvelix.cyberpay.assist.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvelix.cbframework.CBConstant;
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
import com.lanvelix.cyberpay.assist.ui.view.CheckVercodeView;

import org.json.JSONException;
import org.json.JSONObject;

public class ReplenishPhoneNumber extends BaseActivity implements
		OnClickListener
{
	private TextView titleText;
	private TextView confirmText;
	private Button cancelButton;
	private EditText phoneEdit;
	private CheckVercodeView vercodeView;
	/**
	 * Captured from the field on confirm and stored as the user's mobile when the binding succeeds
	 * (case 100).
	 */
	private String phoneNumber;
	/**
	 * Filled by the code view's listener once an SMS code is fetched; confirm will not send
	 * anything while it is empty, and its value goes into the VAID field.
	 */
	String vercodeId = null;
	/**
	 * Agreement checkbox state; only consulted when the sign state is not "0", and set back to
	 * true on every resume.
	 */
	private boolean userAgreed = true;
	/**
	 * Picks OPENLOGIN "0" when checked and trdSysid is exactly ""; in every other case the binding
	 * request sends "1".
	 */
	private boolean citicAgreed = true;
	private TextView protocolText;
	private ImageView agreeCheckbox;
	private ImageView citicCheckbox;
	private RelativeLayout userAgreeLayout;
	private RelativeLayout citicCardLayout;
	/**
	 * True from the moment the agreement branch starts its binding request until a 100 or 101
	 * arrives; the branch for sign state "0" never sets it.
	 */
	private boolean bindPending = false;

	/**
	 * Handles worker-thread results: 100/101 for the phone binding, 200/201 for logout, 301 for a
	 * failed agreement request. Every message hides the progress dialog first, including codes
	 * with no case here such as 300 from the agreement request, except an agreement reply while
	 * the binding request is still running.
	 */
	@Override
	public boolean bussnessHandlerMassage(Message msg)
	{
		// Cleared before the hide test so the binding's own reply always hides the progress
		// dialog, and a 301 handled after it can show its dialog.
		if (msg.what == 100 || msg.what == 101)
		{
			bindPending = false;
		}
		if (!bindPending || (msg.what != 300 && msg.what != 301))
		{
			ProgressDialogCreater.hideProgressDialog();
		}
		switch (msg.what)
		{
			case 100:
				LoggerUtil.debug("修改手机号    解析内容成功了！！！");
				// phoneNumber still holds the value that passed the checks at confirm time.
				Parameters.userInfo.setMobile(phoneNumber);
				// An empty or null trdSysid adds the hint about enabling phone login in user
				// management; either dialog moves on to the next activity when tapped.
				if (TextUtils.isEmpty(Parameters.userInfo.getTrdSysid()))
				{
				DialogCreater.showDialogForSuccWithImg(
						ReplenishPhoneNumber.this,
						"恭喜，您已成功绑定手机，可以正常使用异度支付功能。\r\n\r\n您还可以到用户管理中开启手机号登录功能",
						new OnClickListener()
						{
							public void onClick(View v)
							{
								Util.toNextActivity(ReplenishPhoneNumber.this);
							}
						});
				} else
				{
				DialogCreater.showDialogForSuccWithImg(
						ReplenishPhoneNumber.this,
						"恭喜，您已成功绑定手机，可以正常使用异度支付功能。",
							new OnClickListener()
							{
								public void onClick(View v)
								{
									Util.toNextActivity(ReplenishPhoneNumber.this);
								}
							});
				}
				break;
			case 101:
				LoggerUtil.debug("修改手机号    解析  ，，失败了 了！！！");
				// msg.obj is the ResponseInfo sent by the worker; if the request threw before
				// parsing, it is a freshly constructed, unfilled instance.
				DialogCreater.showOneBtnDialogForErrorWithImg(
						ReplenishPhoneNumber.this,
						((ResponseInfo) msg.obj).toString());
				break;
			case 200:
				// Finishes every activity registered in the container, this one included since
				// onCreate adds it, and resets the global user before opening login.
				Util.clearActivityContainer(Parameters.ActivityContainer);
				Parameters.userInfo = new UserInfo();
				startActivity(new Intent(ReplenishPhoneNumber.this,
						LoginActivity.class));
				break;
			case 201:
				DialogCreater.showOneBtnDialogForErrorWithImg(
						ReplenishPhoneNumber.this,
						((ResponseInfo) msg.obj).toString());
				break;
			case 301:
				// Shown once the binding has answered, so the binding's own dialog is not kept
				// from showing (DialogCreater shows one dialog at a time).
				if (!bindPending && !isFinishing())
				{
					DialogCreater.showOneBtnDialogForErrorWithImg(
							ReplenishPhoneNumber.this,
							((ResponseInfo) msg.obj).toString());
				}
				break;
		}
		return true;
	}

	@Override
	protected void initUI()
	{
		super.initUI();
		titleText = (TextView) findViewById(R.id.id_common_header_txt_title);
		titleText.setText(R.string.cyberpay_replenish_phonenumber);

		confirmText = (TextView) findViewById(R.id.tv_replenishphnoenumber_confirm);
		confirmText.setOnClickListener(this);

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		cancelButton.setOnClickListener(this);

		agreeCheckbox = (ImageView) findViewById(R.id.iv_yesorno);
		agreeCheckbox.setOnClickListener(this);
		protocolText = (TextView) findViewById(R.id.user_deal);
		protocolText.setText(Util
				.getUnlineString(getString(R.string.cyberpay_registar_user_protocol)));
		protocolText.setOnClickListener(this);
		citicCheckbox = (ImageView) findViewById(R.id.iv_citic_yesorno);
		citicCheckbox.setOnClickListener(this);

		userAgreeLayout = (RelativeLayout) findViewById(R.id.ll_user_agree);
		citicCardLayout = (RelativeLayout) findViewById(R.id.rl_citic_card);

		// Sign state "0" hides the agreement row, and onClick then skips both the checkbox test
		// and the signing request.
		if ("0".equals(Parameters.userInfo.getSignState())) // 0是有效
		{
			userAgreeLayout.setVisibility(View.GONE);
		} else
		{
			userAgreeLayout.setVisibility(View.VISIBLE);
		}
		// Exact comparison with "", the same test that decides OPENLOGIN, so a null trdSysid hides
		// this row.
		if ("".equals(Parameters.userInfo.getTrdSysid()))
		{
			citicCardLayout.setVisibility(View.VISIBLE);
		} else
		{
			citicCardLayout.setVisibility(View.GONE);
		}

		phoneEdit = (EditText) findViewById(R.id.et_replenishphnoenumber_phone);

		vercodeView = (CheckVercodeView) findViewById(R.id.but_replenishphnoenumber_smschecking);
		// The code view is given the phone field and the same PECPCGMB interface name that the
		// confirm request uses.
		vercodeView.setRcvObj(phoneEdit);
		vercodeView.setValidInterfaceName("PECPCGMB");
		Util.setSmsVercodeRequest(vercodeView, "0003");
		// Each fetched code reports its id here; confirm needs it, so the user must request a code
		// before confirming.
		vercodeView.setOnVercodeListener(new CheckVercodeView.VercodeListener()
		{
			public void onGeted(String vercodeId)
			{
				ReplenishPhoneNumber.this.vercodeId = vercodeId;
				LoggerUtil.debug("-------------返回的vercodeId 为         ："
						+ ReplenishPhoneNumber.this.vercodeId);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.tv_replenishphnoenumber_confirm)
		{
			phoneNumber = phoneEdit.getText().toString().trim();
			// Computed up front but only consulted once the phone and code-id checks pass; the
			// checks run in order and stop at the first failure with a warning dialog.
			boolean checkVercodeVercode = Util.checkVerCode(vercodeView.getVercode());
			if (TextUtils.isEmpty(phoneNumber))
			{
				DialogCreater.showOneBtnDialogForWranWithImg(
						ReplenishPhoneNumber.this,
						getString(R.string.cyberpay_phoneNumber_is_null));
			} else if (!Util.isMobile(phoneNumber))
			{
				DialogCreater
						.showOneBtnDialogForWranWithImg(
								ReplenishPhoneNumber.this,
								getString(R.string.cyberpay_please_input_right_phoneNumber));
			} else if (Util.isEmpty(vercodeId))
			{
				DialogCreater.showOneBtnDialogForWranWithImg(
						ReplenishPhoneNumber.this,
						getString(R.string.cyberpay_please_first_input_checkCode));
			} else if (!checkVercodeVercode)
			{
				DialogCreater.showOneBtnDialogForWranWithImg(
						ReplenishPhoneNumber.this,
						getString(R.string.cyberpay_please_input_right_checkcode));
			} else if (!"0".equals(Parameters.userInfo.getSignState()))
			{
				if (!userAgreed)
				{
					DialogCreater
							.showOneBtnDialogForWranWithImg(
									ReplenishPhoneNumber.this,
									getString(R.string.cyberpay_please_agree_user_agreement));
					return;
				} else
				{
					JSONObject object = new JSONObject();
					try
					{
						object.put("MOBILE", phoneNumber);
						object.put("VAID", vercodeId);
						object.put("VANO",
								Util.trim(vercodeView.getVercode()));
						if (Util.isEmpty(Parameters.userInfo.getUserId()))
						{
							// With no user id, CSTNO is the phone minus its first character, e.g.
							// "13912345678" gives "3912345678"; the empty check above keeps
							// substring(1) from failing.
							object.put("CSTNO", Util.trim(phoneNumber)
									.substring(1));
						} else
						{
							object.put("CSTNO", Parameters.userInfo.getUserId());
						}

						// OPENLOGIN is "0" only when trdSysid is exactly "" and the second box is
						// checked; trdSysid "" with the box unchecked, or any other trdSysid,
						// gives "1".
						if ("".equals(Parameters.userInfo.getTrdSysid()))
						{
							if (citicAgreed)
							{
								object.put("OPENLOGIN", "0");
							} else
							{
								object.put("OPENLOGIN", "1");
							}
						} else
						{
							object.put("OPENLOGIN", "1");
						}

						ProgressDialogCreater.showProgressDialog(this);
						// Set before the worker starts, so no binding reply can reach the handler
						// ahead of it; while true, 300 and 301 replies leave the progress dialog
						// showing.
						bindPending = true;
						ThreadUtil.run(new Runnable()
						{
							public void run()
							{
								ResponseInfo response = new ResponseInfo();
								try
								{
									JSONObject jsonResp = FrameworkManager
											.requestBL(object, "PECPCGMB");
									LoggerUtil.debug("--修改手机号 --requestData--- -      "
											+ object + "\r\n\r\n");
									LoggerUtil.debug("- 修改手机号--response- -      "
											+ jsonResp + "\r\n\r\n");
									response = FrameworkManager
											.getResponseInfo(jsonResp);
									if (response.isSuccsess())
									{
										// Success posts 100 and returns; a failed response or any
										// exception falls through to 101 with whatever response
										// was parsed.
										handler.sendEmptyMessage(100);
										return;
									}
								} catch (Exception e)
								{
									LoggerUtil.debug("     找回密码    checkPhoneNumber  异常处理     "
											+ e);
								}
								sendMsg(101, response);
							}
						});
					} catch (JSONException e)
					{
						LoggerUtil.debug(" 修改 ， " + e);
					}

					// 同时提交用户协议签约
					JSONObject object1 = new JSONObject();
					try
					{
						object1.put("CSTNO", Util.isEmpty(Parameters.userInfo.getUserId())
								? Util.trim(phoneNumber).substring(1)
								: Parameters.userInfo.getUserId());
						object1.put("SIGNSTATE", "0"); // 签约状态 0：有效
						object1.put("CHANNEL", "01");
						ProgressDialogCreater.showProgressDialog(this);
						ThreadUtil.run(new Runnable()
						{
							public void run()
							{
								ResponseInfo response = new ResponseInfo();
								try
								{
									JSONObject jsonResp = FrameworkManager
											.requestAL(object1, "UUSGNSTA");
									LoggerUtil.debug("--用户协议 --requestMap--- -      "
											+ object1 + "\r\n\r\n");
									LoggerUtil.debug("- 用户协议 --response- -      "
											+ jsonResp + "\r\n\r\n");
									response = FrameworkManager
											.getResponseInfo(jsonResp);
									if (response.isSuccsess())
									{
										handler.sendEmptyMessage(300);
										return;
									}
								} catch (Exception e)
								{
									LoggerUtil.debug("    补充手机号     异常处理     "
											+ e);
								}
								sendMsg(301, response);
							}
						});
					} catch (JSONException e)
					{

					}
				}
			} else
			{
				JSONObject object = new JSONObject();
				try
				{
					object.put("MOBILE", phoneNumber);
					object.put("VAID", vercodeId);
					object.put("VANO", Util.trim(vercodeView.getVercode()));
					if (Util.isEmpty(Parameters.userInfo.getUserId()))
					{
						object.put("CSTNO",
								Util.trim(phoneNumber).substring(1));
					} else
					{
						object.put("CSTNO", Parameters.userInfo.getUserId());
					}

					if ("".equals(Parameters.userInfo.getTrdSysid()))
					{
						if (citicAgreed)
						{
							object.put("OPENLOGIN", "0");
						} else
						{
							object.put("OPENLOGIN", "1");
						}
					} else
					{
						object.put("OPENLOGIN", "1");
					}

					ProgressDialogCreater.showProgressDialog(this);
					ThreadUtil.run(new Runnable()
					{
						public void run()
						{
							ResponseInfo response = new ResponseInfo();
							try
							{
								JSONObject jsonResp = FrameworkManager.requestBL(
										object, "PECPCGMB");
								LoggerUtil.debug("--修改手机号 --requestData--- -      "
										+ object + "\r\n\r\n");
								LoggerUtil.debug("- 修改手机号--response- -      "
										+ jsonResp + "\r\n\r\n");
								response = FrameworkManager.getResponseInfo(jsonResp);
								if (response.isSuccsess())
								{
									handler.sendEmptyMessage(100);
									return;
								}
							} catch (Exception e)
							{
								LoggerUtil.debug("     找回密码    checkPhoneNumber  异常处理     "
										+ e);
							}
							sendMsg(101, response);
						}
					});
				} catch (JSONException e1)
				{
					LoggerUtil.debug(" 修改 ， " + e1);
				}
			}
		} else if (v.getId() == R.id.iv_yesorno)
		{
			// Each tap flips the flag and swaps the checkbox image to match.
			if (userAgreed)
			{
				agreeCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				userAgreed = false;
			} else
			{
				agreeCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				userAgreed = true;
			}
		} else if (v.getId() == R.id.iv_citic_yesorno)
		{
			if (citicAgreed)
			{
				citicCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
				citicAgreed = false;
			} else
			{
				citicCheckbox
						.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
				citicAgreed = true;
			}
		} else if (v.getId() == R.id.user_deal)
		{
			// Opens the registration agreement page in the web view, passing
			// {"data":{"CSTNO":userId}} as the param string.
			Intent intent = new Intent(this, CBWebviewActivity.class);
			JSONObject dataJson = new JSONObject();
			JSONObject json = new JSONObject();
			try
			{
				dataJson.put("CSTNO", Parameters.userInfo.getUserId());
				json.put("data", dataJson);
				intent.putExtra("agreement", true);
				intent.putExtra("Category", "ReplenishPhoneNumber");
				intent.putExtra("url", CBConstant.URL_BASE
						+ "/html/Register.html");
				intent.putExtra("title", getString(R.string.cyberpay_user_protocol));
				intent.putExtra("param", json.toString());
				startActivity(intent);
			} catch (JSONException e)
			{

			}
		} else if (v.getId() == R.id.btn_cancel)
		{
			// Leaving needs confirmation; on confirm an empty logout request runs on a worker
			// thread and answers with 200 or 201.
			DialogCreater.showDialogForWranWithImg(ReplenishPhoneNumber.this,"取消验证手机号过程将不能登录异度支付，是否重新登录？",
					new OnClickListener()
			{
				public void onClick(View v)
				{					
					ProgressDialogCreater.showProgressDialog(ReplenishPhoneNumber.this);
					ThreadUtil.run(new Runnable()
					{
						public void run()
						{
							ResponseInfo response = new ResponseInfo();
							JSONObject request = new JSONObject();
							LoggerUtil.debug("用户登出接口请求:"+request);
							JSONObject responseobj = FrameworkManager.request(request,
									"logout");
							LoggerUtil.debug("用户登出接口响应:"+responseobj);
							response = FrameworkManager
									.getResponseInfo(responseobj);
							if (response.isSuccsess())
								handler.sendEmptyMessage(200);
							else
								sendMsg(201, response);
						}
					});
				}
			});			
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cyberpay_replenish_phonenumber);
		// Registered so that clearActivityContainer after logout finishes this screen as well.
		Parameters.ActivityContainer.add(this);
		initUI();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			// Back shows the same logout prompt as the cancel button and returns true, so the key
			// never closes the activity by itself.
			case KeyEvent.KEYCODE_BACK:
				DialogCreater.showDialogForWranWithImg(ReplenishPhoneNumber.this,"取消验证手机号过程将不能登录异度支付，是否重新登录？",
						new OnClickListener()
				{
					public void onClick(View v)
					{					
						ProgressDialogCreater.showProgressDialog(ReplenishPhoneNumber.this);
						ThreadUtil.run(new Runnable()
						{
							public void run()
							{
								ResponseInfo response = new ResponseInfo();
								JSONObject request = new JSONObject();
								LoggerUtil.debug("用户登出接口请求:"+request);
								JSONObject responseobj = FrameworkManager.request(request,
										"logout");
								LoggerUtil.debug("用户登出接口响应:"+responseobj);
								response = FrameworkManager
										.getResponseInfo(responseobj);
								if (response.isSuccsess())
									handler.sendEmptyMessage(200);
								else
									sendMsg(201, response);
							}
						});
					}
				});
				return true;

			default:
				return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// Puts the agreement back to checked on every resume, such as returning from the agreement
		// page; citicAgreed keeps its state.
		userAgreed = true;
		if (userAgreed)
		{
			agreeCheckbox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_checked);
		} else
		{
			agreeCheckbox
					.setImageResource(R.drawable.cyberpay_blue_checkbox_unchecked);
		}
	}
}
