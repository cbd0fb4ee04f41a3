/*
 * Reuses GameFavListView as is, passing "likeList", "赞" and 1022 to its constructor.
 */
package com.game.view;

import android.app.Activity;

/**
 * 赞过的帖子列表：与收藏列表相同，只是取 /post/likeList，标题为“他的赞/我的赞”。
 */
public class GameLikeListView extends GameFavListView {

	public GameLikeListView(Activity context, String uid) {
		super(context, uid, "likeList", "赞", 1022);
	}
}
