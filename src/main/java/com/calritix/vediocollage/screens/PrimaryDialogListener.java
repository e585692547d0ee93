package com.calritix.vediocollage.screens;

import android.content.DialogInterface;

import com.calritix.util.AppUtils;

/**
 * Position 0 opens the photo picker and position 1 takes a photo to a new photo file. Both then
 * refresh; other positions do nothing.
 */
final class PrimaryDialogListener implements DialogInterface.OnClickListener {
	final MediaVideoCollageActivity activity;
	
	PrimaryDialogListener(MediaVideoCollageActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int position) {
		if (position == 0) {
			activity.photoPicker.launchPicker();
			AppUtils.refresh(activity);
		} else if (position == 1) {
			activity.photoPicker.launchCamera(MediaVideoCollageActivity.createPhotoFile());
			AppUtils.refresh(activity);
		}
	}									
}
