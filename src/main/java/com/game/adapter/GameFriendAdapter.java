/*
 * Shows a list of friends, one row each with a nickname and an avatar. getView reuses recycled
 * rows through a ViewHolder kept in the row's tag. For each row, handlerImage first paints a
 * default head, then either a bitmap already held in the shared GameImageBitmapCache or an image
 * fetched by a GameImageLoader started for the avatar URL. Layouts and view ids are resolved by
 * name through GameMResource at run time.
 */
package com.game.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameFriends;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;
import com.game.utils.GameImageUtil;

import java.util.ArrayList;

public class GameFriendAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private ArrayList<GameFriends.Data> mRes;
	private GameImageBitmapCache ibc;
	/**
	 * Holds only the latest cache lookup from handlerImage and is shared by every row, so it is
	 * not tied to any one friend.
	 */
	private Bitmap mBitmap;
	private Context mContext;
	public GameFriendAdapter(Context context,ArrayList<GameFriends.Data> res)
	{
		mInflater = LayoutInflater.from(context);
		mRes=res;
		ibc = GameImageBitmapCache.getInstance();
		mContext=context;
	} 
	
	@Override
	public int getCount() {
		return mRes.size();
	}

	@Override
	public GameFriends.Data getItem(int position) {
		return mRes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// With no recycled row, the layout is inflated and its two child views are found once and
		// stored in the tag, so later reuse of that row skips findViewById.
		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext,"layout","game_layout_user_choose_item"), null);
			holder.image = ((ImageView) convertView.findViewById(GameMResource.getIdByName(mContext,"id","game_adapter_iv_head")));
			holder.text = ((TextView) convertView.findViewById(GameMResource.getIdByName(mContext,"id","game_adapter_tv_name")));
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		GameFriends.Data data = mRes.get(position);
		holder.text.setText(data.getNickname());
		handlerImage(holder.image, data);
		return convertView;
	}

	class ViewHolder
	{
		ImageView image;
		TextView text;
	}
	private void handlerImage(ImageView icon,GameFriends.Data data)
	{
		// The default head is set before any lookup, so a recycled row never keeps the previous
		// friend's avatar while a new one loads. It also stays in place when the URL is null or
		// empty.
		icon.setImageBitmap(GameImageUtil.getRoundCornerBitmap(GameImageUtil.zoomBitmap(BitmapFactory.decodeResource(mContext.getResources(),
                GameMResource.getIdByName(mContext,"drawable","game_default_head")), 130f, 130f),20f));
		String url = data.getAvatar();
		System.out.println("url:"+url);
		if (!TextUtils.isEmpty(url))
		{
			// On a cache hit the bitmap is shown at once. On a miss, the loader is given this
			// ImageView to fill when it finishes.
			mBitmap = ibc.getBitmap(url);
			if (mBitmap == null)
			{
				new GameImageLoader(icon,mContext, 1012).execute(url);
			} else
			{
				icon.setImageBitmap(mBitmap);
			}
		}
	}

}
