package com.calvotor.hodoklr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.game.server.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The program's start under Robolectric (README: mvn -q test -Dtest=Start): launches the manifest's
 * launcher activity through create, start and resume, lets the main looper run, and writes a PNG
 * of the window to target/start.png. The community server stand-in serves on this machine meanwhile. The engine stand-in prints what it receives as it goes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		EngineLog.clear(); // loading it keeps System.exit from ending the run
		CommunityServer.start();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		System.out.println("start: " + launcher.getName());
		Activity activity = Robolectric.buildActivity(launcher, launch).create().start().resume().visible()
				.windowFocusChanged(true).get();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		View window = activity.getWindow().getDecorView();
		int w = window.getWidth() > 0 ? window.getWidth() : 480, h = window.getHeight() > 0 ? window.getHeight() : 800;
		window.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		window.layout(0, 0, w, h);
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: window picture " + png.getAbsolutePath());
	}
}
