/*
 * Drives MainActivity under Robolectric through its list rows: play and loop buttons acting on the
 * static MainActivity.mp, set-default buttons that appear once permission is granted, and
 * set-default clicks that copy a raw track to storage and mark it in the media provider. setUp
 * runs before each test and fixes the media length, the provider and mounted storage. start must
 * come before the row helpers, since it builds the activity and finds the list they read. Results
 * are checked through Robolectric shadows: icon resource ids, player sources, toasts and the
 * default sound settings.
 */
package com.evderex.shyla.ajmal_chila_saudia;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import mediastore.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * One button per default type; all three share the same visibility rule, so tests loop over
     * them.
     */
    private static final int[] SET_DEFAULT_BUTTONS = {R.id.btnDefaultRingtone, R.id.btnDefaultAlarm, R.id.btnDefaultSMS};
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    private ListView list;

    @Before
    public void setUp() {
        // The host's part: media lengths for MediaPlayer.create and the phone's media provider.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Mounted storage sends copied files under the external storage directory; the cache-dir
        // test unmounts it before starting.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private void start(boolean granted) {
        // Granting must come before the activity is built, because onCreate checks the permission
        // only once.
        if (granted) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // MainActivity sets a bare ListView as its content view, so it is the first child of the
        // content frame.
        list = (ListView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    private View view(int row, int id) {
        // Rows are the list's laid-out children, so a row index works only for rows on screen; the
        // three test rows all are.
        return list.getChildAt(row).findViewById(id);
    }

    private void click(int row, int id) {
        view(row, id).performClick();
    }

    private int icon(int row, int id) {
        // Compares the resource a drawable was created from, so a test can tell which icon a
        // button shows.
        return shadowOf(((ImageView) view(row, id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void rowsShowTracksAndSetDefaultButtonsOnceGranted() {
        start(false);
        assertEquals(3, list.getChildCount());
        assertEquals("Ringtone 2", ((TextView) view(1, R.id.txtSongName)).getText().toString());
        for (int id : SET_DEFAULT_BUTTONS) assertEquals(View.GONE, view(0, id).getVisibility());

        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // Robolectric does not answer the request itself, so the test delivers a grant for the
        // requested permission.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Idling the main looper lets the list lay out the rows of the new adapter before they are
        // read.
        shadowOf(getMainLooper()).idle();
        for (int id : SET_DEFAULT_BUTTONS) assertEquals(View.VISIBLE, view(0, id).getVisibility());
    }

    @Test
    public void playStartsTrackAndSecondClickStopsIt() {
        start(false);
        click(0, R.id.btnPlayPause);
        // Read after the click, because the adapter replaces the player per track.
        MediaPlayer player = MainActivity.mp;
        assertTrue(player.isPlaying());
        assertFalse(player.isLooping());
        assertEquals(R.raw.ringtone1, shadowOf(player).getSourceResId());
        assertEquals(R.drawable.ic_pause_24dp, icon(0, R.id.btnPlayPause));

        click(0, R.id.btnPlayPause);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(0, R.id.btnPlayPause));
    }

    @Test
    public void playOnAnotherRowSwitchesTrackAndTheEndResetsIcons() {
        start(false);
        click(0, R.id.btnPlayPause);
        MediaPlayer first = MainActivity.mp;
        click(1, R.id.btnPlayPause);
        // Starting row 1 must stop the old player and put row 0 back to the play icon.
        assertFalse(first.isPlaying());
        assertEquals(R.raw.ringtone2, shadowOf(MainActivity.mp).getSourceResId());
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(0, R.id.btnPlayPause));
        assertEquals(R.drawable.ic_pause_24dp, icon(1, R.id.btnPlayPause));

        // Fakes the end of playback, which must reset the row's icon even though no click
        // happened.
        shadowOf(MainActivity.mp).invokeCompletionListener();
        assertEquals(R.drawable.ic_play_arrow_24dp, icon(1, R.id.btnPlayPause));
        // the next click plays again instead of stopping
        click(1, R.id.btnPlayPause);
        assertTrue(MainActivity.mp.isPlaying());
    }

    @Test
    public void repeatLoopsTrackUntilClickedAgain() {
        start(false);
        click(2, R.id.btnPlayRepeat);
        MediaPlayer player = MainActivity.mp;
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(R.raw.ringtone3, shadowOf(player).getSourceResId());
        assertEquals(R.drawable.ic_stop_24dp, icon(2, R.id.btnPlayRepeat));

        click(2, R.id.btnPlayRepeat);
        assertFalse(player.isPlaying());
        assertEquals(R.drawable.ic_loop_24dp, icon(2, R.id.btnPlayRepeat));
    }

    private byte[] raw(int id) throws IOException {
        return app.getResources().openRawResource(id).readAllBytes();
    }

    /** The default of the given type names the MediaStore row of the file, which carries the flag. */
    private void assertDefault(int type, File file, String flag) {
        Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
        try (Cursor row = app.getContentResolver().query(uri, null, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getAbsolutePath()}, null)) {
            // Exactly one row must carry the file's path, so setting a default must not insert a
            // second row for the same file.
            assertEquals(1, row.getCount());
            row.moveToFirst();
            // The default URI ends in the row id, which ties the setting to this row.
            assertEquals(uri.getLastPathSegment(), row.getString(row.getColumnIndex("_id")));
            assertEquals("1", row.getString(row.getColumnIndex(flag)));
        }
    }

    private void assertSetsDefault(int button, String folder, String flag, int type, int toast) throws IOException {
        start(true);
        click(0, button);
        // Each default type has its own folder under external storage; the file keeps the resource
        // entry name plus .mp3.
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/ringtone1.mp3");
        // The copy must match the raw resource byte for byte.
        assertArrayEquals(raw(R.raw.ringtone1), Files.readAllBytes(file.toPath()));
        assertDefault(type, file, flag);
        assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneButtonMakesTrackDefaultRingtone() throws IOException {
        assertSetsDefault(R.id.btnDefaultRingtone, "Ringtones", MediaStore.Audio.Media.IS_RINGTONE,
                RingtoneManager.TYPE_RINGTONE, R.string.default_ringtone_set_successfully);
    }

    @Test
    public void alarmButtonMakesTrackDefaultAlarm() throws IOException {
        assertSetsDefault(R.id.btnDefaultAlarm, "alarms", MediaStore.Audio.Media.IS_ALARM,
                RingtoneManager.TYPE_ALARM, R.string.default_alarm_set_successfully);
    }

    @Test
    public void notificationButtonMakesTrackDefaultNotificationSound() throws IOException {
        assertSetsDefault(R.id.btnDefaultSMS, "notifications", MediaStore.Audio.Media.IS_NOTIFICATION,
                RingtoneManager.TYPE_NOTIFICATION, R.string.default_notification_set_successfully);
    }

    /**
     * Unmounted storage puts every use in the cache dir, so the same file becomes the ringtone and
     * stays the notification sound, both on its one new row.
     */
    @Test
    public void withoutStorageTheCacheFileIsReusedAndItsFlagsMerged() throws IOException {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        start(true);
        click(0, R.id.btnDefaultSMS);
        File file = new File(app.getCacheDir(), "ringtone1.mp3");
        assertArrayEquals(raw(R.raw.ringtone1), Files.readAllBytes(file.toPath()));
        // Overwriting with one byte shows whether the next click copies again; the check below
        // proves the file is reused.
        Files.write(file.toPath(), new byte[]{1});

        click(0, R.id.btnDefaultRingtone);
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(file.toPath()));
        assertDefault(RingtoneManager.TYPE_RINGTONE, file, MediaStore.Audio.Media.IS_RINGTONE);
        // The ringtone click must keep the notification flag and default set by the first click.
        assertDefault(RingtoneManager.TYPE_NOTIFICATION, file, MediaStore.Audio.Media.IS_NOTIFICATION);
    }

    /** A file where the Ringtones folder belongs: the copy fails, and nothing is set or told as set. */
    @Test
    public void failedCopySetsNoDefaultAndShowsNoSuccess() throws IOException {
        start(true);
        File folder = new File(Environment.getExternalStorageDirectory(), "Ringtones");
        folder.getParentFile().mkdirs();
        // An empty file at the Ringtones path keeps a folder from being made there, so the copy
        // fails.
        Files.write(folder.toPath(), new byte[0]);
        click(0, R.id.btnDefaultRingtone);
        // A fresh environment has no default ringtone, so null shows nothing was set.
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app, RingtoneManager.TYPE_RINGTONE));
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
