/*
 * Reads the parallel ringtone_names and ringtone_files arrays into SongInfo tracks and shows them
 * through ListRingtonesAdapter, which is told whether storage permission is granted. onCreate
 * shows the list at once. If permission is missing it also asks for it, and a granting result
 * rebuilds the list with a new adapter.
 */
package com.evderex.shyla.ajmal_chila_saudia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ListView;

import com.evderex.shyla.ajmal_chila_saudia.adapters.ListRingtonesAdapter;
import com.evderex.shyla.ajmal_chila_saudia.direct.SongInfo;

import java.util.ArrayList;

/**
 * The list of tracks. The set-default buttons are shown only once storage permission is granted.
 */
public class MainActivity extends Activity {

    /** The one player of the app, shared with ListRingtonesAdapter, which replaces it per track. */
    public static MediaPlayer mp = new MediaPlayer();
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listView = new ListView(this);
        setContentView(listView);

        // Below Android M permissions are granted at install, so no runtime check is made.
        boolean itsOk = Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        if (!itsOk) {
            requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 0);
        }
        showList(itsOk);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only one permission is asked for, so only the first result is read; an empty array, as
        // from a cancelled request, leaves the list as it is.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showList(true);
        }
    }

    private void showList(boolean itsOk) {
        String[] names = getResources().getStringArray(R.array.ringtone_names);
        TypedArray files = getResources().obtainTypedArray(R.array.ringtone_files);
        ArrayList<SongInfo> tracks = new ArrayList<>();
        for (int i = 0; i < names.length; ++i) {
            int audioResource = files.getResourceId(i, 0);
            // Both arrays are read by the same index; the saved name is the raw entry name plus
            // .mp3, so R.raw.ringtone1 gives ringtone1.mp3.
            tracks.add(new SongInfo(names[i], getResources().getResourceEntryName(audioResource) + ".mp3", audioResource));
        }
        files.recycle();
        listView.setAdapter(new ListRingtonesAdapter(this, R.layout.main_row, tracks, true, this, itsOk));
    }
}
