/*
 * Shows a shop's menu as category tabs, lets the customer put items in a cart, and opens a cart
 * screen for checkout. onCreate reads the shop and an optional preselected menu item from the
 * intent, then getCategory posts to the server. On success the parsed categories fill cat, and
 * setupMenu builds one ItemFragment per category in a ViewPager2 linked to the TabLayout. The
 * search keyword is shared state: the search view writes it, and the visible page receives it
 * through update, both on each change and on tab selection. The quantity dialogs feed saveCart,
 * whose success raises the session cart count and shows a checkout snackbar.
 */
package com.weldevik.speedid.speedSales;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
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
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedResto.ZoomImageFullscreenActivity;
import com.weldevik.speedid.speedSales.fragment.ItemFragment;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.CategoryModel;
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

public class ItemShopViewActivity extends AppCompatActivity {

    /**
     * Request code that openCheckout passes when it starts the cart screen; onActivityResult acts
     * only on results carrying this code.
     */
    static final int REQUEST_CART_CUSTOMER = 10;
    static final int RESULT_CART_BACK_isFromNotif_TRUE = 77;

    Toolbar toolbar;
    /**
     * Filled by getCategory in server order, so index i is both the tab position and the index
     * into fragments.
     */
    List<CategoryModel> cat = new ArrayList<>();
    TabLayout tab;
    ProgressBar pb;
    ViewPager2 viewPager;
    /**
     * Runs parallel to cat. The tab listener and searchMenu use it to reach the page at a given
     * position.
     */
    List<ItemFragment> fragments = new ArrayList<>();
    SessionSpeedSales session;
    ProgressDialog pDialog;
    Snackbar snackbar;
    /**
     * Starts empty, so the first pages are built with no filter. The search view stores it trimmed
     * and lowercased.
     */
    String keyword = "", id_customer, id_resto, name_resto;
    boolean isFromNotif = false;
    TextView tvEmpty;
    /**
     * Result code from the cart screen meaning an item was removed there; it makes
     * onActivityResult redraw or dismiss the snackbar.
     */
    final static int RESULT_DELETE_ITEM_CART = 3;
    /**
     * type defaults to 1 unless the intent overrides it, and is handed unchanged to every
     * ItemFragment.
     */
    int type = 1, tmpHargaJual, tmpHargaPokok;
    String id_menu = "", id_promo = "", nama_menu;
    /**
     * Set when the intent names a menu item; setupMenu then opens the quantity dialog for it once
     * categories have loaded.
     */
    boolean addToChart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ssales_itemshop_view_activity);
        initCallBack();

        SharedPref _sharedPref = new SharedPref(this);

        tab = findViewById(R.id.tab);
        tvEmpty = findViewById(R.id.tv_empty);
        pb = findViewById(R.id.progressBar);
        session = new SessionSpeedSales(this);

        pDialog = new ProgressDialog(this);

        // The customer id comes from shared preferences, not the intent, and is sent with both the
        // category and cart requests.
        id_customer = _sharedPref.getString(SharedPref.TAG_ID_SSALES);
        id_resto = getIntent().getStringExtra("id_resto");
        name_resto = getIntent().getStringExtra("name_resto");
        type = getIntent().getIntExtra("type", 1);
        // The id_menu extra alone decides preselection; missing price extras fall back to 0.
        if (getIntent().getStringExtra("id_menu") != null) {
            id_menu = getIntent().getStringExtra("id_menu");
            id_promo = getIntent().getStringExtra("id_promo");
            nama_menu = getIntent().getStringExtra("menu_name");
            tmpHargaJual = getIntent().getIntExtra("harga_jual",0);
            tmpHargaPokok = getIntent().getIntExtra("harga_pokok",0);
            addToChart = true;
        }

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setText(name_resto);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // parseBoolean gives false for null or any text other than "true" (any case), so a missing
        // extra leaves isFromNotif false. openCheckout writes it in the same string form.
        try {
            isFromNotif = Boolean.parseBoolean(getIntent().getStringExtra("isFromNotif"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Started last because getParams reads id_resto and id_customer, which must already be
        // set.
        getCategory();

    }

    private void getCategory() {
        // The bar stays visible until either the response or the error listener hides it.
        pb.setVisibility(View.VISIBLE);
        final StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_GET_CATEGORY, response -> {
            pb.setVisibility(View.GONE);
            try {
                JSONObject jObj = new JSONObject(response);
                // getBoolean throws JSONException when "error" is absent, which lands in the catch
                // below with the generic toast.
                boolean error = jObj.getBoolean("error");

                if (!error) {
                    // Each entry needs "kategori" and "id_kategori". If a later entry fails to
                    // parse, the earlier ones stay in cat but setupMenu is never reached.
                    JSONArray array = (JSONArray) jObj.get("kategori");

                    for (int i = 0; i < array.length(); i++) {
                        JSONObject object = (JSONObject) array.get(i);

                        CategoryModel cm = new CategoryModel();
                        cm.setName(object.getString("kategori"));
                        cm.setCatId(object.getInt("id_kategori"));

                        cat.add(cm);
                    }

                    // Reached only on success; an empty "kategori" array still gets here and ends
                    // in the empty-state branch.
                    setupMenu();

                } else {
                    Toast.makeText(getApplicationContext(),
                            "Something went wrong", Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }, error -> {
            // On a network failure no tabs are ever built; only the empty text is shown.
            Toast.makeText(getApplicationContext(),
                    "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            pb.setVisibility(View.GONE);
            tvEmpty.setVisibility(View.VISIBLE);
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_customer", id_customer);
                params.put("fromCust", "1");
                return params;
            }
        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq,
                "req_getCategory");
    }

    private void setupMenu() {

        pb.setVisibility(View.GONE);

        // The preselected item's dialog opens before, and regardless of, whether any category
        // pages exist.
        if (addToChart){
            showPopUpQty1(id_menu, nama_menu, id_promo, tmpHargaPokok, tmpHargaJual);
        }

        viewPager = findViewById(R.id.viewpager);
        if (cat.size() != 0) {
            tvEmpty.setVisibility(View.GONE);
            tab.setVisibility(View.VISIBLE);
            // Keeps up to two pages on each side of the current one alive, so their fragments keep
            // their state while the user swipes nearby.
            viewPager.setOffscreenPageLimit(2);

            // Must come before the mediator, because TabLayoutMediator.attach requires the
            // ViewPager2 to already have an adapter.
            setupViewPager(viewPager);

            new TabLayoutMediator(tab, viewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            // Tab titles come straight from cat by position, not from the
                            // adapter's title list.
                            tab.setText(cat.get(position).getName());

                        }
            }).attach();

            tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Switching tabs pushes the current keyword into the newly selected page. A
                    // search typed on one tab therefore filters each other page when it is
                    // selected.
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
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }

                @Override
                public void onPageSelected(int position) {
                    // Keeps the selected tab in step with the visible page; when that selection
                    // changes, the listener above refreshes the page with the keyword.
                    tab.selectTab(tab.getTabAt(position));

                    super.onPageSelected(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    super.onPageScrollStateChanged(state);
                }
            });

        } else {
            // With no categories, the pager is hidden and only the empty message shows.
            tvEmpty.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Holds pre-built fragment instances rather than creating them on demand. Position i always
     * maps to the same object the activity keeps in fragments, so calling update on
     * fragments.get(i) reaches the page on screen.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        List<Fragment> fragmentList = new ArrayList<>();
        List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        public List<String> getFragmentTitles() {
            return fragmentTitles;
        }

        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        /**
         * Appends to both lists together so that titles and fragments stay index-aligned.
         */
        void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            fragmentTitles.add(title);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance instead of a new one, which is what lets the activity
            // talk to the live page.
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }

    private void setupViewPager(ViewPager2 viewPager) {
        // Pages restored by the framework are not in fragments, so they are dropped and rebuilt.
        FragmentTransaction staleTx = getSupportFragmentManager().beginTransaction();
        // Any ItemFragment the fragment manager already holds at this point was not built by the
        // loop below and so is missing from fragments.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof ItemFragment) {
                staleTx.remove(f);
            }
        }
        // Runs the removal synchronously, before the new adapter is set, and does not fail if the
        // response arrives after the activity's state was saved.
        staleTx.commitNowAllowingStateLoss();
        // Stops the pager from saving its page state, so a recreated activity does not restore
        // pages that are missing from fragments.
        viewPager.setSaveEnabled(false);

        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        for (int i = 0; i < cat.size(); i++) {
            Log.e("cat", cat.get(i).getName());
            // Each page gets the category name, the current keyword, the category id as text, the
            // shop id and type.
            ItemFragment itemFragment =
                    ItemFragment.newInstance(cat.get(i).getName(),
                            keyword, String.valueOf(cat.get(i).getCatId()), id_resto, type);
            adapter.addFragment(itemFragment, cat.get(i).getName());
            // The same instance goes to the adapter and to fragments, so search updates reach the
            // displayed page.
            fragments.add(itemFragment);
        }

        viewPager.setAdapter(adapter);
    }

    /**
     * Opens the fullscreen image screen with the item's name, photo path and description, and
     * passes the base URL for menu photos separately.
     */
    public void showDetail(String namaMenu, String pathPhoto, String desc) {
        Intent intent = new Intent(ItemShopViewActivity.this,
                ZoomImageFullscreenActivity.class);
        intent.putExtra("nama_menu", namaMenu);
        intent.putExtra("path_photo", pathPhoto);
        intent.putExtra("description", desc);
        intent.putExtra("url_path", Server.URL_SSALES_PATH_PHOTO_MENU);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the cart is passed up to this screen's caller and this screen closes.
        // After a deletion, the snackbar is redrawn with the session count, or dismissed once that
        // count reaches 0.
        if (requestCode == REQUEST_CART_CUSTOMER) {
            // we get result RESULT_OK
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            } else if (resultCode == RESULT_DELETE_ITEM_CART) {
                if (session.getCartItems() > 0) {
                    showSnack();
                } else {
                    snackbar.dismiss();
                }
            }
        }
        // Called for every code, so results from other requests still reach the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_resto, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.menu_search).getActionView();

        searchView.setQueryHint("Search menu here...");
        searchView.setSearchableInfo(searchManager.
                getSearchableInfo(getComponentName()));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting and typing use the same normalisation; for example "  Nasi " becomes
                // "nasi" before the visible page is updated.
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

    private void searchMenu() {
        // no category pages yet (still loading or no categories)
        if (viewPager == null || viewPager.getCurrentItem() >= fragments.size()) {
            return;
        }
        // Only the page on screen is filtered here; the others receive the keyword when their tab
        // is selected.
        fragments.get(viewPager.getCurrentItem()).update(keyword);

    }

    /**
     * Quantity and note dialog for a menu item. It takes the selling price as int and the base
     * price as text, in a parameter order that differs from showPopUpQty1.
     */
    public void showPopUpQty(final String id_menu, String nama_menu, final int harga_jual, final String id_promo, final String harga_pokok) {
        // custom dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(ItemShopViewActivity.this);
        View view = getLayoutInflater().inflate(R.layout.activity_home_user_add_order_qty, null);

        final EditText text_qty = (EditText) view.findViewById(R.id.qty);
        final EditText text_note = (EditText) view.findViewById(R.id.note);

        builder.setView(view)
                .setTitle(nama_menu)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String qtyString = text_qty.getText().toString().trim();

                        // An empty field only shows a toast; like every button press, OK still
                        // closes the dialog, so the user must reopen it to retry.
                        if (qtyString.equals("")) {
                            Toast.makeText(ItemShopViewActivity.this, "Quantity cannot empty", Toast.LENGTH_SHORT).show();
                        } else {
                            int qty;
                            try {
                                // Any text that is not an int lands in the catch, so letters as
                                // well as a value such as "99999999999" (beyond int range) get the
                                // "too large" message.
                                qty = Integer.parseInt(text_qty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(ItemShopViewActivity.this, "Quantity is too large", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String note = text_note.getText().toString().trim();

                            // Zero and negative quantities are rejected; for example "0" shows the
                            // minimum message and nothing is saved.
                            if (qty < 1) {
                                Toast.makeText(ItemShopViewActivity.this, "Minimal quantity is 1", Toast.LENGTH_SHORT).show();
                            } else {
                                if (note.equals("")) {
                                    // A blank note is sent as "-" so the note_order parameter is
                                    // never empty.
                                    note = "-";
                                }

                                saveCart(id_customer, id_menu, qty, note, id_promo, harga_pokok, harga_jual);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.create();
        builder.show();

        // Posted so it runs after the dialog's view is attached; only then do focus, select-all
        // and the soft keyboard apply to the quantity field.
        text_qty.post(new Runnable() {
            @Override
            public void run() {
                text_qty.requestFocusFromTouch();
                text_qty.selectAll();
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(text_qty, 0);
            }
        });
    }

    /**
     * Posts one cart line to the server; a progress dialog covers the screen until either listener
     * calls hideDialog.
     */
    private void saveCart(final String id_customer, final String id_menu, final int qty, final String note_order, final String id_promo, final String harga_pokok, final int harga_jual) {
        pDialog.setMessage("Adding to cart ...");
        pDialog.show();

        final StringRequest stringRequest = new StringRequest(Request.Method.POST,
                Server.URL_SSALES_SAVE_CART, response -> {
            hideDialog();
            try {
                JSONObject jObj = new JSONObject(response);
                boolean error = jObj.getBoolean("error");

                if (!error) {
                    session.setCartEmpty(false);
                    // The local count rises by one per successful save, not by qty: adding qty 3
                    // and then qty 2 gives a snackbar reading "2 item selected".
                    session.setCartItems(session.getCartItems() + 1);

                    if (session.getCartItems() > 0) {
                        showSnack();
                    } else {
                        snackbar.dismiss();
                    }

                    // The success toast follows the snackbar update, so both reflect the same
                    // saved line.
                    Toast.makeText(ItemShopViewActivity.this, "Success added to cart", Toast.LENGTH_SHORT).show();

                } else {
                    // Server reported an error; show its message
                    String errorMsg = jObj.getString("error_msg");
                    Toast.makeText(getApplicationContext(),
                            errorMsg, Toast.LENGTH_LONG).show();
                }

            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(getApplicationContext(),
                        "Something went wrong", Toast.LENGTH_LONG).show();
            }

        }, error -> {
            Toast.makeText(getApplicationContext(),
                    "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            hideDialog();
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();

                // Prices and quantity travel as strings; harga_pokok arrives already as text from
                // either dialog.
                params.put("id_customer", id_customer);
                params.put("id_menu", id_menu);
                params.put("qty", String.valueOf(qty));
                params.put("note_order", note_order);
                params.put("id_promo", id_promo);
                params.put("harga_pokok", harga_pokok);
                params.put("harga_jual", String.valueOf(harga_jual));

                return params;
            }
        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_SaveCart");
    }

    /**
     * A fresh indefinite snackbar is created on each call and kept in the field, so
     * onActivityResult can dismiss the latest one. Its action opens the cart screen.
     */
    private void showSnack() {
        if (!session.isCartEmpty()) {

            snackbar = Snackbar.make(findViewById(R.id.root), session.getCartItems() + " item selected", Snackbar.LENGTH_INDEFINITE).setAction("CHECK_OUT", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openCheckout();
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.lightBlue));

            snackbar.show();
        }
    }

    @Override
    protected void onResume() {
        // Re-shows the cart snackbar each time the screen comes back to the front while the
        // session cart is not empty.
        super.onResume();
        if (!session.isCartEmpty()) {
            showSnack();
        }
    }

    /**
     * Passes the shop and customer ids to the cart screen; isFromNotif is forwarded only when
     * true, as the string "true".
     */
    private void openCheckout() {
        Intent intent = new Intent(ItemShopViewActivity.this, CartViewActivity.class);
        Bundle b = new Bundle();
        b.putString("id_resto", id_resto);
        b.putString("id_customer", id_customer);

        if (isFromNotif) {
            intent.putExtra("isFromNotif", "true");
        }

        intent.putExtras(b);
        // Started for a result so that onActivityResult can close this screen or refresh the
        // count.
        startActivityForResult(intent, REQUEST_CART_CUSTOMER);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's back arrow also ends here. A non-empty cart asks for confirmation, and
        // CANCEL leaves the user on this screen.
        if (!session.isCartEmpty()) {

            new AlertDialog.Builder(this)
                    .setTitle("Confirm")
                    .setMessage("If you leave, your shopping cart will be deleted.")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("DELETE ANYWAY", new DialogInterface.OnClickListener()

                    {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Only the local session count and empty flag are reset; no request is
                            // sent from here.
                            session.setCartItems(0);
                            session.setCartEmpty(true);
                            // Calls the base implementation directly, skipping this override so
                            // the confirmation does not show again.
                            ItemShopViewActivity.super.onBackPressed();
                        }
                    })
                    .setNegativeButton("CANCEL", null).show();

        } else {
            Log.e("empty", "OK");
            super.onBackPressed();
        }
    }

    private void hideDialog() {
        // The check lets both response paths call this without caring whether the dialog is still
        // up.
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void initCallBack() {
    }

    /**
     * Same flow as showPopUpQty but takes both prices as int. setupMenu uses it for the item named
     * in the launching intent.
     */
    public void showPopUpQty1(final String id_menu, String nama_menu, final String id_promo, int harga_pokok_n, int harga_jual_n) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ItemShopViewActivity.this);
        View view = getLayoutInflater().inflate(R.layout.activity_home_user_add_order_qty, null);

        final EditText text_qty = (EditText) view.findViewById(R.id.qty);
        final EditText text_note = (EditText) view.findViewById(R.id.note);

        builder.setView(view)
                .setTitle(nama_menu)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        String qtyString = text_qty.getText().toString().trim();

                        if (qtyString.equals("")) {
                            Toast.makeText(ItemShopViewActivity.this, "Quantity cannot empty", Toast.LENGTH_SHORT).show();
                        } else {
                            int qty;
                            try {
                                qty = Integer.parseInt(text_qty.getText().toString().trim());
                            } catch (NumberFormatException e) {
                                Toast.makeText(ItemShopViewActivity.this, "Quantity is too large", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String note = text_note.getText().toString().trim();

                            if (qty < 1) {
                                Toast.makeText(ItemShopViewActivity.this, "Minimal quantity is 1", Toast.LENGTH_SHORT).show();
                            } else {
                                if (note.equals("")) {
                                    note = "-";
                                }

                                // The base price is turned into text here to match saveCart's
                                // signature; for example 15000 is sent as "15000".
                                saveCart(id_customer, id_menu, qty, note, id_promo, String.valueOf(harga_pokok_n), harga_jual_n);
                            }
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.create();
        builder.show();

        text_qty.post(new Runnable() {
            @Override
            public void run() {
                text_qty.requestFocusFromTouch();
                text_qty.selectAll();
                InputMethodManager lManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                lManager.showSoftInput(text_qty, 0);
            }
        });
    }

}
