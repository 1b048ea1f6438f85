/*
 * Holds a response made of an error code and message and a single traffic entry in data, whose
 * comment_list carries the replies linked to it. TData exposes most values both as public fields
 * and through getters and setters, and both routes read and write the same field. total and the
 * outer data field have no accessors and are reached only as fields. Every class here is
 * Serializable. TData and Comment are inner (non-static) classes, so each instance keeps a hidden
 * reference to its TrafficCommentModel, which needs to exist before one is built (model.new
 * TData()) and is written out along with it when serialized.
 */
package com.prilerex.sztv.traffic.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Neither this class nor TData declares a serialVersionUID, so Java serialization derives one from
 * the class shape. Adding, removing or retyping a field changes that id, and instances serialized
 * before the change no longer read back.
 */
public class TrafficCommentModel implements Serializable {

	// 错误代码
	private String errorCode;
	// 错误信息
	private String errorMsg;
	/**
	 * Public with no getter or setter, so it is assigned and read directly; it stays null until
	 * something sets it.
	 */
	public TData data;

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
	
	/**
	 * Holds one traffic entry: user id, name, level and avatar; up to three image strings; an
	 * audio reference with its length; content and xf_content text; a location in both Google and
	 * Baidu coordinates plus an address and street id; and time and status strings.
	 */
	public class TData implements Serializable { 
		public String id;
		public String tmp_id;
		public String uid;// uid 
		public String cate; 
		public String img1; 
		public String img2; 
		public String img3; 
		public String audio; 
		/**
		 * audio_second is kept as a String, so callers parse it before treating it as a number of
		 * seconds.
		 */
		public String audio_second; 
		public String content; 
		public String map_type; 
		public String google_lat; 
		public String google_lng; 
		public String baidu_lat; 
		public String baidu_lng; 
		public String address; 
		public String street_id; 
		public String xf_content; 
		/**
		 * add_time, end_time and deal_time are plain strings with no format checked here, so
		 * ordering or comparing them depends on how the caller parses them.
		 */
		public String add_time; 
		public String end_time; 
		public String deal_time; 
		public String deal_admin_uid; 
		public String status; 
		public String isreported; 
		public String user_level; 
		public String user_level_name; 
		public String avatar; 
		public String user_name; 
		/**
		 * The only non-String scalar in TData. It defaults to 0 when never assigned, and since it
		 * has no accessor it is read and written as a field.
		 */
		public int total;
		public String audio_db;
		/**
		 * Null, not empty, until assigned. setComment_list stores the given list itself, so later
		 * changes to that list are seen through getComment_list and by anything serializing this
		 * entry.
		 */
		public ArrayList<Comment> comment_list;

		
		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getTmp_id() {
			return tmp_id;
		}

		public void setTmp_id(String tmp_id) {
			this.tmp_id = tmp_id;
		}

		public String getUid() {
			return uid;
		}

		public void setUid(String uid) {
			this.uid = uid;
		}

		public String getCate() {
			return cate;
		}

		public void setCate(String cate) {
			this.cate = cate;
		}

		public String getImg1() {
			return img1;
		}

		public void setImg1(String img1) {
			this.img1 = img1;
		}

		public String getImg2() {
			return img2;
		}

		public void setImg2(String img2) {
			this.img2 = img2;
		}

		public String getImg3() {
			return img3;
		}

		public void setImg3(String img3) {
			this.img3 = img3;
		}

		public String getAudio() {
			return audio;
		}

		public void setAudio(String audio) {
			this.audio = audio;
		}

		public String getAudio_second() {
			return audio_second;
		}

		public void setAudio_second(String audio_second) {
			this.audio_second = audio_second;
		}

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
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

		public String getStreet_id() {
			return street_id;
		}

		public void setStreet_id(String street_id) {
			this.street_id = street_id;
		}

		public String getXf_content() {
			return xf_content;
		}

		public void setXf_content(String xf_content) {
			this.xf_content = xf_content;
		}

		public String getAdd_time() {
			return add_time;
		}

		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}

		public String getEnd_time() {
			return end_time;
		}

		public void setEnd_time(String end_time) {
			this.end_time = end_time;
		}

		public String getDeal_time() {
			return deal_time;
		}

		public void setDeal_time(String deal_time) {
			this.deal_time = deal_time;
		}

		public String getDeal_admin_uid() {
			return deal_admin_uid;
		}

		public void setDeal_admin_uid(String deal_admin_uid) {
			this.deal_admin_uid = deal_admin_uid;
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
		}

		public String getIsreported() {
			return isreported;
		}

		public void setIsreported(String isreported) {
			this.isreported = isreported;
		}

		public String getUser_level() {
			return user_level;
		}

		public void setUser_level(String user_level) {
			this.user_level = user_level;
		}

		public String getUser_level_name() {
			return user_level_name;
		}

