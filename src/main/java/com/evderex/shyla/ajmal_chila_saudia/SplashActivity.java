/*
 * Shows a splash layout, then after a fixed delay replaces itself with MainActivity. When the
 * show_ads resource is true and storage permission allows it, it also loads an interstitial ad
 * that is shown as soon as it arrives. A back press during the delay stops that hand-off, and
 * destroying the screen cancels the pending task.
 */
package com.evderex.shyla.ajmal_chila_saudia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.view.Window;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends Activity {

    private InterstitialAd interstitialAd;
    /**
     * Delay in milliseconds before the posted task runs, so 3000 means three seconds.
     */
    private static final int SPLASH_DURATION = 3000;
    /**
     * Static, so it outlives this screen and is shared by every instance in the process; once it
     * is true, ads() loads nothing more.
     */
    private static boolean adsIsShow = false;
    /**
     * Set by onBackPressed and read by the delayed task, which then skips both opening
     * MainActivity and the ad.
     */
    private boolean mIsBackButtonPressed;
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash_activity);

        handler = new Handler();

        handler.postDelayed(new Runnable() {
            public void run() {
                if (!mIsBackButtonPressed) {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // The splash is finished before MainActivity starts, so back from MainActivity
                    // does not come back here.
                    finish();
                    startActivity(intent);
                    // Passing zero for both resources turns off the transition animation between
                    // the two screens.
                    overridePendingTransition(0, 0);

                    if (getResources().getBoolean(R.bool.show_ads)) {
                        // on Android 6+ ads are only shown once storage permission is granted
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (ContextCompat.checkSelfPermission(SplashActivity.this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                ads();
                            }
                        } else
                            ads();
                    }
                }
            }
        }, SPLASH_DURATION);


    }

    @Override
    public void onBackPressed() {
        mIsBackButtonPressed = true;
        super.onBackPressed();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A screen recreated during the wait posts its own task, so this one's is dropped.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    private void ads() {
        if (!adsIsShow) {
            interstitialAd = new InterstitialAd(SplashActivity.this);
            interstitialAd.setAdUnitId(getString(R.string.admob_interstitiel_id));
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd(adRequest);
            // The listener is attached after loadAd but before the asynchronous load completes.
            // The flag is set only once show() has been called, so a failed load leaves a later
            // call free to try again.
            interstitialAd.setAdListener(new AdListener() {
                public void onAdLoaded() {
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                        adsIsShow = true;
                    }
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                }
            });
        }
    }
}
