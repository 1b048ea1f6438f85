/*
 * Accident photo upload response: an error code and a nested data object holding the image url,
 * with getters only.
 */
package com.prilerex.sztv.traffic.model;

/**
 * 事故照片上传结果：data.url为图片地址
 */
public class AccidentPicUploadModel {
	private String errorCode;
	private PicData data;

	public String getErrorCode() {
		return errorCode;
	}

	public PicData getData() {
		return data;
	}

	public static class PicData {
		private String url;

		public String getUrl() {
			return url;
		}
	}
}
