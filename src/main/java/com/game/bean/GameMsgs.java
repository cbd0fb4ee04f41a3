/*
 * Holds a result string, a total and a list of dialogue entries read through getters.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameMsgs {
	private String result;
	private ArrayList<Data> data;
	private int total;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }
	public int getTotal() { return total; }

	/**
	 * Each entry has an id, nickname, avatar, a msg text, an updated value and its own count,
	 * unlike GameMsgData, which stores one message.
	 */
	public static class Data {
		private String id;
		private String nickname;
		private String avatar;
		private String msg;
		private long updated;
		private int count;

		public String getId() { return id; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getMsg() { return msg; }
		public long getUpdated() { return updated; }
		public int getCount() { return count; }
	}
}
