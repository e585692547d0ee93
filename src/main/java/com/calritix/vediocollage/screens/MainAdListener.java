package com.calritix.vediocollage.screens;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;

/**
 * Shows the container in onAdLoaded() and removes the activity's adView from it when loading
 * fails. The container must be a ViewGroup.
 */
final class MainAdListener extends AdListener {
	private final View container;
	final MainActivity activity;

	MainAdListener(MainActivity activity, View container) {
		this.activity = activity;
		this.container = container;
	}
	
	@Override
	public void onAdLoaded() {
		container.setVisibility(View.VISIBLE);
		super.onAdLoaded();
	}

	@Override
	public void onAdFailedToLoad(int error) {
		((ViewGroup)container).removeView(activity.adView);
		super.onAdFailedToLoad(error);
	}
}
