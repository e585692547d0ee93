/*
 * Tests the editor's spacing, background and music panels by tapping and dragging their views,
 * then checking the cells' layout params, the frame background, the AppSettings flags and the
 * music labels and player. Each test opens an editor through TestApp.openEditor, using a ratio
 * icon and a template index. After each UI step it idles the main looper so posted work runs
 * before the asserts. Before some actions it clears the dirty flag, so a later isDirty check
 * proves that this action set it.
 */
package com.calritix.vediocollage.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.calritix.vediocollage.screens.fragment.MusicFragment;
import com.calritix.vediocollage.utilsentity.AppSettings;
import com.calritix.widget.RangeSeekBar;
import com.gammaapps.familyvideoframes.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The editor's settings panels: spacing, background and music, used through their views.
 */
@RunWith(RobolectricTestRunner.class)
public class EditorSettingsTest {

	/** A finger put down on a bar at one x, moved to another and lifted. */
	private static void drag(View bar, float from, float to) {
		// Touches at the bar's vertical centre, so every event lands inside its height whatever x
		// is used.
		float y = bar.getHeight() / 2f;
		long now = SystemClock.uptimeMillis();
		// All three events share one down time, so the bar reads them as one gesture; the later
		// events come 20 ms and 40 ms after it.
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_UP, to, y, 0));
		// Lets any relayout or callback that the drag posted run before the caller reads
		// positions.
		TestApp.idle();
	}

	private static void assertCell(MediaVideoCollageActivity editor, int i, int x, int y, int w, int h) {
		// Cells sit in an AbsoluteLayout, so their place and size are exactly the params' x, y,
		// width and height.
		AbsoluteLayout.LayoutParams p = (AbsoluteLayout.LayoutParams) TestApp.cell(editor, i).getLayoutParams();
		assertEquals("x", x, p.x);
		assertEquals("y", y, p.y);
		assertEquals("width", w, p.width);
		assertEquals("height", h, p.height);
	}

	@Test
	public void spacingBarsMoveTheCells() throws Exception {
		// Template 1 of the 4:3 frame has two cells side by side, as the asserts below show.
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_4_3, 1);
		editor.findViewById(R.id.img_space).performClick();
		TestApp.idle();
		// The 4:3 frame is 272 x 204 px (85% of a 320 px screen); outer spacing starts at 5, inner 0.
		assertCell(editor, 1, 138, 5, 128, 194);

		View inner = editor.findViewById(R.id.seekbar_spacing_inner);
		// Dragging from the left end to the full width pushes the inner bar to its top value, 20.
		drag(inner, 0, inner.getWidth());
		// inner 20: content 272 - 40 - 5 = 227 wide, 204 - 45 = 159 high; cells start 25 in.
		assertCell(editor, 0, 25, 25, 108, 154);
		// 138 = 25 + 108 + 5, so a 5 px gap still separates the cells.
		assertCell(editor, 1, 138, 25, 108, 154);

		// The outer bar is reached only after switching to the outer-spacing tab.
		editor.findViewById(R.id.img_spacing_outer).performClick();
		TestApp.idle();
		View outer = editor.findViewById(R.id.seekbar_spacing_outer);
		AppSettings.setDirty(false);
		// Dragging from the right end back to 0 sets outer spacing to its lowest value, 0.
		drag(outer, outer.getWidth(), 0);
		// outer 0: content 232 x 164, cells start 20 in and split the width without a gap.
		assertCell(editor, 0, 20, 20, 116, 164);
		// 136 = 20 + 116 and 116 * 2 = 232, so the two cells fill the content width exactly.
		assertCell(editor, 1, 136, 20, 116, 164);
		assertTrue(AppSettings.isDirty());
	}

	@Test
	public void swatchesAndTexturesSetTheBackground() throws Exception {
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_4_3, 0);
		editor.findViewById(R.id.img_color).performClick();
		TestApp.idle();
		// The list holds one row of swatches: white, black, red, ...
		ViewGroup list = editor.findViewById(R.id.horizontal_listview);
		// The list's first child is the row; its children are the swatches, tapped by index.
		ViewGroup swatches = (ViewGroup) list.getChildAt(0);

		AppSettings.setDirty(false);
		// Index 2 is red in the order white, black, red.
		swatches.getChildAt(2).performClick();
		// A plain colour is set as a ColorDrawable on the frames layout, so its colour can be read
		// back directly.
		assertEquals(Color.RED, ((ColorDrawable) TestApp.frames(editor).getBackground()).getColor());
		assertTrue(AppSettings.isDirty());

		// The row fetched above is reused after the switch; the test expects that row to hold
		// textures now.
		editor.findViewById(R.id.img_color_texture).performClick();
		// Cleared after the mode switch, so only the texture tap can set the flag again.
		AppSettings.setDirty(false);
		swatches.getChildAt(1).performClick();
		assertFalse(AppSettings.isColorBackground());
		assertEquals(R.drawable.bg_texture_2, AppSettings.getBackgroundResource());
		assertEquals(R.drawable.bg_texture_2,
				shadowOf(TestApp.frames(editor).getBackground()).getCreatedFromResId());
		assertTrue(AppSettings.isDirty());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void assertLabels(Activity activity, String start, String end, String duration) {
		assertEquals(start, text(activity, R.id.textview_music_startTime));
		assertEquals(end, text(activity, R.id.textview_music_endTime));
		assertEquals(duration, text(activity, R.id.textview_music_duration));
	}

	private static MediaPlayer player(MediaVideoCollageActivity editor) throws Exception {
		// Reads the fragment's private player by reflection; renaming that field makes this throw
		// NoSuchFieldException.
		Field field = MusicFragment.class.getDeclaredField("mediaPlayer");
		field.setAccessible(true);
		return (MediaPlayer) field.get(editor.getSupportFragmentManager().findFragmentById(R.id.fragment_music));
	}

	@Test
	public void pickedMusicIsTrimmedPreviewedAndDeleted() throws Exception {
		MediaVideoCollageActivity editor = TestApp.openEditor(R.id.img_select_a_frame_4_3, 0);
		editor.findViewById(R.id.img_music).performClick();
		TestApp.idle();
		editor.findViewById(R.id.img_add_music).performClick();
		// The pick intent sits in EXTRA_INTENT of the intent that was started, as it does in a
		// chooser.
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		Intent pick = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
		// TestApp.audio makes a 75 s tone and tells the shadows its length and its title, "Tone".
		Uri track = Uri.fromFile(TestApp.audio("tone.wav", 75));
		// The result must answer the same intent that was started for a result.
		shadowOf(editor).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(track));
		TestApp.idle();

		ViewGroup container = editor.findViewById(R.id.framelayout_seekbar);
		@SuppressWarnings("unchecked")
		RangeSeekBar<Integer> range = (RangeSeekBar<Integer>) container.getChildAt(0);
		assertEquals(0, (int) range.getSelectedMinValue());
		// Values are in milliseconds: 75 s gives 75000.
		assertEquals(75000, (int) range.getAbsoluteMaxValue());
		assertEquals(75000, (int) range.getSelectedMaxValue());
		// Minutes, seconds and tenths; the length in whole seconds.
		assertLabels(editor, "00:00:00", "01:15:00", "75s");
		assertEquals("Tone", text(editor, R.id.txt_music_name));
		assertTrue(AppSettings.hasMusic());

		// The thumbs sit a radius (10 px) in from each end.
		float span = range.getWidth() - 20;
		// The left thumb moves a quarter of the span: 75000 / 4 = 18750 ms, shown as 00:18:07,
		// with 0.75 s truncated to 7 tenths.
		drag(range, 10, 10 + span / 4);
		// The right thumb moves to half the span, 37500 ms, shown as 00:37:05; the length is 37500
		// - 18750 = 18750 ms, truncated to 18s.
		drag(range, 10 + span, 10 + span / 2);
		assertLabels(editor, "00:18:07", "00:37:05", "18s");

		// Leaving the panel and coming back keeps a playable preview, and frees the old player.
		MediaPlayer old = player(editor);
		editor.findViewById(R.id.img_color).performClick();
		editor.findViewById(R.id.img_music).performClick();
		TestApp.idle();
		// END is the state a MediaPlayer shadow reaches after release.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(old).getState());
		View play = editor.findViewById(R.id.imageview_music_play);
		play.performClick();
		TestApp.idle();
		assertTrue(player(editor).isPlaying());
		// The preview starts at the left thumb, 18750 ms, not at the start of the track.
		assertEquals(18750, player(editor).getCurrentPosition());
		// A second tap pauses and a third resumes, so the button toggles.
		play.performClick();
		assertFalse(player(editor).isPlaying());
		TestApp.idle();
		play.performClick();
		assertTrue(player(editor).isPlaying());
		// 19000 ms is longer than the 18750 ms selection, so the preview is expected to have
		// stopped at the right thumb and reset its icon.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000));
		assertFalse(player(editor).isPlaying());
		assertEquals(R.drawable.ic_music_play,
				shadowOf(((ImageView) play).getDrawable()).getCreatedFromResId());

		// Deleting the music clears the flag and shows the add button again.
		editor.findViewById(R.id.imageview_music_delete).performClick();
		assertFalse(AppSettings.hasMusic());
		assertEquals(View.VISIBLE, editor.findViewById(R.id.img_add_music).getVisibility());
	}
}
