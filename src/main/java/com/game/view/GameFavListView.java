/*
 * Shows a paged list of posts, taken from the favourites list or from another list named by the
 * package-private constructor, for the signed-in user or a given user id. Construction inflates
 * the list, a count header and a load-more footer, then initData either goes through login or the
 * error panel, or asks for the current page. Each successful reply is parsed with Gson, appended
 * to mFavs, which the adapter shares, and its total is written into the header using mName. mList
 * picks the request path, and mType is handed unchanged to the GameShowAdapter.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameShowAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFavs;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameFavListView extends LinearLayout implements OnClickListener,OnItemClickListener{
	private static final String TAG = "FavListView";
	private Activity mContext;
	private View view;
	/** 收藏 */
	private ListView mlvFavs;
	/** 收藏 */
	private GameShowAdapter mAdapter;

	private LinearLayout mLayoutLoadMoreProgress;
	private Button mBtnMore;

	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private TextView mTvFavCount;

	/** 当前用户 */
	private GameUser mUser;
	/** 当前页 */
	private int mPage = 1;
	/**
	 * Collects the items of every page loaded; the adapter wraps this same list, so appending and
	 * then notifying refreshes the rows.
	 */
	private ArrayList<GamePosts.Data> mFavs = new ArrayList<GamePosts.Data>();
	
	private String mUid;
	/** 所取的列表（favList，或 GameLikeListView 的 likeList）、标题里的名称和 GameShowAdapter 的类型 */
	private String mList = "favList", mName = "收藏";
	/**
	 * Passed as-is to GameShowAdapter when it is first created; the public constructors give 1020.
	 */
	private int mType = 1020;
	
	public GameFavListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public GameFavListView(Activity context,String uid) {
		// The public constructor fixes the favourites list, its title word and adapter type 1020;
		// other lists use the package-private constructor below.
		this(context, uid, "favList", "收藏", 1020);
	}

	/**
	 * Fields are set before initView, because initView sends the first request, and that request
	 * and the adapter read mList and mType.
	 */
	GameFavListView(Activity context, String uid, String list, String name, int type) {
		super(context);
		mUid = uid;
		mList = list;
		mName = name;
		mType = type;
		initView(context);
		
	}
	
	private void initView(Activity context){
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_friend_list"), null);
		addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		mlvFavs = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_lv_friends"));

		// 初始化foot
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);

		mLayoutLoadMoreProgress = (LinearLayout) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mlvFavs.addFooterView(foot);

		mTvFavCount = (TextView)LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"),
				null);
		// The header and footer are added before setAdapter, which older ListView versions
		// require; the header layout's root must be a TextView for this cast.
		mlvFavs.addHeaderView(mTvFavCount);
		
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		
		mlvFavs.setOnItemClickListener(this);
		
		initData();
	}
	
	private void initData(){
		System.out.println(TAG+"：initData 1");
		// The stored user is fetched again on every call, so the retry after login sees the newly
		// stored session.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			System.out.println(TAG+"：initData 2");
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}else{
				requestFavList();
			}
		}else{
			GameAuxiliaryUtils.login(mContext,mUserInfoHandler);	
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {
			// The footer swaps its button for a small spinner; showProgress(false) swaps them back
			// once a reply is handled.
			mBtnMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			mPage++;
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext,
				"id", "game_friend_list_layout_error")) {
			// The retry leaves mPage alone, so the page that failed is requested again.
			showProgress(true);
			initData();
		}
	}

	/**
	 * 获取收藏列表
	 */
	private void requestFavList() {
		String sid = mUser.getSid();
		
		// Without a session id nothing is sent and no view state changes.
		if (TextUtils.isEmpty(sid) ) {
			System.out.println(TAG+"：sid is null or uid is null");
			return;
		}
		System.out.println(TAG+"：requestFavList");
		NetHttpHandler handler = new NetHttpHandler(mContext);
		handler.addPostParameter("sid", sid);
		if(!TextUtils.isEmpty(mUid)){
			handler.addPostParameter("uid", mUid);
		}
		handler.addPostParameter("pageNum", mPage+"");
		handler.addPostParameter("pageSize", "10");
		handler.addPostParameter("gid", GameConfigs.gameId);
		handler.setCache(HttpHandler.CacheType.NOCACHE);
		handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
			
			@Override
			public void onResponse(int responseCode, String responseStatusLine,
					byte[] result) {
				// A 200 reply with an empty body is ignored; 503 and every other non-200 code show
				// the error panel.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					if (result != null && result.length != 0) {
						showProgress(false);
						handlerFavList(result);
					}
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
		// The last path segment comes from mList, so favList and the like list share this request
		// with different endpoints.
		String url = "http://www.gamehub.example:8091/post/" + mList;
		handler.setRequest(url, HttpHandler.HttpRequestType.POST);
		handler.execute();
	}


	/**
	 * 处理收藏列表
	 */
	private void handlerFavList(byte[] result) {
		Gson gson = new Gson();
		final GameFavs fav = gson.fromJson(new String(result), GameFavs.class);
		// SUCCESS appends the page, INVALID starts login, which comes back to initData through
		// mUserInfoHandler, and any other result shows the error panel.
		if (fav.getResult().equals("SUCCESS")) {
			System.out.println("FavListView：" + fav.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GamePosts.Data> datas = fav.getData();
					// The header is set before the empty check, so a page with no items still
					// updates the total.
					handlerTitle(fav.getTotal());
					if (datas != null && datas.size() != 0) {
						mFavs.addAll(datas);
						// Only the first non-empty page builds the adapter, with mType; later
						// pages notify it so it redraws from the grown mFavs.
						if (mAdapter == null) {
							mAdapter = new GameShowAdapter(mContext, mFavs, mType);
							mlvFavs.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (fav.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext,mUserInfoHandler);
		} else {
			showError();
		}
		
	}

	private void handlerTitle(int total) {
		// With mName "收藏" and total 5, a different user's mUid gives "他的收藏：5条"; an empty or
		// matching mUid gives "我的收藏：5条".
		if(!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())){
			mTvFavCount.setText("他的"+mName+"："+total+"条");
		}else{
			mTvFavCount.setText("我的"+mName+"："+total+"条");
		}
	}

	private void showProgress(boolean loading) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Hides the full-page spinner and the error panel and shows the list with its
				// load-more button ready again.
				if (loading == false) {
					mlvFavs.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
					
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvFavs.setVisibility(View.GONE);
					
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides the list and the spinner and shows the error panel, whose click listener starts a
	 * retry.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mlvFavs.setVisibility(View.GONE);

				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}
	
	
	/**
	 * what 0 means initData runs again, 1 shows the error panel, and other values are ignored.
	 */
	private Handler mUserInfoHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData();
				break;
			case 1:
				showError();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Registered as the item listener, but rows react to nothing here.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
}
