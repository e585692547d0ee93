package com.calritix.vediocollage.screens.fragment;

/**
 * Editor events: spacing changes, delete-all, and play, pause and reset.
 */
public interface EditorCallback {

    void onSpacingChanged(int spacing);

    void onDeleteAll();

    void onPlay();

    void onPickPhoto();

    void onReset();
}
