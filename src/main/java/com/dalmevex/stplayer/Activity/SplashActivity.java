/*
 * Picks the first screen from the stored login and then closes the splash.
 */
package com.dalmevex.stplayer.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Launcher: opens LoginActivity when no login is stored, else HomeScreenNew.
 */
public class SplashActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing access_token reads as "", so an absent key and a stored empty token both lead
        // to login.
        if (getSharedPreferences("logindetails", MODE_PRIVATE).getString("access_token", "").equalsIgnoreCase("")) {
            startActivity(new Intent(SplashActivity.this, LoginActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, HomeScreenNew.class));
        }
        // Runs after either branch, so Back from the next screen cannot return here.
        finish();
    }
}
