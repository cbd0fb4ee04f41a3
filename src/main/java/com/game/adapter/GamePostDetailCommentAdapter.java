/*
 * Shows one row per comment with avatar, nickname, formatted time and text. Child views are found
 * once per inflated row and kept in a ViewHolder in the view's tag, so each later bind only sets
 * values.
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
import com.game.bean.GamePostComment;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * Comments or forwards of a post. The list is copied: the caller clears its lists when the tab
 * changes and makes a new adapter for each page.
 */
public class GamePostDetailCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GamePostComment.Data> mRes;
	private Activity mContext;

	public GamePostDetailCommentAdapter(Activity context, ArrayList<GamePostComment.Data> res) {
		mInflater = LayoutInflater.from(context);
		// Copying keeps getCount in step with the rows the list view already knows, even if the
		// source list is cleared; a null list throws NullPointerException here.
		mRes = new ArrayList<GamePostComment.Data>(res);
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
		// Only a fresh inflation looks the child views up; a recycled row must have come from this
		// method, or its tag holds no ViewHolder.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_post_detail_comment_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_time"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_post_detail_item_tv_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GamePostComment.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		// The raw updated value is handed as is to GameTimeRender.formatDate.
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		holder.tv_content.setText(data.getContent());
		// The avatar is set again on every bind, so a recycled row does not keep the previous
		// player's head.
		GameImageLoader.showHead(holder.icon_head, mContext, data.getAvatar());
		return convertView;
	}

	/**
	 * Caches the four child views of one row so findViewById runs only when a row is inflated.
	 */
	class ViewHolder {
		ImageView icon_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
	}
}
