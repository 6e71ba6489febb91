/*
 * Loads one customer's cart for one restaurant from the server, shows it with its running total,
 * lets the user pick in-resto, take-away or delivery, and turns the cart into a booking. onCreate
 * reads the restaurant and customer ids and calls createLayoutCart, which fetches the cart through
 * getCart; the response fills listCart and totalPrice, and emptyOrNotCart then inflates either the
 * filled or the empty layout. The booking button leads to getDetail, which fetches tax, service
 * and discount rates and shows a price breakdown; confirming it runs createBooking.
 * confirmDeleteCart leads to deleteCart, which adjusts totalPrice, listCart and the session
 * counters before rebuilding the layout through emptyOrNotCart. Result codes tell the launching
 * activity whether a booking was made, an item was deleted, or the screen was opened from a
 * notification.
 */
package com.weldevik.speedid.speedResto;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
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
import com.weldevik.speedid.speedResto.adapter.AdapterCart;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.ListCart;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.weldevik.speedid.utils.dialog.TimePicker2TxView;
import com.weldevik.speedid.utils.time.StaticTime;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCustomerCart extends AppCompatActivity {

    /**
     * Session store for cart state: createBooking clears it, and deleteCart marks it empty and
     * lowers its item count.
     */
    private SessionResto session;

    /**
     * One progress dialog shared by every request; showDialog and hideDialog wrap each request so
     * it appears once and closes when the response or error arrives.
     */
    ProgressDialog pDialog;
    Toolbar toolbar;
    TextView tvTitle;
    /**
     * Both containers are cleared before each rebuild, and emptyOrNotCart adds its inflated layout
     * to the relative one.
     */
    LinearLayout layoutAwal;
    RelativeLayout layoutAwalRelative;
    RecyclerView rv_order;
    RadioGroup radioGroup;
    RadioButton radioInResto, radioTakeAway, radioDelivery;
    EditText etAddress;
    /**
     * Running sum of the line prices, with the promo price used where status_promo is "1".
     * Example: 20000 x 2 at normal price plus 15000 x 1 on promo gives 55000. grand_total is set
     * only in getDetail.
     */
    double totalPrice, grand_total;
    /**
     * Whole-number percentages read from the server in getDetail and used there in the price
     * breakdown.
     */
    int tax, service, discount;
    /**
     * German symbols give '.' for grouping and ',' for decimals, so 55000 is shown as "55.000,00".
     */
    final DecimalFormat formatIdr;
    List<ListCart> listCart;
    /**
     * date, time and address are set by the booking button handler and are emptied for
     * non-delivery bookings before createBooking sends them.
     */
    String id_resto, id_customer, date, time, address;
    TextView tvDate, tvTime;
    /**
     * Booking method sent to the server: 1 in resto, 2 take away, 3 delivery. It starts at 1 to
     * match the radio button that emptyOrNotCart checks by default.
     */
    int metode_booking=1;

    /**
     * When true, leaving the screen by back or the toolbar arrow sets
     * RESULT_CART_BACK_isFromNotif_TRUE.
     */
    boolean isFromNotif = false;

    /**
     * formatIdr is final, so it has to be assigned here; Android creates the activity through this
     * no-argument constructor.
     */
    public HomeCustomerCart(){
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.GERMAN);
        formatIdr = new DecimalFormat("#,##0.00",symbols);
    }

    /**
     * Result code set after a successful delete so the caller can refresh its own cart state.
     */
    static final int RESULT_DELETE_ITEM_CART = 3;
    /**
     * Result code set when the screen was opened from a notification and the user goes back.
     */
    static final int RESULT_CART_BACK_isFromNotif_TRUE = 77;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_customer_cart);

        Intent retrieveData = getIntent();
        // Only the presence of the extra matters; any value, even an empty string, sets the flag.
        String tempFromNotif = retrieveData.getStringExtra("isFromNotif");
        if(tempFromNotif!=null) isFromNotif = true;

        // The launching intent must carry extras with id_resto and id_customer, because every
        // request sends them.
        Bundle extras = getIntent().getExtras();
        id_resto = extras.getString("id_resto");
        id_customer = extras.getString("id_customer");
        listCart = new ArrayList<>();
        session = new SessionResto(getApplicationContext());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // Totals start at zero and grow only as getCart parses cart items.
        totalPrice = 0;
        tax = 0;
        service = 0;
        discount = 0;
        grand_total = 0;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        tvTitle.setText(R.string.my_order);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow repeats onBackPressed: it sets the notification result first, then
        // calls the superclass back handling.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if(isFromNotif) setResult(RESULT_CART_BACK_isFromNotif_TRUE);
                HomeCustomerCart.super.onBackPressed();
            }
        });

        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is running.
        pDialog.setCancelable(false);
        layoutAwal = (LinearLayout) findViewById(R.id.content_dinamic_linear);
        layoutAwalRelative = (RelativeLayout) findViewById(R.id.content_dinamic_relative);

        // Starts the first fetch; the cart layout appears only after the server answers.
        createLayoutCart();

    }

