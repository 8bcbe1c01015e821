/*
 * Stand-in for libVLC, a native media player that cannot run here: a medium only keeps its URI.
 */
package org.videolan.libvlc;

import android.net.Uri;

public class Media {
    private final Uri uri;

    public Media(LibVLC libVLC, Uri uri) {
        this.uri = uri;
    }
}
