/*
 * Handles the video source dialog: position 0 opens the gallery picker, and position 1 records to
 * a new file from createVideoFile. Both then refresh the activity; other positions do nothing.
 */
package com.calritix.vediocollage.screens;

import android.content.DialogInterface;

import com.calritix.util.AppUtils;

final class SecondaryDialogListener implements DialogInterface.OnClickListener {
	final MediaVideoCollageActivity activity;
	
	SecondaryDialogListener(MediaVideoCollageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int position) {
		if (position == 0) {
			activity.videoPicker.launchPicker();
			AppUtils.refresh(activity);
		} else if (position == 1) {
			activity.videoPicker.launchCamera(MediaVideoCollageActivity.createVideoFile());
			AppUtils.refresh(activity);
		}
	}							
}
