/*
 * Shows another player's profile inside a host Activity and lets the signed-in user follow,
 * unfollow or privately message that player. Construction inflates the layout, finds every child
 * by resource name, routes all taps to onClick and then calls initData, which either triggers
 * login or posts the profile request. A successful profile response fills the counts and follow
 * state and only then starts the games request, which builds a single-row horizontal grid. Every
 * HTTP callback reaches the views through runOnUiThread, and the fields mUser, uid and isFollowed
 * are shared by all requests. An INVALID result from any request restarts login, and a successful
 * login message re-runs initData.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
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
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameFollowResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;

/**
 * 好友详情
 * 
 */
public class GameFriendDetailView extends LinearLayout implements View.OnClickListener{

	private static final String TAG="FriendDetailView";
	/**
	 * Host Activity, used for resource lookup, dialogs, toasts and runOnUiThread in every network
	 * callback.
	 */
	private Activity mContext;
	private View view;
	private GameAdapter mAdapter;
	// 开通图片
	private onOpenPhotoListener mListener;
	// 开通收藏
	private onOpenFavListener mListenerFav;
	// 开通评论
	private onOpenCommentListener mListenerComment;
	// 开通赞
	private onOpenLikeListener mListenerLike;
	private GridView mGridView;
	/**
	 * Session user from GameUserManager, whose sid authorises every request; after a successful
	 * profile load its uid, name, avatar and counts are overwritten with the viewed player's, so
	 * requestSendMsg addresses that player.
	 */
	private GameUser mUser;
	/**
	 * Set from the relation in profile and follow responses; handlerFollow reads it to choose
	 * between an unfollow request (destid) and a follow request (uid).
	 */
	private boolean isFollowed=false;
	private ScrollView mScrollView;
	//用户信息
	private TextView mTvPhotoCount,mTvFavCount,mTvCommentCount,mTvLikeCount,mTvFriendName;
	private Button mBtnFollow,mBtnMsg;
	// 加载框
	private ProgressBar mPbLoadGame;
	// 照片布局，收藏布局，评论布局，赞布局
	private LinearLayout mLayoutPhoto,mLayoutFav,mLayoutComment,mLayoutLike,mLayoutGames,mLayoutProgress,mLayoutError;
	/**
	 * mDialog covers private-message sending and mFollowDialog covers follow requests; the follow
	 * dialog's message is set per request.
	 */
	private ProgressDialog mDialog,mFollowDialog;
	/**
	 * Viewed player's id, assigned only by the String constructor; TextUtils.isEmpty treats null
	 * as empty, so without it the profile, games and follow requests only log and return.
	 */
	private String uid;
	
	/**
	 * Layout-inflation constructor; uid stays null here.
	 */
	public GameFriendDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public GameFriendDetailView(Activity context, String uid) {
		super(context);
		// Assigned before initView because initView ends in initData, which reads uid.
		this.uid=uid;
		initView(context);
	}

	public void setOnOpenLikeListener(onOpenLikeListener lis) {
		this.mListenerLike = lis;
	}

	public void setOnOpenFavListener(onOpenFavListener lis) {
		this.mListenerFav = lis;
	}

	public void setOnOpenCommentListener(onOpenCommentListener lis) {
		this.mListenerComment = lis;
	}

	public void setOnOpenPhotoListener(onOpenPhotoListener lis) {
		this.mListener = lis;
	}

