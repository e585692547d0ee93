package com.calritix.vediocollage.screens.fragment;

/**
 * Receives the trimmed clip's path and length in seconds, or the clip screen's cancel.
 */
public interface VideoClipListener {

    void onVideoClipped(String path, int seconds);

    void onClipCancelled();
}
