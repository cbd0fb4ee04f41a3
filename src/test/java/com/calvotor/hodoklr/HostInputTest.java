/*
 * Drives a KandActivity built by Robolectric with lifecycle steps, touches, keys, pad motion,
 * accelerometer events and the on-screen keyboard. It then compares the engine calls that
 * EngineLog caught on standard output against exact expected lists. setUp empties the capture
 * before each test, and most tests empty it again after setup() so that start-up calls stay out of
 * the comparison. calls() drops accelerometer calls so the lists stay exact. Calls that must come
 * from another thread go through fromEngine, which keeps the main looper running while it waits.
 */
package com.calvotor.hodoklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/** Lifecycle events, touch, keys and pads, accelerometer, keyboard. */
@RunWith(RobolectricTestRunner.class)
public class HostInputTest {
	@Before
	public void setUp() {
		EngineLog.clear();
	}

	/** The engine calls received so far, without the accelerometer's steady stream. */
	static List<String> calls() {
		List<String> calls = new ArrayList<String>();
		for (String call : EngineLog.received()) {
			// Matching by prefix drops every accelerometer call whatever its arguments, so no
			// expected list ever has to mention them.
			if (!call.startsWith("GyroUpdateHandler")) {
				calls.add(call);
			}
		}
		return calls;
	}

	@Test
	public void lifecycleSendsTheEngineItsEvents() {
		// setup() takes the activity through creation, start and resume, so the expected list
		// below begins with the calls those steps send.
		ActivityController<KandActivity> controller = Robolectric.buildActivity(KandActivity.class).setup();
		controller.windowFocusChanged(true).pause().stop();
		// destroy() is expected to reach System.exit(0), which EngineLog's security manager turns
		// into ExitCalled, so fail() runs only if destroy returns normally.
		try {
			controller.destroy();
			fail("onDestroy ends the process");
		} catch (EngineLog.ExitCalled e) {
			assertEquals(0, e.status);
		}
		// Every call recorded before the exit is compared in full and in order, ShaderReload()
		// included, so any added, dropped or reordered lifecycle call breaks this test.
		assertEquals(Arrays.asList("TouchEventHandler(200,0,0,0)", "TouchEventHandler(101,0,0,0)",
				"TouchEventHandler(300,1,0,0)", "TouchEventHandler(200,0,0,0)", "TouchEventHandler(101,0,0,0)",
				"TouchEventHandler(800,0,0,0)", "TouchEventHandler(200,1,0,0)", "TouchEventHandler(100,0,0,0)",
				"TouchEventHandler(801,0,0,0)", "TouchEventHandler(200,2,0,0)", "ShaderReload()",
				"TouchEventHandler(200,3,0,0)"), calls());
	}

	/**
	 * Builds a touchscreen MotionEvent whose pointers take consecutive ids from firstId and take
	 * x,y pairs from xy; touch(ACTION_MOVE, 3, 11, 21, 31, 41) gives pointer 3 at (11,21) and
	 * pointer 4 at (31,41).
	 */
	private static MotionEvent touch(int action, int firstId, float... xy) {
		// An odd trailing value in xy is ignored, because integer division drops it.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = firstId + i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		return MotionEvent.obtain(0, 0, action, n, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
	}

