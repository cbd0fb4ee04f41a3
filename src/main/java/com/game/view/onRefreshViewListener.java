/*
 * One-method callback with no arguments, also named onRefresh.
 */
package com.game.view;

public interface onRefreshViewListener {
	public void onRefresh();
}
