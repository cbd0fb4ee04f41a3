/*
 * Holds a result string, a total and photo entries; each entry has an img url and an optional simg
 * url, which GamePhotoAdapter prefers for thumbnails.
 */
package com.game.bean;

import java.util.ArrayList;

public class GamePhotoResult {
	private String result;
	private int total;
	private ArrayList<Data> data;

	public String getResult() { return result; }
	public int getTotal() { return total; }
	public ArrayList<Data> getData() { return data; }

	public static class Data {
		private String img;
		private String simg;

		public String getImg() { return img; }
		public String getSimg() { return simg; }
	}
}
