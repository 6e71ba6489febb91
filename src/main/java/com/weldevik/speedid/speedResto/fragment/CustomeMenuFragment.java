/*
 * Shows the menu items of one restaurant category in a two-column staggered grid, filtered by a
 * search keyword. Arguments from newInstance supply the category label, the category and
 * restaurant ids, and an adapter type. The first update after view creation POSTs to the server.
 * Each returned item is written to the local SQLite store, and the grid is then filled from that
 * store's keyword-filtered query, so the database rather than the raw response decides what is
 * shown. Later keyword changes show a local result at once and then fetch again, and the loadOnce
 * and isEmpty flags choose between fetching, re-rendering and the empty-state text.
 */
package com.weldevik.speedid.speedResto.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.speedResto.adapter.MenuAdapter;
import com.weldevik.speedid.speedResto.helper.SQLiteHandler;
import com.weldevik.speedid.speedResto.model.MenuModel;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.time.StaticTime;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomeMenuFragment extends Fragment {
    /**
     * Bundle keys in order: the label used in empty messages, the initial keyword, the category
     * id, the restaurant id and the adapter type.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_PARAM3 = "param3";
    private static final String ARG_PARAM4 = "param4";
    private static final String ARG_PARAM5 = "param5";

    private String name;
    private String keyword = "";
    private String id_cat;
    private String id_resto;
    /**
     * Passed to every MenuAdapter created here; stays 1 when the fragment has no arguments.
     */
    private int type = 1;

    RecyclerView rv;
    MenuAdapter adapter;
    View v;

    SQLiteHandler db;
    ProgressBar progressBar;
    TextView tvEmpty;

    /**
     * Set true only by a response without the error flag, and update uses it to choose between
     * fetching and local filtering; getParams sets it back to false whenever Volley builds a
     * request body.
     */
    boolean loadOnce = false;

    /**
     * The database queries in refreshMenu and getMenu replace this with a new list rather than
     * refilling it, so an adapter built earlier can hold an older list object.
     */
    List<MenuModel> listMenu = new ArrayList<>();
    /**
     * Set only when the server returns no items for the category and never set back to false, so
     * from then on an empty result reads "Empty <name>" instead of the keyword message.
     */
    boolean isEmpty = false;

    public CustomeMenuFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment CustomeMenuFragment.
     */
    public static CustomeMenuFragment newInstance(String param1, String param2, String param3, String param4, int param5) {
        // param5 is stored with putInt and the other four as strings; onCreate reads them back
        // under the same keys.
        CustomeMenuFragment fragment = new CustomeMenuFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_PARAM3, param3);
        args.putString(ARG_PARAM4, param4);
        args.putInt(ARG_PARAM5, param5);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString(ARG_PARAM1);
            // The update("") call in onCreateView overwrites this with an empty string.
            keyword = getArguments().getString(ARG_PARAM2);
            id_cat = getArguments().getString(ARG_PARAM3);
            id_resto = getArguments().getString(ARG_PARAM4);
            type = getArguments().getInt(ARG_PARAM5);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_custome_menu, container, false);
        progressBar = v.findViewById(R.id.progressBar);
        tvEmpty = v.findViewById(R.id.tv_empty);
        rv = v.findViewById(R.id.rv);
        // Created before update runs so that getMenu and refreshMenu can write to and query the
        // local menu table.
        db = new SQLiteHandler (getActivity());

        // On a fresh fragment loadOnce is false, so this starts a server fetch; on a view
        // recreated after a load it takes one of the local branches instead.
        update("");
        return v;
    }

    /**
     * Search entry point, called from onCreateView and from outside. Example: after a load with
     * keyword "", update("rice") takes the second branch, where refreshMenu shows the stored
     * matches for "rice" at once and getMenu then refetches. A second update("rice") only
     * re-renders after the delay.
     */
    public void update(String keyword){
        if(!loadOnce){
            // Before onCreateView the views are null, so a call at that point only stores the
            // keyword.
            if(v!=null)
                getMenu(keyword);
        } else {
            if(!this.keyword.equals(keyword)){
                refreshMenu(keyword);
                getMenu(keyword);
            } else {
                // Same keyword as last time: no request is made, only a delayed re-render of the
                // current list.
                new DelayHandler(1300, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        setView();
                    }
                });
            }
        }

        // Stored only after the branches have compared against the previous value; the delayed
        // setView and later calls see this new keyword.
        this.keyword = keyword;
    }

    /**
     * Keeps an existing adapter and only attaches it again with a fresh two-column layout manager,
     * then chooses the empty-state text.
     */
    private void setView() {
        if(adapter==null)
            adapter = new MenuAdapter(getActivity(), listMenu, type);
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(adapter);
        if(progressBar.isShown())
            progressBar.setVisibility(View.GONE);

        if(listMenu.size()==0){
            tvEmpty.setVisibility(View.VISIBLE);
            if(isEmpty) tvEmpty.setText("Empty " +name);
            else tvEmpty.setText("'" + keyword + "' not found");
        } else
            tvEmpty.setVisibility(View.GONE);
    }

    /**
     * Synchronous local search with no network call. It replaces listMenu with the stored items of
     * the category that match keyword, builds a new adapter and shows the matching empty text.
     */
    private void refreshMenu(String keyword){
        listMenu.clear();
        listMenu = db.getAllMenu (id_cat, 1, keyword);

            adapter = new MenuAdapter(getActivity(), listMenu, type);
            rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
            rv.setAdapter(adapter);
            if(progressBar.isShown())
                progressBar.setVisibility(View.GONE);

            if(listMenu.size()==0){
                tvEmpty.setVisibility(View.VISIBLE);
                if(isEmpty) tvEmpty.setText("Empty " +name);
                else tvEmpty.setText("'" + keyword + "' not found");
            } else
                tvEmpty.setVisibility(View.GONE);

    }

    final String TAG = "getMenu consumer";
    /**
     * On success every item is saved through db.addMenu and added to listMenu, and then listMenu
     * is replaced by the database query for this keyword. If the error flag is true, error_msg
     * appears as a toast; a network failure shows a generic toast. In both of those cases listMenu
     * stays cleared.
     */
    private void getMenu (final String keyword) {
        listMenu.clear();

        String tag_string_req = "req_getListMenu";
        progressBar.setVisibility(View.VISIBLE);

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_GET_LIST_MENU_BY_CAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load menu response: " + response);
                progressBar.setVisibility(View.GONE);

                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    if (!error) {
                        loadOnce = true;

                        JSONArray menuArray = (JSONArray) jObj.get("menu");
                        // This is the only place isEmpty is set; later setView or refreshMenu
                        // calls can change this text again.
                        if(menuArray.length()==0){
                            isEmpty = true;
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("Empty "+name);
                        } else
                            tvEmpty.setVisibility(View.GONE);

                        for (int i = 0; i < menuArray.length(); i++) {
                            JSONObject data = (JSONObject) menuArray.get(i);
                            String id_menu = data.getString("id_menu");
                            // This local shadows the name field; the empty-category text above
                            // uses the field.
                            String name = data.getString("name");

                            int intPrice = Integer.parseInt(data.getString("price"));
                            // German grouping uses dots, so a price of "15000" is shown as
                            // "15.000".
                            NumberFormat formatter = NumberFormat.getIntegerInstance(Locale.GERMAN);
                            String price = formatter.format(intPrice);

                            String pathPhoto = data.getString("path_photo");
                            int intPricePromo = Integer.parseInt(data.getString("harga_promo"));
                            String pricePromo = formatter.format(intPricePromo);
                            String statusPromo = data.getString("status_promo");
                            String tglMulai = data.getString("tgl_mulai_promo");
                            String tglAkhir = data.getString("tgl_akhir_promo");
                            String waktuMulai = data.getString("waktu_mulai_promo");
                            String waktuAkhir = data.getString("waktu_akhir_promo");
                            String status = data.getString("status");
                            String description = data.getString("description");
                            String category = data.getString("id_kategori");
                            String idPromo = data.getString("id_promo");

                            MenuModel mdl = new MenuModel();
                            mdl.addMenu2(id_menu, name, price, intPrice, pathPhoto, intPricePromo, pricePromo, statusPromo, tglMulai, tglAkhir, waktuMulai, waktuAkhir, status, description, null, idPromo, category);
                            db.addMenu(mdl);
                            listMenu.add(mdl);
                        }

                        // Uses the keyword passed to getMenu, which was captured when the request
                        // was built.
                        listMenu = db.getAllMenu (id_cat, 1, keyword);
                        adapter = new MenuAdapter(getActivity(), listMenu, type);
                        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        rv.setAdapter(adapter);
                    } else {
                        String errorMsg = jObj.getString("error_msg");
                        Toast.makeText(getActivity(), errorMsg, Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "Load Menu1 Error: " + error.getMessage());
                Toast.makeText(getActivity(), "Something went wrong.",
                        Toast.LENGTH_SHORT).show();
                progressBar.setVisibility(View.GONE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body, so loadOnce stays false until this request's
                // success handler sets it again.
                loadOnce = false;
                Map<String,String> params = new HashMap<String, String>();
                params.put("id_resto", id_resto);
                params.put("id_kategori", id_cat);
                params.put("isFromAdmin", "no");
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());

                Log.e("inidia resto", id_resto);
                Log.e("inidia kategori", id_cat);
                return params;
            }
        };
        GlobalClass.getInstance().addToRequestQueue(strReq, tag_string_req);
    }
}
