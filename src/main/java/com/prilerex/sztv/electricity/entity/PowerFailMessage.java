/*
 * Parsed result of one getPowerFailMessage request: that page's notices and the isNext flag, which
 * comes back as 1 when another page exists.
 */
package com.prilerex.sztv.electricity.entity;

import java.util.List;

/**
 * 停电公示的一页：公示列表及是否还有下一页（isNext为1）
 */
public class PowerFailMessage {
	private List<getPowerFailMessage> getPowerFailMessage;
	private int isNext;

	public List<getPowerFailMessage> getGetPowerFailMessage() {
		return getPowerFailMessage;
	}

	public int getIsNext() {
		return isNext;
	}
}
