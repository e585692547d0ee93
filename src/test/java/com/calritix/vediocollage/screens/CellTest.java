/*
 * Robolectric tests that drive the collage editor through a cell's edit controls, with native
 * graphics so images are really decoded and encoded. Each test first calls open, which registers
 * MediaScanner under the media store authority and opens the editor on a frame. The helpers script
 * the steps: handle registers an app for an intent so resolving it succeeds, choose taps a cell, a
 * control and a dialog item, started checks the request code of the activity launched for a
 * result, and answer delivers that result. hasVideoStream runs ffprobe as a process, so that tool
 * must be on the path.
 */
package com.calritix.vediocollage.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;

import com.calritix.cell.MediaCell;
import com.gammaapps.familyvideoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A cell's edit controls: photos and clips put in a cell, the two-video limit, delete and play.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CellTest {
	/**
	 * Set by open, which every test calls before anything else.
	 */
	private MediaVideoCollageActivity editor;

	@Test
	public void tappingCellShowsControlsForItsContent() throws Exception {
		// Frame 6 is used because cells 0, 1 and 2 are all needed here.
		MediaCell empty = open(6), photo = TestApp.cell(editor, 1), video = TestApp.cell(editor, 2);
		TestApp.tap(empty);
		assertTrue(screen(R.id.fragment_contentview_editor).isVisible());
		assertEquals(View.VISIBLE, editor.hideButton.getVisibility());
		assertEquals(View.INVISIBLE, editor.menuBar.getVisibility());
		// An empty cell enables neither delete nor play; a photo enables delete only, and a video
		// enables both.
		assertControls(false, false);
		photo(photo);
		TestApp.tap(photo);
		assertControls(true, false);
		video(video, TestApp.clip("c.mp4", 3));
		TestApp.tap(video);
		assertControls(true, true);
		// Hiding closes the controls screen, hides the hide button and shows the menu bar again.
		click(R.id.btn_hide);
		assertFalse(screen(R.id.fragment_contentview_editor).isVisible());
		assertEquals(View.GONE, editor.hideButton.getVisibility());
		assertEquals(View.VISIBLE, editor.menuBar.getVisibility());
	}

	@Test
	public void photoFromAlbumOrCameraIsSavedAsPng() throws Exception {
		MediaCell cell = open(1), other = TestApp.cell(editor, 1);
		photo(cell);
		assertPng(cell);
		assertEquals(View.VISIBLE, editor.menuBar.getVisibility());

		// Only a capture handler is registered; the camera feature must be on as well, since
		// MediaSaver checks the feature before looking for a camera app.
		handle(MediaStore.ACTION_IMAGE_CAPTURE, null);
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		choose(other, R.id.img_takeRes_ablum, 1);
		// 10087 is the capture request code MediaSaver uses; its EXTRA_OUTPUT names the file the
		// camera is to write.
		Intent camera = started(10087);
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Cameras write JPEG.
		File jpeg = TestApp.ffmpeg("b.jpg", "-f", "lavfi", "-i", "color=blue:s=64x48", "-frames:v", "1");
		// The test acts as the camera by writing the JPEG to the requested output before
		// answering.
		Files.copy(jpeg.toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(camera, Activity.RESULT_OK, null);
		// assertPng checks the PNG type, so the JPEG from the camera was decoded and written again
		// as PNG.
		assertPng(other);

		// Cancelled: the controls close.
		choose(cell, R.id.img_takeRes_ablum, 0);
		// A result other than OK makes MediaSaver report onEditorClosed, which closes the
		// controls.
		answer(started(10086), Activity.RESULT_CANCELED, null);
		assertFalse(screen(R.id.fragment_contentview_editor).isVisible());
		assertEquals(View.VISIBLE, editor.menuBar.getVisibility());

		// Not an image: nothing to save.
		File text = new File(TestApp.MEDIA, "note.txt");
		Files.write(text.toPath(), "not an image".getBytes());
		choose(cell, R.id.img_takeRes_ablum, 0);
		// BitmapFactory cannot decode text, so MediaSaver shows the save error toast instead of
		// reporting a path.
		answer(started(10086), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(text)));
		assertToast(R.string.msg_save_image_error);
	}

	@Test
	public void clipIsTrimmedIntoCell() throws Exception {
		MediaCell cell = open(0);
		// A 22-second clip reaches the clip screen, but OK there is refused with the too-long
		// toast and cancel goes back.
		pickVideo(cell, TestApp.clip("long.mp4", 22));
		// The main layout stays hidden while the clip screen is open.
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.framelayout_main).getVisibility());
		click(R.id.imgview_ok);
		assertToast(R.string.video_duaration_too_long);
		click(R.id.imgview_cancel);
		assertClipScreenClosed();

		// A 3-second clip trimmed over its whole range fills the cell with the trimmed file and a
		// length of 3 seconds.
		File trimmed = video(cell, TestApp.clip("c.mp4", 3));
		assertEquals(trimmed.getAbsolutePath(), cell.getPath());
		assertEquals(3, cell.getClipSeconds());
		assertTrue(hasVideoStream(trimmed));
		// Trimmed from 0 s, the clip keeps its first second.
		MediaMetadataRetriever info = new MediaMetadataRetriever();
		info.setDataSource(trimmed.getAbsolutePath());
		// The duration metadata is in milliseconds; 2900 leaves room for an encoded length
		// slightly under 3000.
		assertTrue(Integer.parseInt(info.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) >= 2900);

		// Recording path: item 1 of the camera control's dialog starts video capture with request
		// code 10088.
		handle(MediaStore.ACTION_VIDEO_CAPTURE, null);
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		choose(cell, R.id.img_takeRes_camera, 1);
		Intent camera = started(10088);
		File recorded = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Files.copy(TestApp.clip("r.mp4", 2).toPath(), recorded.toPath(), StandardCopyOption.REPLACE_EXISTING);
		TestApp.describe(recorded);
		answer(camera, Activity.RESULT_OK, null);
		TestApp.waitFor(() -> screen(R.id.fragment_video_clip).isVisible());
		// Back on the clip screen closes it the same way cancel does.
		editor.onBackPressed();
		TestApp.idle();
		assertClipScreenClosed();
	}

	@Test
	public void thirdVideoShowsLimit() throws Exception {
		MediaCell first = open(6);
		File clip = TestApp.clip("c.mp4", 2);
		// The same clip fills two cells; the third cell's camera control then shows the limit
		// dialog instead of a picker.
		video(first, clip);
		video(TestApp.cell(editor, 1), clip);
		TestApp.tap(TestApp.cell(editor, 2));
		click(R.id.img_takeRes_camera);
		assertEquals(editor.getString(R.string.dialog_max_information),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void playOpensViewerAndDeleteClearsCell() throws Exception {
		MediaCell cell = open(0);
		File file = video(cell, TestApp.clip("c.mp4", 2));
		TestApp.tap(cell);
		click(R.id.img_video_play);
		// Play starts a view intent typed video/mp4 for the trimmed file.
		Intent view = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("video/mp4", view.getType());
		assertEquals(Uri.fromFile(file), view.getData());

		click(R.id.img_delete);
		// Confirming the delete dialog empties the cell and removes its file from storage.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		assertFalse(cell.isFilled());
		assertFalse(file.exists());
	}

	@Test
	public void missingAlbumOrCameraToasts() throws Exception {
		MediaCell cell = open(0);
		// With no handler registered and no camera feature, item 0 of either control toasts that
		// no album app exists and item 1 that there is no camera.
		for (int control : new int[] { R.id.img_takeRes_ablum, R.id.img_takeRes_camera }) {
			choose(cell, control, 0);
			assertToast(R.string.msg_no_album_app);
			choose(cell, control, 1);
			assertToast(R.string.msg_no_camera);
		}
		// With the feature on but still no capture handler, item 1 now toasts that no camera app
		// exists.
		shadowOf(editor.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		for (int control : new int[] { R.id.img_takeRes_ablum, R.id.img_takeRes_camera }) {
			choose(cell, control, 1);
			assertToast(R.string.msg_no_camera_app);
		}
	}

	/**
	 * The media store's scanner, which Android asks for a camera's file output (apps aimed below
	 * R): it hands the file back.
	 */
	public static final class MediaScanner extends ContentProvider {
		/**
		 * Any call is answered by wrapping the given path as a file URI under EXTRA_STREAM.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			// The remaining operations answer empty, so this provider stores nothing.
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private MediaCell open(int frame) throws Exception {
		// Registered before the editor opens, so it is in place for the first camera launch.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Opens the editor with the 4:3 ratio button and the given frame index, and returns the
		// first cell.
		editor = TestApp.openEditor(R.id.img_select_a_frame_4_3, frame);
		return TestApp.cell(editor, 0);
	}

	private Fragment screen(int id) {
		return editor.getSupportFragmentManager().findFragmentById(id);
	}

	private void click(int id) {
		editor.findViewById(id).performClick();
		// Idling after the click runs posted work, so the assertions that follow see its effects.
		TestApp.idle();
	}

	/** Taps the cell, one of its controls and an item of the dialog that opens. */
	private void choose(MediaCell cell, int control, int position) {
		// Cleared first so assertToast only sees a toast raised by this choice.
		ShadowToast.reset();
		TestApp.tap(cell);
		click(control);
		// The position picks the dialog item; the tests use 0 for the album or video picker and 1
		// for the camera.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
		TestApp.idle();
	}

	private Intent started(int request) {
		// Takes the next intent launched for a result and fails unless its request code matches.
		IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals(request, started.requestCode);
		return started.intent;
	}

	private void answer(Intent started, int result, Intent data) {
		// receiveResult routes the answer through the editor's onActivityResult.
		shadowOf(editor).receiveResult(started, result, data);
		TestApp.idle();
	}

	/** An app that handles the intent is installed. */
	private static void handle(String action, String type) {
		// A minimal handler entry; registered for the action, and for the type when one is given,
		// it lets resolveActivity find a match.
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.packageName = info.activityInfo.applicationInfo.packageName = "org.example.gallery";
		info.activityInfo.name = "org.example.gallery.Pick";
		Intent intent = new Intent(action);
		if (type != null) {
			intent.setType(type);
		}
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** A photo picked from the album. */
	private void photo(MediaCell cell) throws Exception {
		handle(Intent.ACTION_PICK, "image/*");
		choose(cell, R.id.img_takeRes_ablum, 0);
		// 10086 is the album request code; a file URI lets getPathFromUri return its path without
		// a query.
		answer(started(10086), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(TestApp.image("a.png"))));
	}

	/** A clip picked in the video picker, up to the clip screen. */
	private void pickVideo(MediaCell cell, File clip) throws Exception {
		handle(Intent.ACTION_PICK, "video/*");
		choose(cell, R.id.img_takeRes_camera, 0);
		// 10089 is the request code expected for a video picked from the picker.
		answer(started(10089), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
		TestApp.waitFor(() -> screen(R.id.fragment_video_clip).isVisible());
	}

	/** A clip picked and trimmed with OK over its whole range. */
	private File video(MediaCell cell, File clip) throws Exception {
		pickVideo(cell, clip);
		click(R.id.imgview_ok);
		File trimmed = TestApp.finishTrim();
		TestApp.waitFor(() -> cell.isFilled());
		return trimmed;
	}

	private void assertControls(boolean delete, boolean play) {
		assertEquals(delete, editor.findViewById(R.id.img_delete).isEnabled());
		assertEquals(play, editor.findViewById(R.id.img_video_play).isEnabled());
	}

	private static void assertPng(MediaCell cell) {
		assertTrue(cell.isFilled());
		// Saved photos land in the Pictures/VideoCollage folder; the width 64 matches the 64x48
		// camera JPEG made above.
		assertTrue(cell.getPath(), cell.getPath().contains("/Pictures/VideoCollage/"));
		BitmapFactory.Options options = new BitmapFactory.Options();
		assertEquals(64, BitmapFactory.decodeFile(cell.getPath(), options).getWidth());
		// outMimeType proves the stored format is PNG, not only that the file decodes.
		assertEquals("image/png", options.outMimeType);
	}

	private void assertToast(int message) {
		assertEquals(editor.getString(message), ShadowToast.getTextOfLatestToast());
	}

	private void assertClipScreenClosed() {
		assertFalse(screen(R.id.fragment_video_clip).isVisible());
		// Closed means the clip fragment is hidden and the main layout is visible again.
		assertEquals(View.VISIBLE, editor.findViewById(R.id.framelayout_main).getVisibility());
	}

	private static boolean hasVideoStream(File file) throws Exception {
		// ffprobe prints the codec type of the first video stream, "video", and nothing when there
		// is none; csv=p=0 drops the section name from the line.
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=codec_type", "-of", "csv=p=0", file.getAbsolutePath()).start();
		return new String(probe.getInputStream().readAllBytes()).trim().equals("video");
	}
}
