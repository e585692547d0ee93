/*
 * The landing screen where the user picks an aspect ratio and a frame layout. Clicking one of four
 * ratio thumbnails highlights it, resizes the frame fragment with an animation and records the
 * ratio. When the fragment reports a chosen frame index through onValueChanged, the ratio and that
 * frame go into AppSettings and MediaVideoCollageActivity starts. The screen also hosts a banner
 * ad that follows the activity lifecycle, and it shows a rate prompt on creation.
 */
package com.calritix.vediocollage.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.gammaapps.familyvideoframes.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.calritix.util.RatePrompt;
import com.calritix.vediocollage.screens.fragment.FrameFragment;
import com.calritix.vediocollage.screens.fragment.ValueListener;
import com.calritix.vediocollage.utilsentity.AppSettings;

public class MainActivity extends FragmentActivity implements ValueListener {

	private FrameFragment frameFragment;
	/**
	 * Defaults to 1:1 until a thumbnail is clicked, matching the default branch of imageViewClick.
	 */
	private int[] ratio = { 1, 1 };

	/**
	 * Writes into the existing array instead of replacing it.
	 */
	private void setRatio(int i, int j) {
		this.ratio[0] = i;
		this.ratio[1] = j;
	}

	private ImageView frame43View, frame32View, frame34View, frame11View;

	@Override
	public final void onValueChanged(int i) {
		Intent intent = new Intent(MainActivity.this,
				MediaVideoCollageActivity.class);
		// Saves whatever ratio the last thumbnail click set, or 1:1 if none was clicked.
		AppSettings.setAspectRatio(ratio);
		// The index from the listener is passed straight to the fragment to find the frame.
		AppSettings.setSelectedFrame(this.frameFragment.getFrameItem(i));
		startActivity(intent);
	}

	public void imageViewClick(View view) {
		int viewId = view.getId();
		// All four thumbnails are reset first, so only the clicked one ends up highlighted.
		frame11View.setImageResource(R.drawable.select_a_frame_1_1);
		frame32View.setImageResource(R.drawable.select_a_frame_3_2);
		frame34View.setImageResource(R.drawable.select_a_frame_3_4);
		frame43View.setImageResource(R.drawable.select_a_frame_4_3);

		switch (viewId) {
		case R.id.img_select_a_frame_4_3:
			frame43View.setImageResource(R.drawable.select_a_frame_4_3_hl);
			// The highlight, the fragment animation and the stored ratio use the same width and
			// height pair.
			this.frameFragment.animateToSize(4, 3);

			this.setRatio(4, 3);

			break;
		case R.id.img_select_a_frame_3_4:
			frame34View.setImageResource(R.drawable.select_a_frame_3_4_hl);
			this.frameFragment.animateToSize(3, 4);

			this.setRatio(3, 4);

			break;
		case R.id.img_select_a_frame_3_2:
			frame32View.setImageResource(R.drawable.select_a_frame_3_2_hl);
			this.frameFragment.animateToSize(3, 2);

			this.setRatio(3, 2);

			break;
		// Any id not matched above falls here and is treated as 1:1.
		default:
			// img_select_a_frame_1_1
			frame11View.setImageResource(R.drawable.select_a_frame_1_1_hl);
			this.frameFragment.animateToSize(1, 1);

			this.setRatio(1, 1);

			break;
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.landing_screen);

		frame11View = (ImageView) findViewById(R.id.img_select_a_frame_1_1);
		frame43View = (ImageView) findViewById(R.id.img_select_a_frame_4_3);
		frame32View = (ImageView) findViewById(R.id.img_select_a_frame_3_2);
		frame34View = (ImageView) findViewById(R.id.img_select_a_frame_3_4);

		// frameFragment comes from the layout and is used by both imageViewClick and
		// onValueChanged.
		frameFragment = (FrameFragment) this.getSupportFragmentManager()
				.findFragmentById(R.id.framgment_frame);

		//add Ad View
		ViewGroup adLayout = (ViewGroup) findViewById(R.id.ad_layout);
		// Create an ad.
		adView = new AdView(this);
	    // The ad unit id comes from a string resource.
	    adView.setAdUnitId(getResources().getString(R.string.ad_mob_id));
	    adView.setAdSize(AdSize.BANNER);
        
        // Add the ad view to the layout.
        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adLayout.addView(adView, layoutParams);
        
        // Initiate a request to load an ad.
        adView.loadAd(new AdRequest.Builder().build());
        // The listener gets the container layout along with the activity.
        adView.setAdListener(new MainAdListener(this, adLayout));
        
        // The prompt is configured after init and shown last, so its text, title and listener are
        // set before show.
        final RatePrompt rateMeMaybe = new RatePrompt(this);
        rateMeMaybe.init();
        rateMeMaybe.setEnabled(true);
        rateMeMaybe.setListener(new RateAppListener(this));
        // %totalLaunchCount% is kept as written inside the message.
        rateMeMaybe.setMessage("You really seem to like this app, since you have already used it %totalLaunchCount% times! It would be great if you took a moment to rate it.");
        rateMeMaybe.setTitle("Rate this app");
        rateMeMaybe.setPositiveButtonText("Yeeha!");
        rateMeMaybe.show();
	}

	@Override
	public void onDestroy() {
		// adView is created in onCreate, and this and the pause and resume overrides call it
		// without a null check.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The ad is paused before the activity's own onPause runs.
		adView.pause();

		super.onPause();
	}

	@Override
	public void onResume() {
		// The ad resumes before the activity's own onResume runs.
		adView.resume();
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();

	}
	/**
	 * Assigned in onCreate and used by the destroy, pause and resume overrides.
	 */
	AdView adView;
}
