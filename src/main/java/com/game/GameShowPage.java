/*
 * Hosts a post feed in one activity by swapping content views. The feed leads to a post detail or
 * a send form, a post detail leads to a user's detail, and that leads to the user's photo, like,
 * comment and favourite lists. Each step forward sets isChange and clears the shared
 * GameConfigs.close flag. Back from any depth rebuilds the feed in one press, and the send form
 * returns to the feed through onOpenShow.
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
import com.game.view.GamePostDetailView;
import com.game.view.GamePostSendView;
import com.game.view.GameShowView;
import com.game.view.GameUserPhotoView;
import com.game.view.onChooseFriendListener;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onOpenPostDetailListener;
import com.game.view.onOpenPostSendListener;
import com.game.view.onOpenShowListener;

public class GameShowPage extends Activity implements onOpenPostDetailListener, onChooseFriendListener,onOpenPhotoListener,onOpenFavListener,onOpenCommentListener,onOpenLikeListener,onOpenPostSendListener,onOpenShowListener{

	private boolean isChange=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView() {
		GameShowView view=new GameShowView(GameShowPage.this);
		view.setOnOpenPostDetailListener(GameShowPage.this);
		view.setOnOpenPostSendListener(GameShowPage.this);
		setContentView(view);
		isChange=false;
		
		// Example: if onOpenSend fires 50 ms after the feed appears, isChange is true when this
		// runs and close stays false; otherwise close becomes true.
		new Handler().postDelayed(new Runnable(){
			public void run(){
				GameConfigs.close=!isChange; // false while a sub-view opened meanwhile shows
			}
		},200);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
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
	public void onOpenPost(String tid) {
		isChange = true;
		GameConfigs.close = false;
		GamePostDetailView postDetail = new GamePostDetailView(this, tid);
		// Of the views set up here, only the post detail gets a choose listener, so onChoose is
		// reached through a post.
		postDetail.setOnChooseFriendListener(this);
		setContentView(postDetail);
	}

	@Override
	public void onChoose(String uid) {
		isChange=true;
		GameConfigs.close=false;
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

	@Override
	public void onOpenSend() {
		isChange=true;
		GameConfigs.close=false;
		GamePostSendView ps = new GamePostSendView(this);
		ps.setOnOpenShowListener(this);
		setContentView(ps);
		
	}

	@Override
	public void onOpenShow() {
		// Rebuilding the feed resets isChange and re-arms close, so a later back on the feed does
		// not rebuild it again.
		initView();
		
	}


}
