package com.calritix.vediocollage.screens.fragment;

/**
 * Reports one int when progress starts and another when it ends.
 */
public interface ProgressListener {

    void onColorChanged(int init);

    void onEnd(int end);

}
