package com.calritix.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

public final class AppUtils {

	/**
	 * Asks the media scanner to scan the app's VideoCollage folder, so pickers list what the app
	 * wrote there.
	 */
	public static void refresh(Context context) {
		String folder = CacheDirUtils.getExternalDir(Environment.DIRECTORY_PICTURES, "VideoCollage")
				.getAbsolutePath();
		MediaScannerConnection.scanFile(context, new String[] { folder }, null, null);
	}
}
