/*
 * Checks the detail page of a video, reached as a user does through the VOD screen's ALL category,
 * for both movies and series. A movie shows its fields and a Play button that asks the portal and
 * then starts VodPlayActivityNew with the link in its static playurl. A series hides Play and
 * lists episodes, and each episode starts the player with a URL built from the series link. Other
 * tests cover a movie without a link, a login refused with 401, the server message banner, and an
 * expired token that needs a fresh login before Play works.
 */
package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.SeriesScreenActivity;
import com.dalmevex.stplayer.Activity.VodPlayActivityNew;
import com.dalmevex.stplayer.Activity.VodScreenActivity;
import com.dalmevex.stplayer.Utility.Constant;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class SeriesScreenTest extends PortalCase {

    /**
     * The MAC that signIn stores; the expected VOD links below carry it as a path segment.
     */
    static final String MAC = "00:1A:79:00:00:01";

    /** Opens the page of a video the way a user does: VOD screen, ALL, a click on its cover. */
    SeriesScreenActivity page(String title) throws Exception {
        // The VOD screen's click only queues an intent in Robolectric. After its target is
        // checked, the page is built with start, which uses a new Intent rather than the queued
        // one and idles the looper once.
        VodScreenActivity vod = VodScreenTest.open(this);
        VodScreenTest.category(vod, 1, VodScreenTest.ALL);
        VodScreenTest.openVideo(vod, title);
        assertEquals(SeriesScreenActivity.class.getName(), nextStarted());
        return start(SeriesScreenActivity.class);
    }

    /** Whether the player is the next started activity (peeks, as waitFor asks twice). */
    static boolean playerStarted() {
        // getNextStartedActivity would consume the intent on the first true call; peeking leaves
        // it queued for later checks.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        return i != null && i.getComponent().getClassName().equals(VodPlayActivityNew.class.getName());
    }

    static String text(SeriesScreenActivity s, int id) {
        return ((TextView) s.findViewById(id)).getText().toString();
    }

    @Test
    public void aMoviesPageShowsItsDetailsAndPlayOpensThePlayerWithItsLink() throws Exception {
        SeriesScreenActivity s = page("STEEL HARBOR");
        assertEquals("Steel Harbor", text(s, R.id.series_name_seriesscreen));
        assertEquals("Year : 2019", text(s, R.id.year_seriesscreen));
        assertEquals("Director : Ann Ridley", text(s, R.id.director_seriesscreen));
        assertEquals("Actors : Tom Vale, Mia Stone", text(s, R.id.actor_seriesscreen));
        assertEquals("Description : A dock worker uncovers a smuggling ring.", text(s, R.id.description_seriesscreen));
        // A movie has no episode list; its Play button is how it plays.
        assertEquals(View.GONE, s.findViewById(R.id.list_episode_seasonscreen).getVisibility());
        s.findViewById(R.id.playbtn_series_screen).performClick();
        // Play waits on network answers, so the player shows up only after the looper has run
        // them.
        waitFor(() -> playerStarted());
        // The link is BASE_URL/vod/MAC/501/movie.mp4, combining the movie's id 501 with the stored
        // MAC.
        assertEquals(Constant.BASE_URL + "/vod/" + MAC + "/501/movie.mp4", VodPlayActivityNew.playurl);
    }

    @Test
    public void aSeriesListsItsEpisodesAndAnEpisodePlaysTheUrlBuiltFromTheSeriesUrl() throws Exception {
        SeriesScreenActivity s = page("HARBOR LIGHTS");
        // A series hides Play, and its episode names are read from the adapter's row views.
        assertEquals(View.GONE, s.findViewById(R.id.playbtn_series_screen).getVisibility());
        ListView episodes = s.findViewById(R.id.list_episode_seasonscreen);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < episodes.getAdapter().getCount(); i++) {
            names.add(((TextView) episodes.getAdapter().getView(i, null, episodes)
                    .findViewById(R.id.category_name_childlivecategory_livescreennew)).getText().toString());
        }
        assertEquals(List.of("Episode 1", "Episode 2", "Episode 3"), names);
        // Clicking row 1, the second row, plays episode 2: the URL ends in 504/ep02.mp4 and the
        // name is Harbor Lights 02. The start is checked without waitFor, so an episode click
        // starts the player directly.
        episodes.performItemClick(episodes.getAdapter().getView(1, null, episodes), 1, 1);
        assertEquals(VodPlayActivityNew.class.getName(), nextStarted());
        assertEquals(Constant.BASE_URL + "/vod/" + MAC + "/504/ep02.mp4", VodPlayActivityNew.playurl);
        assertEquals("Harbor Lights 02", VodPlayActivityNew.selected_channel_name);
    }

    @Test
    public void aMovieWithoutALinkAlertsAndPlaysNothing() throws Exception {
        SeriesScreenActivity s = page("BROKEN SIGNAL");
        s.findViewById(R.id.playbtn_series_screen).performClick();
        // The alert is matched by its message here instead of through alertMessage, and nothing
        // may be started.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Incorrect URL".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertEquals(null, nextStarted());
    }

    @Test
    public void aLoginRefusedWith401IsNotRetried() throws Exception {
        SeriesScreenActivity s = page("STEEL HARBOR");
        // The Play click against a server that answers 401 must end in "Connection Error" and send
        // no further requests.
        refusedLoginIsNotRetried(() -> s.findViewById(R.id.playbtn_series_screen).performClick());
    }

    @Test
    public void serverMessageShowsAndAGuestsBannerIsHidden() throws Exception {
        SeriesScreenActivity s = page("HARBOR CAFE");
        // Advancing looper time by two minutes lets the page poll again after guest has signed in.
        bannerFollowsTheUser(s.findViewById(R.id.msg_seriesscreen), () -> shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(2)));
    }

    @Test
    public void anExpiredTokenLogsInAgainAndPlayThenWorks() throws Exception {
        SeriesScreenActivity s = page("HARBOR CAFE");
        // A visible banner means the page's first poll has answered before the token is spoiled.
        waitFor(() -> s.findViewById(R.id.msg_seriesscreen).getVisibility() == View.VISIBLE);
        // The first Play with an expired token only logs in again and stores a new token; it
        // starts no player, so a second click is needed.
        prefs("logindetails").edit().putString("access_token", "expired").commit();
        s.findViewById(R.id.playbtn_series_screen).performClick();
        waitFor(() -> !"expired".equals(prefs("logindetails").getString("access_token", "")));
        assertEquals(null, nextStarted());
        s.findViewById(R.id.playbtn_series_screen).performClick();
        waitFor(() -> playerStarted());
        // HARBOR CAFE's link uses id 505.
        assertEquals(Constant.BASE_URL + "/vod/" + MAC + "/505/movie.mp4", VodPlayActivityNew.playurl);
    }
}
