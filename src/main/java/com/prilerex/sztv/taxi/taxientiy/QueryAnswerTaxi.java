/*
 * Builds the XML request that asks which taxi answered an order. Set the task id and the customer
 * phone first, then call writeXml.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * 查询应答出租车的请求
 */
public class QueryAnswerTaxi {
	private String TaskGuid;
	private String CustomerTel;

	public void setTaskGuid(String taskGuid) {
		TaskGuid = taskGuid;
	}

	public void setCutsomTel(String customerTel) {
		CustomerTel = customerTel;
	}

	/**
	 * Example output after a UTF-8 standalone declaration: a Document element with TaskGuid and
	 * DataType="QueryAnswerTaxi" attributes, holding one CustomerTel element with Type="TEXT" and
	 * the phone number as its text.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Document");
			serializer.attribute("", "TaskGuid", TaskGuid);
			serializer.attribute("", "DataType", "QueryAnswerTaxi");
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			serializer.endTag("", "Document");
			serializer.endDocument();
			return writer.toString();
		} catch (Exception e) {
			// Serializer failures are rethrown unchecked.
			throw new RuntimeException(e);
		}
	}
}
