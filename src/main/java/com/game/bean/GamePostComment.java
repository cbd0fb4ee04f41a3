/*
 * Holds a result string and the comment entries that GamePostDetailCommentAdapter copies and
 * shows: nickname, avatar, content and an updated value passed to GameTimeRender.formatDate.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePostComment {
	private String result;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }

	public static class Data {
		private String nickname;
		private String avatar;
		private String content;
		private long updated;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getContent() { return content; }
		public long getUpdated() { return updated; }
	}
}
