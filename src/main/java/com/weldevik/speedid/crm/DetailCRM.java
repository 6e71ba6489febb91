/*
 * Shows one CRM message fetched from the backend by the id in the launching intent: its text,
 * date, image pager, an optional poll and an optional link to another screen. onCreate binds the
 * views, reads the extras and calls getCRMDetail, whose response callback parses the JSON and then
 * calls setDate, setupPagerImage, setVote and showVote, and installs the link's click listener.
 * The like state is the isLike string, where "0" means not liked. The heart button or the menu
 * item flips it before the request, sendLike posts it, and a failure rolls it back, while
 * isSending blocks overlapping requests. Poll options live in the shared votes list, which the
 * adapter and the vote callback both use, and the back action returns the like and read values to
 * the caller as the result.
 */
package com.weldevik.speedid.crm;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.newsStiker.NewsStickerNew;
import com.weldevik.speedid.speedMeter.MainActivity;
import com.weldevik.speedid.speedNews.ui.MainNews;
import com.weldevik.speedid.speedOrder.MainActivity1;
import com.weldevik.speedid.speedParking.MainUserActivity;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.speedReport.ui.MainReport;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedSOS.MainActivity2;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.material.appbar.AppBarLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields hold values parsed in the detail callback so that click listeners created there, and
 * onBackPressed, can read them later.
 */
public class DetailCRM extends AppCompatActivity {

