package com.calritix.media;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.FileUtils;
import com.calritix.util.IntentUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo twin of MediaPicker: opens the album (10086) or the camera (10087) for an image and
 * saves the result as a PNG.
 */
public final class MediaSaver {
	private final Activity activity;
	private final PhotoCallback callback;
	private File cameraFile;

	public MediaSaver(Activity activity, PhotoCallback callback) {
		this.activity = activity;
		this.callback = callback;
	}

	/**
	 * Opens the album to pick an image.
	 */
	public final void launchPicker() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		if (IntentUtils.canResolve(activity, intent)) {
			activity.startActivityForResult(intent, 10086);
		} else {
			IntentUtils.showToast(activity, R.string.msg_no_album_app);
		}
	}

	/**
	 * Opens the camera, which writes the photo to the given file.
	 */
	public final void launchCamera(File file) {
		cameraFile = file;
		if (IntentUtils.hasFeature(activity, PackageManager.FEATURE_CAMERA)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (IntentUtils.canResolve(activity, intent)) {
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, 10087);
			} else {
				IntentUtils.showToast(activity, R.string.msg_no_camera_app);
			}
		} else {
			IntentUtils.showToast(activity, R.string.msg_no_camera);
		}
	}

	/**
	 * On OK the picked or captured image is saved as a PNG in the given file and its path
	 * reported; any other result closes the editor.
	 */
	public final void handleActivityResult(int requestCode, int resultCode, Intent data, File file) {
		if (resultCode != Activity.RESULT_OK) {
			callback.onEditorClosed();
			return;
		}
		String source = requestCode == 10086
				? FileUtils.getPathFromUri(activity, data.getData())
				: cameraFile.getAbsolutePath();
		Bitmap bitmap = source == null ? null : BitmapFactory.decodeFile(source);
		if (bitmap != null && writePng(bitmap, file)) {
			callback.onPhotoSelected(file.getAbsolutePath());
		} else {
			IntentUtils.showToast(activity, R.string.msg_save_image_error);
		}
	}

	private static boolean writePng(Bitmap bitmap, File file) {
		try (FileOutputStream out = new FileOutputStream(file)) {
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			return false;
		}
	}
}
