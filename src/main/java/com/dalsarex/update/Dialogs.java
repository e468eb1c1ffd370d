/*
 * Builds and immediately shows the alert dialogs of the update flow: a fatal error, an error that
 * still allows the installed version, a required update and an optional update. Each method only
 * attaches the caller's listeners to its buttons, so what exiting, continuing or updating does is
 * decided by those listeners.
 */
package com.dalsarex.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public abstract class Dialogs {

	public static void showFatalErrorDialog(Context context, String msg, DialogInterface.OnClickListener onExitButton) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("退出", onExitButton)
				.create()
				.show();
	}

	/**
	 * Like the fatal dialog, but a negative button hands control to onContinueButton so the
	 * installed version can keep running.
	 */
	public static void showOptionalUpdateErrorDialog(Context context, String msg, DialogInterface.OnClickListener onContinueButton, DialogInterface.OnClickListener onExitButton) {
		new AlertDialog.Builder(context)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("错误")
				.setMessage(msg)
				.setPositiveButton("退出", onExitButton)
				.setNegativeButton("使用旧版", onContinueButton)
				.create()
				.show();
	}

	/**
	 * Has no icon or title, and takes no continue listener, so the only choices are updating or
	 * exiting.
	 */
	public static void showForceUpdateDialog(Context context, DialogInterface.OnClickListener onUpdateButton, DialogInterface.OnClickListener onExitButton) {
		new AlertDialog.Builder(context)
				.setMessage("发现新版本")
				.setPositiveButton("更新", onUpdateButton)
				.setNegativeButton("退出", onExitButton)
				.create()
				.show();
	}

	public static void showOptionalUpdateDialog(Context context, DialogInterface.OnClickListener onUpdateButton, DialogInterface.OnClickListener onContinueButton) {
		new AlertDialog.Builder(context)
				.setMessage("发现新版本")
				.setPositiveButton("更新", onUpdateButton)
				.setNegativeButton("使用旧版", onContinueButton)
				.create()
				.show();
	}

}
