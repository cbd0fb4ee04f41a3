// Stand-in for the Samsung Zirconia licence library: always refuses. Each check reports
// licenseCheckedAsInvalid with the error NOT_PURCHASED (11).
package com.samsung.zirconia;

import android.content.Context;

public class Zirconia {
	private static final int NOT_PURCHASED = 11;

	private LicenseCheckListener listener;
	private int error;

	public Zirconia(Context context) {
	}

	public void setBogusIMEI(String imei) {
	}

	public void setLicenseCheckListener(LicenseCheckListener listener) {
		this.listener = listener;
	}

	public void checkLicense(boolean online, boolean background) {
		error = NOT_PURCHASED;
		listener.licenseCheckedAsInvalid();
	}

	public int getError() {
		return error;
	}
}
