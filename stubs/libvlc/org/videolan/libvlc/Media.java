/*
 * Stand-in for libVLC, a native media player that cannot run here: a medium only keeps its URI
 * and whether it was released.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;
    private boolean released;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }

    public void release() {
        released = true;
    }
}
