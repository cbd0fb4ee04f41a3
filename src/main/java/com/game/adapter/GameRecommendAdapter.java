/*
 * Shows recommended posts one per row: avatar, nickname, text, an optional image and a line with
 * the like and comment counts. Rows are recycled through a ViewHolder in the tag, and the list is
 * held by reference rather than copied. The post image comes from the shared bitmap cache when it
 * is there, otherwise a loader is started; the avatar goes through GameImageLoader.showHead.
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
import com.game.bean.GameRecommend;
import com.game.utils.GameImageBitmapCache;
import com.game.utils.GameImageLoader;

import java.util.ArrayList;

/**
 * Recommended posts: author, text, image and counts.
 */
public class GameRecommendAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameRecommend.Content> mRes;
	private GameImageBitmapCache ibc;
	private Activity mContext;

	public GameRecommendAdapter(Activity context, ArrayList<GameRecommend.Content> res) {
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
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_recommend_item"), null);
			holder.icon_head = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_item_icon_head"));
			holder.tv_name = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_item_tv_name"));
			holder.tv_content = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_item_tv_content"));
			holder.img = (ImageView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_item_img"));
			holder.tv_count = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_recommend_item_tv_count"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameRecommend.Content data = mRes.get(position);
		holder.tv_name.setText(data.getNickname());
		holder.tv_content.setText(data.getContent());
		// Example: likeCount 3 and commentCount 12 give 赞(3)  评论(12), with two spaces between the
		// parts.
		holder.tv_count.setText("赞(" + data.getLikeCount() + ")  评论(" + data.getCommentCount() + ")");
		String img = data.getImg();
		// Visibility is set in both branches because a recycled row may have been shown or hidden
		// for another post.
		if (!TextUtils.isEmpty(img)) {
			holder.img.setVisibility(View.VISIBLE);
			// The default goes in first so a recycled row does not show the previous post's
			// picture until the new one arrives.
			holder.img.setImageResource(GameMResource.getIdByName(mContext, "drawable", "game_led_default"));
			// The cache is looked up by the image url itself; on a miss the loader is given the
			// view to fill.
			Bitmap bitmap = ibc.getBitmap(img);
			if (bitmap == null) {
				new GameImageLoader(holder.img, mContext, 1010).execute(img);
			} else {
				holder.img.setImageBitmap(bitmap);
			}
		} else {
			holder.img.setVisibility(View.GONE);
		}
		GameImageLoader.showHead(holder.icon_head, mContext, data.getAvatar());
		return convertView;
	}

	/**
	 * Caches the five child views of one row so they are found only once per inflation.
	 */
	class ViewHolder {
		ImageView icon_head;
		ImageView img;
		TextView tv_name;
		TextView tv_content;
		TextView tv_count;
	}
}
