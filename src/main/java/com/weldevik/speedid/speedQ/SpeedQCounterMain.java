/*
 * Shows one office's details and its list of service counters, and lets the user favorite the
 * office, open it on a map, search counters and start a booking. onCreate reads the office either
 * from an encrypted "databooking" link parameter or from Intent extras and shared preferences, and
 * fills the fields that later callbacks share. It then calls initLayout, setupSnack and
 * showListSpot in that order, because the list request uses the progress bar, recycler view and
 * both snackbars. Each list response rebuilds counterList and sets a fresh CounterAdapter2.
 * startBooking passes one chosen counter on to SpeedQBookingDate.
 */
package com.weldevik.speedid.speedQ;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.FavoritesMain;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.CounterAdapter2;
import com.weldevik.speedid.speedQ.adapter.CounterObject;
import com.weldevik.speedid.speedQ.adapter.SlideImageAdapter;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.gps.MapIntentCustom;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.objView.ToolTipGuideObjView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are filled once in onCreate and then read by click handlers and network callbacks,
 * so they must be set before initLayout runs.
 */
public class SpeedQCounterMain extends AppCompatActivity {
    Toolbar toolbar;
    RecyclerView rv;
    RecyclerView.Adapter adapter;
    ToolTipGuideObjView gp;
    TextView tvAdressOffice, tvDescription;
    String site_name, site_alamat, site_type, id_site;
    /**
     * Starts at "0" so the rating row stays hidden when no rating is supplied.
     */
    private String site_rating = "0";
    ViewPager viewPager;
    private LinearLayout dot;
    String[] imgs;
    ProgressBar pb;
    /**
     * One list instance is cleared and refilled on each response, and it is handed to every new
     * adapter.
     */
    final List<CounterObject> counterList = new ArrayList<>();
    Snackbar snackbar;
    Snackbar snackbar2;
    private String des = "";
    String lat, lngt;
    FloatingActionButton mapBtn, favBtn;
    String userID;
    SharedPref sharedPref;
    /**
     * True when the office is a favorite. It picks the star icon and decides whether the favorite
     * guide is shown.
     */
    boolean favStatus = false;
    SearchView searchView;
    String keyword = "";
    /**
     * True while a delayed search is pending, so further keystrokes only update keyword and do not
     * schedule another request.
     */
    boolean isFirstSearch = false;
    /**
     * Non-empty only when the screen was opened from a booking link, which changes back
     * navigation.
     */
    private String paramOffice = "";
    /**
     * isChangePage becomes true after any successful favorite change. Together with isFromFav it
     * makes back open a new favorites screen.
     */
    boolean isLangIndo, isFromFav = false, isChangePage = false;
    LanguageManager langMan;
    private boolean showQcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard closed on entry, even though a search view is on screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        langMan = new LanguageManager(this);
        // Only the "in" language code counts as Indonesian. It picks the text of the map toast.
        isLangIndo = langMan.getLanguage().equals("in");

        setContentView(R.layout.speedq_counter_main);

        sharedPref = new SharedPref(SpeedQCounterMain.this);

        // Builds a two-step tooltip guide as a JSON array. The first step targets the star button
        // on this screen, the second the favorites entry of the HomeLander screen. Each step names
        // its class, view and string through ToolTipGuideObjView.getResFromId.
        String fullData = "[{" +
                "\"class\":\"" + "SpeedQCounterMain\", " +
                "\"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.favstars) + "\", " +
                "\"resString\":\"" + ToolTipGuideObjView.getResFromId(this, R.string.add_to_favorite) + "\"" +
                "},{" +
                "\"class\":\"" + "HomeLander\", " +
                "\"objView\":\"" + ToolTipGuideObjView.getResFromId(this, R.id.home_favorites) + "\", " +
                "\"resString\":\"" + ToolTipGuideObjView.getResFromId(this, R.string.view_to_favorite) + "\"" +
                "}]";

        // The guide's progress is kept under the SharedPref.SPEEDQ_GUIDE_FAV_MENU key.
        gp = new ToolTipGuideObjView(this, SharedPref.SPEEDQ_GUIDE_FAV_MENU, fullData);

