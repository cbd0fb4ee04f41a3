/*
 * Shows one post in full, with a tabbed, paged list of its comments, forwards or likes, and lets
 * the user like, favourite, comment on or forward it. Construction inflates the layouts, wires
 * every control to this view's own listeners and starts initPostData, which checks login and
 * network and then queries the post. A successful query fills the list header and loads the
 * comment tab; each tab request appends one page to that tab's list and rebinds a fresh adapter.
 * mType, the per-tab page counters and lists, and mAction are shared by the click, tab, request
 * and result methods. Network callbacks reach the UI through runOnUiThread, and a login round trip
 * re-enters through mUserInfoHandler.
 */
package com.game.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.adapter.GamePostDetailCommentAdapter;
import com.game.adapter.GamePostDetailLikeAdapter;
import com.game.base.GameMResource;
import com.game.bean.GamePostComment;
import com.game.bean.GamePostLike;
import com.game.bean.GamePostResult;
import com.game.bean.GamePosts;
import com.game.bean.GameUser;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameDialogUtil;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;
import com.game.utils.GameUserManager;

import org.apache.http.HttpStatus;

import java.util.ArrayList;

/**
 * Acts as its own click, tab-change and scroll listener, so each handler works out its source by
 * comparing ids resolved at run time through GameMResource.getIdByName rather than fixed resource
 * constants.
 */
public class GamePostDetailView extends LinearLayout implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AbsListView.OnScrollListener {

	private View view;
	private Activity mContext;
	/**
	 * List header view holding the post body, the quoted original post and one copy of the tab
	 * bar; it scrolls with the list.
	 */
	private LinearLayout mLayoutPostDetailHead;
	/**
	 * The footer's spinner and "more" button are swapped by onClick when a page is requested and
	 * swapped back by showProgress(false).
	 */
	private LinearLayout mLayoutLoadMoreProgress;
	private Button mBtnMore;
	private RelativeLayout mLayoutContent;
	private LinearLayout mLayoutProgress;
	private LinearLayout mLayoutError;
	private ListView mlvPost;
	/**
	 * Pinned copy of the tab bar in the main layout; onScroll and onScrollStateChanged show it
	 * once the list header has scrolled away.
	 */
	private LinearLayout mLayoutTop;
	/**
	 * Two tab groups carry the same three choices, one inside the list header and one in the
	 * pinned bar; the labels of both are written together.
	 */
	private RadioGroup mRgTabs;
	private RadioButton mRbForward;
	private RadioButton mRbComment;
	private RadioButton mRbLike;
	private RadioGroup mRgTabsTop;
	private RadioButton mRbForwardTop;
	private RadioButton mRbCommentTop;
	private RadioButton mRbLikeTop;

	/**
	 * Re-read from GameUserManager before each request, so a login finished in between is picked
	 * up.
	 */
	private GameUser user;
	private GameImageBitmapCache ibc;
	/**
	 * Null until the first post query returns; the header, like, favourite, comment and forward
	 * paths all read it.
	 */
	private GamePosts.Data mPostData;
	private Bitmap mBitmap;
	private Bitmap mUserBitmap;
	private onChooseFriendListener mListener;
	private static final String TAG = "PostDetailView";
	private static final int TYPE_FORWARD = 0;
	private static final int TYPE_COMMENT = 1;
	private static final int TYPE_LIKE = 2;
	/**
	 * Current tab; it decides which page counter "more" advances and which list a login retry
	 * reloads.
	 */
	private int mType = TYPE_COMMENT;
	/**
	 * One-based page numbers for each tab, advanced by the "more" button and reset to 1 for the
	 * other tabs by showLike, showComment and showForward.
	 */
	private int mPageComment = 1;
	private int mPageForward = 1;
	private int mPageLike = 1;
	/**
	 * Each list keeps every page loaded so far for its tab, so a new page is appended to the
	 * earlier ones.
	 */
	private ArrayList<GamePostComment.Data> mComments = new ArrayList<GamePostComment.Data>();
	private ArrayList<GamePostComment.Data> mForwards = new ArrayList<GamePostComment.Data>();
	private ArrayList<GamePostLike.Data> mLikes = new ArrayList<GamePostLike.Data>();
	/**
	 * Shared by the comment and forward tabs, since both are bound to the same adapter class.
	 */
	private GamePostDetailCommentAdapter mCommentsAdapter; 
	private GamePostDetailLikeAdapter mLikesAdapter;
	boolean isShow=false;
	/**
	 * Cached by onScroll because onScrollStateChanged does not receive the first visible position.
	 */
	private int firstVisibleItem;
	/**
	 * Set by onClick to 1016 to 1019 just before a like, comment, forward or favourite request,
	 * and read by handlerResult to pick the success message; 0 until one of those buttons is
	 * pressed.
	 */
	private int mAction=0;
	/**
	 * Post id sent with the post query and the three list requests; only the String constructor
	 * assigns it.
	 */
	private String mTid;


