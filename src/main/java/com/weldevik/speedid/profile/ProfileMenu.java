/*
 * Shows the user's profile menu. Name, email and phone are first filled from stored preferences. A
 * mini profile is then fetched from the backend, its fields are cached in SharedPref, and the
 * screen is repainted with the photo, the last-update status and the wajahfikasi entry. Child
 * screens started with request code 1 can report "changeData", which triggers a reload. Tapping
 * the photo runs ImageSaver14a's permission, pick or capture, and crop steps, then uploads the
 * result. Logout deletes the push token on the server before clearing local sessions, and the back
 * button reports isChangeData or isLogOut to the caller.
 */
package com.weldevik.speedid.profile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.wajahfikasi.WajahMain;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view fields are bound in initLayout, so initLayout must run before loadData, whose response
 * handler tints and animates them.
 */
public class ProfileMenu extends AppCompatActivity {

    TextView tvName, tvEmail, tvPhone, tvLastUpdate;
    CircleImageView imgProfile, dotLastUpdate;
    LinearLayout layLastUpdate;

    /**
     * These start empty and are refilled from SharedPref in initLayout, then from the server in
     * loadData; setData always paints whatever they hold at that moment.
     */
    String photoUrl = "", name = "", email = "", phone = "", lastUpdate = "";
    String userID;

    /**
     * isChangeData is set after a successful photo upload or a child's "changeData" result.
     * isLangIndo is true when the saved language code is "in" and picks the server's "message" key
     * over "messageEng".
     */
    boolean isChangeData = false, isLogOut = false, isLangIndo;
    ProgressBar pb;

    /**
     * sp holds the default preference file with user data and the push token; spApp is the
     * SHAREDPREF_APPS file holding the two wajahfikasi flags.
     */
    SharedPref sp;
    SharedPref spApp;

