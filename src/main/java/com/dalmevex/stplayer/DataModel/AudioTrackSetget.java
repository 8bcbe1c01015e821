/*
 * Holds a track's numeric id and display name as plain mutable fields, which stay 0 and null until
 * their setters run.
 */
package com.dalmevex.stplayer.DataModel;

/**
 * An audio or subtitle track of the player.
 */
public class AudioTrackSetget {

    private int track_id;
    private String track_name;

    public int getTrack_id() {
        return track_id;
    }

    public void setTrack_id(int track_id) {
        this.track_id = track_id;
    }

    public String getTrack_name() {
        return track_name;
    }

    public void setTrack_name(String track_name) {
        this.track_name = track_name;
    }
}
