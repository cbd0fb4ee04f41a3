/*
 * A BaseAdapter over GameComment.Data. Each row shows the commenter's avatar and nickname, the
 * update time formatted by GameTimeRender, the comment, and the text of the post it belongs to,
 * prefixed with the label "原帖：". Row views are looked up once per inflated row and kept in a
 * ViewHolder tag. The position doubles as the item id.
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
import com.game.bean.GameComment;
import com.game.utils.GameImageLoader;
import com.game.utils.GameTimeRender;

import java.util.ArrayList;

/**
 * A player's comments, each with the post it was written on. Keeps the caller's list, which grows
 * page by page.
 */
public class GameCommentAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameComment.Data> mRes;
	private Activity mContext;

	public GameCommentAdapter(Activity context, ArrayList<GameComment.Data> comments) {
		mInflater = LayoutInflater.from(context);
		mRes = comments;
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
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_comment_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_comment_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_comment_item_tv_name"));
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_comment_item_tv_time"));
			holder.tv_comment = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_comment_item_tv_comment"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_comment_item_tv_content"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind, because a recycled row still holds the previous
		// comment's values.
		GameComment.Data data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		holder.tv_time.setText(GameTimeRender.formatDate(data.getUpdated()));
		holder.tv_comment.setText(data.getComment());
		// The label is prepended to the post text, so an empty post still shows the label.
		holder.tv_content.setText("原帖：" + data.getContent());
		// The avatar is loaded on every bind, not only when the row is inflated, because the image
		// view may belong to a recycled row.
		GameImageLoader.showHead(holder.icon_head, mContext, data.getAvatar());
		return convertView;
	}

	class ViewHolder {
		ImageView icon_head;
		TextView tv_name;
		TextView tv_time;
		TextView tv_comment;
		TextView tv_content;
	}
}
