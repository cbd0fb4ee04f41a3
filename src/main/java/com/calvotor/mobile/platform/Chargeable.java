/*
 * The contract ChargePlatform relies on. init calls loadConfig once with the parsed tables, where
 * index 0 holds the app-wide keys and index i + 1 the keys of point i. Each charge then calls
 * initCharge and charge, getConnectText supplies the progress dialog text, and close ends the
 * content.
 */
package com.calvotor.mobile.platform;

import java.util.Hashtable;

/**
 * A charge content: how ChargePlatform loads the charge points and runs one charge.
 */
public interface Chargeable {
	void initCharge();
	void charge(int index);
	void exitCharge();
	String getChargeText(int index);
	String getInfoText(int index);
	String getConnectText(int index);
	int loadConfig(Hashtable<String, String> infoList[]);
	void setMainPointIsPayed();
	void close();
	String getMainPointNotifyID();
	boolean isNetworkDisablePrecheck(int index);
	String getFeedbackInfo(int paying_index);
	void setInfoString(String str);
	boolean isChargeByIndexOnline(int index);
	boolean isChargeByIndexBySDK(int index);
	void saveChargeRecordBySDK(int paying_index);
}
