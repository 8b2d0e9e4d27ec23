// Stand-in for the Google Mobile Ads SDK (not served on Maven Central); ad services are not rebuilt.
package com.google.android.gms.ads;

/** Told by InterstitialAd how its load ended. */
public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
