/*
 * Small helpers shared by the screens: checking that an intent has a handler or that the device
 * has a system feature, short toasts, dp to pixel conversion and the display size.
 */
package com.calritix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.util.TypedValue;
import android.widget.Toast;

public final class IntentUtils {

	/**
	 * Whether some installed app handles the intent.
	 */
	public static boolean canResolve(Context context, Intent intent) {
		// resolveActivity gives null when no installed activity matches, which callers check
		// before starting it.
		return intent.resolveActivity(context.getPackageManager()) != null;
	}

	public static boolean hasFeature(Context context, String feature) {
		return context.getPackageManager().hasSystemFeature(feature);
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	public static int dpToPx(Context context, int dp) {
		// Scales by display density and truncates; for example 48 dp at density 2 gives 96 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				context.getResources().getDisplayMetrics());
	}

	public static Point getScreenSize(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}
}
