/*
 * Holds a paged accident-history result: an error code and message, plus a data block whose list
 * has one item per accident record. Each record carries its location, the two parties' plates and
 * phones, three image strings, and handling details. Every value is stored by its setter and
 * returned unchanged; no method checks, converts or computes anything. Both nested types are inner
 * (non-static) classes, so each instance needs an enclosing AccidentHistoryModel to build it, as
 * in model.new AccidentHistoryData().
 */
package com.prilerex.sztv.traffic.model;

import java.util.List;

public class AccidentHistoryModel {

	// 错误代码
	private String errorCode;
	// 错误信息
	private String errorMsg;
	/**
	 * Null until setData is called, so callers must check it before reaching the list or the
	 * paging numbers.
	 */
	private AccidentHistoryData data;

	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public AccidentHistoryData getData() {
		return data;
	}

	public void setData(AccidentHistoryData data) {
		this.data = data;
	}

	/**
	 * The paging values are plain ints, so any that were never set read as 0, while list reads as
	 * null, not empty, until setList runs; the setter stores the caller's list itself, so later
	 * changes to that list show through getList.
	 */
	public class AccidentHistoryData {
		
		// 列表
		private List<AccidentHistoryItem> list;
		// 总条数
		private int total;
		// 当前页
		private int page;
		// 每页个数
		private int size;
		
		public List<AccidentHistoryItem> getList() {
			return list;
		}
		public void setList(List<AccidentHistoryItem> list) {
			this.list = list;
		}
		
		public int getTotal() {
			return total;
		}
		public void setTotal(int total) {
			this.total = total;
		}
		
		public int getPage() {
			return page;
		}
		public void setPage(int page) {
			this.page = page;
		}
		
		public int getSize() {
			return size;
		}
		public void setSize(int size) {
			this.size = size;
		}
	}
	
	/**
	 * Every field, coordinates and times included, is a String, so callers parse them before any
	 * arithmetic or comparison. Google and Baidu coordinate pairs are held side by side, and
	 * nothing here keeps them consistent with each other or with map_type.
	 */
	public class AccidentHistoryItem {
		// ID
		private String id;
		private String uid;
		// 事故编号
		private String accident_no;
		// MAP_TYPE
		private String map_type;
		// GOOGLE_LAT
		private String google_lat;
		// GOOGLE_LNG
		private String google_lng;
		// BAIDU_LAT
		private String baidu_lat;
		// BAIDU_LNG
		private String baidu_lng;
		// ADDRESS
		private String address;
		// A_PLATE
		private String a_plate;
		// A_PHONE
		private String a_phone;
		// B_PLATE
		private String b_plate;
		// B_PHONE
		private String b_phone;
		/**
		 * The three img_ fields are set independently of each other, and any of them may be null
		 * when unset.
		 */
		private String img_fore;
		private String img_back;
		private String img_crash;
		// ADD_TIME
		private String add_time;
		/**
		 * deal_admin_id and deal_admin have separate setters, so nothing keeps the name in step
		 * with the id.
		 */
		private String deal_admin_id;
		private String deal_admin;
		// DEAL_TIME
		private String deal_time;
		// STATUS
		private String status;
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		public String getUid() {
			return uid;
		}
		public void setUid(String uid) {
			this.uid = uid;
		}
		public String getAccident_no() {
			return accident_no;
		}
		public void setAccident_no(String accident_no) {
			this.accident_no = accident_no;
		}
		public String getMap_type() {
			return map_type;
		}
		public void setMap_type(String map_type) {
			this.map_type = map_type;
		}
		public String getGoogle_lat() {
			return google_lat;
		}
		public void setGoogle_lat(String google_lat) {
			this.google_lat = google_lat;
		}
		public String getGoogle_lng() {
			return google_lng;
		}
		public void setGoogle_lng(String google_lng) {
			this.google_lng = google_lng;
		}
		public String getBaidu_lat() {
			return baidu_lat;
		}
		public void setBaidu_lat(String baidu_lat) {
			this.baidu_lat = baidu_lat;
		}
		public String getBaidu_lng() {
			return baidu_lng;
		}
		public void setBaidu_lng(String baidu_lng) {
			this.baidu_lng = baidu_lng;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(String address) {
			this.address = address;
		}
		public String getA_plate() {
			return a_plate;
		}
		public void setA_plate(String a_plate) {
			this.a_plate = a_plate;
		}
		public String getA_phone() {
			return a_phone;
		}
		public void setA_phone(String a_phone) {
			this.a_phone = a_phone;
		}
		public String getB_plate() {
			return b_plate;
		}
		public void setB_plate(String b_plate) {
			this.b_plate = b_plate;
		}
		public String getB_phone() {
			return b_phone;
		}
		public void setB_phone(String b_phone) {
			this.b_phone = b_phone;
		}
		public String getImg_fore() {
			return img_fore;
		}
		public void setImg_fore(String img_fore) {
			this.img_fore = img_fore;
		}
		public String getImg_back() {
			return img_back;
		}
		public void setImg_back(String img_back) {
			this.img_back = img_back;
		}
		public String getImg_crash() {
			return img_crash;
		}
		public void setImg_crash(String img_crash) {
			this.img_crash = img_crash;
		}
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		public String getDeal_admin_id() {
			return deal_admin_id;
		}
		public void setDeal_admin_id(String deal_admin_id) {
			this.deal_admin_id = deal_admin_id;
		}
		public String getDeal_admin() {
			return deal_admin;
		}
		public void setDeal_admin(String deal_admin) {
			this.deal_admin = deal_admin;
		}
		public String getDeal_time() {
			return deal_time;
		}
		public void setDeal_time(String deal_time) {
			this.deal_time = deal_time;
		}
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
	}
}
