/*
 * Hosts the customer's bottom-navigation screen: onCreate reads the customer id, wires the toolbar
 * and the tab listener, then picks the first tab from the launching extras. Every tab change goes
 * through showFragment, which builds a fresh fragment and swaps it into the single container. The
 * public methods open the shop, detail and zoom screens or post delete requests. A successful
 * delete empties a cache in SessionSpeedSales and reselects a tab so that tab is rebuilt. Back
 * always leaves for HomeLander in a new task.
 */
package com.weldevik.speedid.speedSales;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.ZoomImageFullscreenActivity;
import com.weldevik.speedid.speedSales.fragment.FavShopFragment;
import com.weldevik.speedid.speedSales.fragment.OrderFragment;
import com.weldevik.speedid.speedSales.fragment.SalesGameFragment;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.OrderModel;
import com.weldevik.speedid.speedSales.model.ShopModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Customer home of the sales service with three bottom tabs (My Order, Favorite Shop, Sales
 * Game); the fragments get the customer id stored at login (SharedPref.TAG_ID_SSALES). Extras:
 * "cart" (after an order was created: show the orders), "openAddShop" (open the add-shop screen)
 * and "browseShop" with "idShop"/"nameShop" (open that shop's items).
 */
public class SpeedSalesHome extends AppCompatActivity {
    /**
     * Holds the cart flags and the cached order and shop lists that the actions below reset.
     */
    SessionSpeedSales sessionSpeedSales;
    BottomNavigationView navigation;
    String customerId;
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssales_home_activity);
        // Read once here; the fragments and deleteResto all use this value.
        customerId = new SharedPref(this).getString(SharedPref.TAG_ID_SSALES);
        sessionSpeedSales = new SessionSpeedSales(this);

        tvTitle = findViewById(R.id.tvTitle);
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

        navigation = findViewById(R.id.navigation);
        // No reselect listener is set, so selecting the tab that is already checked also lands
        // here and builds a fresh fragment. The delete callbacks rely on this to rebuild the
        // current tab.
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.navigation_order) {
                    showFragment(R.string.sr_title_my_order, OrderFragment.newInstance(customerId), "OrderFragment");
                } else if (id == R.id.navigation_my_shop) {
                    // The empty mode string opens the favourite-shop tab normally; the add-shop
                    // launch passes "addNewShop" instead.
                    showFragment(R.string.sr_title_fav_shop, FavShopFragment.newInstance(customerId, ""), "FavShopFragment");
                } else if (id == R.id.navigation_sales_game) {
                    showFragment(R.string.sr_title_sales_game, SalesGameFragment.newInstance(customerId), "SalesGameFragment");
                }
                // Returning true for every item, handled or not, lets the bar mark that item as
                // selected.
                return true;
            }
        });

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getBoolean("cart")) {
            // An order was just created: the cached order list is stale.
            sessionSpeedSales.saveData("", SessionSpeedSales.CACHE_ORDER);
            // setSelectedItemId fires the listener above, which builds the order tab.
            navigation.setSelectedItemId(R.id.navigation_order);
        } else if (bundle != null && bundle.getBoolean("openAddShop")) {
            // setChecked only marks the tab and does not fire the listener, so the fragment is
            // shown directly with the add-shop mode.
            navigation.getMenu().findItem(R.id.navigation_my_shop).setChecked(true);
            showFragment(R.string.sr_title_fav_shop, FavShopFragment.newInstance(customerId, "addNewShop"), "FavShopFragment");
        } else {
            // With no extras, or with none of the flags set, the screen opens on the Sales Game
            // tab.
            navigation.setSelectedItemId(R.id.navigation_sales_game);
        }

        // This runs only on a fresh start. After a recreation savedInstanceState is non-null, so
        // the shop screen does not open a second time, while the tab selection above does run
        // again.
        if (savedInstanceState == null && bundle != null && bundle.getBoolean("browseShop")) {
            reviewMenu(bundle.getString("idShop"), bundle.getString("nameShop"));
        }
    }

    private void showFragment(int title, Fragment fragment, String tag) {
        tvTitle.setText(title);
        // replace drops whatever fragment the container held. commitAllowingStateLoss lets the
        // delete callbacks switch tabs even after the activity state was saved, though that
        // transaction can then be lost on restore.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_customer, fragment, tag).commitAllowingStateLoss();
    }

    public void reviewMenu(String id_shop, String name_shop) {
        // Marks the cart as empty with zero items before a shop is browsed.
        sessionSpeedSales.setCartEmpty(true);
        sessionSpeedSales.setCartItems(0);
        Intent intent = new Intent(SpeedSalesHome.this, ItemShopViewActivity.class);
        intent.putExtra("id_resto", id_shop);
        intent.putExtra("name_resto", name_shop);
        intent.putExtra("type", 1);
        startActivityForResult(intent, 0);
    }

    /**
     * Opens the shop screen on one item, passing the menu and promo ids, the item name and both
     * prices, with type 1 and request code 0 as in reviewMenu.
     */
    public void btnBookingClick(String id_menu, String menu_name, String id_shop, String name_shop, String id_promo, int cost_of_good, int normal_price) {
        Intent intent = new Intent(SpeedSalesHome.this, ItemShopViewActivity.class);
        intent.putExtra("id_resto", id_shop);
        intent.putExtra("name_resto", name_shop);
        intent.putExtra("id_menu", id_menu);
        intent.putExtra("id_promo", id_promo);
        intent.putExtra("menu_name", menu_name);
        intent.putExtra("harga_jual", normal_price);
        intent.putExtra("harga_pokok", cost_of_good);
        intent.putExtra("type", 1);
        // Unlike reviewMenu, this resets only the item count and leaves the cart-empty flag as it
        // is.
        sessionSpeedSales.setCartItems(0);
        startActivityForResult(intent, 0);
    }

    public void btnShareClick(String id_menu) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The shared text is the promo base URL with the menu id appended, offered through the
        // system chooser.
        intent.putExtra(Intent.EXTRA_TEXT, Server.URL_SSALES_PROMO_MENU + id_menu);
        startActivity(Intent.createChooser(intent, getString(R.string.sr_share_to)));
    }

    public void deleteResto(final ShopModel shopModel) {
        // Each call builds a new dialog, and this one stays cancelable.
        final ProgressDialog pDialog = new ProgressDialog(SpeedSalesHome.this);
        pDialog.setMessage(getString(R.string.sr_deleting_shop));
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_DELETE_MY_SHOP, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sr_success_deleted, shopModel.name), Toast.LENGTH_SHORT).show();
                        // The emptied cache makes the rebuilt tab fetch the list again.
                        sessionSpeedSales.saveData("", SessionSpeedSales.CACHE_SHOP);
                        // Reselecting the shop tab rebuilds FavShopFragment through the listener,
                        // even when that tab is already showing.
                        navigation.setSelectedItemId(R.id.navigation_my_shop);
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    // A malformed response only logs the stack trace; the dialog is already gone
                    // and no toast is shown.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("req_delete_my_shop", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), R.string.sr_check_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", shopModel.id);
                // Unlike deleteBooking, this posts the customer id along with the shop id.
                params.put("id_customer", customerId);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_delete_my_shop");
    }

    public void deleteBooking(final OrderModel orderModel) {
        final ProgressDialog pDialog = new ProgressDialog(SpeedSalesHome.this);
        pDialog.setMessage(getString(R.string.sr_deleting_order));
        // Unlike deleteResto's dialog, this one cannot be dismissed, so the screen stays blocked
        // until the delete answers or fails.
        pDialog.setCancelable(false);
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_SSALES_DELETE_BOOKING, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error")) {
                        Toast.makeText(getApplicationContext(), getString(R.string.sr_success_deleted, orderModel.code), Toast.LENGTH_SHORT).show();
                        sessionSpeedSales.saveData("", SessionSpeedSales.CACHE_ORDER);
                        // Reselecting the order tab rebuilds OrderFragment after the order cache
                        // has been emptied.
                        navigation.setSelectedItemId(R.id.navigation_order);
                    } else {
                        Toast.makeText(getApplicationContext(), jObj.getString("error_msg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                pDialog.dismiss();
                Log.e("req_delete_order", "Error: " + error.getMessage());
                Toast.makeText(getApplicationContext(), R.string.sr_check_connection, Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Only the booking id is sent.
                params.put("id_booking", orderModel.bookingId);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_delete_order");
    }

    /**
     * Shows the order code full screen as a QR code, with the subtitle under it.
     */
    public void zoomImageFullscreen(String code, String path_photo, String description) {
        // The literal text "null" becomes an empty subtitle.
        if (description.equals("null")) {
            description = "";
        }
        Intent intent = new Intent(SpeedSalesHome.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", code);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        // The "zoom" extra set to "barcode" sets this apart from the menu-photo zoom in
        // DetailOrderActivity, which sends "url_path" instead.
        intent.putExtra("zoom", "barcode");
        startActivity(intent);
    }

    public void showDetailBooking(String id_order, String id_shop, String name_shop, String code, String created,
                                  int disc, String metode_booking, String delivery_date, String delivery_time,
                                  String delivery_address) {
        Intent intent = new Intent(SpeedSalesHome.this, DetailOrderActivity.class);
        // These keys match the ones DetailOrderActivity.onCreate reads; the shop id travels as
        // "id_resto".
        intent.putExtra("id_booking", id_order);
        intent.putExtra("id_resto", id_shop);
        intent.putExtra("name_resto", name_shop);
        intent.putExtra("code", code);
        intent.putExtra("created", created);
        intent.putExtra("disc", disc);
        intent.putExtra("metode_booking", metode_booking);
        intent.putExtra("delivery_date", delivery_date);
        intent.putExtra("delivery_time", delivery_time);
        intent.putExtra("delivery_address", delivery_address);
        // Uses request code 0, as the shop screens do.
        startActivityForResult(intent, 0);
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, then HomeLander starts with NEW_TASK and CLEAR_TASK, which
        // clears the existing task and leaves HomeLander as its only screen. The toolbar arrow
        // also leads here.
        super.onBackPressed();
        Intent intent = new Intent(SpeedSalesHome.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
