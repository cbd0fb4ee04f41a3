/*
 * Shows a recommendation view with an image flow; tapping a post in the view or its image adapter
 * replaces the content with that post's detail. Back from the detail rebuilds the recommendation
 * view, and GameConfigs.close follows the same 200 ms rule as the other pages.
 */
package com.game;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.game.adapter.GameImageAdapter;
import com.game.utils.GameConfigs;
import com.game.view.GamePostDetailView;
import com.game.view.GameRecommendView;
import com.game.view.onOpenPostDetailListener;
import com.game.widget.ViewFlow;

public class GameRecommendPage extends Activity implements onOpenPostDetailListener{
	protected static final String TAG="RecommendPage";
	private boolean isChange=false;
	private ViewFlow viewFlow;
	private GameRecommendView mView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	private void initView() {
		mView = new GameRecommendView(this);
		mView.setOnOpenPostDetailListener(this);
		setContentView(mView);
		// Kept so onDestroy can stop its auto-flow timer; each rebuild replaces it with the new
		// view's flow.
		viewFlow = mView.getViewFlow();
		GameImageAdapter adapter = mView.getGameImageAdapter();
		// The adapter may be null, and then it gets no post listener.
		if (null != adapter) {
			adapter.setOnOpenPostDetailListener(this);
		}
		isChange=false;
		new Handler().postDelayed(new Runnable() {
			public void run() {
				GameConfigs.close = !isChange; // false while a sub-view opened meanwhile shows
			}
		}, 200);
		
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
	protected void onDestroy() {
		super.onDestroy();
		if(null!=viewFlow ){
			viewFlow.stopAutoFlowTimer();
		}
	}

	@Override
	public void onOpenPost(String tid) {
		isChange=true;
		GameConfigs.close=false;
		setContentView(new GamePostDetailView(this, tid));
	}

}
