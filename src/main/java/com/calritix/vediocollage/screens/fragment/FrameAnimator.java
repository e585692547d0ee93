package com.calritix.vediocollage.screens.fragment;

import android.os.Handler;

final class FrameAnimator
        implements Runnable {

    final FrameFragment fragment;
    private final float heightStep;
    private final Handler handler;
    private final int startWidth, startHeight;
    private final float widthStep;

    FrameAnimator(
            FrameFragment fragment,
            int startWidth,
            float widthStep,
            int startHeight,
            float heightStep,
            Handler handler) {

        this.fragment = fragment;
        this.startWidth = startWidth;
        this.widthStep = widthStep;
        this.startHeight = startHeight;
        this.heightStep = heightStep;
        this.handler = handler;
    }

    // advances the adapter's item size one step per post, up to step 15
    @Override
    public final void run() {
        // The step counter is static on FrameFragment and shared. It must be reset before posting
        // a new animator, or run() stops at once. Starting from 0 this runs 16 frames, and
        // startWidth 10 with widthStep 2.5 ends at 10+37 = 47.
        if (FrameFragment.animationStep <= 15) {
            fragment.adapter.setItemWidth(startWidth + (int) (widthStep * FrameFragment.animationStep));
            fragment.adapter.setItemHeight(startHeight + (int) (heightStep * FrameFragment.animationStep));
            fragment.adapter.notifyDataSetChanged();
            FrameFragment.animationStep++;
            handler.post(this);
        }
    }
}
