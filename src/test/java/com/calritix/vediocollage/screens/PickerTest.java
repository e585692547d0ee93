/*
 * Tests the start path and the frame picker: splash timing and the ffmpeg install into the app's
 * data folder, the ratio icons and preview sizes, a template opening the editor, the rate prompt's
 * launch count, and ad removal on both screens. AppSettings.ffmpegPath is static and outlives each
 * test's Application. So it is cleared before the class and after every test, and tests wait for
 * it to turn non-null to know that the Application's install has run.
 */
package com.calritix.vediocollage.screens;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.calritix.cell.MediaCell;
import com.calritix.ui.adapter.FrameAdapter;
import com.calritix.vediocollage.utilsentity.AppSettings;
import com.gammaapps.familyvideoframes.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/**
 * The start, the frame picker (ratio, template, rate prompt) and the ads on both screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {
	/**
	 * Where the install is expected to put the binary, and the path it should record.
	 */
	static final File FFMPEG = new File("/data/data/com.gammaapps.familyvideoframes/ffmpeg");

	/**
	 * The path outlives the Application: forgotten before the first test, as after each.
	 */
	@BeforeClass
	public static void forgetPathFirst() {
		// Without this, a path left by an earlier test class would make a wait for a non-null path
		// pass at once.
		AppSettings.ffmpegPath = null;
	}

	/**
	 * The path outlives the Application: forgotten, so the next test's Application must record it.
	 */
	@After
	public void forgetPath() {
		AppSettings.ffmpegPath = null;
	}

	@Test
	public void startInstallsFfmpegAndSplashOpensPickerAfterItsDelay() throws Exception {
		// Wall-clock start, checked against the splash's 2000 ms delay below.
		long started = System.currentTimeMillis();
		Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
		// Nothing has been started yet, because the splash waits before opening the picker.
		assertNull(shadowOf(splash).getNextStartedActivity());
		Intent next = null;
		// Polls with real sleeps, at most 100 x 100 ms, for the intent the splash starts.
		for (int i = 0; i < 100 && next == null; i++) {
			Thread.sleep(100);
			next = shadowOf(splash).getNextStartedActivity();
		}
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(System.currentTimeMillis() - started >= 2000);
		TestApp.waitFor(() -> splash.isFinishing());

		// The install runs off the main thread, so waitFor keeps idling the looper until the path
		// is set.
		TestApp.waitFor(() -> AppSettings.ffmpegPath != null);
		assertEquals(FFMPEG.getPath(), AppSettings.ffmpegPath);
		assertTrue(FFMPEG.canExecute());
		byte[] raw = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.ffmpeg)
				.readAllBytes();
		assertArrayEquals(raw, Files.readAllBytes(FFMPEG.toPath()));
	}

	@Test
	public void ratioIconHighlightsAloneAndResizesPreviews() throws Exception {
		MainActivity main = TestApp.startMain();
		int[] icons = { R.id.img_select_a_frame_4_3, R.id.img_select_a_frame_3_2, R.id.img_select_a_frame_3_4,
				R.id.img_select_a_frame_1_1 };
		int[] normal = { R.drawable.select_a_frame_4_3, R.drawable.select_a_frame_3_2,
				R.drawable.select_a_frame_3_4, R.drawable.select_a_frame_1_1 };
		int[] highlighted = { R.drawable.select_a_frame_4_3_hl, R.drawable.select_a_frame_3_2_hl,
				R.drawable.select_a_frame_3_4_hl, R.drawable.select_a_frame_1_1_hl };
		int[][] ratios = { { 4, 3 }, { 3, 2 }, { 3, 4 }, { 1, 1 } };
		// getDimension returns a float in px; the cast truncates it to whole pixels.
		int size = (int) main.getResources().getDimension(R.dimen.frame_preview_size);
		FrameAdapter adapter = (FrameAdapter) ((GridView) main.findViewById(R.id.framgment_frame)).getAdapter();

		// Taps each icon in turn and then checks all four, so only the tapped icon is highlighted
		// each time.
		for (int tapped = 0; tapped < icons.length; tapped++) {
			main.findViewById(icons[tapped]).performClick();
			TestApp.idle();
			for (int i = 0; i < icons.length; i++) {
				ImageView icon = main.findViewById(icons[i]);
				assertEquals(i == tapped ? highlighted[i] : normal[i],
						shadowOf(icon.getDrawable()).getCreatedFromResId());
			}
			int[] ratio = ratios[tapped];
			int longer = Math.max(ratio[0], ratio[1]);
			// The longer side gets the full size: for 3:4 and size S, width is S * 3 / 4 and
			// height is S. Multiplying before dividing keeps integer rounding small.
			assertEquals(size * ratio[0] / longer, adapter.getItemWidth());
			assertEquals(size * ratio[1] / longer, adapter.getItemHeight());
		}
	}

	@Test
	public void templateOpensEditorWithItsCellsAtTheRatio() throws Exception {
		// Template 3 of the 3:4 frame has three cells.
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_3_4, 3);
		AbsoluteLayout frames = TestApp.frames(editor);
		assertEquals(3, frames.getChildCount());
		for (int i = 0; i < 3; i++) {
			assertTrue(frames.getChildAt(i) instanceof MediaCell);
		}
		int width = frames.getLayoutParams().width, height = frames.getLayoutParams().height;
		assertTrue(width > 0);
		// 3:4 means width * 4 equals height * 3, as with 240 x 320 giving 960 both ways; a
		// difference below 4 allows for pixel rounding.
		assertTrue(width + "x" + height, Math.abs(width * 4 - height * 3) < 4);
	}

	@Test
	public void ratePromptCountsLaunchAndOpensRateUrl() throws Exception {
		MainActivity main = TestApp.startMain();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// The message counts launches of the picker, and the first start gives 1.
		assertTrue(shadowOf(dialog).getMessage().toString().contains("used it 1 times"));

		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestApp.idle();
		Intent rate = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals(Uri.parse(main.getString(R.string.rate_app_url)), rate.getData());

		// A second picker in the same test raises the count to 2, so the count outlives the
		// activity.
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()
				.contains("used it 2 times"));
	}

	@Test
	public void failedAdLoadRemovesAdViewOnBothScreens() throws Exception {
		MainActivity main = TestApp.startMain();
		// Each screen is expected to have dropped its ad view once its ad load failed.
		assertAdRemoved(main, main.adView);
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_1_1, 0);
		assertAdRemoved(editor, editor.adView);
	}

	static void assertAdRemoved(Activity activity, View adView) {
		assertTrue(adView != null);
		// The activity still holds the ad view, but it is detached and its slot is empty.
		assertNull(adView.getParent());
		assertEquals(0, ((android.view.ViewGroup) activity.findViewById(R.id.ad_layout)).getChildCount());
	}
}
