/*
 * Stand-in for libVLC, a native media player that cannot run here. It has only the members the
 * app calls; it decodes and renders nothing.
 */
package org.videolan.libvlc;

import java.util.ArrayList;

public class LibVLC {
    public LibVLC(ArrayList<String> options) {
    }

    public void setUserAgent(String name, String http) {
    }

    public void release() {
    }
}
