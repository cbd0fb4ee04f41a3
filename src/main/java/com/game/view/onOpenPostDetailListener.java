/*
 * One-method callback handing a tid string to onOpenPost.
 */
package com.game.view;

public interface onOpenPostDetailListener {
	public void onOpenPost(String tid);
}
