/*
 * Holds the parsed program list response for one skin: a status code plus the name and icon image
 * of each program.
 */
package com.prilerex.sztv.mainPage;

import java.util.List;

/**
 * 一个皮肤下各栏目的名称与图标（getSkinProgram）
 */
public class SkinProgramListImpl {
	private int status;
	private List<Program> list;

	public static class Program {
		private String name;
		private String img;

		public String getName() {
			return name;
		}

		public String getImg() {
			return img;
		}
	}

	public int getStatus() {
		return status;
	}

	public List<Program> getList() {
		return list;
	}
}
