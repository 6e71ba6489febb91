/*
 * Lets a customer search restos by keyword and add one to their list, using two POST requests on
 * the shared Volley queue. onCreate sets up the toolbar and the RecyclerView over listSearch, then
 * runs a search with an empty keyword. The SearchView from onCreateOptionsMenu runs searchResto
 * again as the text changes or is submitted. searchResto records its key in keyword, so only the
 * reply for the newest key updates the list. Row actions arrive through the public methods; a
 * successful add removes the row and sets RESULT_OK.
 */
package com.weldevik.speedid.speedResto;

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
import com.weldevik.speedid.speedResto.adapter.RVAdapter_search_my_resto;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.ListSearchMyResto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Searches restos and adds the chosen one to the customer's favourites. Opened for a result by
 * CustomerRestoFragment; RESULT_OK tells it that a resto was added.
 */
public class HomeCustomerAddRestoActivity extends AppCompatActivity {
    /**
     * Tag for search requests on the shared queue and in error logs.
     */
    private static final String TAG_REQ = "req_getListSearchResto";
    /**
     * Result rows. The same list object is given to the adapter in onCreate, so each change here
     * is followed by a notify call on adapter.
     */
    final List<ListSearchMyResto> listSearch = new ArrayList<>();
    RVAdapter_search_my_resto adapter;
    SessionResto sessionManager;
    /**
     * Read once in onCreate and sent as id_customer with both the search request and the add
     * request.
     */
    String customerId;
    /**
     * Key of the newest search. It starts empty to match the first search from onCreate, and
     * replies whose key differs from it are dropped.
     */
    String keyword = "";
    RecyclerView rv;
    ProgressBar pbLoading;
    TextView tvEmpty;
    /**
     * Non-cancelable dialog shown while an add request runs; the success and error listeners of
     * the add each dismiss it.
     */
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedresto_add_resto);
        customerId = new SharedPref(this).getString(SharedPref.TAG_ID_SRESTO);
        sessionManager = new SessionResto(this);
        pDialog = new ProgressDialog(this);
        pDialog.setCancelable(false);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference because setSupportActionBar was called on the line above; the title
        // text comes from tvTitle, set below.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.sr_add_resto_title);

        pbLoading = findViewById(R.id.loading);
        tvEmpty = findViewById(R.id.tv_empty);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        adapter = new RVAdapter_search_my_resto(this, listSearch);
        rv.setAdapter(adapter);

        // First load uses an empty keyword, so rows can show before anything is typed; the
        // server's answer to an empty keyword decides that first list.
        searchResto("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_resto, menu);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        searchView.setQueryHint(getString(R.string.sr_search_resto_hint));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submit always searches, even when the trimmed query equals the current keyword,
                // so pressing search again reloads the same results.
                searchResto(query.trim());
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Skips a request when only the surrounding spaces changed. With keyword "ab",
                // typing "ab " trims to "ab" and sends nothing, while "abc" starts a new search.
                // Every other keystroke fires its own request.
                if (!newText.trim().equals(keyword)) {
                    searchResto(newText.trim());
                }
                return true;
            }
        });
        return true;
    }

    private void searchResto(final String key) {
        // Set before the request is queued, so both listeners can compare the key they captured
        // against it.
        keyword = key;
        pbLoading.setVisibility(View.VISIBLE);
        // Shows the searching text while the old rows stay on screen until the reply clears them.
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText(R.string.sr_searching);
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_GET_LIST_SEARCH_RESTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Drops stale replies. Suppose "a" and then "ab" are searched and the reply for
                // "a" arrives last: key "a" no longer equals keyword "ab", so the list is left
                // alone.
                if (!key.equals(keyword)) return;
                pbLoading.setVisibility(View.GONE);
                // The list is cleared before parsing. A server error reply therefore leaves it
                // empty, and showEmpty shows the not-found text next to the toast.
                listSearch.clear();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        JSONArray arr = jObj.getJSONArray("resto");
                        for (int i = 0; i < arr.length(); i++) {
                            JSONObject obj = arr.getJSONObject(i);
                            // A missing field throws JSONException, which ends the loop. Rows
                            // parsed before it stay in the list.
                            listSearch.add(new ListSearchMyResto(obj.getString("id_resto"), obj.getString("name"),
                                    obj.getString("address"), obj.getString("phone"), obj.getString("path_photo")));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Shows the rows parsed so far and keeps the check-connection text visible.
                    // The return skips showEmpty, which would replace that text with not-found.
                    adapter.notifyDataSetChanged();
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText(R.string.sr_check_connection);
                    return;
                }
                adapter.notifyDataSetChanged();
                showEmpty();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_REQ, "Error: " + error.getMessage());
                // Every failure is logged, but the text changes only for the newest key. tvEmpty
                // is already visible from the start of searchResto, so only its text is set, and
                // the previous rows stay.
                if (!key.equals(keyword)) return;
                pbLoading.setVisibility(View.GONE);
                tvEmpty.setText(R.string.sr_check_connection);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley calls getParams when it builds the POST body, and it uses the key
                // captured for this request, not the current keyword.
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
     * Adds the resto to the customer's favourites and drops its row from the results.
     */
    public void addRestoToCustomerDetail(final String id_resto, final String name_resto, final int position) {
        pDialog.setMessage(getString(R.string.sr_adding));
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_ADD_RESTO_TO_CUSTOMER_DETAIL, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sr_success_added, name_resto), Toast.LENGTH_SHORT).show();
                        // Blanks the CACHE_RESTO entry in SessionResto after a successful add.
                        sessionManager.saveData("", SessionResto.CACHE_RESTO);
                        // Once set, this stays for any later adds; the opener receives RESULT_OK
                        // when this screen finishes.
                        setResult(RESULT_OK);
                        // A newer search may have replaced the rows since the tap. So the row is
                        // removed only if position is in range and that row still holds id_resto;
                        // otherwise the list is left unchanged.
                        if (position >= 0 && position < listSearch.size() && listSearch.get(position).getId_resto().equals(id_resto)) {
                            listSearch.remove(position);
                            adapter.notifyItemRemoved(position);
                        }
                        // Shows the not-found text once the last row has been removed.
                        showEmpty();
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply is treated like a failed connection; the list stays
                    // unchanged.
                    Toast.makeText(getApplicationContext(), R.string.sr_check_connection, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("req_add_resto", "Error: " + error.getMessage());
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
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_add_resto");
    }

    /**
     * Called by the holder's own add-button listener of RVAdapter_search_my_resto2: the same job.
     */
    public void addRestoToCustomerDetail2(String id_resto, String name_resto, int position) {
        addRestoToCustomerDetail(id_resto, name_resto, position);
    }

    /**
     * Opens the resto's menu, as SpeedRestoHome.reviewMenu does.
     */
    public void openActivityReviewMenuResto(String id_resto, String name_resto) {
        // Resets the cart state in SessionResto before opening the menu screen.
        sessionManager.setCartEmpty(true);
        sessionManager.setCartItems(0);
        Intent intent = new Intent(HomeCustomerAddRestoActivity.this, CustomerMenuResto.class);
        intent.putExtra("id_resto", id_resto);
        intent.putExtra("name_resto", name_resto);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
