package com.calritix.vediocollage.screens.fragment;

/**
 * Receives the background colour or texture picked in the colour panel.
 */
public interface ProgressListener {

    void onColorChanged(int color);

    void onTextureChanged(int resId);

}
