/*
 * Background service that polls a server URL at a fixed interval and posts one randomly chosen
 * line of the reply as a status-bar notification. onCreate reads the URL and interval from string
 * resources. It then schedules a Timer whose task calls getNotification on the timer thread.
 * getNotification downloads the reply, splits each line into the titles and contents vectors, and
 * hands one pair to notification. onDestroy cancels the timer, so no fetch runs after the service
 * stops.
 */
package com.calvotor.mobile.notification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class NotificationService extends Service {
	private Timer timer;
	private Random rnd;
	private long interval;
	private String url;
	private Vector<String> titles;
	private Vector<String> contents;
	
	// サービス起動用のstatic関数
	// 引数にてNotificationServiceを持っているActivityを指定することで処理が完了
	public static void startService(Activity activity){
		// Starting the service is the only way in, because onBind returns null.
		activity.startService(new Intent(activity, NotificationService.class));
	}
	
	// 通知の表示
	// 引数は通知のID, タイトル, 説明文
	private void notification(int id, String title, String info){
		// 通知マネージャを取得
		NotificationManager manager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		// インスタンス化:アイコンと説明テキストを指定
		Notification n = new Notification(getResources().getIdentifier("icon", "drawable", getApplication().getPackageName()), info, System.currentTimeMillis());

		// 通知時の挙動を設定：音、バイブレーション、LED 全部点灯
		// See Notification.DEFAULT_SOUND / DEFAULT_VIBRATE / DEFAULT_LIGHTS
		n.defaults = Notification.DEFAULT_ALL;
		
		// タップ時のInentを定義：設定のActivityに起動させる
		Intent intent = new Intent();
		// The activity opened on tap is named by the notification_entry_class_name string
		// resource, so changing the target needs only a resource edit.
		intent.setClassName(getApplication().getPackageName(), getString(getResources().getIdentifier("notification_entry_class_name", "string", getApplication().getPackageName())));
		// FLAG_CANCEL_CURRENT with request code 0 replaces any earlier pending intent, so every
		// notification from this service opens the same entry activity.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		// setLatestEventInfo is gone from the SDK: title, text and tap intent are set as it set them
		n.extras.putCharSequence(Notification.EXTRA_TITLE, title);
		n.extras.putCharSequence(Notification.EXTRA_TEXT, info);
		n.contentIntent = pendingIntent;

		// 情報を通知バーに表示
		manager.notify(id, n);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		// タイマーの登録
		timer = new Timer();
		rnd = new Random(System.currentTimeMillis());
		titles = new Vector<String>();
		contents = new Vector<String>();
		
		url = getString(getResources().getIdentifier("notification_url", "string", getApplication().getPackageName()));
		// The interval is in milliseconds, as Timer expects; a non-numeric resource throws
		// NumberFormatException here, so onCreate throws.
		interval = Long.parseLong(getString(getResources().getIdentifier("notification_interval", "string", getApplication().getPackageName())));
		
		// 一定時間間隔でプッシュ通知をサーバーから取得
		timer.scheduleAtFixedRate(new TimerTask () {
			@Override
			public void run() {
				// Runs on the Timer's own thread, which keeps the network call in getNotification
				// off the main thread; the first run comes one interval after creation.
				getNotification();
			}
		}, interval, interval);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// タイマー停止
		timer.cancel();
	}
	
	private void getNotification(){
		boolean isErr = false;
		HttpURLConnection conn = null;
		try {
			// URLにAccess
			conn = (HttpURLConnection)new URL(url).openConnection();
			conn.connect();
			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK){
				// OKが帰ってきたら読み込んで改行区切りテキストを格納
				BufferedReader bufferReader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
				// The lists are cleared only on HTTP 200. On any other status, or on an
				// IOException, they keep old data, but isErr stops that data from being shown.
				titles.clear();
				contents.clear();
				
				String str;
				while((str = bufferReader.readLine()) != null){
					// タイトル|説明文の形で格納
					int pipeIndex = str.indexOf("|");
					// pipeIndex > 0 skips lines with no pipe and lines that start with one. For
					// example, "Sale|Half price" gives title "Sale" and text "Half price", while
					// "|x" is dropped; text after the first pipe may itself contain pipes.
					if(pipeIndex > 0){
						titles.add(str.substring(0, pipeIndex));
						contents.add(str.substring(pipeIndex + 1));
					}
				}
				bufferReader.close();
			}else{
				isErr = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
			isErr = true;
		} finally {
			if (conn != null) conn.disconnect();
		}
		// An OK reply with no usable lines also counts as an error, which keeps nextInt from
		// receiving zero.
		if(titles.size() <= 0) isErr = true;
		
		if(!isErr){
			// すべてOKならランダムに1件選んで通知
			int n = rnd.nextInt(titles.size());
			// The random index doubles as the notification id, so picking the same line again
			// replaces its earlier notification instead of adding one.
			notification(n, titles.elementAt(n), contents.elementAt(n));
		}
	}

}
