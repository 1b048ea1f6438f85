/*
 * Splash-image response; only the image address can be read back.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 闪屏图（getIndexImg）
 */
public class LogImage {
	private int status;
	private String img;
	private String linkurl;

	public String getImg() {
		return img;
	}
}
