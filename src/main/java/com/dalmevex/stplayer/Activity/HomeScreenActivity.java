/*
 * Shows a fullscreen home menu of four image tiles: live TV, VOD, settings and logout. Each tile
 * swaps its drawable and plays an enlarge or shrink animation as focus enters or leaves it. Clicks
 * on the first three open other activities. The logout tile opens a confirmation popup: confirming
 * wipes the "logindetails" preferences and restarts at SplashActivity, while declining only closes
 * the popup. The preferences object is fetched in onCreate and read later by the popup's confirm
 * handler, so the popup works only after onCreate has run.
 */
package com.dalmevex.stplayer.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalmevex.stplayer.R;

public class HomeScreenActivity extends Activity {
    // Views used in the layout
    ImageView ivhomelivetv, ivhomevod, ivhomesettings, ivhomelogout;

    // Login details stored on login
    SharedPreferences logindetails;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // remove title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // setContentView must follow requestWindowFeature, because the platform throws once
        // content has been added before a feature request.
        setContentView(R.layout.home_screen);

        // Get sharedPreference details which is stored on login
        logindetails = getSharedPreferences("logindetails", Context.MODE_PRIVATE);

        // Initialize all views which is used in layout
        ivhomelivetv = (ImageView) findViewById(R.id.ivhomelivetv);
        // Each id must exist in home_screen as an ImageView. A missing id gives null here and a
        // NullPointerException when its listeners are set below.
        ivhomevod = (ImageView) findViewById(R.id.ivhomevod);
        ivhomesettings = (ImageView) findViewById(R.id.ivhomesettings);
        ivhomelogout = (ImageView) findViewById(R.id.ivhomelogout);



        // Call for logout ImageView to perform focus change event
        ivhomelogout.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // A focused tile shows its selected drawable and an unfocused tile shows its plain
                // one, so exactly one tile looks highlighted as the D-pad moves.
                if (hasFocus) {
                    ivhomelogout.setImageResource(R.drawable.logout_selected);
                } else {
                    ivhomelogout.setImageResource(R.drawable.logout);
                }

