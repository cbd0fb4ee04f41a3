package com.game.view;

public interface onOpenPostSendlListener {
	public void onOpenSend();
}
