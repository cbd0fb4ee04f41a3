/*
 * Holds a result string and like entries shown by GamePostDetailLikeAdapter: nickname, avatar and
 * updated value, with no text field, matching the text view that adapter hides.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePostLike {
	private String result;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }

	public static class Data {
		private String nickname;
		private String avatar;
		private long updated;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public long getUpdated() { return updated; }
	}
}
