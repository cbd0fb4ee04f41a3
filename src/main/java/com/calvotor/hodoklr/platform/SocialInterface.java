/*
 * A static bridge that shares game content through the WeChat SDK and reports the outcome as
 * toasts. onCreate must run first: it stores the activity and creates and registers api, and every
 * later method uses both, so an earlier call would throw a NullPointerException. snsShare maps
 * type 0 to a chat message with a fixed title and text, and type 1 to a timeline image of a
 * screenshot that the activity writes to PICTURE_PATH. Replies from WeChat come back as intents,
 * which onCreate and onNewIntent pass to handler.
 */
package com.calvotor.hodoklr.platform;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;

public class SocialInterface {

	public static final int SNS_TYPE_WEIXIN = 0;

	public static final int SNS_SHARE_TYPE_WEIXIN_MESSAGE = 0;
	public static final int SNS_SHARE_TYPE_WEIXIN_TM = 1;

	private static final String MESSAGE_TITLE = "死亡之屋";
	private static final String MESSAGE_TEXT = "《死亡之屋：过度杀戮》是世嘉出品的经典第一人称恐怖射击游戏，大量的行尸走肉、血腥的杀戮场面、威猛恶心的BOSS，绝对能够满足你关于恐怖游戏的所有想象。";

	private static final String PICTURE_PATH = Environment.getExternalStorageDirectory().getPath()
			+ "/sharesns_game/head_temp.png";

	/**
	 * Set only by onCreate. sendTm casts it to WXEntryActivityInterface, so the activity passed in
	 * must implement that interface or sharing type 1 throws a ClassCastException.
	 */
	static Activity myActivity = null;
	private static final String TAG = "WXEntryActivity";

