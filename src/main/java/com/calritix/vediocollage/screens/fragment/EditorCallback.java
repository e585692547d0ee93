package com.calritix.vediocollage.screens.fragment;

/**
 * Editor events: volume changes, delete-all, play, and picking a photo or a video.
 */
public interface EditorCallback {

    void onVolumeChanged(int volume);

    void onDeleteAll();

    void onPlay();

    void onPickPhoto();

    void onPickVideo();
}
