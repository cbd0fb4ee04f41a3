// Stand-in for the MOGA controller SDK: what a pad reports to.
package com.bda.controller;

public interface ControllerListener {
	void onKeyEvent(KeyEvent event);

	void onMotionEvent(MotionEvent event);

	void onStateEvent(StateEvent event);
}
