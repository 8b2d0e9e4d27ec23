// Stand-in for the Google Mobile Ads SDK (not served on Maven Central); ad services are not rebuilt.
// Nothing goes to a network and show() opens nothing: it only logs under the tag "Ads".
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

/** Loads on the main looper after loadAd returns: a request with an ad unit id loads, one without fails. */
public final class InterstitialAd {

    private static final String TAG = "Ads";
    private static final int ERROR_CODE_INVALID_REQUEST = 1;
    private final Handler handler;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        handler = new Handler(context.getMainLooper());
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request is ignored here, unlike the real SDK, which sends its targeting and test
     * settings with the load.
     */
    public void loadAd(AdRequest request) {
        Log.i(TAG, "load " + adUnitId);
        handler.post(new Runnable() {
            public void run() {
                loaded = adUnitId != null && !adUnitId.isEmpty();
                if (adListener == null) return;
                if (loaded) adListener.onAdLoaded();
                else adListener.onAdFailedToLoad(ERROR_CODE_INVALID_REQUEST);
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        Log.i(TAG, "show " + adUnitId);
    }
}
