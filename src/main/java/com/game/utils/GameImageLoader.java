package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.game.base.GameMResource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image url into an ImageView on its own thread and keeps it in GameImageBitmapCache.
 * type 1012 (a player's head) is drawn 130 x 130 with round corners, like its placeholder.
 */
public class GameImageLoader {
	private static final int TYPE_HEAD = 1012;

	private final ImageView mView;
	private final Handler mMainHandler;
	private final int mType;

	public GameImageLoader(ImageView view, Context context, int type) {
		mView = view;
		mMainHandler = new Handler(context.getMainLooper());
		mType = type;
	}

	/** Shows the default head, then url's head from the cache or, when it is not there yet, once loaded. */
	public static void showHead(ImageView icon, Context context, String url) {
		icon.setImageResource(GameMResource.getIdByName(context, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = GameImageBitmapCache.getInstance().getBitmap(url);
			if (bitmap == null) {
				new GameImageLoader(icon, context, TYPE_HEAD).execute(url);
			} else {
				icon.setImageBitmap(bitmap);
			}
		}
	}

	public void execute(final String... urls) {
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = null;
				try {
					InputStream in = new URL(urls[0]).openStream();
					bitmap = BitmapFactory.decodeStream(in);
					in.close();
				} catch (IOException e) {
					System.out.println("GameImageLoader: " + e);
				}
				if (bitmap == null)
					return;
				if (mType == TYPE_HEAD)
					bitmap = GameImageUtil.getRoundCornerBitmap(GameImageUtil.zoomBitmap(bitmap, 130, 130), 20);
				GameImageBitmapCache.getInstance().putBitmap(urls[0], bitmap);
				final Bitmap loaded = bitmap;
				mMainHandler.post(new Runnable() {
					public void run() {
						mView.setImageBitmap(loaded);
					}
				});
			}
		}).start();
	}
}
