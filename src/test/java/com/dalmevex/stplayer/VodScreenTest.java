/*
 * Robolectric tests of the VOD screen. Each test signs in as demo through the PortalCase base,
 * starts VodScreenActivity and waits for the opening favourites before it acts. The helpers read
 * the grid by rendering every adapter row, and they fire clicks and long presses straight at
 * adapter views and listeners, so no layout pass is needed. Favourite changes are checked twice:
 * on the row's icon and on the list that portalResults returns for users/1/video-favorites.
 */
package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.SeriesScreenActivity;
import com.dalmevex.stplayer.Activity.VodScreenActivity;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class VodScreenTest extends PortalCase {

    /**
     * Titles in the order the ALL category (list row 1) shows them; category rows run FAVORITES 0,
     * ALL 1, Action 2, Comedy 3, Series 4.
     */
    static final String[] ALL = {"STEEL HARBOR", "PAPER WEDDINGS", "BROKEN SIGNAL", "HARBOR LIGHTS", "HARBOR CAFE"};

    /** Signs in as demo, opens the VOD screen and waits for its first view (the favourites). */
    static VodScreenActivity open(PortalCase c) throws Exception {
        c.signIn("demo", "demo123");
        VodScreenActivity vod = start(VodScreenActivity.class);
        // At the start demo's only favourite is PAPER WEDDINGS (id 502, as the favourite lists
        // checked later show), so this wait ends once the first load is drawn.
        waitFor(() -> titles(vod).equals(List.of("PAPER WEDDINGS")));
        return vod;
    }

    /** The titles the grid shows. */
    static List<String> titles(VodScreenActivity vod) {
        GridView grid = vod.findViewById(R.id.grid_vodlist);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build a new row on each call, so the result
            // does not depend on which rows the grid has laid out.
            View row = grid.getAdapter().getView(i, null, grid);
            out.add(((TextView) row.findViewById(R.id.channel_namevodlist)).getText().toString());
        }
        return out;
    }

    static void pick(AdapterView<?> list, int pos) {
        // The clicked position is passed as both position and id, so listeners that read either
        // one see the same row.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
    }

    /** Picks a category row and waits for the grid to show the given titles. */
    static void category(VodScreenActivity vod, int pos, String... shown) {
        pick(vod.findViewById(R.id.list_vodcategory), pos);
        waitFor(() -> titles(vod).equals(List.of(shown)));
    }

    /** Picks the grid row with this title (the click that opens the movie or series page). */
    static void openVideo(VodScreenActivity vod, String title) {
        // indexOf gives -1 for a title the grid does not show, so callers must pass a shown title.
        pick(vod.findViewById(R.id.grid_vodlist), titles(vod).indexOf(title));
    }

    static void longPress(VodScreenActivity vod, String title) {
        GridView grid = vod.findViewById(R.id.grid_vodlist);
        int pos = titles(vod).indexOf(title);
        // Calls the grid's long-click listener directly with a freshly built row. This throws if
        // no listener is set.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getAdapter().getView(pos, null, grid), pos, pos);
    }

    @Test
    public void opensOnFavouritesListsAllAndACategoryAndOpensTheVideoPage() throws Exception {
        VodScreenActivity vod = open(this);
        ListView cats = vod.findViewById(R.id.list_vodcategory);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < cats.getAdapter().getCount(); i++) {
            names.add(((TextView) cats.getAdapter().getView(i, null, cats).findViewById(R.id.tvchildchannelgenere)).getText().toString());
        }
        assertEquals(List.of("FAVORITES", "ALL", "Action", "Comedy", "Series"), names);
        assertEquals("FAVORITES", ((TextView) vod.findViewById(R.id.vod_category_name)).getText().toString());
        category(vod, 1, ALL);
        category(vod, 2, "STEEL HARBOR", "BROKEN SIGNAL");
        assertEquals("Action", ((TextView) vod.findViewById(R.id.vod_category_name)).getText().toString());
        openVideo(vod, "BROKEN SIGNAL");
        assertEquals(SeriesScreenActivity.class.getName(), nextStarted());
        // 503 is the id of BROKEN SIGNAL, so the page opens for the clicked row.
        assertEquals("503", SeriesScreenActivity.vodId);
    }

    @Test
    public void longPressAddsAndRemovesAFavouriteAtThePortal() throws Exception {
        VodScreenActivity vod = open(this);
        category(vod, 1, ALL);
        longPress(vod, "STEEL HARBOR");
        waitFor(() -> marked(vod, "STEEL HARBOR"));
        // The existing favourite 502 stays first and the newly added 501 (STEEL HARBOR) follows
        // it.
        assertEquals("[\"502\",\"501\"]", portalResults("users/1/video-favorites"));
        longPress(vod, "PAPER WEDDINGS");
        waitFor(() -> !marked(vod, "PAPER WEDDINGS"));
        assertEquals("[\"501\"]", portalResults("users/1/video-favorites"));
        // Long presses only toggle favourites and start no screen.
        assertEquals(null, nextStarted());
    }

    static boolean marked(VodScreenActivity vod, String title) {
        GridView grid = vod.findViewById(R.id.grid_vodlist);
        View row = grid.getAdapter().getView(titles(vod).indexOf(title), null, grid);
        return row.findViewById(R.id.fav_iconvodlist).getVisibility() == View.VISIBLE;
    }


    @Test
    public void serverMessageShowsAndAGuestsBannerIsHidden() throws Exception {
        VodScreenActivity vod = open(this);
        bannerFollowsTheUser(vod.findViewById(R.id.msg_vodscreen), () -> shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2)));
    }

    @Test
    public void anExpiredTokenLogsInAgainAndReloadsOnTheFavourites() throws Exception {
        VodScreenActivity vod = open(this);
        // This keeps a reference to the activity's own list, so the wait below sees its rows
        // replaced in place.
        List<?> shown = field(vod, "video_list");
        Object first = shown.get(0);
        // commit() writes synchronously, so the next request already carries the rejected token.
        prefs("logindetails").edit().putString("access_token", "expired").commit();
        pick(vod.findViewById(R.id.list_vodcategory), 2); // Action: refused with 401
        // the reload brings new rows; they must be the favourites the title names
        waitFor(() -> !shown.isEmpty() && shown.get(0) != first && titles(vod).equals(List.of("PAPER WEDDINGS")));
        assertEquals("FAVORITES", ((TextView) vod.findViewById(R.id.vod_category_name)).getText().toString());
        assertNotEquals("expired", prefs("logindetails").getString("access_token", ""));
    }

    @Test
    public void aLoginRefusedWith401IsNotRetried() throws Exception {
        VodScreenActivity vod = open(this);
        refusedLoginIsNotRetried(() -> pick(vod.findViewById(R.id.list_vodcategory), 2));
    }

    @Test
    public void favouritesViewFollowsThePortalAfterChanges() throws Exception {
        VodScreenActivity vod = open(this);
        category(vod, 1, ALL);
        longPress(vod, "HARBOR CAFE");
        waitFor(() -> marked(vod, "HARBOR CAFE"));
        // Favourites follow the portal's order: the old PAPER WEDDINGS comes first, then the newly
        // added HARBOR CAFE.
        category(vod, 0, "PAPER WEDDINGS", "HARBOR CAFE");
        longPress(vod, "PAPER WEDDINGS");
        waitFor(() -> !marked(vod, "PAPER WEDDINGS"));
        category(vod, 0, "HARBOR CAFE");
    }

    @Test
    public void searchFiltersFromThreeLettersWithinTheShownList() throws Exception {
        VodScreenActivity vod = open(this);
        category(vod, 1, ALL);
        EditText search = vod.findViewById(R.id.search_vodscreen);
        // Two letters do not filter, so all five titles stay.
        search.setText("ha");
        assertEquals(5, titles(vod).size());
        // Matching ignores case: "hAr" keeps the three titles that contain HARBOR.
        search.setText("hAr");
        assertEquals(List.of("STEEL HARBOR", "HARBOR LIGHTS", "HARBOR CAFE"), titles(vod));
        search.setText("");
        assertEquals(5, titles(vod).size());
        // Comedy (row 3) holds two titles, and the later search filters only these.
        category(vod, 3, "PAPER WEDDINGS", "HARBOR CAFE");
        search.setText("harbor");
        assertEquals(List.of("HARBOR CAFE"), titles(vod));
        openVideo(vod, "HARBOR CAFE");
        // The filtered grid has HARBOR CAFE at position 0, and 505 shows that the click maps to
        // the filtered row, not to position 0 of the full list.
        assertEquals("505", SeriesScreenActivity.vodId);
    }
}
