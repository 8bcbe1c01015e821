/*
 * Exercises VodPlayActivityNew with the libvlc MediaPlayer, set up through the statics that
 * SeriesScreenActivity fills: playurl and selected_channel_name. The tests read private state by
 * reflection through field, such as mMediaPlayer, its media uri, the released flag and the update
 * handler. They drive the screen with clicks, key events and virtual looper time. They cover
 * pause, seek keys, the seek bar, controls that hide on a timer, the clock, release on destroy,
 * and the track panel for subtitles and audio.
 */
package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.VodPlayActivityNew;
import com.dalmevex.stplayer.Utility.Constant;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VodPlayTest extends PortalCase {

    /**
     * The link SeriesScreenTest expects for episode 2 of the series, id 504.
     */
    static final String URL = Constant.BASE_URL + "/vod/00:1A:79:00:00:01/504/ep02.mp4";

    /** Starts the player with the statics SeriesScreenActivity hands on, and lets it report Playing. */
    static VodPlayActivityNew play() {
        VodPlayActivityNew.playurl = URL;
        VodPlayActivityNew.selected_channel_name = "Harbor Lights 02";
        VodPlayActivityNew p = start(VodPlayActivityNew.class);
        // idleFor advances the looper's clock instead of sleeping, so the timed work runs at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        return p;
    }

    static MediaPlayer player(VodPlayActivityNew p) {
        return field(p, "mMediaPlayer");
    }

    static void key(VodPlayActivityNew p, int code) {
        // The key goes straight to the activity's onKeyDown, bypassing the view hierarchy, so no
        // focused view can take it first.
        p.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows come from the adapter's views, so they do not depend on what the list has on
            // screen.
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvchildsettingsvlcplayer)).getText().toString());
        }
        return out;
    }

    static void pickRow(ListView list, int pos) {
        // The row view, position and id are passed, with the id equal to the position.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    @Test
    public void playsTheUrlWithPauseSeekKeysClockAndControlsThatHide() {
        VodPlayActivityNew p = play();
        MediaPlayer mp = player(p);
        // The media's URI is the URL handed over in playurl.
        assertEquals(URL, String.valueOf((Object) field(field(mp, "media"), "uri")));
        assertTrue(mp.isPlaying());
        assertEquals("Harbor Lights 02", ((TextView) p.findViewById(R.id.tvvodplayvideoname)).getText().toString());
        View controls = p.findViewById(R.id.flvodplaycontrols);
        // The controls still show at 4.6 s and are gone by 4.9 s after play's 200 ms, so they hide
        // on a timer between those points.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4600));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.GONE, controls.getVisibility());

        p.findViewById(R.id.ivvodcontrolplaypause).performClick();
        assertFalse(mp.isPlaying());
        long t = mp.getTime(); // paused, so the keys' jumps are exact
        // Right jumps 20000 ms forward and shows the controls; left jumps back by the same amount.
        key(p, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(View.VISIBLE, controls.getVisibility());
        assertEquals(t + 20000, mp.getTime());
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(t, mp.getTime());
        // A second left from t lands on 0, so backward jumps stop at the start rather than going
        // negative.
        key(p, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, mp.getTime());
        SeekBar seek = p.findViewById(R.id.seekBar_vodplayer);
        // The bar's max is the media length, so progress is a playback time in ms, and a DPAD step
        // on the bar seeks the player to that same value.
        assertEquals(MediaPlayer.LENGTH, seek.getMax());
        seek.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertNotEquals(0, seek.getProgress());
        assertEquals(seek.getProgress(), mp.getTime());
        p.findViewById(R.id.ivvodcontrolplaypause).performClick();
        assertTrue(mp.isPlaying());

        TextView clock = p.findViewById(R.id.datetime_vodplayupdated);
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(1));
        // After a minute of looper time the clock shows the current time, formatted hh:mm a by
        // Constant.GetCurrentTime.
        assertEquals(Constant.GetCurrentTime("hh:mm a"), clock.getText().toString());
    }

    @Test
    public void leavingThePlayerReleasesItAndStopsItsUpdates() {
        VodPlayActivityNew.playurl = URL;
        // Built as a controller so the activity can be carried through pause, stop and destroy.
        ActivityController<VodPlayActivityNew> c = Robolectric.buildActivity(VodPlayActivityNew.class).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        MediaPlayer mp = player(c.get());
        Handler updates = field(c.get(), "myHandler");
        c.pause().stop().destroy();
        // After destroy the player is released, and the UpdateSongTime runnable is no longer
        // queued on myHandler.
        assertTrue(field(mp, "released"));
        assertFalse(updates.hasCallbacks(field(c.get(), "UpdateSongTime")));
    }

    @Test
    public void theTrackPanelListsThePlayersTracksAndSwitchesToThePickedOne() {
        VodPlayActivityNew p = play();
        MediaPlayer mp = player(p);
        View panel = p.findViewById(R.id.total_settings_layout_vlcplayer);
        ListView list = p.findViewById(R.id.listview_playback_vlcplayer);
        // MENU opens the panel on subtitles, listing a Disable row and then one track.
        key(p, KeyEvent.KEYCODE_MENU);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(List.of("Disable", "Track 1"), rows(list));
        pickRow(list, 1);
        // Row 1 selects subtitle track id 3, so rows map to the player's track ids rather than to
        // positions, and a pick closes the panel.
        assertEquals(3, mp.getSpuTrack());
        assertEquals(View.GONE, panel.getVisibility());

        // The settings button reopens the panel, the audio tab lists two tracks, and row 1 selects
        // audio id 2.
        p.findViewById(R.id.ivvodcontrolsettings).performClick();
        p.findViewById(R.id.audio_playback_vlcplayer).performClick();
        assertEquals(List.of("Track 1", "Track 2"), rows(list));
        pickRow(list, 1);
        assertEquals(2, mp.getAudioTrack());
    }

    @Test
    public void theTrackPanelSelectsTheRowOfThePlayingTrack() {
        VodPlayActivityNew p = play();
        ListView list = p.findViewById(R.id.listview_playback_vlcplayer);
        p.findViewById(R.id.ivvodcontrolsettings).performClick();
        // The list's selected row follows the track in use: 0 at first, and 1 once row 1 has been
        // picked and the panel reopened.
        assertEquals(0, list.getSelectedItemPosition());
        pickRow(list, 1);
        p.findViewById(R.id.ivvodcontrolsettings).performClick();
        assertEquals(1, list.getSelectedItemPosition());
    }
}
