/*
 * Holds the bus-ticket booking state that fragments share through a listener: user id, travel
 * date, departure and destination, order, contacts and ticket list, plus the ticket and order
 * web-service proxies. The constructor loads the city/station list from a cache file on a
 * background thread. Setting a departure by station entity refreshes that area's stations from the
 * ticket service and rewrites the cache. Web-service connection failures arrive here as callbacks
 * and become alerts through the listener.
 */
package com.prilerex.sztv.busticket.fragment;

import android.os.AsyncTask;
import android.util.Log;

import com.prilerex.sztv.busticket.data.AreaEntity;
import com.prilerex.sztv.busticket.data.AreaStationEntity;
import com.prilerex.sztv.busticket.data.BusOrderEntity;
import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.busticket.utils.AESTool;
import com.prilerex.sztv.busticket.webservices.IWsdl2CodeEvents;
import com.prilerex.sztv.busticket.webservices.OrderServer;
import com.prilerex.sztv.busticket.webservices.TicketBuy;
import com.prilerex.sztv.util.Constant;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.util.EncodingUtils;

/**
 * 用户数据跟前端交互
 */
public class DoActionData implements IWsdl2CodeEvents {
	//车票查询服务地址
	private static final String TicketServerURL = "http://203.0.113.10:8083/ticketGDV2Service/services/ticketBuy";
	//订单服务地址
	private static final String OrderServerURL = "http://content.ticket-portal.example";
	
	//当前用户ID
	private String userId = Constant.userId + "";
	//当前车票列表
	private List<BusTicketEntity> busTicketList;
	//车票日期
	private Calendar currentCalendar;
	//订票参数
	private BusOrderEntity busDataOrder;
	//联系人列表
	private List<ContactEntity> contact;
	//出发地
	private String fromStation;
	private String fromStationCode;
	//目的地
	private String toStation;
	//车票查询的web service代理
	private TicketBuy ticketBuyService;
	//订单操作的web service代理
	private OrderServer orderService;
	//事件监听器
	private DoActionListener actionListener;
	
	//城市列表，内存缓存
	private final List<AreaEntity> stations = new ArrayList<AreaEntity>();
	
	/**
	 * 初始化一个DoActionData实例
	 * 
	 * @param listener 事件监听器
	 */
	public DoActionData(DoActionListener listener) {
		actionListener = listener;
		// The travel date starts as the moment of construction until a caller sets another.
		currentCalendar = Calendar.getInstance();
		// Both proxies get this object as their event receiver, so their request failures reach
		// Wsdl2CodeFinishedWithException below.
		ticketBuyService = new TicketBuy(this, TicketServerURL);
		orderService = new OrderServer(this, OrderServerURL);
		
		// The load runs on a background thread, so stations can still be empty right after
		// construction, and a station-code lookup made before it finishes returns "".
		loadStationsFromCache();
	}

