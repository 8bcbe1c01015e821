/*
 * Carries one programme's id, title and start and end times, all as strings, plus three flags:
 * archive, playing and isfocused. Strings start as null and flags as false until the setters run.
 */
package com.dalmevex.stplayer.DataModel;

/**
 * One EPG programme of a channel.
 */
public class ItemEpg {

    private String id;
    private String name;
    /**
     * Start and end times are stored as given; nothing here parses them or checks their format.
     */
    private String start_time;
    private String end_time;
    /**
     * All three flags are independent booleans; nothing here keeps playing or isfocused unique
     * across a list of programmes.
     */
    private boolean archive;
    private boolean playing;
    private boolean isfocused;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public boolean getArchive() {
        return archive;
    }

    public void setArchive(boolean archive) {
        this.archive = archive;
    }

    public boolean getPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public boolean getIsfocused() {
        return isfocused;
    }

    public void setIsfocused(boolean isfocused) {
        this.isfocused = isfocused;
    }
}
