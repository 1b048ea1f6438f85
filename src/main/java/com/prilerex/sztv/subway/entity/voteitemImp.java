/*
 * One vote option: its id, its name and the number of votes it has received.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 地铁详细投票项
 */
public class voteitemImp {
	private String voteitemid;
	private String name;
	private int count;

	public int getCount() {
		return count;
	}
}
