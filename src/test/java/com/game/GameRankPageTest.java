/*
 * Checks the rank tab against 12 seeded players, each with a wave score and an integral score,
 * plus this device's own player, who has none. The list pages by 10 with a header row for the user
 * and a footer more button, and a checkbox in the header switches between wave and integral modes,
 * each sorted highest first. A tap on a player row opens that player's profile, while taps on the
 * header or footer open nothing.
 */
package com.game;

import static com.game.GameTestSupport.freshCommunity;
import static com.game.GameTestSupport.call;
import static com.game.GameTestSupport.id;
import static com.game.GameTestSupport.text;
import static com.game.GameTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.game.utils.GameConfigs;
import com.game.view.GameFriendDetailView;
import com.game.view.GameRankView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameRankPageTest {
	/**
	 * Login replies of the seeded players, at index i - 1, used to compare nicknames.
	 */
	private final JsonObject[] players = new JsonObject[12];

	/** 12 other players: player i has wave 130-10i and integral 5i. */
	@Before
	public void setUp() throws Exception {
		freshCommunity();
		for (int i = 1; i <= 12; i++) {
			JsonObject p = call("/account/login", "gid=1001&imei=seed" + i + "&mac=m&device=d");
			String sid = p.get("sid").getAsString();
			// Waves fall from 120 (player 1) to 10 (player 12) while integrals rise from 5 to 60,
			// so the two modes put opposite players first.
			call("/integral/upload", "sid=" + sid + "&gid=1001&type=1&score=" + (130 - 10 * i));
			call("/integral/upload", "sid=" + sid + "&gid=1001&type=0&score=" + 5 * i);
			players[i - 1] = p;
		}
	}

	private static View root(GameRankPage page) {
		return ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The list's adapter once it holds n rows of players (plus its header and footer). */
	private static ListAdapter rows(ListView lv, int n) throws InterruptedException {
		// n + 2 counts the header and footer rows around n players.
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == n + 2);
		return lv.getAdapter();
	}

	@Test
	public void rankTabListsPlayersPagesSwitchesModeAndOpensAPlayer() throws Exception {
		GameRankPage page = Robolectric.buildActivity(GameRankPage.class).setup().get();
		ListView lv = page.findViewById(id(root(page), "game_rank_lv_rank"));
		ListAdapter a = rows(lv, 10);
		View head = a.getView(0, null, lv);
		// 13 players: the 12 seeded and this device's own, which ranks last with a wave of 0.
		assertEquals("共13个玩家", text(head, "game_rank_head_tv_count"));
		assertEquals("13", text(head, "game_rank_head_tv_rank"));
		assertEquals("生存波数：0", text(head, "game_rank_head_tv_integral"));
		assertFalse(text(head, "game_rank_head_tv_game_name").isEmpty());
		View first = a.getView(1, null, lv);
		assertEquals("1", text(first, "game_rank_item_tv_num"));
		assertEquals(players[0].get("nickname").getAsString(), text(first, "game_rank_item_tv_name"));
		assertEquals("生存波数120", text(first, "game_rank_item_tv_integral"));
		// Saves a picture of the page under target/ for a person to look at.
		GameTestSupport.png(page, "target/game-rank.png");

		// The last row is the footer; its more button loads the remaining 3 players.
		a.getView(a.getCount() - 1, null, lv).findViewById(id(lv, "game_rank_foot_btn_more")).performClick();
		a = rows(lv, 13);
		assertEquals("13", text(a.getView(13, null, lv), "game_rank_item_tv_num"));

		// Switching mode reloads the list from its first page of 10.
		head.findViewById(id(head, "game_rank_head_cb_model")).performClick();
		assertEquals("积分模式", text(head, "game_rank_head_tv_model"));
		a = rows(lv, 10);
		first = a.getView(1, null, lv);
		assertEquals(players[11].get("nickname").getAsString(), text(first, "game_rank_item_tv_name"));
		// Player 12 leads in integral mode with 5 * 12 = 60.
		assertEquals(GameConfigs.rankName + 60, text(first, "game_rank_item_tv_integral"));
		assertEquals(GameConfigs.rankName + 0, text(head, "game_rank_head_tv_integral"));

		lv.performItemClick(first, 1, 1);
		assertTrue(root(page) instanceof GameFriendDetailView);
		waitFor(() -> text(root(page), "game_friend_detail_tv_name").equals(players[11].get("nickname").getAsString()));
		// The back key is handled by returning from the profile to the rank view and returns
		// false.
		assertFalse(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(root(page) instanceof GameRankView);
	}

	@Test
	public void tappingTheHeaderOpensNoPlayer() throws Exception {
		GameRankPage page = Robolectric.buildActivity(GameRankPage.class).setup().get();
		ListView lv = page.findViewById(id(root(page), "game_rank_lv_rank"));
		ListAdapter a = rows(lv, 10);
		// Position 0 is the header and 11 the footer; neither tap leaves the rank view.
		lv.performItemClick(a.getView(0, null, lv), 0, 0);
		lv.performItemClick(a.getView(11, null, lv), 11, 11);
		assertTrue(root(page) instanceof GameRankView);
	}
}
