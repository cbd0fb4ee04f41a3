/*
 * One-method callback with no arguments, invoked through onOpenMsg.
 */
package com.game.view;

public interface onOpenMsgListener {
	public void onOpenMsg();
}
