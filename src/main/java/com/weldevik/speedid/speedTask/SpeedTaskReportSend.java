/*
 * Shows the current user's sent task reports, loaded page by page from a remote endpoint and
 * filtered by a date range, a keyword and a name. onCreate reads the user ID, sets both dates to
 * today, builds the views and asks for the first page. loadData builds the request path from the
 * filter fields and the paging cursor idLast, then appends parsed rows to reportData, the same
 * list object the adapter displays. loadSeq lets only the newest request's callbacks change state.
 * Scrolling to the end fetches the next page. Swipe refresh, the filter dialog's OK and clearing
 * the filter reload from the first page.
 */
package com.weldevik.speedid.speedTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.archit.calendardaterangepicker.customviews.CalendarListener;
import com.archit.calendardaterangepicker.customviews.DateRangeCalendarView;
import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.time.StaticTime;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedTaskReportSend extends AppCompatActivity {


    /**
     * Built in initLayout with reportData itself, so rows appended to reportData appear once
     * setLoadStatus calls notifyDataSetChanged.
     */
    ReportAdapter reportAdapter;
    ArrayList<ReportObject> reportData = new ArrayList<>();
    ImageView ivFilter;
    TextView tvCount;
    /**
     * Paging cursor: the id_report of the last row received, sent in the request path. "0" asks
     * for the first page.
     */
    String idLast = "0";
    /**
     * True from the moment a request is sent until its response or error is handled. The scroll
     * and refresh listeners check it before loading.
     */
    boolean isLoadingData = false;
    /**
     * Incremented for every request. Each request keeps its own number, and its callbacks return
     * early when a newer request has started.
     */
    int loadSeq = 0;
    String keyword = "";
    /**
     * Both dates use the DEFAULT_DATE_FORMAT0 pattern and default to today. They are written
     * straight into the request path.
     */
    String dateStart = "";
    String dateEnd = "";

    String userID = "";
    String namaSearch = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtask_report_send);
        SharedPref sharedPref = new SharedPref(this);
        userID = sharedPref.getString(SharedPref.TAG_USERID);
        // setFilterButton rebuilds this same expression to decide whether the dates are still at
        // their default, so both places must stay in step.
        dateStart = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT,StaticTime.DEFAULT_DATE_FORMAT0, StaticTime.getCurrentDateTime());
        dateEnd = dateStart;
        // Must run before loadData, because loadData calls reportAdapter.setLoadStatus and the
        // adapter is created in initLayout.
        initLayout();
        loadData(true);
    }

    /**
     * With isFirst, paging resets and the list is cleared before the request; otherwise the next
     * page after idLast is appended. A next page is not sent while a request is already running;
     * a first-page request replaces the running one, whose response is then ignored.
     */
    private void loadData(boolean isFirst){
        if (isLoadingData && !isFirst) return;
        if (isFirst) {
            idLast = "0";
            // Clearing here, before the response arrives, empties the screen at once:
            // setLoadStatus below refreshes the adapter, which then shows only the loading row.
            reportData.clear();
        }
        isLoadingData = true;
        final int seq = ++loadSeq;
        // Adds a trailing loading row (getItemCount returns size + 1) and refreshes the whole
        // list.
        reportAdapter.setLoadStatus(true);
        // path: userId/page/lastId/start/end/keyword/name, "-" for an empty search field
        String keywordSearch = keyword.isEmpty() ? "-" : keyword;
        String namaSearch_ = namaSearch.isEmpty() ? "-" : namaSearch;
        // An empty end date falls back to the start date, so the query covers that single day.
        String dj = dateEnd.isEmpty() ? dateStart : dateEnd;

        String url = null;
        try {
            // The page segment is always "1"; paging moves only through idLast. Only the keyword
            // and name are URL-encoded. The user ID and dates go in as they are.
            url = "https://api.tasks.example/Get_Report_Task/" + userID + "/1/"+idLast+"/" + dateStart +"/" + dj +"/"+ URLEncoder.encode(keywordSearch, "UTF-8")+"/"+ URLEncoder.encode(namaSearch_, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        Log.e("URL LOAD",url);
        StringRequestMethod stringRequestMethod = new StringRequestMethod(this, url, "GET");
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String data) {
                // The response of a superseded request is dropped without touching the list or the
                // loading flags.
                if (seq != loadSeq) return;

                try {
                    JSONObject object = new JSONObject(data);
                    // When success is false, no rows are added and the count label is left alone,
                    // but the loading state is still cleared below.
                    if (object.getBoolean("success")) {
                        JSONArray array = object.getJSONArray("data");
                        for (int a = 0; a < array.length(); a++) {
                            JSONObject o = array.getJSONObject(a);
                            ReportObject reportObject = new ReportObject();
                            reportObject.NAME = o.getString("nama_penerima");
                            reportObject.ALARM = o.getString("jam_alarm");
                            // url_foto and note are optional and default to "". A missing required
                            // key throws JSONException, which stops the loop; rows already added
                            // in this page stay in the list.
                            reportObject.IMG = o.has("url_foto") ? o.getString("url_foto") : "";
                            reportObject.TITLE = o.getString("tugas");
                            reportObject.DESC = o.has("note") ? o.getString("note") : "";
                            reportObject.REPORT_DATE = o.getString("tgl_report") + " (" + o.getString("jam_report") + ")";
                            reportObject.STATUS = o.getString("status_warna");
                            // A missing or non-numeric rating becomes 0, and the adapter hides the
                            // rating bar for 0.
                            reportObject.RATING = (float) o.optDouble("rating", 0);
                            // A value that reads as the text "null" counts as no testimony, so the
                            // adapter hides that view.
                            reportObject.TESTIMONI = o.has("ulasan") && !o.getString("ulasan").equals("null") ? o.optString("ulasan","") : "";
                            reportData.add(reportObject);
                            // Overwritten on each row, so after the loop it holds the last row's
                            // id. An empty page leaves it unchanged, and later scrolls then
                            // request the same cursor again.
                            idLast = o.getString("id_report");
                        }

                        // A total of 42 shows "42". A total of 100 or more, for example 250, shows
                        // "99+".
                        String jumlah = "99+";
                        if (array.length() > 0) {
                            if (object.getInt("total_data") < 100)
                                jumlah = object.getString("total_data");
                            tvCount.setText(jumlah);
                        } else {
                            // For an empty page, the label shows the local row count instead, for
                            // example "0" after a filter that matches nothing, or "99+" once 100
                            // or more rows are loaded.
                            tvCount.setText("" + (reportData.size() < 100 ? reportData.size() : jumlah));
                        }

                    }
                } catch (JSONException e) {
                    Toast.makeText(SpeedTaskReportSend.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    Log.e("parse report", e.toString());
                }

                // Reached after success, after success=false and after a parse error. It ends the
                // load and removes the loading row.
                isLoadingData = false;
                reportAdapter.setLoadStatus(false);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if (seq != loadSeq) return;
                // On a network error the rows already shown are kept, and only the loading row is
                // removed.
                reportAdapter.setLoadStatus(false);
                isLoadingData = false;
                Toast.makeText(SpeedTaskReportSend.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });

        stringRequestMethod.call();
    }

    /**
     * Tag "0" with the plain icon means every filter is at its default (empty keyword and name,
     * both dates today). Any other state sets tag "1" and the active icon. The icon's click
     * listener reads this tag to choose between opening the dialog and clearing.
     */
    private void setFilterButton(){
        if (ivFilter==null) return;
        Log.e("set ivFilter","set ivFilter");
        if (keyword.isEmpty() && namaSearch.isEmpty() && dateStart.equals(StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT,StaticTime.DEFAULT_DATE_FORMAT0, StaticTime.getCurrentDateTime())) &&  dateEnd.equals(StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT,StaticTime.DEFAULT_DATE_FORMAT0, StaticTime.getCurrentDateTime()))){
            ivFilter.setTag("0");
            ivFilter.setImageResource(R.drawable.filter);
        }else{
            ivFilter.setImageResource(R.drawable.filter_on);
            ivFilter.setTag("1");
        }
    }

    private void initLayout(){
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

        tvCount = findViewById(R.id.tv_count);

        ivFilter = findViewById(R.id.iv_filter);
        // Starts at "0" because onCreate has just set the default filters.
        ivFilter.setTag("0");
        ivFilter.setImageResource(R.drawable.filter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (ivFilter.getTag().equals("0"))
                    openFilter();
                else
                    clearFilter();
            }
        });


        SwipeRefreshLayout swRefresh = findViewById(R.id.sw_refresh);
        swRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The pull spinner is hidden at once, and progress shows as the list's loading row
                // instead. A refresh is ignored while any load runs, whereas OK and clear in the
                // filter replace a running load.
                swRefresh.setRefreshing(false);
                if (!isLoadingData) loadData(true);
            }
        });

        LinearLayoutManager lm = new LinearLayoutManager(this);

        RecyclerView rvContent = findViewById(R.id.rv_report);
        rvContent.setLayoutManager(lm);
        rvContent.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls count. The next page loads once the last adapter position
                // is on screen, for example first visible 4 plus 6 children reaches an item count
                // of 10.
                if (dy > 0) {
                    int visibleItemCount = lm.getChildCount();
                    int firstVisibleItem = lm.findFirstVisibleItemPosition();
                    int pastVisibleItem = firstVisibleItem + visibleItemCount;
                    if (pastVisibleItem >= lm.getItemCount()) {
                        if (!isLoadingData){
                            loadData(false);
                        }
                    }
                }
            }
        });
        reportAdapter = new ReportAdapter(this, reportData);
        rvContent.setAdapter(reportAdapter);
    }


    /**
     * Restores exactly the defaults that onCreate sets, so setFilterButton switches the icon back
     * to tag "0" before the reload.
     */
    private void clearFilter(){
        keyword = "";
        namaSearch = "";
        dateStart = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT,StaticTime.DEFAULT_DATE_FORMAT0, StaticTime.getCurrentDateTime());
        dateEnd = dateStart;
        setFilterButton();
        loadData(true);
    }
    /**
     * Dates picked in the calendar are written to the fields right away; Cancel restores the
     * earlier ones. Keyword and name are taken only when OK is pressed.
     */
    private void openFilter() {
        // Kept so Cancel can undo the dates, because the calendar listener writes dateStart and
        // dateEnd as soon as the user taps.
        final String startBefore = dateStart;
        final String endBefore = dateEnd;
        @SuppressLint("InflateParams") View dialogView = LayoutInflater.from(this).inflate(R.layout.speedtask_report_filter1, null);
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle("Filter");
        builder.setView(dialogView);
        AlertDialog ad = builder.create();
        // Back and outside taps do not close the dialog, so it ends only through OK or Cancel.
        ad.setCancelable(false);

        DateRangeCalendarView calendar = dialogView.findViewById(R.id.calendar_custom);
        calendar.setBackgroundColor(Color.parseColor("#E6E5E5"));
        calendar.setCalendarListener(new CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar calendar) {

                // The first tap sets start and end to that day until a full range is chosen.
                dateStart = StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT0);
                dateEnd = dateStart;
                Log.e("calStart", "calStart=" + StaticTime.calendarToDateString(calendar, StaticTime.DEFAULT_DATE_FORMAT0));
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                String d1 = StaticTime.calendarToDateString(startDate, StaticTime.DEFAULT_DATE_FORMAT0);
                String d2 = StaticTime.calendarToDateString(endDate, StaticTime.DEFAULT_DATE_FORMAT0);

                // Orders the pair so that dateStart is never after dateEnd. Equal dates take the
                // else branch, which gives the same result.
                if (StaticTime.timeIsBefore(d1,d2,StaticTime.DEFAULT_DATE_FORMAT0)){
                    dateStart = d1;
                    dateEnd = d2;
                }else{
                    dateStart = d2;
                    dateEnd = d1;
                }
            }
        });

        Drawable drawableLeft = getResources().getDrawable(R.drawable.ic_left);
        Drawable drawableRight = getResources().getDrawable(R.drawable.ic_right);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            drawableLeft.setTint(getColor(R.color.black));
            drawableRight.setTint(getColor(R.color.black));
        }

        calendar.setNavLeftImage(drawableLeft);
        calendar.setNavRightImage(drawableRight);
        // The calendar opens on the current month and does not preselect the active range. Only
        // the two text fields are prefilled.
        calendar.setCurrentMonth(Calendar.getInstance());
        EditText edSearchNama = dialogView.findViewById(R.id.ed_search_nama);
        edSearchNama.setText(namaSearch);
        EditText edSearch = dialogView.findViewById(R.id.ed_search);
        edSearch.setText(keyword);


        Button btnOK = dialogView.findViewById(R.id.btn_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed, so text made only of spaces becomes empty and is sent as "-".
                keyword = edSearch.getText().toString().trim();
                namaSearch = edSearchNama.getText().toString().trim();
                ad.dismiss();
                setFilterButton();
                // OK always reloads from the first page, even when no field changed.
                loadData(true);
            }
        });

        Button btnCancel = dialogView.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Keyword and name need no restoring, because they are read only when OK is
                // pressed.
                dateStart = startBefore;
                dateEnd = endBefore;
                ad.dismiss();
            }
        });
        ad.show();
    }
    /**
     * Shows one row per report, plus a trailing loading row while isLoading is set. View type 1 is
     * a report row and view type 0 is the loading row.
     */
    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<ReportObject> data;
        boolean isLoading = false;

        public ReportAdapter(Context context, ArrayList<ReportObject> data) {
            this.context = context;
            this.data = data;
        }

        public void setLoadStatus(boolean isLoading) {
            this.isLoading = isLoading;
            // Refreshes the whole list. loadData relies on this both to show and hide the loading
            // row and to display rows it has appended.
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType==1) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.speedtask_report_adapter_send, parent, false);
                return new HolderView(view);
            }
            else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
                return new ViewLoading(view);
            }
        }
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof HolderView) {
                // Safe, because only the loading row can sit at position data.size(), and that row
                // is bound as a ViewLoading.
                ReportObject item = data.get(position);

                ((HolderView) holder).civStatus.setImageResource(getResColorStatus(item.STATUS));
                ((HolderView) holder).tvName.setText(item.NAME);
                ((HolderView) holder).tvAlarm.setText(item.ALARM);
                ((HolderView) holder).tvReport.setText(item.REPORT_DATE);
                ((HolderView) holder).tvDesc1.setText(item.TITLE);
                ((HolderView) holder).tvDesc2.setVisibility(item.DESC.isEmpty() ? View.GONE : View.VISIBLE);
                ((HolderView) holder).tvDesc2.setText(item.DESC);
                // Visibility is set in both branches because holders are reused. Otherwise an
                // earlier report's testimony or rating could stay visible.
                if (!item.TESTIMONI.isEmpty()){
                    ((HolderView) holder).tvTestimony.setVisibility(View.VISIBLE);
                    ((HolderView) holder).tvTestimony.setText(item.TESTIMONI);
                }else ((HolderView) holder).tvTestimony.setVisibility(View.GONE);
                if (item.RATING>0){
                    ((HolderView) holder).rating.setVisibility(View.VISIBLE);
                    ((HolderView) holder).rating.setRating(item.RATING);
                }else ((HolderView) holder).rating.setVisibility(View.GONE);

                ((HolderView) holder).pb.setVisibility(View.VISIBLE);
                // An empty IMG makes Picasso throw; the catch logs it and hides the spinner. A
                // failed load leaves the spinner showing.
                try {
                    Picasso.get()
                            .load(item.IMG)
                            .into(((HolderView) holder).ivPhoto, new Callback() {
                                @Override
                                public void onSuccess() {
                                    ((HolderView) holder).pb.setVisibility(View.GONE);
                                }

                                @Override
                                public void onError(Exception e) {
                                    ((HolderView) holder).pb.setVisibility(View.VISIBLE);
                                }
                            });
                }catch (Exception e){
                    // Cancels any pending load for this reused view and clears it, so an earlier
                    // report's photo is not left showing.
                    Picasso.get().cancelRequest(((HolderView) holder).ivPhoto);
                    ((HolderView) holder).ivPhoto.setImageDrawable(null);
                    ((HolderView) holder).pb.setVisibility(View.GONE);
                    Log.e("errr img", e.getMessage());
                }

                ((HolderView) holder).ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(context, ZoomImageFullscreenActivity.class);
                        // The raw IMG value is passed on, including "" when the report has no
                        // photo.
                        intent.putExtra("photo",item.IMG);
                        startActivity(intent);
                    }
                });
            }
        }



        @Override
        public int getItemCount() {
            if (data == null) return isLoading ? 1 : 0;
            // With 5 reports loading, the count is 6, and getItemViewType gives 0 for position 5.
            return isLoading ? data.size() + 1 : data.size();
        }

        @Override
        public int getItemViewType(int position) {
            return (isLoading && position == data.size()) ? 0 : 1;
        }

        class HolderView extends RecyclerView.ViewHolder {
            TextView tvName;
            TextView tvReport;
            TextView tvAlarm;
            TextView tvDesc1;
            TextView tvDesc2;
            CircleImageView civStatus;
            ImageView ivPhoto;
            TextView tvTestimony;
            RatingBar rating;

            ProgressBar pb;
            public HolderView(@NonNull View itemView) {
                super(itemView);
                tvName = itemView.findViewById(R.id.tv_name);
                tvReport = itemView.findViewById(R.id.tv_report);

                tvAlarm = itemView.findViewById(R.id.tv_alarm);
                ivPhoto = itemView.findViewById(R.id.iv_prop);
                pb = itemView.findViewById(R.id.pb);
                tvDesc1 = itemView.findViewById(R.id.tv_desc1);
                tvDesc2 = itemView.findViewById(R.id.tv_desc2);
                civStatus = itemView.findViewById(R.id.civ_status);
                tvTestimony = itemView.findViewById(R.id.tv_testimoni);
                rating = itemView.findViewById(R.id.rating);
            }
        }
        /**
         * Holds the loading row's spinner, made visible and tinted green on Lollipop and later.
         */
        class ViewLoading extends RecyclerView.ViewHolder {
            ProgressBar pb;
            ViewLoading(View view) {
                super(view);
                pb = view.findViewById(R.id.loader);
                pb.setVisibility(View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    pb.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green)));
            }
        }

    }

    /**
     * Every field starts as "" or 0, so the adapter's isEmpty and rating checks have a value even
     * for keys the parser skips.
     */
    public static class ReportObject{
        String NAME = "";
        String ALARM = "";
        String REPORT_DATE = "";
        String TITLE = "";
        String DESC = "";
        String IMG = "";
        String STATUS ="";
        String TESTIMONI ="";
        float RATING = 0;

        ReportObject() {}
    }

    /**
     * Maps status_warna to a color resource, ignoring case. Any other text falls back to
     * lightGrey.
     */
    private int getResColorStatus(String status){
        if (status.equalsIgnoreCase("red")) return R.color.red;
        else if (status.equalsIgnoreCase("yellow")) return R.color.duskYellow;
        else if (status.equalsIgnoreCase("green")) return R.color.green;
        else return R.color.lightGrey;
    }
}
