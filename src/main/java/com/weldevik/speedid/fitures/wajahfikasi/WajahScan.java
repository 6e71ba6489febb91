/*
 * Runs the camera step of the face scan. onCreate asks ImageSaver14a for permissions. Once they
 * are granted, initWajahfikasi syncs through AWSServices, and on success setConfirm places
 * Camera2BasicFragment in the container, at most once. finishIntent, which can first store the
 * verified status, and the OK of the back-press skip prompt both leave through a new task chosen
 * by backIntent; an unknown target finishes the activity and exits the process. Statuses are kept
 * in SharedPref under "wajahfikasi_sts" as decimal strings.
 */
package com.weldevik.speedid.fitures.wajahfikasi;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.MyID;
import com.weldevik.speedid.R;
import com.weldevik.speedid.aws.AWSServices;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;

public class WajahScan extends AppCompatActivity {
    SharedPref spApp;
    Intent intentNext;
    boolean IS_CONFIRM = false;
    TextView tvInfo;
    /**
     * Left at the int default 0, so choosing skip stores the string "0". None of these status
     * fields are final.
     */
    public static int WAJAHFIKASI_STATUS_IGNORE; // SKIP BUTTON
    public static int WAJAHFIKASI_STATUS_OPEN_NOSKIP_PAGE = 1;
    public static int WAJAHFIKASI_STATUS_OPEN_SKIP_PAGE = 2;
    /**
     * finishIntent(true) writes this as the string "-1".
     */
    public static int WAJAHFIKASI_STATUS_VERIFIED = -1;
    /**
     * Empty when the caller sends no extra. In that case both finishIntent and the skip prompt
     * take their exit branch.
     */
    String backIntent = "";
    boolean isSkipAble = false;
    /**
     * Guards setConfirm so the camera fragment is added at most once, however many times
     * setConfirm is called.
     */
    boolean open = false;
    /**
     * Created in onCreate. The two result callbacks below forward to it only once it is non-null.
     */
    ImageSaver14a imgManager;

    /**
     * On sync failure a popup shows the error and lets the user retry.
     */
    private void initWajahfikasi() {
        // Each failed sync can be retried any number of times, because the popup's OK calls this
        // method again. Cancel leaves the screen without a camera.
        AWSServices.onSync(new AWSServices.OnServices() {
            @Override
            public void onSuccess(String response) {
                setConfirm();
            }

            @Override
            public void onError(String response) {
                CommonPopup.customConfirmPopup(WajahScan.this, getString(R.string.warning), response, "OK", getString(R.string.cancel).toUpperCase(), new CommonPopup.OnEvent() {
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
     * Nothing here starts the camera directly. The path runs requestPermissions, then
     * onPermissionGranted, then initWajahfikasi, then a successful sync, then setConfirm.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wajahfikasi_scan_activity);

        tvInfo = findViewById(R.id.tv_info);

        spApp = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        if (getIntent().hasExtra("backIntent")) backIntent = getIntent().getStringExtra("backIntent");
        if (getIntent().hasExtra("skipable")) isSkipAble = getIntent().getBooleanExtra("skipable", false);

        imgManager = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                // The sync, and through it the camera, starts only from this callback.
                initWajahfikasi();
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(WajahScan.this, e.getMessage(), Toast.LENGTH_SHORT).show();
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

    }

    public void setInfo(String info) {
        tvInfo.setText(info);
    }

    /**
     * With saveStatus true, VERIFIED is stored before routing. "login" returns to Login, not
     * HomeLander, and "id" returns to MyID.
     */
    public void finishIntent(boolean saveStatus) {
        if (saveStatus) {
            // For example, VERIFIED (-1) is written as the string "-1" before any routing happens.
            spApp.setString("wajahfikasi_sts", "" + WAJAHFIKASI_STATUS_VERIFIED);
        }

        // Each target opens in a new, cleared task. An empty or unknown backIntent finishes the
        // activity and ends the process instead.
        if (backIntent.equals("login")) {
            intentNext = new Intent(WajahScan.this, Login.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else if (backIntent.equals("id")) {
            intentNext = new Intent(WajahScan.this, MyID.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else if (backIntent.equals("home")) {
            intentNext = new Intent(WajahScan.this, HomeLander.class);
            intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intentNext);
        } else {
            finish();
            System.exit(0);
        }
    }


    @Override
    public void onBackPressed() {
        // A login that cannot be skipped may only close the app. The return below keeps the skip
        // prompt from also appearing.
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
                    intentNext = new Intent(WajahScan.this, MyID.class);
                    intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentNext);
                } else if (backIntent.equals("home")) {
                    intentNext = new Intent(WajahScan.this, HomeLander.class);
                    intentNext.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intentNext);
                } else if (backIntent.equals("login") && isSkipAble) {
                    spApp.setString("wajahfikasi_sts", "" + WAJAHFIKASI_STATUS_IGNORE);

                    new DataLogin(WajahScan.this, new DataLogin.CallbackLogin() {
                        @Override
                        public void callback() {
                            Intent intent = new Intent(WajahScan.this, HomeLander.class);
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
        // replace swaps whatever R.id.container holds for a new Camera2BasicFragment tagged
        // "scan_facial".
        getSupportFragmentManager().beginTransaction().replace(R.id.container, Camera2BasicFragment.newInstance(false), "scan_facial").commit();
    }


    /**
     * The open flag turns repeated calls into no-ops, so only the first call opens the camera.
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
        // Forwarded so imgManager receives the outcome of the permission request made in onCreate.
        // The null check covers a call that arrives before it exists.
        if (imgManager != null) imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Activity results are forwarded to imgManager in the same way, again guarded against
        // null.
        if (imgManager != null) imgManager.onActivityResult(requestCode, resultCode, data);
    }


}
