/*
 * Lists the user's meter reports and links the other screens in this package. getItemList posts
 * the stored user id, turns the response into ItemRecordModel objects and hands them to a fresh
 * MeterItemRecord adapter; the adapter calls back here to open a detail, start a new entry or
 * delete. A static instance field lets ItemRecordDetail reach this activity to delete a record,
 * and each delete ends with the list being fetched again.
 */
package com.weldevik.speedid.speedMeter;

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
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity{

    private RecyclerView rvListRecord;
    private FloatingActionButton fab;
    private SharedPref sharedPref;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Report status from the server; 0 means a report is due, which puts a placeholder add card at
     * the top of the list and leaves the floating button's visibility untouched.
     */
    private int statusLapor = 1;

    private boolean isLangIndo;
    /**
     * Overwritten by each onCreate; ItemRecordDetail reads it to request a delete without going
     * through an activity result.
     */
    private static MainActivity instance;

    public static MainActivity getInstance() {
        return instance;
    }

    private boolean getMustReport() {
        return (statusLapor == 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        instance = this;
        isLangIndo = true;

        setContentView(R.layout.speedmeter_record);
        sharedPref = new SharedPref(this);

        initCallBack();
        initLayout();
    }

    private void initCallBack() {
    }

    private void backPage() {
        Intent intent = new Intent(this, HomeLander.class);
        // NEW_TASK together with CLEAR_TASK discards the whole back stack, so the home screen
        // becomes the only activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {

        // The default back handling finishes this screen first, then backPage starts the home
        // screen on a fresh task.
        super.onBackPressed();
        backPage();
    }

    private void initLayout() {

        // toolbar back-nav button
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPage();
            }
        });


        // add new record
        fab = findViewById(R.id.btn_add_newmeter);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewRecordMeter();
            }
        });


        swipeRefreshLayout = findViewById(R.id.swipe_recordmeter);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is stopped at once because getItemList shows its own
                // LoaderView while the request runs.
                swipeRefreshLayout.setRefreshing(false);
                getItemList();
            }
        });


        rvListRecord  = findViewById(R.id.rv_recordmeter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        rvListRecord.setLayoutManager(layoutManager);

        getItemList();
    }



    private void getItemList() {
        final LoaderView loader = new LoaderView(this);

        final List<ItemRecordModel> dataMeter = new ArrayList<>();

        // The user id is read from shared preferences and placed into a hand-built JSON body.
        String postData = "{\"userId\":\"" + sharedPref.getString("_userID") + "\"}";
        StringRequestMethod strReq = new StringRequestMethod(this, "https://api.meterapp.example/list_meter", "POST", postData);

        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject obj = new JSONObject(response);

                    // Only a response with error false and message exactly "Success" is parsed;
                    // any other message is shown as a toast and an empty list is displayed.
                    if (!obj.getBoolean("error") && obj.getString("message").equals("Success")) {

                        statusLapor = obj.getInt("status_lapor");

                        if (getMustReport()) {
                            // The placeholder has no field values; the adapter never binds it
                            // because position 0 is reserved for the add card whenever
                            // withNewRecord is true.
                            dataMeter.add(new ItemRecordModel());
                        }

                        // getString also returns a nested array as its JSON text, so "data" may
                        // arrive either as an array or as a string holding one.
                        JSONArray array = new JSONArray(obj.getString("data"));

                        if (array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {


                                JSONObject js = (JSONObject) array.get(i);
                                ItemRecordModel rcord = new ItemRecordModel();

                                rcord.laporId = js.getString("laporId");
                                rcord.pelangganId = js.getString("no_pelanggan");
                                rcord.METER = js.getString("meter");
                                rcord.BULAN = js.getString("bulan");
                                rcord.TAHUN = js.getString("tahun");
                                rcord.TANGGAL = js.getString("tgl");
                                rcord.TANGGAL_FORMAT = js.getString("tgl_format");
                                rcord.STATUS = js.getInt("status");
                                rcord.RATING = js.getInt("rating");
                                rcord.SARAN = js.getString("saran");
                                rcord.GAMBAR = js.getString("gambar");
                                rcord.STATUS_TEXT = js.getString("status_text");
                                rcord.URL_GAMBAR = js.getString("url_gambar");
                                // Server keys differ from the model's: no_pelanggan feeds
                                // pelangganId, and status_delete equal to 1 marks the report
                                // removable, any other number does not.
                                rcord.isREMOVEABLE = js.getInt("status_delete") == 1;
                                rcord.KATEGORI = js.getString("kategori");
                                rcord.text_kategori = js.getString("text_kategori");
                                rcord.text_kategori_eng = js.getString("text_kategori_eng");

                                dataMeter.add(rcord);
                            }
                        }  else if (array.length() == 0 && !getMustReport() ) {
                            String msg = (isLangIndo ? "Belum ada rekaman!" : "No history found!" );
                            Toast.makeText(MainActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(MainActivity.this, obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after parse errors too, so rows parsed before a failing key still appear
                // and the loader is dismissed; the error callback only dismisses the loader and
                // leaves the old adapter in place.
                populateHistory(dataMeter, getMustReport());
                loader.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
            }
        });
        strReq.call();


    }


    public void showDetailItem(ItemRecordModel itemData) {
        Intent intent = new Intent(this, ItemRecordDetail.class);
        intent.putExtra("jsData", itemData.toStringJs());
        // The record is serialized with toStringJs because the extra carries a string, which
        // ItemRecordDetail parses back into a model.
        startActivityForResult(intent, 0); // request-code: 0
    }

    public void addNewRecordMeter() {
        startActivity(new Intent(MainActivity.this, InputMeterForm.class));
    }

    public void deleteRecord(String laporId, String imgUrl) {
        final LoaderView loader = new LoaderView(this);
        loader.setMessage("deleting...");
        String postData = "{\"laporId\":\""+laporId+"\", \"gambar\":\""+imgUrl+"\"}";

        StringRequestMethod deleteReq = new StringRequestMethod(this, "https://api.meterapp.example/delete_meter", "POST", postData);

        deleteReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Any response, whatever its content, triggers a fresh getItemList, so the list
                // shows what the server now returns.
                getItemList();
                loader.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
            }
        });
        deleteReq.call();
    }



    private void populateHistory(List<ItemRecordModel> recordList, boolean withNewRecord) {

        if (recordList == null) {
            recordList = new ArrayList<>();
        }

        // With the add card present the floating button keeps whatever visibility the layout gave
        // it; otherwise it is made visible. Each load replaces the adapter with a new one.
        if (!withNewRecord) {
            fab.setVisibility(View.VISIBLE);
        }

        MeterItemRecord meterItemRecord = new MeterItemRecord(recordList, MainActivity.this, withNewRecord);
        rvListRecord.setAdapter(meterItemRecord);


    }
}