    private Animation myFadeInAnimation;
    /**
     * Stays null until the photo is first tapped; the permission and activity result callbacks
     * check for null before forwarding to it.
     */
    ImageSaver14a imgManager;
    LanguageManager langMan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profilemenu_activity);

        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");

        myFadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.blink);

        sp = new SharedPref(this);
        spApp = new SharedPref(this, SharedPref.SHAREDPREF_APPS);

        userID = sp.getString(SharedPref.TAG_USERID);

        initLayout();

        // Both callbacks call setData, so a failed fetch still shows the cached name, email and
        // phone loaded in initLayout.
        loadData(new OnData() {
            @Override
            public void onData(String data) {
                setData();
            }

            @Override
            public void onError(String error) {
                setData();
                Toast.makeText(ProfileMenu.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Matching ignores case, so "RED" and "red" both give red; any value other than red or yellow,
     * including an empty string, falls through to green. With isBorder the ring of the circle
     * image is coloured, otherwise the whole image is tinted with a colour filter.
     */
    public static void setColorLastUpdate(Context c, CircleImageView img, String status, boolean isBorder) {
        switch (status.toLowerCase()){
            case "red":
                if (isBorder) img.setBorderColor(c.getResources().getColor(R.color.red));
                else img.setColorFilter(c.getResources().getColor(R.color.red));
                break;
            case "yellow":
                if (isBorder) img.setBorderColor(c.getResources().getColor(R.color.duskYellow));
                else img.setColorFilter(c.getResources().getColor(R.color.duskYellow));
                break;
            default:
                if (isBorder) img.setBorderColor(c.getResources().getColor(R.color.green));
                else img.setColorFilter(c.getResources().getColor(R.color.green));
                break;
        }
    }

    /**
     * Gets the mini profile for userID. On success it updates both SharedPref and the fields read
     * by setData, then calls listener.onData with the raw response. A missing "data" array, a
     * missing first element or a JSON error calls onError(null); a network error passes the Volley
     * message instead.
     */
    private void loadData(OnData listener){
        String url = "https://id2.app-backend.example/Get_Data_Mini_Profile/" + userID;

        // The loader is dismissed in both the response and the error callback, so every path
        // closes it.
        LoaderView lv = new LoaderView(this);

        StringRequestMethod strRequest = new StringRequestMethod(this, url, "GET");
        strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject rootObject = new JSONObject(response);
                    // getBoolean throws when "success" is absent or not a boolean, which lands in
                    // the JSONException branch below.
                    boolean success = rootObject.getBoolean("success");
                    if (success) {
                        JSONArray items = rootObject.optJSONArray("data");
                        if (items == null) {
                            if (listener != null) listener.onError(null);
                        } else {
                            // Only the first element of the "data" array is used; any further
                            // elements are ignored.
                            JSONObject obj = items.optJSONObject(0);
                            if (obj == null) {
                                if (listener != null) listener.onError(null);
                            } else {

                                // Marks that the server answered, so setData shows the wajahfikasi
                                // button; the flag stays in spApp, so later visits show it even
                                // when a fetch fails.
                                spApp.setString("wajahfikasi_profile_menu", "1");

                                String tempVerify = obj.getString("status_face_recognition");
                                // A server value of "1" is stored as "-1", the value setData
                                // treats as verified; every other value is stored unchanged and
                                // shows the button without the verified mark.
                                tempVerify = tempVerify.equals("1") ? "-1" : tempVerify;
                                spApp.setString("wajahfikasi_sts", tempVerify);

                                //PUT DATA TO SHAREDPREF
                                sp.setString(SharedPref.TAG_ADDRESS, obj.getString("alamat"));
                                // Each getString throws if its key is missing, so one absent field
                                // aborts the rest of the update and reports onError.
                                sp.setString(SharedPref.TAG_LATITUDE, obj.getString("alamat_lat"));
                                sp.setString(SharedPref.TAG_LONGITUDE, obj.getString("alamat_long"));
                                name = obj.getString("nama");
                                sp.setString(SharedPref.TAG_USERNAME, name);
                                photoUrl = obj.getString("foto");
                                sp.setString(SharedPref.TAG_PHOTO, photoUrl);
                                phone = obj.getString("hp");
                                sp.setString(SharedPref.TAG_TELEPON, phone);
                                email = obj.getString("email");
                                sp.setString(SharedPref.TAG_EMAIL, email);

                                // Reformats the timestamp from "dd-MM-yyyy HH:mm:ss" to
                                // "dd-MM-yyyy (HH:mm)", keeping the date and dropping the seconds.
                                String oldLastUpdate = StaticTime.formatDateFromString("dd-MM-yyyy HH:mm:ss", "dd-MM-yyyy (HH:mm)", obj.getString("last_update"));
                                // A formatted value beginning with "00", for example from a day
                                // field of 00, is replaced by a fixed fallback text.
                                lastUpdate = oldLastUpdate.startsWith("00") ? "12-12-2021 (00:00)" : oldLastUpdate;

                                //SET COLOR LAST UPDATE
                                if (obj.getString("status_last_update").equals("red")) layLastUpdate.startAnimation(myFadeInAnimation);
                                // The same status is applied twice: as a border colour on the
                                // profile photo and as a tint on the small dot. The blink
                                // animation above starts only for an exact lowercase "red", while
                                // the colouring ignores case.
                                setColorLastUpdate(ProfileMenu.this, imgProfile, obj.getString("status_last_update"), true);
                                setColorLastUpdate(ProfileMenu.this, dotLastUpdate, obj.getString("status_last_update"), false);

                                if (listener != null) listener.onData(response);
                            }
                        }
                    } else {
                        // Picks the message language to match the app's language setting.
                        String mess = isLangIndo ? "message" : "messageEng";
                        Toast.makeText(ProfileMenu.this, rootObject.getString(mess), Toast.LENGTH_SHORT).show();
                        listener.onError(null);
                    }
                } catch (JSONException e) {
                    // Uses the application context for the toast, then still notifies the listener
                    // so the screen gets painted with cached data.
                    Toast.makeText(getApplicationContext(), getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                    if (listener != null) listener.onError(null);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileMenu.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                // Only this path passes a non-null error text to the listener.
                if (listener != null) listener.onError(error.getMessage());
            }
        });
        strRequest.call();

    }

    /**
     * Skips loading for an empty string and for the literal text "null", hiding the progress bar
     * at once in that case.
     */
    private void setImage(String img){
        if (!img.equals("") && !img.equals("null")) {
            // Both the network cache and the memory cache are bypassed, so each call downloads the
            // image again. The placeholder is shown while it loads and the default profile
            // drawable is used if it fails.
            Picasso.get()
                    .load(img)
                    .placeholder(R.drawable.profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .error(R.drawable.profile)
                    .into(imgProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            // Either callback hides the progress bar that setData showed before
                            // the load began.
                            pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(ProfileMenu.this, getString(R.string.no_image_found), Toast.LENGTH_SHORT).show();
                            pb.setVisibility(View.GONE);
                        }
                    });
        } else pb.setVisibility(View.GONE);
    }

    private void setData(){
        // Shown before setImage, which hides it on success, on error or at once when there is no
        // URL.
        pb.setVisibility(View.VISIBLE);
        setImage(photoUrl);

        tvName.setText(name);
        tvEmail.setText(email);
        tvPhone.setText(phone);
        String lastUpdateText = getString(R.string.last_update) + " " + lastUpdate;
        tvLastUpdate.setText(lastUpdateText);

        // The button appears only after a successful fetch has stored "1"; the verified mark needs
        // the stored status "-1", which comes from a server value of "1".
        setMenuWajahfikasi(spApp.getString("wajahfikasi_profile_menu").equals("1"),
                spApp.getString("wajahfikasi_sts").equals("-1"));
    }

    /**
     * When hidden, the click listener is not attached; when visible, the verified icon follows
     * isVerified.
     */
    private void setMenuWajahfikasi(boolean isVisible, boolean isVerified){
        RelativeLayout layWj = (RelativeLayout) findViewById(R.id.btn_wajahfikasi);
        layWj.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        if (isVisible){
            TextView tvWajahfikasi = (TextView) findViewById(R.id.tv_wajahfikasi);
            tvWajahfikasi.setText(getString(R.string.wajakfikasi));

            ImageView ivVerified = (ImageView) findViewById(R.id.iv_verified);
            ivVerified.setVisibility(isVerified ? View.VISIBLE : View.GONE);

            layWj.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the face screen with "backIntent" set to "home" and "skipable" set to
                    // true.
                    Intent i = new Intent(ProfileMenu.this, WajahMain.class);
                    i.putExtra("backIntent", "home");
                    i.putExtra("skipable", true);
                    startActivity(i);
                }
            });
        }
    }

    /**
     * Returns RESULT_OK with "changeData" or "logout" set to true, or RESULT_CANCELED. When both
     * flags are set, isChangeData wins and the logout flag is not reported.
     */
    @Override
    public void onBackPressed() {

        if (isChangeData){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("changeData",true);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }else if (isLogOut){
            Intent returnIntent = new Intent();
            returnIntent.putExtra("logout",true);
            setResult(Activity.RESULT_OK,returnIntent);
            finish();
        }else {
            Intent returnIntent = new Intent();
            setResult(Activity.RESULT_CANCELED,returnIntent);
            finish();
        }
    }


    private void initLayout(){
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow goes through onBackPressed, so it returns the same result as the
        // hardware back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        pb = (ProgressBar) findViewById(R.id.loader_img);
        tvLastUpdate = (TextView) findViewById(R.id.tv_lastupdate);
        dotLastUpdate = (CircleImageView) findViewById(R.id.iv_last_update);

        imgProfile = (CircleImageView) findViewById(R.id.iv_account);
        imgProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        layLastUpdate = (LinearLayout) findViewById(R.id.lay_last);

        tvName = (TextView) findViewById(R.id.tv_name);
        // Prefills from cached preferences so the screen shows data before the network response
        // arrives.
        name = sp.getString(SharedPref.TAG_USERNAME);
        tvName.setText(name);
        tvEmail = (TextView) findViewById(R.id.tv_email);
        email = sp.getString(SharedPref.TAG_EMAIL);
        tvEmail.setText(email);
        tvPhone = (TextView) findViewById(R.id.tv_phone);
        phone = sp.getString(SharedPref.TAG_TELEPON);
        tvPhone.setText(phone);

        // Profile, family, citizen and delete-account screens use request code 1, the only code
        // whose result onActivityResult inspects for "changeData"; the others use 0, and their
        // results only reach imgManager.
        LinearLayout btnProfile = (LinearLayout) findViewById(R.id.btn_profile);
        btnProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileUser1.class);
                startActivityForResult(i, 1);
            }
        });
        LinearLayout btnFamily = (LinearLayout) findViewById(R.id.btn_family);
        btnFamily.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileFamily.class);
                startActivityForResult(i, 1);
            }
        });
        LinearLayout btnSosmed = (LinearLayout) findViewById(R.id.btn_sosmed);
        btnSosmed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileSosmed.class);
                startActivityForResult(i, 0);
            }
        });
        LinearLayout btnBusiness = (LinearLayout) findViewById(R.id.btn_business_info);
        btnBusiness.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileBusiness.class);
                startActivityForResult(i, 0);
            }
        });
        LinearLayout btnCitizen = (LinearLayout) findViewById(R.id.btn_citizen);
        btnCitizen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileCitizen.class);
                startActivityForResult(i, 1);
            }
        });
        LinearLayout btnSetting = (LinearLayout) findViewById(R.id.btn_setting);
        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileSetting.class);
                startActivityForResult(i, 0);
            }
        });
        LinearLayout btnDelete = (LinearLayout) findViewById(R.id.btn_delete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, ProfileDeleteAccount.class);
                startActivityForResult(i, 1);
            }
        });
        LinearLayout btnHelp = (LinearLayout) findViewById(R.id.btn_helpcenter);
        btnHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Help, about and terms all open WebViewCustom with a "url" and a localized
                // "title" extra.
                Intent i = new Intent(ProfileMenu.this, WebViewCustom.class);
                i.putExtra("url", "https://app-backend.example/app_help");
                i.putExtra("title", getString(R.string.help_center));
                startActivityForResult(i, 0);
            }
        });
        LinearLayout btnAbout = (LinearLayout) findViewById(R.id.btn_about);
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, WebViewCustom.class);
                i.putExtra("url", "https://app-backend.example/app_about");
                i.putExtra("title", getString(R.string.about));
                startActivityForResult(i, 0);
            }
        });
        LinearLayout btnTerm = (LinearLayout) findViewById(R.id.btn_term);
        btnTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(ProfileMenu.this, WebViewCustom.class);
                i.putExtra("url", "https://app-backend.example/app_term");
                i.putExtra("title", getString(R.string.term_of_services));
                startActivityForResult(i, 0);
            }
        });

        LinearLayout btnRate = (LinearLayout) findViewById(R.id.btn_rate_us);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateUs();
            }
        });

        // The displayed version comes from this literal, not from the package metadata.
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        tvVersion.setText(getString(R.string.version) + " 1.3.6");

        LinearLayout btnLogout = (LinearLayout) findViewById(R.id.lay_logout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogLogOut();
            }
        });

    }

    /**
     * Tries the market: URI first; if startActivity throws because nothing handles it, the same
     * package id is opened as a web address instead.
     */
    private void rateUs() {
        try {
            Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            startActivity(marketIntent);
        } catch (Exception e){//if google play app not installed
            Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
            startActivity(webIntent);
        }
    }


    /**
     * A new ImageSaver14a is made on each tap. The steps are: request permissions, choose a
     * source, crop the captured or picked image to 100 by 100, then upload. Each step is started
     * from the previous callback.
     */
    private void addPhoto() {
        imgManager = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                imgManager.selectImageSource();
            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri uri) {
                imgManager.cropImage(uri, 100, 100);
            }

            @Override
            public void onImagePicked(Uri uri) {
                imgManager.cropImage(uri, 100, 100);
            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri uri) {
                uploadPhoto(bitmap);
            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(ProfileMenu.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        // Permission results arrive in onRequestPermissionsResult, which forwards them to
        // imgManager and lets onPermissionGranted continue the flow.
        imgManager.requestPermissions();
    }

    /**
     * Confirming runs the server-side token delete first; local sign-out happens only after the
     * server responds.
     */
    private void dialogLogOut(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("SpeedID");
        builder.setMessage(R.string.logout_q)
                .setIcon(R.mipmap.ic_launcher)
                .setCancelable(true)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        //remove this device's push token on the server before logging out
                        final LoaderView lv = new LoaderView(ProfileMenu.this);
                        // deleteToken calls onData for any HTTP response, whatever its body. On a
                        // network error only the loader is dismissed, and the user stays signed
                        // in.
                        deleteToken(ProfileMenu.this, new OnData() {
                            @Override
                            public void onData(String data) {
                                lv.dismiss();
                                // Signs out, clears local data and finishes the activity, in that
                                // order; the toast uses the application context because the
                                // activity is finishing.
                                DataLogin.firebaseSignOut(getApplicationContext());
                                logOutNew();
                                Toast.makeText(getApplicationContext(), R.string.Logout_success, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onError(String error) {
                                lv.dismiss();
                            }
                        });

                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });

        builder.create();
        builder.show();
    }

    /**
     * Static, so other screens can call it with any Context. It reads the token from the default
     * preference file, appends it to the path of a GET request and calls the listener with null in
     * both outcomes. The listener is used without a null check, so callers must pass one.
     */
    public static void deleteToken(Context c, OnData listener){
        SharedPref sp = new SharedPref(c);
        String token = sp.getString("fire_token");
        String url = "https://id2.app-backend.example/delete_token/" + token;
        final Context context = c;
        StringRequestMethod strRequest = new StringRequestMethod(c, url, "GET");
        strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                listener.onData(null);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                listener.onError(null);
            }
        });
        strRequest.call();
    }

    /**
     * Clears the default preference file and several named ones, plus the resto and sales
     * sessions. It then finishes with RESULT_OK and a "logout" extra holding the string "true";
     * onBackPressed instead puts the boolean true under the same key.
     */
    private void logOutNew(){
        sp.deleteSharedPref();
        SharedPref sp1 = new SharedPref(this, SharedPref.SHAREDPREF_BANNER);
        sp1.deleteSharedPref();
        SharedPref sp3 = new SharedPref(this, SharedPref.SHAREPREF_SPEEDQ);
        sp3.deleteSharedPref();
        SessionResto sessRestoMyOrder = new SessionResto(this);
        sessRestoMyOrder.deleteSession();
        SessionSpeedSales sessSpeedSales = new SessionSpeedSales(this);
        sessSpeedSales.deleteSession();
        SharedPref sp4 = new SharedPref(this, SharedPref.SHAREDPREF_CRM);
        sp4.deleteSharedPref();
        SharedPref sp5 = new SharedPref(this, SharedPref.SHAREPREF_SPEEDNEWS);
        sp5.deleteSharedPref();

        // Setting isLogOut here has no effect on this result, because finish runs directly below
        // without going through onBackPressed.
        isLogOut = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra("logout","true");
        setResult(Activity.RESULT_OK,returnIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Needed for the photo flow: without forwarding, imgManager never learns that permission
        // was granted.
        if (imgManager != null) imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.w("profileMenu", "onActivityResult true");

        // Every activity result is passed to imgManager first, whatever its request code, because
        // picking, capturing and cropping return here.
        if (imgManager != null) imgManager.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK and a true "changeData" extra reloads the profile. It
        // also sets isChangeData, so going back reports the change to the caller.
        if (requestCode == 1){
            if (resultCode == RESULT_OK && data != null){
                Bundle res = data.getExtras();
                if (res != null) {
                    if (res.getBoolean("changeData", false)) {
                        isChangeData = true;
                        // Unlike onCreate, a failed reload shows no toast here; loadData itself
                        // has already shown one for network errors.
                        loadData(new OnData() {
                            @Override
                            public void onData(String data) {
                                setData();
                            }
                            @Override
                            public void onError(String error) {
                                setData();
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Compresses to JPEG at quality 40 and sends it as a base64 data URI inside a JSON body,
     * together with the current email field.
     */
    private void uploadPhoto(Bitmap bitmap){
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 40, byteArrayOutputStream);
        final byte[] byteArray = byteArrayOutputStream.toByteArray();
        String url_upload_face = "https://id2.app-backend.example/up_img2/";
        String bitmapString = "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT);
        // Base64.DEFAULT inserts line breaks into long output, so all whitespace is removed to
        // keep the string on one line inside the JSON.
        bitmapString = bitmapString.replaceAll("\\s+", "");

        final String body = "{" +
                "\"_email\":" + "\"" + email + "\"" + ", " +
                "\"img\":" + "\"" + bitmapString + "\"" +
                "}";

        final LoaderView lv = new LoaderView(this);

        // Sent as a POST carrying the hand-built JSON string.
        StringRequestMethod strRequest = new StringRequestMethod(this, url_upload_face, "POST", body);
        strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                // Clears the stored photo URL and saves the JPEG bytes to internal storage,
                // keeping its path. If the write fails, the exception is printed and the stored
                // path is left unchanged.
                sp.savePhoto("");//DELETE AVATAR URL
                try {
                    String localPath = ImageSaver14a.writeImage(ProfileMenu.this, byteArray);//Save Image to internal memory
                    sp.savePhotoLocal(localPath);//save image path to sharedpref
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Marks the change so onBackPressed reports it. The view shows the cropped bitmap
                // directly, with no new download.
                isChangeData = true;
                imgProfile.setImageBitmap(bitmap);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(ProfileMenu.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strRequest.call();

    }

    /**
     * Callback used by loadData and deleteToken. onData receives the raw response from loadData
     * and null from deleteToken; onError receives the Volley message or null.
     */
    public interface OnData{
        void onData(String data);
        void onError(String error);
    }

}
