/*
 * One row of the news list. It holds a news item's text, media and time fields plus a row type and
 * a read flag, which the list screen computes rather than receives from the server.
 */
package com.prilerex.sztv.news.model;

import java.io.Serializable;

/** 新闻列表项：type 1 新闻，3 “更多”行 */
public class NewsModel implements Serializable {
	/**
	 * Fixed so that serialized forms stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String NewsIdString;
	/**
	 * Always set to "" by NewsTabActivity.parseNews and never read back.
	 */
	private String SnIdString;
	private String TitleString;
	private String ContentString;
	private String ImgSrcString;
	private String TimeString;
	/**
	 * An empty value means openNews opens the text article instead of the video screen.
	 */
	private String VideoURLString;
	/**
	 * 1 marks a news item and 3 the trailing "more" row that NewsAdapter draws differently.
	 */
	private int Type;
	/**
	 * Filled from the READ_NEWS table when a page is parsed and after a detail screen returns.
	 */
	private boolean Readed;

	public String getNewsIdString() {
		return NewsIdString;
	}

	public void setNewsIdString(String newsIdString) {
		NewsIdString = newsIdString;
	}

	public void setSnIdString(String snIdString) {
		SnIdString = snIdString;
	}

	public String getTitleString() {
		return TitleString;
	}

	public void setTitleString(String titleString) {
		TitleString = titleString;
	}

	public String getContentString() {
		return ContentString;
	}

	public void setContentString(String contentString) {
		ContentString = contentString;
	}

	public String getImgSrcString() {
		return ImgSrcString;
	}

	public void setImgSrcString(String imgSrcString) {
		ImgSrcString = imgSrcString;
	}

	public String getTimeString() {
		return TimeString;
	}

	public void setTimeString(String timeString) {
		TimeString = timeString;
	}

	public String getVideoURLString() {
		return VideoURLString;
	}

	public void setVideoURLString(String videoURLString) {
		VideoURLString = videoURLString;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	public boolean isReaded() {
		return Readed;
	}

	public void setReaded(boolean readed) {
		Readed = readed;
	}
}
