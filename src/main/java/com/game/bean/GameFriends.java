/*
 * Holds a result string and two lists of the same entry type, data and recommend; each entry gives
 * an id, a nickname and an avatar.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameFriends {
	private String result;
	private ArrayList<Data> data;
	private ArrayList<Data> recommend;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }
	public ArrayList<Data> getRecommend() { return recommend; }

	public static class Data {
		private String id;
		private String nickname;
		private String avatar;

		public String getId() { return id; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
	}
}
