/*
 * Turns UTF-8 XML response streams into taxi entities with Android's pull parser, using one static
 * method for each response shape. Each method walks the event stream once. START_DOCUMENT sets up
 * the result, and a START_TAG with the record element name (Document, TaxiInfos or
 * VerificationCode) opens a fresh entity. Child tags seen while that entity is open fill its
 * fields through nextText, and the matching END_TAG hands the entity to the result and clears it.
 * Child tags met while no record is open are ignored. The methods share no state and can be called
 * in any order, and none of them closes the stream it is given.
 */
package com.prilerex.sztv.taxi.xmlpull;

import android.util.Xml;

import com.prilerex.sztv.taxi.taxientiy.QueryAnser;
import com.prilerex.sztv.taxi.taxientiy.TaxiBackCode;
import com.prilerex.sztv.taxi.taxientiy.TaxiLocation;
import com.prilerex.sztv.taxi.taxientiy.TaxiNearbyCarStatus;
import com.prilerex.sztv.taxi.taxientiy.TaxiStatus;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

//用PULL方式解析XML文件
public class PullParseService {

	/**
	 * Builds one TaxiStatus for each Document element from its CommonStatus and SpecialStatus
	 * children; input with no Document element yields an empty list, and a missing child leaves
	 * that field untouched on the entity.
	 */
	public static List<TaxiStatus> getTaxiStatus(InputStream inStream)
			throws Exception {
		// Stays null until the START_DOCUMENT event, which getEventType reports first, so the list
		// exists before any record is added.
		List<TaxiStatus> taxistatus = null;
		TaxiStatus taxistatu = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		// 产生第一个事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				taxistatus = new ArrayList<TaxiStatus>();
				break;
			case XmlPullParser.START_TAG:
				if ("Document".equals(parser.getName())) {
					taxistatu = new TaxiStatus();
				}
				if (taxistatu != null) {
					if ("CommonStatus".equals(parser.getName())) {// 调用parser的nextText方法得到文本
						// nextText reads up to and including the child's END_TAG, so the next()
						// below moves past the child, and that END_TAG never reaches the switch.
						taxistatu.setCommonStatus(parser.nextText());
					} else if ("SpecialStatus".equals(parser.getName())) {
						taxistatu.setSpecialStatus(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签，添加进list集合中并把当前对象置null
				if ("Document".equals(parser.getName())) {
					taxistatus.add(taxistatu);
					taxistatu = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return taxistatus;
	}

	/** 获取经纬度信息*/
	public static List<TaxiLocation> getTaxiLocation(InputStream inStream)
			throws Exception {
		// Same walk as getTaxiStatus, but LON and LAT are read as numbers; for example
		// <Document><LON>120.6</LON><LAT>31.3</LAT></Document> yields one TaxiLocation with
		// longitude 120.6 and latitude 31.3.
		List<TaxiLocation> taxilocations = null;
		TaxiLocation taxilocation = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		// 产生第一个事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				taxilocations = new ArrayList<TaxiLocation>();
				break;
			case XmlPullParser.START_TAG:
				if ("Document".equals(parser.getName())) {
					taxilocation = new TaxiLocation();
				}
				if (taxilocation != null) {
					if ("LON".equals(parser.getName())) {// 调用parser的nextText方法得到文本
						// Double.valueOf throws NumberFormatException on empty or non-numeric
						// text; it leaves through the throws clause, so the caller gets no partial
						// list.
						taxilocation.setLON(Double.valueOf(parser.nextText()));
					} else if ("LAT".equals(parser.getName())) {
						taxilocation.setLAT(Double.valueOf(parser.nextText()));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签，添加进list集合中并把当前对象置null
				if ("Document".equals(parser.getName())) {
					taxilocations.add(taxilocation);
					taxilocation = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return taxilocations;
	}

	/** 获取出租车对应的信息*/
	public static List<QueryAnser> getQueryAnser(InputStream inStream)
			throws Exception {
		// Records are Document elements carrying TaxiCard and DriverName text, collected in
		// document order.
		List<QueryAnser> QueryAnsers = null;
		QueryAnser queryAnser = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		// 产生第一个事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				QueryAnsers = new ArrayList<QueryAnser>();
				break;
			case XmlPullParser.START_TAG:
				if ("Document".equals(parser.getName())) {
					queryAnser = new QueryAnser();
				}
				if (queryAnser != null) {
					if ("TaxiCard".equals(parser.getName())) {// 调用parser的nextText方法得到文本
						queryAnser.setTaxiCard(parser.nextText());
					} else if ("DriverName".equals(parser.getName())) {
						queryAnser.setDriverName(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签，添加进list集合中并把当前对象置null
				if ("Document".equals(parser.getName())) {
					QueryAnsers.add(queryAnser);
					queryAnser = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return QueryAnsers;
	}
	

	/** 获取周边车辆信息*/
	public static List<TaxiNearbyCarStatus> getTaxiNearByCar(InputStream inStream)
			throws Exception {
		// Here the record element is TaxiInfos rather than Document, and each record collects
		// card, level and both coordinates; tags outside a TaxiInfos block are skipped.
		List<TaxiNearbyCarStatus> QueryAnsers = null;
		TaxiNearbyCarStatus queryAnser = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		// 产生第一个事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				QueryAnsers = new ArrayList<TaxiNearbyCarStatus>();
				break;
			case XmlPullParser.START_TAG:
				if ("TaxiInfos".equals(parser.getName())) {
					queryAnser = new TaxiNearbyCarStatus();
				}
				if (queryAnser != null) {
					if ("TaxiCard".equals(parser.getName())) {// 调用parser的nextText方法得到文本
						queryAnser.setmTaxiCard(parser.nextText());
					} else if ("TaxiLevel".equals(parser.getName())) {
						queryAnser.setmTaxiLevel(parser.nextText());
					}else if ("LON".equals(parser.getName())) {
						queryAnser.setmLon(Double.valueOf(parser.nextText()));
					} else if ("LAT".equals(parser.getName())) {
						queryAnser.setmLat(Double.valueOf(parser.nextText()));
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签，添加进list集合中并把当前对象置null
				if ("TaxiInfos".equals(parser.getName())) {
					QueryAnsers.add(queryAnser);
					queryAnser = null;
				}
				break;
			}
			eventType = parser.next();
		}
		return QueryAnsers;
	}
	
	
	
	/**返回验证码*/
	public static String getTaxiCode(InputStream inStream) throws Exception {
		// Returns one string rather than a list: each VerificationCode block overwrites the value,
		// so the last block wins, and a response with no such block returns the empty string.
		String taxiCode = "";
		TaxiBackCode mTaxiBackCode = null;
		// 由android.util.Xml创建一个XmlPullParser实例
		XmlPullParser parser = Xml.newPullParser();
		// 设置输入流 并指明编码方式
		parser.setInput(inStream, "UTF-8");

		// 产生第一个事件
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				taxiCode = "";
				break;
			case XmlPullParser.START_TAG:
				if ("VerificationCode".equals(parser.getName())) {
					mTaxiBackCode = new TaxiBackCode();
				}
				if (mTaxiBackCode != null) {
					if ("Code".equals(parser.getName())) {// 调用parser的nextText方法得到文本
						mTaxiBackCode.setCode(parser.nextText());
					}
				}
				break;
			case XmlPullParser.END_TAG:
				// 如果遇到了结束标签，取出验证码并把当前对象置null
				if ("VerificationCode".equals(parser.getName())) {
					// Takes the Code child captured inside the block that is ending.
					taxiCode = mTaxiBackCode.getCode();
					mTaxiBackCode = null;
				}
				break;
			}
			eventType = parser.next();
		}
		// Concatenating with an empty string always gives a String; a null code comes back as the
		// text "null".
		return taxiCode + "";
	}
}
