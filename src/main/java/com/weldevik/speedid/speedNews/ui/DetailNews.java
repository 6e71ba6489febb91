/*
 * Shows one news item in full and lets the user like it and pick one response option. onCreate
 * looks up the views, reads the news id, title and like state from the launching intent and the
 * user id from SharedPref, then posts both ids to data_berita; the reply fills the text, date,
 * image pager and response list. The like item in the toolbar menu appears only while the app bar
 * is collapsed, and tapping it posts to like_berita. A chosen response goes to beri_respon_berita,
 * after which the counts turn into percentages. Leaving returns the like state and read count to
 * the caller.
 */
package com.weldevik.speedid.speedNews.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedNews.adapter.VoteAdapter;
import com.weldevik.speedid.speedNews.model.VoteModel;
import com.weldevik.speedid.speedQ.adapter.SlideImageAdapter;
import com.google.android.material.appbar.AppBarLayout;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailNews extends AppCompatActivity {
    Toolbar toolbar;
    LinearLayout llContent, dot;
    TextView tvDate, tvDes, tvTitle, tvSubmit;
    AppBarLayout appBarLayout;
    /**
     * Filled from the detail response: tgl is the raw date text, isi the HTML body and read the
     * read count as text.
     */
    String tgl, isi, read;
    String id, idUser;
    ViewPager viewPager;
    SharedPref spSpeedNews;
    ProgressBar pb, pbLoadCover;
    VoteAdapter adapterVote;
    String[] imgs;
    /**
     * Holds "1" when the item is liked; every other value counts as not liked. onCreate replaces
     * this default with the intent extra.
     */
    String isLike = "";
    private Menu menu;
    List<VoteModel> votes = new ArrayList<>();
    /**
     * Starts true and is only ever set to true in this class, so onBackPressed always returns a
     * result.
     */
    boolean isChange = true;
    CardView cvVote;
    /**
     * Index in votes of the option being submitted or shown as chosen.
     */
    int selectedVote;
    /**
     * The respon field of the news detail; "0" means the user has not responded yet. It is set
     * only when the item has response options.
     */
    String isResponed;
    /**
     * Sum of all jumlah counts from the detail response, raised by one after a vote the server
     * accepts; it is the denominator in showVote.
     */
    int totalVote = 0;

    /**
     * Both like() and getNewsDetail send through the queue held by GlobalClass.getInstance().
     */
    private RequestQueue getRequestQueue() {
        return GlobalClass.getInstance().getRequestQueue();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speednews_detail);
        // Views must be looked up first, since getNewsDetail shows pb straight away and its
        // response handlers fill the other views.
        init();
        id = getIntent().getStringExtra("news_id");
        final String title = getIntent().getStringExtra("news_title");
        tvTitle.setText(title);
        // Compared with equals in onCreateOptionsMenu and on each like tap, so the launching
        // intent is expected to supply it.
        isLike = getIntent().getStringExtra("isLike");
        SharedPref spId = new SharedPref(this);
        spSpeedNews = new SharedPref(this, SharedPref.SHAREPREF_SPEEDNEWS);
        idUser = spId.getString("_userID");

        // The request is asynchronous; content, images and responses appear only when its listener
        // runs.
        getNewsDetail(id, idUser);

        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Collapsed exactly when the offset has moved the full scroll range, e.g. range
                // 300 and offset -300 give 0; offset -120 counts as expanded. The title and like
                // item show only while collapsed.
                if (Math.abs(verticalOffset) - appBarLayout.getTotalScrollRange() == 0) {
                    //  Collapsed
                    if (toolbar.getTitle().equals("")) {
                        toolbar.setTitle(title);
                    }
                    // menu stays null until onCreateOptionsMenu runs, which can come after the
                    // first offset callback.
                    if (menu != null && !menu.getItem(0).isVisible()) {
                        menu.getItem(0).setVisible(true);
                    }
                } else {
                    //Expanded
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
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_like, menu);
        // Kept so the offset listener and the like handler can change item 0 later.
        this.menu = menu;
        if (isLike.equals("1")) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(DetailNews.this, R.drawable.ic_heart_liked));
        }
        // Hidden at first; the offset listener shows it once the app bar collapses.
        menu.getItem(0).setVisible(false);
        return true;
    }

    private void init() {
        appBarLayout = findViewById(R.id.appBar);
        toolbar = findViewById(R.id.toolbar);
        pb = findViewById(R.id.loader);

        cvVote = findViewById(R.id.container_vote);
        tvDes = findViewById(R.id.tv_des);
        tvDate = findViewById(R.id.tv_date);
        llContent = findViewById(R.id.content);
        tvTitle = findViewById(R.id.tv_title);
        dot = findViewById(R.id.viewPagerCountDots);
        pbLoadCover = findViewById(R.id.pb_load_cover);
        // The cover spinner stays up until the detail response or its error hides it.
        pbLoadCover.setVisibility(View.VISIBLE);
    }

    public void setupPagerImage(String[] imgs) {
        // Passes an empty type to the two-argument form.
        setupPagerImage(imgs, "");
    }

    public void setupPagerImage(String[] imgs, String type) {
        Log.e("img_path", Arrays.toString(imgs));
        viewPager = findViewById(R.id.pager);
        final SlideImageAdapter myCustomPagerAdapter = new SlideImageAdapter(this, imgs, type);
        // The adapter's update callback redraws the dots, and its value reaches
        // updatePageIndicator as the page count.
        myCustomPagerAdapter.setOnUpdateDataListener(new SlideImageAdapter.OnUpdate() {
            @Override
            public void onUpdateData(int page) {
                updatePageIndicator(page);
            }
        });
        viewPager.setAdapter(myCustomPagerAdapter);
        // ViewPager keeps two pages on each side of the current one alive.
        viewPager.setOffscreenPageLimit(2);
        // Draws the dots for the initial image count; a single image, including the empty
        // placeholder, hides them.
        updatePageIndicator(imgs.length);
    }

    /**
     * With more than one page it shows the dots with the first selected and redraws on each page
     * change; otherwise it drops every page listener and hides the dots.
     */
    private void updatePageIndicator(final int count) {
        if (count > 1) {
            dot.setVisibility(View.VISIBLE);
            drawPageSelectionIndicators(0, count);
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                    drawPageSelectionIndicators(i, count);
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }
            });
        } else {
            viewPager.clearOnPageChangeListeners();
            dot.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds all len dots from scratch, e.g. (2, 4) draws four dots with the third one selected.
     */
    private void drawPageSelectionIndicators(int mPosition, int len) {
        if (dot != null) {
            dot.removeAllViews();
        }
        ImageView[] dots = new ImageView[len];
        for (int i = 0; i < len; i++) {
            dots[i] = new ImageView(DetailNews.this);
            if (i == mPosition)
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_selected));
            else
                dots[i].setImageDrawable(getResources().getDrawable(R.drawable.dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels, 4 on each side of a dot.
            params.setMargins(4, 0, 4, 0);
            dot.addView(dots[i], params);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This local id is the menu item id and hides the news id field inside this method.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.nav_like) {
            if (isLike.equals("1")) {
                menu.getItem(0).setIcon(ContextCompat.getDrawable(DetailNews.this, R.drawable.ic_heart_black));
                isLike = "0";
            } else {
                isLike = "1";
                menu.getItem(0).setIcon(ContextCompat.getDrawable(DetailNews.this, R.drawable.ic_heart_liked));
            }
            like();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isChange) {
            Intent returnIntent = new Intent();
            returnIntent.putExtra("isLike", isLike);
            // read is set only once the detail response has been parsed; before that no count
            // is returned.
            if (read != null && !read.isEmpty()) returnIntent.putExtra("read", Integer.parseInt(read));
            // The result must be set before finish so the caller receives it.
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }
        super.onBackPressed();
    }

    /**
     * Posts the user and news ids to like_berita while pb is shown; a reply with the error flag
     * set or a network error is shown in a toast.
     */
    private void like() {
        isChange = true;
        pb.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = getRequestQueue();
        String URL = "https://api.news-backend.example/like_berita";

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_user", idUser);
            jsonBody.put("id_berita", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Serialized once; getBody returns these bytes as UTF-8 each time Volley asks.
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb.setVisibility(View.GONE);
                try {
                    JSONObject objects = new JSONObject(response);
                    // An error flag of false marks success; a reply without the flag throws
                    // JSONException, which is only logged.
                    if (!objects.getBoolean("error")) {

                        // On success the SPEEDNEWS_NEWDATA flag is stored as true in the speednews
                        // preferences.
                        spSpeedNews.setBoolean(SharedPref.SPEEDNEWS_NEWDATA, true);
                    } else {
                        Toast.makeText(getApplicationContext(), objects.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();

                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "My useragent");
                return params;
            }

            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        // 10 second timeout, no retries, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.f));
        requestQueue.add(stringRequest);
    }

    /**
     * Posts the ids to data_berita and fills the screen from the reply in order: body, date,
     * images, then responses; a JSONException keeps whatever was filled before it.
     */
    private void getNewsDetail(String id, String idUser) {
        pb.setVisibility(View.VISIBLE);

        RequestQueue requestQueue = getRequestQueue();
        String URL = "https://api.news-backend.example/data_berita";
        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_user", idUser);
            jsonBody.put("id_berita", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // pb is hidden before parsing, so it goes away on every reply, including ones that
                // fail to parse.
                pb.setVisibility(View.GONE);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (!jsonObj.getBoolean("error")) {
                        JSONArray dataArray = jsonObj.getJSONArray("data_berita");

                        // Only the first entry is used; an empty array throws JSONException and
                        // ends in the catch below.
                        JSONObject dataObject = dataArray.getJSONObject(0);
                        isi = dataObject.getString("isi");

                        // read comes from the top level, not from the news entry; optString gives
                        // "" when it is absent, which onBackPressed skips.
                        read = jsonObj.optString("read");

                        // optString yields "" when tgl is missing, which setDate shows unchanged
                        // after its parse fails.
                        tgl = dataObject.optString("tgl");
                        setDate(tgl);
                        llContent.setVisibility(View.VISIBLE);

                        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the
                        // single-argument form.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            tvDes.setText(Html.fromHtml(isi, Html.FROM_HTML_MODE_COMPACT));
                        } else {
                            tvDes.setText(Html.fromHtml(isi));
                        }

                        JSONArray jsonAr = jsonObj.getJSONArray("data_img");
                        List<String> imgUrl = new ArrayList<>();
                        for (int i = 0; i < jsonAr.length(); i++) {
                            JSONObject object = jsonAr.getJSONObject(i);
                            // Each image entry is read from img_url if present, else from img; an
                            // entry with neither throws.
                            if (object.has("img_url"))
                                imgUrl.add(object.getString("img_url"));
                            else
                                imgUrl.add(object.getString("img"));
                        }
                        if (jsonAr.length() > 0) {
                            imgs = new String[imgUrl.size()];
                            imgs = imgUrl.toArray(imgs);
                        } else {
                            // With no images the pager still gets one page holding an empty
                            // string, so the dots stay hidden.
                            imgs = new String[]{""};
                        }
                        pbLoadCover.setVisibility(View.GONE);
                        setupPagerImage(imgs);

                        // data_respon is required: when it is missing, the exception comes after
                        // the text and images are already shown.
                        JSONArray jsonResponds = jsonObj.getJSONArray("data_respon");
                        // The total is reset but votes is appended to, not cleared; onCreate makes
                        // this request once.
                        totalVote = 0;
                        for (int i = 0; i < jsonResponds.length(); i++) {
                            JSONObject object = jsonResponds.getJSONObject(i);
                            VoteModel vote = new VoteModel();
                            vote.voteId = object.optString("id_respon");
                            vote.votePoint = object.optString("jumlah");

                            // votePoint keeps the count as text while totalVote adds it as a
                            // number, e.g. counts 3 and 1 give a total of 4.
                            totalVote += object.optInt("jumlah");
                            vote.voteTitle = object.optString("respon");
                            votes.add(vote);
                        }
                        if (votes.size() == 0) {
                            cvVote.setVisibility(View.GONE);
                        } else {
                            cvVote.setVisibility(View.VISIBLE);
                            // setVote must run before showVote, which calls adapterVote.
                            setVote();
                            isResponed = dataObject.optString("respon");
                            // A user who has already responded sees percentages at once and cannot
                            // submit again.
                            if (!isResponed.equals("0"))
                                showVote();
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure hides the cover spinner and shows the exception message.
                    pbLoadCover.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        pbLoadCover.setVisibility(View.GONE);
                        pb.setVisibility(View.GONE);
                        Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("Content-Type", "application/json; charset=utf-8");
                params.put("User-agent", "My useragent");
                return params;
            }

            @Override
            public byte[] getBody() {
                return requestBody.getBytes(StandardCharsets.UTF_8);
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.f));
        requestQueue.add(stringRequest);
    }


    /**
     * Rewrites each option's count in place as a rounded percentage of totalVote, then marks the
     * adapter as voted and disables submit.
     */
    private void showVote() {
        // This local shadows the tvSubmit field; both refer to the tv_submit view.
        TextView tvSubmit = findViewById(R.id.tv_submit);


        int voteValue;
        // Turn each vote count into a percentage of the total
        for (int i = 0; i < votes.size(); i++) {
            if (votes.get(i).isSelected) {
                selectedVote = i;
                // While isResponed is still "0" the counts predate this user's vote, so the chosen
                // option gets one more to match totalVote, which vote() has already raised.
                if (isResponed.equals("0")) {
                    voteValue = Integer.parseInt(votes.get(i).votePoint) + 1;
                } else voteValue = Integer.parseInt(votes.get(i).votePoint);
            } else {
                voteValue = Integer.parseInt(votes.get(i).votePoint);
            }
            // E.g. counts 3 and 1 with the second chosen: totalVote is 5, giving 60 and 40.
            // Rounding can miss 100, as three counts of 1 give 33 each, and a total of 0 makes the
            // division NaN, which Math.round turns into 0.
            int p = (int) Math.round(voteValue / (double) totalVote * 100);
            // From here on votePoint holds the percentage, not the count.
            votes.get(i).votePoint = String.valueOf(p);
        }
        adapterVote.setVoted(true);
        // setOnClickListener made the view clickable earlier; setting false afterwards stops
        // further submits.
        tvSubmit.setClickable(false);
        tvSubmit.setText("Thank you for participating");

    }

    private void setDate(String date) {
        Log.e("masuk", date);
        // The time is shown on the 24-hour clock. The month name follows the device locale. Input
        // that fails to parse is shown unchanged.
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        SimpleDateFormat formatter = new SimpleDateFormat("dd MMM yyyy (HH:mm)");
        try {
            // parse accepts input whose start matches the pattern and ignores any text after it.
            Date dateFull = sdf.parse(date);
            tvDate.setText(formatter.format(dateFull));
            Log.e("masuk", formatter.format(dateFull));
        } catch (ParseException e) {
            Log.e("masuk", "error");
            tvDate.setText(date);
            e.printStackTrace();
        }
    }

    /**
     * Lists the options and wires submit, which calls vote() only when an option is flagged as
     * selected.
     */
    private void setVote() {
        final RecyclerView rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets the same votes list that showVote later rewrites.
        adapterVote = new VoteAdapter(votes, this);
        rv.setAdapter(adapterVote);

        tvSubmit = findViewById(R.id.tv_submit);


        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isVote = false;
                // Scans every option; if several are flagged, the last one wins.
                for (int i = 0; i < votes.size(); i++) {
                    if (votes.get(i).isSelected) {
                        selectedVote = i;
                        isVote = true;
                    }
                }

                if (isVote) {

                    vote(votes.get(selectedVote));
                } else {
                    Toast.makeText(DetailNews.this, "Please select respond", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * The counts become percentages, this vote included, only once the server has recorded it. If
     * the request fails the submit button stays tappable.
     */
    private void vote(VoteModel voteModel) {
        // This dialog shadows the pb progress bar field inside vote().
        final ProgressDialog pb = new ProgressDialog(DetailNews.this);
        pb.setMessage("Voting...");
        pb.show();
        isChange = true;
        JSONObject request = new JSONObject();

        try {
            request.put("id_user", idUser);
            request.put("id_berita", id);
            request.put("id_respon", voteModel.voteId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String URL = "https://api.news-backend.example/beri_respon_berita";
        final String body = request.toString();

        StringRequestMethod stringRequestMethod = new StringRequestMethod(DetailNews.this, URL, "POST", body);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {

            @Override
            public void onResponseCall(String response) {
                pb.dismiss();
                Log.i("india", response);
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    if (!jsonObj.getBoolean("error")) {
                        // Raised before showVote so the new vote is in the denominator.
                        totalVote++;
                        showVote();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                pb.dismiss();
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
        stringRequestMethod.call();
    }
}
