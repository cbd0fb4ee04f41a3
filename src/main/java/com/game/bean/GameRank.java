/*
 * Holds a ranking reply: a result string, one RankInfo and a list of RankData rows, all read-only.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameRank {
	private String result;
	private RankInfo info;
	private ArrayList<RankData> data;

	public String getResult() { return result; }
	public RankInfo getInfo() { return info; }
	public ArrayList<RankData> getData() { return data; }

	/**
	 * RankInfo carries a name, icon, avatar, rank, count, integral and wave.
	 */
	public static class RankInfo {
		private String name;
		private String icon;
		private String avatar;
		private int rank;
		private int count;
		private int integral;
		private int wave;

		public String getName() { return name; }
		public String getIcon() { return icon; }
		public String getAvatar() { return avatar; }
		public int getRank() { return rank; }
		public int getCount() { return count; }
		public int getIntegral() { return integral; }
		public int getWave() { return wave; }
	}

	/**
	 * Rows have a uid, nickname, avatar, integral and wave, but no rank field, unlike RankInfo, so
	 * no row stores its own place.
	 */
	public static class RankData {
		private String uid;
		private String nickname;
		private String avatar;
		private int integral;
		private int wave;

		public String getUid() { return uid; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public int getIntegral() { return integral; }
		public int getWave() { return wave; }
	}
}
