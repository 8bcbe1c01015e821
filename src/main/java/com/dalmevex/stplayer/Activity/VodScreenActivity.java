/*
 * Runs a video-on-demand browser: a category list beside a grid of videos with a search box,
 * filled from a REST API on the server stored in preferences. Each request goes through
 * JSONRequestResponse with a request code, and the answer comes back into SuccessResponse or
 * ErrorResponse, which branch on that code. Opening the screen loads the categories, then all
 * videos, then the user's favourites, and the grid is narrowed to those favourites. Three lists
 * share the same video objects: video_list backs the grid, searchvideo_list is the pool the search
 * filters, and video_list_forfavonly keeps the full set for favourite matching. Picking a video
 * hands its details to SeriesScreenActivity through static fields before that screen is started.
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
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.Adapter.GridVodListAdapter;
import com.dalmevex.stplayer.Adapter.SeriesListAdapter;
import com.dalmevex.stplayer.Adapter.VODCategoryListAdapter;
import com.dalmevex.stplayer.CallBack.VODPlay;
import com.dalmevex.stplayer.DataModel.ItemSeries;
import com.dalmevex.stplayer.DataModel.ItemVideo;
import com.dalmevex.stplayer.DataModel.ItemVideoCategory;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is the listener for all of its own network requests and also the VODPlay callback,
 * whose PlayVideo the grid click calls directly.
 */
public class VodScreenActivity extends AppCompatActivity implements IJSONParseListener, VODPlay {

