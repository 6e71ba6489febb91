/*
 * Lists offices page by page with a search box. getOffices is the single loader: a new load
 * (start, search, clearing the search, pull to refresh) clears listOffice, attaches a fresh
 * OfficeAdapter and sends an empty cursor, while a scroll to the last row sends the id of the last
 * office as the cursor and appends the next page. isLoading, addMore and loadGen together decide
 * whether a load may start and whether a response is still wanted. Leaving the screen restarts
 * HomeLander in a cleared task.
 */
package com.weldevik.speedid.speedQ;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.OfficeAdapter;
import com.weldevik.speedid.utils.Misc;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SpeedQ entry: the offices from the backend, searchable and paged by 10. A row (OfficeAdapter)
 * opens SpeedQCounterMain. Extra "vaksin" starts with the vaccination keyword that the home
 * screen's COVID status stored.
 */
public class SpeedQOfficeMain extends AppCompatActivity {
    /**
     * A page with fewer rows than this is taken as the last one.
     */
    private static final int PAGE_SIZE = 10;

    private final List<ItemModelOffice> listOffice = new ArrayList<>();
    private OfficeAdapter adapter;
    private RecyclerView rvOffice;
    private LinearLayoutManager llManager;
    private TextView tvEmpty;
    private ProgressBar pb;
    private SharedPref sharedPref;
    /**
     * Search text sent with every page; the search box and the "vaksin" extra change it.
     */
    private String KEYWORD = "";
    /**
     * Paging cursor: the id of the last office received, "" for the first page.
     */
    private String lastId = "";
    /**
     * True while a request is out; it blocks scroll-triggered pages but not new loads.
     */
    private boolean isLoading = false;
    /**
     * False once a short page or an error shows there is nothing more to fetch.
     */
    private boolean addMore = true;
    /**
     * Raised by each new load; a response whose captured value differs belongs to an older load
     * and is dropped.
     */
    private int loadGen = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedq_office_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        sharedPref = new SharedPref(this);

        if (getIntent().getBooleanExtra("vaksin", false)) {
            KEYWORD = new SharedPref(this, SharedPref.SHAREDPREF_COVID19).getString(SharedPref.COVID19_search);
        }

        pb = findViewById(R.id.pb);
        tvEmpty = findViewById(R.id.tv_empty);

