/*
 * One-method callback with no arguments, invoked through onOpenShow.
 */
package com.game.view;

public interface onOpenShowListener {
	public void onOpenShow();
}
