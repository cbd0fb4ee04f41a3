/*
 * Binds a list of posts to list rows. Each row shows the author, time, text, an optional image, an
 * optional embedded post, and buttons for like, comment, repost and favorite. Each button click
 * stores the post, an action code and, for like and comment, the row position in shared fields
 * before the action starts. Like and favorite send a POST at once, while comment and repost first
 * open an edit dialog. Every successful reply goes through handlerResult. If there is no user or
 * the server answers INVALID, login is started with mHandler, which can replay the stored action.
 */
package com.game.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.GameImagePage;
import com.game.base.GameMResource;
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

import java.net.HttpURLConnection;
import java.util.ArrayList;

public class GameShowAdapter extends BaseAdapter {
	private static final String TAG = "ShowAdapter";
	/**
	 * Backing list, held by the reference passed to the constructor, so the count changes made in
	 * handlerResult land in the caller's items too.
	 */
	private ArrayList<GamePosts.Data> mRes;
	private LayoutInflater mInflater;
	/**
	 * Holds only the last cache lookup made by handlerImage; it is shared by all rows, not kept
	 * per row.
	 */
	private Bitmap mBitmap;// 公用全局变量,用来存放当前位图
	private GameImageBitmapCache ibc;
	private Activity mContext;
	/**
	 * Code of the last action started: 1016 like, 1017 comment, 1018 repost, 1019 favorite, and 0
	 * until a button is clicked. handlerResult reads it to choose the toast, and mHandler reads it
	 * to choose what to replay.
	 */
	private int mAction = 0;
	/**
	 * Row index, set only by the like and comment clicks; handlerResult uses it to find which
	 * item's count to raise.
	 */
	private int mPosition;
	private Bitmap mUserBitmap;
	private GameUser mUser;
	/**
	 * Post of the last clicked button; the comment and repost requests read its tid because they
	 * run later, after their dialogs.
	 */
	private GamePosts.Data mActionPost;

	/**
	 * Layout variant fixed at construction; 1020 and 1022 change the button set, and that change
	 * is applied only when a row is first inflated.
	 */
	int mType = 1021;

	/**
	 * Caches a row's subviews so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		TextView tv_like;
		TextView tv_comment;
		TextView tv_forward;
		TextView tv_fav;
		ImageView icon_head;
		ImageView img;
		ImageView img_post;
		LinearLayout layout_img;
		LinearLayout layout_post;
		TextView tv_post_name;
		TextView tv_post_content;
	}

	/**
	 * The context must be an Activity, because the adapter starts activities, shows dialogs and
	 * calls runOnUiThread on it.
	 */
	public GameShowAdapter(Activity context, ArrayList<GamePosts.Data> res, int type) {

		mRes = res;
		this.mInflater = LayoutInflater.from(context);
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
		mType = type;
	}

	@Override
	public int getCount() {
		return mRes.size();
	}

	@Override
	public Object getItem(int position) {
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, e.g. item 3 has id 3.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Only new rows take this branch, so the mType-specific button setup lives here; recycled
		// rows keep it, which holds because mType never changes after construction.
		if (convertView == null) {
			holder = new ViewHolder();
			// Layout and view ids are looked up by resource name at runtime through GameMResource,
			// not through generated R constants.
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_show_list_item"), null);
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_time"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_content"));
			holder.tv_like = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_like"));
			holder.tv_comment = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_comment"));
			holder.tv_forward = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_forward"));
			holder.tv_fav = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_fav"));
			// Type 1020 hides the favorite button, gives the repost button a different drawable
			// and clears its left margin.
			if (mType == 1020) {
				holder.tv_fav.setVisibility(View.GONE);
				holder.tv_forward.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_sel_praise"));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_forward.getLayoutParams();
				params.leftMargin = 0;
				holder.tv_forward.setLayoutParams(params);
			} else {
				holder.tv_fav.setVisibility(View.VISIBLE);
			}

