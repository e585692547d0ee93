// Stand-in for the ad library's AdListener: callbacks for an ad load, doing nothing unless
// overridden.
package com.google.android.gms.ads;

public abstract class AdListener {

    /** Called when an ad has loaded. */
    public void onAdLoaded() {
    }

    /** Called when an ad failed to load. */
    public void onAdFailedToLoad(int errorCode) {
    }
}
