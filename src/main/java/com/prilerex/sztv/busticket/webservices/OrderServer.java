/*
 * Client for the order and passenger endpoints of a form-posting HTTP service rooted at url. Each
 * public call builds a string map, usually the user id plus an MD5HashUtil signature of it, and
 * sends it through post. post reports the request to the event handler. The JSON reply is then
 * either turned into entities or reduced by message to null on success or an error text. Calls
 * block, so they run off the UI thread.
 */
package com.prilerex.sztv.busticket.webservices;

import com.prilerex.sztv.busticket.data.BusTicketEntity;
import com.prilerex.sztv.busticket.data.ContactEntity;
import com.prilerex.sztv.util.HttpClientUtil;
import com.prilerex.sztv.util.MD5HashUtil;

import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpHost;
import org.apache.http.conn.HttpHostConnectException;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 无线苏州的订单服务：保存订单、订单列表、订单状态，以及用户的乘车人。
 * 同步调用，在工作线程使用；返回 null 表示成功（或取不到列表），否则为错误信息。
 */
public class OrderServer {
	/**
	 * Told when each request starts, finishes or fails, and when it ends.
	 */
	private final IWsdl2CodeEvents eventHandler;
	private final String url;

	public OrderServer(IWsdl2CodeEvents eventHandler, String url) {
		this.eventHandler = eventHandler;
		this.url = url;
	}

	/** 保存已下单的车票 */
	public String postOrder(BusTicketEntity t, String userId) {
		Map<String, String> p = userParams(userId);
		p.put("order_id", t.getTicketNumber());
		p.put("ticket_password", t.getTicketPassword());
		p.put("bus_number", t.getBusNumber());
		p.put("station_code", t.getFromStation());
		p.put("start_code", t.getStartStation());
		p.put("start_date", t.getDay());
		p.put("finish_code", t.getToStation());
		p.put("start_time", t.getTime());
		p.put("seat_number", t.getSeatNumber());
		p.put("price", t.getPrice());
		p.put("door_number", t.getDoorNumber());
		p.put("ticket_number", t.getNumber());
		p.put("total_price", t.getTotalPrice());
		p.put("total_ticket", String.valueOf(t.getTicketCount()));
		p.put("total_child_ticket", t.getChildCount());
		// Submit time goes out as epoch milliseconds and status as the enum's ordinal, so
		// reordering the status enum changes the number the server stores.
		p.put("submit_time", String.valueOf(t.getSubmitTime().getTimeInMillis()));
		p.put("user_name", t.getUserName());
		p.put("user_idcard", t.getIdNumber());
		p.put("user_tell", t.getPhoneNumber());
		p.put("insurance", t.getIsinsurance());
		p.put("status", String.valueOf(t.getStatus().ordinal()));
		return message(post("coach/order/post", p), "订单保存失败，请稍后再试");
	}

	/** 用户的订单，超时未支付的视为取消 */
	public List<BusTicketEntity> getOrderList(String userId, int timeout) {
		String json = post("coach/order/list", userParams(userId));
		// A null reply, meaning the transport failed, yields null rather than an empty list; the
		// timeout is handed to BusTicketEntity.convertToEntities.
		return json == null ? null : BusTicketEntity.convertToEntities(json, timeout);
	}

	/**
	 * Unlike the other order calls, this sends no user id or signature, only the order id and the
	 * new status.
	 */
	public String updateOrderStatus(String ticketNumber, String status) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("order_id", ticketNumber);
		p.put("status", status);
		return message(post("coach/order/status", p), "订单状态更新失败");
	}

	public String deleteOrder(String userId, String ticketNumber) {
		Map<String, String> p = userParams(userId);
		p.put("order_id", ticketNumber);
		return message(post("coach/order/delete", p), "订单删除失败");
	}

	public List<ContactEntity> getContactList(String userId) {
		String json = post("coach/contact/list", userParams(userId));
		if (json == null) {
			return null;
		}
		try {
			// Expects {"data":[{"id","name","person_id","phone"},...]}; a missing field or
			// malformed JSON makes the whole call return null, never a partial list.
			JSONArray data = new JSONObject(json).getJSONArray("data");
			List<ContactEntity> list = new ArrayList<ContactEntity>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject o = data.getJSONObject(i);
				ContactEntity c = new ContactEntity();
				c.setId(o.getString("id"));
				c.setName(o.getString("name"));
				c.setPersonId(o.getString("person_id"));
				c.setPhoneNubmer(o.getString("phone"));
				list.add(c);
			}
			return list;
		} catch (Exception e) {
			return null;
		}
	}

	/** 添加成功时把服务器分配的编号写回 contact */
	public String addContact(String userId, ContactEntity contact) {
		String json = post("coach/contact/add", contactParams(userId, contact));
		String msg = message(json, "添加乘车人失败");
		// Only after a successful status is the id read from data.id and stored in contact; a
		// success reply without it is reported with the same failure text.
		if (msg == null) {
			try {
				contact.setId(new JSONObject(json).getJSONObject("data").getString("id"));
			} catch (Exception e) {
				return "添加乘车人失败";
			}
		}
		return msg;
	}

	public String editContact(String userId, ContactEntity contact) {
		return message(post("coach/contact/edit", contactParams(userId, contact)), "修改乘车人失败");
	}

	public String deleteContact(String userId, String contactId) {
		Map<String, String> p = userParams(userId);
		p.put("id", contactId);
		return message(post("coach/contact/delete", p), "删除乘车人失败");
	}

	private Map<String, String> contactParams(String userId, ContactEntity contact) {
		Map<String, String> p = userParams(userId);
		// A new contact has no id and omits it, so add and edit share this builder and edit names
		// its record by id.
		if (contact.getId() != null) {
			p.put("id", contact.getId());
		}
		p.put("name", contact.getName());
		p.put("person_id", contact.getPersonId());
		p.put("phone", contact.getPhoneNubmer());
		return p;
	}

	private static Map<String, String> userParams(String userId) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("userId", userId);
		p.put("sign", MD5HashUtil.sign(userId));
		return p;
	}

	/** null 表示成功（status 为1），否则为服务器的 msg 或 fail */
	private static String message(String json, String fail) {
		try {
			JSONObject o = new JSONObject(json);
			return o.getInt("status") == 1 ? null : o.optString("msg", fail);
		} catch (Exception e) {
			return fail;
		}
	}

	/**
	 * Returns the raw body, or null after any IOException; the start and end events surround every
	 * such outcome, and a ConnectException is re-reported as HttpHostConnectException with the
	 * host parsed from url.
	 */
	private String post(String path, Map<String, String> params) {
		eventHandler.Wsdl2CodeStartedRequest();
		String result = null;
		try {
			result = HttpClientUtil.executePost(url + "/" + path, params);
			eventHandler.Wsdl2CodeFinished(path, result);
		} catch (ConnectException e) {
			eventHandler.Wsdl2CodeFinishedWithException(new HttpHostConnectException(e, HttpHost.create(url)));
		} catch (IOException e) {
			eventHandler.Wsdl2CodeFinishedWithException(e);
		}
		eventHandler.Wsdl2CodeEndedRequest();
		return result;
	}
}
