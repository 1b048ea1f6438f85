/*
 * Holds a full taxi request record, including customer details, coordinates, status and
 * destination, and writes it as one XML Document. The root carries TaskGuid, DataGuid and a fixed
 * DataType of ExternalTaxiRecord; fourteen typed child elements follow in a fixed order that
 * differs from field declaration order, with CustomerTel after RequestTime. Coordinates are
 * written as truncated decimal text and the State field goes out under the tag Status.
 */
package com.prilerex.sztv.taxi.taxientiy;

import android.util.Xml;

import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class ExternalTaxiRecord {

	private String TaskGuid;
	private String Guid;  //报警编号
	private String CustomerTel;  //用户联系电话
	private String CustomerName;  //用户名
	private String Sex;  //性别
	private String TaxiAddress;  //用户地址
	/**
	 * Longitude and latitude are held as doubles and only turned into text, cut to a fixed length,
	 * inside writeXml.
	 */
	private double LON;
	private double LAT;
	private String RequestTime;  //报警时间
	private String Direction;
	private String State;
	private String TaxiType;  //的士类别
	private String CreateTime;
	private String Destination;
	private String DataGuid;
	private String FlowType;
	
	/**
	 * Unlike the other text fields, Direction and Destination start as "0", State as "1" and both
	 * coordinates as 0, so these elements have values even when never set; the rest start null.
	 */
	public ExternalTaxiRecord(){
		TaskGuid = null;
		Guid = null;
		CustomerTel = null;
		CustomerName = null;
		Sex = null;
		TaxiAddress = null;
		LON = 0;
		LAT = 0;
		RequestTime = null;
		Direction = "0";
		State = "1";
		TaxiType = null;
		CreateTime = null;
		Destination = "0";
		DataGuid = null;
		FlowType = null;
		
	}
	
	
	public String getFlowType() {
		return FlowType;
	}


	/**
	 * FlowType starts null and is written as the final child element.
	 */
	public void setFlowType(String flowType) {
		FlowType = flowType;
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
	public String getDirection() {
		return Direction;
	}
	public void setDirection(String direction) {
		Direction = direction;
	}
	public String getState() {
		return State;
	}
	public void setState(String state) {
		State = state;
	}
	public String getTaxiType() {
		return TaxiType;
	}
	public void setTaxiType(String taxiType) {
		TaxiType = taxiType;
	}
	public String getCreateTime() {
		return CreateTime;
	}
	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}
	public String getDestination() {
		return Destination;
	}
	public void setDestination(String destination) {
		Destination = destination;
	}
	/**
	 * Each call uses a new serializer and StringWriter, so the result reflects only the fields at
	 * call time; an exception of any kind is rethrown wrapped in RuntimeException.
	 */
	public String writeXml() {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			// Emits the XML declaration with UTF-8 encoding and standalone yes.
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "Document");
			serializer.attribute("", "TaskGuid", TaskGuid);
			serializer.attribute("", "DataGuid", DataGuid);
			serializer.attribute("", "DataType", "ExternalTaxiRecord");
			
			serializer.startTag("", "Guid");
			serializer.attribute("", "Type", "GUID");
			serializer.text(Guid);
			serializer.endTag("", "Guid");
			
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
			
			serializer.startTag("", "CustomerTel");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(CustomerTel);
			serializer.endTag("", "CustomerTel");
			
			serializer.startTag("", "Direction");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(Direction);
			serializer.endTag("", "Direction");
			
			serializer.startTag("", "LON");
			serializer.attribute("", "Type", "SINGLE");
			// String.valueOf renders the double in Java's default form, which is then cut, not
			// rounded, to its first 10 characters: 114.0579391 becomes 114.057939, and the default
			// 0 stays 0.0. The length check keeps substring from throwing
			// StringIndexOutOfBoundsException on shorter strings; a minus sign counts toward the
			// 10.
			serializer.text(String.valueOf(LON).substring(0, String.valueOf(LON).length() <= 10 ? String.valueOf(LON).length() : 10));
			serializer.endTag("", "LON");
			
			serializer.startTag("", "LAT");
			serializer.attribute("", "Type", "SINGLE");
			// Latitude gets the same cut at 9 characters: 22.54309912 becomes 22.543099.
			serializer.text(String.valueOf(LAT).substring(0, String.valueOf(LAT).length() <= 9 ? String.valueOf(LAT).length() : 9));
			serializer.endTag("", "LAT");
			
			// The tag is Status although the value comes from State.
			serializer.startTag("", "Status");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(State);
			serializer.endTag("", "Status");
			
			serializer.startTag("", "TaxiType");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(TaxiType);
			serializer.endTag("", "TaxiType");
			
			// CreateTime and RequestTime are both typed Date but are passed through as stored
			// strings with no formatting here.
			serializer.startTag("", "CreateTime");
			serializer.attribute("", "Type", "Date");
			serializer.text(CreateTime);
			serializer.endTag("", "CreateTime");
			
			serializer.startTag("", "Destination");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(Destination);
			serializer.endTag("", "Destination");
			
			serializer.startTag("", "FlowType");
			serializer.attribute("", "Type", "TEXT");
			serializer.text(FlowType);
			serializer.endTag("", "FlowType");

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
