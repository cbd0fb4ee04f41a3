/*
 * Checks the numeric answers that Kernel gives the engine for licence checks and purchases, with
 * KandActivity's static store switches set per test. Blocking calls run on another thread through
 * EngineLog.engine, and result waits for their value. idle drains the main looper so answers
 * posted there are delivered. The billing-supported flags are cleared before each start, and
 * tearDown resets the store switches and the paid flag, because these static values would
 * otherwise carry into the next test.
 */
package com.calvotor.hodoklr;

import static com.calvotor.hodoklr.EngineLog.engine;
import static com.calvotor.hodoklr.EngineLog.result;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.FutureTask;

/** Licence checks and purchases, as the engine asks for them. */
@RunWith(RobolectricTestRunner.class)
public class HostStoreTest {
	/**
	 * Answers pack a status in the low byte and an error code above it: 2 + 256 * 0x0231 = 2 + 256
	 * * 561 = 143618.
	 */
	private static final int NOT_LICENSED = 0x0231;
	private KandActivity act;
	private Kernel ker;

	@Before
	public void setUp() {
		EngineLog.clear();
		KandActivity.bBillingSupported = false;
		KandActivity.bBillingInAppSupported = false;
	}

	@After
	public void tearDown() {
		KandActivity.bSamsungLVL = false;
		KandActivity.bSamsungInAppPurchase = false;
		MarketBillingService.paid = false;
	}

	/**
	 * Runs the full create-start-resume lifecycle and keeps the Kernel that the activity owns.
	 */
	private void start() {
		act = Robolectric.buildActivity(KandActivity.class).setup().get();
		ker = act.ker;
	}

	private static void idle() {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of the newest dialog, then idles so that work posted by the
	 * click runs.
	 */
	private static void clickOk() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void googleLicenceIsRefused() throws Exception {
		start();
		// CheckLicense(0) blocks for the answer; CheckLicense(1) returns 0 at once, and the answer
		// appears in GetCheckLicenseResult only after the looper has run.
		assertEquals(2 + 256 * NOT_LICENSED, result(engine(() -> ker.CheckLicense(0))));
		assertEquals(0, ker.CheckLicense(1));
		assertEquals(0, ker.GetCheckLicenseResult());
		idle();
		assertEquals(2 + 256 * NOT_LICENSED, ker.GetCheckLicenseResult());
		assertEquals(4, ker.CheckAmazonLicense(0));
	}

	@Test
	public void licenceAnswerWhileFinishingIsIgnored() {
		start();
		// The activity is finishing before the answer arrives, so GetCheckLicenseResult is still 0
		// after idling.
		act.finish();
		ker.CheckLicense(1);
		idle();
		assertEquals(0, ker.GetCheckLicenseResult());
	}

	@Test
	public void samsungLicenceIsRefused() {
		KandActivity.bSamsungLVL = true;
		start();
		// Refused with error NOT_PURCHASED, which ZirconiaListener reports as 4.
		assertEquals(2 + 256 * 4, ker.checkSamsungLicense(false));
		assertEquals(0, ker.checkSamsungLicense(true));
	}

	@Test
	public void amazonAndSamsungPurchasesAreOffByDefault() {
		start();
		assertEquals(4, ker.RequestAmazonPurchase("item"));
		assertEquals(4, ker.RequestSamsungPurchase("group", "item"));
	}

	@Test
	public void samsungPurchaseWithoutStoreAppGives2() throws Exception {
		KandActivity.bSamsungInAppPurchase = true;
		start();
		FutureTask<Long> purchase = engine(() -> ker.RequestSamsungPurchase("group", "item"));
		ShadowActivity shadow = Shadows.shadowOf(act);
		// The engine thread starts the purchase screen, so this polls for up to 1000 × 10 ms for
		// it to be started.
		for (int i = 0; i < 1000 && shadow.peekNextStartedActivityForResult() == null; i++) {
			Thread.sleep(10);
		}
		Intent request = shadow.getNextStartedActivityForResult().intent;
		assertEquals(PurchaseOneItem.class.getName(), request.getComponent().getClassName());
		Activity screen = Robolectric.buildActivity(PurchaseOneItem.class, request).setup().get();
		// OK finishes the screen with RESULT_OK; handing that result back to the activity ends the
		// engine's wait with 2.
		clickOk();
		assertTrue(screen.isFinishing());
		ShadowActivity screenShadow = Shadows.shadowOf(screen);
		assertEquals(Activity.RESULT_OK, screenShadow.getResultCode());
		shadow.receiveResult(request, screenShadow.getResultCode(), screenShadow.getResultIntent());
		assertEquals(2, result(purchase));
	}

	@Test
	public void purchaseScreenWithoutExtrasFinishes() {
		// Built with no intent extras and only created, so onCreate alone must show the toast and
		// finish.
		Activity screen = Robolectric.buildActivity(PurchaseOneItem.class).create().get();
		assertEquals(screen.getString(R.string.invalid_activity_params), ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void samsungCancelGives4() {
		KandActivity.bSamsungInAppPurchase = true;
		start();
		act.RequestSamsungPurchase("group", "item");
		Intent request = Shadows.shadowOf(act).getNextStartedActivityForResult().intent;
		// Called directly on the main thread, with no engine thread waiting; a cancelled result
		// leaves 4 in smgpurchaseover.
		Shadows.shadowOf(act).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertEquals(4, ker.smgpurchaseover);
	}

	@Test
	public void googlePurchaseIsUnpaid() throws Exception {
		// Only created, so the billing-supported answers stay queued and the first RequestPurchase
		// returns 4.
		act = Robolectric.buildActivity(KandActivity.class).create().get();
		ker = act.ker;
		// The billing-supported answers wait on the main thread until it runs.
		assertEquals(4, ker.RequestPurchase("item"));
		idle();
		// After idling, the unpaid purchase returns 2.
		assertEquals(2, result(engine(() -> ker.RequestPurchase("item"))));
		// A failure (-1) becomes 3 and restores the transactions.
		assertEquals(3, result(engine(() -> ker.RequestPurchase("android.test.item_unavailable"))));
		idle();
		assertTrue(ShadowLog.getLogsForTag("InAppPurchase").stream()
				.anyMatch(l -> l.msg.equals("completed RestoreTransactions request")));
	}

	@Test
	public void googlePurchasePaidGives1() throws Exception {
		// Set before start so that the billing service answers as paid from the first request.
		MarketBillingService.paid = true;
		start();
		idle();
		assertEquals(1, result(engine(() -> ker.RequestPurchase("item"))));
	}
}
