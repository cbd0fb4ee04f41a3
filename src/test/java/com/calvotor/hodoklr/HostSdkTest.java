/*
 * Builds KandActivity under Robolectric and checks Kernel's calls into the ad, analytics,
 * PlayHaven, Sega ID and expansion-file libraries. It reads their effects from log tags, dialogs,
 * engine calls and activity results. Two static values carry over between tests, so setUp turns
 * KandActivity.bVungle on and tearDown puts GooglePlayServicesUtil.status back to SERVICE_MISSING;
 * tests that need Vungle set SUCCESS before start(). start() must run first in each test, since it
 * fills act and ker. Calls made from an engine thread go through EngineLog.engine, and result()
 * idles the main looper until they return.
 */
package com.calvotor.hodoklr;

import static com.calvotor.hodoklr.EngineLog.engine;
import static com.calvotor.hodoklr.EngineLog.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.playhaven.android.Placement;
import com.playhaven.android.data.Purchase;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

/** Ads, analytics, PlayHaven, Sega ID and expansion files. */
@RunWith(RobolectricTestRunner.class)
public class HostSdkTest {
	private KandActivity act;
	private Kernel ker;

	@Before
	public void setUp() {
		EngineLog.clear();
		// bVungle is static and start-up can turn it off, as withoutPlayServicesVungleStaysOff
		// expects, so each test starts with it on again.
		KandActivity.bVungle = true;
	}

	@After
	public void tearDown() {
		// Resetting to SERVICE_MISSING keeps a SUCCESS set by one test from reaching the next.
		GooglePlayServicesUtil.status = ConnectionResult.SERVICE_MISSING;
	}

	private void start() {
		act = Robolectric.buildActivity(KandActivity.class).setup().get();
		ker = act.ker;
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> logs(String tag) {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			messages.add(item.msg);
		}
		return messages;
	}

	/** The listener that the game registered with Vungle, which the Vungle SDK calls back. */
	private static EventListener vungleListener() throws Exception {
		// Reads the private listener field of the VunglePub instance by reflection, giving the
		// test the same object the library would call back.
		Field f = VunglePub.class.getDeclaredField("listener");
		f.setAccessible(true);
		return (EventListener) f.get(VunglePub.getInstance());
	}

	@Test
	public void vungleAdStates() throws Exception {
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		start();
		assertEquals(0, ker.VungleIsInterRequested());
		// VungleShowInter marks the interstitial as requested. An 8000 of 10000 ms view, exactly
		// 80%, then counts as fully played.
		ker.VungleShowInter();
		assertEquals(1, ker.VungleIsInterRequested());
		EventListener listener = vungleListener();
		listener.onAdStart();
		listener.onVideoView(false, 8000, 10000);
		listener.onAdEnd();
		// VungleIsInterFullyPlayed reports 1 once and then 0, and onAdEnd has cleared the request.
		assertEquals(1, ker.VungleIsInterFullyPlayed());
		assertEquals(0, ker.VungleIsInterFullyPlayed());
		assertEquals(0, ker.VungleIsInterRequested());
		ker.VungleShowInter();
		// VungleSetInterNotRequested clears a pending request with no listener call.
		ker.VungleSetInterNotRequested();
		assertEquals(0, ker.VungleIsInterRequested());
	}

	@Test
	public void vungleViewBelow80PercentOrUnrequestedIsNotFull() throws Exception {
		GooglePlayServicesUtil.status = ConnectionResult.SUCCESS;
		start();
		ker.VungleShowInter();
		// 7999 of 10000 ms is just under 80%, so it is no full play, and the view alone clears the
		// request.
		vungleListener().onVideoView(true, 7999, 10000);
		assertEquals(0, ker.VungleIsInterRequested());
		// With no request outstanding, even a complete 10000 ms view is not recorded as full.
		vungleListener().onVideoView(true, 10000, 10000);
		assertEquals(0, ker.VungleIsInterFullyPlayed());
	}

	@Test
	public void withoutPlayServicesVungleStaysOff() {
		start();
		// With the status left at SERVICE_MISSING, start-up shows an alert dialog and turns
		// bVungle off, and VungleShowInter then records no request.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(KandActivity.bVungle);
		ker.VungleShowInter();
		assertEquals(0, ker.VungleIsInterRequested());
	}

