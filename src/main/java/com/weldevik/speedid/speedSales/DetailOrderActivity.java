/*
 * Fills the header from the launching extras in onCreate, then getOrderItems posts the booking and
 * shop ids while a progress dialog the user cannot close is showing. The response listener
 * rebuilds listMenuBooking and the running total and takes tax from the lines. It then hands over
 * to showOrder, which derives discount, tax and grand total and binds the list adapter. disc, tax
 * and total are fields because the extras, the listener and showOrder write or read them at
 * different moments. zoomImageFullscreen opens a menu photo full screen.
 */
package com.weldevik.speedid.speedSales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.weldevik.speedid.speedResto.ZoomImageFullscreenActivity;
import com.weldevik.speedid.speedSales.adapter.ItemOrderAdapter;
import com.weldevik.speedid.speedSales.model.ListMenuBooking;
import com.weldevik.speedid.utils.time.StaticTime;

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

/**
 * One order of the customer: the header comes from the extras SpeedSalesHome.showDetailBooking
 * sends, the lines from the server. Totals as in CartViewActivity: the discount comes off the
 * total, and tax is charged on what remains.
 */
public class DetailOrderActivity extends AppCompatActivity {
    ProgressDialog pDialog;
    TextView tvTotal, tvTax, tvDiscount, tvGrandTotal;
    RecyclerView rv;
    final List<ListMenuBooking> listMenuBooking = new ArrayList<>();
    String id_booking, id_shop;
    /**
     * disc comes from the extras and is 0 when absent. Every line the server returns overwrites
     * tax, so the summary uses the rate of the last line.
     */
    int disc, tax;
    double total = 0;
    /**
     * German symbols give '.' for thousands and ',' for decimals, with at most two fraction
     * digits: 1234567.5 prints as 1.234.567,5 and 20000 as 20.000.
     */
    final DecimalFormat formatIdr = new DecimalFormat("#,###.##", new DecimalFormatSymbols(Locale.GERMAN));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssales_detail_order_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.sr_detail_order);

        Bundle extra = getIntent().getExtras();
        id_booking = extra.getString("id_booking");
        id_shop = extra.getString("id_resto");
        disc = extra.getInt("disc");
        // The default keeps the equals checks below working when no method was sent.
        String metode_booking = extra.getString("metode_booking", "");

        ((TextView) findViewById(R.id.tvBookingCode)).setText(extra.getString("code"));
        ((TextView) findViewById(R.id.tvRestoName)).setText(extra.getString("name_resto"));
        ((TextView) findViewById(R.id.tvCreated)).setText(StaticTime.formatDateFromString(
                "yyyy-MM-dd HH:mm", "dd MMMM yyyy (HH:mm)", extra.getString("created")));
        TextView tvType = findViewById(R.id.tvType);
        // Method "1" shows the in-shop label. Method "3" shows the delivery label and reveals the
        // date and address rows. Any other value leaves the type text and both rows as the layout
        // defines them.
        if (metode_booking.equals("1")) {
            tvType.setText(R.string.sr_in_shop);
        } else if (metode_booking.equals("3")) {
            tvType.setText(R.string.sr_delivery);
            String date = StaticTime.formatDateFromString("yyyy-MM-dd", "dd MMMM yyyy", extra.getString("delivery_date"));
            ((TextView) findViewById(R.id.tvDate)).setText(date + " (" + extra.getString("delivery_time") + ")");
            ((TextView) findViewById(R.id.tvAddress)).setText(extra.getString("delivery_address"));
            findViewById(R.id.layoutDate).setVisibility(View.VISIBLE);
            findViewById(R.id.layoutAddress).setVisibility(View.VISIBLE);
        }

        tvTotal = findViewById(R.id.tvTotal);
        tvTax = findViewById(R.id.tvTax);
        tvDiscount = findViewById(R.id.tvDiscount);
        tvGrandTotal = findViewById(R.id.tvGrandTotal);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));

        pDialog = new ProgressDialog(this);
        // Because the user cannot dismiss the dialog, the screen stays blocked until the request
        // answers or fails.
        pDialog.setCancelable(false);
        getOrderItems();
    }

    private void getOrderItems() {
        pDialog.setMessage(getString(R.string.sr_load_detail_order));
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_SSALES_GET_LIST_MENU_DETAIL_BOOKING_CUSTOMER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                // Clearing the list and zeroing total first keeps a repeated response from adding
                // its lines on top of an earlier one.
                listMenuBooking.clear();
                total = 0;
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        JSONArray menuArr = jObj.getJSONArray("menu");
                        for (int i = 0; i < menuArr.length(); i++) {
                            JSONObject obj = menuArr.getJSONObject(i);
                            double price = Double.parseDouble(obj.getString("price"));
                            double price_promo = Double.parseDouble(obj.getString("price_promo"));
                            String status_promo = obj.getString("status_promo");
                            int qty = obj.getInt("qty");
                            tax = Integer.parseInt(obj.getString("tax"));
                            // A line counts its promo price only when status_promo is "1". For
                            // example, qty 2 at price 15000 with promo 12000 adds 24000 under the
                            // promo and 30000 otherwise.
                            total += qty * (status_promo.equals("1") ? price_promo : price);
                            listMenuBooking.add(new ListMenuBooking(obj.getString("name"), price, price_promo,
                                    obj.getString("path_photo"), status_promo, qty, obj.getString("note"),
                                    obj.getString("status"), obj.getString("description")));
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // This also runs after a server error or a JSON parse failure, so the summary and
                // list show whatever was collected, possibly no lines and a total of 0.
                showOrder();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure showOrder is not called, so the totals keep their layout
                // text and no adapter is set.
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), R.string.sr_check_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_booking", id_booking);
                params.put("id_resto", id_shop);
                // Sends the device's current date and time along with the two ids.
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_getListDetailOrder");
    }

    private void showOrder() {
        // Worked example: total 100000, disc 10 and tax 11 give a discount of 10000, tax of 90000
        // × 11% = 9900 and a grand total of 99900.
        double discount = disc * total / 100.0;
        double tax_calc = (total - discount) * tax / 100.0;
        tvTotal.setText(formatIdr.format(total));
        tvDiscount.setText(formatIdr.format(discount) + " (" + disc + "%)");
        tvTax.setText(formatIdr.format(tax_calc) + " (" + tax + "%)");
        tvGrandTotal.setText(formatIdr.format(total - discount + tax_calc));
        // A new adapter is set on every call, over the list the response listener has just filled.
        rv.setAdapter(new ItemOrderAdapter(this, listMenuBooking));
    }

    public void zoomImageFullscreen(String nama_menu, String path_photo, String description) {
        // Both a missing description and the literal text "null" become an empty string before it
        // is passed on.
        if (description == null || description.equals("null")) {
            description = "";
        }
        Intent intent = new Intent(DetailOrderActivity.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        // Unlike the order-code zoom in SpeedSalesHome, this passes the menu photo base URL and no
        // "zoom" extra.
        intent.putExtra("url_path", Server.URL_SSALES_PATH_PHOTO_MENU);
        startActivity(intent);
    }
}
