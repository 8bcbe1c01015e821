/*
 * Exercises both home screens end to end: HomeScreenNew's login on start, token renewal, message
 * banner and navigation, and HomeScreenActivity's focus animation, navigation and sign-out. State
 * is read back through the logindetails preferences, and navigation is checked by the order in
 * which activities get started. Tests that touch the portal sign in first and then wait on
 * preference or view changes, because replies arrive asynchronously; the legacy focus test needs
 * no sign-in.
 */
package com.dalmevex.stplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.HomeScreenActivity;
import com.dalmevex.stplayer.Activity.HomeScreenNew;
import com.dalmevex.stplayer.Activity.LiveChannelPlayActivity;
import com.dalmevex.stplayer.Activity.LiveScreenNew;
import com.dalmevex.stplayer.Activity.SettingsActivity;
import com.dalmevex.stplayer.Activity.SplashActivity;
import com.dalmevex.stplayer.Activity.VodScreenActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;


public class HomeTest extends PortalCase {

    @Test
    public void homeLogsInAgainAndOpensLiveVodAndSettings() throws Exception {
        signIn("demo", "demo123");
        // Captures the signed-in token so the test can show that HomeScreenNew replaces it.
        String first = prefs("logindetails").getString("access_token", "");
        HomeScreenNew home = start(HomeScreenNew.class);
        // A stored refresh_token marks that the home screen's own login has finished and been
        // saved.
        waitFor(() -> prefs("logindetails").contains("refresh_token"));
        String token = prefs("logindetails").getString("access_token", "");
        // A different token proves the screen logged in again instead of reusing the token from
        // sign-in.
        assertNotEquals(first, token);
        // The new token must be accepted by the portal, not just be different.
        assertEquals(200, portalGet("users/1", token).getResponseCode());
        // Each click is matched against the next started activity, in click order.
        home.findViewById(R.id.livetv_homescreennew).performClick();
        assertEquals(LiveScreenNew.class.getName(), nextStarted());
        home.findViewById(R.id.vod_homescreennew).performClick();
        assertEquals(VodScreenActivity.class.getName(), nextStarted());
        home.findViewById(R.id.settings_homescreennew).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
    }

    @Test
    public void bannerShowsTheServerMessageAndHidesWithoutOne() throws Exception {
        signIn("demo", "demo123");
        // Pausing and resuming the controller is the trigger that makes the screen poll again.
        ActivityController<HomeScreenNew> home = home();
        // the screen polls again when it comes back to the front
        bannerFollowsTheUser(home.get().findViewById(R.id.msg_homescreennew), () -> home.pause().resume());
    }

    @Test
    public void unauthorizedPollLogsInAgainAndStoresTheNewToken() throws Exception {
        signIn("demo", "demo123");
        ActivityController<HomeScreenNew> home = home();
        TextView banner = home.get().findViewById(R.id.msg_homescreennew);
        // Waits for the first poll and the first re-login to settle, so the stale token written
        // next is not overwritten by that login.
        waitFor(() -> banner.getVisibility() == View.VISIBLE && prefs("logindetails").contains("refresh_token"));
        // commit() writes synchronously, so the stale token is in place before the screen resumes.
        prefs("logindetails").edit().putString("access_token", "stale").commit();
        home.pause().resume();
        // Done once any other token replaces "stale", which means the rejected poll led to a new
        // login.
        waitFor(() -> !prefs("logindetails").getString("access_token", "").equals("stale"));
        assertEquals(200, portalGet("users/1/message", prefs("logindetails").getString("access_token", "")).getResponseCode());
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so this accepts a loading dialog while failing on
        // any error alert.
        assertTrue("no error alert", shown == null || shown instanceof ProgressDialog);
    }

    @Test
    public void aLoginRefusedWith401IsNotRetried() throws Exception {
        signIn("demo", "demo123");
        refusedLoginIsNotRetried(() -> start(HomeScreenNew.class));
    }

