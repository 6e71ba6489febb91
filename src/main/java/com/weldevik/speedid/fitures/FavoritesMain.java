/*
 * Shows the user's favourite places in three swipeable tabs (queue offices, restaurants and shops)
 * and a "my tickets" button with a remaining-ticket count. onCreate binds the views and then fires
 * two independent POST requests: one for the ticket count and one for all favourites. When the
 * favourites arrive, the three JSON strings become ListFavFragment pages in a ViewPager2 whose
 * position is kept in step with the TabLayout. The public open and delete methods are entry points
 * for the list adapters, as ItemFavOffice shows by casting its context to this class. They
 * navigate to the matching module or delete a favourite and reload the whole list.
 */
package com.weldevik.speedid.fitures;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.SpeedQCounterMain;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.speedResto.SpeedRestoHome;
import com.weldevik.speedid.speedResto.model.UserModel;
import com.weldevik.speedid.speedSales.model.ShopModel;
import com.weldevik.speedid.speedSales.SpeedSalesHome;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesMain extends AppCompatActivity {

    SharedPref sharedPref;
    Button btnMyTicket;
    CardView cardTicket;
    AppBarLayout appBar;
    TabLayout tabMenu;
    /**
     * Holds the last parsed "sisa_tiket" value; it is 0 until the count request succeeds and also
     * after any parse failure.
     */
    private int ticketCount = 0;
    ViewPager2 viewPager;
    /**
     * Raw JSON array text per category, passed unparsed to the fragments; a field stays null, or
     * keeps its earlier value on reload, when the response lacks its key.
     */
    String jsArrayOffice, jsArrayResto, jsArrayShop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fiture_favorites);
        sharedPref = new SharedPref(this);
        Log.e("init Fav", "true");
        initLayout();
        getTicketCount();
        loadData();
    }

    /**
     * Back always starts HomeLander in a cleared task, closing this screen and everything beneath
     * it, and super is not called.
     */
    @Override
    public void onBackPressed() {
        Intent in = new Intent(this, HomeLander.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(in);
    }

    private void loadData() {
        // One loader covers the request and is dismissed in both the success and the error
        // callback.
        LoaderView lv = new LoaderView(this);
        String user_id = sharedPref.getString("_userID");
        String link = "https://api.queueservice.example/all_favorite";
        // The user id is placed between quotes by string concatenation, giving for example
        // {"userId":"42"}.
        String body = "{" +
                "\"userId\"" + ":" + "\"" + user_id + "\"" +
                "}";

        StringRequestMethod srm = new StringRequestMethod(this, link, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String _response) {
                lv.dismiss();
                // Each successful load builds a new adapter in pharsingData, which is how the
                // reload after a deletion refreshes all three tabs.
                pharsingData(_response);
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                Toast.makeText(FavoritesMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                lv.dismiss();
            }
        });
        srm.call();
    }

    /**
     * Reads "sisa_tiket" from the first element of "data": {"data":[{"sisa_tiket":3}]} gives 3,
     * while a missing key, a missing array or an empty array throws JSONException and gives 0.
     */
    private int responTicket(String _res) {
        int i = 0;
        try {
            JSONObject js = new JSONObject(_res);
            JSONObject jsObj = (JSONObject) js.getJSONArray("data").get(0);
            i = jsObj.getInt("sisa_tiket");
        } catch (JSONException e) {
            i = 0;
            e.printStackTrace();
        }

        return i;
    }

    private void getTicketCount() {
        String link = "https://api.queueservice.example/sisa_tiket";
        String body = "{\"id_user\":\"" + sharedPref.getString("_userID") + "\"}";
        StringRequestMethod srm = new StringRequestMethod(this, link, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String _response) {
                // The button shows the my_tickets string followed by the count in brackets, for
                // example "(3)"; on error it keeps its layout text.
                ticketCount = responTicket(_response);
                String txt = getString(R.string.my_tickets) + " (" + ticketCount + ")";
                btnMyTicket.setText(txt);
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {

            }
        });
        srm.call();
    }

    private void pharsingData(String _response) {
        try {
            JSONObject json = new JSONObject(_response);
            // When "error" is true, no adapter is set, so the pager stays empty, or keeps the
            // earlier pages when this is a reload.
            if (!json.getBoolean("error")) {
                if (json.has("resultsQ")) {
                    jsArrayOffice = json.getString("resultsQ");
                }
                if (json.has("resultsResto")) {
                    jsArrayResto = json.getString("resultsResto");
                }
                if (json.has("resultsSale")) {
                    jsArrayShop = json.getString("resultsSale");
                }
                ViewPagerAdapter adapter = new ViewPagerAdapter(this);
                // Page order must match setEnvironment and the tab positions: 0 is offices, 1
                // restaurants and 2 shops, and the same digit is passed to each fragment.
                adapter.addFragment(ListFavFragment.newInstance("0", jsArrayOffice));
                adapter.addFragment(ListFavFragment.newInstance("1", jsArrayResto));
                adapter.addFragment(ListFavFragment.newInstance("2", jsArrayShop));
                viewPager.setAdapter(adapter);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only the office tab shows the ticket button; any index other than 0, 1 or 2 changes nothing.
     */
    private void setEnvironment(int _index) {
        if (_index == 0) {
            btnMyTicket.setVisibility(View.VISIBLE);
            tabMenu.setBackgroundColor(getResources().getColor(R.color.orangePrimary));
            appBar.setBackgroundColor(getResources().getColor(R.color.orangePrimary));
        } else if (_index == 1) {
            btnMyTicket.setVisibility(View.GONE);
            tabMenu.setBackgroundColor(getResources().getColor(R.color.colorPrimaryResto));
            appBar.setBackgroundColor(getResources().getColor(R.color.colorPrimaryResto));
        } else if (_index == 2) {
            btnMyTicket.setVisibility(View.GONE);
            tabMenu.setBackgroundColor(getResources().getColor(R.color.blue));
            appBar.setBackgroundColor(getResources().getColor(R.color.blue));
        }
    }

    private void initLayout() {
        appBar = findViewById(R.id.appBar);
        tabMenu = findViewById(R.id.tabmenu);
        cardTicket = findViewById(R.id.card_my_ticket);
        btnMyTicket = findViewById(R.id.bt_my_ticket);
        btnMyTicket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(FavoritesMain.this, SpeedQTicketMain.class);
                startActivity(i);
            }
        });

        ImageView imgBack = findViewById(R.id.imgBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        viewPager = findViewById(R.id.viewpager);
        // A limit of 2 on either side keeps all three pages alive while the user moves between
        // tabs.
        viewPager.setOffscreenPageLimit(2);

        tabMenu = findViewById(R.id.tabmenu);
        tabMenu.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab tap recolours the bars and moves the pager, and the page callback below
                // then selects the already-selected tab, which does not fire onTabSelected again.
                setEnvironment(tab.getPosition());
                viewPager.setCurrentItem(tab.getPosition());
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
                // A swipe selects the matching tab, so colours and the ticket button follow swipes
                // through onTabSelected.
                tabMenu.getTabAt(position).select();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        });
    }

    /**
     * The site id and registration form id are saved to SharedPref before launching, and the
     * remaining details travel as extras with "fromFav" set to true.
     */
    public void openOffice(ItemModelOffice _itemModelOffice) {
        sharedPref.setString("_siteID", _itemModelOffice.id);
        sharedPref.setInt("idForm", _itemModelOffice.formRegistration);
        Intent mainCounter = new Intent(this, SpeedQCounterMain.class);
        mainCounter.putExtra("show_qcount", _itemModelOffice.getShowQcount());
        mainCounter.putExtra("Site_Type", _itemModelOffice.jenis);
        mainCounter.putExtra("Site_Name", _itemModelOffice.nama);
        mainCounter.putExtra("lat", _itemModelOffice.lat);
        mainCounter.putExtra("longt", _itemModelOffice.lngt);
        mainCounter.putExtra("img1", _itemModelOffice.img1);
        mainCounter.putExtra("img2", _itemModelOffice.img2);
        mainCounter.putExtra("img3", _itemModelOffice.img3);
        mainCounter.putExtra("img4", _itemModelOffice.img4);
        mainCounter.putExtra("img5", _itemModelOffice.img5);
        mainCounter.putExtra("des", _itemModelOffice.des);
        mainCounter.putExtra("Site_Alamat", _itemModelOffice.alamat);
        mainCounter.putExtra("Site_Rating", _itemModelOffice.rating);
        mainCounter.putExtra("favorite", _itemModelOffice.favorite);
        mainCounter.putExtra("idform", _itemModelOffice.formRegistration);
        mainCounter.putExtra("fromFav", true);
        startActivity(mainCounter);
    }

    /**
     * Holds fragments that are built up front; createFragment returns the stored instance for a
     * position instead of creating a new one.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        List<Fragment> fragmentList = new ArrayList<>();

        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }

    /**
     * Opens the sales module on one shop; "browseShop" and "type" 1 are the extras that select
     * this mode.
     */
    public void openItemShop(String shopId, String shopName) {
        Intent intent = new Intent(this, SpeedSalesHome.class);
        intent.putExtra("browseShop", true);
        intent.putExtra("idShop", shopId);
        intent.putExtra("nameShop", shopName);
        intent.putExtra("type", 1);
        startActivity(intent);
    }

    /**
     * Opens the sales module straight to its add-shop screen.
     */
    public void openAddShop() {
        Intent intent = new Intent(this, SpeedSalesHome.class);
        intent.putExtra("openAddShop", true);
        startActivity(intent);
    }

    /** Long-press delete of a favourite restaurant (MyRestoAdapter) or shop (FavShopAdapter), then a reload. */
    public void deleteResto(UserModel resto) {
        deletePlace(Server.URL_DELETE_MY_RESTO, resto.id, sharedPref.getString(SharedPref.TAG_ID_SRESTO));
    }

    public void deleteShop(ShopModel shop) {
        deletePlace(Server.URL_DELETE_MY_SHOP, shop.id, sharedPref.getString(SharedPref.TAG_ID_SSALES));
    }

    /**
     * Both deletions send the place id under "id_resto", including for shops, and JSONObject.quote
     * escapes both ids.
     */
    private void deletePlace(String url, String idPlace, String idCustomer) {
        LoaderView lv = new LoaderView(this);
        String body = "{\"id_resto\":" + JSONObject.quote(idPlace) + ", \"id_customer\":" + JSONObject.quote(idCustomer) + "}";
        StringRequestMethod srm = new StringRequestMethod(this, url, "POST", body);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String _response) {
                lv.dismiss();
                // The reply body is not inspected: any successful HTTP response triggers a full
                // reload.
                loadData();
            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                lv.dismiss();
                Toast.makeText(FavoritesMain.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        srm.call();
    }

    /**
     * Opens the restaurant module on one restaurant's menu, selected by "openMenuResto" and "type"
     * 1.
     */
    public void openMenuResto(String idResto, String nameResto) {
        Intent intent = new Intent(this, SpeedRestoHome.class);
        intent.putExtra("openMenuResto", true);
        intent.putExtra("idResto", idResto);
        intent.putExtra("nameResto", nameResto);
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
