/*
 * Holds the plugin's process-wide state as mutable static fields: the logged-in user, the bank
 * cards picked for the current payment, the current order and QR code identifiers, the result
 * listener and the list of open activities. No field is final or volatile and nothing is
 * synchronized. Any class may read or reassign a field at any time, and a value stays until
 * something overwrites it or the process ends. Some defaults echo constants in UniqueKey: timeout
 * holds the string "3" while APP_TIMEOUT_DEFAULT is the int 3, and CurrentPayType starts at 0, the
 * value of PAYORDER.
 */
package com.lanvelix.cyberpay.assist.common;

import android.content.Intent;

import com.lanvelix.cyberpay.assist.main.CyberPayListener;
import com.lanvelix.cyberpay.assist.model.BankInfo;
import com.lanvelix.cyberpay.assist.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The lists are raw types, so elements come out as Object and need casts. orderResource reads a
 * compile-time constant string that Java inlines, so loading this class does not initialize
 * UniqueKey.
 */
public class Parameters {
	// 用户信息相关信息
	public static String USER_TYPE;
	// 本行账户是否记住用户名标志
	public static boolean lanvelix_rememberUserName_flag = false;
	//移动手机号码
	public static String phoneNumber;
	// 手机银行是否记住卡号标志
	public static boolean mobile_rememberUserName_flag = false;
	// 个人网银是否记住用户名标志
	public static boolean personal_rememberUserName_flag = false;
	//屏幕宽度
	public static int SCREEN_WIDTH = 0;
	//屏幕高度
	public static int SCREEN_HEIGHT = 0;
	// 上次点击返回键的时间，精确到毫秒
	public static long appExitTime = 0;
	// app目前是在前台还是后台
	public static boolean appOnForeground = true;
	// 轮询超时时间
	public static String timeout = "3";
	// 当前登录的用户信息
	public static UserInfo userInfo = new UserInfo();
	// 当前采用的本行银行卡，用户支付的银行卡，不包括小额支付
	public static BankInfo CurrentBankInfo = null;
	// 当前采用的个人网银银行卡
	public static BankInfo CurrentPersonalBankInfo = null;
	// 用户常用本行银行卡列表
	public static List UserCommonBanks = new ArrayList();
	// 用户常用个人银行卡列表
	public static List PersonalBankCommonBanks = new ArrayList();
	// 从服务端获取的支持的银行卡列表
	public static List SupportBankLists = new ArrayList();
	// 当前交易的订单号
	public static String CurrentOrderNo = "";
	//当前二维码的订单商户号
	public static String CurrentOrderMerID = "";
	//CyberPay 插件对外接口定义
	public static CyberPayListener mCyberPayListener = null;
	// 当前cyberpay支付的结果
	public static String payResponse = null;
	// 当前交易的二维码ID
	public static String CurrentQrCodeID = "";
	// 当前交易的短信验证码ID
	public static String CurrentSmsValidID = "";
	//当前二维码的交易类型
	public static int CurrentPayType = 0;
	//当前用户的常用卡列表大小
	public static int currentUserCommCardSize = 0;
	//当前转账交易的备注
	public static String CurrentNote = "转账";
	//当前网银支付错误次数记录
	public static int CurrentFalseCount = 0;
	//跳转到下一页面的Intent
	public static Intent tonextIntent = null;
	//scroll全局参数
	public static boolean isScoll = false;
	
	//APP启动后所有activity的容器ArrayList，用于退出程序的所有activity的关闭
	public static ArrayList ActivityContainer = new ArrayList();
	// 判断是否同意跳过业务规定，默认跳过
	public static boolean AGREE_USER_PROTOCOL = true;
	// 待注册:关联小额支付
	public static boolean AGREE_USER_REGISTART = true;
	// 无卡签约后询问用户是否添加常用卡
	public static boolean isAddCommonCards = true;
	// 引导用户开通小额支付后询问用户是否开通
	public static boolean isOpenSmallPay = false;
	// 订单来源
	public static String orderResource = UniqueKey.RESOURCE_MYSELF;
	// 是否重新请求服务端获取外部参数
	public static boolean REQUEST_SYS_PARAMETERS = false;
	
	//js传过来的扫码参数
	public static String jsPayContent = "";
}