        Button btnMyTicket = findViewById(R.id.btn_my_ticket);
        btnMyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(SpeedQOfficeMain.this, SpeedQTicketMain.class));
            }
        });

        final SearchView searchView = findViewById(R.id.search_view);
        searchView.setIconifiedByDefault(false);
        // setQuery runs before the listener is attached, so filling in the vaksin keyword starts
        // no load of its own; the getOffices(true) at the end of onCreate uses it.
        searchView.setQuery(KEYWORD, false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                KEYWORD = query;
                searchView.clearFocus();
                getOffices(true);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Clearing the text lists every office again.
                if (newText.equals("") && !KEYWORD.equals("")) {
                    // The KEYWORD check stops repeated empty-text callbacks from reloading each
                    // time.
                    KEYWORD = "";
                    getOffices(true);
                }
                return false;
            }
        });

        rvOffice = findViewById(R.id.rv_office);
        llManager = new LinearLayoutManager(this);
        rvOffice.setLayoutManager(llManager);
        rvOffice.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires only on downward scrolls, with no load in flight and more pages expected,
                // once the last row is visible.
                if (dy > 0 && !isLoading && addMore
                        && llManager.findLastVisibleItemPosition() >= llManager.getItemCount() - 1) {
                    getOffices(false);
                }
            }
        });

        final SwipeRefreshLayout swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once; pb shows the progress of the new load
                // instead.
                swipeRefresh.setRefreshing(false);
                getOffices(true);
            }
        });

        getOffices(true);
    }

    /**
     * A new load starts a fresh adapter, because OfficeAdapter cannot turn its loading row back on.
     */
    private void getOffices(final boolean isNewLoad) {
        // A next-page request is skipped while another load is out; a new load always goes ahead
        // and supersedes it.
        if (isLoading && !isNewLoad) return;
        isLoading = true;
        // Example: a search starts load 1 and clearing the text starts load 2 before load 1
        // answers; loadGen is then 2, so load 1's response carries gen 1 and is ignored, and only
        // load 2 fills the list. A next page reuses the current value.
        final int gen = isNewLoad ? ++loadGen : loadGen;
        if (isNewLoad) {
            lastId = "";
            addMore = true;
            listOffice.clear();
            // A fresh adapter brings its loading row back for the new list.
            adapter = new OfficeAdapter(listOffice, this);
            rvOffice.setAdapter(adapter);
            tvEmpty.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("id_user", sharedPref.getString(SharedPref.TAG_USERID));
            body.put("search", KEYWORD);
            body.put("last", lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_DATA_SITE, "POST", body.toString());
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                if (gen != loadGen) return;
                isLoading = false;
                pb.setVisibility(View.GONE);
                int count = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("error")) {
                        JSONArray data = new JSONArray(json.getString("data"));
                        count = data.length();
                        for (int i = 0; i < data.length(); i++) {
                            listOffice.add(parseOffice(data.getJSONObject(i)));
                        }
                        if (count > 0) {
                            // The next page starts after this id.
                            lastId = listOffice.get(listOffice.size() - 1).id;
                        }
                    } else {
                        Toast.makeText(SpeedQOfficeMain.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SpeedQOfficeMain.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
                // Example: 10 rows keep paging on; 7 rows, or 0 after a refusal or a parse error,
                // end it and turn the adapter's loading row off.
                addMore = count >= PAGE_SIZE;
                if (!addMore) {
                    adapter.setAllowLoading(false);
                } else {
                    adapter.notifyDataSetChanged();
                }
                tvEmpty.setVisibility(listOffice.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (gen != loadGen) return;
                isLoading = false;
                pb.setVisibility(View.GONE);
                // A network error stops paging until a new load resets addMore.
                addMore = false;
                adapter.setAllowLoading(false);
                Toast.makeText(SpeedQOfficeMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * Same office fields as the favourites list: the *_url image keys are preferred.
     */
    private ItemModelOffice parseOffice(JSONObject js) throws JSONException {
        ItemModelOffice item = new ItemModelOffice();
        // id and nama are required: a missing one throws, which ends this page's parsing with the
        // parse-error toast.
        item.id = js.getString("id");
        item.nama = js.getString("nama");
        item.alamat = js.optString("alamat");
        item.jenis = js.optString("jenis");
        item.rating = js.optString("rating_site");
        item.des = js.optString("des");
        item.lat = js.optString("lat");
        item.lngt = js.optString("longt");
        // A missing statusFav counts as "0"; tampil_count must be exactly "1" for the queue count
        // to show.
        item.favorite = js.optString("statusFav", "0");
        item.setShowQcount(js.optString("tampil_count").equals("1"));
        item.formRegistration = js.optInt("static_form", 0);
        // When an *_url key is present it wins over the plain key, even if its value is empty.
        item.img1 = js.has("img1_url") ? js.getString("img1_url") : js.optString("img1");
        item.img2 = js.has("img2_url") ? js.getString("img2_url") : js.optString("img2");
        item.img3 = js.has("img3_url") ? js.getString("img3_url") : js.optString("img3");
        item.img4 = js.has("img4_url") ? js.getString("img4_url") : js.optString("img4");
        item.img5 = js.has("img5_url") ? js.getString("img5_url") : js.optString("img5");
        // Each parse picks a new random colour, so a reload can recolour the same office.
        item.COLOR = Misc.getRandomSoftColor();
        return item;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar Up button takes the same path as Back.
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Finishes this screen, then restarts HomeLander with NEW_TASK and CLEAR_TASK, which drop
        // every other activity in the task.
        super.onBackPressed();
        Intent intent = new Intent(this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
