/*
 * Lets the player write a post and submit it either as text only or with one attached picture,
 * then reports the outcome. Tapping the image area opens a picker that writes to a fixed local
 * file, and onActivityResult marks a picture as chosen and shows it as a preview. Submitting goes
 * through sendPost(), which sends either a multipart upload or a plain form POST. Replies arrive
 * through mHandler or the HTTP listener and are parsed by handlerPostResult. An INVALID reply
 * starts a login whose outcome comes back to mHandler, where message 0 sends the post again.
 */
package com.game.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.game.base.GameMResource;
import com.game.bean.GamePostResult;
import com.game.bean.GameUser;
import com.game.frame.GameMainFragment;
import com.google.gson.Gson;
import com.game.net.HttpHandler.CacheType;
import com.game.net.HttpHandler.HttpHandlerListener;
import com.game.net.HttpHandler.HttpRequestType;
import com.game.net.NetHttpHandler;
import com.game.utils.GameAuxiliaryUtils;
import com.game.utils.GameConfigs;
import com.game.utils.GameHttpMultipartRequest;
import com.game.utils.GamePhotoUtils;
import com.game.utils.GameUserManager;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class GamePostSendView extends LinearLayout implements OnClickListener, onActivityResultListener {
	/**
	 * Built from IMAGE_LOCATION in initView, given to the picker as the place to write the
	 * picture, and decoded again for the preview.
	 */
	private Uri imageUri;
	// 拍照截图的本地路径
	private static final String IMAGE_PATH = "/sdcard/game_sdk/img_temp.png";
	private static final String IMAGE_LOCATION = "file://" + IMAGE_PATH;

	private LinearLayout mLayoutChooseImg;
	private EditText mEtContent;

	/**
	 * Request code given to the picker and matched in onActivityResult to recognise its result.
	 */
	private final static int CHOOSE_PICTURE = 3;
	private final static String TAG = "ShowView";

	private Activity mContext;
	private View view;

	/**
	 * Set only after a picture result arrives; sendPost uses it to choose a mixed upload over text
	 * and to allow empty text.
	 */
	private boolean isChooseImg = false;
	private ProgressDialog mDialog;
	private GameUser mUser;
	private onOpenShowListener mListener;

	/**
	 * Message 1014 carries the reply body as a String in msg.obj and 1015 reports a failed post.
	 * Message 0 re-runs sendPost() after a login, and 1 shows the error.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1015:
				dismissDialog();
				GameAuxiliaryUtils.toast(mContext, "发帖失败，请重试");
				break;
			case 0:
				sendPost();
				break;
			case 1:
				showError();
				break;
			case 1014:
				String result = (String) msg.obj;
				handlerPostResult(result);
				break;
			}
		}
	};

	public GamePostSendView(Activity context) {
		super(context);
		initView(context);
	}

	public GamePostSendView(Activity context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Activity context) {
		mContext = context;
		// Registers this view with the shared fragment so that results of the picker, started from
		// the fragment's activity, reach onActivityResult here.
		GameMainFragment.INSTANCE.setOnActivityResultListener(this);
		view = LayoutInflater.from(mContext).inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_post_send"), null);
		addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		GameMainFragment.INSTANCE.setOnActivityResultListener(this);

		mDialog = new ProgressDialog(mContext);
		mDialog.setMessage("发帖中，请稍后");

		imageUri = Uri.parse(IMAGE_LOCATION);

		mEtContent = (EditText) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_et_content"));

		findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_btn_cancel_send")).setOnClickListener(this);
		findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_btn_ok_send")).setOnClickListener(this);

		mLayoutChooseImg = (LinearLayout) findViewById(GameMResource.getIdByName(mContext, "id", "game_show_send_ll_choose_image2"));
		mLayoutChooseImg.setOnClickListener(this);
	}

	private void showError() {
		dismissDialog();
		GameAuxiliaryUtils.toast(mContext, "发帖失败，请重试");
	}

	/**
	 * Can be reached from the HTTP listener and from mHandler, so the toast and listener call are
	 * posted with runOnUiThread. INVALID hands mHandler to the login helper so the post can be
	 * retried.
	 */
	private void handlerPostResult(String str) {
		Gson gson = new Gson();
		GamePostResult result = gson.fromJson(str, GamePostResult.class);

		System.out.println(TAG + ":" + str);

		dismissDialog();

		if (result.getResult().equals("SUCCESS")) {
			mContext.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					GameAuxiliaryUtils.toast(mContext, "发帖成功");
					if (mListener != null)
						mListener.onOpenShow();
				}
			});

		} else if (result.getResult().equals("INVALID")) {
			GameAuxiliaryUtils.login(mContext, mHandler);
		} else {
			showError();
		}

	}

	/**
	 * Posts the dismissal to the UI thread; the null and isShowing checks make extra calls do
	 * nothing.
	 */
	private void dismissDialog() {
		mContext.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_ll_choose_image2")) {
			GamePhotoUtils.chooseImage(GameMainFragment.INSTANCE.getActivity(), imageUri, 480, 480, CHOOSE_PICTURE);
		} else if (view.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_btn_ok_send")) {
			sendPost();
		} else if (view.getId() == GameMResource.getIdByName(mContext, "id", "game_show_send_btn_cancel_send")) {
			if (mListener != null)
				mListener.onOpenShow();
		}
	}

	/**
	 * Trims the typed text. With a picture attached, empty text is replaced by a fixed default
	 * title. Without one, empty text only shows a toast and nothing is sent.
	 */
	private void sendPost() {
		String content = mEtContent.getText().toString().trim();

		if (isChooseImg) {
			if (TextUtils.isEmpty(content)) {
				content = "截图炫贴";
			}

			sendPost(content, true);
		} else {
			if (TextUtils.isEmpty(content)) {
				GameAuxiliaryUtils.toast(mContext, "请输入帖子内容");
			} else {
				sendPost(content, false);
			}

		}
	}

	/**
	 * Reads the stored user on every send; with no user nothing is sent and the dialog stays
	 * hidden. The same text is sent as both title and content.
	 */
	private void sendPost(String content, boolean is_mixed) {

		mUser = GameUserManager.getUserinfo(mContext);

		if (mUser != null) {

			mDialog.show();
			String sid = mUser.getSid();

			System.out.println("http://server.example:8091/post/send?type=mixed&title=" + content + "&content=" + content);

			// Sends sid, type, title, gid and content plus the file at IMAGE_PATH; the reply comes
			// back as mHandler messages.
			if (is_mixed) {
				List<String[]> stringParams = new ArrayList<String[]>();
				stringParams.add(new String[] { "sid", sid });
				stringParams.add(new String[] { "type", "mixed" });
				stringParams.add(new String[] { "title", content });
				stringParams.add(new String[] { "gid", GameConfigs.gameId });
				stringParams.add(new String[] { "content", content });

				List<String[]> fileParams = new ArrayList<String[]>();
				fileParams.add(new String[] { "image", IMAGE_PATH });
				GameHttpMultipartRequest.uploadFile("http://server.example:8091/post/send", stringParams, IMAGE_PATH, mHandler);
			} else {
				// Sends a form POST with caching off; the listener below handles the reply on its
				// own.
				NetHttpHandler handler = new NetHttpHandler(mContext);
				handler.addPostParameter("sid", sid);
				handler.addPostParameter("type", "text");
				handler.addPostParameter("title", content);
				handler.addPostParameter("gid", GameConfigs.gameId);
				handler.addPostParameter("content", content);
				handler.setCache(CacheType.NOCACHE);
				handler.setHttpHandlerListener(new HttpHandlerListener() {

					@Override
					public void onResponse(int responseCode, String responseStatusLine, byte[] result) {
						// Any code other than 200 ends in showError.
						switch (responseCode) {
						case HttpURLConnection.HTTP_OK:
							if (result != null && result.length != 0) {
								handlerPostResult(new String(result));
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
				handler.setRequest("http://server.example:8091/post/send", HttpRequestType.POST);
				handler.execute();
			}

		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for CHOOSE_PICTURE is acted on. The picture is read back from imageUri,
		// not from the returned Intent.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {

			case CHOOSE_PICTURE:
				if (imageUri != null) {
					isChooseImg = true;
					mLayoutChooseImg.setBackgroundDrawable(new BitmapDrawable(GamePhotoUtils.decodeUriAsBitmap(mContext, imageUri)));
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

	/**
	 * The listener is called after a successful post and when cancel is tapped.
	 */
	public void setOnOpenShowListener(onOpenShowListener lis) {
		mListener = lis;
	}
}
