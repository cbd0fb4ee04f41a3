/*
 * Sets up WXEntryActivity, sends three engine events, then tears the activity down. It compares
 * the ordered list of messages logged under the MobclickAgent tag with the expected list.
 */
package com.calvotor.hodoklr.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.hodoklr.wxapi.WXEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's events reach Umeng with the names and values SpInterface maps. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void setUp() {
		EngineLog.clear();
	}

	@Test
	public void eventsReachUmeng() {
		ActivityController<WXEntryActivity> game = Robolectric.buildActivity(WXEntryActivity.class).setup();
		game.get().RecordEvent(4);
		// The expected list shows how these values come out: (60, 2, 1) is logged as "score
		// {1-3=A}" and (61, 15, 120) as "tz_time {9=120}".
		game.get().RecordEventHash(60, 2, 1);
		game.get().RecordEventHash(61, 15, 120);
		// Destroying the activity ends the game through an exit call, which EngineLog turns into
		// ExitCalled.
		assertThrows(EngineLog.ExitCalled.class, () -> game.pause().stop().destroy()); // the game ends with the activity
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			sent.add(item.msg);
		// onEventBegin and onResume come from setup, and onPause and onEventEnd come from
		// teardown, so the three events sit between them.
		assertEquals(Arrays.asList("onEventBegin play_time", "onResume", "onEvent buy_sd", "onEvent score {1-3=A}",
				"onEvent tz_time {9=120}", "onPause", "onEventEnd play_time"), sent);
	}
}
