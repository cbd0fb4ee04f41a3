package com.calvotor.hodoklr.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.Manifest;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.hodoklr.wxapi.WXEntryActivity;
import com.umeng.analytics.game.UMGameAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import mm.sms.purchasesdk.SMSPurchase;

/** The engine's carrier purchase through WXEntryActivity, ChargePlatform and BillingUtils, and the flags. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	private WXEntryActivity activity;
	private ShadowTelephonyManager sim;

	@Before
	public void setUp() {
		EngineLog.clear();
		activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		sim = Shadows.shadowOf(activity.getSystemService(TelephonyManager.class));
	}

	@After
	public void tearDown() {
		SMSPurchase.paid = false;
		UMGameAgent.onlineConfig.clear();
	}

	/** Purchases on an engine thread, as the engine does; null while it is still waiting after a second. */
	private Boolean purchase(final int point) throws InterruptedException {
		final Boolean[] result = new Boolean[1];
		Thread engine = new Thread(() -> result[0] = activity.RequestPurchase(point));
		engine.setDaemon(true);
		engine.start();
		for (int i = 0; i < 100 && engine.isAlive(); i++) {
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			engine.join(10);
		}
		return result[0];
	}

	/** The orders a billing stand-in was sent (Unicom's order id, the time, left out). */
	private static List<String> sent(String tag) {
		List<String> orders = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.startsWith("pay") || item.msg.startsWith("smsOrder"))
				orders.add(item.msg.replaceAll(" \\d{14}$", ""));
		return orders;
	}

	@Test
	public void carrierPurchase() throws Exception {
		for (String imsi : new String[] { "460001234567890", "460021234567890", "460011234567890", "460031234567890" }) {
			sim.setSubscriberId(imsi);
			assertEquals(Boolean.FALSE, purchase(0));
		}
		// Unicom and Egame billing is switched on by the online config ("un_" + premessable.txt,
		// "ct_" + EGAME_CHANNEL); it is off until the config says so.
		assertEquals(Arrays.asList("smsOrder YOUR_MM_PAY_CODE_1", "smsOrder YOUR_MM_PAY_CODE_1"), sent("SMSPurchase"));
		assertEquals(0, sent("UnicomUtils").size() + sent("EgamePay").size());
		UMGameAgent.onlineConfig.put("un_00000001", "true");
		UMGameAgent.onlineConfig.put("ct_10000000", "true");
		sim.setSubscriberId("460011234567890");
		assertEquals(Boolean.FALSE, purchase(0));
		assertEquals(Arrays.asList("pay YOUR_UNICOM_PAY_CODE_1 6"), sent("UnicomUtils"));
		sim.setSubscriberId("460031234567890");
		assertEquals(Boolean.FALSE, purchase(1));
		assertEquals(Arrays.asList("pay YOUR_EGAME_ALIAS_2"), sent("EgamePay"));

		// Paid once, the non-repeatable point 0 is not charged again, in this start or the next one;
		// the repeatable point 1 is.
		SMSPurchase.paid = true;
		sim.setSubscriberId("460001234567890");
		assertEquals(Boolean.TRUE, purchase(0));
		activity = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertEquals(Boolean.TRUE, purchase(0));
		assertEquals(Boolean.TRUE, purchase(1));
		assertEquals(Boolean.TRUE, purchase(1));
		assertEquals(Arrays.asList("smsOrder YOUR_MM_PAY_CODE_1", "smsOrder YOUR_MM_PAY_CODE_1", "smsOrder YOUR_MM_PAY_CODE_1",
				"smsOrder YOUR_MM_PAY_CODE_2", "smsOrder YOUR_MM_PAY_CODE_2"), sent("SMSPurchase"));

		// No SIM: BillingUtils returns without an answer, so the purchase keeps waiting for one.
		sim.setSubscriberId(null);
		assertNull(purchase(1));
	}

	@Test
	public void flags() {
		assertFalse(activity.NeedMoreGame());
		assertFalse(activity.NeedAbout());
		assertFalse(activity.EntryControlSoundFlag());
		assertFalse(activity.SoundFlag());
		assertNull(activity.GetAboutStr());
		activity.OpenMoreGame();
	}
}
