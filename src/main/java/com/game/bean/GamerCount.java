/*
 * Holds a result string and one integer userCount, read-only.
 */
package com.game.bean;

public class GamerCount {
	private String result;
	private int userCount;

	public String getResult() { return result; }
	public int getUserCount() { return userCount; }
}
