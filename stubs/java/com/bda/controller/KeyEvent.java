// Stand-in for the MOGA controller SDK: a pad button event (codes as android.view.KeyEvent's).
package com.bda.controller;

/**
 * Defines ACTION_DOWN but no ACTION_UP, which the MOGA SDK's KeyEvent has.
 */
public class KeyEvent {
	public static final int ACTION_DOWN = 0;
	public static final int KEYCODE_BUTTON_A = 96;
	public static final int KEYCODE_BUTTON_B = 97;
	public static final int KEYCODE_BUTTON_X = 99;
	public static final int KEYCODE_BUTTON_Y = 100;
	public static final int KEYCODE_BUTTON_L1 = 102;
	public static final int KEYCODE_BUTTON_R1 = 103;
	public static final int KEYCODE_BUTTON_START = 108;
	public static final int KEYCODE_BUTTON_SELECT = 109;

	private final int action;
	private final int keyCode;

	public KeyEvent(int action, int keyCode) {
		this.action = action;
		this.keyCode = keyCode;
	}

	public int getAction() {
		return action;
	}

	public int getKeyCode() {
		return keyCode;
	}
}
