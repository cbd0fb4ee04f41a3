package com.game.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.widget.ImageView;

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
