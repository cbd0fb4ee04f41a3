package com.game.bean;

import java.util.ArrayList;

/**
 * Holds a result string, a list of Ads and a list of Content entries, read through getters.
 */
public class GameRecommend {
	private String result;
	private ArrayList<Ads> ads;
	private ArrayList<Content> contents;

	public String getResult() { return result; }
	public ArrayList<Ads> getAds() { return ads; }
	public ArrayList<Content> getContents() { return contents; }

	/**
	 * An ad carries only a tid, one img and comment and like counts, with no author or text.
	 */
	public static class Ads {
		private String tid;
		private String img;
		private int commentCount;
		private int likeCount;

		public String getTid() { return tid; }
		public String getImg() { return img; }
		public int getCommentCount() { return commentCount; }
		public int getLikeCount() { return likeCount; }
	}

	/**
	 * GameRecommendAdapter shows Content entries: when img is empty that adapter hides the image
	 * view, and the two counts fill its count line.
	 */
	public static class Content {
		private String tid;
		private String nickname;
		private String avatar;
		private String content;
		private String img;
		private int likeCount;
		private int commentCount;

		public String getTid() { return tid; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getContent() { return content; }
		public String getImg() { return img; }
		public int getLikeCount() { return likeCount; }
		public int getCommentCount() { return commentCount; }
	}
}
