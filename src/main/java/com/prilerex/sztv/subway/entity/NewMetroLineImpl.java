/*
 * Metro incident response: a status and a list of news items, each with a title, content and time;
 * only title and content have getters.
 */
package com.prilerex.sztv.subway.entity;

import java.util.List;

/**
 * 地铁突发事件（getTrainNews）：仍在持续的事件
 */
public class NewMetroLineImpl {
	private int status;
	private List<News> list;

	public static class News {
		private String title;
		private String content;
		private String time;

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}
	}

	public List<News> getList() {
		return list;
	}
}
