/*
 * Shows the city reports for the user's stored province and district, page by page. getReports
 * loads a page with the id of the last report as the cursor, and parseReport turns each row into a
 * ReportModel for ReportAdapter, which calls back into like and openDetail. like posts the toggle
 * the adapter already made, and undoLike reverses it on any failure. openDetail shows the report
 * at once, then asks the backend for the read count and the city's response; rate posts the
 * reporter's stars. A report added through AddReport1 reloads the list when that screen returns
 * the refresh flag.
 */
package com.weldevik.speedid.speedReport.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedReport.adapter.ReportAdapter;
import com.weldevik.speedid.speedReport.model.ReportModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * City reports of the user's region, newest first, paged by 10 (ReportAdapter rows). A row opens
 * the report in a dialog (read count, the city's response and, on one's own report, a rating);
 * the like toggle is sent at once. The FAB opens AddReport1.
 */
public class MainReport extends AppCompatActivity {
    /**
     * Page size the backend returns; a shorter page ends paging.
     */
    private static final int PAGE_SIZE = 10;
    /**
     * Request code that ties onActivityResult to AddReport1.
     */
    private static final int REQ_ADD_REPORT = 1;

    /**
     * Shared with ReportAdapter; it is cleared and refilled in place, so the adapter's reference
     * to it stays valid.
     */
    private final List<ReportModel> reportList = new ArrayList<>();
    private ReportAdapter adapter;
    private RecyclerView rvReport;
    private LinearLayoutManager llManager;
    private TextView tvEmpty;
    private ProgressBar pb;
    /**
     * Read once in onCreate and sent with every request.
     */
    private String idUser;
    private int idProv, idDis;
    /**
     * Paging cursor: "0" asks for the newest reports, later the id of the last one received.
     */
    private String lastId = "0";
    /**
     * True while a page request is out.
     */
    private boolean isLoading = false;
    private boolean addMore = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sreport_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        SharedPref pref = new SharedPref(this);
        idUser = pref.getString(SharedPref.TAG_USERID);
        idProv = pref.getInt(SharedPref.LIVING_PROV_ID);
        idDis = pref.getInt(SharedPref.LIVING_KAB_ID);

