/*
 * Hosts the user's own profile area in one activity by swapping content views. It first chooses
 * between a nickname editing view and the profile view. It then shows the profile's photo,
 * favourite, comment, like and message lists, plus a message detail under the message list. Back
 * uses two flags: isOpenDetailMsg returns from a detail to the message list, and isChange returns
 * to the profile. As on the other pages, GameConfigs.close is false while a sub-view shows and is
 * re-armed 200 ms after the root appears.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.game.bean.GameUser;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;
import com.game.view.GameCommentListView;
import com.game.view.GameFavListView;
import com.game.view.GameLikeListView;
import com.game.view.GameMimeView;
import com.game.view.GameMsgDetailListView;
import com.game.view.GameMsgListView;
import com.game.view.GameUpdateNicknameView;
import com.game.view.GameUserPhotoView;
import com.game.view.onOpenCommentListener;
import com.game.view.onOpenFavListener;
import com.game.view.onOpenLikeListener;
import com.game.view.onOpenMsgDetailListener;
import com.game.view.onOpenMsgListener;
import com.game.view.onOpenPhotoListener;
import com.game.view.onRefreshViewListener;

public class GameMimePage extends Activity implements onRefreshViewListener,onOpenPhotoListener,onOpenFavListener,onOpenCommentListener,onOpenLikeListener,onOpenMsgListener,onOpenMsgDetailListener{

	private static final String TAG="MimePage";
	private boolean isChange=false;
	/**
	 * True only while a message detail is shown; openMsg clears it.
	 */
	private boolean isOpenDetailMsg=false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}
	
	private void initView(){
		GameUser user=GameUserManager.getUserinfo(this);
		if (user != null) {
			String nickname = user.getNickname();
			// A non-empty nickname without the player_ substring counts as already changed, so the
			// stored flag is saved as true. For example, player_1234 keeps the editor unless the
			// flag was saved before.
			if (!TextUtils.isEmpty(nickname)&&!nickname.contains("player_")) {
				GameUserManager.saveUpdateNickname(getApplicationContext(), true);
			}
		}
		boolean update_nickname = GameUserManager.isUpdateNickname(this);
		System.out.println("MimePage:"+update_nickname);
		if(update_nickname){
			GameMimeView mv=new GameMimeView(GameMimePage.this);
			mv.setOnOpenPhotoListener(GameMimePage.this);
			mv.setOnOpenFavListener(GameMimePage.this);
			mv.setOnOpenCommentListener(GameMimePage.this);
			mv.setOnOpenLikeListener(GameMimePage.this);
			mv.setOnOpenMsgListener(GameMimePage.this);
			setContentView(mv);
		}else{
			GameUpdateNicknameView uv=new GameUpdateNicknameView(GameMimePage.this);
			uv.setOnRefreshViewListener(GameMimePage.this);
			setContentView(uv);
		}
		isChange=false;
		
		new Handler().postDelayed(new Runnable(){
			public void run(){
				GameConfigs.close=!isChange; // false while a sub-view opened meanwhile shows
			}
		},200);
	}

	@Override
	public void onRefresh() {
		// runOnUiThread puts the rebuild on the UI thread even when the nickname view reports from
		// another thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				initView();
			}
		});
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled=false;
		switch (keyCode) {  
		case KeyEvent.KEYCODE_BACK:
			// Example: profile, then message list, then a detail. The first back returns to the
			// list. A second back rebuilds the profile, because openMsg left isChange true.
			if(isOpenDetailMsg){
				openMsg();
			}else if(isChange){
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
	public void onOpenPhoto(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameUserPhotoView(this, uid));
	}

	@Override
	public void onOpenFav(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameFavListView(this, uid));
	}

	@Override
	public void onOpenComment(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameCommentListView(this, uid));
	}

	@Override
	public void onOpenLike(String uid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GameLikeListView(this, uid));
	}

	@Override
	public void onOpenMsg() {
		openMsg();
	}

	private void openMsg(){
		isChange=true;
		isOpenDetailMsg=false;
		GameConfigs.close=false;
		GameMsgListView msgList = new GameMsgListView(this);
		msgList.setOnOpenMsgDetailListener(this);
		setContentView(msgList);
	}
	@Override
	public void onOpenDetailMsg(String uid) {
		// isChange is left as is; the only detail listener set here is on the message list, and
		// openMsg already set it true.
		isOpenDetailMsg=true;
		GameConfigs.close=false;
		System.out.println("MimePage:"+uid);
		setContentView(new GameMsgDetailListView(this, uid));
	}

}
