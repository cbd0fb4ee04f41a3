// Stand-in for the WeChat SDK's API object (a class here, since the program only calls it): it acts
// as an installed WeChat app that can share to the timeline and takes every request it is sent,
// keeping them in sent. It sends no answer back, so handleIntent finds none in an intent.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class IWXAPI {
	public final List<BaseReq> sent = new ArrayList<BaseReq>();

	public boolean registerApp(String appId) {
		Log.d("IWXAPI", "registerApp " + appId);
		return true;
	}

	public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
		return false;
	}

	public boolean isWXAppInstalled() {
		return true;
	}

	public int getWXAppSupportAPI() {
		return 0x21020001;
	}

	public boolean sendReq(BaseReq req) {
		sent.add(req);
		return true;
	}
}
