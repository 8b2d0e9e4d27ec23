/*
 * Opens, when built, the private SharedPreferences file named after the app's package and keeps it
 * in its one field.
 */
package com.evderex.shyla.ajmal_chila_saudia.start;

import android.content.Context;
import android.content.SharedPreferences;

/** Holds the app's SharedPreferences. */
public class RingtonesSharedPreferences {

    private final SharedPreferences preferences;

    public RingtonesSharedPreferences(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }
}
