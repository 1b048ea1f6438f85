/*
 * Serializable holder of a video news item's id, title, image, time, content, length and
 * recommended-image source. NewsTabActivity builds one from a NewsModel to open the video detail
 * screen.
 */
package com.prilerex.sztv.news.video;

import java.io.Serializable;

/** 视频新闻，也以Gson存入NEWS_STORE */
public class VideoNewsModel implements Serializable {
	/**
	 * A fixed serial version keeps stored instances readable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String imgSrc;
	private String time;
	private String content;
	/**
	 * Not set when built from NewsModel in NewsTabActivity, so it stays 0 there.
	 */
	private int length;
	/**
	 * NewsTabActivity sets this to "" because list items carry no recommended image.
	 */
	private String recImgSrc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void setRecImgSrc(String recImgSrc) {
		this.recImgSrc = recImgSrc;
	}
}
