/*
 * Holds one page of the user's own disclosures; DisclosureMydiscloseActivity treats a null news
 * list as a failed load.
 */
package com.prilerex.sztv.disclosure.model;

import java.util.ArrayList;

/**
 * 我的爆料列表一页
 */
public class DisclosureMydisclouremainModel {
	private ArrayList<DisclosureMydisclosureModel> news;

	public ArrayList<DisclosureMydisclosureModel> getNews() {
		return news;
	}
}
