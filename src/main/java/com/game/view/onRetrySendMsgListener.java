/*
 * One-method callback handing an int position to onRetry.
 */
package com.game.view;

public interface onRetrySendMsgListener {
	public void onRetry(int pos);
}
