/*
 * Exercises LiveChannelPlayActivity against the test portal after resetting the screen's static
 * selection and sort state. The player is inspected by reflection: the uri of mMediaPlayer's media
 * tells which stream is loaded, and its isPlaying method tells whether it runs. Channel rows are
 * rendered by binding fresh holders from the RecyclerView's adapter and flattened into "number
 * name" strings, and drop-downs are driven through their latest popup window, so each test
 * compares ordered string lists. Most tests sign in, open the screen through the legacy home's
 * live TV icon and wait until a channel plays.
 */
package com.dalmevex.stplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.HomeScreenActivity;
import com.dalmevex.stplayer.Activity.LiveChannelPlayActivity;
import com.dalmevex.stplayer.Activity.LoginActivity;
import com.dalmevex.stplayer.Utility.Constant;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LiveChannelPlayTest extends PortalCase {

    /** The screen keeps its selection and sort order in statics; each test starts from a fresh process's values. */
    @Before
    public void freshStatics() throws Exception {
        // Each pair is a field name and the value it should start from.
        Object[][] values = {{"selected_channel_id", ""}, {"current_sorting_order", "By number,ascending"},
                {"is_selected_channel_in_fav", false}};
        for (Object[] v : values) {
            // A renamed field throws NoSuchFieldException here and fails every test before it
            // runs.
            Field f = LiveChannelPlayActivity.class.getDeclaredField((String) v[0]);
            // Lets the write reach the field whatever its access modifier; set(null, …) works
            // because the fields are static.
            f.setAccessible(true);
            f.set(null, v[1]);
        }
    }

    private static String playing(Activity a) {
        // Follows mMediaPlayer to its media and the media's uri; with no media loaded yet, the
        // helper returns null instead of throwing.
        Object media = field(field(a, "mMediaPlayer"), "media");
        return media == null ? null : field(media, "uri").toString();
    }

    private static boolean isPlaying(Activity a) {
        try {
            Object p = field(a, "mMediaPlayer");
            // The player is held only as an Object, so isPlaying is looked up and invoked
            // reflectively; a missing method or failed call becomes an AssertionError rather than
            // a false reading.
            return (Boolean) p.getClass().getMethod("isPlaying").invoke(p);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the screen the way the legacy home does and waits until a channel plays. */
    private LiveChannelPlayActivity open() {
        HomeScreenActivity home = start(HomeScreenActivity.class);
        // The click must request LiveChannelPlayActivity; start() then launches it, because under
        // Robolectric the click only records the intent.
        home.findViewById(R.id.ivhomelivetv).performClick();
        assertEquals(LiveChannelPlayActivity.class.getName(), nextStarted());
        LiveChannelPlayActivity a = start(LiveChannelPlayActivity.class);
        // Ready means media is loaded and the EPG list has rows, so a test can read both at once.
        waitFor(() -> playing(a) != null && ((ListView) a.findViewById(R.id.live_channel_list_epg)).getCount() > 0);
        return a;
    }

    private static View row(LiveChannelPlayActivity a, int i) {
        RecyclerView rv = a.findViewById(R.id.recycleview_live_channel_list);
        RecyclerView.Adapter ad = rv.getAdapter();
        // A fresh holder is created and bound for position i instead of reading an on-screen
        // child, so rows that are not laid out can still be inspected, and clicks on it reach
        // whatever listeners the binding set.
        RecyclerView.ViewHolder h = ad.createViewHolder(rv, ad.getItemViewType(i));
        ad.bindViewHolder(h, i);
        return h.itemView;
    }

    /** The channel rows as shown: "number  name", with " *" for the playing mark. */
    private static List<String> shown(LiveChannelPlayActivity a) {
        List<String> out = new ArrayList<>();
        // Counts from the adapter, so rows hidden by scrolling are included too.
        int n = ((RecyclerView) a.findViewById(R.id.recycleview_live_channel_list)).getAdapter().getItemCount();
        for (int i = 0; i < n; i++) {
            View r = row(a, i);
            // The playing mark is a visibility, turned into the " *" suffix so that one list
            // comparison checks order, names and the mark together.
            boolean mark = r.findViewById(R.id.tvchildlivelistcurrentlyplaying).getVisibility() == View.VISIBLE;
            out.add(((TextView) r.findViewById(R.id.tvchildlivelistchannelname)).getText() + (mark ? " *" : ""));
        }
        return out;
    }

    private static List<String> epg(LiveChannelPlayActivity a) {
        ListView lv = a.findViewById(R.id.live_channel_list_epg);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getCount(); i++) {
            // A null convertView makes the adapter inflate a new row for each index.
            out.add(((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tvepgrowname)).getText().toString());
        }
        return out;
    }

    private static void pick(View dropDown, String entry) {
        dropDown.performClick();
        // The click is expected to open a popup; the latest popup window is taken to be the one it
        // just opened.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView lv = popup.getContentView().findViewById(R.id.lvpopuplivegenere);
        for (int i = 0; i < lv.getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            // Entries match on exact text, so "news" and "News" are different entries.
            if (((TextView) v.findViewById(R.id.tvchildchannelgenere)).getText().toString().equals(entry)) {
                // The position doubles as the row id, as SingleTextAdapter's getItemId returns the
                // position.
                lv.performItemClick(v, i, i);
                return;
            }
        }
        // A misspelled entry fails here instead of passing as a pick that did nothing.
        throw new AssertionError("no entry " + entry);
    }

    private static void waitPlaying(LiveChannelPlayActivity a, String part) {
        // The null check comes first because playing() returns null until media is loaded.
        waitFor(() -> playing(a) != null && playing(a).contains(part));
    }

    @Test
    public void playsFirstChannelWithListAndEpgThenNextPreviousPauseAndReopensLastPlayed() throws Exception {
        signIn("demo", "demo123");
        LiveChannelPlayActivity a = open();
        assertEquals(liveLink("101"), playing(a)); // {AddMac} replaced by the stored MAC
        assertTrue(isPlaying(a));
        // The default order puts 18 after 6, so numbers are compared as numbers; as strings, "18"
        // would come before "2".
        assertEquals(Arrays.asList("1  Alpha News *", "2  Beta Sports", "3  Gamma Kids", "4  Delta News 24",
                "6  Omega Sports 2", "18  Night Lounge"), shown(a));
        assertEquals(Arrays.asList("Old Headlines", "Yesterday in Review", "Morning Report", "Midday News",
                "Evening Bulletin", "Weekend Preview"), epg(a));
        assertEquals("Alpha News", ((TextView) a.findViewById(R.id.tvlivechannelplaycontrolchannelname)).getText().toString());

        // Next follows the shown order: from 1 Alpha News to 2 Beta Sports.
        a.findViewById(R.id.ivlivechannelplaycontrolnext).performClick();
        waitPlaying(a, liveLink("102"));
        waitFor(() -> epg(a).contains("Live Match"));
        assertEquals("2  Beta Sports *", shown(a).get(1));
        // The channel switch also stores its id, which the reopen at the end relies on.
        assertEquals("102", prefs("logindetails").getString("last_played_channel_id", ""));
        a.findViewById(R.id.ivlivechannelplaycontrolnext).performClick();
        // Only the path part is matched here; the rest of the link is not checked.
        waitPlaying(a, "/live/103/");
        a.findViewById(R.id.ivlivechannelplaycontrolprevious).performClick();
        waitPlaying(a, liveLink("102"));

        View playPause = a.findViewById(R.id.ivlivechannelplaycontrolplaypause);
        playPause.performClick();
        // Pause and resume are checked immediately, with no waiting, so the toggle must act
        // synchronously on the player.
        assertFalse(isPlaying(a));
        playPause.performClick();
        assertTrue(isPlaying(a));

        // the listing closes to the controls; MENU opens it again, and a row picked there plays
        View listing = a.findViewById(R.id.fllivechannelplaylistviewholder);
        a.findViewById(R.id.ivliveplaycloselisting).performClick();
        assertEquals(View.GONE, listing.getVisibility());
        // Both the key-down and key-up events are sent, as a real remote would send them.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
        assertEquals(View.VISIBLE, listing.getVisibility());
        // In number order, row 3 is 4 Delta News 24, channel 104.
        row(a, 3).performClick();
        waitPlaying(a, "/live/104/");
        assertEquals("4  Delta News 24 *", shown(a).get(3));

        a.finish();
        // Reopening must start channel 104, the last one played, instead of the first channel 101.
        LiveChannelPlayActivity again = open();
        assertTrue(playing(again).startsWith(Constant.BASE_URL + "/live/104/index.m3u8"));
        assertEquals("Delta News 24", ((TextView) again.findViewById(R.id.tvlivechannelplaycontrolchannelname)).getText().toString());
    }

    @Test
    public void rejectedTokenClearsTheLoginAndOpensLogin() throws Exception {
        signIn("demo", "demo123");
        // The stored token is replaced with one the portal does not accept.
        prefs("logindetails").edit().putString("access_token", "expired").commit();
        LiveChannelPlayActivity a = start(LiveChannelPlayActivity.class);
        // The screen must close itself after the rejection, not stay open with an empty list.
        waitFor(a::isFinishing);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        // The key is removed, not just emptied, so contains() is false.
        assertFalse(prefs("logindetails").contains("access_token"));
    }

    @Test
    public void sortOrdersSearchAndFilters() throws Exception {
        signIn("demo", "demo123");
        LiveChannelPlayActivity a = open();
        View sort = a.findViewById(R.id.tvlivechannelplaysortingselection);
        pick(sort, "By number,descending");
        assertEquals(Arrays.asList("18  Night Lounge", "6  Omega Sports 2", "4  Delta News 24", "3  Gamma Kids",
                "2  Beta Sports", "1  Alpha News *"), shown(a));
        pick(sort, "By name,ascending");
        // By name: Alpha, Beta, Delta, Gamma, Night, Omega, whatever their numbers.
        assertEquals(Arrays.asList("1  Alpha News *", "2  Beta Sports", "4  Delta News 24", "3  Gamma Kids",
                "18  Night Lounge", "6  Omega Sports 2"), shown(a));
        pick(sort, "By name,descending");
        assertEquals(Arrays.asList("6  Omega Sports 2", "18  Night Lounge", "3  Gamma Kids", "4  Delta News 24",
                "2  Beta Sports", "1  Alpha News *"), shown(a));
        // The sort drop-down shows the label of the chosen order.
        assertEquals("By name,descending", ((TextView) sort).getText().toString());

        // search: case-insensitive part of the name, kept in the chosen order; cleared shows all
        EditText search = a.findViewById(R.id.etlivechannelplaysearch);
        search.setText("NEWS");
        // "NEWS" matches Alpha News and Delta News 24 despite the case, and they keep the
        // descending name order, so Delta comes before Alpha.
        assertEquals(Arrays.asList("4  Delta News 24", "1  Alpha News *"), shown(a));
        search.setText("");
        assertEquals(6, shown(a).size());
        // Restores number order so the category results below read in number order.
        pick(sort, "By number,ascending");

        // category (genre id), then favourites only within it, then all favourites
        View category = a.findViewById(R.id.tvlivechannelplaycategoryselection);
        pick(category, "sports");
        assertEquals(Arrays.asList("2  Beta Sports", "6  Omega Sports 2"), shown(a));
        // Of the two sports channels only 2 Beta Sports is a favourite, so the filters combine.
        a.findViewById(R.id.tvlivechannelplayfavourite).performClick();
        assertEquals(Arrays.asList("2  Beta Sports"), shown(a));
        pick(category, "news");
        // No news channel is a favourite, so the list empties while the favourite filter stays on.
        assertEquals(Arrays.asList(), shown(a));
        pick(category, "All Categories");
        // Going back to all categories keeps the favourite filter, leaving the one favourite.
        assertEquals(Arrays.asList("2  Beta Sports"), shown(a));
        a.findViewById(R.id.tvlivechannelplayfavourite).performClick();
        assertEquals(6, shown(a).size());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOfTheShownList() throws Exception {
        signIn("demo", "demo123");
        LiveChannelPlayActivity a = open();
        // The playing channel is first in the list, so previous has nowhere to go.
        a.findViewById(R.id.ivlivechannelplaycontrolprevious).performClick();
        assertEquals("No more channel", ShadowToast.getTextOfLatestToast());
        // After the toast the stream stays on 101.
        assertTrue(playing(a).startsWith(Constant.BASE_URL + "/live/101/index.m3u8"));

        // within a category, next runs to its last channel and stops there
        pick(a.findViewById(R.id.tvlivechannelplaycategoryselection), "news");
        // News holds 101 and 104 only, so next jumps from 101 straight to 104.
        a.findViewById(R.id.ivlivechannelplaycontrolnext).performClick();
        waitPlaying(a, "/live/104/");
        // Clears the earlier toast so the check below can only see a new one.
        ShadowToast.reset();
        a.findViewById(R.id.ivlivechannelplaycontrolnext).performClick();
        assertEquals("No more channel", ShadowToast.getTextOfLatestToast());
        // Lets queued work run first, so a late channel switch would show up in the check below.
        idle();
        assertTrue(playing(a).contains("/live/104/"));
    }

    private static void waitFavorites(String expected) {
        // The portal's list is compared as a whole string, so order matters: new favourites are
        // expected at the end.
        waitFor(() -> portalResults("users/1/tvfavorites").equals(expected));
    }

    @Test
    public void addAndRemoveFavouriteReachThePortal() throws Exception {
        signIn("demo", "demo123");
        LiveChannelPlayActivity a = open();
        View star = a.findViewById(R.id.ivlivechannelplaycontrolfavoption);
        star.performClick(); // the playing channel 101
        // The portal list starts with 102, and adding 101 appends it.
        waitFavorites("[\"102\",\"101\"]");
        row(a, 2).findViewById(R.id.ivchildlivelistfav).performClick(); // 103
        waitFavorites("[\"102\",\"101\",\"103\"]");
        // Removing 102 sends the remaining favourites, so the portal keeps 101 and 103.
        row(a, 1).findViewById(R.id.ivchildlivelistfav).performClick(); // 102 off: the rest is sent
        waitFavorites("[\"101\",\"103\"]");
        // removing while a category hides other favourites keeps those on the portal
        pick(a.findViewById(R.id.tvlivechannelplaycategoryselection), "news");
        star.performClick();
        // 103 is Gamma Kids, outside the news category, yet it stays in the expected list while
        // 101 is removed.
        waitFavorites("[\"103\"]");
    }

    @Test
    public void archivedProgrammeTimeshiftsOthersToast() throws Exception {
        signIn("demo", "demo123");
        LiveChannelPlayActivity a = open();
        ListView lv = a.findViewById(R.id.live_channel_list_epg);
        // Programmes are found by title, so the test does not depend on their positions in the
        // list.
        int archived = epg(a).indexOf("Morning Report"), airing = epg(a).indexOf("Midday News");
        lv.performItemClick(lv.getAdapter().getView(airing, null, lv), airing, airing);
        // A programme without the archive flag only shows a toast and leaves the live stream
        // playing.
        assertEquals("TimeShift Not Available for this program", ShadowToast.getTextOfLatestToast());
        // Keeps the live player so the test can check below that it was released.
        Object live = field(a, "mMediaPlayer");
        lv.performItemClick(lv.getAdapter().getView(archived, null, lv), archived, archived);
        waitPlaying(a, "/archive/101/");
        // The archive link's ending must match exactly, not just its path prefix.
        assertTrue(playing(a).endsWith("/5400/index.m3u8"));
        assertTrue(isPlaying(a));
        // the playing channel's row returns to live; each switch releases the old player and its media
        Object shift = field(a, "mMediaPlayer");
        // Row 0 is the channel already playing; clicking it switches back from the archive to
        // live.
        row(a, 0).performClick();
        waitPlaying(a, "/live/101/");
        for (Object p : new Object[]{live, field(live, "media"), shift, field(shift, "media")}) {
            // Each of the four objects must report released, so no old player or media is left
            // open after two switches.
            assertTrue((Boolean) field(p, "released"));
        }
    }
}
