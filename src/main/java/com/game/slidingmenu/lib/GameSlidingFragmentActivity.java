package com.game.slidingmenu.lib;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * A FragmentActivity whose content view slides over a menu. It adds no key handling of its own.
 */
public class GameSlidingFragmentActivity extends FragmentActivity {
	private GameSlidingMenu mSlidingMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSlidingMenu = new GameSlidingMenu(this);
	}

	public GameSlidingMenu getSlidingMenu() {
		return mSlidingMenu;
	}

	public void setBehindContentView(int layoutResId) {
		mSlidingMenu.setBehindView(getLayoutInflater().inflate(layoutResId, null));
	}

	@Override
	public void setContentView(int layoutResID) {
		mSlidingMenu.setAboveView(getLayoutInflater().inflate(layoutResID, null));
		super.setContentView(mSlidingMenu);
	}

	/** Also finds views of the menu while it is not yet attached to the window. */
	@Override
	public <T extends View> T findViewById(int id) {
		T v = super.findViewById(id);
		if (v == null && mSlidingMenu != null)
			v = mSlidingMenu.findViewById(id);
		return v;
	}
}
