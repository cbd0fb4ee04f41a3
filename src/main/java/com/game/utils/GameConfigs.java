package com.game.utils;

/**
 * Values shared by the community pages: device data, game and channel id, screen metrics.
 */
public class GameConfigs {
	public static String imei;
	public static String device;
	public static String sysVersion;
	public static String mac;
	public static String gameId;
	public static String channelId;
	public static String rankName = "积分：";
	public static boolean close = false;
	public static int screenWidth;
	public static int screenHeight;
	public static float scale;
	public static float screenDensity;
}
