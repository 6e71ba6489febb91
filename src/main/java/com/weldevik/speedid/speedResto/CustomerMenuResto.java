/*
 * Shows one restaurant's menu as swipeable pages, one per category fetched from the server, and
 * lets the customer search it, add items to a cart, and go to checkout. onCreate reads the intent
 * extras and starts getCategory. Its response fills cat and then calls setupMenu, which builds one
 * CustomeMenuFragment per category into the fragments list and links the tabs to the pager. The
 * search keyword, the fragments list and the SessionResto cart counters are shared by the search,
 * tab, cart and back-button paths. A successful saveCart bumps the session count, and showSnack
 * turns that count into a checkout bar.
 */
package com.weldevik.speedid.speedResto;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.fragment.CustomeMenuFragment;
import com.weldevik.speedid.speedResto.helper.SQLiteHandler;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.CategoryModel;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerMenuResto extends AppCompatActivity {
    Toolbar toolbar;
    TabLayout tab;
    ProgressBar pb;
    ProgressDialog pDialog;
    SessionResto session;
    SQLiteHandler db;
    Snackbar snackbar;
    TextView tvEmpty;
    TextView tvTitle;

    /**
     * Filled only by a successful category response. Entry i is the label of tab i and the source
     * of page i, so its order must match fragments and the adapter.
     */
    final List<CategoryModel> cat = new ArrayList<>();
    String id_resto, id_customer;
    String name_resto;

    /**
     * Kept parallel to cat: index i is the fragment shown on page i. searchMenu and the tab
     * listener index it by pager or tab position.
     */
    final List<CustomeMenuFragment> fragments = new ArrayList<>();
    ViewPager2 viewPager;
    /**
     * Trimmed, lower-cased search text. It is given to every fragment built in setupTabViewPager
     * and re-applied whenever a page is searched or its tab is selected.
     */
    String keyword = "";
    static final int RESULT_CART_BACK_isFromNotif_TRUE = 77;
    /**
     * Compared with the result code returned from the cart screen opened by openCheckout, to
     * refresh or hide the cart bar.
     */
    static final int RESULT_DELETE_ITEM_CART = 3;
    boolean isFromNotif = false;
    /**
     * Defaults to 1 when the intent carries no "type" extra, and is passed unchanged to each
     * category fragment.
     */
    int type = 1;
    String id_menu = "";
    String id_promo = "";
    /**
     * Set only when the intent names a menu item. setupMenu then opens the quantity dialog for
     * that item as soon as categories load.
     */
    boolean addToChart = false;
    String nama_menu;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_menu_resto);
        initCallBack();
        //findview
        toolbar = findViewById(R.id.toolbar);
        tvTitle = findViewById(R.id.tvTitle);
        tab = findViewById(R.id.tab);
        tvEmpty = findViewById(R.id.tv_empty);
        pb = findViewById(R.id.progressBar);
        //init data
        SharedPref sharedPref = new SharedPref(this);
        // Customer id from shared preferences, sent with the category request and with every cart
        // save.
        id_customer = sharedPref.getString(SharedPref.TAG_ID_SRESTO);
        session = new SessionResto(this);
        pDialog = new ProgressDialog(this);
        db = new SQLiteHandler(getApplicationContext());

        id_resto = getIntent().getStringExtra("id_resto");
        name_resto = getIntent().getStringExtra("name_resto");
        type = getIntent().getIntExtra("type", 1);
        // The promo id and item name are read only when an id_menu extra exists. Otherwise id_menu
        // and id_promo stay empty strings and nama_menu stays null.
        if(getIntent().getStringExtra("id_menu") != null){
            id_menu = getIntent().getStringExtra("id_menu");
            id_promo = getIntent().getStringExtra("id_promo");
            nama_menu = getIntent().getStringExtra("menu_name");
            addToChart = true;
        }
        tvTitle.setText(name_resto + " Menu");

        //setup toolbar
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow goes through onBackPressed, so leaving by it also triggers the
        // cart-deletion confirmation.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        try {
            // Boolean.parseBoolean is true only for "true" in any case, and a missing extra gives
            // false. openCheckout passes the flag on as the string "true" so the next screen can
            // read it the same way.
            isFromNotif = Boolean.parseBoolean(getIntent().getStringExtra("isFromNotif"));
        }catch (Exception e){
            e.printStackTrace();
        }

        // Runs last, after every field the request and its callbacks use has been set.
        getCategory();
    }

    /**
     * Posts the restaurant and customer ids and, on success, appends every returned category to
     * cat before calling setupMenu. On a server error flag it only shows a toast. On a network
     * failure it shows the empty text.
     */
    private void getCategory() {
        pb.setVisibility(View.VISIBLE);

        String tag_string_req = "req_getCategory";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_GET_CATEGORY, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                pb.setVisibility(View.GONE);
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A response without an "error" field throws here and falls into the catch
                    // below, so no pages are built.
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        // Each entry must carry a "kategori" string and an integer "id_kategori".
                        // If one is missing, the loop stops with a JSONException, entries added so
                        // far stay in cat, and setupMenu is skipped.
                        JSONArray jsonArray = (JSONArray) jsonObject.get("kategori");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj = (JSONObject) jsonArray.get(i);
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setName(obj.getString("kategori"));
                            categoryModel.setCatId(obj.getInt("id_kategori"));
                            cat.add(categoryModel);
                        }
                        // Also reached with an empty array, in which case setupMenu shows the
                        // empty-menu text instead of tabs.
                        setupMenu();

                    } else {
                        Toast.makeText(getApplicationContext(),
                                "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                pb.setVisibility(View.GONE);
                tvEmpty.setVisibility(View.VISIBLE);
                hideDialog();
            }
        }) {
            // Volley calls getParams when it builds the POST body, so the fields are read at send
            // time. "fromCust" is always sent as "1" from this screen.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", id_customer);
                params.put("fromCust", "1");

                return params;
            }
        };
        // Queued on the shared queue held by GlobalClass, under a tag that names this request.
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Builds the pages once categories are known. The pending quantity dialog from the intent is
     * opened first and does not wait for the pages.
     */
    private void setupMenu() {
        pb.setVisibility(View.GONE);
        if(addToChart){
            showPopUpQty1(id_menu, nama_menu, id_resto, name_resto, id_promo);
        }
        viewPager = findViewById(R.id.viewpager);
        if(cat.size() != 0){
            tvEmpty.setVisibility(View.GONE);
            tab.setVisibility(View.VISIBLE);
            // Keeps up to two pages on each side of the current one alive, so nearby category
            // fragments are not recreated while swiping.
            viewPager.setOffscreenPageLimit(2);
            setupTabViewPager(viewPager);
            // attach() needs the pager to already have an adapter, which is why setupTabViewPager
            // runs just before. Tab labels come from cat by the same position the adapter uses.
            new TabLayoutMediator(tab, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                    tab.setText(cat.get(position).getName());
                }
            }).attach();
        }else{
            tvEmpty.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
        // Selecting a tab re-applies the current keyword to that page. For example, searching
        // "soup" on tab 0 and then selecting tab 2 filters tab 2 for "soup" too, even though
        // searchMenu only touched tab 0.
        tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                fragments.get(tab.getPosition()).update(keyword);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Tab count equals page count because both come from cat, so getTabAt returns a
                // tab for every selected page position.
                tab.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }

    private void setupTabViewPager(ViewPager2 viewPager) {
        // Pages restored by the framework are not in fragments, so they are dropped and rebuilt.
        FragmentTransaction staleTx = getSupportFragmentManager().beginTransaction();
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof CustomeMenuFragment) {
                staleTx.remove(f);
            }
        }
        // Runs the removal synchronously, so old restored pages are gone before the new adapter
        // starts adding its own fragments.
        staleTx.commitNowAllowingStateLoss();
        // Stops the pager from saving its page state, so after recreation it does not try to
        // restore fragments that the loop above no longer tracks.
        viewPager.setSaveEnabled(false);
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        for(int i=0; i< cat.size(); i++){
            // The current keyword is passed in. Text typed while categories were still loading,
            // when searchMenu returned early, is therefore applied to every page on creation.
            CustomeMenuFragment fragment = CustomeMenuFragment.newInstance(cat.get(i).getName(), keyword, String.valueOf(cat.get(i).getCatId()), id_resto, type);
            adapter.addFragment(fragment, cat.get(i).getName());
            // Added in the same order as the adapter, so fragments.get(i) is the very instance
            // page i displays. The list is never cleared, and getCategory runs once per onCreate.
            fragments.add(fragment);
        }
        viewPager.setAdapter(adapter);
    }

    public void showDetail(String nama_menu, String path_photo, String description){
        // Opens the full-screen image view with the item name, photo path and description as
        // extras.
        Intent detailIntent = new Intent(CustomerMenuResto.this, ZoomImageFullscreenActivity.class);
        detailIntent.putExtra("nama_menu", nama_menu);
        detailIntent.putExtra("path_photo", path_photo);
        detailIntent.putExtra("description", description);
        startActivity(detailIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the cart screen from openCheckout. RESULT_OK passes success back to
        // this screen's caller and closes it. RESULT_DELETE_ITEM_CART refreshes the cart bar, or
        // hides it when the session count has reached zero.
        if(requestCode == 1){
            if(resultCode == RESULT_OK){
                setResult(RESULT_OK);
                finish();
            }else if(resultCode == RESULT_DELETE_ITEM_CART){
                if(session.getCartItems() > 0){
                    showSnack();
                }else{
                    snackbar.dismiss();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    //search menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_resto, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.menu_search).getActionView();
        // Assumes current activity is the searchable activity
        searchView.setQueryHint("Search menu here...");
        // Links the search widget to this activity's searchable configuration from the search
        // manager.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Both submit and each keystroke update the keyword. For example, "  Soup "
                // becomes "soup" before being pushed to the visible page.
                keyword = query.trim().toLowerCase();
                searchMenu();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                keyword = newText.trim().toLowerCase();
                searchMenu();
                return true;
            }
        });
        return true;
    }

    /**
     * Filters only the page currently shown. Other pages pick up the keyword when their tab is
     * selected or when they are first built.
     */
    private void searchMenu() {
        // no category pages yet (still loading or empty menu)
        if (viewPager == null || viewPager.getCurrentItem() >= fragments.size()) {
            return;
        }
        fragments.get(viewPager.getCurrentItem()).update(keyword);
    }

    /**
     * Builds the quantity and note dialog for one item, titled with its name. Of the item data
     * passed in, only id_menu and id_promo reach the cart request, through the five-argument
     * saveCart.
     */
    public void showPopUpQty(String id_menu, String nama_menu, String price, int priceInt, String photo, int promoPriceInt, String promoPrice, String statusPromo, String datePromoEnd, String id_promo){
        //POPUP
        // inflate quantity dialog view
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomerMenuResto.this);
        LayoutInflater layoutInflater= getLayoutInflater();
        View alertDialogView = layoutInflater.inflate(R.layout.activity_home_user_add_order_qty, null);

        final EditText text_qty = alertDialogView.findViewById(R.id.qty);
        final EditText text_note = alertDialogView.findViewById(R.id.note);
        //set view
        alertDialogBuilder.setView(alertDialogView)
                .setTitle(nama_menu)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Checks run in order: an empty field shows a toast. A value that does not
                        // parse as an int, such as 3000000000 (above 2147483647), is caught below.
                        // Zero or a negative number gets the minimum message. On each path the
                        // dialog closes after OK.
                        if(text_qty.getText().toString().trim().equals("")){
                            Toast.makeText(CustomerMenuResto.this, "Quantity cannot empty", Toast.LENGTH_SHORT).show();
                        }else{
                            int qty;
                            try {
                                qty = Integer.parseInt(text_qty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(CustomerMenuResto.this, "Quantity is too large", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String note_order = text_note.getText().toString().trim();
                            if (qty < 1){
                                Toast.makeText(CustomerMenuResto.this, "Minimal quantity is 1", Toast.LENGTH_SHORT).show();
                            }else{
                                if(note_order.equals("")) {
                                    // A blank note is sent as "-" rather than as an empty string.
                                    note_order = "-";
                                }
                                saveCart(id_customer, id_menu, qty, note_order,id_promo);

                            }
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
        // Posted so it runs after the dialog's view is attached. Focus, select-all and the soft
        // keyboard then land on the quantity field, and typing replaces whatever it holds.
        text_qty.post(new Runnable() {
            @Override
            public void run() {
                text_qty.requestFocusFromTouch();
                text_qty.selectAll();
                InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(text_qty, 0);
            }
        });
    }
    /**
     * Posts one cart line and shows the shared member progress dialog, which hideDialog dismisses
     * when either callback fires.
     */
    private void saveCart(final String id_customer, final String id_menu, final int qty, final String note_order, String id_promo) {

        pDialog.setMessage("Adding to order ...");
        pDialog.show();

        String tag_string_req = "req_SaveCart";
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SAVE_CART, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hideDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        session.setCartEmpty(false);
                        // The session count goes up by one per successful add, not by quantity.
                        // Adding 3 of an item and then 1 of another gives a count of 2 and the bar
                        // text "2 menu selected".
                        session.setCartItems(session.getCartItems()+1);
                        if(session.getCartItems() > 0){
                            showSnack();
                        }else{
                            snackbar.dismiss();
                        }
                        Toast.makeText(CustomerMenuResto.this, "Order added.", Toast.LENGTH_SHORT).show();
                    } else {
                        // Server errors must include "error_msg". Without it the JSONException is
                        // caught, and only the progress dialog has been closed.
                        String errorMsg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                hideDialog();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to save cart url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id_customer);
                params.put("id_menu", id_menu);
                params.put("qty", String.valueOf(qty));
                params.put("note_order", note_order);
                params.put("id_promo", id_promo);

                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
    /**
     * Shows nothing while the session reports an empty cart. Otherwise it builds a fresh
     * indefinite bar with the current count on each call and keeps it in snackbar for later
     * dismissal.
     */
    private void showSnack(){
        if(!session.isCartEmpty()) {
            snackbar = Snackbar.make(findViewById(R.id.root), session.getCartItems() + " menu selected", Snackbar.LENGTH_INDEFINITE)
                    .setAction("CHECK_OUT", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            openCheckout();
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.lightGreen));
            snackbar.show();
        }
    }
    @Override
    protected void onResume() {
        // Re-shows the cart bar whenever the screen returns to the foreground with items in the
        // session.
        super.onResume();
        if(!session.isCartEmpty()) {
            showSnack();
        }
    }

    private void openCheckout() {
        // Request code 1 ties the cart screen's result to the branch in onActivityResult. The
        // restaurant and customer ids travel in a bundle merged into the extras.
        Intent i = new Intent(CustomerMenuResto.this, HomeCustomerCart.class);

        Bundle bundle = new Bundle();
        bundle.putString("id_resto", id_resto);
        bundle.putString("id_customer", id_customer);
        if (isFromNotif){
            i.putExtra("isFromNotif", "true");
        }
        i.putExtras(bundle);
        startActivityForResult(i, 1);
    }

    @Override
    public void onBackPressed() {
        Log.e("onBackPressed", "CustomerMenuResto");
        if (!session.isCartEmpty()) {
            Log.e("onBackPressed", "CustomerMenuResto !empty");
            new AlertDialog.Builder(CustomerMenuResto.this)
                    .setTitle("Confirm")
                    .setMessage("If you leave, your shopping cart will be deleted.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("DELETE ANYWAY", new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {
                            session.setCartItems(0);
                            session.setCartEmpty(true);
                            onBackPressed();
                        }})
                    .setNegativeButton("CANCEL", null).show();
        }else{
            Log.e("onBackPressed", "CustomerMenuResto empty");
            super.onBackPressed();
        }
    }

    /**
     * Serves fragments built in advance rather than creating them on demand, so list order defines
     * page order.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        final List<Fragment> fragmentList = new ArrayList<>();
        final List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentActivity fa) {
            super(fa);
        }

        public List<String> getFragmentTitles() {
            return fragmentTitles;
        }
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }
        void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitles.add(title);
        }

        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance for that position, keeping fragments in the activity and
            // the displayed page the same object.
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }
    private void hideDialog() {
        // Only closes the member progress dialog. The seven-argument saveCart dismisses its own
        // local dialog.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void initCallBack(){
    }
    
    
    //popup qty dr notif
    public void showPopUpQty1(final String id_menu, final String nama_menu, final String id_resto, final String name_resto, String id_promo){
        //POPUP
        // inflate quantity dialog view
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CustomerMenuResto.this);
        LayoutInflater layoutInflater= getLayoutInflater();
        View alertDialogView = layoutInflater.inflate(R.layout.activity_home_user_add_order_qty, null);

        final EditText text_qty = alertDialogView.findViewById(R.id.qty);
        final EditText text_note = alertDialogView.findViewById(R.id.note);
        //set view
        alertDialogBuilder.setView(alertDialogView)
                .setTitle(nama_menu)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        if(text_qty.getText().toString().trim().equals("")){
                            Toast.makeText(CustomerMenuResto.this, "Quantity cannot empty", Toast.LENGTH_SHORT).show();
                        }else{
                            int qty;
                            try {
                                qty = Integer.parseInt(text_qty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(CustomerMenuResto.this, "Quantity is too large", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String note_order = text_note.getText().toString().trim();
                            if (qty < 1){
                                Toast.makeText(CustomerMenuResto.this, "Minimal quantity is 1", Toast.LENGTH_SHORT).show();
                            }else{
                                if(note_order.equals("")) {
                                    note_order = "-";
                                }
                                // Uses the same validation order as showPopUpQty, and a blank note
                                // is replaced by "-" before sending.
                                saveCart(id_customer, id_menu, qty, note_order, id_resto, name_resto, id_promo);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        alertDialogBuilder.create();
        alertDialogBuilder.show();
        text_qty.post(new Runnable() {
            @Override
            public void run() {
                text_qty.requestFocusFromTouch();
                text_qty.selectAll();
                InputMethodManager lManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(text_qty, 0);
            }
        });
    }
    /**
     * save cart
     * */
    public void saveCart(final String id_customer, final String id_menu, final int qty, final String note_order, final String id_resto, String name_resto, String id_promo) {
        // Tag used to cancel the request
        String tag_string_req = "req_SaveCart";

        // A local dialog that shadows the member pDialog, so hideDialog never closes it. Each
        // callback below dismisses it directly.
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Adding to cart ...");
        pDialog.show();
        // Not cancelable, so the back key cannot close it while the request is pending.
        pDialog.setCancelable(false);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SAVE_CART, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_SaveCart", "save cart response: " + response);
                pDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.getBoolean("error");
                    if (!error) {
                        session.setCartEmpty(false);
                        // Counts one per successful add, the same as the five-argument variant,
                        // and then shows the cart bar.
                        session.setCartItems(session.getCartItems()+1);
                        if(session.getCartItems() > 0){
                            showSnack();
                        }else{
                            snackbar.dismiss();
                        }
                        Toast.makeText(CustomerMenuResto.this, "Success added to cart", Toast.LENGTH_SHORT).show();
                    } else {
                        String errorMsg = jsonObject.getString("error_msg");
                        Toast.makeText(getApplicationContext(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Log.e("req_SaveCart", "Load save cart Error: " + volleyError.getMessage());
                Toast.makeText(getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to save cart url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", id_customer);
                params.put("id_menu", id_menu);
                params.put("qty", String.valueOf(qty));
                params.put("note_order", note_order);
                // Unlike the five-argument variant, this request always carries isFromNotif as
                // "true". id_resto and name_resto are not part of the body.
                params.put("isFromNotif", "true");
                params.put("id_promo", id_promo);

                return params;
            }
        };
        // Shares the "req_SaveCart" tag with the other cart request on the GlobalClass queue.
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
