/*
 * Holds one page of disclosure list items.
 */
package com.prilerex.sztv.disclosure.model;

import java.util.ArrayList;

/**
 * 爆料列表一页
 */
public class DisclosureModels {
	private ArrayList<DisclosureModel> news;

	public ArrayList<DisclosureModel> getNews() {
		return news;
	}
}
