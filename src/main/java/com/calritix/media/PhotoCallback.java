package com.calritix.media;

/**
 * onPhotoSelected gets the path of the saved photo; onEditorClosed follows a cancelled pick.
 */
public interface PhotoCallback {
	void onPhotoSelected(String path);

	void onEditorClosed();
}