	private static IWXAPI api;
	private static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 响应微信发送或者获取消息请求的处理接口
	private static IWXAPIEventHandler handler = new IWXAPIEventHandler() {
		// The toast is posted through runOnUiThread so that it is shown on the activity's UI
		// thread. An errCode other than the three matched ones keeps the default "send returned"
		// text.
		@Override
		public void onResp(final BaseResp resp) {
			Log.e(TAG, "onResp");

			myActivity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String result = "发送返回";
					switch (resp.errCode) {
					case BaseResp.ErrCode.ERR_OK:
						result = "发送成功";
						break;
					case BaseResp.ErrCode.ERR_USER_CANCEL:
						result = "发送取消";
						break;
					case BaseResp.ErrCode.ERR_AUTH_DENIED:
						result = "发送被拒绝";
						break;
					default:
						break;
					}

					Toast.makeText(myActivity, result, Toast.LENGTH_LONG).show();
				}
			});
		}

		@Override
		public void onReq(BaseReq req) {
			Log.e(TAG, "onReq");
			switch (req.getType()) {
			case 3: // COMMAND_GETMESSAGE_FROM_WX
				Log.e(TAG, "onReq COMMAND_GETMESSAGE_FROM_WX");
				break;
			default:
				break;
			}
		}
	};

	public static void onCreate(Activity activity) {

		myActivity = activity;

		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		api = WXAPIFactory.createWXAPI(myActivity, APP_ID, false);
		// 将自己的appid注册到微信
		boolean r = api.registerApp(APP_ID);

		Log.e(TAG, "r:" + r);

		// Handles the intent that started the activity, so a response that arrives by launching
		// the activity still reaches handler.
		api.handleIntent(myActivity.getIntent(), handler);
	}

	public static void onResume() {
	}

	public static void onPause() {
	}

	public static void onDestroy() {
	}

	/**
	 * Needs a prior onCreate, since api is null until then.
	 */
	public static void onNewIntent(Intent intent) {

		api.handleIntent(intent, handler);
	}

	/**
	 * Only SNS_TYPE_WEIXIN (0) returns true; every other value returns false.
	 */
	public static boolean isSnsEnable(int type) {

		switch (type) {
		case SNS_TYPE_WEIXIN:
			return true;
		}

		return false;
	}

	/**
	 * Any type other than 0 or 1 matches no case and does nothing.
	 */
	public static void snsShare(int type) {

		switch (type) {
		case SNS_SHARE_TYPE_WEIXIN_MESSAGE:
			sendMessage();
			break;
		case SNS_SHARE_TYPE_WEIXIN_TM:
			sendTm();
			break;

		}

	}

	public static void sendTm() {

		final WXEntryActivityInterface activityInterface = (WXEntryActivityInterface) myActivity;
		// The screenshot is requested before the UI-thread task is posted, so the polling loop
		// below waits on this capture.
		activityInterface.screenShoot(PICTURE_PATH);

		myActivity.runOnUiThread(new Runnable() {
			public void run() {

				// Polls every 100 ms until the activity reports that the screenshot has finished,
				// so that the file check below sees the finished image.
				while (activityInterface.isInScreenShotting()) {
					try {
						Thread.sleep(100L);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// Checks run in order: app installed, then the supported API level against a fixed
				// threshold, then the image file. The first failure shows a toast, and nothing is
				// sent.
				if (!api.isWXAppInstalled()) {
					Toast.makeText(myActivity, "请先安装微信", Toast.LENGTH_SHORT)
							.show();
				} else if (api.getWXAppSupportAPI() < 0x21020001) {
					Toast.makeText(myActivity, "微信版本太低，请升级后重试",
							Toast.LENGTH_SHORT).show();
				} else {

					File file = new File(PICTURE_PATH);
					if (!file.exists()) {
						String tip = "文件不存在";
						Toast.makeText(myActivity, tip, Toast.LENGTH_SHORT)
								.show();
					} else {

						WXImageObject imageObject = new WXImageObject();
						imageObject.setImagePath(PICTURE_PATH);
						WXMediaMessage mediaMessage = new WXMediaMessage();
						mediaMessage.mediaObject = imageObject;
						SendMessageToWX.Req req = new SendMessageToWX.Req();
						req.transaction = buildTransaction("img");
						req.message = mediaMessage;
						// The timeline scene posts the image to the user's feed rather than to a
						// chat.
						req.scene = SendMessageToWX.Req.WXSceneTimeline;
						api.sendReq(req);

					}
				}
			}
		});
	}

	public static void sendMessage() {

		myActivity.runOnUiThread(new Runnable() {
			public void run() {

				// The checks match sendTm's but use a lower API threshold and have no file check,
				// since this message carries only text.
				if (!api.isWXAppInstalled()) {
					Toast.makeText(myActivity, "请先安装微信", Toast.LENGTH_SHORT)
							.show();
				} else if (api.getWXAppSupportAPI() < 0x21010001) {
					Toast.makeText(myActivity, "微信版本太低，请升级后重试",
							Toast.LENGTH_SHORT).show();
				} else {

					// 初始化一个WXAppExtendObject对象
					WXAppExtendObject appmsg = new WXAppExtendObject();
					appmsg.extInfo = MESSAGE_TEXT;

					// 用WXAppExtendObject对象初始化一个WXMediaMessage对象
					WXMediaMessage msg = new WXMediaMessage();
					msg.title = MESSAGE_TITLE;
					msg.description = MESSAGE_TEXT;
					msg.mediaObject = appmsg;

					// 构造一个Req
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = buildTransaction("appdata"); // transaction字段用于唯一标识一个请求
					req.message = msg;
					// The session scene sends the message into a chat conversation.
					req.scene = SendMessageToWX.Req.WXSceneSession;

					// 调用api接口发送数据到微信
					api.sendReq(req);
				}
			}
		});
	}

	/**
	 * Appends the current milliseconds to type; for example "img" at millis 12345 gives
	 * "img12345", and a null type gives just "12345". Two calls in the same millisecond with the
	 * same type produce equal strings.
	 */
	private static String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

}
