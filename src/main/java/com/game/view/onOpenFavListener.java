/*
 * One-method callback handing a uid string to onOpenFav.
 */
package com.game.view;

public interface onOpenFavListener {
	public void onOpenFav(String uid);
}
