/*
 * Shows the user's private-message summaries, fetched ten at a time and appended as each page
 * arrives, and reports a tap on a summary to an onOpenMsgDetailListener with that entry's id. The
 * constructor inflates the layout, adds a count header and a load-more footer, then calls
 * initData, which fetches the current page or logs in first; login results come back through
 * mUserInfoHandler. Replies are parsed with Gson, and the screen is changed through runOnUiThread.
 */
package com.game.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.game.adapter.GameMsgAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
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

public class GameMsgListView extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener  {
	private static final String TAG = "GameMsgListView";
	private Activity mContext;
	private GameUser mUser;
	private View view;
	private Button mBtnMore;
	private TextView  mTvMsgCount;
	private ListView mlvMsgs;
	/**
	 * 1-based page index sent as pageNum; raised before each load-more request, so the first click
	 * asks for page 2.
	 */
	private int mPage = 1;
	private GameMsgAdapter mAdapter;
	/**
	 * All summaries loaded so far, in page order; list position p maps to index p-1 because of the
	 * header.
	 */
	private ArrayList<GameMsgs.Data> mMsgs = new ArrayList<GameMsgs.Data>();
	private LinearLayout mLayoutLoadMoreProgress;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	/**
	 * May be null; taps are ignored until it is set.
	 */
	private onOpenMsgDetailListener mListenerMsg;
	/**
	 * 获取用户信息的handler
	 */
	private Handler mUserInfoHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initData();
				break;
			case 1:
				showError();
			default:
				break;
			}
		};	
	};
	
	public GameMsgListView(Activity context) {
		super(context);
		initView(context);
	}

	public GameMsgListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public void setOnOpenMsgDetailListener(onOpenMsgDetailListener lis){
		mListenerMsg = lis;
	}

	/**
	 * 初始化页面
	 * @param context
	 */
	private void initView(Activity context) {
		this.mContext = context;
		// 加载布局
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext,"layout", "game_layout_msg_list"), null);
		this.addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mlvMsgs = (ListView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_msg_list_lv_msgs"));
		
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_rank_foot"), null);
		mLayoutLoadMoreProgress = (LinearLayout) foot
				.findViewById(GameMResource.getIdByName(mContext,
						"id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);

		// The footer holds the load-more button and its progress indicator, so new pages appear
		// below the loaded ones.
		mlvMsgs.addFooterView(foot);
		
		mTvMsgCount = (TextView) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
		// The header text view later shows the server's total message count.
		mlvMsgs.addHeaderView(mTvMsgCount);
		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_msg_list_layout_progress"));
		
		mLayoutError = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_msg_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		
		mlvMsgs.setOnItemClickListener(this);
		initData();
	}

	/**
	 * 初始化数据 首先判断用户是否已经登录，未登录则登录；已经登陆
	 * 则判断网络是否连接，连接时请求私信列表
	 */
	private void initData() {
		System.out.println("GameMsgListView：initData 1");
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			System.out.println("GameMsgListView：initData 2");
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				requestMsgList();
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}
		}else{
			GameAuxiliaryUtils.login(mContext,mUserInfoHandler);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource
				.getIdByName(mContext, "id", "game_rank_foot_btn_more")) {
			mBtnMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			//加载更多私信
			mPage ++;
			initData();
		}else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_msg_list_layout_error")) {
			// Retrying from the error layout shows the full-screen progress until the refetch
			// finishes.
			showProgress(true);
			initData();
		}
	}
	
	/**
	 * 请求私信列表
	 */
	private void requestMsgList() {
		// Only the session, game and paging parameters are posted. An empty sid only logs and
		// sends nothing.
		String sid = mUser.getSid();
		if ((!TextUtils.isEmpty(sid))) {
			System.out.println("GameMsgListView：requestMsgList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("gid",GameConfigs.gameId);
			handler.addPostParameter("pageNum", mPage+"");
			handler.addPostParameter("pageSize", 10+"");
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// The list is made visible before parsing; if parsing fails, showError is
						// posted after this and replaces it with the error layout.
						if (result != null && result.length != 0) {
							// 显示数据
							showProgress(false);
							// 解析数据
							handlerMsgList(result);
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
			handler.setRequest("http://www.msgservice.example:8091/post/pmsglist",HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("GameMsgListView：sid is null or uid is null");
		}
	}

	/**
	 * 解析私信数据
	 * @param result
	 */
	private void handlerMsgList(byte[] result){
		Gson gson = new Gson();
		final GameMsgs msg;
		try {
			// Malformed JSON shows the error layout instead of throwing out of the network
			// callback.
			msg = gson.fromJson(new String(result), GameMsgs.class);
		} catch (JsonSyntaxException e) {
			showError();
			return;
		}
		// Comparing from the literal side sends a missing result field to the error branch.
		if ("SUCCESS".equals(msg.getResult())) {
			System.out.println("GameMsgListView："+msg.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameMsgs.Data> datas = msg.getData();
					// The count comes from the server's total, not from mMsgs.size(), so it reads
					// the same on every page.
					mTvMsgCount.setText("我的私信摘要："+msg.getTotal()+"条");
					if (datas != null && datas.size()!= 0) {
						mMsgs.addAll(datas);
						// The adapter is created once over mMsgs; later pages only need a refresh
						// because it sees the same list.
						if (mAdapter == null) {
							mAdapter = new GameMsgAdapter(mContext,mMsgs);
							mlvMsgs.setAdapter(mAdapter);
						}else{
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		}else if ("INVALID".equals(msg.getResult())) {
			// An expired session triggers a login, and its handler reloads the same mPage.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}else{
			showError();
		}
	}
	
	/**
	 * false shows the list and the more button and hides all indicators; true hides the list
	 * behind the full-screen progress layout.
	 */
	private void showProgress(final boolean showLoading) {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!showLoading) {
					mlvMsgs.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				}else{
					mlvMsgs.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Leaves only the tappable error layout visible; its click retries through initData.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mlvMsgs.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// 跳过列表头和列表尾
		int index = position - 1;
		// Position 0 is the header, so position 1 is index 0. With three summaries the footer is
		// at position 4, which gives index 3; the size check rejects it, just as it rejects the
		// header's index of -1.
		if (mListenerMsg != null && index >= 0 && index < mMsgs.size()) {
			String uid = mMsgs.get(index).getId();
			System.out.println("GameMsgListView:"+mMsgs.get(index).toString());
			// The entry's id is passed on as the uid of the conversation to open.
			mListenerMsg.onOpenDetailMsg(uid);
		}
	}
}
