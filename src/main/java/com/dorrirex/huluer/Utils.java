/*
 * Static helpers: one fills an ActivityManager.MemoryInfo for the given context, the other shows a
 * two-button dialog.
 */
package com.dorrirex.huluer;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class Utils {

	public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
		return info;
	}

	public static void showYesNoPrompt(Context context, String title, String message,
			DialogInterface.OnClickListener yes, DialogInterface.OnClickListener no) {
		// The dialog cannot be cancelled with Back or an outside tap, so it closes only through
		// one of its two buttons.
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton("是", yes).setNegativeButton("否", no).setCancelable(false).show();
	}
}
