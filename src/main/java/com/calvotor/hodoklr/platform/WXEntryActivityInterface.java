package com.calvotor.hodoklr.platform;

/**
 * Screenshot hooks: one reports whether a capture is in progress, the other starts one into a file path.
 */
public interface WXEntryActivityInterface {
	public abstract boolean isInScreenShotting();

	public abstract void screenShoot(String path);
}
