/*
 * Shows a paged list of comments for the signed-in user, or for the user id passed to the
 * constructor, with a header that shows the count and a load-more footer. Building the view
 * inflates and wires the widgets, then initData either sends the user to login or to the error
 * panel, or posts a request for the current page. Gson parses the reply, new items are appended to
 * the shared mComments list that backs the adapter, and the header shows the server's total. The
 * load-more button raises mPage before asking again, and tapping the error panel asks for the same
 * page again.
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

import com.game.adapter.GameCommentAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameComment;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameCommentListView extends LinearLayout implements OnClickListener,OnItemClickListener{

	private static final String TAG = "CommentListView";
	private Activity mContext;
	private View view;
	/** 评论 */
	private ListView mlvComments;
	/** 评论 */
	private GameCommentAdapter mAdapter;

	private LinearLayout mLayoutLoadMoreProgress;
	private Button mBtnMore;

	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;

	private TextView mTvCommentCount;
	/** 当前用户 */
	private GameUser mUser;
	/** 当前页 */
	private int mPage = 1;
	/** 评论对象 */
	private ArrayList<GameComment.Data> mComments = new ArrayList<GameComment.Data>();

	/**
	 * Optional; when empty, no uid parameter is sent and the header is worded for the current
	 * user.
	 */
	private String mUid;
	
	public GameCommentListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);

	}

	public GameCommentListView(Activity context,String uid) {
		super(context);
		mUid = uid;
		initView(context);
	}
	
	private void initView(Activity context){
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_comment_list"), null);
		addView(view,LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);

		mlvComments = (ListView) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_lv_comments"));
		
		// 初始化foot
		LinearLayout foot = (LinearLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutLoadMoreProgress = (LinearLayout)foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button) foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		// The header and footer are attached here, before any adapter exists, which older ListView
		// versions require.
		mlvComments.addFooterView(foot);
		
		// The root of the inflated header layout is cast directly to TextView, so that layout must
		// have a TextView as its root.
		mTvCommentCount = (TextView)LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_head"), null);
		mlvComments.addHeaderView(mTvCommentCount);
		
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_commend_list_layout_error"));
		mLayoutError.setOnClickListener(this);
		
		mlvComments.setOnItemClickListener(this);
		
		// Runs at the end of construction, so the first request starts as soon as the view is
		// built.
		initData();
	}
	
	private void initData(){
		System.out.println(TAG+"：initData 1");
		// The user is read again on each call, so a login finished through mUserInfoHandler is
		// picked up when this runs again.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			System.out.println(TAG+"：initData 2");
			if(!GameAuxiliaryUtils.checkNetState(mContext)){
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}else{
				requestCommentList();
			}
		}else{
			// The login result comes back as a message to mUserInfoHandler, which either calls
			// initData again or shows the error panel.
			GameAuxiliaryUtils.login(mContext,mUserInfoHandler);	
		}
	}

	/**
	 * 获取评论列表
	 */
	private void requestCommentList() {
		String sid = mUser.getSid();
		// With no session id the method returns before sending anything and changes no visibility,
		// so the screen stays as it was.
		if (TextUtils.isEmpty(sid) ) {
			System.out.println(TAG+"：sid is null or uid is null");
			return;
		}
		System.out.println(TAG+"：requestCommentList");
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
				// Only a 200 reply with a non-empty body gets parsed; a 200 reply with an empty
				// body changes nothing, and every other code shows the error panel.
				switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					if (result != null && result.length != 0) {
						showProgress(false);
						handlerCommentList(result);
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
		String url = "http://www.gamehub.example:8091/post/postList";
		handler.setRequest(url, HttpHandler.HttpRequestType.POST);
		handler.execute();
	}

	/**
	 * 处理评论列表
	 */
	private void handlerCommentList(byte[] result) {
		Gson gson = new Gson();
		final GameComment comment = gson.fromJson(new String(result), GameComment.class);
		// The result field picks the path: SUCCESS appends the page, INVALID starts login, whose
		// message leads back to initData, and any other value shows the error panel.
		if (comment.getResult().equals("SUCCESS")) {
			System.out.println("CommentListView：" + comment.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameComment.Data> datas = comment.getData();
					// The title is set even when the page holds no items, so an empty list still
					// shows the total.
					handlerTitle(comment.getTotal());
					if (datas != null && datas.size() != 0) {
						mComments.addAll(datas);
						// The first non-empty page creates the adapter around mComments; later
						// pages only notify it.
						if (mAdapter == null) {
							mAdapter = new GameCommentAdapter(mContext, mComments);
							mlvComments.setAdapter(mAdapter);
						} else {
							mAdapter.notifyDataSetChanged();
						}
					}
					showProgress(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext,mUserInfoHandler);
		} else {
			showError();
		}
	}

	private void handlerTitle(int total) {
		// If mUid is set and differs from the stored user's uid (for example "42" against "7"),
		// the header reads "他的评论"; otherwise it reads "我的评论".
		if(!TextUtils.isEmpty(mUid) && !mUid.equals(GameUserManager.getUserinfo(mContext).getUid())){
			mTvCommentCount.setText("他的评论："+total+"条");
		}else{
			mTvCommentCount.setText("我的评论："+total+"条");
		}
	}

	/**
	 * false shows the list and the load-more button and hides both spinners and the error panel;
	 * true hides the list and shows the full-page progress.
	 */
	private void showProgress(boolean loading) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loading == false) {
					mlvComments.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
					
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				} else {
					mlvComments.setVisibility(View.GONE);
					
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	private void showError() {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mlvComments.setVisibility(View.GONE);

				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {
			mBtnMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			// The page is raised before the request, so the reply is appended as the next page.
			mPage++;
			initData();
		}
		else if (v.getId() == GameMResource.getIdByName(mContext,
				"id", "game_commend_list_layout_error")) {
			// mPage is left unchanged here, so the retry asks for the page that failed.
			showProgress(true);
			initData();
		}
	}

	/**
	 * msg.what 0 runs initData again, 1 shows the error panel, and any other value is ignored.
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
	 * Item clicks are registered in initView but have no effect.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
	}
}
