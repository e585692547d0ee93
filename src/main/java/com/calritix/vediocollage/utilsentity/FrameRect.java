package com.calritix.vediocollage.utilsentity;

/**
 * One cell of a frame template; every edge is a fraction (0..1) of the frame.
 */
public final class FrameRect {
	private final float left, top, right, bottom;

	public FrameRect(float left, float top, float right, float bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final float getLeft() {
		return left;
	}

	public final float getTop() {
		return top;
	}

	public final float getRight() {
		return right;
	}

	public final float getBottom() {
		return bottom;
	}
}
