/*
 * Builds a taxi location query as an XML string from a customer phone number and a taxi card
 * value. Both fields are set first, the card through setTaxuCard. Then writeXml emits a Document
 * root with a literal TaskGuid and DataType, plus one child element for each field.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class QueryTaxiLocation {
	private String CustomerTel = null;
	private String TaxiCard = null;

	public String getCustomerTel() {
		return CustomerTel;
	}

	public void setCustomerTel(String customerTel) {
		CustomerTel = customerTel;
	}

	public String getTaxiCard() {
		return TaxiCard;
	}

	public void setTaxuCard(String taxiCard) {
		TaxiCard = taxiCard;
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
			// TaskGuid="38726e0a-be8d-4937-ae8d-1444424c4e0a" DataType="QueryTaxiLoaction"
			serializer.attribute("", "TaskGuid", "38726e0a-be8d-4937-ae8d-1444424c4e0a");
			serializer.attribute("", "DataType", "QueryTaxiLoaction");
			// 电话号码
			// <CustomerTel>1234567890</CustomerTel>
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			// 出租车牌号
			// <TaxiCard Type="Text">...</TaxiCard>
			serializer.startTag("", "TaxiCard");
			serializer.attribute("", "Type", "Text");
			serializer.text(TaxiCard);
			serializer.endTag("", "TaxiCard");

			serializer.endTag("", "Document");
			serializer.endDocument();
			// The string is complete only after endDocument flushes into the StringWriter. Any
			// failure is rethrown unchecked by the catch below.
			return writer.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
