/*
 * Drives LiveScreenNew as on a TV box with a remote. It covers sorted category and channel lists,
 * the EPG, favourites stored on the portal, archive playback with seeking, jumps by channel
 * number, the parental PIN, the message banner and token renewal. Most tests start with open, then
 * press list rows with click and remote keys with key. Both helpers idle the main looper
 * afterwards. The player is read by reflection, and playing returns null unless it reports that it
 * plays. The portal's stored favourites are read through portalResults and saved preferences
 * through prefs. Together these check what the activity did, not just what it shows.
 */
package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.LiveScreenNew;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.videolan.libvlc.MediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class LiveScreenTest extends PortalCase {

    /**
     * Text view in a channel row holding its title, read by rows.
     */
    private static final int NAME = R.id.channel_name_childlivelist_livescreennew;

    @Test
    public void browserListsSortedCategoriesAndPlaysAChannelWithItsEpg() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        // All and Favorites, then the genres with channels by genre number
        assertEquals(List.of("All", "Favorites", "sports", "news", "kids", "adults"),
                rows(categories(live), R.id.category_name_childlivecategory_livescreennew));
        // Row 3 is news, and picking a category starts its first channel, Alpha News (101).
        click(categories(live), 3);
        waitFor(() -> liveLink("101").equals(playing(live)));
        assertEquals(List.of("Alpha News", "Delta News 24"), rows(channels(live), NAME));
        ListView epg = live.findViewById(R.id.list_epglist_homescreen);
        // The EPG has four programmes, and the selected row must be the one airing now.
        waitFor(() -> epg.getCount() == 4);
        assertEquals("Midday News", rows(epg, R.id.epgname_childepglist_livescreennew).get(epg.getSelectedItemPosition()));
    }

    @Test
    public void lastViewedChannelReturnsAndMxPlayerFetchesTheLinkOnEveryClick() throws Exception {
        // Written before the activity opens so it reads the MX PLAYER choice at start.
        prefs("logindetails").edit().putString("player", "MX PLAYER").commit();
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 3);
        waitFor(() -> liveLink("101").equals(playing(live)));
        // Clicking the channel already playing must still yield a new player, so its link is
        // fetched again rather than reused.
        MediaPlayer first = field(live, "mMediaPlayer");
        click(channels(live), 0); // the channel already playing
        waitFor(() -> field(live, "mMediaPlayer") != first && liveLink("101").equals(playing(live)));
        click(channels(live), 1);
        waitFor(() -> liveLink("104").equals(playing(live)));

        // A fresh instance restores both the last channel (104) and its category name, news.
        LiveScreenNew again = start(LiveScreenNew.class);
        waitFor(() -> liveLink("104").equals(playing(again)));
        assertEquals("news", ((TextView) again.findViewById(R.id.category_name_livescreennew)).getText().toString());
    }

    @Test
    public void reopeningPlaysTheChannelTheLastCategoryPlayed() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 3); // news
        waitFor(() -> liveLink("101").equals(playing(live)));
        click(channels(live), 1); // Delta News 24
        waitFor(() -> liveLink("104").equals(playing(live)));
        live.onBackPressed(); // overlays back
        live.onBackPressed(); // categories
        // Kids has only channel 103, and reopening must play it, so the remembered channel follows
        // the last category clicked, not the earlier news choice.
        click(categories(live), 4); // kids: one channel
        waitFor(() -> liveLink("103").equals(playing(live)));

        LiveScreenNew again = start(LiveScreenNew.class);
        waitFor(() -> liveLink("103").equals(playing(again)));
    }

    @Test
    public void menuAddsThenRemovesTheChannelOnThePortal() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 0);
        waitFor(() -> liveLink("101").equals(playing(live)));
        ListView channels = channels(live);
        click(channels, 0);
        // MENU toggles the favourite of the selected channel, Alpha News (101).
        key(live, KeyEvent.KEYCODE_MENU);
        waitFor(() -> favMark(channels, 0));
        // 102 was already a favourite on the portal, and the new id is appended after it.
        assertEquals("[\"102\",\"101\"]", portalResults("users/1/tvfavorites"));

        key(live, KeyEvent.KEYCODE_MENU);
        waitFor(() -> !favMark(channels, 0));
        assertEquals("[\"102\"]", portalResults("users/1/tvfavorites")); // the PUT carried the remaining id
    }

    @Test
    public void archivedProgrammePlaysWithSeekAndPause() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 0);
        ListView epg = live.findViewById(R.id.list_epglist_homescreen);
        waitFor(() -> epg.getCount() == 4 && liveLink("101").equals(playing(live)));
        click(epg, 1); // Morning Report, 90 minutes, in the archive
        // Matches base URL, /archive/, channel id, any start time in digits, then 5400 seconds,
        // which is the 90-minute programme (90 × 60).
        String archive = portal.baseUrl() + "/archive/101/\\d+/5400/index.m3u8";
        waitFor(() -> playing(live) != null && playing(live).matches(archive));
        click(epg, 1); // again: full screen with the controls
        assertEquals(View.VISIBLE, live.findViewById(R.id.layout_controller).getVisibility());
        // Two steps right and one left leave one net step forward, and the time check allows 100
        // ms either way.
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(live, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(live, KeyEvent.KEYCODE_DPAD_LEFT);
        MediaPlayer player = field(live, "mMediaPlayer");
        assertEquals(30000, player.getTime(), 100); // the stand-in's clock runs on while it plays
        // The first OK pauses the archive stream and the second resumes it at the same time.
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertFalse(player.isPlaying());
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(playing(live).matches(archive));
        MediaPlayer resumed = field(live, "mMediaPlayer");
        assertEquals(30000, resumed.getTime(), 100);
        assertTrue(field(player, "released")); // resuming builds a new player: the paused one is released
        View playPause = live.findViewById(R.id.ivlivescreencontrolplaypause);
        // The first click pauses and the second resumes, and that resume must replace and release
        // the player made by the key's resume.
        playPause.performClick();
        playPause.performClick(); // the controller's button resumes the same way
        assertTrue(playing(live).matches(archive));
        assertTrue(field(resumed, "released"));
    }

    @Test
    public void digitsInFullScreenJumpToTheChannelAfterFiveSecondsOrOnOk() throws Exception {
        LiveScreenNew live = fullScreenOnAll();
        // Each digit is appended to the overlay, and after five idle seconds the entered 18 jumps
        // to the channel whose link ends in 105.
        key(live, KeyEvent.KEYCODE_1);
        key(live, KeyEvent.KEYCODE_8);
        TextView number = live.findViewById(R.id.search_channel_number_livescreennew);
        assertEquals(View.VISIBLE, number.getVisibility());
        assertEquals("18", number.getText().toString());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitFor(() -> liveLink("105").equals(playing(live)));
        assertEquals(View.GONE, number.getVisibility());

        // OK jumps at once without the five-second wait.
        key(live, KeyEvent.KEYCODE_4);
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        waitFor(() -> liveLink("104").equals(playing(live)));
        // The result must contain 104, so MENU follows the jumped-to channel rather than the row
        // last clicked.
        key(live, KeyEvent.KEYCODE_MENU); // acts on the channel jumped to
        waitFor(() -> portalResults("users/1/tvfavorites").equals("[\"102\",\"104\"]"));
    }

    @Test
    public void adultsCategoryAsksForThePin() throws Exception {
        // The PIN is stored before the activity opens, so the popup checks entries against 4321.
        prefs("parentalSetupPreference").edit().putString("pin", "4321").commit();
        LiveScreenNew live = open("demo", "demo123");
        // Row 5 is adults, which opens the PIN popup instead of listing channels.
        click(categories(live), 5);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        EditText pin = popup.getContentView().findViewById(R.id.enterpin_enterpassword);
        pin.setText("0000");
        popup.getContentView().findViewById(R.id.ok_enterpassword).performClick();
        assertEquals("You Have Entered Wrong Password", ShadowToast.getTextOfLatestToast());
        // A wrong PIN leaves the channel list empty and the popup open for another try.
        assertEquals(0, channels(live).getCount());

        pin.setText("4321");
        popup.getContentView().findViewById(R.id.ok_enterpassword).performClick();
        assertEquals(List.of("Night Lounge"), rows(channels(live), NAME));
        waitFor(() -> liveLink("105").equals(playing(live)));
    }

    @Test
    public void bannerShowsTheUsersMessage() throws Exception {
        LiveScreenNew demo = open("demo", "demo123");
        TextView msg = demo.findViewById(R.id.msg_livescreennew);
        waitFor(() -> msg.getVisibility() == View.VISIBLE);
        assertEquals("Scheduled maintenance on Sunday at 03:00", msg.getText().toString());

        // The guest account has no message, so after all pending work runs the banner is still
        // hidden.
        LiveScreenNew guest = open("guest", "guest456");
        idle();
        assertEquals(View.GONE, guest.findViewById(R.id.msg_livescreennew).getVisibility());
    }

    @Test
    public void rejectedTokenLogsInAgainAndCarriesOn() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 3);
        waitFor(() -> liveLink("101").equals(playing(live)));
        // Replaces the stored token so the portal refuses the next link request.
        prefs("logindetails").edit().putString("access_token", "expired").commit();
        click(channels(live), 1); // Delta News 24: its link is refused with 401
        waitFor(() -> liveLink("104").equals(playing(live)));
        // A new token was stored, so the 401 led to a fresh login followed by the original
        // request.
        assertNotEquals("expired", prefs("logindetails").getString("access_token", ""));
        assertEquals(List.of("Alpha News", "Delta News 24"), rows(channels(live), NAME));
        // The relogin must not duplicate or drop rows: still two news channels and six categories.
        assertEquals(6, categories(live).getCount());
    }

    @Test
    public void refusalsLeaveTheLiveChannelPlaying() throws Exception {
        LiveScreenNew live = fullScreenOnAll();
        ListView epg = live.findViewById(R.id.list_epglist_homescreen);
        waitFor(() -> epg.getCount() == 4);
        click(epg, 2); // Midday News airs now: not in the archive
        assertEquals("TimeShift Not Available for this program", ShadowToast.getTextOfLatestToast());

        key(live, KeyEvent.KEYCODE_9); // no channel 9
        key(live, KeyEvent.KEYCODE_DPAD_CENTER);
        assertEquals("This Channel Does not exists", ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals(liveLink("101"), playing(live));
    }

    @Test
    public void removingAFavouriteInAGenreKeepsTheOtherGenresFavourites() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 0);
        waitFor(() -> liveLink("101").equals(playing(live)));
        click(channels(live), 0);
        key(live, KeyEvent.KEYCODE_MENU); // Alpha News (news) added
        waitFor(() -> favMark(channels(live), 0));
        live.onBackPressed(); // overlays back
        live.onBackPressed(); // categories
        click(categories(live), 2); // sports: Beta Sports (a favourite), Omega Sports 2
        waitFor(() -> liveLink("102").equals(playing(live)));
        click(channels(live), 0);
        key(live, KeyEvent.KEYCODE_MENU);
        waitFor(() -> !favMark(channels(live), 0));
        assertEquals("[\"101\"]", portalResults("users/1/tvfavorites"));
    }

    @Test
    public void aNewStreamReleasesTheOldPlayerOnTheUiThread() throws Exception {
        // Tasks handed to the AsyncTask executor are dropped, so the following checks pass only if
        // the old player and its media are released on the main thread.
        ShadowPausedAsyncTask.overrideExecutor(r -> { }); // no background thread gets to run
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 3);
        waitFor(() -> liveLink("101").equals(playing(live)));
        MediaPlayer first = field(live, "mMediaPlayer");
        click(channels(live), 1);
        waitFor(() -> liveLink("104").equals(playing(live)));
        assertTrue(field(first, "released"));
        assertTrue(field(field(first, "media"), "released"));
    }

    @Test
    public void movingTheSelectionKeepsAPendingLinkAndFavourite() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 3);
        waitFor(() -> liveLink("101").equals(playing(live)));
        ListView channels = channels(live);
        // The click and MENU are called directly without idling, so both replies are still pending
        // when the selection moves to row 0.
        channels.performItemClick(channels.getAdapter().getView(1, null, channels), 1, 1); // Delta News 24's link
        live.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU)); // its favourite
        channels.getOnItemSelectedListener().onItemSelected(channels, null, 0, 0); // the selection moves on, before any reply
        // The link and the favourite must land on Delta News 24 (row 1), not on the row selected
        // when the replies arrived.
        waitFor(() -> liveLink("104").equals(playing(live)) && favMark(channels, 1));
        assertFalse(favMark(channels, 0));
        assertEquals("[\"102\",\"104\"]", portalResults("users/1/tvfavorites"));
    }

    @Test
    public void reopeningFavoritesWithFewerFavouritesPlaysTheFirst() throws Exception {
        // as left by a click on the second of two favourites, then its removal: demo has one favourite
        prefs("logindetails").edit().putString("lastViewCategoryPosition", "1").putString("lastViewChannelPosition", "1").commit();
        // Position 1 in Favorites is out of range for demo's single favourite, so the first
        // favourite, 102, must play.
        LiveScreenNew live = open("demo", "demo123");
        waitFor(() -> liveLink("102").equals(playing(live)));
    }

    @Test
    public void failedRepliesKeepTheListsInStepAndGenreOneIsNotGenreTen() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 0);
        ListView epg = live.findViewById(R.id.list_epglist_homescreen);
        waitFor(() -> epg.getCount() == 4 && liveLink("101").equals(playing(live)));
        // Feeds replies straight to SuccessResponse with the request codes read from the
        // activity's fields, and an ERROR status empties the EPG.
        live.SuccessResponse(new JSONObject("{'status':'ERROR'}"), (int) field(live, "GET_EPG_DATA"));
        assertEquals(0, epg.getCount());
        live.SuccessResponse(new JSONObject("{'status':'OK','results':[{'id':'101'}]}"), (int) field(live, "GET_CHANNELS"));
        assertEquals(0, channels(live).getCount()); // the list was cleared, then the reply failed to parse

        // Genre ids 10 and 1 differ only by a digit, to catch matching a channel's genre by
        // substring.
        live.SuccessResponse(new JSONObject("{'status':'OK','results':[{'id':'10','title':'Ten','number':'7'},"
                + "{'id':'1','title':'One','number':'8'}]}"), (int) field(live, "GET_GENRE"));
        // %<s reuses the previous argument, so String.format(ch, "10") gives id '10' and genre_id
        // '10'.
        String ch = "{'id':'%s','name':'n','number':'7','genre_id':'%<s','archive':0,'archive_range':0,'url':'u','logo':'l','favorite':0}";
        live.SuccessResponse(new JSONObject("{'status':'OK','results':[" + String.format(ch, "10") + ","
                + String.format(ch, "1") + "]}"), (int) field(live, "GET_CHANNELS"));
        assertTrue(rows(categories(live), R.id.category_name_childlivecategory_livescreennew).contains("1"));
    }

    @Test
    public void aLoginRefusedWith401IsNotRetried() throws Exception {
        signIn("demo", "demo123");
        refusedLoginIsNotRetried(() -> start(LiveScreenNew.class));
    }

    // ---------------------------------------------------------------- helpers

    /** Opened as on a TV box with a remote: out of touch mode, its window focused. */
    private LiveScreenNew open(String user, String password) throws Exception {
        signIn(user, password);
        // Out of touch mode, list rows take focus and selection as under a remote, which the key
        // tests rely on.
        ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
        LiveScreenNew live = Robolectric.buildActivity(LiveScreenNew.class).setup().windowFocusChanged(true).get();
        // More than two rows means genres arrived beyond the All and Favorites entries.
        waitFor(() -> categories(live).getAdapter() != null && categories(live).getCount() > 2);
        return live;
    }

    /** All opened, its first channel playing, then clicked again: the overlays hide. */
    private LiveScreenNew fullScreenOnAll() throws Exception {
        LiveScreenNew live = open("demo", "demo123");
        click(categories(live), 0);
        waitFor(() -> liveLink("101").equals(playing(live)));
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500)); // the overlays come back
        // Clicking the channel already playing hides the list overlays, which the next line
        // checks.
        click(channels(live), 0);
        assertEquals(View.GONE, live.findViewById(R.id.framecontainer_listview).getVisibility());
        return live;
    }

    private static ListView categories(LiveScreenNew live) {
        return live.findViewById(R.id.list_livecategory);
    }

    private static ListView channels(LiveScreenNew live) {
        return live.findViewById(R.id.list_livechannels);
    }

    private static void click(ListView list, int pos) {
        // Builds a fresh row view for the position and passes the position as the id, then idles
        // so posted work runs.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        idle();
    }

    /** A press of the remote's key, through the window as the device delivers it. */
    private static void key(LiveScreenNew live, int code) {
        // Going through the view root applies focus and view-level key handling before the
        // activity sees the key.
        ViewRootImpl root = live.getWindow().getDecorView().getViewRootImpl();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle();
    }

    /**
     * Builds a view for every adapter position instead of reading on-screen children, so rows
     * scrolled out of view are included.
     */
    private static List<String> rows(ListView list, int textId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
        }
        return out;
    }

    /**
     * True when the star icon shows in a freshly built row for the position.
     */
    private static boolean favMark(ListView channels, int pos) {
        return channels.getAdapter().getView(pos, null, channels)
                .findViewById(R.id.favicon_childlivelist_livescreennew).getVisibility() == View.VISIBLE;
    }

    /** The URI the player stand-in plays, or null when it is not playing. */
    private static String playing(LiveScreenNew live) {
        MediaPlayer p = field(live, "mMediaPlayer");
        // Null covers no player, a player that is not playing and a player without media, so waits
        // on a link fail until playback really runs.
        if (p == null || !p.isPlaying() || field(p, "media") == null) return null;
        return field(field(p, "media"), "uri").toString();
    }

}
