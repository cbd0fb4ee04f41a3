// Stand-in for the Google Play License Verification Library: the policy's answer codes.
package com.google.android.vending.licensing;

public interface Policy {
	int NOT_LICENSED = 0x0231;
}
