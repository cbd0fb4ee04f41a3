/*
 * Runs the rank page through three login states and waits until its list shows a row for the
 * stored user: no stored user, a stored but expired session, and a server that is down and later
 * returns. The server is started here without a reset; the app logs in when it has to, stores the
 * user, and retries the first request. When the server is unreachable an error view shows, and
 * tapping it retries.
 */
package com.game;

import static com.game.GameTestSupport.id;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.game.server.CommunityServer;
import com.game.utils.GameUserManager;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Login as the rank tab's first request meets it: no stored user, an expired session, no server. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		// No freshCommunity here, so server data from earlier tests may remain; each check looks
		// only for the stored user's own row.
		CommunityServer.start();
	}

	private static View rankView(GameRankPage page) {
		return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Waits until the rank list shows a row for the stored user, and returns that user. */
	private static GameUser rankShowsStoredUser(GameRankPage page) throws InterruptedException {
		ListView lv = page.findViewById(id(rankView(page), "game_rank_lv_rank"));
		waitFor(() -> {
			GameUser user = GameUserManager.getUserinfo(page);
			// Rows 1 to count - 2 are players, skipping header and footer; the wait succeeds once
			// a stored user exists and one of those rows has its uid.
			for (int i = 1; user != null && lv.getAdapter() != null && i < lv.getAdapter().getCount() - 1; i++)
				if (((GameRank.RankData) lv.getAdapter().getItem(i)).getUid().equals(user.getUid()))
					return true;
			return false;
		});
		return GameUserManager.getUserinfo(page);
	}

	@Test
	public void withNoStoredUserTheFirstRequestLogsInStoresTheUserAndRetries() throws Exception {
		assertNull(GameUserManager.getUserinfo(RuntimeEnvironment.getApplication()));
		GameRankPage page = Robolectric.buildActivity(GameRankPage.class).setup().get();
		GameUser user = rankShowsStoredUser(page);
		assertTrue(user.getNickname().startsWith("player_"));
		assertTrue(user.getSid().length() > 0);
	}

	@Test
	public void anInvalidSessionLogsInAgainAndRetries() throws Exception {
		// A stored user with an invalid session makes the first request fail, so the app logs in
		// again and stores a new sid.
		GameUserManager.saveUserInfo(RuntimeEnvironment.getApplication(), new Gson().fromJson("{\"sid\":\"expired\",\"uid\":\"u0\"}", GameUser.class));
		GameRankPage page = Robolectric.buildActivity(GameRankPage.class).setup().get();
		GameUser user = rankShowsStoredUser(page);
		assertNotEquals("expired", user.getSid());
	}

	@Test
	public void anUnreachableServerShowsTheErrorViewAndATapRetries() throws Exception {
		CommunityServer.stop();
		GameRankPage page = Robolectric.buildActivity(GameRankPage.class).setup().get();
		View error = page.findViewById(id(rankView(page), "game_rank_layout_error"));
		waitFor(() -> error.getVisibility() == View.VISIBLE);
		// Login itself failed, so no user was stored.
		assertNull(GameUserManager.getUserinfo(page));

		CommunityServer.start();
		// Once the server is back, tapping the error view retries, logs in and loads the list.
		error.performClick();
		rankShowsStoredUser(page);
		assertEquals(View.GONE, error.getVisibility());

		// a later page that the server does not answer shows the error view too
		CommunityServer.stop();
		// The more button lives in the footer; its request fails and shows the same error view.
		page.findViewById(id(rankView(page), "game_rank_foot_btn_more")).performClick();
		waitFor(() -> error.getVisibility() == View.VISIBLE);
	}
}
