/*
 * Holds a result string, a page count and a list of GameMsgData private messages, all read through
 * getters.
 */
package com.game.bean;

import java.util.ArrayList;

public class GameDetailMsgs {
	private String result;
	private ArrayList<GameMsgData> data;
	private int pageCount;

	public String getResult() { return result; }
	public ArrayList<GameMsgData> getData() { return data; }
	public int getPageCount() { return pageCount; }
}
