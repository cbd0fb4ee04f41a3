/*
 * Shows a nickname form for the current user and posts the new nickname to the account server. The
 * constructor inflates the layout, finds views by resource name and calls initData. With no stored
 * user, initData starts a login that reports back through mUserInfoHandler. A blank or "player_"
 * nickname shows the form; any other nickname marks the update as done and asks the listener to
 * refresh. The submit button checks the network and the input, then sends the request, and the
 * JSON reply either saves the nickname, re-logs in through mHandler, or shows a retry toast.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.base.GameMResource;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;

/**
 * HandlerLeak silences the lint warning for the anonymous Handler fields that hold this view.
 * ViewConstructor silences the warning that no constructor takes a plain Context, since both need
 * an Activity for runOnUiThread.
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameUpdateNicknameView extends LinearLayout implements
		View.OnClickListener {
	private static final String TAG = "UpdateNicknameView";
	private View view;
	// Kept as an Activity because every visibility and dialog change goes through runOnUiThread,
	// so these helpers work from the network callback as well.
	private Activity mContext;
	private ScrollView mScrollView;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private TextView mTvNickname;
	private EditText mEtNickname;
	private Button mBtnNickname;
	// Shown only while the update request is pending; dismissDialog is the one place that hides
	// it.
	private ProgressDialog mDialog;
	// Reloaded from GameUserManager in initData and before each submit, so a login finished in
	// between is picked up.
	private GameUser mUser;
	private onRefreshViewListener mListener;
	
	public GameUpdateNicknameView(Activity context) {
		super(context);
		initView(context);
	}
	
	public GameUpdateNicknameView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	private void initView(Activity context) {
		mContext = context;
		// The layout and ids are resolved by name at runtime through GameMResource, so these names
		// must match the packaged resources.
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_me_login_nickname"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_layout_scroll"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_layout_error"));
		mLayoutError.setOnClickListener(this);
		
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("修改中，请稍后");
		
		mTvNickname = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_tv_nickname"));
		mEtNickname = (EditText) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_et_nickname"));
		mBtnNickname = (Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_nickname_btn_nickname"));
		mBtnNickname.setOnClickListener(this);
		
		// initData runs inside the constructor, so the user check or login starts as soon as the
		// view is created.
		initData();
	}
	
	private void initData() {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			String nickname = mUser.getNickname();
			System.out.println("UpdateNicknameView:"+nickname);
			
			// An empty nickname or one containing "player_" counts as not yet chosen. For example,
			// "player_42" shows the form, while "Alice" skips it.
			if (TextUtils.isEmpty(nickname) || nickname.contains("player_")) {
				mTvNickname.setText(nickname);
				showProgress(false);
			} else {
				// The flag is persisted before the listener is told to refresh.
				GameUserManager.saveUpdateNickname(mContext, true);
				if (mListener != null) {
					mListener.onRefresh();
				}
			}

		} else {
			// Login reports back to mUserInfoHandler, whose what 0 re-enters initData.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}
	
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mScrollView.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}
	
	// true shows only the progress panel and false shows only the form; the error panel is hidden
	// in both cases.
	private void showProgress(final boolean inProgress) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!inProgress) { // 请求结束
					mScrollView.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mScrollView.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}
	
	// Callback for the login started by initData: what 0 means user info is available and 1 means
	// login failed; other codes are ignored.
	private Handler mUserInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 返回用户信息，开始请求昵称数据
				showProgress(false);
				initData();
				break;
				
			case 1:
				// 用户失败，显示错误信息
				showError();
				break;
			}
		}
		
	};

	@Override
	public void onClick(View v) {
		
		// Only the error panel and the submit button register this listener, so the else branch
		// handles the button.
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_nickname_layout_error")) {
			showProgress(true);
			initData();
			
		} else {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				requestUpdateNickname();
			}
		}
		
	}
	
	// Re-reads the user and trims the input, rejecting empty text with a toast. A missing user
	// starts a login via mHandler, which calls this method again on success.
	private void requestUpdateNickname() {
		mUser = GameUserManager.getUserinfo(mContext);
		String nickname = mEtNickname.getText().toString().trim();
		if (!TextUtils.isEmpty(nickname)) {
			if (mUser != null) {
				// The dialog opens before the request, so updateNickname must close it on every
				// exit path.
				mDialog.show();
				updateNickname(nickname);
			} else {
				GameAuxiliaryUtils.login(mContext, mHandler);
			}
		} else {
			Toast.makeText(mContext, "昵称不能为空", Toast.LENGTH_SHORT).show();
		}
	}
	
	// Only a 200 reply with a non-empty body is parsed; every other status, or an empty body, just
	// closes the dialog.
	private void updateNickname(String nickname) {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("nickname", nickname);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result == null || result.length == 0) {
							dismissDialog();
							break;
						}
						handlerUpdateNicknameResult(result);
						break;

					case HttpURLConnection.HTTP_UNAVAILABLE:
						dismissDialog();
						break;
						
					default:
						dismissDialog();
						break;
					}
				}
			});
			handler.setRequest("http://www.api-host.example:8091/account/updateinfo", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			dismissDialog();
			System.out.println("UpdateNicknameView：sid is null");
		}
	}
	
	private void handlerUpdateNicknameResult(byte[] result) {
		Gson gson = new Gson();
		final GameUser user = gson.fromJson(new String(result), GameUser.class);

		// The nickname stored is the one in the server reply, not the typed text, and the updated
		// flag is saved before the refresh.
		if (user.getResult().equals("SUCCESS")) {
			GameUserManager.updateNickname(mContext, user.getNickname());
			GameUserManager.saveUpdateNickname(mContext, true);
			dismissDialog();
			if (mListener != null) {
				mListener.onRefresh();
			}
			
		} else if (user.getResult().equals("INVALID")) {
			// INVALID means the session was rejected; after a new login, mHandler resubmits the
			// typed nickname.
			GameAuxiliaryUtils.login(mContext, mHandler);
			
		} else {
			showRetryMsg();
		}
	}
	
	private void dismissDialog() {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The isShowing check makes extra calls from different exit paths do nothing.
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}
	
	private void showRetryMsg() {
		GameAuxiliaryUtils.toast(mContext, "昵称修改失败，请重试");
		dismissDialog();
	}
	
	// Callback for logins started during submit: what 0 resubmits, and what 1 shows the retry
	// toast and closes the dialog.
	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 返回用户信息
				requestUpdateNickname();
				break;

			case 1:
				// 重新登录失败
				showRetryMsg();
				break;
			}
		}
	};
	
	public void setOnRefreshViewListener(onRefreshViewListener lis) {
		mListener = lis;
	}
}
