/*
 * Shows the signed-in user's past orders in a list. initLayout wires the toolbar and
 * pull-to-refresh, then calls getItemList. getItemList posts the stored user id, parses the
 * returned records into models and hands them to populateHistory. populateHistory installs a new
 * layout manager and ItemOrderHistory adapter on every load, so each refresh replaces the whole
 * list.
 */
package com.weldevik.speedid.speedOrder;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.loader.LoaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHistoryMain extends AppCompatActivity {

    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView rvListRecord;
    SharedPref sharedPref;
    /**
     * Set true in onCreate and not changed in this class, so the empty-history toast is in
     * Indonesian.
     */
    boolean isLangIndo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedorder_history);

        sharedPref = new SharedPref(this);
        isLangIndo = true;

        initLayout();
    }

    private void initLayout(){
        Toolbar toolbarNormal = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbarNormal);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbarNormal.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swipeRefreshLayout = findViewById(R.id.swipe_recordsos);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner stops at once, and getItemList shows its own loader while the
                // reload runs.
                swipeRefreshLayout.setRefreshing(false);
                getItemList();
            }
        });

        rvListRecord = findViewById(R.id.rv_recordsos);

        getItemList();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each call builds a new list, so results never pile up across refreshes. populateHistory runs
     * after the try block, so the list is replaced even when success is false, the array is empty
     * or parsing fails. In the last case it shows whatever records were read before the failure.
     */
    private void getItemList(){

        LoaderView lv = new LoaderView(this);

        final List<ItemOrderModelHistory> listHistOrder = new ArrayList<>();

        String userId = sharedPref.getString("_userID");

        String url = "https://api.service.example/history_SOrder";

        // The id is quoted and escaped as a JSON string, so a stored id of 42 is sent as
        // {"userId":"42"}.
        String param = "{\"userId\":" + JSONObject.quote(String.valueOf(userId)) + "}";

        StringRequestMethod str = new StringRequestMethod(this, url, "POST", param);

        str.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {


                try {
                    JSONObject jsonObject = new JSONObject(response);

                    if (jsonObject.getBoolean("success")) {
                        // data is read as text and then parsed again as an array.
                        JSONArray jsArray = new JSONArray(jsonObject.getString("data"));

                        if (jsArray.length() > 0) {
                            for (int index = 0; index < jsArray.length(); index++) {

                                JSONObject jot = (JSONObject) jsArray.get(index);

                                ItemOrderModelHistory mdl = new ItemOrderModelHistory();
                                // getString and getInt throw on a missing key, which ends the
                                // loop. Records added before the failing one are still displayed.
                                mdl.id = jot.getString("id");
                                mdl.kode = jot.getString("kode");
                                mdl.permasalahan = jot.getString("permasalahan");
                                mdl.keterangan = jot.getString("keterangan");
                                mdl.waktu = jot.getString("waktu");
                                mdl.waktu_format = jot.getString("waktu_format");
                                mdl.lat = jot.getString("lat");
                                mdl.longt = jot.getString("longt");
                                mdl.status = jot.getInt("status");
                                mdl.status_text = jot.getString("status_text");

                                listHistOrder.add(mdl);
                            }

                        } else {
                            String fail = "No history found!";
                            if (isLangIndo) fail = "Belum ada riwayat!";
                            Toast.makeText(OrderHistoryMain.this, fail, Toast.LENGTH_SHORT).show();
                        }


                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                populateHistory(listHistOrder);
                lv.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(OrderHistoryMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();

            }
        });
        str.call();

    }

    private void populateHistory(List<ItemOrderModelHistory> listItem){

        // A null argument is treated as an empty list, so the adapter always has a list to count.
        if(listItem==null){
            listItem = new ArrayList<>();
        }

        final RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(this);
        rvListRecord.setLayoutManager(mLayoutManager);
        // A new adapter is created for each load and bound to that load's list.
        ItemOrderHistory historyAdapter = new ItemOrderHistory(listItem);
        rvListRecord.setAdapter(historyAdapter);
    }

}