        tvEmpty = findViewById(R.id.tv_empty);
        pb = findViewById(R.id.pb);
        rvReport = findViewById(R.id.rv_report);
        llManager = new LinearLayoutManager(this);
        rvReport.setLayoutManager(llManager);
        rvReport.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Fires only on downward scrolls, with no load in flight and more pages expected,
                // once the last row is visible.
                if (dy > 0 && !isLoading && addMore
                        && llManager.findLastVisibleItemPosition() >= llManager.getItemCount() - 1) {
                    getReports(false);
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
                getReports(true);
            }
        });

        FloatingActionButton fab = findViewById(R.id.fab_add_report);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MainReport.this, AddReport1.class), REQ_ADD_REPORT);
            }
        });

        getReports(true);
    }

    /**
     * A new load starts a fresh adapter, because ReportAdapter cannot turn its loading row back on.
     */
    private void getReports(final boolean isNewLoad) {
        // The guard covers new loads too: a refresh, or a return from AddReport1, while a page is
        // still out does not start a load.
        if (isLoading) return;
        isLoading = true;
        if (isNewLoad) {
            // "0" restarts the list from the newest report.
            lastId = "0";
            addMore = true;
            reportList.clear();
            // A fresh adapter brings its loading row back for the new list.
            adapter = new ReportAdapter(reportList, this);
            rvReport.setAdapter(adapter);
            tvEmpty.setVisibility(View.GONE);
            pb.setVisibility(View.VISIBLE);
        }

        JSONObject body = new JSONObject();
        try {
            body.put("id_user", idUser);
            // A negative stored id is sent as "0"; example: -1 becomes "0", while 35 stays "35".
            body.put("id_prov", String.valueOf(Math.max(idProv, 0)));
            body.put("id_kab", String.valueOf(Math.max(idDis, 0)));
            body.put("id_akhir", lastId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_LIST_GET_REPORT, "POST", body.toString());
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                isLoading = false;
                pb.setVisibility(View.GONE);
                int count = 0;
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("error")) {
                        JSONArray data = new JSONArray(json.getString("data"));
                        count = data.length();
                        for (int i = 0; i < data.length(); i++) {
                            // parseReport throws on a row without id_report, which ends this page
                            // with the parse-error toast.
                            reportList.add(parseReport(data.getJSONObject(i)));
                        }
                        if (count > 0) {
                            // The next page starts after this id.
                            lastId = reportList.get(reportList.size() - 1).id;
                        }
                    } else {
                        Toast.makeText(MainReport.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(MainReport.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
                // Example: 10 reports keep paging on; 4, or 0 after a refusal, end it and turn the
                // loading row off.
                addMore = count >= PAGE_SIZE;
                if (!addMore) {
                    adapter.setAllowLoading(false);
                } else {
                    adapter.notifyDataSetChanged();
                }
                tvEmpty.setVisibility(reportList.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                isLoading = false;
                pb.setVisibility(View.GONE);
                // A network error stops paging until a refresh resets addMore.
                addMore = false;
                adapter.setAllowLoading(false);
                Toast.makeText(MainReport.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    private ReportModel parseReport(JSONObject js) throws JSONException {
        ReportModel m = new ReportModel();
        m.id = js.getString("id_report");
        m.title = js.optString("judul");
        m.des = js.optString("isi");
        m.date = js.optString("tgl");
        m.statusCode = js.optString("status");
        m.statusName = js.optString("status_text");
        m.rating = js.optString("rating", "0");
        m.adrress = js.optString("alamat");
        m.lat = js.optString("lat");
        m.lang = js.optString("long");
        m.img1 = js.optString("img1");
        m.img2 = js.optString("img2");
        m.img3 = js.optString("img3");
        m.img4 = js.optString("img4");
        m.img5 = js.optString("img5");
        m.idUser = js.optString("id_user");
        m.fromName = js.optString("nama");
        m.fromImg = js.optString("foto");
        // like and read pass through optInt into digit strings (a missing key gives "0"), which
        // undoLike and openDetail later parse as integers.
        m.like = String.valueOf(js.optInt("suka", 0));
        // "1" marks a report this user has liked.
        m.isLike = js.optString("sudah_like", "0");
        m.read = String.valueOf(js.optInt("baca", 0));
        return m;
    }

    /**
     * Called by ReportAdapter after it has toggled the row; a failed call puts the row back.
     */
    public void like(final ReportModel report) {
        // JSONObject.quote escapes each value and wraps it in double quotes, so the hand-built
        // body stays valid JSON for any id.
        String body = "{\"id_user\":" + JSONObject.quote(idUser) + ", \"id_report\":" + JSONObject.quote(report.id) + "}";
        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_LIKE_REPORT, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // A refusal is handled like a network error; on success nothing changes,
                    // because the row already shows the new state.
                    if (json.getBoolean("error")) {
                        undoLike(report);
                        Toast.makeText(MainReport.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // An unreadable reply also reverses the row, without a toast.
                    undoLike(report);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                undoLike(report);
                Toast.makeText(MainReport.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * Flips isLike back and moves like one step the other way, never below 0. Example: a row
     * toggled to liked with like "5" becomes not liked with "4"; a row toggled to not liked with
     * "0" becomes liked with "1".
     */
    private void undoLike(ReportModel report) {
        boolean liked = report.isLike.equals("1");
        report.isLike = liked ? "0" : "1";
        report.like = String.valueOf(Math.max(Integer.parseInt(report.like) + (liked ? -1 : 1), 0));
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the report; data_report counts the read and gives the city's response.
     */
    public void openDetail(final ReportModel report, int position) {
        final View view = LayoutInflater.from(this).inflate(R.layout.sreport_detail_dialog, null);
        ((TextView) view.findViewById(R.id.tv_title)).setText(report.title);
        ((TextView) view.findViewById(R.id.tv_date)).setText(report.date);
        ((TextView) view.findViewById(R.id.tv_status)).setText(report.statusName);
        ((TextView) view.findViewById(R.id.tv_loc)).setText(report.adrress);
        TextView tvDes = view.findViewById(R.id.tv_des);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // des arrives percent-encoded and Uri.decode runs before the HTML parse, e.g. "a%20b"
            // shows as "a b".
            tvDes.setText(Html.fromHtml(Uri.decode(report.des), Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvDes.setText(Html.fromHtml(Uri.decode(report.des)));
        }

        LinearLayout llImages = view.findViewById(R.id.ll_images);
        // 160 dp in pixels; example: density 2.0 gives 320 px squares with a 16 px right margin.
        int size = (int) (160 * getResources().getDisplayMetrics().density);
        for (String img : new String[]{report.img1, report.img2, report.img3, report.img4, report.img5}) {
            // Empty names and the text "null" are skipped, so only real images get a view.
            if (img == null || img.equals("") || img.equals("null")) continue;
            ImageView iv = new ImageView(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            lp.rightMargin = size / 20;
            iv.setLayoutParams(lp);
            llImages.addView(iv);
            Glide.with(this).load(img).error(R.drawable.image_error).centerCrop().into(iv);
        }

        final TextView tvResponse = view.findViewById(R.id.tv_response);
        final RatingBar ratingBar = view.findViewById(R.id.rating_bar);
        final TextView btnRate = view.findViewById(R.id.btn_rate);
        // Only the reporter rates how the report was handled.
        if (report.idUser != null && report.idUser.equals(idUser)) {
            try {
                // A rating that is not a number starts the bar at 0.
                ratingBar.setRating(Float.parseFloat(report.rating));
            } catch (NumberFormatException e) {
                ratingBar.setRating(0);
            }
            btnRate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rate(report, ratingBar.getRating());
                }
            });
        } else {
            ratingBar.setVisibility(View.GONE);
            btnRate.setVisibility(View.GONE);
        }

        final AlertDialog dialog = new AlertDialog.Builder(this).setView(view).create();
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog opens before the request, so the read count and the response fill in later,
        // and only if the reply succeeds.
        dialog.show();

        String body = "{\"id_user\":" + JSONObject.quote(idUser) + ", \"id_report\":" + JSONObject.quote(report.id) + "}";
        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_GET_DETAIL_REPORT, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (!json.getBoolean("error")) {
                        JSONObject data = json.getJSONObject("data");
                        // The server's read count replaces the local one; when "baca" is absent
                        // the current count is kept.
                        report.read = String.valueOf(data.optInt("baca", Integer.parseInt(report.read)));
                        String answer = data.optString("tanggapan");
                        // The response line stays hidden when tanggapan is empty.
                        if (!answer.equals("")) {
                            tvResponse.setVisibility(View.VISIBLE);
                            tvResponse.setText(answer);
                        }
                        // Refreshes the list so the row shows the new read count.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(MainReport.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    private void rate(final ReportModel report, float rating) {
        // An untouched bar reads 0, which is rejected with a prompt.
        if (rating <= 0) {
            Toast.makeText(this, getString(R.string.please_choose), Toast.LENGTH_SHORT).show();
            return;
        }
        // The rating goes out as float text, e.g. 4 stars as "4.0".
        String body = "{\"id_user\":" + JSONObject.quote(idUser) + ", \"id_report\":" + JSONObject.quote(report.id)
                + ", \"rating\":\"" + rating + "\"}";
        StringRequestMethod srm = new StringRequestMethod(this, Server.URL_ADD_RATE_REPORT, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    // The server's message shows on both success and refusal.
                    Toast.makeText(MainReport.this, json.optString("message"), Toast.LENGTH_SHORT).show();
                    if (!json.getBoolean("error")) {
                        // The stored rating takes the server's value when one is given, else keeps
                        // the old one.
                        report.rating = json.optString("rating", report.rating);
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    Toast.makeText(MainReport.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(MainReport.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when AddReport1 finished with RESULT_OK and extra "refresh" true; leaving
        // it with Back gives no RESULT_OK, so nothing reloads.
        if (requestCode == REQ_ADD_REPORT && resultCode == RESULT_OK && data != null && data.getBooleanExtra("refresh", false)) {
            getReports(true);
        }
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
