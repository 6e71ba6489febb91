/*
 * Home screen activity: onCreate reads the stored profile, location ids and a cached menu JSON
 * from SharedPref, builds a grid of service tiles three per row, and starts several network
 * requests. Their callbacks fill the bell, news and CRM badges, the COVID status strip and the
 * smart-city help icon, and may show a rating dialog followed by an update dialog. Tapping a tile
 * goes through setMenuEvent to openApps, which maps numeric menu ids to activity launchers. Order
 * matters: initMenu captures the news badge views that updateInfoNews writes, tg must exist before
 * initLayout, and initLayout must bind notifCard, cvCRM, ivProfile and picasso before any callback
 * or loadSetImage uses them. Returning from ProfileMenu through onActivityResult reloads the
 * location fields, the photo, the title and the menu, then asks for notifications again.
 */
package com.weldevik.speedid;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.crm.MainCRM;
import com.weldevik.speedid.data.CheckVersion;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.FavoritesMain;
import com.weldevik.speedid.fitures.ScannerAll1;
import com.weldevik.speedid.fitures.SmartCityInfo;
import com.weldevik.speedid.login.DataLogin;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.newsStiker.NewsStickerNew;
import com.weldevik.speedid.profile.ProfileMenu;
import com.weldevik.speedid.speedEdu.SpeedEduMain;
import com.weldevik.speedid.speedNews.ui.MainNews;
import com.weldevik.speedid.speedOrder.MainActivity1;
import com.weldevik.speedid.speedParking.MainUserActivity;
import com.weldevik.speedid.speedQ.SpeedQOfficeMain;
import com.weldevik.speedid.speedReport.ui.MainReport;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedSOS.MainActivity2;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.speedTask.SpeedTaskMain;
import com.weldevik.speedid.speedTour.MainActivity;
import com.weldevik.speedid.utils.EmoChanger;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.objView.ToolTipGuideObjView;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeLander extends AppCompatActivity {
    /**
     * True only when LanguageManager reports exactly "in". It picks the Indonesian variant of
     * toasts, COVID texts, menu lock messages and the unsupported-city popup; any other language
     * falls back to English strings.
     */
    private boolean isLangIndo = false;
    /**
     * Last bell notification id read from the "last_notif" key; checkAllNotif sends it as
     * lastidLonceng so the server can count only newer items.
     */
    private String lastNotifId = "";
    private String userID;
    private AnimationDrawable anim;
    /**
     * Set from outside through setUpdateDialog. populateAllNotif dismisses it before a rating
     * dialog is shown, so the two dialogs are not stacked.
     */
    AlertDialog updateDialog = null;
    /**
     * Rebuilt by every initMenu call and holds only the entries whose "show" flag is "1", in JSON
     * order.
     */
    ArrayList<MenuHomeObject> menuList = new ArrayList<>();
    LanguageManager langMan;
    private CardView notifCard;
    private TextView tvNotifCount;
    private Picasso picasso;
    private CircleImageView ivProfile;
    private SharedPref sp, spApps;
    private TextView txtName;
    /**
     * District and province ids from the stored living location; checkAllNotif clamps them with
     * Math.max(…, 0) before sending, and onActivityResult reloads them after a profile change.
     */
    private int idDistrict, idProv;
    /**
     * cvSpeedNewsNotif and tvSpeedNewsNotif are assigned only when a tile with ID 4 is built, so
     * they stay null if the menu has no such tile; cvCRM is bound in initLayout.
     */
    CardView cvSpeedNewsNotif, cvCRM;
    TextView tvSpeedNewsNotif;
    CallingManager4 cm;
    /**
     * Separate preference store for the COVID status; checkCovidSts writes it and openPopupCovid
     * reads it back.
     */
    SharedPref spCovid;
    LinearLayout llCovidSts, btnFav;
    TextView tvCovid;
    CircleImageView ledCovid;
    /**
     * Guide that highlights views step by step; it is built in onCreate, advanced at the end of
     * initLayout and completed in openFavorites.
     */
    ToolTipGuideObjView tg;
    /**
     * Stored district name, used as the city name in the unsupported-feature popup; it is
     * refreshed when the profile screen returns RESULT_OK.
     */
    private String cityNameSupport;
    /**
     * Loads stored state, builds the menu and layout, then starts the asynchronous requests. The
     * requests only update views, so they are started after setContentView, initMenu and
     * initLayout have bound everything they touch.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPref(this);
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        langMan = new LanguageManager(this);
        // Compares the full language code, so a value such as "in_ID" would count as not
        // Indonesian.
        isLangIndo = langMan.getLanguage().equals("in");
        Log.e("isLangIndo", "" + isLangIndo);
        setContentView(R.layout.homelander2);
        // Builds the tiles from the menu JSON cached in the apps store; an empty value shows the
        // "menu empty" toast and leaves the menu area untouched.
        initMenu(spApps.getString(SharedPref.SPEEDID_MENU_SERVICES));
        lastNotifId = sp.getString("last_notif");
        userID = sp.getString("_userID");
        idDistrict = sp.getInt(SharedPref.LIVING_KAB_ID);
        idProv = sp.getInt(SharedPref.LIVING_PROV_ID);
        // guide steps: favorite star in SpeedQ counter, then the favorites button here
        String json = "[{\"class\":\"SpeedQCounterMain\", \"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.favstars) + "\", \"resString\":\"" + ToolTipGuideObjView.getResFromId(this, R.string.add_to_favorite) + "\"},{\"class\":\"HomeLander\", \"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.home_favorites) + "\", \"resString\":\"" +  ToolTipGuideObjView.getResFromId(this, R.string.view_to_favorite) + "\"}]";
        // Must exist before initLayout, which ends with tg.showNextHighlight(). The second step
        // names home_favorites, the same key openFavorites passes to completeCurHighLight.
        tg = new ToolTipGuideObjView(this, SharedPref.SPEEDQ_GUIDE_FAV_MENU, json);
        // The manager arrives asynchronously, so cm stays null until onSuccess runs and also stays
        // null on error.
        initCallingManager();

        initLayout();
        // false lets checkSmartCityPopup use cached smart-city info when it exists instead of
        // calling the server.
        setTitleSmartCity(false);
        // checkAllNotif and getNotifCRM both return at once; their results land later in the
        // request callbacks, which update the badges and dialogs.
        checkAllNotif();
        getNotifCRM();

        new SlideViewInfo(this);
        // Runs after initLayout, but it looks up its own views and does not depend on fields set
        // there.
        checkCovidSts();

    }

    /**
     * Shows the help icon beside the city title. With cached info and no forced refresh, the
     * cached JSON opens SmartCityInfo at once. Otherwise it GETs the city icon info for the stored
     * district id, caches a JSON string of photo, title and text, and shows the icon only when
     * both title and text are non-empty.
     */
    private void checkSmartCityPopup(boolean isForceRefresh) {
        String infoSmartCity = spApps.getString(SharedPref.SMARTCITY_INFO);
        ImageView ivScHelp = (ImageView) findViewById(R.id.iv_sc_help);
        // Hidden first, so the icon appears only after one of the branches below decides it has
        // something to show.
        ivScHelp.setVisibility(View.GONE);
        // The cache branch only checks that the stored string is non-empty; the title and text
        // check applies only to a fresh response.
        if (!infoSmartCity.equals("") && !isForceRefresh) {
            ivScHelp.setVisibility(View.VISIBLE);
            ivScHelp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(HomeLander.this, SmartCityInfo.class);
                    intent.putExtra("data", infoSmartCity);
                    startActivityForResult(intent, 0);
                }
            });
        } else {
            String url = "https://api.cityapp.example/Get_City_Icon/" + sp.getInt(SharedPref.LIVING_KAB_ID);
            StringRequestMethod smartCityRequest = new StringRequestMethod(HomeLander.this, url, "GET");
            smartCityRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        boolean success = jObj.getBoolean("success");
                        if (success) {
                            String photo = jObj.optString("logo");
                            String title = jObj.optString("tittle");
                            String text = jObj.optString("text");
                            // The string is both cached for the next launch and passed as the
                            // "data" extra that SmartCityInfo receives.
                            String intentData = "{\"photo\":\"" + photo + "\", \"title\":\"" + title + "\", \"text\":\"" + text + "\"}";
                            // Stored whenever success is true, even if title or text is empty.
                            spApps.setString(SharedPref.SMARTCITY_INFO, intentData);
                            if (!title.equals("") && !text.equals("")) {
                                ivScHelp.setVisibility(View.VISIBLE);
                                ivScHelp.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        Intent intent = new Intent(HomeLander.this, SmartCityInfo.class);
                                        intent.putExtra("data", intentData);
                                        startActivityForResult(intent, 0);
                                    }
                                });
                            }
                        }
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                }
            });
            smartCityRequest.call();
        }
    }

    /**
     * Gets the shared speech manager from GlobalClass. If it supports Indonesian, Indonesian is
     * switched on and English off; otherwise only English is switched on. Errors are ignored,
     * leaving cm null.
     */
    private void initCallingManager() {
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cManager) {
                cm = cManager;
                if (cm.SUPPORT_INDO) {
                    cm.useIndo(true);
                    cm.useEnglish(false);
                } else {
                    cm.useEnglish(true);
                }
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Binds the COVID strip, which shows the loading text and a grey LED until data arrives, and
     * makes a tap open openPopupCovid. Once the first-load flag and a non-empty status are stored,
     * the strip is drawn from the store and no request is sent. Otherwise the status is POSTed for
     * userID, every field is stored, and the strip is drawn from the response.
     */
    private void checkCovidSts() {
        llCovidSts = (LinearLayout) findViewById(R.id.lay_covid_sts);
        tvCovid = (TextView) findViewById(R.id.covid_tv);
        tvCovid.setText(getString(R.string.loading));
        ledCovid = (CircleImageView) findViewById(R.id.led_covid);
        ledCovid.setCircleBackgroundColor(getResources().getColor(R.color.ultraLighttGrey));
        llCovidSts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openPopupCovid();
            }
        });

        spCovid = new SharedPref(this, SharedPref.SHAREDPREF_COVID19);
        // Both conditions are needed. A response that set the flag but threw before storing
        // "status" leaves the status empty, so the request is repeated on the next launch.
        if (spCovid.getBoolean(SharedPref.COVID19_1stLoad) && !spCovid.getString(SharedPref.COVID19_status).equals("")) {
            populateCovidStatus(spCovid.getBoolean(SharedPref.COVID19_show),
                    spCovid.getString(SharedPref.COVID19_status),
                    isLangIndo ? spCovid.getString(SharedPref.COVID19_info_indo) : spCovid.getString(SharedPref.COVID19_info_eng));
        } else {
            // Body is a one-field JSON object carrying the current user id.
            String body = "{\"id_user\":\"" + userID + "\"}";
            String URL = "https://api.cityapp.example/status_covid/";
            StringRequestMethod covidStsRequest = new StringRequestMethod(HomeLander.this, URL, "POST", body);
            covidStsRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The flag is written before the other keys are read. A JSONException on
                        // any later key stops the remaining writes and the drawing call below.
                        spCovid.setBoolean(SharedPref.COVID19_1stLoad, true);
                        String status = jObj.getString("status");
                        spCovid.setString(SharedPref.COVID19_status, status);
                        String info_indo = jObj.getString("status_ind");
                        spCovid.setString(SharedPref.COVID19_info_indo, info_indo);
                        String info_eng = jObj.getString("status_eng");
                        spCovid.setString(SharedPref.COVID19_info_eng, info_eng);
                        // Only the exact text "1" shows the strip; any other value makes
                        // populateCovidStatus hide it.
                        boolean tampil = jObj.getString("tampil").equals("1");
                        spCovid.setBoolean(SharedPref.COVID19_show, tampil);
                        String info_indo2 = jObj.getString("text_ind");
                        spCovid.setString(SharedPref.COVID19_info2_indo, info_indo2);
                        String info_eng2 = jObj.getString("text_eng");
                        spCovid.setString(SharedPref.COVID19_info2_eng, info_eng2);
                        // The "search" value is only stored here; nothing else in this activity
                        // reads it.
                        String kataCari = jObj.getString("search");
                        spCovid.setString(SharedPref.COVID19_search, kataCari);
                        // Draws from the values just parsed rather than re-reading the store,
                        // choosing the info text by isLangIndo.
                        populateCovidStatus(tampil, status, isLangIndo ? info_indo : info_eng);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    // Hides the strip and stores nothing, so the next launch sends the request
                    // again.
                    populateCovidStatus(false, "", "");
                }
            });
            covidStsRequest.call();
        }


    }

    private void openStickerNews() {
        Intent i = new Intent(this, NewsStickerNew.class);
        startActivity(i);

    }

    /**
     * Builds a popup from the stored COVID values. It colours the LED with the same "1"–"5"
     * mapping as populateCovidStatus and shows the short and long info texts in the chosen
     * language. Both buttons dismiss the dialog first, then open either NotifActivity filtered to
     * "covid" or the office screen in vaccine mode.
     */
    private void openPopupCovid() {

        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        // A transparent window background lets the popup layout's own shape show.
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added.
        dialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_covid);

        CircleImageView img = (CircleImageView) dialog.findViewById(R.id.led_covid);

        // This local store shadows the sp field, so the reads below come from the COVID store, not
        // the main one.
        SharedPref sp = new SharedPref(this, SharedPref.SHAREDPREF_COVID19);
        String sts = sp.getString(SharedPref.COVID19_status);
        switch (sts) {
            case "1":
                img.setImageDrawable(getResources().getDrawable(R.color.ultraLighttGrey));
                break;
            case "2":
                img.setImageDrawable(getResources().getDrawable(R.color.green));
                break;
            case "3":
                img.setImageDrawable(getResources().getDrawable(R.color.duskYellow));
                break;
            case "4":
                img.setImageDrawable(getResources().getDrawable(R.color.red));
                break;
            case "5":
                img.setImageDrawable(getResources().getDrawable(R.color.black));
                break;
            // An unknown status keeps the LED image from the popup layout.
            default:
                break;
        }

        TextView tv = (TextView) dialog.findViewById(R.id.covid_tv);
        tv.setText(sp.getString(isLangIndo ? SharedPref.COVID19_info_indo : SharedPref.COVID19_info_eng));

        tv = (TextView) dialog.findViewById(R.id.info_covid_tv);
        tv.setText(sp.getString(isLangIndo ? SharedPref.COVID19_info2_indo : SharedPref.COVID19_info2_eng));

        Button btnShow = (Button) dialog.findViewById(R.id.show_more);
        btnShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                startActivity(new Intent(HomeLander.this, NotifActivity.class).putExtra("filter", "covid"));
            }
        });
        Button btn = (Button) dialog.findViewById(R.id.btn_to_speedq);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // "vaksin" is the only value openSpeedQ checks; it adds the boolean "vaksin"
                // extra.
                openSpeedQ("vaksin");
            }
        });




        dialog.show();

    }

    /**
     * Shows or hides the strip, sets its text and colours the LED by status code. A status outside
     * "1"–"5", including the "" sent on request failure, leaves the LED image as it was.
     */
    void populateCovidStatus(boolean show, String sts, String info) {

        Log.e("populateCovidStatus", "sts:" + sts);
        llCovidSts.setVisibility(show ? View.VISIBLE : View.GONE);
        tvCovid.setText(info);
        // Looks up R.id.led_covid again, the same view checkCovidSts stored in ledCovid.
        CircleImageView img = (CircleImageView) findViewById(R.id.led_covid);
        switch (sts) {
            case "1":
                img.setImageDrawable(getResources().getDrawable(R.color.ultraLighttGrey));
                break;
            case "2":
                img.setImageDrawable(getResources().getDrawable(R.color.green));
                break;
            case "3":
                img.setImageDrawable(getResources().getDrawable(R.color.duskYellow));
                break;
            case "4":
                img.setImageDrawable(getResources().getDrawable(R.color.red));
                break;
            case "5":
                img.setImageDrawable(getResources().getDrawable(R.color.black));
                break;
        }
    }

    /**
     * Shows the "<city> Smartcity" title row when a district name is stored. An empty value or the
     * literal text "null" hides the row and skips the smart-city check entirely.
     */
    private void setTitleSmartCity(boolean isForceRefresh) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.lay_title);
        String title = sp.getString(SharedPref.LIVING_KAB_NAME);
        if (!title.equals("") && !title.equals("null")) {
            ll.setVisibility(View.VISIBLE);
            TextView smartCityTitle = (TextView) findViewById(R.id.smartCityTitle);
            // replace removes every occurrence, not just a leading prefix; for example "Kota Maju"
            // becomes "Maju", shown as "Maju Smartcity".
            title = title.replace("Kota ", "").replace("Kab. ", "");
            smartCityTitle.setText(title + " Smartcity");
            // isForceRefresh is passed through, so a profile change (true) skips the cache and
            // asks the server again.
            checkSmartCityPopup(isForceRefresh);
        } else {
            ll.setVisibility(View.GONE);
        }
    }

    /**
     * POSTs the app version, user id, last bell id, last news id and location ids to the
     * all-notifications endpoint. The reply goes to populateAllNotif; a failure shows only a retry
     * toast.
     */
    private void checkAllNotif() {
        // If the package lookup fails, versionName stays null and the body carries the text "null"
        // as the version.
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Negative stored ids are sent as 0; for example a district id of -1 becomes "0" both in
        // id_kab and in the second argument of the lastidNews lookup.
        String body = "{\"versi\":\"" + versionName + "\", \"userId\":\"" + userID + "\", \"lastidLonceng\":\"" + lastNotifId + "\", \"lastidNews\":\"" + sp.getString(SharedPref.SPEED_NEWS_LAST_NOTIF, Math.max(idDistrict, 0) + "") + "\",  \"id_kab\":\"" + Math.max(idDistrict, 0) + "\", \"id_prov\":\"" + Math.max(idProv, 0) + "\", \"type\":\"1\"}";
        String url = "https://api.cityapp.example/all_notif";
        StringRequestMethod allNotifRequest = new StringRequestMethod(HomeLander.this, url, "POST", body);
        allNotifRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                populateAllNotif(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(HomeLander.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        allNotifRequest.call();
    }

    /**
     * Asks the CRM service for the unread count since the stored last id, defaulting to "0". The
     * user id goes in a User-Id header. The badge and the CRM new-data flag change only when error
     * is false, the message is exactly "Success" and unread is above 0. A zero count or any
     * failure leaves them unchanged.
     */
    private void getNotifCRM() {
        String lastId = "0";

        if (sp.isContain("notif_last_crm_id"))
            lastId = sp.getString("notif_last_crm_id");
        Log.e("_latsNotifId home", lastId);
        String url = "https://crm.cityapp.example/api/v1/crm/unread_count?last_id=" + lastId;

        StringRequestMethod unreadCountRequest = new StringRequestMethod(this, url, "GET", true, "");
        unreadCountRequest.setHeader("{" +
                "\"User-Id\":\"" + userID + "\"" +
                "}");
        unreadCountRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        String message = jObj.getString("message");
                        if (message.equals("Success")) {
                            JSONObject data = jObj.getJSONObject("data");
                            int unread = data.getInt("unread");
                            if (unread > 0) {
                                Log.e("unreadCRM", unread + "");
                                SharedPref spCRM = new SharedPref(HomeLander.this, SharedPref.SHAREDPREF_CRM);
                                spCRM.setBoolean(SharedPref.SPEEDCRM_NEWDATA, true);
                                updateInfoCRM(unread);
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {

            }
        });
        unreadCountRequest.call();
    }

    /**
     * Parses the combined notification reply. It updates the OTP check state, the SOS photo
     * setting, the bell and news badges, then decides between the rating dialog and the update
     * dialog. A missing required key throws a JSONException, which skips every later step,
     * including both dialogs. A reply with error true only shows its message.
     */
    private void populateAllNotif(String response) {
        try {

            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                boolean isVerifyUlang = jObj.has("verify_ulang");
                // verify_ulang 1 with cek_otp 1 stores "2"; the next block stores "3" for cek_otp
                // 0. Any other combination leaves OPT_CHECK as it was.
                if (isVerifyUlang && jObj.getInt("verify_ulang") == 1) {
                    isVerifyUlang = jObj.has("cek_otp");
                    if (isVerifyUlang && jObj.getInt("cek_otp") == 1) {
                        sp.setString(SharedPref.OPT_CHECK, "2");
                    }
                }

                isVerifyUlang = jObj.has("verify_ulang");
                if (isVerifyUlang && jObj.getInt("verify_ulang") == 1) {
                    isVerifyUlang = jObj.has("cek_otp");
                    if (isVerifyUlang && jObj.getInt("cek_otp") == 0) {
                        sp.setString(SharedPref.OPT_CHECK, "3");
                    }
                }

                // Copied only when the key is present, so an older stored value survives a reply
                // without it.
                isVerifyUlang = jObj.has("kirim_foto_sos");
                if (isVerifyUlang) {
                    sp.setString(SharedPref.SPEEDSOS_ADDPHOTO, jObj.getString("kirim_foto_sos"));
                }
                int total_lonceng = jObj.getInt("total_lonceng");
                updateInfoLonceng(total_lonceng);

                int total_news = jObj.getInt("total_news");
                // The flag lets the news screen know there is new data; it is reset to false when
                // the count is 0.
                new SharedPref(this, SharedPref.SHAREPREF_SPEEDNEWS).setBoolean(SharedPref.SPEEDNEWS_NEWDATA, total_news > 0);
                updateInfoNews(total_news);

                String notifVersion = null;
                boolean isUpdate = false;
                // versiCek holds a JSON object encoded as a string, so it is parsed a second time
                // to read its message.
                String versi = jObj.getString("versiCek");
                JSONObject jObjVersi = new JSONObject(versi);
                notifVersion = jObjVersi.getString("message");

                // notifVersion becomes the whole versiCek text (what CheckVersion.openDialog reads)
                // only when the message is exactly "Update". Otherwise it is null, which tells
                // showRating not to offer the version dialog afterwards.
                if (notifVersion.equals("Update")) { isUpdate = true; notifVersion = versi; }
                else notifVersion = null;

                /* RATING */
                String spot, site;
                // data_rating is also a JSON string: an array whose first element carries total,
                // id_antre, spot and site. An empty array makes get(0) throw, which skips both
                // dialogs.
                JSONObject jData = new JSONObject(String.valueOf(new JSONArray(jObj.getString("data_rating")).get(0)));
                int totalRating = jData.getInt("total");
                // A pending rating takes priority. The update dialog is handed to showRating and
                // opens only when the rating dialog is cancelled; without a rating it opens
                // directly when isUpdate is true.
                if (totalRating > 0) {
                    Log.e("totalRating", totalRating + "");
                    String id_antre = new JSONObject(String.valueOf(new JSONArray(jObj.getString("data_rating")).get(0))).getString("id_antre");
                    spot = new JSONObject(String.valueOf(new JSONArray(jObj.getString("data_rating")).get(0))).getString("spot");
                    site = new JSONObject(String.valueOf(new JSONArray(jObj.getString("data_rating")).get(0))).getString("site");

                    // Clears any update dialog registered through setUpdateDialog, so the rating
                    // dialog is the only one on screen.
                    if (getUpdateDialog() != null)
                        getUpdateDialog().dismiss();
                    showRating(id_antre, spot, site, notifVersion);
                } else if (isUpdate) {
                    CheckVersion.openDialog(this, notifVersion);
                }
            } else {
                Toast.makeText(this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private LinearLayout addLinearLayout(LinearLayout llFrm) {
        LinearLayout ll = new LinearLayout(this);

        LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        layParam.setMargins(20, 10, 0, 10);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        llFrm.addView(ll, layParam);

        return ll;
    }

    private int getPosMenu(int id) {
        if (id == -1) return -1;
        for (int i = 0; i < menuList.size(); i++) {
            if (menuList.get(i).ID == id) return i;
        }
        return -1;
    }

    /**
     * Rebuilds the menu grid from a JSON array of entries with id, name, active, message,
     * messageEng and show. menuList is cleared first. An empty string or empty array returns
     * before removeAllViews, so tiles from an earlier call remain on screen. A JSONException stops
     * the loop, keeping the tiles already added.
     */
    private void initMenu(String jsonMenu) {

        menuList.clear();
        if (jsonMenu.equals("")) {
            Toast.makeText(this, getString(R.string.menu_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            JSONArray json = new JSONArray(jsonMenu);
            if (json.length() <= 0) {
                Toast.makeText(this, getString(R.string.menu_empty), Toast.LENGTH_SHORT).show();
                return;
            }

            if (json.length() > 0) {

                LinearLayout llMenu = (LinearLayout) findViewById(R.id.lay_menu);
                llMenu.removeAllViews();
                LinearLayout llFrm = null;

                int colCount = 0;
                for (int i = 0; i < json.length(); i++) {

                    JSONObject jObj = json.getJSONObject(i);
                    MenuHomeObject homeMenu = new MenuHomeObject();
                    // Hidden entries do not advance colCount, so rows pack only visible tiles.
                    // With visible tiles counted 0, 1 and 2 in row one, the fourth visible tile
                    // has colCount 3, and 3 % 3 == 0 starts a new row.
                    if (jObj.getString("show").equals("1")) {


                        // three menu items per row
                        if (colCount % 3 == 0) {
                            // setMargins takes pixels, so this is 50 px below each row, whatever
                            // the screen density.
                            int margBottom = 50;
                            llFrm = new LinearLayout(this);
                            LinearLayout.LayoutParams layParam = new LinearLayout.LayoutParams(
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT
                            );
                            llFrm.setOrientation(LinearLayout.HORIZONTAL);
                            layParam.setMargins(0, 0, 0, margBottom);
                            llMenu.addView(llFrm, layParam);
                        }


                        int menuId = jObj.getInt("id");
                        homeMenu.ID = menuId;
                        // Drawable name comes from the id; for example id 5 gives "home_menu_5",
                        // and setMenuEvent falls back to home_menu_default when no such drawable
                        // exists.
                        homeMenu.IMAGE = "home_menu_" + menuId;
                        homeMenu.TITLE = jObj.getString("name");
                        // IS_ACTIVE is true only for active == 1. The raw value is also kept in
                        // ACTIVE_TYPE, because 2 selects the unsupported-city popup when the tile
                        // is locked.
                        homeMenu.IS_ACTIVE = jObj.getInt("active") == 1;
                        homeMenu.ACTIVE_TYPE = jObj.getInt("active");
                        homeMenu.MESSAGE = jObj.getString("message");
                        homeMenu.MESSAGE_ENG = jObj.getString("messageEng");
                        menuList.add(homeMenu);

                        // The row is passed as the parent only to resolve layout params;
                        // attachToRoot is false, so the view is added explicitly on the next line.
                        View view = LayoutInflater.from(this).inflate(R.layout.home_menu_item, llFrm, false);

                        llFrm.addView(view);
                        setMenuEvent(view, homeMenu);
                        ++colCount;
                    }
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Tags the tile with its id, sets its icon and title, and decides whether a tap opens the
     * feature or explains why it is locked. A tile with ID 4 also provides the news badge views;
     * if several such tiles exist, the last one wins.
     */
    private void setMenuEvent(View view, MenuHomeObject homeMenu) {

        view.setTag(homeMenu.ID);
       if (homeMenu.ID == 4) {
           cvSpeedNewsNotif = (CardView) view.findViewById(R.id.cv_notif);
           tvSpeedNewsNotif = (TextView) view.findViewById(R.id.tv_notif);
       }

        ImageView ivMenu = (ImageView) view.findViewById(R.id.iv_logo);
        // A fully qualified "package:type/name" lookup returns 0 when no drawable has that name,
        // which triggers the default icon.
        int resID = getResources().getIdentifier("com.weldevik.speedid:drawable/" + homeMenu.IMAGE, null, null);
        if (resID == 0)
            resID = getResources().getIdentifier("com.weldevik.speedid:drawable/home_menu_default", null, null);
        ivMenu.setImageDrawable(getResources().getDrawable(resID));
        TextView tv = (TextView) view.findViewById(R.id.tv);
        tv.setText(homeMenu.TITLE);

        // menus 8 and 9 are always usable
        boolean isFreeMenu = homeMenu.IS_ACTIVE || (int) view.getTag() == 9 || (int) view.getTag() == 8;
        // Captured as a final local, so the click handler uses the state at build time; a later
        // menu reload creates new tiles and new handlers.
        boolean isLock = !isFreeMenu;

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isLock) {

                    openApps(homeMenu.ID);
                } else {
                    // ACTIVE_TYPE 2 opens the unsupported-city popup; any other locked type toasts
                    // the server message in the chosen language.
                    if (homeMenu.ACTIVE_TYPE == 2) { // belum support
                        cityNotSupportFeatures();
                    } else
                        Toast.makeText(HomeLander.this, isLangIndo ? homeMenu.MESSAGE : homeMenu.MESSAGE_ENG, Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    private void hideNotifMenu(int menuId) {
        String sName = "cv_" + menuId;
        int resID = getResources().getIdentifier(sName, "id", getPackageName());
        CardView cv = (CardView) findViewById(resID);
        cv.setVisibility(View.GONE);
    }

    /**
     * Maps a tile id to its launcher. Ids without a case, such as 6 or anything above 14, do
     * nothing when tapped.
     */
    private void openApps(int id) {
        switch (id) {
            case 1:
                openSpeedSales();
                break;
            case 2:
                openSpeedResto();
                break;
            case 3:
                openSpeedQ("");
                break;
            case 4:
                openNews2();
                break;
            case 5:
                openReport2();
                break;
            case 7:
                openParking();
                break;
            case 8:
                openSpeedMeter2();
                break;
            case 9:
                openSpeedSOS2();
                break;
            case 10:
                openSpeedOrder();
                break;
            case 11:
                openSpeedTask();
                break;
            case 12:
                openSpeedEdu();
                break;
            case 13:
                openSpeedJob();
                break;
            case 14:
                openSpeedTourism();
                break;
        }
    }

    private void openSpeedTourism() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Opens the generic web view with a fixed URL, a title and a header colour passed as extras.
     */
    private void openSpeedJob() {
        Intent i = new Intent(this, WebViewCustom.class);
        i.putExtra("url", "https://www.cityapp.example/jobs");
        i.putExtra("title", "SpeedJob");
        i.putExtra("colorHeader", "#0d353c");
        startActivity(i);
    }

    private void openSpeedSaldo() {
        startActivity(new Intent(this, com.weldevik.speedid.speedSaldo.MainActivity.class));
    }

    private void openSpeedEdu() {
        startActivity(new Intent(this, SpeedEduMain.class));
    }

    private void updateMenu(String idActiveMenu) {
        if (idActiveMenu.equals("")) {
            Toast.makeText(this, "No menu found!", Toast.LENGTH_SHORT).show();
            return;
        }

        String[] arrMenu;
        ArrayList<MenuHomeObject> list = new ArrayList<>();
        arrMenu = idActiveMenu.split(",");
        if (arrMenu.length > 0) {
            String[] arrval = getResources().getStringArray(R.array.home_menu);
            String[] arrMenuName = getResources().getStringArray(R.array.home_menu_ico_name);
            for (int i = 0; i < arrMenu.length; i++) {
                MenuHomeObject homeMenu = new MenuHomeObject();
                int id = Integer.parseInt(arrMenu[i].trim());
                homeMenu.ID = id;
                homeMenu.IMAGE = arrMenuName[i];
                homeMenu.TITLE = arrval[i];
                list.add(homeMenu);

            }
        } else {
            Toast.makeText(this, "No menu were found!", Toast.LENGTH_SHORT).show();
        }
    }

    public void setUpdateDialog(AlertDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    public AlertDialog getUpdateDialog() {
        return updateDialog;
    }

    /**
     * Shows the news count on the tile-4 badge, capped in text: 19 shows "19", while 20 or 25 both
     * show "20+". The null checks cover a menu without tile 4; a count of 0 hides the badge.
     */
    private void updateInfoNews(int count) {
        if (count > 0) {
            String text = count + "";
            if (count >= 20) text = "20+";
            if(cvSpeedNewsNotif != null) cvSpeedNewsNotif.setVisibility(View.VISIBLE);
            if(tvSpeedNewsNotif != null) tvSpeedNewsNotif.setText(text);
        } else {

            if(cvSpeedNewsNotif != null) cvSpeedNewsNotif.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the CRM unread count on the header badge bound in initLayout: 10 shows "10" and 11
     * shows "10+". Zero or less hides it.
     */
    private void updateInfoCRM(int count) {
        if (count > 0) {
            cvCRM.setVisibility(View.VISIBLE);
            TextView tvCRMCount = (TextView) findViewById(R.id.tv_crm_count);
            String sCount = String.valueOf(count);
            if(count <= 10) {
                tvCRMCount.setText(sCount);
            } else {
                tvCRMCount.setText("10+");
            }
        } else {
            cvCRM.setVisibility(View.GONE);
        }

    }

    /**
     * Shows the bell count: 100 still shows "100", and 101 or more shows "99+". Zero or less hides
     * the badge.
     */
    private void updateInfoLonceng(int count) {
        if (count > 0) {
            notifCard.setVisibility(View.VISIBLE);
            String stringCount = count + "";
            if (count > 100) stringCount = "99+";
            tvNotifCount.setText(stringCount);

        } else {
            notifCard.setVisibility(View.GONE);
        }

    }

    /**
     * Builds a bilingual message naming the stored city, or the localized "your city" when no name
     * is stored. OK opens the registration page in the browser; cancel and other do nothing.
     */
    private void cityNotSupportFeatures() {
        String kabName = "";
        if (cityNameSupport.equals(""))
            kabName = getString(R.string.your_city);
        else
            kabName = cityNameSupport;

        String msg = "";
        if (isLangIndo) msg = "Maaf " + kabName + " belum memiliki fitur ini. Ayo daftarkan kota Anda.";
        else msg = kabName + " not support this feature yet. Let's register your city.";

        CommonPopup.simplePopup2(this, langMan.getLanguage(), R.style.SpeedIDDialogTheme, msg, getString(R.string.more_info), getString(R.string.cancel), null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                Misc.openBrowser(HomeLander.this, "https://www.cityapp.example/smartcity.php");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });

    }

    /**
     * NEW_TASK with CLEAR_TASK clears the current task before starting the target, so this home
     * screen is removed and the target becomes the task root. The openers below use the same
     * flags.
     */
    private void openReport2() {
        Intent i = new Intent(this, MainReport.class);

        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openNews2() {
        Intent i = new Intent(this, MainNews.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSpeedMeter2() {
        Intent i = new Intent(this, com.weldevik.speedid.speedMeter.MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSpeedSOS2() {
        Intent i = new Intent(this, MainActivity2.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSpeedOrder() {
        Intent i = new Intent(this, MainActivity1.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSpeedTask() {
        Intent i = new Intent(this, SpeedTaskMain.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
        // finish() is also called explicitly here, on top of the task clearing done by the flags.
        finish();
    }

    /**
     * Hides the CRM badge before opening the CRM screen; it reappears only when getNotifCRM next
     * finds unread items.
     */
    private void openCRM() {
        cvCRM.setVisibility(View.GONE);
        startActivity(new Intent(this, MainCRM.class));
    }

    /**
     * Only "vaksin" adds the boolean extra; every other value, including "", opens the plain
     * screen. Both paths clear the task.
     */
    private void openSpeedQ(String openDirect) {
        Intent i;
        if (openDirect.equals("vaksin")) {
            i = new Intent(this, SpeedQOfficeMain.class)
                    .putExtra("vaksin", true);
        } else {
            i = new Intent(this, SpeedQOfficeMain.class);
        }
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openSpeedResto() {
        Intent i = new Intent(this, SpeedRestoHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    /**
     * Back does not return to an earlier screen: exitApps finishes the activity and then ends the
     * whole process with System.exit(0).
     */
    @Override
    public void onBackPressed() {
        exitApps();
    }

    private void exitApps() {
         finish();
        System.exit(0);
    }

    private void openSpeedSales() {
        Intent i = new Intent(this, SpeedSalesHome.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }

    private void openParking() {
        Intent i = new Intent(this, MainUserActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The parking screen gets the user id as an extra rather than reading it itself.
        i.putExtra("id_user", userID);
        startActivity(i);
    }

    /**
     * Builds a JSON-style string of the profile fields that are non-empty in the main store, keyed
     * by Indonesian labels. It passes that string to MyID as "encoded", together with the user id.
     */
    private void showMyID() {
        String encoded = "{";

        if (!sp.getString("_nama").equals("")){
            encoded = encoded + "\"nama\":\"" + sp.getString("_nama") + "\"";
        }

        if(!sp.getString("_tmptLahir").equals("")){
            encoded = encoded + ",\"tempat lahir\":\"" + sp.getString("_tmptLahir") + "\"";
        }

        if(!sp.getString("_tglLahir").equals("")){
            encoded = encoded + ",\"tanggal lahir\":\"" + sp.getString("_tglLahir") + "\"";
        }

        if(!sp.getString("_kota").equals("")){
            encoded = encoded + ",\"kota\":\"" + sp.getString("_kota") + "\"";
        }

        if(!sp.getString("_email").equals("")){
            encoded = encoded + ",\"email\":\"" + sp.getString("_email") + "\"";
        }

        if(!sp.getString("_telepon").equals("")){
            encoded = encoded + ",\"telepon\":\"" + sp.getString("_telepon") + "\"";
        }

        if(!sp.getString("_wa").equals("")){
            encoded = encoded + ",\"wa\":\"" + sp.getString("_wa") + "\"";
        }

        if(!sp.getString("_fb").equals("")){
            encoded = encoded + ",\"fb\":\"" + sp.getString("_fb") + "\"";
        }

        if(!sp.getString("_ig").equals("")){
            encoded = encoded + ",\"ig\":\"" + sp.getString("_ig") + "\"";
        }

        if(!sp.getString("_tw").equals("")){
            encoded = encoded + ",\"tw\":\"" + sp.getString("_tw") + "\"";
        }
        encoded = encoded + "}";

        startActivity(new Intent(this, MyID.class).putExtra("id_user", userID).putExtra("encoded", encoded));

    }

    /**
     * The animated background runs only while the activity is in the foreground; anim is null
     * until initLayout has run.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (anim != null && !anim.isRunning())
            anim.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (anim != null && anim.isRunning())
            anim.stop();
    }

    /**
     * Shows the profile photo with a spinner. The online URL wins over the local file, and when
     * both are empty the default drawable is set directly. NO_CACHE for network and memory forces
     * a fresh load, so a photo replaced at the same URL or path shows up. Both outcomes hide the
     * spinner, and errors also toast. It needs picasso and ivProfile from initLayout.
     */
    private void loadSetImage() {
        final ProgressBar pb = (ProgressBar) findViewById(R.id.pb_img_profile);

        String imgLocalurl = sp.getString(SharedPref.TAG_PHOTO_LOCAL);
        String photoOnline = sp.getString(SharedPref.TAG_PHOTO);
        Log.e("photoOnline", photoOnline);
        pb.setVisibility(View.VISIBLE);

        if (imgLocalurl.equals("") && photoOnline.equals("") ) {
            pb.setVisibility(View.GONE);
                ivProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
            return;
        } else {
            if (!photoOnline.equals("")) {
                picasso.load(photoOnline)
                        .placeholder(R.drawable.profile)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.profile)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(ivProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);
                            }

                            @Override
                            public void onError(Exception e) {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(HomeLander.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();
                            }
                        });
            } else {
                File file = new File(imgLocalurl);

                picasso.load(file)
                        .placeholder(R.drawable.profile)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.profile)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .into(ivProfile, new Callback() {
                            @Override
                            public void onSuccess() {
                                pb.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError(Exception e) {
                                pb.setVisibility(View.GONE);
                                Toast.makeText(HomeLander.this, R.string.image_failed_info, Toast.LENGTH_SHORT).show();

                            }
                        });
            }
        }

    }

    /**
     * Binds the header views, badges and buttons and builds the image loader. It must run before
     * loadSetImage, the badge updates and any request callback. The final guide highlight comes
     * last, after the views it targets are in place.
     */
    private void initLayout() {
        // Picasso downloads through an OkHttp client with a 60-second read timeout.
        OkHttpClient client = new OkHttpClient().newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        picasso = new Picasso.Builder(this).downloader(new OkHttp3Downloader(client)).build();


        notifCard = (CardView) findViewById(R.id.notif_count);
        tvNotifCount = (TextView) findViewById(R.id.tv_notif_count);
        // The bell badge starts hidden and is shown only by updateInfoLonceng when the count is
        // above 0.
        notifCard.setVisibility(View.GONE);

        cvCRM = (CardView) findViewById(R.id.card_crm);

        FrameLayout fl = (FrameLayout) findViewById(R.id.fl_notif);
        fl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNotifDialog2();
            }
        });

        FrameLayout flCRM = (FrameLayout) findViewById(R.id.fl_crm);
        flCRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openCRM();
            }
        });

        RelativeLayout rl = (RelativeLayout) findViewById(R.id.container);
        // The container background must be an AnimationDrawable for this cast; frames fade in over
        // 6000 ms and out over 2000 ms.
        anim = (AnimationDrawable) rl.getBackground();
        anim.setEnterFadeDuration(6000);
        anim.setExitFadeDuration(2000);

        LinearLayout btnScannerHome = (LinearLayout) findViewById(R.id.home_scanner);
        btnScannerHome.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                openScan();
            }
        });

        LinearLayout btnMyIDHome = (LinearLayout) findViewById(R.id.btn_myid);
        btnMyIDHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyID();
            }
        });

        btnFav = (LinearLayout) findViewById(R.id.home_favorites);
        btnFav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFavorites();
            }
        });

        ivProfile = (CircleImageView) findViewById(R.id.mvProfileHome);
        ivProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fullscreen viewer gets both the online and the local photo path and decides
                // which to show.
                Intent i = new Intent(HomeLander.this, ZoomImageFullscreenActivity.class);
                i.putExtra("photo", sp.getString(SharedPref.TAG_PHOTO));
                i.putExtra("localPhoto", sp.getString(SharedPref.TAG_PHOTO_LOCAL));
                startActivity(i);

            }
        });
        ImageView ivProfileIcon = (ImageView) findViewById(R.id.iv_profile);
        txtName = (TextView) findViewById(R.id.txtName);
        cityNameSupport = sp.getString(SharedPref.LIVING_KAB_NAME);
        String name = sp.getString("_nama");
        txtName.setText(name);

        loadSetImage();


        ivProfileIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeLander.this, ProfileMenu.class);
                // Uses REQUEST_PROFILE, so onActivityResult can tell profile results apart.
                startActivityForResult(intent, REQUEST_PROFILE);
            }
        });

        FrameLayout fl1 = (FrameLayout) findViewById(R.id.fl_tickNews);
        fl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openStickerNews();
            }
        });

        CardView cvSpeedSaldo = (CardView) findViewById(R.id.cv_speedsaldo);
        cvSpeedSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSpeedSaldo();
            }
        });

      tg.showNextHighlight();
    }

    /**
     * Marks the favorites guide step done for this screen and view key before opening favorites,
     * so the highlight does not appear again.
     */
    private void openFavorites() {
        tg.completeCurHighLight("HomeLander", "home_favorites");
        startActivity(new Intent(this, FavoritesMain.class));
    }

    private void openScan() {
        startActivity(new Intent(this, ScannerAll1.class));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Request code shared by the ProfileMenu launch and the check in onActivityResult.
     */
    private static final int REQUEST_PROFILE = 123;
    /**
     * Refreshes the displayed name after any result. For the profile request with RESULT_OK, it
     * reloads location ids and the city name. When "changeData" is true, it reloads the photo,
     * refreshes the smart-city info, fetches the services list and rebuilds the menu and
     * notifications. A "logout" extra equal to "true" moves to Login with a cleared task.
     * RESULT_CANCELED only asks for notifications again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String name = sp.getString("_nama");
        txtName.setText(name);

        if (requestCode == REQUEST_PROFILE) {
            if (resultCode == RESULT_OK) {
                idDistrict = sp.getInt(SharedPref.LIVING_KAB_ID);
                idProv = sp.getInt(SharedPref.LIVING_PROV_ID);
                cityNameSupport = sp.getString(SharedPref.LIVING_KAB_NAME);
                if (data !=null) {

                    boolean isDataChange = data.getBooleanExtra("changeData", false);
                    if(isDataChange) {
                        loadSetImage();
                        // true bypasses the cached smart-city info, because the district may have
                        // changed.
                        setTitleSmartCity(true);
                        LoaderView loader = new LoaderView(this);
                        DataLogin.checkSpeedIDServices(this, new DataLogin.OnData() {
                            @Override
                            public void onData(String data) {
                                loader.dismiss();
                                // The fresh services JSON is cached before the menu is rebuilt, so
                                // the next onCreate starts from the new list.
                                spApps.setString(SharedPref.SPEEDID_MENU_SERVICES, data);
                                initMenu(data);
                                checkAllNotif();
                            }

                            @Override
                            public void onError(String message) {
                                loader.dismiss();
                                Toast.makeText(HomeLander.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    // Checked independently of changeData, so a result can refresh the data and
                    // then still log out.
                    if (data.hasExtra("logout") && data.getStringExtra("logout").equals("true")) {
                        Intent i = new Intent(this, Login.class);
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        finish();
                        startActivity(i);
                    }
                }
            }

            if (resultCode == RESULT_CANCELED) {
                checkAllNotif();
            }
        }
    }

    /**
     * Shows the queue rating dialog for id_antre, spot and site. The one-element array lets the
     * anonymous listeners record whether the stars were touched. Cancelling opens the update
     * dialog when versionJson is non-null and no rating was chosen. A successful submit calls
     * dismiss(), not cancel(), so it never triggers the cancel listener or the update dialog.
     */
    private void showRating(final String id, final String spot, final String site, String versionJson) {

        final boolean[] isRatingThis = {false};
        View view = LayoutInflater.from(this).inflate(R.layout.speedq_rating1, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        TextView tvSpot = (TextView) view.findViewById(R.id.spot);
        TextView tvSite = (TextView) view.findViewById(R.id.site);
        tvSite.setText(site);
        tvSpot.setText("( " + spot + " )");
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
        AlertDialog dialog = builder.create();
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if ((versionJson != null)  && !isRatingThis[0]) {
                    CheckVersion.openDialog(HomeLander.this, versionJson);
                }
            }
        });

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel() rather than dismiss(), so the cancel listener and its update dialog
                // logic run.
                dialog.cancel();
            }
        });
        final ImageView emoRating = (ImageView) view.findViewById(R.id.emo_rating);
        final Button btnRate = (Button) view.findViewById(R.id.btnRate);
        final RatingBar ratingDialog = (RatingBar) view.findViewById(R.id.ratingDialog);
        ratingDialog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                EmoChanger.change(HomeLander.this, emoRating, v);
                isRatingThis[0] = true;
                btnRate.setBackground(getResources().getDrawable(R.drawable.background_halfradius_teel));
            }
        });
        // The reply can arrive after the activity starts finishing, and a dialog needs a live
        // window, so it is shown only while the activity is not finishing.
        if (!isFinishing())
            dialog.show();

        final EditText edtUlasan = (EditText) view.findViewById(R.id.edtUlasan);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Needs both a touched bar and a non-zero value. Otherwise a toast asks the user
                // to rate.
                if (isRatingThis[0] && ratingDialog.getRating() != 0) {
                    String stUlasan = edtUlasan.getText().toString().trim();
                    // An empty review is sent as "-", because the review becomes a URL path
                    // segment.
                    if (stUlasan.equals(""))
                        stUlasan = "-";
                    // Uri.encode escapes characters that would break the path; for example "ok
                    // thanks" becomes "ok%20thanks".
                    stUlasan = Uri.encode(stUlasan);
                    // The float rating is sent as text; 4 stars gives "4.0".
                    String rating = String.valueOf(ratingDialog.getRating());
                    sendRating(stUlasan, rating, id);
                    dialog.dismiss();
                } else {
                    Toast.makeText(HomeLander.this, getString(R.string.rate_us_please), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Sends the rating as a GET with queue id, user id, rating and the encoded review as path
     * segments. The loader is dismissed in both callbacks. A reply body is ignored, and a failure
     * shows a localized toast.
     */
    private void sendRating(String stUlasan, String rating, String idAntre) {
        final LoaderView loaderView = new LoaderView(this);
        String url = "https://api.cityapp.example/add_rating/" + idAntre + "/" + userID + "/" + rating + "/" + stUlasan;
        StringRequestMethod stringReq = new StringRequestMethod(this, url, "GET");
        stringReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loaderView.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loaderView.dismiss();
                String msg = "Add rating failed, check Internet connection.";
                if (isLangIndo)
                    msg = "Penambahan peringkat gagal, mohon cek internet.";
                Toast.makeText(HomeLander.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        stringReq.call();
    }


    /**
     * One menu tile parsed by initMenu. ID -1 marks an unset entry, which getPosMenu also treats
     * as not found.
     */
    private static class MenuHomeObject {
        String TITLE = "";
        String IMAGE = "";
        int ID = -1;
        boolean IS_ACTIVE = false;
        int ACTIVE_TYPE = -1;
        String MESSAGE = "";
        String MESSAGE_ENG = "";
    }

    /**
     * Hides the bell badge before opening the notification list; it shows again only when
     * checkAllNotif reports a count.
     */
    private void showNotifDialog2() {
         notifCard.setVisibility(View.GONE);
         Intent i = new Intent(this, com.weldevik.speedid.NotifActivity.class);
        startActivity(i);
    }

    private static class AdapterHomeMenu extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<MenuHomeObject> list;

        public AdapterHomeMenu(Context context, ArrayList<MenuHomeObject> list) {
            this.context = context;
            this.list = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.home_menu_adapter, parent, false);
            return new AdapterHomeMenu.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivMenu;
            public ViewHolder(View view) {
                super(view);
                ivMenu = (ImageView) view.findViewById(R.id.iv_logo);
            }
        }
    }
}
