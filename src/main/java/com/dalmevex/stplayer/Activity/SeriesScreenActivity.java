/*
 * Shows the details of one video-on-demand title, held in static fields that the caller fills
 * before launch, and lets the user play it either with a single play button or, for a series,
 * episode by episode. The play button asks the portal's video API for a link, while an episode tap
 * builds the play URL locally from the title's url. While the screen is resumed, a countdown timer
 * polls the user's message endpoint and shows any returned text in a banner. Every network call
 * goes through JSONRequestResponse with a request code, and this activity, as the listener, routes
 * each reply by that code. An auth failure on any request other than login triggers a re-login
 * that stores fresh tokens in preferences.
 */
package com.dalmevex.stplayer.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.Adapter.EpisodeListAdapterNew;
import com.dalmevex.stplayer.DataModel.ItemSeries;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class SeriesScreenActivity extends AppCompatActivity implements IJSONParseListener {

    /**
     * Must hold the keys name, year, director, actor, description, cover and url before this
     * activity is created, because setSeriesDescription calls toString on each value and a missing
     * key throws outside any catch.
     */
    public static HashMap episodeDescription = new HashMap();
    /**
     * Id inserted into the video link URL when the play button is pressed; it is read at click
     * time, not at creation.
     */
    public static String vodId = "";
    /**
     * Read only in initView, so it decides once per creation whether the episode list or the play
     * button is visible.
     */
    public static boolean isSeries = false;
    /**
     * Backs the episode adapter, and row positions index it directly in the click handler, so its
     * order must match the list rows.
     */
    public static ArrayList<ItemSeries> episodeList = new ArrayList<>();
    ProgressDialog pDialog;
    SharedPreferences logindetails, serverURLdetails;
    TextView playbtn_series_screen, series_name_seriesscreen, datetime_seriesscreen, year_seriesscreen, director_seriesscreen, actor_seriesscreen, description_seriesscreen, msg_seriesscreen;
    ImageView season_icon_seriesscreen;
    ListView list_episode_seasonscreen;
    EpisodeListAdapterNew episodeListAdapterNew;
    CountDownTimer timer_msg;

    /**
     * Each request passes one of these codes, and the listener callbacks compare against them to
     * tell the replies apart.
     */
    int GET_MESSAGE = 601, LOGIN = 602, GET_VOD_URL_LINK = 605;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_seriesscreen);
        initView();
        // Must run after initView, since it writes into the views found there.
        setSeriesDescription(episodeDescription);

        list_episode_seasonscreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Replace the last six characters of the series url with the episode id
                    String url = episodeDescription.get("url").toString();
                    String temp = url.substring(0, url.length() - 6);
                    VodPlayActivityNew.playurl = temp + episodeList.get(i).getId() + ".mp4";
                    startActivity(new Intent(SeriesScreenActivity.this, VodPlayActivityNew.class));
                    // Both static fields are read by the player, and the launch is queued on the
                    // main thread, so the name set after startActivity is still in place before
                    // the player is created.
                    VodPlayActivityNew.selected_channel_name = series_name_seriesscreen.getText().toString() + " " + episodeList.get(i).getId();
                    System.out.print("Playurl ---- " + VodPlayActivityNew.playurl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // 86400 * 1000 ms is 24 hours and 2 * 60 * 1000 ms is two minutes, so after an immediate
        // first tick on start the messages are polled roughly 720 times before the timer ends.
        timer_msg = new CountDownTimer(86400 * 1000, 2 * 60 * 1000) {
            @Override
            public void onTick(long l) {
                getMessage();
            }

            @Override
            public void onFinish() {

            }
        };

        playbtn_series_screen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getVodLink(vodId);
            }
        });
    }

    void initView() {
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        series_name_seriesscreen = (TextView) findViewById(R.id.series_name_seriesscreen);
        datetime_seriesscreen = (TextView) findViewById(R.id.datetime_seriesscreen);
        year_seriesscreen = (TextView) findViewById(R.id.year_seriesscreen);
        director_seriesscreen = (TextView) findViewById(R.id.director_seriesscreen);
        actor_seriesscreen = (TextView) findViewById(R.id.actor_seriesscreen);
        season_icon_seriesscreen = (ImageView) findViewById(R.id.season_icon_seriesscreen);
        list_episode_seasonscreen = (ListView) findViewById(R.id.list_episode_seasonscreen);
        msg_seriesscreen = (TextView) findViewById(R.id.msg_seriesscreen);
        description_seriesscreen = (TextView) findViewById(R.id.description_seriesscreen);
        playbtn_series_screen = (TextView) findViewById(R.id.playbtn_series_screen);

        // Single titles get the play button and series get the episode list; the other view is
        // removed from the layout with GONE.
        if (isSeries) {
            playbtn_series_screen.setVisibility(View.GONE);
            list_episode_seasonscreen.setVisibility(View.VISIBLE);
        } else {
            playbtn_series_screen.setVisibility(View.VISIBLE);
            list_episode_seasonscreen.setVisibility(View.GONE);
        }

        // The adapter is built over the shared static list, so it shows whatever episodes the
        // caller stored before launch.
        episodeListAdapterNew = new EpisodeListAdapterNew(this, R.layout.child_livecategory_livescreennew, episodeList);
        list_episode_seasonscreen.setAdapter(episodeListAdapterNew);
    }

    /**
     * Shows the progress dialog, which either callback dismisses; a successful reply launches the
     * player from SuccessResponse.
     */
    public void getVodLink(String vodid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(this);
        ShowProgressDilog(this);
        // An unset serverURL falls back to an empty prefix, leaving only the API path.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/video/" + vodid + "/link", GET_VOD_URL_LINK, this, parms, false);
    }

    /**
     * Runs from the timer with no progress dialog so polling does not block the screen; user_id
     * comes from the values stored by a login.
     */
    public void getMessage() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/message", GET_MESSAGE, this, parms, false);
    }

    void setSeriesDescription(HashMap hashMap) {
        datetime_seriesscreen.setText(Constant.GetDayByDateWithYear());
        series_name_seriesscreen.setText(hashMap.get("name").toString());
        year_seriesscreen.setText("Year : " + hashMap.get("year").toString());
        director_seriesscreen.setText("Director : " + hashMap.get("director").toString());
        actor_seriesscreen.setText("Actors : " + hashMap.get("actor").toString());
        description_seriesscreen.setText("Description : " + hashMap.get("description").toString());

        // Picasso loads the cover in the background and sets it into the image view when it
        // arrives.
        Picasso.with(this)
                .load(hashMap.get("cover").toString())
                .into(season_icon_seriesscreen);
    }

    /*---------------------- Login ------------------------------*/
    void login() {
        // Sends the stored temporary credentials and MAC as a password grant; the success branch
        // only stores the new tokens and does not repeat the request that failed.
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("username", serverURLdetails.getString("temp_user", ""));
        parms.putString("password", serverURLdetails.getString("temp_pass", ""));
        parms.putString("grant_type", "password");
        parms.putString("mac", serverURLdetails.getString("macaddress", ""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") + "/stalker_portal/auth/token", LOGIN, this, parms, false);
    }

    /**
     * The dialog is shown before setContentView so the custom layout replaces the default progress
     * content instead of being overwritten when the dialog builds its view; any failure, such as
     * showing on a finishing activity, is swallowed.
     */
    void ShowProgressDilog(Context c) {
        try {
            pDialog = new ProgressDialog(c);
            pDialog.show();
            pDialog.setCancelable(false);
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            pDialog.setContentView(R.layout.layout_progress_dilog);
        } catch (Exception e) {
        }
    }

    /**
     * The null and isShowing checks let this run after requests that never showed a dialog, such
     * as the message poll.
     */
    void DismissProgress(Context c) {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Also runs for message poll errors, where it dismisses any dialog still shown by another
        // request.
        DismissProgress(this);
        // Throwable.toString returns the bare class name only when there is no message. So only a
        // message-less AuthFailureError of a request other than the login triggers a new login;
        // every other error, including one that carries a message, shows the alert.
        if (requestCode != LOGIN && error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
            login();
        } else {
            Utils.ShowErrorAlert(this, "Connection Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // A status of ok with results.msg shows the banner, ok without that text hides it, any
        // other status shows a toast, and a missing status is caught and only logged.
        if (requestCode == GET_MESSAGE) {
            System.out.println("Response for GET message ---- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    try {
                        JSONObject results = response.getJSONObject("results");
                        msg_seriesscreen.setVisibility(View.VISIBLE);
                        msg_seriesscreen.setText(results.getString("msg"));
                    } catch (Exception e) {
                        msg_seriesscreen.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(this, "Couldn't Retrieve the message", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == LOGIN) {
            DismissProgress(this);
            try {
                // The presence of token_type marks a successful grant; commit writes
                // synchronously, so the next poll already reads the new user_id.
                if (response.has("token_type")) {
                    String access_token = response.getString("access_token");
                    String refresh_token = response.getString("refresh_token");
                    String temp_user = serverURLdetails.getString("temp_user", "");
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("access_token", access_token);
                    editor.putString("refresh_token", refresh_token);
                    editor.putString("user_id", response.getString("user_id"));
                    editor.putString("mac_address", serverURLdetails.getString("macaddress", ""));
                    editor.putString("user_name", temp_user);
                    editor.putString("expires_in", response.getString("expires_in"));
                    editor.commit();
                } else {
                    // Both outcomes show the server's error_description, so the invalid_grant test
                    // does not change what the user sees.
                    if (response.getString("error").equalsIgnoreCase("invalid_grant")) {
                        Toast.makeText(this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GET_VOD_URL_LINK) {
            DismissProgress(this);
            System.out.println("Response for Get video url ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url = response.getString("results");
                    // An empty results string is treated as a bad link; otherwise each "{AddMac}"
                    // placeholder is replaced by the stored MAC before the player is launched.
                    if (url.equalsIgnoreCase("")) {
                        Utils.ShowErrorAlert(this, "Incorrect URL");
                    } else {
                        url = url.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                        VodPlayActivityNew.playurl = url;
                        startActivity(new Intent(this, VodPlayActivityNew.class));
                    }
                } else {
                    Utils.ShowErrorAlert(this, "Some Error Occured");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {

    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starting restarts the full 24 hour countdown and fires an immediate poll each time the
        // screen returns.
        timer_msg.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops polling while the screen is not visible; the onDestroy cancel
        // below repeats it harmlessly.
        timer_msg.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer_msg.cancel();
    }
}
