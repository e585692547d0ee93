package com.calritix.vediocollage.utilsentity;

import java.util.Arrays;
import java.util.List;

/**
 * A frame template: the cells a collage is split into.
 */
public final class FrameGroup {
	private final List<FrameRect> rects;

	public FrameGroup(FrameRect... rects) {
		this.rects = Arrays.asList(rects);
	}

	public final List<FrameRect> getRects() {
		return rects;
	}

	public final int getRectCount() {
		return rects.size();
	}

	public final FrameRect getRect(int index) {
		return rects.get(index);
	}
}
