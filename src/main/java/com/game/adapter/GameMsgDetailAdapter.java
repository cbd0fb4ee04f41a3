/*
 * A BaseAdapter over the GameMsgData of one dialogue. Every row carries both a left layout for the
 * other player and a right layout for my messages, and getView shows one and hides the other by
 * the message type. My messages show their text and, only when sending failed, a retry that passes
 * the row's position to the onRetrySendMsgListener. The other player's messages show the sender
 * and the text. The GameDetailMsgs argument is not kept.
 */
package com.game.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.game.base.GameMResource;
import com.game.bean.GameDetailMsgs;
import com.game.bean.GameMsgData;
import com.game.utils.GameTimeRender;
import com.game.view.onRetrySendMsgListener;

import java.util.ArrayList;

/**
 * A dialogue: the other player's messages on the left, mine on the right; a message whose sending
 * failed shows a retry that reports its position. The list is kept by reference, so sent messages
 * added to it show after notifyDataSetChanged.
 */
public class GameMsgDetailAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private ArrayList<GameMsgData> mRes;
	private Activity mContext;
	private onRetrySendMsgListener mListener;

	/**
	 * Only the message list and the activity are stored; the list is shared with the caller.
	 */
	public GameMsgDetailAdapter(Activity context, ArrayList<GameMsgData> msgs, GameDetailMsgs detail) {
		mInflater = LayoutInflater.from(context);
		mRes = msgs;
		mContext = context;
	}

	public void setOnRetrySendMsgListener(onRetrySendMsgListener lis) {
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

	/**
	 * The position is final because the retry listener below captures it.
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up only when a row is inflated; recycled rows reuse the holder stored
		// in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(GameMResource.getIdByName(mContext, "layout", "game_layout_msg_detail_item"), null);
			holder.tv_time = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_tv_time"));
			holder.layout_other = convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_layout_other"));
			holder.tv_sender = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_tv_sender"));
			holder.tv_other_msg = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_tv_other_msg"));
			holder.layout_mine = convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_layout_mine"));
			holder.tv_my_msg = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_tv_my_msg"));
			holder.tv_retry = (TextView) convertView.findViewById(GameMResource.getIdByName(mContext, "id", "game_msg_detail_item_tv_retry"));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		GameMsgData data = mRes.get(position);
		// Each row shows its own time, whichever side the message is on.
		holder.tv_time.setText(GameTimeRender.formatDate(data.getTime()));
		// type 0 is a message I sent
		boolean mine = data.getType() == 0;
		// Both visibilities are set on every bind, because a recycled row may come from the other
		// side of the dialogue.
		holder.layout_mine.setVisibility(mine ? View.VISIBLE : View.GONE);
		holder.layout_other.setVisibility(mine ? View.GONE : View.VISIBLE);
		if (mine) {
			holder.tv_my_msg.setText(data.getMsg());
			// When isFail is false the retry is hidden again, even if the recycled row showed it
			// before.
			holder.tv_retry.setVisibility(data.isFail() ? View.VISIBLE : View.GONE);
			// The listener is replaced on every bind so the captured position matches the current
			// row; with no listener set, a tap does nothing.
			holder.tv_retry.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRetry(position);
					}
				}
			});
		} else {
			// Only the other player's fields are written here; the mine layout stays hidden for
			// this row.
			holder.tv_sender.setText(data.getSender());
			holder.tv_other_msg.setText(data.getMsg());
		}
		return convertView;
	}

	class ViewHolder {
		TextView tv_time;
		View layout_other;
		TextView tv_sender;
		TextView tv_other_msg;
		View layout_mine;
		TextView tv_my_msg;
		TextView tv_retry;
	}
}
