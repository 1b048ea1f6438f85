package com.prilerex.sztv.news.model;

import java.io.Serializable;

/** 图片新闻列表项，也以Gson存入NEWS_STORE */
public class ImageNewsListItemModel implements Serializable {
	/**
	 * A fixed serial version keeps older serialized items readable.
	 */
	private static final long serialVersionUID = 1L;

	private String NewsIdString;
	private String NewsTitleString;
	private String ImageSrcString;
	/**
	 * Written only through setType; no getter reads it.
	 */
	private int type;

	public String getNewsIdString() {
		return NewsIdString;
	}

	public void setNewsIdString(String newsIdString) {
		NewsIdString = newsIdString;
	}

	public String getNewsTitleString() {
		return NewsTitleString;
	}

	public void setNewsTitleString(String newsTitleString) {
		NewsTitleString = newsTitleString;
	}

	public String getImageSrcString() {
		return ImageSrcString;
	}

	public void setImageSrcString(String imageSrcString) {
		ImageSrcString = imageSrcString;
	}

	public void setType(int type) {
		this.type = type;
	}
}
