/*
 * Holds a result string, a total and a list of comment entries, read only through getters.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameComment {
	private String result;
	private ArrayList<Data> data;
	private int total;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }
	public int getTotal() { return total; }

	/**
	 * Each entry has a nickname, an avatar, two text fields, comment and content, and an updated
	 * value as a long.
	 */
	public static class Data {
		private String nickname;
		private String avatar;
		private String comment;
		private String content;
		private long updated;

		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getComment() { return comment; }
		public String getContent() { return content; }
		public long getUpdated() { return updated; }
	}
}
