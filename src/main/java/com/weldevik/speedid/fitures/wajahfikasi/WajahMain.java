/*
 * Shows the consent screen that comes before the face scan and decides where the user goes if they
 * leave it. The extras backIntent and skipable are read once in onCreate and drive every later
 * choice: the back and toolbar-up prompts, the skip button, and the routing after a failed
 * AWSServices.init. The agree panel starts grey and ignores taps until AWSServices.init reports
 * success, or an "already been configured" error, and sets ASW_INIT. A tap then forwards the same
 * two extras to WajahScan3 in a fresh task. Skipping a skippable login stores the ignore status,
 * runs checkLoginData and lands on HomeLander.
 */
package com.weldevik.speedid.fitures.wajahfikasi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.MyID;
import com.weldevik.speedid.R;
import com.weldevik.speedid.aws.AWSServices;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;

public class WajahMain extends AppCompatActivity {
    LinearLayout layAgree;
    /**
     * Set only from the AWSServices.init callbacks, and never set back to false. Until it is true,
     * taps on layAgree do nothing.
     */
    boolean ASW_INIT = false;
    /**
     * Return target chosen by the caller. Only "id", "home" and "login" are matched. The empty
     * default, used when no extra is sent, falls to the branches that finish the activity and end
     * the process.
     */
    String backIntent = "";
    /**
     * Stays false unless the caller passes skipable. With backIntent "login" it chooses between
     * the close-app prompt and the skip route, and it decides whether the skip button is shown.
     */
    boolean skipAble = false;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the locale that LanguageManager builds for "id" before any
        // resource lookup, so every getString in this activity resolves with that locale.
        super.attachBaseContext(LanguageManager.updateLocale(base, "id"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wajahfikasi_layout_main);

        // Both extras are read before initLayout because the skip button's visibility and every
        // routing branch test them.
        if (getIntent().hasExtra("backIntent")) backIntent = getIntent().getStringExtra("backIntent");
        if (getIntent().hasExtra("skipable")) skipAble = getIntent().getBooleanExtra("skipable", true);

        initLayout();
    }


    @Override
    public void onBackPressed() {

        // A login that may not be skipped is only offered closing the app. OK finishes the
        // activity and ends the process with System.exit(0); Cancel leaves the user on this
        // screen.
        if (backIntent.equals("login") && !skipAble) {
            Log.e("face err", "!skipable");
            CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.are_you_sure_close_app), "OK", getString(R.string.cancel).toUpperCase(), new CommonPopup.OnEvent() {
                @Override
                public void onOk() {
                    finish();
                    System.exit(0);
                }

                @Override
                public void onCancel() {

                }

                @Override
                public void onOther() {

                }
            });

