package com.prilerex.sztv.subway.entity;

/**
 * 闪屏图（getIndexImg）
 */
public class LogImage {
	private int status;
	private String img;
	private String linkurl;

	public int getStatus() {
		return status;
	}

	public String getImg() {
		return img;
	}

	public String getLinkurl() {
		return linkurl;
	}
}
