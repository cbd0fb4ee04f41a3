/*
 * Holds a page of posts: a result string, a total, a page count and the post entries, read through
 * getters.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePosts {
	private String result;
	private ArrayList<Data> data;
	private int total;
	private int pageCount;

	public String getResult() { return result; }
	public ArrayList<Data> getData() { return data; }
	public int getTotal() { return total; }
	public int getPageCount() { return pageCount; }

	/**
	 * Each entry has tid and uid, author nickname and avatar, content, img and simg urls, an
	 * updated value and like, comment and repost counts; GameFavs lists the same type.
	 */
	public static class Data {
		private String result;
		private String tid;
		private String uid;
		private String nickname;
		private String avatar;
		private String content;
		private String img;
		private String simg;
		private long updated;
		private int likeCount;
		private int commentCount;
		private int repostCount;
		/**
		 * The nested post is another Data of the same type, so one entry can carry a second post
		 * inside it, and that one can in turn carry another.
		 */
		private Data post;

		public String getResult() { return result; }
		public String getTid() { return tid; }
		public String getUid() { return uid; }
		public String getNickname() { return nickname; }
		public String getAvatar() { return avatar; }
		public String getContent() { return content; }
		public String getImg() { return img; }
		public String getSimg() { return simg; }
		public long getUpdated() { return updated; }
		public int getLikeCount() { return likeCount; }
		/**
		 * Only the like and comment counts have setters, so just these two can be changed on an
		 * entry already held; the repost count stays as received.
		 */
		public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
		public int getCommentCount() { return commentCount; }
		public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
		public int getRepostCount() { return repostCount; }
		public Data getPost() { return post; }
	}
}
