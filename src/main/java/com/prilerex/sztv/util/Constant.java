/*
 * Holds public static fields that other classes read and write directly, plus storage paths built
 * once when the class loads. killApp closes only the activities currently held in activityList,
 * then ends the process, which resets all of these values for the next start.
 */
package com.prilerex.sztv.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;

import com.prilerex.sztv.personal.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Server addresses, local folders and the app-wide state (login, device, settings) that
 * MyApplication loads from the preferences at start.
 */
public class Constant {

	// 服务器地址
	public static final String IP = "http://sztv.example/";
	/**
	 * Each *_URL ends in api.php for requests, while the matching IP or *_IP is the bare site
	 * root.
	 */
	public static final String URL = "http://news.sztv.example/api.php";
	public static final String ELECTRICITY_NEWS_URL = "http://elec.sztv.example/api.php";
	public static final String ELECTRICITY_NEWS_IP = "http://elec.sztv.example/";
	public static final String WARTER_NEWS_URL = "http://water.sztv.example/api.php";
	public static final String WARTER_NEWS_IP = "http://water.sztv.example/";
	public static final String WARTER_SEARCH_URL = "http://water.sztv.example/search";
	public static final String sztvURL = "http://sztv.example/sztv/";

	// 本地目录
	private static final String ROOT_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/sztv/";
	/**
	 * ROOT_DIR is read when the class loads, so these paths stay fixed for the life of the
	 * process.
	 */
	public static final String DOWNLOAD_DIR = ROOT_DIR + "download";
	public static final String AUDIO_DIR = ROOT_DIR + "audio";
	public static final String IMAGE_CACHE_DIR = ROOT_DIR + "imagecache";

	// 用户信息
	public static int userId = 0;
	public static int loginType = -1;
	public static String userName = "";
	public static String password = "";
	public static String userPhoneNum = "";
	public static UserInfo userInfo;

	// 微博绑定，下标1新浪、2腾讯、3人人
	public static String sinaToken = "";
	public static String sinaTokenSecret = "";
	public static String sinaUserId = "";
	public static String sinaUserName = "";
	public static String qqToken = "";
	public static String renrenToken = "";
	/**
	 * Four slots let indices 1 to 3 be used directly, leaving index 0 unassigned.
	 */
	public static boolean[] boundWeibo = new boolean[4];

	// 新闻设置：正文字号下标及对应的样式后缀
	public static int NEWS_CONTENT_FONT_SIZE = 1;
	public static final String[] FONT_SIZE = { "0", "1", "2", "3", "4" };
	public static int NEWS_LIST_SORT_ORDER = 3;
	public static int NEWS_LIST_SORT_ORDER_POSITION = 0;

	// 电力、水务户号
	public static String ELECTRICITY_USERID = "";
	public static String ELECTRICITY_PRIVATEUSERID = "";
	public static String WATER_USERID = "";
	public static String WATER_PRIVATEUSERID = "";

	// 设备信息
	public static String deviceId = "";
	public static String deviceModel = "";
	public static String osVersion = "";
	public static String appVersion = "";

	// 当前位置，未定位时为null
	public static Double lat = null;
	/**
	 * Unboxing lat or lng into a double before a fix throws NullPointerException, so check for
	 * null first.
	 */
	public static Double lng = null;

	// 百度推送绑定结果
	public static String baidu_appid = "";
	public static String baidu_channelid = "";
	public static String baidu_userid = "";

	// 打车：等待接单和联系司机的秒数
	public static boolean ORDERCANCLEOK = false;
	/**
	 * 5 * 60 gives 300 seconds.
	 */
	public static int WAITLIMITTIME = 5 * 60;
	public static int CONNECTOUTTIME = 60;

	public static boolean isHasAction = true;
	public static boolean isStartWxPay = false;
	public static boolean networkConnection = false;
	public static String unReadNum = "";

	public static List<Activity> activityList = new ArrayList<Activity>();
	/**
	 * roadMap keeps strong references to its bitmaps, so each stays in memory until its key is
	 * removed.
	 */
	public static Map<String, Bitmap> roadMap = new HashMap<String, Bitmap>();

	/**
	 * 退出程序：关闭已记录的界面并结束进程
	 */
	public static void killApp() {
		// Iterates over a copy, so activities that remove themselves from activityList while
		// finishing cause no ConcurrentModificationException.
		for (Activity activity : new ArrayList<Activity>(activityList)) {
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
		// Nothing after this call runs, because the process ends here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 网络请求结果及提示文字
	 */
	public enum NetworkFeedback {
		/**
		 * Each constant carries the text shown to the user, read through getValue.
		 */
		SUCCESS("获取数据成功"),
		NETWORK_FAILED("网络异常，请检查您的网络，稍后重试！"),
		DATA_ERROR("数据加载失败，请稍后再试"),
		NO_DATA("暂无数据"),
		NO_MORE_DATA("没有更多数据了");

		private final String value;

		NetworkFeedback(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}
}
