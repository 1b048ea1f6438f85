package com.prilerex.sztv.news.model;

import java.io.Serializable;

/** 图片新闻中的一张图片 */
public class ImageNewsDetailModel implements Serializable {
	/**
	 * A fixed serial version keeps instances that were written out earlier readable by this class.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The id of the image-news list item this picture belongs to. It has a setter but no getter.
	 */
	private String imageNewsListId;
	private String DescriptionString;
	private String SrcString;
	/**
	 * Source for the thumbnail shown by ImageNewsDetailAllAdapter; SrcString is the full-size
	 * picture.
	 */
	private String SmallSrcString;

	public void setImageNewsListId(String imageNewsListId) {
		this.imageNewsListId = imageNewsListId;
	}

	public String getDescriptionString() {
		return DescriptionString;
	}

	public void setDescriptionString(String descriptionString) {
		DescriptionString = descriptionString;
	}

	public String getSrcString() {
		return SrcString;
	}

	public void setSrcString(String srcString) {
		SrcString = srcString;
	}

	public String getSmallSrcString() {
		return SmallSrcString;
	}

	public void setSmallSrcString(String smallSrcString) {
		SmallSrcString = smallSrcString;
	}
}
