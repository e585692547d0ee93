package com.calritix.vediocollage.screens.fragment;

/**
 * Receives the inner and outer spacing bars' progress.
 */
public interface SpacingListener {

    void onInnerSpacingChanged(int spacing);

    void onOuterSpacingChanged(int spacing);
}
