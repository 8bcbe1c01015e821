/*
 * Shows a fullscreen home menu of three focusable tiles (live TV, VOD, settings) plus a text line
 * filled from a server message. On creation it logs in with the temporary credentials kept in
 * "serverURLdetails" behind a non-cancelable progress dialog. On success it saves the tokens and
 * user_id to "logindetails" and fetches the message. A CountDownTimer, started in onResume and
 * cancelled in onPause, repeats the fetch. Requests go out through JSONRequestResponse and return
 * through the IJSONParseListener callbacks, which are told apart by request code. pDialog is the
 * shared state: while it is showing, message fetches are skipped.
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
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeScreenNew extends AppCompatActivity implements IJSONParseListener {
    FrameLayout livetv_homescreennew, vod_homescreennew, settings_homescreennew;
    /**
     * The request codes route each callback to its handler, so the two values must differ.
     */
    int GET_MESSAGE = 501,LOGIN = 510;
    SharedPreferences logindetails, serverURLdetails;
    ProgressDialog pDialog;
    TextView msg_homescreennew;
    CountDownTimer timer_msg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display awake while this menu is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.homescreennew);
        // initView must run before login, which reads serverURLdetails assigned in it.
        initView();
        // Login runs before the timer starts in onResume; the polls wait until the login has
        // answered, and its success polls at once with the user_id it saved.
        login();
        // Polls the server message every two minutes for up to a day
        timer_msg = new CountDownTimer(24 * 60 * 60 * 1000, 120000) {

            // 24*60*60*1000 = 86,400,000 ms at 120,000 ms intervals gives up to 720 fetches per
            // run, and each resume restarts a full day.
            @Override
            public void onTick(long millisUntilFinished) {

                // CountDownTimer ticks once right at start, so every resume fetches the message
                // immediately, unless the login is pending.
                getMessage();
            }

            // After a full day in the foreground polling stops until the next resume.
            @Override
            public void onFinish() {

            }
        };


    }

    void initView(){
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        livetv_homescreennew = (FrameLayout)findViewById(R.id.livetv_homescreennew);
        vod_homescreennew = (FrameLayout)findViewById(R.id.vod_homescreennew);
        settings_homescreennew = (FrameLayout)findViewById(R.id.settings_homescreennew);
        msg_homescreennew = (TextView)findViewById(R.id.msg_homescreennew);
        // Initial focus goes to live TV so D-pad navigation has a starting tile.
        livetv_homescreennew.requestFocus();
        livetv_homescreennew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens LiveScreenNew on top of this menu.
                startActivity(new Intent(HomeScreenNew.this,LiveScreenNew.class));
            }
        });
        vod_homescreennew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreenNew.this,VodScreenActivity.class));
            }
        });
        settings_homescreennew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HomeScreenNew.this, SettingsActivity.class));
            }
        });
    }
    public void getMessage() {

        // A serverURL S and a user_id of 7 give S + "/stalker_portal/api/v2/users/7/message". With
        // no saved user_id the path becomes "users//message". The request object and the Volley
        // init are made even when the check below skips the call.
        JSONRequestResponse mResponse = new JSONRequestResponse(this);

        Bundle parms = new Bundle();

        MyVolley.init(this);

        // A tick while the login is pending is skipped: its dialog is showing.
        if (pDialog != null && pDialog.isShowing()) return;
        // Uses the user_id saved by the last login.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/message", GET_MESSAGE, this, parms, false);

    }
    void login() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        // Sends a password grant built from the temporary user, password and MAC stored in
        // serverURLdetails.
        parms.putString("username", serverURLdetails.getString("temp_user", ""));
        parms.putString("password", serverURLdetails.getString("temp_pass", ""));
        parms.putString("grant_type", "password");
        parms.putString("mac", serverURLdetails.getString("macaddress", ""));

        MyVolley.init(this);
        // The dialog is shown before the request goes out, so timer ticks that arrive while the
        // login is pending find it showing and skip.
        ShowProgressDilog(this);
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") + "/stalker_portal/auth/token", LOGIN, this, parms, false);
    }
    void ShowProgressDilog(Context c) {
        pDialog = new ProgressDialog(c);
        pDialog.show();
        pDialog.setCancelable(false);
        // A transparent window background leaves only the custom progress layout visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(Context c) {
        // Checking for null and showing lets this be called before any dialog exists or after it
        // has already closed.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // The dialog is closed on every error, so a failed login no longer blocks later message
        // fetches.
        DismissProgress(this);
        // Matches only an AuthFailureError without a message, since toString is then just the
        // class name. Such an error of the message poll starts another login; one of the login
        // itself shows the alert, so that a refused login is not retried without end.
        if (requestCode != LOGIN && error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
            login();
        } else {
            // A login that fails for any reason ends here, and is tried again only when a later
            // poll gets a bare AuthFailureError. The next timer tick still fetches the message.
            Utils.ShowErrorAlert(this, "Connection Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
      if (requestCode == GET_MESSAGE) {
          System.out.println("Response for GET message ---- "+response.toString());
          try {
              // A status of "ok" with results.msg shows the text. A missing results or msg hides
              // the line. Any other status shows a toast. A missing status is caught below, and
              // the line keeps its last state.
              if (response.getString("status").equalsIgnoreCase("ok")) {
                 try{ JSONObject results = response.getJSONObject("results");
                  msg_homescreennew.setVisibility(View.VISIBLE);
                  msg_homescreennew.setText(results.getString("msg"));}catch (Exception e){
                      msg_homescreennew.setVisibility(View.GONE);
                  }

              } else {
                  Toast.makeText(HomeScreenNew.this,"Couldn't Retrieve the message",Toast.LENGTH_SHORT).show();
              }

          } catch (Exception e) {
              e.printStackTrace();
          }

      }
      else if(requestCode==LOGIN){
          DismissProgress(this);
          try {

              System.out.println("Response LOGIN --- " + response.toString());

              // Only a reply carrying token_type counts as a successful login.
              if (response.has("token_type")) {
                  String access_token = response.getString("access_token");
                  String refresh_token = response.getString("refresh_token");
                  String temp_user = serverURLdetails.getString("temp_user", "");
                  SharedPreferences.Editor editor = logindetails.edit();
                  editor.putString("access_token", access_token);
                  editor.putString("refresh_token", refresh_token);
                  // getString throws when user_id is absent. That jumps to the catch before
                  // commit, so nothing from this reply is saved and no fetch follows.
                  editor.putString("user_id", response.getString("user_id"));
                  editor.putString("mac_address", serverURLdetails.getString("macaddress", ""));
                  editor.putString("user_name", temp_user);
                  editor.putString("expires_in", response.getString("expires_in"));
                  // commit is synchronous, so the poll reads the new user_id.
                  editor.commit();
                  getMessage();

              } else {
                  // Both branches show error_description. A reply with neither token_type nor
                  // error throws and is only printed.
                  if (response.getString("error").equalsIgnoreCase("invalid_grant")) {

                      Toast.makeText(HomeScreenNew.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();

                  }else{
                      Toast.makeText(HomeScreenNew.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                  }
              }

          } catch (Exception e) {
              e.printStackTrace();
          }

      }

    }

    /**
     * Array and raw responses are not used by either request.
     */
    @Override
    public void SuccessResponseArray(JSONArray response, int requestCode) {

    }

    @Override
    public void SuccessResponseRaw(String response, int requestCode) {

    }

@Override
    protected void onResume() {
        super.onResume();
        // The timer is started fresh on every resume because onPause cancels it.
        timer_msg.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling stops polling while the menu is hidden.
        timer_msg.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes a login dialog still showing when the activity is destroyed, so its window does
        // not outlive the activity.
        DismissProgress(this);

    }
}
