/*
 * Plays a live TV channel full screen with LibVLC and lets the user step to the previous or next
 * channel in the static channelsList. The opening screen fills channelsList, channel_id and
 * liveUrl before this starts. onCreate finds the index of channel_id, labels the neighbouring
 * channels and plays liveUrl directly. Stepping to another channel sends a GET for that channel's
 * stream link, and SuccessResponse fills the {AddMac} placeholder with the saved MAC and calls
 * play, which tears down and rebuilds the player each time. The controls overlay hides itself five
 * seconds after the last tap or D-pad key.
 */
package com.dalmevex.stplayer.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Serves as its own LibVLC player event listener, video-output callback and network response
 * listener.
 */
public class LivePlayNew extends AppCompatActivity implements MediaPlayer.EventListener, IVLCVout.Callback, IJSONParseListener {

    SurfaceView player_liveplaynew;
    ImageView previouschannel_liveplaynew, playpause_liveplaynew, nextchannel_liveplaynew;
    FrameLayout linearlayoutcontrols_liveplaynew;
    TextView previouschannelname_liveplaynew, currentchannelname_liveplaynew, nextchannelname_liveplaynew;

    /**
     * Static state shared with the screen that opens this one: the category's channels, the id to
     * open and its already resolved stream URL. liveUrl is overwritten after each successful
     * channel change.
     */
    public static ArrayList<ItemLiveChannel> channelsList = new ArrayList<>();
    /**
     * Index into channelsList of the current channel; it stays 0 if no entry matches channel_id.
     */
    int position = 0;
    public static String channel_id = "";

    SharedPreferences serverURLdetails, logindetails;

    ProgressDialog pDialog;


    /**
     * Request code passed with the link request and checked in SuccessResponse to recognise its
     * reply.
     */
    int GET_STREAM_LINK = 501;

    LibVLC mLibVLC;
    MediaPlayer mMediaPlayer;
    int device_width, device_height;
    public static String liveUrl = "";

