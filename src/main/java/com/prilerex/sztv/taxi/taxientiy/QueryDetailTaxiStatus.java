/*
 * Holds a taxi status query, with contact details, position and request time, and writes it as an
 * XML Document. Unlike the order messages, the root carries only TaskGuid and a DataType of
 * QueryDetailTaxiStatus, with no DataGuid, and there is no Guid element; seven typed children
 * follow: CustomerTel, CustomerName, Sex, TaxiAddress, LON, LAT and RequestTime.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryDetailTaxiStatus {

	private String TaskGuid;
	private String CustomerTel;  //用户联系电话
	private String CustomerName;  //用户名
	private String Sex;  //性别
	private String TaxiAddress;  //用户地址
	private double LON;
	private double LAT;
	private String RequestTime;  //报警时间
	
	/**
	 * Text fields start null and both coordinates 0, which writeXml renders as 0.0.
	 */
	public QueryDetailTaxiStatus(){
		TaskGuid = null;
		CustomerTel = null;
		CustomerName = null;
		Sex = null;
		TaxiAddress = null;
		LON = 0;
		LAT = 0;
		RequestTime = null;
		
	}
	
	/**
	 * Each call builds a fresh serializer and StringWriter, so output depends only on current
	 * field values; failures come back as RuntimeException wrapping the cause.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Declares UTF-8 encoding with standalone yes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Document");
			serializer.attribute("", "TaskGuid", TaskGuid);
			serializer.attribute("", "DataType", "QueryDetailTaxiStatus");
			
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			
			serializer.startTag("", "CustomerName");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerName);
			serializer.endTag("", "CustomerName");
			
			serializer.startTag("", "Sex");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(Sex);
			serializer.endTag("", "Sex");
			
			serializer.startTag("", "TaxiAddress");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiAddress);
			serializer.endTag("", "TaxiAddress");
			
			serializer.startTag("", "LON");
			serializer.attribute("", "Type", "SINGLE");
			// The longitude text is cut, never rounded, to at most 10 characters: -73.98565431
			// becomes -73.985654, the minus sign counting. The length test avoids an out-of-range
			// substring on shorter values.
			serializer.text(String.valueOf(LON).substring(0, String.valueOf(LON).length() <= 10 ? String.valueOf(LON).length() : 10));
			serializer.endTag("", "LON");
			
			serializer.startTag("", "LAT");
			serializer.attribute("", "Type", "SINGLE");
			// Latitude is cut to 9 characters: 40.748817123 becomes 40.748817, while 40.7 is left
			// as is.
			serializer.text(String.valueOf(LAT).substring(0, String.valueOf(LAT).length() <= 9 ? String.valueOf(LAT).length() : 9));
			serializer.endTag("", "LAT");
			
			serializer.startTag("", "RequestTime");
			// RequestTime is typed Date but written exactly as the stored string.
			serializer.attribute("", "Type", "Date");
			serializer.text(RequestTime);
			serializer.endTag("", "RequestTime");
			

			serializer.endTag("", "Document");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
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
