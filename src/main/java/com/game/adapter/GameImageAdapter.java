/*
 * A BaseAdapter whose cell is a plain ImageView per banner ad, so no inflation or holder is
 * needed. On each bind the view is reset to the default drawable, then shows the cached bitmap or
 * starts an asynchronous load with code 1010. A click listener then passes the ad's tid to the
 * onOpenPostDetailListener, if one is set.
 */
package com.game.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.game.base.GameMResource;
import com.game.bean.GameRecommend;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.view.onOpenPostDetailListener;

import java.util.ArrayList;

/**
 * The banner images of the recommend tab; a tap opens the ad's post. The list is kept by
 * reference: it is still empty when the adapter is made.
 */
public class GameImageAdapter extends BaseAdapter {
	private ArrayList<GameRecommend.Ads> mRes;
	private GameImageBitmapCache ibc;
	private Activity mContext;
	private onOpenPostDetailListener mListener;

	public GameImageAdapter(Activity context, ArrayList<GameRecommend.Ads> res) {
		mRes = res;
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
	}

	public void setOnOpenPostDetailListener(onOpenPostDetailListener lis) {
		mListener = lis;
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
		// A recycled ImageView is reused as it is; only a new one needs its CENTER_CROP scale type
		// set.
		ImageView img = (ImageView) convertView;
		if (img == null) {
			img = new ImageView(mContext);
			img.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		final GameRecommend.Ads ad = mRes.get(position);
		// Reset first, so a recycled view does not keep showing another ad's banner while this one
		// loads.
		img.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));
		String url = ad.getImg();
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = ibc.getBitmap(url);
			if (bitmap == null) {
				new GameImageLoader(img, mContext, 1010).execute(url);
			} else {
				img.setImageBitmap(bitmap);
			}
		}
		// The listener is replaced on every bind, so a tap reports the ad now at this position
		// rather than the one the view showed before.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener is read at tap time, so one set after the cells exist still works;
				// with none, taps do nothing.
				if (mListener != null) {
					mListener.onOpenPost(ad.getTid());
				}
			}
		});
		return img;
	}
}
