/*
 * The favorites response split into normal, image and video lists, any of which may be null, plus
 * a count for each group in Count.
 */
package com.prilerex.sztv.personal.model;

import java.util.List;

/**
 * 我的收藏：新闻、视频、图片三组及各组数量
 */
public class NewCollectedNewsModel {
	private Count count;
	private List<CollectedNewsModel> normal;
	private List<CollectedNewsModel> video;
	private List<CollectedNewsModel> image;

	public Count getCount() {
		return count;
	}

	public List<CollectedNewsModel> getNormal() {
		return normal;
	}

	public List<CollectedNewsModel> getVideo() {
		return video;
	}

	public List<CollectedNewsModel> getImage() {
		return image;
	}

	/**
	 * The counts arrive as strings, one for each group name.
	 */
	public static class Count {
		private String normal;
		private String video;
		private String image;

		public String getNormal() {
			return normal;
		}

		public String getVideo() {
			return video;
		}

		public String getImage() {
			return image;
		}
	}
}
