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
import com.game.bean.GameFriends;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * Rows of the full friend list: avatar and nickname. The list is kept by reference, so pages added
 * to it show after notifyDataSetChanged.
 */
public class GameFriendListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameFriends.Data> mRes;
	private GameImageBitmapCache ibc;
	private Activity mContext;

	public GameFriendListAdapter(Activity context, ArrayList<GameFriends.Data> res) {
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
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_friend_list_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_friend_list_item_tv_name"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameFriends.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		handlerHead(holder.icon_head, data.getAvatar());
		return convertView;
	}

	class ViewHolder {
		ImageView icon_head;
		TextView tv_name;
	}

	private void handlerHead(ImageView icon, String url) {
		icon.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_default_head"));
		if (!TextUtils.isEmpty(url)) {
			Bitmap bitmap = ibc.getBitmap(url);
			if (bitmap == null) {
				new GameImageLoader(icon, mContext, 1012).execute(url);
			} else {
				icon.setImageBitmap(bitmap);
			}
		}
	}
}
