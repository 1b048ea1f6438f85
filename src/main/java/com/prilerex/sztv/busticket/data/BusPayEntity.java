/*
 * Parses a payment reply into an entity. A success value of 0 gives the route number from FIELDS1
 * of the first "msg" element, and any other value gives an entity that carries the "other" text as
 * its error message.
 */
package com.prilerex.sztv.busticket.data;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示已支付的实体类
 */
public class BusPayEntity {

	private String routeNubmer;//客运公司客票代码
	
	private String errorMessage;  //错误消息

	public String getRouteNubmer() {
		return routeNubmer;
	}

	public void setRouteNubmer(String routeNubmer) {
		this.routeNubmer = routeNubmer;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * 将Json字符串转换成实体对象
	 * @param json Json数据
	 * @return 返回转换后的实体对象
	 */
	public static BusPayEntity convertToEntity(String json) {
		BusPayEntity entity = null;
		try {
			JSONObject jobj = new JSONObject(json);
			int succ = jobj.getInt("success");
			if (succ == 0) {
				JSONArray jmsg = jobj.getJSONArray("msg");
				// An empty "msg" array leaves the entity null, so the caller gets null here just
				// as it does when parsing fails.
				if (jmsg.length() > 0) {
					JSONObject tmp = (JSONObject)jmsg.opt(0);
					entity = new BusPayEntity();
					entity.setRouteNubmer(tmp.getString("FIELDS1"));
				}
			}else{
				String message=jobj.getString("other");
				entity = new BusPayEntity();
				entity.setErrorMessage(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("tickets", e.getLocalizedMessage());
		}
		return entity;
	}
	
}
