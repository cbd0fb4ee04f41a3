/*
 * Turns Android key and joystick events from a single input device into calls on the kernel:
 * button states go to TouchPadEventHandler and the stick position goes to DrctPadEventHandler.
 * Both dispatch methods find the event's device through getInputDeviceState. That method binds the
 * first event carrying a device as player A, reports the connection once, and ignores events from
 * any other device. InputDeviceState keeps the pressed game keys in a SparseIntArray, so each
 * handle() call resends all eight button states rather than only the one that changed. Joystick
 * motion refreshes the trigger keys before resending them.
 */
package com.calvotor.hodoklr;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.List;

public class KandControllerHID
{
	private InputDeviceState mInputPlayerA = null;
	public Kernel mKer;
	
	public KandControllerHID(Kernel ker)
	{
		mKer = ker;
	}

	/**
	 * Applies the range's flat region as a dead zone, then divides the magnitude by the range's
	 * extreme on the value's side, so the sign is kept because getMin() is negative for a centred
	 * axis. With min -1, max 1 and flat 0.1: 0.05 gives 0, -0.5 gives 0.5 / -1 = -0.5, and 0.8
	 * gives 0.8.
	 */
	public static float ProcessAxis(InputDevice.MotionRange range, float axisvalue)
	{
	    float absaxisvalue = Math.abs(axisvalue);
	    float deadzone = range.getFlat();
	    if(absaxisvalue <= deadzone)
	    {
	        return 0;
	    }
	    else if(axisvalue < 0)
	    {
	        return absaxisvalue / range.getMin();
	    }
	    else
	    {
	        return absaxisvalue / range.getMax();
	    }
	}
	