	public List<BusTicketEntity> getBusTicketList() {
		return busTicketList;
	}
	public void setBusTicketList(List<BusTicketEntity> busTicketList) {
		this.busTicketList = busTicketList;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public Calendar getCurrentCalendar() {
		return currentCalendar;
	}

	public void setCurrentCalendar(Calendar currentCalendar) {
		this.currentCalendar = currentCalendar;
	}

	public BusOrderEntity getBusDataOrder() {
		return busDataOrder;
	}

	public void setBusDataOrder(BusOrderEntity busDataOrder) {
		this.busDataOrder = busDataOrder;
	}

	public List<ContactEntity> getContact() {
		return contact;
	}

	public void setContact(List<ContactEntity> contact) {
		this.contact = contact;
	}

	public String getFromStation() {
		return fromStation;
	}
	public String getFromStationCode() {
		return fromStationCode;
	}
	/**
	 * 从已读取的城市列表中计算对应出发地的站点代码
	 * 
	 * @return 站点代码
	 */
	private String calcFromStationCode() {
		// The result is "" when fromStation is null or empty or when no cached station has that
		// exact name.
		String code = "";
		if(fromStation != null && fromStation.length() > 0) {
			// Locked on the list because the background load and refresh tasks change it from
			// other threads.
			synchronized(this.stations) {
			HL:for(AreaEntity era : this.stations) {
				List<AreaStationEntity> stations = era.getStations();
				for(AreaStationEntity station : stations) {
					if(station.getStationName().equals(fromStation)) {
						code = station.getStationCode();
						// The labelled break leaves both loops at the first name match, so if a
						// name occurs in several areas the earliest area wins.
						break HL;
					}
				}
			}
			}
		}
		
		return code;
	}
	public void setFromStation(String fromStation) {
		this.fromStation = fromStation;
		// The code comes from the cached list, so it may be "" even for a valid name.
		this.fromStationCode = this.calcFromStationCode();
	}
	public void setFromStation(AreaStationEntity fromStation) {
		this.fromStation = fromStation.getStationName();
		this.fromStationCode = fromStation.getStationCode();
		// The area's station list is fetched again in the background; this setter does not wait
		// for it.
		this.refreshCacheStation(fromStation.getAreaCode());
	}

	public String getToStation() {
		return toStation;
	}

	public void setToStation(String toStation) {
		this.toStation = toStation;
	}
	
	/**
	 * 用历史记录指定出发地和目的地
	 * 
	 * @param bh 历史记录
	 */
	public void setStationWithHistory(String bh) {
		// A history entry such as "甲至乙" splits into departure "甲" and destination "乙"; any other
		// number of parts leaves both unchanged.
		String[] hs = bh.split("至");
		if(hs != null && hs.length == 2) {
			// Goes through the setter so that the station code is looked up too.
			this.setFromStation(hs[0]);
			this.toStation = hs[1];
		}
	}

	public TicketBuy getTicketBuyService() {
		return ticketBuyService;
	}

	public OrderServer getOrderService() {
		return orderService;
	}
	public List<AreaEntity> getStations() {
		return stations;
	}
	
	/**
	 * 从服务器上远程刷新站点信息，更新缓存
	 * 
	 * @param areaCode 要拉取站点的地区代码
	 */
	public void refreshCacheStation(String areaCode) {
		// AsyncTask keeps the network call and file write off the UI thread.
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				boolean ret = false;
				try {
					String code = params[0];
					// The service receives the area code both plain and as its AESTool encryption.
					String encrypt = AESTool.Encrypt(code);
					String result = ticketBuyService.queryRstation(code, encrypt);
					List<AreaStationEntity> localStations = AreaStationEntity.convertToList(result);
					String cacheString;
					synchronized(stations) {
					// An empty reply leaves the area's old stations in place; if no cached area
					// has this code, memory is unchanged, but the file is still rewritten.
					if(!localStations.isEmpty()) {
						//更新城市内存缓存
						for(AreaEntity era : stations) {
							if(era.getAreaCode().equals(code)) {
								era.getStations().clear();
								era.getStations().addAll(localStations);
								break;
							}
						}
					}
					
					//更新到磁盘缓存
					cacheString = AreaEntity.ToJsonCacheString(stations);
					}
					// The whole cache file is overwritten with the complete list each time.
					FileOutputStream fout = new FileOutputStream(actionListener.getCacheAreaFileName());
					byte [] bytes = EncodingUtils.getBytes(cacheString, "UTF-8");
					fout.write(bytes, 0, bytes.length);
					fout.flush();
					fout.close();
					ret = true;
				} catch(Exception e) {
					Log.e("tickets", e.getLocalizedMessage(), e);
					ret = false;
				}
				return ret;
			}
			
		}.execute(areaCode);
	}

	/**
	 * 从缓存文件中读取出城市列表
	 */
	private void loadStationsFromCache() {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				boolean ret = false;
				try {
					// If the file does not exist yet, the exception is logged and the list stays
					// empty.
					InputStream fin = new FileInputStream(actionListener.getCacheAreaFileName());
					byte[] buffer = new byte[fin.available()];
					fin.read(buffer, 0, buffer.length);
					fin.close();
					
					String cacheString = EncodingUtils.getString(buffer, "UTF-8");
					// Appends to the list, so it relies on running only once, from the
					// constructor.
					synchronized(stations) { stations.addAll(AreaEntity.loadCacheToList(cacheString)); }
					
					ret = true;
				} catch(Exception e) {
					Log.e("tickets", e.getLocalizedMessage(), e);
					ret = false;
				}
				return ret;
			}		
		}.execute();
	}



	/**
	 * No action at request start; results are taken from the proxies' return values, as
	 * queryRstation does above.
	 */
	@Override
	public void Wsdl2CodeStartedRequest() {
	}

	@Override
	public void Wsdl2CodeFinished(String methodName, Object Data) {
	}

	@Override
	public void Wsdl2CodeFinishedWithException(Exception ex) {
		Log.e("tickets", ex.getLocalizedMessage(), ex);
		// HttpHostConnectException is a subclass of ConnectException, so it must be tested first;
		// any other exception is only logged.
		if(ex instanceof HttpHostConnectException) {
			//无线苏州服务器无法访问
			actionListener.showAlert("无线苏州服务器无法访问", "当前网络或无线苏州服务器无法访问，请确认网络连接或过会再试");
		} else if(ex instanceof ConnectException) {
			//订票服务器无法访问
			actionListener.showAlert("订票服务器无法访问", "当前网络或订票服务器无法访问，请确认网络连接或过会再试");
		}
	}

	@Override
	public void Wsdl2CodeEndedRequest() {
	}
}
