/*
 * Lists the user's queue tickets and invoices from a ticket service in a RecyclerView through
 * TicketAdapter, with a search box that switches between the full list and a keyword search.
 * KEYWORD holds the current search text, and the reloads here (swipe, search, returns from the
 * scanner or payment screen, check-in results, cancel and rating replies) go through
 * getListTicket, which picks showAllAntre for an empty keyword and searchAntrean otherwise.
 * Check-in and check-out run as scanner result, then doCheckInOutOffice posting the scan data,
 * then nextCheckInOut showing a dialog and possibly a spoken greeting. Static helpers let other
 * screens fetch payment links, open the payment web view, self check in and open customer connect.
 */
package com.weldevik.speedid.speedQ;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.fitures.paymentMidtrans.WebViewMidtrans;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.TicketAdapter;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.EmoChanger;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.weldevik.speedid.utils.tts.ToWord;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps two ticket lists: ticketList for the last full load and searchTicketList for the last
 * search. Each successful load builds a new TicketAdapter over one of them and sets it on the
 * RecyclerView, instead of updating the old adapter.
 */
public class SpeedQTicketMain extends AppCompatActivity {
    public static SpeedQTicketMain getInstance() {
        return instance;
    }

    /**
     * Set in onCreate to the most recently created instance. It is null until then, and cleared
     * again when that instance is destroyed.
     */
    public static SpeedQTicketMain instance;

    /**
     * Request code handled in onActivityResult: RESULT_OK posts the returned "data" extra as
     * check-in data, and RESULT_CANCELED just reloads. getScannerIntent starts the scanner with
     * request code 2, which has its own branch with the same two outcomes.
     */
    public final static int RESULT_CODE_SCAN_CHECKIN = 4;

    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView rv;
    /**
     * Cleared at the start of each successful showAllAntre response and refilled from it; a failed
     * request leaves the previous tickets in place and on screen.
     */
    private final List<TicketObject> ticketList = new ArrayList<>();
    /**
     * Filled only by searchAntrean, so a search never overwrites ticketList, and closing the
     * search reloads the full list from the server.
     */
    private final List<TicketObject> searchTicketList = new ArrayList<>();
    private RecyclerView.Adapter adapterTicket;
    private SearchView searchView;
    private ProgressDialog progressDialog;
    private RequestQueue requestQueue;
    /**
     * Current search text; an empty string selects the full list. Updated on every text change and
     * reset to "" when the search is closed or on a fresh start in onCreate.
     */
    private String KEYWORD ="";
    /**
     * True while a delayed search is pending; further keystrokes in that second only update
     * KEYWORD, and the pending search reads whatever KEYWORD holds when it fires.
     */
    private boolean isFirstSearch = false;
    private FloatingActionButton fab;
    private SharedPref sharedPref;
    private String userId;
    private final boolean isLangIndo = false;
    /**
     * Set true when a list request starts and false in both its success and error callbacks; only
     * the swipe-refresh listener checks it before starting another load.
     */
    private boolean isLoading = false;
    /**
     * Holds a loud-info status per ticket id that is persisted with saveList. It is created in
     * onCreate before the first list load, because both loaders read from it.
     */
    private TicketManager ticketManager;