    /**
     * True while paused; play resets it to false whenever a new stream starts.
     */
    boolean playpause = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //for full screen of video
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.liveplaynew);

        // Screen size is read before SetPlayer because SetPlayer sizes the VLC window to it.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        device_width = displayMetrics.widthPixels;
        device_height = displayMetrics.heightPixels;

        // initView must run first, since SetPlayer attaches VLC to the surface view that initView
        // looks up.
        initView();
        SetPlayer();

        // A linear scan with a case-insensitive id match; if ids repeat, the last match wins.
        for (int i = 0; i < channelsList.size(); i++)
            if (channelsList.get(i).getId().equalsIgnoreCase(channel_id))
                position = i;

        setChannelInfo(position, channelsList);

        // Although SetPlayer has just built a player, play releases it and builds a fresh one
        // before loading the URL.
        play(liveUrl);

        nextchannel_liveplaynew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is refused at the last index, and also on an empty list, where size() -
                // 1 is -1. For example, with 5 channels, position 4 shows the toast.
                if (position >= channelsList.size() - 1) {
                    Toast.makeText(LivePlayNew.this, "There are no channels in this category", Toast.LENGTH_SHORT).show();
                } else {
                    position = position + 1;
                    setChannelInfo(position, channelsList);
                    // The labels change at once, but playback only switches when the link reply
                    // arrives in SuccessResponse; until then the old stream keeps playing.
                    GetStreamingURL(channelsList.get(position).getId());
                }
            }
        });

        mRunnable_controls = new Runnable() {
            public void run() {
                linearlayoutcontrols_liveplaynew.setVisibility(View.GONE);
            }
        };
        mHandler_controls.postDelayed(mRunnable_controls, 5000); //if no button is pressed, the linearlayoutcontrols_liveplaynew will be gone after five seconds.


        previouschannel_liveplaynew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (position <= 0) {
                    Toast.makeText(LivePlayNew.this, "There are no channels in this category", Toast.LENGTH_SHORT).show();
                } else {
                    position = position - 1;
                    setChannelInfo(position, channelsList);
                    GetStreamingURL(channelsList.get(position).getId());
                }
            }
        });


        playpause_liveplaynew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon shows the state being entered: icon_pos while playing, icon_play while
                // paused.
                if (playpause) {
                    playpause_liveplaynew.setImageResource(R.drawable.icon_pos);
                    playpause = false;
                    mMediaPlayer.play();
                } else {
                    playpause_liveplaynew.setImageResource(R.drawable.icon_play);
                    playpause = true;
                    mMediaPlayer.pause();
                }
            }
        });

        // Tapping the video brings the controls back and restarts the hide countdown.
        player_liveplaynew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showhandler();
            }
        });

    }

    /**
     * The hide-controls task and the handler that runs it. The handler is bound to the thread that
     * constructs the activity, and showhandler reposts the task so at most one hide is pending.
     */
    Runnable mRunnable_controls;
    Handler mHandler_controls = new Handler();

    void initView() {
        // Both preference files are written by the login screen. GetStreamingURL reads serverURL
        // and user_id, and SuccessResponse reads macaddress.
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        player_liveplaynew = (SurfaceView) findViewById(R.id.player_liveplaynew);
        previouschannel_liveplaynew = (ImageView) findViewById(R.id.previouschannel_liveplaynew);
        playpause_liveplaynew = (ImageView) findViewById(R.id.playpause_liveplaynew);
        nextchannel_liveplaynew = (ImageView) findViewById(R.id.nextchannel_liveplaynew);
        linearlayoutcontrols_liveplaynew = (FrameLayout) findViewById(R.id.linearlayoutcontrols_liveplaynew);

        previouschannelname_liveplaynew = (TextView) findViewById(R.id.previouschannelname_liveplaynew);
        currentchannelname_liveplaynew = (TextView) findViewById(R.id.currentchannelname_liveplaynew);
        nextchannelname_liveplaynew = (TextView) findViewById(R.id.nextchannelname_liveplaynew);
    }

    /**
     * Builds the link URL from the saved serverURL and user_id, both empty if unset, plus the
     * channel id. The reply returns to SuccessResponse or ErrorResponse with GET_STREAM_LINK, and
     * both close the progress dialog opened here.
     */
    public void GetStreamingURL(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(this);
        ShowProgressDilog(LivePlayNew.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tv-channels/" + chid + "/link", GET_STREAM_LINK, LivePlayNew.this, parms, false);
    }


    /**
     * Creates LibVLC with OpenSL ES audio output, audio time stretching and verbose logging, then
     * a MediaPlayer drawing into player_liveplaynew at full-screen size. attachViews comes last,
     * after the view, size and callback are set.
     */
    void SetPlayer() {
        final ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv"); // verbosity

        mLibVLC = new LibVLC(options);
        mLibVLC.setUserAgent("DiabloBox/1.0 (Linux; U; Android)", "DiabloBox/1.0 (Linux; U; Android)");

        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(LivePlayNew.this);

        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(player_liveplaynew);
         vout.setWindowSize(device_width,device_height);
        vout.addCallback(LivePlayNew.this);
        vout.attachViews();
    }

    /**
     * Stops and frees the player and then the LibVLC instance, the reverse of SetPlayer. Any
     * exception is printed, and the remaining teardown steps are skipped.
     */
    void ReleasePlayer() {
        try {
            mMediaPlayer.stop();
            final IVLCVout vout = mMediaPlayer.getVLCVout();
            vout.removeCallback(this);
            vout.detachViews();
            mMediaPlayer.release();
            mLibVLC.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each channel change rebuilds the player from scratch rather than swapping the media on the
     * existing one.
     */
    void play(String url_live) {

        ReleasePlayer();
        SetPlayer();

        Media m = new Media(mLibVLC, Uri.parse(url_live));

        mMediaPlayer.setMedia(m);
        // setMedia holds its own reference to the Media, so the local one is released here while
        // playback goes on.
        m.release();
        mMediaPlayer.play();
        // A new stream always starts playing, so the toggle and its icon are reset to the playing
        // state.
        playpause = false;
        playpause_liveplaynew.setImageResource(R.drawable.icon_pos);
    }


    /**
     * Player events are not acted on, and the three IVLCVout callbacks below are empty too.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {

    }

    @Override
    public void onNewLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    @Override
    public void onSurfacesCreated(IVLCVout vlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout vlcVout) {

    }

    /**
     * A failed link request only closes the dialog; the previous stream keeps playing.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress(LivePlayNew.this);
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {

        DismissProgress(LivePlayNew.this);
        if (requestCode == GET_STREAM_LINK) {
            System.out.println("Response for Add to GET_STREAM_LINK ----- " + response.toString());
            try {
                // Expects status "ok" with the link in results. Any other status shows Server
                // Error, and so does a missing key, because getString then throws into the catch.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url_live = response.getString("results");
                    // The link carries an {AddMac} placeholder, which is replaced by the MAC saved
                    // at login under macaddress.
                    url_live = url_live.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                    play(url_live);
                    // Stored after play so that the static liveUrl always names the stream last
                    // started.
                    liveUrl = url_live;
                } else {
                    Toast.makeText(LivePlayNew.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(LivePlayNew.this, "Server Error", Toast.LENGTH_SHORT).show();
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
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @SuppressWarnings("deprecation")
    void ShowProgressDilog(Context c) {
        // Closes any dialog still open before creating a new one, so quick channel steps never
        // stack dialogs.
        DismissProgress(c);
        pDialog = new ProgressDialog(c);

        pDialog.show();
        pDialog.setCancelable(false);
        // The transparent window background leaves only the custom progress layout visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(Context c) {
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }

    /**
     * Shows the controls and restarts the five-second countdown. Removing the pending runnable
     * first makes the countdown start over from the latest key or tap.
     */
    void showhandler() {
        linearlayoutcontrols_liveplaynew.setVisibility(View.VISIBLE);
        mHandler_controls.removeCallbacks(mRunnable_controls);
        mHandler_controls.postDelayed(mRunnable_controls, 5000);
    }

    /**
     * Fills the three labels around index position, using No Channel where a neighbour is missing.
     * With 3 channels at position 2, the second branch sets pre to the name at index 1 and next to
     * No Channel. A single channel takes the first branch. On an empty list, get(0) throws and the
     * catch leaves the labels as they were.
     */
    void setChannelInfo(int position, ArrayList<ItemLiveChannel> list) {
        try {
            String pre = "No Channel", current, next = "No Channel";
            if (position == 0) {
                pre = "No Channel";
                current = list.get(position).getName();
                next = list.size() > 1 ? list.get(position + 1).getName() : "No Channel";
            } else if (position == list.size() - 1) {
                pre = list.get(position - 1).getName();
                current = list.get(position).getName();
                next = "No Channel";
            } else {
                pre = list.get(position - 1).getName();
                current = list.get(position).getName();
                next = list.get(position + 1).getName();
            }
            previouschannelname_liveplaynew.setText("Previous Channel : " + pre);
            currentchannelname_liveplaynew.setText("Current Channel : " + current);
            nextchannelname_liveplaynew.setText("Next Channel : " + next);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Any D-pad direction or the centre key shows the controls. The key is still passed to the
     * superclass, so focus moves and clicks happen as usual.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            showhandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            showhandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            showhandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            showhandler();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            showhandler();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // The first Back only hides the controls; a Back with them hidden sets
        // LiveScreenNew.liveFlag and leaves.
        if (linearlayoutcontrols_liveplaynew.getVisibility() == View.VISIBLE) {
            linearlayoutcontrols_liveplaynew.setVisibility(View.GONE);
        } else {
            LiveScreenNew.liveFlag = true;
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the native player when the activity ends.
        ReleasePlayer();
        super.onDestroy();
    }
}
