package com.game.net;

import android.content.Context;

/**
 * The HttpHandler the views create, one per request.
 */
public class NetHttpHandler extends HttpHandler {
	public NetHttpHandler(Context context) {
		super(context);
	}
}
