/*
 * Forwards events from a com.bda.controller pad to the kernel: each key event becomes one
 * TouchPadEventHandler call, stick motion becomes a DrctPadEventHandler call, and a connect or
 * disconnect becomes a PadConnectEventHandler call. Every callback spins while blockWriteForRead
 * is set and keeps isWriting raised until it has finished. Code that sets the flag therefore holds
 * back new callbacks and can poll isWriting to see whether one is still running.
 */
package com.calvotor.hodoklr;

import com.bda.controller.ControllerListener;
import com.bda.controller.KeyEvent;
import com.bda.controller.MotionEvent;
import com.bda.controller.StateEvent;

public class KandControllerListener implements ControllerListener
{
	private float axisValueX, axisValueY;
	private boolean padConnected;
	private Kernel kernel = null;

	volatile boolean blockWriteForRead = false;
	volatile boolean isWriting = false;

	public KandControllerListener(Kernel kernel)
	{
		padConnected = false;
		this.kernel = kernel;
	}

	@Override
	public void onKeyEvent(KeyEvent event)
	{
		while (blockWriteForRead) {};

		isWriting = true;
		
		// -1 leaves a button's state unchanged
		int start = -1;
		int select = -1;
		int a = -1;
		int b = -1;
		int x = -1;
		int y = -1;
		int l = -1;
		int r = -1;

		// Only the button named by the event gets 1 or 0 and the rest stay -1, so pressing A sends
		// (-1, -1, 1, -1, -1, -1, -1, -1); a key outside this switch sends all -1.
		switch (event.getKeyCode())
		{
			case KeyEvent.KEYCODE_BUTTON_START:
				start = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_SELECT:
				if (justPressed(event))
				{
					select = 1;
					// On press, Select also calls the kernel's back action, before the button
					// state is sent.
					kernel.backButtonPressed();
				}
				else
				{
					select = 0;
				}
				break;

			case KeyEvent.KEYCODE_BUTTON_A:
				a = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_B:
				b = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_X:
				x = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_Y:
				y = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_L1:
				l = justPressed(event) ? 1 : 0;
				break;

			case KeyEvent.KEYCODE_BUTTON_R1:
				r = justPressed(event) ? 1 : 0;
				break;
		}

		if(kernel != null)
		{
			kernel.TouchPadEventHandler(start, select, a, b, x, y, l, r);
		}
		isWriting = false;
	}

	@Override
	public void onMotionEvent(MotionEvent event)
	{
		while (blockWriteForRead) {};

		isWriting = true;
		axisValueX = event.getAxisValue(0);
		axisValueY = event.getAxisValue(1);

		kernel.DrctPadEventHandler(axisValueX, axisValueY);
		isWriting = false;
	}

	@Override
	public void onStateEvent(StateEvent event)
	{
		while (blockWriteForRead) {};

		isWriting = true;
		int state = event.getState();
		int action = event.getAction();
		switch (state)
		{
			case StateEvent.STATE_CONNECTION:
				if (action == StateEvent.ACTION_CONNECTED)
				{
					padConnected = true;
					kernel.PadConnectEventHandler((padConnected ? 1 : 0));
				}
				else if (action == StateEvent.ACTION_DISCONNECTED)
				{
					padConnected = false;
					kernel.PadConnectEventHandler((padConnected ? 1 : 0));
				}
				else if (action == StateEvent.ACTION_CONNECTING)
				{
					// CONNECTING only marks the pad as connected; the kernel is told only on
					// CONNECTED and DISCONNECTED.
					padConnected = true;
				}
				break;
		}
		isWriting = false;
	}

	/**
	 * Any action other than ACTION_DOWN counts as a release.
	 */
	private boolean justPressed(KeyEvent event)
	{
		return (event.getAction() == KeyEvent.ACTION_DOWN);
	}
}
