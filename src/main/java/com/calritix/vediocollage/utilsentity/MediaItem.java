/*
 * An immutable record of one filled cell: its file path, whether it holds a photo, a volume and
 * the trimmed clip length in seconds, all fixed at construction.
 */
package com.calritix.vediocollage.utilsentity;

/**
 * What a filled cell holds, kept while the editor is closed.
 */
public final class MediaItem {
	private final String path;
	private final boolean photo;
	private final int volume;
	private final int clipSeconds;

	public MediaItem(String path, boolean photo, int volume, int clipSeconds) {
		this.path = path;
		this.photo = photo;
		this.volume = volume;
		this.clipSeconds = clipSeconds;
	}

	public final String getPath() {
		return path;
	}

	public final boolean isPhoto() {
		return photo;
	}

	public final int getVolume() {
		return volume;
	}

	public final int getClipSeconds() {
		return clipSeconds;
	}
}
