// Stand-in for the MOGA controller SDK: no MOGA service here, so init answers false and no pad
// ever reports to the listener.
package com.bda.controller;

import android.content.Context;
import android.os.Handler;

public class Controller {
	public static Controller getInstance(Context context) {
		return new Controller();
	}

	public boolean init() {
		return false;
	}

	public void setListener(ControllerListener listener, Handler handler) {
	}

	public void onResume() {
	}

	public void onPause() {
	}

	public void exit() {
	}
}
