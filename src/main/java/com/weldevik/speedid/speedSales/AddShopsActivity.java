/*
 * Lets a customer search shops by keyword and add one to their favourite shops, using two POST
 * requests on the shared Volley queue. onCreate sets up the toolbar and the RecyclerView over
 * listSearch, then searches with an empty keyword. The SearchView from onCreateOptionsMenu runs
 * searchShop again as the text changes or is submitted. searchShop records its key in keyword, so
 * only the newest reply updates the list. A successful add removes the row, blanks CACHE_SHOP and
 * sets RESULT_OK; the shop view opens through openActivityReviewMenuResto.
 */
package com.weldevik.speedid.speedSales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedSales.adapter.SearchShopAdapter;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.ListSearchShop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches shops and adds the chosen one to the customer's favourite shops. Opened for a result
 * by FavShopFragment (request code 1), which reloads its list afterwards.
 */
public class AddShopsActivity extends AppCompatActivity {
    private static final String TAG_REQ = "req_getListSearchShop";
    /**
     * Result rows. The same list object is given to the adapter in onCreate, so each change here
     * is followed by a notify call on adapter.
     */
    final List<ListSearchShop> listSearch = new ArrayList<>();
    SearchShopAdapter adapter;
    SessionSpeedSales sessionManager;
    /**
     * Read once in onCreate and sent as id_customer with both the search request and the add
     * request.
     */
    String customerId;
    /**
     * Key of the newest search. It starts empty to match the first search from onCreate, and
     * replies for any other key are dropped.
     */
    String keyword = "";
    RecyclerView rv;
    ProgressBar pbLoading;
    TextView tvEmpty;
    /**
     * Non-cancelable dialog shown while an add request runs; both add listeners dismiss it.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssales_add_shop_activity);
        customerId = new SharedPref(this).getString(SharedPref.TAG_ID_SSALES);
        sessionManager = new SessionSpeedSales(this);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.sr_add_shop_title);

        pbLoading = findViewById(R.id.loading);
        tvEmpty = findViewById(R.id.tv_empty);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SearchShopAdapter(this, listSearch);
        rv.setAdapter(adapter);

        // First load uses an empty keyword, so rows can show before anything is typed.
        searchShop("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_resto, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.sr_search_shop_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit always searches, even if the trimmed query equals the current keyword.
                searchShop(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips a request when only the surrounding spaces changed: with keyword "tok",
                // the text "tok " sends nothing, while "toko" starts a new search.
                if (!newText.trim().equals(keyword)) {
                    searchShop(newText.trim());
                }
                return true;
            }
        });
        return true;
    }

    private void searchShop(final String key) {
        // Set before queuing so the listeners can tell whether their captured key is still the
        // newest.
        keyword = key;
        pbLoading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(R.string.sr_searching);
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_GET_LIST_SEARCH_SALES, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops stale replies. If "a" and then "ab" are searched and the reply for "a"
                // arrives last, "a" no longer equals "ab" and nothing changes.
                if (!key.equals(keyword)) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                // The list is cleared first, so a server error reply leaves it empty and showEmpty
                // shows the not-found text next to the toast.
                listSearch.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        // Shop rows are read from the "resto" array using id_resto and the other
                        // resto keys, the same shape the resto search reads.
                        JSONArray arr = jObj.getJSONArray("resto");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            listSearch.add(new ListSearchShop(obj.getString("id_resto"), obj.getString("name"),
                                    obj.getString("address"), obj.getString("phone"), obj.getString("path_photo")));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A parse failure shows no toast here. Execution falls through to
                    // notifyDataSetChanged and showEmpty, so the rows parsed before the failure
                    // appear, or the not-found text if there are none.
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_REQ, "Error: " + error.getMessage());
                // Every failure is logged, but the text changes only for the newest key. The
                // previous rows stay, and tvEmpty is already visible from searchShop.
                if (!key.equals(keyword)) {
                    return;
                }
                pbLoading.setVisibility(View.GONE);
                tvEmpty.setText(R.string.sr_check_connection);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, and it uses the key
                // captured for this request.
                params.put("id_customer", customerId);
                params.put("keyword", key);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, TAG_REQ);
    }

    private void showEmpty() {
        // The text is set on every call but seen only when the list is empty.
        tvEmpty.setVisibility(listSearch.isEmpty() ? View.VISIBLE : View.GONE);
        tvEmpty.setText(R.string.sr_not_found);
    }

    /**
     * Adds the shop to the customer's favourites and drops its row from the results.
     */
    public void addRestoToCustomerDetail(final String id_resto, final String name_resto, final int position) {
        pDialog.setMessage(getString(R.string.sr_adding));
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_ADD_SHOP_TO_CUSTOMER_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sr_success_added, name_resto), Toast.LENGTH_SHORT).show();
                        // Blanks the CACHE_SHOP entry in SessionSpeedSales after a successful add.
                        sessionManager.saveData("", SessionSpeedSales.CACHE_SHOP);
                        // Once set, this stays for any later adds in this screen.
                        setResult(RESULT_OK);
                        // Removes the row only if position is in range and still holds id_resto,
                        // since a newer search may have replaced the rows since the tap.
                        if (position >= 0 && position < listSearch.size() && listSearch.get(position).getId_resto().equals(id_resto)) {
                            listSearch.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        showEmpty();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed reply is only logged. The dialog is already dismissed, and no
                    // toast or list change follows.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("req_add_shop", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), R.string.sr_check_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", customerId);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_add_shop");
    }

    /**
     * Opens the shop's items, as SpeedSalesHome.reviewMenu does.
     */
    public void openActivityReviewMenuResto(String id_resto, String name_resto) {
        // Resets the cart state in SessionSpeedSales before opening the shop's item screen.
        sessionManager.setCartEmpty(true);
        sessionManager.setCartItems(0);
        Intent intent = new Intent(AddShopsActivity.this, ItemShopViewActivity.class);
        intent.putExtra("id_resto", id_resto);
        intent.putExtra("name_resto", name_resto);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
