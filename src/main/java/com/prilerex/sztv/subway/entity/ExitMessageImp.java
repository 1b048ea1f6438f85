/*
 * Read-only record of one metro station exit: its name and its direction text.
 */
package com.prilerex.sztv.subway.entity;

/**
 * 地铁站出口
 */
public class ExitMessageImp {
	private String F_ExitName;
	private String F_Direction;

	public String getF_ExitName() {
		return F_ExitName;
	}

	public String getF_Direction() {
		return F_Direction;
	}
}
