/*
 * Hosts a friends screen that swaps whole content views inside one activity: the root friend view,
 * a full friend list, a friend's detail, and that friend's photo, like, comment and favourite
 * lists. Each sub-view sets isChange and clears the shared static GameConfigs.close flag. Back
 * returns straight to the root view rather than one step back. Showing the root re-arms close
 * after a 200 ms delay, so the flag ends up true only when no sub-view was opened meanwhile.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.utils.GameConfigs;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameFriendDetailView;
import com.game.view.GameFriendListView;
import com.game.view.GameFriendView;
import com.game.view.GameLikeListView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onShowFriendsListener;

public class GameFriendPage extends Activity implements onChooseFriendListener,onShowFriendsListener,onOpenPhotoListener,onOpenFavListener,onOpenCommentListener,onOpenLikeListener{

    private static final String TAG="FriendPage";
	/**
	 * True while any view other than the root friend view is shown; read by back handling and by
	 * the delayed close update.
	 */
	private boolean isChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showFriendView();
	}
	private void showFriendView(){
		GameFriendView view=new GameFriendView(GameFriendPage.this);
		view.setOnChooseFriendListener(GameFriendPage.this);
		view.setOnShowFriendsListener(GameFriendPage.this);
		setContentView(view);
		isChange=false;
		
		// Example: the root appears at 0 ms and isChange is reset; if a friend is chosen at 120
		// ms, isChange is true when this runs at 200 ms, so close stays false; with no tap, close
		// becomes true.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				GameConfigs.close=!isChange; // false while a sub-view opened meanwhile shows
			}
		},200);
	}
	private void showFriendDetailView(String uid){
		GameFriendDetailView fd = new GameFriendDetailView(this, uid);
		fd.setOnOpenCommentListener(this);
		fd.setOnOpenFavListener(this);
		fd.setOnOpenLikeListener(this);
		fd.setOnOpenPhotoListener(this);
		setContentView(fd);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		switch (keyCode) {  
		// Back never calls super, so false is returned; from a sub-view it rebuilds the root, and
		// on the root nothing else happens.
		case KeyEvent.KEYCODE_BACK:
			if(isChange){
				showFriendView();
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
			break;  
		}  
		return handled;
	}
	@Override
	public void onChoose(String uid) {
		System.out.println("FriendPage:"+uid);
		isChange=true;
		GameConfigs.close=false;
		showFriendDetailView(uid);
	}
	@Override
	public void onShow() {
		isChange=true;
		GameConfigs.close=false;
		// The list uses this activity as its choose listener, so picking a friend there reaches
		// onChoose and the detail view.
		GameFriendListView fl = new GameFriendListView(this);
		fl.setOnChooseFriendListener(this);
		setContentView(fl);
	}
	@Override
	public void onOpenLike(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameLikeListView(this, uid));
	}
	@Override
	public void onOpenComment(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameCommentListView(this, uid));
	}
	@Override
	public void onOpenFav(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameFavListView(this, uid));
	}
	@Override
	public void onOpenPhoto(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameUserPhotoView(this, uid));
	}
}
