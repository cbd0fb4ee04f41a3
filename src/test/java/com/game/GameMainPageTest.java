/*
 * Checks how GameMainPage starts: the sliding menu, the five tab specs, the tab chosen with or
 * without a stored user, and how BACK travels from a tab's page up to the main page. Each test
 * starts from a cleared EngineLog, a running CommunityServer and GameConfigs.close set to false.
 * It then opens the page and lets the main looper run one second of posted work before asserting.
 */
package com.game;

import static com.game.GameTestSupport.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TabHost;

import com.calvotor.hodoklr.EngineLog;
import com.game.bean.GameUser;
import com.game.server.CommunityServer;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameRankView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameMainPageTest {
	@Before
	public void setUp() throws Exception {
		EngineLog.clear();
		CommunityServer.start();
		// close is static state, so it is reset here to keep one test's value out of the next.
		GameConfigs.close = false;
	}

	private GameMainPage open() {
		GameMainPage page = Robolectric.buildActivity(GameMainPage.class).setup().get();
		// Runs one second of delayed main-looper work so the page's startup tasks settle before
		// any assertion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return page;
	}

	private TabHost tabs(GameMainPage page) {
		return page.findViewById(id(page.getWindow().getDecorView(), "game_fragment_choose_tab"));
	}

	private boolean checked(GameMainPage page, String name) {
		return ((RadioButton) page.findViewById(id(page.getWindow().getDecorView(), name))).isChecked();
	}

	private static boolean back(Activity a) {
		return a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void openingShowsTheMenuWithFiveTabsOnMeAtFirstLogin() throws Exception {
		GameMainPage page = open();
		// With no stored user the page opens with the menu showing and on the "me" tab.
		assertTrue(page.getSlidingMenu().isMenuShowing());
		assertFalse(page.isFinishing());
		// Robolectric's TabHost keeps its tab specs in its shadow, not in the TabWidget
		ShadowTabHost shadow = Shadow.extract(tabs(page));
		for (String tag : new String[] { "rank", "me", "recommand", "show", "friend" })
			assertNotNull(shadow.getSpecByTag(tag));
		assertEquals(5, ((ViewGroup) page.findViewById(id(tabs(page), "game_fragment_main_radio"))).getChildCount());
		assertEquals("me", tabs(page).getCurrentTabTag());
		assertTrue(checked(page, "game_fragment_me_choose"));
		GameTestSupport.png(page, "target/game-main.png");
	}

	@Test
	public void aStoredUserOpensOnTheRankTab() {
		// Any stored user, even an empty GameUser, makes the page open on the rank tab instead of
		// "me".
		GameUserManager.saveUserInfo(RuntimeEnvironment.getApplication(), new GameUser());
		GameMainPage page = open();
		assertEquals("rank", tabs(page).getCurrentTabTag());
		assertTrue(checked(page, "game_fragment_rans_choose"));
		assertFalse(checked(page, "game_fragment_me_choose"));
	}

	@Test
	public void backOnASubViewReturnsToTheTabRootAndBackThereEndsThePage() {
		GameMainPage page = open();
		// the rank tab's page, launched as the TabHost would; BACK reaches it first
		GameRankPage rank = Robolectric.buildActivity(GameRankPage.class).setup().get();
		rank.onChoose("u1");
		assertFalse(back(rank));
		View root = ((ViewGroup) rank.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(root instanceof GameRankView);
		// BACK on the main page returns true; after 100 ms the menu is still showing and the page
		// is not finishing.
		assertTrue(back(page));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertTrue(page.getSlidingMenu().isMenuShowing());
		assertFalse(page.isFinishing());

		// A further 300 ms pass before the next BACK pair; this time the page ends, with the menu
		// closed and the page finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertFalse(back(rank));
		assertTrue(back(page));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(page.getSlidingMenu().isMenuShowing());
		assertTrue(page.isFinishing());
	}
}
