/*
 * Shows one customer's cart for one shop, loaded from the server, and lets the customer delete
 * items and place an order. onCreate calls createLayoutCart, which calls getCart; its reply fills
 * listCart and totalPrice, then emptyOrNotCart builds either an empty-cart view or the item list
 * with an order form. Submitting the form runs getDetail, which fetches tax and discount
 * percentages and shows a summary dialog; confirming it runs createBooking, which leads either to
 * a promo notice or straight back to SpeedSalesHome. deleteCart keeps listCart and totalPrice in
 * step and rebuilds the view through emptyOrNotCart. Each network call shows the shared pDialog
 * and hides it when a reply or error arrives.
 */
package com.weldevik.speedid.speedSales;

import android.app.Activity;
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

import androidx.appcompat.app.ActionBar;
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
import com.weldevik.speedid.speedResto.ZoomImageFullscreenActivity;
import com.weldevik.speedid.speedSales.adapter.CartAdapter;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.ListCart;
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

/**
 * Sets RESULT_OK for its caller after an order is placed, and RESULT_DELETE_ITEM_CART after an
 * item is deleted.
 */
public class CartViewActivity extends AppCompatActivity {
    private SessionSpeedSales session;
    Toolbar toolbar;
    RecyclerView rv_order;
    ProgressDialog pDialog;
    /**
     * Items currently in the cart. The adapter built in emptyOrNotCart is given this same list,
     * and deleteCart removes entries from it before rebuilding the view.
     */
    List<ListCart> listCart;
    LinearLayout layoutAwal;
    RelativeLayout layoutAwalRelative;
    /**
     * Both come from the launching intent's extras and are posted with the server requests.
     */
    String id_resto, id_customer;
    /**
     * totalPrice is the sum over items of effective unit price times quantity, before discount and
     * tax; grand_total is filled in by getDetail.
     */
    double totalPrice, grand_total;
    /**
     * Whole-number percentages parsed from the server's info object in getDetail.
     */
    int tax, service, discount;
    TextView tvDate, tvTime;
    EditText etAddress;
    /**
     * Read from the form when the order button is pressed; set to empty strings for the
     * non-delivery option. createBooking posts them.
     */
    String date, time, address;
    RadioButton radioDelivery, radioShopping;
    RadioGroup radioGroup;
    /**
     * Set to false at the start of createBooking, then set to true if any cart item has
     * status_promo "1".
     */
    boolean isPromo = true;
    /**
     * German symbols use "." for grouping and "," for decimals, e.g. 99000 prints as "99.000,00".
     * The pattern always prints at least one integer digit, so 0 prints as "0,00".
     */
    DecimalFormat formatIdr = new DecimalFormat("#,##0.00", new DecimalFormatSymbols(Locale.GERMAN));

    /**
     * Order method posted by createBooking: 1 while radioShopping is checked, 3 while
     * radioDelivery is checked.
     */
    int metode_booking = 1;

