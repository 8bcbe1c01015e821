/*
 * Plays one video URL full-screen through libVLC, with an overlay for seeking, play/pause and
 * choosing audio and subtitle tracks. onCreate builds the views and their listeners, creates the
 * LibVLC instance and a player drawing into the SurfaceView, then plays the URL held in the static
 * playurl field. When the player reports Playing, a handler loop refreshes the time labels and
 * seek bar every 100 ms, and both track lists are rebuilt from the player. The settings panel
 * lists those tracks, and a click on an item applies that track's id. A five-second countdown
 * hides the overlay, touches and D-pad keys restart it, and onDestroy stops the loop and the timer
 * before releasing the player.
 */
package com.dalmevex.stplayer.Activity;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dalmevex.stplayer.Adapter.VlcPlayerSettingsListAdapter;
import com.dalmevex.stplayer.DataModel.AudioTrackSetget;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Acts as its own player event listener and video-output callback, so SetPlayer registers this
 * instance with both the MediaPlayer and its IVLCVout.
 */
public class VodPlayActivityNew extends AppCompatActivity implements MediaPlayer.EventListener, IVLCVout.Callback {
    /**
     * Static and read only during creation: InitViews copies the name into the title and onCreate
     * plays the URL, so a change made after the activity starts has no effect on it.
     */
    public static String selected_channel_name = "";
    public static String playurl = "";
    boolean touch_flag = false;
    int device_width, device_height;
    SharedPreferences logindetails, serverURLdetails;
    /**
     * Filled by fillTracks on each Playing event. A row's list position is what the settings list
     * reports on click, and getTrack_id is what the player receives, so the two are kept separate.
     */
    ArrayList<AudioTrackSetget> audioTrackList;
    ArrayList<AudioTrackSetget> subtitleTrackList;
    LibVLC mLibVLC;
    MediaPlayer mMediaPlayer;
    SurfaceView vod_vlc_video_player;
    FrameLayout close_button_vlcplayer;
    FrameLayout flvodplaycontrols;
    ImageView ivvodcontrolfavoption, ivvodcontrolprevious, ivvodcontrolplaypause;
    ImageView ivvodcontrolnext, ivvodcontrolsettings, ivvodcontrolmenu;
    ListView listview_playback_vlcplayer;
    TextView subtitles_playback_vlcplayer, audio_playback_vlcplayer, current_section_vlcplayer, tvforlistviewempty;
    LinearLayout total_settings_layout_vlcplayer;
    TextView tvvodplayvideoname, datetime_vodplayupdated, start_time_vodplayer, end_time_vodplayer;
    SeekBar seekBar_vodplayer;
    VlcPlayerSettingsListAdapter settingsListAdapter;
    /**
     * Restarted by calling cancel then start, which gives the overlay a fresh five seconds each
     * time.
     */
    CountDownTimer Player_control_remove;
    /**
     * Both hold milliseconds taken from the player, stored as doubles and cast back to long or int
     * wherever they are formatted or given to the seek bar.
     */
    double starttime = 0, finalTime = 0;
    /**
     * Stays 0 until UpdateSongTime has set the seek bar maximum from a positive length, then stays
     * 1.
     */
    public int oneTimeOnly = 0;
    private Handler myHandler = new Handler();
    /**
     * Holds "audio" or "subtitle". The item click only tests for "audio", so the initial empty
     * value and "subtitle" both apply a subtitle track.
     */
    String flag_audio_subtitle = "";
    /**
     * Reposts itself every 100 ms, so once posted it keeps running until onDestroy removes it. It
     * reads the player's time and length directly and mirrors them into the labels and the seek
     * bar.
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {
            starttime = mMediaPlayer.getTime();
            seekBar_vodplayer.setVisibility(View.VISIBLE);
            // Minutes are not wrapped at 60. For example, 125000 ms gives toMinutes 2 and 125 -
            // 120 = 5 seconds, shown as "02:05", while 3725000 ms shows as "62:05".
            start_time_vodplayer.setText(String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes((long) starttime),
                    TimeUnit.MILLISECONDS.toSeconds((long) starttime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) starttime))));
            // The length can be zero or negative before the media has been parsed, which is why
            // the seek bar maximum below waits for a positive value.
            finalTime = mMediaPlayer.getLength();
            try {
                end_time_vodplayer.setText(String.format("%02d:%02d",
                        TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
                        TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The seek bar range is fixed from the first non-zero length read, and later changes
            // in the reported length do not resize it.
            if (oneTimeOnly == 0 && finalTime > 0) {
                seekBar_vodplayer.setMax((int) finalTime);
                oneTimeOnly = 1;
            }
            seekBar_vodplayer.setProgress((int) starttime);
            // The repost happens before the clock label is refreshed, so the wall-clock text also
            // updates every 100 ms while the loop runs.
            myHandler.postDelayed(this, 100);
            datetime_vodplayupdated.setText(Constant.GetCurrentTime("hh:mm a"));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen with the screen kept on, so the display does not sleep during long playback
        // without input.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vodplayupdated);
        // The pixel size is stored for SetPlayer, which gives it to VLC as the output window size.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        device_width = displayMetrics.widthPixels;
        device_height = displayMetrics.heightPixels;
        // The order matters: SetPlayer needs the SurfaceView found by InitViews, and playurl needs
        // the LibVLC and MediaPlayer created by SetPlayer.
        InitViews();
        SetPlayer();
        playurl(playurl);
        datetime_vodplayupdated.setText(Constant.GetCurrentTime("hh:mm a"));
        // Five seconds in total with one-second ticks that do nothing; only onFinish acts, hiding
        // the control overlay. The listeners set in InitViews use this field only when they fire,
        // after it has been assigned here.
        Player_control_remove = new CountDownTimer(5000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                try {
                    flvodplaycontrols.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Started once at creation, so the overlay shown by the layout disappears five seconds
        // after launch unless input restarts the timer.
        Player_control_remove.start();
    }

    /**
     * Binds every view, creates the empty track lists and wires all listeners. It must run before
     * SetPlayer and before any listener can fire, since the listeners use fields set here.
     */
    void InitViews() {
        audioTrackList = new ArrayList<>();
        subtitleTrackList = new ArrayList<>();
        logindetails = getSharedPreferences("logindetails", MODE_PRIVATE);
        serverURLdetails = getSharedPreferences("serverURLdetails", MODE_PRIVATE);
        vod_vlc_video_player = (SurfaceView) findViewById(R.id.vod_vlc_video_player);
        tvvodplayvideoname = (TextView) findViewById(R.id.tvvodplayvideoname);
        ivvodcontrolfavoption = (ImageView) findViewById(R.id.ivvodcontrolfavoption);
        ivvodcontrolprevious = (ImageView) findViewById(R.id.ivvodcontrolprevious);
        ivvodcontrolplaypause = (ImageView) findViewById(R.id.ivvodcontrolplaypause);
        ivvodcontrolnext = (ImageView) findViewById(R.id.ivvodcontrolnext);
        ivvodcontrolsettings = (ImageView) findViewById(R.id.ivvodcontrolsettings);
        ivvodcontrolmenu = (ImageView) findViewById(R.id.ivvodcontrolmenu);
        start_time_vodplayer = (TextView) findViewById(R.id.start_time_vodplayer);
        end_time_vodplayer = (TextView) findViewById(R.id.end_time_vodplayer);
        seekBar_vodplayer = (SeekBar) findViewById(R.id.seekBar_vodplayer);
        flvodplaycontrols = (FrameLayout) findViewById(R.id.flvodplaycontrols);
        subtitles_playback_vlcplayer = (TextView) findViewById(R.id.subtitles_playback_vlcplayer);
        audio_playback_vlcplayer = (TextView) findViewById(R.id.audio_playback_vlcplayer);
        listview_playback_vlcplayer = (ListView) findViewById(R.id.listview_playback_vlcplayer);
        total_settings_layout_vlcplayer = (LinearLayout) findViewById(R.id.total_settings_layout_vlcplayer);
        close_button_vlcplayer = (FrameLayout) findViewById(R.id.close_button_vlcplayer);
        current_section_vlcplayer = (TextView) findViewById(R.id.current_section_vlcplayer);
        tvforlistviewempty = (TextView) findViewById(R.id.tvforlistviewempty);
        datetime_vodplayupdated = (TextView) findViewById(R.id.datetime_vodplayupdated);
        tvvodplayvideoname.setText(selected_channel_name);


        //Listeners
        vod_vlc_video_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (flvodplaycontrols.getVisibility() != View.VISIBLE) {
                    flvodplaycontrols.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                }
            }
        });

        // Toggles playback based on isPlaying and swaps the icon: icon_play is shown while paused
        // and icon_pos while playing. Any exception is printed and the icon is left as it was.
        ivvodcontrolplaypause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    if (mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                        ivvodcontrolplaypause.setImageResource(R.drawable.icon_play);
                    } else {
                        mMediaPlayer.play();
                        ivvodcontrolplaypause.setImageResource(R.drawable.icon_pos);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Hides the overlay at once. Cancelling the timer first stops a pending onFinish from
        // firing later for no reason.
        ivvodcontrolmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Player_control_remove.cancel();
                flvodplaycontrols.setVisibility(View.GONE);
            }
        });

        // Because the seek bar maximum is the media length in ms, progress maps straight to a
        // playback position in ms for setTime.
        seekBar_vodplayer.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek. Changes made by UpdateSongTime's own setProgress calls
                // arrive with fromUser false and are ignored.
                if (fromUser) {
                    starttime = progress;
                    start_time_vodplayer.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes((long) starttime),
                            TimeUnit.MILLISECONDS.toSeconds((long) starttime) -
                                    TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) starttime))));
                    seekBar_vodplayer.setProgress((int) starttime);
                    mMediaPlayer.setTime(progress);
                    // Posts the update loop again, so the labels and bar follow the new position.
                    myHandler.postDelayed(UpdateSongTime, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Opens the settings panel on its subtitle section and focuses the subtitle tab, so D-pad
        // navigation starts there.
        ivvodcontrolsettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                total_settings_layout_vlcplayer.setVisibility(View.VISIBLE);
                subtitles_playback_vlcplayer.requestFocus();
                flag_audio_subtitle = "subtitle";
                current_section_vlcplayer.setText(subtitles_playback_vlcplayer.getText().toString());
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VodPlayActivityNew.this, R.layout.layout_child_settings_vlcplayer, subtitleTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track = mMediaPlayer.getSpuTrack();
                // With more than one track, the row whose id equals the player's current subtitle
                // track is selected. With exactly one track, row 0 is selected. With none, the
                // empty-list message is shown.
                if (subtitleTrackList.size() > 1) {
                    for (int i = 0; i < subtitleTrackList.size(); i++) {
                        if (current_playing_track == subtitleTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                } else if (subtitleTrackList.size() == 0) {
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("No Subtitles Avaiable");
                } else {
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        });
        // Switches the panel to audio tracks. It uses the same selection rules as the subtitle
        // section, but matches against getAudioTrack.
        audio_playback_vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_audio_subtitle = "audio";
                current_section_vlcplayer.setText(audio_playback_vlcplayer.getText().toString());
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VodPlayActivityNew.this, R.layout.layout_child_settings_vlcplayer, audioTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track = mMediaPlayer.getAudioTrack();
                if (audioTrackList.size() > 1) {
                    for (int i = 0; i < audioTrackList.size(); i++) {
                        if (current_playing_track == audioTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                } else if (audioTrackList.size() == 0) {
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("Not vailable");
                } else {
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        });
        // Does the same as the settings button's subtitle setup, except that it neither opens the
        // panel nor moves focus, since the panel is already open when this tab is clicked.
        subtitles_playback_vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                flag_audio_subtitle = "subtitle";
                current_section_vlcplayer.setText(subtitles_playback_vlcplayer.getText().toString());
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VodPlayActivityNew.this, R.layout.layout_child_settings_vlcplayer, subtitleTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track = mMediaPlayer.getSpuTrack();
                if (subtitleTrackList.size() > 1) {
                    for (int i = 0; i < subtitleTrackList.size(); i++) {
                        if (current_playing_track == subtitleTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                } else if (subtitleTrackList.size() == 0) {
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("No Subtitles Avaiable");
                } else {
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        });
        // The list the position indexes depends on flag_audio_subtitle, set by whichever section
        // was shown last. The panel closes after the track is applied.
        listview_playback_vlcplayer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (flag_audio_subtitle.equalsIgnoreCase("audio")) {
                    mMediaPlayer.setAudioTrack(audioTrackList.get(position).getTrack_id());
                    total_settings_layout_vlcplayer.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(position);
                } else {
                    mMediaPlayer.setSpuTrack(subtitleTrackList.get(position).getTrack_id());
                    total_settings_layout_vlcplayer.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(position);
                }
            }
        });

        // Hides only the settings panel; the control overlay and its timer are left unchanged.
        close_button_vlcplayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total_settings_layout_vlcplayer.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Creates one LibVLC instance with OpenSL ES audio output, audio time stretching and verbose
     * logging, then the player bound to it. ReleasePlayer releases both.
     */
    void SetPlayer() {
        ArrayList<String> options = new ArrayList<>();
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        mLibVLC = new LibVLC(options);
        // The same string is passed for both the application name and the HTTP user agent.
        mLibVLC.setUserAgent("StreamUnit/1.0 (Linux; U; Android)", "StreamUnit/1.0 (Linux; U; Android)");
        mMediaPlayer = new MediaPlayer(mLibVLC);
        mMediaPlayer.setEventListener(this);
        // The video view and window size are set before attachViews, and this activity is added as
        // a callback, so output goes to vod_vlc_video_player at the screen's size.
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(vod_vlc_video_player);
        vout.setWindowSize(device_width, device_height);
        vout.addCallback(this);
        vout.attachViews();
    }

    void ReleasePlayer() {
        // Stops playback before removing the output callback, detaching the views and releasing
        // the player; any exception is caught so onDestroy still reaches super.onDestroy.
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
     * Hides the seek bar until UpdateSongTime first runs and makes it visible. The local Media is
     * released right after setMedia, and playback then continues from the player's hold on it.
     */
    void playurl(String url) {
        seekBar_vodplayer.setVisibility(View.INVISIBLE);
        Media m = new Media(mLibVLC, Uri.parse(url));
        mMediaPlayer.setMedia(m);
        m.release();
        mMediaPlayer.play();
    }


    /**
     * Each Playing event posts the update loop and rebuilds both track lists from the player.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (event.type == MediaPlayer.Event.Playing) {
            myHandler.postDelayed(UpdateSongTime, 100);
            fillTracks(audioTrackList, mMediaPlayer.getAudioTracks());
            fillTracks(subtitleTrackList, mMediaPlayer.getSpuTracks());
        } else if (event.type == MediaPlayer.Event.EncounteredError) {
            // An error only shows a short toast; the activity stays open and the player is not
            // reset.
            Toast.makeText(VodPlayActivityNew.this, "Play Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Copies each track's id and name into the given list. Audio and subtitle entries both use
     * AudioTrackSetget. Clearing first keeps repeated Playing events from adding duplicate rows.
     */
    void fillTracks(ArrayList<AudioTrackSetget> list, MediaPlayer.TrackDescription[] tracks) {
        list.clear();
        for (MediaPlayer.TrackDescription t : tracks) {
            AudioTrackSetget track = new AudioTrackSetget();
            track.setTrack_id(t.id);
            track.setTrack_name(t.name);
            list.add(track);
        }
    }

    /**
     * Left empty, so the surface keeps the window size set in SetPlayer whatever video size VLC
     * reports.
     */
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
     * The update loop is removed and the timer is cancelled before the player is released, so
     * neither touches the player or hides views after release.
     */
    @Override
    protected void onDestroy() {
        myHandler.removeCallbacks(UpdateSongTime);
        Player_control_remove.cancel();
        ReleasePlayer();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The center key always shows the overlay and restarts its countdown, then toggles
        // play/pause with the same icon swap as the on-screen button.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            flvodplaycontrols.setVisibility(View.VISIBLE);
            try {
                Player_control_remove.cancel();
                Player_control_remove.start();
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    ivvodcontrolplaypause.setImageResource(R.drawable.icon_play);
                } else {
                    mMediaPlayer.play();
                    ivvodcontrolplaypause.setImageResource(R.drawable.icon_pos);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            flvodplaycontrols.setVisibility(View.VISIBLE);
            Player_control_remove.cancel();
            Player_control_remove.start();
            long temp_time;
            if (mMediaPlayer.getTime() >= 0) {
                temp_time = mMediaPlayer.getTime() - 20000;
                if (temp_time < 0) {
                    mMediaPlayer.setTime(0);
                } else {
                    mMediaPlayer.setTime(temp_time);
                }
            } else {
                mMediaPlayer.setTime(0);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            flvodplaycontrols.setVisibility(View.VISIBLE);
            Player_control_remove.cancel();
            Player_control_remove.start();
            long temp_time = mMediaPlayer.getTime();
            if (temp_time <= mMediaPlayer.getLength()) {
                temp_time = temp_time + 20000;
                mMediaPlayer.setTime(temp_time);
            }

        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            flvodplaycontrols.setVisibility(View.VISIBLE);
            Player_control_remove.cancel();
            Player_control_remove.start();
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            flvodplaycontrols.setVisibility(View.VISIBLE);
            Player_control_remove.cancel();
            Player_control_remove.start();
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (flvodplaycontrols.getVisibility() == View.VISIBLE) {
                Player_control_remove.cancel();
                flvodplaycontrols.setVisibility(View.GONE);
                total_settings_layout_vlcplayer.setVisibility(View.VISIBLE);
                subtitles_playback_vlcplayer.requestFocus();
                flag_audio_subtitle = "subtitle";
                current_section_vlcplayer.setText(subtitles_playback_vlcplayer.getText().toString());
                settingsListAdapter = new VlcPlayerSettingsListAdapter(VodPlayActivityNew.this, R.layout.layout_child_settings_vlcplayer, subtitleTrackList);
                listview_playback_vlcplayer.setAdapter(settingsListAdapter);
                int current_playing_track = mMediaPlayer.getSpuTrack();
                if (subtitleTrackList.size() > 1) {
                    for (int i = 0; i < subtitleTrackList.size(); i++) {
                        if (current_playing_track == subtitleTrackList.get(i).getTrack_id()) {
                            listview_playback_vlcplayer.setSelection(i);
                        }
                    }
                    tvforlistviewempty.setVisibility(View.GONE);
                } else if (subtitleTrackList.size() == 0) {
                    tvforlistviewempty.setVisibility(View.VISIBLE);
                    tvforlistviewempty.setText("No Subtitles Avaiable");
                } else {
                    tvforlistviewempty.setVisibility(View.GONE);
                    listview_playback_vlcplayer.setSelection(0);
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Left empty; pointer capture changes do not affect this screen.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
