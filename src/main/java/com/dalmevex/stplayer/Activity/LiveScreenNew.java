/*
 * Runs a full-screen TV screen that lists channel categories, the channels of one category and a
 * program guide, and plays the chosen stream with LibVLC on a surface behind those lists. Loading
 * is a chain of portal requests: genres, then channels (which also build the categories), then
 * favourites, then a restore of the last viewed category and channel. Every reply comes back to
 * SuccessResponse or ErrorResponse, told apart by its request code. Picking a channel or an
 * archived program fetches a stream link, and that reply rebuilds the player and plays it. Shared
 * fields such as channel_id, channelid_forvlc, epg_id, liveUrl and isLive tie the list listeners,
 * the remote-key handler and the reply handler together, and a repeating runnable tracks the
 * timeshift position in starttime.
 */
package com.dalmevex.stplayer.Activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.Adapter.LiveCategoryAdapterNew;
import com.dalmevex.stplayer.Adapter.LiveChannelsListAdapterNew;
import com.dalmevex.stplayer.Adapter.LiveEpgListAdapterNew;
import com.dalmevex.stplayer.DataModel.ItemEpg;
import com.dalmevex.stplayer.DataModel.ItemGenre;
import com.dalmevex.stplayer.DataModel.ItemLiveCategory;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

/**
 * Listens to three sources: portal replies through IJSONParseListener, video-output events through
 * IVLCVout.Callback (all left empty), and player events through MediaPlayer.EventListener.
 */
public class LiveScreenNew extends AppCompatActivity implements IJSONParseListener, IVLCVout.Callback, MediaPlayer.EventListener {




    FrameLayout framecontainer_listview;
    FrameLayout layout_topbar_container;
    SurfaceView liveplayer_livescreennew;
    FrameLayout layout_controller;
    FrameLayout container_playerview;
    LinearLayout linear_container_epglist;

    View top_boder_livescreen;

    TextView start_time_livescreennew;
    TextView end_time_livescreennew;
    SeekBar seekBar_livescreennew;

    ImageView ivlivescreencontrolprevious;
    ImageView ivlivescreencontrolnext;
    ImageView ivlivescreencontrolplaypause;

    TextView category_name_livescreennew;
    TextView datetime_livescreennew;

    ListView list_livecategory;
    ListView list_livechannels;
    LinearLayout layoutbottombar_livescreennew;

    ListView list_epglist_homescreen;
    TextView channelname_livescreennew;
    ImageView channelicon_livescreennew;
    TextView msg_livescreennew;

    ArrayList<ItemLiveCategory> categoryList;
    /**
     * livechanne_list_main holds every channel from the last GET_CHANNELS reply. livechanne_list
     * is the filtered list shown on screen and holds the same item objects, so a flag set through
     * either list is seen through both.
     */
    ArrayList<ItemLiveChannel> livechanne_list;
    ArrayList<ItemLiveChannel> livechanne_list_main;
    ArrayList<ItemGenre> genreList;
    LiveCategoryAdapterNew liveCategoryAdapterNew;
    LiveChannelsListAdapterNew liveChannelsListAdapterNew;

    LibVLC mLibVLC;
    MediaPlayer mMediaPlayer;


    SharedPreferences logindetails, serverURLdetails, parentalSetupPreference;

    int device_height, device_width;

    public static boolean flagreqfocus = false;

    TextView search_channel_number_livescreennew;
    LinearLayout layout_seekbar_container;
    StringBuilder channelNumber;

    ProgressDialog pDialog;

    View blackbackground;

