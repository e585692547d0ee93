/*
 * Outcomes MediaPicker posts to its handler; NONE means a path was obtained.
 */
package com.calritix.vediocollage.screens;

public enum MediaPickResult {
	CANCEL,
	NONE,
	NO_ALBUM_APP_FOUND,
	NO_CAMERA_APP_FOUND,
	NO_CAMERA_DEVICE,
	SAVE_IMAGE_FAILED
}
