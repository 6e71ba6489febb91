/*
 * Displays the items of one category of one shop in a two-column staggered grid. The first load
 * posts to the server and stores every returned item in the local SQLite database through
 * SQLiteHandler. It then reads the list back from that database, filtered by category and keyword.
 * Once loadOnce is set, searches through update only query the local database. isEmpty records
 * that the server returned no items, so the empty text can tell an empty category apart from a
 * search with no match.
 */
package com.weldevik.speedid.speedSales.fragment;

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
import com.weldevik.speedid.speedSales.adapter.ItemShopAdapter;
import com.weldevik.speedid.speedSales.helper.SQLiteHandler;
import com.weldevik.speedid.speedSales.model.ItemModel;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemFragment extends Fragment {
    private static final String ARG_NAME = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String ARG_IDCAT = "param3";
    private static final String ARG_IDSALES = "param4";
    private static final String ARG_TYPE = "param5";

    private String name;
    private String id_cat;
    private String idSales;
    /**
     * Passed to ItemShopAdapter; stays 1 when no arguments are set.
     */
    private int type = 1;

    View rootView;
    RecyclerView rv;
    ItemShopAdapter adapter;
    SQLiteHandler db;
    ProgressBar loader;
    final String TAG = "itemFragment";
    /**
     * Becomes true after a successful server response. getParams resets it to false when Volley
     * builds a request body, so a pending or failed request keeps update on the network path.
     */
    boolean loadOnce = false;
    List<ItemModel> listMenu = new ArrayList<>();
    TextView tvEmpty ;
    /**
     * Set when the server returns an empty menu array; the shown code never sets it back to false.
     */
    boolean isEmpty = false;

    public ItemFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     *
     * @return A new instance of fragment ItemFragment.
     */
    public static ItemFragment newInstance(String name, String param2, String idCat, String idSales, int type) {
        ItemFragment fragment = new ItemFragment();
        Bundle args = new Bundle();
        args.putString(ARG_NAME, name);
        // param2 is stored in the arguments, but onCreate never reads it.
        args.putString(ARG_PARAM2, param2);
        args.putString(ARG_IDCAT, idCat);
        args.putString(ARG_IDSALES, idSales);
        args.putInt(ARG_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            name = getArguments().getString(ARG_NAME);

            id_cat = getArguments().getString(ARG_IDCAT);

            idSales = getArguments().getString(ARG_IDSALES);

            type = getArguments().getInt(ARG_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.ssales_item_fragment, container, false);
        loader = rootView.findViewById(R.id.loader);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        rv = rootView.findViewById(R.id.rv);
        db = new SQLiteHandler(getActivity());
        // When the view is recreated with loadOnce already true, the network call is skipped and
        // only the loader is hidden.
        if (!loadOnce) {
            getMenu("");
        } else {
            loader.setVisibility(View.GONE);
        }
        return rootView;
    }

    /**
     * Before the first successful load, the keyword is applied through a new server fetch, and
     * only once the view exists; after that, the local database is filtered instead. Example:
     * update("tea") after a load calls refreshMenu("tea").
     */
    public void update(String keyword) {
        if(!loadOnce){
            if(rootView != null){
                getMenu(keyword);
            }
        }else{
            refreshMenu(keyword);
        }
    }

    private void refreshMenu(String keyword) {
        // clear empties the previous list, which the old adapter still holds, before the reference
        // is replaced by a new query result.
        listMenu.clear();
        // The 1 is the sort argument, the same one getMenu uses; ItemFragmentList passes its own
        // sort value to this query.
        listMenu = db.getAllItems(id_cat, 1, keyword);
        adapter = new ItemShopAdapter(getActivity(),listMenu, type);
        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        rv.setAdapter(adapter);
        if (listMenu.size() == 0) {
            tvEmpty.setVisibility(View.VISIBLE);
            // Example: a category whose server list was empty shows "Empty <name>"; a non-empty
            // category searched for "tea" with no match shows "'tea' not found".
            if (isEmpty) {
                tvEmpty.setText("Empty "+name);
            } else {
                tvEmpty.setText("'"+keyword+"' not found");
            }
        } else {
            tvEmpty.setVisibility(View.GONE);
        }
    }

    /**
     * The keyword is not sent to the server; it only filters the local query after the response
     * has been stored.
     */
    private void getMenu(final String keyword) {
        loader.setVisibility(View.VISIBLE);
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_SSALES_GET_LIST_MENU_BY_CAT, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d(TAG, "Load menu response: " + response);
                // The loader is hidden before parsing, so a JSON error also leaves the spinner
                // hidden.
                loader.setVisibility(View.GONE);
                try {
                    JSONObject jObj = new JSONObject(response);
                    boolean error = jObj.getBoolean("error");
                    // Check for error node in json
                    if (!error) {
                        loadOnce = true;
                        JSONArray json = (JSONArray) jObj.get("menu");
                        if (json.length() == 0) {
                            isEmpty = true;
                            tvEmpty.setVisibility(View.VISIBLE);
                            // This uses the field name; inside the loop below, a local name
                            // shadows it with each item's own name.
                            tvEmpty.setText("Empty "+name);
                        } else {
                            tvEmpty.setVisibility(View.GONE);
                        }
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonMenu = (JSONObject) json.get(i);
                            String id = jsonMenu.getString("id_menu");
                            String name = jsonMenu.getString("name");
                            // price and harga_promo arrive as strings and are parsed to int; the
                            // other fields stay strings.
                            int price = Integer.parseInt(jsonMenu.getString("price"));
                            String photo = jsonMenu.getString("path_photo");
                            int hargaPromo = Integer.parseInt(jsonMenu.getString("harga_promo"));
                            String statusPromo = jsonMenu.getString("status_promo");
                            String tglAwalPromo = jsonMenu.getString("tgl_mulai_promo");
                            String tglAkhirPromo = jsonMenu.getString("tgl_akhir_promo");
                            String waktuAwalPromo = jsonMenu.getString("waktu_mulai_promo");
                            String waktuAkhirPromo = jsonMenu.getString("waktu_akhir_promo");
                            String status = jsonMenu.getString("status");
                            String description = jsonMenu.getString("description");
                            String id_kategori = jsonMenu.getString("id_kategori");
                            String id_promo = jsonMenu.getString("id_promo");
                            ItemModel itemModel = new ItemModel();
                            itemModel.setCost_of_good(jsonMenu.getString("harga_pokok"));
                            itemModel.addMenu2(id, name, price, photo, hargaPromo, statusPromo, tglAwalPromo
                                    , tglAkhirPromo, waktuAwalPromo, waktuAkhirPromo, status, description, null, id_promo, id_kategori);
                            // Each item is written to the local database, and the displayed list
                            // is read back from it rather than built from the response.
                            db.addItem(itemModel);
                        }
                        // Filtered by this fragment's category and by the keyword given to
                        // getMenu.
                        listMenu = db.getAllItems(id_cat, 1, keyword);
                        adapter = new ItemShopAdapter(getActivity(),listMenu, type);
                        rv.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
                        rv.setAdapter(adapter);
                    } else {
                        // Get the error message
                        String errorMsg = jObj.getString("error_msg");
                        if (getActivity() != null)
                            Toast.makeText(getActivity(),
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
                Log.e(TAG, "Load Menu1 Error: " + error.getMessage());
                // The activity may already be gone when the error arrives.
                if (getActivity() != null)
                    Toast.makeText(getActivity(), "Something went wrong.", Toast.LENGTH_SHORT).show();
                // loadOnce stays false here, so the next update call tries the server again.
                loader.setVisibility(View.GONE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Volley calls getParams while it builds the body, so loadOnce turns false as the
                // request is sent, before any response arrives.
                loadOnce = false;
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_resto", idSales);
                params.put("id_kategori", id_cat);
                params.put("isFromAdmin", "no");
                // Sends the current date-time from StaticTime along with the shop and category
                // ids.
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());

                return params;
            }

        };

        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, "req_getListMenu");
    }
}
