package com.game.bean;

/**
 * One private message. id and sender name the other party of the dialogue (uid, nickname);
 * type is 0 for a message I sent, 1 for one I received; time is in milliseconds.
 */
public class GameMsgData {
	private String id;
	private String sender;
	private int type;
	private String msg;
	private long time;
	private boolean fail;

	public GameMsgData() {
	}

	public GameMsgData(String id, String sender, int type, String msg, long time, boolean fail) {
		this.id = id;
		this.sender = sender;
		this.type = type;
		this.msg = msg;
		this.time = time;
		this.fail = fail;
	}

	public String getId() { return id; }
	public String getSender() { return sender; }
	public int getType() { return type; }
	public String getMsg() { return msg; }
	public long getTime() { return time; }
	public boolean isFail() { return fail; }
	public void setFail(boolean fail) { this.fail = fail; }
}
