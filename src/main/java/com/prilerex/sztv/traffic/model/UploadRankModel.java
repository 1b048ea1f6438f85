/*
 * Upload ranking response: an error code and a list of users, each with a nickname, an avatar and
 * an int count of uploaded reports.
 */
package com.prilerex.sztv.traffic.model;

import java.util.List;

/**
 * 上传路况排行榜
 */
public class UploadRankModel {
	private String errorCode;
	private List<UserInfo> data;

	public String getErrorCode() {
		return errorCode;
	}

	public List<UserInfo> getData() {
		return data;
	}

	public static class UserInfo {
		private String nick;
		private String avatar;
		private int traffic_count;

		public String getNick() {
			return nick;
		}

		public String getAvatar() {
			return avatar;
		}

		public int getTraffic_count() {
			return traffic_count;
		}
	}
}