        Uri data = getIntent().getData();
        // Checking isHierarchical first matters, because Uri.getQueryParameter throws on opaque
        // URIs.
        if (data != null && data.isHierarchical() && data.getQueryParameter("databooking") != null) {
            paramOffice = data.getQueryParameter("databooking");
            userID = sharedPref.getString("_userID");
            // A link launch needs a stored user. The literal text "null" is treated like an empty
            // ID, and returning here skips all layout setup.
            if (userID.equals("null") || userID.equals("")) {
                confirmToResetApps();
                return;
            }
            try {
                // decrypt data
                String decryptedData = CryptoHelper.decrypt("REPLACE_WITH_KEY", paramOffice);
                // The decrypted text must be a JSON object. Any required key missing from
                // getString or getBoolean throws and lands in the catch below.
                JSONObject objRoot = new JSONObject(decryptedData);

                // get image url
                String img1, img2, img3, img4, img5;
                // Each image prefers its "_url" key and falls back to the plain key. Only the
                // plain form gets a base address prefixed further down.
                img1 = objRoot.has("img1_url") ? objRoot.getString("img1_url") : objRoot.getString("img1");
                img2 = objRoot.has("img2_url") ? objRoot.getString("img2_url") : objRoot.getString("img2");
                img3 = objRoot.has("img3_url") ? objRoot.getString("img3_url") : objRoot.getString("img3");
                img4 = objRoot.has("img4_url") ? objRoot.getString("img4_url") : objRoot.getString("img4");
                img5 = objRoot.has("img5_url") ? objRoot.getString("img5_url") : objRoot.getString("img5");

                // read office data
                id_site = objRoot.getString("id");
                site_name = objRoot.getString("nama");
                site_alamat = objRoot.getString("alamat");
                site_rating = objRoot.getString("rating_site");
                site_type = objRoot.getString("jenis");
                des = objRoot.getString("des");
                lat = objRoot.getString("lat");
                lngt = objRoot.getString("longt");
                // Read as a JSON boolean, so a string value here fails the parse.
                showQcount = objRoot.getBoolean("tampil_count");
                // Only "1" marks the office as a favorite.
                favStatus = objRoot.getString("statusFav").equals("1");

                // resource image
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(img1);
                arrayList.add(img2);
                arrayList.add(img3);
                arrayList.add(img4);
                arrayList.add(img5);
                // Always five entries, in order, whatever their values.
                imgs = new String[arrayList.size()];
                imgs = arrayList.toArray(imgs);

                // _setup_image
                if (objRoot.has("img1_url")) {
                    // if using url
                    setupPagerImage(imgs, "");
                } else {
                    // img field from param
                    setupPagerImage(imgs, "https://antri.queue-host.example/storage/gallery/");
                }

            } catch (Exception e) {
                // Any decryption or parsing failure shows the error popup, and returning skips
                // initLayout. The popup's close button then leads to Login through onBackPressed.
                e.printStackTrace();
                Log.e("error", String.valueOf(e.getMessage()));
                if (String.valueOf(e.getMessage()).contains("WRONG_FINAL_BLOCK_LENGTH")) {
                    confirmToResetApps();
                } else {
                    confirmToResetApps();
                }
                return;
            }
        } else {
            // Without a link, the user and site IDs come from shared preferences and the rest from
            // Intent extras.
            userID = sharedPref.getString("_userID");
            id_site = sharedPref.getString("_siteID");
            site_name = getIntent().getStringExtra("Site_Name");
            site_alamat = getIntent().getStringExtra("Site_Alamat");
            site_rating = getIntent().getStringExtra("Site_Rating");
            site_type = getIntent().getStringExtra("Site_Type");
            des = getIntent().getStringExtra("des");
            lat = getIntent().getStringExtra("lat");
            lngt = getIntent().getStringExtra("longt");
            // The counter display defaults to shown when the extra is absent.
            showQcount = getIntent().getBooleanExtra("show_qcount", true);
            // Expects the "favorite" extra to be present, and only "1" counts as favorited.
            favStatus = getIntent().getStringExtra("favorite").equals("1");

            // _setup_image
            if (getIntent().getStringExtra("img1_url") != null) {
                // if using url
                String img1, img2, img3, img4, img5;
                // Full image URLs are used as given, so the pager gets an empty prefix.
                img1 = getIntent().getStringExtra("img1_url");
                img2 = getIntent().getStringExtra("img2_url");
                img3 = getIntent().getStringExtra("img3_url");
                img4 = getIntent().getStringExtra("img4_url");
                img5 = getIntent().getStringExtra("img5_url");

                // resource image
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(img1);
                arrayList.add(img2);
                arrayList.add(img3);
                arrayList.add(img4);
                arrayList.add(img5);
                imgs = new String[arrayList.size()];
                imgs = arrayList.toArray(imgs);
                setupPagerImage(imgs, "");
            } else {
                // img field from param
                String img1, img2, img3, img4, img5;
                // Plain image values also get an empty prefix on this path, unlike the link path.
                img1 = getIntent().getStringExtra("img1");
                img2 = getIntent().getStringExtra("img2");
                img3 = getIntent().getStringExtra("img3");
                img4 = getIntent().getStringExtra("img4");
                img5 = getIntent().getStringExtra("img5");

                // resource image
                ArrayList<String> arrayList = new ArrayList<>();
                arrayList.add(img1);
                arrayList.add(img2);
                arrayList.add(img3);
                arrayList.add(img4);
                arrayList.add(img5);
                imgs = new String[arrayList.size()];
                imgs = arrayList.toArray(imgs);
                setupPagerImage(imgs, "");
            }

            // Used only by onBackPressed to return to a refreshed favorites screen.
            isFromFav = getIntent().getBooleanExtra("fromFav", false);
        }

