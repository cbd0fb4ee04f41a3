/*
 * Loads a user's photos from the server one page at a time into a grid, appending each page to a
 * shared list. initData needs stored user info and a network connection, and starts a login
 * through mUserInfoHandler when there is no user. requestPhotos posts the sid, an optional uid,
 * the page number, a page size of 9 and the game id. handlerPhotos parses the reply, appends the
 * page, builds the adapter on first data and notifies it afterwards, and shows the load-more
 * footer while the server total exceeds the photos held. The more button advances the page; the
 * error panel reloads the current one.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.adapter.GamePhotoAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameUserPhotoView extends LinearLayout implements View.OnClickListener {
	private static final String TAG = "UserPhotoView";
	private View view;
	private Activity mContext;
	private LinearLayout mLayoutPhoto;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private LinearLayout mLayoutMore;
	private TextView mTvPhotoCount;
	private GridView mGvPhoto;
	private Button mBtnMore;
	private LinearLayout mLayoutLoadMoreProgress;
	private GamePhotoAdapter mAdapter;
	/**
	 * 1-based page number sent as pageNum; only the more button changes it, and only upward.
	 */
	private int mPage = 1;
	/**
	 * Holds every page received. The adapter is built on this same list, so appending and then
	 * calling notifyDataSetChanged refreshes the grid.
	 */
	private ArrayList<GamePhotoResult.Data> mPhotos = new ArrayList<GamePhotoResult.Data>();
	private GameUser mUser;
	/**
	 * Whose photos to list; when null or empty, uid is left out of the request. The AttributeSet
	 * constructor never sets it.
	 */
	private String mUid;

	public GameUserPhotoView(Activity context, String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}

	public GameUserPhotoView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_photo"), null);
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mLayoutMore = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id", "game_photo_layout_more"));
		mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(context, "id", "game_photo_tv_photo_count"));
		mGvPhoto = (GridView) findViewById(GameMResource.getIdByName(context, "id", "game_photo_gv_photo"));
		// The footer views use game_rank_foot_ ids, so the photo layout must contain views with
		// those names.
		mBtnMore = (Button) findViewById(GameMResource.getIdByName(context, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mLayoutLoadMoreProgress = (LinearLayout) findViewById(GameMResource.getIdByName(context, "id", "game_rank_foot_layout_load_more_progress"));

		mLayoutPhoto = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_photo_layout_photo"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_photo_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_photo_layout_error"));
		mLayoutError.setOnClickListener(this);

		initData();
	}

	private void showProgress(final boolean inProgress) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!inProgress) { // 请求结束
					mLayoutPhoto.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mLayoutPhoto.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initData() {
		System.out.println("UserPhotoView：initData 1");
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			System.out.println("UserPhotoView：initData 2");
			// When offline, shows the settings prompt and the error panel without sending a
			// request.
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestPhotos();
			}
		} else {
			// On success, the login reply reaches mUserInfoHandler, which calls initData again.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}

	}

	private void requestPhotos() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println("UserPhotoView：requestUserInfo");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			if (!TextUtils.isEmpty(mUid)) {
				handler.addPostParameter("uid", mUid);
			}
			// The page number is sent as a decimal string; after one click on more, mPage is 2 and
			// "2" is sent.
			handler.addPostParameter("pageNum", mPage+"");
			handler.addPostParameter("pageSize", "9");
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result == null || result.length == 0) {
							showError();
							break;
						}
						// The grid is shown before parsing; handlerPhotos can still switch to the
						// error panel.
						showProgress(false);
						handlerPhotos(result);
						break;

					case HttpURLConnection.HTTP_UNAVAILABLE:
						showError();
						break;

					default:
						showError();
						break;
					}
				}
			});
			handler.setRequest("http://www.api-host.example:8091/post/photoList", HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			// Without a sid nothing is sent, and the panels keep their current state.
			System.out.println("UserPhotoView：sid is null or uid is null");
		}

	}

	/**
	 * Converts dp to pixels, rounding by adding 0.5 before truncating: 10 dp at density 1.5 gives
	 * (int) 15.5, which is 15.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	private void handlerPhotos(byte[] result) {
		Gson gson = new Gson();
		final GamePhotoResult photo;
		// Malformed JSON shows the error panel instead of throwing.
		try {
			photo = gson.fromJson(new String(result), GamePhotoResult.class);
		} catch (JsonSyntaxException e) {
			showError();
			return;
		}

		// Writing "SUCCESS".equals means a null result field falls through to the error branch.
		if ("SUCCESS".equals(photo.getResult())) {
			System.out.println("UserPhotoView：" + photo.toString());
			// Runs on the UI thread because it touches the adapter and the views.
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int total = photo.getTotal();
					handlerTitle(total);

					ArrayList<GamePhotoResult.Data> datas = photo.getData();
					// An empty page leaves the list and adapter unchanged, but the title and
					// footer are still updated.
					if (datas != null && datas.size() != 0) {
						mPhotos.addAll(datas);
						if (mAdapter == null) {
							mAdapter = new GamePhotoAdapter(mContext, mPhotos);
							mGvPhoto.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}

					// The footer is visible while the total is larger than the list: total 20 with
					// 18 held shows it, and total 20 with 20 held hides it.
					mLayoutMore.setVisibility(total > mPhotos.size() ? View.VISIBLE : View.GONE);
					// Restores the more button and hides the footer spinner that onClick showed.
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);

					showProgress(false);
				}
			});

		} else if ("INVALID".equals(photo.getResult())) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);

		} else {
			showError();
		}
	}
	
	private void handlerTitle(int total) {
		// The "his photos" title is used only when uid is set and differs from the current user's
		// uid; otherwise the "all photos" title is used.
		if (!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())) { // 他的照片
			mTvPhotoCount.setText("他的照片：" + total + "条");
		} else { // 为空或是我自己，全部照片
			mTvPhotoCount.setText("全部照片：" + total + "条");
		}
	}

	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLayoutPhoto.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The error panel reloads the same page, because mPage is unchanged.
		if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_photo_layout_error")) {
			showProgress(true);
			initData();

		} else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) { // 加载更多
			mBtnMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			// The page advances before the reload, so initData fetches the next page and its items
			// are appended after those already held.
			mPage++;
			initData();
		}
	}

	/**
	 * Callback for logins started by initData or by an INVALID reply: what 0 reloads and 1 shows
	 * the error panel.
	 */
	private Handler mUserInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 返回用户信息，开始请求照片数据
				initData();
				break;

			case 1:
				// 用户失败，显示错误信息
				showError();
				break;
			}
		}

	};
}
