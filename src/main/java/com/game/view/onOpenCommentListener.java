/*
 * One-method callback handing a uid string to onOpenComment.
 */
package com.game.view;

public interface onOpenCommentListener {
	public void onOpenComment(String uid);
}
