/*
 * Serializes a verification code request into an XML string. The output is a Document root holding
 * TaskGuid and a fixed DataType, followed by CustomerTel, CustomerName, Sex, PhoneModel and
 * RequestTime as child elements, each with a Type attribute. Callers set the fields and then call
 * writeXml. The element order in the output follows the order of the calls in writeXml, not the
 * order of the field declarations. Unset fields are still null when written.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryVerificationCode {
	private String TaskGuid = null;
	private String CustomerTel = null;
	private String CustomerName = null;
	private String Sex = null;
	/**
	 * Has no explicit initializer, but as an object field it still starts out null like the
	 * others.
	 */
	private String PhoneModel;
	private String RequestTime = null;

	public String getPhoneModel() {
		return PhoneModel;
	}

	public void setPhoneModel(String phoneModel) {
		PhoneModel = phoneModel;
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

	public String getRequestTime() {
		return RequestTime;
	}

	public void setRequestTime(String requestTime) {
		RequestTime = requestTime;
	}

	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			serializer.startDocument("UTF-8", true);
			// <Document>
			serializer.startTag("", "Document");
			// TaskGuid="id" DataType="QueryVerificationCode"
			serializer.attribute("", "TaskGuid", TaskGuid);
			// The DataType is a literal, so it never depends on field values; only TaskGuid varies
			// per request.
			serializer.attribute("", "DataType", "QueryVerificationCode");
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

			// <PhoneModel>Lenovo</PhoneModel>
			serializer.startTag("", "PhoneModel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(PhoneModel);
			serializer.endTag("", "PhoneModel");

			// <RequestTime>2010-02-20 23:40:15</RequestTime>
			serializer.startTag("", "RequestTime");
			// Type is "Date", yet the value is the stored string as given, with no formatting or
			// check. The caller must supply the expected date text.
			serializer.attribute("", "Type", "Date");
			serializer.text(RequestTime);
			serializer.endTag("", "RequestTime");

			serializer.endTag("", "Document");
			serializer.endDocument();
			// A fresh serializer and writer are created per call, so writeXml can run again after
			// fields change and each call returns its own string.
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
}
