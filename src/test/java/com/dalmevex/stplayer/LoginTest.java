/*
 * Drives the splash and login screens with Robolectric against the portal that PortalCase restarts
 * for each test. Each test checks what a path leaves behind: the activity started next, the stored
 * preferences, and the toast or alert shown. Tests start an activity, type into its fields and
 * click the login button. They then idle the main looper with waitFor until the network answer has
 * been handled there.
 */
package com.dalmevex.stplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.dalmevex.stplayer.Activity.HomeScreenNew;
import com.dalmevex.stplayer.Activity.LoginActivity;
import com.dalmevex.stplayer.Activity.SplashActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends PortalCase {

    @Test
    public void splashOpensLoginWithoutStoredLoginElseHome() throws Exception {
        // Without a stored login the splash opens LoginActivity. signIn stores the server prefs
        // and a token fetched from the portal, so a second splash goes straight to HomeScreenNew.
        start(SplashActivity.class);
        assertEquals(LoginActivity.class.getName(), nextStarted());
        signIn("demo", "demo123");
        start(SplashActivity.class);
        assertEquals(HomeScreenNew.class.getName(), nextStarted());
    }

    @Test
    public void goodCredentialsStoreTheTokenAndOpenHome() {
        LoginActivity login = start(LoginActivity.class);
        // Starting the login screen alone has already stored the default parental PIN 0000, before
        // any login.
        assertEquals("0000", prefs("parentalSetupPreference").getString("pin", ""));
        ((EditText) login.findViewById(R.id.etloginusername)).setText("demo");
        ((EditText) login.findViewById(R.id.etloginpassword)).setText("demo123");
        login.findViewById(R.id.ivloginbtn).performClick();
        // The activity finishes on the success path, so isFinishing marks that the portal's answer
        // has been handled.
        waitFor(() -> login.isFinishing());
        assertNotEquals("", prefs("logindetails").getString("access_token", ""));
        // The portal gives demo user_id 1, and the typed name is kept as temp_user in
        // serverURLdetails.
        assertEquals("1", prefs("logindetails").getString("user_id", ""));
        assertEquals("demo", prefs("serverURLdetails").getString("temp_user", ""));
        assertEquals("Successfully Logged In", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeScreenNew.class.getName(), nextStarted());
    }

    @Test
    public void blankUserNameOrPasswordIsRefusedWithAnAlert() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etloginpassword)).setText("demo123");
        // With the user name left empty, the click ends in an alert about the user name.
        login.findViewById(R.id.ivloginbtn).performClick();
        assertEquals("UserName can not be blank", alertMessage());
        ((EditText) login.findViewById(R.id.etloginusername)).setText("demo");
        ((EditText) login.findViewById(R.id.etloginpassword)).setText("  ");
        login.findViewById(R.id.ivloginbtn).performClick();
        // A password of spaces counts as blank as well.
        assertEquals("Password can not be blank", alertMessage());
        // One idle lets queued work run, so the empty token and the absence of a started activity
        // show that neither click logged in.
        idle();
        assertEquals("", prefs("logindetails").getString("access_token", ""));
        assertEquals(null, nextStarted());
    }

    @Test
    public void portalRefusalShowsItsDescriptionAndNoPortalAnAlert() {
        LoginActivity login = start(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etloginusername)).setText("demo");
        ((EditText) login.findViewById(R.id.etloginpassword)).setText("wrong");
        login.findViewById(R.id.ivloginbtn).performClick();
        // The portal's refusal arrives as a toast with its description, and the screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Username or password is incorrect", ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs("logindetails").getString("access_token", ""));
        assertFalse(login.isFinishing());

        // With the portal stopped the request fails, and the screen shows a generic alert instead
        // of a toast and starts nothing.
        portal.stop();
        ((EditText) login.findViewById(R.id.etloginpassword)).setText("demo123");
        login.findViewById(R.id.ivloginbtn).performClick();
        waitFor(() -> alertMessage() != null);
        assertEquals("Some Error occured!!!Please try after some time", alertMessage());
        assertEquals(null, nextStarted());
    }
}
