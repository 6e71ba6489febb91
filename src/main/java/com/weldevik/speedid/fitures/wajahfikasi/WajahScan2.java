/*
 * Runs the camera step of the face scan with ScanFragment and a reference image overlay. After
 * ImageSaver14a grants permissions, initWajahfikasi syncs through AWSServices. The first success
 * reveals iv_ref and places ScanFragment in the container; a failure offers a retry popup. The
 * screen is kept on while the window is visible. finishIntent and the back-press skip prompt leave
 * through a new task chosen by backIntent and store statuses under "wajahfikasi_sts" as decimal
 * strings; an empty or unknown target finishes the activity and exits the process.
 */
package com.weldevik.speedid.fitures.wajahfikasi;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.MyID;
import com.weldevik.speedid.R;
import com.weldevik.speedid.aws.AWSServices;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;

public class WajahScan2 extends AppCompatActivity {
    SharedPref spApp;
    Intent intentNext;
    TextView tvInfo, animInfo;
    /**
     * Left at the int default 0, so choosing skip stores the string "0". The status fields are not
     * final.
     */
    public static int WAJAHFIKASI_STATUS_IGNORE; // SKIP BUTTON
    public static int WAJAHFIKASI_STATUS_OPEN_NOSKIP_PAGE = 1;
    public static int WAJAHFIKASI_STATUS_OPEN_SKIP_PAGE = 2;
    /**
     * finishIntent(true) writes this as the string "-1".
     */
    public static int WAJAHFIKASI_STATUS_VERIFIED = -1;
    /**
     * Empty when no extra is sent. That sends both finishIntent and the skip prompt to their exit
     * branch.
     */
    String backIntent = "";
    boolean isSkipAble = false;
    /**
     * Makes setConfirm open the camera and reference image at most once.
     */
    boolean open = false;
    ImageSaver14a imgManager;
    LanguageManager languageManager;

    private void initWajahfikasi() {
        // A failed sync shows its response text in a popup. OK calls this method again, so retries
        // are unlimited; Cancel leaves the screen with no camera.
        AWSServices.onSync(new AWSServices.OnServices() {
            @Override
            public void onSuccess(String response) {
                setConfirm();
            }

            @Override
            public void onError(String response) {
                CommonPopup.customConfirmPopup(WajahScan2.this, getString(R.string.warning), response, "OK", getString(R.string.cancel).toUpperCase(), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        initWajahfikasi();
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        });
    }

    /**
     * The camera is not opened here. The path runs requestPermissions, then onPermissionGranted,
     * then initWajahfikasi, then a successful sync, then setConfirm.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wajahfikasi_scan_activity);

        languageManager = new LanguageManager(this);

        tvInfo = findViewById(R.id.tv_info);
        animInfo = findViewById(R.id.anim_info);
        spApp = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        if (getIntent().hasExtra("backIntent")) backIntent = getIntent().getStringExtra("backIntent");
        if (getIntent().hasExtra("skipable")) isSkipAble = getIntent().getBooleanExtra("skipable", true);

        imgManager = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                // The sync, and so the camera, starts only once permission has been granted.
                initWajahfikasi();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(WajahScan2.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onImagePicked(Uri imageUri) {

            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri imageUri) {

            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri imageUri) {

            }
        });

        imgManager.requestPermissions();

        // Keeps the display from sleeping while this window is shown, so the screen stays on
        // during a long scan.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

    }

    public void finishIntent(boolean saveStatus) {
        if (saveStatus) {
            // For example, VERIFIED (-1) is stored as "-1" before routing.
            spApp.setString("wajahfikasi_sts", "" + WAJAHFIKASI_STATUS_VERIFIED);
        }

        // Each known target opens in a new, cleared task, so Back cannot return here. Any other
        // value finishes the activity and ends the process.
        if (backIntent.equals("id")) {
            intentNext = new Intent(WajahScan2.this, MyID.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else if (backIntent.equals("login")) {
            intentNext = new Intent(WajahScan2.this, Login.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else if (backIntent.equals("home")) {
            intentNext = new Intent(WajahScan2.this, HomeLander.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else {
            finish();
            System.exit(0);
        }
    }


    @Override
    public void onBackPressed() {
        // A non-skippable login may only close the app. The return keeps the skip prompt from
        // appearing as well.
        if (backIntent.equals("login") && !isSkipAble) {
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

            return;
        }

        CommonPopup.customConfirmPopup(this, getString(R.string.warning), getString(R.string.sure_skip), "OK", getString(R.string.cancel).toUpperCase(), new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                if (backIntent.equals("id")) {
                    intentNext = new Intent(WajahScan2.this, MyID.class);
                    intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentNext);
                } else if (backIntent.equals("home")) {
                    intentNext = new Intent(WajahScan2.this, HomeLander.class);
                    intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentNext);
                } else if (backIntent.equals("login") && isSkipAble) {
                    spApp.setString("wajahfikasi_sts", "" + WAJAHFIKASI_STATUS_IGNORE);
                    new DataLogin(WajahScan2.this, new DataLogin.CallbackLogin() {
                        @Override
                        public void callback() {
                            Intent intent = new Intent(WajahScan2.this, HomeLander.class);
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


    public void openCameraStatus() {
        // The reference image is made visible in the same call that swaps ScanFragment into
        // R.id.container under the tag "scan_facial".
        addRefImage(WajahScan2.this, true);
        getSupportFragmentManager().beginTransaction().replace(R.id.container, ScanFragment.newInstance(false), "scan_facial").commit();
    }

    /**
     * Being static, it can be called with just a Context. That context must be a WajahScan2 whose
     * layout has iv_ref: the cast otherwise throws ClassCastException, and a missing view makes
     * setVisibility throw NullPointerException.
     */
    public static void addRefImage(Context context, boolean add){
        ImageView refImage = ((WajahScan2) context).findViewById(R.id.iv_ref);
        refImage.setVisibility(add ? View.VISIBLE : View.GONE);
    }


    /**
     * The open flag turns later calls into no-ops, so the overlay and fragment are set up once.
     */
    public void setConfirm() {
        if (!open) {
            open = true;
            openCameraStatus();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so imgManager sees the outcome of the permission request made in onCreate. The
        // null check covers calls that arrive before it exists.
        if (imgManager != null) imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (imgManager != null) imgManager.onActivityResult(requestCode, resultCode, data);
    }
}
