/*
 * Stand-in for libVLC, a native media player that cannot run here: the video output only keeps
 * the view, window size and callbacks it is given, and draws nothing.
 */
package org.videolan.libvlc;

import android.view.SurfaceView;

import java.util.ArrayList;

public class IVLCVout {
    public interface Callback {
        void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);

        void onSurfacesCreated(IVLCVout vlcVout);

        void onSurfacesDestroyed(IVLCVout vlcVout);
    }

    private SurfaceView videoView;
    private int width, height;
    private final ArrayList<Callback> callbacks = new ArrayList<>();
    private boolean attached;

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public void setWindowSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public void attachViews() {
        attached = true;
    }

    public void detachViews() {
        attached = false;
    }
}
