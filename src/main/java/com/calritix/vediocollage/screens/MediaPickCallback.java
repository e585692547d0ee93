/*
 * Receives a picked video's path, or notice that the pick was cancelled.
 */
package com.calritix.vediocollage.screens;

public interface MediaPickCallback {
	public void onPathSelected(String path);
	public void onCancelled();
}
