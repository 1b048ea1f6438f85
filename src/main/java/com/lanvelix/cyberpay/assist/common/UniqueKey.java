/*
 * Gathers the plugin's fixed values: interface codes sent to the server, response and status codes
 * compared with its replies, int message and request numbers, and keys and texts for storage and
 * display. Nearly every code is a String, so matches need equals, and leading zeros count: "01" is
 * not "1". One literal often recurs with unrelated meanings, e.g. "01" as a bank type, a card
 * type, a pay result and an order status, so a value means something only within its own field.
 * Class initialization calls android.text.Html.fromHtml, so loading the class needs the Android
 * framework.
 */
package com.lanvelix.cyberpay.assist.common;

import android.text.Html;

import java.math.BigDecimal;

/**
 * All members are static final, so the String and int constants are inlined into callers at
 * compile time; changing a value here requires recompiling the code that uses it.
 */
public class UniqueKey {
	// 最大可添加常用卡数量
	public static final int COMMONCARDSOVER = 10;
	// 字体大小
	public static final int FONT_SIZE = 50;
	// 银行名称及标识
	public static final String CITIC_BANK_NAME = "示例银行";
	/**
	 * These three names reappear as prefixes of the SMS timing keys further down, one key per
	 * account kind.
	 */
	public static final String LANVELIX = "lanvelix";
	public static final String MOBILEBANK = "mobilebank";
	public static final String PERSONALBANK = "personalbank";
	public static final String CITIC_BANK_CODE = "302100011000";// 银行机构号
	public static final String CITIC_BANK_APP = "com.ecitic.bank.mobile";
	// 手机银行APP下载地址
	public static final String CITIC_BANK_APP_PATH = "http://wap.bank.example/MobileBankCS/AndroidApp/MobileBank.apk";
	/**
	 * Equals the last path segment of CITIC_BANK_APP_PATH, so renaming the download file means
	 * changing both.
	 */
	public static final String CITIC_BANK_APP_NAME = "MobileBank.apk";

	public static final String CITIC_SMSCENTER_PHONENUMBER = "95500000";// 手机银行短信中心号码

	// 银行类型
	public static final String BANKTYPE_LANVELIX = "01";
	public static final String BANKTYPE_OTHERBANK = "02";
	public static final String BANKTYPE_NOCHINABANK = "03";
	// 获取短信验证码的时间差,防止两次获取短信间隔太短的限制
	public static final long getSMSSpliteTime = 1000 * 60;
	// 以下是短信验证码倒计时的记录常量，存放在shared中，判断是否超时
	public static final String CITIC_SMS_TIME = "lanvelix_sms_time";
	/**
	 * Each key pairs with one account kind named above. The minimum gap between two SMS requests,
	 * getSMSSpliteTime, is 1000 * 60 = 60,000 ms, i.e. one minute, held as a long in milliseconds.
	 */
	public static final String MOBILE_MSM_TIME = "mobilebank_msm_time";
	public static final String PERSONAL_MSM_TIME = "personalbank_msm_time";
	// 登录方式选择提示
	public static final String LOG_WAY = "请选择登录方式";
	// 各个登录方式开关
	public static final String LOGIN_CLOSED = "";
	/**
	 * The two open values "00" and "01" are distinct strings, so a switch must be tested with
	 * equals against each one.
	 */
	public static final String LOGIN_OPENED_OTHER = "00";
	public static final String LOGIN_OPENED_CYBER = "01";
	// 显示登录验证码标志
	public static final String SHOW_LOGIN_CHECKCODEFLAG = "1";
	public static final String LOGIN_SHOW_PAGE = "Login_show_page";
	// 登录接口号
	public static final String LOGIN_PORT = "UUILOGON";

	public static final String SP_KEY_MAIN_THEME = "theme";
	public static final String SP_MAIN_THEME_CIRCLE = "circle";
	public static final String SP_MAIN_THEME_NINE = "nine";
	public static final String SP_KEEP_LINE_TIME = "keeptime";
	

	// 登录名类型
	public static final String USER_NAME = "用户名";
	public static final String CARD_NUMBER = "卡号";
	public static final String IDENTITY_CARD = "身份证";

