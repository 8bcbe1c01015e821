/*
 * Covers the Settings screen as reached from the home screen after demo has signed in. The tests
 * check the account fields loaded from the portal, the player choice saved by OK, the parental PIN
 * popup, sign-out, the server message banner, a stale token and a login refused with 401.
 * openSettings lets HomeScreenNew finish its own login and poll, then builds SettingsActivity from
 * the exact intent that the settings click queued. The PIN tests read the popup Robolectric showed
 * last and the toast each Save raised.
 */
package com.dalmevex.stplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevex.stplayer.Activity.HomeScreenNew;
import com.dalmevex.stplayer.Activity.SettingsActivity;
import com.dalmevex.stplayer.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


public class SettingsTest extends PortalCase {

    @Test
    public void aLoginRefusedWith401IsNotRetried() throws Exception {
        // signIn first gives the screen a stored login to send; each of its requests then meets
        // the 401 server.
        signIn("demo", "demo123");
        refusedLoginIsNotRetried(() -> start(SettingsActivity.class));
    }

    @Test
    public void settingsShowTheAccountAndOkSavesThePlayerChoice() throws Exception {
        SettingsActivity settings = openSettings(false).get();
        TextView end = settings.findViewById(R.id.tvsettingsusersubscriptionexpire);
        // The end date appears only after a network answer, so the test waits for it before
        // checking the name and MAC.
        waitFor(() -> end.getText().toString().equals("2031-12-31 23:59:59"));
        assertEquals("demo", text(settings, R.id.tvsettingsuserfullname));
        assertEquals("00:1A:79:00:00:01", text(settings, R.id.tvsettingsusermacaddress));

        View player = settings.findViewById(R.id.tvsettingsuserplayerchange);
        // Once the label leaves its starting value it alternates: MX PLAYER, then VLC PLAYER, then
        // MX PLAYER again, which is what OK saves.
        player.performClick();
        assertEquals("MX PLAYER", text(settings, R.id.tvsettingsuserplayerchange));
        player.performClick();
        assertEquals("VLC PLAYER", text(settings, R.id.tvsettingsuserplayerchange));
        player.performClick();
        settings.findViewById(R.id.btnsettingsok).performClick();
        // OK stores the label under player in logindetails and finishes, and a new Settings screen
        // shows the saved choice.
        assertEquals("MX PLAYER", prefs("logindetails").getString("player", ""));
        assertTrue(settings.isFinishing());
        assertEquals("MX PLAYER", text(start(SettingsActivity.class), R.id.tvsettingsuserplayerchange));
    }

    @Test
    public void pinPopupChangesTheParentalPin() throws Exception {
        // The PIN is set first so the old-PIN check has a known value.
        prefs("parentalSetupPreference").edit().putString("pin", "0000").commit();
        SettingsActivity settings = openSettings(false).get();
        PopupWindow popup = pinPopup(settings);
        // Old 0000 matches and new equals confirm, so the PIN becomes 1234 and the popup closes.
        assertEquals("Pin Successfully Changed", savePin(popup, "0000", "1234", "1234"));
        assertEquals("1234", prefs("parentalSetupPreference").getString("pin", ""));
        assertFalse(popup.isShowing());
    }

