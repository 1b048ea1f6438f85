/*
 * Holds one selectable column for posting a disclosure: its id, title, quick-tag list and input
 * prompt, exposed through getters only.
 */
package com.prilerex.sztv.disclosure.model;

import java.util.ArrayList;

/**
 * 发爆料时可选的栏目：快速标签和输入提示
 */
public class DisClosureAddColumn {
	private String id;
	private String title;
	private ArrayList<String> tag;
	private String prompt;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public ArrayList<String> getTag() {
		return tag;
	}

	public String getPrompt() {
		return prompt;
	}
}
