/*
 * Shows one private-message conversation with the user in mUid, loads it page by page from a POST
 * service, and lets the user send new messages or resend failed ones. The constructor inflates the
 * layout and calls initData, which fetches the current page through requestMsgList or starts a
 * login; mUserInfoHandler receives the login result and calls initData again. Network replies
 * arrive in NetHttpHandler listeners, and the code that reads them posts its screen changes with
 * runOnUiThread. mMsgs is shared by the adapter, the send path and the retry path: older pages go
 * in at its front, sent messages at its end, and retries address entries by index.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.game.adapter.GameMsgDetailAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameMsgDetailListView extends LinearLayout implements
		View.OnClickListener, AdapterView.OnItemClickListener, onRetrySendMsgListener {
	private static final String TAG = "GameMsgDetailListView";
	private Activity mContext;
	private GameUser mUser;
	private View view;
	private Button mBtnMore;
	private ListView mlvMsgs;
	/**
	 * 1-based page number sent as pageNum; the more button raises it before refetching, and only
	 * page 1 scrolls to the newest entry.
	 */
	private int mPage = 1;
	private GameMsgDetailAdapter mAdapter;
	/**
	 * Messages in display order, oldest page first; the adapter is built over this same list, so
	 * changes show after notifyDataSetChanged.
	 */
	private ArrayList<GameMsgData> mMsgs = new ArrayList<GameMsgData>();
	/**
	 * Inflated from the foot layout but added as a list header, so the load-more button sits above
	 * the oldest messages.
	 */
	private LinearLayout mLayoutListHead;
	private LinearLayout mLayoutLoadMoreProgress;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private LinearLayout mLayoutSend;
	private EditText mEtContent;
	/**
	 * Latest parsed page response, kept in a field because the UI-thread runnable reads it after
	 * handlerMsgList returns and passes it to the adapter.
	 */
	private GameDetailMsgs mGameDetailMsgs;
	private ProgressDialog mDialog;
	private String mUid;
	/**
	 * Index into mMsgs of the entry being resent; handlerRetrySendMsgResult updates the entry at
	 * this index, not the object handed to it.
	 */
	private int mRetryPos;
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
	/**
	 * Set by onRetry and cleared by sendMsg; requestSendMsg copies it into a final local, so the
	 * callback uses the mode that was in effect when the request started.
	 */
	private boolean isRetry = false;
	
	public GameMsgDetailListView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GameMsgDetailListView(Activity context, String uid) {
		super(context);
		this.mUid = uid;
		initView(context);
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
		
		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("发送中...");
		
		mlvMsgs = (ListView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_msg_list_lv_msgs"));
		
		// Always-scroll keeps the list pinned to the bottom as items are added, so a newly sent
		// message stays in view.
		mlvMsgs.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
		mLayoutListHead = (LinearLayout) LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_rank_foot"), null);
		mLayoutLoadMoreProgress = (LinearLayout) mLayoutListHead
				.findViewById(GameMResource.getIdByName(mContext,
						"id", "game_rank_foot_layout_load_more_progress"));
		mLayoutSend = (LinearLayout) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_msg_list_layout_send"));
		mBtnMore = (Button) mLayoutListHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);

		// The header is added here, before handlerMsgList calls setAdapter on the list.
		mlvMsgs.addHeaderView(mLayoutListHead);
		mEtContent = (EditText) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_msg_list_et_content"));
		findViewById(GameMResource.getIdByName(mContext,
				"id", "game_msg_list_btn_send")).setOnClickListener(this);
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
		System.out.println("GameMsgDetailListView：initData 1");
		// Read again on every call, so a login that finished in between is picked up.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			System.out.println("GameMsgDetailListView：initData 2");
			if (GameAuxiliaryUtils.checkNetState(mContext)) {
				requestMsgList();
			} else {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			}
		}else{
			// The login result comes back through mUserInfoHandler, which calls initData again.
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
			// Retrying from the error layout hides the list and shows the full-screen progress
			// until a reply arrives.
			showProgress(true);
			initData();
		}else if (v.getId() == GameMResource.getIdByName(mContext, "id", "game_msg_list_btn_send")) {
			sendMsg();
		}
	}
	
	//发送输入的私信
	private void sendMsg(){
		final String content = mEtContent.getText().toString().trim();
		if (!TextUtils.isEmpty(content)) {
			// The new message copies the id and sender of the first loaded entry, carries the
			// trimmed text and the current time, and starts out not marked as failed.
			GameMsgData last = mMsgs.get(0);
			final GameMsgData send = new GameMsgData(last.getId(), last.getSender(), 0, content, System.currentTimeMillis(),false);
			isRetry = false;
			requestSendMsg(send);
		}else{
			GameAuxiliaryUtils.toast(mContext, "请输入私信内容");
		}
	}
	
	
	/**
	 * Posts the message text with the session id, peer uid and game id, then hands the reply to
	 * the normal or the retry result handler. An empty sid only logs; no dialog is shown and
	 * nothing is sent.
	 */
	private void requestSendMsg(final GameMsgData send){
		String sid = mUser.getSid();
		if ((!TextUtils.isEmpty(sid))) {
			mDialog.show();
			final boolean retry = isRetry;
			System.out.println("GameMsgDetailListView：requestSendMsg");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("uid", mUid);
			handler.addPostParameter("gid",GameConfigs.gameId);
			handler.addPostParameter("text", send.getMsg());
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					// Both branches end in a result handler, and that handler dismisses the
					// sending dialog.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							// 解析数据
							if (retry) {
								handlerRetrySendMsgResult(result,send);
							}else
								handlerSendMsgResult(result,send);
							// 显示数据
							showProgress(false);
							break;
						}
						// 无内容：与出错一样，记为发送失败
					case HttpURLConnection.HTTP_UNAVAILABLE:
					default:
						if (retry) {
							handlerRetrySendMsgResult(result,send);
						}else
							handlerSendMsgResult(result,send);
						break;
					}
				}
			});
			handler.setRequest("http://www.msgservice.example:8091/post/sendmsg",HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("GameMsgDetailListView：sid is null or uid is null");
		}
	}
	
	/**
	 * Appends the sent message in either case; a body without SUCCESS only flags it as failed, so
	 * it stays in the list marked that way. Afterwards it refreshes the adapter and clears the
	 * input.
	 */
	private void handlerSendMsgResult(final byte[] result,final GameMsgData send){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (new String(result).contains("SUCCESS")) {
					send.setFail(false);
					mMsgs.add(send);
				}else{
					send.setFail(true);
					mMsgs.add(send);
				}
				if (mDialog!=null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mEtContent.setText("");
			}
		});
	}
	
	/**
	 * On SUCCESS it only clears the failed flag on the entry at mRetryPos; a failed retry leaves
	 * that entry flagged and appends nothing.
	 */
	private void handlerRetrySendMsgResult(final byte[] result,final GameMsgData send){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (new String(result).contains("SUCCESS")) {
					mMsgs.get(mRetryPos).setFail(false);
				}
				if (mDialog!=null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				mAdapter.notifyDataSetChanged();
				mEtContent.setText("");
			}
		});
	}
	
	/**
	 * 请求私信列表
	 */
	private void requestMsgList() {
		// Fetches page mPage of the dialogue with mUid, ten entries per page. A 200 with a body is
		// parsed, 503 or any other code shows the error layout, and a 200 with an empty body
		// changes nothing on screen.
		String sid = mUser.getSid();
		if ((!TextUtils.isEmpty(sid))) {
			System.out.println("GameMsgDetailListView：requestMsgList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("uid", mUid);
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
						if (result != null && result.length != 0) {
							// 解析数据
							handlerMsgList(result);
							// 显示数据
							showProgress(false);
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
			handler.setRequest("http://www.msgservice.example:8091/post/pmsgDialogue",HttpHandler.HttpRequestType.POST);
			handler.execute();
			System.out.println("http://www.msgservice.example:8091/post/pmsgDialogue?uid="+mUid+"&pageNum="+mPage+"&pageSize=10");
		}else{
			System.out.println("GameMsgDetailListView：sid is null or uid is null");
		}
	}

	/**
	 * 解析私信数据
	 * @param result
	 */
	private void handlerMsgList(byte[] result){
		Gson gson = new Gson();
		mGameDetailMsgs = gson.fromJson(new String(result), GameDetailMsgs.class);
		if (mGameDetailMsgs.getResult().equals("SUCCESS")) {
			System.out.println("GameMsgDetailListView："+mGameDetailMsgs.toString());
			mContext.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayList<GameMsgData> datas = mGameDetailMsgs.getData();
					if (datas != null && datas.size()!= 0) {
						// Each fetched page holds older messages, so it goes in front of those
						// already shown: with 10 shown and 10 more fetched, the old first item
						// moves to index 10.
						mMsgs.addAll(0,datas);
						// A new adapter is built for each page because it also takes the page
						// response object.
						mAdapter = new GameMsgDetailAdapter(mContext,mMsgs,mGameDetailMsgs);
						mAdapter.setOnRetrySendMsgListener(GameMsgDetailListView.this);
						mlvMsgs.setAdapter(mAdapter);
						if (mPage == 1) {
							// On the first page, jumping to the last row shows the newest
							// messages.
							mlvMsgs.setSelection(mMsgs.size());
						}else{
							int count = mGameDetailMsgs.getPageCount();
							// When the current page reaches the server's page count there is
							// nothing older; for example, with pageCount 3 the header with the
							// more button is removed once page 3 loads.
							if (mPage >= count) {
								//已经加载完成数据了，移除按钮
								mlvMsgs.removeHeaderView(mLayoutListHead);
							}
						}
					}
					showProgress(false);
				}
			});
		}else if (mGameDetailMsgs.getResult().equals("INVALID")) {
			// An expired session triggers a login; its handler reloads the same mPage.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}else{
			showError();
		}
	}
	
	/**
	 * false shows the list, the send bar and the more button and hides every indicator; true hides
	 * the list and the send bar behind the full-screen progress layout.
	 */
	private void showProgress(final boolean showLoading) {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if (!showLoading) {
					mlvMsgs.setVisibility(View.VISIBLE);
					mLayoutSend.setVisibility(View.VISIBLE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				}else{
					mlvMsgs.setVisibility(View.GONE);
					mLayoutSend.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Hides the list, the send bar and the progress, leaving only the tappable error layout, whose
	 * click retries through initData.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mlvMsgs.setVisibility(View.GONE);
				mLayoutSend.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {		
	}

	@Override
	public void onRetry(int pos) {
		// The adapter calls this with the failed item's index into mMsgs; the item is resent with
		// its existing text, and the result updates that same index.
		this.isRetry = true;
		this.mRetryPos = pos;
		requestSendMsg(mMsgs.get(pos));
	}
}
