/*
 * One traffic report, with text, an int category, coordinates as strings, up to three images each
 * with a thumbnail url, the poster's avatar, name and level, a time, an optional voice clip with
 * its length in seconds, extra text and a status. Most fields have setters, so the same object can
 * be filled by the app, for example when building a report locally. It is Serializable, so a
 * report can be written out as one object.
 */
package com.prilerex.sztv.traffic.model;

import java.io.Serializable;

/**
 * 一条路况（也用于评论行）；play/read为本地播放状态
 */
public class TrafficModel implements Serializable {
	/**
	 * Kept at 1 so that serialized copies stay readable while the fields stay compatible; change
	 * it when a field is removed or its type changes.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	/**
	 * cate and user_level have getters but no setters, so app code cannot change them once the
	 * object exists.
	 */
	private int cate;
	private String content;
	private String baidu_lat;
	private String baidu_lng;
	private String img1;
	private String img2;
	private String img3;
	/**
	 * Each imgN_thumb getter and setter works independently of imgN, so code that sets a full
	 * image must set its thumbnail separately if one is needed.
	 */
	private String img1_thumb;
	private String img2_thumb;
	private String img3_thumb;
	private String avatar;
	private String user_name;
	private int user_level;
	private String add_time;
	private String audio;
	/**
	 * audio_second is an int count of seconds and is kept apart from audio, so setting a new clip
	 * does not update it.
	 */
	private int audio_second;
	private String xf_content;
	private String status;
	/**
	 * Both flags are false on a new object and, not being transient, are carried along when the
	 * object is serialized.
	 */
	private boolean play;
	private boolean read;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getCate() {
		return cate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getBaidu_lat() {
		return baidu_lat;
	}

	public String getBaidu_lng() {
		return baidu_lng;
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

	public String getImg1_thumb() {
		return img1_thumb;
	}

	public void setImg1_thumb(String img1_thumb) {
		this.img1_thumb = img1_thumb;
	}

	public String getImg2_thumb() {
		return img2_thumb;
	}

	public void setImg2_thumb(String img2_thumb) {
		this.img2_thumb = img2_thumb;
	}

	public String getImg3_thumb() {
		return img3_thumb;
	}

	public void setImg3_thumb(String img3_thumb) {
		this.img3_thumb = img3_thumb;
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

	public int getUser_level() {
		return user_level;
	}

	public String getAdd_time() {
		return add_time;
	}

	public void setAdd_time(String add_time) {
		this.add_time = add_time;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}

	public int getAudio_second() {
		return audio_second;
	}

	public void setAudio_second(int audio_second) {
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

	public boolean isPlay() {
		return play;
	}

	public void setPlay(boolean play) {
		this.play = play;
	}

	public boolean isRead() {
		return read;
	}

	public void setRead(boolean read) {
		this.read = read;
	}
}
