package com.calritix.vediocollage.screens.fragment;

import android.os.Handler;

final class FrameAnimator
        implements Runnable {

    final FrameFragment fragment;
    private final float endScale;
    private final Handler handler;
    private final int startValue, endValue;
    private final float startScale;

    FrameAnimator(
            FrameFragment fragment,
            int startValue,
            float startScale,
            int endValue,
            float endScale,
            Handler handler) {

        this.fragment = fragment;
        this.startValue = startValue;
        this.startScale = startScale;
        this.endValue = endValue;
        this.endScale = endScale;
        this.handler = handler;
    }

    // advances the adapter values one step per post, up to step 15
    @Override
    public final void run() {
        // The step counter is static on FrameFragment and shared. It must be reset before posting
        // a new animator, or run() stops at once. Starting from 0 this runs 16 frames, and
        // startValue 10 with startScale 2.5 ends at 10+37 = 47.
        if (FrameFragment.selectedIndex <= 15) {
            fragment.adapter.setStartValue(startValue + (int) (startScale * FrameFragment.selectedIndex));
            fragment.adapter.setEndValue(endValue + (int) (endScale * FrameFragment.selectedIndex));
            fragment.adapter.notifyDataSetChanged();
            FrameFragment.selectedIndex++;
            handler.post(this);
        }
    }
}
