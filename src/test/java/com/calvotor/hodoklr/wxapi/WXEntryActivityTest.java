/*
 * Runs WXEntryActivity against a local CommunityServer that each test restarts empty. It checks
 * what startup registers, how score uploads reach the rank page, and how NotificationService turns
 * a server post into a notification. GameTestSupport's call seeds the server directly, and waitFor
 * polls for results that arrive off the main thread.
 */
package com.calvotor.hodoklr.wxapi;

import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.ListView;

import com.calvotor.hodoklr.EngineLog;
import com.calvotor.mobile.notification.NotificationService;
import com.calvotor.mobile.platform.ChargePlatform;
import com.game.GameMainPage;
import com.game.GameRankPage;
import com.game.GameTestSupport;
import com.game.server.CommunityServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The game's entry starts the platform, uploads to the ranking, shows the push notices. */
@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		// Stopping before starting gives each test a server with no accounts or posts.
		CommunityServer.stop(); // an empty server
		CommunityServer.start();
	}

	@Test
	public void theStartLaunchesTheEntryWhichSetsUpTheInterfaces() {
		// The manifest's launcher must be WXEntryActivity itself.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(WXEntryActivity.class.getName(), launch.getComponent().getClassName());
		WXEntryActivity game = Robolectric.buildActivity(WXEntryActivity.class, launch).setup().get();
		assertSame(game, ChargePlatform.getActivity());
		assertEquals("update: no update", ShadowLog.getLogsForTag("UmengUpdateAgent").get(0).msg);
		// Index 1, because the play-time event begin is logged first.
		assertEquals("onResume", ShadowLog.getLogsForTag("MobclickAgent").get(1).msg); // the session, after onEventBegin
		assertEquals("registerApp YOUR_WECHAT_APP_ID", ShadowLog.getLogsForTag("IWXAPI").get(0).msg);
		// Setup starts NotificationService.
		assertEquals(NotificationService.class.getName(), Shadows.shadowOf(game).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void aWaveScoreIsUploadedAfterALoginAndShowsInTheRankTab() throws Exception {
		WXEntryActivity game = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
		assertTrue(game.IsRankingEnable());
		// With no user stored, the upload logs in first; waitFor polls until the success toast has
		// been shown.
		game.UploadScore(1, 42); // no user stored yet: a login comes first
		waitFor(() -> ShadowToast.showedToast("排行榜上传成功"));
		GameRankPage rank = Robolectric.buildActivity(GameRankPage.class).setup().get();
		ListView lv = rank.findViewById(GameTestSupport.id(rank.getWindow().getDecorView(), "game_rank_lv_rank"));
		// The adapter is filled asynchronously; row 0 is the head row and carries the score 42
		// just uploaded.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 2);
		assertEquals("生存波数：42", GameTestSupport.text(lv.getAdapter().getView(0, null, lv), "game_rank_head_tv_integral"));

		// With the server down the second upload shows the failure toast, and ShowRanking opens
		// GameMainPage.
		CommunityServer.stop();
		game.UploadScore(1, 50);
		waitFor(() -> ShadowToast.showedToast("排行榜上传失败"));
		game.ShowRanking();
		assertEquals(GameMainPage.class.getName(), Shadows.shadowOf(game).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theNoticeServiceShowsALineOfTheServersListThatOpensTheGame() throws Exception {
		// Logs in and posts once, so the server's notice list has one line for the service to
		// fetch.
		String sid = call("/account/login", "gid=1001&imei=notice&mac=m&device=d").get("sid").getAsString();
		call("/post/send", "sid=" + sid + "&content=A+new+wave+tonight");
		Intent started = Shadows.shadowOf(Robolectric.buildActivity(WXEntryActivity.class).setup().get()).getNextStartedService();
		NotificationService service = Robolectric.buildService(NotificationService.class, started).create().get();
		// The timer fetches every notification_interval (an hour): the fetch it runs is called here.
		Method fetch = NotificationService.class.getDeclaredMethod("getNotification");
		fetch.setAccessible(true);
		fetch.invoke(service);
		Notification n = Shadows.shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
		// The title comes from the poster's account and the text from the post; tapping the
		// notification reopens WXEntryActivity.
		assertTrue(n.extras.getString(Notification.EXTRA_TITLE).startsWith("player_"));
		assertEquals("A new wave tonight", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(WXEntryActivity.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
