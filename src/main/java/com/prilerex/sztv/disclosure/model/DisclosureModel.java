/*
 * Holds one disclosure from a list: text, author, creation time, optional video and picture URLs,
 * and the reply count. The class and its Pic entries are Serializable so a whole item can travel
 * in an Intent. That also requires the runtime List behind pic to be serializable.
 */
package com.prilerex.sztv.disclosure.model;

import java.io.Serializable;
import java.util.List;

/**
 * 爆料列表中的一条爆料
 */
public class DisclosureModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String text;
	private String create_time;
	private String creator_name;
	private String videoPlayUrl;
	private String videoPicUrl;
	private int replynum;
	private List<Pic> pic;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getText() {
		return text;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getCreator_name() {
		return creator_name;
	}

	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}

	public String getVideoPicUrl() {
		return videoPicUrl;
	}

	public int getReplynum() {
		return replynum;
	}

	/**
	 * The only setter, so the reply count of an item already loaded can be changed in place
	 * without refetching it.
	 */
	public void setReplynum(int replynum) {
		this.replynum = replynum;
	}

	public List<Pic> getPic() {
		return pic;
	}

	/**
	 * One picture, given as a full-size URL and a small-size URL.
	 */
	public static class Pic implements Serializable {
		private static final long serialVersionUID = 1L;
		private String picUrl;
		private String picUrlSmall;

		public String getPicUrl() {
			return picUrl;
		}

		public String getPicUrlSmall() {
			return picUrlSmall;
		}
	}
}
