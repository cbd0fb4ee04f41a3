// Stand-in for the Samsung Zirconia licence library: the answer to a licence check.
package com.samsung.zirconia;

public interface LicenseCheckListener {
	void licenseCheckedAsValid();

	void licenseCheckedAsInvalid();
}
