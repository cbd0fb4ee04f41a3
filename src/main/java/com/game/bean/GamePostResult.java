/*
 * Holds only a result string, with nothing else in the reply.
 */
package com.game.bean;

public class GamePostResult {
	private String result;

	public String getResult() { return result; }
}
