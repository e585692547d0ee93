/*
 * Keeps a launch counter in private preferences and, when enabled, shows a dialog built from the
 * title, message and button text set beforehand. Each init call adds one, so it belongs once per
 * launch; show reads the counter again so the message holds the current count. The positive button
 * hands off to the listener, and cancel only closes the dialog.
 */
package com.calritix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Counts the app's launches in the "rate_me_maybe" preferences and asks the user to rate it.
 */
public final class RatePrompt {
	private static final String PREFERENCES = "rate_me_maybe";
	private static final String LAUNCH_COUNT = "launch_count";

	private final Activity activity;
	private boolean enabled;
	private RateListener listener;
	private String title, message, positiveButtonText;

	public RatePrompt(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Counts this launch.
	 */
	public void init() {
		SharedPreferences preferences = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
		// commit writes synchronously, so the new count is stored before a following show reads
		// it.
		preferences.edit().putInt(LAUNCH_COUNT, getLaunchCount() + 1).commit();
	}

	private int getLaunchCount() {
		// Reads 0 before the first init has run.
		return activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getInt(LAUNCH_COUNT, 0);
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public void setListener(RateListener listener) {
		this.listener = listener;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * %totalLaunchCount% in the message is replaced by the number of launches.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public void setPositiveButtonText(String text) {
		this.positiveButtonText = text;
	}

	public void show() {
		// enabled starts false, so show does nothing until setEnabled(true) is called.
		if (!enabled) {
			return;
		}
		// For example, after the third init a message "Opened %totalLaunchCount% times" shows as
		// "Opened 3 times".
		new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message.replace("%totalLaunchCount%", String.valueOf(getLaunchCount())))
				.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onRate();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
