package com.calvotor.hodoklr;

import android.os.Looper;

import org.robolectric.Shadows;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Test helper: keeps the lines that the engine stand-in prints ("engine: Name(args)") while still
 * printing them, and turns System.exit (KandActivity.onDestroy, Alert's exit button) into an
 * ExitCalled exception so that it cannot end the test run.
 */
public final class EngineLog {
	public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

	public static class ExitCalled extends SecurityException {
		public final int status;

		ExitCalled(int status) {
			super("System.exit(" + status + ")");
			this.status = status;
		}
	}

	static {
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			private final ByteArrayOutputStream line = new ByteArrayOutputStream();

			@Override
			public synchronized void write(int b) {
				line.write(b);
				if (b == '\n') {
					String text = new String(line.toByteArray(), StandardCharsets.UTF_8);
					out.print(text); // a whole line at once keeps multi-byte characters whole
					if (text.startsWith("engine: ")) {
						calls.add(text.substring(8).trim());
					}
					line.reset();
				}
			}
		}, true, StandardCharsets.UTF_8));
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkPermission(Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				for (StackTraceElement frame : Thread.currentThread().getStackTrace()) {
					if (frame.getClassName().startsWith("org.apache.maven.surefire.")) {
						return; // the test run's own end
					}
				}
				throw new ExitCalled(status);
			}
		});
	}

	private EngineLog() {
	}

	/** Forgets what was received so far. */
	public static void clear() {
		calls.clear();
	}

	/** Runs a call on an engine thread, as the game loop would make it. */
	public static FutureTask<Long> engine(Callable<Long> call) {
		FutureTask<Long> task = new FutureTask<Long>(call);
		new Thread(task).start();
		return task;
	}

	/** Idles the main looper until the engine's call returns. */
	public static long result(FutureTask<Long> task) throws Exception {
		for (long end = System.currentTimeMillis() + 20000; !task.isDone(); Thread.sleep(10)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the engine's call did not return");
			}
			Shadows.shadowOf(Looper.getMainLooper()).idle();
		}
		return task.get();
	}

	/** The calls received so far, e.g. "TouchEventHandler(200,1,0,0)". */
	public static List<String> received() {
		synchronized (calls) {
			return new ArrayList<String>(calls);
		}
	}
}
