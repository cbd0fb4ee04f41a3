package com.calvotor.hodoklr.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.hodoklr.KandGL2View;
import com.calvotor.hodoklr.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;

/** The engine's shares reach WeChat through WXEntryActivity and SocialInterface. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Before
	public void setUp() {
		EngineLog.clear();
	}

	/** Runs a call on an engine thread, as the engine does. */
	private static void engine(Runnable call) throws InterruptedException {
		Thread engine = new Thread(call);
		engine.start();
		engine.join();
	}

	@Test
	public void share() throws Exception {
		WXEntryActivity game = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertTrue(game.IsSnsEnable(0));
		assertFalse(game.IsSnsEnable(1));

		engine(() -> game.SnsShare(0));
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Field api = SocialInterface.class.getDeclaredField("api");
		api.setAccessible(true);
		IWXAPI wechat = (IWXAPI) api.get(null);
		SendMessageToWX.Req req = (SendMessageToWX.Req) wechat.sent.get(0);
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertTrue(req.transaction.startsWith("appdata"));
		assertNotNull(req.message.title);
		assertEquals(req.message.description, ((WXAppExtendObject) req.message.mediaObject).extInfo);

		// SnsShare(1) asks the GL view to save its next frame, and the UI thread waits for that before
		// sending the picture to the timeline. The renderer never draws under Robolectric, so the
		// path stops at the screenshot: the main looper is not run again here.
		engine(() -> game.SnsShare(1));
		assertTrue(KandGL2View.isInScreenShotting());
		assertEquals(1, wechat.sent.size());
	}
}
