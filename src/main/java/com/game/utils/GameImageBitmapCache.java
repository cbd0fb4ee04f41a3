package com.game.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The images loaded so far, by url (the most recently used, up to 8 MB); safe from any thread.
 */
public class GameImageBitmapCache {
	private static final GameImageBitmapCache INSTANCE = new GameImageBitmapCache();

	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};

	public static GameImageBitmapCache getInstance() {
		return INSTANCE;
	}

	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
