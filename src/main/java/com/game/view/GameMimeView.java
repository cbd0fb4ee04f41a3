/*
 * Builds the personal-center screen: it inflates a layout looked up by resource name, wires click
 * handlers, then loads the signed-in user's profile, counts, avatar, message badge and a
 * horizontal row of games. Loading is a chain of POST requests. A successful user-info reply saves
 * the merged user and requests the message count, and that reply in turn requests the games list.
 * Every view change is posted through runOnUiThread so the network callbacks can update widgets.
 * Login results and avatar-upload results share one Handler keyed by message code, and the avatar
 * flow starts from an image picker whose result returns through onActivityResult.
 */
package com.game.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.game.adapter.GameAdapter;
import com.game.base.GameMResource;
import com.game.bean.GameMsgCount;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.bean.Games;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人中心
 * @ClassName: GameMimeView 
 */
@SuppressLint({ "HandlerLeak", "ViewConstructor" })
public class GameMimeView extends LinearLayout implements View.OnClickListener,
		onActivityResultListener {

		// File the picked avatar is written to and uploaded from; IMAGE_LOCATION names the same
		// file as a file URI, used as the picker output and to decode the image again after a
		// successful upload.
		private static final String IMAGE_PATH = "/sdcard/game_sdk/head_temp.png";
		private static final String IMAGE_LOCATION = "file:///sdcard/game_sdk/head_temp.png";
	
	// Request code handed to the picker; onActivityResult starts an upload only when this code
	// comes back with RESULT_OK.
	private static final int CHOOSE_PICTURE = 3;
	
	private TextView mTvMineName, mTvPhotoCount, mTvFavCount, mTvCommentCount,
			mTvLikeCount;
	private LinearLayout mLayoutPhoto, mLayoutFav, mLayoutComment, mLayoutLike,
			mLayoutError, mLayoutProgress, mLayoutGames, mLayoutProgressGame;
	private ScrollView mScrollView;
	private GridView mGridView;
	// Navigation callbacks supplied by the host; each is optional, and onClick skips any that is
	// still null.
	private onOpenPhotoListener mListener;
	private onOpenFavListener mListenerFav;
	private onOpenCommentListener mListenerComment;
	private onOpenLikeListener mListenerLike;
	private onOpenMsgListener mListenerMsg;
	private onRefreshHeadListener mListenerHead;
	private Activity mContext;
	private static final String TAG = "MimeInfoView";
	// Shared bitmap cache keyed by avatar URL, checked before a download is started.
	private GameImageBitmapCache ibc;
	private ImageView mIvHead;
	// Current user; the request methods reload it from GameUserManager, and the user-info reply
	// merges server fields into it before it is saved.
	private GameUser mUser;
	private Bitmap mUserBitmap;
	private TextView mTvMsgCount;
	private ProgressDialog mDialog;
	private Uri imageUri;
	private GameAdapter mAdapter;
	private View view;

	public void setOnOpenMsgListener(onOpenMsgListener lis) {
		mListenerMsg = lis;
	}

	public void setOnOpenLikeListener(onOpenLikeListener lis) {
		mListenerLike = lis;
	}

	public void setOnOpenFavListener(onOpenFavListener lis) {
		mListenerFav = lis;
	}

	public void setOnOpenCommentListener(onOpenCommentListener lis) {
		mListenerComment = lis;
	}

	public void setOnOpenPhotoListener(onOpenPhotoListener lis) {
		mListener = lis;
	}

	public void setOnRefreshHeadListener(onRefreshHeadListener lis) {
		mListenerHead = lis;
	}

	// Construction alone starts loading, because initView ends with initData, which may log in or
	// send requests.
	public GameMimeView(Activity context) {
		super(context);
		initView(context);
	}

	public GameMimeView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	// The layout must be added to this view before findViewById can resolve its children, and the
	// result listener and dialog are set up before initData can trigger requests that use them.
	private void initView(Activity context) {
		mContext = context;
		view = LayoutInflater.from(mContext).inflate(
				GameMResource.getIdByName(mContext, "layout",
						"game_layout_me"), null);
		addView(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

		ibc = GameImageBitmapCache.getInstance();

		// Registers this view for activity results, which is how the picker's answer reaches
		// onActivityResult.
		GameMainFragment.INSTANCE.setOnActivityResultListener(this);
		
		imageUri = Uri.parse(IMAGE_LOCATION);

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("上传中，请稍后");

		mLayoutGames = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_game"));
		
		mIvHead = (ImageView) findViewById(GameMResource.getIdByName(mContext,
				"id", "game_me_icon_game"));
		mIvHead.setOnClickListener(this);
		mLayoutProgress = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_me_layout_progress"));
		mLayoutProgressGame = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_me_layout_load_game"));
		mScrollView = (ScrollView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_scroll"));
		mLayoutPhoto = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_photo"));
		mLayoutFav = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_fav"));
		mLayoutComment = (LinearLayout) findViewById(GameMResource
				.getIdByName(mContext, "id", "game_me_layout_comment"));
		mLayoutLike = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_like"));
		mLayoutError = (LinearLayout) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_layout_error"));
		mLayoutError.setOnClickListener(this);
		mLayoutPhoto.setOnClickListener(this);
		mLayoutFav.setOnClickListener(this);
		mLayoutComment.setOnClickListener(this);
		mLayoutLike.setOnClickListener(this);

		// Unread-message badge; handlerMsgCountResult shows it only for a positive count.
		mTvMsgCount = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_num"));
		findViewById(
				GameMResource.getIdByName(mContext, "id", "game_me_tv_game_update"))
				.setOnClickListener(this);
		findViewById(
				GameMResource.getIdByName(mContext, "id", "game_me_layout_msg"))
				.setOnClickListener(this);
		mTvPhotoCount = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_photo_count"));
		mTvFavCount = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_fav_count"));
		mTvCommentCount = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_comment_count"));
		mTvLikeCount = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_like_count"));
		mTvMineName = (TextView) findViewById(GameMResource.getIdByName(
				mContext, "id", "game_me_tv_name"));

		initData();
	}

	// Three paths: with no stored user it starts a login whose success (code 0) re-enters this
	// method; with a user but no network it opens the network settings prompt and shows the error
	// panel; otherwise it requests the user info.
	private void initData() {
		System.out.println("MimeInfoView：initData 1");
		mUser = GameUserManager.getUserinfo(mContext);

		if (mUser != null) {
			System.out.println("MimeInfoView：initData 2");
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
				showError();
			} else {
				requestMimeUserInfo();
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		}
	}

	// The same handler is passed to login and to the avatar upload. Code 0 reruns initData so a
	// fresh login reloads the page, 1 shows the error panel, 1014 carries a response string in
	// msg.obj for handlerUploadResult, and 1015 closes the upload dialog and shows a failure
	// toast.
	private Handler mUserInfoHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:// 成功，刷新页面
				initData();
				break;
			case 1:// 失败，显示错误
				showError();
				break;
			case 1014:
				String result = (String) msg.obj;
				handlerUploadResult(result);
				break;
			case 1015:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "上传头像失败，请重试");
				break;
			}
		}
	};

	// Sets the default head first so no earlier image stays while a new one loads. A cached bitmap
	// for the avatar URL is shown at once; otherwise GameImageLoader fetches it for mIvHead. An
	// empty URL leaves the default image.
	private void handlerHead() {

		mIvHead.setImageResource(GameMResource.getIdByName(mContext,
				"drawable", "game_default_head"));

		String url = mUser.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap != null) {
				mIvHead.setImageBitmap(mUserBitmap);
			} else {
				GameImageLoader il = new GameImageLoader(mIvHead, mContext,
						1012);
				il.execute(new String[] { url });
			}
		}
	}

	// Posts gid and sid with caching disabled. A 200 with a non-empty body goes to
	// handlerMimeQueryUserInfo, and every other code shows the error panel. A 200 with an empty
	// body, or an empty sid, changes nothing on screen.
	private void requestMimeUserInfo() {
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			System.out.println("MimeInfoView：requestMimeUserInfo");
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					System.out.println("MimeInfoView：" + responseCode + "-"
							+ responseStatusLine);
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMimeQueryUserInfo(result);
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

			handler.setRequest("http://api.game-server.example:8091/account/userinfo",
					HttpHandler.HttpRequestType.POST);

			handler.execute();
		} else {
			System.out.println("MimeInfoView：sid is null");
		}
	}

	// The reply's result field picks the path: "SUCCESS" fills the screen and continues the chain,
	// "INVALID" starts a new login through mUserInfoHandler, and any other value shows the error
	// panel. A photo count of 5, for example, is shown as "(5)".
	private void handlerMimeQueryUserInfo(byte[] result) {
		Gson gson = new Gson();
		final GameUser user = gson.fromJson(new String(result),
				GameUser.class);
		if (user.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (user != null) {
						mTvMineName.setText(user.getNickname());
						mTvPhotoCount.setText("(" + user.getPhotoCount() + ")");
						mTvFavCount.setText("(" + user.getFavoriteCount() + ")");
						mTvCommentCount.setText("(" + user.getCommentCount()
								+ ")");
						mTvLikeCount.setText("(" + user.getLikeCount() + ")");

						// Only these fields are copied, so mUser keeps its stored sid and any
						// other local fields when it is saved below.
						mUser.setUid(user.getUid());
						mUser.setNickname(user.getNickname());
						mUser.setAvatar(user.getAvatar());
						mUser.setFavoriteCount(user.getFavoriteCount());
						mUser.setPhotoCount(user.getPhotoCount());
						mUser.setLikeCount(user.getLikeCount());
						mUser.setCommentCount(user.getCommentCount());
						handlerHead();

						GameUserManager.saveUserInfo(mContext, mUser);

						// Next link of the loading chain; it reads the user back from storage, so
						// the save must come first.
						requestMsgCount();
					}
				}
			});

		} else if (user.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			showError();
		}

	}

	// Re-reads the stored user so the sid is current, then posts gid and sid. A 200 with a body
	// fills the grid and reveals the content, and any non-200 code collapses the games section.
	private void requestMimeGames() {
		mUser = GameUserManager.getUserinfo(mContext);
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMimeGameResult(result);
							showProgress(false);
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showGameError();
						break;
					default:
						showGameError();
						break;
					}
				}
			});

			handler.setRequest("http://api.game-server.example:8091/account/games",
					HttpHandler.HttpRequestType.POST);

			handler.execute();
		} else {
			System.out.println("sid is null");
		}

	}

	/**
	 * 请求信息数量
	 */
	private void requestMsgCount() {
		// Reloads the user from storage, as the other request methods do, so the sid saved by
		// handlerMimeQueryUserInfo is the one sent.
		mUser = GameUserManager.getUserinfo(mContext);
		String sid = mUser.getSid();
		if (!TextUtils.isEmpty(sid)) {
			NetHttpHandler handler = new NetHttpHandler(mContext);
			handler.addPostParameter("gid", GameConfigs.gameId);
			handler.addPostParameter("sid", sid);
			handler.setCache(HttpHandler.CacheType.NOCACHE);
			handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

				@Override
				public void onResponse(int responseCode,
						String responseStatusLine, byte[] result) {
					// A 200 with a non-empty body, and every non-200 code, ends the page spinner
					// and requests the games. A failed count therefore still lets the games list
					// load. A 200 with an empty body stops the chain here.
					switch (responseCode) {
					case HttpURLConnection.HTTP_OK:
						if (result != null && result.length != 0) {
							handlerMsgCountResult(result);
							showProgress(false);
							requestMimeGames();
						}
						break;
					case HttpURLConnection.HTTP_UNAVAILABLE:
						showProgress(false);
						requestMimeGames();
						break;
					default:
						showProgress(false);
						requestMimeGames();
						break;
					}
				}
			});
			handler.setRequest("http://api.game-server.example:8091/post/msgCount",
					HttpHandler.HttpRequestType.POST);
			handler.execute();
		} else {
			System.out.println("sid is null");
		}
	}

	// A positive count is shown as text, for example 3 becomes "3"; zero or a negative count hides
	// the badge. "INVALID" triggers a fresh login, as in the user-info parser.
	private void handlerMsgCountResult(byte[] result) {
		Gson gson = new Gson();
		final GameMsgCount count = gson.fromJson(new String(result),
				GameMsgCount.class);
		if (count.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					System.out.println("MimeInfoView:" + String.valueOf(count));
					int value = count.getCount();
					if (value > 0) {
						mTvMsgCount.setText(value + "");
						mTvMsgCount.setVisibility(View.VISIBLE);
					} else {
						mTvMsgCount.setVisibility(View.GONE);
					}
				}
			});

		} else if (count.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			mTvMsgCount.setVisibility(View.GONE);
		}

	}

	// The cell size is 85 dp converted to pixels and used for both the width and the height. The
	// grid is looked up inside the UI runnable just before it is filled.
	private void handlerMimeGameResult(byte[] result) {
		Gson gson = new Gson();
		final Games games = gson.fromJson(new String(result),
				Games.class);
		System.out.println("MimeInfoView:" + new String(result));
		if (games.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					int cellWidth = GameAuxiliaryUtils.dip2px(mContext, 85);
					mGridView = (GridView) findViewById(GameMResource.getIdByName(
							mContext, "id", "game_me_gridView"));
					handlerImages(cellWidth, cellWidth, games);
				}
			});

		} else if (games.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mUserInfoHandler);
		} else {
			GameAuxiliaryUtils.toast(mContext, "数据获取失败");
			showGameError();
		}

	}

	// Lays the games out as a single scrolling row. The grid gets one column per game, and its
	// width is set to the count times the cell width. For example, 4 games with a 170 px cell give
	// 4 columns and a 680 px grid. A null or empty list collapses the games section.
	private void handlerImages(int height, int width,
			Games games) {
				
		ArrayList<Games.Game> list_game = games
				.getGames();
		if (list_game != null && list_game.size() != 0) {

			// 获取LinearLayout的布局属性
			android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) mGridView
					.getLayoutParams();
			linearParams.height = LayoutParams.FILL_PARENT;
			linearParams.width = list_game.size() * width;// 设置GridView的总宽度=单个item的宽度*总个数
			mGridView.setLayoutParams(linearParams);

			mGridView.setNumColumns(list_game.size());
			mGridView.setColumnWidth(width);
			// NO_STRETCH keeps each column at exactly the cell width, so the columns fill the
			// computed total width without being resized.
			mGridView.setStretchMode(GridView.NO_STRETCH);

			mAdapter = new GameAdapter(mContext, list_game);
			mGridView.setAdapter(mAdapter);
			// Returns the outer scroll view to the top once the grid content has changed.
			mScrollView.smoothScrollTo(0, 0);// 滚动回顶部
			showGameProgress(false);
		} else {
			showGameError();
		}
	}

	// Hides the content and the spinner and shows the error panel. Tapping that panel shows the
	// spinner again and reruns initData.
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

	// Switches between the content and the page spinner; both branches hide the error panel.
	private void showProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!show) {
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

	// INVISIBLE keeps the space of the hidden games or loader layout, so the page does not shift
	// while the games reload.
	private void showGameProgress(final boolean show) {
		mContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!show) {
					mLayoutGames.setVisibility(View.VISIBLE);
					mLayoutProgressGame.setVisibility(View.INVISIBLE);
				} else {
					mLayoutGames.setVisibility(View.INVISIBLE);
					mLayoutProgressGame.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	// Uses GONE for both games layouts, so a failed games load takes up no space at all.
	private void showGameError() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				mLayoutGames.setVisibility(View.GONE);
				mLayoutProgressGame.setVisibility(View.GONE);
			}
		});
	}

	// Checks isShowing, so calling it when the dialog is already closed does nothing; both the
	// upload-result and upload-failure paths call it.
	private void dismissDialog() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}
		});
	}

	// The dialog is dismissed whatever the result. On "SUCCESS" the new head is built from the
	// local picked file rather than a server URL: it is decoded, scaled to 130 by 130, given
	// corners of radius 20 and shown. mListenerHead is then told so other views can refresh the
	// avatar.
	private void handlerUploadResult(final String json) {
		Gson gson = new Gson();
		GamePostResult result = gson.fromJson(json,
				GamePostResult.class);
		System.out.println("MimeInfoView:" + json);
		dismissDialog();
		if (result.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GameAuxiliaryUtils.toast(mContext, "上传头像成功");
					mIvHead.setImageBitmap(GameImageUtil
							.getRoundCornerBitmap(GameImageUtil.zoomBitmap(
									GamePhotoUtils.decodeUriAsBitmap(mContext,
											imageUri), 130, 130), 20));
					if (mListenerHead != null) {
						mListenerHead.onRefresh();
					}
				}
			});

		} else {
			GameAuxiliaryUtils.toast(mContext, "上传头像失败，请重试");
		}
	}

	// View ids are resolved by name on each click and compared one by one. The list entries pass
	// an empty string to their listeners, the update button shows the games loader and reloads
	// only the games, and tapping the head opens the picker.
	@Override
	public void onClick(View v) {
		if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_error")) {
			showProgress(true);
			initData();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_photo")) {
			if (mListener != null) {
				mListener.onOpenPhoto("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_fav")) {
			if (mListenerFav != null) {
				mListenerFav.onOpenFav("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_comment")) {
			if (mListenerComment != null) {
				mListenerComment.onOpenComment("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_like")) {
			if (mListenerLike != null) {
				mListenerLike.onOpenLike("");
			}
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_tv_game_update")) {
			showGameProgress(true);
			requestMimeGames();
		} else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_layout_msg")) {
			if (mListenerMsg != null) {
				mListenerMsg.onOpenMsg();
			}
		}else if (v.getId() == GameMResource.getIdByName(mContext, "id",
				"game_me_icon_game")) {
			// The picker writes a 480 by 480 result to imageUri. It is launched from the
			// fragment's activity, and its result comes back to onActivityResult through the
			// listener registered in initView.
			GamePhotoUtils.chooseImage(GameMainFragment.INSTANCE.getActivity(),
                    imageUri, 480, 480, CHOOSE_PICTURE);
			
		}
	}

	// Only RESULT_OK together with CHOOSE_PICTURE starts an upload. A cancelled pick or any other
	// request code is ignored.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
        case Activity.RESULT_OK:
            switch (requestCode) {
            case CHOOSE_PICTURE:
            	if (imageUri != null) {
            		uploadAvatar();
                }
                break;

            default:
                break;
            }
            break;

        default:
            break;
        }
	}
	
	// Shows the progress dialog, then sends the sid and the file at IMAGE_PATH as a multipart
	// upload. The outcome comes back on mUserInfoHandler as code 1014 or 1015, and both paths
	// close the dialog. If no user is stored, nothing happens.
	private void uploadAvatar(){
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			mDialog.show();
			String sid = mUser.getSid();
			List<String[]> stringParams = new ArrayList<String[]>();
			stringParams.add(new String[] { "sid", sid });

			List<String[]> fileParams = new ArrayList<String[]>();
			fileParams.add(new String[] { "i", IMAGE_PATH });
			GameHttpMultipartRequest.uploadFile("http://api.game-server.example:8091/account/update_avatar",
					stringParams, IMAGE_PATH, mUserInfoHandler);
		}
	}

}
