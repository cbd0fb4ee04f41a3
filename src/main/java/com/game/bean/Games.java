/*
 * Holds a result string and a list of games, each with a name, an icon and a download string.
 */
package com.game.bean;

import java.util.ArrayList;

public class Games {
	private String result;
	private ArrayList<Game> games;

	public String getResult() { return result; }
	public ArrayList<Game> getGames() { return games; }

	public static class Game {
		private String name;
		private String icon;
		private String download;

		public String getName() { return name; }
		public String getIcon() { return icon; }
		public String getDownload() { return download; }
	}
}
