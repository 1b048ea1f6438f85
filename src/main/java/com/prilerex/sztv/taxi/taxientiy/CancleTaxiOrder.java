/*
 * Holds the fields of a cancel-taxi-order message and renders them as an XML string. Callers fill
 * fields through setters, then call writeXml, which writes one Document root carrying TaskGuid,
 * DataGuid and a fixed DataType of CancelTaxiOrder, followed by seven child elements in fixed
 * order, each with a Type attribute. Nothing is validated or defaulted, so the output holds
 * whatever the setters last stored.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class CancleTaxiOrder {

	private String TaskGuid;
	private String DataGuid;
	private String Guid;  //报警编号
	private String CustomerTel;  //用户联系电话
	private String CustomerName;  //用户名
	private String Sex;  //性别
	private String TaxiAddress;  //用户地址
	private String RequestTime;  //报警时间
	private String TaxiType;  //的士类别
	
	/**
	 * Every field starts null; writeXml reads them as they stand, so unset fields reach the
	 * serializer as null.
	 */
	public CancleTaxiOrder(){
		TaskGuid = null;
		DataGuid = null;
		Guid = null;  //报警编号
		CustomerTel = null;   //用户联系电话
		CustomerName = null;   //用户名
		Sex = null;   //性别
		TaxiAddress = null;   //用户地址
		RequestTime = null;   //报警时间
		TaxiType = null;    //的士类别		
		
	}
	
	public String getGuid() {
		return Guid;
	}
	public void setGuid(String guid) {
		Guid = guid;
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
	public void setTaxiAddress(String taxiAddress) {
		TaxiAddress = taxiAddress;
	}
	public String getRequestTime() {
		return RequestTime;
	}
	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}
	public String getTaxiType() {
		return TaxiType;
	}
	public void setTaxiType(String taxiType) {
		TaxiType = taxiType;
	}
	/**
	 * Each call makes a new serializer and StringWriter, so the returned string depends only on
	 * the current field values and repeated calls are independent.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Emits the XML declaration with UTF-8 encoding and standalone set to yes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Document");
			// TaskGuid and DataGuid go on the root as attributes, not as child elements.
			serializer.attribute("", "TaskGuid", TaskGuid);
			serializer.attribute("", "DataGuid", DataGuid);
			serializer.attribute("", "DataType", "CancelTaxiOrder");
			
			serializer.startTag("", "Guid");
			// Guid is typed GUID, RequestTime Date, and the other five elements TEXT.
			serializer.attribute("", "Type", "GUID");
			serializer.text(Guid);
			serializer.endTag("", "Guid");
			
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
			
			serializer.startTag("", "RequestTime");
			serializer.attribute("", "Type", "Date");
			serializer.text(RequestTime);
			serializer.endTag("", "RequestTime");
			
			serializer.startTag("", "TaxiType");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiType);
			serializer.endTag("", "TaxiType");

			serializer.endTag("", "Document");
			serializer.endDocument();

			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	public String getTaskGuid() {
		return TaskGuid;
	}

	public void setTaskGuid(String taskGuid) {
		TaskGuid = taskGuid;
	}

	public String getDataGuid() {
		return DataGuid;
	}

	public void setDataGuid(String dataGuid) {
		DataGuid = dataGuid;
	}

}
