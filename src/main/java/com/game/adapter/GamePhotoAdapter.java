/*
 * Binds each photo entry straight to the row's ImageView, so no holder is kept and the inflated
 * layout's root must be an ImageView for the cast below to work. The list is held by reference,
 * not copied. Each bind first resets the image, then picks a url and takes the bitmap from the
 * shared cache or starts a loader for it.
 */
package com.game.adapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.game.GameImagePage;
import com.game.base.GameMResource;
import com.game.bean.GamePhotoResult;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * Thumbnails of a player's photos; a tap shows the photo full size.
 */
public class GamePhotoAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GamePhotoResult.Data> mRes;
	private GameImageBitmapCache ibc;
	private Activity mContext;

	public GamePhotoAdapter(Activity context, ArrayList<GamePhotoResult.Data> res) {
		mInflater = LayoutInflater.from(context);
		mRes = res;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_photo_item"), null);
		}
		final GamePhotoResult.Data data = mRes.get(position);
		ImageView img = (ImageView) convertView;
		// Resetting first means a recycled row never keeps the previous photo while the new one is
		// loading.
		img.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));
		// Example: simg empty and img set gives img as the thumbnail; both empty leaves the
		// default drawable and starts nothing.
		String url = TextUtils.isEmpty(data.getSimg()) ? data.getImg() : data.getSimg();
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = ibc.getBitmap(url);
			if (bitmap == null) {
				new GameImageLoader(img, mContext, 1010).execute(url);
			} else {
				img.setImageBitmap(bitmap);
			}
		}
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The full view always uses img, never simg, so a row showing only a thumbnail
				// does nothing when tapped.
				if (!TextUtils.isEmpty(data.getImg())) {
					Intent intent = new Intent(mContext, GameImagePage.class);
					intent.putExtra("img", data.getImg());
					mContext.startActivity(intent);
				}
			}
		});
		return convertView;
	}
}
