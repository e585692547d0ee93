/*
 * When the rating prompt calls onRate, opens the URL from the rate_app_url resource with an
 * ACTION_VIEW intent.
 */
package com.calritix.vediocollage.screens;

import android.content.Intent;
import android.net.Uri;

import com.gammaapps.familyvideoframes.R;
import com.calritix.util.RateListener;

final class RateAppListener implements RateListener {
	final MainActivity activity;

	RateAppListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onRate() {
		String url = activity.getResources().getString(R.string.rate_app_url);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		activity.startActivity(i);
	}
}
