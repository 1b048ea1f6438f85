/*
 * Holds the id and title of one column on the disclosure home screen.
 */
package com.prilerex.sztv.disclosure.model;

/**
 * 爆料首页的栏目
 */
public class DisclosureMainTopModel {
	private String id;
	private String title;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
