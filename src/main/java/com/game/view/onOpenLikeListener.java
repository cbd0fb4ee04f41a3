/*
 * One-method callback handing a uid string to onOpenLike.
 */
package com.game.view;

public interface onOpenLikeListener {
	public void onOpenLike(String uid);
}
