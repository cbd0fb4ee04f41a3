/*
 * Holds a result string and an integer relation, both read-only.
 */
package com.game.bean;

public class GameFollowResult {
	private String result;
	private int relation;

	public String getResult() { return result; }
	public int getRelation() { return relation; }
}
