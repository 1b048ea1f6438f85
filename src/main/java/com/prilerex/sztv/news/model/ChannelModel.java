/*
 * Plain holder for one news channel's id and display title.
 */
package com.prilerex.sztv.news.model;

/** 新闻频道 */
public class ChannelModel {
	private String ChannelIdString;
	private String TitleString;

	public String getChannelIdString() {
		return ChannelIdString;
	}

	public void setChannelIdString(String channelIdString) {
		ChannelIdString = channelIdString;
	}

	public String getTitleString() {
		return TitleString;
	}

	public void setTitleString(String titleString) {
		TitleString = titleString;
	}
}
