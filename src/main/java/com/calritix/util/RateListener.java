package com.calritix.util;

/**
 * Called when the user agrees to rate the app.
 */
public interface RateListener {
	void onRate();
}
