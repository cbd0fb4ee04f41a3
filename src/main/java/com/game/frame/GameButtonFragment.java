/*
 * Inflates a layout whose back button calls showContent on the given GameSlidingMenu, sliding the
 * content back over the menu. The menu is passed to the constructor and kept in a field.
 */
package com.game.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.game.base.GameMResource;
import com.game.slidingmenu.lib.GameSlidingMenu;

/**
 * (菜单打开时露出的内容条，点击返回游戏)
 */
public class GameButtonFragment extends Fragment {
	private GameSlidingMenu mMenu;

	/**
	 * The framework uses the no-argument constructor when it recreates a fragment, so mMenu is
	 * then null.
	 */
	public GameButtonFragment() {
	}

	public GameButtonFragment(GameSlidingMenu menu) {
		mMenu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View layout = inflater.inflate(GameMResource.getIdByName(getActivity(),
				"layout", "game_layout_button_fragment"), null);
		layout.findViewById(GameMResource.getIdByName(getActivity(), "id",
				"game_button_fragment_btn_back")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With no menu the tap is ignored instead of failing.
						if (mMenu != null) {
							mMenu.showContent();
						}
					}
				});
		return layout;
	}
}
