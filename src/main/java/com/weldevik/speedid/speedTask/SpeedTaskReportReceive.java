/*
 * Shows the task reports received by the signed-in user as a paged list fetched from a server,
 * filtered by a date range, a keyword and a name, and lets the user rate any report not yet rated.
 * onCreate sets both filter dates to today, builds the views through initLayout, then loads the
 * first page. Each loadData call fetches one page after the idLast cursor. The replies fill the
 * reportData list, which the activity and ReportAdapter share by reference. The filter dialog,
 * clearFilter and swipe-refresh change the shared filter fields and reload from page one. A rating
 * goes from a row tap through dialogRating and sendRating, and a success updates the matching row
 * in place.
 */
package com.weldevik.speedid.speedTask;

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
import com.weldevik.speedid.utils.EmoChanger;
import com.weldevik.speedid.utils.loader.LoaderView;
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

public class SpeedTaskReportReceive extends AppCompatActivity {
    /**
     * Shows the total report count as returned by the server, capped to the text "99+" from 100
     * upward.
     */
    TextView tvCount;
    /**
     * The same list object is handed to ReportAdapter, so it must be cleared and appended to,
     * never replaced, or the adapter would keep showing the old list.
     */
    ArrayList<ReportObject> reportData = new ArrayList<>();
    ReportAdapter reportAdapter;
    /**
     * Paging cursor: the id_report of the last row received, sent in the URL so the server returns
     * the rows after it; "0" asks for the first page.
     */
    String idLast = "0";
    /**
     * True while a list request is outstanding; it blocks next-page requests and swipe-refresh
     * until the reply or error clears it.
     */
    boolean isLoadingData = false;
    /**
     * Incremented for every list request; a reply whose captured number no longer matches is
     * dropped, so only the newest request changes the list.
     */
    int loadSeq = 0;
    String keyword = "";
    /**
     * Both dates are held in DEFAULT_DATE_FORMAT0 and go straight into the request URL.
     */
    String dateStart = "";
    String dateEnd = "";
    String userID = "";
    String namaSearch = "";
    /**
     * Its tag is "0" while the filters are at their defaults and "1" otherwise; the click handler
     * reads the tag to choose between opening and clearing the filter.
     */
    ImageView ivFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedtask_report_receive);
        userID = new SharedPref(this).getString(SharedPref.TAG_USERID);
        String date = StaticTime.getCurrentDateTime();
        // Converting today's date into DEFAULT_DATE_FORMAT0 gives the default one-day range;
        // setFilterButton compares against this same value to decide that no filter is active.
        dateEnd = dateStart = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.DEFAULT_DATE_FORMAT0, date);
        // Must run before loadData, which calls reportAdapter.setLoadStatus and would fail on a
        // null adapter.
        initLayout();
        loadData(true);
    }

    /**
     * Opens the rating dialog for one report; the submit button is refused until a star value
     * above zero is chosen, and the emoji follows the stars as the user changes them.
     */
    public void dialogRating(String idReport){
        View view = LayoutInflater.from(this).inflate(R.layout.speedtask_rating, null, false);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setView(view);
        dialog.setCancelable(true);
        Button btnCancel = (Button) view.findViewById(R.id.btn_cancel);
        // The dialog is created before the listeners are attached so that the cancel and submit
        // handlers can close it.
        AlertDialog ad = dialog.create();
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.cancel();
            }
        });
        ImageView emoRating = (ImageView) view.findViewById(R.id.emo_rating);
        Button btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        RatingBar ratingbar = (RatingBar) view.findViewById(R.id.ratingDialog);
        ratingbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // b is true only for changes made by the user, so only those update the emoji and
                // recolour the submit button.
                if(b){
                    EmoChanger.change(SpeedTaskReportReceive.this, emoRating, v);
                    btnSubmit.setBackground(getResources().getDrawable(R.drawable.background_halfradius_teel));
                }
            }
        });
        EditText edtUlasan = (EditText) view.findViewById(R.id.edtUlasan);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rating of zero keeps the dialog open and shows a toast instead of sending.
                if(ratingbar.getRating() <= 0){
                    Toast.makeText(SpeedTaskReportReceive.this, "Mohon di isi", Toast.LENGTH_SHORT).show();
                    return;
                }
                String ulasan = edtUlasan.getText().toString().trim();
                String rating = String.valueOf(ratingbar.getRating());
                // The dialog closes right after the request is sent; the outcome is applied to the
                // list rows, not to the dialog.
                sendRating(idReport, rating, ulasan);
                ad.dismiss();
            }
        });
        ad.show();
    }

    /**
     * Linear search of reportData by report ID, returning its index or -1; for rows with IDs "5"
     * and "9", looking up "9" gives 1.
     */
    private int getPosReport(String idRep){
        for(int i = 0; i < reportData.size(); i++){
            if(reportData.get(i).ID.equals(idRep)){
                return i;
            }
        }
        return -1;
    }

    private void sendRating(String _id, String rating, String ulasan) {
        LoaderView loader = new LoaderView(this);
        // The body is built by hand, and each value goes through JSONObject.quote so quotes or
        // backslashes in the review text stay valid JSON; rating is a float string such as "4.0".
        String dataJson = "{\"id_report\":"+JSONObject.quote(_id)+", " +
                "\"rating\":"+JSONObject.quote(rating)+", " +
                "\"ulasan\":"+JSONObject.quote(ulasan)+"}";
        StringRequestMethod srm = new StringRequestMethod(this, "https://api.tasks.example/Add_Rating_Task", "POST", dataJson);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // The loader is dismissed first on both the success and the error path, so it
                // never stays on screen.
                loader.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getBoolean("success")) {
                        // The row may be gone if the list was reset while the request was running;
                        // in that case nothing is updated locally.
                        if(getPosReport(_id) >= 0){
                            // Once RATING is above zero, the row binds a rating bar instead of the
                            // add-rating link, so the report cannot be rated again from the list.
                            reportData.get(getPosReport(_id)).RATING = Float.parseFloat(rating);
                            reportData.get(getPosReport(_id)).TESTIMONI = ulasan;
                            reportAdapter.notifyDataSetChanged();
                        }
                    } else {
                        Toast.makeText(SpeedTaskReportReceive.this, json.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Toast.makeText(SpeedTaskReportReceive.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                loader.dismiss();
            }
        });
        srm.call();
    }

    /**
     * Shows the filter dialog. The calendar callbacks write dateStart and dateEnd at once, so
     * Cancel has to restore the values captured when the dialog opened, while OK keeps them,
     * stores both text fields and reloads page one.
     */
    private void openFilter(){
        View view = LayoutInflater.from(this).inflate(R.layout.speedtask_report_filter1, null);
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Filter");
        dialog.setView(view);
        AlertDialog ad = dialog.create();
        // Not cancelable, so the dialog closes only through OK or Cancel, and the date fields are
        // always either kept or restored.
        ad.setCancelable(false);
        DateRangeCalendarView cal = view.findViewById(R.id.calendar_custom);
        cal.setBackgroundColor(Color.parseColor("#E6E5E5"));
        cal.setCalendarListener(new CalendarListener() {
            @Override
            public void onFirstDateSelected(Calendar startDate) {
                // A single tapped date becomes a one-day range until a second date completes it.
                dateStart = StaticTime.calendarToDateString(startDate, StaticTime.DEFAULT_DATE_FORMAT0);
                dateEnd = dateStart;
                Log.e("calStart", "calStart="+StaticTime.calendarToDateString(startDate, StaticTime.DEFAULT_DATE_FORMAT0));
            }

            @Override
            public void onDateRangeSelected(Calendar startDate, Calendar endDate) {
                String dateS = StaticTime.calendarToDateString(startDate, StaticTime.DEFAULT_DATE_FORMAT0);
                String dateE = StaticTime.calendarToDateString(endDate, StaticTime.DEFAULT_DATE_FORMAT0);
                // Keeps dateStart no later than dateEnd whatever order the user tapped; picking
                // the 10th then the 3rd gives start 3rd and end 10th.
                if(StaticTime.timeIsBefore(dateS, dateE, StaticTime.DEFAULT_DATE_FORMAT0)){
                    dateStart = dateS;
                    dateEnd = dateE;
                }else{
                    dateStart = dateE;
                    dateEnd = dateS;
                }
            }
        });
        Drawable draLeft = getResources().getDrawable(R.drawable.ic_left);
        Drawable draRight = getResources().getDrawable(R.drawable.ic_right);
        // Drawable.setTint and Context.getColor need API 23, so older devices show the arrows
        // untinted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            draLeft.setTint(getColor(R.color.black));
            draRight.setTint(getColor(R.color.black));
        }
        cal.setNavLeftImage(draLeft);
        cal.setNavRightImage(draRight);
        cal.setCurrentMonth(Calendar.getInstance());

        EditText edSearchNama = view.findViewById(R.id.ed_search_nama);
        edSearchNama.setText(namaSearch);

        EditText edSearch = view.findViewById(R.id.ed_search);
        edSearch.setText(keyword);

        Button btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = edSearch.getText().toString().trim();
                namaSearch = edSearchNama.getText().toString().trim();
                ad.dismiss();
                // The icon is updated before reloading so it reflects the filters just stored.
                setFilterButton();
                loadData(true);
            }
        });

        // Captured when the dialog opens, before any calendar selection has changed the fields.
        final String prevDateStart = dateStart;
        final String prevDateEnd = dateEnd;
        Button btnCancel = view.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dateStart = prevDateStart;
                dateEnd = prevDateEnd;
                ad.dismiss();
            }
        });
        ad.show();
    }

    private void loadData(boolean reset){
        // A next page is not sent while a request is running; a first-page request replaces
        // the running one, whose reply is then ignored.
        if(isLoadingData && !reset)
            return;
        // A reset moves the cursor back to the first page and empties the list before the request,
        // so stale rows vanish at once.
        if(reset){
            idLast = "0";
            reportData.clear();
        }
        isLoadingData  = true;
        // The captured number lets the callbacks recognise whether this request is still the
        // newest.
        final int seq = ++loadSeq;
        // Adds the loading footer row to the list.
        reportAdapter.setLoadStatus(true);
        // An empty keyword or name is sent as "-" so the URL path segment is never empty; the
        // values are URL-encoded, turning a space into "+".
        String keyword1 = "-";
        if(!keyword.isEmpty()){
            keyword1 = keyword;
        }
        String namaSearch1 = "-";
        if(!namaSearch.isEmpty()){
            namaSearch1 = namaSearch;
        }
        String s = dateStart;
        String e = dateEnd;
        // With no end date the range collapses to the start day.
        if(dateEnd.isEmpty()){
            e = s;
        }
        String url = null;
        try {
            // Path segments in order: user ID, the constant 2, the idLast cursor, start date, end
            // date, keyword, name.
            url = "https://api.tasks.example/Get_Report_Task/"+userID+"/2/"+idLast+"/"+s+"/"+e+"/"+URLEncoder.encode(keyword1, "UTF-8")+"/"+ URLEncoder.encode(namaSearch1, "UTF-8");
            Log.e("URL LOAD", url);
        } catch (UnsupportedEncodingException ex) {
        }
        StringRequestMethod strMethod = new StringRequestMethod(this, url, "GET");
        strMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // A superseded reply returns without touching the list or the loading flags; the
                // newer request clears those flags itself.
                if (seq != loadSeq) return;
                try {
                    JSONObject json = new JSONObject(response);
                    if(json.getBoolean("success")){
                        JSONArray data = json.getJSONArray("data");
                        for(int i = 0; i < data.length(); i++){
                            JSONObject d = data.getJSONObject(i);
                            ReportObject ro = new ReportObject();
                            ro.NAME = d.getString("nama_pengirim");
                            ro.ALARM = d.getString("jam_alarm");
                            // url_foto and note are optional and default to empty text; an empty
                            // note hides the second description line.
                            ro.IMG = (d.has("url_foto"))?d.getString("url_foto"):"";
                            ro.TITLE = d.getString("tugas");
                            ro.DESC = (d.has("note"))?d.getString("note"):"";
                            // Joins report date and time as "date (time)".
                            ro.REPORT_DATE = d.getString("tgl_report")+" ("+d.getString("jam_report")+")";
                            ro.STATUS = d.getString("status_warna");
                            ro.ID = d.getString("id_report");
                            // A missing or JSON-null rating becomes 0, which the adapter treats as
                            // unrated.
                            ro.RATING = (d.has("rating") && !d.isNull("rating"))? Float.parseFloat(d.getString("rating")):0;
                            String ulsn = "";
                            Log.e("ulasan", d.optString("ulasan", ""));
                            // A JSON null read with getString comes back as the text "null", so
                            // that text is treated as no review.
                            if (d.has("ulasan") && !d.getString("ulasan").equals("null")){
                                ulsn = d.optString("ulasan", "");
                            }
                            ro.TESTIMONI = ulsn;
                            reportData.add(ro);
                            // Updated for every row, so the last row of the page becomes the
                            // cursor for the next request.
                            idLast = d.getString("id_report");
                        }
                        // With rows on the page, total_data is shown if below 100, else "99+" (42
                        // shows "42", 150 shows "99+"); an empty page shows the number of rows
                        // already loaded, capped the same way.
                        String totData = "99+";
                        if(data.length() > 0){
                            if(json.getInt("total_data") < 100)
                                totData = json.getString("total_data");
                            tvCount.setText(totData);
                        }else{
                            tvCount.setText(""+((reportData.size()<100)?reportData.size():totData));
                        }
                    }
                } catch (JSONException e) {
                    Toast.makeText(SpeedTaskReportReceive.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                    Log.e("err", "loadData", e);
                }
                // The flags are cleared after a parse error as well, so paging and refresh can run
                // again.
                isLoadingData = false;
                reportAdapter.setLoadStatus(false);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                // Stale errors are ignored like stale replies, so an old failure cannot hide the
                // footer of a newer request.
                if (seq != loadSeq) return;
                reportAdapter.setLoadStatus(false);
                isLoadingData = false;
                Toast.makeText(SpeedTaskReportReceive.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strMethod.call();
    }

    /**
     * Switches the filter icon to its active state whenever any filter differs from the defaults
     * of empty texts and both dates equal to today.
     */
    private void setFilterButton(){
        // Returns quietly if called before initLayout has found the view.
        if(ivFilter == null)
            return;
        Log.e("set ivFilter", "set ivFilter");
        String date = StaticTime.getCurrentDateTime();
        if(keyword.isEmpty() && namaSearch.isEmpty() && dateStart.equals(StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.DEFAULT_DATE_FORMAT0, date)) && dateEnd.equals(StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.DEFAULT_DATE_FORMAT0, date))){
            ivFilter.setTag("0");
            ivFilter.setImageResource(R.drawable.filter);
        }else{
            ivFilter.setImageResource(R.drawable.filter_on);
            ivFilter.setTag("1");
        }
    }

    /**
     * Sets up the toolbar, the filter icon, swipe-to-refresh and the list; reportAdapter is
     * created here and is needed by every later loadData call.
     */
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
        ivFilter.setTag("0");
        ivFilter.setImageResource(R.drawable.filter);
        ivFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With filters at their defaults a tap opens the dialog; with any filter active a
                // tap clears them all without opening it.
                if(ivFilter.getTag().equals("0")) {
                    openFilter();
                }else{
                    clearFilter();
                }
            }
        });

        SwipeRefreshLayout swrefresh = findViewById(R.id.sw_refresh);
        swrefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The swipe spinner is hidden at once, because the list footer shows progress
                // instead; a refresh during a running load is ignored.
                swrefresh.setRefreshing(false);
                if(!isLoadingData){
                    loadData(true);
                }
            }
        });

        LinearLayoutManager llm = new LinearLayoutManager(this);
        RecyclerView rv = findViewById(R.id.rv_report);
        rv.setLayoutManager(llm);
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolling can ask for more rows.
                if (dy > 0) {
                    int visibleItemCount = llm.getChildCount();
                    int firstVisibleItemPosition = llm.findFirstVisibleItemPosition();

                    // Loads the next page once the last item is in view; with 10 items, first
                    // visible index 4 and 6 visible, 6 + 4 >= 10 triggers it. The count includes
                    // the footer while one is shown.
                    if (visibleItemCount + firstVisibleItemPosition >= llm.getItemCount() && !isLoadingData) {
                        loadData(false);
                    }
                }
            }
        });
        reportAdapter = new ReportAdapter(this , reportData);
        rv.setAdapter(reportAdapter);
    }

    /**
     * Restores the defaults set in onCreate (empty texts and today as both dates), updates the
     * icon and reloads page one.
     */
    private void clearFilter() {
        keyword = "";
        namaSearch = "";
        String date = StaticTime.getCurrentDateTime();
        dateEnd = dateStart = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT, StaticTime.DEFAULT_DATE_FORMAT0, date);
        setFilterButton();
        loadData(true);
    }

    /**
     * Maps the server's status colour name, compared case-insensitively, to a colour resource; any
     * other value, including empty, gives light grey.
     */
    private int getResColorStatus(String cl){
        int def = R.color.lightGrey;
        if(cl.equalsIgnoreCase("red")){
            def = R.color.red;
        }else if(cl.equalsIgnoreCase("yellow")){
            def = R.color.duskYellow;
        }else if(cl.equalsIgnoreCase("green")){
            def = R.color.green;
        }
        return def;
    }

    /**
     * One report row as parsed from the list reply; a RATING of 0 marks the report as not yet
     * rated.
     */
    public static class ReportObject{
        String ID = "";
        String NAME = "";
        String ALARM = "";
        String REPORT_DATE = "";
        String TITLE = "";
        String DESC = "";
        String IMG = "";
        String STATUS = "";
        String TESTIMONI = "";
        float RATING = 0;
        ReportObject(){}
    }

    /**
     * Binds the reportData rows and, while isLoading is set, one extra loading row after the last
     * report.
     */
    public class ReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        ArrayList<ReportObject> data;
        boolean isLoading = false;

        public ReportAdapter(Context con , ArrayList<ReportObject> data) {
            this.context = con;
            this.data = data;
        }

        /**
         * A full refresh is used because toggling the footer changes the item count by one.
         */
        public void setLoadStatus(boolean _isloading) {
            isLoading = _isloading;
            notifyDataSetChanged();
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 1) {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.speedtask_report_adapter_receive, parent, false);
                return new HolderView(v);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_adapter, parent, false);
                return new ViewLoading(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The loading footer has nothing to bind.
            if (holder instanceof HolderView) {
                final ReportObject ro = data.get(position);
                HolderView hv = (HolderView) holder;
                hv.civStatus.setImageResource(getResColorStatus(ro.STATUS));
                hv.tvName.setText(ro.NAME);
                hv.tvAlarm.setText(ro.ALARM);
                hv.tvReport.setText(ro.REPORT_DATE);
                hv.tvDesc1.setText(ro.TITLE);
                hv.tvDesc2.setVisibility((ro.DESC.isEmpty()?View.GONE:View.VISIBLE));
                hv.tvDesc2.setText(ro.DESC);
                // The spinner stays visible until Picasso reports success; on a load error it
                // remains shown.
                hv.pb.setVisibility(View.VISIBLE);
                if(!ro.TESTIMONI.isEmpty()){
                    hv.tvTestimoni.setVisibility(View.VISIBLE);
                    hv.tvTestimoni.setText(ro.TESTIMONI);
                }else{
                    hv.tvTestimoni.setVisibility(View.GONE);
                }
                // Unrated rows show the add-rating link in place of the rating bar.
                if(ro.RATING <= 0){
                    hv.ratingBar.setVisibility(View.GONE);
                    hv.tvAddRating.setVisibility(View.VISIBLE);
                    hv.tvAddRating.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Re-reads the row's rating at click time, so a report already rated
                            // through sendRating does not open the dialog again.
                            if(ro.RATING <= 0){
                                dialogRating(ro.ID);
                            }
                        }
                    });
                }else{
                    hv.tvAddRating.setVisibility(View.GONE);
                    hv.ratingBar.setVisibility(View.VISIBLE);
                    hv.ratingBar.setRating(ro.RATING);
                }
                // If load throws, for example because Picasso rejects an empty path when IMG is
                // empty, any pending request for this view is cancelled and the view is cleared,
                // so a recycled row does not keep an old photo.
                try {
                    Picasso.get().load(ro.IMG).into(hv.ivPhoto, new Callback() {
                        @Override
                        public void onSuccess() {
                            hv.pb.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(Exception e) {
                            Log.e("err", e.getMessage());
                            hv.pb.setVisibility(View.VISIBLE);
                        }
                    });
                } catch (Exception e) {
                    Log.e("err", "image", e);
                    Picasso.get().cancelRequest(hv.ivPhoto);
                    hv.ivPhoto.setImageDrawable(null);
                    hv.pb.setVisibility(View.GONE);

                }
                // A tap passes the photo URL to the fullscreen viewer under the "photo" extra.
                hv.ivPhoto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(context, ZoomImageFullscreenActivity.class);
                        intent.putExtra("photo", ro.IMG);
                        startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The report count, plus one for the footer while loading.
            if (data == null)
                return (isLoading ? 1 : 0);
            return (isLoading ? data.size() + 1 : data.size());
        }

        // 0 = loading footer row, 1 = report row
        @Override
        public int getItemViewType(int position) {
            // Only the position just past the last report becomes the footer, and only while
            // loading.
            return (isLoading && position == data.size() ? 0 : 1);
        }

        /**
         * Holds the views of one report row, looked up once when the row is created.
         */
        class HolderView extends RecyclerView.ViewHolder {
            TextView tvAddRating, tvName, tvReport, tvAlarm, tvDesc1, tvDesc2, tvTestimoni;
            ImageView ivPhoto;
            ProgressBar pb;
            CircleImageView civStatus;
            RatingBar ratingBar;

            public HolderView(View view) {
                super(view);
                tvAddRating = view.findViewById(R.id.tv_add_rating);
                tvName = view.findViewById(R.id.tv_name);
                tvReport = view.findViewById(R.id.tv_report);
                tvAlarm = view.findViewById(R.id.tv_alarm);
                ivPhoto = view.findViewById(R.id.iv_prop);
                pb = view.findViewById(R.id.pb);
                tvDesc1 = view.findViewById(R.id.tv_desc1);
                tvDesc2 = view.findViewById(R.id.tv_desc2);
                civStatus = view.findViewById(R.id.civ_status);
                ratingBar = view.findViewById(R.id.rating);
                tvTestimoni = view.findViewById(R.id.tv_testimoni);
            }
        }

        /**
         * The footer row's spinner, tinted green on API 21 and above, where
         * setIndeterminateTintList exists.
         */
        class ViewLoading extends RecyclerView.ViewHolder {
            ProgressBar pb;
            ViewLoading(View view) {
                super(view);
                pb = view.findViewById(R.id.loader);
                pb.setVisibility(View.VISIBLE);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                    pb.setIndeterminateTintList(ColorStateList.valueOf(context.getResources().getColor(R.color.green)));
            }
        }
    }
}
