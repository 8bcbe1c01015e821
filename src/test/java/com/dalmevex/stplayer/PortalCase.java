package com.dalmevex.stplayer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dalmevex.stplayer.Utility.Constant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import portal.PortalStub;

/** Base of the tests: the portal stand-in runs in-process on Constant.BASE_URL's port, fresh for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalCase {
    static {
        // the portal restarts for each test: no pooled connection may outlive it
        System.setProperty("http.keepAlive", "false");
    }

    protected PortalStub portal;
    private HttpServer refusing;

    @Before
    public void startPortal() throws Exception {
        portal = PortalStub.start(new URL(Constant.BASE_URL).getPort());
    }

    @After
    public void stopPortal() {
        portal.stop();
        if (refusing != null) refusing.stop(0);
    }

    /**
     * Puts in the portal's place a server that answers 401 to everything, even the login, runs action and
     * checks that the screen then shows "Connection Error" and sends nothing more.
     */
    protected void refusedLoginIsNotRetried(Runnable action) throws Exception {
        portal.stop();
        AtomicInteger requests = new AtomicInteger();
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", new URL(Constant.BASE_URL).getPort()), 0);
        refusing.createContext("/", ex -> {
            requests.incrementAndGet();
            ex.sendResponseHeaders(401, 2);
            ex.getResponseBody().write("{}".getBytes(StandardCharsets.UTF_8));
            ex.close();
        });
        refusing.start();
        action.run();
        waitFor(() -> alertMessage() != null);
        assertEquals("Connection Error", alertMessage());
        int sent = requests.get();
        for (int i = 0; i < 25; i++) idle();
        assertEquals(sent, requests.get());
    }

    /** The message of the alert showing, or null (a progress dialog is no alert). */
    protected static String alertMessage() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence m = d == null || !d.isShowing() || d instanceof ProgressDialog ? null : shadowOf(d).getMessage();
        return m == null ? null : m.toString();
    }

    /** Idles the main looper, where Volley and the player answer, until done holds; at most 10 s. */
    protected static void waitFor(BooleanSupplier done) {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            idle();
        }
        if (!done.getAsBoolean()) throw new AssertionError("timed out");
    }

    protected static void idle() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(getMainLooper()).idle();
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Stores a login the way LoginActivity does, with a token from the portal. */
    protected void signIn(String user, String password) throws Exception {
        prefs("serverURLdetails").edit().putString("serverURL", Constant.BASE_URL).putString("temp_user", user)
                .putString("temp_pass", password).putString("macaddress", "00:1A:79:00:00:01").commit();
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/stalker_portal/auth/token").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(("username=" + user + "&password=" + password + "&grant_type=password")
                .getBytes(StandardCharsets.UTF_8));
        JSONObject token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        prefs("logindetails").edit().putString("access_token", token.getString("access_token"))
                .putString("user_id", token.getString("user_id")).putString("user_name", user).commit();
    }

    /** The banner shows demo's message; once guest (no message) is signed in and poll has run, it hides. */
    protected void bannerFollowsTheUser(TextView banner, Runnable poll) throws Exception {
        waitFor(() -> banner.getVisibility() == View.VISIBLE);
        assertEquals("Scheduled maintenance on Sunday at 03:00", banner.getText().toString());
        signIn("guest", "guest456");
        poll.run();
        waitFor(() -> banner.getVisibility() == View.GONE);
    }

    /** The live link the portal hands out for a channel, with the MAC that signIn stores. */
    protected static String liveLink(String ch) {
        return Constant.BASE_URL + "/live/" + ch + "/index.m3u8?mac=00:1A:79:00:00:01";
    }

    /** A GET of a portal API path (after /stalker_portal/api/v2/) with the given token. */
    protected static HttpURLConnection portalGet(String path, String token) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(Constant.BASE_URL + "/stalker_portal/api/v2/" + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return c;
    }

    /** The results the portal holds for an API path, asked with the stored token. */
    protected static String portalResults(String path) {
        try {
            HttpURLConnection c = portalGet(path, prefs("logindetails").getString("access_token", ""));
            return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).get("results").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    protected static <T extends Activity> T start(Class<T> cls) {
        T a = Robolectric.buildActivity(cls, new Intent(RuntimeEnvironment.getApplication(), cls)).setup().get();
        idle();
        return a;
    }

    /** The class of the activity the last one started, or null. */
    protected static String nextStarted() {
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return i == null ? null : i.getComponent().getClassName();
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object o, String name) {
        try {
            for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
                try {
                    Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    return (T) f.get(o);
                } catch (NoSuchFieldException ignored) {
                }
            }
            throw new AssertionError("no field " + name);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