    TextView vod_category_name, datetime_vodscreen, msg_vodscreen;
    ListView list_vodcategory;
    RecyclerView recycler_vodlist;
    GridView grid_vodlist;
    GridVodListAdapter gridVodListAdapter;
    ProgressDialog pDialog;
    ArrayList<ItemVideoCategory> vod_cat_list;
    /**
     * video_list is the list the grid adapter was built with, so it is only cleared and refilled
     * in place, followed by notifyDataSetChanged; the other two lists hold the same ItemVideo
     * objects, so a favourite flag set through one is seen through all three.
     */
    ArrayList<ItemVideo> video_list, video_list_forfavonly, searchvideo_list;
    /**
     * Screen size in pixels, read once in onCreate; only the width is used, to size the episode
     * popup.
     */
    int device_width, device_height;
    /**
     * serverURLdetails supplies the server base URL, the MAC address and the temp_user/temp_pass
     * credentials; logindetails supplies the user id used in user-scoped paths and receives the
     * tokens after a login.
     */
    SharedPreferences serverURLdetails, logindetails;
    /**
     * Each request passes one of these distinct codes and gets it back in the callbacks, which is
     * the only way SuccessResponse and ErrorResponse tell the answers apart.
     */
    int GET_VOD_CATEGORIES = 101, GET_VOD = 102, GET_VOD_URL_LINK = 1002, GET_EPISODE_URL_LINK = 1003, GET_MESSAGE = 1004,
            ADD_TO_FAV = 103, REMOVE_FROM_FAV = 104, GET_VOD_FAVORITES = 105,LOGIN = 189;
    /**
     * onlyOnetime is 0 when the next video list must be narrowed to favourites and 1 otherwise;
     * current_fav_position is the grid index chosen on a long-click, used when the add or remove
     * answer arrives.
     */
    int onlyOnetime = 0, current_fav_position = 0;
    /**
     * Polls for a server message while the screen is in the foreground; it is started in onResume
     * and cancelled in onPause and onDestroy.
     */
    CountDownTimer timer_msg;
    EditText search_vodscreen;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full screen with the screen kept on for the life of this window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_vodscreen);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        device_width = displayMetrics.widthPixels;
        device_height = displayMetrics.heightPixels;
        // initView must run before anything below, since the listeners, the adapter and the date
        // label all use the views and lists it creates.
        initView();
        datetime_vodscreen.setText(Constant.GetDayByDateWithYear());
        // Starts the load chain: categories, then all videos, then favourites, each step started
        // from the previous step's answer.
        GetVODCategoryList();

        list_vodcategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                view.setSelected(true);
                // The match ignores case, so it finds the entries SuccessResponse adds as "ALL"
                // and "FAVORITES".
                if (vod_cat_list.get(position).getCate_title().equalsIgnoreCase("All")) {
                    GetAllVODs();
                } else if (vod_cat_list.get(position).getCate_title().equalsIgnoreCase("Favorites")) {
                    // Resetting the flag makes the GET_VOD answer go on to fetch favourites and
                    // show only those, instead of the whole list.
                    onlyOnetime = 0;
                    GetAllVODs();
                } else {
                    // Server categories load only their own videos, with onlyOnetime left as it
                    // is, so the list is shown without favourite narrowing.
                    GetVODbyCategory(vod_cat_list.get(position).getCate_id());
                }
                vod_category_name.setText(vod_cat_list.get(position).getCate_title());
            }
        });


        grid_vodlist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The description is written to the static map before PlayVideo starts
                // SeriesScreenActivity, so the new screen finds it filled. The position indexes
                // video_list, the list the grid shows, so it also matches while a search is
                // active.
                setEpisodeDescription(video_list, position);
                PlayVideo(video_list.get(position).getId(), video_list.get(position).getName(), video_list.get(position).isFavourite(),
                        video_list.get(position).getSeries(), position);
            }
        });


        grid_vodlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Stored because the add or remove answer arrives later and must know which grid
                // item to flip.
                current_fav_position = position;
                // The item's current flag decides the direction: a favourite is removed and
                // anything else is added.
                if (video_list.get(position).isFavourite()) {
                    RemoveFromFavourites(video_list.get(position).getId());
                } else {
                    AddToFavourites(video_list.get(position).getId());
                }
                // Returning true consumes the long-click, so a normal click is not fired after it.
                return true;
            }
        });


        // 86400000 ms is 24 hours and 120000 ms is 2 minutes, so the message is fetched about
        // every two minutes for at most a day of continuous foreground time.
        timer_msg = new CountDownTimer(86400000, 120000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getMessage();
            }

            @Override
            public void onFinish() {

            }
        };


        search_vodscreen.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Rebuilds the grid list from searchvideo_list on every edit, so deleting
                // characters brings hidden items back.
                video_list.clear();
                // Filtering begins at three characters and ignores case: "ab" shows the whole
                // pool, while "abc" keeps only names containing "abc", "ABC" and the like.
                if (s.length() > 2) {
                    for (int i = 0; i < searchvideo_list.size(); i++) {
                        if (searchvideo_list.get(i).getName().toLowerCase().contains(s.toString().toLowerCase())) {
                            video_list.add(searchvideo_list.get(i));
                        }
                    }
                } else {
                    for (int i = 0; i < searchvideo_list.size(); i++) {
                        video_list.add(searchvideo_list.get(i));
                    }
                }
                gridVodListAdapter.notifyDataSetChanged();
            }
        });

    }

    void initView() {
        vod_cat_list = new ArrayList<>();
        video_list = new ArrayList<>();
        searchvideo_list = new ArrayList<>();
        video_list_forfavonly = new ArrayList<>();
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        vod_category_name = (TextView) findViewById(R.id.vod_category_name);
        list_vodcategory = (ListView) findViewById(R.id.list_vodcategory);
        recycler_vodlist = (RecyclerView) findViewById(R.id.recycler_vodlist);
        grid_vodlist = (GridView) findViewById(R.id.grid_vodlist);
        datetime_vodscreen = (TextView) findViewById(R.id.datetime_vodscreen);
        msg_vodscreen = (TextView) findViewById(R.id.msg_vodscreen);
        search_vodscreen = (EditText) findViewById(R.id.search_vodscreen);
        // The RecyclerView is given a three-column grid layout; the videos themselves are shown in
        // grid_vodlist through gridVodListAdapter.
        GridLayoutManager layoutManager_gridvodlist = new GridLayoutManager(VodScreenActivity.this, 3);
        recycler_vodlist.setLayoutManager(layoutManager_gridvodlist);
        // The adapter is built with video_list itself, which is why every later update refills
        // that same list instead of assigning a new one.
        gridVodListAdapter = new GridVodListAdapter(VodScreenActivity.this, R.layout.child_vodlist, video_list);
        grid_vodlist.setAdapter(gridVodListAdapter);
    }


    /**
     * Unlike the other loaders, this one shows no progress dialog, so the two-minute poll never
     * blocks the screen.
     */
    public void getMessage() {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(VodScreenActivity.this);
        // An empty string is used when the server URL or user id is missing, so the request then
        // goes to whatever address that builds.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" +
                logindetails.getString("user_id", "") + "/message", GET_MESSAGE, VodScreenActivity.this, parms, false);
    }


    // function to get Vod categories list
    void GetVODCategoryList() {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(VodScreenActivity.this);
        // The answer arrives in SuccessResponse under GET_VOD_CATEGORIES, which fills the list and
        // then calls GetAllVODs.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/video-categories", GET_VOD_CATEGORIES, VodScreenActivity.this, parms, false);
    }


    // function to get vod list by category
    public void GetVODbyCategory(String category_id) {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        ShowProgressDilog(this);
        MyVolley.init(VodScreenActivity.this);
        // Shares the GET_VOD code with GetAllVODs, so both are parsed the same way; at most 1500
        // videos are asked for per category.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/api/v2/video-categories/" + category_id + "/video?limit=1500", GET_VOD, VodScreenActivity.this, parms, false);
    }


    // function to get link of video
    public void getVodLink(String vodid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(VodScreenActivity.this);
        ShowProgressDilog(this);
        // Answered under GET_VOD_URL_LINK, whose handler fills in the MAC placeholder and starts
        // the player.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/api/v2/video/" + vodid + "/link", GET_VOD_URL_LINK, VodScreenActivity.this, parms, false);
    }


    // function to get link of episode
    public void getEpisodeLink(String vodid, String episodeid) {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(VodScreenActivity.this);
        ShowProgressDilog(this);
        // The episode id is placed in the path after the video id; the answer goes through the
        // same player start as a plain video link.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/api/v2/video/" + vodid + "/episodes/" + episodeid + "/link", GET_EPISODE_URL_LINK, VodScreenActivity.this, parms, false);
    }


    // function to get all vods
    public void GetAllVODs() {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        ShowProgressDilog(this);
        MyVolley.init(VodScreenActivity.this);
        // Asks for up to 12000 videos; the answer replaces all three video lists.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/video?limit=12000", GET_VOD, VodScreenActivity.this, parms, false);
    }


    // function to get favourites of vod
    public void GetVodFav() {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        MyVolley.init(VodScreenActivity.this);
        ShowProgressDilog(this);
        // The answer is a list of video ids, matched against video_list_forfavonly, so it must
        // follow a GET_VOD load that filled that list.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/video-favorites", GET_VOD_FAVORITES, VodScreenActivity.this, parms, false);
    }


    /**
     * No progress dialog is shown; when the answer says "ok", the item at current_fav_position is
     * flagged and the grid redraws.
     */
    public void AddToFavourites(String video_id) {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        parms.putString("video_id", video_id);
        MyVolley.init(VodScreenActivity.this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/video-favorites",
                ADD_TO_FAV, VodScreenActivity.this, parms, false);
    }


    /**
     * Uses DELETE with the id in the path; the id is also put in the parameters, as in
     * AddToFavourites.
     */
    public void RemoveFromFavourites(String video_id) {
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        parms.putString("video_id", video_id);
        MyVolley.init(VodScreenActivity.this);
        mResponse.getResponse(Request.Method.DELETE, serverURLdetails.getString("serverURL", "") +
                        "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/video-favorites/" + video_id,
                REMOVE_FROM_FAV, VodScreenActivity.this, parms, false);
    }


    // function for login
    void login() {
        // Called from ErrorResponse when a request fails authorisation; it asks for a new token
        // with the saved credentials and the password grant.
        JSONRequestResponse mResponse = new JSONRequestResponse(VodScreenActivity.this);
        Bundle parms = new Bundle();
        parms.putString("username", serverURLdetails.getString("temp_user", ""));
        parms.putString("password", serverURLdetails.getString("temp_pass", ""));
        parms.putString("grant_type", "password");
        parms.putString("mac", serverURLdetails.getString("macaddress", ""));
        MyVolley.init(VodScreenActivity.this);
        // The LOGIN answer dismisses this dialog whether the login succeeds or not.
        ShowProgressDilog(VodScreenActivity.this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") +
                "/stalker_portal/auth/token", LOGIN, VodScreenActivity.this, parms, false);
    }

    /**
     * Every call makes a new dialog and overwrites pDialog, so DismissProgress closes only the
     * most recent one. Failures are printed and ignored, so a dialog that cannot be shown never
     * stops the request.
     */
    void ShowProgressDilog(Context c) {
        try {
            pDialog = new ProgressDialog(c);
            pDialog.show();    // it show the progress dialog
            pDialog.setCancelable(false);  // progress dialog can't be cancelled by the user
            pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));  // it remove the dark background of progress dialog
            pDialog.setContentView(R.layout.layout_progress_dilog);  // it sets the layout of the progress dialog
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The Context parameter is not used; only the dialog held in pDialog is closed, and only when
     * it is showing.
     */
    void DismissProgress(Context c) {
        try {
            if (pDialog != null && pDialog.isShowing()) {
                pDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Copies the chosen video's fields into the static map SeriesScreenActivity reads under fixed
     * keys such as "name", "cover" and "url"; existing entries with the same keys are overwritten.
     */
    void setEpisodeDescription(ArrayList<ItemVideo> list, int position) {
        SeriesScreenActivity.episodeDescription.put("name", list.get(position).getName());
        SeriesScreenActivity.episodeDescription.put("cover", list.get(position).getCover());
        SeriesScreenActivity.episodeDescription.put("description", list.get(position).getDescription());
        SeriesScreenActivity.episodeDescription.put("director", list.get(position).getDirector());
        SeriesScreenActivity.episodeDescription.put("actor", list.get(position).getActors());
        SeriesScreenActivity.episodeDescription.put("year", list.get(position).getYear());
        SeriesScreenActivity.episodeDescription.put("url", list.get(position).getUrl());
        SeriesScreenActivity.episodeDescription.put("id", list.get(position).getId());
    }


    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // The dialog is closed first, because every failure path below either ends the request or
        // starts a login that shows its own dialog.
        DismissProgress(VodScreenActivity.this);
        // The match needs the string form to be exactly the class name, which Throwable.toString
        // gives when the error has no message.
        if (requestCode != LOGIN && error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
            // The credentials stored as temp_user/temp_pass are used to fetch a new token. On
            // success only the category list is reloaded; the request that failed is not repeated.
            // An auth failure of the login itself falls through to the alert.
            login();
        } else if (error.toString().equalsIgnoreCase("com.android.volley.ServerError")) {
            // A server error clears every video list and redraws, so the grid shows nothing
            // instead of stale items.
            Utils.ShowErrorAlert(VodScreenActivity.this, "File Not Found");
            video_list.clear();
            searchvideo_list.clear();
            video_list_forfavonly.clear();
            gridVodListAdapter.notifyDataSetChanged();
        } else {
            // Any other failure, including an authorisation failure of the login request itself,
            // shows a generic alert and leaves the lists alone.
            Utils.ShowErrorAlert(VodScreenActivity.this, "Connection Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        if (requestCode == GET_VOD_CATEGORIES) {
            vod_cat_list.clear();
            // Two local entries always come first: FAVORITES with id "-1" at index 0 and ALL with
            // id "0" at index 1; server categories follow in the order received.
            ItemVideoCategory eachcategoryfav = new ItemVideoCategory();
            eachcategoryfav.setCate_id("-1");
            eachcategoryfav.setCate_title("FAVORITES");
            vod_cat_list.add(eachcategoryfav);
            eachcategoryfav = new ItemVideoCategory();
            eachcategoryfav.setCate_id("0");
            eachcategoryfav.setCate_title("ALL");
            vod_cat_list.add(eachcategoryfav);
            System.out.println("Response for GET_VOD_CATEGORIES ----- " + response.toString());
            try {
                JSONObject obj;
                // If the status is not "ok" or parsing fails, the list keeps only the two local
                // entries and loading still goes on below.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");
                    for (int index = 0; index < results.length(); index++) {
                        obj = results.getJSONObject(index);
                        ItemVideoCategory eachcategory = new ItemVideoCategory();
                        eachcategory.setCate_id(obj.getString("id"));
                        eachcategory.setCate_title(obj.getString("title"));
                        vod_cat_list.add(eachcategory);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A new adapter is set on each load, so a reload after a token renewal shows the
            // rebuilt list.
            list_vodcategory.setAdapter(new VODCategoryListAdapter(VodScreenActivity.this, R.layout.layout_child_channel_genere_list, vod_cat_list));
            // onlyOnetime is reset so that this load, on first open and after a token renewal, is
            // narrowed to favourites, matching the title taken from entry 0.
            onlyOnetime = 0;
            GetAllVODs();
            // Index 0 is always the FAVORITES entry, so the title matches the favourites view the
            // chain ends in.
            vod_category_name.setText(vod_cat_list.get(0).getCate_title());
        } else if (requestCode == GET_VOD) {
            // All three lists are cleared before parsing, so an answer with no items or a non-"ok"
            // status leaves the grid empty.
            DismissProgress(VodScreenActivity.this);
            video_list.clear();
            searchvideo_list.clear();
            video_list_forfavonly.clear();
            System.out.println("Response for GET_VOD ----- " + response.toString());
            // Any required field that is missing or has the wrong type aborts the whole loop.
            // Items parsed so far stay and the grid is refreshed, but the favourites fetch below
            // is skipped.
            try {
                JSONObject obj;
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");
                    for (int index = 0; index < results.length(); index++) {
                        obj = results.getJSONObject(index);
                        ItemVideo eachvideo = new ItemVideo();
                        eachvideo.setId(obj.getString("id"));
                        eachvideo.setName(obj.getString("original_name"));
                        eachvideo.setDescription(obj.getString("description"));
                        eachvideo.setDirector(obj.getString("director"));
                        eachvideo.setActors(obj.getString("actors"));
                        eachvideo.setYear(obj.getString("year"));
                        eachvideo.setGenere(obj.getString("genres"));
                        eachvideo.setRating_imdb(obj.getDouble("rating_imdb"));
                        eachvideo.setRating_kinopoisk(obj.getDouble("rating_kinopoisk"));
                        String url = obj.getString("url");
                        // The "{AddMac}" placeholder is replaced with the stored MAC address, or
                        // removed when none is stored.
                        url = url.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                        eachvideo.setUrl(url);
                        // Any non-zero value counts as a favourite, so both 1 and 2 give true.
                        if (obj.getInt("favorite") == 0) {
                            eachvideo.setFavourite(false);
                        } else {
                            eachvideo.setFavourite(true);
                        }
                        // The cover path is appended to the server base URL; a missing cover is
                        // caught here, so the video is still added with no cover set.
                        try {
                            eachvideo.setCover(serverURLdetails.getString("serverURL", "") + obj.getString("cover"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // Each series entry is turned into an Integer through its string form,
                            // so 3 and "3" both give 3. A missing or bad array is caught here and
                            // the video is kept without the series set, which PlayVideo treats as
                            // a film.
                            ArrayList<Integer> series = new ArrayList<>();
                            JSONArray series_arr = obj.getJSONArray("series");
                            for (int z = 0; z < series_arr.length(); z++) {
                                series.add(Integer.parseInt(series_arr.get(z).toString()));
                            }
                            eachvideo.setSeries(series);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The same object goes into all three lists.
                        video_list.add(eachvideo);
                        searchvideo_list.add(eachvideo);
                        video_list_forfavonly.add(eachvideo);
                    }
                }
                // onlyOnetime is 0 on the load after the categories and after picking "Favorites".
                // In that case the full list is fetched first and then narrowed by GetVodFav. When
                // it is 1, the full or per-category list is shown as is. Since "FAVORITES" is
                // entry 0, the first screen shows favourites.
                if (onlyOnetime == 0) {
                    onlyOnetime = 1;
                    GetVodFav();
                } else {
                    gridVodListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
                // The grid is redrawn even after a parse failure, so any items read before the
                // failure still appear.
                gridVodListAdapter.notifyDataSetChanged();
            }
        } else if (requestCode == GET_VOD_URL_LINK) {
            // Video and episode links are handled the same way: an empty result gives an alert,
            // any other result is stored in the player's static field and the player is started.
            DismissProgress(VodScreenActivity.this);
            System.out.println("Response for Get video url ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url = response.getString("results");
                    if (url.equalsIgnoreCase("")) {
                        Utils.ShowErrorAlert(VodScreenActivity.this, "Incorrect URL");
                    } else {
                        url = url.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                        // The URL is set before startActivity, since the player reads it from this
                        // static field.
                        VodPlayActivityNew.playurl = url;
                        startActivity(new Intent(VodScreenActivity.this, VodPlayActivityNew.class));
                    }
                } else {
                    Utils.ShowErrorAlert(VodScreenActivity.this, "Some Error Occured");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GET_EPISODE_URL_LINK) {
            DismissProgress(VodScreenActivity.this);
            System.out.println("Response for GET_EPISODE_URL_LINK ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    String url = response.getString("results");
                    if (url.equalsIgnoreCase("")) {
                        Utils.ShowErrorAlert(VodScreenActivity.this, "Incorrect URL");
                    } else {
                        url = url.replace("{AddMac}", serverURLdetails.getString("macaddress", ""));
                        VodPlayActivityNew.playurl = url;
                        startActivity(new Intent(VodScreenActivity.this, VodPlayActivityNew.class));
                    }
                } else {
                    Utils.ShowErrorAlert(VodScreenActivity.this, "Some Error Occured");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GET_MESSAGE) {
            System.out.println("Response for GET message ---- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    try {
                        // A missing "results" object or "msg" field throws into the inner catch,
                        // which hides the message view.
                        JSONObject results = response.getJSONObject("results");
                        msg_vodscreen.setVisibility(View.VISIBLE);
                        msg_vodscreen.setText(results.getString("msg"));
                    } catch (Exception e) {
                        // no message available, hide the message view
                        msg_vodscreen.setVisibility(View.GONE);
                    }
                } else {
                    // A non-"ok" status only shows a toast; the message view keeps whatever it
                    // showed before.
                    Toast.makeText(VodScreenActivity.this, "Couldn't Retrieve the message", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == ADD_TO_FAV) {
            System.out.println("Response for Add to favorites ----- " + response.toString());
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    Toast.makeText(VodScreenActivity.this, "Successfully Added to favorites", Toast.LENGTH_SHORT).show();
                    // The index comes from the long-click, and only an "ok" answer changes the
                    // flag; any other answer leaves the item as it was.
                    video_list.get(current_fav_position).setFavourite(true);
                    gridVodListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == REMOVE_FROM_FAV) {
            System.out.println("Response for REMOVE_FROM_FAV ----- " + response.toString());
            try {

                if (response.getString("status").equalsIgnoreCase("ok")) {
                    Toast.makeText(VodScreenActivity.this, "Successfully removed from favorites", Toast.LENGTH_SHORT).show();
                    // The same object sits in the other two lists, so their copies of this item
                    // lose the flag too.
                    video_list.get(current_fav_position).setFavourite(false);
                    gridVodListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GET_VOD_FAVORITES) {
            DismissProgress(VodScreenActivity.this);
            System.out.println("Response for Get Vod Favorites --- " + response.toString());
            // Only the two visible lists are cleared; video_list_forfavonly keeps the full set the
            // favourite ids are matched against.
            video_list.clear();
            searchvideo_list.clear();
            try {
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    JSONArray results = response.getJSONArray("results");

                    // Each returned id is compared, ignoring case, with every stored video id, and
                    // the last match is flagged. For results [12, 40], the videos with ids "12"
                    // and "40" become favourites and ids that match nothing are skipped.
                    for (int index = 0; index < results.length(); index++) {
                        boolean flag = false;
                        int pos = 0;
                        for (int j = 0; j < video_list_forfavonly.size(); j++) {
                            if (results.get(index).toString().equalsIgnoreCase(video_list_forfavonly.get(j).getId())) {
                                flag = true;
                                pos = j;
                            }
                        }
                        if (flag) {
                            video_list_forfavonly.get(pos).setFavourite(true);
                        }
                    }

                    // Every flagged video is kept, whether it was flagged here or by its own
                    // favorite field in the GET_VOD answer, and the original order is kept.
                    for (int i = 0; i < video_list_forfavonly.size(); i++) {
                        if (video_list_forfavonly.get(i).isFavourite()) {
                            video_list.add(video_list_forfavonly.get(i));
                            searchvideo_list.add(video_list_forfavonly.get(i));
                        }
                    }
                    gridVodListAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if(requestCode==LOGIN){
            DismissProgress(VodScreenActivity.this);
            try {
                // A token_type field marks success; without it, the error_description is shown as
                // a toast and no reload follows.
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
                    // commit writes synchronously, so the new user_id is stored before
                    // GetVODCategoryList builds its URL.
                    editor.commit();
                    // Reloading categories restarts the whole chain and ends on the favourites
                    // view; the request that first failed is not repeated.
                    GetVODCategoryList();
                } else {
                    if(response.getString("error").equalsIgnoreCase("invalid_grant")){
                        Toast.makeText(VodScreenActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(VodScreenActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    }
                }
            }catch (Exception e){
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
    public void PlayVideo(String channel_id, String channel_name, Boolean isinFav, ArrayList<Integer> series, int position) {
        if (series != null) {
            if (series.size() != 0) {
                ArrayList<ItemSeries> list = new ArrayList<>();
                for (int i = 0; i < series.size(); i++) {
                    ItemSeries eachseries = new ItemSeries();
                    // Episode ids are padded to two digits: 3 becomes "03" and 12 stays "12".
                    // Names count from 1 in list order, so [3, 12] gives "Episode 1" with id "03"
                    // and "Episode 2" with id "12".
                    if (series.get(i) > 9) {
                        eachseries.setId(series.get(i).toString());
                    } else {
                        eachseries.setId("0" + series.get(i).toString());
                    }
                    eachseries.setName("Episode " + (i + 1));
                    list.add(eachseries);
                }
                // The shared static list is cleared before it is filled, so episodes from an
                // earlier series never stay behind.
                SeriesScreenActivity.episodeList.clear();
                for (int i = 0; i < list.size(); i++) {
                    SeriesScreenActivity.episodeList.add(list.get(i));
                }
                SeriesScreenActivity.isSeries = true;
            } else {
                SeriesScreenActivity.isSeries = false;
            }
        } else {
            SeriesScreenActivity.isSeries = false;
        }
        // These static fields must be set before startActivity, since the next screen reads them
        // when it starts.
        VodPlayActivityNew.selected_channel_name = channel_name;
        SeriesScreenActivity.vodId = channel_id;
        startActivity(new Intent(VodScreenActivity.this, SeriesScreenActivity.class));
    }

    /**
     * This callback does nothing here; favourites are changed through the grid long-click and
     * AddToFavourites or RemoveFromFavourites.
     */
    @Override
    public void AddTOFavourite(String channel_id) {

    }

    @Override
    public void RemoveFromFavourie(String channel_id) {

    }

    /**
     * Lists the given episodes in a focusable popup in the centre of the screen; picking one
     * builds a play URL from url and starts the player.
     */
    private void ShowEpisodeListPopUp(Activity context, final ArrayList<ItemSeries> list, String channelID, final String url) {
        // We need to get the instance of the LayoutInflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_popup_series,
                (LinearLayout) context.findViewById(R.id.llpopupseries));
        final PopupWindow popup = new PopupWindow(context);
        popup.setContentView(layout);
        // The width is a third of the screen plus 80 pixels; on a 1920-pixel screen that is 640 +
        // 80 = 720.
        popup.setWidth(device_width / 3 + 80);
        popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // A background drawable is set on the popup together with setFocusable.
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        ListView lvpopuplivegenere = (ListView) layout.findViewById(R.id.lvpopupseries);
        lvpopuplivegenere.setAdapter(new SeriesListAdapter(VodScreenActivity.this, R.layout.layout_list_row_series, list));
        lvpopuplivegenere.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VodPlayActivityNew.selected_channel_name = list.get(position).getName();
                popup.dismiss();
                // Removes the last six characters, the size of a name such as "01.mp4", and
                // appends the chosen episode id and ".mp4": "show01.mp4" with id "05" becomes
                // "show05.mp4".
                String temp = url.substring(0, url.length() - 6);
                VodPlayActivityNew.playurl = temp + list.get(position).getId() + ".mp4";
                startActivity(new Intent(VodScreenActivity.this, VodPlayActivityNew.class));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarting on each resume gives a fresh 24-hour window of message polling.
        timer_msg.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling here stops the polling while the screen is hidden.
        timer_msg.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelled again here so no tick reaches the activity after it is destroyed.
        timer_msg.cancel();
    }
}
