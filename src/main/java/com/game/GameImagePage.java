/*
 * Displays one image at full size. The default drawable is shown first. A URL in the "img" extra
 * is then shown from the bitmap cache, or, on a miss, GameImageLoader fetches it into the view
 * asynchronously. A missing or empty URL leaves the default in place. A tap anywhere on the image
 * finishes the activity.
 */
package com.game;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

/**
 * Shows a post's image (extra "img") full size; a tap closes it.
 */
public class GameImagePage extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(GameMResource.getIdByName(this, "layout", "game_layout_image_page"));
		ImageView img = (ImageView) findViewById(GameMResource.getIdByName(this, "id", "game_image_page_img"));
		// Shown first so the view is not empty while the image loads, or when no URL is given.
		img.setImageResource(GameMResource.getIdByName(this, "drawable", "game_led_default"));
		String url = getIntent().getStringExtra("img");
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = GameImageBitmapCache.getInstance().getBitmap(url);
			if (bitmap == null) {
				new GameImageLoader(img, this, 1011).execute(url);
			} else {
				img.setImageBitmap(bitmap);
			}
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
