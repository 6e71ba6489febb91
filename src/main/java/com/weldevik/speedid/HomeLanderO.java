/*
 * Runs the app's home screen: it fills a fixed grid of position-numbered menu slots from a stored
 * JSON menu list, shows the user's name, photo and city title, and asks the backend for badge
 * counts, a COVID status indicator, a pending queue rating and version-update info. onCreate fixes
 * the order: setMenu needs the content view, and the tooltip guide must exist before initLayout
 * calls it. Network replies arrive later through StringRequestMethod callbacks and write into
 * views bound earlier, such as the bell and CRM cards. SharedPref stores act as a cache shared
 * with other screens. A ProfileMenu result under request code 123 makes the screen reload profile
 * data, menus and counts.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.weldevik.speedid.speedTask.TaskTimeClass;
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

/**
 * Home activity. Each menu slot in the homelander1 layout is found by building a view ID name from
 * its position ("lay_N", "iv_logo_N", "tv_N", "cv_N", "cvtv_N"), so the layout must hold views
 * under those names for every position the menu JSON can reach.
 */
public class HomeLanderO extends AppCompatActivity {



    /**
     * Read from the "_userID" preference in onCreate. It is sent in the body of the notification
     * and COVID requests, as a header on the CRM call and as a URL segment when a rating is sent.
     */
    private String userID;
    private TextView tvNotifCount;
    private CardView notifCard;
    private CircleImageView ivProfile;
    private AnimationDrawable anim;
    private SharedPref sp;
    private SharedPref spApps;
    /**
     * Last bell notification id the user has seen. It is sent as "lastidLonceng" so the server can
     * count newer items.
     */
    private String lastNotifId = "";
    private Picasso picasso;
    /**
     * Stored district name, reread after a profile change. When empty, the city popup falls back
     * to the generic your_city string.
     */
    private String cityNameSupport;
    private TextView txtName;
    /**
     * District and province ids sent in the notification request. Math.max clamps negative values
     * to 0 there, so -1 goes out as "0".
     */
    private int idDistrict;
    private int idProv;
    CardView btnSpeedSaldo;
    LinearLayout btnFav;
    TaskTimeClass taskTimeClass;
    CardView cvCRM;
    LanguageManager langMan;
    /**
     * Set once in onCreate from the language code "in". It chooses between the Indonesian and
     * English texts everywhere in this screen.
     */
    private boolean isLangIndo = false;
    /**
     * Menu items whose "show" flag is "1", in JSON order. getPosMenu searches this list to find
     * where a menu ID sits.
     */
    ArrayList<MenuHomeObject> menuList = new ArrayList<>();
    LinearLayout llCovidSts;
    CircleImageView ledCovid;
    TextView tvCovid;
    SharedPref spCovid;
    /**
     * Tooltip guide built in onCreate from the tips JSON. initLayout and openFavorites both call
     * it, so it must exist before initLayout runs.
     */
    ToolTipGuideObjView tg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPref(this);
        spApps = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");
        Log.e("isLangIndo", isLangIndo+"");

        // setContentView has to come before setMenu, because setMenuId looks up slot views by ID
        // and would find nothing without the layout.
        setContentView(R.layout.homelander1);
        setMenu(spApps.getString(SharedPref.SPEEDID_MENU_SERVICES));

        lastNotifId = sp.getString("last_notif");
        userID = sp.getString("_userID");
        // idDistrict feeds both checkAllNotif and the stored news default, so it must be read
        // before those requests are built.
        idDistrict = sp.getInt(SharedPref.LIVING_KAB_ID);
        idProv = sp.getInt(SharedPref.LIVING_PROV_ID);
        // Builds a JSON array of two guide steps. Each step names a screen class, a view resource
        // name and a string resource name, and ToolTipGuideObjView turns them into highlights.
        String tips = "[{\"class\":\"" + "SpeedQCounterMain" + "\", \"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.favstars) + "\", \"resString\":\"" + ToolTipGuideObjView.getResFromId(this, R.string.add_to_favorite) + "\"},{\"class\":\"" + "HomeLander" + "\", \"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.home_favorites) + "\", \"resString\":\"" + ToolTipGuideObjView.getResFromId(this, R.string.view_to_favorite) + "\"}]";
        tg = new ToolTipGuideObjView(this, SharedPref.SPEEDQ_GUIDE_FAV_MENU, tips);
        initCallingManager();
        // initLayout binds notifCard and cvCRM. The badge updates in the network callbacks started
        // next depend on those views.
        initLayout();

