/*
 * One-method callback handing a uid string to onOpenDetailMsg.
 */
package com.game.view;

public interface onOpenMsgDetailListener {
	public void onOpenDetailMsg(String uid);
}