	@Test
	public void touchesReachTheEngineByPointerId() {
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		// Clearing after setup() keeps the start-up lifecycle calls out of the comparison.
		EngineLog.clear();
		// The x of 10.7 is expected as 10, so coordinates reach the engine truncated to whole
		// numbers.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 3, 10.7f, 20));
		// The pointer index shifted into the action selects index 1, so only pointer 4 at (30,40)
		// is reported as a new down, not pointer 3, which is already down.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 3, 10, 20, 30, 40));
		// A move reports each pointer of the event, one call per pointer id.
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 3, 11, 21, 31, 41));
		// With no index in the action bits the lifted pointer is index 0, which is pointer 3 at
		// (11,21).
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 3, 11, 21, 31, 41));
		activity.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 4, 31, 41));
		// The first argument follows the action: 0 for both kinds of down, 2 for move and 1 for
		// both kinds of up. The second argument is the pointer id, not its index.
		assertEquals(Arrays.asList("TouchEventHandler(0,3,10,20)", "TouchEventHandler(0,4,30,40)",
				"TouchEventHandler(2,3,11,21)", "TouchEventHandler(2,4,31,41)", "TouchEventHandler(1,3,11,21)",
				"TouchEventHandler(1,4,31,41)"), calls());
	}

	@Test
	public void cancelIsAnUpOfTheFirstPointerAndOutsideIsLeftToTheSystem() {
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		EngineLog.clear();
		// A cancel carrying two pointers is consumed and reported as one up of the first pointer
		// only, code 1 at (5,6); pointer 4 at (7,8) sends nothing.
		assertTrue(activity.onTouchEvent(touch(MotionEvent.ACTION_CANCEL, 3, 5, 6, 7, 8)));
		// ACTION_OUTSIDE returns false and adds no call, so the list holds only the cancel's up.
		assertFalse(activity.onTouchEvent(touch(MotionEvent.ACTION_OUTSIDE, 3, 5, 6)));
		assertEquals(Arrays.asList("TouchEventHandler(1,3,5,6)"), calls());
	}

	@Test
	public void keysAndPadsReachTheEngine() {
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		EngineLog.clear();
		// The pad declares X and Y with a flat of 0.1 and a gas axis from 0 to 1. Id 7 and
		// setDevice(pad) tie the later key and motion events to it.
		InputDevice pad = InputDeviceBuilder.newBuilder().setId(7)
				.setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
				.addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0.1f, 0, 0)
				.addMotionRange(MotionEvent.AXIS_GAS, InputDevice.SOURCE_JOYSTICK, 0, 1, 0, 0, 0).build();
		for (int key : new int[] { KeyEvent.KEYCODE_BUTTON_A, KeyEvent.KEYCODE_BUTTON_L2 }) { // L2 has no axis: held through the move
			KeyEvent button = new KeyEvent(KeyEvent.ACTION_DOWN, key);
			Shadows.shadowOf(button).setDevice(pad);
			assertTrue(activity.dispatchKeyEvent(button));
		}
		MotionEvent.PointerCoords stick = new MotionEvent.PointerCoords();
		stick.setAxisValue(MotionEvent.AXIS_X, 0.5f);
		stick.setAxisValue(MotionEvent.AXIS_Y, 0.05f);
		stick.setAxisValue(MotionEvent.AXIS_GAS, 0.9f);
		MotionEvent.PointerProperties props = new MotionEvent.PointerProperties();
		// Device id 7 and SOURCE_JOYSTICK are passed to obtain so that the move is read as coming
		// from the pad's joystick.
		MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
				new MotionEvent.PointerProperties[] { props }, new MotionEvent.PointerCoords[] { stick }, 0, 0, 1, 1, 7,
				0, InputDevice.SOURCE_JOYSTICK, 0);
		Shadows.shadowOf(move).setDevice(pad);
		// Y at 0.05 lies inside the 0.1 flat and is expected as 0, while X at 0.5 passes
		// unchanged, giving DrctPadEventHandler(0.5,0). The gas value 0.9 is expected to set the
		// last field of the next TouchPadEventHandler call.
		assertTrue(activity.dispatchGenericMotionEvent(move));
		// The pad library's listener is called directly with a SELECT press, which is expected to
		// produce backButtonPressed().
		activity.padControllerListener.onKeyEvent(new com.bda.controller.KeyEvent(com.bda.controller.KeyEvent.ACTION_DOWN,
				com.bda.controller.KeyEvent.KEYCODE_BUTTON_SELECT));
		// These key-ups carry no device. The list ends with a TouchPadEventHandler call of mostly
		// -1 fields, then backButtonPressed(), menuButtonPressed() and searchButtonPressed().
		for (int key : new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_SEARCH }) {
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		}
		// PadConnectEventHandler(1) comes ahead of the first button's call. Pad fields build up
		// from call to call: the third stays 1 from A, the seventh becomes 1 with L2 and the
		// eighth with the gas.
		assertEquals(Arrays.asList("PadConnectEventHandler(1)", "TouchPadEventHandler(0,0,1,0,0,0,0,0)",
				"TouchPadEventHandler(0,0,1,0,0,0,1,0)", "DrctPadEventHandler(0.5,0)", "TouchPadEventHandler(0,0,1,0,0,0,1,1)",
				"backButtonPressed()",
				"TouchPadEventHandler(-1,1,-1,-1,-1,-1,-1,-1)", "backButtonPressed()", "menuButtonPressed()",
				"searchButtonPressed()"), calls());
	}

	@Test
	public void accelerometerReachesGyroUpdateHandler() throws Exception {
		// The accelerometer is added to the shadow sensor manager before the activity is built, so
		// it is already present during the activity's setup.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		ShadowSensorManager shadow = Shadows.shadowOf(sensors);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadow.addSensor(accelerometer);
		Robolectric.buildActivity(KandActivity.class).setup();
		// The inputs are 0.5, -1 and 2 times standard gravity (9.80665 m/s²), and the expected
		// call carries each ratio with its sign flipped. The assertion therefore fixes both the
		// scale and the sign of the conversion.
		SensorEvent event = SensorEventBuilder.newBuilder(accelerometer, new float[] { 4.903325f, -9.80665f, 19.6133f })
				.build();
		shadow.sendSensorEventToListeners(event);
		// The test polls up to 100 times at 20 ms, about 2 s, for the call before the final
		// assertion decides.
		for (int i = 0; i < 100 && !EngineLog.received().contains("GyroUpdateHandler(-0.5,1,-2)"); i++) {
			Thread.sleep(20);
		}
		assertTrue(EngineLog.received().contains("GyroUpdateHandler(-0.5,1,-2)"));
	}

	/** Runs the call on a thread of its own, as the engine does, while the main looper runs. */
	static <T> T fromEngine(Callable<T> call) throws Exception {
		// Running the call on its own thread leaves the test thread free to idle the main looper,
		// which any call that waits on work posted to the main thread would need in order to
		// finish.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		// Polling stops after 500 rounds of about 10 ms, roughly 5 s. task.get() then waits
		// without limit if the call has still not returned, and rethrows any failure wrapped in an
		// ExecutionException.
		for (int i = 0; i < 500 && !task.isDone(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return task.get();
	}

	@Test
	public void keyboardGivesItsTextAndIsDoneAfterEnter() throws Exception {
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		final Kernel ker = activity.ker;
		Callable<String> start = new Callable<String>() {
			public String call() {
				return ker.StartKeyboard();
			}
		};
		// The first StartKeyboard returns an empty string and shows KandKey.edit; a later call
		// returns whatever the field holds, here "Player 1".
		assertEquals("", fromEngine(start));
		assertTrue(KandKey.edit.isShown());
		KandKey.edit.setText("Player 1");
		assertEquals("Player 1", fromEngine(start));
		// The keyboard stays not done until the ENTER key-down given to the activity marks it done
		// and hides the field.
		assertFalse(ker.KeyboardIsDone());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(ker.KeyboardIsDone());
		assertFalse(KandKey.edit.isShown());
	}
}
