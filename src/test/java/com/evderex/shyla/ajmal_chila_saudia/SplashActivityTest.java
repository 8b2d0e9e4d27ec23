/*
 * Checks SplashActivity under Robolectric: it is the launcher activity and shows the app name.
 * After a wait of between 2.9 and 3.1 seconds it finishes and starts MainActivity, unless back is
 * pressed. Time is moved by idling the paused main looper, and ads are seen only through the Ads
 * log lines that the InterstitialAd stub writes.
 */
package com.evderex.shyla.ajmal_chila_saudia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Log lines are compared with this id, so the splash must load the unit named by this string.
     */
    private final String adUnitId = app.getString(R.string.admob_interstitiel_id);

    private static void wait(int millis) {
        // Advances the main looper's clock, running delayed posts such as the splash timer and the
        // stub's load callback.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static List<String> adLog() {
        List<String> messages = new ArrayList<>();
        // Keeps only the stub's messages, each a load or show followed by the ad unit id.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Ads")) messages.add(item.msg);
        return messages;
    }

    /** The README's start command: the launcher's activity, then the track list. No ad without permission. */
    @Test
    public void launcherShowsSplashThenTrackList() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        ViewGroup content = splash.findViewById(android.R.id.content);
        assertEquals(app.getString(R.string.app_name), ((TextView) content.getChildAt(0)).getText().toString());

        wait(2900);
        assertFalse(splash.isFinishing());
        // Finishing after 3100 ms but not at 2900 ms puts the splash delay between the two.
        wait(200);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        content = main.findViewById(android.R.id.content);
        assertEquals(3, ((ListView) content.getChildAt(0)).getCount());
        // No permission was granted here, and no ad was loaded or shown.
        assertEquals(List.of(), adLog());
    }

    @Test
    public void backDuringWaitOpensNothing() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        wait(4000);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertEquals(List.of(), adLog());
    }

    @Test
    public void interstitialIsShownOncePerProcess() {
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        for (int i = 0; i < 2; ++i) {
            Robolectric.buildActivity(SplashActivity.class).setup();
            // Both launches share one test process and its static state, so the second must
            // neither load nor show again.
            wait(3100);
        }
        assertEquals(Arrays.asList("load " + adUnitId, "show " + adUnitId), adLog());
    }
}
