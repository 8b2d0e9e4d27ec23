/*
 * Holds one row's data for the list; only the playing flag can change after construction, and it
 * starts false.
 */
package com.evderex.shyla.ajmal_chila_saudia.direct;

/** One track of the list: its shown name, the file name it is saved under and its raw resource. */
public class SongInfo {

    private final String name;
    private final String fileName;
    private final int audioResource;
    private boolean playing;

    public SongInfo(String name, String fileName, int audioResource) {
        this.name = name;
        this.fileName = fileName;
        this.audioResource = audioResource;
    }

    public String getName() {
        return name;
    }

    public String getFileName() {
        return fileName;
    }

    public int getAudioResource() {
        return audioResource;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
