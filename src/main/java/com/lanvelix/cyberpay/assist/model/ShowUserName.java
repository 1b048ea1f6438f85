/*
 * Keeps one ShowUserNameListener reachable through getInstance, which returns the static instance
 * built when the nested holder class is first loaded.
 */
package com.lanvelix.cyberpay.assist.model;

import com.lanvelix.cyberpay.assist.common.util.callback.ShowUserNameListener;

public class ShowUserName {

	public static class SingleShowUserName {
	 	static ShowUserName instance = new ShowUserName();
	 }

	public static ShowUserName getInstance() {
	 	return SingleShowUserName.instance;
	 }

	/**
	 * Null until set; a new set overwrites the previous listener.
	 */
	private ShowUserNameListener showUserNameListener = null;

	public ShowUserNameListener getShowUserNameListener() {
	 	return showUserNameListener;
	 }

	public void setShowUserNameListener(
	 		ShowUserNameListener showUserNameListener) {
	 	this.showUserNameListener = showUserNameListener;
	 }

}
