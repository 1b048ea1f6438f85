/*
 * Holds the fields of a taxi status query and turns them into one XML string. Callers fill the
 * fields through the setters and then call writeXml. It writes a UTF-8 standalone declaration,
 * then a Document root carrying TaskGuid and a fixed DataType, then one child element per field,
 * each with a Type attribute. The fields are read only by writeXml, so the output shows whatever
 * the setters last stored.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryTaxi {

	private String TaskGuid = null;
	private String CustomerTel = null;
	private String CustomerName = null;
	private String Sex = null;
	private String TaxiAddress = null;
	/**
	 * Stored as a double and turned into text only in writeXml, where it is cut to a fixed number
	 * of characters. An unset coordinate stays 0.
	 */
	private double LON = 0;
	private double LAT = 0;
	private String RequestTime = null;

	public String writeXml() {
		// These cap characters, not decimal places. The sign, the integer digits and the point all
		// count toward the limit.
		int lon_max = 10;
		int lat_max = 9;
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// <Document>
			serializer.startTag("", "Document");
			// TaskGuid="id" DataType="QueryTaxiStatus"
			serializer.attribute("", "TaskGuid", TaskGuid);
			// XmlPull requires attributes right after startTag, before any text or child element,
			// so both root attributes come before the first child opens.
			serializer.attribute("", "DataType", "QueryTaxiStatus");
			// 电话号码
			// <CustomerTel>1234567890</CustomerTel>
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			// <CustomerName>张三</CustomerName>
			serializer.startTag("", "CustomerName");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerName);
			serializer.endTag("", "CustomerName");
			// 性别
			// <Sex>男</Sex>
			serializer.startTag("", "Sex");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(Sex);
			serializer.endTag("", "Sex");

			// <TaxiAddress>杭州</TaxiAddress>
			serializer.startTag("", "TaxiAddress");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiAddress);
			serializer.endTag("", "TaxiAddress");
			
			//经度字符串最多取前10个字符，纬度最多取前9个字符
			serializer.startTag("", "LON");
			serializer.attribute("", "Type", "SINGLE");
			// Truncates and never rounds. For example, 120.123456789 prints as 13 characters, so
			// substring(0, 10) keeps "120.123456". The default 0 prints as "0.0", which is short
			// enough to pass through whole.
			serializer.text((String.valueOf(LON)).substring(0, String.valueOf(LON).length()<=lon_max?String.valueOf(LON).length():lon_max));
			serializer.endTag("", "LON");
			
			serializer.startTag("", "LAT");
			serializer.attribute("", "Type", "SINGLE");
			// Same rule with a limit of 9: 30.1234567891 becomes "30.123456".
			serializer.text((String.valueOf(LAT)).substring(0, String.valueOf(LAT).length()<=lat_max?String.valueOf(LAT).length():lat_max));
			serializer.endTag("", "LAT");
			
			
			serializer.startTag("", "RequestTime");
			serializer.attribute("", "Type", "Date");
			serializer.text(RequestTime);
			serializer.endTag("", "RequestTime");

			serializer.endTag("", "Document");
			serializer.endDocument();
			// The serializer writes into the StringWriter, so the full document is there only once
			// endDocument has flushed it.
			return writer.toString();
		} catch (Exception e) {
			// Any exception from the serializer reaches callers as an unchecked RuntimeException,
			// so they need no throws clause.
			throw new RuntimeException(e);
		}
	}

	public String getCustomerTel() {
		return CustomerTel;
	}

	public void setCustomerTel(String customerTel) {
		CustomerTel = customerTel;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		CustomerName = customerName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getTaxiAddress() {
		return TaxiAddress;
	}

	public void setTaxiAddress(String Taxiaddress) {
		TaxiAddress = Taxiaddress;
	}

	public double getLON() {
		return LON;
	}

	public void setLON(double lON) {
		LON = lON;
	}

	public double getLAT() {
		return LAT;
	}

	public void setLAT(double lAT) {
		LAT = lAT;
	}

	public String getRequestTime() {
		return RequestTime;
	}

	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}

	public String getTaskGuid() {
		return TaskGuid;
	}

	public void setTaskGuid(String taskGuid) {
		TaskGuid = taskGuid;
	}
}