	// 支持的常用功能
	public static final String REQUEST_QUERY_BANK_CARD = "PECPQRCI"; // 查询支持的卡列表
	/**
	 * Every code in this block is an eight-character string. The trailing note is its only
	 * description, so keep code and note in step when editing.
	 */
	public static final String REQUEST_QUERY_COMMON_CARD_LIST = "PECPQRCA"; // 查询所有常用卡
	public static final String REQUEST_GET_MOBILE_VERCODE = "PECPGDYN"; // 获取手机验证码
	public static final String REQUEST_GET_EMAIL_VERCODE = "PECPGEMD"; // 获取邮箱验证码
	public static final String REQUEST_VERIFY_VERCODE = "PESMDMCK"; // 验证手机验证码/邮箱验证码
	public static final String REQUEST_OPEN_MOBILE_LOGIN = "PECPOPMB"; // 开通手机登陆
	public static final String REQUEST_OPEN_EMAIL_LOGIN = "PECPOPEM"; // 开通邮箱登陆
	public static final String REQUEST_UPDATE_MOBILE = "PECPCGMB"; // 修改手机号
	public static final String REQUEST_UPDATE_EMAIL = "PECPCGEM"; // 修改邮箱
	public static final String REQUEST_ADD_COMMON_CARD = "PECPADSC"; // 添加常用卡
	public static final String REQUEST_UPDATE_COMMON_CARD_AMIT_LIMIT = "PECPMLMT"; // 修改常用卡限额
	public static final String REQUEST_CLOSE_PENNY = "PECPOCPF"; // 关闭小额支付功能
	public static final String REQUEST_DELETE_COMMON_CARD = "PECPDECA"; // 删除常用卡
	public static final String REQUEST_UPDATE_NICKNAME = "UUUSRMOD"; // 修改昵称
	public static final String REQUEST_UPDATE_PASSWORD = "UUPWDMOD"; // 修改登录密码
	public static final String REQUEST_ADD_QRCODE = "PECPUPIN"; // 新增退款二维码
	public static final String REQUEST_DELETE_QRCODE = "PECPDELI"; // 删除退款二维码
	public static final String REQUEST_QUERY_QRCODE_LIST = "PECPLIQY"; // 查询退款二维码列表
	public static final String REQUEST_QUERY_QRCODE_RCV_LIST = "PECPJNLQ"; // 查询收款二维码明细
	public static final String REQUEST_QUERY_SIGN_BANK_CARD = "PEACYDAQ"; // 查询所有已签约常用卡列表的接口号
	public static final String REQUEST_GET_USERINFO = "UUUSRQRY"; // 根据登录方式获取用户信息
	// 支付及系统接口号
	public static final String INTERFACE_CTOC_LASTPAY = "PECPCTCT";
	public static final String INTERFACE_GET_USERLASTCARDINFO = "PECPTRAC";
	public static final String INTERFACE_PAY_LASTPAY = "PECPOPAY";
	/**
	 * Despite its name, this holds an eight-letter interface code like its neighbours, not an
	 * address.
	 */
	public static final String INTERFACE_POLLING_URL = "PECPCOTQ";
	public static final String INTERFACE_QUERY_CTOC_SURRPORTBANKS = "PECPPBQU";
	public static final String INTERFACE_QUERY_PAY_SURRPORTBANKS = "PECPQRBK";
	public static final String INTERFACE_SYSTEM_GETSYSTEMSETTING = "PECPSYSQ";
	public static final String INTERFACE_SYSTEM_QUERYORDERINFO = "PECPCODQ";
	public static final String INTERFACE_SYSTEM_QUERYQRCODEORDERINFO = "PECPRQRY";
	// 支持的二维码类型
	public static final String QRCODE_TYPE_POSPAY = "pos";
	public static final String QRCODE_TYPE_C2CPAY = "ctoc";
	public static final String QRCODE_TYPE_TAIX = "taix";
	// 手机银行二维码内容
	public static final String QRCODE_CONTENT_BUS_URL = "menu?bid=%s";
	/**
	 * Ends with the parameter name and an equals sign, so the data value is appended straight
	 * after it to form the QR content string.
	 */
	public static final String QRCODE_CONTENT_URL = "https://wap.bank.example/MobileBankCS/qr/?data=";
	public static final String KEY_SERVER = "KEY_SERVER";
	public static final String LOGIN_TYPE_CITIC = "";
	public static final String LOGIN_TYPE_NET = "9999";
	public static final String LOGIN_TYPE_BANK = "9998";
	// 支付类型
	public static final String PAY_ORDER_PAYTYPE_1 = "0001";
	/**
	 * Pay types are four-character strings, while the auth types below are two-character strings,
	 * so the two groups never compare equal.
	 */
	public static final String PAY_ORDER_PAYTYPE_2 = "0002";
	public static final String PAY_ORDER_PAYTYPE_3 = "0003";
	public static final String PAY_ORDER_PAYTYPE_4 = "0004";
	// 支付认证类型
	public static final String PAY_ORDER_AUTHTYPE_1 = "01";
	public static final String PAY_ORDER_AUTHTYPE_2 = "02";
	public static final String PAY_ORDER_AUTHTYPE_3 = "03";
	public static final String PAY_ORDER_AUTHTYPE_4 = "04";
	public static final String PAY_ORDER_AUTHTYPE_5 = "05";
	public static final String PAY_ORDER_CURRENCY = "156";
	public static final String TOTALLMTAMT = "20000";
	/**
	 * Limits are strings, not numbers: the single limit 10000 is half the total limit 20000. Any
	 * comparison with an amount needs them parsed first, e.g. into BigDecimal.
	 */
	public static final String SINGLELMTAMT = "10000";
	public static final String BUSS_WYSK = "md001";
	public static final String BUSS_TYSH = "md002";
	public static final String BUSS_WDYD = "md003";
	public static final String BUSS_SYS = "md004";
	public static final String PAY_DEVICE_INFO = "1234567890";
	public static final String PAY_CHANNEL_MOBILE = "08";
	// 当前支付结果错误的类型
	public static final String CYBERPAYFALSE = "3";

