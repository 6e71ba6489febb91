/*
 * Shows a user's ticket and invoice history in a paged RecyclerView, loaded from a remote POST
 * endpoint. showHistoryList is the one loading path: pull-to-refresh, search submit, debounced
 * typing, closing the search, the retry snackbar and scrolling to the end all call it. The shared
 * isLoading flag lets only one request run at a time. A fresh load clears ticketList and lastId; a
 * follow-up load sends the id of the last received item as "last" and appends the new items to the
 * same list. saveImage and sharedInvoice capture a view as an image once ImageSaver14a reports
 * permission, and the activity forwards result callbacks to the most recent imgSaver.
 */
package com.weldevik.speedid.speedQ;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.TicketHistoryAdapter;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.google.android.material.snackbar.Snackbar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedQHistoryMain extends AppCompatActivity {
    SwipeRefreshLayout swipeRefreshLayout;
    SearchView searchView;
    RecyclerView rv;
    Snackbar snackbar, snackbar2;
    Toolbar toolbar;
    SharedPref sharedPref;
    /**
     * Handed to the adapter at creation and afterwards only cleared and filled in place, never
     * reassigned.
     */
    List<TicketObject> ticketList = new ArrayList<>();
    TicketHistoryAdapter adapter;
    private LinearLayoutManager llManager;
    /**
     * Set on entry to showHistoryList and cleared only in its two response callbacks; while true,
     * every other load request is ignored.
     */
    private boolean isLoading = false;
    /**
     * Written on each downward scroll and used only for the end-of-list check.
     */
    private int visibleItemCount, totalItemCount, pastVisiblesItems;
    String userId;
    /**
     * True while a debounced search call is pending, so a burst of keystrokes schedules only one
     * delayed load.
     */
    boolean isSearch = false;
    /**
     * keyword holds the latest search text; lastId is the paging cursor, and "" means start from
     * the first page.
     */
    private String keyword = "", lastId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPref = new SharedPref(this);
        setContentView(R.layout.speedq_history_main);
        initLayout();
        setupSnack();
        // Must run after initLayout and setupSnack, because showHistoryList dismisses both
        // snackbars and uses rv and userId.
        showHistoryList("", true);
    }

    /**
     * Builds two indefinite snackbars: one for an empty result and one for a failed request, whose
     * retry button starts a fresh load.
     */
    private void setupSnack(){
        snackbar = Snackbar.make(findViewById(R.id.main),
                getString(R.string.Empty_queue_history), Snackbar.LENGTH_INDEFINITE);
        View parentLayout = snackbar.getView();
        parentLayout.setBackgroundColor(getResources().getColor(R.color.orangePrimaryLight));
        TextView tv = parentLayout.findViewById(R.id.snackbar_text);
        // setTextAlignment is only available from API 23, so older versions center the text with
        // gravity instead.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            tv.setGravity(Gravity.CENTER_HORIZONTAL);
        }


        snackbar2 = Snackbar.make(findViewById(R.id.main),
                getString(R.string.Something_went_wrong), Snackbar.LENGTH_INDEFINITE)
                .setAction(getString(R.string.Try_Again), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the keyword field, so a retry repeats the latest search from the
                        // first page.
                        showHistoryList(keyword, true);
                    }
                });
        View parentLayout2 = snackbar2.getView();
        parentLayout2.setBackgroundColor(getResources().getColor(R.color.orangePrimaryLight));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initLayout(){
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow goes through onBackPressed, which only defers to the default back
        // handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        llManager = new LinearLayoutManager(this);
        rv = findViewById(R.id.rv_history);
        rv.setLayoutManager(llManager);
        // Read once here and sent with every history request.
        userId = sharedPref.getString("_userID");

        swipeRefreshLayout = findViewById(R.id.srl_sq_history);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is stopped at once; loading progress is left to
                // adapter.setLoading.
                swipeRefreshLayout.setRefreshing(false);
                // A pull made while a request is running is dropped, not queued.
                if (!isLoading) {
                    showHistoryList(keyword, true);
                }
            }
        });

        searchView = findViewById(R.id.search_hist);
        searchView.setIconifiedByDefault(false);
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                // Submitting loads immediately with the submitted text; returning false keeps
                // SearchView's default handling.
                showHistoryList(s, true);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Each keystroke updates keyword, but only the first change schedules a delayed
                // call through DelayHandler. That call reads keyword when it fires, so typing "a",
                // "ab", "abc" quickly causes one load for "abc".
                keyword = s;
                if (!isSearch) {
                    isSearch = true;
                    new DelayHandler(1500, new DelayHandler.OnDelayHandler() {
                        @Override
                        public void nextEvent() {
                            //call api
                            showHistoryList(keyword, true);
                            // Reset after the call so the next text change schedules a new delayed
                            // load.
                            isSearch = false;
                        }
                    });
                }
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search drops the filter and reloads the full history from the start.
                keyword = "";
                showHistoryList(keyword, true);
                return false;
            }
        });

        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls (dy > 0) can request another page.
                if (dy > 0) {
                    visibleItemCount = llManager.getChildCount();
                    totalItemCount = llManager.getItemCount();
                    pastVisiblesItems = llManager.findFirstVisibleItemPosition();

                    // Example: 5 visible rows starting at position 15 of 20 items gives 5 + 15 >=
                    // 20, so the next page is requested with isNew false; the current items stay
                    // and lastId is sent.
                    if (visibleItemCount + pastVisiblesItems >= totalItemCount) {
                        if (!isLoading) {
                            showHistoryList(keyword, false);
                        }
                    }
                }
            }
        });
    }

    /**
     * Clears or keeps the list depending on isNew, posts search text, user id and cursor, and
     * appends the parsed tickets. It returns at once if a request is already running.
     */
    private void showHistoryList(String keyword, boolean isNew){
        if (isLoading) {
            return;
        }
        isLoading = true;
        snackbar.dismiss();
        snackbar2.dismiss();
        // A fresh load empties the list and resets the cursor so the request sends "last" as "".
        if (isNew) {
            ticketList.clear();
            lastId = "";
        }

        // Created lazily; after an empty result sets adapter to null, the next load builds and
        // attaches a new one.
        if (adapter == null) {
            adapter = new TicketHistoryAdapter(ticketList, this);
            rv.setAdapter(adapter);
        }
        adapter.setLoading(true);

        // Built by hand; JSONObject.quote wraps and escapes each value, so a keyword like a"b is
        // sent as "a\"b". String.valueOf turns a null userId into "null".
        String params = "{\"search\":" + JSONObject.quote(keyword) + ", \"userID\":"
                + JSONObject.quote(String.valueOf(userId)) + ", \"last\":" + JSONObject.quote(lastId) + "}";

        // The listener must be set before call(), because both result callbacks arrive through it.
        StringRequestMethod ss = new StringRequestMethod(this, "https://history.example/history_antrean_post_2/",
                "POST", params);
        ss.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                isLoading = false;
                if (adapter != null) {
                    adapter.setLoading(true);
                }

                try {
                    JSONObject obj = new JSONObject(response);
                    // Any missing or badly typed required field throws here or in the loop and
                    // jumps to the toast. Items already appended in this response stay in the
                    // list.
                    JSONArray arrayData = new JSONArray(obj.getString("data"));

                    if (arrayData.length() > 0) {
                        for (int i = 0; i < arrayData.length(); i++) {
                            TicketObject ticketObject = new TicketObject();
                            JSONObject each = arrayData.getJSONObject(i);

                            // design 3 is the invoice layout
                            if (each.has("invoice_status") && each.getInt("invoice_status") == 1){
                                ticketObject.TICKET_TYPE_DESIGN = 3;
                            } else {
                                // Any other value comes from "tampilan_ticket"; a value of 3 there
                                // also takes the invoice branch below, since that branch tests the
                                // design value, not the flag.
                                ticketObject.TICKET_TYPE_DESIGN = each.getInt("tampilan_ticket");
                            }

                            if (ticketObject.TICKET_TYPE_DESIGN == 3){
                                TicketObject.InvoiceObject inv = new TicketObject.InvoiceObject();
                                inv.NAME_OFFICE = each.getString("nama_office");
                                inv.PHONE_OFFICE = each.getString("kontak_office");
                                inv.DATE = each.getString("tgl_inv");
                                inv.DUE_DATE = each.getString("tgl_due");
                                inv.ID = each.getString("no_inv");
                                inv.NAME_TO = each.getString("nama");
                                inv.PURPOSE = each.getString("purpose");
                                inv.AMOUNT = each.getString("amount");
                                inv.STATUS = each.getString("status_bayar");
                                // payment_url is optional and becomes ""; every other invoice key
                                // is required.
                                inv.URL_PAYMENT = each.has("payment_url") ? each.getString("payment_url") : "";
                                ticketObject.invoiceObject = inv;
                            } else {
                                ticketObject.setNamaSpot(each.getString("namaSpot"));
                                ticketObject.setNamaSite(each.getString("namaSite"));
                                ticketObject.setCode(each.getString("code"));
                                // img1_url is preferred, with img1 as the fallback when it is
                                // absent.
                                String img1 = each.has("img1_url") ?
                                        each.getString("img1_url") : each.getString("img1");
                                ticketObject.setImg1(img1);
                                ticketObject.setNoAntre(each.getString("noAntre"));
                                ticketObject.setEstimasi(each.getString("waktu"));
                                ticketObject.setTanggal(each.getString("tanggal"));
                                ticketObject.setKeterangan(each.getString("ket"));
                                ticketObject.setInitial(each.getString("initial"));
                                ticketObject.setJenisSite(each.getInt("jenis_site"));
                                ticketObject.setIdSpot(each.getInt("id_spot"));
                                ticketObject.setStatus(each.getString("status"));
                                ticketObject.setViewHistoryLevel(each.getInt("view_history"));
                                // reviewed and paid are optional; when absent, TicketObject's
                                // defaults stay.
                                if(each.has("reviewed")) ticketObject.REVIEWED = each.getInt("reviewed");
                                if(each.has("paid")) ticketObject.PAID = each.getInt("paid");
                                // Customer connect is shown only when its status is 1 and both
                                // PAID and REVIEWED are non-zero. Only then is
                                // total_customer_connect required.
                                if (each.has("customer_connect_status")
                                        && each.getInt("customer_connect_status") == 1
                                        && ticketObject.PAID != 0
                                        && ticketObject.REVIEWED != 0){
                                    ticketObject.SHOW_CUSTOMER_CONNECT = true;
                                    ticketObject.CUSTOMER_CONNECT_SUM = each.getInt("total_customer_connect");
                                }

                                if (each.has("noAntre"))
                                    ticketObject.setNoAntre(each.getString("noAntre"));
                                // buka_tutup is optional and is left unset when absent.
                                if (each.has("buka_tutup"))
                                    ticketObject.JAM_BUKA_TUTUP = each.getString("buka_tutup");
                            }
                            // Every item, invoice or ticket, must carry an id.
                            ticketObject.setIdTicket(each.getString("id"));
                            ticketList.add(ticketObject);

                            // The last item's id becomes the cursor for the next page request.
                            if (i == arrayData.length() - 1) {
                                lastId = ticketObject.getIdTicket();
                            }
                        }
                    }
                    if (adapter != null) {
                        adapter.setLoading(false);
                    }
                    // The list is only empty here when a fresh load returned no items. The empty
                    // notice is shown and the adapter is detached and dropped.
                    if (ticketList.size()<=0) {
                        snackbar.setText(getString(R.string.Empty_queue_history));
                        snackbar.show();
                        adapter = null;
                        rv.setAdapter(null);
                    }
                } catch (JSONException e) {
                    // Parse failures only show a toast; the error snackbar is used just for
                    // request errors.
                    Toast.makeText(SpeedQHistoryMain.this, getString(R.string.error_parsing_data),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Clears the flag so later loads can start, and shows the retry snackbar.
                isLoading = false;
                if (adapter != null) {
                    adapter.setLoading(false);
                }
                snackbar2.show();
            }
        });
        ss.call();
    }

    ImageSaver14a imgSaver;
    /**
     * Asks ImageSaver14a for permission and, once it is granted, saves a screenshot of v under the
     * name "Invoice". Only the permission and error callbacks do anything.
     */
    public void saveImage(Context context, View v){
        // Kept in a field so onActivityResult and onRequestPermissionsResult can reach the current
        // saver.
        imgSaver = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
            @Override
            public void onImagePicked(Uri imageUri) {

            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri imageUri) {

            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri imageUri) {

            }

            @Override
            public void onPermissionGranted() {
                ImageSaver14a.takeScreenshotAndSave(context, v, "Invoice");
            }

            @Override
            public void onError(Exception e) {
                Log.e("er", e.getMessage());
            }
        });
        imgSaver.requestPermissions();
    }

    /**
     * Renders layoutShare to a bitmap after its next layout pass, then shares it as a JPEG with
     * caption as text once permission is granted.
     */
    public void sharedInvoice(Context context, LinearLayout layoutShare, String caption) {
        layoutShare.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first so the capture runs only once per call, not on every later layout
                // change.
                layoutShare.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int height = layoutShare.getHeight();
                // Drawn after layout so the size is set; a width or height of 0 makes createBitmap
                // throw IllegalArgumentException.
                final Bitmap screenshot = Bitmap.createBitmap(layoutShare.getWidth(), height, Bitmap.Config.ARGB_8888);
                Canvas c = new Canvas(screenshot);
                layoutShare.draw(c);

                imgSaver = new ImageSaver14a(context, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onImagePicked(Uri imageUri) {

                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri imageUri) {

                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri imageUri) {

                    }

                    @Override
                    public void onPermissionGranted() {
                        File imagePath = context.getExternalFilesDir(
                                Environment.DIRECTORY_PICTURES);
                        try {
                            // createTempFile adds a unique part to the name, so repeated shares
                            // don't overwrite each other, in the app's own pictures folder.
                            File newFile = File.createTempFile("speedid_invoice", ".jpg", imagePath);
                            String fileName = newFile.getPath();
                            FileOutputStream outputStream = new FileOutputStream(fileName);
                            // Written at JPEG quality 100 before the share intent is built, so the
                            // file exists when the URI is handed out.
                            screenshot.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                            Intent shareIntent = new Intent();
                            shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            shareIntent.setAction(Intent.ACTION_SEND);
                            shareIntent.putExtra(Intent.EXTRA_TEXT, caption);
                            // The authority package name + ".fileprovider" must match a
                            // FileProvider declared for the app, or getUriForFile throws
                            // IllegalArgumentException.
                            Uri imageUri = FileProvider.getUriForFile(context,
                                    context.getPackageName() + ".fileprovider", newFile);
                            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                            shareIntent.setType("image/*");
                            // Opens a chooser so the user picks the app that receives the image
                            // and caption.
                            context.startActivity(Intent.createChooser(shareIntent, "Bagikan via"));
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
        // Forwarded only when a saver exists; only the most recently created one gets the result.
        if (imgSaver != null)
            imgSaver.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result likewise goes to the last saver, which then calls its
        // onPermissionGranted or onError.
        if (imgSaver != null)
            imgSaver.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
