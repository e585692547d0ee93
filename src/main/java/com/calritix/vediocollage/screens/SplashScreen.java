/*
 * Shows the splash layout in a window without a title bar and starts a SplashTimerThread for this
 * activity; splashDelay holds 2000 ms.
 */
package com.calritix.vediocollage.screens;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import com.gammaapps.familyvideoframes.R;

public class SplashScreen extends Activity {
	protected boolean showSplash = true;

	// delay in ms
	protected int splashDelay = 2*1000;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature is requested before any content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_splash);
		
		SplashTimerThread splashTimerThread = new SplashTimerThread(this);
		
		splashTimerThread.start();
	}
}
