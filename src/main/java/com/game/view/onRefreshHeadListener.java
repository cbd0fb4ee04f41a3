/*
 * One-method callback with no arguments, invoked through onRefresh.
 */
package com.game.view;

public interface onRefreshHeadListener {
	public void onRefresh();
}
