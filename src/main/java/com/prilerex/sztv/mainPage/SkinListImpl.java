/*
 * Holds the parsed skin list response: a status code and a list of skins, each of which exposes
 * only its image.
 */
package com.prilerex.sztv.mainPage;

import java.util.List;

/**
 * 皮肤列表（getSkinList）：每个皮肤取所给分辨率的图
 */
public class SkinListImpl {
	private int status;
	private List<Skin> list;

	public static class Skin {
		private String pid;
		private String name;
		private String img;

		public String getImg() {
			return img;
		}
	}

	public List<Skin> getList() {
		return list;
	}
}
