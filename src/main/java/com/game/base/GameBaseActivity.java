/*
 * Root activity that hosts a sliding menu and the main tab screen. onCreate creates a
 * LocalActivityManager, sets up the sliding menu from resources looked up by name, and places a
 * GameMainFragment in the menu_frame container. The fragment receives the menu and the manager so
 * it can run its tab pages as embedded activities. onDestroy tears those embedded activities down
 * before the activity itself goes.
 */
package com.game.base;

import android.app.LocalActivityManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuItem;

import com.game.frame.GameMainFragment;
import com.game.slidingmenu.lib.GameSlidingFragmentActivity;
import com.game.slidingmenu.lib.GameSlidingMenu;

/**
 * 
 * (根Activity)
 * 
 */
public class GameBaseActivity extends GameSlidingFragmentActivity {
	/** (侧拉菜单) **/
	private GameSlidingMenu sm;
	/** (主界面) **/
	private GameMainFragment mainFragment;
	/** (子Activity管理器) **/
	private LocalActivityManager mLocalActivityManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("onCreate");
		// False turns off single mode, so one embedded activity can stay alive per tab.
		// dispatchCreate must run before the fragment's tab host starts them. Any exception it
		// throws is dropped and creation carries on.
		mLocalActivityManager = new LocalActivityManager(this, false);
		try {
			mLocalActivityManager.dispatchCreate(savedInstanceState);
		} catch (Exception e) {
		}
		setBehindContentView(GameMResource.getIdByName(getApplication(),
				"layout", "game_menu_frame"));
		sm = getSlidingMenu();
		sm.setShadowWidthRes(GameMResource.getIdByName(getApplication(),
				"dimen", "shadow_width"));
		sm.setShadowDrawable(GameMResource.getIdByName(getApplication(),
				"drawable", "game_shadowright"));
		sm.setBehindOffsetRes(GameMResource.getIdByName(getApplication(),
				"dimen", "slidingmenu_offset"));
		sm.setFadeDegree(0.0F);
		sm.setTouchModeAbove(GameSlidingMenu.TOUCHMODE_FULLSCREEN);

		FragmentTransaction t = this.getSupportFragmentManager()
				.beginTransaction();

		// This constructor registers the fragment as the menu's open and close listener.
		mainFragment = new GameMainFragment(sm, mLocalActivityManager);

		t.replace(GameMResource.getIdByName(getApplication(), "id",
				"menu_frame"), mainFragment);
		// Tab setup happens later, in the fragment's onActivityCreated, after this commit attaches
		// it.
		t.commit();
	}

	/** (得到主界面) **/
	public GameMainFragment getMainFragment() {
		return mainFragment;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true without adding items leaves the options menu empty.
		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);

	}

	@Override
	protected void onDestroy() {
		System.out.println("onDestroy");
		// Removes every embedded tab activity and passes isFinishing along, so they are destroyed
		// together with the host, before super.onDestroy runs.
		if (null != mLocalActivityManager) {
			mLocalActivityManager.removeAllActivities();
			mLocalActivityManager.dispatchDestroy(isFinishing());
		}
		super.onDestroy();
	}
}
