package com.prilerex.sztv.busticket.data;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示车票的实体类
 */
public class BusTicketEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String TAG = "tickets";
	
	/**
	 * Stays "0" until a reply sets it.
	 */
	private String childCount="0";//儿童人数

	/**
	 * 获取儿童数量
	 * @return String 儿童数量
	 */
	public String getChildCount() {
		return childCount;
	}

	/**
	 * 设置儿童数量
	 * @param childCount
	 */
	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}
	private String baoxianPrice;  //保单总金额
	
	private String ticketNumber;  //票号
	
	private String ticketPassword; //(取票码)取票密码

	private String number;  //购票订单号

	/**
	 * 获取购票订单号
	 * @return String 购票订单号
	 */
	public String getNumber() {
		return number;
	}

	/**
	 * 设置购票订单号
	 * @param number 购票订单号
	 */
	public void setNumber(String number) {
		this.number = number;
	}

	private String fromStation;  //上车站点编号
	
	private String startStation;  //上车路线编号
	
	private String busNumber;  //班次编号
	
	private String day; //乘车日期
	
	private String toStation; //下车站点编号
	
	private String time;  //乘车时间
	
	private String seatNumber; //座位号
	
	private String price; //票面单价

	private String totalPrice; //总价格
	
	private int ticketCount;  //购票数量
	
	private String doorNumber; //检票口
	
	private String errorMessage;  //错误消息
	
	private TicketStatus status;
	
	private String routeNumber;  //客运公司客票代码
	
	private String idNumber; //购票人身份证号
	
	private String phoneNumber; //购票人手机号
	
	private String userName;  //购票人姓名
	
	private String insurance_success;   //是否支付成功1为支付成功,0为未支付成功
	
	private Calendar submitTime;

	/**
	 * Defaults to "0" (no insurance) until a reply sets it from "insurance".
	 */
	private String isinsurance="0";           //是否已经购买保险,1有,0没有(默认没有)

	private String policyno;                 //保险保单回执号，如果购买了用作退保凭证

	/**
	 * 获取保险回执单号
	 * @return String 保险回执单号
	 */
	public String getPolicyno() {
		return policyno;
	}

	/**
	 * 获取是否支付成功
	 * @return String 支付结果
	 */
	public String getInsurance_success() {
		return insurance_success;
	}

	/**
	 * 设置保险是否支付成功
	 * @param insurance_success 保险是否支付成功
	 */
	public void setInsurance_success(String insurance_success) {
		this.insurance_success = insurance_success;
	}

	/**
	 * 设置保险回执单号
	 * @param policyno 保险回执单号
	 */
	public void setPolicyno(String policyno) {
		this.policyno = policyno;
	}

	/**
	 *  是否已经购买保险
	 * @return String 是否已经购买保险
	 */
	public String getIsinsurance() {
		return isinsurance;
	}
	private double actionPrice;           	//购买保险成功后，车票折后价格

	/**
	 * 获取购票折后实际价格
	 * @return double 购票后价格
	 */
	public double getActionPrice() {
		return actionPrice;
	}

	/**
	 * 设置购票实际折后价格
	 * @param actionPrice 设置价格
	 */
	public void setActionPrice(double actionPrice) {
		this.actionPrice = actionPrice;
	}

	/**
	 * 设置购票是否购买了保险
	 * @param isinsurance 是否购买了保险
	 */
	public void setIsinsurance(String isinsurance) {
		this.isinsurance = isinsurance;
	}

	/**
	 * 表示是否选中
	 */
	private boolean isSelected;  

	/**
	 * 获取保单总金额
	 * @return String 保单总金额
	 */
	public String getBaoxianPrice() {
		return baoxianPrice;
	}

	/**
	 * 设置保单总金额
	 * @param baoxianPrice 保单总金额
	 */
	public void setBaoxianPrice(String baoxianPrice) {
		this.baoxianPrice = baoxianPrice;
	}

	/**
	 * 获取交易单号
	 * @return String 交易单号
	 */
	public String getTransactionNumber() {
		return transactionNumber;
	}

	/**
	 * 设置交易单号
	 * @param transactionNumber 交易单号
	 */
	public void setTransactionNumber(String transactionNumber) {
		this.transactionNumber = transactionNumber;
	}

	private String transactionNumber;  //交易单号


	/**
	 * 获取是否被选中
	 * @return boolean 是否被选中
	 */
	public boolean isSelected() {
		return isSelected;
	}
	/**
	 * 设置是否被选中
	 * @param isSelected 是否被选中
	 */
	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	/**
	 * 获取票号
	 * @return String 票号
	 */
	public String getTicketNumber() {
		return ticketNumber;
	}
	/**
	 * 设置票号
	 * @param ticketNumber 票号
	 */
	public void setTicketNumber(String ticketNumber) {
		this.ticketNumber = ticketNumber;
	}
	/**
	 * 获取取票码
	 * @return String 取票码
	 */
	public String getTicketPassword() {
		return ticketPassword;
	}
	/**
	 * 设置取票码
	 * @param ticketPassword 取票码
	 */
	public void setTicketPassword(String ticketPassword) {
		this.ticketPassword = ticketPassword;
	}
	/**
	 * 获取上车站点编号
	 * @return String 上车站点编号
	 */
	public String getFromStation() {
		return fromStation;
	}
	/**
	 * 设置上车站点编号
	 * @param fromStation 上车站点编号
	 */
	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
	}
	/**
	 * 获取上车路线编号
	 * @return String 上车路线编号
	 */
	public String getStartStation() {
		return startStation;
	}
	/**
	 * 设置上车路线编号
	 * @param startStation 上车路线编号
	 */
	public void setStartStation(String startStation) {
		this.startStation = startStation;
	}
	/**
	 * 获取班次编号
	 * @return String　班次编号
	 */
	public String getBusNumber() {
		return busNumber;
	}
	/**
	 * 设置班次编号
	 * @param busNumber 班次编号
	 */
	public void setBusNumber(String busNumber) {
		this.busNumber = busNumber;
	}
	/**
	 * 获取乘车日期
	 * @return String 乘车日期
	 */
	public String getDay() {
		return day;
	}
	/**
	 * 设置乘车日期
	 * @param date 乘车日期
	 */
	public void setDay(String date) {
		this.day = date;
	}
	/**
	 * 获取下车站点编号
	 * @return String 下车站点编号
	 */
	public String getToStation() {
		return toStation;
	}
	/**
	 * 设置下车站点编号
	 * @param toStation 下车站点编号
	 */
	public void setToStation(String toStation) {
		this.toStation = toStation;
	}
	/**
	 * 获取乘车时间
	 * @return String 乘车时间
	 */
	public String getTime() {
		return time;
	}
	/**
	 * 设置乘车时间
	 * @param time 乘车时间
	 */
	public void setTime(String time) {
		this.time = time;
	}
	/**
	 * 获取座位号
	 * @return String 座位号
	 */
	public String getSeatNumber() {
		return seatNumber;
	}
	/**
	 * 设置座位号
	 * @param seatNumber 座位号
	 */
	public void setSeatNumber(String seatNumber) {
		this.seatNumber = seatNumber;
	}
	/**
	 * 获取车票单价
	 * @return String 车票单价
	 */
	public String getPrice() {
		return price;
	}
	/**
	 * 设置车票单价
	 * @param price 车票单价
	 */
	public void setPrice(String price) {
		this.price = price;
	}
	/**
	 * 获取检票口
	 * @return String 检票口
	 */
	public String getDoorNumber() {
		return doorNumber;
	}
	/**
	 * 设置检票口
	 * @param doorNumber 检票口
	 */
	public void setDoorNumber(String doorNumber) {
		this.doorNumber = doorNumber;
	}
	/**
	 * 获取错误消息
	 * @return String 错误消息
	 */
	public String getErrorMessage() {
		return errorMessage;
	}
	/**
	 * 设置错误消息
	 * @param errorMessage 错误消息
	 */
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	/**
	 * 获取车票状态
	 * @return TicketStatus 车票状态
	 */
	public TicketStatus getStatus() {
		return status;
	}
	/**
	 * 设置车票状态
	 * @param status 车票状态
	 */
	public void setStatus(TicketStatus status) {
		this.status = status;
	}
	/**
	 * 获取总金额
	 * @return String 总金额
	 */
	public String getTotalPrice() {
		return totalPrice;
	}
	/**
	 * 设置总金额
	 * @param totalPrice 总金额
	 */
	public void setTotalPrice(String totalPrice) {
		this.totalPrice = totalPrice;
	}
	/**
	 * 获取购票数量
	 * @return int 购票数量
	 */
	public int getTicketCount() {
		return ticketCount;
	}
	/**
	 * 设置购票数量
	 * @param ticketCount 购票数量
	 */
	public void setTicketCount(int ticketCount) {
		this.ticketCount = ticketCount;
	}
	/**
	 * 获取客运公司客票代码
	 * @return String 客运公司客票代码
	 */
	public String getRouteNumber() {
		return routeNumber;
	}
	/**
	 * 设置客运公司客票代码
	 * @param routeNumber 客运公司客票代码
	 */
	public void setRouteNumber(String routeNumber) {
		this.routeNumber = routeNumber;
	}
	/**
	 * 获取提交时间
	 * @return Calendar 提交时间
	 */
	public Calendar getSubmitTime() {
		return submitTime;
	}
	/**
	 * 设置提交时间
	 * @param submitTime 提交时间
	 */
	public void setSubmitTime(Calendar submitTime) {
		this.submitTime = submitTime;
	}

	/**
	 * 根据列表获取实体列表
	 * @return 返回联系人列表
	 */
	public List<ContactEntity> getContactEntity(){
		// Names, ID numbers and phones are ";"-separated lists aligned by index. The phone count
		// sets how many contacts are built, so the other two lists need at least as many entries.
		// Policy numbers are split on "," instead, and contacts beyond their count get none. Each
		// call replaces the stored list.
		contacts = new ArrayList<ContactEntity>();
		String[] userNames = userName.split(";");
		String[] ids = idNumber.split(";");
		String[] phones = phoneNumber.split(";");
		String[] insurance_policynos=null;
		if(!TextUtils.isEmpty(policyno)){
			insurance_policynos =policyno.split(",");
		}
		if(insurance_policynos!=null){
			for (int i=0;i<phones.length;i++) {
				ContactEntity contactEntity = new ContactEntity();
				contactEntity.setPersonId(ids[i]);
				contactEntity.setName(userNames[i]);
				contactEntity.setPhoneNubmer(phones[i]);
				if(insurance_policynos!=null&&insurance_policynos.length>i){
					contactEntity.setInsurance_policyno(insurance_policynos[i]);
				}
				contacts.add(contactEntity);
			}
		}else{
			for (int i=0;i<phones.length;i++) {
				ContactEntity contactEntity = new ContactEntity();
				contactEntity.setPersonId(ids[i]);
				contactEntity.setName(userNames[i]);
				contactEntity.setPhoneNubmer(phones[i]);
				contacts.add(contactEntity);
			}
		}
		return contacts;
	}
	private List<ContactEntity> contacts;
	/**
	 * 获取购票人姓名
	 * @return String 购票人姓名
	 */
	public String getUserName() {
		return userName;
	}
	/**
	 * 设置购票人姓名
	 * @param userName 购票人姓名
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}
	/**
	 * 获取购票人身份证号
	 * @return String 购票人身份证号
	 */
	public String getIdNumber() {
		return idNumber;
	}
	/**
	 * 设置购票人身份证号
	 * @param idNumber 购票人身份证号
	 */
	public void setIdNumber(String idNumber) {
		this.idNumber = idNumber;
	}
	/**
	 * 获取购票人手机号
	 * @return String 购票人手机号
	 */
	public String getPhoneNumber() {
		return phoneNumber;
	}
	/**
	 * 设置购票人手机号
	 * @param phoneNumber 购票人手机号
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	/**
	 * 车票状态
	 */
	public enum TicketStatus {
		Submit, //提交(代支付)
		Unknown,
		Payed, //已支付(待出票)
		Cancel, //取消 
		Ticketed, //已出票
		
		NotFound, //未查询到信息
	}
	/**
	 * 是否需要刷新状态
	 * @return boolean true:需要刷新,false:不需要刷新
	 */
	public boolean needRefreshStatus() {
		switch (this.status) {
		case Unknown:
		case Cancel:
		case Ticketed:
		case NotFound:
			return false;
		}
		return true;
	}
	/**
	 * 根据新数据更新状态
	 * @param json Json数据
	 * @param entity 实体对象
	 * @return true:需要更新,false:不需要更新
	 */
	public static boolean syncStatus(String json, BusTicketEntity entity) {
		// Stays true when the reply is not a success or "msg" is empty, even though the entity is
		// left unchanged. Only a parse error or an equal status gives false. The entity's status
		// must already be set.
		boolean isNeedUpdate = true;
		try {
			JSONObject jobj = new JSONObject(json);
			int succ = jobj.getInt("success");
			if (succ == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				if (jmsg.length() > 0) {
					JSONObject tmp = (JSONObject)jmsg.opt(0);
					// FIELDS1 is taken directly as a TicketStatus ordinal.
					int iStatus = tmp.getInt("FIELDS1");
					int oStatus = entity.getStatus().ordinal();
					//使用查询出的状态
					if(iStatus != oStatus) {
						entity.setStatus(TicketStatus.values()[iStatus]);
					}else{
						isNeedUpdate = false;
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
			isNeedUpdate = false;
		}
		return isNeedUpdate;
	}
	/**
	 * 将Json数据转换成实体对象
	 * @param json Json数据
	 * @return 返回转换后的实体对象
	 */
	public static BusTicketEntity convertToEntity(String json) {
		BusTicketEntity entity = null;
		try {
			JSONObject jobj = new JSONObject(json);
			int succ = jobj.getInt("success");
			if (succ == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				if (jmsg.length() > 0) {
					JSONObject tmp = (JSONObject)jmsg.opt(0);
					entity = new BusTicketEntity();
					entity.setTicketNumber(tmp.getString("FIELDS1"));
					entity.setTicketPassword(tmp.getString("FIELDS2"));
					entity.setFromStation(tmp.getString("FIELDS3"));
					entity.setStartStation(tmp.getString("FIELDS4"));
					entity.setBusNumber(tmp.getString("FIELDS5"));
					String date = tmp.getString("FIELDS6");
					// FIELDS6 is expected as yyyyMMdd and becomes yyyy-MM-dd. It must be at least
					// six characters long, or substring throws.
					entity.setDay(date.substring(0, 4) + "-"
							+ date.substring(4, 6) + "-" + date.substring(6));
					entity.setToStation(tmp.getString("FIELDS7"));
					String time = tmp.getString("FIELDS8");
					// FIELDS8 such as "0930" becomes "09:30". At least two characters are
					// required.
					entity.setTime(time.substring(0, 2)+":"+time.substring(2));
					entity.setSeatNumber(tmp.getString("FIELDS9"));
					String price = tmp.getString("FIELDS10");
					// Several tickets arrive as one price per ticket joined by "-". For example,
					// "25-25-25" gives price 25, count 3 and total "75.0". Only the first part is
					// multiplied, so all parts are taken as equal. A single price keeps its own
					// text as the total, without ".0".
					String[] prices = price.split("-");
					if(prices.length>1){
						//只填充单价
						entity.setPrice(prices[0]);
						entity.setTicketCount(prices.length);
						entity.setTotalPrice((Double.valueOf(prices[0])*prices.length)+"");
						
					}else{
						entity.setPrice(prices[0]);
						entity.setTicketCount(1);
						entity.setTotalPrice(prices[0]);
					}
					entity.setDoorNumber(tmp.getString("FIELDS11"));
					//购票订单号
					entity.setNumber(tmp.getString("FIELDS12"));
					entity.setBaoxianPrice(tmp.getString("FIELDS13"));
					//儿童人数
					entity.setChildCount(tmp.getString("FIELDS14"));
				}
			}else{
				// A non-zero "success" returns an entity holding only the "other" message. A
				// success with an empty "msg", or a parse error, returns null.
				String message=jobj.getString("other");
				entity = new BusTicketEntity();
				entity.setErrorMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return entity;
	}
	/**
	 * 将Json字符串转换成实体列表
	 * @param json Json字符串
	 * @param ticketTimeout 车票提交超时时间
	 * @return 返回车票实体列表
	 */
	public static List<BusTicketEntity> convertToEntities(String json, int ticketTimeout) {
		// This list reply signals success with "status" 1, not with "success" 0 as the
		// single-ticket replies do. A parse error part-way returns the tickets read so far.
		List<BusTicketEntity> list = new ArrayList<BusTicketEntity>();
		long curTimes, ticketTimes;
		Calendar calendar = null;
		int iStatus, submitStatus, payStatus, cancelStatus, ticketedStatus;
		submitStatus = TicketStatus.Submit.ordinal();
		payStatus = TicketStatus.Payed.ordinal();
		cancelStatus = TicketStatus.Cancel.ordinal();
		ticketedStatus = TicketStatus.Ticketed.ordinal();
		curTimes = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		try {
			JSONObject jobj = new JSONObject(json);
			int succ = jobj.getInt("status");
			if (succ == 1) {
				JSONArray jmsg = jobj.getJSONArray("data");
				for (int i = 0; i < jmsg.length(); i++) {
					JSONObject tmp = (JSONObject)jmsg.opt(i);
					iStatus = tmp.getInt("status");
					//跳过Unknown及超出已知范围的状态
					if (iStatus > 4 || iStatus == 1) {
						continue;
					}
					BusTicketEntity entity = new BusTicketEntity();
					//"order_id":"订单号"
					//"ticket_password":"取票密码"
					//"bus_number":"班次编号"
					entity.setTicketNumber(tmp.getString("order_id"));
					entity.setTicketPassword(tmp.getString("ticket_password"));
					entity.setBusNumber(tmp.getString("bus_number"));
					//"station_code":"上车站点编号"
					//"start_code":"上车路线编号"
					entity.setFromStation(tmp.getString("station_code"));
					entity.setStartStation(tmp.getString("start_code"));
					String sDate = tmp.getString("start_date").trim();
					entity.setDay(sDate); //车次日期
					entity.setToStation(tmp.getString("finish_code"));
					String sTime = tmp.getString("start_time").trim();
					entity.setTime(sTime); //车次时间
					entity.setSeatNumber(tmp.getString("seat_number"));
					entity.setPrice(tmp.getString("price"));
					entity.setDoorNumber(tmp.getString("door_number"));
					entity.setNumber(tmp.getString("ticket_number"));
					entity.setTotalPrice(tmp.getString("total_price"));
					entity.setTicketCount(tmp.getInt("total_ticket"));
					entity.setChildCount(tmp.getString("total_child_ticket"));
					//提交时间
					long times = tmp.getLong("submit_time");
					Calendar c = Calendar.getInstance();
					c.setTimeInMillis(times);
					entity.setSubmitTime(c);
					//购票人姓名
					entity.setUserName(tmp.getString("user_name"));
					//购票人身份证号
					entity.setIdNumber(tmp.getString("user_idcard"));
					//购票人手机号
					entity.setPhoneNumber(tmp.getString("user_tell"));
					//销售时使用的客运公司客票代码
					entity.setRouteNumber(tmp.getString("travel_number"));
					//购票人是否购买保险
					entity.setIsinsurance(tmp.getString("insurance"));
					//购票人保险保单回执号
					entity.setPolicyno(tmp.getString("insurance_policyno"));
					//是否支付成功
					entity.setInsurance_success(tmp.getString("insurance_success"));
					//超时未支付的订单视为取消，已过发车时间的已支付订单视为已出票
					if(iStatus == submitStatus) {
						//超过ticketTimeout分钟不支付线上，则表示订单取消
						calendar = (Calendar)(c.clone());
						// For example, with ticketTimeout 30 and a submit_time 40 minutes before
						// now, the ticket becomes Cancel. Derived statuses change only the
						// returned entity.
						if(calendar != null ){
							calendar.add(Calendar.MINUTE, ticketTimeout);
						}
						if(calendar == null || curTimes > calendar.getTimeInMillis()) {
							iStatus = cancelStatus;
						}
					}else if(iStatus == payStatus){
						try {
							// The joined text must match the "yyyy-MM-dd HH:mm" pattern and is
							// read in the device time zone. If it cannot be parsed, the ticket
							// stays Payed.
							String timeStr = sDate + " " + sTime;
							ticketTimes = sdf.parse(timeStr).getTime();
							if(curTimes > ticketTimes) {
								iStatus = ticketedStatus;
							}
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					// Because of the derivations above, this may differ from the status the server
					// sent.
					entity.setStatus(TicketStatus.values()[iStatus]);
					list.add(entity);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, e.getLocalizedMessage());
		}
		return list;
	}
}
