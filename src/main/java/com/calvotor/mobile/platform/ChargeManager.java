/*
 * Each call creates a fresh ThreeInOneChargeContent, replacing the stored one.
 */
package com.calvotor.mobile.platform;

public class ChargeManager {
	private static Chargeable content;
	public static Chargeable getChargeContent(){
		content = new ThreeInOneChargeContent();
		return content;
	}
}