	public static final String MERNAME = "test";
	public static final String MERMCC = "5321";

	public static final String CHECK_OLD_CARD = "CPCKLCNO";
	public final static String BUSINESS_TYPE_PAY = "00";// 支付标识

	// 渠道号
	public final static String CHANNEL_00 = "00";
	public final static String CHANNEL_01 = "01";
	public final static String CHANNEL_02 = "02";

	public static final String CYBERPAY_PLUGIN_VERSION = "CJ1.0.0";// 版本号

	public static final int PAYORDER = 0;
	/**
	 * Order kinds run from 0 to 3 without gaps. Parameters.CurrentPayType starts at 0, which
	 * equals PAYORDER.
	 */
	public static final int AAORDER = 1;
	public static final int POSORDER = 2;
	public static final int TAXIORDER = 3;
	public static final int DEFAULT_PAGE_SIZE = 10;

	// 卡类型
	public static final String CARD_TYPE_UNKNOWN = "04";

	// 卡类型
	public static final String CARD_TYPE_DEBIT = "01";
	public static final String CARD_TYPE_CREDIT = "02";
	public static final String CARD_TYPE_BANKBOOK = "03";

	// 注册过程中验证码时效
	public static final String ISVALIDED = "0"; // 验证码有效
	/**
	 * Here "0" means valid and "1" means expired, the reverse of the switch codes below, where "1"
	 * means open.
	 */
	public static final String NOTVALIDED = "1"; // 验证码失效

	// 注册过程中是否支持银联刷卡
	public static final String OPENEDVISAUP = "1"; // 支持银联刷卡
	public static final String NOOPENVISAUP = "0"; // 不支持银联刷卡
	public static final String NOSUPPORTCARD = "2"; // 不支持的卡种

	// 小额支付及常用卡开关
	public static final String XEZF_OPENED = "1"; // 开通小额支付
	public static final String XEZF_CLOSEDED = "0";// 关闭小额支付
	public static final String COMMONCARD_OPENED = "1"; // 常用卡开通
	public static final String COMMONCARD_CLOSEDED = "0";// 常用卡关闭

	// 系统参数类型
	public static final String SYSTEMPARAMETERS_NOCARD = "1"; // 需要输入银行卡
	public static final String SYSTEMPARAMETERS_CARD = "0"; // 不需要输入银行卡

	// 持卡人登陆类型
	public static final String ISCURRENTUSERSIGN = "1";// 当前用户
	public static final String ISOTHERUSERSIGN = "2"; // 其他已登录用户
	public static final String NOUSERSIGN = "3";// 无已登录用户

	// 服务端响应码
	public static final String RESPONSE_OK = "AAAAAAA"; // 请求返回成功
	public static final String RESPONSE_SESSION_TIMEOUT = "CPFO010"; // session超时
	/**
	 * The code and the message on the next line form a pair for the empty-reply case. The code has
	 * seven characters, like the other response codes.
	 */
	public static final String RESPONSE_NULL_DATA_CODE = "FFFFFFF"; // 获取返回结果为空专用
	public static final String RESPONSE_NULL_DATA_MSG = "网络超时。若动账类交易，请查询余额或明细确认交易是否成功"; // 获取返回结果为空专用
	public static final String RESPONSE_CHANGE_PWD_ERROR = "UU04001"; // 修改密码出错
	public static final String RESPONSE_CARD_BINDED = "CPAD003"; // 卡已绑定