        // Order matters: initLayout creates pb and rv, and setupSnack creates the snackbars,
        // before showListSpot's callbacks use them.
        initLayout();
        setupSnack();
        showListSpot("");
        // The favorite guide is offered only for offices that are not favorites yet.
        if (!favStatus) {
            gp.showNextHighlight();
        }

    }

    /**
     * Shows a warning with a single close button. OK goes back through onBackPressed, and the
     * cancel and other callbacks do nothing.
     */
    private void confirmToResetApps() {
        CommonPopup.customConfirmPopup(SpeedQCounterMain.this, getString(R.string.warning), getString(R.string.error_parsing_data), -1,
                getString(R.string.close), null, null, new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        onBackPressed();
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
     * Needs favBtn, so it can only run after initLayout. bintang01 is the favorite icon and
     * bintang00 the plain one.
     */
    private void setFavStatus(boolean isFavorite) {
        favStatus = isFavorite;
        if (favStatus) {
            favBtn.setImageResource(R.drawable.bintang01);
        } else {
            favBtn.setImageResource(R.drawable.bintang00);
        }
    }

    /**
     * The same request both adds and removes a favorite, and the server's message tells which one
     * happened. A response with error true changes nothing, and parse errors are only logged.
     */
    private void favCallbackResponse(String response) {
        try {
            JSONObject obj = new JSONObject(response);
            if (!obj.getBoolean("error")) {
                isChangePage = true;
                String msg = obj.getString("message");
                // Matches exact message strings. Any other success message leaves favStatus
                // unchanged but is still shown as the toast.
                if (msg.equals("Add Favorite Success")) {
                    // Adding a favorite completes the star step of the tooltip guide.
                    gp.completeCurHighLight("SpeedQCounterMain", "favstars");
                    favStatus = true;
                    msg = "Successfully added to favorites";
                } else if (msg.equals("Delete Favorite Success")) {
                    favStatus = false;
                    msg = "Successfully removed from favorites";
                }

                // Skips the icon and toast updates when the activity is already finishing.
                if (!isFinishing()) {
                    setFavStatus(favStatus);
                    Toast.makeText(SpeedQCounterMain.this, msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds two indefinite snackbars: one for an empty result, and one for a failed load with a
     * retry action.
     */
    private void setupSnack() {
        snackbar = Snackbar.make(findViewById(R.id.main), getString(R.string.empty), Snackbar.LENGTH_INDEFINITE);

        View sbView = snackbar.getView();
        sbView.setBackgroundColor(getResources().getColor(R.color.orangePrimaryLight));
        // snackbar_text is the Material snackbar's own message view.
        TextView tv = (TextView) sbView.findViewById(R.id.snackbar_text);

        // Uses text alignment on Marshmallow and later, and gravity on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }

        snackbar2 = Snackbar.make(findViewById(R.id.main), getString(R.string.con_failed), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.Try_Again), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        snackbar2.dismiss();
                        // Retry always reloads with an empty query, not the current keyword.
                        showListSpot("");
                    }
                });
        View s = snackbar2.getView();
        s.setBackgroundColor(getResources().getColor(R.color.orangePrimaryLight));
    }

    // Handle Toolbar home button click
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item opens SpeedQOfficeMain and closes this screen instead of using normal back
        // handling.
        if (item.getItemId() == android.R.id.home) {
            Intent in = new Intent(SpeedQCounterMain.this, SpeedQOfficeMain.class);
            startActivity(in);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // A link launch clears the whole task and restarts at Login. After a favorite change on an
        // office opened from favorites, FavoritesMain is started and this activity finishes.
        if (!paramOffice.equals("")) {
            // opened from a booking link: restart from login in a fresh task
            Intent intent = new Intent(SpeedQCounterMain.this, Login.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        } else {
            // A plain back returns to the previous screen. A new FavoritesMain is started only
            // when the favorite state changed here and the screen was opened from favorites.
            if (isChangePage && isFromFav) {
                Intent it = new Intent(SpeedQCounterMain.this, FavoritesMain.class);
                startActivity(it);
                finish();
            } else {
                super.onBackPressed();
            }
        }
    }

    private void initLayout() {
        pb = (ProgressBar) findViewById(R.id.pb);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Must come before getSupportActionBar, which returns the action bar set here.
        setSupportActionBar(toolbar);

        // Enable back arrow in toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Hide default title
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Set site name & type to view
        TextView tvOfficeName = findViewById(R.id.tvOfficeName);
        tvOfficeName.setText(site_name);
        TextView tvOfficeCategory = findViewById(R.id.tvOfficeCategory);
        tvOfficeCategory.setText(site_type);

        // button to back
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // Set Rating & Review
        LinearLayout layRating = (LinearLayout) findViewById(R.id.lay_rating);
        TextView tvRating = (TextView) findViewById(R.id.tv_rating);

        // Only the exact text "0" hides the rating row. For example, "0.0" would still show it.
        if (site_rating.equals("0")) {
            layRating.setVisibility(View.GONE);
        } else {
            layRating.setVisibility(View.VISIBLE);
        }
        tvRating.setText(site_rating);

        // Set Counter List
        rv = (RecyclerView) findViewById(R.id.rvSpot);
        rv.setLayoutManager(new LinearLayoutManager(SpeedQCounterMain.this));

        // Set Description Office
        tvDescription = findViewById(R.id.tv_description);
        // Uses the two-argument fromHtml from Nougat on, and the one-argument form on older
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescription.setText(Html.fromHtml(des, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvDescription.setText(Html.fromHtml(des));
        }

        // Set Address Office
        tvAdressOffice = findViewById(R.id.tv_address);
        tvAdressOffice.setText(site_alamat);

        // Spot search
        searchView = findViewById(R.id.search_spot);
        // Leaves the search field unfocused and not focusable, so the keyboard stays hidden on
        // entry.
        searchView.clearFocus();
        searchView.setIconifiedByDefault(false);
        searchView.setFocusable(false);
        searchView.setQuery("", false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // keyword always holds the latest text, and the pending delayed search reads it
                // when it fires.
                keyword = s;

                // debounce: search once with the latest keyword after a short delay
                if (!isFirstSearch) {
                    isFirstSearch = true;
                    new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            showListSpot(keyword);
                            isFirstSearch = false;
                        }
                    });
                }

                // Returning false leaves the SearchView's default handling in place.
                return false;
            }
        });
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        favBtn = (FloatingActionButton) findViewById(R.id.favstars);
        favBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loader is dismissed on both success and error, so it never stays open after
                // the request ends.
                LoaderView lv = new LoaderView(SpeedQCounterMain.this);

                // Toggle favorite status of this office
                String jsonString = "{" +
                        "\"id_user\":\"" + userID + "\", " +
                        "\"id_site\":\"" + id_site + "\"" +
                        "}";
                StringRequestMethod srm = new StringRequestMethod(SpeedQCounterMain.this,
                        "https://id2.queue-host.example/cek_favorite", "POST", jsonString);
                srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                    @Override
                    public void onResponseCall(String response) {
                        favCallbackResponse(response);
                        lv.dismiss();
                    }

                    @Override
                    public void onResponseErrorCall(VolleyError error) {
                        lv.dismiss();
                    }
                });
                srm.call();
            }
        });
        // Sets the initial star icon from the state read in onCreate.
        setFavStatus(favStatus);

        // Floating Google map button
        mapBtn = (FloatingActionButton) findViewById(R.id.fab);
        mapBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With Google Maps installed, the location is pinned using the coordinates and a
                // "name+address" query. Otherwise a localized toast is shown and the install page
                // is opened.
                if (MapIntentCustom.isGoogleMapsInstalled(getApplicationContext())) {
                    String q = site_name + "+" + site_alamat;
                    MapIntentCustom.getPinnedLocation(SpeedQCounterMain.this, lat, lngt, q);
                } else {
                    String msg = isLangIndo ? "Mohon install Google Map." : "Please install Google Map.";
                    Toast.makeText(SpeedQCounterMain.this, msg, Toast.LENGTH_SHORT).show();
                    MapIntentCustom.installGoogleMaps(SpeedQCounterMain.this);
                }
            }
        });

        // ===== Hide Fab when scrolling =====
        // ===================================
        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appBarr);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The bar is fully collapsed when the absolute offset equals the total scroll
                // range. For example, with a range of 300, an offset of -300 hides both buttons,
                // while -299 shows them.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    // appBarLayout.getTotalScrollRange() is the Max value for vertical offset
                    mapBtn.hide();
                    favBtn.hide();
                } else {
                    mapBtn.show();
                    favBtn.show();
                }
            }
        });
    }

    // ===== Showing Pager Image in Counter Section =====
    public void setupPagerImage(String[] imgs, String WebUrl) {
        // Runs from onCreate before initLayout, so it looks up its own views. WebUrl is the prefix
        // the adapter gets for image values.
        viewPager = (ViewPager) findViewById(R.id.pager);
        dot = (LinearLayout) findViewById(R.id.viewPagerCountDots);
        final SlideImageAdapter pageAdapter = new SlideImageAdapter(this, imgs, WebUrl);

        pageAdapter.setOnUpdateDataListener(new SlideImageAdapter.OnUpdate() {
            @Override
            public void onUpdateData(int data) {
                updatePageSelectionIndicator(data);
            }
        });

        viewPager.setAdapter(pageAdapter);
        // Keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Starts the dots with the array length. The adapter may later report a different count
        // through onUpdateData, which redraws them.
        updatePageSelectionIndicator(imgs.length);
    }

    /**
     * With more than one image, draws the dots with the first one selected and follows page
     * changes. Otherwise it hides the dots and removes the page listeners.
     */
    private void updatePageSelectionIndicator(final int size) {
        if (size > 1) {
            dot.setVisibility(View.VISIBLE);
            drawPageSelectionIndicators(0, size);

            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    drawPageSelectionIndicators(position, size);
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        } else {
            dot.setVisibility(View.GONE);
            viewPager.clearOnPageChangeListeners();
        }
    }

    /**
     * Rebuilds every dot on each call. For example, max 5 and position 2 give five dots with the
     * third one selected.
     */
    private void drawPageSelectionIndicators(int mPosition, int max) {
        if (dot != null) {
            dot.removeAllViews();
        }

        ImageView[] dots = new ImageView[max];
        for (int i = 0; i < max; i++) {
            dots[i] = new ImageView(this);
            if (i == mPosition) {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
            } else {
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));
            }

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // setMargins takes pixels, so the spacing is 4 px on each side of a dot.
            params.setMargins(4, 0, 4, 0);
            dot.addView(dots[i], params);
        }
    }

    // ===== Calling Counter List Data
    private void showListSpot(String query) {

        // The spinner is hidden again in both the success and the error callbacks.
        pb.setVisibility(View.VISIBLE);

        // request param
        String param = "{" +
                "\"search\":" + JSONObject.quote(query) + ", " +
                "\"id_site\":\"" + id_site + "\"" +
                "}";

        StringRequestMethod srm = new StringRequestMethod(SpeedQCounterMain.this,
                "https://id2.queue-host.example/list_spot_post/", "POST", param);

        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Clearing first drops old results, even when this response turns out empty or
                // unreadable.
                counterList.clear();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // "data" is read as a string and then parsed as an array, so a non-array value
                    // throws and shows the retry snackbar.
                    JSONArray jsonArray = new JSONArray(jsonObj.getString("data"));

                    // An empty array shows the empty snackbar, and the adapter is still replaced
                    // with the now-empty list below.
                    if (jsonArray.length() == 0) {
                        snackbar.setText(getString(R.string.empty));
                        snackbar.show();

                    } else {
                        if (snackbar.isShown()) {
                            snackbar.dismiss();
                        }
                        if (snackbar2.isShown()) {
                            snackbar2.dismiss();
                        }

                        // Each item is parsed in its own try, so an item missing a required key is
                        // skipped while the others are kept.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            CounterObject item = new CounterObject();
                            try {
                                JSONObject obj = jsonArray.getJSONObject(i);
                                item.TIME_ESTIMATION = obj.getString("estimasiWaktu");
                                item.DAY_LIMIT = obj.getString("day_limit");
                                item.ALLOW_BOOKING = obj.getString("allow_booking");
                                item.ALLOW_OPT_DAY_CHANGE = obj.getString("allowOptDayChange");
                                item.STATUS_ON = obj.getString("statusOn");
                                item.OFFICE_ID = obj.getString("_siteId");
                                // The counter inherits the office type rather than reading its
                                // own.
                                item.OFFICE_TYPE = site_type;
                                item.setId(obj.getString("id"));
                                item.setDes(obj.getString("des"));
                                item.setInfo(obj.getString("info"));

                                // Prefers "logo_url" and falls back to "logo", the same way the
                                // office images do.
                                String logoKey = obj.has("logo_url") ? "logo_url" : "logo";
                                item.setLogo(obj.getString(logoKey));
                                item.setHasOptDay(obj.getString("allowOptDayChange"));
                                item.setPerson(obj.getString("person"));
                                item.setNama(obj.getString("nama"));
                                item.setRating(obj.getString("rating"));
                                item.setBatas(obj.getString("batas"));
                                item.setInitial(obj.getString("initial"));
                                item.setAddPhoto(obj.getString("addimg"));
                                // static_form defaults to 0. A value of 2 takes the custom form
                                // URL when present, and 1 reads the payment type.
                                int staticIsFormId = obj.optInt("static_form", 0);
                                item.setFormRegistration(staticIsFormId);
                                if (staticIsFormId == 2 && obj.has("url_customform")) {
                                    item.URL_CUSTOM_FORM = obj.getString("url_customform");
                                }
                                if (staticIsFormId == 1) {
                                    item.STATIC_TYPE_BAYAR = obj.optInt("static_type_bayar", 0);
                                }
                                // Paid details are read only when status_paid is 1, with a default
                                // for each missing field.
                                item.STATUS_PAID = obj.optInt("status_paid", 0) == 1;
                                if (item.STATUS_PAID) {
                                    item.PAID_INFO = obj.optString("message_paid_id", "");
                                    item.PAID_INFO_ENG = obj.optString("message_paid", "");
                                    item.PAID_PRICE = obj.optInt("price", 0);
                                    item.PAID_PRICE_HTML = obj.optString("formattedPrice", "");
                                    item.PAID_SPECIAL_PRICE = obj.optInt("special_price", 0);
                                    item.PAID_SPECIAL_PRICE_HTML = obj.optString("formattedPrice_promo", "");
                                }
                                item.STATUS_REVIEW = obj.optInt("status_review", 0) == 1;
                                item.REVIEW_INFO = obj.optString("message_review_id", "");
                                item.REVIEW_INFO_ENG = obj.optString("message_review", "");
                                // Both priority values are required integers, and a missing one
                                // drops the item.
                                item.setReserveSts(obj.getInt("apply_priority"));
                                item.setReserveCount(obj.getInt("jumlah_priority"));
                                item.setShowQCount(showQcount);

                                // The WhatsApp number is read only when show_wa is 1. Otherwise it
                                // is set to an empty string.
                                item.showWAContact = obj.getInt("show_wa") == 1;
                                if (item.showWAContact) {
                                    item.setWA(obj.getString("wa"));
                                } else {
                                    item.setWA("");
                                }
                                counterList.add(item);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                    // A new adapter is built on every response rather than updating the old one.
                    // Nested scrolling is turned off for the list.
                    adapter = new CounterAdapter2(counterList, SpeedQCounterMain.this, id_site, site_name);
                    rv.setNestedScrollingEnabled(false);
                    rv.setAdapter(adapter);

                } catch (JSONException e) {
                    // The root response could not be parsed. The old adapter is refreshed over the
                    // cleared list and the retry snackbar is shown.
                    e.printStackTrace();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    snackbar2.show();
                }

                pb.setVisibility(View.GONE);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // A network failure keeps the last list on screen and offers a retry.
                pb.setVisibility(View.GONE);
                snackbar2.show();
            }
        });
        srm.call();
    }

    // ===== Transiting data to Booking Activity =====
    public void startBooking(CounterObject itemCounter) {
        // Copies the chosen counter's fields and this office's name and ID into extras for
        // SpeedQBookingDate.
        Intent i = new Intent(SpeedQCounterMain.this, SpeedQBookingDate.class);
        i.putExtra("site", site_name);
        i.putExtra("show_qcount", itemCounter.getShowQCount());
        i.putExtra("counter", itemCounter.getNama());
        i.putExtra("counterDesc", itemCounter.getDes());
        i.putExtra("hasOptDay", itemCounter.getHasOptDay());
        i.putExtra("_spotID", itemCounter.getId());
        i.putExtra("info", itemCounter.getInfo());
        i.putExtra("batas", itemCounter.getBatas());
        i.putExtra("id_site", id_site);
        i.putExtra("add_photo", itemCounter.getAddPhoto());
        i.putExtra("idForm", itemCounter.getFormRegistration());
        i.putExtra("paymentMethodID", itemCounter.STATIC_TYPE_BAYAR);
        i.putExtra("reserveSts", itemCounter.getReserveSts());
        i.putExtra("reserveCount", itemCounter.getReserveCount());
        i.putExtra("day_limit", itemCounter.DAY_LIMIT);
        i.putExtra("time_estimation", itemCounter.TIME_ESTIMATION);
        i.putExtra("allow_booking", itemCounter.ALLOW_BOOKING);
        i.putExtra("allowOptDayChange", itemCounter.ALLOW_OPT_DAY_CHANGE);
        i.putExtra("statusOn", itemCounter.STATUS_ON);
        i.putExtra("url_custom_form", itemCounter.URL_CUSTOM_FORM);

        // put review info
        if (itemCounter.STATUS_REVIEW) {
            // Review extras are added only when the counter needs a review, so they are absent
            // otherwise.
            i.putExtra("review_info", itemCounter.REVIEW_INFO);
            i.putExtra("review_info_eng", itemCounter.REVIEW_INFO_ENG);
        }

        // put paid info
        if (itemCounter.STATUS_PAID) {
            // Paid extras are added only for paid counters, with prices both as numbers and as
            // formatted text.
            i.putExtra("paid_info", itemCounter.PAID_INFO);
            i.putExtra("paid_info_eng", itemCounter.PAID_INFO_ENG);
            i.putExtra("price_normal", itemCounter.PAID_PRICE);
            i.putExtra("price_normal_html", itemCounter.PAID_PRICE_HTML);
            i.putExtra("price_special", itemCounter.PAID_SPECIAL_PRICE);
            i.putExtra("price_special_html", itemCounter.PAID_SPECIAL_PRICE_HTML);
        }

        // date_event is added only when the flag is set. Otherwise the extra is absent.
        if (itemCounter.BOOKING_DATE_EVENT) {
            i.putExtra("date_event", true);
        }

        startActivity(i);
    }
}