    AppBarLayout appBarLayout;
    Toolbar toolbar;
    /**
     * idCRM and idUser go into every endpoint path and User-Id header. read comes from the top
     * level of the response, not from its data object, and stays null if the detail never loads.
     */
    String idCRM, idUser, idVote, tgl, isi,read,des;
    /**
     * These site fields are filled only when the link object's apps value is "1", and they are
     * read again when the link is tapped.
     */
    String lat,lngt,site_name,site_alamat,site_rating,site_type,favStatus;
    TextView tvDes;
    /**
     * Replaced by the parsed image list. An empty images array becomes a single empty string so
     * the pager still gets one page.
     */
    String[] imgs = {};
    /**
     * Starts empty and is overwritten by the "isLike" extra in onCreate. updateLikeSymbol shows
     * the liked icon for every value except "0".
     */
    String isLike = "";
    ProgressBar pb, pbLoadCover;
    CardView cvVote;
    LinearLayout dot, llContent;
    ImageView likeBtn;
    TextView tvTitle,tvDate;
    /**
     * Null until onCreateOptionsMenu runs, so each use checks for null first. Item 0 is the like
     * item from menu_like.
     */
    private Menu menu;
    /**
     * Filled only in the detail callback. The same list is given to VoteAdapter, and the vote
     * callback edits its models in place.
     */
    private final List<VoteModel> votes = new ArrayList<>();
    VoteAdapter adapterVote;
    RecyclerView rv;
    TextView tvSubmit;
    SharedPref sharedPref;
    TextView tvLink;
    LinearLayout layLink;
    String img1,img2,img3,img4,img5;
    /**
     * idFormReg and showQcount come from the link object and are passed on as extras when the site
     * link is tapped.
     */
    int idFormReg;
    boolean showQcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.crm_detail);

        // Must run before the title is set, because tvTitle is only bound inside init.
        init();

        idCRM = getIntent().getStringExtra("crm_id");
        final String title = getIntent().getStringExtra("crm_title");
        tvTitle.setText(title);
        isLike = getIntent().getStringExtra("isLike");
        sharedPref = new SharedPref(DetailCRM.this);
        idUser = sharedPref.getString("_userID");
        // Shows the progress bar and sends the GET request. All parsing and view filling happen
        // later in its response callback.
        getCRMDetail(idCRM, idUser);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapsed
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    // The state checks avoid calling setTitle or setVisible again on every scroll
                    // step when the toolbar is already in the wanted state.
                    if (toolbar.getTitle().equals("")) {
                        toolbar.setTitle(title);
                    }
                    // The menu may not exist yet when the first offsets arrive, so the item is
                    // only touched once it does.
                    if (menu != null && !menu.getItem(0).isVisible()) {
                        menu.getItem(0).setVisible(true);
                    }
                } else {
                    if (!toolbar.getTitle().equals("")) {
                        toolbar.setTitle("");
                    }
                    if (menu != null && menu.getItem(0).isVisible()) {
                        menu.getItem(0).setVisible(false);
                    }
                }
            }
        });

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Flips the like state before the request is sent, so the icon changes at once. Example:
        // isLike "0" becomes "1", the icon turns liked, and sendLike posts to the like endpoint.
        // While a request is in flight, taps are ignored.
        likeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isSending) {
                    if (isLike.equals("1")) {
                        isLike = "0";
                    } else {
                        isLike = "1";
                    }
                    updateLikeSymbol();
                    sendLike();
                }
            }
        });

        // The menu is still null here, so only the button's background is set. onCreateOptionsMenu
        // calls this again to set the menu icon.
        updateLikeSymbol();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_like, menu);
        this.menu = menu;
        updateLikeSymbol();
        // The like item starts hidden. The offset listener makes it visible only while the app bar
        // is fully collapsed.
        menu.getItem(0).setVisible(false);
        return true;
    }

    private void init() {
        appBarLayout = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        pb = findViewById(R.id.avi);
        cvVote = findViewById(R.id.container_vote);
        tvDes = findViewById(R.id.tv_des);
        tvDate = findViewById(R.id.tv_date);
        llContent = findViewById(R.id.content);
        tvTitle = findViewById(R.id.tv_title);
        likeBtn = findViewById(R.id.like0);
        rv = findViewById(R.id.rv);
        dot = findViewById(R.id.dot);
        layLink = findViewById(R.id.lay_link);
        // The link row stays hidden unless the detail response contains tampil_link.
        layLink.setVisibility(View.GONE);
        tvLink = findViewById(R.id.tv_visit_link);

        pbLoadCover = findViewById(R.id.pb_load_cover);
        // The cover spinner stays visible until the image pager is set up or the request ends.
        pbLoadCover.setVisibility(View.VISIBLE);
    }

    public void setupPagerImage(String[] urlLoc) {
        // Delegates with an empty idData for callers that have no data id.
        setupPagerImage(urlLoc, "");
    }

    public void setupPagerImage(String[] urlLoc, String idData) {
        // Hides the cover spinner first, because this runs once image URLs are known.
        pbLoadCover.setVisibility(View.GONE);
        final int length = urlLoc.length;
        final ViewPager pagerImage = findViewById(R.id.pager);
        pagerImage.setAdapter(new FullScreenImageAdapter(DetailCRM.this, urlLoc, idData));
        // Keeps up to two pages on each side of the current one alive, so swiping between nearby
        // images does not rebuild them.
        pagerImage.setOffscreenPageLimit(2);

        // Dots appear only for more than one image. With 3 URLs, three dots are drawn and dot 0 is
        // selected. A single URL, including the lone empty string, leaves the indicator INVISIBLE,
        // so it keeps its layout space, unlike GONE.
        if (length > 1) {
            dot.setVisibility(View.VISIBLE);
            drawPageSelectionIndicators(0, length);
            // The page listener is added only in the multi-image case, and it redraws the dots for
            // each newly selected page.
            pagerImage.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    drawPageSelectionIndicators(i, length);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            dot.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Rebuilds the whole dot row on every call. removeAllViews clears the old dots, then length
     * new ImageViews are added, and only the one at mPosition gets dot_selected. The 4-unit side
     * margins are raw pixels, because setMargins takes pixels.
     */
    private void drawPageSelectionIndicators(int mPosition, final int length) {
        dot.removeAllViews();
        ImageView[] dotsImage = new ImageView[length];
        for (int i = 0; i < length; i++) {
            dotsImage[i] = new ImageView(this);
            if (i == mPosition) {
                dotsImage[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
            } else {
                dotsImage[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            lp.setMargins(4, 0, 4, 0);
            dot.addView(dotsImage[i], lp);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Does the same toggle as the heart button and shares its isSending guard, so both
            // controls cannot start two requests at once.
            case R.id.nav_like: {
                if (!isSending) {
                    if (isLike.equals("1")) {
                        isLike = "0";
                    } else {
                        isLike = "1";
                    }
                    updateLikeSymbol();
                    sendLike();
                }
                break;
            }
            case android.R.id.home: {
                onBackPressed();
                break;
            }
        }
        // Reports every item as handled, including ids that neither case matches.
        return true;
    }

    @Override
    public void onBackPressed() {
        // The result carries the current like state and the read value, so the caller can update
        // its own copy of this message.
        Intent i = new Intent();
        i.putExtra("isLike", isLike);
        i.putExtra("read",read);

        setResult(RESULT_OK, i);
        DetailCRM.this.finish();
        super.onBackPressed();
    }

    private void updateLikeSymbol() {
        // Only "0" shows the black heart. Any other value, including the initial empty string,
        // shows the liked heart on both the button and the menu item.
        if (isLike.equals("0")) {
            likeBtn.setBackgroundResource(R.drawable.ic_heart_black);
            if (menu != null) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_heart_black));
            }
        } else {
            likeBtn.setBackgroundResource(R.drawable.ic_heart_liked);
            if (menu != null) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(this, R.drawable.ic_heart_liked));
            }
        }
    }

    /**
     * Set true by sendLike and cleared by either of its callbacks. While it is true, like taps
     * from the button and the menu are ignored.
     */
    boolean isSending = false;

    private void sendLike() {
        isSending = true;
        // revertLike is the value before the toggle. If isLike is now "1", revertLike is "0" and
        // is restored on failure.
        final String revertLike = isLike.equals("0") ? "1" : "0";

        String endPoint;
        // The endpoint follows the new state: "1" posts to the like path, and any other value
        // posts to the unlike path.
        if (isLike.equals("1")) {
            endPoint = "https://crm.backend.example/api/v1/crm/message/" + idCRM + "/like";
        } else {
            endPoint = "https://crm.backend.example/api/v1/crm/message/" + idCRM + "/unlike";
        }

        StringRequestMethod strReq = new StringRequestMethod(this, endPoint, "POST", "");
        // The header is passed as JSON text that maps User-Id to the stored user id. The same form
        // is used for all three requests.
        strReq.setHeader("{\"User-Id\":\"" + idUser + "\"}");
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Sets the CRM new-data flag in the CRM preferences for every server response,
                // before the body is parsed or checked.
                new SharedPref(DetailCRM.this, SharedPref.SHAREDPREF_CRM).setBoolean(SharedPref.SPEEDCRM_NEWDATA, true);
                isSending = false;
                try {
                    JSONObject objRes = new JSONObject(response);
                    boolean error = objRes.getBoolean("error");
                    if (!error) {
                        String message = objRes.getString("message");
                        // Even with error false, any message other than "Success" counts as a
                        // failure: the message is shown and the like state rolls back.
                        if (!message.equals("Success")) {
                            Toast.makeText(DetailCRM.this.getApplicationContext(), objRes.getString("message"), Toast.LENGTH_SHORT).show();
                            isLike = revertLike;
                        }
                    } else {
                        Toast.makeText(DetailCRM.this.getApplicationContext(), objRes.getString("message"), Toast.LENGTH_SHORT).show();
                        isLike = revertLike;
                    }
                    // Reached only when the body parses. If it is not valid JSON, the catch leaves
                    // isLike at the toggled value.
                    updateLikeSymbol();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                isSending = false;
                Toast.makeText(DetailCRM.this.getApplicationContext(), DetailCRM.this.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                // On a network error the optimistic toggle is undone and the icon redrawn, so the
                // screen matches the server again.
                isLike = revertLike;
                updateLikeSymbol();
            }
        });
        strReq.call();
    }

    private void getCRMDetail(String idCRM, String idUser) {
        // The spinner is hidden again at the start of both callbacks.
        pb.setVisibility(View.VISIBLE);
        String endPoint = "https://crm.backend.example/api/v1/crm/message/" + idCRM;
        StringRequestMethod strReq = new StringRequestMethod(this, endPoint, "GET", "");
        strReq.setHeader("{\"User-Id\":\"" + idUser + "\"}");
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject objRes = new JSONObject(response);
                    boolean error = objRes.getBoolean("error");
                    if (!error) {
                        JSONObject objData = objRes.getJSONObject("data");
                        // Uses isi when it is non-empty, and otherwise falls back to highlight.
                        // getString throws if either key is absent, which sends control to the
                        // catch and skips the rest of the parsing.
                        if (!objData.getString("isi").equals("")) {
                            isi = objData.getString("isi");
                        } else {
                            isi = objData.getString("highlight");
                        }
                        // read is taken from the top-level response object, not from data, and
                        // becomes an empty string if missing.
                        read = objRes.optString("read");
                        tgl = objData.optString("date");
                        setDate(tgl);
                        llContent.setVisibility(View.VISIBLE);
                        // From API 24 on, the compact HTML mode is used. Older versions fall back
                        // to the single-argument fromHtml.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvDes.setText(Html.fromHtml(isi, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            tvDes.setText(Html.fromHtml(isi));
                        }

                        pbLoadCover.setVisibility(View.GONE);
                        // Without an images key the pager is never set up, although the cover
                        // spinner has already been hidden just above.
                        if (objData.has("images")) {
                            JSONArray jsonArray = objData.getJSONArray("images");
                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                String imgUrl = (String) jsonArray.get(i);
                                list.add(imgUrl);
                            }
                            // An empty array is replaced by one empty-string entry.
                            // setupPagerImage then gets length 1, shows a single page and hides
                            // the dots.
                            if (jsonArray.length() > 0) {
                                imgs = new String[list.size()];
                                imgs = list.toArray(imgs);
                            } else {
                                imgs = new String[]{""};
                            }
                            setupPagerImage(imgs);
                        }
                        // Each poll entry becomes a VoteModel. optString turns missing id,
                        // percentage or response keys into empty strings instead of throwing.
                        if (objData.has("polling")) {
                            JSONArray jArrVote = objData.getJSONArray("polling");
                            for (int i = 0; i < jArrVote.length(); i++) {
                                JSONObject objVote = jArrVote.getJSONObject(i);
                                VoteModel model = new VoteModel();
                                model.voteId = objVote.optString("id");
                                model.votePoint = objVote.optString("percentage");
                                model.voteTitle = objVote.optString("response");
                                votes.add(model);
                            }
                        }
                        if (objData.has("tampil_link")){
                            final JSONObject objLink = objData.getJSONObject("tampil_link");
                            // optString yields an empty string when apps is missing. No case then
                            // matches, no listener is set, and the link row is still shown below.
                            String status = objLink.optString("apps");
                            switch (status){
                                case "1" :
                                    Log.e("set","speedQ link");
                                    // These getString and getInt calls throw if a key is missing.
                                    // The callback then jumps to the catch and skips the vote
                                    // setup further down.
                                    site_name = objLink.getString("Site_Name");
                                    site_alamat = objLink.getString("Site_Alamat");
                                    site_rating = objLink.getString("Site_Rating");
                                    site_type = objLink.getString("Site_Type");
                                    des = objLink.getString("des");
                                    lat = objLink.getString("lat");
                                    lngt = objLink.getString("longt");
                                    // Only the string "1" gives true. Any other or missing value
                                    // gives false.
                                    showQcount = (objLink.optString("show_qcount").equals("1") ? true : false);
                                    favStatus = objLink.optString("favorite");
                                    idFormReg = objLink.getInt("idform");
                                    img1 = objLink.getString("img1");
                                    img2 = objLink.getString("img2");
                                    img3 = objLink.getString("img3");
                                    img4 = objLink.getString("img4");
                                    img5 = objLink.getString("img5");
                                    // Looks up the same view that init already bound, then
                                    // attaches the site-opening listener to it.
                                    tvLink = findViewById(R.id.tv_visit_link);
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            try {
                                                Intent i = new Intent(DetailCRM.this, SpeedQCounterMain.class);
                                                // The site id is read from the captured link object
                                                // at tap time and saved as "_siteID" in the shared
                                                // preferences before the screen starts.
                                                sharedPref.setString("_siteID", objLink.getString("id"));
                                                i.putExtra("show_qcount",showQcount);
                                                i.putExtra("Site_Type", site_type);
                                                i.putExtra("Site_Name", site_name);
                                                i.putExtra("lat", lat);
                                                i.putExtra("longt", lngt);
                                                i.putExtra("img1",img1);
                                                i.putExtra("img2",img2);
                                                i.putExtra("img3",img3);
                                                i.putExtra("img4",img4);
                                                i.putExtra("img5",img5);
                                                i.putExtra("des",des);
                                                i.putExtra("Site_Alamat",site_alamat);
                                                i.putExtra("Site_Rating", site_rating);
                                                i.putExtra("favorite",favStatus);
                                                i.putExtra("idform",idFormReg);
                                                startActivity(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    });
                                    break;
                                case "2" :
                                    // Cases 2 to 4 and 7 to 11 only start the target screen, with
                                    // no extras.
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainNews.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "3" :
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainReport.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "4" :
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainUserActivity.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "5" : // SpeedResto
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // The restaurant id and name are read from the
                                            // captured link object at tap time, and the screen is
                                            // opened with type 1 and the menu flag set.
                                            try {
                                                Intent i = new Intent(DetailCRM.this, SpeedRestoHome.class);
                                                i.putExtra("openMenuResto",true);
                                                i.putExtra("idResto",objLink.getString("UserID"));
                                                i.putExtra("nameResto",objLink.getString("NamaPerusahaan"));
                                                i.putExtra("type",1);
                                                startActivity(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                                case "6" : // SpeedSales shop
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // Like the restaurant case, the shop id and name are
                                            // read when tapped, and the screen opens in browse
                                            // mode with type 1.
                                            try {
                                                Intent i = new Intent(DetailCRM.this, SpeedSalesHome.class);
                                                i.putExtra("browseShop",true);
                                                i.putExtra("idShop",objLink.getString("UserID"));
                                                i.putExtra("nameShop",objLink.getString("NamaPerusahaan"));
                                                i.putExtra("type",1);
                                                startActivity(i);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                                case "7" : // SpeedSOS
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainActivity2.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "8" : // SpeedMeter
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainActivity.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "9" : // SpeedTask
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, com.weldevik.speedid.speedTask.MainActivity.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "10" : // SpeedOrder
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, MainActivity1.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                                case "11" : // News sticker
                                    tvLink.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            Intent i = new Intent(DetailCRM.this, NewsStickerNew.class);
                                            startActivity(i);
                                        }
                                    });
                                    break;
                            }
                            // Shown whenever tampil_link exists, even when apps matched no case.
                            layLink.setVisibility(View.VISIBLE);
                        }

                        // With no options the poll card is hidden. Otherwise setVote must run
                        // before showVote, because showVote uses the adapter that setVote creates.
                        if (votes.size() == 0) {
                            cvVote.setVisibility(View.GONE);
                        } else {
                            cvVote.setVisibility(View.VISIBLE);
                            setVote();
                            // voted holds the id of the option the user already chose. An empty
                            // value means no vote yet, so the poll stays open.
                            idVote = objData.optString("voted");
                            if (!idVote.equals("")) {
                                showVote();
                            }
                        }
                    } else {
                        // When error is true, the spinner is hidden and the server's message is
                        // shown as a long toast. The content stays hidden.
                        pbLoadCover.setVisibility(View.GONE);
                        Toast.makeText(DetailCRM.this.getApplicationContext(), objRes.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Both spinners are hidden on a network failure, and the content stays hidden.
                pbLoadCover.setVisibility(View.GONE);
                pb.setVisibility(View.GONE);
                Toast.makeText(DetailCRM.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }

    /**
     * Locks a poll the user has already answered. The first option whose id equals idVote is
     * marked, the adapter is put into voted mode and submit stops responding. If no option
     * matches, none is marked, but the poll is still locked.
     */
    private void showVote() {
        TextView tvSubmit = findViewById(R.id.tv_submit);
        for (int i = 0; i < votes.size(); i++) {
            if (votes.get(i).voteId.equals(idVote)) {
                votes.get(i).isSelected = true;
                break;
            }
        }
        adapterVote.setVoted(true);
        tvSubmit.setClickable(false);
        tvSubmit.setText("Thank you for participating");
    }

    /**
     * Values longer than 10 characters are treated as having a time part. A 16-character
     * "yyyy-MM-dd HH:mm" value is shown in the "dd MMM yyyy (HH:mm)" form, and a 10-character
     * date-only value in "dd MMM yyyy". StaticTime does the conversion and its output goes
     * straight to tvDate.
     */
    private void setDate(String tgl) {
        Log.e("tglCRM", tgl);
        String fromFormat = "yyyy-MM-dd";
        String toFormat = "dd MMM yyyy";
        if(tgl.length() > 10){
            fromFormat = "yyyy-MM-dd HH:mm";
            toFormat = "dd MMM yyyy (HH:mm)";
        }
        tgl = StaticTime.formatDateFromString(fromFormat, toFormat, tgl);
        tvDate.setText(tgl);
    }

    /**
     * Index in votes of the first selected option. The submit click sets it just before calling
     * vote.
     */
    int selectedVote;

    private void setVote() {
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapterVote = new VoteAdapter(votes, this);
        rv.setAdapter(adapterVote);
        tvSubmit = findViewById(R.id.tv_submit);
        // Scans for the first option marked selected. If none is marked, a toast asks for a
        // choice; otherwise that option is submitted.
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelected = false;
                for (int i = 0; i < votes.size(); i++) {
                    if (votes.get(i).isSelected){
                        isSelected = true;
                        selectedVote = i;
                        break;
                    }
                }
                if (isSelected){
                    vote(votes.get(selectedVote));
                }else{
                    Toast.makeText(DetailCRM.this, "Please select respond", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Posts the chosen option's id in the URL path. The LoaderView is dismissed in both callbacks.
     */
    private void vote(final VoteModel vote) {
        final LoaderView lv = new LoaderView(this,"Voting...");
        String endPoint = "https://crm.backend.example/api/v1/crm/message/" + idCRM + "/vote/" + vote.voteId;
        StringRequestMethod strReq = new StringRequestMethod(this, endPoint, "POST", "");
        strReq.setHeader("{\"User-Id\":\"" + idUser + "\"}");
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonSub = new JSONObject(response);
                    boolean error = jsonSub.getBoolean("error");
                    if(!error){
                        // Entry i of the returned data updates votes[i]. The server's list must
                        // therefore keep the same order as the options and must not be longer than
                        // votes.
                        JSONArray jsonArray = jsonSub.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);
                            votes.get(i).votePoint = objData.optString("percentage");
                            // Marks the submitted option as selected, so the adapter shows which
                            // answer was given.
                            if(vote.voteId.equals(votes.get(i).voteId)){
                                votes.get(i).isSelected = true;
                            }

                        }
                        // Applies the same lock as showVote, using the string resource instead of
                        // fixed text.
                        adapterVote.setVoted(true);
                        tvSubmit.setClickable(false);
                        tvSubmit.setText(R.string.thank_participate);
                    }else{
                        // When the server reports an error, its message is shown and the poll
                        // stays open, so the user can submit again.
                        Toast.makeText(DetailCRM.this, jsonSub.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(DetailCRM.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strReq.call();
    }
}