    @Test
    public void pinPopupRefusesEmptyFieldsAWrongOldPinAndAMismatchAndSetsAFirstPin() throws Exception {
        prefs("parentalSetupPreference").edit().putString("pin", "0000").commit();
        SettingsActivity settings = openSettings(false).get();
        PopupWindow popup = pinPopup(settings);
        // Each call has exactly one problem: an empty field, a wrong old PIN or a mismatch. None
        // of them changes the stored PIN, and the popup stays open.
        assertEquals("Please Enter Old Pin", savePin(popup, "", "1234", "1234"));
        assertEquals("Please Enter New Pin", savePin(popup, "0000", "", "1234"));
        assertEquals("Please Enter Confirm Pin", savePin(popup, "0000", "1234", ""));
        assertEquals("You Have Entered Wrong Old Pin", savePin(popup, "9999", "1234", "1234"));
        assertEquals("New Pin and Confirm pin Doesn't Match", savePin(popup, "0000", "1234", "4321"));
        assertEquals("0000", prefs("parentalSetupPreference").getString("pin", ""));
        assertTrue(popup.isShowing());

        // no PIN stored yet: the old PIN is neither asked for nor checked
        prefs("parentalSetupPreference").edit().remove("pin").commit();
        // Reopened with no stored PIN, the popup hides the old-PIN field, accepts new and confirm
        // alone, and reports Added rather than Changed.
        popup = pinPopup(settings);
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.old_password_parental_control).getVisibility());
        assertEquals("Pin Successfully Added", savePin(popup, "", "4321", "4321"));
        assertEquals("4321", prefs("parentalSetupPreference").getString("pin", ""));
    }

    @Test
    public void signOutAsksThenClearsTheLoginAndOpensSplash() throws Exception {
        SettingsActivity settings = openSettings(false).get();
        // Sign-out first asks in a custom popup; pressing its OK clears the token, starts
        // SplashActivity and finishes Settings.
        settings.findViewById(R.id.btnsettingslogout).performClick();
        PopupWindow ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("Are you sure you want to sign out ?",
                ((TextView) ask.getContentView().findViewById(R.id.tvcustompopuperrortext)).getText().toString());
        ask.getContentView().findViewById(R.id.btncustompopupok).performClick();
        assertEquals("", prefs("logindetails").getString("access_token", ""));
        assertEquals(SplashActivity.class.getName(), nextStarted());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void bannerShowsTheServerMessageAndHidesWithoutOne() throws Exception {
        // The controller is kept rather than just the activity, so the poll can be driven through
        // pause and resume.
        ActivityController<SettingsActivity> settings = openSettings(false);
        // the screen polls again when it comes back to the front
        bannerFollowsTheUser(settings.get().findViewById(R.id.msg_settings), () -> settings.pause().resume());
    }

    @Test
    public void staleTokenLogsInAgainStoresTheNewTokenAndShowsTheEndDate() throws Exception {
        // With a stale token, the screen has to log in again before the end date can load.
        SettingsActivity settings = openSettings(true).get();
        TextView end = settings.findViewById(R.id.tvsettingsusersubscriptionexpire);
        waitFor(() -> end.getText().toString().equals("2031-12-31 23:59:59"));
        String token = prefs("logindetails").getString("access_token", "");
        assertNotEquals("stale", token);
        // The portal accepts the stored token for users/1, so the new token itself was saved.
        assertEquals(200, portalGet("users/1", token).getResponseCode());
    }

    /** Signs demo in, lets the home screen log in again and poll, and opens Settings from it (with a stale token if asked). */
    private ActivityController<SettingsActivity> openSettings(boolean stale) throws Exception {
        // HomeScreenNew logs in on its own and writes mac_address to logindetails, which signIn
        // does not store there. It shows its banner once it has polled, and the two together mark
        // its startup work as done.
        signIn("demo", "demo123");
        HomeScreenNew home = start(HomeScreenNew.class);
        View banner = home.findViewById(R.id.msg_homescreennew);
        waitFor(() -> prefs("logindetails").contains("mac_address") && banner.getVisibility() == View.VISIBLE);
        // The token is spoiled only after the home screen's requests, so only Settings meets it.
        if (stale) prefs("logindetails").edit().putString("access_token", "stale").commit();
        home.findViewById(R.id.settings_homescreennew).performClick();
        // Settings is built from the queued intent, so any extras HomeScreenNew put in it reach
        // the screen.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, open).setup();
        idle();
        return c;
    }

    private static PopupWindow pinPopup(SettingsActivity settings) {
        // Each call returns the popup that this click opened, since Robolectric reports the latest
        // one.
        settings.findViewById(R.id.tvsettingspasswordchange).performClick();
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Fills the PIN popup, presses Save and gives the toast shown. */
    private static String savePin(PopupWindow popup, String old, String pin, String confirm) {
        View v = popup.getContentView();
        ((EditText) v.findViewById(R.id.old_password_parental_control)).setText(old);
        ((EditText) v.findViewById(R.id.new_password_parental_control)).setText(pin);
        ((EditText) v.findViewById(R.id.confirm_password_parental_control)).setText(confirm);
        // Clearing toasts first makes a Save that shows no toast return null instead of an older
        // message.
        ShadowToast.reset();
        v.findViewById(R.id.save_parental_control).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
