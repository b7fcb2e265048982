// Stand-in for the ad SDK's ad listener, with just the members SplashScreen overrides. It is not
// the ad service.
package com.google.android.gms.ads;

public abstract class AdListener {

    /**
     * Called when an ad has loaded.
     */
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
