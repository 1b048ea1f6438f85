/*
 * One favorite, filled from JSON by field name. Lists show title and create_time, the timeline
 * sorts by create_time, and deletion sends newsid together with the group name.
 */
package com.prilerex.sztv.personal.model;

/**
 * 收藏的一条新闻、图片或视频
 */
public class CollectedNewsModel {
	private String newsid;
	private String title;
	private String img;
	// 数字字符串
	private String newstype;
	private String create_time;
	private String digest;

	public String getNewsid() {
		return newsid;
	}

	public String getTitle() {
		return title;
	}

	public String getImg() {
		return img;
	}

	public String getNewstype() {
		return newstype;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getDigest() {
		return digest;
	}
}