	@Test
	public void otherAdsDoNothingWhileOff() {
		start();
		ker.AppLovinShowInter();
		ker.ApplifierShowInter();
		ker.Chartboost_Init("id", "sign");
		ker.Chartboost_Show();
		ker.NoahConnect();
		ker.InitBurstlyAd("a", "b");
		ker.ShowBurstlyInter();
		ker.GetAd("zone", 1);
		ker.StopAd();
		// idle() runs any work these calls posted to the main looper, so the empty logs show that
		// nothing was done, not merely that nothing was done yet.
		idle();
		assertEquals(0, ker.GetBurstlyInterState());
		assertTrue(logs("AppLovinInterstitialAd").isEmpty());
		assertTrue(logs("ApplifierImpact").isEmpty());
		assertTrue(logs("Chartboost").isEmpty());
		assertTrue(logs("NOAH").isEmpty());
	}

	@Test
	public void flurryEvents() {
		start();
		// Param 0 logs a plain event, 1 a timed one and 2 ends the timed event; onStartSession was
		// logged during start().
		ker.LogFlurryEvent("level", 0);
		ker.LogFlurryEvent("boss", 1);
		ker.LogFlurryEvent("boss", 2);
		assertEquals(Arrays.asList("onStartSession", "logEvent level", "logEvent boss timed", "endTimedEvent boss"),
				logs("FlurryAgent"));
		// A param of 3 matches none of these and brings up an alert naming the event and the bad
		// parameter.
		ker.LogFlurryEvent("boss", 3);
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Error : boss : bad parameter 'param' passed to LogEvent",
				Shadows.shadowOf(alert).getMessage().toString());
	}

	@Test
	public void playHavenPlacementsAndPurchase() {
		start();
		ker.Playhaven_SetTokenAndSecret("token", "secret");
		// The second request, made before idle() lets the first finish, is dropped with no KERNEL
		// entry. After idle() the third is accepted again.
		ker.PlayhavenStartRequest("first");
		ker.PlayhavenStartRequest("second");
		idle();
		ker.PlayhavenStartRequest("third");
		assertTrue(logs("KERNEL").contains("PlayHaven StartRequest [first]"));
		assertFalse(logs("KERNEL").contains("PlayHaven StartRequest [second]"));
		assertTrue(logs("KERNEL").contains("PlayHaven StartRequest [third]"));
		// The PlayHaven tag holds a single configure and open even though the third request is
		// logged; no idle follows that request.
		assertEquals(Arrays.asList("configure token", "open"), logs("PlayHaven"));

		Intent show = FullScreen.createIntent(act, new Placement("store"));
		// Starting FullScreen with Playhaven_RESULT_FULLSCREEN lets receiveResult deliver the
		// result under that request code.
		act.startActivityForResult(show, KandActivity.Playhaven_RESULT_FULLSCREEN);
		Bundle data = new Bundle();
		// The purchase travels as a list under data.purchase inside the data bundle. With
		// dismissType Purchase and RESULT_OK, the engine gets NativePlayhavenStartPurchase with
		// the product id.
		data.putParcelableArrayList("data.purchase", new ArrayList<Purchase>(Arrays.asList(new Purchase("gun", "Gun"))));
		Shadows.shadowOf(act).receiveResult(show, Activity.RESULT_OK,
				new Intent().putExtra("dismissType", PlayHavenView.DismissType.Purchase).putExtra("data", data));
		assertTrue(EngineLog.received().contains("NativePlayhavenStartPurchase(gun)"));
		// Results 1, 2 and 0 give Bought, Cancelled and Error; subList(2, 5) skips the configure
		// and open entries.
		ker.Playhaven_send_result_of_purchase(1);
		ker.Playhaven_send_result_of_purchase(2);
		ker.Playhaven_send_result_of_purchase(0);
		assertEquals(Arrays.asList("purchase gun Bought", "purchase gun Cancelled", "purchase gun Error"),
				logs("PlayHaven").subList(2, 5));
	}

	@Test
	public void playHavenDismissalWithoutPurchaseReachesNoEngine() {
		start();
		Intent show = FullScreen.createIntent(act, new Placement("store"));
		act.startActivityForResult(show, KandActivity.Playhaven_RESULT_FULLSCREEN);
		// A Purchase dismissal without a data bundle and a cancelled SelfClose both leave the
		// engine without a purchase call.
		Shadows.shadowOf(act).receiveResult(show, Activity.RESULT_OK,
				new Intent().putExtra("dismissType", PlayHavenView.DismissType.Purchase));
		Shadows.shadowOf(act).receiveResult(show, Activity.RESULT_CANCELED,
				new Intent().putExtra("dismissType", PlayHavenView.DismissType.SelfClose));
		assertFalse(EngineLog.received().toString().contains("NativePlayhavenStartPurchase"));
	}

	@Test
	public void segaIdCallsRunOnTheUiThread() throws Exception {
		start();
		// get() instead of result() waits for the engine thread without idling the main looper.
		// The empty SGAgent log that follows shows these calls only posted their work to the main
		// thread.
		engine(() -> {
			ker.InitSegaId("game", "key");
			ker.ShowSegaIDPopup(true);
			ker.logEventToSegaID("start");
			ker.logEventToSegaIDWithArgs("shot", "weapons", 2, "gun;knife;");
			ker.SetSegaIDMoreGames();
			ker.SetSegaMarketPlace(3);
			return 0L;
		}).get();
		assertTrue(logs("SGAgent").isEmpty());
		idle();
		// Each logged event is wrapped in its own startSession and endSession, and the args
		// "gun;knife;" with count 2 become the list [gun, knife].
		assertEquals(Arrays.asList("init key game", "setSegaIdPopUpFrequency 3",
				"enablePush YOUR_GCM_SENDER_ID YOUR_OTHERLEVELS_APP_KEY", "setPushListener",
				"checkAndShowSegaIdScreen true", "startSession", "logEvent start", "endSession", "startSession",
				"logEvent shot weapons [gun, knife]", "endSession", "showMoreGames", "SetMarketPlace = 3",
				"setMarketPlace 3"), logs("SGAgent"));
	}

	@Test
	public void expansionFileInPlace() throws Exception {
		start();
		// The file sits at the expected location for main version 35 of this package and is given
		// a fixed length of 83438062 bytes.
		File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.calvotor.hodoklr/main.35.com.calvotor.hodoklr.obb");
		obb.getParentFile().mkdirs();
		RandomAccessFile f = new RandomAccessFile(obb, "rw");
		f.setLength(83438062);
		f.close();
		// With that file present, OBBInitializeDownload leaves obbStatus at 1 and starts no
		// downloader service. It runs on an engine thread while result() idles the main looper.
		assertEquals(1, result(engine(() -> {
			ker.OBBInitializeDownload();
			return (long) act.obbStatus;
		})));
		assertEquals(35, ker.OBBGetVersionCode());
		// The storage state is set to mounted before GetObbFilePath(1), which then returns the
		// file's full path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertEquals(obb.getPath(), ker.GetObbFilePath(1));
		assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
	}

	@Test
	public void expansionFileDownloadIsRefused() throws Exception {
		start();
		Application app = RuntimeEnvironment.getApplication();
		ServiceController<KandDownloaderService> service = Robolectric.buildService(KandDownloaderService.class).create();
		// A bind to KandDownloaderService is answered with the service's own binder, so the
		// activity's bind resolves inside the test.
		Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KandDownloaderService.class),
				service.get().onBind(null));
		// With no expansion file, OBBInitializeDownload starts the downloader service. The loop
		// idles the main looper until that start appears, for at most 1000 rounds of 10 ms.
		FutureTask<Long> download = engine(() -> {
			ker.OBBInitializeDownload();
			return (long) act.obbStatus;
		});
		Intent started = null;
		for (int i = 0; i < 1000 && started == null; i++, Thread.sleep(10)) {
			idle();
			started = Shadows.shadowOf(app).getNextStartedService();
		}
		assertEquals(KandDownloaderService.class.getName(), started.getComponent().getClassName());
		idle();
		assertTrue(KandActivity.progressBar.isShowing());
		// A message with what 0 and arg1 STATE_PAUSED_NEED_WIFI goes to the activity's downloader
		// client stub, in the form the service reports state.
		act.mDownloaderClientStub.getMessenger().send(Message.obtain(null, 0, IDownloaderClient.STATE_PAUSED_NEED_WIFI, 0));
		idle();
		assertEquals(2, act.obbStatus); // waiting for Wi-Fi is a pause, not a failure
		// Delivering the started intent to the service lets the download end. The engine's call
		// then returns obbStatus 0 and the progress bar is closed.
		service.withIntent(started).startCommand(0, 1);
		assertEquals(0, result(download));
		assertFalse(KandActivity.progressBar.isShowing());
	}
}
