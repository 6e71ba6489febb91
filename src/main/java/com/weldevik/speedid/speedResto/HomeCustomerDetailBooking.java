/*
 * Shows one booking's details. It reads the booking fields from the launching Intent's extras,
 * renders the booking code as a QR bitmap, and fills the header views, revealing the date and
 * address rows only for delivery bookings. It then POSTs the booking and restaurant ids through
 * the shared Volley queue and turns each returned menu line into a ListMenuBooking, adding its
 * subtotal to total. After the response it derives discount, service and tax from that total and
 * binds the list to a RecyclerView. The progress dialog is shown before the request and dismissed
 * when any response or error arrives.
 */
package com.weldevik.speedid.speedResto;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.weldevik.speedid.speedResto.adapter.AdapterBooking;
import com.weldevik.speedid.speedResto.model.ListMenuBooking;
import com.weldevik.speedid.utils.time.StaticTime;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeCustomerDetailBooking extends AppCompatActivity {
    ProgressDialog pDialog;
    Toolbar toolbar;
    TextView tvTitle, tvCreated, tvBookingCode, tvRestoName, tvTotal, tvTax, tvService, tvDiscount, tvGrandTotal, tvType, tvDate, tvAddress;
    LinearLayout layoutDate, layoutAddress;
    RecyclerView rv_detail_booking;
    private List<ListMenuBooking> listMenuBooking;
    /**
     * Copied from the extras in onCreate before any request is queued, because getParams reads
     * id_booking and id_resto when the request is sent.
     */
    String id_booking, code, metode_booking, delivery_date, delivery_time, delivery_address, created, id_resto, name_resto;
    /**
     * tax and service are percentages overwritten from each menu item in the response; disc is the
     * discount percentage taken from the extras.
     */
    int tax, service, disc;
    Bitmap barcode;
    Bundle extra;
    /**
     * Running sum of line subtotals filled by getMenuBooking; it is the base for the discount,
     * service and tax amounts.
     */
    public double total = 0;
    /**
     * German symbols make '.' the grouping separator and ',' the decimal mark, so 103950.5 prints
     * as "103.950,5"; the pattern keeps at most two decimals and drops trailing zeros.
     */
    final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedresto_home_detail_booking);

        //header
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                HomeCustomerDetailBooking.super.onBackPressed();
            }
        });

        //name activity
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("Detail Booking");
        // getExtras returns null when the Intent carries no extras, and the next line would then
        // throw; the keys match those packed by SpeedRestoHome.showDetailBooking.
        extra = getIntent().getExtras();
        id_booking = extra.getString("id_booking");
        id_resto = extra.getString("id_resto");
        name_resto = extra.getString("name_resto");
        code = extra.getString("code");
        created = extra.getString("created");
        // getInt returns 0 for a missing key, so a booking launched without "disc" gets no
        // discount.
        disc = extra.getInt("disc");
        metode_booking = extra.getString("metode_booking");
        delivery_date = extra.getString("delivery_date");
        delivery_time = extra.getString("delivery_time");
        delivery_address = extra.getString("delivery_address");
        MultiFormatWriter writer = new MultiFormatWriter();
        try {
            // Encodes the booking code as a 500 by 500 QR matrix and converts it to a bitmap; on
            // WriterException the trace is printed and barcode stays null.
            BitMatrix matrix = writer.encode(code, BarcodeFormat.QR_CODE, 500, 500);
            BarcodeEncoder encoder = new BarcodeEncoder();
            barcode = encoder.createBitmap(matrix);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        listMenuBooking = new ArrayList<>();

        pDialog = new ProgressDialog(this);
        // The loading dialog cannot be dismissed by the user; only hideDialog closes it.
        pDialog.setCancelable(false);
        tvCreated = (TextView) findViewById(R.id.tvCreated);
        tvBookingCode = (TextView) findViewById(R.id.tvBookingCode);
        tvRestoName = (TextView) findViewById(R.id.tvRestoName);
        tvTotal = (TextView) findViewById(R.id.tvTotal);
        tvTax = (TextView) findViewById(R.id.tvTax);
        tvService = (TextView) findViewById(R.id.tvService);
        tvDiscount = (TextView) findViewById(R.id.tvDiscount);
        tvGrandTotal = (TextView) findViewById(R.id.tvGrandTotal);
        layoutDate = (LinearLayout) findViewById(R.id.layoutDate);
        layoutAddress = (LinearLayout) findViewById(R.id.layoutAddress);
        tvType = (TextView) findViewById(R.id.tvType);
        tvDate = (TextView) findViewById(R.id.tvDate);
        tvAddress = (TextView) findViewById(R.id.tvAddress);

        // Hands StaticTime the stored pattern and the display pattern for the created timestamp.
        tvCreated.setText(StaticTime.formatDateFromString("yyyy-MM-dd HH:mm", "dd MMMM yyyy (HH:mm)", created));
        tvBookingCode.setText(code);
        tvRestoName.setText(name_resto);
        String type = "";
        // A String switch throws NullPointerException on a null metode_booking; any value other
        // than "1", "2" or "3" leaves the type text empty.
        switch (metode_booking){
            case "1":
                type = "In Resto";
                break;
            case "2":
                type = "Take Away";
                break;
            case "3":
                type = "Delivery";
                break;
        }
        tvType.setText(type);
        // Only delivery bookings reveal the date and address rows; for the other types those
        // layouts keep the visibility set in the layout file.
        if(metode_booking.equals("3")){
            tvAddress.setText(delivery_address);
            layoutDate.setVisibility(View.VISIBLE);
            String date = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMMM yyyy", delivery_date);
            // Shows the reformatted delivery date followed by the raw delivery time in
            // parentheses.
            tvDate.setText(date+" ("+delivery_time+")");
            layoutAddress.setVisibility(View.VISIBLE);
        }

        createLayoutDetailBooking();
    }

    public void createLayoutDetailBooking(){
        // Clearing first keeps a repeated call from appending the same rows twice.
        listMenuBooking.clear();
        getMenuBooking();
    }

    private void getMenuBooking(){
        pDialog.setMessage("Load detail booking ...");
        showDialog();

        StringRequest reqCus = new StringRequest(Request.Method.POST, Server.URL_GET_LIST_MENU_DETAIL_BOOKING_CUSTOMER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed as soon as a response arrives, before parsing, so a parse failure
                // cannot leave the dialog open.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        JSONArray menuArr = (JSONArray) jObj.get("menu");
                        for (int i=0; i<menuArr.length();i++) {
                            JSONObject objMenu = (JSONObject) menuArr.get(i);
                            String name = objMenu.getString("name");
                            // Prices arrive as strings; a non-numeric value throws
                            // NumberFormatException, which the JSONException handler below does
                            // not catch.
                            double price = Double.parseDouble(objMenu.getString("price"));
                            double price_promo = Double.parseDouble(objMenu.getString("price_promo"));
                            String path_photo = objMenu.getString("path_photo");
                            String status_promo = objMenu.getString("status_promo");
                            String tgl_akhir_promo = objMenu.getString("tgl_akhir_promo");
                            int qty = objMenu.getInt("qty");
                            String note = objMenu.getString("note");
                            String menu_status = objMenu.getString("status");
                            // Every item overwrites tax and service, so the percentages used for
                            // the summary are those of the last item in the array.
                            tax = Integer.parseInt(objMenu.getString("tax"));
                            service = Integer.parseInt(objMenu.getString("service"));
                            String description = objMenu.getString("description");
                            double subtotal = 0;
                            // A promo flag of "1" prices the line at the promo price: qty 2, price
                            // 25000, price_promo 20000 gives 40000 instead of 50000.
                            if(status_promo.equals("1")){
                                subtotal = qty*price_promo;
                            }else{
                                subtotal = qty*price;
                            }

                            total += subtotal;
                            listMenuBooking.add(new ListMenuBooking(name, price, price_promo, path_photo, status_promo, tgl_akhir_promo, qty, note, subtotal, menu_status, description));
                        }
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {

                    // JSON error
                    e.printStackTrace();
                }
                // Runs after a successful parse, a server-reported error and a JSON failure alike;
                // network failures go to the error listener and never reach here.
                emptyOrNotLayoutDetailBooking();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure only the toast and dialog change; the list and totals are
                // left as they were.
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // menambahkan parameter post
                Map<String, String> params = new HashMap<String, String>();
                // Sent as POST form fields.
                params.put("id_booking", id_booking);
                params.put("id_resto", id_resto);
                // Also sends the device's current date and time as reported by StaticTime.
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());
                return params;
            }
        };

        // menambahkan request ke request queue
        GlobalClass.getInstance().addToRequestQueue(reqCus, "req_getListDetailBooking");
    }

    private void emptyOrNotLayoutDetailBooking(){
        // With an empty list nothing is bound and the summary views keep their layout text.
        if (listMenuBooking.size() > 0){
            rv_detail_booking = (RecyclerView) findViewById(R.id.rv);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
            rv_detail_booking.setLayoutManager(layoutManager);
            double discount = 0;
            double tax_calc = 0;
            double service_calc = 0;
            // Worked through with total 100000, disc 10, service 5, tax 10: discount 10000,
            // service (90000*5)/100 = 4500, tax ((90000+4500)*10)/100 = 9450.
            discount = (disc*total)/100;
            service_calc = ((total-discount)*service)/100;
            // Tax is charged on the discounted total plus service, not on the raw total.
            tax_calc = ((total-discount+service_calc)*tax)/100;
            tvTotal.setText(formatIdr.format(total));
            tvTax.setText(formatIdr.format(tax_calc)+" ("+tax+"%)");
            tvService.setText(formatIdr.format(service_calc)+" ("+service+"%)");
            tvDiscount.setText(formatIdr.format(discount)+" ("+disc+"%)");
            // Continuing the example: 100000 - 10000 + 9450 + 4500 = 103950, shown as "103.950".
            tvGrandTotal.setText(formatIdr.format(total-discount+tax_calc+service_calc));

            AdapterBooking adapter = new AdapterBooking(this, listMenuBooking);
            rv_detail_booking.setAdapter(adapter);
            registerForContextMenu(rv_detail_booking);
        }
    }

    public void zoomImageFullscreen(String nama_menu, String path_photo, String description){
        // A description holding the literal text "null" is replaced by an empty string so the
        // viewer shows no description.
        if(description.equals("null")){
            description = "";
        }
        Intent intent = new Intent(HomeCustomerDetailBooking.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        startActivity(intent);
    }

    private void showDialog() {
        // The isShowing checks let show and hide be called in any order without showing the dialog
        // twice or dismissing one that is not visible.
        if (!pDialog.isShowing())
            pDialog.show();
    }
    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }
}
