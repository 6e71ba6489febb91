/*
 * Hosts the tourism screen: a WebView showing a remote page, a help slider, and a profile and
 * language dialog. onCreate reads the language, user and region values from SharedPref into
 * fields. openWebView builds the page URL from those fields, so it runs again when the dialog's OK
 * button commits a language. Help tips are a cached JSON array that is fetched again when the
 * cache is empty or a day old. getDataHelp decides whether to fetch, loadDataHelp fetches and
 * stores, populateData fills helpStr, and openHelp passes helpStr to SlideHelpAdapter. The
 * adapter's buttons call back into nextHelp, prevHelp and finishHelp.
 */
package com.weldevik.speedid.speedTour;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.RegionMenu1;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.profile.ProfileCitizen;
import com.weldevik.speedid.profile.ProfileUser1;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {
    WebView webview;
    SharedPref sp;
    /**
     * Rebuilt by each openWebView call; it holds the last URL that was loaded.
     */
    String URL = "";
    String language = "";
    String locationAdress = "";
    String userName = "";
    String userID = "";
    String provName = "";
    String kabName = "";
    /**
     * True when the committed language is the second langStr entry ("Bahasa"). It picks "tips" or
     * "tips_eng" when parsing, and the localized server message on errors.
     */
    boolean isLangIdn = false;
    RegionMenu1 region;
    LanguageManager langman;
    ViewPager pagerView;

    int provID = 0;
    int kabID = 0;
    /**
     * Indexed by curLangIdx, so it must stay in the same order as langStr: index 0 is
     * English/"en", index 1 is Bahasa/"id".
     */
    String[] bhs = {"en","id"};

    /**
     * Starts empty and is filled only by populateData; openHelp reads it after a successful load.
     */
    String[] helpStr = {};
    /**
     * Request code shared by both profile screens launched from the settings dialog, so
     * onActivityResult treats them the same.
     */
    int profileRes = 1;

    String URL_TOUR = "https://tour-portal.example/check/";

    /**
     * Callback for the help pipeline. Each stage either forwards success or passes a ready-to-show
     * message to onError.
     */
    private interface OnData {
        void onData(String json_data);
        void onError(String message);
    }

    ImageView ivHelp;


    @Override
    protected void onActivityResult(int request, int result, Intent data){
        super.onActivityResult(request, result, data);
        // Results for other request codes, or cancelled and empty results, leave the cached fields
        // unchanged.
        if(request == profileRes && result == RESULT_OK && data != null){
            Bundle bd = data.getExtras();
            // The profile screens report edits through the "changeData" extra. Without it the
            // SharedPref values are not read again.
            if (bd!=null && bd.getBoolean("changeData", false)){
                userName = sp.getString(SharedPref.TAG_USERNAME);
                provID = sp.getInt(SharedPref.LIVING_PROV_ID);
                provName = sp.getString(SharedPref.LIVING_PROV_NAME);
                kabID = sp.getInt(SharedPref.LIVING_KAB_ID);
                kabName = sp.getString(SharedPref.LIVING_KAB_NAME);
                // Both names empty gives "-". Otherwise the result is "kab, prov", so kabName "A"
                // with an empty provName gives "A, ".
                locationAdress = (kabName.equals("") && provName.equals(""))?"-":kabName+", "+provName;
                // vSetting and dSetting are set by openSetting, which is the only place these
                // profile screens are launched from. Passing the dialog here locks it so the new
                // values are confirmed through OK.
                updateViewSetting(vSetting, dSetting);
            }
        }
    }

    SharedPref sharedPref;
    String[] langStr;

    /**
     * 0 for English and 1 for Bahasa. It indexes both langStr and bhs.
     */
    int curLangIdx = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtourism_main);

        webview = findViewById(R.id.web_view);
        pagerView = findViewById(R.id.pager);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        sp = new SharedPref(this);
        sharedPref = sp;
        langStr = new String[]{"English", "Bahasa"};
        language = sharedPref.getString(SharedPref.SPEEDTOURISM_LANGUAGE);

        langman = new LanguageManager(this);
        // With no saved choice, a device language of "in" selects Bahasa and anything else selects
        // English. The choice is not saved until the dialog's OK button.
        if (language.equals("")) {
            if (langman.getLanguage().equals("in")) language = langStr[1];
            else language = langStr[0];
        }

        if (language.equals(langStr[0])) curLangIdx = 0;
        else curLangIdx = 1;

        region = new RegionMenu1(MainActivity.this);

        isLangIdn = (language.equals(langStr[1]));

        userID = sp.getString(SharedPref.TAG_USERID);

        userName = sp.getString(SharedPref.TAG_USERNAME);

        LinearLayout lay_profile = findViewById(R.id.lay_profile);
        lay_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openSetting();
            }
        });

        ivHelp = findViewById(R.id.iv_help);
        ivHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openHelp();
            }
        });

        // Both IDs default to 0 when unset, and that value goes into the page URL as-is.
        provID = sp.getInt(SharedPref.LIVING_PROV_ID, 0);
        kabID = sp.getInt(SharedPref.LIVING_KAB_ID, 0);

        provName = sp.getString(SharedPref.LIVING_PROV_NAME);
        kabName = sp.getString(SharedPref.LIVING_KAB_NAME);

        // Loads the page on start using the values read above.
        openWebView();

    }

    //update help
    private void getDataHelp(OnData onData) {
        // With no stored date the current time is used, so diff is 0 and only an empty cache
        // forces a fetch.
        String lasUp = (sp.isContain(SharedPref.SPEEDTOURISM_DATE)) ? sp.getString(SharedPref.SPEEDTOURISM_DATE) : StaticTime.getCurrentDateTime();
        // The stored date is written as "yyyy-MM-dd" (see loadDataHelp), so diff counts whole days;
        // any stored date a day or more old triggers a refetch.
        int diff = (int) StaticTime.getDateDifference("yyyy-MM-dd", lasUp, StaticTime.getCurrentDateTime());
        // Stored two days earlier gives diff 2, so it refetches. Same day gives diff 0 with a
        // non-empty cache, so it reads the cache only.
        if (diff >= 1 || sp.getString(SharedPref.SPEEDTOURISM_HELP).equals("") || sp.getString(SharedPref.SPEEDTOURISM_HELP).equals("[]")) {
            loadDataHelp(new OnData() {
                @Override
                public void onData(String json_data) {
                    // json_data is ignored because loadDataHelp has already saved the array to
                    // SharedPref. populateData reads it back from there.
                    populateData(onData);
                }

                @Override
                public void onError(String message) {
                    onData.onError(message);
                }
            });
        } else {
            populateData(onData);
        }
    }

    /**
     * Turns the cached array into one tip string per element in the current language. Any element
     * missing the chosen key throws, and the whole load is reported as a parse error.
     */
    private void populateData(final OnData onData) {
        String br = sp.getString(SharedPref.SPEEDTOURISM_HELP);
        if (!br.equals("") && !br.equals("[]")) {
            try {
                JSONArray jsonArray = new JSONArray(br);

                ArrayList<String> list = new ArrayList<>();

                for (int j = 0; j < jsonArray.length(); j++) {
                    JSONObject jobj = jsonArray.getJSONObject(j);
                    // Both language fields stay in the cache, so switching language needs no new
                    // fetch, only a new parse.
                    String val = (isLangIdn)?jobj.getString("tips"):jobj.getString("tips_eng");
                    list.add(val);
                }

                helpStr = StaticArray.getStringArray(list);

                // The payload is empty because the result is delivered through helpStr.
                onData.onData("");

            } catch (JSONException e) {
                e.printStackTrace();
                onData.onError(getString(R.string.error_parsing_data));
            }
        } else {
            onData.onError(getString(R.string.empty_data));
        }
    }

    /**
     * Fetches the tips with a GET request and caches the raw data_tips array and today's date. The
     * request is asynchronous, so results arrive only through onData.
     */
    private void loadDataHelp(OnData onData) {
        String url = Server.URL_STOURISM_HELP;

        StringRequestMethod helpData = new StringRequestMethod(this, url, "GET");
        helpData.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean sts = obj.getBoolean("success");
                    if (sts) {
                        JSONArray jsonArray = obj.getJSONArray("data_tips");
                        // The array is cached even when it is empty. The "[]" check in getDataHelp
                        // then forces another fetch next time.
                        sp.setString(SharedPref.SPEEDTOURISM_HELP, jsonArray.toString());
                        //get current time formatted
                        String curTime = StaticTime.formatDateFromString(
                                "yyyy-MM-dd HH:mm",
                                "yyyy-MM-dd",
                                StaticTime.getCurrentDateTime());

                        // Saved in "yyyy-MM-dd" form so the day difference in getDataHelp compares
                        // whole days.
                        sp.setString(SharedPref.SPEEDTOURISM_DATE, curTime);
                        if (jsonArray.length() > 0) {
                            if (onData != null) onData.onData(jsonArray.toString());
                        } else {
                            // An empty tip list is reported with the server's message in the
                            // current language.
                            String msg = (isLangIdn)?obj.getString("message"):obj.getString("messageEng");
                            onData.onError(msg);
                        }
                    } else {
                        //not available data
                        String msg = (isLangIdn)?obj.getString("message"):obj.getString("messageEng");
                        onData.onError(msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    onData.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On a network failure, an earlier non-empty cache is still served, so help works
                // offline once it has been loaded once.
                String cached = sp.getString(SharedPref.SPEEDTOURISM_HELP);
                if (!cached.equals("") && !cached.equals("[]")) onData.onData(cached);
                else onData.onError(getString(R.string.con_failed_retry));
            }
        });
        helpData.call();
    }

    LoaderView lv;

    /**
     * Each call creates a new LoaderView and dismisses it on either outcome. The pager is shown
     * only when tips were parsed.
     */
    private void openHelp() {
        lv = new LoaderView(this);
        getDataHelp(new OnData() {
            @Override
            public void onData(String json_data) {
                lv.dismiss();
                pagerView.setVisibility(View.VISIBLE);
                // A new adapter is built every time, so a language change since the last open is
                // reflected in helpStr.
                SlideHelpAdapter sliderAdapter = new SlideHelpAdapter(MainActivity.this, helpStr);
                pagerView.setAdapter(sliderAdapter);
                // Keeps two pages on each side alive so Next and Prev slide without inflating
                // pages again.
                pagerView.setOffscreenPageLimit(2);
                pagerView.setCurrentItem(0);

            }

            @Override
            public void onError(String message) {
                lv.dismiss();
                Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        });



    }



    View vSetting;
    Dialog dSetting;
    /**
     * Shows the cached name and location. A non-null dialog means data changed: back, outside taps
     * and the Cancel button are disabled, leaving OK to dismiss it.
     */
    private void updateViewSetting(View view, Dialog ds) {
        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setText(userName);

        TextView tvLoc = view.findViewById(R.id.tv_location);
        tvLoc.setText(locationAdress);

        if(ds != null){
            ds.setCancelable(false);
            Button btnCancel = view.findViewById(R.id.btn_cancel);
            btnCancel.setVisibility(View.INVISIBLE);
        }
    }
    /**
     * Hides any open help slider and then builds a new settings dialog. The view and dialog are
     * kept in fields so onActivityResult can update them after a profile screen returns.
     */
    private void openSetting(){
        finishHelp();
        // Recomputed here because kabName and provName may have changed in onActivityResult since
        // the last open.
        locationAdress = (kabName.equals("") && provName.equals(""))?"-":kabName+", "+provName;

        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.speedtourism_profile_menu, null);

        vSetting = view;

        final Dialog dialog = new Dialog(this);
        dialog.setContentView(view);
        dSetting = dialog;

        TextView tvName = view.findViewById(R.id.tv_name);
        tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ProfileUser1.class);
                startActivityForResult(intent, profileRes);
            }
        });

        TextView tvLoc = view.findViewById(R.id.tv_location);
        tvLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, ProfileCitizen.class);
                startActivityForResult(intent, profileRes);
            }
        });

        final String[] clang = {""};
        clang[0] = language;
        // curLangIdx is reset from the committed language, so a choice left by a cancelled dialog
        // is dropped.
        curLangIdx = 1;
        if (clang[0].equals(langStr[0])) curLangIdx = 0;

        final TextView tvLang = (TextView)view.findViewById(R.id.tv_language);
        tvLang.setText(language);
        tvLang.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking an entry updates curLangIdx right away. language and the saved
                    // preference change only when OK is pressed.
                    SimpleMenu.singleChoice(MainActivity.this, tvLang, langStr, curLangIdx, new SimpleMenu.ChooserBuilderListener() {
                        @Override
                        public void onOK(int sel_item) {
                            curLangIdx = sel_item;
                            clang[0] = langStr[sel_item];
                        }

                        @Override
                        public void onCancel() {}
                    });
                }
        });

        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Commits the chosen index, saves it, and reloads the page so both the bhs
                // parameter and the stored region IDs take effect.
                language = langStr[curLangIdx];
                isLangIdn = (language.equals(langStr[1]));
                sharedPref.setString(SharedPref.SPEEDTOURISM_LANGUAGE, language);
                dialog.dismiss();

                openWebView();
            }
        });

        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setText(isLangIdn?"Batal":"Cancel");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Passing null keeps a newly opened dialog cancelable.
        updateViewSetting(view, null);
        dialog.show();
    }

    public static class WebAppInterface {
        Context mContext;

        public WebAppInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void copyText(String text) {
            // Lets the page copy text to the device clipboard through Misc.
            Misc.setClipboard(mContext,text);
        }

        @JavascriptInterface
        public void playMe(){
        }

        @JavascriptInterface
        public void stopMe(){
        }
    }

    /**
     * Builds the page URL from the current fields and loads it. Any exception, such as a failed
     * encryption, is only printed and the page is not loaded.
     */
    private void   openWebView(){
        try {
            String sign = "YOUR_ENCRYPTION_KEY";
            // The user ID is encrypted with sign and then URL-encoded so the ciphertext survives
            // as a query value.
            String uid = Uri.encode(CryptoHelper.encrypt(sign, userID));
            // Example: provID 12, kabID 34 and curLangIdx 0 give
            // "...?idUser=<enc>&prov=12&kota=34&bhs=en".
            URL = URL_TOUR+"?idUser="+uid+"&prov="+provID+"&kota="+kabID+"&bhs="+bhs[curLangIdx];
            Uri parsedUri = Uri.parse(URL);

            Log.e("openweb", URL);

            WebViewClient wvc = new WebViewClient() {
                // One loader per client instance. A new client is created on every reload.
                private LoaderView lv = new LoaderView(MainActivity.this);

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // Dismisses the loader when any page load finishes.
                    lv.dismiss();
                    super.onPageFinished(view, url);
                }


                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    // Only logs the HTTP status code; the page keeps its default handling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        int errorCode = errorResponse.getStatusCode();
                        Log.e("err", ""+errorCode);
                    }

                    super.onReceivedHttpError(view, request, errorResponse);
                }
            };

            WebSettings set = webview.getSettings();
            set.setLoadsImagesAutomatically(true);
            // JavaScript is enabled so the page can run scripts and call the "Android" interface
            // added below.
            set.setJavaScriptEnabled(true);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webview.setWebViewClient(wvc);
            // A repeated call on reload registers the interface again under the same name.
            webview.addJavascriptInterface(new WebAppInterface(this), "Android");
            webview.loadUrl(parsedUri.toString());
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwards lifecycle changes so the WebView pauses and resumes along with the activity.
        webview.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        webview.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the WebView with the activity. It must not be used after this.
        webview.destroy();
    }

    //help slider
    public static class SlideHelpAdapter extends PagerAdapter {
        /**
         * Must be a MainActivity, because the button handlers cast it to reach nextHelp, prevHelp
         * and finishHelp.
         */
        Context context;
        String[] info;


        public SlideHelpAdapter(Context context, String[] str){
            this.context = context;
            this.info = str;
        }

        @Override
        public int getCount() {
            return info.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the page view itself, so an identity check is enough.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.speedtourism_help_item, container, false);

            TextView tvTips = (TextView)view.findViewById(R.id.tv_tips);

            // FROM_HTML_MODE_COMPACT requires API 24. Older devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                tvTips.setText(Html.fromHtml(info[position], Html.FROM_HTML_MODE_COMPACT));
            } else { tvTips.setText(Html.fromHtml(info[position])); }

            TextView btnNext = (TextView)view.findViewById(R.id.btn);
            // With three tips, pages 0 and 1 show Next and page 2 shows Close, which hides the
            // slider instead of advancing.
            btnNext.setText((position < info.length-1)?context.getString(R.string.next):context.getString(R.string.close));
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(position == info.length-1)((MainActivity)context).finishHelp();
                    else((MainActivity)context).nextHelp();
                }
            });

            TextView btnPrev = (TextView)view.findViewById(R.id.btn_prev);
            btnPrev.setText(context.getString(R.string.prev));
            // The first page has no Prev button.
            btnPrev.setVisibility((position == 0)?View.GONE:View.VISIBLE);
            btnPrev.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((MainActivity)context).prevHelp();
                }
            });

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The help item layout's root must be a RelativeLayout or this cast fails when a page
            // is removed.
            container.removeView((RelativeLayout)object);
        }
    }


    /**
     * ViewPager clamps the index, so Next on the last page stays where it is.
     */
    public void nextHelp(){
        pagerView.setCurrentItem(pagerView.getCurrentItem()+1,true);
    }

    public void prevHelp(){
        pagerView.setCurrentItem(pagerView.getCurrentItem()-1,true);
    }

    /**
     * Only hides the pager. The adapter and its pages stay until the next openHelp replaces them.
     */
    public void finishHelp(){
        pagerView.setVisibility(View.GONE);
    }

}