	/**
	 * Builds the view and starts loading straight away; the post id field is assigned only by the
	 * other constructor.
	 */
	public GamePostDetailView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * The id is stored before initView because initView ends in initPostData, which sends it.
	 */
	public GamePostDetailView(Activity context, String tid) {
		super(context);
		this.mTid = tid;
		initView(context);
	}

	/**
	 * The listener receives the poster's uid when the avatar area of the header is tapped; without
	 * one that tap does nothing.
	 */
	public void setOnChooseFriendListener(onChooseFriendListener lis) {
		this.mListener = lis;
	}

	/**
	 * The main layout must be added to this view before any findViewById on this, because the
	 * content, list and pinned-tab ids live inside it; header and footer are inflated separately
	 * and attached to the list.
	 */
	private void initView(Activity context) {
		this.mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_post_detail"), null);
		// Inflating with a null parent drops the root's own layout params, so they are supplied
		// here as match-parent in both directions.
		addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		ibc = GameImageBitmapCache.getInstance();
		// As a separate inflation, the header's children can only be found through
		// mLayoutPostDetailHead, not through this view.
		mLayoutPostDetailHead = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(
						GameMResource.getIdByName(mContext, "layout",
								"game_layout_post_detail_head"), null);
		// Only the spinner and the "more" button are kept from this footer layout; the footer
		// itself is attached to the list below.
		LinearLayout foot=(LinearLayout)LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_rank_foot"), null);
		mLayoutLoadMoreProgress = (LinearLayout)foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_layout_load_more_progress"));
		mBtnMore = (Button)foot.findViewById(GameMResource.getIdByName(mContext, "id", "game_rank_foot_btn_more"));
		mBtnMore.setOnClickListener(this);
		mLayoutTop=(LinearLayout)findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_layout_main_radio_top"));
		mLayoutContent = (RelativeLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_layout_content"));
		mLayoutProgress = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_layout_progress"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_post_detail_layout_error"));
		// The error panel doubles as the retry control handled in onClick.
		mLayoutError.setOnClickListener(this);
		mlvPost = (ListView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_post_detail_lv_post"));
		// The header and footer are added before any adapter is set, which older ListView versions
		// require; later handlers only swap adapters.
		mlvPost.addHeaderView(mLayoutPostDetailHead);
		mlvPost.addFooterView(foot);
		mlvPost.setOnScrollListener(this);
		// The four action buttons all route to onClick, which records mAction and starts the
		// matching request or dialog.
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_forward"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_commend"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_fav")).setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_btn_like"))
				.setOnClickListener(this);
		mRbForward=(RadioButton)mLayoutPostDetailHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_forward_choose"));
		mRbComment=(RadioButton)mLayoutPostDetailHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_comment_choose"));
		mRbLike=(RadioButton)mLayoutPostDetailHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_like_choose"));
		mRbForwardTop=(RadioButton)findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_forward_choose_top"));
		mRbCommentTop=(RadioButton)findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_comment_choose_top"));
		mRbLikeTop=(RadioButton)findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_like_choose_top"));
		mRgTabs=(RadioGroup)mLayoutPostDetailHead.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_main_radio"));
		// Both tab groups share this listener, and onCheckedChanged maps the ids of either group
		// to the same three tabs.
		mRgTabs.setOnCheckedChangeListener(this);
		mRgTabsTop=(RadioGroup)findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_head_main_radio_top"));
		mRgTabsTop.setOnCheckedChangeListener(this);
		// Last step, because it can immediately show the error panel or log in, which needs the
		// views found above.
		initPostData();
	}

	/**
	 * Requires mPostData to be set; fills the header from it, then writes the three counts into
	 * both tab groups, e.g. a comment count of 5 becomes the label "5 评论".
	 */
	private void initHeadData() {
		ImageView iv_head = (ImageView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_head_icon_head"));
		handlerHead(iv_head, mPostData.getAvatar());
		// Tapping the avatar area reaches onClick, which hands the poster's uid to mListener.
		mLayoutPostDetailHead.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_post_detail_head_layout")).setOnClickListener(
				this);
		TextView tv_name = (TextView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_head_tv_name"));
		TextView tv_time = (TextView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_head_tv_time"));
		TextView tv_content = (TextView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_head_tv_content"));
		LinearLayout layout_img = (LinearLayout) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_layout_img"));
		ImageView head_img = (ImageView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_post_detail_head_img"));

		tv_name.setText(mPostData.getNickname());
		tv_time.setText(GameTimeRender.formatDate(mPostData.getUpdated()));
		tv_content.setText(mPostData.getContent());

		// A null or empty image hides the image container entirely rather than leaving the
		// placeholder.
		String post_img = mPostData.getImg();
		if (!TextUtils.isEmpty(post_img)) {
			layout_img.setVisibility(View.VISIBLE);
			handlerImage(head_img, post_img);
		} else {
			layout_img.setVisibility(View.GONE);
		}
		LinearLayout layout_post = (LinearLayout) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_layout_post"));
		ImageView img_post = (ImageView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_img_post"));
		TextView tv_post_name = (TextView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_tv_post_name"));
		TextView tv_post_content = (TextView) mLayoutPostDetailHead.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_post_detail_head_tv_post_content"));

		// A nested post is the original that this one forwards; without it the quoted block is
		// hidden.
		GamePosts.Data post = mPostData.getPost();
		if (post != null) {
			layout_post.setVisibility(View.VISIBLE);
			tv_post_name.setText("@" + post.getNickname());
			tv_post_content.setText(post.getContent());
			// With an empty image URL handlerImage leaves only the placeholder drawable.
			handlerImage(img_post, post.getImg());
		} else {
			layout_post.setVisibility(View.GONE);
		}
		int forward_count=mPostData.getRepostCount();
		int comment_count =mPostData.getCommentCount();
		int like_count =mPostData.getLikeCount();
		mRbForward.setText(forward_count+" 转发");
		mRbComment.setText(comment_count+" 评论");
		mRbLike.setText(like_count+" 赞");
		mRbForwardTop.setText(forward_count+" 转发");
		mRbCommentTop.setText(comment_count+" 评论");
		mRbLikeTop.setText(like_count+" 赞");
	}

	/**
	 * The placeholder is set first, so a reused view never keeps an old image while a download
	 * runs. A cache hit is shown at once; a miss hands the view to a GameImageLoader task. mBitmap
	 * is overwritten on every call and holds only the last lookup.
	 */
	private void handlerImage(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_led_default"));
		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext,
						1011);
				il.execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}

	/**
	 * Three outcomes: with no stored user it starts login, and mUserInfoHandler calls back here on
	 * success; with no network it opens network settings and shows the error panel; otherwise it
	 * queries the post. The error panel's retry also comes back here.
	 */
	private void initPostData() {
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestPost();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	/**
	 * Posts sid, tid and gid without cache. A 200 with a non-empty body goes to handlerPostResult;
	 * a 200 with an empty body changes nothing on screen; every other code shows the error panel.
	 * An empty sid only logs and sends nothing.
	 */
	private void requestPost() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println(TAG + "："  + "requestPost");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("tid", mTid);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpStatus.SC_OK:
						if (result != null && result.length != 0) {
							handlerPostResult(result);
						}
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}

			});
			handler.setRequest("http://api.service.example:8091/post/query", HttpHandler.HttpRequestType.POST); 
			handler.execute();
			System.out.println(TAG + "："  + "http://api.service.example:8091/post/query" + "?tid=" + mTid);
		} else {
			System.out.println(TAG + "："  + "sid is null or uid is null");
		}
	}

	
	/**
	 * Receives the outcome of a login started anywhere in this view. what 0 means success and
	 * resumes where things stopped, what 1 shows the error panel, and other values are ignored.
	 */
	private Handler mUserInfoHandler=new Handler()
	{
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what)
			{
			case 0:
			{
				// The post counts as loaded only when its result field is SUCCESS, since
				// handlerPostResult stores the parsed data even when the query failed.
				if (mPostData == null || !"SUCCESS".equals(mPostData.getResult())) // 帖子还未取到
					initPostData();
				else
					initData(mType);
				break;
			}
			case 1:
				showError();
				break;
			}
		}
	};
	
	/**
	 * mType is changed only after the login and network checks pass, so a failed check leaves the
	 * previous tab in effect. The full progress panel replaces the content until the page arrives.
	 */
	private void initData(int type) {
		System.out.println(TAG + "："  + "initData 1");
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			System.out.println(TAG + "："  + "initData 2");
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				showProgress(true);
				mType = type;
				switch (mType) {
				case TYPE_FORWARD:
					requestForwardList();
					break;
				case TYPE_COMMENT://评论
					requestCommentList();
					break;
				case TYPE_LIKE:
					requestLikeList();
					break;
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}
	
	/**
	 * Asks for page mPageComment at 10 entries per page; e.g. after two taps on "more"
	 * mPageComment is 3 and "3" is sent. The progress panel is cleared before the body is parsed.
	 */
	private void requestCommentList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println(TAG + "："  + "requestMsgList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("tid", mTid);
			handler.addPostParameter("gid", GameConfigs.gameId);
			// Parameters are strings, so the page number is concatenated to an empty string.
			handler.addPostParameter("pageNum", mPageComment + "");
			handler.addPostParameter("pageSize", "10");	
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpStatus.SC_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerCommentResult(result);
						}
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}

			});
			handler.setRequest("http://api.service.example:8091/post/commentlist",
					HttpHandler.HttpRequestType.POST); 
			handler.execute();
			System.out.println("http://api.service.example:8091/post/commentlist" + "?tid=" + mTid);
		} else {
			System.out.println(TAG + "："  + "sid is null or uid is null");
		}
	}

	/**
	 * Same request shape as the comment list, paged by mPageForward; the server's reply is parsed
	 * in the comment format.
	 */
	private void requestForwardList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println(TAG + "："  + "requestForwardList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("tid", mTid);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("pageNum", mPageForward + "");
			handler.addPostParameter("pageSize", "10");		
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpStatus.SC_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerForwardResult(result);
						}
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}

			});
			handler.setRequest("http://api.service.example:8091/post/post_repostlist",
					HttpHandler.HttpRequestType.POST); 
			handler.execute();
		} else {
			System.out.println(TAG + "："  + "sid is null or uid is null");
		}
	}

	/**
	 * Same request shape again, paged by mPageLike, with the reply parsed as GamePostLike.
	 */
	private void requestLikeList() {
		String sid = user.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println(TAG + "："  + "requestLikeList");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("sid", sid);
			handler.addPostParameter("tid", mTid);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("pageNum", mPageLike + "");
			handler.addPostParameter("pageSize", "10");			
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpStatus.SC_OK:
						if (result != null && result.length != 0) {
							showProgress(false);
							handlerLikeResult(result);
						}
						break;
					case HttpStatus.SC_SERVICE_UNAVAILABLE:
						showError();
						break;
					default:
						showError();
						break;
					}
				}

			});
			handler.setRequest("http://api.service.example:8091/post/postLikes",
					HttpHandler.HttpRequestType.POST); 
			handler.execute();
		} else {
			System.out.println(TAG + "："  + "sid is null or uid is null");
		}
	}

	/**
	 * Parses with Gson. On SUCCESS the page is appended and a new adapter over the whole list is
	 * set on the UI thread; INVALID starts a login, after which mUserInfoHandler reloads the
	 * current tab; any other result shows the error panel.
	 */
	private void handlerCommentResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(result),
				GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			System.out.println(TAG + "："  + comment.toString());
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Appending keeps earlier pages, so each page adds up to 10 entries below what
					// is already shown.
					mComments.addAll(comment.getData());
					// A new adapter is created per page instead of notifying the old one; setting
					// an adapter returns the list to its top.
					mCommentsAdapter=new GamePostDetailCommentAdapter(mContext, mComments); 
					mlvPost.setAdapter(mCommentsAdapter);
					// Clears the forward and like lists and resets their pages, leaving mComments
					// intact for the next "more".
					showComment();
					showProgress(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			showError();
		}
	}

	/**
	 * Forward entries share the comment bean and adapter, so this mirrors handlerCommentResult
	 * over mForwards and ends with showForward.
	 */
	private void handlerForwardResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostComment comment = gson.fromJson(new String(result),
				GamePostComment.class);
		if (comment.getResult().equals("SUCCESS")) {
			System.out.println(TAG + "："  + comment.toString());
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mForwards.addAll(comment.getData());
					mCommentsAdapter=new GamePostDetailCommentAdapter(mContext, mForwards);
					mlvPost.setAdapter(mCommentsAdapter);
					showForward();
					showProgress(false);
				}
			});
		} else if (comment.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			showError();
		}
	}

	/**
	 * Like entries have their own bean and adapter; otherwise this mirrors handlerCommentResult
	 * over mLikes and ends with showLike.
	 */
	private void handlerLikeResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostLike likes = gson.fromJson(new String(result),GamePostLike.class);
		if (likes.getResult().equals("SUCCESS")) {
			System.out.println(TAG + "："  + likes.toString());
			mContext.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					mLikes.addAll(likes.getData());
					mLikesAdapter=new GamePostDetailLikeAdapter(mContext,mLikes); 
					mlvPost.setAdapter(mLikesAdapter);
					showLike();
					showProgress(false);
				}
			});
		} else if (likes.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			showError();
		}
	}

	/**
	 * Dispatches on the clicked id. "More" swaps the button for the spinner, advances only the
	 * current tab's page and reloads; showProgress(false) on success restores the button and hides
	 * the spinner.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_rank_foot_btn_more")) {//更多
			mBtnMore.setVisibility(View.GONE);
			mLayoutLoadMoreProgress.setVisibility(View.VISIBLE);
			if(mType==TYPE_COMMENT)
			{
				mPageComment++;
			}
			else if(mType==TYPE_FORWARD)
			{
				mPageForward++;
			}
			else if(mType==TYPE_LIKE)
			{
				mPageLike++;
			}
			initData(mType);
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_forward")) {//转发
			// mAction is set before the request starts so handlerResult can choose the message for
			// this action.
			mAction=1018;
			handlerForward();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_commend")) {//评论
			mAction=1017;
			handlerComment();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_fav")) {//收藏
			mAction=1019;
			handlerFav();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_btn_like")) {//赞
			mAction=1016;
			handlerLike();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_head_layout")) {//点击头像查看好友
			// The header click only matters when a listener has been set.
			if (mListener != null) {
				mListener.onChoose(mPostData.getUid()); 
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_post_detail_layout_error")) {//加载失败
			// Retry restarts from the post query rather than from the current tab, since the
			// failure may have been the post itself.
			showProgress(true);
			initPostData();
		}
	}

	/**
	 * Same login and network gate as the other requests; sends the tid taken from the loaded post
	 * rather than mTid. A 200 with a body goes to handlerResult, any other code shows the retry
	 * toast.
	 */
	private void handlerLike() {
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = user.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "："  + "handlerLike");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("tid", mPostData.getTid());
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							System.out.println(TAG + "：" +  new String(result));
							switch (responseCode) {
							case HttpStatus.SC_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}

					});
					handler.setRequest("http://api.service.example:8091/post/like",
							HttpHandler.HttpRequestType.POST); 
					handler.execute();
				} else {
					System.out.println(TAG + "："  + "sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	/**
	 * Same as handlerLike but for favouriting; the success message comes from mAction 1019.
	 */
	private void handlerFav() {
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = user.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "："  + "handlerFav");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("tid", mPostData.getTid());
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							System.out.println(TAG + "："  + new String(result));
							switch (responseCode) {
							case HttpStatus.SC_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}

					});
					handler.setRequest("http://api.service.example:8091/post/fav",
							HttpHandler.HttpRequestType.POST); 
					handler.execute();
				} else {
					System.out.println(TAG + "：" +"sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	/**
	 * Opens the edit dialog for a comment. Send closes it and posts only when the text is
	 * non-empty; empty text shows a prompt toast and keeps the dialog open. Cancel just closes it.
	 */
	private void handlerComment() {
		RelativeLayout layout_comment = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(
				mContext, "发评论", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = (EditText) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
		et_content.setHint("写评论...");
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						if (!TextUtils.isEmpty(content)) {
							dialog.dismiss();
							requestComment(content);
						} else {
							GameAuxiliaryUtils.toast(mContext, "请输入评论内容");
						}
					}
				});
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Sends the typed text as the "comment" parameter; success is reported by handlerResult under
	 * mAction 1017.
	 */
	private void requestComment(String content) {
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = user.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "："  + "requestComment");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("tid", mPostData.getTid());
					handler.addPostParameter("comment", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							System.out.println(TAG + "："  + new String(result));
							switch (responseCode) {
							case HttpStatus.SC_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}

					});
					handler.setRequest("http://api.service.example:8091/post/comment",
							HttpHandler.HttpRequestType.POST); 
							
					handler.execute();
				} else {
					System.out.println(TAG + "："  + "sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	/**
	 * Opens the edit dialog with a preview of the post being forwarded: the post image when it has
	 * one, otherwise the poster's avatar, plus the poster's name prefixed with "@" and the post
	 * text.
	 */
	private void handlerForward() {
		RelativeLayout layout_comment = (RelativeLayout) LayoutInflater.from(
				mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(
				mContext, "转发帖子", layout_comment, "", "", "", null);
		dialog.show();
		String head = mPostData.getAvatar();
		String image = mPostData.getImg();
		final EditText et_content = (EditText) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id", "game_edit_dialog_et_content"));
		et_content.setHint("说说分享心得...");
		LinearLayout layout_forward = (LinearLayout) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_edit_dialog_layout_forward"));
		View line = layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_line"));
		layout_forward.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
		ImageView iv_img = (ImageView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_ll_image"));
		// The preview image falls back to the avatar loader so the preview is never left without a
		// picture source when the post has an avatar.
		if (!TextUtils.isEmpty(image)) {
			handlerImage(iv_img, image);
		} else {
			handlerHead(iv_img, head);
		}
		TextView tv_name = (TextView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_tv_name"));
		TextView tv_content = (TextView) layout_comment.findViewById(GameMResource
				.getIdByName(mContext, "id",
						"game_edit_dialog_tv_forward_content"));
		String name = mPostData.getNickname();
		String content = mPostData.getContent();
		tv_name.setText("@" + name);
		tv_content.setText(content);

		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_ok_send")).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						// Unlike a comment, an empty forward is allowed: default text is
						// substituted so the request always carries a status.
						if (TextUtils.isEmpty(content)) {
							content = "转发帖子";
						}
						requestForward(content);
						dialog.dismiss();
					}
				});
		layout_comment.findViewById(
				GameMResource.getIdByName(mContext, "id",
						"game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}

	/**
	 * Sends the forward text as the "status" parameter; success is reported by handlerResult under
	 * mAction 1018.
	 */
	private void requestForward(String content) {
		user = GameUserManager.getUserinfo(mContext);
		if (user != null) {
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = user.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "："  + "requestForworad");
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("tid", mPostData.getTid());
					handler.addPostParameter("status", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);
					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode,
								String responseStatusLine, byte[] result) {
							System.out.println(TAG + "："  + new String(result));
							switch (responseCode) {
							case HttpStatus.SC_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpStatus.SC_SERVICE_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}

					});
					handler.setRequest("http://api.service.example:8091/post/repost",
							HttpHandler.HttpRequestType.POST); 
					handler.execute();
				} else {
					System.out.println(TAG + "："  + "sid is null");
				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	/**
	 * Stores the parsed post in mPostData whatever its result. SUCCESS fills the header and then
	 * loads the comment tab; INVALID starts a login; anything else shows the error panel.
	 */
	private void handlerPostResult(byte[] result) {
		System.out.println(TAG + ":" + new String(result));
		Gson gson = new Gson();
		mPostData = gson.fromJson(new String(result), GamePosts.Data.class);
		if (mPostData.getResult().equals("SUCCESS")) {
			// The header must be filled before the comment tab loads, since the list's header view
			// shows these fields.
			initHeadData();
			initData(TYPE_COMMENT);
		} else if (mPostData.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			showError();
		}
	}

	/**
	 * Common reply handler for like, favourite, comment and forward. On SUCCESS mAction picks the
	 * toast; comment and like also add 1 to the stored count on the UI thread, while the tab
	 * labels are written from those counts only in initHeadData.
	 */
	private void handlerResult(byte[] result) {
		Gson gson = new Gson();
		final GamePostResult pr = gson.fromJson(new String(result),
				GamePostResult.class);
		if (pr.getResult().equals("SUCCESS")) {
			// Stays empty when mAction matches none of the four codes, e.g. 0, and the toast then
			// shows empty text.
			String msg="";
			switch(mAction)
			{
			case 1018:
				msg="转发成功";
				break;
			case 1017:
				msg="评论成功";
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count_comment=mPostData.getCommentCount();
						mPostData.setCommentCount(count_comment+1);
					}
				});
				break;
			case 1016:
				msg="赞成功";
				mContext.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						int count_like=mPostData.getLikeCount();
						mPostData.setLikeCount(count_like+1);
					}
				});
				break;
			case 1019:
				msg="收藏成功";
				
				break;
			}
			GameAuxiliaryUtils.toast(mContext, msg);
		} else if (pr.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
		}
	}

	/**
	 * Same cache-then-download scheme as handlerImage, with the default head drawable as
	 * placeholder and mUserBitmap as its own field, so avatar and post-image lookups do not
	 * overwrite each other.
	 */
	private void handlerHead(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				GameImageLoader il = new GameImageLoader(icon, mContext,
						1012);
				il.execute(url);
			} else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}

	/**
	 * Posts to the UI thread so network callbacks can call it. false shows the content, restores
	 * the "more" button and hides the footer spinner; true leaves only the full progress panel
	 * visible.
	 */
	private void showProgress(final boolean loading) {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!loading) {
					mLayoutContent.setVisibility(View.VISIBLE);
					mLayoutProgress.setVisibility(View.GONE);
					mLayoutError.setVisibility(View.GONE);
					mBtnMore.setVisibility(View.VISIBLE);
					mLayoutLoadMoreProgress.setVisibility(View.GONE);
				} else {
					mLayoutContent.setVisibility(View.GONE);
					mLayoutProgress.setVisibility(View.VISIBLE);
					mLayoutError.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * Leaves only the error panel visible; tapping it retries through onClick.
	 */
	private void showError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLayoutContent.setVisibility(View.GONE);
				mLayoutProgress.setVisibility(View.GONE);
				mLayoutError.setVisibility(View.VISIBLE);
			}
		});

	}

	/**
	 * Each of the six ids maps to one of three tabs, header and pinned variants alike. initData
	 * sets mType and starts the request, then the show method clears the other two tabs' lists and
	 * resets their pages; e.g. switching from comments to likes empties mComments, so returning to
	 * comments starts again at page 1.
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_forward_choose")){
			initData(TYPE_FORWARD);
			showForward();
		}else if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_comment_choose")){
			initData(TYPE_COMMENT);
			showComment();
		}else if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_like_choose")){
			initData(TYPE_LIKE);
			showLike();
		}else if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_forward_choose_top")){
			initData(TYPE_FORWARD);
			showForward();
		}else if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_comment_choose_top")){
			initData(TYPE_COMMENT);
			showComment();
		}else if(checkedId==GameMResource.getIdByName(mContext, "id", "game_post_detail_head_like_choose_top")){
			initData(TYPE_LIKE);
			showLike();
		}
		
	}

	/**
	 * The chosen tab label is drawn at 16 and the others at 14 in both groups. Only the other two
	 * tabs are reset, so the like list and page survive for "more".
	 */
	private void showLike() {
		mRbLike.setTextSize(16);
		mRbComment.setTextSize(14);
		mRbForward.setTextSize(14);
		mRbLikeTop.setTextSize(16);
		mRbCommentTop.setTextSize(14);
		mRbForwardTop.setTextSize(14);
		// Chained assignment resets both counters to 1.
		mPageForward = mPageComment = 1;
		if(mForwards!=null&&mForwards.size()!=0)
		{
			mForwards.clear();
		}
		if(mComments!=null&&mComments.size()!=0)
		{
			mComments.clear();
		}
	}
	
	/**
	 * Same as showLike with comments as the kept tab.
	 */
	private void showComment() {
		mRbComment.setTextSize(16);
		mRbForward.setTextSize(14);
		mRbLike.setTextSize(14);
		mRbCommentTop.setTextSize(16);
		mRbForwardTop.setTextSize(14);
		mRbLikeTop.setTextSize(14);
		mPageForward = mPageLike = 1;
		if(mForwards!=null&&mForwards.size()!=0)
		{
			mForwards.clear();
		}
		if(mLikes!=null&&mLikes.size()!=0)
		{
			mLikes.clear();
		}
	}
	
	/**
	 * Same as showLike with forwards as the kept tab.
	 */
	private void showForward() {
		mRbForward.setTextSize(16);
		mRbComment.setTextSize(14);
		mRbLike.setTextSize(14);
		mRbForwardTop.setTextSize(16);
		mRbCommentTop.setTextSize(14);
		mRbLikeTop.setTextSize(14);
		mPageComment = mPageLike = 1;
		if(mComments!=null&&mComments.size()!=0)
		{
			mComments.clear();
		}
		if(mLikes!=null&&mLikes.size()!=0)
		{
			mLikes.clear();
		}
	}

	/**
	 * Position 0 is the list header, whose own tab bar is then on screen, so the pinned bar is
	 * hidden as soon as it reappears, even mid-drag.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.firstVisibleItem=firstVisibleItem;
		if(firstVisibleItem<1&&mLayoutTop
				.getVisibility() == View.VISIBLE)
		{
			mLayoutTop.setVisibility(View.GONE);
		}
	}

	/**
	 * The pinned bar is shown only when the list settles or flings with the header scrolled off,
	 * and hidden again when it returns; e.g. firstVisibleItem 2 shows it and 0 hides it.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if(scrollState==SCROLL_STATE_TOUCH_SCROLL)
		{
			// the top tab bar is left as it is while the finger drags the list
		}
		else if(scrollState==SCROLL_STATE_IDLE||scrollState==SCROLL_STATE_FLING)
		{
			if(firstVisibleItem>0)
			{
				if(mLayoutTop
						.getVisibility() == View.GONE)
				{
					mLayoutTop.setVisibility(View.VISIBLE);
				}
			}
			else if(firstVisibleItem<1&&mLayoutTop
					.getVisibility() == View.VISIBLE)
			{
				mLayoutTop.setVisibility(View.GONE);
			}
		}
		
	}

}
