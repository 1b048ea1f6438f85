/*
 * Builds the same XML request layout as QueryVerificationCode. It uses the DataType
 * QueryVerificationCode, TaskGuid on the root, and the same five child elements in the same order.
 * Fields are filled through setters and read only by writeXml, which returns the whole document as
 * a string.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class TaxiGetCode {

	/**
	 * The only field written as a root attribute rather than as a child element. No initializer,
	 * so it is null until setTaskGuid is called.
	 */
	private String TaskGuid;
	private String customerTel;
	private String customerName;
	private String sex;
	private String phonemodel;
	private String requestTime;

	public String getTaskGuid() {
		return TaskGuid;
	}

	public void setTaskGuid(String taskGuid) {
		TaskGuid = taskGuid;
	}

	public String writeXml() {
		// Each call gets its own serializer and StringWriter, so repeated calls do not append to
		// earlier output.
		XmlSerializer Ser = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			Ser.setOutput(writer);
			// <?xml version="1.0" encoding="UTF-8" standalone="yes"?>
			Ser.startDocument("UTF-8", true);
			// <Document>
			Ser.startTag("", "Document");
			// TaskGuid="id" DataType="QueryVerificationCode"
			Ser.attribute("", "TaskGuid", TaskGuid);
			// Fixed literal: every document from this class declares this type whatever the fields
			// hold.
			Ser.attribute("", "DataType", "QueryVerificationCode");
			// 电话号码
			// <CustomerTel>1234567890</CustomerTel>
			Ser.startTag("", "CustomerTel");
			Ser.attribute("", "Type", "TEXT");
			Ser.text(customerTel);
			Ser.endTag("", "CustomerTel");
			// <CustomerName>张三</CustomerName>
			Ser.startTag("", "CustomerName");
			Ser.attribute("", "Type", "TEXT");
			Ser.text(customerName);
			Ser.endTag("", "CustomerName");
			// 性别
			// <Sex>男</Sex>
			Ser.startTag("", "Sex");
			Ser.attribute("", "Type", "TEXT");
			Ser.text(sex);
			Ser.endTag("", "Sex");

			// <PhoneModel>Lenovo</PhoneModel>
			Ser.startTag("", "PhoneModel");
			Ser.attribute("", "Type", "TEXT");
			Ser.text(phonemodel);
			Ser.endTag("", "PhoneModel");

			// <RequestTime>2010-02-20 23:40:15</RequestTime>
			Ser.startTag("", "RequestTime");
			Ser.attribute("", "Type", "Date");
			// Written exactly as stored. The Date type label does not make the serializer parse or
			// reformat the string.
			Ser.text(requestTime);
			Ser.endTag("", "RequestTime");

			Ser.endTag("", "Document");
			Ser.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Checked IO or state errors from the serializer are wrapped so callers see one
			// unchecked exception type.
			throw new RuntimeException(e);
		}
	}

	public String getCustomerTel() {
		return customerTel;
	}

	public void setCustomerTel(String customerTel) {
		this.customerTel = customerTel;
	}

	public String getCustomerName() {
		return customerName;
	}

	public void setCustomerName(String customerName) {
		this.customerName = customerName;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getPhonemodel() {
		return phonemodel;
	}

	public void setPhonemodel(String phonemodel) {
		this.phonemodel = phonemodel;
	}

	public String getRequestTime() {
		return requestTime;
	}

	public void setRequestTime(String requestTime) {
		this.requestTime = requestTime;
	}
}