    /**
     * Posts the ticket id and passes the "url" field to listener.onData only when "success" is
     * true; success false, a missing field or unparsable JSON all go to onError, as does a network
     * error. The loader shown here is dismissed first in both callbacks.
     */
    public static void getPaymentLink(Context context, String idAntre, OnData listener) {
        LoaderView lv = new LoaderView(context);
        String body = "{\"id_antre\":\"" + idAntre + "\"}";
        StringRequestMethod srm = new StringRequestMethod(context, "https://api.ticketservice.example/Get_payment_url", "POST", body);
        srm.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Dismissed before the listener runs so the loader is gone by the time the
                // listener opens the payment screen or shows an error.
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(jsonObject.getBoolean("success")) {
                        listener.onData(jsonObject.getString("url"));
                        return;
                    }
                    listener.onError();
                } catch (JSONException e) {
                    listener.onError();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                listener.onError();
            }
        });
        srm.call();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedq_ticket_main);
        // Set before the rest of setup, so getInstance already returns this activity while the
        // callbacks registered below fire.
        instance = this;
        initCallBack();
        sharedPref = new SharedPref(this);
        Bundle extras = getIntent().getExtras();
        if(extras != null) {
            String antreId = extras.getString("antreId");
            String rating = extras.getString("rating");
            // The rating dialog opens only when the "rating" extra is exactly the string "1"; a
            // missing extra or any other value skips it.
            if(rating != null && rating.equals("1")) {
                dialogRating(antreId);
            }
        }else {
            boolean open = getIntent().getBooleanExtra("search", false);
            if(open) {
                Intent intent = new Intent(this, SpeedQOfficeMain.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }

        // Must exist before getListTicket at the end of onCreate, since showAllAntre marks new
        // ticket ids through it.
        ticketManager = new TicketManager(this);
        
        // The calling manager arrives asynchronously, so cm stays null until onSuccess runs, and
        // stays null on error; nextCheckInOut checks cm for null before any greeting. Indonesian
        // is chosen when supported and English turned off; otherwise English is used when
        // supported; with neither, no language is set here.
        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(CallingManager4 cm) {
                SpeedQTicketMain.this.cm = cm;
                if(SpeedQTicketMain.this.cm.SUPPORT_INDO){
                    SpeedQTicketMain.this.cm.useIndo(true);
                    SpeedQTicketMain.this.cm.useEnglish(false);
                } else if (SpeedQTicketMain.this.cm.SUPPORT_ENG) {
                    SpeedQTicketMain.this.cm.useEnglish(true);
                }
            }

            @Override
            public void onError(String message) {
                
            }
        });

        // Must run before the first list load, since the loaders use swipeRefreshLayout, rv, fab
        // and userId that it sets up.
        initLayout();

        // With a non-empty "open_payment" extra the payment screen opens instead of loading
        // tickets; the list is then loaded when that screen returns with request code 1 in
        // onActivityResult.
        if(extras != null && !extras.getString("open_payment","").equals("")) {
            openPaymentWebView(this, extras.getString("open_payment"));
        } else {
            KEYWORD = "";
            getListTicket(KEYWORD);
        }
    }

    /**
     * Callback for the static helpers: onData gets a payment URL or a raw server response, and
     * onError reports any failure.
     */
    public interface OnData {
        void onData(String str);

        void onError();
    }

    /**
     * The context is cast to Activity, so it must be one; the result comes back to that activity
     * with request code 1, which in this class reloads the list. A null or empty url only shows a
     * toast.
     */
    public static void openPaymentWebView(Context context, String url) {
        if(url != null && !url.equals("")) {
            Intent intent = new Intent(context, WebViewMidtrans.class);
            intent.putExtra("url", url);
            ((Activity) context).startActivityForResult(intent, 1);
        }else {
            Toast.makeText(context, context.getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends the ticket's details to the scanner and waits for its result under request code 2. The
     * queue number is the initial followed by the number, so initial "A" and number "12" give
     * "A12"; selfCheckIn is put only when the ticket allows it.
     */
    public void getScannerIntent(TicketObject ticketObject, String ticketCode, int greetingSts, boolean checkOut, String ticketStatus) {
        Intent intent = new Intent(this, SpeedQScannerMain.class);
        if(ticketObject.isSelfCheckIn) {
            intent.putExtra("selfCheckIn", true);
        }
        intent.putExtra("idTicket", ticketObject.getIdTicket());
        intent.putExtra("curSts", ticketStatus);
        intent.putExtra("greetingSts", greetingSts);
        intent.putExtra("code", ticketCode);
        intent.putExtra("checkout", checkOut);
        intent.putExtra("idOffice", ticketObject.ID_OFFICE);
        intent.putExtra("officeName", ticketObject.getNamaSite());
        intent.putExtra("spotName", ticketObject.getNamaSpot());
        intent.putExtra("tgl", ticketObject.getTanggal());
        intent.putExtra("noAntre", ticketObject.getInitial() + ticketObject.getNoAntre());
        intent.putExtra("estimation", ticketObject.getEstimasi());
        startActivityForResult(intent, 2);
    }

    /**
     * Reads "error" from the scan response. When false, the exact message text selects the dialog:
     * "Success Check-in" or "Success Check-Out"; any other message shows nothing but still
     * reloads. When true, InvalidInfoDialog shows the message with the optional header, null if
     * absent. A JSONException anywhere stops before the reload.
     */
    public void nextCheckInOut(String result, int greetingSts) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if(!jsonObject.getBoolean("error")) {
                if(jsonObject.getString("message").equals("Success Check-in")) {
                    String nama = jsonObject.getString("data");
                    String site = jsonObject.getString("site");
                    String greeting = "Good " + ToWord.timeToWord(false) + ", <b>" + sharedPref.getString("_nama") + "</b>.";
                    // JSONObject.quote escapes quotes and backslashes and adds the surrounding
                    // quotes, so the greeting and office name stay valid JSON strings even when
                    // they contain the HTML bold tags or a quote character.
                    String json = "{\"greeting\":" + JSONObject.quote(greeting) + ", \"officename\":" + JSONObject.quote(site) + "}";
                    new CheckInInfoDialog(this, json, new CheckInInfoDialog.OnClose() {
                        @Override
                        public void onClose() {

                        }
                    });
                    // A greeting status of 0 means speak; any other value stays silent. Check-in
                    // passes the server's "data" field to the calling manager, check-out a fixed
                    // JSON string with an empty name.
                    if(greetingSts == 0 && cm != null) {
                        cm.doGreetingLocal(nama, "in");
                    }
                }else if(jsonObject.getString("message").equals("Success Check-Out")) {
                    new CheckOutInfoDialog(this, new CheckOutInfoDialog.OnClose() {
                        @Override
                        public void onClose() {

                        }
                    });
                    if(greetingSts == 0 && cm != null) {
                        cm.doGreetingLocal("{\"nama\":\"\", \"id_antre\":\"-\"}","out");
                    }
                }
            }else {
                String invalidHeader;
                if(jsonObject.has("message_header")) {
                    invalidHeader = jsonObject.getString("message_header");
                }else {
                    invalidHeader = null;
                }
                new InvalidInfoDialog(this,  invalidHeader, jsonObject.getString("message"), new InvalidInfoDialog.OnClose() {
                    @Override
                    public void onClose() {

                    }
                });
            }

            // Reloads with the current keyword after either dialog so the ticket's new status is
            // shown.
            getListTicket(KEYWORD);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "greeting" from the scanned data; a missing key or bad JSON leaves it at 0, which
     * makes nextCheckInOut speak the greeting. The scanned data is posted unchanged, and on
     * network failure a toast is shown and the list reloaded.
     */
    private void doCheckInOutOffice(String strData) {
        int greetingSts = 0;
        try {
            JSONObject jsonObject = new JSONObject(strData);
            greetingSts = jsonObject.getInt("greeting");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        LoaderView lv = new LoaderView(this);
        StringRequestMethod srm = new StringRequestMethod(this, "https://api.ticketservice.example/scan_check/", "POST", strData);
        // Copied into a final local because the anonymous listener can only capture effectively
        // final variables, and greetingSts is reassigned inside the try.
        int finalGreetingSts = greetingSts;
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                nextCheckInOut(response, finalGreetingSts);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(SpeedQTicketMain.this, getString(R.string.con_failed), Toast.LENGTH_SHORT).show();
                getListTicket(KEYWORD);
            }
        });
        srm.call();
    }

    ImageSaver14a imgSaver;
    CallingManager4 cm;
    private void initCallBack() {
    }

    @Override
    public void onBackPressed() {
        // The default handling finishes this activity; the office screen is then started so back
        // always leads there, and finish is called explicitly as well.
        super.onBackPressed();
        startActivity(new Intent(this, SpeedQOfficeMain.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cleared only if the field still points here, so a newer instance created before this one
        // is destroyed keeps its reference.
        if(instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    private void initLayout() {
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

        ImageView iv_history = findViewById(R.id.iv_history);
        fab = findViewById(R.id.fab_add_queue);
        searchView = findViewById(R.id.search_spot);
        rv = findViewById(R.id.rvAntre);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setRefreshing(false);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once; showAllAntre switches it on again while it
                // loads, and a pull during a running load starts nothing.
                swipeRefreshLayout.setRefreshing(false);
                if(!isLoading) {
                    getListTicket(KEYWORD);
                }
            }
        });
        progressDialog = new ProgressDialog(this);
        requestQueue = Volley.newRequestQueue(this);

        userId = sharedPref.getString("_userID");

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling down (dy > 0) hides the add button and scrolling up shows it; the
                // visibility check keeps hide or show from being called on every scroll step.
                if (dy > 0 && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        rv.setLayoutManager(llm);

        // Both calls keep the search field expanded from the start instead of showing only an
        // icon.
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does not start another search, since text changes already trigger
                // one.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                KEYWORD = newText;
                // debounce: only one search per second, using the latest keyword
                if(!isFirstSearch) {
                    isFirstSearch = true;
                    // For example, typing "ab" quickly: "a" schedules a search in 1000 ms, "b"
                    // only updates KEYWORD, and after the delay one search runs for "ab".
                    new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            getListTicket(KEYWORD);
                            isFirstSearch = false;
                        }
                    });
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing clears the keyword and reloads the full list at once, without the
                // one-second delay.
                KEYWORD = "";
                getListTicket(KEYWORD);
                return false;
            }
        });

        iv_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SpeedQTicketMain.this, SpeedQHistoryMain.class);
                startActivity(intent);
            }
        });

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SpeedQTicketMain.this, SpeedQOfficeMain.class);
                startActivity(intent);

            }
        });
    }

    /**
     * Public way for other classes to reload the list with whatever keyword is currently in
     * effect.
     */
    public void loadDataTicket() {
        getListTicket(KEYWORD);
    }

    /**
     * An empty key loads every ticket of the user; any other text, even a single space, runs a
     * server search.
     */
    private void getListTicket(String key) {
        if(key.equals("")) {
            showAllAntre();
        }else {
            searchAntrean(key);
        }
    }

    /**
     * GETs all tickets for userId with the spinner on. Each entry becomes design 3 (invoice) when
     * invoice_status is 1, otherwise takes tampilan_ticket. A JSONException stops the loop, and
     * the tickets parsed before it are still shown, since the adapter is rebuilt after the catch.
     */
    private void showAllAntre() {
        isLoading = true;
        swipeRefreshLayout.setRefreshing(true);
        String url = "https://api.ticketservice.example/antrean/" + userId;
        Log.e("URL showAllAntre", url);

        StringRequestMethod srm = new StringRequestMethod(this, url, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                ticketList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);

                    // An empty list animates the add button's background from red to blue over 250
                    // ms and shows a toast; the loop below then adds nothing and an empty adapter
                    // is set.
                    if(jsonArray.length() == 0) {
                        int colorFrom = getResources().getColor(R.color.red);
                        int colorTo = getResources().getColor(R.color.blue);
                        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
                        colorAnimation.setDuration(250); // milliseconds
                        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                            @Override
                            public void onAnimationUpdate(ValueAnimator animator) {
                                fab.setBackgroundColor((int) animator.getAnimatedValue());
                            }

                        });
                        colorAnimation.start();
                        Toast.makeText(SpeedQTicketMain.this, getString(R.string.no_ticket_found), Toast.LENGTH_SHORT).show();
                    }

                    for(int i = 0; i < jsonArray.length(); i++) {
                        TicketObject ticketObject = new TicketObject();
                        JSONObject ticketJsonObject = jsonArray.getJSONObject(i);

                        // For example invoice_status 1 gives design 3 whatever tampilan_ticket
                        // says; invoice_status 0, or no invoice_status key, uses tampilan_ticket.
                        if(ticketJsonObject.has("invoice_status")) {
                            if(ticketJsonObject.getInt("invoice_status") == 1) {
                                ticketObject.TICKET_TYPE_DESIGN = 3;
                            }else {
                                ticketObject.TICKET_TYPE_DESIGN = ticketJsonObject.getInt("tampilan_ticket");
                            }
                        }else {
                            ticketObject.TICKET_TYPE_DESIGN = ticketJsonObject.getInt("tampilan_ticket");
                        }

                        ticketObject.setIdTicket(ticketJsonObject.getString("id"));
                        // Invoice tickets get only the invoice fields and the id; the queue fields
                        // below are left unset on them.
                        if(ticketObject.TICKET_TYPE_DESIGN == 3) {
                            TicketObject.InvoiceObject invoiceObject = new TicketObject.InvoiceObject();
                            invoiceObject.NAME_OFFICE = ticketJsonObject.getString("nama_office");
                            invoiceObject.PHONE_OFFICE = ticketJsonObject.getString("kontak_office");
                            invoiceObject.DATE = ticketJsonObject.getString("tgl_inv");
                            invoiceObject.DUE_DATE = ticketJsonObject.getString("tgl_due");
                            invoiceObject.ID = ticketJsonObject.getString("no_inv");
                            invoiceObject.NAME_TO = ticketJsonObject.getString("nama");
                            invoiceObject.PURPOSE = ticketJsonObject.getString("purpose");
                            invoiceObject.AMOUNT = ticketJsonObject.getString("amount");
                            invoiceObject.STATUS = ticketJsonObject.getString("status_bayar");
                            ticketObject.invoiceObject = invoiceObject;
                        }else {
                            ticketObject.setNamaSpot(ticketJsonObject.getString("namaSpot"));
                            ticketObject.setIdSpot(ticketJsonObject.getInt("spotid"));
                            ticketObject.setCode(ticketJsonObject.getString("code"));
                            if(ticketJsonObject.has("img1_url")) {
                                ticketObject.setImg1(ticketJsonObject.getString("img1_url"));
                            }else {
                                ticketObject.setImg1(ticketJsonObject.getString("img1"));
                            }
                            ticketObject.setNoAntre(ticketJsonObject.getString("noAntre"));
                            ticketObject.setStatus(ticketJsonObject.getString("status"));
                            ticketObject.setEstimasi(ticketJsonObject.getString("waktu"));
                            ticketObject.setTanggal(ticketJsonObject.getString("tanggal"));
                            ticketObject.setKeterangan(ticketJsonObject.getString("ket"));
                            ticketObject.setQueue(ticketJsonObject.getString("left"));
                            ticketObject.setInitial(ticketJsonObject.getString("initial"));
                            // Only the exact string "1" counts for status_idle and open; any other
                            // value gives false.
                            ticketObject.setDelaySts(ticketJsonObject.getString("status_idle").equals("1"));
                            ticketObject.setDelayTime(ticketJsonObject.getInt("waktu_idle"));
                            ticketObject.setDelayInfo(ticketJsonObject.getString("keterangan_idle"));
                            ticketObject.setIsbuka(ticketJsonObject.getString("open").equals("1"));
                            // Optional keys that are absent leave the TicketObject field at its
                            // own default.
                            if(ticketJsonObject.has("self_checkin")) {
                                ticketObject.isSelfCheckIn = ticketJsonObject.getInt("self_checkin") == 1;
                            }

                            if(ticketJsonObject.has("reviewed")) {
                                ticketObject.REVIEWED = ticketJsonObject.getInt("reviewed");
                            }

                            if(ticketJsonObject.has("status_bayar_ticket")) {
                                ticketObject.PAID = ticketJsonObject.getInt("status_bayar_ticket");
                                ticketObject.paymentObject = new TicketObject.PaymentObject();
                                // paymentObject exists only when status_bayar_ticket is present,
                                // and its URL falls back to "" when payment_url is missing.
                                ticketObject.paymentObject.URL = ticketJsonObject.has("payment_url") ? ticketJsonObject.getString("payment_url") : "";
                            }

                            // Customer connect is hidden unless both PAID and REVIEWED are
                            // non-zero; for example PAID 1 with REVIEWED 0 hides it even when
                            // customer_connect_status is 1.
                            boolean hideCustomerConnect =  !(ticketObject.PAID != 0 && ticketObject.REVIEWED != 0);

                            if(ticketJsonObject.has("customer_connect_status")) {
                                if(ticketJsonObject.getInt("customer_connect_status") == 1 && !hideCustomerConnect) {
                                    ticketObject.SHOW_CUSTOMER_CONNECT = true;
                                    ticketObject.CUSTOMER_CONNECT_SUM = ticketJsonObject.getInt("total_customer_connect");
                                }
                            }

                            if(ticketJsonObject.has("buka_tutup")) {
                                ticketObject.JAM_BUKA_TUTUP = ticketJsonObject.getString("buka_tutup");
                            }

                            // scan_method 0 selects the speed ID scan, checkout 1 enables
                            // check-out, and a missing "greating" key gives 0, which means the
                            // greeting is spoken.
                            ticketObject.setSpeedIDScan(ticketJsonObject.getInt("scan_method") == 0);
                            ticketObject.setGreetingSts(ticketJsonObject.has("greating") ? ticketJsonObject.getInt("greating") : 0);
                            ticketObject.setWithCheckOut(ticketJsonObject.getInt("checkout") == 1);

                            // The first time an id is seen its loud info is switched on and status
                            // "1" saved at once; later loads take the stored status for that id.
                            if(ticketManager.isNewId(ticketJsonObject.getString("id"))) {
                                ticketObject.setLoudInfo(true);
                                ticketManager.setStatus(ticketJsonObject.getString("id"),"1");
                                ticketManager.saveList();
                            }else {
                                ticketObject.setLoudInfo(ticketManager.getSts(ticketJsonObject.getString("id")));
                            }

                            ticketObject.ID_OFFICE = ticketJsonObject.getInt("site_id");
                            ticketObject.setNamaSite(ticketJsonObject.getString("namaSite"));
                        }

                        ticketList.add(ticketObject);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs after the catch, so the spinner stops and the adapter is rebuilt even when
                // parsing stopped part way.
                swipeRefreshLayout.setRefreshing(false);

                adapterTicket = new TicketAdapter(ticketList, SpeedQTicketMain.this);
                rv.setAdapter(adapterTicket);
                // The parsed list is handed to ticketManager.syncList after the new adapter is
                // set.
                ticketManager.syncList(ticketList);
                isLoading = false;
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
                Toast.makeText(SpeedQTicketMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * Packs its arguments into extras for CustomerConnect2 and starts it with startActivity, so no
     * result comes back here.
     */
    public static void showCustomerConnect(Context context, boolean showWA, String ticketID, String date, String timeOpr, int countId, String countName, String counterPhoto, String counterInitial, int officeID, String officeName, int totalUserAccess) {
        Intent intent = new Intent(context, CustomerConnect2.class);
        intent.putExtra("showWA", showWA);
        intent.putExtra("date", date);
        intent.putExtra("timeOpr", timeOpr);
        intent.putExtra("counterID", countId);
        intent.putExtra("counterName", countName);
        intent.putExtra("officeID", officeID);
        intent.putExtra("officeName", officeName);
        intent.putExtra("totalParticipant", totalUserAccess);
        intent.putExtra("counterPhoto", counterPhoto);
        intent.putExtra("counterInitial", counterInitial);
        intent.putExtra("ticketID", ticketID);
        context.startActivity(intent);
    }

    /**
     * Uri.encode makes the keyword a single path segment, so "a b/c" is sent as "a%20b%2Fc". This
     * path does not switch the spinner on but stops it when done.
     */
    private void searchAntrean(String key) {
        isLoading = true;
        String url = "https://api.ticketservice.example/search_antrean/" + userId + "/" + Uri.encode(key);
        StringRequestMethod srm = new StringRequestMethod(this, url, "GET");
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                searchTicketList.clear();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String data = jsonObject.getString("data");
                    JSONArray jsonArray = new JSONArray(data);
                    for(int i = 0; i < jsonArray.length(); i++) {
                        TicketObject ticketObject = new TicketObject();
                        // a malformed ticket is skipped, the rest are still listed
                        try {
                            JSONObject ticketJsonObject = jsonArray.getJSONObject(i);
                            // Same design choice as in showAllAntre: invoice_status 1 gives design
                            // 3, otherwise tampilan_ticket.
                            if(ticketJsonObject.has("invoice_status")) {
                                if(ticketJsonObject.getInt("invoice_status") == 1) {
                                    ticketObject.TICKET_TYPE_DESIGN = 3;
                                }else {
                                    ticketObject.TICKET_TYPE_DESIGN = ticketJsonObject.getInt("tampilan_ticket");
                                }
                            }else {
                                ticketObject.TICKET_TYPE_DESIGN = ticketJsonObject.getInt("tampilan_ticket");
                            }

                            ticketObject.setIdTicket(ticketJsonObject.getString("id"));
                            if(ticketObject.TICKET_TYPE_DESIGN == 3) {
                                TicketObject.InvoiceObject invoiceObject = new TicketObject.InvoiceObject();
                                invoiceObject.NAME_OFFICE = ticketJsonObject.getString("nama_office");
                                invoiceObject.PHONE_OFFICE = ticketJsonObject.getString("kontak_office");
                                invoiceObject.DATE = ticketJsonObject.getString("tgl_inv");
                                invoiceObject.DUE_DATE = ticketJsonObject.getString("tgl_due");
                                invoiceObject.ID = ticketJsonObject.getString("no_inv");
                                invoiceObject.NAME_TO = ticketJsonObject.getString("nama");
                                invoiceObject.PURPOSE = ticketJsonObject.getString("purpose");
                                invoiceObject.AMOUNT = ticketJsonObject.getString("amount");
                                invoiceObject.STATUS = ticketJsonObject.getString("status_bayar");
                                ticketObject.invoiceObject = invoiceObject;
                            }else {
                                ticketObject.ID_OFFICE = ticketJsonObject.getInt("site_id");
                                ticketObject.setIdSpot(ticketJsonObject.getInt("spotid"));
                                ticketObject.setNamaSpot(ticketJsonObject.getString("namaSpot"));
                                ticketObject.setNamaSite(ticketJsonObject.getString("namaSite"));
                                if(ticketJsonObject.has("img1_url")) {
                                    ticketObject.setImg1(ticketJsonObject.getString("img1_url"));
                                }else {
                                    ticketObject.setImg1(ticketJsonObject.getString("img1"));
                                }
                                ticketObject.setCode(ticketJsonObject.getString("code"));
                                ticketObject.setInitial(ticketJsonObject.getString("initial"));
                                ticketObject.setNoAntre(ticketJsonObject.getString("noAntre"));
                                ticketObject.setStatus(ticketJsonObject.getString("status"));
                                ticketObject.setEstimasi(ticketJsonObject.getString("waktu"));
                                ticketObject.setInitial(ticketJsonObject.getString("initial"));
                                ticketObject.setTanggal(ticketJsonObject.getString("tanggal"));
                                ticketObject.setKeterangan(ticketJsonObject.getString("ket"));
                                ticketObject.setQueue(ticketJsonObject.getString("left"));
                                ticketObject.setDelaySts(ticketJsonObject.getString("status_idle").equals("1"));
                                ticketObject.setDelayTime(ticketJsonObject.getInt("waktu_idle"));
                                ticketObject.setDelayInfo(ticketJsonObject.getString("keterangan_idle"));
                                ticketObject.setIsbuka(ticketJsonObject.getString("open").equals("1"));
                                if(ticketJsonObject.has("self_checkin")) {
                                    ticketObject.isSelfCheckIn = ticketJsonObject.getInt("self_checkin") == 1;
                                }

                                if(ticketJsonObject.has("reviewed")) {
                                    ticketObject.REVIEWED = ticketJsonObject.getInt("reviewed");
                                }

                                if(ticketJsonObject.has("status_bayar_ticket")) {
                                    ticketObject.PAID = ticketJsonObject.getInt("status_bayar_ticket");
                                    ticketObject.paymentObject = new TicketObject.PaymentObject();
                                    ticketObject.paymentObject.URL = ticketJsonObject.has("payment_url") ? ticketJsonObject.getString("payment_url") : "";
                                }
                            
                                // Here customer connect is shown whenever customer_connect_status
                                // is 1, with no check of PAID or REVIEWED.
                                if(ticketJsonObject.has("customer_connect_status")) {
                                    if(ticketJsonObject.getInt("customer_connect_status") == 1) {
                                        ticketObject.SHOW_CUSTOMER_CONNECT = true;
                                        ticketObject.CUSTOMER_CONNECT_SUM = ticketJsonObject.getInt("total_customer_connect");
                                    }
                                }
                                
                                ticketObject.setSpeedIDScan(ticketJsonObject.getInt("scan_method") == 0);
                                // "greating" is read without a has check, so a ticket lacking it
                                // throws and is skipped by the inner catch.
                                ticketObject.setGreetingSts(ticketJsonObject.getInt("greating"));
                                ticketObject.setWithCheckOut(ticketJsonObject.getInt("checkout") == 1);

                                // Only reads the stored loud-info status; new ids found by a
                                // search are not recorded in ticketManager.
                                ticketObject.setLoudInfo(ticketManager.getSts(ticketJsonObject.getString("id")));
                            }


                            searchTicketList.add(ticketObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Shows the search results; ticketList keeps the last full load untouched.
                adapterTicket = new TicketAdapter(searchTicketList, SpeedQTicketMain.this);
                rv.setAdapter(adapterTicket);
                swipeRefreshLayout.setRefreshing(false);
                isLoading = false;
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                isLoading = false;
                swipeRefreshLayout.setRefreshing(false);
                Toast.makeText(SpeedQTicketMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * Asks for confirmation first; on proceed it GETs the cancel endpoint for idBook with a
     * progress dialog. The list reloads only when "error" is false, and the server's message is
     * toasted in both cases.
     */
    public void cancelBook(String idBook) {
        new AlertDialog.Builder(this).setTitle(getString(R.string.Cancel_this_booking))
                .setMessage(getString(R.string.cancel_suspend))
                .setPositiveButton(getString(R.string.Proceed_Cancel_book), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        progressDialog.setMessage(getString(R.string.Canceling_Booking));
                        progressDialog.show();
                        String url = "https://api.ticketservice.example/cancel_book/" + idBook;
                        StringRequestMethod srm = new StringRequestMethod(SpeedQTicketMain.this, url, "GET");
                        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                            @Override
                            public void onResponseCall(String response) {
                                // Dismisses only while the dialog is showing, so a reply after it
                                // has gone does nothing here.
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    if (!jsonObject.getBoolean("error")) {
                                        getListTicket(KEYWORD);
                                    }
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onResponseErrorCall(VolleyError error) {
                                if (progressDialog != null && progressDialog.isShowing()) {
                                    progressDialog.dismiss();
                                }
                                Toast.makeText(getApplicationContext(), R.string.Process_fail, Toast.LENGTH_LONG).show();
                            }
                        });
                        srm.call();
                    }
                })
                .setNegativeButton(getString(R.string.Close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).setIcon(android.R.drawable.ic_dialog_alert).show();

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
    }

    /**
     * An empty review becomes "-" so the last URL path segment is never empty, and the review is
     * percent-encoded. The request goes through this activity's own Volley queue. A reply with
     * "error" false reloads the list, and the server message is toasted either way.
     */
    private void addRating(String ulasan, String rating, String antreId) {
        progressDialog.setMessage(getString(R.string.Adding));
        progressDialog.show();
        String bodyUlasan = ulasan.equals("") ? "-" : ulasan;
        String url = "https://api.ticketservice.example/add_rating/" + antreId + "/" + userId + "/" + rating + "/" + Uri.encode(bodyUlasan);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (!jsonObject.getBoolean("error")) {
                                getListTicket(KEYWORD);
                            }
                            Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                Toast.makeText(getApplicationContext(), R.string.Add_rating_is_fail, Toast.LENGTH_LONG).show();
            }
        });

        // DefaultRetryPolicy takes the timeout in milliseconds, the retry count and the backoff
        // multiplier, so each attempt waits up to 10000 ms.
        int socketTimeout = 10000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);// no retries, request only once
        stringRequest.setRetryPolicy(policy);
        requestQueue.add(stringRequest);

    }

    /**
     * Submitting needs both a change on the rating bar and a non-zero rating; a bar moved to 3
     * then back to 0 still blocks with a toast. The rating is sent as String.valueOf of the float,
     * so 4 stars become "4.0".
     */
    public void dialogRating(String antreId) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View view = factory.inflate(R.layout.dialog_rating, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);

        // A one-element array so the anonymous listeners can change the flag, since captured
        // locals must be effectively final.
        final boolean isRatingThis[] = {false};
        // This is the submit button. It gets a new background once a rating is chosen.
        Button btnRate = (Button) view.findViewById(R.id.btnRate);
        final RatingBar ratingDialog = (RatingBar) view.findViewById(R.id.ratingDialog);
        final ImageView ivEmo = view.findViewById(R.id.emo_rating);
        ratingDialog.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The face image follows each new rating value, and the submit button gets its
                // active background.
                EmoChanger.change(SpeedQTicketMain.this, ivEmo, v);
                isRatingThis[0] = true;
                btnRate.setBackground(getResources().getDrawable(R.drawable.background_halfradius2_teel));
            }
        });
        final EditText edtUlasan = (EditText) view.findViewById(R.id.edtUlasan);
        final AlertDialog alertDialog = builder.create();
        btnRate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isRatingThis[0] && ratingDialog.getRating() != 0) {
                    String ulasan = edtUlasan.getText().toString();
                    String rating = String.valueOf(ratingDialog.getRating());
                    alertDialog.dismiss();
                    addRating(ulasan, rating, antreId);
                } else {
                    Toast.makeText(SpeedQTicketMain.this, "Rate us, please!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setCancelable(true);
        alertDialog.show();
    }

    /**
     * The screenshot is taken only when ImageSaver14a reports the permission granted; errors are
     * only logged.
     */
    public void saveImage(Context context, View view) {
        imgSaver = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
            @Override
            public void onImagePicked(Uri uri) {

            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri uri) {

            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri uri) {

            }

            @Override
            public void onPermissionGranted() {
                ImageSaver14a.takeScreenshotAndSave(context, view, "Invoice");
            }

            @Override
            public void onError(Exception e) {
                Log.e("er", e.getMessage());
            }
        });
        imgSaver.requestPermissions();
    }

    /**
     * Waits for the next layout pass so the view has its measured size before it is drawn into a
     * bitmap. The bitmap is captured before permission is asked, then on grant written as a JPEG
     * at quality 100 into a temp file in the app's pictures folder and shared with the text.
     */
    public void sharedInvoice(Context context, View view, String txtShare) {
        ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
        viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the capture runs once and not on every later layout of the
                // view.
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                // Bitmap.createBitmap throws IllegalArgumentException if width or height is 0. At
                // ARGB_8888 (4 bytes per pixel), a 1080×1920 view needs about 8.3 MB.
                int height = view.getHeight();
                final Bitmap screenshot = Bitmap.createBitmap(view.getWidth(), height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(screenshot);
                view.draw(canvas);

                imgSaver = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onImagePicked(Uri uri) {

                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri uri) {

                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri uri) {

                    }

                    @Override
                    public void onPermissionGranted() {
                        File path = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                        File file;
                        try {
                            // createTempFile adds a generated part to the name, so each share
                            // writes a new file instead of overwriting the last one.
                            file = File.createTempFile("speedid_invoice", ".jpg", path);
                            String fileName = file.getPath();
                            FileOutputStream fOut = new FileOutputStream(fileName);

                            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                            fOut.flush();
                            fOut.close();

                            Intent sharingIntent = new Intent();
                            // Lets the app chosen in the chooser read the content URI that
                            // FileProvider returns for the file.
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            sharingIntent.setAction(Intent.ACTION_SEND);

                            sharingIntent.putExtra(Intent.EXTRA_TEXT, txtShare);

                            // The authority must match the package name plus ".fileprovider", as
                            // declared for this app's provider.
                            Uri shareUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                            sharingIntent.putExtra(Intent.EXTRA_STREAM, shareUri);

                            sharingIntent.setType("image/*");
                            context.startActivity(Intent.createChooser(sharingIntent, "Bagikan via"));
                        } catch (IOException e) {
                            Log.e("err", e.getMessage());
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
                imgSaver.requestPermissions();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is first passed to imgSaver when one exists, before the request codes below
        // are checked.
        if(imgSaver != null) {
            imgSaver.onActivityResult(requestCode, resultCode, data);
        }
        if(requestCode == RESULT_CODE_SCAN_CHECKIN && resultCode == RESULT_OK){
            String strData = data.getStringExtra("data");
            doCheckInOutOffice(strData);
        }else if(requestCode == RESULT_CODE_SCAN_CHECKIN && resultCode == RESULT_CANCELED){
            getListTicket(KEYWORD);
        }

        // Any result from the payment screen, success or cancel, reloads the list.
        if(requestCode == 1) {
            getListTicket(KEYWORD);
        }

        if(requestCode == 2)  {
            // A RESULT_OK with no data does nothing here, not even a reload.
            if(resultCode == RESULT_OK) {
                if(data != null) {
                    String strData = data.getStringExtra("data");
                    doCheckInOutOffice(strData);
                }
            }else if(resultCode == RESULT_CANCELED) {
                getListTicket(KEYWORD);
            }
        }
    }

    /**
     * Stores the new loud-info status for the ticket and saves it at once, so later loads read it
     * through getSts.
     */
    public void setTicketLoudSound(String idTicket, String sts) {
        ticketManager.setStatus(idTicket, sts);
        ticketManager.saveList();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if(imgSaver != null) {
            // Forwarded so imgSaver can act on the permission it asked for in saveImage or
            // sharedInvoice.
            imgSaver.onRequestPermissionsResult(requestCode, permissions,  grantResults);
        }
    }


    /**
     * Posts the ticket's code, status, site id and ticket id as a JSON string and passes the raw
     * response to onData unparsed; on network failure a toast is shown and onError is called. The
     * loader is dismissed first in both callbacks.
     */
    public static void doSelfCheckIn(Context context, TicketObject ticketObject, SpeedQTicketMain.OnData listener) {
        LoaderView lv = new LoaderView(context);
        String sendData = "{\"code\":\"" + ticketObject.getCode() + "\", \"status\":\"" + ticketObject.getStatus() + "\", \"siteId\":\"" + ticketObject.ID_OFFICE + "\", \"ticketId\":\"" + ticketObject.getIdTicket() + "\"}";
        StringRequestMethod srm = new StringRequestMethod(context, "https://api.ticketservice.example/select_ticket", "POST", sendData);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                if(listener != null) {
                    listener.onData(response);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(context, context.getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                listener.onError();
            }
        });
        srm.call();
    }
}
