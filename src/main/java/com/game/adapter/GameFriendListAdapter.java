package com.game.adapter;

import android.app.Activity;

import com.game.bean.GameFriends;

import java.util.ArrayList;

/**
 * Rows of the full friend list: the same avatar and nickname as GameFriendAdapter's, on the list
 * that the caller keeps growing page by page.
 */
public class GameFriendListAdapter extends GameFriendAdapter {
	public GameFriendListAdapter(Activity context, ArrayList<GameFriends.Data> res) {
		super(context, res);
	}
}
