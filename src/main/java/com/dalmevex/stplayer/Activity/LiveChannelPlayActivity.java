/*
 * Plays live TV channels from a portal server with LibVLC on a full-screen SurfaceView, with a
 * side listing for browsing channels and a programme guide. onCreate builds the views, creates the
 * player and requests the channel list. SuccessResponse then dispatches on the request code: the
 * channel list triggers the favourites request, whose handler picks the channel to start with and
 * requests its guide and stream link, and the stream-link handler rebuilds the player and plays.
 * livechanne_list_main holds every parsed channel and livechanne_list is the filtered and sorted
 * subset the adapter shows, which search, the favourite toggle, the category and the sort popups
 * rebuild in place. A five-second CountDownTimer hides the playback controls, and each interaction
 * that shows them restarts it.
 */
package com.dalmevex.stplayer.Activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.Adapter.EpgListAdapter;
import com.dalmevex.stplayer.Adapter.LiveChannelGenereAdapter;
import com.dalmevex.stplayer.Adapter.LiveChannelListAdapter;
import com.dalmevex.stplayer.CallBack.LiveChannelPlay;
import com.dalmevex.stplayer.DataModel.ItemEpg;
import com.dalmevex.stplayer.DataModel.ItemLiveChannel;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;
import org.videolan.libvlc.IVLCVout;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;

public class LiveChannelPlayActivity extends Activity implements MediaPlayer.EventListener, IVLCVout.Callback, IJSONParseListener, LiveChannelPlay {

    /**
     * Replaced on every stream change, because ReleasePlayer frees it and SetPlayer makes a new
     * one, so no reference to it should be kept across a channel switch.
     */
    LibVLC mLibVLC;
    MediaPlayer mMediaPlayer;

    /**
     * Request codes sent with each call and handed back to SuccessResponse and ErrorResponse,
     * which branch on them. The values 102 to 107 and 128 must stay distinct or responses get
     * handled by the wrong branch.
     */
    final int GET_CHANNELS=102;
    final int GET_EPG_DATA=104;
    final int GET_STREAM_LINK=105;

    SurfaceView live_vlc_video_player;
    RecyclerView recycleview_live_channel_list;
    int device_width,device_height;
    /**
     * The list the channel adapter was built with. It is cleared and refilled in place rather than
     * reassigned, because the adapter holds this same reference and notifyDataSetChanged only
     * redraws what it holds.
     */
    ArrayList<ItemLiveChannel> livechanne_list;
    /**
     * Every channel from the server in response order. Its items are the same objects added to
     * livechanne_list, so an isfav change made through one list is seen in the other.
     */
    ArrayList<ItemLiveChannel> livechanne_list_main;
    SharedPreferences serverURLdetails;
    LiveChannelListAdapter adpter_livechannel;
    ListView live_channel_list_epg;
    /**
     * Programme entries for the selected channel. The EPG adapter holds this reference, so it is
     * cleared and refilled on each guide response.
     */
    ArrayList<ItemEpg> epglist;
    EpgListAdapter mepgadapter;
    /**
     * These static fields live beyond one activity instance, so the selection and the sort order
     * carry over to the next time this screen opens in the same process.
     */
    public static String selected_channel_id="";
    FrameLayout fllivechannelplaylistviewholder;
    EditText etlivechannelplaysearch;
    TextView tvlivechannelplayfavourite,tvlivechannelplaycategoryselection,tvlivechannelplaysortingselection;
    /**
     * Starts with "All Categories" and gains each distinct, non-empty genre_id while channels are
     * parsed. It is the item list of the category popup.
     */
    ArrayList<String> genere_list;
    /**
     * Matched case-insensitively against each channel's getGerere() when the list is rebuilt; "All
     * Categories" means no genre filter.
     */
    String current_category="All Categories";
    /**
     * Must equal one of the four strings in sorting_order_list, ignoring case, or SortExistingList
     * leaves the order as it is.
     */
    static String current_sorting_order="By number,ascending";
    ArrayList<String> sorting_order_list;
    LinearLayout lllivechanelplaymiddlelayout,lllivechanelplayrightlayout,lllivechanelplayleftlayout;
    ImageView ivliveplaycloselisting;
    TextView tvlivechannelplaycontrolchannelname;
    ImageView ivlivechannelplaycontrolfavoption,ivlivechannelplaycontrolprevious,ivlivechannelplaycontrolplaypause,ivlivechannelplaycontrolnext,ivlivechannelplaycontrolsettings,ivlivechannelplaycontrolmenu;
    FrameLayout fllivechannelplaycontrols;
    /**
     * Drives what the star button does next. Every path that changes the selected channel resets
     * it from that channel's isIsfav.
     */
    static Boolean is_selected_channel_in_fav=false;
    ProgressDialog pDialog;
    SharedPreferences logindetails;
    LinearLayoutManager layoutManager_live_channelList;
    public static final int ADD_TO_FAV=103;
    final int REMOVE_FROM_FAV_LIVE=106;
    final int GET_TV_FAVORITES=107;
    final int GET_STREAM_LINK_TIMESHIFT=128;

    TextView tvlivechannelplaynoepgmsg;

    /**
     * When true the listing shows only favourite channels. It is combined with current_category in
     * both the favourite toggle and the category pick.
     */
    Boolean isFavOn=false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Full screen keeps the status bar off the video, and keep-screen-on stops the display
        // from timing out during playback.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.live_channel_play);

