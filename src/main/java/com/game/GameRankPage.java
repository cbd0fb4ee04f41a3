/*
 * Hosts a ranking screen in one activity. Choosing an entry in the rank view opens that user's
 * detail, and from there photo, like, comment and favourite lists can be opened, each by replacing
 * the content view. Every sub-view sets isChange and clears the shared GameConfigs.close flag.
 * Back from any of them rebuilds the rank view directly. Close is re-armed 200 ms after the rank
 * view appears if nothing was opened meanwhile.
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
import com.game.view.GameLikeListView;
import com.game.view.GameRankView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPhotoListener;

public class GameRankPage extends Activity implements onChooseFriendListener,onOpenPhotoListener,onOpenFavListener,onOpenCommentListener,onOpenLikeListener{
	private static final String TAG="GameRankPage";
	private boolean isChange=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	private void initView(){
		GameRankView rv=new GameRankView(GameRankPage.this);
		rv.setOnChooseFriendsListener(GameRankPage.this);
		setContentView(rv);
		// Reset before the delayed task is posted, so the task sees whether a sub-view opened
		// within the 200 ms window.
		this.isChange=false;
		
		new Handler().postDelayed(new Runnable(){
			public void run(){
				GameConfigs.close=!isChange; // false while a sub-view opened meanwhile shows
			}
		},200);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK:
			// On the rank view itself back is left unconsumed: super is not called and false is
			// returned.
			if(isChange){
				initView();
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
		isChange=true;
		GameConfigs.close=false;
		showFriendDetailView(uid);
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