    @Test
    public void theFirstPollWaitsForTheLoginsUserId() throws Exception {
        signIn("demo", "demo123");
        // Without a stored user_id, the screen has nothing to poll with until its own login
        // supplies one.
        prefs("logindetails").edit().remove("user_id").commit();
        ActivityController<HomeScreenNew> home;
        synchronized (portal) { // the portal answers the login once the screen has resumed
            home = Robolectric.buildActivity(HomeScreenNew.class).setup();
        }
        TextView banner = home.get().findViewById(R.id.msg_homescreennew);
        // The banner turning visible shows that the first poll went out after the login provided
        // the user_id.
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
    }

    @Test
    public void legacyHomeFocusSwapsAndScalesIconsAndClicksOpenScreens() {
        HomeScreenActivity home = start(HomeScreenActivity.class);
        ImageView live = home.findViewById(R.id.ivhomelivetv), vod = home.findViewById(R.id.ivhomevod);
        // focus moves as DPAD moves it (the window's focus search is not run by dispatchKeyEvent here)
        live.requestFocus();
        // Moving focus from live to vod must swap both icons: vod to its active drawable and live
        // back to the plain one.
        vod.requestFocus();
        assertEquals(R.drawable.home_vod_active, shadowOf(vod.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.home_tv, shadowOf(live.getDrawable()).getCreatedFromResId());
        // The focused icon scales to 1.1 and, with fillAfter, keeps that size when the animation
        // ends; the icon losing focus animates back to 1.0.
        assertEquals(1.1f, scaleTo(vod), 0f);
        assertTrue(vod.getAnimation().getFillAfter());
        assertEquals(1.0f, scaleTo(live), 0f);

        // On this legacy screen the live icon opens LiveChannelPlayActivity rather than
        // LiveScreenNew.
        live.performClick();
        assertEquals(LiveChannelPlayActivity.class.getName(), nextStarted());
        vod.performClick();
        assertEquals(VodScreenActivity.class.getName(), nextStarted());
        home.findViewById(R.id.ivhomesettings).performClick();
        assertEquals(SettingsActivity.class.getName(), nextStarted());
    }

    @Test
    public void legacySignOutAsksThenClearsTheLoginAndOpensSplash() throws Exception {
        signIn("demo", "demo123");
        HomeScreenActivity home = start(HomeScreenActivity.class);
        home.findViewById(R.id.ivhomelogout).performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Are you sure you want to sign out ?",
                ((TextView) ask.getContentView().findViewById(R.id.tvcustompopuperrortext)).getText().toString());
        // No closes the popup and leaves the stored token as it was.
        ask.getContentView().findViewById(R.id.btncustompopupno).performClick();
        assertFalse(ask.isShowing());
        assertNotEquals("", prefs("logindetails").getString("access_token", ""));

        home.findViewById(R.id.ivhomelogout).performClick();
        ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // OK sets the token to "", which is exactly the value that makes SplashActivity send the
        // user to LoginActivity.
        ask.getContentView().findViewById(R.id.btncustompopupok).performClick();
        assertEquals("", prefs("logindetails").getString("access_token", ""));
        assertEquals(SplashActivity.class.getName(), nextStarted());
        // The home screen finishes so it does not stay behind the splash on the back stack.
        assertTrue(home.isFinishing());
    }

    /**
     * Builds HomeScreenNew with an explicit intent, runs it through setup to the resumed state and
     * calls idle() before handing it back.
     */
    private static ActivityController<HomeScreenNew> home() {
        ActivityController<HomeScreenNew> c = Robolectric.buildActivity(HomeScreenNew.class,
                new Intent(RuntimeEnvironment.getApplication(), HomeScreenNew.class)).setup();
        idle();
        return c;
    }

    /** The toXScale of the scale animation the icon plays. */
    private static float scaleTo(View icon) {
        // Assumes the scale animation is the set's first child; if the set's order changes, this
        // reads a different animation or fails on the field lookup.
        return field(((AnimationSet) icon.getAnimation()).getAnimations().get(0), "mToX");
    }

}
