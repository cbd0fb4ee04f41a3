/*
 * Shows a paged leaderboard for the current game in one of two modes, score or survival wave.
 * requestRankListData() posts the session id, game id, mode and page number to the rank endpoint.
 * handlerRankListData() parses the JSON and, on SUCCESS, fills the header and appends the page to
 * that mode's list on the UI thread. Load more raises mPage and appends to the same list.
 * Switching mode with the checkbox clears both lists, drops the adapter and restarts at page 1. A
 * missing user or an INVALID reply starts a login that reports back to mHandler. Tapping a row
 * passes that player's uid to the choose-friend listener.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.adapter.GameRankAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler.CacheType;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameRankView extends LinearLayout implements OnClickListener, OnItemClickListener, onRefreshHeadListener {

	private static final String TAG = "RankView";
	// Mode values sent as the "type" parameter and used to pick the list and header text; the view
	// starts in TYPE_WAVE.
	private static final int TYPE_INTEGRAL = 0;
	private static final int TYPE_WAVE = 1;

	private Activity mContext;
	private ListView mListView;

	private View view;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private LinearLayout mLayoutHead;
	private LinearLayout mLayoutFoot;
	private GameRankAdapter mAdapter;

	// 1-based page number sent as pageNum, with a fixed page size of 10.
	private int mPage = 1;
	private LinearLayout mLayoutGames;
	private GridView mGvGame;
	private Button mBtnLoadMore;
	private ScrollView mScrollView;

	// One list per mode; only the list of the current mode is bound to mAdapter.
	private ArrayList<GameRank.RankData> mResIntegral = new ArrayList<GameRank.RankData>();
	private ArrayList<GameRank.RankData> mResWave = new ArrayList<GameRank.RankData>();

	private GameUser mUser;
	private LinearLayout mLayoutLoadMoreProgress;
	private GameImageBitmapCache ibc;
	private Bitmap mBitmap;
	private Bitmap mUserBitmap;

	private onChooseFriendListener mListener;

	private int mType = TYPE_WAVE;

	// Message 1 is a failed login and shows the error layout. Message 0 requests the data again,
	// and 2 restores the load-more button in the footer.
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 1:
				System.out.println(TAG + "：" + "Configs.LOGIN_FAIL");
				showError();
				break;
			case 0:
				requestRankListData();
				break;
			case 2:
				mBtnLoadMore.setVisibility(View.VISIBLE);
				mLayoutLoadMoreProgress.setVisibility(View.GONE);
				break;
			}

		}
	};

	public GameRankView(Activity context) {
		super(context);
		initView(context);
	}

	public GameRankView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	private void initView(Activity context) {
		mContext = context;

		LayoutInflater inflater = LayoutInflater.from(mContext);
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank"), null);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		ibc = GameImageBitmapCache.getInstance();

		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_scroll"));

		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_progress"));

		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_error"));
		mLayoutError.setOnClickListener(this);

		mListView = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_lv_rank"));

		mLayoutGames = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_layout_games"));
		mGvGame = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_gridView"));

		mLayoutHead = (LinearLayout) inflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_head"), null);
		mLayoutFoot = (LinearLayout) inflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);

		mBtnLoadMore = (Button) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mLayoutLoadMoreProgress = (LinearLayout) mLayoutFoot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnLoadMore.setOnClickListener(this);

		// Header and footer are added before any adapter is set, which older ListView versions
		// require. They put the header at position 0 and the footer after the data rows.
		mListView.addHeaderView(mLayoutHead);
		mListView.addFooterView(mLayoutFoot);

		mListView.setOnItemClickListener(this);

		// The first page is requested as soon as the view is built.
		requestRankListData();
	}

	// With no stored user, a login is started instead. With a user but an empty sid, it only logs
	// and returns, leaving the view as it was.
	private void requestRankListData() {

		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			String sid = mUser.getSid();

			if (!TextUtils.isEmpty(sid)) {
				System.out.println(TAG + "：" + "requestRankListData");

				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParameter("sid", sid);
				handler.addPostParameter("gid", GameConfigs.gameId);
				// The int mode is sent as text, so TYPE_WAVE sends "1" and TYPE_INTEGRAL sends
				// "0".
				handler.addPostParameter("type", mType + "");
				handler.addPostParameter("pageNum", mPage + "");
				handler.addPostParameter("gid", GameConfigs.gameId);
				handler.addPostParameter("pageSize", "10");
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {

					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						// A 200 reply with an empty body is ignored; any other code shows the
						// error layout.
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result != null && result.length != 0) {
								handlerRankListData(result);
							}
							break;

						default:
							showError();
							break;
						}

					}
				});

				handler.setRequest("http://server.example:8091/integral/list", HttpRequestType.POST);
				handler.execute();

				System.out.println(TAG + "：" + "http://server.example:8091/integral/list" + "?gid=" + GameConfigs.gameId);

			} else {
				System.out.println(TAG + "：" + "sid is null");
			}

		} else {
			GameAuxiliaryUtils.login(mContext, mHandler);
		}

	}

	// Parsing runs wherever the HTTP callback runs, so header and list changes are posted with
	// runOnUiThread.
	private void handlerRankListData(byte[] result) {
		Gson gson = new Gson();

		System.out.println(TAG + "：" + new String(result));

		final GameRank rank = gson.fromJson(new String(result), GameRank.class);
		if (rank.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					handlerView(rank);

					showProgress(false);
				}
			});

		} else if (rank.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler);
		} else {
			showError();
		}

	}

	// Runs for every page received. It looks up the header views again and re-attaches the
	// checkbox listener each time, so the header always shows the latest info.
	private void handlerView(GameRank rank) {
		final GameRank.RankInfo info = rank.getInfo();

		ImageView icon_game = (ImageView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_icon_game"));
		ImageView icon_head = (ImageView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_avatar_game"));
		TextView tv_game_name = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_game_name"));
		TextView tv_rank = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_rank"));
		LinearLayout layout_model = (LinearLayout) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_model"));

		final TextView tv_integral = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_integral"));
		TextView tv_count = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_count"));

		final CheckBox cb_model = (CheckBox) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_cb_model"));
		final TextView tv_model = (TextView) mLayoutHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_head_tv_model"));

		layout_model.setVisibility(View.GONE);
		tv_count.setVisibility(View.VISIBLE);

		// Checked selects wave mode and unchecked selects score mode. Clearing both lists and
		// nulling mAdapter makes the next handlerView build a new adapter on the new mode's list,
		// starting again from page 1.
		cb_model.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mType = TYPE_WAVE;
					tv_model.setText("生存模式");
				} else {
					mType = TYPE_INTEGRAL;
					tv_model.setText("积分模式");
				}

				mResIntegral.clear();
				mResWave.clear();
				mAdapter = null;
				mPage = 1;

				showProgress(true);
				requestRankListData();
			}
		});

		tv_game_name.setText(info.getName());
		tv_rank.setText(info.getRank() + "");
		tv_count.setText("共" + info.getCount() + "个玩家");

		// In score mode the text is GameConfigs.rankName followed by the score; otherwise it shows
		// the wave count.
		if (mType == TYPE_INTEGRAL) {
			tv_integral.setText(GameConfigs.rankName + info.getIntegral());
		} else {
			tv_integral.setText("生存波数：" + info.getWave());
		}

		handlerImage(icon_game, info);
		handlerHead(icon_head, info);

		// The first page creates the adapter on the mode's list. Later pages are appended to that
		// same list and shown through notifyDataSetChanged.
		if (mType == TYPE_INTEGRAL) {
			mResIntegral.addAll(rank.getData());

			if (mAdapter == null) {
				mAdapter = new GameRankAdapter(mContext, mResIntegral, mType);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mResWave.addAll(rank.getData());

			if (mAdapter == null) {
				mAdapter = new GameRankAdapter(mContext, mResWave, mType);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.notifyDataSetChanged();
			}
		}

	}

	// Shows the default head image first, then uses a cached bitmap for the avatar URL if there is
	// one. Otherwise it starts an async GameImageLoader on the ImageView, and an empty URL keeps
	// the default.
	private void handlerHead(ImageView icon_head, GameRank.RankInfo info) {
		icon_head.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		final String url = info.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);

			if (mUserBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon_head, mContext, 1012);
				il.execute(url);
			} else
				icon_head.setImageBitmap(mUserBitmap);
		}

	}

	// Converts dp to pixels with rounding: at density 1.5, 3dp gives 3 × 1.5 + 0.5 = 5.0, which is
	// 5 px.
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	@SuppressWarnings("unused")
	private void handlerImages(int height, int width, ArrayList<Games.Game> list_game) {

		if (list_game != null && list_game.size() != 0) {

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mGvGame.getLayoutParams();
			linearParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			linearParams.width = list_game.size() * width;
			mGvGame.setLayoutParams(linearParams);

			mGvGame.setNumColumns(list_game.size());

			mGvGame.setColumnWidth(width);
			mGvGame.setStretchMode(GridView.NO_STRETCH);

			GameAdapter adapter = new GameAdapter(mContext, list_game);
			mGvGame.setAdapter(adapter);

			mScrollView.smoothScrollTo(0, 0);

			mLayoutGames.setVisibility(View.VISIBLE);

			mGvGame.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				}
			});

		}

	}

	// Same pattern as handlerHead for the game icon: a default drawable, then a cached bitmap or
	// an async load.
	private void handlerImage(ImageView icon, GameRank.RankInfo info) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_icon_default"));
		final String url = info.getIcon();
		System.out.println("icon:" + url);
		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);

			if (mBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext, 1011);
				il.execute(url);
			} else
				icon.setImageBitmap(mBitmap);
		}

	}

	// Hides the content and progress and shows the error layout, which is clickable and retries
	// through onClick.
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

	// false shows the content and also resets the load-more footer after a page arrives; true
	// hides the content behind the full-screen progress layout.
	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mBtnLoadMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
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

	@Override
	public void onClick(View view) {
		// A retry keeps the current mPage and the rows already loaded.
		if (view.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_layout_error")) {
			showProgress(true);
			requestRankListData();
		} else if (view.getId() == GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
			// Swaps the button for the footer spinner until the next page arrives, when
			// showProgress(false) or message 2 puts it back.
			mBtnLoadMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			mPage++;

			requestRankListData();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position 0 is the header view, positions past the data are the footer
		if (mListener != null) {
			// The list read here matches mType, which is the list the adapter was built on.
			if (position != 0) {
				if (mType == TYPE_INTEGRAL) {
					if (position - 1 < mResIntegral.size())
						mListener.onChoose(mResIntegral.get(position - 1).getUid());
				} else {
					if (position - 1 < mResWave.size())
						mListener.onChoose(mResWave.get(position - 1).getUid());
				}

			}
		}
	}

	public void setOnChooseFriendsListener(onChooseFriendListener lis) {
		mListener = lis;
	}

	// Only redraws the rows already loaded; nothing is fetched again.
	@Override
	public void onRefresh() {
		if (mAdapter != null)
			mAdapter.notifyDataSetChanged();
	}
}
