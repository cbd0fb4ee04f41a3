/*
 * One-method callback handing a uid string to onChoose.
 */
package com.game.view;

public interface onChooseFriendListener {
	public void onChoose(String uid);
}