        setTitleSmartCity();
        checkAllNotif();
        getNotifCRM();
        // Built only for what its constructor does; no reference is kept.
        SlideViewInfo slideViewInfo = new SlideViewInfo(this);
        checkCovidSts();
    }

    /**
     * Stays null until the shared calling manager reports success, and onError leaves it null.
     */
    CallingManager4 cm;
    private void initCallingManager() {
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cmLib) {
                cm = cmLib;
                // When Indonesian is supported it turns Indonesian on and English off. Otherwise
                // it only turns English on.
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
     * Binds the COVID row, shows a loading text and a grey LED, then fills the row from the cache
     * or from a POST. The views must be bound here because populateCovidStatus writes to tvCovid
     * and llCovidSts.
     */
    private void checkCovidSts() {
        llCovidSts = (LinearLayout) findViewById(R.id.lay_covid_sts);
        tvCovid = (TextView) findViewById(R.id.covid_tv);
        tvCovid.setText(getString(R.string.loading));
        ledCovid = (CircleImageView) findViewById(R.id.led_covid);
        ledCovid.setCircleBackgroundColor(getResources().getColor(R.color.ultraLighttGrey));

        llCovidSts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPopupCovid();
            }
        });

        spCovid = new SharedPref(this, SharedPref.SHAREDPREF_COVID19);
        // The cache is used only when the first-load flag is set and a non-empty status is stored.
        // Otherwise the server is asked.
        if (spCovid.getBoolean(SharedPref.COVID19_1stLoad) && !spCovid.getString(SharedPref.COVID19_status).equals("")) {

            boolean tampil = spCovid.getBoolean(SharedPref.COVID19_show);
            String statusX = spCovid.getString(SharedPref.COVID19_status);
            String infoText = isLangIndo ? spCovid.getString(SharedPref.COVID19_info_indo) :
                    spCovid.getString(SharedPref.COVID19_info_eng);

            populateCovidStatus(tampil, statusX, infoText);
        } else {
            String url = "https://id2.backend.example/status_covid/";
            // Request body carries only the user id, e.g. {"id_user":"42"}.
            String json = "{\"id_user\":\"" + userID + "\"}";
            StringRequestMethod serviceCheck = new StringRequestMethod(this, url, "POST", json);
            serviceCheck.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        // The flag is written before the other fields are read. A JSONException on
                        // a later field leaves the earlier values saved and skips
                        // populateCovidStatus.
                        spCovid.setBoolean(SharedPref.COVID19_1stLoad, true);
                        String status = object.getString("status");
                        spCovid.setString(SharedPref.COVID19_status, status);
                        String statusIndo = object.getString("status_ind");
                        spCovid.setString(SharedPref.COVID19_info_indo, statusIndo);
                        String statusEng = object.getString("status_eng");
                        spCovid.setString(SharedPref.COVID19_info_eng, statusEng);
                        // Only "1" shows the row. Any other value hides it.
                        boolean tampil = object.getString("tampil").equals("1");
                        spCovid.setBoolean(SharedPref.COVID19_show, tampil);
                        String textInd = object.getString("text_ind");
                        spCovid.setString(SharedPref.COVID19_info2_indo, textInd);
                        String textEng = object.getString("text_eng");
                        spCovid.setString(SharedPref.COVID19_info2_eng, textEng);
                        String search = object.getString("search");
                        spCovid.setString(SharedPref.COVID19_search, search);
                        // The info text shown follows the language flag. The second texts and the
                        // search term are only stored here, for the popup and other screens.
                        populateCovidStatus(tampil, status, !isLangIndo ? statusEng : statusIndo);
                    } catch (JSONException  e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    // On a network error the row is hidden. The empty status matches no case, so
                    // the LED keeps its current colour.
                    populateCovidStatus(false, "", "");
                }
            });
            serviceCheck.call();
        }
    }

    private void openStickerNews() {
        Intent mainApps = new Intent(this, NewsStickerNew.class);
        startActivity(mainApps);
    }

    /**
     * Builds the COVID popup from the cached preference values rather than a fresh response. That
     * is why it needs checkCovidSts to have stored them first.
     */
    private void openPopupCovid() {
        final Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        // A transparent window background lets the popup layout's own shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // requestWindowFeature must be called before setContentView, or Android rejects it once
        // content has been added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_covid);
        CircleImageView ledCovid = (CircleImageView) dialog.findViewById(R.id.led_covid);
        SharedPref sp2 = new SharedPref(this, SharedPref.SHAREDPREF_COVID19);
        String status = sp2.getString(SharedPref.COVID19_status);
        String statusCode = "";
        // Two-step mapping from the server status digit to an LED colour. For example, "4" becomes
        // PHASE1, which is red. A status outside "1" to "5" leaves statusCode empty, so the LED
        // keeps the layout's default.
        switch (status) {
            case "1" :
                statusCode = "STABLE";
                break;
            case "2" :
                statusCode = "WARNING";
                break;
            case "3" :
                statusCode = "DISEASE";
                break;
            case "4" :
                statusCode = "PHASE1";
                break;
            case "5" :
                statusCode = "PHASE2";
                break;
        }
        switch (statusCode) {
            case "STABLE" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.ultraLighttGrey));
                break;
            case "WARNING" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.green));
                break;
            case "DISEASE" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.duskYellow));
                break;
            case "PHASE1" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.red));
                break;
            case "PHASE2" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.black));
                break;
        }
        TextView tvCovid = (TextView) dialog.findViewById(R.id.covid_tv);
        tvCovid.setText(sp2.getString(isLangIndo ? SharedPref.COVID19_info_indo : SharedPref.COVID19_info_eng));
        TextView tvCovid2 = (TextView) dialog.findViewById(R.id.info_covid_tv);
        tvCovid2.setText(sp2.getString(isLangIndo ? SharedPref.COVID19_info2_indo : SharedPref.COVID19_info2_eng));
        Button showMore = (Button) dialog.findViewById(R.id.show_more);
        showMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Opens the notification list with the "covid" filter extra, after closing the
                // popup.
                startActivity(new Intent(HomeLanderO.this, NotifActivity.class).putExtra("filter", "covid"));
            }
        });
        Button ToSpeedQ = (Button) dialog.findViewById(R.id.btn_to_speedq);
        ToSpeedQ.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The "vaksin" type makes openSpeedQ add the vaksin extra to the SpeedQ intent.
                openSpeedQ("vaksin");
            }
        });
        dialog.show();
    }

    /**
     * Shows or hides the COVID row, sets its text and colours the LED with the same digit mapping
     * as the popup. For example, statusX "2" gives WARNING and a green LED. It needs checkCovidSts
     * to have bound llCovidSts and tvCovid.
     */
    void populateCovidStatus(boolean tampil, String statusX, String infoText) {
        Log.e("populateCovidStatus", "sts:"+statusX);
        llCovidSts.setVisibility(tampil ? View.VISIBLE : View.GONE);
        tvCovid.setText(infoText);
        String statusCode = "";
        CircleImageView ledCovid = (CircleImageView) findViewById(R.id.led_covid);
        switch (statusX) {
            case "1" :
                statusCode = "STABLE";
                break;
            case "2" :
                statusCode = "WARNING";
                break;
            case "3" :
                statusCode = "DISEASE";
                break;
            case "4" :
                statusCode = "PHASE1";
                break;
            case "5" :
                statusCode = "PHASE2";
                break;
        }
        switch (statusCode) {
            case "STABLE" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.ultraLighttGrey));
                break;
            case "WARNING" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.green));
                break;
            case "DISEASE" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.duskYellow));
                break;
            case "PHASE1" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.red));
                break;
            case "PHASE2" :
                ledCovid.setImageDrawable(getResources().getDrawable(R.color.black));
                break;
        }
    }

    /**
     * Shows the city title only when a district name is stored. The string "null" counts as
     * absent, like the empty string.
     */
    private void setTitleSmartCity() {
        LinearLayout layTitle = (LinearLayout) findViewById(R.id.lay_title);
        String kab = sp.getString(SharedPref.LIVING_KAB_NAME);
        if(kab.equals("") || kab.equals("null")) {
            layTitle.setVisibility(View.GONE);
        } else {
            layTitle.setVisibility(View.VISIBLE);
            TextView smartCityTextView = (TextView) findViewById(R.id.smartCityTitle);
            // Strips the "Kota " and "Kab. " prefixes. For example, "Kota Malang" becomes "Malang
            // Smartcity".
            smartCityTextView.setText(kab.replace("Kota ", "").replace("Kab. ", "") + " Smartcity");
        }
    }

    /**
     * POSTs one combined request for bell, news, rating, OTP and version info. populateAllNotif
     * handles the reply.
     */
    private void checkAllNotif() {
        String version = null;
        try {
            // If the package lookup fails, version stays null and is sent as the text "null".
            version = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        String url = "https://id2.backend.example/all_notif";
        // When no news marker is stored, the clamped district id is used as the default; for
        // example, idDistrict -1 sends "0". The "type" field is always "1" here.
        String json = "{\"versi\":\""+version+"\", \"userId\":\"" + userID + "\", \"lastidLonceng\":\"" + lastNotifId + "\", \"lastidNews\":" +
                "\"" + sp.getString(SharedPref.SPEED_NEWS_LAST_NOTIF, Math.max(idDistrict, 0)+"") +"\",  \"id_kab\":\"" + Math.max(idDistrict, 0) +
                "\", \"id_prov\":\"" + Math.max(idProv, 0) + "\", \"type\":\"1\"}";
        StringRequestMethod serviceCheck = new StringRequestMethod(this, url, "POST", json);
        serviceCheck.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                populateAllNotif(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On failure only a retry toast is shown, and the badges keep whatever state they
                // had.
                Toast.makeText(HomeLanderO.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        serviceCheck.call();
    }

    /**
     * Asks the CRM service for the number of unread items since the last id seen, and shows the
     * CRM badge when it is above zero.
     */
    private void getNotifCRM() {
        String last_id = "0";
        // Without a stored marker the query starts from "0".
        if (sp.isContain("notif_last_crm_id")) {
            last_id = sp.getString("notif_last_crm_id");
        }
        Log.e("_latsNotifId home", last_id);
        String url = "https://crm.backend.example/api/v1/crm/unread_count?last_id=" + last_id;
        StringRequestMethod serviceCheck = new StringRequestMethod(this, url, "GET", true, "");
        // The user id travels as a User-Id header, given as a JSON map of header names to values.
        serviceCheck.setHeader("{\"User-Id\":\""+userID+"\"}");
        serviceCheck.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    String message = jsonObject.getString("message");
                    // The count is used only when error is false and message is exactly "Success".
                    // Anything else, including a malformed body, leaves the badge and the flag
                    // unchanged.
                    if(error == false && message.equals("Success")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int unreadCRM = data.getInt("unread");
                        if(unreadCRM>0) {
                            Log.e("unreadCRM", unreadCRM+"");
                            SharedPref spCRM = new SharedPref(HomeLanderO.this, SharedPref.SHAREDPREF_CRM);
                            // Marks that CRM has new data for other screens to read. A zero count
                            // does not clear the mark.
                            spCRM.setBoolean(SharedPref.SPEEDCRM_NEWDATA, true);
                            updateInfoCRM(unreadCRM);
                        }
                    }
                } catch (Exception e) {
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
            }
        });
        serviceCheck.call();
    }

    /**
     * Parses the combined reply in a fixed order: OTP state, SOS photo flag, bell count, news
     * count, then the version and rating data. A JSONException at any step stops the remaining
     * steps.
     */
    private void populateAllNotif(String response) {
        try {
            JSONObject object = new JSONObject(response);
            if (!object.getBoolean("error")) {
                // When the user must verify again, cek_otp 1 stores OPT_CHECK "2" and cek_otp 0
                // stores "3". Any other combination leaves OPT_CHECK as it was.
                if(object.has("verify_ulang") && object.getInt("verify_ulang") == 1) {
                    if(object.has("cek_otp") && object.getInt("cek_otp") == 1) {
                        sp.setString(SharedPref.OPT_CHECK, "2");
                    }
                }
                if(object.has("verify_ulang") && object.getInt("verify_ulang") == 1) {
                    if(object.has("cek_otp") && object.getInt("cek_otp") == 0) {
                        sp.setString(SharedPref.OPT_CHECK, "3");
                    }
                }

                if(object.has("kirim_foto_sos")) {
                    sp.setString(SharedPref.SPEEDSOS_ADDPHOTO, object.getString("kirim_foto_sos"));
                }
                // total_lonceng and total_news are required. If either is missing, a JSONException
                // skips everything after it, including the rating and update checks.
                int countNotif = object.getInt("total_lonceng");
                updateInfoLonceng(countNotif);
                int totalNews = object.getInt("total_news");
                SharedPref spSpeedNewsNewdata = new SharedPref(HomeLanderO.this,
                        SharedPref.SHAREPREF_SPEEDNEWS);
                spSpeedNewsNewdata.setBoolean(SharedPref.SPEEDNEWS_NEWDATA, totalNews>0);
                updateInfoNews(totalNews);

                boolean isUpdate = false;
                String versionJson = null;

                // versiCek holds JSON text. It is parsed a second time, and only the message
                // "Update" marks that an update exists.
                String versiCek = object.getString("versiCek");
                JSONObject versionGet = new JSONObject(versiCek);
                String msg = versionGet.getString("message");
                if(msg.equals("Update")) {
                    versionJson = versiCek;
                    isUpdate = true;
                }

                // Takes "total" from the first element of the data_rating array. An empty array
                // throws and ends the parsing.
                int totalRating = new JSONObject(String.valueOf(new JSONArray(object.getString("data_rating")).get(0))).getInt("total");

                if(totalRating>0) {
                    Log.e("totalRating", totalRating+"");
                    String id = new JSONObject(String.valueOf(new JSONArray(object.getString("data_rating")).get(0))).getString("id_antre");
                    String spot = new JSONObject(String.valueOf(new JSONArray(object.getString("data_rating")).get(0))).getString("spot");
                    String site = new JSONObject(String.valueOf(new JSONArray(object.getString("data_rating")).get(0))).getString("site");
                    // The rating dialog takes precedence. Any update dialog already open is
                    // dismissed, and versionJson is handed to showRating so the update can follow
                    // once the rating is cancelled.
                    if(getUpdateDialog() != null)
                        getUpdateDialog().dismiss();
                    showRating(id, spot, site, versionJson);
                } else {
                    // At this point isUpdate only records that an update was reported; no rating
                    // is pending.
                    if (isUpdate == true) {
                        CheckVersion.openDialog(this, versionJson);
                    }
                }
                return;
            } else {
                // When error is true, the server's own message is shown and nothing else is
                // updated.
                Toast.makeText(this, object.getString("message"), Toast.LENGTH_SHORT).show();
                return;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }



    }

    /**
     * Appends a horizontal, wrap-content row with pixel margins of left 20, top 10, right 0 and
     * bottom 10 to the given parent, and returns it so callers can add children.
     */
    private LinearLayout addLinearLayout(LinearLayout llparent) {
        LinearLayout linearLayout = new LinearLayout(this);
        LinearLayout.LayoutParams lLParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lLParam.setMargins(20, 10, 0, 10);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        llparent.addView(linearLayout, lLParam);
        return linearLayout;
    }

    /**
     * Linear search from menu ID to index in menuList. For example, with IDs [3, 4, 9],
     * getPosMenu(4) is 1. It returns -1 for input -1 or when no item matches.
     */
    private int getPosMenu(int posID) {
        int posItem;
        if(posID == -1)
            return -1;
        for(posItem=0;posItem<menuList.size();posItem++) {
            if(menuList.get(posItem).ID == posID) {
                return posItem;
            }
        }
        return -1;
    }

    /**
     * Rebuilds the menu from the stored JSON array. The list is cleared first, so a second call
     * replaces the items instead of adding to them.
     */
    private void setMenu(String menuJSON) {
        menuList.clear();
        // An empty string or an empty array shows the menu_empty toast and leaves menuList empty.
        if(menuJSON.equals("")) {
            Toast.makeText(this, getString(R.string.menu_empty), Toast.LENGTH_SHORT).show();
            return;
        }
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(menuJSON);
            if(jsonArray.length()<=0) {
                Toast.makeText(this, getString(R.string.menu_empty), Toast.LENGTH_SHORT).show();
                return;
            }
            if (jsonArray.length() > 0) {
                for(int posItem=0;posItem<jsonArray.length();posItem++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(posItem);
                    final MenuHomeObject item = new MenuHomeObject();
                    // Entries whose "show" is not "1" are skipped, so their slot stays as the
                    // layout defines it.
                    if(jsonObject.getString("show").equals("1")) {
                        item.ID = jsonObject.getInt("id");
                        // The icon is looked up by name from the ID. For example, ID 12 gives
                        // "home_menu_12".
                        item.IMAGE = "home_menu_" + item.ID;
                        item.TITLE = jsonObject.getString("name");
                        // IS_ACTIVE is true only for active 1. ACTIVE_TYPE keeps the raw value, so
                        // the click handler can tell 2 (city not supported) from other inactive
                        // states.
                        item.IS_ACTIVE = jsonObject.getInt("active") == 1;
                        item.ACTIVE_TYPE = jsonObject.getInt("active");
                        item.MESSAGE = jsonObject.getString("message");
                        item.MESSAGE_ENG = jsonObject.getString("messageEng");
                        menuList.add(item);
                        // The slot position is the JSON index, so hidden entries still use up
                        // their position.
                        setMenuId(posItem, item);
                    }
                }
            } else {
                Toast.makeText(this, getString(R.string.menu_empty), Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds slot N: makes "lay_N" visible, sets the icon in "iv_logo_N" and the title in "tv_N",
     * and attaches the click handler for this item.
     */
    private void setMenuId(int position, final MenuHomeObject item) {
        String layID = "lay_" + position;
        RelativeLayout layMenu = (RelativeLayout) findViewById(getResources().getIdentifier(layID, "id", getPackageName()));
        layMenu.setVisibility(View.VISIBLE);

        String imagesID = "iv_logo_" + position;
        ImageView ivLogo = (ImageView) findViewById(getResources().getIdentifier(imagesID, "id", getPackageName()));
        int IDRes = getResources().getIdentifier("com.weldevik.speedid:drawable/" + item.IMAGE, null, null);
        // getIdentifier returns 0 when no drawable has that name, and the default home icon is
        // used in that case.
        if(IDRes == 0) {
            IDRes = getResources().getIdentifier("com.weldevik.speedid:drawable/home_menu_default", null, null);
        }
        ivLogo.setImageDrawable(getResources().getDrawable(IDRes));

        String tvTitleID = "tv_" + position;
        TextView tvTitle = (TextView) findViewById(getResources().getIdentifier(tvTitleID, "id", getPackageName()));
        tvTitle.setText(item.TITLE);

        // Active items open their screen, and IDs 9 and 8 open even when inactive. Among inactive
        // items, ACTIVE_TYPE 2 shows the city-registration popup and every other type shows the
        // item's own message in the current language.
        layMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SpeedSOS (9) and SpeedMeter (8) open even when not active
                if(item.IS_ACTIVE || item.ID == 9
                        || item.ID == 8
                ) {
                    openApps(item.ID);
                } else {
                    if (item.ACTIVE_TYPE == 2) {
                        cityNotSupportFeatures();
                    } else {
                        Toast.makeText(HomeLanderO.this, isLangIndo ? item.MESSAGE : item.MESSAGE_ENG, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        // The saldo card sits outside the grid but is bound here, so its listener is set once for
        // each item shown.
        btnSpeedSaldo = (CardView) findViewById(R.id.cv_speedsaldo);
        btnSpeedSaldo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSpeedSaldo();
            }
        });
    }

    /**
     * Shows the badge card "cv_N" for slot N with the given text in "cvtv_N".
     */
    private void showNotifMenu(int position, String info) {
        String layID = "cv_" + position;
        CardView cvNotif = (CardView) findViewById(getResources().getIdentifier(layID, "id", getPackageName()));
        cvNotif.setVisibility(View.VISIBLE);
        String tvTitleID = "cvtv_" + position;
        TextView tvNotif = (TextView) findViewById(getResources().getIdentifier(tvTitleID, "id", getPackageName()));
        tvNotif.setText(info);
    }

    /**
     * Hides the badge card of slot N.
     */
    private void hideNotifMenu(int position) {
        String layID = "cv_" + position;
        CardView cvNotif = (CardView) findViewById(getResources().getIdentifier(layID, "id", getPackageName()));
        cvNotif.setVisibility(View.GONE);
    }

    /**
     * Maps menu IDs to screens. For example, 3 opens SpeedQ and 4 opens news. An ID not listed
     * does nothing on click.
     */
    private void openApps(int menuID) {
        switch (menuID) {
            case 3:
                openSpeedQ("");
                break;
            case 10:
                openSpeedOrder();
                break;
            case 7:
                openParking();
                break;
            case 1:
                openSpeedSales();
                break;
            case 2:
                openSpeedResto();
                break;
            case 4:
                openNews2();
                break;
            case 5:
                openReport2();
                break;
            case 9:
                openSpeedSOS2();
                break;
            case 8:
                openSpeedMeter2();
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
        Intent mainApps = new Intent(this, MainActivity.class);
        startActivity(mainApps);
    }

    /**
     * Opens SpeedJob as a page in the in-app web view, passing the page address, title and header
     * colour as extras.
     */
    private void openSpeedJob() {
        Intent intent = new Intent(this, WebViewCustom.class);
        intent.putExtra("url", "https://www.backend.example/speedjob");
        intent.putExtra("title", "SpeedJob");
        intent.putExtra("colorHeader", "#0d353c");
        startActivity(intent);
    }

    private void openSpeedSaldo() {
        Intent intent = new Intent(this, com.weldevik.speedid.speedSaldo.MainActivity.class);
        startActivity(intent);
    }

    private void openSpeedEdu() {
        Intent mainApps = new Intent(this, SpeedEduMain.class);
        startActivity(mainApps);
    }

    /**
     * Builds menu items from a comma-separated list of IDs, paired by position with the home_menu
     * title and icon arrays. An empty string shows a toast and returns.
     */
    private void updateMenu(String menuData) {
        if(menuData.equals("")) {
            Toast.makeText(this, "No menu found!", Toast.LENGTH_SHORT).show();
            return;
        }
        ArrayList<MenuHomeObject> menuArrayList = new ArrayList<>();
        int totalMenuSplitted = menuData.split(",").length;
        if(totalMenuSplitted<=0) {
            Toast.makeText(this, "No menu were found!", Toast.LENGTH_SHORT).show();
            return;
        }
        String[] menuTitle = getResources().getStringArray(R.array.home_menu);
        String[] iconName = getResources().getStringArray(R.array.home_menu_ico_name);

        for(int posMenu=0;posMenu<totalMenuSplitted; posMenu++) {
            final MenuHomeObject item = new MenuHomeObject();
            // A non-numeric entry makes parseInt throw NumberFormatException. More IDs than array
            // entries would overrun the resource arrays.
            item.ID = Integer.parseInt(menuData.split(",")[posMenu].trim());
            item.IMAGE = iconName[posMenu];
            item.TITLE = menuTitle[posMenu];
            menuArrayList.add(item);
        }

    }

    /**
     * One home menu entry as parsed by setMenu. ID -1 and ACTIVE_TYPE -1 mean not set, which
     * getPosMenu treats as no match.
     */
    private static class MenuHomeObject {
        String TITLE = "";
        String IMAGE = "";
        int ID = -1;
        boolean IS_ACTIVE = false;
        int ACTIVE_TYPE = -1;
        String MESSAGE = "";
        String MESSAGE_ENG = "";

        public MenuHomeObject() {
        }
    }

    /**
     * RecyclerView adapter over a list of menu items. Each row is inflated from home_menu_adapter,
     * and the item count follows the list passed in.
     */
    private static class AdapterHomeMenu extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        Context context;
        ArrayList<MenuHomeObject> list;

        public AdapterHomeMenu(Context context, ArrayList<MenuHomeObject> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(this.context).inflate(R.layout.home_menu_adapter, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        }

        @Override
        public int getItemCount() {
            return list.size();
        }


        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivMenu;
            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                ivMenu = (ImageView) itemView.findViewById(R.id.iv_logo);
            }
        }
    }

    /**
     * Holder for a version-update dialog. populateAllNotif reads it to close that dialog before
     * the rating prompt.
     */
    public void setUpdateDialog(AlertDialog updateDialog) {
        this.updateDialog = updateDialog;
    }

    public AlertDialog getUpdateDialog() {
        return updateDialog;
    }

    AlertDialog updateDialog = null;

    /**
     * News badge on the slot of menu ID 4. For example, 7 shows "7" and 25 shows "20+". A count of
     * 0 leaves the badge as it was.
     */
    private void updateInfoNews(int countNotif) {
        if(countNotif>0) {
            if(countNotif>=20)
                showNotifMenu(getPosMenu(4), "20+");
            else showNotifMenu(getPosMenu(4), countNotif+"");
        }

    }

    /**
     * CRM badge: 1 to 10 show the number, 11 and up show "10+", and 0 hides the card. It needs
     * cvCRM from initLayout.
     */
    private void updateInfoCRM(int countNotif) {
        if(countNotif>0) {
            cvCRM.setVisibility(View.VISIBLE);
            TextView tvCRM = (TextView) findViewById(R.id.tv_crm_count);
            if(countNotif<=10) {
                tvCRM.setText(String.valueOf(countNotif));
            } else {
                tvCRM.setText("10+");
            }
        } else {
            cvCRM.setVisibility(View.GONE);
        }

    }

    /**
     * Bell badge: counts 1 to 100 show as they are, 101 and above show "99+", and 0 hides the
     * card.
     */
    private void updateInfoLonceng(int countNotif) {
        if(countNotif>0) {
            notifCard.setVisibility(View.VISIBLE);
            String notifCount = String.valueOf(countNotif);
            if (countNotif > 100) {
                notifCount = "99+";
            }
            tvNotifCount.setText(notifCount);
        } else {
            notifCard.setVisibility(View.GONE);
        }
    }

    /**
     * Tells the user their city lacks this feature, in the chosen language, with the stored city
     * name or the generic text. OK opens the smart-city page in a browser, and the other buttons
     * only close the popup.
     */
    private void cityNotSupportFeatures() {
        String yourCity = cityNameSupport.equals("") ? getString(R.string.your_city) : cityNameSupport;
        String message = isLangIndo ? ("Maaf " +  yourCity + " belum memiliki fitur ini. Ayo daftarkan kota Anda.")
                        : (yourCity +" not support this feature yet. Let's register your city.");
        CommonPopup.simplePopup2(this, langMan.getLanguage(), R.style.SpeedIDDialogTheme, message,
                getString(R.string.more_info),
                getString(R.string.cancel),
                null, new CommonPopup.OnEvent(){

                    @Override
                    public void onOk() {
                        Misc.openBrowser(HomeLanderO.this, "https://www.backend.example/smartcity.php");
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
     * NEW_TASK with CLEAR_TASK empties the current task before the target starts, so this home
     * screen is no longer on the back stack. The openers below use the same flags.
     */
    private void openReport2() {
        Intent intent = new Intent(this, MainReport.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openNews2() {
        Intent intent = new Intent(this, MainNews.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openSpeedMeter2() {
        Intent intent = new Intent(this, com.weldevik.speedid.speedMeter.MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openSpeedSOS2() {
        Intent intent = new Intent(this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void openSpeedOrder() {
        Intent intent = new Intent(this, MainActivity1.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * It also calls finish(), so this activity ends even apart from the task clearing.
     */
    private void openSpeedTask() {
        Intent intent = new Intent(this, SpeedTaskMain.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * The CRM badge is hidden as soon as the screen opens, before any server count is read again.
     */
    private void openCRM() {
        cvCRM.setVisibility(View.GONE);
        startActivity(new Intent(this, MainCRM.class));
    }

    /**
     * Opens the SpeedQ office screen. Only the type "vaksin" adds a vaksin=true extra, and any
     * other type, including "", opens it plainly.
     */
    private void openSpeedQ(String type) {
        Intent mainApps;
        if(type.equals("vaksin")) {
            mainApps = new Intent(this, SpeedQOfficeMain.class).putExtra("vaksin", true);
        } else {
            mainApps = new Intent(this, SpeedQOfficeMain.class);
        }
        mainApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainApps);
    }

    private void openSpeedResto() {
        Intent mainApps = new Intent(this, SpeedRestoHome.class);
        mainApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainApps);
    }

    /**
     * Back on the home screen exits the app rather than returning to an earlier activity.
     */
    @Override
    public void onBackPressed() {
        exitApps();
    }

    private void exitApps() {
        this.finish();
        // System.exit(0) ends the whole process after finishing this activity, so other activities
        // and in-memory state go with it.
        System.exit(0);
    }

    private void openSpeedSales() {
        Intent mainApps = new Intent(this, SpeedSalesHome.class);
        mainApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(mainApps);
    }

    private void openParking() {
        Intent mainApps = new Intent(this, MainUserActivity.class);
        mainApps.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The parking screen receives the user id as an extra.
        mainApps.putExtra("id_user", userID);
        startActivity(mainApps);
    }

    /**
     * Builds JSON text from the stored profile fields, leaving out empty ones, and passes it as
     * the "encoded" extra to MyID along with the user id. Every field after the name is added with
     * a leading comma.
     */
    private void showMyID() {
        String json = "{";
        if(!sp.getString("_nama").equals(""))
            json = json + "\"nama\":\"" + sp.getString("_nama") + "\"";
        if(!sp.getString("_tmptLahir").equals(""))
            json = json + ",\"tempat lahir\":\"" + sp.getString("_tmptLahir") + "\"";
        if(!sp.getString("_tglLahir").equals(""))
            json = json + ",\"tanggal lahir\":\"" + sp.getString("_tglLahir") + "\"";
        if(!sp.getString("_kota").equals(""))
            json = json + ",\"kota\":\"" + sp.getString("_kota") + "\"";
        if(!sp.getString("_email").equals(""))
            json = json + ",\"email\":\"" + sp.getString("_email") + "\"";
        if(!sp.getString("_telepon").equals(""))
            json = json + ",\"telepon\":\"" + sp.getString("_telepon") + "\"";
        if(!sp.getString("_wa").equals(""))
            json = json + ",\"wa\":\"" + sp.getString("_wa") + "\"";
        if(!sp.getString("_fb").equals(""))
            json = json + ",\"fb\":\"" + sp.getString("_fb") + "\"";
        if(!sp.getString("_ig").equals(""))
            json = json + ",\"ig\":\"" + sp.getString("_ig") + "\"";
        if(!sp.getString("_tw").equals(""))
            json = json + ",\"tw\":\"" + sp.getString("_tw") + "\"";
        json = json + "}";
        Intent intent = new Intent(this, com.weldevik.speedid.MyID.class);
        intent.putExtra("id_user", userID);
        intent.putExtra("encoded", json);
        startActivity(intent);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // anim is null until initLayout binds it. The background animation runs only while the
        // screen is in the foreground.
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
     * Loads the profile photo: the online URL takes precedence over the local file, and when both
     * are empty the default profile drawable is used. The spinner is hidden on every path.
     */
    private void loadSetImage() {
        final ProgressBar pbImg = (ProgressBar) findViewById(R.id.pb_img_profile);
        String photoLocal = sp.getString(SharedPref.TAG_PHOTO_LOCAL);
        final String photoOnline = sp.getString(SharedPref.TAG_PHOTO);
        Log.e("photoOnline", photoOnline);
        pbImg.setVisibility(View.VISIBLE);

        if(photoLocal.equals("") && photoOnline.equals("")) {
            pbImg.setVisibility(View.GONE);
            ivProfile.setImageDrawable(getResources().getDrawable(R.drawable.profile));
        } else if(!photoOnline.equals("")){
            // Both caches are bypassed, so the call after a profile change fetches the current
            // image rather than an older cached copy.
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
                            pbImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pbImg.setVisibility(View.GONE);
                            Toast.makeText(HomeLanderO.this, R.string.image_failed_info,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } else {
            picasso.load(new File(photoLocal))
                    .placeholder(R.drawable.profile)
                    .fit()
                    .centerCrop()
                    .error(R.drawable.profile)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .into(ivProfile, new Callback() {
                        @Override
                        public void onSuccess() {
                            pbImg.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            pbImg.setVisibility(View.GONE);
                            Toast.makeText(HomeLanderO.this, R.string.image_failed_info,
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /**
     * Binds the header views and click handlers, sets up the image loader and starts the guide. It
     * runs once from onCreate.
     */
    private void initLayout() {
        // Picasso downloads through an OkHttp client whose read timeout is 60 seconds.
        OkHttpClient client = new OkHttpClient.Builder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build();
        picasso = new Picasso.Builder(this).
                downloader(new OkHttp3Downloader(client)).build();
        notifCard = (CardView) findViewById(R.id.notif_count);
        tvNotifCount = (TextView) findViewById(R.id.tv_notif_count);
        notifCard.setVisibility(View.GONE);
        cvCRM = (CardView) findViewById(R.id.card_crm);

        FrameLayout flNotif = (FrameLayout) findViewById(R.id.fl_notif);
        flNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNotifDialog2();
            }
        });

        FrameLayout flCRM = (FrameLayout) findViewById(R.id.fl_crm);
        flCRM.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCRM();
            }
        });

        RelativeLayout Rl = (RelativeLayout) findViewById(R.id.container);
        // The container background must be an AnimationDrawable, or this cast throws. The fade
        // durations are in milliseconds.
        anim = (AnimationDrawable) Rl.getBackground();
        anim.setEnterFadeDuration(6000);
        anim.setExitFadeDuration(2000);

        LinearLayout btnScan = (LinearLayout) findViewById(R.id.home_scanner);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openScan();
            }
        });

        LinearLayout btnMyId = (LinearLayout) findViewById(R.id.btn_myid);
        btnMyId.setOnClickListener(new View.OnClickListener() {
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
            public void onClick(View v) {
                Intent intent = new Intent(HomeLanderO.this, ZoomImageFullscreenActivity.class);
                intent.putExtra("photo", sp.getString(SharedPref.TAG_PHOTO));
                intent.putExtra("localPhoto", sp.getString(SharedPref.TAG_PHOTO_LOCAL));
                startActivity(intent);
            }
        });
        ImageView ivSettingsProfile = (ImageView) findViewById(R.id.iv_profile);
        txtName = (TextView) findViewById(R.id.txtName);
        // The city name is read here before any click, since cityNotSupportFeatures reads it
        // without checking for null.
        cityNameSupport = sp.getString(SharedPref.LIVING_KAB_NAME);
        String dataName = sp.getString("_nama");
        txtName.setText(dataName);


        loadSetImage();

        ivSettingsProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(HomeLanderO.this, ProfileMenu.class);
                // Request code 123 is matched in onActivityResult to refresh the profile, menu and
                // notification data.
                startActivityForResult(intent, 123);
            }
        });

        FrameLayout fl_tickNews = (FrameLayout) findViewById(R.id.fl_tickNews);
        fl_tickNews.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                openStickerNews();
            }
        });

        // Called last, after the views the guide points at, such as home_favorites, have been
        // bound.
        tg.showNextHighlight();
    }

    private void openFavorites() {
        // Opening favourites marks the HomeLander guide step for home_favorites as done.
        tg.completeCurHighLight("HomeLander", "home_favorites");
        Intent mainFav = new Intent(this, FavoritesMain.class);
        startActivity(mainFav);
    }

    private void openScan() {
        Intent mainScan = new Intent(this, ScannerAll1.class);
        startActivity(mainScan);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Refreshes the shown name after any returning activity. For code 123, OK reloads the location
     * data and may reload the menu or log out, while CANCELED only refreshes the counts.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String dataName = sp.getString("_nama");
        txtName.setText(dataName);
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                idDistrict = sp.getInt(SharedPref.LIVING_KAB_ID);
                idProv = sp.getInt(SharedPref.LIVING_PROV_ID);
                cityNameSupport = sp.getString(SharedPref.LIVING_KAB_NAME);
                if(data != null) {
                    boolean isDataChange = data.getBooleanExtra("changeData", false);
                    // A profile change reloads the photo and city title, then fetches the services
                    // list. That list is stored, replaces the menu and triggers a new notification
                    // request. The loader closes on success or error.
                    if(isDataChange) {
                        loadSetImage();
                        setTitleSmartCity();
                        final LoaderView loader = new LoaderView(this);
                        DataLogin.checkSpeedIDServices(this, new DataLogin.OnData() {
                            @Override
                            public void onData(String servicesData) {
                                loader.dismiss();
                                spApps.setString(SharedPref.SPEEDID_MENU_SERVICES, servicesData);
                                setMenu(servicesData);
                                checkAllNotif();
                            }

                            @Override
                            public void onError(String message) {
                                loader.dismiss();
                            }
                        });
                    }
                    if (data.hasExtra("logout")) {
                        String logout = data.getStringExtra("logout");
                        // Logout "true" clears the task and opens Login. This activity is finished
                        // before the new one starts.
                        if (logout.equals("true")) {
                            Intent goLogin = new Intent(this, Login.class);
                            goLogin.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            finish();
                            startActivity(goLogin);
                        }
                    }

                }
            }
            if (resultCode == RESULT_CANCELED) {
                checkAllNotif();
            }
        }
    }

    /**
     * Shows the queue rating prompt for one visit. The boolean array lets the anonymous listeners
     * change the "user has rated" flag.
     */
    private void showRating(final String id, final String spot, final String site, String data) {
        final boolean[] isRatingThis = {false};
        View view = LayoutInflater.from(this).inflate(R.layout.speedq_rating1, null, false);
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(true);
        TextView vspot = (TextView) view.findViewById(R.id.spot);
        TextView vsite = (TextView) view.findViewById(R.id.site);
        vsite.setText(site);
        vspot.setText("( "+spot+" )");
        final String finalDataVersion = data;
        TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);

        final AlertDialog ad2 = builder.create();

        // Cancelling by back, outside touch or the cancel text opens the pending update dialog,
        // but only when version data exists and the stars were never touched. Sending the rating
        // uses dismiss, which does not fire this listener.
        ad2.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (finalDataVersion != null && isRatingThis[0] == false) {
                    CheckVersion.openDialog(HomeLanderO.this, finalDataVersion);
                }
            }
        });
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad2.cancel();
            }
        });

        final ImageView emoRating = (ImageView) view.findViewById(R.id.emo_rating);
        final Button btnRate = (Button) view.findViewById(R.id.btnRate);
        final RatingBar ratingDialog = (RatingBar) view.findViewById(R.id.ratingDialog);
        ratingDialog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                EmoChanger.change(HomeLanderO.this, emoRating, rating);
                isRatingThis[0] = true;
                btnRate.setBackground(getResources().getDrawable(R.drawable.background_halfradius_teel));
            }
        });

        // The dialog is shown only while the activity is not finishing, since showing a window for
        // a finishing activity fails.
        if(!isFinishing()) {
            ad2.show();
        }

        final EditText edtUlasan = (EditText) view.findViewById(R.id.edtUlasan);
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // It sends only after the stars were touched and the rating is not 0. An empty
                // review becomes "-", and the review is URI-encoded because it goes into a URL
                // path.
                if(isRatingThis[0] && ratingDialog.getRating() != 0) {
                    String ulasan = edtUlasan.getText().toString().trim();
                    ulasan = ulasan.equals("") ? "-" : ulasan;
                    ulasan = Uri.encode(ulasan);
                    String rating = String.valueOf(ratingDialog.getRating());
                    sendRating(ulasan, rating, id);
                    ad2.dismiss();
                } else {
                    Toast.makeText(HomeLanderO.this, getString(R.string.rate_us_please), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Sends the rating as a GET with the queue id, user id, rating (such as "4.0") and encoded
     * review as path segments. Success only closes the loader, and failure also shows a toast in
     * the current language.
     */
    private void sendRating(String ulasan, String rating, String id) {
        final LoaderView loader = new LoaderView(this);
        String url = "https://id2.backend.example/add_rating/" + id + "/" + userID+
                "/" + rating + "/" +ulasan;
        StringRequestMethod service = new StringRequestMethod(this, url, "GET");
        service.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
                String msg = isLangIndo ? "Penambahan peringkat gagal, mohon cek internet." :
                        "Add rating failed, check Internet connection.";
                Toast.makeText(HomeLanderO.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
        service.call();
    }

    /**
     * Hides the bell badge before opening the notification list, so the badge stays hidden until a
     * later checkAllNotif reply shows new items.
     */
    private void showNotifDialog2() {
        notifCard.setVisibility(View.GONE);
        Intent intent = new Intent(this, NotifActivity.class);
        startActivity(intent);
    }
}
