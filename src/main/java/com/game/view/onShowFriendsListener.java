/*
 * One-method callback with no arguments, invoked through onShow.
 */
package com.game.view;

public interface onShowFriendsListener {
	public void onShow();
}