/////////////////----------------------------- LIST CART --------------------------------------------////
    private void createLayoutCart() {
        // Clears the list and both containers so rows and inflated layouts from an earlier load do
        // not pile up.
        listCart.clear();
        layoutAwal.removeAllViews();
        layoutAwalRelative.removeAllViews();
        getCart();
    }

    /**
     * Posts the customer, restaurant and current user date-time, then parses the "cart" array into
     * listCart and adds each line into totalPrice.
     */
    private void getCart() {
        // Tag used to cancel the request
        String tag_string_req = "req_getListCart";

        pDialog.setMessage("Load order ...");
        showDialog();

        // Volley calls getParams below to build the form body; the response is JSON with an
        // "error" flag and either "cart" or "error_msg".
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_GET_LIST_CART,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Dismissed first, so the dialog closes whether parsing then succeeds,
                        // reports a server error or throws.
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if(!error){
                                JSONArray jsonArray = (JSONArray) jObj.get("cart");

                                for(int i=0;i<jsonArray.length();i++){
                                    JSONObject object = (JSONObject) jsonArray.get(i);
                                    String id_menu = object.getString("id_menu");
                                    String nama_menu = object.getString("name");
                                    // Prices arrive as strings and are parsed as whole numbers;
                                    // the German integer format turns 25000 into "25.000" for
                                    // display.
                                    int harga = Integer.parseInt(object.getString("price"));
                                    String hargaFormatIdr = NumberFormat.getIntegerInstance(Locale.GERMAN).format(harga);
                                    String path_photo = object.getString("path_photo");
                                    int harga_promo = Integer.parseInt(object.getString("harga_promo"));
                                    String harga_promo_format = NumberFormat.getIntegerInstance(Locale.GERMAN).format(harga_promo);
                                    String status_promo = object.getString("status_promo");
                                    String tgl_akhir_promo = object.getString("tgl_akhir_promo");
                                    int qty = object.getInt("qty");
                                    String note_order = object.getString("note_order");
                                    String description = object.getString("description");

                                    // Example: harga 30000, harga_promo 25000, qty 2, status_promo
                                    // "1" adds 50000; with any other status it would add 60000.
                                    if(status_promo.equals("1")) totalPrice += harga_promo*qty;
                                    else totalPrice += harga*qty;

                                    // Each ListCart keeps both the raw and the formatted prices,
                                    // so the list can display them and a later delete can subtract
                                    // the raw ones.
                                    listCart.add(new ListCart(id_menu, nama_menu, hargaFormatIdr, harga, qty, path_photo, note_order, harga_promo, harga_promo_format, status_promo, tgl_akhir_promo, description));
                                }
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                // The server's own message is shown and listCart stays as cleared,
                                // so the empty layout follows.
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Runs after success, server error or JSON error, so the layout is always
                        // rebuilt from whatever listCart holds at this point.
                        emptyOrNotCart();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure only the toast is shown; nothing is inflated, so both
                // containers stay empty.
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                // dateTimeUser sends the device's current date-time from StaticTime along with the
                // two ids.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id_customer);
                params.put("id_resto", id_resto);
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Adds either the filled or the empty cart layout to layoutAwalRelative. Callers clear the
     * containers first, otherwise a second layout would be stacked on the first.
     */
    private void emptyOrNotCart() {
        if(listCart.size() > 0) {
            ViewGroup parent = (ViewGroup) findViewById(R.id.layout_include_home_customer_cart);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating against the include's parent without attaching gives the view proper
            // layout params; they are then replaced with match-parent ones before the view is
            // added.
            View addView = inflater.inflate(R.layout.activity_home_customer_cart_not_empty, parent, false);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView.setLayoutParams(layoutParams);
            layoutAwalRelative.addView(addView);

            // These lookups work only after addView, because the views belong to the layout that
            // was just inflated.
            TextView priceTotal = (TextView) findViewById(R.id.total_cart);
            // Shows the plain item total; discount, service and tax are applied only in the
            // getDetail dialog.
            priceTotal.setText(formatIdr.format(totalPrice));

            /// radiogroup layanan
            tvDate = (TextView) findViewById(R.id.tvDate);
            tvTime = (TextView) findViewById(R.id.tvTime);
            etAddress = (EditText) findViewById(R.id.etAddress);
            radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
            radioInResto = (RadioButton) findViewById(R.id.radioInResto);
            radioTakeAway = (RadioButton) findViewById(R.id.radioTakeAway);
            radioDelivery = (RadioButton) findViewById(R.id.radioDelivery);

            // Each rebuild, including the one after a delete, resets the choice to in-resto. The
            // listener is attached afterwards, so this call does not trigger it.
            radioInResto.setChecked(true);
            metode_booking = 1;
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // The listener reads the buttons' states rather than checkedId; only delivery
                    // shows the date, time and address fields.
                    if (radioInResto.isChecked()) {
                        tvDate.setVisibility(View.GONE);
                        tvTime.setVisibility(View.GONE);
                        etAddress.setVisibility(View.GONE);
                        metode_booking =1;
                    } else if (radioTakeAway.isChecked()) {
                        tvDate.setVisibility(View.GONE);
                        tvTime.setVisibility(View.GONE);
                        etAddress.setVisibility(View.GONE);
                        metode_booking =2;
                    } else if (radioDelivery.isChecked()) {
                        tvDate.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                        etAddress.setVisibility(View.VISIBLE);
                        metode_booking =3;
                    }
                }
            });
            tvDate.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Opens the project's date dialog, which writes the chosen date into tvDate in
                    // dd-MM-yyyy form; the onSet callback is empty, so nothing else reacts to the
                    // choice.
                    new DateSelect2TxView(HomeCustomerCart.this, R.style.DatePickerResto, null, tvDate, "dd-MM-yyyy",
                            null, 1, false, new DateSelect2TxView.OnDateSelected() {
                        @Override
                        public void onSet(Calendar calendar) {
                        }
                    });
                }
            });
            tvTime.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Opens the project's time dialog, which writes the chosen time into tvTime.
                    new TimePicker2TxView(HomeCustomerCart.this, R.style.DatePickerResto, tvTime);
                }
            });
            Button btnCreateBooking = (Button) findViewById(R.id.btnCreateBooking);
            btnCreateBooking.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The displayed dd-MM-yyyy date is converted to yyyy-MM-dd for the server, and
                    // the emptiness check below tests the converted value.
                    date = StaticTime.formatDateFromString("dd-MM-yyyy","yyyy-MM-dd",tvDate.getText().toString().trim());
                    time = tvTime.getText().toString().trim();
                    address = etAddress.getText().toString().trim();
                    if(radioDelivery.isChecked()){
                        // If all three fields are empty, all three are flagged; otherwise only the
                        // first empty one is flagged, checked in the order date, time, address.
                        if(date.equals("") && time.equals("") && address.equals("")){
                            tvDate.setError("Cannot be empty");
                            tvTime.setError("Cannot be empty");
                            etAddress.setError("Cannot be empty");
                        } else if(date.equals("")){
                            tvDate.setError("Cannot be empty");
                        } else if(time.equals("")){
                            tvTime.setError("Cannot be empty");
                        } else if(address.equals("")){
                            etAddress.setError("Cannot be empty");
                        } else {
                            getDetail();
                        }
                    } else {
                        // Non-delivery bookings send empty strings, so anything typed while
                        // delivery was selected is not sent.
                        date = "";
                        time = "";
                        address = "";
                        getDetail();
                    }
                }
            });

            // A new AdapterCart is built on each rebuild from this activity and the shared
            // listCart.
            rv_order = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
            rv_order.setLayoutManager(mLayoutManager);
            AdapterCart adapterProduk = new AdapterCart(HomeCustomerCart.this, listCart);
            rv_order.setAdapter(adapterProduk);
        } else {
            // With no items, only the empty-cart layout is shown and no booking controls are set
            // up.
            ViewGroup parent = (ViewGroup) findViewById(R.id.layout_include_home_customer_cart);
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View addView = inflater.inflate(R.layout.activity_home_customer_cart_empty, parent, false);

            RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            addView.setLayoutParams(layoutParams);
            layoutAwalRelative.addView(addView);
        }
    }

    /**
     * Fetches the restaurant's tax, service and discount rates, works out the breakdown from
     * totalPrice and asks for confirmation before booking.
     */
    private void getDetail() {
        // Tag used to cancel the request
        String tag_string_req = "req_getDetail";

        pDialog.setMessage("Wait a second ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_GET_TAX_SERVICE_DISCOUNT,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if(!error){
                                JSONObject info = jObj.getJSONObject("info");
                                tax = Integer.parseInt(info.getString("tax"));
                                service = Integer.parseInt(info.getString("service"));
                                discount = Integer.parseInt(info.getString("disc"));

                                // Discount comes off first, service is charged on the discounted
                                // total, and tax on discounted total plus service. Example: total
                                // 100000, disc 10, service 5, tax 10 gives discount 10000, service
                                // 4500 on 90000, tax 9450 on 94500.
                                double modalDiscount = (totalPrice*discount)/100;
                                double totalServiceDanDisc = totalPrice-modalDiscount;
                                double modalService = (totalServiceDanDisc*service)/100;
                                double totalTaxDanSer = totalPrice-modalDiscount+modalService;
                                double modalTax = (totalTaxDanSer*tax)/100;
                                // Continuing the example: 100000 - 10000 + 9450 + 4500 = 103950.
                                grand_total = totalPrice-modalDiscount+modalTax+modalService;

                                // The breakdown is only displayed; the dialog can be cancelled,
                                // and grand_total itself is not sent with the booking.
                                AlertDialog.Builder builder2 = new AlertDialog.Builder(HomeCustomerCart.this)
                                        .setTitle("Detail Booking")
                                        .setMessage("Total               : "+formatIdr.format(totalPrice)+"\n" +
                                                    "Discount        : "+formatIdr.format(modalDiscount)+" ("+discount+"%)\n" +
                                                    "Service           : "+formatIdr.format(modalService)+" ("+service+"%)\n" +
                                                    "Tax                  : "+formatIdr.format(modalTax)+" ("+tax+"%)\n" +
                                                    "Grand Total   : "+formatIdr.format(grand_total)+"\n \n")
                                        .setCancelable(true)
                                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Only the discount percentage is passed on; the
                                                // server receives it as "disc".
                                                createBooking(discount);
                                            }
                                        }).setNegativeButton("CANCEL",null);
                                builder2.show();

                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", id_customer);

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Posts the booking with the discount, booking method and delivery fields. disc is final
     * because the anonymous getParams reads it.
     */
    private void createBooking(final int disc) {
        // Tag used to cancel the request
        String tag_string_req = "req_createBooking";

        pDialog.setMessage("Create booking ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_CREATE_BOOKING,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if(!error){
                                // After a successful booking the cached booking data is cleared,
                                // the cart is marked empty with zero items, RESULT_OK is set, the
                                // booking page of SpeedRestoHome is opened and this screen closes.
                                session.saveData("",SessionResto.CACHE_BOOKING);
                                session.setCartEmpty(true);
                                session.setCartItems(0);
                                // Set before finish so the launching activity receives it.
                                setResult(RESULT_OK);
                                Intent intent = new Intent(HomeCustomerCart.this, SpeedRestoHome.class);
                                intent.putExtra("page", "booking");
                                startActivity(intent);
                                finish();
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams when it builds the body, so the fields below are read at
                // that time, not when the booking button was pressed.
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", id_customer);
                params.put("disc", String.valueOf(disc));
                params.put("metode_booking", String.valueOf(metode_booking));
                // String.valueOf turns each field into text; for non-delivery bookings they are
                // the empty strings set by the button handler.
                params.put("date", String.valueOf(date));
                params.put("time", String.valueOf(time));
                params.put("address", String.valueOf(address));

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

/////////////////----------------------------- DELETE CART --------------------------------------------////
    public void confirmDeleteCart(final int position, final int priceI, final int price_promo_i, final String status_promo, final int qty, final String id_menu){
        // Confirmation step for a delete; the arguments are passed unchanged to deleteCart only if
        // the user picks YES.
        new AlertDialog.Builder(this)
                .setTitle("Confirm")
                .setMessage("Sure want to delete this item?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("YES", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        deleteCart(position, priceI, price_promo_i, status_promo, qty, id_menu);
                    }
                })
                .setNegativeButton("CANCEL",null).show();
    }

    /**
     * The server deletes by customer and menu id. position, the prices, status_promo and qty are
     * used only to update the local list, total and session.
     */
    private void deleteCart(final int position, final int priceI, final int price_promo_i, final String status_promo, final int qty, final String id_menu) {
        // Tag used to cancel the request
        String tag_string_req = "req_deleteCart";

        pDialog.setMessage("Deleting ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_DELETE_CART,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hideDialog();

                        try {
                            JSONObject jObj = new JSONObject(response);
                            boolean error = jObj.getBoolean("error");
                            if(!error){
                                // Subtracts the line the same way getCart added it. Example: promo
                                // 25000 x 2 with status "1" removes 50000 from totalPrice.
                                if(status_promo.equals("1"))totalPrice -= price_promo_i*qty;
                                else totalPrice -= priceI*qty;
                                // Removes by index, so position must still refer to the same item
                                // in listCart.
                                listCart.remove(position);
                                // Removing the last item marks the session cart empty, matching
                                // what createBooking does.
                                if(listCart.size()<1) session.setCartEmpty(true);

                                // The stored item count drops by one per deleted line, e.g. 3
                                // becomes 2.
                                int banyaknyaCart = session.getCartItems();
                                session.setCartItems(--banyaknyaCart);
                                // Tells the caller that the cart changed, so it can update its own
                                // view.
                                setResult(RESULT_DELETE_ITEM_CART);
                            } else {
                                String errorMsg = jObj.getString("error_msg");
                                Toast.makeText(getApplicationContext(),
                                        errorMsg, Toast.LENGTH_LONG).show();
                            }
                        } catch (JSONException e) {
                            // JSON error
                            e.printStackTrace();
                        }
                        // Rebuilds the layout after every parsed or failed response, including
                        // server errors; emptyOrNotCart shows the empty layout once the list has
                        // no items.
                        layoutAwal.removeAllViews();
                        layoutAwalRelative.removeAllViews();
                        emptyOrNotCart();
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On network failure the current layout stays as it is, with no rebuild.
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        })

        {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id_customer);
                params.put("id_menu", id_menu);

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

/////////////////----------------------------- ZOOM IMAGE --------------------------------------------////
    public void zoomImageFullscreen(String nama_menu, String path_photo, String description){
        // A missing description that arrives as the text "null" is shown as an empty string.
        if(description.equals("null")) description = "";
        Intent intent = new Intent(HomeCustomerCart.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        startActivity(intent);
    }

/////////////////----------------------------- GLOBAL --------------------------------------------////
    private void showDialog() {
        // Checked so repeated calls during a request do not show the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        // Checked so a late response cannot dismiss a dialog that is not showing.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onBackPressed(){
        // Sets the notification result before the default back handling finishes the activity, the
        // same as the toolbar arrow does.
        if(isFromNotif) setResult(RESULT_CART_BACK_isFromNotif_TRUE);
        super.onBackPressed();
    }

}
