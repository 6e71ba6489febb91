/*
 * Shows the launch screen: it clears two preference stores, requests a Firebase messaging token in
 * the background, forces light mode and hides the system bars. It then chains two fade-in
 * animations before opening Login. The app name fades in over 400 ms, its end starts the tagline's
 * 1200 ms fade, and that animation's end starts Login and finishes this activity, so Login appears
 * about 1.6 s after launch. The token request runs independently of the animations and stores its
 * result only if it succeeds.
 */
package com.weldevik.speedid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.SharedPref;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.FirebaseMessaging;

public class SplashScreen extends AppCompatActivity {

    LinearLayout llAppName;
    TextView tvTagLine;
    SharedPref spApp;
    SharedPref sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        llAppName = findViewById(R.id.container_app_name);
        tvTagLine = findViewById(R.id.tv_tag_line);
        sp = new SharedPref(this);
        SharedPref spCovid19 = new SharedPref(this, SharedPref.SHAREDPREF_COVID19);
        // The COVID-19 and apps stores are wiped on every launch, so nothing in them survives from
        // a previous run.
        spCovid19.deleteSharedPref();
        spApp = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        spApp.deleteSharedPref();
        // Called after the apps store is cleared, since the token is written into that same store
        // when the request completes.
        getFirebaseToken(this);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        View decorView = getWindow().getDecorView();
        // Immersive sticky full screen: the status and navigation bars hide, reappear briefly on a
        // swipe, then hide again, while the stable layout keeps content from shifting.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        animate();
    }
    public static void getFirebaseToken(Context context) {
        // The default Firebase app is initialized before FirebaseMessaging.getInstance is used.
        FirebaseApp.initializeApp(context);
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // A failed request stores nothing, so TOKEN_FIREBASE keeps whatever the apps store
                // holds until a later call succeeds.
                if (!task.isSuccessful()) {
                    return;
                }
                // Get new FCM registration token
                SharedPref sp = new SharedPref(context,SharedPref.SHAREDPREF_APPS);
                 sp.setString(SharedPref.TOKEN_FIREBASE, task.getResult());
            }
        });
    }
    public void animate(){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(1200);
        Animation.AnimationListener animationListener = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Intent intent = new Intent(SplashScreen.this.getApplicationContext(), Login.class);
                startActivity(intent);
                // Zero resources disable the transition animation between this screen and Login.
                overridePendingTransition(0, 0);
                // Finishing removes the splash from the back stack, so pressing back from Login
                // doesn't return here.
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        alphaAnimation.setAnimationListener(animationListener);

        AlphaAnimation alphaAnimation2 = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation2.setDuration(400);
        Animation.AnimationListener animationListener2 = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Alpha is set to 1 so the view's own transparency doesn't dim the text, leaving
                // the animation alone to take it from invisible to fully shown.
                tvTagLine.setAlpha(1);
                tvTagLine.startAnimation(alphaAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        };
        alphaAnimation2.setAnimationListener(animationListener2);
        llAppName.startAnimation(alphaAnimation2);

    }
}
