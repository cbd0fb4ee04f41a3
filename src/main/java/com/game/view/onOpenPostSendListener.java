/*
 * One-method callback with no arguments, invoked through onOpenSend.
 */
package com.game.view;

public interface onOpenPostSendListener {
	public void onOpenSend();
}
