package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.LivePlayNew;
import com.dalmevex.stplayer.Activity.LiveScreenNew;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.Utility.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** Nothing in the app starts LivePlayNew: it is started with the statics it is handed (a channel list, the playing id and URL). */
public class LivePlayNewTest extends PortalCase {

    private static final String MAC = "00:1A:79:00:00:01";

    @Before
    public void handOver() throws Exception {
        signIn("demo", "demo123");
        ArrayList<ItemLiveChannel> list = new ArrayList<>();
        String[][] channels = {{"101", "Alpha News"}, {"102", "Beta Sports"}, {"103", "Gamma Kids"}};
        for (String[] c : channels) {
            ItemLiveChannel ch = new ItemLiveChannel();
            ch.setId(c[0]);
            ch.setName(c[1]);
            list.add(ch);
        }
        LivePlayNew.channelsList = list;
        LivePlayNew.channel_id = "102";
        LivePlayNew.liveUrl = url("102");
        LiveScreenNew.liveFlag = false;
    }

    private static String url(String ch) {
        return Constant.BASE_URL + "/live/" + ch + "/index.m3u8?mac=" + MAC;
    }

    private static String playing(Activity a) {
        Object media = field(field(a, "mMediaPlayer"), "media");
        return media == null ? null : field(media, "uri").toString();
    }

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
        assertEquals(url("102"), playing(a));
        assertTrue(isPlaying(a));
        assertEquals("Current Channel : Beta Sports", text(a, R.id.currentchannelname_liveplaynew));

        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        waitFor(() -> url("103").equals(playing(a)));
        assertEquals("Next Channel : No Channel", text(a, R.id.nextchannelname_liveplaynew));
        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        assertEquals("There are no channels in this category", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.previouschannel_liveplaynew).performClick();
        waitFor(() -> url("102").equals(playing(a)));
        a.findViewById(R.id.previouschannel_liveplaynew).performClick();
        waitFor(() -> url("101").equals(playing(a)));
        assertEquals("Previous Channel : No Channel", text(a, R.id.previouschannelname_liveplaynew));
        ShadowToast.reset();
        a.findViewById(R.id.previouschannel_liveplaynew).performClick();
        assertEquals("There are no channels in this category", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(url("101"), playing(a));

        a.findViewById(R.id.playpause_liveplaynew).performClick();
        assertFalse(isPlaying(a));
        a.findViewById(R.id.playpause_liveplaynew).performClick();
        assertTrue(isPlaying(a));
    }

    @Test
    public void controlsHideAfterFiveSecondsAndBackHandsTheUrlBack() {
        LivePlayNew a = start(LivePlayNew.class);
        View controls = a.findViewById(R.id.linearlayoutcontrols_liveplaynew);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertEquals(View.VISIBLE, controls.getVisibility());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, controls.getVisibility());

        // a D-pad key shows them again
        press(a, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals(View.VISIBLE, controls.getVisibility());
        a.findViewById(R.id.nextchannel_liveplaynew).performClick();
        waitFor(() -> url("103").equals(playing(a)));

        // Back with the controls showing only hides them; then it hands the playing URL back
        press(a, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, controls.getVisibility());
        assertFalse(LiveScreenNew.liveFlag);
        assertFalse(a.isFinishing());
        press(a, KeyEvent.KEYCODE_BACK);
        assertTrue(a.isFinishing());
        assertTrue(LiveScreenNew.liveFlag);
        assertEquals(url("103"), LivePlayNew.liveUrl);
    }

    private static void press(Activity a, int key) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }
}