	/**
	 * Only these fourteen codes are stored in mKeys; for any other key, onKeyDown and onKeyUp
	 * return false and the dispatch methods report the event as not handled.
	 */
	private static boolean isGameKey(int keyCode)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_BUTTON_A:
			case KeyEvent.KEYCODE_BUTTON_B:
			case KeyEvent.KEYCODE_BUTTON_X:
			case KeyEvent.KEYCODE_BUTTON_Y:
			case KeyEvent.KEYCODE_BUTTON_L1:
			case KeyEvent.KEYCODE_BUTTON_R1:
			case KeyEvent.KEYCODE_BUTTON_START:
			case KeyEvent.KEYCODE_BUTTON_SELECT:
			case KeyEvent.KEYCODE_BUTTON_L2:
			case KeyEvent.KEYCODE_BUTTON_R2:
				return true;
			default:
				return false;
		}
	}
	
	/**
	 * Returns player A's state when the event comes from that device, and null when the event has
	 * no device or comes from another one. The first event with a device creates the state and
	 * calls PadConnectEventHandler(1) before the id check, so that first event is handled too.
	 */
	private InputDeviceState getInputDeviceState(InputEvent event)
	{
		InputDeviceState state = null;
		InputDevice device = event.getDevice();
	    
	    if(device != null)
	    {
	    	if(mInputPlayerA == null)
	    	{
	    		mInputPlayerA = new InputDeviceState(device);
	    		mKer.PadConnectEventHandler(1);
	    	}

	        if(mInputPlayerA.getDevice().getId() == device.getId())
	        {
	            state = mInputPlayerA;
	        }
	    }

	    return state;
	}
	
	/**
	 * Only ACTION_DOWN and ACTION_UP of game keys count as handled; any other key action falls
	 * through and returns false.
	 */
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		boolean handled = false;
	    
	    InputDeviceState state = getInputDeviceState(event);
	    if(state != null)
	    {
	        switch(event.getAction())
	        {
	            case KeyEvent.ACTION_DOWN:
	                if(state.onKeyDown(event))
	                {
	                    // The key state is still recorded when there is no kernel; only the send
	                    // through handle() is skipped.
	                    if(mKer != null)
	                    {
	                        state.handle();
	                    }

	                    handled = true;
	                }
	                break;
	            case KeyEvent.ACTION_UP:
	                if(state.onKeyUp(event))
	                {
	                    if(mKer != null)
	                    {
	                        state.handle();
	                    }

	                    handled = true;
	                }
	                break;
	        }
	    }

	    return handled;
	}
	
	public boolean dispatchGenericMotionEvent(MotionEvent event)
	{
		boolean handled = false;
		int action = event.getAction();

	    // Only ACTION_MOVE from a joystick-class source is processed, and handleJoystick reads the
	    // event's current axis values.
	    if((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0 && action == MotionEvent.ACTION_MOVE)
	    {
	        InputDeviceState state = getInputDeviceState(event);
	        if(state != null && state.onJoystickMotion(event))
	        {
	            int historySize = event.getHistorySize();
	            for (int i = 0; i < historySize; ++i)
	            {
	            }
	            state.handleJoystick(event, -1);
	            handled = true;
	        }
	    }

	    return handled;
	}
	
	/**
	 * Per-device state: 1 marks a pressed game key and 0 a released one, and SparseIntArray.get
	 * returns 0 for keys never seen, so untouched buttons are sent as released.
	 */
	public class InputDeviceState
    {
        public InputDeviceState(InputDevice device)
        {
            mDevice = device;

            // Joystick axes are counted first so the arrays can be sized exactly; the second pass
            // fills mAxes in the same order. A device with no joystick-class ranges gets empty
            // arrays.
            int numAxes = 0;
            List<InputDevice.MotionRange> ranges = device.getMotionRanges();
            for(InputDevice.MotionRange range : ranges)
            {
                if((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                {
                    ++numAxes;
                }
            }

            mAxes = new int[numAxes];
            mAxisValues = new float[numAxes];
            mKeys = new SparseIntArray();

            int i = 0;
            for(InputDevice.MotionRange range : ranges)
            {
                if((range.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
                {
                    mAxes[i++] = range.getAxis();
                }
            }
        }

        public boolean onKeyDown(KeyEvent event)
        {
            boolean handled = true;
            int keyCode = event.getKeyCode();
            // Auto-repeat events (repeat count above 0) are reported as unhandled, so holding a
            // button records it and sends the state only once.
            if (event.getRepeatCount() == 0 && isGameKey(keyCode))
            {
                mKeys.put(keyCode, 1);
            }
            else
            {
                handled = false;
            }

            return handled;
        }

        public boolean onKeyUp(KeyEvent event)
        {
            boolean handled = false;
            int keyCode = event.getKeyCode();
            if (isGameKey(keyCode))
            {
                mKeys.put(keyCode, 0);

                handled = true;
            }

            return handled;
        }

        public boolean onJoystickMotion(MotionEvent event)
        {
            boolean handled = false;

            if((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
            {
                handled = true;
            }

            return handled;
        }

        public InputDevice getDevice()
        {
            return mDevice;
        }

        /**
         * Sends the buttons in the order start, select, A, B, X, Y, L, R; the D-pad keys are
         * stored but are not part of this call.
         */
        public void handle()
        {
        	// L and R combine the shoulder buttons with the triggers
        	mKer.TouchPadEventHandler(mKeys.get(KeyEvent.KEYCODE_BUTTON_START), mKeys.get(KeyEvent.KEYCODE_BUTTON_SELECT),
        			mKeys.get(KeyEvent.KEYCODE_BUTTON_A), mKeys.get(KeyEvent.KEYCODE_BUTTON_B),
        			mKeys.get(KeyEvent.KEYCODE_BUTTON_X), mKeys.get(KeyEvent.KEYCODE_BUTTON_Y),
        			(mKeys.get(KeyEvent.KEYCODE_BUTTON_L1) == 1 || mKeys.get(KeyEvent.KEYCODE_BUTTON_L2) == 1) ? 1 : 0,
        			(mKeys.get(KeyEvent.KEYCODE_BUTTON_R1) == 1 || mKeys.get(KeyEvent.KEYCODE_BUTTON_R2) == 1) ? 1 : 0);
        }

        /**
         * X and Y each stay 0 when the device has no such axis for the event's source. After the
         * triggers are updated, the stick is sent and then handle() resends the buttons, so a
         * trigger crossing the threshold reaches the kernel as an L or R press.
         */
        private void handleJoystick(MotionEvent event, int historyPos)
        {
        	InputDevice.MotionRange range;

        	float x = 0.0f, y = 0.0f;
            
            range = mDevice.getMotionRange(MotionEvent.AXIS_X, event.getSource());
            if(range != null)
            {
                float value = event.getAxisValue(MotionEvent.AXIS_X);
                x = KandControllerHID.ProcessAxis(range, value);
            }
        	
            range = mDevice.getMotionRange(MotionEvent.AXIS_Y, event.getSource());
            if(range != null)
            {
                float value = event.getAxisValue(MotionEvent.AXIS_Y);
                y = KandControllerHID.ProcessAxis(range, value);
            }
            
            // Analog triggers count as pressed buttons past 85%; a pad without a trigger axis keeps
            // the state of its L2 or R2 key
            if(mDevice.getMotionRange(MotionEvent.AXIS_GAS, event.getSource()) != null)
            {
                // For example, a gas value of 0.9 sets R2 to 1, and 0.5 clears it even if an R2
                // key press had set it.
                mKeys.put(KeyEvent.KEYCODE_BUTTON_R2, event.getAxisValue(MotionEvent.AXIS_GAS) >= 0.85 ? 1 : 0);
            }
            if(mDevice.getMotionRange(MotionEvent.AXIS_BRAKE, event.getSource()) != null)
            {
                mKeys.put(KeyEvent.KEYCODE_BUTTON_L2, event.getAxisValue(MotionEvent.AXIS_BRAKE) >= 0.85 ? 1 : 0);
            }

            mKer.DrctPadEventHandler(x, y);
            
            handle();
        }

        private final SparseIntArray mKeys;
        private final float[] mAxisValues;
        private final int[] mAxes;
        private final InputDevice mDevice;
    }
}
