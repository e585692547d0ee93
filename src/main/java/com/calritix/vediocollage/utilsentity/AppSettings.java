/*
 * Holds only static fields, so every screen reads and writes the same values for the life of the
 * process. The background is either a colour or a drawable, and whichever of the two setters ran
 * last decides what isColorBackground reports. Music times are milliseconds, and the duration is
 * derived from them rather than stored.
 */
package com.calritix.vediocollage.utilsentity;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;

/**
 * The editing state shared by the screens: ffmpeg's path, the chosen ratio and frame, the
 * background, the music and its range, the filled cells, and whether a new render is needed.
 */
public final class AppSettings {
	public static String ffmpegPath;
	/**
	 * The filled cells kept while the editor is closed; any screen may change this one list.
	 */
	public static List<MediaItem> mediaItems = new ArrayList<MediaItem>();

	/**
	 * Width and height of the ratio, square by default; setAspectRatio keeps the caller's array
	 * itself, so later writes to that array show here.
	 */
	private static int[] frameSize = { 1, 1 };
	private static FrameGroup frameGroup;
	/**
	 * Starts true so the first visit renders.
	 */
	private static boolean dirty = true;

	private static boolean colorBackground = true;
	private static int backgroundColor = Color.WHITE;
	/**
	 * Zero until a texture is chosen; it only counts while isColorBackground is false.
	 */
	private static int backgroundResource;

	private static boolean hasMusic = false;
	private static String musicPath;
	private static int musicStartTime, musicEndTime;

	public static void setAspectRatio(int[] ratio) {
		frameSize = ratio;
	}

	public static int[] getFrameSize() {
		return frameSize;
	}

	public static void setSelectedFrame(FrameGroup group) {
		frameGroup = group;
	}

	public static FrameGroup getFrameGroup() {
		return frameGroup;
	}

	public static void setDirty(boolean value) {
		dirty = value;
	}

	public static boolean isDirty() {
		return dirty;
	}

	public static void setBackgroundColor(int color) {
		backgroundColor = color;
		colorBackground = true;
	}

	public static int getBackgroundColor() {
		return backgroundColor;
	}

	public static void setBackgroundResource(int resId) {
		backgroundResource = resId;
		colorBackground = false;
	}

	public static int getBackgroundResource() {
		return backgroundResource;
	}

	public static boolean isColorBackground() {
		return colorBackground;
	}

	public static void setHasMusic(boolean value) {
		hasMusic = value;
	}

	public static boolean hasMusic() {
		return hasMusic;
	}

	public static void setMusicPath(String path) {
		musicPath = path;
	}

	public static String getMusicPath() {
		return musicPath;
	}

	public static void setMusicStartTime(int ms) {
		musicStartTime = ms;
	}

	public static int getMusicStartTime() {
		return musicStartTime;
	}

	public static void setMusicEndTime(int ms) {
		musicEndTime = ms;
	}

	public static int getMusicEndTime() {
		return musicEndTime;
	}

	public static int getMusicDuration() {
		// For example a start of 5000 and an end of 20000 give 15000 ms; swapped times give a
		// negative value.
		return musicEndTime - musicStartTime;
	}
}
