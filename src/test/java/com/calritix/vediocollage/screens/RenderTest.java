/*
 * Drives editor flows that render the collage with ffmpeg on the test machine: play with texture
 * and music, share with a colour, back and reopen. It then checks the trim command's rotation
 * handling and how ShellCommandTask reports failure. collage() builds a filled two-cell editor
 * through the cells' source dialogs and the clip trim, with TestApp filling in the host's and the
 * shadows' parts. Outputs are checked by running ffprobe or ffmpeg as subprocesses, and the UI
 * through shadows of the VideoView, dialogs, toasts and the play icon.
 */
package com.calritix.vediocollage.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import com.calritix.cell.MediaCell;
import com.calritix.vediocollage.utilsentity.AppSettings;
import com.gammaapps.familyvideoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * Play, share and back in the editor, with the collage rendered by the machine's ffmpeg behind
 * the app's ffmpeg; then the trim and shell rules the renders rest on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RenderTest {

	/**
	 * A 4:3 editor of two cells side by side: an album photo in the first, a picked and trimmed
	 * clip in the second, each through the cell's editor and its source dialog.
	 */
	private static MediaVideoCollageActivity collage(boolean tryEmpty) throws Exception {
		// Template 1 of the 4:3 frame gives two side-by-side cells.
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_4_3, 1);
		if (tryEmpty) {
			// With no media yet, play shows the information dialog instead of rendering.
			editor.findViewById(R.id.img_play).performClick();
			assertEquals(editor.getString(R.string.dialog_information),
					shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		}
		// A made-up gallery handler, registered so that each ACTION_PICK intent, for images and
		// for videos, resolves.
		ResolveInfo gallery = new ResolveInfo();
		gallery.activityInfo = new ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "gallery.Pick";
		// The photo goes with the album button for cell 0, and the 3 s clip with the camera button
		// for cell 1, paired by index.
		File[] files = { TestApp.image("p.png"), TestApp.clip("c.mp4", 3) };
		int[] buttons = { R.id.img_takeRes_ablum, R.id.img_takeRes_camera };
		for (int i = 0; i < 2; i++) {
			shadowOf(editor.getPackageManager()).addResolveInfoForIntent(
					new Intent(Intent.ACTION_PICK).setType(i == 0 ? "image/*" : "video/*"), gallery);
			TestApp.tap(TestApp.cell(editor, i));
			editor.findViewById(buttons[i]).performClick();
			// Picks the first item of the source dialog, which leads to the pick intent answered
			// next.
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent,
					Activity.RESULT_OK, new Intent().setData(Uri.fromFile(files[i])));
		}
		// Waits until the main layout is hidden before confirming with the ok button.
		TestApp.waitFor(() -> editor.findViewById(R.id.framelayout_main).getVisibility() == View.INVISIBLE);
		TestApp.idle();
		editor.findViewById(R.id.imgview_ok).performClick();
		// The trimmed file is found and described to the shadows here; the trim's result runs only
		// when the next wait idles the looper.
		TestApp.finishTrim();
		// Cell 1 fills only once the trim's result has run on the main looper.
		TestApp.waitFor(() -> TestApp.cell(editor, 1).isFilled());
		assertTrue(TestApp.cell(editor, 0).isFilled());
		return editor;
	}

	/**
	 * ffprobe's stream types and duration, one a line.
	 */
	private static String probe(String path) throws Exception {
		// Prints one value a line: each stream's codec type, then the format duration last.
		Process p = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
				"-of", "default=nw=1:nk=1", path).start();
		return new String(p.getInputStream().readAllBytes()).trim();
	}

	private static void assertPlayable(String path) throws Exception {
		String info = probe(path);
		assertTrue(info, info.contains("video"));
		String[] lines = info.split("\n");
		// The last line is the duration, because ffprobe prints stream entries before format
		// entries.
		assertTrue(info, Double.parseDouble(lines[lines.length - 1]) > 0);
	}

	private static int icon(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	private static View swatch(Activity editor, int position) {
		// The list's first child is the swatch row; position picks an item in it.
		return ((ViewGroup) ((ViewGroup) editor.findViewById(R.id.horizontal_listview)).getChildAt(0)).getChildAt(position);
	}

	@Test
	public void playRendersTextureAndMusicThenReplays() throws Exception {
		MediaVideoCollageActivity editor = collage(true);
		editor.findViewById(R.id.img_music).performClick();
		editor.findViewById(R.id.img_add_music).performClick();
		shadowOf(editor).receiveResult(shadowOf(editor).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(TestApp.audio("t.wav", 2))));
		editor.findViewById(R.id.img_color).performClick();
		editor.findViewById(R.id.img_color_texture).performClick();
		swatch(editor, 0).performClick();
		File texture = new File("/data/data/com.gammaapps.familyvideoframes/bg_texture_1.png");
		// Deleted first, so that exists() afterwards shows the render wrote the texture image.
		texture.delete();

		ImageView play = editor.findViewById(R.id.img_play);
		play.performClick();
		VideoView video = editor.findViewById(R.id.videoView);
		// Rendering runs off the main thread; the VideoView gets a path only when it has finished.
		TestApp.waitFor(() -> shadowOf(video).getVideoPath() != null);
		String out = shadowOf(video).getVideoPath();
		assertTrue(texture.exists());
		assertTrue(out, out.endsWith(".mp4"));
		assertPlayable(out);
		// An audio stream in the output shows the music was mixed in.
		assertTrue(probe(out).contains("audio"));
		// The play icon stays highlighted while the video plays.
		assertEquals(R.drawable.img_play_hl, icon(play));

		// Unchanged: the same file plays again, with no render (no waiting dialog, no new file).
		Dialog waiting = ShadowDialog.getLatestDialog();
		// A listing of the output folder, compared after the replay to show no file was added.
		String[] outputs = new File(out).getParentFile().list();
		play.performClick();
		TestApp.idle();
		assertEquals(out, shadowOf(video).getVideoPath());
		// The same dialog instance means no new waiting dialog was shown.
		assertSame(waiting, ShadowDialog.getLatestDialog());
		assertArrayEquals(outputs, new File(out).getParentFile().list());

		// A cleared cell renders again: the next play shows the waiting dialog.
		TestApp.tap(TestApp.cell(editor, 1));
		editor.findViewById(R.id.img_delete).performClick();
		// Deleting asks for confirmation; the positive button clears the cell.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		play.performClick();
		Dialog rendering = ShadowDialog.getLatestDialog();
		assertTrue(rendering instanceof ProgressDialog);
		// Waits for the render to finish, which dismisses its progress dialog.
		TestApp.waitFor(() -> !rendering.isShowing());
	}

	@Test
	public void shareRendersColourCollageAndSendsIt() throws Exception {
		MediaVideoCollageActivity editor = collage(false);
		editor.findViewById(R.id.img_color).performClick();
		swatch(editor, 3).performClick();
		editor.findViewById(R.id.img_share).performClick();
		// The toast comes once the shared file has been written.
		TestApp.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Saved Path"));
		Intent send;
		// Skips other started intents, such as the picks from collage(), until the send intent.
		while (!Intent.ACTION_SEND.equals((send = shadowOf(editor).getNextStartedActivity()).getAction())) {
		}
		assertEquals("video/*", send.getType());
		Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("file", stream.getScheme());
		assertTrue(new File(stream.getPath()).isFile());
		assertPlayable(stream.getPath());
	}

	@Test
	public void backKeepsCellsForTheEditorOpenedAgain() throws Exception {
		MediaVideoCollageActivity editor = collage(false);
		String photo = TestApp.cell(editor, 0).getPath();
		String clip = TestApp.cell(editor, 1).getPath();
		editor.onBackPressed();
		assertTrue(editor.isFinishing());
		// The cells' items stay in the static list after the editor finishes.
		assertEquals(2, AppSettings.mediaItems.size());

		// Reopened with the same intent, the editor rebuilds its cells from that list.
		MediaVideoCollageActivity again = Robolectric
				.buildActivity(MediaVideoCollageActivity.class, editor.getIntent()).setup().get();
		TestApp.idle();
		String[] paths = { photo, clip };
		for (int i = 0; i < 2; i++) {
			MediaCell cell = TestApp.cell(again, i);
			assertTrue(cell.isFilled());
			assertEquals(paths[i], cell.getPath());
			// A filled cell shows the media's thumbnail, not the add placeholder.
			assertNotEquals(R.drawable.img_add, shadowOf(cell.getDrawable()).getCreatedFromResId());
		}

		// The clip is gone when the collage renders: the render fails, with a toast.
		assertTrue(new File(clip).delete());
		ImageView play = again.findViewById(R.id.img_play);
		play.performClick();
		// The icon highlights as the render starts and goes back to normal when it fails.
		assertEquals(R.drawable.img_play_hl, icon(play));
		TestApp.waitFor(() -> again.getString(R.string.string_composite_error)
				.equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertEquals(R.drawable.img_play, icon(play));
	}

	/**
	 * The clip's rotation tag turns the trimmed frames upright: the white top-left quarter of the
	 * source lands top-right at 90, bottom-right at 180 and bottom-left at 270.
	 */
	@Test
	public void trimTurnsClipsByTheirRotation() throws Exception {
		TestApp.install();
		// Waits for the Application to record the ffmpeg path before building the trim command.
		TestApp.waitFor(() -> AppSettings.ffmpegPath != null);
		File source = TestApp.ffmpeg("r.mp4", "-f", "lavfi", "-i",
				"color=black:s=160x120:d=3,drawbox=w=80:h=60:c=white:t=fill", "-pix_fmt", "yuv420p");
		String path = source.getAbsolutePath();
		String[] rotations = { "0", "90", "180", "270" };
		// Index of the white corner for each rotation, in the order top-left 0, top-right 1,
		// bottom-left 2, bottom-right 3: 90 gives 1, 180 gives 3, 270 gives 2.
		int[] corners = { 0, 1, 3, 2 };
		for (int i = 0; i < 4; i++) {
			// Tells the shadow retriever the rotation tag that the command builder reads for this
			// path.
			ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION,
					rotations[i]);
			File out = new File(TestApp.MEDIA, "r" + rotations[i] + "-out.mp4");
			String[] command = new FfmpegCommandBuilder(RuntimeEnvironment.getApplication())
					.buildTrimCommand(0, 1000, path, out.getAbsolutePath());
			assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor());
			// The frame shrunk to 2x2 grey pixels: top-left, top-right, bottom-left, bottom-right.
			Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-i", out.getAbsolutePath(), "-frames:v", "1",
					"-vf", "scale=2:2", "-f", "rawvideo", "-pix_fmt", "gray", "-").start();
			byte[] grey = p.getInputStream().readAllBytes();
			for (int c = 0; c < 4; c++) {
				// Above 128 counts as white; only the expected corner may be white and the other
				// three must be dark.
				assertEquals(rotations[i] + " corner " + c, c == corners[i], (grey[c] & 0xff) > 128);
			}
		}
	}

	/**
	 * A program that cannot be started, or that exits with a failing status, ends as a failed
	 * render.
	 */
	@Test
	public void shellTaskReportsUnstartableOrFailingProgramAsError() throws Exception {
		// A path that does not exist cannot be started at all.
		shellTaskReportsError(new File(TestApp.MEDIA, "no-such-program").getAbsolutePath());
		// sh starts, but exits with status 2.
		shellTaskReportsError("sh", "-c", "exit 2");
	}

	private static void shellTaskReportsError(String... command) throws Exception {
		// Index 0 records success and index 1 records error; an array lets the listener write
		// them.
		boolean[] result = new boolean[2];
		// The task takes an activity; a bare built Activity is enough here.
		ShellCommandTask task = new ShellCommandTask(Robolectric.buildActivity(Activity.class).setup().get(),
				new CommandResultListener() {
					@Override
					public void onSuccess() {
						result[0] = true;
					}

					@Override
					public void onError() {
						result[1] = true;
					}
				});
		task.setCommands(command);
		task.execute("sh");
		TestApp.waitFor(() -> result[1]);
		// The error came, and success was never reported as well.
		assertFalse(result[0]);
	}
}
