package com.calritix.vediocollage.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsoluteLayout;
import android.widget.GridView;

import com.calritix.cell.MediaCell;
import com.calritix.util.CacheDirUtils;
import com.calritix.vediocollage.utilsentity.AppSettings;
import com.calritix.vediocollage.utilsentity.MediaItem;
import com.gammaapps.familyvideoframes.R;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's parts (installing the app, starting what an activity asks
 * for, idling the main looper), media files made with ffmpeg, and the shadows told what they hold.
 */
final class TestApp {
	static final File MEDIA = new File("target/test-media");

	/**
	 * Resets the editing state, which outlives an activity, as in the app. The build makes the
	 * app's data folder (the installer's part) before any test starts the app.
	 */
	static void install() {
		AppSettings.mediaItems = new ArrayList<MediaItem>();
		AppSettings.setBackgroundColor(Color.WHITE);
		AppSettings.setHasMusic(false);
		AppSettings.setDirty(true);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Idles the main looper until the condition holds, for work on other threads (ffmpeg, the
	 * Application's start tasks).
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}

	static MainActivity startMain() throws InterruptedException {
		install();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		waitFor(() -> AppSettings.ffmpegPath != null);
		return main;
	}

	/**
	 * Taps the ratio icon and the frame template in the picker, and starts the editor it asks for.
	 */
	static MediaVideoCollageActivity openEditor(int ratioId, int frame) throws InterruptedException {
		MainActivity main = startMain();
		main.findViewById(ratioId).performClick();
		idle();
		// The fragment's root, the grid, carries the fragment tag's id.
		GridView grid = main.findViewById(R.id.framgment_frame);
		shadowOf(grid).performItemClick(frame);
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertNotNull(intent);
		MediaVideoCollageActivity editor = Robolectric.buildActivity(MediaVideoCollageActivity.class, intent)
				.setup().get();
		idle();
		return editor;
	}

	static AbsoluteLayout frames(MediaVideoCollageActivity editor) {
		return editor.findViewById(R.id.absoluteLayout_frames);
	}

	static MediaCell cell(MediaVideoCollageActivity editor, int index) {
		return (MediaCell) frames(editor).getChildAt(index);
	}

	/**
	 * A single tap as a finger makes it; the gesture detector confirms it after the double-tap
	 * timeout.
	 */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100));
	}

	static File ffmpeg(String name, String... args) throws Exception {
		MEDIA.mkdirs();
		File file = new File(MEDIA, name);
		ArrayList<String> command = new ArrayList<String>();
		command.add("ffmpeg");
		command.add("-v");
		command.add("error");
		command.add("-y");
		for (String arg : args) {
			command.add(arg);
		}
		command.add(file.getAbsolutePath());
		assertEquals(0, new ProcessBuilder(command).inheritIO().start().waitFor());
		return file;
	}

	static File image(String name) throws Exception {
		return ffmpeg(name, "-f", "lavfi", "-i", "color=red:s=64x48", "-frames:v", "1");
	}

	/**
	 * A clip with sound, its shadows told what it holds.
	 */
	static File clip(String name, int seconds) throws Exception {
		File file = ffmpeg(name, "-f", "lavfi", "-i", "testsrc=s=160x120:d=" + seconds, "-f", "lavfi", "-i",
				"sine=d=" + seconds, "-shortest", "-pix_fmt", "yuv420p", "-c:v", "libx264", "-c:a", "aac");
		describe(file);
		return file;
	}

	/**
	 * Tells the shadows a video file's size, length and first frame, as ffprobe reads them.
	 */
	static void describe(File file) throws Exception {
		String path = file.getAbsolutePath();
		Process probe = new ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
				"stream=width,height:format=duration", "-of", "default=nw=1:nk=1", path).start();
		String[] values = new String(probe.getInputStream().readAllBytes()).trim().split("\\s+");
		int durationMs = (int) (Double.parseDouble(values[2]) * 1000);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, values[0]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, values[1]);
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(durationMs));
		File frame = ffmpeg(file.getName() + ".png", "-i", path, "-frames:v", "1");
		ShadowMediaMetadataRetriever.addFrame(path, 1, BitmapFactory.decodeFile(frame.getAbsolutePath()));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
	}

	/**
	 * Waits for the clip screen's trim to write its file, and tells the shadows what it holds
	 * before the trim's result runs on the main looper.
	 */
	static File finishTrim() throws Exception {
		for (int i = 0; i < 1200; i++) {
			for (File file : CacheDirUtils.getFile("VideoCollage", "").listFiles()) {
				if (file.getName().startsWith("video_") && new ProcessBuilder("ffprobe", "-v", "error",
						file.getAbsolutePath()).start().waitFor() == 0) {
					describe(file);
					return file;
				}
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no trimmed clip");
	}

	/**
	 * A tone, and the shadows told its length and title.
	 */
	static File audio(String name, int seconds) throws Exception {
		File file = ffmpeg(name, "-f", "lavfi", "-i", "sine=d=" + seconds, "-metadata", "title=Tone");
		String path = file.getAbsolutePath();
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
				String.valueOf(seconds * 1000));
		ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_TITLE, "Tone");
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path),
				new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
		return file;
	}
}
