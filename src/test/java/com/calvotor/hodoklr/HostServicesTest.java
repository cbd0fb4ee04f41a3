/*
 * Checks the Kernel and KandActivity calls that drive Android services: alert and progress
 * dialogs, alarm-based local notifications, vibration, external links, device and path queries,
 * and IsOldKindleFire. Each test builds its own activity and reads results from Robolectric
 * shadows of the system services. idle() runs work posted to the main looper before a check. An
 * alert's exit button ends in System.exit, which EngineLog turns into ExitCalled.
 */
package com.calvotor.hodoklr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;

import java.util.Locale;

/** Dialogs, local notifications, vibration, links and device facts. */
@RunWith(RobolectricTestRunner.class)
public class HostServicesTest {
	private Application app;

	@Before
	public void setUp() {
		EngineLog.clear();
		app = RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void alertAndProgressDialog() {
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		// A type 0 alert simply closes on its neutral button.
		activity.ker.Alert(0, "Title", "Saved.", "OK");
		idle();
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Saved.", Shadows.shadowOf(alert).getMessage().toString());
		alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		assertFalse(alert.isShowing());

		// The neutral button of a type 1 alert exits with status 1, and the engine also receives
		// TouchEventHandler(200,2,0,0).
		activity.ker.Alert(1, "Error", "Bad data.", "Quit");
		idle();
		try {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
			idle();
			fail("the exit button ends the process");
		} catch (EngineLog.ExitCalled e) {
			assertEquals(1, e.status);
		}
		assertTrue(EngineLog.received().contains("TouchEventHandler(200,2,0,0)"));

		// Each progress step is followed by idle() so that the dialog has changed before it is
		// checked; 40 is read back unchanged.
		activity.StartProgressDialog("Loading", 6, 10);
		idle();
		assertTrue(KandActivity.progressBar.isShowing());
		activity.UpdateProgressDialog(40);
		idle();
		assertEquals(40, KandActivity.progressBar.getProgress());
		activity.DismissProgressDialog();
		idle();
		assertFalse(KandActivity.progressBar.isShowing());
	}

	@Test
	public void postedNotificationShowsWhenTheAlarmFiresAndCancelRemovesIt() throws Exception {
		Kernel ker = Robolectric.buildActivity(KandActivity.class).setup().get().ker;
		ShadowAlarmManager alarms = Shadows.shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// Reading the clock before and after PostNotif bounds the trigger time to 60 s after some
		// moment inside the call.
		long before = System.currentTimeMillis();
		ker.PostNotif(60, 7, "Your energy is full");
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= System.currentTimeMillis() + 60000);

		// Sending the alarm's PendingIntent by hand acts as the alarm going off. The notification
		// then carries tag "Notif 7" and id 0, is titled with the app name and is auto-cancelled.
		alarm.operation.send();
		idle();
		Notification n = Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification("Notif 7", 0);
		assertEquals(app.getString(R.string.app_name), n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your energy is full", n.extras.getString(Notification.EXTRA_TEXT));
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);

		ker.PostNotif(60, 8, "Later");
		// One alarm is listed after posting id 8, and CancelNotif(8) leaves none.
		assertEquals(1, alarms.getScheduledAlarms().size());
		ker.CancelNotif(8);
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}

	@Test
	public void vibrationLinkAndDeviceFacts() {
		// Music is marked active before the activity is built, and KC_isUserMP3 then reports true.
		Shadows.shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
		KandActivity activity = Robolectric.buildActivity(KandActivity.class).setup().get();
		Kernel ker = activity.ker;

		ker.VibrGo(300);
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(Shadows.shadowOf(vibrator).isVibrating());
		assertEquals(300, Shadows.shadowOf(vibrator).getMilliseconds());
		ker.VibrStop();
		assertFalse(Shadows.shadowOf(vibrator).isVibrating());

		ker.OpenExternalLink("http://www.example.com/more");
		Intent link = Shadows.shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.example.com/more", link.getDataString());

		// The path queries follow the application's info: the files dir, dataDir plus "/lib", and
		// sourceDir. GetMacAddress ends in "@" followed by the ANDROID_ID setting.
		assertEquals(Locale.getDefault().getLanguage(), ker.GetLocaleLanguage());
		assertEquals(app.getFilesDir().getAbsolutePath(), ker.GetAppDataDir());
		assertEquals(app.getApplicationInfo().dataDir + "/lib", ker.GetAppLibDir());
		assertEquals(app.getApplicationInfo().sourceDir, ker.GetAppSourceDir());
		assertEquals("com.calvotor.hodoklr", ker.GetPackageName());
		assertTrue(ker.GetMacAddress().endsWith("@" + Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID)));
		assertEquals(0, ker.IsOldKindleFire());
		assertTrue(ker.VibrExist());
		assertFalse(ker.IsScreenLocked());
		assertTrue(ker.KC_isUserMP3());
		assertEquals(35, ker.OBBGetVersionCode());
	}

	@Test
	public void oldKindleFireIsToldFromEachPartOfTheFirmwareVersion() {
		// With manufacturer Amazon, firmware 2.3.4 and 1.5.0 in the fingerprint both make
		// IsOldKindleFire return 1, each checked on a newly built activity.
		ShadowBuild.setManufacturer("Amazon");
		ShadowBuild.setFingerprint("Amazon/kindle/blaze:2.3.4/GINGERBREAD/0000:user/release-keys");
		assertEquals(1, Robolectric.buildActivity(KandActivity.class).setup().get().ker.IsOldKindleFire());
		ShadowBuild.setFingerprint("Amazon/kindle/blaze:1.5.0/GINGERBREAD/0000:user/release-keys");
		assertEquals(1, Robolectric.buildActivity(KandActivity.class).setup().get().ker.IsOldKindleFire());
	}
}
