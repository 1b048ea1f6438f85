/*
 * Holds one of the user's own disclosures: text, creation time, processing status, video id and
 * URLs, creator id and pictures. DisclosureMydiscloseActivity passes a whole instance to the
 * detail screen as an extra, which is why it and Pic are Serializable.
 */
package com.prilerex.sztv.disclosure.model;

import java.io.Serializable;
import java.util.List;

/**
 * 我的爆料中的一条，status 1未处理 2已关注 3已转载 4已采纳
 */
public class DisclosureMydisclosureModel implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String text;
	private String create_time;
	/**
	 * Kept as a string, so status codes are compared as text, not as numbers.
	 */
	private String status;
	private String video_id;
	private String videoPicUrl;
	private String videoPlayUrl;
	private String creator_id;
	private List<Pic> pic;

	public String getId() {
		return id;
	}

	public String getText() {
		return text;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getStatus() {
		return status;
	}

	public String getVideo_id() {
		return video_id;
	}

	public String getVideoPicUrl() {
		return videoPicUrl;
	}

	public String getVideoPlayUrl() {
		return videoPlayUrl;
	}

	public String getCreator_id() {
		return creator_id;
	}

	public List<Pic> getPic() {
		return pic;
	}

	/**
	 * A Pic class of its own with the same fields as DisclosureModel.Pic; the two are separate
	 * types and not interchangeable.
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
