/*
 * Stand-in for libVLC, a native media player that cannot run here. It decodes and renders
 * nothing; it keeps what the app sets (media, play state, position, selected tracks) and whether
 * it was released, and reports Playing on the main thread when play() is called.
 */
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class MediaPlayer {
    /** Nothing is decoded, so every medium is taken to last one hour (ms). */
    public static final long LENGTH = 60 * 60 * 1000L;

    public static class Event {
        public static final int Playing = 1;
        public static final int EncounteredError = 2;
        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private final IVLCVout vout = new IVLCVout();
    private EventListener listener;
    private Media media;
    private boolean playing;
    /** Position in ms at playStartedAt (or while not playing). */
    private long time;
    private long playStartedAt;
    private int audioTrack = 1;
    private int spuTrack = -1;
    private boolean released;

    public MediaPlayer(LibVLC libVLC) {
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    public void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public void play() {
        if (!playing) {
            playStartedAt = SystemClock.uptimeMillis();
            playing = true;
        }
        final EventListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run() {
                    l.onEvent(new Event(Event.Playing));
                }
            });
        }
    }

    public void pause() {
        time = getTime();
        playing = false;
    }

    public void stop() {
        playing = false;
        time = 0;
    }

    /** Stops and drops the listener; a released player reports no more events. */
    public void release() {
        stop();
        listener = null;
        released = true;
    }

    public boolean isPlaying() {
        return playing;
    }

    public long getTime() {
        return playing ? Math.min(LENGTH, time + SystemClock.uptimeMillis() - playStartedAt) : time;
    }

    public long getLength() {
        return LENGTH;
    }

    public void setTime(long time) {
        this.time = time;
        playStartedAt = SystemClock.uptimeMillis();
    }

    public TrackDescription[] getAudioTracks() {
        return new TrackDescription[]{new TrackDescription(1, "Track 1"), new TrackDescription(2, "Track 2")};
    }

    public int getAudioTrack() {
        return audioTrack;
    }

    public void setAudioTrack(int id) {
        audioTrack = id;
    }

    public TrackDescription[] getSpuTracks() {
        return new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(3, "Track 1")};
    }

    public int getSpuTrack() {
        return spuTrack;
    }

    public void setSpuTrack(int id) {
        spuTrack = id;
    }
}
