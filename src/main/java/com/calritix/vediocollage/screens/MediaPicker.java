/*
 * Starts a video pick from the gallery or a camera capture, and reports the outcome through
 * MediaPickCallback. Each outcome travels as a MediaPickResult message through a Handler bound to
 * MediaPickHandler. The owning activity must forward its onActivityResult here for the result path
 * to work.
 */
package com.calritix.vediocollage.screens;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;

import com.calritix.util.IntentUtils;

import java.io.File;

public final class MediaPicker {
	ProgressDialog progressDialog;
	Activity activity;
	Handler handler;
	MediaPickCallback callback;
	String videoPath;

	public MediaPicker(Activity activity, MediaPickCallback callback) {
		// new Handler(callback) binds to the calling thread's looper, so the picker must be built
		// on a looper thread such as the UI thread, where the callbacks will then run.
		handler = new Handler(new MediaPickHandler(this));
		this.activity = activity;
		this.callback = callback;
	}	
	
	public final void launchPicker() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK);
		pickIntent.setType("video/*");
		if (IntentUtils.canResolve(activity, pickIntent)) {
	        // Request code 10089 marks a gallery pick and 10088 a camera capture; onActivityResult
	        // and MediaResultRunnable match on these values.
	        activity.startActivityForResult(pickIntent, 10089);
		} else {
			Message message = handler.obtainMessage();
        	message.obj = MediaPickResult.NO_ALBUM_APP_FOUND;	        	
        	handler.sendMessage(message);
		}
	}
	
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			// Any result that is not OK posts CANCEL, whatever its request code. OK results with
			// other codes are ignored.
			if (requestCode == 10089 || requestCode == 10088) {
				// The dialog is shown before the worker starts, and MediaPickHandler dismisses it
				// when the result message arrives.
				progressDialog = ProgressDialog.show(activity, "", "Waiting...");
				new Thread(new MediaResultRunnable(this, requestCode, data)).start();
			}
		} else {
			Message message = handler.obtainMessage();
        	message.obj = MediaPickResult.CANCEL;	        	
        	handler.sendMessage(message);
		}
	}
	
	public final void launchCamera(File file) {
		// Stored before any check, so a camera result delivers this path. The capture app writes
		// into the file through EXTRA_OUTPUT.
		videoPath = file.getAbsolutePath();
        if (IntentUtils.hasFeature(activity, PackageManager.FEATURE_CAMERA)) {
            Intent captureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);						
            if (IntentUtils.canResolve(activity, captureIntent)) {
            	captureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
		                Uri.fromFile(file));
            	activity.startActivityForResult(captureIntent, 10088);
            } else {
            	Message message = handler.obtainMessage();
            	message.obj = MediaPickResult.NO_CAMERA_APP_FOUND;	        	
            	handler.sendMessage(message);
            }
        } else {
        	Message message = handler.obtainMessage();
        	message.obj = MediaPickResult.NO_CAMERA_DEVICE;	        	
        	handler.sendMessage(message);
        }
	}
}