			// Type 1022 hides the like button, restyles the comment button and gives it a left
			// margin of dip2px(-1), a negative one-dip offset.
			if (mType == 1022) {
				holder.tv_like.setVisibility(View.GONE);
				holder.tv_comment.setBackgroundResource(GameMResource.getIdByName(mContext, "drawable", "game_sel_photoeg"));
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.tv_comment.getLayoutParams();
				params.leftMargin = GameAuxiliaryUtils.dip2px(mContext, -1);
				holder.tv_comment.setLayoutParams(params);
			} else {
				holder.tv_like.setVisibility(View.VISIBLE);

			}
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_icon_head"));
			holder.img = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_img"));
			holder.layout_img = (LinearLayout) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_layout_img"));
			holder.layout_post = (LinearLayout) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_layout_post"));
			holder.img_post = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_img_post"));
			holder.tv_post_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_post_name"));
			holder.tv_post_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_show_item_tv_post_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Binding runs for both new and recycled rows, so each view state is set on both branches;
		// layout_img is shown or hidden every time, or a recycled row would keep the previous
		// post's image block.
		final GamePosts.Data data = mRes.get(position);

		holder.tv_name.setText(data.getNickname());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		holder.tv_content.setText(data.getContent());
		holder.tv_like.setText("赞(" + data.getLikeCount() + ")");
		holder.tv_comment.setText("评论(" + data.getCommentCount() + ")");

		final String post_img = data.getImg();
		if (!TextUtils.isEmpty(post_img)) {
			holder.layout_img.setVisibility(View.VISIBLE);
			handlerImage(holder.img, data.getImg());
		} else {
			holder.layout_img.setVisibility(View.GONE);
		}

