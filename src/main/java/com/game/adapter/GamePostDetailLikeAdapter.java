/*
 * Lists the players who liked a post, reusing the comment row layout and its view ids but hiding
 * the text view. Rows are recycled through a ViewHolder in the tag, and each bind sets nickname,
 * formatted time and avatar.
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
import com.game.bean.GamePostLike;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * The players who liked a post. The list is copied, as in GamePostDetailCommentAdapter.
 */
public class GamePostDetailLikeAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GamePostLike.Data> mRes;
	private Activity mContext;

	public GamePostDetailLikeAdapter(Activity context, ArrayList<GamePostLike.Data> res) {
		mInflater = LayoutInflater.from(context);
		// Copied so that clearing the caller's list cannot change getCount under a live list view;
		// a null list throws here.
		mRes = new ArrayList<GamePostLike.Data>(res);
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
			// The same layout as the comment rows, so both adapters share one set of view ids.
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_post_detail_comment_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_time"));
			// Hidden with GONE so it takes no space. It is done only at inflation, and it stays
			// hidden because every recycled row passed through this branch; it is not kept in the
			// holder since nothing ever writes to it.
			convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_content")).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GamePostLike.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		GameImageLoader.showHead(holder.icon_head, mContext, data.getAvatar());
		return convertView;
	}

	/**
	 * Holds only the three views that get filled; the hidden text view is left out.
	 */
	class ViewHolder {
		ImageView icon_head;
		TextView tv_name;
		TextView tv_time;
	}
}
