/*
 * Holds a user profile reply: result, sid, uid, nickname, avatar, four counts and a relation
 * value.
 */
package com.game.bean;

public class GameUser {
	private String result;
	private String sid;
	private String uid;
	private String nickname;
	private String avatar;
	private int photoCount;
	private int favoriteCount;
	private int commentCount;
	private int likeCount;
	/**
	 * An int as in GameFollowResult; its values are not defined in this class.
	 */
	private int relation;

	public String getResult() { return result; }
	public String getSid() { return sid; }
	public String getUid() { return uid; }
	/**
	 * uid, nickname, avatar and the four counts have setters, so a held profile can be changed in
	 * place; result, sid and relation keep the values received.
	 */
	public void setUid(String uid) { this.uid = uid; }
	public String getNickname() { return nickname; }
	public void setNickname(String nickname) { this.nickname = nickname; }
	public String getAvatar() { return avatar; }
	public void setAvatar(String avatar) { this.avatar = avatar; }
	public int getPhotoCount() { return photoCount; }
	public void setPhotoCount(int photoCount) { this.photoCount = photoCount; }
	public int getFavoriteCount() { return favoriteCount; }
	public void setFavoriteCount(int favoriteCount) { this.favoriteCount = favoriteCount; }
	public int getCommentCount() { return commentCount; }
	public void setCommentCount(int commentCount) { this.commentCount = commentCount; }
	public int getLikeCount() { return likeCount; }
	public void setLikeCount(int likeCount) { this.likeCount = likeCount; }
	public int getRelation() { return relation; }
}
