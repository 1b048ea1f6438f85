package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/*
 姓名	字段名称	数据类型	长度	说明
 服务信息						
 请求端GUID	TaskGuid	码	GUID	请求端guid
 响应端GUID	DataGuid	码	GUID	响应端guid
 类别名	DataType	码	StrName	类别名，值为ConfirmTaxiOrder
 数据信息						
 Guid	Guid	码	GUID	service生成的GUID串
 电话号码	CustomerTel	码	StrTel	电话号码
 客户名称	CustomerName	码	StrName	客户名称
 性别	Sex	码	CharShortName	性别
 地址	TaxiAddress	码	StrName	地址
 用车时间	RequestTime	码	PackedDateTime	用车时间
 车辆类型	TaxiType	码	CharShortName	车辆类型
 */
public class TaxiResult {
	/**
	 * Per the table above, TaskGuid is the requesting side's GUID and DataGuid the responding
	 * side's. Both go out as Document attributes, while Guid becomes a child element.
	 */
	private String TaskGuid = null;
	private String DataGuid = null;
	private String Guid = null;
	private String CustomerTel = null;
	private String CustomerName = null;
	private String Sex = null;
	private String TaxiAddress = null;
	private String RequestTime = null;
	/**
	 * Field and element order follow the table: Guid, CustomerTel, CustomerName, Sex, TaxiAddress,
	 * RequestTime, TaxiType.
	 */
	private String TaxiType = null;

	public String getGuid() {
		return Guid;
	}

	public void setGuid(String guid) {
		this.Guid = guid;
	}

	public String getCustomerTel() {
		return CustomerTel;
	}

	public void setCustomerTel(String customerTel) {
		this.CustomerTel = customerTel;
	}

	public String getCustomerName() {
		return CustomerName;
	}

	public void setCustomerName(String customerName) {
		this.CustomerName = customerName;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		this.Sex = sex;
	}

	public String getTaxiAddress() {
		return TaxiAddress;
	}

	public void setTaxiAddress(String taxiAddress) {
		this.TaxiAddress = taxiAddress;
	}

	public String getRequestTime() {
		return RequestTime;
	}

	public void setRequestTime(String requestTime) {
		this.RequestTime = requestTime;
	}

	public String getTaxiType() {
		return TaxiType;
	}

	public void setTaxiType(String taxiType) {
		this.TaxiType = taxiType;
	}

	/**
	 * Writes a ConfirmTaxiOrder document. All three Document attributes must be written before the
	 * Guid element starts, or the serializer rejects them. Errors come back as a RuntimeException.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// <Document>
			serializer.startTag("", "Document");
			// TaskGuid="id" DataGuid="dataid" DataType="ConfirmTaxiOrder"
			serializer.attribute("", "TaskGuid", TaskGuid);
			serializer.attribute("", "DataGuid", DataGuid);
			serializer.attribute("", "DataType", "ConfirmTaxiOrder");
			// Guid
			// <Guid Type="GUID">c085346a-1dd1-40b6-9ac0-2692f6daf7b2</Guid>
			serializer.startTag("", "Guid");
			// Type "GUID" only labels the element. The value is written as set, with no format
			// check.
			serializer.attribute("", "Type", "GUID");
			serializer.text(Guid);
			serializer.endTag("", "Guid");

			// 电话号码
			// <CustomerTel Type="TEXT">1234567890</CustomerTel>
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			// 客户名称
			// <CustomerName Type="TEXT">张三</CustomerName>
			serializer.startTag("", "CustomerName");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerName);
			serializer.endTag("", "CustomerName");

			// <Sex Type="TEXT">男</Sex>
			serializer.startTag("", "Sex");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(Sex);
			serializer.endTag("", "Sex");

			// <TaxiAddress Type="TEXT">地址</TaxiAddress>
			serializer.startTag("", "TaxiAddress");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiAddress);
			serializer.endTag("", "TaxiAddress");

			// <RequestTime Type="Date">2010-02-20 23:40:15</RequestTime>
			serializer.startTag("", "RequestTime");
			serializer.attribute("", "Type", "Date");
			serializer.text(RequestTime);
			serializer.endTag("", "RequestTime");

			// <TaxiType Type="TEXT">出租车型</TaxiType>
			serializer.startTag("", "TaxiType");
			// TaxiType is written as free text, like the other TEXT elements.
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiType);
			serializer.endTag("", "TaxiType");
			// </Document>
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