                // Gaining focus plays enlarge and losing it plays decrease, so each tile grows on
                // entry and shrinks back on exit.
                int id = hasFocus ? R.anim.enlarge : R.anim.decrease;
                Animation mAnimation = null;
                try {
                    mAnimation = AnimationUtils.loadAnimation(HomeScreenActivity.this, id);

                    mAnimation.setBackgroundColor(Color.TRANSPARENT);
                    // Fill-after is set only while focused, so the enlarged size is held after the
                    // animation ends. The decrease animation is not held, and the view settles at
                    // its layout size.
                    mAnimation.setFillAfter(hasFocus);
                    v.startAnimation(mAnimation);
                    mAnimation.start();
                } catch (Exception e) {
                    // A failure here, such as a missing animation resource, is only printed. The
                    // drawable swap above has already happened and stays.
                    e.printStackTrace();
                }
            }
        });


        // Call for livetv ImageView to perform focus change event
        ivhomelivetv.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Same focus handling as the logout tile, using the live TV drawables.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ivhomelivetv.setImageResource(R.drawable.home_tv_active);
                } else {
                    ivhomelivetv.setImageResource(R.drawable.home_tv);
                }

                int id = hasFocus ? R.anim.enlarge : R.anim.decrease;
                Animation mAnimation = null;
                try {
                    mAnimation = AnimationUtils.loadAnimation(HomeScreenActivity.this, id);

                    mAnimation.setBackgroundColor(Color.TRANSPARENT);
                    mAnimation.setFillAfter(hasFocus);
                    v.startAnimation(mAnimation);
                    mAnimation.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Call for livetv ImageView to perform on click event
        ivhomelivetv.setOnClickListener(new View.OnClickListener() {
            // Opens LiveChannelPlayActivity on top; this home screen stays on the back stack, so
            // Back returns here.
            @Override
            public void onClick(View v) {

                // while click on livetv it opens livechannelplay activity
                startActivity(new Intent(HomeScreenActivity.this, LiveChannelPlayActivity.class));
            }
        });


        // Call for vod ImageView to perform on click event
        ivhomevod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // while click on vod it opens VodScreenActivity

                startActivity(new Intent(HomeScreenActivity.this, VodScreenActivity.class));

            }
        });

        // Call for settings ImageView to perform on click event
        ivhomesettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // while click on settings it opens SettingsActivity

                startActivity(new Intent(HomeScreenActivity.this, SettingsActivity.class));

            }
        });

        // Call for vod ImageView to perform focus change event
        ivhomevod.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Same focus handling, using the VOD drawables.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ivhomevod.setImageResource(R.drawable.home_vod_active);
                } else {
                    ivhomevod.setImageResource(R.drawable.home_vod);
                }

                int id = hasFocus ? R.anim.enlarge : R.anim.decrease;
                Animation mAnimation = null;
                try {
                    mAnimation = AnimationUtils.loadAnimation(HomeScreenActivity.this, id);

                    mAnimation.setBackgroundColor(Color.TRANSPARENT);
                    mAnimation.setFillAfter(hasFocus);
                    v.startAnimation(mAnimation);
                    mAnimation.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Call for settings ImageView to perform focus change event
        ivhomesettings.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            // Same focus handling, using the settings drawables.
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                if (hasFocus) {
                    ivhomesettings.setImageResource(R.drawable.home_settings_active);
                } else {
                    ivhomesettings.setImageResource(R.drawable.home_settings);
                }

                int id = hasFocus ? R.anim.enlarge : R.anim.decrease;
                Animation mAnimation = null;
                try {
                    mAnimation = AnimationUtils.loadAnimation(HomeScreenActivity.this, id);

                    mAnimation.setBackgroundColor(Color.TRANSPARENT);
                    mAnimation.setFillAfter(hasFocus);
                    v.startAnimation(mAnimation);
                    mAnimation.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Call for logout ImageView to perform on click event
        ivhomelogout.setOnClickListener(new View.OnClickListener() {
            // Logout does nothing until the user confirms in the popup.
            @Override
            public void onClick(View v) {


                //showing popup for confirmation to quit
                ShowCustomAlert(HomeScreenActivity.this, "Are you sure you want to sign out ?");

            }
        });
    }

    // show custom popup
    void ShowCustomAlert(Activity c, String text) {
        // When c's layout has no llcustomalert, viewGroup is null and inflate returns the new
        // alert view itself. With a non-null root, inflate attaches to that root and returns the
        // root instead.
        LinearLayout viewGroup = (LinearLayout) c.findViewById(R.id.llcustomalert);
        LayoutInflater layoutInflater = (LayoutInflater) c.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = layoutInflater.inflate(R.layout.layout_custome_alert_two_buttons, viewGroup);

        final PopupWindow popup = new PopupWindow(c);
        popup.setContentView(layout);
        // Both dimensions are MATCH_PARENT, so the popup covers the whole window and the tiles
        // behind cannot be clicked.
        popup.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup takes key events, so the D-pad moves between the popup's two buttons
        // instead of the tiles.
        popup.setFocusable(true);
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        // A non-null background lets the back key and outside touches dismiss the popup on older
        // platform releases.
        popup.setBackgroundDrawable(new BitmapDrawable());
        // With NO_GRAVITY and offset 0,0, the popup's top-left corner sits at the window's
        // top-left.
        popup.showAtLocation(layout, Gravity.NO_GRAVITY, 0, 0);

        TextView tvcustompopuperrortext = (TextView) layout.findViewById(R.id.tvcustompopuperrortext);
        tvcustompopuperrortext.setText(text);

        Button btncustompopupok = (Button) layout.findViewById(R.id.btncustompopupok);
        btncustompopupok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the sharedPreference details

                logindetails.edit().clear().commit();

                // Starting the SplashActivity after logout

                Intent i = new Intent(HomeScreenActivity.this, SplashActivity.class);
                // CLEAR_TOP removes any activities above an existing SplashActivity in the task,
                // so the user lands on a fresh start.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                // Finishing the home screen keeps Back from returning to the menu after logout.
                finish();
                // finish only schedules destruction, so the popup window is still attached and can
                // be dismissed here.
                popup.dismiss();

            }
        });
        Button btncustompopupno = (Button) layout.findViewById(R.id.btncustompopupno);
        btncustompopupno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining closes the popup and leaves the stored login untouched.
                popup.dismiss();
            }
        });

    }
}
