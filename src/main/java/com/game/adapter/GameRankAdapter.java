/*
 * Fills leaderboard rows with a rank number, a nickname, a score line and an avatar. getView
 * reuses rows through a ViewHolder kept in the tag. The mType value passed to the constructor
 * decides whether the score line shows the integral or the wave count. handlerImage resets the row
 * to the default head, then uses the shared bitmap cache or starts a GameImageLoader for the
 * avatar URL.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameRank;
import com.game.utils.GameConfigs;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

public class GameRankAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameRank.RankData> mRes;
	private GameImageBitmapCache ibc;
	private Bitmap mBitmap;
	private Context mContext;
	/**
	 * Decides the score column: 0 shows GameConfigs.rankName followed by the integral, and any
	 * other value shows a fixed label followed by the wave count.
	 */
	private int mType;

	public GameRankAdapter(Context context, ArrayList<GameRank.RankData> res,
			int type) {
		mRes = res;
		mInflater = LayoutInflater.from(context);
		ibc = GameImageBitmapCache.getInstance();
		mContext = context;
		mType = type;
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
		// A fresh row is inflated and its four views are found once, then cached in the tag for
		// later reuse.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(
					GameMResource.getIdByName(mContext, "layout",
							"game_layout_rank_list_item"), null);
			holder.tv_name = (TextView) convertView.findViewById(GameMResource
					.getIdByName(mContext, "id", "game_rank_item_tv_name"));
			holder.icon_head = (ImageView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id",
							"game_rank_item_icon_head"));
			holder.tv_num = (TextView) convertView.findViewById(GameMResource
					.getIdByName(mContext, "id", "game_rank_item_tv_num"));
			holder.tv_integral = (TextView) convertView
					.findViewById(GameMResource.getIdByName(mContext, "id",
							"game_rank_item_tv_integral"));
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();
		}
		GameRank.RankData data = mRes.get(position);
		// The rank is the 1-based position, so position 0 reads "1". Concatenating with "" makes
		// it a String, because setText with a bare int would treat the number as a string resource
		// id.
		holder.tv_num.setText("" + (position + 1));
		holder.tv_name.setText(data.getNickname());
		if (mType == 0) {
			holder.tv_integral.setText(GameConfigs.rankName + data.getIntegral());
		} else {
			holder.tv_integral.setText("生存波数" + data.getWave());
		}
		handlerImage(holder.icon_head, data);
		return convertView;
	}

	class ViewHolder {
		TextView tv_num;
		TextView tv_name;
		TextView tv_integral;
		ImageView icon_head;
	}

	private void handlerImage(ImageView icon, GameRank.RankData data) {

		// Resetting to the default drawable first keeps a recycled row from showing the previous
		// player's avatar until the new one arrives.
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable",
				"game_default_head"));
		String url = data.getAvatar();
		if (!TextUtils.isEmpty(url)) {
			// A cache hit is shown directly. A miss hands this ImageView to an asynchronous
			// loader.
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null) {
				new GameImageLoader(icon, mContext, 1012).execute(url);
			} else {
				icon.setImageBitmap(mBitmap);
			}
		}
	}

}
