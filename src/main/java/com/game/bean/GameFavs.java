/*
 * Holds a favourites reply: a result string, a total and posts as GamePosts.Data entries.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameFavs {
	private String result;
	private ArrayList<GamePosts.Data> data;
	private int total;

	public String getResult() { return result; }
	public ArrayList<GamePosts.Data> getData() { return data; }
	public int getTotal() { return total; }
}
