/*
 * Tests the hand-over from the live browser to LivePlayNew and the player screen itself: stepping
 * through channels, play and pause, auto-hiding controls and Back. The setup opens the browser on
 * a genre, waits for channel 102 to play and taps the video. It then checks that LivePlayNew was
 * started and that the browser's own player stopped. Each test starts LivePlayNew and reads its
 * player by reflection through the mMediaPlayer field. The static LiveScreenNew.liveFlag and the
 * kept browser controller carry state back to the browser after Back.
 */
package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.LivePlayNew;
import com.dalmevex.stplayer.Activity.LiveScreenNew;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** LiveScreenNew hands LivePlayNew the shown category's channels, the playing channel and its link on a tap on the video. */
public class LivePlayNewTest extends PortalCase {

    /**
     * Kept after setup so a test can resume the browser once LivePlayNew hands a channel back.
     */
    private ActivityController<LiveScreenNew> screen;
    private LiveScreenNew live;

    /** Category sports with Beta Sports playing, then a tap on the video. */
    @Before
    public void handOver() throws Exception {
        signIn("demo", "demo123");
        screen = Robolectric.buildActivity(LiveScreenNew.class).setup();
        live = screen.get();
        ListView categories = live.findViewById(R.id.list_livecategory);
        waitFor(() -> categories.getAdapter() != null && categories.getCount() > 2);
        // Row 2 comes after All and Favorites, so it is the first genre, sports, whose first
        // channel has id 102.
        categories.performItemClick(categories.getAdapter().getView(2, null, categories), 2, 2);
        waitFor(() -> liveLink("102").equals(playing(live)));
        live.findViewById(R.id.container_playerview).performClick();
        assertEquals(LivePlayNew.class.getName(), nextStarted());
        assertFalse(isPlaying(live)); // one stream at a time
        // Pauses the browser as if LivePlayNew now covered it, so that resume later replays its
        // onResume path.
        screen.pause();
    }

    /**
     * Unlike the browser test's helper, this ignores whether the player runs and returns the
     * loaded media's URI, or null when no media is set.
     */
    private static String playing(Activity a) {
        Object media = field(field(a, "mMediaPlayer"), "media");
        return media == null ? null : field(media, "uri").toString();
    }

    /**
     * Invoked reflectively because mMediaPlayer is reached only as an Object through field().
     */
    private static boolean isPlaying(Activity a) throws Exception {
        Object p = field(a, "mMediaPlayer");
        return (Boolean) p.getClass().getMethod("isPlaying").invoke(p);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsItsUrlStepsThroughTheListAndPauses() throws Exception {
        LivePlayNew a = start(LivePlayNew.class);
        assertEquals(liveLink("102"), playing(a));
        assertTrue(isPlaying(a));
        // Beta Sports is first in the genre, so there is no previous channel, and Omega Sports 2
        // is next.
        assertEquals("Previous Channel : No Channel", text(a, R.id.previouschannelname_liveplaynew));
        assertEquals("Current Channel : Beta Sports", text(a, R.id.currentchannelname_liveplaynew));
        assertEquals("Next Channel : Omega Sports 2", text(a, R.id.nextchannelname_liveplaynew));

        // Held so the test can check after the switch that the replaced player was released.
        Object old = field(a, "mMediaPlayer");
        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        waitFor(() -> liveLink("106").equals(playing(a)));
        assertTrue((Boolean) field(old, "released")); // the switch releases the old player
        assertEquals("Next Channel : No Channel", text(a, R.id.nextchannelname_liveplaynew));
        // On the last channel, Next shows a toast instead of wrapping around to the first.
        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        assertEquals("There are no channels in this category", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.previouschannel_liveplaynew).performClick();
        waitFor(() -> liveLink("102").equals(playing(a)));
        // Clears the earlier identical toast so the following check reads the one raised by this
        // Previous click.
        ShadowToast.reset();
        a.findViewById(R.id.previouschannel_liveplaynew).performClick();
        assertEquals("There are no channels in this category", ShadowToast.getTextOfLatestToast());
        // Runs pending work so that a refused Previous that started a stream anyway would show up
        // here.
        idle();
        assertEquals(liveLink("102"), playing(a));

        a.findViewById(R.id.playpause_liveplaynew).performClick();
        assertFalse(isPlaying(a));
        a.findViewById(R.id.playpause_liveplaynew).performClick();
        assertTrue(isPlaying(a));
    }

    @Test
    public void controlsHideAfterFiveSecondsAndBackHandsTheUrlBack() throws Exception {
        LivePlayNew a = start(LivePlayNew.class);
        View controls = a.findViewById(R.id.linearlayoutcontrols_liveplaynew);
        // 4900 ms and then 200 ms more straddle the five-second hide delay: visible at 4.9 s, gone
        // at 5.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, controls.getVisibility());

        // a D-pad key shows them again
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, controls.getVisibility());
        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        waitFor(() -> liveLink("106").equals(playing(a)));

        // Back with the controls showing only hides them; then it hands the playing URL back
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, controls.getVisibility());
        // The first Back only hid the controls, so the flag is still false and the activity stays
        // open.
        assertFalse(LiveScreenNew.liveFlag);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertTrue(LiveScreenNew.liveFlag);
        // Resuming the browser must play 106, the channel reached inside LivePlayNew, not the 102
        // it left.
        screen.resume();
        waitFor(() -> liveLink("106").equals(playing(live)));
    }

    /**
     * Sends down and up straight to the activity's dispatchKeyEvent, not through the window's view
     * root.
     */
    private static void press(Activity a, int key) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
