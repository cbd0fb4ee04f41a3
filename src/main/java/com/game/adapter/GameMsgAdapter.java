/*
 * A BaseAdapter over GameMsgs.Data conversations. getView inflates the row layout once per new
 * row, caches its five views in a ViewHolder tag, and fills each row with the other player's
 * nickname and avatar, the last message, the update time formatted by GameTimeRender, and the
 * unread count. The position doubles as the item id.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameMsgs;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * My conversations: the other player, the last message, its time and the unread count. The list
 * is kept by reference, so pages added to it show after notifyDataSetChanged.
 */
public class GameMsgAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameMsgs.Data> mRes;
	private Activity mContext;

	public GameMsgAdapter(Activity context, ArrayList<GameMsgs.Data> res) {
		mInflater = LayoutInflater.from(context);
		mRes = res;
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
		// Views are looked up only when a row is inflated; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_msg_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_item_tv_name"));
			holder.tv_msg = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_item_tv_msg"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_item_tv_time"));
			holder.tv_count = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_item_tv_count"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgs.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		holder.tv_msg.setText(data.getMsg());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		// The count is turned into a String, because TextView.setText(int) would read the number
		// as a string resource id.
		holder.tv_count.setText(data.getCount() + "");
		// For example, a count of 3 shows "3", while 0 hides the badge with GONE, so it takes no
		// space.
		holder.tv_count.setVisibility(data.getCount() > 0 ? View.VISIBLE : View.GONE);
		// The avatar is loaded on every bind, because the image view may belong to a recycled row.
		GameImageLoader.showHead(holder.icon_head, mContext, data.getAvatar());
		return convertView;
	}

	class ViewHolder {
		ImageView icon_head;
		TextView tv_name;
		TextView tv_msg;
		TextView tv_time;
		TextView tv_count;
	}
}
