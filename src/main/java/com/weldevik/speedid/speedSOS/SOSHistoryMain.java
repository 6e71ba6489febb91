/*
 * Shows the signed-in user's SOS history. On creation and on each pull-to-refresh it POSTs the
 * stored user id to the list endpoint. Each element of the response's data array becomes an
 * ItemSOSModel, and the finished list goes to a new ItemSOSHistory adapter on the RecyclerView.
 * The toolbar arrow and the back key both leave through onBackPressed, which restarts
 * MainActivity2 as the only screen of a new task.
 */
package com.weldevik.speedid.speedSOS;

import android.content.Intent;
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

public class SOSHistoryMain extends AppCompatActivity{
    SharedPref sharedPref;
    RecyclerView rvListRecord;
    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set to true in onCreate and not changed in this class, so the empty-history toast shows the
     * Indonesian text.
     */
    boolean isLangIndo;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedsos_history);
        sharedPref = new SharedPref(this);
        isLangIndo = true;
        initLayout();
    }

    private void initLayout() {
        final Toolbar toolbar = findViewById(R.id.toolbar);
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
        swipeRefreshLayout = findViewById(R.id.swipe_recordsos);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is cleared before the request starts, not when the response
                // arrives.
                swipeRefreshLayout.setRefreshing(false);
                getItemList();
            }
        });
        rvListRecord = findViewById(R.id.rv_recordsos);
        // The first load runs here, after rvListRecord is assigned, because populateHistory uses
        // that view when the response arrives.
        getItemList();
    }

    @Override
    public void onBackPressed() {
        // Super finishes this activity first. The new-task and clear-task flags then drop any
        // other activities in the task, so MainActivity2 becomes its only screen.
        super.onBackPressed();
        Intent intent = new Intent(SOSHistoryMain.this, MainActivity2.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
    /**
     * Each call builds a new request and a new list, so a refresh replaces the shown rows rather
     * than appending to them.
     */
    private void getItemList(){
        final LoaderView loader = new LoaderView(this);
        String url = "https://api2.appserver.example/list_sos";
        final List<ItemSOSModel> dataSos = new ArrayList<>();

        // The body is built by string concatenation; for example, a stored id of 42 gives
        // {"userId":"42"}.
        String json = "{\"userId\":\""+sharedPref.getString("_userID")+"\"}";

        final StringRequestMethod reqMethod = new StringRequestMethod(this, url, "POST", json);
        reqMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                loader.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The server signals failure with error=true. In that case dataSos stays empty
                    // and an empty list is shown with no message.
                    boolean success = !jsonObject.getBoolean("error");
                    if (success) {
                        // getString returns the array's text whether data is a nested array or a
                        // string holding one, and that text is then parsed into a JSONArray.
                        JSONArray data = new JSONArray(jsonObject.getString("data"));
                        if (data.length() >0){
                            for(int i=0;i<data.length();i++){
                                JSONObject jsonItem = (JSONObject) data.get(i);
                                ItemSOSModel model = new ItemSOSModel();
                                model.id = jsonItem.getString("id");
                                model.kode = jsonItem.getString("kode");
                                model.permasalahan = jsonItem.getString("permasalahan");
                                model.keterangan = jsonItem.getString("keterangan");
                                model.waktu = jsonItem.getString("waktu");
                                model.waktu_format = jsonItem.getString("waktu_format");
                                model.lat = jsonItem.getString("lat");
                                model.longt = jsonItem.getString("longt");
                                // Every key is required, and status must be numeric. A missing key
                                // or bad type throws and ends the loop.
                                model.status = jsonItem.getInt("status");
                                model.status_text = jsonItem.getString("status_text");
                                dataSos.add(model);
                            }
                        }else{
                            String msg = "No history found!";
                            if (isLangIndo) msg = "Belum ada riwayat!";
                            Toast.makeText(SOSHistoryMain.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    // A parse error stops the loop, but the items added before it still reach
                    // populateHistory below.
                    e.printStackTrace();
                }
                populateHistory(dataSos);
            }
            @Override
            public void onResponseErrorCall(VolleyError error) {
                // This path does not call populateHistory, so the list keeps whatever it showed
                // before.
                loader.dismiss();
                Toast.makeText(SOSHistoryMain.this, R.string.con_failed_retry, Toast.LENGTH_SHORT).show();
            }
        });
        reqMethod.call();
    }

    private void populateHistory(List<ItemSOSModel> dataSos){
        // Null is treated as an empty list so the adapter always receives a list.
        if (dataSos == null)
            dataSos = new ArrayList<>();
        // A new layout manager and adapter are set on every load.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(SOSHistoryMain.this);
        rvListRecord.setLayoutManager(layoutManager);
        rvListRecord.setAdapter(new ItemSOSHistory(dataSos));
    }
}
