/*
 * Worker step after an OK result: a gallery pick's URI is turned into a file path, then NONE is
 * posted so the handler delivers owner.videoPath.
 */
package com.calritix.vediocollage.screens;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;

import com.calritix.util.FileUtils;

final class MediaResultRunnable implements Runnable {
	final MediaPicker owner;
	private final int requestCode;
	private final Intent data;
	
	MediaResultRunnable(MediaPicker owner, int requestCode, Intent data) {
		this.owner = owner;
		this.requestCode = requestCode;
		this.data = data;
	}
	
	@Override
	public void run() {
		if (requestCode == 10089) {
			Uri selectedVideoUri = data.getData();						
			owner.videoPath = FileUtils.getPathFromUri(owner.activity, selectedVideoUri);
		}
		
		// A camera capture skips the lookup and keeps the path set in launchCamera.
		Message message = owner.handler.obtainMessage();
		message.obj = MediaPickResult.NONE;
		owner.handler.sendMessage(message);
	}	
}