	// 小额支付提示
	public static final String PAY_SMALL = "当前支付示例银行卡已开通了小额支付！<br/>付款金额≤200元/日无需输入银行卡信息。 <br/>点击“<font color='#FE7609'>确认支付</font>”,完成本次支付。";
	public static final String PAY_SMALLPAY_VALIDMONEY = "≤200元/日";
	/**
	 * Built from the double 200.0, which is exact in binary, so the value is exactly 200 with
	 * scale 0. Compare amounts with compareTo, because equals also compares scale: new
	 * BigDecimal("200.00") would not be equal to it.
	 */
	public static final BigDecimal PAY_SMALLPAY_MAX = new BigDecimal(200.0);

	/**
	 * Read as a java.text.DecimalFormat pattern, it gives at least one integer digit and exactly
	 * two fraction digits, e.g. 5 becomes "5.00" and 0.5 becomes "0.50".
	 */
	public static final String FORMAT_MONEY = "0.00";

	// 电子签名成功
	public static final String USERAGREEMENT = "UUSGNSTA";// 电子签名成功

	// 支付消息码
	public final static int PAY_MSG_SEND_PAY_START = 1000; // 执行支付任务
	/**
	 * Holds 1001, the same number as INTENT_REQUEST_GETUSERBANK at the end of this class, so the
	 * two must not be handled in the same dispatch.
	 */
	public final static int PAY_MSG_SEND_PAYRESULT_OK = 1001; // 付款发送成功
	public final static int PAY_MSG_GET_PAYRESULT_OK = 1002; // 获取请求结果成功
	public final static int PAY_MSG_GET_PAYRESULT_ERROR = 1003; // 获取请求结果失败

	// 短信验证码获取消息
	public static final int GET_SMS_VALID_OVER = 99998;
	public static final int GET_SMS_VALID_SUCCESS = 99999;

	public static final String PAYRESULT_SUCCESS = "01"; // 通知结果上送成功码值
	public static final String PAYRESULT_FALSE = "02";// 通知结果上送失败码值
	public static final String PAYRESULT_CANCEL = "03";// 通知结果上送取消状态
	/**
	 * Result codes 01 to 03 reuse the strings of the order statuses below with other meanings:
	 * "02" is failure here but success as an order status.
	 */
	public static final String PAYRESULT_NOINSTALLSOFT = "04";// 未安装获取信息失败

	// 订单状态
	public static final String ORDERSTATUS_PREDE = "00";// 预支付
	public static final String ORDERSTATUS_HANDLING = "01";// 处理中
	public static final String ORDERSTATUS_PAYSUCCESS = "02";// 交易成功
	public static final String ORDERSTATUS_PAYFALSE = "03";// 交易失败
	public static final String ORDERSTATUS_UNKNOWN = "04";// 未知

	// 服务动作
	public static final String ACTION_SERVICE_DOWNLOAD_DOING = "ACTION_SERVICE_DOWNLOAD_DOING";
	public static final String ACTION_SERVICE_DOWNLOAD_DONE = "ACTION_SERVICE_DOWNLOAD_DONE";
	public static final String ACTION_SERVICE_DOWNLOAD_ERROR = "ACTION_SERVICE_DOWNLOAD_ERROR";
	public static final String ACTION_SERVICE_GET_MOBILE = "ACTION_SERVICE_GET_MOBILE";
	public static final String ACTION_SERVICE_PAY = "ACTION_SERVICE_PAY";

	// 默认轮询超时时间
	public static final int APP_TIMEOUT_DEFAULT = 3;
	// 键盘是否随机排列
	public static final boolean KEYBOARD_RANDOM = false;

	// 用户角色
	public static final String USER_ROLE_COMMON = "001";
	public static final String USER_ROLE_TAXI = "002";

	// 输入非法提示
	public static final CharSequence INPUT_NONULL = Html.fromHtml("<font color=#808183>输入非法</font>");

	// 订单来源
	public static final String RESOURCE_MYSELF = "myself";
	public static final String RESOURCE_OTHERCLIENT = "otherclient";
	public static final String INTENT_EXTRO_REQUEST_OBJECT = "request";
	public static final String INTENT_KEY_JS_PAY = "js_pay_response";
	public static final String CARD_RISKLEVEL_COMMON = "01";

	/**
	 * Login-type codes are not consecutive. User name, identity card and card number take 02 to
	 * 04; mail, phone, nickname and user id take 10 to 13.
	 */
	public static final String PHONE_LOG = "11";
	public static final String MAIL_LOG = "10";
	public static final String USERNAME_LOG = "02";
	public static final String CARDNUMBER_LOG = "04";
	public static final String DENTITY_CARD_LOG = "03";
	public static final String USERID_LOG = "13";
	public static final String NICKNAME_LOG = "12";

	// 获取用户银行卡的请求码
	public static final int INTENT_REQUEST_GETUSERBANK  = 1001;
}
