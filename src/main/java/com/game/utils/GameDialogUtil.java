package com.game.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;

public class GameDialogUtil {

	/**
	 * A dialog (not yet shown) with the title and the content view; a button for each of the three
	 * texts that is not empty, all calling listener.
	 */
	public static AlertDialog dialogCustom(Context context, String title, View content, String positive, String neutral, String negative,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setView(content);
		if (!TextUtils.isEmpty(positive))
			builder.setPositiveButton(positive, listener);
		if (!TextUtils.isEmpty(neutral))
			builder.setNeutralButton(neutral, listener);
		if (!TextUtils.isEmpty(negative))
			builder.setNegativeButton(negative, listener);
		return builder.create();
	}
}
