/*
 * A BaseAdapter over a list of Games.Game. getView inflates the item layout by resource name
 * through GameMResource, keeps the icon and name views in a ViewHolder stored as the view's tag,
 * and fills them for the position. Icons go through handlerImage. The list is held by reference,
 * so changes to it appear after notifyDataSetChanged.
 */
package com.game.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.Games;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * Cells of a games grid: icon and name.
 */
public class GameAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<Games.Game> mRes;
	private GameImageBitmapCache ibc;
	private Activity mContext;

	public GameAdapter(Activity context, ArrayList<Games.Game> res) {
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
		ViewHolder holder = null;
		// findViewById runs only for newly inflated cells; a recycled cell takes its views from
		// the holder in its tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_game_item"), null);
			holder.icon = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_game_item_icon"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_game_item_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Games.Game data = mRes.get(position);
		holder.tv_name.setText(data.getName());
		handlerImage(holder.icon, data.getIcon());
		return convertView;
	}

	class ViewHolder {
		ImageView icon;
		TextView tv_name;
	}

	private void handlerImage(ImageView icon, String url) {
		// The default goes in first, because a recycled cell still shows the previous item's icon
		// until the new one arrives.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_icon_default"));
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = ibc.getBitmap(url);
			if (bitmap == null) {
				// A cache miss starts an asynchronous load and returns at once; the cell keeps the
				// default until the load finishes.
				new GameImageLoader(icon, mContext, 1011).execute(url);
			} else {
				icon.setImageBitmap(bitmap);
			}
		}
	}
}
