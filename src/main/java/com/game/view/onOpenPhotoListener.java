/*
 * One-method callback handing a uid string to onOpenPhoto.
 */
package com.game.view;

public interface onOpenPhotoListener {
	public void onOpenPhoto(String uid);
}