		public void setUser_level_name(String user_level_name) {
			this.user_level_name = user_level_name;
		}

		public String getAvatar() {
			return avatar;
		}

		public void setAvatar(String avatar) {
			this.avatar = avatar;
		}

		public String getUser_name() {
			return user_name;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}
		
		public String getAudio_db() {
			return audio_db;
		}

		public void setAudio_db(String audio_db) {
			this.audio_db = audio_db;
		}

		public ArrayList<Comment> getComment_list() {
			return comment_list;
		}

		public void setComment_list(ArrayList<Comment> comment_list) {
			this.comment_list = comment_list;
		}
	}
	
	/**
	 * One reply tied to a traffic entry by traffic_id. It carries sender and recipient ids
	 * together with their names and avatars, text and xf_content, an optional audio part and up to
	 * three images.
	 */
	public class Comment implements Serializable{
		/**
		 * Fixed, so Comment keeps the same serialized version id when its fields change, unlike
		 * the two outer classes, which rely on the computed default.
		 */
		private static final long serialVersionUID = 5219898089799770161L;
		/**
		 * Unlike TData, every field here is private and reachable only through its accessor.
		 */
		private String id;
		private String traffic_id;
		private String send_uid;
		private String to_uid;
		private String add_time;
		private String audio_second;
		/**
		 * audio_source and audio_second have separate setters, so either can be set without the
		 * other.
		 */
		private String audio_source;
		private String xf_content;
		/**
		 * Each of the three image slots has a source string and a thumb string set independently;
		 * nothing ties a thumb to its source or requires both to be present.
		 */
		private String img1_source;
		private String img2_source;
		private String img3_source;
		private String img1_thumb;
		private String img2_thumb;
		private String img3_thumb;
		private String content;
		private String status;
		private String send_uid_avatar;
		private String send_uid_name;
		private String to_uid_avatar;
		private String to_uid_name;
		
		
		public String getId() {
			return id;
		}
		public void setId(String id) {
			this.id = id;
		}
		
		public String getTraffic_id() {
			return traffic_id;
		}
		public void setTraffic_id(String traffic_id) {
			this.traffic_id = traffic_id;
		}
		
		public String getSend_uid() {
			return send_uid;
		}
		public void setSend_uid(String send_uid) {
			this.send_uid = send_uid;
		}
		
		public String getTo_uid() {
			return to_uid;
		}
		public void setTo_uid(String to_uid) {
			this.to_uid = to_uid;
		}
		
		public String getAdd_time() {
			return add_time;
		}
		public void setAdd_time(String add_time) {
			this.add_time = add_time;
		}
		
		public String getAudio_second() {
			return audio_second;
		}
		public void setAudio_second(String audio_second) {
			this.audio_second = audio_second;
		}
		
		public String getXf_content() {
			return xf_content;
		}
		public void setXf_content(String xf_content) {
			this.xf_content = xf_content;
		}
		
		public String getStatus() {
			return status;
		}
		public void setStatus(String status) {
			this.status = status;
		}
		public String getSend_uid_avatar() {
			return send_uid_avatar;
		}
		public void setSend_uid_avatar(String send_uid_avatar) {
			this.send_uid_avatar = send_uid_avatar;
		}
		public String getSend_uid_name() {
			return send_uid_name;
		}
		public void setSend_uid_name(String send_uid_name) {
			this.send_uid_name = send_uid_name;
		}
		public String getTo_uid_avatar() {
			return to_uid_avatar;
		}
		public void setTo_uid_avatar(String to_uid_avatar) {
			this.to_uid_avatar = to_uid_avatar;
		}
		public String getTo_uid_name() {
			return to_uid_name;
		}
		public void setTo_uid_name(String to_uid_name) {
			this.to_uid_name = to_uid_name;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}

		public String getImg1_source() {
			return img1_source;
		}
		public void setImg1_source(String img1_source) {
			this.img1_source = img1_source;
		}
		public String getImg1_thumb() {
			return img1_thumb;
		}
		public void setImg1_thumb(String img1_thumb) {
			this.img1_thumb = img1_thumb;
		}
		public String getImg2_source() {
			return img2_source;
		}
		public void setImg2_source(String img2_source) {
			this.img2_source = img2_source;
		}
		public String getImg2_thumb() {
			return img2_thumb;
		}
		public void setImg2_thumb(String img2_thumb) {
			this.img2_thumb = img2_thumb;
		}
		public String getImg3_source() {
			return img3_source;
		}
		public void setImg3_source(String img3_source) {
			this.img3_source = img3_source;
		}
		public String getImg3_thumb() {
			return img3_thumb;
		}
		public void setImg3_thumb(String img3_thumb) {
			this.img3_thumb = img3_thumb;
		}
		public String getAudio_source() {
			return audio_source;
		}
		public void setAudio_source(String audio_source) {
			this.audio_source = audio_source;
		}
	}
}
