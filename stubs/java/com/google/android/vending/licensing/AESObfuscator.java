// Stand-in for the Google Play License Verification Library: the obfuscator of the policy's
// stored answers; the stand-in policy stores none.
package com.google.android.vending.licensing;

public class AESObfuscator {
	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
