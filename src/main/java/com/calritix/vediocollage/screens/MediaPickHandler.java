/*
 * Runs each MediaPickResult posted by MediaPicker on the Handler's thread. It first dismisses any
 * progress dialog, then calls the callback for CANCEL and NONE, or shows a toast for the failure
 * codes.
 */
package com.calritix.vediocollage.screens;

import android.os.Handler;
import android.os.Message;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.IntentUtils;

final class MediaPickHandler implements Handler.Callback {
	final MediaPicker owner;
	
	MediaPickHandler(MediaPicker owner) {
		this.owner = owner;
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		if (owner.progressDialog != null) {
			owner.progressDialog.dismiss();
			owner.progressDialog = null;
		}
		
		MediaPickResult result = (MediaPickResult)msg.obj;
		switch (result) {
		case CANCEL:
			owner.callback.onCancelled();
			break;
		case NO_CAMERA_APP_FOUND:
			IntentUtils.showToast(owner.activity, R.string.msg_no_camera_app);
			break;
		case NO_CAMERA_DEVICE:
			IntentUtils.showToast(owner.activity, R.string.msg_no_camera);
			break;
		case NONE:
			// The path was set either by launchCamera before capture or by MediaResultRunnable
			// after a gallery pick.
			owner.callback.onPathSelected(owner.videoPath);
			break;
		case NO_ALBUM_APP_FOUND:
			IntentUtils.showToast(owner.activity, R.string.msg_no_album_app);
			break;
		case SAVE_IMAGE_FAILED:
			IntentUtils.showToast(owner.activity, R.string.msg_save_image_error);
			break;
		}
		return true;		
	}
	
}
