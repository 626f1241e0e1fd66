/*
 * Shows a full-screen splash and starts the Mobile Ads SDK. After one second it opens the help
 * screens when no user id is stored, or the home screen otherwise, and then closes itself.
 */
package com.telrorio.fitchit;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.MobileAds;
import com.telrorio.fitchit.Activity.Help;
import com.telrorio.fitchit.Activity.HomeActivity;
import com.telrorio.fitchit.Classs.SharePref;

public class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        ImageView imgLogo=(ImageView)findViewById(R.id.img_splash_logo);

        // Users without a stored id see the help screens first
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SharedPreferences sharedPreferences = SharePref.getSharePref(SplashActivity.this);
                if(sharedPreferences.getString(SharePref.USER_ID,"").isEmpty())
                    startActivity(new Intent(SplashActivity.this,Help.class));
                else
                    startActivity(new Intent(SplashActivity.this,HomeActivity.class));
                // Finishing removes the splash, so going back from the next screen does not return
                // here.
                finish();
            }
        },1000);

    }
}