		// The click reads the image URL again at click time and opens GameImagePage with it under
		// the "img" extra only when it is non-empty.
		holder.layout_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String img = data.getImg();
				if (!TextUtils.isEmpty(img)) {

					Intent intent = new Intent(mContext, GameImagePage.class);
					intent.putExtra("img", data.getImg());
					mContext.startActivity(intent);
				}
			}
		});

		// The embedded post is shown only when getPost is non-null; its image goes through
		// handlerImage even when empty, which leaves the default picture.
		GamePosts.Data post = data.getPost();
		if (post != null) {
			holder.layout_post.setVisibility(View.VISIBLE);
			holder.tv_post_name.setText("@" + post.getNickname());
			holder.tv_post_content.setText(post.getContent());
			handlerImage(holder.img_post, post.getImg());
		} else {
			holder.layout_post.setVisibility(View.GONE);
		}

		// The post, code 1016 and position are stored before handlerLike, so that both
		// handlerResult and a replay after login can find them.
		holder.tv_like.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActionPost = data;
				mAction = 1016;
				mPosition = position;
				handlerLike(data);
			}
		});

		holder.tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActionPost = data;
				mAction = 1017;
				mPosition = position;

				handlerComment();
			}
		});

		// mPosition is left unchanged here, since the repost branch of handlerResult does not read
		// it.
		holder.tv_forward.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActionPost = data;
				mAction = 1018;
				handlerForward();// 先让用户输入转发内容再请求
			}

		});

		holder.tv_fav.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mActionPost = data;
				mAction = 1019;
				handlerFav(data);
			}
		});

		// handlerHead sets the default head first, then a cached or asynchronously loaded avatar.
		handlerHead(holder.icon_head, data.getAvatar());// 加载头像
		return convertView;
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates the adapter. Login
	 * receives it; message 0 replays the stored action and message 1 shows a failure toast.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:// 重新执行上次的操作
				// With mAction still 0 nothing is replayed. Comment and repost replays reopen
				// their dialogs, so the user types the text again.
				switch (mAction) {
				case 1016:
					handlerLike(mActionPost);
					break;
				case 1017:
					handlerComment();
					break;
				case 1018:
					handlerForward();
					break;
				case 1019:
					handlerFav(mActionPost);
					break;
				}
				break;
			case 1:// 操作失败
				GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
				break;
			}
		}
	};

	/**
	 * Parses the reply body as JSON into GamePostResult and branches on SUCCESS, INVALID or
	 * anything else. It is called from the network listener, so the count changes are posted with
	 * runOnUiThread, because notifyDataSetChanged must run on the UI thread.
	 */
	private void handlerResult(byte[] result) {
		Gson gson = new Gson();
		GamePostResult pr = gson.fromJson(new String(result), GamePostResult.class);
		if (pr.getResult().equals("SUCCESS")) {
			String msg = "";
			switch (mAction) {
			case 1016:
				msg = "赞成功";
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Example: a like count of 5 at mPosition 2 becomes 6, and the redraw
						// shows "赞(6)" on that row.
						int count_like = mRes.get(mPosition).getLikeCount();
						mRes.get(mPosition).setLikeCount(count_like + 1);
						notifyDataSetChanged();
					}
				});
				break;
			case 1017:
				msg = "评论成功";
				mContext.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						int count_comment = mRes.get(mPosition).getCommentCount();
						mRes.get(mPosition).setCommentCount(count_comment + 1);
						notifyDataSetChanged();
					}
				});
				break;
			// Repost and favorite only show a toast; no count in mRes changes.
			case 1018:
				msg = "转发成功";
				break;
			case 1019:
				msg = "收藏成功";
				break;
			}

			GameAuxiliaryUtils.toast(mContext, msg);
		} else if (pr.getResult().equals("INVALID"))// 掉登录
		{
			GameAuxiliaryUtils.login(mContext, mHandler);
		} else {
			GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
		}
	}

	/*
	 * 处理赞管理
	 */
	private void handlerLike(GamePosts.Data data) {
		// The user is read fresh on every call. With no user, login is started. With no network,
		// the settings prompt appears. An empty sid only prints a log line and sends nothing.
		mUser = GameUserManager.getUserinfo(mContext);
		System.out.println(String.valueOf(mUser));

		if (mUser != null) {
			// 如果网络不通
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "：handlerLike");

					// The request carries the session id, the post's tid and the game id, and
					// bypasses the cache.
					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("tid", data.getTid());
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.setCache(HttpHandler.CacheType.NOCACHE);

					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							System.out.println(TAG + "：" + new String(result));

							// An OK reply with a non-empty body goes to handlerResult, and an OK
							// reply with an empty body is ignored. Any other code, including 503,
							// shows the failure toast.
							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					// The listener is attached before execute, so the reply is routed to it.
					handler.setRequest("http://www.posts.example:8091/post/like", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					System.out.println(TAG + "：sid is null");

				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler);
		}
	}

	/*
	 * 处理收藏管理
	 */
	private void handlerFav(GamePosts.Data data) {
		// Same checks and parameters as handlerLike, sent to the favorite endpoint. On success
		// handlerResult only shows a toast.
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			// 如果网络不通
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "：handlerFav");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("tid", data.getTid());
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.setCache(HttpHandler.CacheType.NOCACHE);

					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							System.out.println(TAG + "：" + new String(result));

							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.posts.example:8091/post/fav", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					System.out.println(TAG + "：sid is null");

				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler);
		}
	}

	/*
	 * 处理发评论管理
	 */
	private void handlerComment() {
		// Opens the shared edit dialog. Send dismisses it and calls requestComment only when the
		// text is non-empty; otherwise the dialog stays open and a toast asks for text.
		RelativeLayout layout_comment = (RelativeLayout) mInflater.inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "发评论", layout_comment, "", "", "", null);
		dialog.show();
		final EditText et_content = (EditText) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_et_content"));
		et_content.setHint("写评论...");

		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new View.OnClickListener() {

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

		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Reuses the edit dialog with its repost area shown. The area previews mActionPost with a
	 * picture, "@" plus the nickname, and the post text.
	 */
	private void handlerForward() {
		RelativeLayout layout_comment = (RelativeLayout) mInflater.inflate(
				GameMResource.getIdByName(mContext, "layout", "game_layout_edit_dialog"), null);
		final AlertDialog dialog = GameDialogUtil.dialogCustom(mContext, "转发帖子", layout_comment, "", "", "", null);
		dialog.show();

		final String head = mActionPost.getAvatar();
		final String image = mActionPost.getSimg();

		final EditText et_content = (EditText) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_et_content"));
		et_content.setHint("说说分享心得...");

		LinearLayout layout_forward = (LinearLayout) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_layout_forward"));
		View line = layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_line"));
		layout_forward.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);

		ImageView iv_img = (ImageView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_ll_image"));
		// The preview uses the post's small image when present, and otherwise falls back to the
		// author's avatar.
		if (!TextUtils.isEmpty(image)) {
			handlerImage(iv_img, image);
		} else {
			handlerHead(iv_img, head);
		}
        
		TextView tv_name = (TextView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_tv_name"));
		TextView tv_content = (TextView) layout_comment.findViewById(GameMResource.getIdByName(mContext, "id",
				"game_edit_dialog_tv_forward_content"));
		
		String name = mActionPost.getNickname();
		String content = mActionPost.getContent();
		tv_name.setText("@" + name);
		tv_content.setText(content);

		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_ok_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String content = et_content.getText().toString();
						// Empty input is replaced by "转发帖子", so a repost always sends a non-empty
						// status; unlike the comment dialog, Send never keeps this dialog open.
						if (TextUtils.isEmpty(content)) {
							content = "转发帖子";
						}
						requestForward(content);
						dialog.dismiss();
					}
				});

		layout_comment.findViewById(GameMResource.getIdByName(mContext, "id", "game_edit_dialog_btn_cancel_send"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

	}

	/**
	 * Same flow as handlerLike, plus the typed text as "comment". The tid comes from mActionPost,
	 * because this runs after the comment dialog.
	 */
	private void requestComment(String content) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			// 如果网络不通
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "：requestComment");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("tid", mActionPost.getTid());
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("comment", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);

					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							System.out.println(TAG + "：" + new String(result));

							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.posts.example:8091/post/comment", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					System.out.println(TAG + "：sid is null");

				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler);
		}
	}

	/**
	 * Same flow as requestComment, but the text goes as "status" and the request goes to the
	 * repost endpoint.
	 */
	private void requestForward(String content) {
		mUser = GameUserManager.getUserinfo(mContext);
		if (mUser != null) {
			// 如果网络不通
			if (!GameAuxiliaryUtils.checkNetState(mContext)) {
				GameAuxiliaryUtils.showNetSetting(mContext);
			} else {
				String sid = mUser.getSid();
				if (!TextUtils.isEmpty(sid)) {
					System.out.println(TAG + "：requestForworad");

					NetHttpHandler handler = new NetHttpHandler(mContext);
					handler.addPostParameter("sid", sid);
					handler.addPostParameter("tid", mActionPost.getTid());
					handler.addPostParameter("gid", GameConfigs.gameId);
					handler.addPostParameter("status", content);
					handler.setCache(HttpHandler.CacheType.NOCACHE);

					handler.setHttpHandlerListener(new HttpHandler.HttpHandlerListener() {

						@Override
						public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
							System.out.println(TAG + "：" + new String(result));

							switch (responseCode) {
							case HttpURLConnection.HTTP_OK:
								if (result != null && result.length != 0) {
									handlerResult(result);
								}
								break;
							case HttpURLConnection.HTTP_UNAVAILABLE:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							default:
								GameAuxiliaryUtils.toast(mContext, "操作失败，请重试");
								break;
							}
						}
					});
					handler.setRequest("http://www.posts.example:8091/post/repost", HttpHandler.HttpRequestType.POST);
					handler.execute();
				} else {
					System.out.println(TAG + "：sid is null");

				}
			}
		} else {
			GameAuxiliaryUtils.login(mContext, mHandler);
		}
	}

	/**
	 * 显示点击即关闭的图片对话框
	 */
	private void showImageInDialog(View view) {
		// Builds a dialog that closes on a tap outside it or on the view itself, with a blur
		// behind and a light dim of 0.10.
		final AlertDialog dlg = new AlertDialog.Builder(mContext).create();

		dlg.setCanceledOnTouchOutside(true);

		Window w = dlg.getWindow();
		w.setGravity(Gravity.CENTER);
		w.setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

		WindowManager.LayoutParams lp = w.getAttributes();
		dlg.onWindowAttributesChanged(lp);
		lp.x = 0;// 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.dimAmount = 0.10f;
		dlg.show();
		// The view is set after show(), replacing the content the AlertDialog installs while it is
		// shown.
		w.setContentView(view);

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});

	}

	/**
	 * The default head is set first, so a recycled row never shows the previous avatar while
	 * loading. A cache hit is applied at once; a miss starts GameImageLoader with 1012.
	 */
	private void handlerHead(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			mUserBitmap = ibc.getBitmap(url);
			if (mUserBitmap == null) {
				new GameImageLoader(icon, mContext, 1012).execute(url);
			} else {
				icon.setImageBitmap(mUserBitmap);
			}
		}
	}

	/**
	 * Same pattern as handlerHead, but with a different default drawable and GameImageLoader mode
	 * 1010; an empty url leaves the default picture.
	 */
	private void handlerImage(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));// 先用默认图片

		if (!TextUtils.isEmpty(url)) {
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null) {

				System.out.println("handlerImage:" + url);

				new GameImageLoader(icon, mContext, 1010).execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}

}
