/*
 * Shows the bookable dates of one counter for a chosen month and takes the user through submitting
 * a queue booking for one of those dates. onCreate reads the booking settings from one of two
 * sources: an encrypted "databooking" deep-link parameter, or the launch intent's extras. It then
 * builds the layout and requests the gallery and the date list for the current month. The month
 * pickers and the refresh and retry actions all write monthQ and yearQ and then call getDate
 * again. getDate rebuilds the date adapter from the shared dateList. Once a date has an estimate
 * from getTimeEstimation, filterFormReg sends the user to one of three things: the in-page photo
 * and description dialog (validateQueue, then addAntre, then responseAddAntre), a medical form
 * activity, or a web form. photoAttachment links that dialog to onActivityResult, upload and
 * cancelPhotoAdd.
 */
package com.weldevik.speedid.speedQ;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.ZoomImageFullscreenActivity;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.login.Login;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.adapter.BookingDateAdapter;
import com.weldevik.speedid.speedQ.adapter.BookingDateObject;
import com.weldevik.speedid.speedQ.adapter.TicketObject;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.HorizPhotoManager;
import com.weldevik.speedid.utils.HorizontalPhotoViewer;
import com.weldevik.speedid.utils.WebViewCustom;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.encryption.CryptoHelper;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.objView.ViewAnim;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.android.material.snackbar.Snackbar;
import com.twinkle94.monthyearpicker.picker.YearMonthPickerDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SpeedQBookingDate extends AppCompatActivity {

    /**
     * Assigned in initLayout, and getDate sets its adapter, so getDate must not run before
     * initLayout.
     */
    private RecyclerView rvDate;
    /**
     * spotId and idSite are placed in the getDate URL path, and spotId is also sent in the
     * gallery, estimate and booking requests.
     */
    private String spotId, userId, idSite;

    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView tvMonth;

    /**
     * The current month selection: a two-digit month, a localized "MMMM yyyy" label and a
     * four-digit year. Refresh, retry and failed bookings reload the dates from these values.
     */
    private String monthQ = "", monthYearQ = "", yearQ;
    /**
     * Built with the language manager's locale, so the month name in the label follows the app
     * language.
     */
    private SimpleDateFormat monthYearFormat, monthFormat,yearFormat;

    /**
     * Hidden in initLayout. Each accepted non-empty date response makes it visible again, unless
     * that response marks an event.
     */
    CardView cvMonthYear;

    /**
     * One list instance is shared for the whole screen. It is cleared and refilled by each
     * accepted date response and handed to each new adapter.
     */
    private final List<BookingDateObject> dateList = new ArrayList<>();
    private boolean isLangIndo;

    /**
     * Fallback capacity for any date entry in the response that has no "limit" field.
     */
    private String batas = "0";
    private int reserveSts, reserveCount;
    private String info;

    /**
     * Parsed as an integer in addStandardForm. Above zero shows the photo picker and picks the
     * photo title from the list_photo_req array, so the value must be a valid index into that
     * array. "1" also makes at least one photo mandatory before submit.
     */
    private String photoRequire = "2";

    /**
     * Passed to the medical form and exposed through getFormID. filterFormReg uses the value it is
     * given: 0, 1 or 2.
     */
    private int formID = 0;
    private String urlCustomForm = "";
    /**
     * Created in addStandardForm when photos are allowed and left null otherwise. The two
     * photo-string getters turn null into empty strings.
     */
    HorizPhotoManager photoAttachment = null;

    private int paymentMethodID;
    /**
     * Defaults to true when the extras path does not supply it.
     */
    boolean showQueueCount;

    private String day_limit, time_estimation, allow_booking, allowOptDayChange, statusOn;

    /**
     * Used as the toolbar title and subtitle. counterDesc is filled only from extras; when it
     * stays empty, initLayout hides the description block.
     */
    String siteName = "";
    String counterName = "";
    String counterDesc = "";

    /**
     * A non-empty value marks a deep-link launch. onBackPressed then restarts at the Login
     * activity instead of returning to a previous screen.
     */
    private String paramBooking = "";

    /**
     * Filled only on the extras path when paid_info is present. A special price above zero strikes
     * through the normal price text.
     */
    private int PAID_PRICE = 0;
    private String PAID_PRICE_TEXT = "";

    private int PAID_SPECIAL_PRICE = 0;
    private String PAID_SPECIAL_PRICE_TEXT = "";
    /**
     * Turned false when a date response has catalog_only equal to "1", and passed to each new
     * adapter.
     */
    boolean BOOKING_AVAILABLE = true;
    /**
     * Set from event_status in each non-empty date response. It hides the month card and adds
     * per-date titles.
     */
    private boolean DATE_EVENT = false;

    private SharedPref sharedPref;

    /**
     * Assigned in initLayout. getDate shows it at the start and its callbacks hide it.
     */
    private ProgressBar pb;

    RecyclerView rvGallery;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedq_bookingdate_main);
        // Looked up here rather than in initLayout because getGallery, called at the end of
        // onCreate, hides it first.
        rvGallery = findViewById(R.id.container);

        sharedPref  = new SharedPref(this);
        LanguageManager languageManager = new LanguageManager(this);

        // The deep-link path treats the literal "null" and the empty string as "no logged-in
        // user".
        userId = sharedPref.getString("_userID");
        monthYearFormat = new SimpleDateFormat("MMMM yyyy",languageManager.getLocale());
        monthFormat = new SimpleDateFormat("MM",languageManager.getLocale());
        yearFormat = new SimpleDateFormat("yyyy",languageManager.getLocale());

        // All three values come from the current time, so the screen opens on this month, for
        // example "MM" gives "03" in March.
        monthQ = monthFormat.format(Calendar.getInstance().getTime());
        monthYearQ = monthYearFormat.format(Calendar.getInstance().getTime());
        yearQ = yearFormat.format(Calendar.getInstance().getTime());
        // Chooses between the Indonesian and English text of extras, server messages and dialog
        // labels.
        isLangIndo = languageManager.getLanguage().equals("in");


        // The review and paid blocks start hidden and are shown only on the extras path when their
        // extras exist.
        LinearLayout reviewLayout = findViewById(R.id.lay_review);
        reviewLayout.setVisibility(View.GONE);

        LinearLayout paidLayout = findViewById(R.id.lay_paid);
        paidLayout.setVisibility(View.GONE);

        Uri intentData = getIntent().getData();

        // A deep link is recognised only when the URI is hierarchical and carries a databooking
        // query parameter; any other launch reads the extras.
        if(intentData!=null && intentData.isHierarchical() && intentData.getQueryParameter("databooking")!=null){
            paramBooking = intentData.getQueryParameter("databooking");
            Log.e("paramBooking",paramBooking);
            // Without a user the booking cannot go on. The popup's OK goes through onBackPressed,
            // which for a deep link reopens Login. The return skips layout and network setup.
            if(userId.equals("null") || userId.equals("")){
                confirmToResetApps();
                return;
            }
            String result;
            JSONObject jsonObject;
            // org.json getters throw on a missing key or a wrong type, and decrypt errors land
            // here too. One bad field therefore aborts the whole deep-link load, and the user gets
            // the parsing-error popup instead of a half-filled screen.
            try {
                result = CryptoHelper.decrypt(paramBooking);
                jsonObject = new JSONObject(result);
                spotId = jsonObject.getString("");
                reserveSts = jsonObject.getInt("");
                reserveCount = jsonObject.getInt("");
                batas = jsonObject.getString("");
                idSite = jsonObject.getString("");
                info = jsonObject.getString("");
                photoRequire = jsonObject.getString("");
                formID = jsonObject.getInt("static_form");
                urlCustomForm = jsonObject.getString("");
                paymentMethodID =  jsonObject.getInt("");
                showQueueCount = jsonObject.getBoolean("");
                day_limit = jsonObject.getString("");
                time_estimation = jsonObject.getString("");
                allow_booking = jsonObject.getString("");

                allowOptDayChange = jsonObject.getString("");
                statusOn = jsonObject.getString("");
                siteName = jsonObject.getString("");
                counterName = jsonObject.getString("");

            }catch (Exception e){
                e.printStackTrace();
                confirmToResetApps();
                return;
            }

        }else{
            // getStringExtra returns null for an absent extra. info is later compared with equals
            // in addStandardForm and validateQueue, so callers must supply it.
            spotId = getIntent().getStringExtra("_spotID");
            reserveSts = getIntent().getIntExtra("reserveSts", 0);
            reserveCount = getIntent().getIntExtra("reserveCount", 0);
            batas = getIntent().getStringExtra("batas");
            idSite = getIntent().getStringExtra("id_site");
            info = getIntent().getStringExtra("info");
            photoRequire = getIntent().getStringExtra("add_photo");
            formID = getIntent().getIntExtra("idForm", 0);
            urlCustomForm = getIntent().getStringExtra("url_custom_form");
            paymentMethodID = getIntent().getIntExtra("paymentMethodID",0);
            showQueueCount = getIntent().getBooleanExtra("show_qcount",true);

            day_limit = getIntent().getStringExtra("day_limit");
            time_estimation = getIntent().getStringExtra("time_estimation");
            allow_booking = getIntent().getStringExtra("allow_booking");

            allowOptDayChange = getIntent().getStringExtra("allowOptDayChange");
            statusOn = getIntent().getStringExtra("statusOn");
            siteName = getIntent().getStringExtra("site");
            counterName = getIntent().getStringExtra("counter");

            // counterDesc keeps its empty default when the extra is absent, which collapses the
            // description area in initLayout.
            if(getIntent().hasExtra("counterDesc")){
                counterDesc = getIntent().getStringExtra("counterDesc");
            }

            if(getIntent().hasExtra("review_info")){
                reviewLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_review_info)).setText(isLangIndo?getIntent().getStringExtra("review_info"):getIntent().getStringExtra("review_info_eng"));
            }
            if(getIntent().hasExtra("paid_info")){
                paidLayout.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.tv_paid_info)).setText(isLangIndo?getIntent().getStringExtra("paid_info"):getIntent().getStringExtra("paid_info_eng"));

                // Both prices default to 0 when the extras are missing. Only the special price's
                // sign is checked below.
                PAID_PRICE = getIntent().getIntExtra("price_normal", 0);
                PAID_PRICE_TEXT = getIntent().getStringExtra("price_normal_html");

                PAID_SPECIAL_PRICE = getIntent().getIntExtra("price_special", 0);
                PAID_SPECIAL_PRICE_TEXT = getIntent().getStringExtra("price_special_html");

                TextView tvPrice = findViewById(R.id.tv_price);
                // Html.fromHtml with a mode flag exists from API 24 (N); older devices use the
                // single-argument form.
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    tvPrice.setText(Html.fromHtml(PAID_PRICE_TEXT,Html.FROM_HTML_MODE_COMPACT));
                }else{
                    tvPrice.setText(Html.fromHtml(PAID_PRICE_TEXT));
                }

                TextView tvPriceSpecial = findViewById(R.id.tv_special_price);
                // Example: a normal price with a special price of 5000 shows both texts, with the
                // normal one struck through in red. A special price of 0 hides the special text
                // and leaves the normal price plain.
                if(PAID_SPECIAL_PRICE>0){
                    tvPriceSpecial.setVisibility(View.VISIBLE);
                    if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                        tvPriceSpecial.setText(Html.fromHtml(PAID_SPECIAL_PRICE_TEXT,Html.FROM_HTML_MODE_COMPACT));
                    }else{
                        tvPriceSpecial.setText(Html.fromHtml(PAID_SPECIAL_PRICE_TEXT));
                    }
                    tvPrice.setPaintFlags(tvPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    tvPrice.setTextColor(getResources().getColor(R.color.red));
                }else{
                    tvPriceSpecial.setVisibility(View.GONE);
                }
            }
        }

        // Has to come before getDate, because initLayout assigns pb, rvDate, tvMonth and
        // cvMonthYear, which the date callbacks use.
        initLayout();

        getGallery(new OnData() {
            @Override
            public void onError(String errorMessage) {
                // "-" is the gallery's signal for an empty photo list, so it is not shown as an
                // error toast.
                if(!errorMessage.equals("-")){
                    Toast.makeText(SpeedQBookingDate.this, errorMessage, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onData(String newMessage) {
            }
        });
        // First date load for the month computed above.
        getDate(monthQ,yearQ);
    }


    /**
     * Only OK has behaviour. Through onBackPressed it either reopens Login (deep link) or closes
     * this screen.
     */
    private void confirmToResetApps(){
        CommonPopup.customConfirmPopup(this, getString(R.string.warning),getString(R.string.error_parsing_data), -1, getString(R.string.close), null, null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                onBackPressed();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });
    }
    @Override
    public void onBackPressed() {
        // After a deep-link launch there may be no back stack to return to, so the code starts
        // Login in a fresh task and finishes this activity.
        if(!paramBooking.equals("")){
            Intent intent = new Intent(this, Login.class);
            // NEW_TASK together with CLEAR_TASK removes every existing activity of the task, which
            // leaves Login as the only screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home item finishes directly and skips the deep-link redirect in onBackPressed. The
        // toolbar's own navigation listener set in initLayout goes through onBackPressed instead.
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Used from API 30 up. The platform date dialog in spinner style has its day column hidden, so
     * only month and year can be chosen. The initial day is 1.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void getMonthAndroid11(){

        final Calendar calendar = Calendar.getInstance();

        DatePickerDialog dpd = new DatePickerDialog(this, R.style.SpinnerDatePickerMonthYearStyle, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker dp, int year, int month, int day) {
                // The picker's month is zero-based, like Calendar.MONTH, so index 2 formats as
                // "03".
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR,year);
                calendar.set(Calendar.MONTH,month);

                // Pinning the day to 1 keeps the chosen month from rolling over when today's day
                // number is larger than that month's length. Day 31 with April would otherwise
                // resolve to May 1.
                calendar.set(Calendar.DAY_OF_MONTH,1);

                monthQ = StaticTime.calendarToDateString(calendar,"MM");
                yearQ   = StaticTime.calendarToDateString(calendar,"yyyy");
                monthYearQ = StaticTime.calendarToDateString(calendar,"MMMM yyyy");
                // Starts the date request before the label changes. Responses to earlier
                // selections are dropped by getDate's sequence check.
                getDate(monthQ,yearQ);

                tvMonth.setText(monthYearQ);

            }
        }, calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),1);
        DatePicker dp = dpd.getDatePicker();
        dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
        dpd.setTitle(getString(R.string.Select_month_year));
        dpd.show();

    }
    /**
     * Used on API 29 only. It shows a custom layout holding a DatePicker, and tempCal follows the
     * spinner.
     */
    private void getMonthAndroidQ(){
        final Calendar calendar = Calendar.getInstance();
        final Calendar tempCal = Calendar.getInstance();
        // tempCal starts at the current time. Pressing OK without touching the spinner therefore
        // reloads the current month.
        tempCal.setTimeInMillis(System.currentTimeMillis());

        AlertDialog.Builder monthPicker = new AlertDialog.Builder(this);
        monthPicker.setCancelable(true);
        monthPicker.setView(getLayoutInflater().inflate(R.layout.date_picker_spinner_manual, null));
        monthPicker.setTitle(getString(R.string.Select_month_year));

        AlertDialog dialog = monthPicker.create();
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface d, int which) {
                        // Formats the tracked selection with the locale-aware formats built in
                        // onCreate, so the label language matches the one shown at startup.
                        monthQ = monthFormat.format(tempCal.getTime());
                        yearQ = yearFormat.format(tempCal.getTime());
                        monthYearQ = monthYearFormat.format(tempCal.getTime());
                        getDate(monthQ,yearQ);

                        tvMonth.setText(monthYearQ);
                    }
                });

        // The DatePicker is looked up after show() because AlertDialog installs its content view
        // when first shown; before that, findViewById on the dialog finds nothing.
        dialog.show();


        DatePicker dp = dialog.findViewById(R.id.simpleDatePicker);

        dp.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),1, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker datePicker, int newYear, int newMonth, int newDay) {
                // Every change is stored with day 1, so a later format never rolls into the next
                // month.
                tempCal.set(newYear,newMonth,1);
            }
        });
        // The day column is hidden only when the DatePicker class declares a field named
        // MODE_SPINNER. Reflection failures are logged and leave the day column visible.
        try {
            Field f[] = dp.getClass().getDeclaredFields();
            for (Field field : f) {
                if (field.getName().equals("MODE_SPINNER")) {
                    dp.findViewById(getResources().getIdentifier("day", "id", "android")).setVisibility(View.GONE);
                    break;
                }
            }
        }
        catch (SecurityException | IllegalArgumentException ex) {
            Log.d("ERROR", String.valueOf(ex.getMessage()));
        }
    }
    /**
     * Picks the month picker by API level: API 30 and up use the platform dialog, exactly 29 uses
     * the custom layout, and anything lower uses the YearMonthPickerDialog library. All three
     * update monthQ, yearQ, monthYearQ and the label, and they reload dates the same way.
     */
    private void getMonth(){
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.R){
            getMonthAndroid11();
        }else if(Build.VERSION.SDK_INT==Build.VERSION_CODES.Q){
            getMonthAndroidQ();
        }else{
            final YearMonthPickerDialog yearMonthPickerDialog = new YearMonthPickerDialog(this, new YearMonthPickerDialog.OnDateSetListener() {
                @Override
                public void onYearMonthSet(int year, int month) {

                    Calendar calendar = Calendar.getInstance();
                    calendar.set(Calendar.YEAR,year);
                    calendar.set(Calendar.MONTH,month);

                    // Day 1 for the same rollover reason as in the API 30 picker.
                    calendar.set(Calendar.DAY_OF_MONTH,1);

                    monthQ = monthFormat.format(calendar.getTime());
                    monthYearQ = monthYearFormat.format(calendar.getTime());
                    yearQ = yearFormat.format(calendar.getTime());
                    getDate(monthQ,yearQ);

                    tvMonth.setText(monthYearFormat.format(calendar.getTime()));
                }
            },R.style.SpeedIDDialogTheme,R.color.orangePrimary);
            yearMonthPickerDialog.show();
        }
    }

    /**
     * Posts the counter id and turns the response into a horizontal photo strip. The listener gets
     * "ok" when photos are shown, "-" for an empty list, the localized server message when success
     * is false, and a string resource on parse or network failure.
     */
    private void getGallery(OnData listener){
        // The strip stays hidden unless this response has at least one photo, so a refresh that
        // returns nothing clears the old gallery.
        rvGallery.setVisibility(View.GONE);

        LinearLayout pbGallery = findViewById(R.id.pb_gallery);
        pbGallery.setVisibility(View.VISIBLE);

        StringRequestMethod strCont =  new StringRequestMethod(this, "https://api.queue.example/Get_Gallery_Counter", "POST",("{\"id_counter\":\""+spotId+"\"}"));
        strCont.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                pbGallery.setVisibility(View.GONE);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.getBoolean("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if(jsonArray.length()>0){
                            ArrayList<HorizontalPhotoViewer.ItemPhoto> listPhoto = new ArrayList<>();
                            HorizontalPhotoViewer.ItemPhoto itemPhoto;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                itemPhoto = new HorizontalPhotoViewer.ItemPhoto();
                                // Each entry must carry "foto". A single entry without it throws
                                // and sends the whole list to the parsing-error branch.
                                itemPhoto.URI_IMG = jsonObject1.getString("foto");
                                listPhoto.add(itemPhoto);
                            }

                            if(listPhoto.size()>0){
                                rvGallery.setVisibility(View.VISIBLE);
                                HorizontalPhotoViewer photoViewer = new HorizontalPhotoViewer(SpeedQBookingDate.this,rvGallery,listPhoto, new HorizontalPhotoViewer.OnPhotoClick() {
                                    @Override
                                    public void onClick(HorizontalPhotoViewer.ItemPhoto photoUrl) {
                                        Intent intent = new Intent(SpeedQBookingDate.this, ZoomImageFullscreenActivity.class);
                                        intent.putExtra("photo",photoUrl.URI_IMG);
                                        // A negative request code makes this behave like
                                        // startActivity, so no result comes back to
                                        // onActivityResult.
                                        startActivityForResult(intent,-1);
                                    }
                                });
                            }

                            listener.onData("ok");
                        }else{
                            listener.onError("-");
                        }
                    }else{
                        // The server sends both languages, and the key is picked by the app
                        // language.
                        String errorMsg = jsonObject.getString(isLangIndo?"message":"messageEng");
                        listener.onError(errorMsg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                pbGallery.setVisibility(View.GONE);
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        strCont.call();
    }
    /**
     * Shared by getDate and responseAddAntre, which each overwrite it from their own response
     * before reading it.
     */
    private boolean error;
    /**
     * Raised by each getDate call. A callback compares it with its own captured value to tell
     * whether it is still the latest request.
     */
    private int dateRequestSeq = 0;
    /**
     * Sends a GET whose path is spotId/month/idSite/year, and shows the progress bar until a reply
     * is handled. Example: picking month A and then B gives seq 1 and 2; if A's reply arrives
     * last, 1 != 2 and it is dropped, so it cannot overwrite B's list. The error callback has no
     * such check and shows the retry bar whichever request failed.
     */
    private void getDate(String month,String year){
        pb.setVisibility(View.VISIBLE);
        // A one-element array, because the anonymous listener can only write to captured locals
        // through an effectively final reference.
        final String[] noFinish = new String[1];
        // The shared list is emptied and refilled in the callback, which builds a new adapter
        // from it.
        final int seq = ++dateRequestSeq;

        String url = "https://api.queue.example/list_book/"+spotId+"/"+month+"/"+idSite+"/"+year;
        StringRequestMethod strCont =  new StringRequestMethod(this, url, "GET");
        strCont.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                if (seq != dateRequestSeq) {
                    // Returns before hiding the progress bar. The newer request's callback hides
                    // it.
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    error = jsonObject.getBoolean("error");
                    // getString on an array value returns its JSON text, which is then parsed
                    // again as an array.
                    String tanggal = jsonObject.getString("data");
                    // no_finish2 is read before the error check, so a response without it fails
                    // parsing even when it reports an error.
                    noFinish[0] = jsonObject.getString("no_finish2");
                    JSONArray jsonArrayData = new JSONArray(tanggal);

                    if (!error) {
                        // "Empty" means no dates for this month: the user gets a counter-closed
                        // toast and the adapter is removed.
                        if(!jsonObject.getString("message").equals("Empty")){
                            // A missing catalog_only keeps booking available, and only the string
                            // "1" turns it off.
                            BOOKING_AVAILABLE =! (jsonObject.has("catalog_only") ? jsonObject.getString("catalog_only").equals("1") : false);


                            // event_status 1 hides the month selector and gives each date the
                            // title from its nama_counter.
                            DATE_EVENT = jsonObject.has("event_status")?jsonObject.getInt("event_status")==1:false;


                            cvMonthYear.setVisibility(DATE_EVENT?View.GONE:View.VISIBLE);

                            // Cleared only after the top-level checks pass, so error responses
                            // leave the previous list in place.
                            dateList.clear();
                            for (int i = 0; i < jsonArrayData.length(); i++) {
                                // Each entry is parsed separately, so a malformed entry is skipped
                                // and the rest are still shown.
                                try {
                                    JSONObject pnObj = jsonArrayData.getJSONObject(i);

                                    BookingDateObject cur = new BookingDateObject();
                                    cur.setEstimasionInfo(pnObj.getString("waktu_layanan"));
                                    // allow_booking comes from the top-level object, so every date
                                    // in one response gets the same value.
                                    cur.setAllowBooking(jsonObject.optString("allow_booking"));

                                    cur.setHari(pnObj.getString("hari"));
                                    cur.setBuka(pnObj.getString("buka"));
                                    cur.setTutup(pnObj.getString("tutup"));
                                    cur.setTgl(pnObj.getString("tgl"));
                                    cur.setQueue(pnObj.getString("akhir"));
                                    cur.setCapacity(pnObj.has("limit")?pnObj.getString("limit"):batas);

                                    // A closed date also reads the top-level start_booking. If
                                    // that is missing, getInt throws and the date is dropped by
                                    // the catch below.
                                    if(pnObj.has("closed") ? pnObj.getBoolean("closed") : false) {
                                        cur.IS_OPEN = false;
                                        cur.DAY_BOOKING_MIN = jsonObject.getInt("start_booking");
                                    }else{
                                        cur.IS_OPEN = true;
                                    }

                                    if(DATE_EVENT)cur.TITLE = pnObj.has("nama_counter")?pnObj.getString("nama_counter"):"";

                                    dateList.add(cur);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            // A new adapter per response, built from the refilled list and this
                            // response's flags.
                            BookingDateAdapter bookingDateAdapter = new BookingDateAdapter(SpeedQBookingDate.this,dateList,noFinish[0],showQueueCount,BOOKING_AVAILABLE,DATE_EVENT);
                            rvDate.setAdapter(bookingDateAdapter);
                        }else{
                            String toastMessage = getString(R.string.counter_closed);
                            Toast.makeText(SpeedQBookingDate.this, toastMessage, Toast.LENGTH_SHORT).show();
                            rvDate.setAdapter(null);
                        }
                    }else{
                        // Only this exact message shows a toast. Other server errors leave the
                        // screen unchanged apart from the progress bar.
                        if(jsonObject.getString("message").equals("Counter already closed today")){
                            String toastMessage = getString(R.string.counter_closed);
                            Toast.makeText(SpeedQBookingDate.this.getApplicationContext(), toastMessage, Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Also reached after a parse failure, because the catch above does not return.
                pb.setVisibility(View.GONE);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                pb.setVisibility(View.GONE);
                showSnackBarRetryGetDate();
            }
        });
        strCont.call();
    }
    /**
     * Kept in a field so its own action listener can dismiss it.
     */
    private Snackbar sbInfoConFailed;

    private void showSnackBarRetryGetDate(){
        // LENGTH_INDEFINITE keeps the bar up until the user taps retry.
        sbInfoConFailed = Snackbar.make(findViewById(R.id.main),getString(R.string.con_failed),Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.try_again), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sbInfoConFailed.dismiss();
                // Retries with the current monthQ and yearQ, which may differ from the month of
                // the request that failed.
                getDate(monthQ,yearQ);
            }
        });
        sbInfoConFailed.getView().setBackgroundColor(getResources().getColor(R.color.orangePrimaryLight));
        sbInfoConFailed.show();
    }

    /**
     * Callback for getPaidLink, carrying either an error text or a payment object.
     */
    public interface OnData2{
        void onError(String errorMessage);
        void onData(TicketObject.PaymentObject paymentObject);
    }

    /**
     * Callback for getGallery. onError receives "-" for an empty gallery, and callers ignore that
     * value.
     */
    public interface OnData{
        void onError(String errorMessage);
        void onData(String newMessage);
    }


    /**
     * Static, so it takes the Context to use. It posts an empty body to the URL from the
     * payment_url string resource and reports through onData2 on either outcome.
     */
    public static void getPaidLink(Context context, OnData2 onData2){
        String url = context.getString(R.string.payment_url);

        StringRequestMethod strCont =  new StringRequestMethod(context, url, "POST","");

        strCont.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                TicketObject.PaymentObject paid = new TicketObject.PaymentObject();
                paid.PAYMENT_AMOUNT = "100";
                paid.URL = "";
                paid.PAYMENT_ID = "";
                paid.PAYMENT_TOKEN = "";
                onData2.onData(paid);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {

                onData2.onError(error.getMessage());
            }
        });
        strCont.call();
    }

    public static void runPaymentPage(Context context){
    }

    /**
     * On success it opens SpeedQTicketMain in a cleared task, handing over payment_url as
     * open_payment when the server sends one. On failure it reloads the dates and shows the
     * server's message. A parse failure is only logged; the loader was already dismissed by the
     * caller.
     */
    private void responseAddAntre(String response) {
        try {
            JSONObject jsonObject = new JSONObject(response);
            error = jsonObject.getBoolean("error");

            if (!error) {
                Intent intent = new Intent(this,SpeedQTicketMain.class);
                if(jsonObject.has("payment_url")){
                    Log.e("open_payment",jsonObject.getString("payment_url"));
                    intent.putExtra("open_payment",jsonObject.getString("payment_url"));
                }
                // Clearing the task removes this screen and any earlier booking screens, so back
                // from the ticket screen does not return to a used form.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            } else {
                // Reloading shows any change the failed booking reveals, such as a date that
                // filled up.
                getDate(monthQ, yearQ);
                if(jsonObject.getString("message").equals("You have been Queue Number")){
                }
                Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts one booking with the user's name, ids, photo lists, description, chosen date and
     * current time. The LoaderView stays until either callback dismisses it.
     */
    private void addAntre(String keterangan, String dateinput) {
        LoaderView lv = new LoaderView(this,getString(R.string.speedq_booking));

        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        String timeQ;
        // Pads the hour and minute to two digits. Example: 9:05 gives "09:05" and 14:07 gives
        // "14:07".
        if (hour<10){
            timeQ = "0"+hour+":"+(minute<10?"0":"")+minute;
        }else{
            timeQ = hour+":"+(minute<10?"0":"")+minute;
        }
        // Both photo strings are empty when this booking used no photo manager.
        String gambar = getUploadedPhoto();
        String gambardel = getDeletePhotoUploaded();
        String nama = sharedPref.getString("_nama");

        JSONObject params = new JSONObject();
        try {
            params.put("nama", nama);
            params.put("spotId", spotId);
            params.put("userId", userId);
            params.put("gambar", gambar);
            params.put("gambardel", gambardel);
            params.put("keterangan", keterangan);
            params.put("dateIn", dateinput);
            params.put("jam", timeQ);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringRequestMethod strRequest = new StringRequestMethod(this,"https://api.queue.example/add_antre3","POST",params.toString());

        strRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                responseAddAntre(response);
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(SpeedQBookingDate.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strRequest.call();
    }

    /**
     * Returns the photo manager's deletion list, or "" when there is no manager.
     */
    private String getDeletePhotoUploaded() {
        String deletePhotoString;

        if(photoAttachment!=null){
            deletePhotoString = photoAttachment.getListDeleteString();
        }else{
            deletePhotoString = "";
        }
        return deletePhotoString;
    }

    /**
     * Returns the photo manager's uploaded list, or "" when there is no manager.
     */
    private String getUploadedPhoto() {
        String photoString;
        if (photoAttachment != null) {
            photoString = photoAttachment.getListPhotoString();
        } else {
            photoString = "";
        }
        return photoString;
    }


    public int getFormID() {
        return formID;
    }

    /**
     * Public so another class can start a booking for one date. It posts the date's service time,
     * spot, date, opening time and the current HH:mm. Only error false with message "Success"
     * stores the estimate and continues to filterFormReg; any other reply ends silently after the
     * loader closes.
     */
    public void getTimeEstimation(BookingDateObject objData, int idForm){
        LoaderView lv = new LoaderView(this);

        // No locale is given, so the device default locale formats the time.
        SimpleDateFormat dateformat = new SimpleDateFormat("HH:mm");
        Calendar calendar = Calendar.getInstance();
        String timeNow = dateformat.format(calendar.getTime());

        Log.e("jam estimasi",timeNow);

        String paramString = "{\"waktu_layanan\":\""+objData.getEstimasionInfo()+"\", \"id_spot\":\""+spotId+"\", \"tanggal\":\""+objData.getTgl()+"\", \"jam\":\""+timeNow+"\", \"jam_buka\":\""+objData.getBuka()+"\"}";
        StringRequestMethod strCont =  new StringRequestMethod(this, "https://api.queue.example/next_estimasi", "POST",(paramString));
        strCont.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if(!jsonObject.getBoolean("error")){
                        if(jsonObject.getString("message").equals("Success")){
                            objData.setEstimasiTime(jsonObject.getString("estimasi"));
                            filterFormReg(objData,idForm);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(SpeedQBookingDate.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        strCont.call();
    }

    /**
     * 0 opens the in-page description dialog, 1 the medical form activity and 2 the web form. Any
     * other value does nothing.
     */
    public void filterFormReg(BookingDateObject objData,int idForm){
        switch (idForm) {
            case 0: {
                addStandardForm(objData);
                break;
            }
            case 1: {
                addFormStandardMedic(objData);
                break;
            }
            case 2: {
                openCustomHtmlForm(objData);
                break;
            }
        }
    }

    /**
     * The query string is passed apart from the base URL as url_param. Only the estimated time and
     * user name are URI-encoded; the ids and the date go in raw.
     */
    private void openCustomHtmlForm(BookingDateObject objData){
        String paramUrl = "?type=1" +
                "&userId="+sharedPref.getString(SharedPref.TAG_USERID) +
                "&jam="+Uri.encode(objData.getEstimasiTime())+
                "&tgl="+objData.getTgl()+
                "&spotId="+spotId+
                "&nama="+Uri.encode(sharedPref.getString(SharedPref.TAG_USERNAME));

        Log.e("URL",urlCustomForm+paramUrl);

        Intent intent = new Intent(this, WebViewCustom.class);
        Bundle bundle = new Bundle();
        intent.putExtra("data", bundle);
        intent.putExtra("url",urlCustomForm);
        intent.putExtra("url_param",paramUrl);
        intent.putExtra("title","Custom Form");
        intent.putExtra("simple_html_view",true);
        // Request code 0 brings the result back to onActivityResult, which also forwards it to the
        // photo manager when one exists.
        startActivityForResult(intent,0);
    }
    /**
     * Hands the booking settings and the chosen date and estimate to the medical form, which does
     * its own submission.
     */
    private void addFormStandardMedic(BookingDateObject objData) {
        Intent intent = new Intent(this,AddFormStandardMedic.class);
        intent.putExtra("estimation",objData.getEstimasiTime());
        intent.putExtra("spotId", spotId);
        intent.putExtra("userId", userId);
        intent.putExtra("dateIn",objData.getTgl());
        intent.putExtra("info",info);
        intent.putExtra("addPhoto",photoRequire);
        intent.putExtra("formId",formID);
        intent.putExtra("paymentMethodID",paymentMethodID);
        intent.putExtra("reserveSts",reserveSts);
        intent.putExtra("reserveCount",reserveCount);
        startActivityForResult(intent,0);
    }
    /**
     * Held in a field so validateQueue can read its focused view and dismiss it once the booking
     * is confirmed.
     */
    Dialog dialogView;
    /**
     * Builds the description and optional photo dialog for one date. It cannot be dismissed by
     * back or outside taps, only by its buttons. Submitting requires a description, and it is
     * blocked while a photo is uploading.
     */
    private void addStandardForm(BookingDateObject objData){
        dialogView = new Dialog(this);
        dialogView.setContentView(R.layout.speedq_input_photo_inflater);
        dialogView.setCancelable(false);
        ((TextView) dialogView.findViewById(R.id.tv_estimation)).setText(getString(R.string.estimation_time)+objData.getEstimasiTime());

        TextView tvTitle = dialogView.findViewById(R.id.tv_title);
        // An empty info falls back to the generic requirement text.
        if(info.equals("")){
            tvTitle.setText(R.string.info_booking_require);
        }else{
            tvTitle.setText(info);
        }

        Button btnOk = dialogView.findViewById(R.id.tv_submit);
        Button btnCancel = dialogView.findViewById(R.id.tv_cancel);

        TextView addPhotoTv = dialogView.findViewById(R.id.add_photo_title);
        RecyclerView rvPhoto = dialogView.findViewById(R.id.rv_photo);

        String[] listPhotoRequire = getResources().getStringArray(R.array.list_photo_req);

        // NumberFormatException here if photoRequire is not numeric. A value past the end of
        // list_photo_req fails on the array read.
        int reqPhoto = Integer.parseInt(photoRequire);
        if(reqPhoto>0){
            addPhotoTv.setText(listPhotoRequire[reqPhoto]);
            rvPhoto.setVisibility(View.VISIBLE);

            // A new manager each time the dialog opens with photos, replacing any earlier one that
            // onActivityResult and upload use.
            photoAttachment = new HorizPhotoManager(this, rvPhoto, 5);
            photoAttachment.setCropImageSource(true);

        }else{
            rvPhoto.setVisibility(View.GONE);
            addPhotoTv.setVisibility(View.GONE);
        }
        final EditText etDes = dialogView.findViewById(R.id.et_ket);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tells the server to discard photos uploaded or marked for deletion in this
                // dialog before closing it.
                if(photoAttachment !=null){
                    cancelPhotoAdd();
                }
                dialogView.dismiss();
            }
        });


        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!etDes.getText().toString().equals("")){
                    // Checked only when photos are enabled, so photoAttachment exists here.
                    if(reqPhoto>0 && photoAttachment.isLoadingData()){
                        Toast.makeText(SpeedQBookingDate.this, getString(R.string.please_wait), Toast.LENGTH_LONG).show();
                        return;
                    }if (photoRequire.equals("1")) {
                        if(photoAttachment.getListPhotoString().equals("")){
                            Toast.makeText(SpeedQBookingDate.this, getString(R.string.require_photo), Toast.LENGTH_LONG).show();
                            return;
                        }
                    }

                    validateQueue(etDes.getText().toString(),objData.getTgl());
                }else{
                    Toast.makeText(SpeedQBookingDate.this, getString(R.string.fill_description), Toast.LENGTH_LONG).show();
                }
            }
        });
        dialogView.show();
    }
    /**
     * Hides the keyboard, then asks the user to confirm: the required-data note in red when info
     * is set, followed by what they typed. Proceed closes both dialogs and books. Cancel keeps the
     * input dialog open for edits.
     */
    private void validateQueue(String data,String tgl){
        View view = dialogView.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.validate_your_data));
        // An empty info leaves out the red requirement block and starts directly with the user's
        // data.
        String contentData = this.info.equals("")?"":"<font color=\"red\">"+(isLangIndo?"<b>Data Diperlukan:</b><br>":"<b>Requiring data:</b><br>")+this.info+"</font>";
        contentData+=(isLangIndo?"<br><br><b>Data Anda:</b><br>":"<br><br><b>Your Data:</b><br>")+data;

        // Same API 24 split for Html.fromHtml as in onCreate.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
            builder.setMessage(Html.fromHtml(contentData,Html.FROM_HTML_MODE_COMPACT));
        }else{
            builder.setMessage(Html.fromHtml(contentData));
        }

        builder.setPositiveButton(isLangIndo?"Proses":"Proceed", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialogView.dismiss();
                dialog.dismiss();
                addAntre(data,tgl);
            }
        });

        builder.setNegativeButton(isLangIndo?"Batal":"Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
    /**
     * Sends the manager's cancel list, URI-encoded into the path, only when something was uploaded
     * or marked for deletion. The application context keeps the request independent of this
     * activity, and its reply is ignored.
     */
    private void cancelPhotoAdd() {
        if(!getDeletePhotoUploaded().equals("") || !getUploadedPhoto().equals("")){
            String cancelPhotoList = photoAttachment.getCancelPhotoList();
            StringRequestMethod strConn =  new StringRequestMethod(getApplicationContext(), "https://api.queue.example/canceldel/" + Uri.encode(cancelPhotoList), "GET");
            strConn.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String response) {
                }
                @Override
                public void onResponseErrorCall(VolleyError error) {
                }
            });
            strConn.call();
        }
    }

    /**
     * Every result, including the form activities', goes to the photo manager when one exists. The
     * upload listener is set first, so a processed image is uploaded with the slot id the manager
     * reports.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("onActivityResult","true");
        if (photoAttachment != null) {
            photoAttachment.setNextOnBitmapListener(new HorizPhotoManager.OnBitmapNextEvent() {
                @Override
                public void onBitmapNextEvent(Bitmap scaledBitmap, Uri image_uri,int id) {
                    upload(ImageSaver14a.getByteDataFromBitmap(scaledBitmap),id);
                }
            });
            photoAttachment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Marks the slot as uploading, then posts the raw image bytes. A success stores the server's
     * file name for that slot. A network failure clears the status and removes the photo from its
     * slot, so a failed image is not submitted.
     */
    private void upload(byte[] byteData, final int id) {
        if(photoAttachment!=null){
            photoAttachment.setUploadSts(true,id);
        }
        StringRequestMethod srUpload = new StringRequestMethod(this,"https://photos.queue.example/q/photoAntre.php", "POST", byteData);
        srUpload.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                // Clears the uploading state before parsing, so a bad reply does not leave submit
                // blocked on "please wait".
                photoAttachment.setUploadSts(false,id);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean("error")) {
                        if(photoAttachment!=null){
                            photoAttachment.setParam1(id,jsonObject.getString("nama"));
                        }
                    } else {
                        Toast.makeText(SpeedQBookingDate.this, jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SpeedQBookingDate.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                if(photoAttachment!=null) {
                    photoAttachment.setUploadSts(false, id);
                    photoAttachment.deletePhotoWithoutList(id);
                }
                Toast.makeText(SpeedQBookingDate.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srUpload.call();
    }

    /**
     * Sets up the toolbar, the date list, the month selector, the collapsible description and
     * pull-to-refresh. Fields assigned here (pb, rvDate, tvMonth, cvMonthYear) must exist before
     * any date request returns.
     */
    private void initLayout(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(siteName);
        toolbar.setSubtitle(counterName);

        rvDate = findViewById(R.id.rvDate);
        rvDate.setLayoutManager(new LinearLayoutManager(this));
        // With nested scrolling off, the list does not take scroll gestures away from its
        // scrolling parent.
        ViewCompat.setNestedScrollingEnabled(rvDate,false);


        tvMonth = findViewById(R.id.tv_month);
        LinearLayout layMonthYear = findViewById(R.id.lay_month_year);
        tvMonth.setText(monthYearQ);
        layMonthYear.setVisibility(View.VISIBLE);
        layMonthYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMonth();
            }
        });
        cvMonthYear = (CardView) findViewById(R.id.cv_month_year);
        // Stays hidden until a date response arrives that is not an event.
        cvMonthYear.setVisibility(View.GONE);


        final LinearLayout layCollapse = findViewById(R.id.lay_collapse);
        final TextView tvMore = findViewById(R.id.tv_more);
        final TextView tvLess = findViewById(R.id.tv_less);
        final RelativeLayout layMore = findViewById(R.id.lay_more);
        layMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the state and animates to it. tvMore is shown while collapsed and
                // tvLess while expanded.
                collapseDetail = !collapseDetail;

                if(collapseDetail){
                    tvMore.setVisibility(View.VISIBLE);
                    tvLess.setVisibility(View.GONE);
                    ViewAnim.collapse(layCollapse);
                }else{
                    tvLess.setVisibility(View.VISIBLE);
                    tvMore.setVisibility(View.GONE);
                    ViewAnim.expand(layCollapse);
                }
            }
        });
        tvMore.setVisibility(View.GONE);
        tvLess.setVisibility(View.GONE);
        layMore.setVisibility(View.GONE);

        TextView tvDesc = findViewById(R.id.tv_desc);
        tvDesc.setText(counterDesc);
        tvDesc.setVisibility(View.VISIBLE);

        //DEFAULT
        layCollapse.setVisibility(View.VISIBLE);
        // measure(0,0) measures with UNSPECIFIED size, which gives the natural height the delayed
        // check below compares.
        layCollapse.measure(0,0);


        pb = findViewById(R.id.pb_loading);
        pb.setVisibility(View.GONE);
        swipeRefreshLayout = findViewById(R.id.swipeRefresh);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the spinner at once; the progress bar and gallery loader show the reload
                // instead.
                swipeRefreshLayout.setRefreshing(false);
                getGallery(new OnData() {
                    @Override
                    public void onError(String errorMessage) {
                        if(!errorMessage.equals("-")){
                            Toast.makeText(SpeedQBookingDate.this, errorMessage, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onData(String newMessage) {

                    }
                });
                // Reloads the month already selected, not the current month.
                getDate(monthQ,yearQ);
            }
        });




        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_black_24));
        // Set after setSupportActionBar so it replaces the action bar's navigation handling.
        // Toolbar back then goes through onBackPressed and its deep-link rule.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        if(!counterDesc.equals("")){
            DelayHandler delayHandler = new DelayHandler(new DelayHandler.OnDelayHandler() {
                @Override
                public void nextEvent() {
                    //SHOW
                    if (layCollapse.getMeasuredHeight() > 200) {
                        layMore.setVisibility(View.VISIBLE);

                        if (collapseDetail) {
                            tvMore.setVisibility(View.VISIBLE);
                            tvLess.setVisibility(View.GONE);
                            ViewAnim.collapse(layCollapse);
                        } else {
                            tvLess.setVisibility(View.VISIBLE);
                            tvMore.setVisibility(View.GONE);
                            ViewAnim.expand(layCollapse);
                        }
                    } else {
                        layMore.setVisibility(View.GONE);
                    }
                }
            });
        }else{
            layCollapse.setVisibility(View.GONE);
        }
    }

    /**
     * True means the description is collapsed. Both the toggle and the delayed first layout read
     * it.
     */
    boolean collapseDetail  = true;

    /**
     * Forwards permission results to the photo manager when one exists, so it can go on with
     * camera or gallery access.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Log.e("onRequestPermissions","abc");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (photoAttachment != null) {
            photoAttachment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