            // Returning here keeps the skip prompt below from also appearing for a non-skippable
            // login.
            return;
        }


        // Every other case asks whether to skip. Its OK branches match the routing used after an
        // AWSServices.init error in initLayout.
        CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.sure_skip), "OK", getString(R.string.cancel).toUpperCase(), new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                if (backIntent.equals("id")) {
                    Intent intent = new Intent(WajahMain.this, MyID.class);
                    // NEW_TASK together with CLEAR_TASK makes the target the only activity in a
                    // new task, so Back cannot return to this screen.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (backIntent.equals("home")) {
                    Intent intent = new Intent(WajahMain.this, HomeLander.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (backIntent.equals("login") && skipAble) {
                    new SharedPref(WajahMain.this, SharedPref.SHAREDPREF_APPS).setString("wajahfikasi_sts", "" + WajahScan3.WAJAHFIKASI_STATUS_IGNORE);

                    new DataLogin(WajahMain.this, new DataLogin.CallbackLogin() {
                        @Override
                        public void callback() {
                            Intent intent = new Intent(WajahMain.this, HomeLander.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).checkLoginData();

                } else {
                    // An empty or unrecognised backIntent finishes the activity and terminates the
                    // process.
                    finish();
                    System.exit(0);
                }

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });
    }

    private void initLayout() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The up arrow calls onBackPressed, so it shows the same prompts and routing as the system
        // Back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        layAgree = findViewById(R.id.lay_agree);
        // Grey marks the panel as not yet usable. It turns color_green_open once AWSServices.init
        // reports ready.
        layAgree.setBackgroundColor(getResources().getColor(R.color.lightGrey));
        layAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ASW_INIT) {
                    Intent intent = new Intent(WajahMain.this, WajahScan3.class);
                    // Extras are forwarded only when they are set. An empty backIntent and a false
                    // skipAble are left out, so WajahScan3 sees both as absent.
                    if (!backIntent.equals("")) intent.putExtra("backIntent", backIntent);
                    if (skipAble) intent.putExtra("skipable", skipAble);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                }
            }
        });

        // The skip button stays hidden except for a skippable login. Its handler does the same as
        // choosing OK in the skip prompt for that case: store the ignore status, check login data,
        // open HomeLander.
        if (backIntent.equals("login") && skipAble) {
            // BTN SKIP
            LinearLayout skip = findViewById(R.id.lay_skip);
            skip.setVisibility(View.VISIBLE);
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    new SharedPref(WajahMain.this, SharedPref.SHAREDPREF_APPS).setString("wajahfikasi_sts", "" + WajahScan3.WAJAHFIKASI_STATUS_IGNORE);

                    new DataLogin(WajahMain.this, new DataLogin.CallbackLogin() {
                        @Override
                        public void callback() {
                            Intent intent = new Intent(WajahMain.this, HomeLander.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                    }).checkLoginData();
                }
            });
        }


        // Agree button is enabled once the face recognition service is ready
        AWSServices.init(this, new AWSServices.OnServices() {
            @Override
            public void onSuccess(String response) {
                // The flag is set at once, so taps on the panel are already accepted during the
                // delay, before the panel turns green and pb_agree hides.
                ASW_INIT = true;

                // DelayHandler runs nextEvent after the given delay of 500. Only the visual change
                // is deferred.
                new DelayHandler(500, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        findViewById(R.id.pb_agree).setVisibility(View.GONE);
                        layAgree.setBackgroundColor(getResources().getColor(R.color.color_green_open));
                    }
                });
            }

            @Override
            public void onError(String msg) {
                Log.w("AWSServices err", msg);

                // An error whose message contains "already been configured" is treated as ready.
                // The panel turns green immediately, with no delay.
                if (msg.contains("already been configured")) {
                    ASW_INIT = true;
                    Log.w("err", "already been configured");

                    findViewById(R.id.pb_agree).setVisibility(View.GONE);
                    layAgree.setBackgroundColor(getResources().getColor(R.color.color_green_open));
                } else {
                    // Any other error shows a popup whose OK shows the con_failed toast and then
                    // routes by backIntent.
                    CommonPopup.customConfirmPopup(WajahMain.this, "Warning", "Face recognition error!", -1, "OK", null, null, new CommonPopup.OnEvent() {
                        @Override
                        public void onOk() {
                            Toast.makeText(getApplicationContext(), getString(R.string.con_failed), Toast.LENGTH_SHORT).show();

                            if (backIntent.equals("id")) {
                                Intent intent = new Intent(WajahMain.this, MyID.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (backIntent.equals("home")) {
                                Intent intent = new Intent(WajahMain.this, HomeLander.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            } else if (backIntent.equals("login") && skipAble) {
                                new SharedPref(WajahMain.this, SharedPref.SHAREDPREF_APPS).setString("wajahfikasi_sts", "" + WajahScan3.WAJAHFIKASI_STATUS_IGNORE);

                                new DataLogin(WajahMain.this, new DataLogin.CallbackLogin() {
                                    @Override
                                    public void callback() {
                                        Intent intent = new Intent(WajahMain.this, HomeLander.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    }
                                }).checkLoginData();
                            } else {
                                finish();
                                System.exit(0);
                            }

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOther() {

                        }
                    });
                }
            }
        });
    }

}
