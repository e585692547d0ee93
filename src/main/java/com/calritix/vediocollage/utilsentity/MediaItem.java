package com.calritix.vediocollage.utilsentity;

/**
 * What a filled cell holds, kept while the editor is closed.
 */
public final class MediaItem {
	private final String path;
	private final boolean video;
	private final int duration;
	private final int mediaType;

	public MediaItem(String path, boolean video, int duration, int mediaType) {
		this.path = path;
		this.video = video;
		this.duration = duration;
		this.mediaType = mediaType;
	}

	public final String getPath() {
		return path;
	}

	public final boolean isVideo() {
		return video;
	}

	public final int getDuration() {
		return duration;
	}

	public final int getMediaType() {
		return mediaType;
	}
}
