/*
 * Fills a list with one row per SongInfo, each with play and loop buttons and, when itsOk is set,
 * buttons that make the sound the default ringtone, alarm or notification. All playback goes
 * through the shared static MainActivity.mp, which playAudio releases and replaces for each new
 * sound. Each item's playing flag and the holders gathered in listHolder let a click on one row
 * reset the state and icons of the other rows. Choosing a default copies the raw audio to storage,
 * rewrites its MediaStore entry and points RingtoneManager at the new entry.
 */
package com.evderex.shyla.ajmal_chila_saudia.adapters;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evderex.shyla.ajmal_chila_saudia.MainActivity;
import com.evderex.shyla.ajmal_chila_saudia.R;
import com.evderex.shyla.ajmal_chila_saudia.direct.SongInfo;
import com.evderex.shyla.ajmal_chila_saudia.start.RingtonesSharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class ListRingtonesAdapter extends ArrayAdapter<SongInfo> {

    /**
     * The list passed to the constructor; the click handlers read and change the playing flags of
     * its items directly.
     */
    private ArrayList<SongInfo> items;
    private Context context;
    private RingtonesSharedPreferences pref;
    private boolean inRingtones;
    /**
     * When false, the three default buttons are hidden on every row this adapter inflates.
     */
    private boolean itsOk;
    static class ViewHolder{
        private TextView txtName;
        private ImageView btnPlayPause;
        private ImageView btnPlayRepeat;
        private ImageView btnDefaultRingtone;
        private ImageView btnDefaultAlarm;
        private ImageView btnDefaultNotification;
    }
    private Activity activity;

    /**
     * Position of the row last played or touched, written by the play, loop and row click
     * handlers.
     */
    private int curPosition = 0;
    /**
     * Holders are appended on every getView call, recycled rows included, so one click can reset
     * the icons of all rows bound so far.
     */
    private final ArrayList<ViewHolder> listHolder = new ArrayList<>();

    public ListRingtonesAdapter(Context context, int textViewResourceId,
                     ArrayList<SongInfo> objects, boolean inRingtones, Activity activity, boolean itsOk) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.activity = activity;
        items = objects;
        pref = new RingtonesSharedPreferences(context);
        this.inRingtones = inRingtones;
        this.itsOk = itsOk;
        // Any sound still playing is stopped, so a newly built list starts silent.
        if (MainActivity.mp.isPlaying()) MainActivity.mp.stop();
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
            row = vi.inflate(R.layout.main_row, null);
            ViewHolder holder = new ViewHolder();
            holder.txtName = row.findViewById(R.id.txtSongName);
            holder.btnPlayPause = row.findViewById(R.id.btnPlayPause);
            holder.btnPlayRepeat = row.findViewById(R.id.btnPlayRepeat);
            holder.btnDefaultNotification = row.findViewById(R.id.btnDefaultSMS);
            holder.btnDefaultAlarm = row.findViewById(R.id.btnDefaultAlarm);
            holder.btnDefaultRingtone = row.findViewById(R.id.btnDefaultRingtone);
            // Visibility is set only when a row is first inflated. Recycled rows stay correct
            // because itsOk is fixed for the adapter's lifetime.
            if(itsOk == false){
                holder.btnDefaultNotification.setVisibility(View.GONE);
                holder.btnDefaultAlarm.setVisibility(View.GONE);
                holder.btnDefaultRingtone.setVisibility(View.GONE);
            }
            row.setTag(holder);
        }
        // A null item leaves the row with whatever text and listeners it had before.
        final SongInfo item = items.get(position);
        if (item != null) {
            final ViewHolder holder = (ViewHolder) row.getTag();
            holder.txtName.setText(item.getName());

            // The icon is read from the item's flag on each bind, so a recycled row shows the
            // state of its new item.
            if(item.isPlaying() == false){
                holder.btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
            } else holder.btnPlayPause.setImageResource(R.drawable.ic_pause_24dp);

            holder.btnDefaultRingtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // phone
                    if (setRingtone(item, true, false, false, false))
                        Toast.makeText(context, context.getString(R.string.default_ringtone_set_successfully),Toast.LENGTH_LONG).show();
                }
            });
            holder.btnDefaultAlarm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // alarm
                    if (setRingtone(item, false, true,  false, false))
                        Toast.makeText(context, context.getString(R.string.default_alarm_set_successfully),Toast.LENGTH_LONG).show();
                }
            });
            holder.btnDefaultNotification.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // notification
                    if (setRingtone(item, false, false,  false, true))
                        Toast.makeText(context, context.getString(R.string.default_notification_set_successfully),Toast.LENGTH_LONG).show();
                }
            });

            // Works as a toggle. The player is stopped and every other item's flag is cleared
            // first, so afterwards no other item is marked playing. For example, with row A
            // playing and row B clicked, A is cleared; B was not playing, so B's sound starts and
            // its icon turns to pause. A second click on B finds its flag set and only stops it.
            holder.btnPlayPause.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(MainActivity.mp.isPlaying()){
                        MainActivity.mp.stop();
                    }
                    for(int i=0; i<items.size(); ++i){
                        if(items.get(i) != item){ //if we click on an other item
                            items.get(i).setPlaying(false);
                        }
                    }
                    for (int i = 0; i < listHolder.size(); ++i) {
                        listHolder.get(i).btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
                    }

                    if(item.isPlaying() == true){
                        holder.btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
                        item.setPlaying(false);
                        items.get(position).setPlaying(false);
                        if(MainActivity.mp.isPlaying()){
                            MainActivity.mp.stop();
                        }

                    } else {
                        curPosition = position;
                        playAudio(context, item.getAudioResource());
                        holder.btnPlayPause.setImageResource(R.drawable.ic_pause_24dp);
                        item.setPlaying(true);
                        items.get(position).setPlaying(true);
                    }

                    // Loop icons on this and the other rows go back to the loop symbol, since this
                    // handler is in plain play mode.
                    holder.btnPlayRepeat.setImageResource(R.drawable.ic_loop_24dp);
                    for (int i = 0; i < listHolder.size(); ++i) {
                        ViewHolder other = listHolder.get(i);
                        if (other != holder) {
                            other.btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
                            other.btnPlayRepeat.setImageResource(R.drawable.ic_loop_24dp);
                        }
                    }
                }
            });
            // Works like play/pause but starts the sound looping. Both buttons share the item's
            // single playing flag, so clicking loop on a row started with play stops that row
            // instead of switching it to loop.
            holder.btnPlayRepeat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(MainActivity.mp.isPlaying()){
                        MainActivity.mp.stop();
                    }
                    for(int i=0; i<items.size(); ++i){
                        if(items.get(i) != item) //if we click on an other item
                            items.get(i).setPlaying(false);
                    }
                    for (int i = 0; i < listHolder.size(); ++i) {
                        ViewHolder other = listHolder.get(i);
                        other.btnPlayRepeat.setImageResource(R.drawable.ic_loop_24dp);
                    }

                    if(item.isPlaying() == true){
                        holder.btnPlayRepeat.setImageResource(R.drawable.ic_loop_24dp);
                        item.setPlaying(false);
                        items.get(position).setPlaying(false);
                        if(MainActivity.mp.isPlaying()){
                            MainActivity.mp.stop();
                        }
                    }
                    else {
                        curPosition = position;
                        playAudio(context, item.getAudioResource());
                        // Must come after playAudio, which creates a fresh player with looping
                        // turned off.
                        MainActivity.mp.setLooping(true);
                        holder.btnPlayRepeat.setImageResource(R.drawable.ic_stop_24dp);
                        item.setPlaying(true);
                        items.get(position).setPlaying(true);
                    }

                    // This row's play icon goes back to play, because the row is now either
                    // looping or stopped.
                    holder.btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
                    for (int i = 0; i < listHolder.size(); ++i) {
                        ViewHolder other = listHolder.get(i);
                        if (other != holder) {
                            other.btnPlayRepeat.setImageResource(R.drawable.ic_loop_24dp);
                            other.btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
                        }
                    }
                }
            });
            listHolder.add(holder);

            // on row click listener
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    curPosition = position;
                }
            });
        }
        return row;
    }

    /**
     * Stopping and releasing the old player leaves it unusable, so the static field is replaced at
     * once by a player for the new raw resource. Looping is reset to false here; a caller that
     * wants a loop sets it afterwards.
     */
    private void playAudio(Context context, int songId) {
        if(MainActivity.mp.isPlaying()){
            MainActivity.mp.stop();
        }
        MainActivity.mp.release();
        MainActivity.mp = MediaPlayer.create(context, songId);
        MainActivity.mp.setOnCompletionListener(playCompletionListener);
        MainActivity.mp.setLooping(false);
        MainActivity.mp.start();
    }

    /**
     * Runs when a non-looping sound ends: every item is marked stopped and every collected play
     * icon is reset. A looping MediaPlayer does not fire completion, so loop icons are not touched
     * here.
     */
    private MediaPlayer.OnCompletionListener playCompletionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(MediaPlayer mp) {

            for(int i=0; i<items.size(); ++i){
                items.get(i).setPlaying(false);
            }
            for (int i = 0; i < listHolder.size(); ++i) {
                listHolder.get(i).btnPlayPause.setImageResource(R.drawable.ic_play_arrow_24dp);
            }
        }
    };

    /**
     * Copies the raw audio to a folder named after the chosen use, re-registers it in the
     * MediaStore and makes it the system default. isMusic is only true if a caller passes it; the
     * buttons here never do. Returns false, with nothing registered or set, if the copy fails.
     */
    private boolean setRingtone(SongInfo item, boolean isRingtone, boolean isAlarm, boolean isMusic, boolean isNotification) {
        String ringtonePath;
        // The folder name comes from the first true flag in this order; a call with only isMusic
        // falls back to Ringtones.
        if(isRingtone) ringtonePath = "Ringtones";
        else if(isAlarm) ringtonePath = "alarms";
        else if(isNotification) ringtonePath = "notifications";
        else ringtonePath = "Ringtones";

        File root;
        // With external storage mounted, the folder is created at its root; otherwise the file
        // goes in the app's cache directory.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            root = new File(Environment.getExternalStorageDirectory(), ringtonePath);
        }else{
            root = context.getCacheDir();
        }

        if (!root.exists()) {
            root.mkdirs();
        }

        File ringtone = new File(root, item.getFileName());

        // An existing file is reused unchanged, so a second click for the same sound and folder
        // skips the copy.
        if (!ringtone.exists()) {
            try {
                // A failure here is only logged. Opening the output stream below then either
                // creates the file or throws into the catch that returns false.
                ringtone.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try (InputStream in = context.getResources().openRawResource(item.getAudioResource());
                 OutputStream out = new FileOutputStream(ringtone)) {

                // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
                byte[] buff = new byte[1024];
                int read;
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
                out.flush();

            } catch (Exception e) {
                // An empty or partial file would be reused as is by the next click.
                ringtone.delete();
                return false;
            }
        }

        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE));

        // Picks the external or internal audio table according to where the file's path lies, so
        // the query, delete and insert below all target the same table.
        Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtone.getAbsolutePath());

        String isRingtoneCurrent = null;
        String isAlarmCurrent = null;
        String isNotificationCurrent = null;
        String isMusicCurrent = null;
        String idCurrent = null;

        String[] projection = new String[]{
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.IS_RINGTONE,
                MediaStore.Audio.Media.IS_ALARM,
                MediaStore.Audio.Media.IS_MUSIC,
                MediaStore.Audio.Media.IS_NOTIFICATION
        };
        // Looks for an existing row with this exact path. If several rows match, the loop keeps
        // the last one; if none match, every value stays null.
        String where = MediaStore.Audio.Media.DATA + "=?";
        Cursor cursor = context.getContentResolver().query(uri, projection, where, new String[]{ringtone.getAbsolutePath()}, null);

        while (cursor.moveToNext()) {
            isRingtoneCurrent = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.IS_RINGTONE));
            isAlarmCurrent = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.IS_ALARM));
            isNotificationCurrent = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.IS_NOTIFICATION));
            isMusicCurrent = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));
            idCurrent = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
        }
        cursor.close();

        // The default's type is the caller's choice, taken before flags are merged from the old row.
        int type = RingtoneManager.TYPE_ALL;

        // The last true flag wins, but each button passes exactly one, so the alarm button, for
        // example, yields TYPE_ALARM.
        if(isRingtone) type=RingtoneManager.TYPE_RINGTONE;
        if(isAlarm) type=RingtoneManager.TYPE_ALARM;
        if(isNotification) type=RingtoneManager.TYPE_NOTIFICATION;

        // keep the flags the file already has in the MediaStore
        if (isRingtone) {
            if ("1".equals(isAlarmCurrent)) isAlarm = true;
            if ("1".equals(isNotificationCurrent)) isNotification = true;
            if ("1".equals(isMusicCurrent)) isMusic = true;
        } else if (isNotification) {
            if ("1".equals(isAlarmCurrent)) isAlarm = true;
            if ("1".equals(isRingtoneCurrent)) isRingtone = true;
            if ("1".equals(isMusicCurrent)) isMusic = true;
        } else if (isAlarm) {
            if ("1".equals(isNotificationCurrent)) isNotification = true;
            if ("1".equals(isRingtoneCurrent)) isRingtone = true;
            if ("1".equals(isMusicCurrent)) isMusic = true;
        } else if (isMusic) {
            if ("1".equals(isNotificationCurrent)) isNotification = true;
            if ("1".equals(isRingtoneCurrent)) isRingtone = true;
            if ("1".equals(isAlarmCurrent)) isAlarm = true;
        }

        // SIZE comes from the copied file, and the MIME type is fixed to audio/mp3 for every
        // sound.
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, ringtone.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, item.getName());
        values.put(MediaStore.MediaColumns.SIZE, ringtone.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");

        // Every true flag is written: the chosen one and those merged from the old row.
        if (isRingtone) values.put(MediaStore.Audio.Media.IS_RINGTONE, isRingtone);
        if (isNotification) values.put(MediaStore.Audio.Media.IS_NOTIFICATION, isNotification);
        if (isAlarm) values.put(MediaStore.Audio.Media.IS_ALARM, isAlarm);
        if (isMusic) values.put(MediaStore.Audio.Media.IS_MUSIC, isMusic);

        // Remove existing entry in MediaStore
        context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?", new String[]{ringtone.getAbsolutePath()});
        // The insert follows the delete so the path has a single row. The new row gets a new id,
        // which is why defaults that used the old id are redirected below.
        Uri ringtoneUri = context.getContentResolver().insert(uri, values);
        // A default that named the deleted entry now names the new one.
        if (idCurrent != null) {
            Uri oldUri = Uri.withAppendedPath(uri, idCurrent);
            // The ringtone, alarm and notification defaults are each compared with the old entry's
            // content URI, built by appending its id to the table URI.
            for (int oldType : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION}) {
                if (oldUri.equals(RingtoneManager.getActualDefaultRingtoneUri(context, oldType))) {
                    RingtoneManager.setActualDefaultRingtoneUri(context, oldType, ringtoneUri);
                }
            }
        }

        // Runs after the redirect, so the chosen type ends up on the new entry whatever the
        // redirect did.
        RingtoneManager.setActualDefaultRingtoneUri(
                context,
                type,
                ringtoneUri
        );
        return true;
    }

}
