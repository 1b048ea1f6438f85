/*
 * Holds one page of disclosure comments plus the flag telling whether it is the last page. Comment
 * is Serializable so a single comment can be put into an Intent or Bundle. Every Comment field,
 * including the reply count and the time, is kept as a string, so callers convert them themselves.
 */
package com.prilerex.sztv.disclosure.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 一页评论，isend为最后一页
 */
public class DisclosureComment {
	private boolean isend;
	private ArrayList<Comment> list;

	public boolean isIsend() {
		return isend;
	}

	public ArrayList<Comment> getList() {
		return list;
	}

	public static class Comment implements Serializable {
		private static final long serialVersionUID = 1L;
		private String id;
		private String uid;
		private String uname;
		private String message;
		private String replyed_num;
		private String dateline;
		private String avatar;

		public String getId() {
			return id;
		}

		public String getUid() {
			return uid;
		}

		public String getUname() {
			return uname;
		}

		public String getMessage() {
			return message;
		}

		public String getReplyed_num() {
			return replyed_num;
		}

		public String getDateline() {
			return dateline;
		}

		public String getAvatar() {
			return avatar;
		}
	}
}
