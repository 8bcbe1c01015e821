/*
 * Shows a settings screen for the signed-in account: name, MAC address, today's date, chosen
 * player and subscription end date. It also lets the user switch players, set or change a parental
 * PIN, and sign out. On creation it reads three SharedPreferences files and fetches the user
 * details from the portal, and while resumed it polls the portal for a message every two minutes.
 * Network replies come back through the IJSONParseListener callbacks, routed by the integer
 * request code each call passes in. When a non-login request fails with an auth failure, it posts
 * the stored credentials to the token endpoint, saves the new tokens and user id into
 * logindetails, and fetches the user details again.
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
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.dalmevex.stplayer.NetworkOperation.IJSONParseListener;
import com.dalmevex.stplayer.NetworkOperation.JSONRequestResponse;
import com.dalmevex.stplayer.NetworkOperation.MyVolley;
import com.dalmevex.stplayer.R;
import com.dalmevex.stplayer.Utility.Constant;
import com.dalmevex.stplayer.Utility.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsActivity extends Activity implements IJSONParseListener {

    Button btnsettingslogout, btnsettingsok, tvsettingspasswordchange;
    TextView tvsettingsuserfullname, tvsettingsusermacaddress, tvsettingsusersubscriptionexpire, datetime_settings, tvsettingsuserplayerchange, msg_settings;
    SharedPreferences logindetails, serverURLdetails;
    /**
     * Request codes passed to getResponse and handed back to SuccessResponse and ErrorResponse,
     * which branch on them to tell the user-details fetch from the message poll.
     */
    int GET_USER_DETAILS = 101, GET_MESSAGE = 502;
    SharedPreferences parentalSetupPreference;
    ProgressDialog pDialog;
    /**
     * Request code for the token request; ErrorResponse leaves it out of the re-login path, so a
     * failing login does not start another login.
     */
    int LOGIN = 589;
    /**
     * Message poller; it is started in onResume and cancelled in onPause and onDestroy, so polling
     * runs only while the screen is in the foreground.
     */
    CountDownTimer timer_msg;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );
        setContentView(R.layout.settings);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        // Screen size is kept in fields that ChangePin reads when sizing the PIN popup.
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;

        // initView must run first: it loads the preference files and views that GetUserDetails and
        // the listener setup below read, and they would still be null otherwise.
        initView();
        GetUserDetails();

        //Log out Button
        btnsettingslogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShowCustomAlert(SettingsActivity.this, "Are you sure you want to sign out ?");
            }
        });


        //Ok Button
        btnsettingsok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor edit;

                // Saves the label currently shown on the player toggle; leaving the screen any
                // other way keeps the previously stored player.
                edit = logindetails.edit();
                edit.putString("player", tvsettingsuserplayerchange.getText().toString());
                edit.commit();
                finish();
            }
        });

        //setting logindetails
        tvsettingsuserfullname.setText(logindetails.getString("user_name", ""));
        tvsettingsusermacaddress.setText(logindetails.getString("mac_address", ""));
        datetime_settings.setText(Constant.GetDayByDateWithYear());
        tvsettingsuserplayerchange.setText(logindetails.getString("player", ""));

        //Player change
        tvsettingsuserplayerchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView tv = (TextView) v;
                // Any text other than "MX PLAYER", compared ignoring case, flips to "MX PLAYER",
                // so an empty stored value becomes "MX PLAYER" on the first tap.
                if (tv.getText().toString().equalsIgnoreCase("MX PLAYER")) {
                    tv.setText("VLC PLAYER");
                } else {
                    tv.setText("MX PLAYER");
                }
            }
        });

        //PARENTAL CONTROL PASSWORD CHANGE
        tvsettingspasswordchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangePin();
            }
        });
        // Ticks every 2 minutes (120,000 ms) within a 24-hour window (86,400,000 ms), about 720
        // polls. Each onResume restarts the window, and onFinish does nothing, so polling simply
        // stops when the window runs out.
        timer_msg = new CountDownTimer(24 * 60 * 60 * 1000, 2 * 60 * 1000) {
            @Override
            public void onTick(long l) {
                getMessage();
            }

            @Override
            public void onFinish() {
            }
        };

    }


    void initView() {
        // All three files are private to the app. logindetails holds the session, serverURLdetails
        // the portal address and the credentials used to log in again, and parentalSetupPreference
        // the PIN.
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);
        serverURLdetails = getSharedPreferences("serverURLdetails", Context.MODE_PRIVATE);
        parentalSetupPreference = getSharedPreferences("parentalSetupPreference", MODE_PRIVATE);
        btnsettingslogout = (Button) findViewById(R.id.btnsettingslogout);
        tvsettingsuserfullname = (TextView) findViewById(R.id.tvsettingsuserfullname);
        tvsettingsusermacaddress = (TextView) findViewById(R.id.tvsettingsusermacaddress);
        tvsettingsusersubscriptionexpire = (TextView) findViewById(R.id.tvsettingsusersubscriptionexpire);
        datetime_settings = (TextView) findViewById(R.id.datetime_settings);
        btnsettingsok = (Button) findViewById(R.id.btnsettingsok);
        tvsettingsuserplayerchange = (TextView) findViewById(R.id.tvsettingsuserplayerchange);
        tvsettingspasswordchange = (Button) findViewById(R.id.tvsettingspasswordchange);
        msg_settings = (TextView) findViewById(R.id.msg_settings);
    }

    /**
     * Method for getting server reminder message
     */
    public void getMessage() {
        JSONRequestResponse mResponse = new JSONRequestResponse(SettingsActivity.this);
        Bundle parms = new Bundle();

        MyVolley.init(SettingsActivity.this);
        // Builds the GET URL from the stored portal address and user id: serverURL "<base>" and
        // user_id "42" give "<base>/stalker_portal/api/v2/users/42/message". No progress dialog is
        // shown, so polls run in the background.
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", "") + "/message", GET_MESSAGE, this, parms, false);
    }

    public void GetUserDetails() {
        JSONRequestResponse mResponse = new JSONRequestResponse(SettingsActivity.this);
        Bundle parms = new Bundle();

        MyVolley.init(SettingsActivity.this);
        // Shows a blocking progress dialog that SuccessResponse or ErrorResponse dismisses. The
        // URL is the message poll's without the "/message" suffix.
        ShowProgressDilog(SettingsActivity.this);
        mResponse.getResponse(Request.Method.GET, serverURLdetails.getString("serverURL", "") + "/stalker_portal/api/v2/users/" + logindetails.getString("user_id", ""), GET_USER_DETAILS, this, parms, false);
    }

    /**
     * Method to login to get access token
     */
    void login() {
        JSONRequestResponse mResponse = new JSONRequestResponse(this);
        Bundle parms = new Bundle();
        // Credentials come from the temp_user and temp_pass entries in serverURLdetails rather
        // than logindetails, so they survive the clear done on sign-out.
        parms.putString("username", serverURLdetails.getString("temp_user", ""));
        parms.putString("password", serverURLdetails.getString("temp_pass", ""));
        parms.putString("grant_type", "password");
        parms.putString("mac", serverURLdetails.getString("macaddress", ""));

        MyVolley.init(this);
        ShowProgressDilog(this);
        // The reply carries the LOGIN code, so SuccessResponse stores the new tokens, and a
        // failure here goes straight to the connection error alert.
        mResponse.getResponse(Request.Method.POST, serverURLdetails.getString("serverURL", "") + "/stalker_portal/auth/token", LOGIN, this, parms, false);
    }

    void ShowCustomAlert(Activity activity, String string) {
        LinearLayout mLinearLayout = (LinearLayout) activity.findViewById(R.id.llcustomalert);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(LAYOUT_INFLATER_SERVICE);
        final View alertLayout = inflater.inflate(R.layout.layout_custome_alert_two_buttons, mLinearLayout);
        final PopupWindow popup = new PopupWindow(activity);
        popup.setContentView(alertLayout);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        popup.setBackgroundDrawable(new BitmapDrawable());
        popup.showAtLocation(alertLayout, Gravity.NO_GRAVITY, 0, 0);

        TextView tvcustompopuperrortext = (TextView) alertLayout.findViewById(R.id.tvcustompopuperrortext);
        tvcustompopuperrortext.setText(string);
        Button btncustompopupok = (Button) alertLayout.findViewById(R.id.btncustompopupok);
        btncustompopupok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears every session entry in logindetails, while serverURLdetails and the
                // parental PIN are kept. The new-task and clear-task flags drop the whole back
                // stack, so Back cannot return to a signed-in screen.
                logindetails.edit().clear().commit();
                Intent intent = new Intent(SettingsActivity.this, SplashActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
                popup.dismiss();
            }
        });
        Button btncustompopupno = (Button) alertLayout.findViewById(R.id.btncustompopupno);
        btncustompopupno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });
    }

    void ShowProgressDilog(Context context) {
        pDialog = new ProgressDialog(context);
        pDialog.show();
        // Not cancelable, so the Back key cannot hide it; it stays until DismissProgress runs on a
        // response.
        pDialog.setCancelable(false);
        // A transparent window background leaves only the custom layout set next visible.
        pDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        pDialog.setContentView(R.layout.layout_progress_dilog);
    }

    void DismissProgress(Context context) {
        // Does nothing when no dialog exists or it is already hidden, since message poll replies,
        // which show no dialog, also call it.
        if (pDialog != null)
            if (pDialog.isShowing())
                pDialog.dismiss();
    }


    int height;
    int width;

    public void ChangePin() {

        LinearLayout mLinearLayout = (LinearLayout) findViewById(R.id.main_layout_parental_control);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        final PopupWindow popup;
        final View alertLayout = inflater.inflate(R.layout.popup_parental_control, mLinearLayout);
        final EditText old_password_parental_control = (EditText) alertLayout.findViewById(R.id.old_password_parental_control);
        final EditText new_password_parental_control = (EditText) alertLayout.findViewById(R.id.new_password_parental_control);
        final EditText confirm_password_parental_control = (EditText) alertLayout.findViewById(R.id.confirm_password_parental_control);
        TextView save_parental_control = (TextView) alertLayout.findViewById(R.id.save_parental_control);
        TextView close_parental_control = (TextView) alertLayout.findViewById(R.id.close_parental_control);
        // With no stored PIN, the old-PIN field is hidden and the save handler below takes the
        // set-new-PIN branch, so the first PIN can be created without one.
        if (parentalSetupPreference.getString("pin", "").equalsIgnoreCase("")) {
            old_password_parental_control.setVisibility(View.GONE);

        } else {
            old_password_parental_control.setVisibility(View.VISIBLE);
        }

        popup = new PopupWindow(this);
        popup.setContentView(alertLayout);
        if (width >= 1920) {
            popup.setWidth(700);
            popup.setHeight(500);
        } else {
            popup.setWidth(700);
            popup.setHeight(500);
        }
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                popup.dismiss();
            }
        });
        save_parental_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Existing PIN case: checks in order that old, new and confirm are filled, that
                // old equals the stored PIN, then that new equals confirm, with every comparison
                // ignoring case. Stored "1234", old "1234", new "5678", confirm "5678" saves
                // "5678", while old "1111" shows the wrong-PIN toast.
                if (!parentalSetupPreference.getString("pin", "").equalsIgnoreCase("")) {
                    if (old_password_parental_control.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SettingsActivity.this, "Please Enter Old Pin", Toast.LENGTH_SHORT).show();
                    } else if (new_password_parental_control.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SettingsActivity.this, "Please Enter New Pin", Toast.LENGTH_SHORT).show();
                    } else if (confirm_password_parental_control.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SettingsActivity.this, "Please Enter Confirm Pin", Toast.LENGTH_SHORT).show();
                    } else if (parentalSetupPreference.getString("pin", "").equalsIgnoreCase(old_password_parental_control.getText().toString())) {
                        if (new_password_parental_control.getText().toString().equalsIgnoreCase(confirm_password_parental_control.getText().toString())) {
                            SharedPreferences.Editor editor = parentalSetupPreference.edit();
                            editor.putString("pin", new_password_parental_control.getText().toString());
                            editor.commit();
                            // The popup closes only on a successful save; validation failures
                            // leave it open with the typed values intact.
                            popup.dismiss();
                            Toast.makeText(SettingsActivity.this, "Pin Successfully Changed", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(SettingsActivity.this, "New Pin and Confirm pin Doesn't Match", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(SettingsActivity.this, "You Have Entered Wrong Old Pin", Toast.LENGTH_SHORT).show();

                    }
                } else {
                    // First-PIN case: only new and confirm are checked, and the pair must match
                    // before the PIN is stored.
                    if (new_password_parental_control.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SettingsActivity.this, "Please Enter New Pin", Toast.LENGTH_SHORT).show();
                    } else if (confirm_password_parental_control.getText().toString().equalsIgnoreCase("")) {
                        Toast.makeText(SettingsActivity.this, "Please Enter Confirm Pin", Toast.LENGTH_SHORT).show();
                    } else if (new_password_parental_control.getText().toString().equalsIgnoreCase(confirm_password_parental_control.getText().toString())) {

                        SharedPreferences.Editor editor = parentalSetupPreference.edit();
                        editor.putString("pin", new_password_parental_control.getText().toString());
                        editor.commit();
                        popup.dismiss();
                        Toast.makeText(SettingsActivity.this, "Pin Successfully Added", Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(SettingsActivity.this, "New Pin and Confirm pin Doesn't Match", Toast.LENGTH_SHORT).show();
                    }

                }
            }
        });
        close_parental_control.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popup.dismiss();
            }
        });

        popup.setBackgroundDrawable(new BitmapDrawable());
        // Centred on screen; setFocusable(true) above lets the popup's EditTexts take keyboard
        // input.
        popup.showAtLocation(alertLayout, Gravity.CENTER, 0, 0);

    }

    @Override
    public void ErrorResponse(VolleyError error, int requestCode) {
        // Dismissed before branching, so the re-login below can show its own dialog.
        DismissProgress(this);
        // This matches only when the error's toString() is the bare class name, which Throwable
        // gives when the error has no message. An auth failure on any request but the login,
        // including the background message poll, triggers a fresh login.
        if (requestCode != LOGIN && error.toString().equalsIgnoreCase("com.android.volley.AuthFailureError")) {
            login();
        } else {
            Utils.ShowErrorAlert(this, "Connection Error");
        }
    }

    @Override
    public void SuccessResponse(JSONObject response, int requestCode) {
        // Every reply dismisses the shared progress dialog, including message poll replies.
        DismissProgress(this);
        if (requestCode == GET_USER_DETAILS) {
            System.out.println("USER Details response------" + response.toString());
            try {
                // The subscription end date is read from results.end_date; if results or end_date
                // is missing, the exception is printed and the previous text stays.
                JSONObject obj = response.getJSONObject("results");
                tvsettingsusersubscriptionexpire.setText(obj.getString("end_date"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == GET_MESSAGE) {
            System.out.println("Response for GET message ---- " + response.toString());
            try {
                // A status other than "ok" shows a toast, and a missing status key throws and is
                // only printed. With status "ok" but no results.msg, the message view is hidden
                // instead.
                if (response.getString("status").equalsIgnoreCase("ok")) {
                    try {
                        JSONObject obj = response.getJSONObject("results");
                        msg_settings.setVisibility(View.VISIBLE);
                        msg_settings.setText(obj.getString("msg"));
                    } catch (Exception s) {
                        msg_settings.setVisibility(View.GONE);
                    }

                } else {
                    Toast.makeText(SettingsActivity.this, "Couldn't Retrieve the message", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == LOGIN) {
            DismissProgress(this);
            SharedPreferences.Editor edit;
            try {
                // A token_type key marks a successful token reply; otherwise the body is read as
                // an error, and its error_description is shown in a toast.
                if (response.has("token_type")) {
                    String access_token, refresh_token, temp_user;
                    access_token = response.getString("access_token");
                    refresh_token = response.getString("refresh_token");
                    temp_user = serverURLdetails.getString("temp_user", "");

                    edit = logindetails.edit();
                    edit.putString("access_token", access_token);
                    edit.putString("refresh_token", refresh_token);
                    edit.putString("user_id", response.getString("user_id"));
                    // The MAC address and user name are rewritten in logindetails from
                    // serverURLdetails and the login name, so later reads of logindetails match
                    // the credentials just used.
                    edit.putString("mac_address", serverURLdetails.getString("macaddress", ""));
                    edit.putString("user_name", temp_user);
                    edit.putString("expires_in", response.getString("expires_in"));
                    edit.commit();
                    // Re-runs the user-details fetch with the user_id just saved.
                    GetUserDetails();
                } else {
                    if (response.getString("error").equalsIgnoreCase("invalid_grant")) {
                        Toast.makeText(SettingsActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(SettingsActivity.this, response.getString("error_description"), Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Array and raw replies are ignored on this screen.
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
        // Starting the timer triggers the first poll almost immediately, then one every two
        // minutes.
        timer_msg.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible; onResume restarts it with a fresh 24-hour
        // window.
        timer_msg.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timer_msg.cancel();
    }
}
