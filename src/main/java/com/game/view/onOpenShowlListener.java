package com.game.view;

public interface onOpenShowlListener {
	public void onOpenShow();
}
