/*
 * Shows a restaurant's menu as tabs over a ViewPager2, with one MenuListFragment per category read
 * from the local SQLite store, plus an "All Menu" page first when type is 1. setupMenu builds the
 * pages from the database. getCategory and addMenu refresh that database from the server in a
 * chain: categories first, then the menu, after which addMenu calls setupMenu again to rebuild the
 * tabs. The fragments list keeps the pages in pager order, so search and sort changes can be
 * forwarded to the page at the current position. A failed refresh shows a snackbar whose action
 * restarts the chain at getCategory.
 */
package com.weldevik.speedid.speedResto.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.speedResto.helper.SQLiteHandler;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.CategoryModel;
import com.weldevik.speedid.speedResto.model.MenuModel;
import com.weldevik.speedid.utils.time.StaticTime;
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

public class MenuFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    /**
     * Passed to every list page, where it picks the grid layout instead of the linear one.
     */
    boolean isSelfOrder = false;
    /**
     * Last sort value received by updateSearch; the tab listener forwards it to each newly
     * selected page.
     */
    int sort = 0;
    ViewPager2 viewPager;
    TabLayout tab;
    TextView tvEmpty;
    SQLiteHandler db;
    View view;
    /**
     * Last search keyword. It seeds new pages and is forwarded on tab changes.
     */
    private String keyword = "";
    /**
     * Loaded from SQLite in setupMenu. The tab title strategy indexes it by position.
     */
    List<CategoryModel> cat = new ArrayList<>();
    /**
     * Holds the pages in the same order as the pager, so a tab or pager position indexes it
     * directly. setupViewPager rebuilds it.
     */
    final List<MenuListFragment> fragments = new ArrayList<>();
    ProgressDialog pDialog;
    /**
     * When 1, an "All Menu" page sits at position 0 and every category page moves one place to the
     * right.
     */
    int type ;
    /**
     * Restaurant id taken from the ext argument and posted as id_resto in both refresh requests.
     */
    private String restoId;
    /**
     * Last menu update value read from the session, posted as lastCheck when the menu is
     * refreshed.
     */
    private String lastCheck;

    /**
     * ext becomes the restaurant id. keyword and selfOrder are passed down to the list pages. sort
     * is kept here and only reaches a page through updateSearch or the tab listener.
     */
    public static MenuFragment newInstance(String ext, String keyword, int type, int sort, boolean selfOrder) {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, ext);
        args.putString(ARG_PARAM2, keyword);
        args.putInt(ARG_PARAM3, type);
        args.putInt(ARG_PARAM4, sort);
        args.putBoolean(ARG_PARAM5, selfOrder);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            keyword = getArguments().getString(ARG_PARAM2);
            type = getArguments().getInt(ARG_PARAM3);
            restoId = getArguments().getString(ARG_PARAM1);
            sort = getArguments().getInt(ARG_PARAM4);
            isSelfOrder = getArguments().getBoolean(ARG_PARAM5);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_menu, container, false);
        SessionResto session = new SessionResto(getActivity());
        // Read once per view creation, so lastCheck keeps this value until the view is created
        // again.
        lastCheck = session.getLastMenuUpdate();
        Log.e("inidia last check", lastCheck);
        tab = view.findViewById(R.id.tab);
        tvEmpty = view.findViewById(R.id.tv_empty);
        db = new SQLiteHandler(getActivity());
        setupMenu();
        return view;
    }

    /**
     * Reads the categories from the database on each call, both on view creation and after addMenu
     * stores a fresh menu. With no categories, only the empty text is shown.
     */
    public void setupMenu(){
        cat = db.getAllCategory();
        viewPager = view.findViewById(R.id.viewpager);
        if (cat.size()!=0) {
            tvEmpty.setVisibility(View.GONE);
            tab.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            // Keeps up to two pages on each side of the current one alive, so their views and
            // queries are not rebuilt on every swipe.
            viewPager.setOffscreenPageLimit(2);
            setupViewPager(viewPager);
            new TabLayoutMediator(tab, viewPager,
                    new TabLayoutMediator.TabConfigurationStrategy() {
                        @Override
                        public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                            // With type 1, position 0 is "All Menu" and position p shows category
                            // p-1; for example, position 3 shows cat.get(2). Otherwise positions
                            // map to categories one to one.
                            tab.setText(type == 1 ? (position == 0 ? "All Menu" : cat.get(position - 1).getName()) : cat.get(position).getName());
                        }
                    }).attach();

            tab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    // Sends the stored keyword and sort without forcing a refresh, so the selected
                    // page requeries only if its own keyword or sort differ.
                    fragments.get(tab.getPosition()).updateSearch(keyword,sort,false);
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
                    // Keeps the selected tab in step with swipes, so the tab listener also runs
                    // when a page is reached by swiping.
                    tab.getTabAt(position).select();
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            });

        }else{
            tvEmpty.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Pages and the fragments list are filled in the same order so their indices match. Category
     * pages get the category id as a string, and the All Menu page gets an empty string.
     */
    private void setupViewPager(ViewPager2 viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(this);
        fragments.clear();
        if (type==1){
            MenuListFragment listFragment = MenuListFragment.newInstance("",keyword,isSelfOrder);
            adapter.addFragment(listFragment, "All Menu");
            fragments.add(listFragment);
        }
        for (int i=0; i<cat.size();i++){
            MenuListFragment listFragment = MenuListFragment.newInstance(String.valueOf(cat.get(i).getCatId()),keyword,isSelfOrder);
            adapter.addFragment(listFragment, cat.get(i).getName());
            fragments.add(listFragment);
        }
        viewPager.setAdapter(adapter);
    }

    /**
     * Does nothing before the tabs exist. The position must fall within the tab count, or getTabAt
     * returns null.
     */
    public void selectCat(int position){
        if(tab!=null)tab.getTabAt(position).select();
    }

    /**
     * Stores the keyword and sort so pages selected later pick them up through the tab listener.
     * Only the page currently shown is updated now.
     */
    public void updateSearch(String search, int sort, boolean refresh){
        Log.i("inidia","updating data");
        keyword = search;
        this.sort = sort;
        if (!fragments.isEmpty()) fragments.get(viewPager.getCurrentItem()).updateSearch(search, sort, refresh);
    }

    /**
     * Posts id_resto to the category endpoint. On success it replaces the local categories and
     * then chains to addMenu, so the menu is always refreshed against the new category set.
     */
    public void getCategory() {
        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_GET_CATEGORY, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                Log.d("inidia", "Load category response: " + response);
                try {
                    JSONObject jObj = new JSONObject(response);

                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        JSONArray catArray = (JSONArray) jObj.get("kategori");
                        // Local categories are replaced wholesale, not merged, once the reply
                        // reports no error.
                        db.deleteAllCategory();
                        for (int i = 0; i < catArray.length(); i++) {
                            JSONObject obj = (JSONObject) catArray.get(i);
                            CategoryModel category = new CategoryModel();
                            category.setName(obj.getString("kategori"));
                            category.setCatId(obj.getInt("id_kategori"));
                            category.setStatus(obj.getInt("status"));
                            db.addCategory(category);
                        }
                        addMenu();
                    } else {
                        Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON offers the refresh snackbar. A reply with
                    // error true shows only a toast.
                    setError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Skips the toast when the fragment is no longer attached to an activity.
                if (getActivity() == null) return;
                Toast.makeText(getActivity(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to category url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restoId);
                return params;
            }
        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_getCategory");
    }

    /**
     * Reuses one ProgressDialog across refreshes. The request posts lastCheck, an empty keyword,
     * isFromAdmin set to true and the current date and time from StaticTime.
     */
    public void addMenu() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(getActivity());
        }
        pDialog.setMessage("Refreshing menu ...");
        pDialog.show();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_GET_LIST_MENU, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                pDialog.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    Log.i("inidia",response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {

                        JSONArray restArray = (JSONArray) jObj.get("menu");
                        // The local menu table is cleared before the new items are inserted, so it
                        // holds only what this reply lists.
                        db.deleteAllMenu();
                        for (int i = 0; i < restArray.length(); i++) {
                            JSONObject obj = (JSONObject) restArray.get(i);
                            MenuModel menu = new MenuModel();
                            menu.setMenuId( obj.getInt("id_menu"));
                            menu.setName( obj.getString("name"));
                            // price and harga_promo arrive as strings and are parsed to ints
                            // before they are stored.
                            menu.setPrice( Integer.parseInt(obj.getString("price")));
                            menu.setPathPhoto( obj.getString("path_photo"));
                            menu.setPromoPrice( Integer.parseInt(obj.getString("harga_promo")));
                            menu.setPromoStatus( obj.getString("status_promo"));
                            menu.setDatePromoStart( obj.getString("tgl_mulai_promo"));
                            menu.setDatePromoEnd( obj.getString("tgl_akhir_promo"));
                            menu.setTimePromoStart( obj.getString("waktu_mulai_promo"));
                            menu.setTimePromoEnd( obj.getString("waktu_akhir_promo"));
                            menu.setStatus( obj.getString("status"));
                            menu.setDescription( obj.getString("description"));
                            menu.setCategory( obj.getString("id_kategori"));
                            Log.i("inidia cat=",menu.getCategory());
                            menu.setPrintStatus( obj.getString("status_print"));
                            menu.setPromoId( obj.getString("id_promo"));
                            db.addMenu(menu);
                        }
                        // Rebuilds the tabs and pages so they read the menu that was just stored.
                        setupMenu();
                        pDialog.dismiss();
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(),
                                errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    pDialog.dismiss();
                    setError();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(getActivity(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                pDialog.dismiss();
                setError();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to menu list url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", restoId);
                params.put("lastCheck", lastCheck);
                params.put("keyword", "");
                params.put("isFromAdmin", "true");
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());
                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_getListMenu");
    }

    /**
     * The indefinite snackbar stays until it is acted on or dismissed. REFRESH restarts from
     * getCategory because addMenu runs only after categories are stored.
     */
    private void setError() {
        Snackbar.make(view, "Menu failed to refresh", Snackbar.LENGTH_INDEFINITE)
                .setAction("REFRESH", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getCategory();
                    }
                }).show();
    }


    /**
     * Keeps page instances and their titles in two parallel lists filled by addFragment. The page
     * count is the size of the instance list.
     */
    private static class ViewPagerAdapter extends FragmentStateAdapter {
        final List<Fragment> fragmentList = new ArrayList<>();
        final List<String> fragmentTitles = new ArrayList<>();

        public ViewPagerAdapter(Fragment fm) {
            super(fm);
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

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            // Returns the stored instance, so MenuFragment's fragments list points at the same
            // objects the pager shows.
            return fragmentList.get(position);
        }

        @Override
        public int getItemCount() {
            return fragmentList.size();
        }
    }
}