	private void initView(Activity context) {
		mContext=context;
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_detail"), null);
		mDialog=new ProgressDialog(mContext);
		mDialog.setMessage("发送中...");
		// The inflated layout is added before the findViewById calls below, since those search
		// this view's children.
		addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mFollowDialog=new ProgressDialog(mContext);
		mPbLoadGame=(ProgressBar) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_pb_load_game"));
		// 游戏布局，进度布局，滚动布局，图片布局，收藏布局，评论布局，赞布局
		mLayoutGames=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_game"));
		mLayoutProgress=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_progress"));
		mScrollView=(ScrollView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_scroll"));
		mLayoutPhoto=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_photo"));
		mLayoutFav=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_fav"));
		mLayoutComment=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_comment"));
		mLayoutLike=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_like"));
		mLayoutError=(LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_error"));

		mLayoutError.setOnClickListener(this);
		mLayoutPhoto.setOnClickListener(this);
		mLayoutFav.setOnClickListener(this);
		mLayoutComment.setOnClickListener(this);
		mLayoutLike.setOnClickListener(this);
		//更多游戏
		findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_game_update")).setOnClickListener(this);
		//照片，收藏，评论，赞，好友名称
		mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_photo_count"));
		mTvFavCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_fav_count"));
		mTvCommentCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_comment_count"));
		mTvLikeCount = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_like_count"));
		mTvFriendName = (TextView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_tv_name"));
		//关注，发私信
		mBtnFollow=(Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_follow"));
		mBtnFollow.setOnClickListener(this);
		mBtnMsg=(Button) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_send"));
		mBtnMsg.setOnClickListener(this);
		// Called last so every view field is set before any network callback can touch it.
		initData();
	}

	/**
	 * Without a stored user, login is started with mUserInfoHandler, and message 0 from it returns
	 * here. Without a network only the settings prompt is shown and nothing is requested.
	 */
	private void initData() {
		System.out.println("FriendDetailView：initData 1");
		mUser=GameUserManager.getUserinfo(mContext);
        if(mUser!=null) {
        	System.out.println("FriendDetailView：initData 2");
        	if(!GameAuxiliaryUtils.checkNetState(mContext)){
        		GameAuxiliaryUtils.showNetSetting(mContext);
        	}else{
        		requestUserInfo();
        	}
        }else{
        	GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}
	
	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		// Both sid and uid must be non-empty, otherwise the request is skipped with a log line.
		String sid=mUser.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)){
			System.out.println("FriendDetailView：requestUserInfo");
			NetHttpHandler handler=new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("uid", uid);
			System.out.println(uid);
			// NOCACHE keeps the relation and counts current after a follow or unfollow.
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String responseStatusLine,
						byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						// A 200 with an empty body calls neither showProgress nor showError, so
						// the view keeps its current state.
						if(result!=null && result.length!=0){
							// Content is revealed before parsing; a non-SUCCESS result then
							// switches to the error layout.
							showProgress(false);
							handlerQueryUserInfo(result);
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
			handler.setRequest("http://www.app.example:8091/account/userinfo", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("FriendDetailView：sid is null or uid is null");
		}
	}

	/**
	 * Receives the login outcome: what 0 reloads through initData, what 1 shows the error layout,
	 * and any other value is ignored.
	 */
	private Handler mUserInfoHandler=new Handler(){
        
		@Override
		public void handleMessage(Message msg) {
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
		}
	};
	/**
	 * 处理用户信息
	 * @param result
	 */
	private void handlerQueryUserInfo(byte[] result) {
		Gson gson=new Gson();
		// Runs on the network callback thread, so only parsing happens here and view updates are
		// posted to the UI thread.
		final GameUser user=gson.fromJson(new String(result), GameUser.class);
		if(user.getResult().equals("SUCCESS")){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					if(user!=null){
						//设置用户名称，照片数量，收藏数量，评论数量，点赞数量，关注
						mTvFriendName.setText(user.getNickname());
						mTvPhotoCount.setText("("+user.getPhotoCount()+")");
						mTvFavCount.setText("("+user.getFavoriteCount()+")");
						mTvCommentCount.setText("("+user.getCommentCount()+")");
						mTvLikeCount.setText("("+user.getLikeCount()+")");
						// Relation 0 means not followed; any other value, such as 1 or 2, counts
						// as followed and gives the button the unfollow label.
						isFollowed=(user.getRelation()==0) ? false : true;
						mBtnFollow.setText(isFollowed ? "取消关注" : "关注");
						//记下所看玩家的信息（私信发给他），不存为自己的用户信息
						mUser.setUid(user.getUid());
						mUser.setNickname(user.getNickname());
						mUser.setAvatar(user.getAvatar());
						mUser.setFavoriteCount(user.getFavoriteCount());
						mUser.setPhotoCount(user.getPhotoCount());
						mUser.setLikeCount(user.getLikeCount());
						mUser.setCommentCount(user.getCommentCount());
						// The games request is chained here so it starts only after a successful
						// profile load.
						requestUserGames();
					}
				}
			});
		}else if(user.getResult().equals("INVALID")){	
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}else{
			showError();
		}
	}
	
	/**
	 * 请求用户好友游戏
	 */
	private void requestUserGames() {
		String sid=mUser.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)){
			NetHttpHandler handler=new NetHttpHandler(mContext);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("uid", uid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String responseStatusLine,
						byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if(result!=null && result.length!=0){
							// Parsing happens first, then the loading state ends; non-200 codes
							// only end the loading state and show no message.
							handlerUserGameResult(result);
							showProgress(false);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						break;
					default:
						showProgress(false);
						break;
					}
				}
			});
			handler.setRequest("http://www.app.example:8091/account/games", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("FriendDetailView：sid is null or uid is null");
		}		
	}

	/**
	 * 处理用户游戏
	 * @param result
	 */
	private void handlerUserGameResult(byte[] result) {
		Gson gson=new Gson();
		// Whatever the result, the final runOnUiThread below hides the games spinner in all three
		// branches.
		final Games games=gson.fromJson(new String(result), Games.class);
		if(games.getResult().equals("SUCCESS")){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// An 85dp cell converted to pixels is passed as both the height and width
					// arguments.
					int cellWidth = GameAuxiliaryUtils.dip2px(mContext, 85f);// 单元宽度
					// The grid is looked up here, on the UI thread, the first time games arrive.
					mGridView = (GridView) findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_detail_gridView"));
					handlerImages(cellWidth, cellWidth, games);
				}
			});
		}else if(games.getResult().equals("INVALID")){
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}else{
			GameAuxiliaryUtils.toast(mContext, "数据获取失败");
		}
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mPbLoadGame.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 处理用户游戏信息
	 * @param height
	 * @param width
	 * @param games
	 */
	private void handlerImages(int height, int width, Games games) {
		// Lays the games out in one row: column count equals game count and grid width is count
		// times cell width, so if dip2px gives 170px, four games make the grid 680px wide.
		final ArrayList<Games.Game> list_game = games.getGames();
		// A missing or empty list returns before the adapter is set, so no grid contents or item
		// clicks are configured.
		if(list_game==null || list_game.size()==0){
			return ;
		}
		LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) mGridView.getLayoutParams();
		linearParams.height =LayoutParams.FILL_PARENT;
		linearParams.width = list_game.size()*width;
		mGridView.setLayoutParams(linearParams); // 重新布局

		mGridView.setNumColumns(list_game.size());
		mGridView.setColumnWidth(width); // 设置列表项宽
		// NO_STRETCH keeps each column at the given width so the row is as wide as its games
		// instead of being squeezed to fit.
		mGridView.setStretchMode(GridView.NO_STRETCH);

		mAdapter = new GameAdapter(mContext, list_game);
		mGridView.setAdapter(mAdapter);
		mLayoutGames.setVisibility(View.VISIBLE);
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
								// A tap downloads the game at that position when it has a download
								// URL and otherwise shows a toast.
								Games.Game game = list_game.get(position);
								String download_url = game.getDownload();
								if (!TextUtils.isEmpty(download_url)) {
									GameAuxiliaryUtils.download(mContext, download_url);
								}else{
									Toast.makeText(mContext, "暂无下载", Toast.LENGTH_SHORT).show();
								}
							}
						});
	}
	
	/**
	 * 显示加载进度
	 * @param loading
	 */
	private void showProgress(final boolean loading) {
		// Either state hides the error layout: true shows only the spinner and false shows only
		// the scroll content. Posting to the UI thread lets network callbacks call it directly.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(!loading){
					mScrollView.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
				}else{
					mScrollView.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 出错
	 */
	private void showError() {
		// Hides both content and spinner; tapping the error layout retries through onClick.
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mScrollView.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);	
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Each tap resolves ids by resource name and compares them with the clicked view's id; the
		// four section listeners are optional and receive the viewed uid.
		if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_follow")){//关注
			handlerFollow(isFollowed);
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_error")){
			// Retry shows the spinner and requests the profile again; the games request follows
			// only if that succeeds.
			showProgress(true);
			requestUserInfo();
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_photo")){//用户图片
			if (mListener != null) {
				mListener.onOpenPhoto(uid);
			}
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_fav")){//用户收藏
			if (mListenerFav != null) {
				mListenerFav.onOpenFav(uid);
			}
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_comment")){//用户评论
			if (mListenerComment != null) {
				mListenerComment.onOpenComment(uid);
			}
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_layout_like")){//用户赞
			if (mListenerLike != null) {
				mListenerLike.onOpenLike(uid);
			}
		}else if(v.getId()==GameMResource.getIdByName(mContext, "id", "game_friend_detail_btn_send")){//私信
			showSendDialog();
		}
	}

    private void showSendDialog() {
		// The send and cancel buttons sit inside the inflated layout, so their listeners are
		// attached after the dialog is built. Empty text keeps the dialog open and shows a toast.
		RelativeLayout layout_comment = (RelativeLayout) LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "发送私信", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = (EditText)layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
		et_content.setHint("输入私信内容...");
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send")).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				String content = et_content.getText().toString();
				if(!TextUtils.isEmpty(content)){
					dialog.dismiss();
					requestSendMsg(content);
				}else{
					GameAuxiliaryUtils.toast(mContext, "请输入评论内容");
				}
			}
		});
		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send")).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * 发送私信
	 * @param content
	 */
	private void requestSendMsg(final String content) {
		// Only sid is checked. The recipient is mUser's uid, which names the viewed player only
		// after a successful profile load.
		String sid=mUser.getSid();
		if(!TextUtils.isEmpty(sid)){
			// Shown before the request and dismissed in handlerSendMsgResult.
			mDialog.show();
			System.out.println("FriendDetailView：requestSendMsg");
			NetHttpHandler handler=new NetHttpHandler(mContext);
			handler.addPostParameter("gid",GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("uid", mUser.getUid());
			handler.addPostParameter("text", content);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String responseStatusLine,
						byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if(result!=null && result.length!=0){
							handlerSendMsgResult(result);
							showProgress(false);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						// Non-200 responses also go to the result handler, so the dialog closes
						// and the failure toast appears.
						handlerSendMsgResult(result);
						break;
					default:
						handlerSendMsgResult(result);
						break;
					}
				}
			});
			handler.setRequest("http://www.app.example:8091/post/sendmsg", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("FriendDetailView：sid is null or uid is null");
		}		
	}
	
	/**
	 * 处理发送私信结果
	 * @param result
	 */
	private void handlerSendMsgResult(final byte[] result) {
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The raw body is searched for the substring rather than parsed, so any body
				// containing SUCCESS counts as sent.
				if(new String(result).contains("SUCCESS")){
					Toast.makeText(mContext, "私信发送成功",Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(mContext, "私信发送失败",Toast.LENGTH_LONG).show();
				}
				if(mDialog!=null && mDialog.isShowing()){
					mDialog.dismiss();
				}
				// The games adapter is refreshed only if the games grid was built.
				if(mAdapter!=null){
					mAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 处理关注
	 * @param followed
	 */
	private void handlerFollow(boolean followed) {
		String sid=mUser.getSid();
		if(!TextUtils.isEmpty(sid) && !TextUtils.isEmpty(uid)){
			System.out.println("FriendDetailView：handlerFollow");
			NetHttpHandler handler=new NetHttpHandler(mContext);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			// Unfollowing sends destid and following sends uid, both to the same endpoint; the
			// dialog message matches the chosen action.
			if(followed){
				mFollowDialog.setMessage("取消关注中，请稍后");
				handler.addPostParameter("destid", uid);
			}else{
				mFollowDialog.setMessage("关注中，请稍后");
				handler.addPostParameter("uid", uid);
			}
			mFollowDialog.show();
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {
				
				@Override
				public void onResponse(int responseCode, String responseStatusLine,
						byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if(result!=null && result.length!=0){
							handlerFollowResult(result);
							// The dialog closes after the result is handled; every non-200 code
							// only closes it, with no toast.
							dismissDialog();
						}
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
			handler.setRequest("http://www.app.example:8091/account/follow", HttpHandler.HttpRequestType.POST);
			handler.execute();
		}else{
			System.out.println("FriendDetailView：sid is null or uid is null");
		}
	}

	/**
	 * Posted to the UI thread and guarded by isShowing, so it can be called from any callback.
	 */
	private void dismissDialog(){
		mContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if(mFollowDialog!=null && mFollowDialog.isShowing()){
					mFollowDialog.dismiss();
				}
			}
		});
	}
	/**
	 * 处理关注结果
	 * @param result
	 */
	private void handlerFollowResult(byte[] result) {
		Gson gson=new Gson();
		final GameFollowResult follow=gson.fromJson(new String(result), GameFollowResult.class);
		System.out.println("FriendDetailView:"+follow.toString());
		// The new state comes from the server's relation, not from flipping isFollowed: nonzero
		// gives the blue unfollow button and zero the green follow button.
		if(follow.getResult().equals("SUCCESS")){
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					int relation=follow.getRelation();
					if(relation!=0){
						GameAuxiliaryUtils.toast(mContext, "关注成功");
						mBtnFollow.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_btn_blue"));
						mBtnFollow.setText("取消关注");
						isFollowed=true;
					}else{
						GameAuxiliaryUtils.toast(mContext, "取消关注成功");
						mBtnFollow.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_btn_green"));
						mBtnFollow.setText("关注");
						isFollowed=false;
					}
				}
			});
		}else if(follow.getResult().equals("INVALID")){	
			// Expired session: login runs, and its success reloads the profile through initData
			// rather than repeating the follow request.
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}else{
			GameAuxiliaryUtils.toast(mContext, "数据获取失败");
		}
	}

}
