package com.game.base;

import android.content.Context;

/**
 * Resolves the app's resource ids by type and name, since com.game has no R of its own.
 */
public class GameMResource {
	public static int getIdByName(Context context, String type, String name) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}
}
