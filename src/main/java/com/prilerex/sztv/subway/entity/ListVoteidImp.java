/*
 * Vote-list response: a status, a message and a list of votes. Each vote carries an id, a title,
 * an image, whether this device already voted and its options.
 */
package com.prilerex.sztv.subway.entity;

import java.util.List;

/**
 * 问卷列表（getListVoteid）或一个问卷的详情（getVoteid，带投票项）
 */
public class ListVoteidImp {
	private int status;
	private String msg;
	private List<Vote> list;

	public static class Vote {
		private String voteid;
		private String title;
		private String img;
		/** 本设备是否已投过 */
		private boolean voted;
		/**
		 * Options with their counts; the shown code does not say whether the list is filled for
		 * the list query.
		 */
		private List<voteitemImp> voteitem;

		public String getImg() {
			return img;
		}

		public boolean isVoted() {
			return voted;
		}

		public List<voteitemImp> getVoteitem() {
			return voteitem;
		}
	}

	public List<Vote> getList() {
		return list;
	}
}
