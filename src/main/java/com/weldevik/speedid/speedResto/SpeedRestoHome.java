/*
 * Hosts the restaurant customer's three tab screens under a bottom navigation bar, each tab
 * swapping in a fragment built with the customer id read from SharedPref. Launch extras pick the
 * opening tab and can also open the menu screen on top of it. Public methods launch the menu,
 * booking detail, photo and share screens with Intent extras, or POST delete requests through the
 * shared Volley queue; after a successful delete they clear the matching SessionResto cache and
 * re-select the tab so its fragment is replaced. Back navigation finishes here and starts
 * HomeLander as the root of a fresh task.
 */
package com.weldevik.speedid.speedResto;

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
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.fragment.CustomerBookingFragment;
import com.weldevik.speedid.speedResto.fragment.CustomerFoodGameFragment;
import com.weldevik.speedid.speedResto.fragment.CustomerRestoFragment;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.BookingModel;
import com.weldevik.speedid.speedResto.model.UserModel;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SpeedRestoHome extends AppCompatActivity {
    SessionResto sessionManager;
    BottomNavigationView navigation;
    /**
     * Read once in onCreate and passed to every fragment and to the restaurant delete request.
     */
    String customerId;
    /**
     * Holds the fragment most recently placed by the navigation listener or by the openAddResto
     * path in onCreate.
     */
    private Fragment fragment;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speed_resto_home);
        initCallBack();
        // mengambil data dari SharedPreferences
        SharedPref sharedpref = new SharedPref(this);
        // Taken from SharedPreferences before the navigation listener is installed, so every
        // fragment built by the listener receives it.
        customerId = sharedpref.getString(SharedPref.TAG_ID_SRESTO);
        // SesionManager
        sessionManager = new SessionResto(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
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

        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        // Runs both for user taps and for setSelectedItemId calls made in onCreate and after
        // deletes; it sets the title and fragment for the chosen tab.
        navigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
                String TAG = "";
                switch (item.getItemId()) {
                    case R.id.navigation_booking:
                        // change title name
                        tvTitle.setText("My Order");
                        fragment = CustomerBookingFragment.newInstance(customerId);
                        TAG = "CustomerBookingFragment";
                        break;
                    case R.id.navigation_food_game:
                        // change title name
                        tvTitle.setText("Food Game");
                        fragment = CustomerFoodGameFragment.newInstance(customerId);
                        TAG = "CustomerFoodGameFragment";
                        break;
                    case R.id.navigation_my_resto:
                        // change title name
                        tvTitle.setText("Favorite Resto");
                        // The empty second argument opens the favourites list normally, in
                        // contrast to the "addResto" argument used in onCreate.
                        fragment = CustomerRestoFragment.newInstance(customerId, "");
                        TAG = "CustomerRestoFragment";
                        break;
                }
                // replace drops whatever fragment was in main_customer; commitAllowingStateLoss
                // lets the swap commit even after the activity state has been saved, at the cost
                // of the change possibly being lost if the activity is restored.
                fragmentTransaction.replace(R.id.main_customer, fragment, TAG).commitAllowingStateLoss();
                return true;
            }
        });

        Log.e("onCreate","true");
        Bundle bundle = getIntent().getExtras();
        // True only when the extra "openAddResto" is present and equals the string "true".
        boolean openNewResto = bundle != null && bundle.containsKey("openAddResto") && bundle.getString("openAddResto").equals("true") ? true : false;
        // A "page" extra of "booking" takes precedence over openAddResto; any other page value
        // falls through to the checks below.
        if((bundle != null && bundle.containsKey("page") ? (bundle.getString("page").equals("booking") ? true : false) : false)){
            // Going through setSelectedItemId fires the listener, which sets the title and
            // fragment.
            navigation.setSelectedItemId(R.id.navigation_booking);
        } else if(openNewResto){
            // change title name
            tvTitle.setText("Favorite Resto");
            // Checking the menu item directly does not fire the listener, so the title and the
            // fragment, with its "addResto" argument, are set by hand here.
            navigation.getMenu().getItem(1).setChecked(true);
            fragment = CustomerRestoFragment.newInstance(customerId, "addResto");
            // A plain commit is enough during onCreate, before any state has been saved.
            getSupportFragmentManager().beginTransaction().replace(R.id.main_customer, fragment, "CustomerRestoFragment").commit();
        } else {
            Log.e("foodgame","true");
            // With no matching extra, the food game tab opens by default, again through the
            // listener.
            navigation.setSelectedItemId(R.id.navigation_food_game);
        }

        // Checked independently of the tab choice; the menu screen opens on top of whichever tab
        // was selected.
        // FavoritesMain sends a boolean, DetailCRM the string "true".
        if (savedInstanceState == null && bundle != null && "true".equals(String.valueOf(bundle.get("openMenuResto")))) {
            Log.e("reviewMenu","true");
            // The savedInstanceState check keeps a recreated activity from opening the menu screen
            // a second time.
            reviewMenu(bundle.getString("idResto"), bundle.getString("nameResto"));
        }
    }

    public void reviewMenu(String id_restaurant, String name_restaurant){
        // Both cart flags are reset so the menu screen starts with an empty cart.
        sessionManager.setCartEmpty(true);
        sessionManager.setCartItems(0);
        Intent intent = new Intent(SpeedRestoHome.this, CustomerMenuResto.class);
        intent.putExtra("id_resto", id_restaurant);
        intent.putExtra("name_resto", name_restaurant);
        intent.putExtra("type", 1);
        // The result code is not acted on, since onActivityResult below only delegates to the
        // superclass.
        startActivityForResult(intent, 0);
    }

    public void btnBookingClick(String menu_id, String menu_name, String id_restaurant, String name_restaurant, String id_promo_menu){
        Intent intent = new Intent(SpeedRestoHome.this, CustomerMenuResto.class);
        intent.putExtra("id_resto", id_restaurant);
        intent.putExtra("name_resto", name_restaurant);
        intent.putExtra("id_menu", menu_id);
        intent.putExtra("id_promo", id_promo_menu);
        intent.putExtra("menu_name", menu_name);
        intent.putExtra("type", 1);
        // Unlike reviewMenu, only the item count is reset here; the cart-empty flag is left as it
        // was.
        sessionManager.setCartItems(0);
        startActivityForResult(intent, 0);
    }

    public void btnShareClick(String id_menu){
        // The menu id is appended directly to the base URL.
        String myLink = Server.URL_PROMO_MENU + id_menu;
        // Shares the link as plain text through a system chooser titled "Share to".
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, myLink);
        startActivity(Intent.createChooser(intent, "Share to"));
    }

    public void deleteResto(UserModel restomodel){
        // A new local dialog is made per call and captured by both callbacks; it stays cancelable,
        // unlike the one in deleteBooking.
        ProgressDialog pDialog = new ProgressDialog(SpeedRestoHome.this);
        pDialog.setMessage("Deleting resto ...");
        pDialog.show();
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_DELETE_MY_RESTO, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                pDialog.dismiss();

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Success deleted " + restomodel.name, Toast.LENGTH_SHORT).show();
                        // Saving an empty string over CACHE_RESTO clears the cached favourites.
                        sessionManager.saveData("",SessionResto.CACHE_RESTO);
                        // With no reselected listener set, selecting the current tab still runs
                        // the item listener, which replaces the fragment with a new instance.
                        navigation.setSelectedItemId(R.id.navigation_my_resto);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed response is reported to the user with the parser's message, and
                    // the dialog is already closed.
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_delete_my_resto", "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting des parameters à URL
                Map<String, String> params = new HashMap<String, String>();
                // The server needs both the restaurant id and the customer id.
                params.put("id_resto", restomodel.id);
                params.put("id_customer", customerId);
                return params;
            }

        };

        GlobalClass.getInstance().addToRequestQueue(strReq, "req_delete_my_resto");
    }

    public void deleteBooking(BookingModel bookingModel){
        final ProgressDialog pDialog = new ProgressDialog(SpeedRestoHome.this);
        pDialog.setMessage("Deleting booking ...");
        pDialog.show();
        // Set after show, it still applies to the visible dialog, so the user cannot dismiss it
        // while the delete runs.
        pDialog.setCancelable(false);

        StringRequest reqDeleteBooking = new StringRequest(Request.Method.POST, Server.URL_DELETE_BOOKING, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                Log.d("req_delete_book", "Loading delete booking response: " + response);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");

                    if (!error) {
                        Toast.makeText(getApplicationContext(), "Success deleted " + bookingModel.code, Toast.LENGTH_SHORT).show();
                        // Clears the cached bookings before the booking tab is rebuilt by
                        // re-selecting it on the next line.
                        sessionManager.saveData("",SessionResto.CACHE_BOOKING);
                        navigation.setSelectedItemId(R.id.navigation_booking);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Json error: " + e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("req_delete_book", "Error: " + error.getMessage());
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting des parameters à URL
                Map<String, String> params = new HashMap<String, String>();
                // Only the booking id is sent; no customer id accompanies this delete.
                params.put("id_booking", bookingModel.bookingId);
                return params;
            }

        };

        // menambahkan request ke request queue
        GlobalClass.getInstance().addToRequestQueue(reqDeleteBooking, "req_delete_book");
    }

    public void zoomImageFullscreen(String nama_menu, String path_photo, String description){
        // A description holding the literal text "null" is replaced by an empty string before it
        // is passed on.
        if(description.equals("null")){
            description = "";
        }
        Intent intent = new Intent(SpeedRestoHome.this, ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", nama_menu);
        intent.putExtra("path_photo", path_photo);
        intent.putExtra("description", description);
        // This variant adds a "zoom" extra of "barcode", which the detail booking screen's version
        // does not send.
        intent.putExtra("zoom", "barcode");
        startActivity(intent);
    }

    public void showDetailBooking(final String id_order,
                                  String id_resto,
                                  String name_resto,
                                  String code,
                                  String created,
                                  int disc,
                                  String metode_booking,
                                  String delivery_date,
                                  String delivery_time,
                                  String delivery_address){
        // Keys match those read in HomeCustomerDetailBooking.onCreate; disc goes in as an int
        // because it is read there with getInt.
        Bundle extra = new Bundle();
        Intent intent = new Intent(SpeedRestoHome.this, HomeCustomerDetailBooking.class);
        extra.putString("id_booking", id_order);
        extra.putString("id_resto", id_resto);
        extra.putString("name_resto", name_resto);
        extra.putString("code", code);
        extra.putString("created", created);
        extra.putInt("disc", disc);
        extra.putString("metode_booking", metode_booking);
        extra.putString("delivery_date", delivery_date);
        extra.putString("delivery_time", delivery_time);
        extra.putString("delivery_address", delivery_address);
        intent.putExtras(extra);
        // Started with request code 0, like the other screens opened here; the result is not acted
        // on.
        startActivityForResult(intent, 0);
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void initCallBack() {
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity; FLAG_ACTIVITY_NEW_TASK with FLAG_ACTIVITY_CLEAR_TASK then
        // clears the task so HomeLander becomes its only activity. The toolbar's up button reaches
        // this override as well.
        super.onBackPressed();
        Intent intent = new Intent(SpeedRestoHome.this, HomeLander.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

}
