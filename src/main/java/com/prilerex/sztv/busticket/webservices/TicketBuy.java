/*
 * SOAP client for ticket queries and booking. Each public method passes its arguments in order to
 * call. call wraps them as arg0, arg1, … inside an element named after the operation, posts the
 * envelope to url with a matching SOAPAction header, and returns the text of the first return
 * element in the reply. The event handler hears of the start, the finish or exception, and the
 * end; after any exception the result stays "".
 */
package com.prilerex.sztv.busticket.webservices;

import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

/**
 * 车票查询、订票的web service（SOAP）代理，同步调用，在工作线程使用。
 * 每个操作返回服务端的JSON串，出错时返回""并通知事件监听器。
 */
public class TicketBuy {
	private static final String NAMESPACE = "http://service.ticket.example/";

	private final IWsdl2CodeEvents eventHandler;
	private final String url;

	public TicketBuy(IWsdl2CodeEvents eventHandler, String url) {
		this.eventHandler = eventHandler;
		this.url = url;
	}

	/** 可出发的城市列表 */
	public String queryArea() {
		return call("queryArea");
	}

	/** 城市下的上车站点 */
	public String queryRstation(String areaCode, String validateStr) {
		return call("queryRstation", areaCode, validateStr);
	}

	/** 某天的班次 */
	public String queryBusData(String day, String stationCode, String fromStation, String toStation,
			String validateStr) {
		return call("queryBusData", day, stationCode, fromStation, toStation, validateStr);
	}

	public String orderTickets(String pubDate, String busNumber, String toStationCode, String ticketCount,
			String buyType, String lineName, String reserve1, String reserve2, String reserve3, String reserve4,
			String isSchool, String info, String childCount, String reserve5, String reserve6, String validateStr) {
		// The position of each argument decides its argN name, so this order must match the
		// service's parameter order.
		return call("orderTickets", pubDate, busNumber, toStationCode, ticketCount, buyType, lineName, reserve1,
				reserve2, reserve3, reserve4, isSchool, info, childCount, reserve5, reserve6, validateStr);
	}

	public String queryOrderStatus(String ticketNumber, String validateStr) {
		return call("queryOrderStatus", ticketNumber, validateStr);
	}

	private String call(String method, String... args) {
		eventHandler.Wsdl2CodeStartedRequest();
		String result = "";
		try {
			StringBuilder body = new StringBuilder();
			body.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>")
					.append("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns=\"")
					.append(NAMESPACE).append("\"><soap:Body><ns:").append(method).append(">");
			// Example: call("queryRstation", "A", "v") writes <arg0>A</arg0><arg1>v</arg1>; a null
			// argument becomes an empty element.
			for (int i = 0; i < args.length; i++) {
				body.append("<arg").append(i).append(">").append(escape(args[i])).append("</arg").append(i)
						.append(">");
			}
			body.append("</ns:").append(method).append("></soap:Body></soap:Envelope>");
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and reading each give up after 20 seconds, which surfaces as an exception
			// and an empty result.
			conn.setConnectTimeout(20000);
			conn.setReadTimeout(20000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
			conn.setRequestProperty("SOAPAction", NAMESPACE + method);
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			InputStream in = null;
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			try {
				in = conn.getInputStream();
				// Buffers the whole body before decoding it as UTF-8, so multi-byte characters
				// split across reads stay intact.
				for (int n; (n = in.read(buf)) > 0;) {
					bytes.write(buf, 0, n);
				}
			} finally {
				if (in != null) {
					in.close();
				}
				conn.disconnect();
			}
			result = parseReturn(bytes.toString("UTF-8"));
			eventHandler.Wsdl2CodeFinished(method, result);
		} catch (Exception e) {
			eventHandler.Wsdl2CodeFinishedWithException(e);
		}
		eventHandler.Wsdl2CodeEndedRequest();
		return result;
	}

	/** 取出响应中 return 元素的文本 */
	private static String parseReturn(String xml) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Walks the events in document order and stops at the first start tag named return; with
		// none, "" comes back.
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && "return".equals(parser.getName())) {
				return parser.nextText();
			}
		}
		return "";
	}

	private static String escape(String s) {
		// Escapes &, < and > so argument text cannot break the envelope; null becomes empty text.
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