    /**
     * Public and static so that another screen can ask for replay: when it is true, onResume plays
     * LivePlayNew.liveUrl here and clears it. onCreate resets it to false.
     */
    public static boolean liveFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);//to set activity to full screen
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // to keep screen on, while activity is active
        setContentView(R.layout.livescreennew);

        liveFlag = false;
        // The width in pixels is kept for enterPin, which picks a taller popup on screens 1920
        // pixels wide or more.
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        device_width = displayMetrics.widthPixels;
        device_height = displayMetrics.heightPixels;


        // The order matters: initView binds the views and preferences, SetPlayer then reads the
        // surface view, and GetGenre reads the saved server URL and starts the loading chain.
        initView();
        SetPlayer();
        GetGenre();
        list_livecategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = logindetails.edit();
                // Saves the clicked category index, and the channel index it plays, for the
                // restore step after favourites load.
                editor.putString("lastViewCategoryPosition",String.valueOf(position));
                editor.putString("lastViewChannelPosition",String.valueOf(globalChannelsPos));
                editor.apply();

                // Hides the category list and shows the chosen category's channels, starting the
                // channel at the given index.
                setLiveChannelsBtCategory(position,globalChannelsPos);

            }
        });

        list_livecategory.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                //Set Focus to Category
                for (int i = 0; i < categoryList.size(); i++) {
                    if(position==i)
                        categoryList.get(i).setIsfocused(true);
                    else
                        categoryList.get(i).setIsfocused(false);
                }
                liveCategoryAdapterNew.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });


        list_livechannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {


            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SharedPreferences.Editor editor = logindetails.edit();
                // The saved index points into the filtered list, so it names the same channel only
                // when it is restored with the same category.
                editor.putString("lastViewChannelPosition",String.valueOf(position));
                editor.apply();

                // Clearing epg_id makes the next click on any archived program fetch its link
                // again, even for the program played before.
                epg_id = "";
                // Exactly one channel in the shown list is marked as playing, and the adapter is
                // told so the list redraws.
                for (int i = 0; i < livechanne_list.size(); i++) {
                    if(position==i)
                        livechanne_list.get(i).setIsplaying(true);
                    else
                        livechanne_list.get(i).setIsplaying(false);
                }
                liveChannelsListAdapterNew.notifyDataSetChanged();

                System.out.println(livechanne_list.get(position).getUrl());
                channelname_livescreennew.setText(livechanne_list.get(position).getName());


                // Picasso shows the placeholder while loading and when loading fails. The
                // surrounding catch drops any exception thrown by the call itself.
                try{
                    Picasso.with(LiveScreenNew.this)
                            .load(livechanne_list.get(position).getLogo())
                            .placeholder(R.drawable.placeholder_iocn)
                            .error(R.drawable.placeholder_iocn)
                            .resize(100,100)
                            .into(channelicon_livescreennew);
                }catch (Exception e){

                }
                // isFav follows the clicked channel so that MENU knows whether to add or remove
                // it.
                isFav = livechanne_list.get(position).isIsfav();

                // When the saved "player" setting holds the value tested here, every click fetches
                // the stream link and the EPG again. Otherwise LibVLC plays, and channelid_forvlc
                // decides: if it is empty or names another channel, a new link is fetched; if it
                // names the channel already loaded, the overlays only hide so its video fills the
                // screen.
                if (logindetails.getString("player", "").equalsIgnoreCase("MX PLAYER")) {
                    channel_id = livechanne_list.get(position).getId();
                    GetStreamingURL(livechanne_list.get(position).getId());
                    GetEPGData(livechanne_list.get(position).getId());
                } else {
                    if (channelid_forvlc.equalsIgnoreCase("")) {
                        channel_id = livechanne_list.get(position).getId();
                        channelid_forvlc = livechanne_list.get(position).getId();
                        GetStreamingURL(livechanne_list.get(position).getId());
                    } else if (channelid_forvlc.equalsIgnoreCase(livechanne_list.get(position).getId())) {
                        layout_topbar_container.setVisibility(View.GONE);
                        framecontainer_listview.setVisibility(View.GONE);
                        top_boder_livescreen.setVisibility(View.GONE);
                        linear_container_epglist.setVisibility(View.GONE);
                        layoutbottombar_livescreennew.setVisibility(View.GONE);
                        msg_livescreennew.setVisibility(View.GONE);
                        layout_controller.setVisibility(View.GONE);
                    } else {
                        channel_id = livechanne_list.get(position).getId();
                        channelid_forvlc = livechanne_list.get(position).getId();
                        GetStreamingURL(livechanne_list.get(position).getId());
                    }
                }

            }
        });

        list_livechannels.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Moving the selection retargets MENU through channel_id and isFav, and refreshes
                // the name, logo and EPG. It does not change what is playing.
                channel_id = livechanne_list.get(position).getId();
                isFav = livechanne_list.get(position).isIsfav();

                for (int i = 0; i < livechanne_list.size(); i++) {
                    if(position==i)
                        livechanne_list.get(i).setIsfocused(true);
                    else
                        livechanne_list.get(i).setIsfocused(false);
                }

                channelname_livescreennew.setText(livechanne_list.get(position).getName());
                try{
                    Picasso.with(LiveScreenNew.this)
                            .load(livechanne_list.get(position).getLogo())
                            .placeholder(R.drawable.placeholder_iocn)
                            .error(R.drawable.placeholder_iocn)
                            .resize(100,100)
                            .into(channelicon_livescreennew);
                }catch (Exception e){

                }
                liveChannelsListAdapterNew.notifyDataSetChanged();
                // Drops earlier EPG requests, and no other request, before asking for this
                // channel's EPG. Fast scrolling then does not pile up EPG responses.
                cancelEpgRequests();
                GetEPGData(livechanne_list.get(position).getId());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                // With nothing selected, MENU asks the user to pick a channel.
                channel_id = "";
            }
        });

        list_epglist_homescreen.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Remembered so that DPAD_RIGHT can return focus to the last selected program.
                // Each EPG reply resets it to the program on air.
                selectedEpgPos = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        list_epglist_homescreen.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only programs flagged in_archive can be replayed. temptime goes back to 0 so
                // that UpdateSongTime takes a new base from the new stream. Both channel ids are
                // cleared so that a later channel click always fetches a live link again.
                if (epglist.get(position).getArchive()) {
                    temptime = 0.0;
                    channel_id = "";
                    channelid_forvlc = "";
                    // For the program already loaded, no request is sent: the overlays hide and
                    // the controller shows for five seconds.
                    if (epg_id.equalsIgnoreCase("")) {
                        epg_id = epglist.get(position).getId();
                        GetStreamingURLForEPG(epglist.get(position).getId());
                    } else if (epg_id.equalsIgnoreCase(epglist.get(position).getId())) {
                        layout_topbar_container.setVisibility(View.GONE);
                        framecontainer_listview.setVisibility(View.GONE);
                        top_boder_livescreen.setVisibility(View.GONE);
                        linear_container_epglist.setVisibility(View.GONE);
                        layoutbottombar_livescreennew.setVisibility(View.GONE);
                        msg_livescreennew.setVisibility(View.GONE);
                        layout_controller.setVisibility(View.VISIBLE);
                        Player_control_remove.start();
                    } else {
                        epg_id = epglist.get(position).getId();
                        GetStreamingURLForEPG(epglist.get(position).getId());
                    }
                } else {
                    Toast.makeText(LiveScreenNew.this, "TimeShift Not Available for this program", Toast.LENGTH_SHORT).show();
                }
            }
        });


        container_playerview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the video shows the controller only in timeshift. Live streams have no
                // seek controls: a tap hands the channels, the channel and the link to LivePlayNew.
                if(!isLive){
                    layout_controller.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                } else {
                    // Static fields carry the shown channel list, the loaded channel id and the
                    // stream URL to LivePlayNew. The local player is stopped before that screen
                    // starts.
                    LivePlayNew.channelsList = livechanne_list;
                    LivePlayNew.channel_id = channelid_forvlc;
                    LivePlayNew.liveUrl = liveUrl;
                    mMediaPlayer.stop();
                    startActivity(new Intent(LiveScreenNew.this, LivePlayNew.class));
                }
            }
        });

        ivlivescreencontrolnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 30000 ms (30 s) forward, applied only within the media length. At
                // starttime 100000 and length 120000, the sum 130000 is over the length, so
                // nothing is applied. On success the controller hides and the time loop is posted
                // again.
                starttime = starttime +30000;
                if (starttime <= mMediaPlayer.getLength()) {
                    layout_controller.setVisibility(View.GONE);
                    seekBar_livescreennew.setProgress((int) starttime);
                    mMediaPlayer.setTime((long) starttime);
                    myHandler.postDelayed(UpdateSongTime, 100);
                }

            }
        });

        ivlivescreencontrolprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Jumps 30000 ms back. Only a result of 0 or more reaches the player and seek bar,
                // so a jump from 20000 is not applied.
                starttime = starttime -30000;
                if (starttime >= 0) {
                    layout_controller.setVisibility(View.GONE);
                    seekBar_livescreennew.setProgress((int) starttime);
                    mMediaPlayer.setTime((long) starttime);
                    myHandler.postDelayed(UpdateSongTime, 100);
                }

            }
        });

        ivlivescreencontrolplaypause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each press restarts the five-second timer that hides the controller.
                    // isplaying holds which way the next press toggles.
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    if (isplaying) {
                        mMediaPlayer.pause();
                        ivlivescreencontrolplaypause.setImageResource(R.drawable.icon_play);
                        isplaying = false;
                    } else {
                        // Resuming releases the player and builds a new one, reloads liveUrl from
                        // the start, then seeks to starttime.
                        isplaying = true;
                        ReleasePlayer();
                        SetPlayer();
                        Media m = new Media(mLibVLC, Uri.parse(liveUrl));
                        mMediaPlayer.setMedia(m);
                        m.release();
                        mMediaPlayer.play();
                        mMediaPlayer.setTime((long) starttime);
                        seekBar_livescreennew.setProgress((int) starttime);
                        ivlivescreencontrolplaypause.setImageResource(R.drawable.icon_pos);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(LiveScreenNew.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        });

        seekBar_livescreennew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            public void onProgressChanged(SeekBar seekBar, final int progress, boolean fromUser) {

                // Only drags by the user seek. Each change schedules its own seek 500 ms later to
                // the progress value it saw, and all use the same delay, so the last change of a
                // drag runs last. setProgress calls from code pass fromUser false and seek
                // nothing.
                if (fromUser) {

                    Handler seekhandler = new Handler();
                    seekhandler.postDelayed(new Runnable() {
                                                @Override
                                                public void run() {
                                                    starttime = progress;
                                                    seekBar_livescreennew.setProgress((int) starttime);
                                                    mMediaPlayer.setTime(progress);
                                                    myHandler.postDelayed(UpdateSongTime, 100);

                                                }
                                            }
                            , 500);

                }

            }

        });

        // Polls the portal for a user message. CountDownTimer calls onTick once at start and then
        // about every 300000 ms (five minutes), for up to 86400000 ms (one day). onResume starts
        // it and onPause cancels it.
        timer_msg = new CountDownTimer(86400000, 300000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getMessage();
            }

            @Override
            public void onFinish() {

            }
        };

        // Hides the controller 5000 ms after start. Callers cancel it and start it again, so each
        // tap or key press gives a fresh five seconds.
        Player_control_remove = new CountDownTimer(5000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                try {
                    layout_controller.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // Runs 5000 ms after the last digit key (see SetChannelNumber). The typed text is read as
        // a number and compared with each channel's number, also parsed, in the shown list only,
        // so only the current category is searched. For example, keys 0, 4, 2 give "042", which
        // parses to 42 and matches a channel numbered "42". The first match wins.
        mRunnable_channelNumber = new Runnable() {
            @Override
            public void run() {
                flag_channelNumber = false;
                // Entry state is cleared before matching so that the next digit starts a new
                // number.
                channelNumber.setLength(0);
                search_channel_number_livescreennew.setVisibility(View.GONE);

                int number = Integer.parseInt(search_channel_number_livescreennew.getText().toString());
                boolean flag = false;
                int pos = 0;
                for (int i = 0; i < livechanne_list.size(); i++) {
                    if (number == Integer.parseInt(livechanne_list.get(i).getNumber())) {
                        flag = true;
                        pos = i;
                        break;
                    }
                }

                // A match marks the channel as playing, selects it, and fetches its link through
                // the channel-number request. That request keeps the full-screen video in place
                // and does not bring the lists back.
                if (flag) {
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if(pos==i)
                            livechanne_list.get(i).setIsplaying(true);
                        else
                            livechanne_list.get(i).setIsplaying(false);
                    }
                    list_livechannels.setSelection(pos);
                    liveChannelsListAdapterNew.notifyDataSetChanged();

                    System.out.println(livechanne_list.get(pos).getUrl());
                    channelname_livescreennew.setText(livechanne_list.get(pos).getName());
                    try{
                        Picasso.with(LiveScreenNew.this)
                                .load(livechanne_list.get(pos).getLogo())
                                .placeholder(R.drawable.placeholder_iocn)
                                .error(R.drawable.placeholder_iocn)
                                .resize(100,100)
                                .into(channelicon_livescreennew);
                    }catch (Exception e){

                    }
                    isFav = livechanne_list.get(pos).isIsfav();
                    channel_id = livechanne_list.get(pos).getId();
                    GetStreamingURLForChannelNumber(livechanne_list.get(pos).getId());

                } else {
                    Toast.makeText(LiveScreenNew.this, "This Channel Does not exists", Toast.LENGTH_SHORT).show();
                }
            }
        };

    }

    CountDownTimer timer_msg, Player_control_remove;

    /**
     * Request codes. SuccessResponse dispatches on them, so each value must stay distinct; all
     * eleven, counting GET_MESSAGE below, differ.
     */
    int GET_CHANNELS = 301, GET_EPG_DATA = 302, GET_STREAM_LINK = 303, GET_STREAM_LINK_TIMESHIFT = 128, ADD_TO_FAV = 304, REMOVE_FROM_FAV_LIVE = 305, GET_TV_FAVORITES = 306;
    int GET_GENRE = 307;
    int LOGIN = 389;
    int GET_STREAM_LINK_CHANNELNUMBER = 309;

    /**
     * The channel that MENU acts on. Selection, click, number entry and category restore set it;
     * going back to categories and clicking an archive program clear it.
     */
    String channel_id = "";
    /**
     * Copied from channel_id when MENU sends a favourite request, so the reply updates the channel
     * it was sent for even if the selection has moved.
     */
    String fav_channel_id = "";
    /**
     * URL of the last stream started from a link reply. Play/resume reloads it, and the live
     * handover passes it to LivePlayNew.
     */
    String liveUrl = "";
    /**
     * Id of the channel whose live link was last requested for LibVLC. A click on that same
     * channel only hides the overlays and does not fetch again. It is empty after an archive
     * program is chosen.
     */
    String channelid_forvlc = "";

    boolean isFav = false;

    /**
     * True after a live link reply and false after a timeshift reply. It decides whether taps and
     * D-pad keys drive the seek controller or hand over to LivePlayNew.
     */
    boolean isLive = false;

    /**
     * Id of the archive program whose link was last requested; a second click on it shows the
     * controller and does not fetch again.
     */
    String epg_id = "";

    Runnable mRunnable_channelNumber;

    Handler mHandler_channelNumber = new Handler();

    /**
     * True while digits are pending, so DPAD_CENTER confirms the number at once and does not
     * toggle playback.
     */
    boolean flag_channelNumber = false;

    LiveEpgListAdapterNew epgListAdapterNew;

    ArrayList<ItemEpg> epglist;

    private int selectedEpgPos = 0;


    int GET_MESSAGE = 308;

    /**
     * Seeds the categories with "All" and "Favorites", which setLiveChannelsBtCategory matches by
     * name, ahead of the genres that GET_CHANNELS adds. The category adapter is not built here; it
     * is built once the channels are parsed.
     */
    void initView() {
        channelNumber = new StringBuilder();

        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        parentalSetupPreference = getSharedPreferences("parentalSetupPreference", Context.MODE_PRIVATE);

        categoryList = new ArrayList<>();
        livechanne_list = new ArrayList<>();
        livechanne_list_main = new ArrayList<>();
        genreList = new ArrayList<>();
        epglist = new ArrayList<>();
        categoryList.add(new ItemLiveCategory("All", false, 0));
        categoryList.add(new ItemLiveCategory("Favorites", false, 0));

        category_name_livescreennew = (TextView) findViewById(R.id.category_name_livescreennew);
        datetime_livescreennew = (TextView) findViewById(R.id.datetime_livescreennew);

        channelname_livescreennew = (TextView) findViewById(R.id.channelname_livescreennew);
        channelicon_livescreennew = (ImageView) findViewById(R.id.channelicon_livescreennew);

        list_livecategory = (ListView) findViewById(R.id.list_livecategory);
        list_epglist_homescreen = (ListView) findViewById(R.id.list_epglist_homescreen);
        list_livechannels = (ListView) findViewById(R.id.list_livechannels);

        liveplayer_livescreennew = (SurfaceView) findViewById(R.id.liveplayer_livescreennew);

        layoutbottombar_livescreennew = (LinearLayout) findViewById(R.id.layoutbottombar_livescreennew);
        blackbackground = findViewById(R.id.blackbackground);
        msg_livescreennew = (TextView) findViewById(R.id.msg_livescreennew);


        layout_topbar_container = (FrameLayout) findViewById(R.id.layout_topbar_container);
        framecontainer_listview = (FrameLayout) findViewById(R.id.framecontainer_listview);
        top_boder_livescreen = (View) findViewById(R.id.top_boder_livescreen);

        linear_container_epglist = (LinearLayout) findViewById(R.id.linear_container_epglist);


        layout_controller = (FrameLayout) findViewById(R.id.layout_controller);
        container_playerview = (FrameLayout) findViewById(R.id.container_playerview);

        start_time_livescreennew = (TextView) findViewById(R.id.start_time_livescreennew);
        end_time_livescreennew = (TextView) findViewById(R.id.end_time_livescreennew);
        seekBar_livescreennew = (SeekBar) findViewById(R.id.seekBar_livescreennew);


        ivlivescreencontrolprevious = (ImageView) findViewById(R.id.ivlivescreencontrolprevious);
        ivlivescreencontrolnext = (ImageView) findViewById(R.id.ivlivescreencontrolnext);
        ivlivescreencontrolplaypause = (ImageView) findViewById(R.id.ivlivescreencontrolplaypause);
        layout_seekbar_container = (LinearLayout) findViewById(R.id.layout_seekbar_container);

        search_channel_number_livescreennew = (TextView) findViewById(R.id.search_channel_number_livescreennew);


        datetime_livescreennew.setText(Constant.GetDayByDateWithYear());

        // The channel and EPG adapters are bound to livechanne_list and epglist. Those lists are
        // therefore cleared and refilled in place, and notifyDataSetChanged follows each change.
        liveChannelsListAdapterNew = new LiveChannelsListAdapterNew(this, R.layout.child_livelist_livescreennew, livechanne_list);
        list_livechannels.setAdapter(liveChannelsListAdapterNew);

        epgListAdapterNew = new LiveEpgListAdapterNew(this, R.layout.child_epglist_livescreennew, epglist);
        list_epglist_homescreen.setAdapter(epgListAdapterNew);
    }

    /**
     * No progress dialog is shown here. That is why SuccessResponse skips DismissProgress for
     * GET_MESSAGE: a message reply must not close the dialog of another pending request.
     */
    public void getMessage() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id", "")+"/message",
                GET_MESSAGE, LiveScreenNew.this, parms, false);
    }

    /**
     * Second loading step, called from the genre reply. Its reply builds the channel lists and the
     * categories.
     */
    void GetChannels() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/tv-channels",
                GET_CHANNELS, LiveScreenNew.this, parms, false);
    }


    /**
     * First loading step, called from onCreate and again after a new login. Genres must arrive
     * before channels, because GET_CHANNELS only makes a category for a genre id found in
     * genreList.
     */
    void GetGenre() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/tv-genres",
                GET_GENRE, LiveScreenNew.this, parms, false);
    }

    /**
     * Asks for one channel's guide from three days back to one day ahead, in Unix seconds (see
     * fromTime and toTime). No dialog is shown, as selection changes call this often. The "/epg?"
     * in this URL is what cancelEpgRequests matches.
     */
    public void GetEPGData(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/tv-channels/" + chid + "/epg?from=" + fromTime(System.currentTimeMillis()) + "&to=" + toTime(System.currentTimeMillis()) + "",
                GET_EPG_DATA, LiveScreenNew.this, parms, false);
    }

    /**
     * Uses the same endpoint as GetStreamingURL, but with its own request code and without
     * setVisible, so the number-key path keeps the video full screen. Its reply does not restore
     * the lists.
     */
    public void GetStreamingURLForChannelNumber(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tv-channels/" + chid + "/link",
                GET_STREAM_LINK_CHANNELNUMBER, LiveScreenNew.this, parms, false);
    }

    /**
     * setVisible hides the lists behind a black background. The GET_STREAM_LINK handler shows them
     * again 500 ms after the reply arrives.
     */
    public void GetStreamingURL(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        setVisible();
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tv-channels/" + chid + "/link",
                GET_STREAM_LINK, LiveScreenNew.this, parms, false);
    }

    /**
     * POSTs one channel id as ch_id. The ADD_TO_FAV reply then marks fav_channel_id as a
     * favourite.
     */
    public void addToFavorites(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("ch_id", chid);
        MyVolley.init(LiveScreenNew.this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tvfavorites",
                ADD_TO_FAV, LiveScreenNew.this, parms, false);
    }

    /**
     * The chid passed here is the comma-separated list of favourites to keep, built by
     * RemoveFromFavourie. It goes out as ch_id in a PUT.
     */
    public void removeFromFavoritesLive(String chid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("ch_id", chid);
        MyVolley.init(LiveScreenNew.this);
        mResponse.getResponse(Request.Method.PUT, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tvfavorites",
                REMOVE_FROM_FAV_LIVE, LiveScreenNew.this, parms, false);
    }

    /**
     * Third loading step, called after the channel reply. Its reply marks favourites and then
     * restores the last viewed category and channel, so the restore sees both channel lists
     * filled.
     */
    public void GetLiveFav() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/tvfavorites",
                GET_TV_FAVORITES, LiveScreenNew.this, parms, false);
    }

    /**
     * Asks for the archive stream of one program. The reply plays it as timeshift, with isLive
     * false.
     */
    public void GetStreamingURLForEPG(String epgid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveScreenNew.this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "")
                        + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/epg/" + epgid + "/link",
                GET_STREAM_LINK_TIMESHIFT, LiveScreenNew.this, parms, false);
    }

    /**
     * Logs in again with a password grant, using the username, password and MAC saved in
     * serverURLdetails. ErrorResponse never calls this for a failed LOGIN, so a rejected login
     * does not repeat itself.
     */
    void login() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        parms.putString("username", serverURLdetails.getString("temp_user", ""));
        parms.putString("password", serverURLdetails.getString("temp_pass", ""));
        parms.putString("grant_type", "password");
        parms.putString("mac", serverURLdetails.getString("macaddress", ""));
        MyVolley.init(this);
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") + "/stalker_portal/auth/token",
                LOGIN, LiveScreenNew.this, parms, false);
    }

    void SetPlayer() {
        // Builds a fresh LibVLC instance and player with OpenSL ES audio output, audio time
        // stretching, verbose logging and a fixed user agent. It attaches the surface view as
        // video output and registers this class for player and layout events. These fields are
        // overwritten, so any earlier player must be released first with ReleasePlayer.
        ArrayList<String> options = new ArrayList<String>();
        options.add("--aout=" + "opensles");
        options.add("--audio-time-stretch");
        options.add("-vvv"); // verbosity
        mLibVLC = new LibVLC(options);
        mLibVLC.setUserAgent("DiabloBox/1.0 (Linux; U; Android)", "DiabloBox/1.0 (Linux; U; Android)");
        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(this);
        final IVLCVout vout = mMediaPlayer.getVLCVout();
        vout.setVideoView(liveplayer_livescreennew);
        vout.setWindowSize(container_playerview.getWidth(), container_playerview.getHeight());
        vout.addCallback(this);
        vout.attachViews();

    }

    /**
     * Stops playback, then unhooks callbacks and detaches the surface before releasing the player
     * and LibVLC. Exceptions are swallowed so that releasing a player that was never fully built
     * cannot crash the caller.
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
     * Hides every overlay and shows the black background while a live link is fetched. The
     * GET_STREAM_LINK reply undoes it.
     */
    void setVisible() {
        blackbackground.setVisibility(View.VISIBLE);
        layout_topbar_container.setVisibility(View.GONE);
        framecontainer_listview.setVisibility(View.GONE);
        top_boder_livescreen.setVisibility(View.GONE);
        linear_container_epglist.setVisibility(View.GONE);
        layoutbottombar_livescreennew.setVisibility(View.GONE);
    }

    /**
     * The player work runs in onPreExecute, on the UI thread, like every other use of the player
     * fields, so no background thread releases or replaces them under the UI thread.
     */
    class PlayAsync extends AsyncTask<Void, String, Void> {

        String liveUrlAsync = "";

        public PlayAsync(String liveUrl) {
            liveUrlAsync = liveUrl;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Release comes before SetPlayer because SetPlayer overwrites mLibVLC and
            // mMediaPlayer, so the old pair must be stopped and freed first.
            ReleasePlayer();
            SetPlayer();
            Media m = new Media(mLibVLC, Uri.parse(liveUrlAsync));
            mMediaPlayer.setMedia(m);
            m.release();
            mMediaPlayer.play();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }

    /** Like PlayAsync, releases the player in onPreExecute, on the UI thread. */
    class ReleasePlayer extends AsyncTask<Void, String, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ReleasePlayer();
        }

        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }
    }


    /**
     * Shows a dialog the user cannot cancel, with a transparent window and a custom layout.
     * setContentView comes after show() because a ProgressDialog builds its own layout when first
     * shown, which would replace content set earlier.
     */
    void ShowProgressDilog(Context c) {
        pDialog = new ProgressDialog(c);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    /**
     * The context is not used. Only the current pDialog is closed, and only while it is showing,
     * so extra calls do nothing.
     */
    void DismissProgress(Context c) {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Asks for the parental PIN before an adults category opens. setLiveChannelsBtCategory has
     * already cleared the channel list, so the list stays empty until the right PIN is entered. A
     * wrong PIN leaves the popup open and shows a message.
     */
    public void enterPin(final int position, final int channelPosition) {

        LinearLayout viewGroup = (LinearLayout) findViewById(R.id.mainlayout_enterpassword);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_enterpassword, viewGroup);
        final EditText enterpin_enterpassword = (EditText) layout.findViewById(R.id.enterpin_enterpassword);
        TextView ok_enterpassword = (TextView) layout.findViewById(R.id.ok_enterpassword);
        final PopupWindow popup = new PopupWindow(this);
        popup.setContentView(layout);
        // On screens 1920 pixels wide or more the popup is 700 by 700; otherwise it is 700 by 400.
        if (device_width >= 1920) {
            popup.setWidth(700);
            popup.setHeight(700);
        } else {

            popup.setWidth(700);
            popup.setHeight(400);
        }

        popup.setFocusable(true);

        ok_enterpassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (parentalSetupPreference.getString("pin", "").equalsIgnoreCase(enterpin_enterpassword.getText().toString())) {
                    // The genre filter runs only after the PIN matches, ignoring case. Then the
                    // channel at channelPosition is focused, its EPG and link are fetched, and a
                    // new adapter is bound to the refilled list.
                    for (int i = 0; i < livechanne_list_main.size(); i++) {
                        if (livechanne_list_main.get(i).getGerere().equalsIgnoreCase(categoryList.get(position).getCatname())) {
                            livechanne_list.add(livechanne_list_main.get(i));
                        }
                    }
                    channelid_forvlc = livechanne_list.get(channelPosition).getId();
                    livechanne_list.get(channelPosition).setIsfocused(true);
                    channelname_livescreennew.setText(livechanne_list.get(channelPosition).getName());
                    channel_id = livechanne_list.get(channelPosition).getId();
                    channelid_forvlc = livechanne_list.get(channelPosition).getId();
                    GetEPGData(livechanne_list.get(channelPosition).getId());
                    GetStreamingURL(livechanne_list.get(channelPosition).getId());
                    liveChannelsListAdapterNew = new LiveChannelsListAdapterNew(LiveScreenNew.this, R.layout.child_livelist_livescreennew, livechanne_list);
                    list_livechannels.setAdapter(liveChannelsListAdapterNew);
                    liveChannelsListAdapterNew.notifyDataSetChanged();


                    list_livechannels.setSelection(channelPosition);


                    category_name_livescreennew.setText(categoryList.get(position).getCatname());


                    popup.dismiss();
                } else {
                    Toast.makeText(LiveScreenNew.this, "You Have Entered Wrong Password", Toast.LENGTH_SHORT).show();
                }
            }
        });

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {


            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
    }


    /**
     * Start of the EPG window: three days (259200000 ms) before the given time, in whole seconds.
     * For example, 1000000000 ms gives 740800000 ms, returned as 740800.
     */
    public long fromTime(long currenttime) {
        long days3 = 259200000;
        currenttime = currenttime - days3;
        return currenttime / 1000;
    }

    /**
     * End of the EPG window: one day (86400000 ms) after the given time, in seconds. For example,
     * 1000000000 ms gives 1086400.
     */
    public long toTime(long currenttime) {
        long days1 = 86400000;
        currenttime = currenttime + days1;
        return currenttime / 1000;
    }


    /**
     * Player time read on the first loop run after an archive program is chosen; 0 means no
     * reading yet. Later runs subtract it, so starttime counts from that first reading.
     */
    double temptime = 0;
    public int oneTimeOnly = 0;
    private android.os.Handler myHandler = new android.os.Handler();
    /**
     * Timeshift position in ms, shown by the seek bar. It is also the target of seeks, of resume
     * after pause, and of the 30 s jumps.
     */
    double starttime = 0;
    double finalTime = 0;
    /**
     * Posts itself again every 100 ms once the Playing event or a seek starts it. For example, a
     * first reading of 2000 sets temptime; a later reading of 32000 gives starttime 30000, shown
     * as "00:30".
     */
    private Runnable UpdateSongTime = new Runnable() {
        public void run() {

            if (temptime == 0) {
                temptime = mMediaPlayer.getTime();
            } else {
                starttime = mMediaPlayer.getTime() - temptime;
            }
            seekBar_livescreennew.setVisibility(View.VISIBLE);

            // Formats the time as mm:ss. For example, 125000 ms is 2 minutes and 125 − 120 = 5
            // seconds, giving "02:05". Minutes are not folded into hours, so 6000000 ms shows
            // "100:00".
            start_time_livescreennew.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) starttime), TimeUnit.MILLISECONDS.toSeconds((long) starttime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) starttime))));

            finalTime = mMediaPlayer.getLength();

            try {
                end_time_livescreennew.setText(String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes((long) finalTime), TimeUnit.MILLISECONDS.toSeconds((long) finalTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes((long) finalTime))));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The seek bar maximum is taken from the first non-zero length read and is not updated
            // on later runs.
            if (oneTimeOnly == 0 && finalTime > 0) {
                seekBar_livescreennew.setMax((int) finalTime);
                oneTimeOnly = 1;
            }

            seekBar_livescreennew.setProgress((int) starttime);
            myHandler.postDelayed(this, 100);
        }
    };

    public void AddTOFavourite(String channel_id) {
        addToFavorites(channel_id);
    }

    /**
     * Sends the favourites that remain among all channels, not the id being removed: the PUT
     * replaces the whole set. For example, favourites 5, 8 and 12, removing 8, send "5,12". If no
     * other favourite is left, an empty string is sent.
     */
    public void RemoveFromFavourie(String channelid) {
        String channel_ids = "";
        for (int i = 0; i < livechanne_list_main.size(); i++) {
            if (livechanne_list_main.get(i).isIsfav()) {
                if (!channelid.equalsIgnoreCase(livechanne_list_main.get(i).getId())) {
                    channel_ids = channel_ids + livechanne_list_main.get(i).getId();
                    channel_ids = channel_ids + ",";
                }
            }
        }
        // Drops the trailing comma, so "5,12," becomes "5,12".
        try {
            if (channel_ids.length() > 0)
                channel_ids = channel_ids.substring(0, channel_ids.length() - 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        removeFromFavoritesLive(channel_ids);
    }

    /**
     * Sorts categories by number, ascending. Collections.sort is stable, so "All" and "Favorites"
     * (number 0, added first) keep their order and stay ahead of every genre with a positive
     * number.
     */
    void sortList() {
        Collections.sort(categoryList, new Comparator<ItemLiveCategory>() {
            @Override
            public int compare(ItemLiveCategory s1, ItemLiveCategory s2) {
                if (s1.getNumber() > s2.getNumber()) {
                    return 1;
                } else if (s1.getNumber() < s2.getNumber()) {
                    return -1;
                }
                return 0;
            }
        });
    }

    @Override
    public void ErrorResponse(VolleyError volleyError, int request_code) {
        // The dialog closes before either branch; a login started here opens a new one.
        DismissProgress(this);
        // An auth failure of any request but the login triggers a new login with the stored
        // credentials. Any other error shows a generic alert.
        if(request_code != LOGIN && volleyError.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")){
            login();
        }
        else {
            Utils.ShowErrorAlert(this,"Connection Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int request_code) {
        if(request_code!=GET_MESSAGE){
            DismissProgress(this);
        }
        // Both channel lists are refilled from the reply. In each "url", "{AddMac}" is replaced by
        // the saved MAC, and each logo path gets the server URL in front. A favorite value of 0
        // means not a favourite, and an archive value of 1 means archived.
        if (request_code == GET_CHANNELS) {
            System.out.println("GET_CHANNELS response------" + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("OK")) {
                    JSONArray arr_channel_list = response.getJSONArray("results");
                    // Cleared before parsing, so a parse error leaves only the channels read so
                    // far.
                    livechanne_list.clear();
                    livechanne_list_main.clear();
                    for (int i = 0; i < arr_channel_list.length(); i++) {
                        ItemLiveChannel eachlivechannel = new ItemLiveChannel();
                        JSONObject obj_channal = arr_channel_list.getJSONObject(i);
                        eachlivechannel.setId(obj_channal.getString("id"));
                        eachlivechannel.setName(obj_channal.getString("name"));
                        eachlivechannel.setNumber(obj_channal.getString("number"));
                        eachlivechannel.setGerere(obj_channal.getString("genre_id"));
                        eachlivechannel.setArchive_range(obj_channal.getString("archive_range"));
                        String url = obj_channal.getString("url");
                        url = url.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                        eachlivechannel.setUrl(url);

                        if (obj_channal.getInt("favorite") == 0)
                            eachlivechannel.setIsfav(false);
                        else
                            eachlivechannel.setIsfav(true);

                        if (obj_channal.getInt("archive") == 1) {
                            eachlivechannel.setIsarchive(true);
                        } else {
                            eachlivechannel.setIsarchive(false);
                        }

                        eachlivechannel.setLogo(serverURLdetails.getString("serverURL", "") + obj_channal.getString("logo"));

                        // A genre_id becomes a new category only if no category already has it as
                        // a name and genreList holds that id. The category is named by the id and
                        // ranked by the genre's number. Channels with an empty genre_id still
                        // appear under All.
                        boolean flag = true;
                        for (int j = 0; j < categoryList.size(); j++) {
                            if (categoryList.get(j).getCatname().equalsIgnoreCase(obj_channal.getString("genre_id")))
                                flag = false;
                        }

                        if (flag) {
                            if (!obj_channal.getString("genre_id").equalsIgnoreCase("")) {
                                for (int j = 0; j < genreList.size(); j++) {
                                    if (obj_channal.getString("genre_id").equalsIgnoreCase(genreList.get(j).getId())) {
                                        categoryList.add(new ItemLiveCategory(obj_channal.getString("genre_id"), false, genreList.get(j).getNumber()));
                                    }
                                }

                            }
                        }

                        livechanne_list.add(eachlivechannel);
                        livechanne_list_main.add(eachlivechannel);
                    }
                } else {
                    Utils.ShowErrorAlert(LiveScreenNew.this, "Api Error");
                }
                // Favourites are fetched next whether or not the status was OK, unless parsing
                // threw.
                GetLiveFav();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The category adapter is rebuilt here because categories are only known once the
            // channels are parsed. The channel list was cleared and refilled, or left part filled
            // by a parse error, so its adapter is told too.
            liveChannelsListAdapterNew.notifyDataSetChanged();
            sortList();
            liveCategoryAdapterNew = new LiveCategoryAdapterNew(this, R.layout.child_livecategory_livescreennew, categoryList);
            list_livecategory.setAdapter(liveCategoryAdapterNew);

        } else if (request_code == GET_STREAM_LINK) {

            // The lists come back 500 ms later, whatever the reply says, undoing setVisible from
            // GetStreamingURL.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    layout_topbar_container.setVisibility(View.VISIBLE);
                    framecontainer_listview.setVisibility(View.VISIBLE);
                    top_boder_livescreen.setVisibility(View.VISIBLE);
                    linear_container_epglist.setVisibility(View.VISIBLE);
                    layoutbottombar_livescreennew.setVisibility(View.VISIBLE);
                    blackbackground.setVisibility(View.GONE);
                    liveCategoryAdapterNew.notifyDataSetChanged();
                }
            }, 500);

            System.out.println("Response for Add to GET_STREAM_LINK ----- " + response.toString());
            try {
                // An OK reply carries the URL in "results", with "{AddMac}" replaced. isLive turns
                // on, and PlayAsync rebuilds the player for that URL. execute() runs onPreExecute
                // before it returns, using the URL given to the constructor, and liveUrl is stored
                // afterwards for resume and handover.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url_live = response.getString("results");
                    url_live = url_live.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                    isLive = true;
                    new PlayAsync(url_live).execute();
                    liveUrl = url_live;
                } else {
                    Toast.makeText(LiveScreenNew.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == GET_STREAM_LINK_CHANNELNUMBER) {

            DismissProgress(LiveScreenNew.this);
            System.out.println("Response for Add to GET_STREAM_LINK_CHANNELNUMBER ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url_live = response.getString("results");
                    url_live = url_live.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                    isLive = true;
                    new PlayAsync(url_live).execute();
                    liveUrl = url_live;
                } else {
                    Toast.makeText(LiveScreenNew.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == GET_EPG_DATA) {
            // The list is cleared first, and the adapter is told at the end whatever happened in
            // between.
            epglist.clear();
            System.out.println("Response for Add to GET_EPG_DATA ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");
                    // pos ends at the last program whose start and end strictly enclose the
                    // current Unix second, else 0. For example, with programs 1000–2000 and
                    // 2000–3000: now 2500 gives pos 1, and now exactly 2000 matches neither, so
                    // pos stays 0.
                    int pos = 0;
                    for (int i = 0; i < results.length(); i++) {
                        JSONObject obj = results.getJSONObject(i);
                        ItemEpg eachepg = new ItemEpg();
                        eachepg.setId(obj.getString("id"));
                        eachepg.setName(obj.getString("name"));
                        eachepg.setStart_time(Constant.GetDateTimeFromUnixTime(obj.getLong("start")));
                        eachepg.setEnd_time(Constant.GetDateTimeFromUnixTime(obj.getLong("end")));
                        long currentunixtime = System.currentTimeMillis() / 1000;
                        long starttimeunix = obj.getLong("start");
                        long endtimeunix = obj.getLong("end");

                        if (currentunixtime > starttimeunix && currentunixtime < endtimeunix) {
                            pos = i;
                        }
                        // in_archive 1 makes a program playable on click; any other value makes
                        // the click show the not-available message.
                        int archive_value = obj.getInt("in_archive");

                        if (archive_value == 1) {
                            eachepg.setArchive(true);
                        } else {
                            eachepg.setArchive(false);
                        }

                        eachepg.setPlaying(false);
                        epglist.add(eachepg);
                    }
                    // The on-air program becomes both the remembered EPG position and the list
                    // selection. All EPG focus flags are cleared, so focus stays with the channels
                    // until DPAD_RIGHT.
                    selectedEpgPos = pos;
                    list_epglist_homescreen.setSelection(pos);
                    removeFocus("epg");
                    flagreqfocus = true;

                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            liveChannelsListAdapterNew.notifyDataSetChanged();
                        }
                    }, 500);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The list was cleared above, so the adapter is told even when the status is not ok or
            // parsing stops part way.
            epgListAdapterNew.notifyDataSetChanged();

        } else if (request_code == ADD_TO_FAV) {
            // fav_channel_id is marked in both lists. They share item objects, so the second loop
            // sets the same flag again for channels in view and also reaches channels outside the
            // current category. isFav changes only if MENU's target is still that channel.
            System.out.println("Response for Add to favorites ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if (livechanne_list.get(i).getId().equalsIgnoreCase(fav_channel_id)) {
                            livechanne_list.get(i).setIsfav(true);
                        }
                    }
                    liveChannelsListAdapterNew.notifyDataSetChanged();

                    for (int i = 0; i < livechanne_list_main.size(); i++) {
                        if (livechanne_list_main.get(i).getId().equalsIgnoreCase(fav_channel_id)) {
                            livechanne_list_main.get(i).setIsfav(true);
                        }
                    }
                    if (fav_channel_id.equalsIgnoreCase(channel_id))
                        isFav = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == REMOVE_FROM_FAV_LIVE) {
            // Works like ADD_TO_FAV, but clears the flag.
            System.out.println("Response for REMOVE_FROM_FAV_LIVE --- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if (livechanne_list.get(i).getId().equalsIgnoreCase(fav_channel_id)) {
                            livechanne_list.get(i).setIsfav(false);
                        }
                    }
                    liveChannelsListAdapterNew.notifyDataSetChanged();

                    for (int i = 0; i < livechanne_list_main.size(); i++) {
                        if (livechanne_list_main.get(i).getId().equalsIgnoreCase(fav_channel_id)) {
                            livechanne_list_main.get(i).setIsfav(false);
                        }
                    }
                    if (fav_channel_id.equalsIgnoreCase(channel_id))
                        isFav = false;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == GET_TV_FAVORITES) {
            // "results" is a list of channel ids, each compared as a string, ignoring case, with
            // every channel id. Matches are flagged in the main list, which the shown list shares.
            // Flags are only set here, never cleared.
            System.out.println("Response for Get Live Favorites --- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");
                    for (int i = 0; i < results.length(); i++) {
                        for (int j = 0; j < livechanne_list_main.size(); j++) {
                            if (results.get(i).toString().equalsIgnoreCase(livechanne_list_main.get(j).getId())) {
                                livechanne_list_main.get(j).setIsfav(true);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The restore runs only if a category index was saved. A saved channel index is used
            // when present, else 0. For example, saved "3" and "5" open category 3 at its sixth
            // channel. The indexes apply to the current sorted category order and to the filtered
            // list.
            if(!logindetails.getString("lastViewCategoryPosition","").equalsIgnoreCase("")){
                if(!logindetails.getString("lastViewChannelPosition","").equalsIgnoreCase("")){
                    setLiveChannelsBtCategory(Integer.parseInt(logindetails.getString("lastViewCategoryPosition","")),Integer.parseInt(logindetails.getString("lastViewChannelPosition","")));
                }else {
                    setLiveChannelsBtCategory(Integer.parseInt(logindetails.getString("lastViewCategoryPosition","")),0);
                }

            }

        } else if (request_code == GET_STREAM_LINK_TIMESHIFT) {
            // The archive URL is played as it comes, with no MAC replacement. isLive false turns
            // on the seek controller and, once playing, the time loop. A non-OK status does
            // nothing.
            System.out.println("Response for Add to GET_STREAM_LINK_TIMESHIFT ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url_timeshift = response.getString("results");
                    isLive = false;
                    new PlayAsync(url_timeshift).execute();
                    liveUrl = url_timeshift;
                } else {

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (request_code == GET_GENRE) {
            // Genres are replaced as a whole, each with id, title and an integer number.
            // GetChannels runs after both an OK and a non-OK status, but not if parsing threw.
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");
                    genreList.clear();
                    for (int i = 0; i < results.length(); i++) {
                        ItemGenre itemGenre = new ItemGenre();
                        JSONObject obj = results.getJSONObject(i);
                        itemGenre.setId(obj.getString("id"));
                        itemGenre.setTitle(obj.getString("title"));
                        itemGenre.setNumber(Integer.parseInt(obj.getString("number")));
                        genreList.add(itemGenre);
                    }

                } else {
                    Toast.makeText(LiveScreenNew.this, "Server Error", Toast.LENGTH_SHORT).show();
                }
                GetChannels();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (request_code == GET_MESSAGE) {
            // Any "msg" in "results" is shown; a reply without one hides the message text.
            System.out.println("Response for GET message ---- "+response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    try{
                        JSONObject results = response.getJSONObject("results");
                        msg_livescreennew.setVisibility(View.VISIBLE);
                        msg_livescreennew.setText(results.getString("msg"));
                    }catch (Exception e){
                        msg_livescreennew.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(LiveScreenNew.this, "Couldn't Retrieve the message", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }else if (request_code == LOGIN) {
            // A reply holding token_type counts as success. The tokens, user id, MAC and user name
            // are stored with commit, which writes before it returns, and then loading restarts
            // from GetGenre. Otherwise the server's error_description is shown.
            DismissProgress(LiveScreenNew.this);
            try {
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
                    GetGenre();
                } else if (response.getString("error").equalsIgnoreCase("invalid_grant")) {
                    Toast.makeText(LiveScreenNew.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LiveScreenNew.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void SuccessResponseArray(JSONArray response, int request_code) {

    }

    @Override
    public void SuccessResponseRaw(String response, int request_code) {

    }

    @Override
    public void onNewLayout(IVLCVout ivlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {

    }

    @Override
    public void onSurfacesCreated(IVLCVout ivlcVout) {

    }

    @Override
    public void onSurfacesDestroyed(IVLCVout ivlcVout) {

    }

    /**
     * Only the Playing event acts: in timeshift it starts the 100 ms time loop. Live playback has
     * no time display.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {
        if (event.type == MediaPlayer.Event.Playing) {
            if (!isLive)
                myHandler.postDelayed(UpdateSongTime, 100);
        } else if (event.type == MediaPlayer.Event.EncounteredError) {

        }
    }

    /**
     * Back steps out one level at a time. With the lists hidden, it first closes a pending
     * channel-number entry, else shows the lists again. With the lists shown, it goes from
     * channels back to categories. Only from the category list does it leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (framecontainer_listview.getVisibility() == View.GONE) {
            if (search_channel_number_livescreennew.getVisibility() == View.VISIBLE) {
                search_channel_number_livescreennew.setVisibility(View.GONE);
                channelNumber.setLength(0);
                mHandler_channelNumber.removeCallbacks(mRunnable_channelNumber);
            } else {
                layout_topbar_container.setVisibility(View.VISIBLE);
                framecontainer_listview.setVisibility(View.VISIBLE);
                top_boder_livescreen.setVisibility(View.VISIBLE);
                linear_container_epglist.setVisibility(View.VISIBLE);
                layoutbottombar_livescreennew.setVisibility(View.VISIBLE);
                layout_controller.setVisibility(View.GONE);
            }
        } else {
            if (list_livecategory.getVisibility() == View.GONE) {
                list_livecategory.setVisibility(View.VISIBLE);
                list_livechannels.setVisibility(View.GONE);
                // Leaving a category clears its EPG and channel_id, so MENU asks for a channel
                // again. On non-phone layouts the bottom bar becomes INVISIBLE, which keeps its
                // space.
                epglist.clear();
                epgListAdapterNew.notifyDataSetChanged();
                channel_id = "";
                if (!Constant.layout_type.equalsIgnoreCase("phone"))
                    layoutbottombar_livescreennew.setVisibility(View.INVISIBLE);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released, on the UI thread, when the activity is destroyed. The update
        // loop and the hide timer are stopped so they do not touch the released views.
        new ReleasePlayer().execute();
        Player_control_remove.cancel();
        myHandler.removeCallbacks(UpdateSongTime);
    }

    /**
     * Only the timers stop here; playback continues. onResume starts the message poll again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        timer_msg.cancel();
        Player_control_remove.cancel();
    }

    /**
     * Shows the digits typed so far and restarts the 5000 ms wait. The channel is chosen when the
     * wait runs out, or earlier on DPAD_CENTER.
     */
    void SetChannelNumber(String number) {
        if (search_channel_number_livescreennew.getVisibility() == View.GONE) {
            search_channel_number_livescreennew.setVisibility(View.VISIBLE);
        }
        search_channel_number_livescreennew.setText(number);
        mHandler_channelNumber.removeCallbacks(mRunnable_channelNumber);
        mHandler_channelNumber.postDelayed(mRunnable_channelNumber, 5000);

        flag_channelNumber = true;
    }

    /**
     * Every branch falls through to super.onKeyDown, so each key still gets its default handling.
     * This method adds behaviour and never consumes a key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // MENU adds the selected channel to favourites or removes it, depending on its current
        // favourite flag. The reply marks that channel, even if the selection has moved since.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (channel_id.equalsIgnoreCase("")) {
                Toast.makeText(this, "Please Select Channel", Toast.LENGTH_SHORT).show();
            } else {
                fav_channel_id = channel_id;
                if (isFav) {
                    RemoveFromFavourie(channel_id);
                } else {
                    AddTOFavourite(channel_id);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            // With digits pending, DPAD_CENTER confirms them at once, using the same matching as
            // mRunnable_channelNumber.
            if (flag_channelNumber) {
                flag_channelNumber = false;
                channelNumber.setLength(0);
                search_channel_number_livescreennew.setVisibility(View.GONE);

                int number = Integer.parseInt(search_channel_number_livescreennew.getText().toString());
                boolean flag = false;
                int pos = 0;
                for (int i = 0; i < livechanne_list.size(); i++) {
                    if (number == Integer.parseInt(livechanne_list.get(i).getNumber())) {
                        flag = true;
                        pos = i;
                        break;
                    }
                }

                if (flag) {
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if(pos==i)
                            livechanne_list.get(i).setIsplaying(true);
                        else
                            livechanne_list.get(i).setIsplaying(false);
                    }
                    list_livechannels.setSelection(pos);
                    liveChannelsListAdapterNew.notifyDataSetChanged();

                    System.out.println(livechanne_list.get(pos).getUrl());
                    channelname_livescreennew.setText(livechanne_list.get(pos).getName());
                    try{
                        Picasso.with(LiveScreenNew.this)
                                .load(livechanne_list.get(pos).getLogo())
                                .placeholder(R.drawable.placeholder_iocn)
                                .error(R.drawable.placeholder_iocn)
                                .resize(100,100)
                                .into(channelicon_livescreennew);
                    }catch (Exception e){

                    }
                    isFav = livechanne_list.get(pos).isIsfav();
                    channel_id = livechanne_list.get(pos).getId();
                    GetStreamingURLForChannelNumber(livechanne_list.get(pos).getId());

                } else {
                    Toast.makeText(LiveScreenNew.this, "This Channel Does not exists", Toast.LENGTH_SHORT).show();
                }
            } else {
                // With the top bar hidden and timeshift playing, DPAD_CENTER shows the controller
                // and toggles play/pause the way the button does. During live playback it does
                // nothing here.
                if (layout_topbar_container.getVisibility() != View.VISIBLE) {
                    if (!isLive) {
                        try {
                            layout_controller.setVisibility(View.VISIBLE);
                            Player_control_remove.cancel();
                            Player_control_remove.start();

                            if (isplaying) {
                                mMediaPlayer.pause();
                                ivlivescreencontrolplaypause.setImageResource(R.drawable.icon_play);
                                isplaying = false;
                            } else {
                                isplaying = true;
                                ReleasePlayer();
                                SetPlayer();
                                Media m = new Media(mLibVLC, Uri.parse(liveUrl));
                                mMediaPlayer.setMedia(m);
                                m.release();
                                mMediaPlayer.play();
                                mMediaPlayer.setTime((long) starttime);
                                seekBar_livescreennew.setProgress((int) starttime);


                                ivlivescreencontrolplaypause.setImageResource(R.drawable.icon_pos);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } else if (layout_topbar_container.getVisibility() == View.VISIBLE && (isLive && framecontainer_listview.getVisibility() == View.GONE)) {
                    layout_topbar_container.setVisibility(View.VISIBLE);
                    framecontainer_listview.setVisibility(View.VISIBLE);
                    top_boder_livescreen.setVisibility(View.VISIBLE);
                    linear_container_epglist.setVisibility(View.VISIBLE);
                    layoutbottombar_livescreennew.setVisibility(View.VISIBLE);
                    layout_controller.setVisibility(View.GONE);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {

            // In full-screen timeshift, LEFT jumps back 30000 ms like the previous button, with
            // the controller shown. With the channel list shown, LEFT while no channel holds focus
            // clears the EPG focus.
            if (layout_topbar_container.getVisibility() != View.VISIBLE) {
                if (!isLive) {
                    layout_controller.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();

                    starttime = starttime -30000;
                    if (starttime >= 0) {
                        seekBar_livescreennew.setProgress((int) starttime);
                        mMediaPlayer.setTime((long) starttime);
                        myHandler.postDelayed(UpdateSongTime, 100);
                    }
                }
            } else {
                if (layout_topbar_container.getVisibility() == View.VISIBLE && list_livechannels.getVisibility() == View.VISIBLE) {

                    if (!checkFocus("channel")) {
                        removeFocus("epg");
                        epgListAdapterNew.notifyDataSetChanged();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            // Only reveals the controller in full-screen timeshift, starting its hide timer if it
            // was hidden.
            if (layout_topbar_container.getVisibility() != View.VISIBLE) {
                if (!isLive) {
                    if (layout_controller.getVisibility() != View.VISIBLE) {
                        layout_controller.setVisibility(View.VISIBLE);
                        Player_control_remove.cancel();
                        Player_control_remove.start();
                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // In full-screen timeshift, RIGHT jumps 30000 ms forward, limited by the media length.
            // With the channel list shown and an EPG loaded, it moves focus from the channels to
            // the EPG at selectedEpgPos, unless the EPG already holds it.
            if (layout_topbar_container.getVisibility() != View.VISIBLE) {
                if (!isLive) {
                    layout_controller.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();

                    starttime = starttime +30000;
                    if (starttime <= mMediaPlayer.getLength()) {
                        seekBar_livescreennew.setProgress((int) starttime);
                        mMediaPlayer.setTime((long) starttime);
                        myHandler.postDelayed(UpdateSongTime, 100);
                    }
                }
            } else {
                if (layout_topbar_container.getVisibility() == View.VISIBLE && list_livecategory.getVisibility() != View.VISIBLE) {
                    if (list_epglist_homescreen.getVisibility() == View.VISIBLE && epglist.size() > 0) {

                        if (!checkFocus("epg")) {
                            removeFocus("channel");
                            liveChannelsListAdapterNew.notifyDataSetChanged();

                            setFocusByPosition("epg", selectedEpgPos);
                            list_epglist_homescreen.setSelection(selectedEpgPos);
                            epgListAdapterNew.notifyDataSetChanged();
                        }

                    }
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_1) {
            // Digits count only while the lists are hidden, and at most four are kept: keys 1, 2,
            // 3, 4, 5 give "1234".
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("1");
                    SetChannelNumber(channelNumber.toString());
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_2) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("2");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_3) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("3");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_4) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("4");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_5) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("5");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_6) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("6");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_7) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("7");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_8) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("8");
                    SetChannelNumber(channelNumber.toString());
                }
            }

        } else if (keyCode == KeyEvent.KEYCODE_9) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("9");
                    SetChannelNumber(channelNumber.toString());
                }
            }


        } else if (keyCode == KeyEvent.KEYCODE_0) {
            if (framecontainer_listview.getVisibility() == View.GONE) {
                if (channelNumber.length() < 4) {
                    channelNumber.append("0");
                    SetChannelNumber(channelNumber.toString());
                }
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Starts true, so the first play/pause press pauses.
     */
    boolean isplaying = true;

    /**
     * Restarts the message poll and stops the hide timer. If liveFlag is set, it replays
     * LivePlayNew.liveUrl and clears the flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        timer_msg.start();

        Player_control_remove.cancel();
        try {
            if (liveFlag) {
                liveUrl = LivePlayNew.liveUrl;
                new PlayAsync(liveUrl).execute();
                liveFlag = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    /**
     * The filter matches only EPG requests (GetEPGData's URL holds "/epg?"), so a pending
     * stream-link, favourite or loading request still gets its reply.
     */
    void cancelEpgRequests(){
        MyVolley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getUrl().contains("/epg?");
            }
        });

    }

    /**
     * globalChannelsPos is read by the category click but assigned nowhere in this class, so it
     * stays 0. A category click therefore starts the first channel and saves 0 as the last channel
     * index.
     */
    int globalCategoryPos = 0, globalChannelsPos = 0;

    /**
     * Shows the channels of one category and starts the channel at channelPosition. "All",
     * "Favorites" and "adults" are matched by name, ignoring case. Any other category name is a
     * genre id, because GET_CHANNELS names genre categories by genre_id, so channels are matched
     * on getGerere(). channelPosition must be a valid index into the filtered list, except in
     * Favorites, which can shrink after the position was saved and then starts at its first
     * channel. Only the Favorites branch checks for an empty result; the others call get() on it
     * directly.
     */
    void setLiveChannelsBtCategory(int categoryPosition,int channelPosition) {
        // The channel list replaces the category list on screen and is cleared before filtering.
        // For adults it is filled later, by enterPin.
        list_livecategory.setVisibility(View.GONE);
        list_livechannels.setVisibility(View.VISIBLE);
        livechanne_list.clear();
        if (categoryList.get(categoryPosition).getCatname().equalsIgnoreCase("All")) {
            for (int i = 0; i < livechanne_list_main.size(); i++) {
                livechanne_list.add(livechanne_list_main.get(i));
            }
            channelname_livescreennew.setText(livechanne_list.get(channelPosition).getName());
            channelid_forvlc = livechanne_list.get(channelPosition).getId();
            livechanne_list.get(channelPosition).setIsfocused(true);
            channel_id = livechanne_list.get(channelPosition).getId();
            channelid_forvlc = livechanne_list.get(channelPosition).getId();
            GetEPGData(livechanne_list.get(channelPosition).getId());
            GetStreamingURL(livechanne_list.get(channelPosition).getId());

        } else if (categoryList.get(categoryPosition).getCatname().equalsIgnoreCase("favorites")) {
            for (int i = 0; i < livechanne_list_main.size(); i++) {
                if (livechanne_list_main.get(i).isIsfav()) {
                    livechanne_list.add(livechanne_list_main.get(i));
                }
            }

            // A saved position past the favourites left, as after a removal, falls back to the
            // first. Favorites may be empty. In that case nothing is focused or played.
            if (channelPosition >= livechanne_list.size())
                channelPosition = 0;
            if (livechanne_list.size() != 0) {
                channelid_forvlc = livechanne_list.get(channelPosition).getId();
                livechanne_list.get(channelPosition).setIsfocused(true);
                channelname_livescreennew.setText(livechanne_list.get(channelPosition).getName());
                channel_id = livechanne_list.get(channelPosition).getId();
                channelid_forvlc = livechanne_list.get(channelPosition).getId();
                GetEPGData(livechanne_list.get(channelPosition).getId());
                GetStreamingURL(livechanne_list.get(channelPosition).getId());
            }
        } else if (categoryList.get(categoryPosition).getCatname().equalsIgnoreCase("adults")) {
            enterPin(categoryPosition, channelPosition);

        } else {
            for (int i = 0; i < livechanne_list_main.size(); i++) {
                if (livechanne_list_main.get(i).getGerere().equalsIgnoreCase(categoryList.get(categoryPosition).getCatname())) {
                    livechanne_list.add(livechanne_list_main.get(i));
                }
            }
            channelid_forvlc = livechanne_list.get(channelPosition).getId();
            livechanne_list.get(channelPosition).setIsfocused(true);
            channelname_livescreennew.setText(livechanne_list.get(channelPosition).getName());
            channel_id = livechanne_list.get(channelPosition).getId();
            channelid_forvlc = livechanne_list.get(channelPosition).getId();
            GetEPGData(livechanne_list.get(channelPosition).getId());
            GetStreamingURL(livechanne_list.get(channelPosition).getId());
        }

        // The selection and adapter refresh run after filtering; for adults they run while the
        // list is still empty.
        list_livechannels.setSelection(channelPosition);
        liveChannelsListAdapterNew.notifyDataSetChanged();


        category_name_livescreennew.setText(categoryList.get(categoryPosition).getCatname());
        // On non-phone layouts the bottom bar is shown with the channel list.
        if (!Constant.layout_type.equalsIgnoreCase("phone"))
            layoutbottombar_livescreennew.setVisibility(View.VISIBLE);
    }

    /**
     * Reports whether any item of the named list ("category", "channel" or "epg", ignoring case)
     * has its focus flag set. Any other name gives false.
     */
    private boolean checkFocus(String type) {
        boolean flag = false;
        if (type.equalsIgnoreCase("category")) {

            for (int i = 0; i < categoryList.size(); i++) {
                if (categoryList.get(i).isfocused())
                    flag = true;
            }

        } else if (type.equalsIgnoreCase("channel")) {

            for (int i = 0; i < livechanne_list.size(); i++) {
                if (livechanne_list.get(i).isfocused())
                    flag = true;
            }
        } else if (type.equalsIgnoreCase("epg")) {

            for (int i = 0; i < epglist.size(); i++) {
                if (epglist.get(i).getIsfocused())
                    flag = true;
            }
        }

        return flag;
    }

    /**
     * Clears every focus flag of the named list. Callers tell the adapter afterwards so the list
     * redraws.
     */
    private void removeFocus(String type) {
        if (type.equalsIgnoreCase("category")) {

            for (int i = 0; i < categoryList.size(); i++) {
                categoryList.get(i).setIsfocused(false);
            }

        } else if (type.equalsIgnoreCase("channel")) {

            for (int i = 0; i < livechanne_list.size(); i++) {
                livechanne_list.get(i).setIsfocused(false);
            }
        } else if (type.equalsIgnoreCase("epg")) {

            for (int i = 0; i < epglist.size(); i++) {
                epglist.get(i).setIsfocused(false);
            }
        }
    }

    /**
     * Sets the flag on the item at position and clears all the others; a position out of range
     * clears them all.
     */
    private void setFocusByPosition(String type, int position) {
        if (type.equalsIgnoreCase("category")) {

            for (int i = 0; i < categoryList.size(); i++) {
                if(i==position){
                    categoryList.get(i).setIsfocused(true);
                }else {
                    categoryList.get(i).setIsfocused(false);
                }
            }

        } else if (type.equalsIgnoreCase("channel")) {

            for (int i = 0; i < livechanne_list.size(); i++) {
                if(i==position){
                    livechanne_list.get(i).setIsfocused(true);
                }else {
                    livechanne_list.get(i).setIsfocused(false);
                }
            }
        } else if (type.equalsIgnoreCase("epg")) {

            for (int i = 0; i < epglist.size(); i++) {
                if(i==position){
                    epglist.get(i).setIsfocused(true);
                }else {
                    epglist.get(i).setIsfocused(false);
                }
            }
        }
    }

}
