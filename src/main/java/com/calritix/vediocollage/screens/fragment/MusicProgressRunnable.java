package com.calritix.vediocollage.screens.fragment;

import com.calritix.vediocollage.utilsentity.AppSettings;

/**
 * While the preview plays, stops it at the range's end time, else checks again shortly.
 */
final class MusicProgressRunnable implements Runnable {

    final MusicFragment fragment;

    MusicProgressRunnable(MusicFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.mediaPlayer.getCurrentPosition() >= AppSettings.getMusicEndTime()) {
            fragment.playing = false;
            fragment.stopPlayback();
        } else {
            fragment.handler.postDelayed(this, 100);
        }
    }
}
