/*
 * Carries one booking through the order flow: the departure fixed at construction, the passengers,
 * the free-child count, the insurance flag, and later the ticket returned after ordering.
 */
package com.prilerex.sztv.busticket.data;

import java.io.Serializable;
import java.util.List;

/**
 * 订票参数：所选班次、乘车人、免费儿童数、是否购买保险，以及下单后得到的车票
 */
public class BusOrderEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private BusDataEntity busData;
	private BusTicketEntity busTicket;
	private List<ContactEntity> contactEntity;
	private int childCount;
	/**
	 * Insurance flag kept as a string, "0" until set.
	 */
	private String isSelectBaoxian = "0";

	public BusOrderEntity(BusDataEntity busData) {
		this.busData = busData;
	}

	public BusDataEntity getBusData() {
		return busData;
	}

	public BusTicketEntity getBusTicket() {
		return busTicket;
	}

	public void setBusTicket(BusTicketEntity busTicket) {
		this.busTicket = busTicket;
	}

	public List<ContactEntity> getContactEntity() {
		return contactEntity;
	}

	public void setContactEntitys(List<ContactEntity> contactEntity) {
		this.contactEntity = contactEntity;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	/** 全票张数：每位乘车人一张 */
	public int getTicketCount() {
		// With no passenger list yet this is zero. Free children counted in childCount are not
		// included. The list is held as passed to the setter, so later changes by the caller show
		// up here.
		return contactEntity == null ? 0 : contactEntity.size();
	}

	public String getIsSelectBaoxian() {
		return isSelectBaoxian;
	}

	public void setIsSelectBaoxian(String isSelectBaoxian) {
		this.isSelectBaoxian = isSelectBaoxian;
	}
}