        // Read before InitViews, because the column widths, the popup height and the VLC window
        // size are all derived from it.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        device_width = metrics.widthPixels;
        device_height = metrics.heightPixels;

        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);

        // The order matters: InitViews finds the SurfaceView that SetPlayer attaches to, and
        // creates the lists and adapters that the GetChannels response fills.
        InitViews();
        SetPlayer();
        GetChannels();

        // Runs five seconds and only onFinish acts. It is started by the control, click, key and
        // response paths, each of which cancels it first so the countdown restarts from five
        // seconds.
        Player_control_remove = new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                try {
                    // Hides only the control bar; the listing panel is left as it is.
                    fllivechannelplaycontrols.setVisibility(View.GONE);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    @Override
    protected void onPause() {
        try {
            // Cancelled here so the hide does not fire while the activity is in the background; it
            // is restarted by the next interaction.
            Player_control_remove.cancel();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        super.onPause();
    }

    /**
     * Creates the lists and adapters, finds every view, attaches all click, key-free and text
     * listeners, and sizes the three listing columns. It must run before SetPlayer, which needs
     * live_vlc_video_player.
     */
    void InitViews()
    {
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        livechanne_list=new ArrayList<>();
        livechanne_list_main=new ArrayList<>();
        genere_list=new ArrayList<>();
        // Added first so it is the top item in the category popup and acts as the no-filter
        // choice.
        genere_list.add("All Categories");
        sorting_order_list=new ArrayList<>();
        sorting_order_list.add("By number,ascending");
        sorting_order_list.add("By number,descending");
        sorting_order_list.add("By name,ascending");
        sorting_order_list.add("By name,descending");
        epglist=new ArrayList<>();
        live_vlc_video_player = (SurfaceView) findViewById(R.id.live_vlc_video_player);
        recycleview_live_channel_list = (RecyclerView) findViewById(R.id.recycleview_live_channel_list);
        // Kept in a field so the menu paths can scroll the listing to the selected channel.
        layoutManager_live_channelList=new LinearLayoutManager(LiveChannelPlayActivity.this,LinearLayout.VERTICAL,false);
        recycleview_live_channel_list.setLayoutManager(layoutManager_live_channelList);
        adpter_livechannel=new LiveChannelListAdapter(livechanne_list,LiveChannelPlayActivity.this);
        recycleview_live_channel_list.setAdapter(adpter_livechannel);
        live_channel_list_epg=(ListView)findViewById(R.id.live_channel_list_epg);
        mepgadapter = new EpgListAdapter(this, R.layout.layout_row_epg, epglist);
        live_channel_list_epg.setAdapter(mepgadapter);
        fllivechannelplaylistviewholder=(FrameLayout)findViewById(R.id.fllivechannelplaylistviewholder);
        etlivechannelplaysearch=(EditText)findViewById(R.id.etlivechannelplaysearch);
        tvlivechannelplayfavourite=(TextView)findViewById(R.id.tvlivechannelplayfavourite);
        tvlivechannelplaycategoryselection=(TextView)findViewById(R.id.tvlivechannelplaycategoryselection);
        tvlivechannelplaysortingselection=(TextView)findViewById(R.id.tvlivechannelplaysortingselection);
        lllivechanelplaymiddlelayout=(LinearLayout)findViewById(R.id.lllivechanelplaymiddlelayout);
        lllivechanelplayrightlayout=(LinearLayout)findViewById(R.id.lllivechanelplayrightlayout);
        lllivechanelplayleftlayout=(LinearLayout)findViewById(R.id.lllivechanelplayleftlayout);
        ivliveplaycloselisting=(ImageView)findViewById(R.id.ivliveplaycloselisting);
        tvlivechannelplaycontrolchannelname=(TextView)findViewById(R.id.tvlivechannelplaycontrolchannelname);
        ivlivechannelplaycontrolfavoption=(ImageView)findViewById(R.id.ivlivechannelplaycontrolfavoption);
        ivlivechannelplaycontrolprevious=(ImageView)findViewById(R.id.ivlivechannelplaycontrolprevious);
        ivlivechannelplaycontrolplaypause=(ImageView)findViewById(R.id.ivlivechannelplaycontrolplaypause);
        ivlivechannelplaycontrolnext=(ImageView)findViewById(R.id.ivlivechannelplaycontrolnext);
        fllivechannelplaycontrols=(FrameLayout)findViewById(R.id.fllivechannelplaycontrols);
        ivlivechannelplaycontrolsettings=(ImageView)findViewById(R.id.ivlivechannelplaycontrolsettings);
        ivlivechannelplaycontrolmenu=(ImageView)findViewById(R.id.ivlivechannelplaycontrolmenu);
        tvlivechannelplaynoepgmsg=(TextView)findViewById(R.id.tvlivechannelplaynoepgmsg);

        // Moves to the entry just before the selected channel in the visible list. At index 0,
        // get(i - 1) asks for index -1 and throws, and the catch shows "No more channel". If the
        // selected id is not in the filtered list, the loop ends and nothing changes.
        ivlivechannelplaycontrolprevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    // Only the visible list is searched, so previous and next follow the current
                    // filter, search and sort order rather than the full channel list.
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if (livechanne_list.get(i).getId().equalsIgnoreCase(selected_channel_id)) {
                            tvlivechannelplaycontrolchannelname.setText(livechanne_list.get(i - 1).getName());
                            if(livechanne_list.get(i-1).isIsfav())
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
                                is_selected_channel_in_fav=true;
                            }
                            else
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
                                is_selected_channel_in_fav=false;
                            }
                            // The guide and stream requests are sent before selected_channel_id
                            // changes, but the stream response reads selected_channel_id later, so
                            // it saves the new id as the last played channel.
                            GetEPGData(livechanne_list.get(i - 1).getId());
                            GetStreamingURL(livechanne_list.get(i - 1).getId());
                            selected_channel_id = livechanne_list.get(i - 1).getId();
                            adpter_livechannel.notifyDataSetChanged();

                            break;

                        }
                    }
                }catch(Exception e)
                {
                    Toast.makeText(LiveChannelPlayActivity.this,"No more channel",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Mirror of the previous button: moves to the entry after the selected one. On the last
        // entry, get(i + 1) throws and the catch shows "No more channel".
        ivlivechannelplaycontrolnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        if (livechanne_list.get(i).getId().equalsIgnoreCase(selected_channel_id)) {
                            tvlivechannelplaycontrolchannelname.setText(livechanne_list.get(i + 1).getName());
                            if(livechanne_list.get(i+1).isIsfav())
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
                                is_selected_channel_in_fav=true;
                            }
                            else
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
                                is_selected_channel_in_fav=false;
                            }
                            GetEPGData(livechanne_list.get(i + 1).getId());
                            GetStreamingURL(livechanne_list.get(i + 1).getId());
                            selected_channel_id = livechanne_list.get(i + 1).getId();
                            adpter_livechannel.notifyDataSetChanged();

                            // The break is needed here: selected_channel_id now equals the id of
                            // entry i + 1, so the loop would match again on the next pass and keep
                            // stepping forward through the whole list.
                            break;

                        }
                    }

                }catch(Exception e)
                {
                    Toast.makeText(LiveChannelPlayActivity.this,"No more channel",Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Flips the selected channel's favourite state on the server and on screen at once,
        // without waiting for the response. is_selected_channel_in_fav decides which of the two
        // requests is sent.
        ivlivechannelplaycontrolfavoption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(is_selected_channel_in_fav)
                {
                    // RemoveFromFavourie also clears the flag in both lists, so the listing's
                    // stars stay in step with this button.
                    RemoveFromFavourie(selected_channel_id);
                    ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
                    is_selected_channel_in_fav=false;
                }
                else
                {
                    AddTOFavourite(selected_channel_id);
                    ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
                    is_selected_channel_in_fav=true;
                }
            }
        });

        // Opens the listing and hides the control bar. The timer is cancelled because it would
        // otherwise only hide controls that are already gone. The loop has no break, so if an id
        // appeared twice the last match would set the scroll position.
        ivlivechannelplaycontrolmenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Player_control_remove.cancel();
                fllivechannelplaylistviewholder.setVisibility(View.VISIBLE);
                fllivechannelplaycontrols.setVisibility(View.GONE);
                try {
                    adpter_livechannel.notifyDataSetChanged();
                    for(int i=0;i<livechanne_list.size();i++)
                    {
                        if(livechanne_list.get(i).getId().equalsIgnoreCase(selected_channel_id)) {
                            layoutManager_live_channelList.scrollToPosition(i);
                        }
                    }

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // A tap on the video shows the controls only while the listing is hidden, and restarts the
        // five-second hide.
        live_vlc_video_player.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(fllivechannelplaylistviewholder.getVisibility()!=View.VISIBLE)
                {
                    fllivechannelplaycontrols.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                }
            }
        });

        // Uses stop() when playing and play() otherwise on the current media. The icon is set to
        // the action the next tap will take: play after stopping, pause after starting.
        ivlivechannelplaycontrolplaypause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                    if(mMediaPlayer.isPlaying())
                    {
                        mMediaPlayer.stop();
                        ivlivechannelplaycontrolplaypause.setImageResource(R.drawable.icon_play);
                    }
                    else
                    {
                        mMediaPlayer.play();
                        ivlivechannelplaycontrolplaypause.setImageResource(R.drawable.icon_pos);
                    }
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

        // Closing the listing brings the control bar back and starts the five-second countdown so
        // it hides again on its own.
        ivliveplaycloselisting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fllivechannelplaylistviewholder.setVisibility(View.GONE);
                fllivechannelplaycontrols.setVisibility(View.VISIBLE);
                Player_control_remove.cancel();
                Player_control_remove.start();

            }
        });

        // The three columns are sized from the screen width: the middle one gets a third plus 50
        // px and each side a third minus 20 px. For example, a width of 1920 gives a middle column
        // of 690 and side columns of 620. The casts assume the parent of each column is a
        // FrameLayout.
        FrameLayout.LayoutParams params;
        params = (FrameLayout.LayoutParams)lllivechanelplaymiddlelayout.getLayoutParams();
        params.width =device_width/3+50;
        lllivechanelplaymiddlelayout.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)lllivechanelplayrightlayout.getLayoutParams();
        params.width =device_width/3-20;
        lllivechanelplayrightlayout.setLayoutParams(params);

        params = (FrameLayout.LayoutParams)lllivechanelplayleftlayout.getLayoutParams();
        params.width =device_width/3-20;
        lllivechanelplayleftlayout.setLayoutParams(params);

        // Only afterTextChanged acts. It filters the full channel list by a case-insensitive
        // substring of the trimmed query and ignores current_category and isFavOn. Text of only
        // spaces passes the length check but trims to "", which every name contains, so all
        // channels show.
        etlivechannelplaysearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if(etlivechannelplaysearch.getText().toString().length()>0)
                {
                    livechanne_list.clear();
                    for(int i = 0; i< livechanne_list_main.size(); i++) {
                        // Example: the query " news" trims to "news" and matches a channel named
                        // "World NEWS", because both sides are lower-cased before contains.
                        if (livechanne_list_main.get(i).getName().toLowerCase().contains(etlivechannelplaysearch.getText().toString().toLowerCase().trim())) {
                            livechanne_list.add(livechanne_list_main.get(i));
                        }
                    }

                    // Re-sorted after each rebuild because the entries are copied in server order,
                    // not in the chosen order.
                    SortExistingList(livechanne_list, current_sorting_order);

                    adpter_livechannel.notifyDataSetChanged();
                }
                else
                {
                    livechanne_list.clear();
                    for(int i = 0; i< livechanne_list_main.size(); i++) {
                        livechanne_list.add(livechanne_list_main.get(i));
                    }
                    SortExistingList(livechanne_list, current_sorting_order);
                    adpter_livechannel.notifyDataSetChanged();
                }
            }
        });

        // Toggles the favourites-only view and its icon, then rebuilds the visible list from the
        // full list by category first and favourite flag second. The list is then sorted by
        // current_sorting_order. Search text is not applied here.
        tvlivechannelplayfavourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isFavOn)
                {
                    isFavOn=false;
                    tvlivechannelplayfavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_on_white, 0, 0, 0);
                }
                else
                {
                    isFavOn=true;
                    tvlivechannelplayfavourite.setCompoundDrawablesWithIntrinsicBounds(R.drawable.fav_on_yellow, 0, 0, 0);
                }
                livechanne_list.clear();
                if(current_category.equalsIgnoreCase("All Categories"))
                {
                    for (int i = 0; i < livechanne_list_main.size(); i++) {
                        if(isFavOn)
                        {
                            if(livechanne_list_main.get(i).isIsfav()) {
                                livechanne_list.add(livechanne_list_main.get(i));
                            }
                        }
                        else
                        {
                            livechanne_list.add(livechanne_list_main.get(i));
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < livechanne_list_main.size(); i++) {
                        // Category match uses the raw genre_id string stored by setGerere, which
                        // is also the text shown in the category popup.
                        if (livechanne_list_main.get(i).getGerere().equalsIgnoreCase(current_category)) {
                            if(isFavOn)
                            {
                                if(livechanne_list_main.get(i).isIsfav()) {
                                    livechanne_list.add(livechanne_list_main.get(i));
                                }
                            }
                            else
                            {
                                livechanne_list.add(livechanne_list_main.get(i));
                            }

                        }
                    }
                }
                SortExistingList(livechanne_list, current_sorting_order);
                adpter_livechannel.notifyDataSetChanged();

            }
        });

        // Opens the category popup at the label's on-screen position and width, so the popup sits
        // over the label.
        tvlivechannelplaycategoryselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                tvlivechannelplaycategoryselection.getLocationOnScreen(location);
                int yPosition = location[1];
                ShowGenereDropDown(LiveChannelPlayActivity.this, location[0], yPosition, genere_list, tvlivechannelplaycategoryselection.getWidth(), tvlivechannelplaycategoryselection, "genere");
            }
        });

        tvlivechannelplaysortingselection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int[] location = new int[2];
                tvlivechannelplaysortingselection.getLocationOnScreen(location);
                int yPosition = location[1];
                ShowGenereDropDown(LiveChannelPlayActivity.this,location[0], yPosition, sorting_order_list, tvlivechannelplaysortingselection.getWidth(),tvlivechannelplaysortingselection,"sort");
            }
        });

        // Only programmes with the archive flag can be played. Picking the one already marked
        // playing just returns to the video. Any other archive programme requests its timeshift
        // link and marks it as the only playing entry. isTimeShiftPlaying is set before the link
        // arrives.
        live_channel_list_epg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if(epglist.get(position).getArchive())
                {
                    if(epglist.get(position).getPlaying())
                    {
                        fllivechannelplaylistviewholder.setVisibility(View.GONE);
                        fllivechannelplaycontrols.setVisibility(View.VISIBLE);
                        Player_control_remove.cancel();
                        Player_control_remove.start();

                    }
                    else {
                        GetStreamingURLForEPG(epglist.get(position).getId());
                        isTimeShiftPlaying = true;
                        // Clearing every flag before setting one keeps at most one entry marked
                        // playing in the guide.
                        for (int i = 0; i < epglist.size(); i++) {
                            epglist.get(i).setPlaying(false);
                        }
                        epglist.get(position).setPlaying(true);
                        mepgadapter.notifyDataSetChanged();
                    }

                }
                else
                {
                    Toast.makeText(LiveChannelPlayActivity.this,"TimeShift Not Available for this program",Toast.LENGTH_SHORT).show();
                }

            }
        });

    }

    /**
     * Builds a new LibVLC instance with the options below, a MediaPlayer on it, registers this
     * activity for player and video-output callbacks, and attaches the output to the SurfaceView
     * at full screen size. It is called at start and again before each stream, always after
     * ReleasePlayer in the response handlers.
     */
    void SetPlayer()
    {
        ArrayList<String> options = new ArrayList<>();
        // --aout=opensles selects OpenSL ES audio output in libvlc; -vvv is libvlc's most verbose
        // logging level.
        options.add("--aout=opensles");
        options.add("--audio-time-stretch"); // time stretching
        options.add("-vvv"); // verbosity
        mLibVLC = new LibVLC(options);
        mMediaPlayer = new MediaPlayer(mLibVLC);

        mMediaPlayer.setEventListener(LiveChannelPlayActivity.this);

        final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
        vlcVout.setVideoView(live_vlc_video_player);
        vlcVout.setWindowSize(device_width,device_height);
        vlcVout.addCallback(LiveChannelPlayActivity.this);
        vlcVout.attachViews();
    }

    /**
     * Undoes SetPlayer in reverse order: stop playback, drop the callback, detach the views, then
     * free the player before the library it was created from. Any exception is printed and the
     * rest of the steps are skipped.
     */
    void ReleasePlayer()
    {
        try {
            mMediaPlayer.stop();
            final IVLCVout vlcVout = mMediaPlayer.getVLCVout();
            vlcVout.removeCallback(LiveChannelPlayActivity.this);
            vlcVout.detachViews();
            mMediaPlayer.release();
            mLibVLC.release();
        }catch(Exception e)
        {e.printStackTrace();}
    }

    /**
     * Required by MediaPlayer.EventListener; no player event changes the screen.
     */
    @Override
    public void onEvent(MediaPlayer.Event event) {

    }

    /**
     * Required by IVLCVout.Callback. Layout and surface changes are not handled; the window size
     * set in SetPlayer stays as it is.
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
     * Frees the player and the LibVLC instance before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        ReleasePlayer();
        super.onDestroy();
    }

    /**
     * Requests the full channel list. It shows the blocking progress dialog, which the response or
     * error handler dismisses. The base address comes from the stored serverURL, and an empty
     * Bundle means no parameters.
     */
    void GetChannels()
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveChannelPlayActivity.this);
        ShowProgressDilog(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/tv-channels", GET_CHANNELS, LiveChannelPlayActivity.this, parms, false);
    }

    /**
     * The channel id goes both into the path and into the ch_id query parameter. No dialog is
     * shown, so the guide loads while the user keeps using the screen.
     */
    public void GetEPGData(String chid) {

        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/tv-channels/"+chid+"/epg?ch_id="+chid, GET_EPG_DATA, LiveChannelPlayActivity.this, parms, false);

    }

    /**
     * The link is requested per user, using the stored user_id, and per channel. The response is
     * handled under GET_STREAM_LINK.
     */
    public void GetStreamingURL(String chid)
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id","")+"/tv-channels/"+chid+"/link", GET_STREAM_LINK, LiveChannelPlayActivity.this, parms, false);

    }

    /**
     * Same as the live link, but keyed by a guide entry id. The response is handled under
     * GET_STREAM_LINK_TIMESHIFT.
     */
    public void GetStreamingURLForEPG(String epgid)
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id","")+"/epg/"+epgid+"/link", GET_STREAM_LINK_TIMESHIFT, LiveChannelPlayActivity.this, parms, false);

    }

    /**
     * Adds one channel with a POST carrying ch_id.
     */
    public void addToFavorites(String chid)
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        parms.putString("ch_id", chid);
        MyVolley.init(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id","")+"/tvfavorites", ADD_TO_FAV, LiveChannelPlayActivity.this, parms, false);
    }

    /**
     * Replaces the favourites with a PUT. ch_id here holds the comma-joined list built by
     * RemoveFromFavourie, not a single channel.
     */
    public void removeFromFavoritesLive(String chid)
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        parms.putString("ch_id", chid);
        MyVolley.init(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.PUT, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id","")+"/tvfavorites", REMOVE_FROM_FAV_LIVE, LiveChannelPlayActivity.this, parms, false);
    }

    /**
     * Called only from the channel-list response, so the channel list is already filled when the
     * favourite ids come back to be matched against it.
     */
    public void GetLiveFav()
    {
        JSONRequestResponse mResponse = new JSONRequestResponse(LiveChannelPlayActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(LiveChannelPlayActivity.this);
        ShowProgressDilog(LiveChannelPlayActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL","") + "/stalker_portal/api/v2/users/"+logindetails.getString("user_id","")+"/tvfavorites", GET_TV_FAVORITES, LiveChannelPlayActivity.this, parms, false);
    }

    /**
     * Makes a new dialog on every call and overwrites pDialog, so DismissProgress only reaches the
     * latest one. It cannot be cancelled with back, has a transparent window and shows a custom
     * layout.
     */
    void ShowProgressDilog(Context c)
    {
        pDialog = new ProgressDialog(c);
        pDialog.show();
        pDialog.setCancelable(false);
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);

    }

    /**
     * Does nothing when no dialog exists or it is already hidden, so every response path can call
     * it without checking.
     */
    void DismissProgress(Context c)
    {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    /**
     * Tells an auth failure apart by comparing error.toString() with the class name.
     * Throwable.toString returns just the class name when the message is null. On an auth failure
     * the login data is wiped and the login screen opens as a new task with the stack above it
     * cleared. Any other error shows an alert and closes this screen.
     */
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        DismissProgress(LiveChannelPlayActivity.this);
        if(error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError"))
        {
            logindetails.edit().clear().commit();
            logindetails.edit().clear().commit();
            Intent intent = new Intent(LiveChannelPlayActivity.this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            LiveChannelPlayActivity.this.finish();
        }
        else {
            Utils.ShowErrorAlert(LiveChannelPlayActivity.this, "Connection Error");
            LiveChannelPlayActivity.this.finish();
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Dismissed first for every request code, including the ones that never showed a dialog.
        DismissProgress(LiveChannelPlayActivity.this);

        if(requestCode==GET_CHANNELS)
        {
            System.out.println("GET_CHANNELS response------" + response.toString());
            try {
                // Each result needs id, name, number, genre_id, favorite, archive and logo. A
                // missing key throws inside the try, so the entries after it are skipped and
                // GetLiveFav is never called. That leaves no channel selected and nothing playing.
                if (response.getString("status").equalsIgnoreCase("OK")) {
                    JSONArray arr_channel_list = response.getJSONArray("results");
                    for (int i = 0; i < arr_channel_list.length(); i++) {
                        ItemLiveChannel eachlivechannel = new ItemLiveChannel();
                        JSONObject obj_channal = arr_channel_list.getJSONObject(i);
                        eachlivechannel.setId(obj_channal.getString("id"));
                        eachlivechannel.setName(obj_channal.getString("name"));
                        eachlivechannel.setNumber(obj_channal.getString("number"));
                        eachlivechannel.setGerere(obj_channal.getString("genre_id"));

                        // Any non-zero favorite counts as a favourite, while archive must be
                        // exactly 1.
                        if(obj_channal.getInt("favorite")==0)
                        {
                            eachlivechannel.setIsfav(false);
                        }
                        else
                        {
                            eachlivechannel.setIsfav(true);
                        }

                        if(obj_channal.getInt("archive")==1)
                        {
                            eachlivechannel.setIsarchive(true);
                        }
                        else
                        {
                            eachlivechannel.setIsarchive(false);
                        }

                        eachlivechannel.setLogo(obj_channal.getString("logo"));
                        // An empty genre_id is kept on the channel but never becomes a popup item,
                        // so such channels show only under "All Categories".
                        if(!genere_list.contains(obj_channal.getString("genre_id")) && !obj_channal.getString("genre_id").equalsIgnoreCase(""))
                        {
                            genere_list.add(obj_channal.getString("genre_id"));
                        }
                        // The same object goes into both lists, which is what lets later flag
                        // changes show up in both.
                        livechanne_list.add(eachlivechannel);
                        livechanne_list_main.add(eachlivechannel);
                    }

                    // Chains the favourites request. The channel to start is picked in its
                    // handler, after favourite flags are known.
                    GetLiveFav();


                } else {
                    Utils.ShowErrorAlert(LiveChannelPlayActivity.this, "Api Error");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        else if(requestCode==GET_EPG_DATA)
        {
            // Cleared and redrawn before parsing, so the previous channel's guide disappears even
            // if this response fails to parse.
            epglist.clear();
            mepgadapter.notifyDataSetChanged();
            System.out.println("Response for Add to GET_EPG_DATA ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {

                    JSONArray results=response.getJSONArray("results");
                    for(int i=0;i<results.length();i++)
                    {
                        JSONObject obj = results.getJSONObject(i);
                        ItemEpg eachepg = new ItemEpg();
                        eachepg.setId(obj.getString("id"));
                        eachepg.setName(obj.getString("name"));
                        // start and end are Unix times converted by
                        // Constant.GetDateTimeFromUnixTime for display.
                        eachepg.setStart_time(Constant.GetDateTimeFromUnixTime(obj.getLong("start")));
                        eachepg.setEnd_time(Constant.GetDateTimeFromUnixTime(obj.getLong("end")));
                        int archive_value=obj.getInt("in_archive");
                        if(archive_value==1)
                        {
                            eachepg.setArchive(true);
                        }
                        else
                        {
                            eachepg.setArchive(false);
                        }

                        // New entries start unmarked, so no timeshift marker carries over from an
                        // earlier guide.
                        eachepg.setPlaying(false);
                        epglist.add(eachepg);
                    }

                    // An empty result list swaps the guide for the no-EPG message. A status other
                    // than ok leaves both views as they were.
                    if(epglist.size()>0)
                    {
                        mepgadapter.notifyDataSetChanged();
                        tvlivechannelplaynoepgmsg.setVisibility(View.GONE);
                        live_channel_list_epg.setVisibility(View.VISIBLE);
                    }
                    else
                    {
                        tvlivechannelplaynoepgmsg.setVisibility(View.VISIBLE);
                        live_channel_list_epg.setVisibility(View.GONE);
                    }
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        else if(requestCode==GET_STREAM_LINK)
        {
            System.out.println("Response for Add to GET_STREAM_LINK ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {

                    // results is the stream URL itself. Any "{AddMac}" placeholder is replaced
                    // with the stored macaddress, or removed when none is stored.
                    String url_live=response.getString("results");
                    url_live = url_live.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                    // A fresh LibVLC and MediaPlayer are built for every stream. ReleasePlayer
                    // frees the old player and mLibVLC, so SetPlayer must run before the new
                    // Media is created from it. The player keeps its own hold on the Media.
                    ReleasePlayer();
                    SetPlayer();
                    Media m = new Media(mLibVLC, Uri.parse(url_live));
                    mMediaPlayer.setMedia(m);
                    m.release();
                    mMediaPlayer.play();
                    // Commit writes synchronously, so the saved id is on disk before the method
                    // returns and is picked up next time this screen opens.
                    isTimeShiftPlaying=false;
                    SharedPreferences.Editor editor = logindetails.edit();
                    editor.putString("last_played_channel_id", selected_channel_id);
                    editor.commit();
                }
                else
                {
                    Toast.makeText(LiveChannelPlayActivity.this,"Server Error",Toast.LENGTH_SHORT).show();
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(requestCode==ADD_TO_FAV)
        {
            // Only the response is logged; the favourite flags were already changed when the
            // request was sent.
            System.out.println("Response for Add to favorites ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {


                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        else if(requestCode==REMOVE_FROM_FAV_LIVE)
        {
            System.out.println("Response for REMOVE_FROM_FAV_LIVE --- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {


                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        else if(requestCode==GET_TV_FAVORITES)
        {
            // Each result is compared as a string with every channel id, ignoring case, and a
            // match sets isfav true. Flags are only set here, never cleared, so the favorite field
            // from the channel list still counts.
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
            }catch (Exception e)
            {
                e.printStackTrace();
            }

            //sort
            SortExistingList(livechanne_list, current_sorting_order);
            // Sorted once the favourite flags are final, so the first entry below is the first in
            // the chosen order.
            adpter_livechannel.notifyDataSetChanged();
            // With no saved channel the first visible entry starts, and the listing stays as it
            // is. With a saved one, the matching entry starts, the listing is hidden and the
            // controls are shown. If the saved id is no longer in the list, nothing plays.
            if (logindetails.getString("last_played_channel_id", "").equalsIgnoreCase(""))
            {
                if (livechanne_list.size() > 0) {
                    tvlivechannelplaycontrolchannelname.setText(livechanne_list.get(0).getName());
                    if(livechanne_list.get(0).isIsfav())
                    {
                        ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
                        is_selected_channel_in_fav=true;
                    }
                    else
                    {
                        ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
                        is_selected_channel_in_fav=false;
                    }
                    GetEPGData(livechanne_list.get(0).getId());
                    GetStreamingURL(livechanne_list.get(0).getId());
                    selected_channel_id = livechanne_list.get(0).getId();
                    adpter_livechannel.notifyDataSetChanged();
                }
            }
            else
            {
                String ch_id = logindetails.getString("last_played_channel_id", "");
                if (livechanne_list.size() > 0) {
                    for (int i = 0; i < livechanne_list.size(); i++) {
                        // This match uses exact equals, while the other id lookups in this class
                        // ignore case.
                        if (ch_id.equals(livechanne_list.get(i).getId())) {
                            tvlivechannelplaycontrolchannelname.setText(livechanne_list.get(i).getName());
                            if(livechanne_list.get(i).isIsfav())
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
                                is_selected_channel_in_fav=true;
                            }
                            else
                            {
                                ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
                                is_selected_channel_in_fav=false;
                            }
                            GetEPGData(livechanne_list.get(i).getId());
                            GetStreamingURL(livechanne_list.get(i).getId());
                            selected_channel_id = livechanne_list.get(i).getId();
                            adpter_livechannel.notifyDataSetChanged();
                            fllivechannelplaylistviewholder.setVisibility(View.GONE);
                            fllivechannelplaycontrols.setVisibility(View.VISIBLE);
                            Player_control_remove.cancel();
                            Player_control_remove.start();

                            break;
                        }
                    }
                }
            }
        }

        else if(requestCode==GET_STREAM_LINK_TIMESHIFT)
        {
            System.out.println("Response for Add to GET_STREAM_LINK_TIMESHIFT ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {

                    // Unlike the live link, no "{AddMac}" substitution is applied to the timeshift
                    // URL.
                    String url_timeshift=response.getString("results");
                    // Same rebuild order as the live branch: release, SetPlayer, then create the
                    // Media from the new mLibVLC.
                    ReleasePlayer();
                    SetPlayer();
                    Media m = new Media(mLibVLC, Uri.parse(url_timeshift));
                    mMediaPlayer.setMedia(m);
                    m.release();
                    mMediaPlayer.play();
                    // Unlike the live branch, last_played_channel_id is not saved here, so an
                    // archive programme never becomes the channel restored next time.
                    isTimeShiftPlaying=true;
                }
            }catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Array and raw responses carry no data for this screen; they only close the dialog.
     */
    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {
        DismissProgress(LiveChannelPlayActivity.this);
    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {
        DismissProgress(LiveChannelPlayActivity.this);
    }

    /**
     * LiveChannelPlay callback; the channel adapter is given this activity when it is built. It
     * always updates the name and star first. The first branch runs when channel_id ==
     * selected_channel_id holds: it returns to the video and, if a timeshift is playing, requests
     * the live link again and clears every guide marker. Otherwise it loads the guide and link for
     * the new channel and moves the selection.
     */
    @Override
    public void PlayChannel(String channel_id,String channel_name,Boolean isfavourite) {
        tvlivechannelplaycontrolchannelname.setText(channel_name);
        if(isfavourite)
        {
            ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_on_yellow);
            is_selected_channel_in_fav=true;
        }
        else
        {
            ivlivechannelplaycontrolfavoption.setImageResource(R.drawable.fav_off_white);
            is_selected_channel_in_fav=false;
        }

        if(channel_id==selected_channel_id)
        {
            fllivechannelplaylistviewholder.setVisibility(View.GONE);
            fllivechannelplaycontrols.setVisibility(View.VISIBLE);
            Player_control_remove.cancel();
            Player_control_remove.start();
            if(isTimeShiftPlaying)
            {
                GetStreamingURL(channel_id);
                for (int i = 0; i < epglist.size(); i++) {
                    epglist.get(i).setPlaying(false);
                }
                mepgadapter.notifyDataSetChanged();
            }
        }
        else
        {
            GetEPGData(channel_id);
            GetStreamingURL(channel_id);
            selected_channel_id=channel_id;
            adpter_livechannel.notifyDataSetChanged();
        }
    }

    /**
     * Sends the add request, then sets the flag in both lists. The second loop covers channels
     * filtered out of the visible list, so later filtering still sees the flag.
     */
    @Override
    public void AddTOFavourite(String channel_id) {
        addToFavorites(channel_id);

        for(int i=0;i<livechanne_list.size();i++)
        {
            if(livechanne_list.get(i).getId().equalsIgnoreCase(channel_id))
            {
                livechanne_list.get(i).setIsfav(true);
            }
        }
        adpter_livechannel.notifyDataSetChanged();
        for(int i=0;i<livechanne_list_main.size();i++)
        {
            if(livechanne_list_main.get(i).getId().equalsIgnoreCase(channel_id))
            {
                livechanne_list_main.get(i).setIsfav(true);
            }
        }
    }

    /**
     * Callers reach this through the star button or the LiveChannelPlay interface.
     */
    @Override
    public void RemoveFromFavourie(String channel_id) {
        // The PUT carries the favourites that remain rather than the one removed. These are the
        // ids of the other favourite channels in the full list, comma-joined. For example,
        // favourites 4, 9 and 12 with 9 removed send "4,12".
        String channel_ids="";
        for(int i=0;i<livechanne_list_main.size();i++)
        {
            if(livechanne_list_main.get(i).isIsfav())
                if(!channel_id.equalsIgnoreCase(livechanne_list_main.get(i).getId())) {
                    // Each kept id is followed by a comma, for example "4,12,", and the trailing
                    // comma is cut below. If no other favourite exists, the string stays empty and
                    // the PUT sends an empty ch_id.
                    channel_ids = channel_ids + livechanne_list_main.get(i).getId();
                    channel_ids=channel_ids+",";
                }
        }
        try {
            if (channel_ids.length() > 0) {
                channel_ids = channel_ids.substring(0, channel_ids.length() - 1);
            }
        }catch(Exception e)
        {
            e.printStackTrace();
        }
        // The flags are cleared only after the list is built. Clearing them first would drop
        // nothing extra, because the removed id is already skipped above.
        removeFromFavoritesLive(channel_ids);
        for(int i=0;i<livechanne_list.size();i++)
        {
            if(livechanne_list.get(i).getId().equalsIgnoreCase(channel_id))
            {
                livechanne_list.get(i).setIsfav(false);
            }
        }
        adpter_livechannel.notifyDataSetChanged();
        for(int i=0;i<livechanne_list_main.size();i++)
        {
            if(livechanne_list_main.get(i).getId().equalsIgnoreCase(channel_id))
            {
                livechanne_list_main.get(i).setIsfav(false);
            }
        }

    }

    /**
     * Shared popup for the category and sort choices. drop_down_type picks both the popup height
     * and what a pick does. A category popup gets half the screen height; a sort popup wraps its
     * four items. Each call inflates and shows a new PopupWindow.
     */
    private void ShowGenereDropDown(Activity context, int xpos, int ypos, ArrayList<String> list, int width, TextView t, String drop_down_type) {
        int popupWidth = width;
        int popupHeight = device_height/2;
        // Inflate the genre list popup layout
        LinearLayout viewGroup = (LinearLayout) context.findViewById(R.id.llpopuplivechannelgenre);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_popup_live_genere_list, viewGroup);

        // Creating the PopupWindow
        PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        popup.setWidth(popupWidth);
        if(drop_down_type.equalsIgnoreCase("genere")) {
            popup.setHeight(popupHeight);
        }
        else
        {
            popup.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        }
        // A focusable popup receives the list's touches and key presses, which lets a remote
        // control move through the items.
        popup.setFocusable(true);

        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // Clear the default translucent background
        popup.setBackgroundDrawable(new BitmapDrawable());

        // Displaying the popup at the specified location
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, xpos, ypos);


        // The list is found inside the inflated layout and filled after the popup is shown; the
        // adapter gets the same list object that picks read from.
        ListView lvpopuplivegenere=(ListView)layout.findViewById(R.id.lvpopuplivegenere);
        LiveChannelGenereAdapter mgenereadapter=new LiveChannelGenereAdapter(this,R.layout.layout_child_channel_genere_list,list);
        lvpopuplivegenere.setAdapter(mgenereadapter);
        lvpopuplivegenere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A category pick stores the category and rebuilds the visible list from the full
                // list, applying isFavOn but not the search text. A sort pick stores the order and
                // re-sorts only what is visible. Both then close the popup.
                t.setText(list.get(position));
                if(drop_down_type.equalsIgnoreCase("genere"))
                {
                    current_category=list.get(position);
                    livechanne_list.clear();

                    if(list.get(position).equalsIgnoreCase("All Categories"))
                    {
                        for (int i = 0; i < livechanne_list_main.size(); i++) {
                            if(isFavOn)
                            {
                                if(livechanne_list_main.get(i).isIsfav()) {
                                    livechanne_list.add(livechanne_list_main.get(i));
                                }
                            }
                            else
                            {
                                livechanne_list.add(livechanne_list_main.get(i));
                            }

                        }
                    }
                    else {
                        for (int i = 0; i < livechanne_list_main.size(); i++) {
                            if (livechanne_list_main.get(i).getGerere().equalsIgnoreCase(list.get(position))) {
                                if(isFavOn)
                                {
                                    if(livechanne_list_main.get(i).isIsfav()) {
                                        livechanne_list.add(livechanne_list_main.get(i));
                                    }
                                }
                                else
                                {
                                    livechanne_list.add(livechanne_list_main.get(i));
                                }

                            }
                        }
                    }

                    SortExistingList(livechanne_list,current_sorting_order);


                    adpter_livechannel.notifyDataSetChanged();
                }
                else
                {
                    // Stored in the static field, so the chosen order also applies the next time
                    // this screen opens in the same process.
                    current_sorting_order=list.get(position);
                    SortExistingList(livechanne_list, current_sorting_order);

                    adpter_livechannel.notifyDataSetChanged();
                }

                popup.dismiss();
            }
        });

    }

    /**
     * Sorts the given list in place. Number orders compare parsed integers, so "9" comes before
     * "10". Name orders use String.compareTo, which is case-sensitive: "Zed" comes before "abc".
     * Descending orders sort ascending and then reverse. A number that is not an integer string
     * makes Integer.valueOf throw NumberFormatException to the caller.
     */
    void SortExistingList(ArrayList<ItemLiveChannel> list, String sort_tyep)
    {
        if(sort_tyep.equalsIgnoreCase("By number,ascending"))
        {
            Collections.sort(list, new Comparator<ItemLiveChannel>() {
                @Override
                public int compare(ItemLiveChannel self, ItemLiveChannel other) {
                    return Integer.valueOf(self.getNumber()) - Integer.valueOf(other.getNumber());
                }
            });
        }
        else if(sort_tyep.equalsIgnoreCase("By number,descending"))
        {
            Collections.sort(list, new Comparator<ItemLiveChannel>() {
                @Override
                public int compare(ItemLiveChannel self, ItemLiveChannel other) {
                    return Integer.valueOf(self.getNumber()) - Integer.valueOf(other.getNumber());
                }
            });
            // Reversing after an ascending sort also reverses the order of entries that compare
            // equal.
            Collections.reverse(list);
        }
        else if(sort_tyep.equalsIgnoreCase("By name,ascending"))
        {
            Collections.sort(list, new Comparator<ItemLiveChannel>() {
                @Override
                public int compare(ItemLiveChannel self, ItemLiveChannel other) {
                    return self.getName().compareTo(other.getName());
                }
            });
        }
        else if(sort_tyep.equalsIgnoreCase("By name,descending"))
        {
            Collections.sort(list, new Comparator<ItemLiveChannel>() {
                @Override
                public int compare(ItemLiveChannel self, ItemLiveChannel other) {
                    return self.getName().compareTo(other.getName());
                }
            });
            Collections.reverse(list);
        }
    }

    /**
     * Created in onCreate and shared by every control path. Each caller cancels it before start so
     * only one countdown runs.
     */
    CountDownTimer Player_control_remove;
    /**
     * True from the moment an archive programme is picked until a live link plays. PlayChannel
     * reads it to switch the selected channel back to live.
     */
    Boolean isTimeShiftPlaying=false;

    /**
     * On the D-pad centre key it shows the controls when both the listing and the controls are
     * hidden. On the menu key it opens the listing, doing the same as the menu button. Every key
     * is still passed to super, so default handling such as back keeps working.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if(keyCode==KeyEvent.KEYCODE_DPAD_CENTER)
        {
            if(fllivechannelplaylistviewholder.getVisibility()!=View.VISIBLE) {

                if(fllivechannelplaycontrols.getVisibility()!=View.VISIBLE)
                {
                    fllivechannelplaycontrols.setVisibility(View.VISIBLE);
                    Player_control_remove.cancel();
                    Player_control_remove.start();
                }
            }
        }
        else if(keyCode==KeyEvent.KEYCODE_MENU)
        {
            if(fllivechannelplaylistviewholder.getVisibility()!=View.VISIBLE) {
                Player_control_remove.cancel();
                fllivechannelplaylistviewholder.setVisibility(View.VISIBLE);
                fllivechannelplaycontrols.setVisibility(View.GONE);
                try {
                    adpter_livechannel.notifyDataSetChanged();
                    // Scrolls the listing to the selected channel so a remote-control user lands
                    // on the channel they are watching.
                    for(int i=0;i<livechanne_list.size();i++)
                    {
                        if(livechanne_list.get(i).getId().equalsIgnoreCase(selected_channel_id)) {
                            layoutManager_live_channelList.scrollToPosition(i);
                        }
                    }

                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }

        return super.onKeyDown(keyCode, event);

    }

    /**
     * Pointer capture is not used on this screen; the override does nothing.
     */
    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }
}
