// Stand-in for the MOGA controller SDK: a stick event, axis 0 is x and axis 1 is y.
package com.bda.controller;

public class MotionEvent {
	private final float[] axes;

	public MotionEvent(float x, float y) {
		axes = new float[] { x, y };
	}

	public float getAxisValue(int axis) {
		return axes[axis];
	}
}
