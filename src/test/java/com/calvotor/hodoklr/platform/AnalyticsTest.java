package com.calvotor.hodoklr.platform;

import static org.junit.Assert.assertEquals;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.hodoklr.KandActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Issue 8, job 3: the engine's events reach Umeng with the names and values SpInterface maps. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
	@Before
	public void setUp() {
		EngineLog.clear();
	}

	@Test
	public void eventsReachUmeng() {
		SpInterface.onCreate(Robolectric.buildActivity(KandActivity.class).setup().get());
		SpInterface.RecordEvent(4);
		SpInterface.RecordEventHash(60, 2, 1);
		SpInterface.RecordEventHash(61, 15, 120);
		SpInterface.onDestroy();
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent"))
			sent.add(item.msg);
		assertEquals(Arrays.asList("onEventBegin play_time", "onEvent buy_sd", "onEvent score {1-3=A}",
				"onEvent tz_time {9=120}", "onEventEnd play_time"), sent);
	}
}