    /**
     * Result code set by deleteCart. It differs from RESULT_OK (-1) and RESULT_CANCELED (0), so
     * the caller can tell a deletion apart from a placed order.
     */
    static final int RESULT_DELETE_ITEM_CART = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ssales_cart_activity);

        // The launching intent must carry extras with id_resto and id_customer; getExtras returns
        // null when no extras were set, and the next line would then throw.
        Bundle arg = getIntent().getExtras();
        id_resto = arg.getString("id_resto");
        id_customer = arg.getString("id_customer");

        listCart = new ArrayList<>();
        session = new SessionSpeedSales(getApplicationContext());
        // Totals start at zero because getCart adds each item into totalPrice instead of assigning
        // it.
        totalPrice = 0;
        tax = service = discount = 0;
        grand_total = 0;

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow goes through onBackPressed, so it behaves like the system back key and
        // keeps any result already set.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText("My Cart");

        // Progress dialog
        pDialog = new ProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a request is pending; each response
        // and error callback closes it through hideDialog.
        pDialog.setCancelable(false);

        // Both containers are cleared before each rebuild; the inflated cart views are added only
        // to layoutAwalRelative.
        layoutAwal = findViewById(R.id.content_dinamic_linear);
        layoutAwalRelative = findViewById(R.id.content_dinamic_relative);

        createLayoutCart();
    }

    private void createLayoutCart() {
        // Clearing the list and both containers stops a reload from showing items twice.
        // totalPrice is reset in onCreate, not here.
        listCart.clear();
        layoutAwal.removeAllViews();
        layoutAwalRelative.removeAllViews();
        getCart();
    }

    private void getCart() {
        // Tag used to cancel the request
        String tag_string_req = "req_getListCart";

        pDialog.setMessage("Load cart ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_GET_LIST_CART, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The dialog is closed before parsing, so it does not stay up if parsing fails.
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // Each record is one cart line; its prices arrive as strings and are
                        // parsed below.
                        JSONArray jsonArray = (JSONArray) jObj.get("cart");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject records = (JSONObject) jsonArray.get(i);

                            String id_menu = records.getString("id_menu");
                            String nama_menu = records.getString("name");
                            // price and harga_promo must be whole-number strings for parseInt. The
                            // display copy uses German grouping, so 15000 becomes "15.000".
                            int harga_menu = Integer.parseInt(records.getString("price"));
                            String price = NumberFormat.getIntegerInstance(Locale.GERMAN).format(harga_menu);
                            String path_photo = records.getString("path_photo");
                            int harga_promo = Integer.parseInt(records.getString("harga_promo"));
                            String price_promo = NumberFormat.getIntegerInstance(Locale.GERMAN).format(harga_promo);
                            String status_promo = records.getString("status_promo");
                            String tgl_akhir_promo = records.getString("tgl_akhir_promo");
                            int qty = records.getInt("qty");
                            String note_order = records.getString("note_order");
                            String description = records.getString("description");

                            // Only the status_promo text "1" counts as an active promo; any other
                            // value bills the normal price.
                            if (status_promo.equals("1")) {
                                // The effective price times qty is added, e.g. harga_promo 15000
                                // with qty 2 adds 30000 to totalPrice.
                                double sub_total_price_promo = harga_promo * qty;
                                totalPrice += sub_total_price_promo;
                            }else {
                                double sub_total_price = harga_menu * qty;
                                totalPrice += sub_total_price;
                            }

                            // The model stores both the raw int prices and the formatted strings;
                            // deleteCart later works from the int values.
                            listCart.add(new ListCart(id_menu, nama_menu, price, harga_menu, qty, path_photo, note_order, harga_promo,price_promo,status_promo,tgl_akhir_promo,description));
                        }
                    } else {
                        // Error in get cart. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Runs after an error flag or a JSON exception as well, so the page shows whatever
                // items were parsed, or the empty layout. A network failure skips this call and
                // leaves both containers empty.
                emptyOrNotCart();

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                // Identifies whose cart to load and for which shop.
                params.put("id_customer", id_customer);
                params.put("id_resto", id_resto);
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());

                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void emptyOrNotCart() {
        // With at least one item, the list and order form are built; otherwise the empty-cart
        // layout is shown.
        if (listCart.size() > 0) {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The parent is passed only for layout parameters; attachToRoot is false, and the view
            // is added by hand on the next lines.
            View v = inflater.inflate(R.layout.ssales_home_customer_cart_not_empty, (ViewGroup) findViewById(R.id.layout_include_home_customer_cart), false);
            v.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            layoutAwalRelative.addView(v);

            // These lookups find the inflated views only because addView above already placed them
            // in the activity's view hierarchy.
            TextView total_cart = findViewById(R.id.total_cart);
            // Shows the pre-discount total, e.g. 45000 prints as "45.000,00".
            total_cart.setText(formatIdr.format(totalPrice));

            tvDate = findViewById(R.id.tvDate);
            tvTime = findViewById(R.id.tvTime);
            etAddress = findViewById(R.id.etAddress);
            radioGroup = findViewById(R.id.radioGroup);
            radioShopping = findViewById(R.id.radioInResto);
            radioDelivery = findViewById(R.id.radioDelivery);

            // Set before the listener is attached, so no callback fires here; metode_booking is
            // reset to 1 to match this button.
            radioShopping.setChecked(true);
            metode_booking = 1;

            // Switching to delivery shows the date, time and address fields and selects method 3;
            // switching back hides them and selects method 1.
            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (radioShopping.isChecked()) {
                        tvDate.setVisibility(View.GONE);
                        tvTime.setVisibility(View.GONE);
                        etAddress.setVisibility(View.GONE);
                        metode_booking = 1;
                    }else if (radioDelivery.isChecked()) {
                        tvDate.setVisibility(View.VISIBLE);
                        tvTime.setVisibility(View.VISIBLE);
                        etAddress.setVisibility(View.VISIBLE);
                        metode_booking = 3;
                    }
                }
            });

            tvDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is given tvDate and the pattern "yyyy-MM-dd"; the onSet callback
                    // is empty, and the date is read back from tvDate's text when the order is
                    // submitted.
                    new DateSelect2TxView(CartViewActivity.this, R.style.DatePickerSales, null, tvDate, "yyyy-MM-dd", 1, false, new DateSelect2TxView.OnDateSelected() {
                        @Override
                        public void onSet(Calendar newDate) {
                        }
                    });
                }
            });

            tvTime.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // As with the date, the chosen time is read back from tvTime's text at submit
                    // time.
                    new TimePicker2TxView(CartViewActivity.this, R.style.DatePickerSales, tvTime);
                }
            });

            Button btnCreateBooking = findViewById(R.id.btnCreateBooking);
            btnCreateBooking.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Trimming makes whitespace-only input count as empty in the checks below.
                    date = tvDate.getText().toString().trim();
                    time = tvTime.getText().toString().trim();
                    address = etAddress.getText().toString().trim();

                    if (radioDelivery.isChecked()) {
                        // Check for empty data in the form
                        if (date.equals("") && time.equals("") && address.equals("")) {
                            // When all three fields are empty, all three get an error at once;
                            // otherwise only the first empty field in the order date, time,
                            // address is flagged.
                            tvDate.setError("Cannot be empty");
                            tvTime.setError("Cannot be empty");
                            etAddress.setError("Cannot be empty");
                        }else {
                            // Check for date is empty or not
                            if (date.equals("")) {
                                tvDate.setError("Cannot be empty");
                            }
                            // Check for time is empty or not
                            else if (time.equals("")) {
                                tvTime.setError("Cannot be empty");
                            }
                            // Check for address is empty or not
                            else if (address.equals("")) {
                                etAddress.setError("Cannot be empty");
                            }
                            // Can create booking, error not happenned
                            else {
                                // Get the details order
                                getDetail();
                            }
                        }
                    }else {
                        // For the non-delivery option the fields are cleared, so createBooking
                        // posts empty strings rather than values typed before switching options.
                        date = "";
                        time = "";
                        address = "";

                        // Get the details order
                        getDetail();
                    }
                }
            });

            rv_order = findViewById(R.id.rv);
            LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
            rv_order.setLayoutManager(llm);

            // A new adapter is made on each rebuild, over the same listCart instance.
            CartAdapter adapter = new CartAdapter(this, listCart);
            rv_order.setAdapter(adapter);
            // Lets items in the list open a context menu on long press.
            registerForContextMenu(rv_order);
        } else {
            LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Same inflate-and-add pattern as the non-empty branch, using the empty-cart layout.
            View v = inflater.inflate(R.layout.activity_home_customer_cart_empty, (ViewGroup) findViewById(R.id.layout_include_home_customer_cart), false);

            v.setLayoutParams(new RecyclerView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            layoutAwalRelative.addView(v);
        }
    }

    private void getDetail() {
        // Tag used to cancel the request
        String tag_string_req = "req_getDetail";

        pDialog.setMessage("Wait a second ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_GET_TAX_SERVICE_DISCOUNT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        // The info object holds tax, service and disc as numeric strings.
                        JSONObject jsonObject = jObj.getJSONObject("info");

                        tax = Integer.parseInt(jsonObject.getString("tax"));
                        service = Integer.parseInt(jsonObject.getString("service"));
                        discount = Integer.parseInt(jsonObject.getString("disc"));

                        // Discount applies to the total, and tax applies to the total after
                        // discount. Example: totalPrice 100000, discount 10 and tax 11 give disc
                        // 10000, tx 9900 and grand_total 99900.
                        double disc = totalPrice * discount / 100.0;
                        double double_total = totalPrice - disc + 0.0;
                        double tx = double_total * tax / 100.0;
                        grand_total = totalPrice - disc + tx + 0.0;

                        AlertDialog.Builder alert = new AlertDialog.Builder(CartViewActivity.this);
                        // Amounts use formatIdr, so 99900 prints as "99.900,00", with each
                        // percentage shown next to its amount.
                        alert.setTitle("Detail Order").setMessage(
                                "Total               : " + formatIdr.format(totalPrice)
                                        + "\nDiscount        : " + formatIdr.format(disc) + " (" + discount + "%)"
                                        + "\nTax                  : " + formatIdr.format(tx) + " (" + tax + "%)"
                                        + "\nGrand Total   : " + formatIdr.format(grand_total)
                                        + "\n \n"
                        )
                                .setCancelable(true)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    // Confirming posts the order. createBooking receives the
                                    // discount percentage, not the computed amount.
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Get dialog create order
                                        createBooking(discount);
                                    }
                                }).setNegativeButton("CANCEL", null).show();
                    } else {
                        // Error in get detail. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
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
     * disc is the discount percentage from getDetail. The other posted values come from fields set
     * earlier: metode_booking by the radio group, and date, time and address by the order button.
     */
    private void createBooking(final int disc) {
        // Booking has promo or not
        isPromo = false;

        // Tag used to cancel the request
        String tag_string_req = "req_createBooking";

        pDialog.setMessage("Create order ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_CREATE_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        // After a successful order the session records an empty cart with zero
                        // items.
                        session.setCartEmpty(true);
                        session.setCartItems(0);
                        // Search booking promo of not
                        for (int i = 0; i < listCart.size(); i++) {
                            // The promo notice is shown when at least one cart line has
                            // status_promo "1".
                            if (listCart.get(i).getStatusPromo().equals("1")) {
                                isPromo = true;
                            }
                        }

                        if (isPromo) {
                            // Show dialog promo
                            showDialogPromoNotice();
                        }else {
                            Intent intent = new Intent(CartViewActivity.this, SpeedSalesHome.class);
                            // CLEAR_TOP removes activities above an existing SpeedSalesHome
                            // instead of stacking a new copy over them, and the extra asks it to
                            // show the cart.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Ask the home screen to show the cart
                            intent.putExtra("cart",true);

                            // The result is set before finish so the calling activity receives
                            // RESULT_OK.
                            setResult(Activity.RESULT_OK);

                            // startActivity still launches the home screen after finish has been
                            // called on this activity.
                            finish();
                            startActivity(intent);
                        }
                    } else {
                        // Error occurred. Get the error
                        // message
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
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", id_customer);
                // The discount percentage is sent as text, e.g. 10 becomes "10".
                params.put("disc",String.valueOf(disc));
                params.put("metode_booking",String.valueOf(metode_booking));
                // date, time and address are assigned in the order button handler before getDetail
                // runs, and are empty strings for the non-delivery option.
                params.put("date",String.valueOf(date));
                params.put("time",String.valueOf(time));
                params.put("address",String.valueOf(address));

                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    private void showDialogPromoNotice() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Promo Duration Alert");
        // Not cancelable, so OK is the only way out, and it performs the same navigation as the
        // non-promo path.
        builder.setCancelable(false);
        builder.setMessage("To claim this promo price, please visit the shop in promotion time");
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

                Intent intent = new Intent(CartViewActivity.this, SpeedSalesHome.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // Ask the home screen to show the cart
                intent.putExtra("cart",true);

                setResult(Activity.RESULT_OK);

                finish();
                startActivity(intent);
            }
        });
        builder.show();
    }

    /**
     * Asks for confirmation before deleting. The prices and quantity are passed through so
     * deleteCart can subtract this line from totalPrice without reloading the cart.
     */
    public void confirmDeleteCart(final int position, final int priceI, final int price_promo_i, final String status_promo, final int qty, final String id_menu) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Confirm").setMessage("Sure want to delete this item?").setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton("YES", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Delete the item on the server, then from listCart, and rebuild the layout
                deleteCart(position, priceI, price_promo_i, status_promo, qty, id_menu);
            }
        }).setNegativeButton("CANCEL", null).show();
    }

    /**
     * position must be this item's current index in listCart, because it is removed by index once
     * the server confirms.
     */
    private void deleteCart(final int position, final int priceI, final int price_promo_i, final String status_promo, final int qty, final String id_menu) {
        // Tag used to cancel the request
        String tag_string_req = "req_deleteCart";

        pDialog.setMessage("Deleting ...");
        showDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_DELETE_CART, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    // Check for error node in json
                    if (!error) {
                        int price = 0;
                        // Uses the same promo rule as getCart, so the amount subtracted equals
                        // what was added. Example: priceI 20000, price_promo_i 15000, status "1"
                        // and qty 2 subtract 30000.
                        if(status_promo.equals("1")){
                            price = price_promo_i;
                        }else {
                            price = priceI;
                        }
                        totalPrice -= price * qty;

                        // Item deleted, remove it from the list
                        listCart.remove(position);
                        // The session is marked empty only when the last item is removed.
                        if(listCart.size()<1)
                            session.setCartEmpty(true);

                        // Update total cart
                        session.setCartItems(session.getCartItems()-1);
                        // Tell the calling activity an item was deleted
                        setResult(RESULT_DELETE_ITEM_CART);
                    } else {
                        // Error occurred. Get the error
                        // message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // JSON error
                    e.printStackTrace();
                }

                // The view is rebuilt from listCart after any parsed reply, including a server
                // error; a network failure skips the rebuild and leaves the old view.
                layoutAwal.removeAllViews();
                layoutAwalRelative.removeAllViews();

                emptyOrNotCart();
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id_customer);
                params.put("id_menu", id_menu);

                return params;
            }
        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    public void zoomImageFullscreen(String nama_menu, String path_photo, String description) {
        // The literal text "null" for the description is treated as no description.
        if (description.equals("null")) {
            description = "";
        }
        // Start activity zoom image fullscreen passing parameters
        Intent intent = new Intent(this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        // Passes the base photo URL, which the zoom screen uses with path_photo.
        intent.putExtra("url_path", Server.URL_SSALES_PATH_PHOTO_MENU);
        startActivity(intent);
    }

    private void showDialog() {
        // Checking isShowing first means repeated show or hide calls do nothing extra.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hideDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

}
