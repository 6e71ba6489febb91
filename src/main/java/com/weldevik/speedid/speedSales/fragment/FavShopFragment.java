/*
 * Shows a customer's favorite shops in a list, taken either from a raw server response cached in
 * SessionSpeedSales under TAG_REQ or from a POST request when nothing is cached. getResto fetches
 * and caches the response, and loadData parses it into restoList. emptyOrNotLayoutMyResto,
 * loadError and noInternet then decide which of the list, progress bar and status text is shown.
 * Coming back from AddShopsActivity with request code 1 triggers a new fetch.
 */
package com.weldevik.speedid.speedSales.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.speedSales.AddShopsActivity;
import com.weldevik.speedid.speedSales.adapter.FavShopAdapter;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.ShopModel;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.connection.InternetConnection;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavShopFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Filled only by loadData, which clears it first; the adapter built in emptyOrNotLayoutMyResto
     * is given this same list instance.
     */
    List<ShopModel> restoList = new ArrayList<>();
    SessionSpeedSales sessionSpeedSales;

    private String cstomerId;
    RecyclerView rv;
    View rootView;
    TextView tvEmpty;
    ProgressBar pbLoading;
    /**
     * Serves both as the session key for the cached server response and as the tag of the Volley
     * request.
     */
    private static final String TAG_REQ = "req_getListShop_cus";
    FloatingActionButton fabAdd;
    /**
     * Set from the second argument in onCreate and cleared by addRestoMain, so the add screen is
     * launched only once per flag.
     */
    boolean addNewShop = false;

    public FavShopFragment() {
    }

    /**
     * param1 becomes the customer id sent to the server; a param2 equal to "addNewShop" makes the
     * first view creation open the add-shop screen.
     */
    public static FavShopFragment newInstance(String param1, String param2) {
        FavShopFragment fragment = new FavShopFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCallBack();
        if (getArguments() != null) {
            cstomerId = getArguments().getString(ARG_PARAM1);
            // Any other second-argument value leaves addNewShop false.
            addNewShop = getArguments().getString(ARG_PARAM2).equals("addNewShop");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ssales_favshop_fragment, container, false);
        sessionSpeedSales = new SessionSpeedSales(getActivity());
        pbLoading = rootView.findViewById(R.id.loading);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        rv = rootView.findViewById(R.id.rv);

        TextView joinBtn = rootView.findViewById(R.id.joinBtn);
        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Misc.openApps(getContext(), "net.weldevik.speedsale");
            }
        });

        fabAdd = rootView.findViewById(R.id.fab);
        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getActivity(), AddShopsActivity.class);
                // Request code 1 is the one onActivityResult matches to reload the list.
                startActivityForResult(i, 1);
            }
        });

        // An empty cached string counts as no cache; a non-empty one is parsed without contacting
        // the server, so the list shows what was last saved until a refetch.
        String resto = sessionSpeedSales.getData(TAG_REQ);
        if (addNewShop) {
            // Add mode skips loading here; the list is fetched when AddShopsActivity returns.
            addRestoMain();
        } else {
            if (resto.equals("")) {
                if (InternetConnection.isNetworkAvailable(getContext())) {
                    getResto("");
                } else {
                    noInternet();
                }
            } else {
                loadData(resto);
            }
        }

        return rootView;
    }

    /**
     * Clearing the cached response makes the next view creation fetch again rather than show the
     * list from before the new shop was added.
     */
    public void addRestoMain() {
        addNewShop = false;
        sessionSpeedSales.saveData("", TAG_REQ);
        Intent i = new Intent(getContext(), AddShopsActivity.class);
        startActivityForResult(i, 1);
    }

    /**
     * keyword is sent as a POST parameter; every call in this class passes an empty string.
     */
    public void getResto(String keyword) {
        // Hides the list and shows the progress bar and a loading message until loadData or the
        // error path replaces them.
        rv.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("Loading Favorite Shops..");
        StringRequest strReq = new StringRequest(Request.Method.POST, Server.URL_SSALES_GET_LIST_CUSTOMER, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The raw response is cached before parsing; if parsing fails or the server
                // reports an error, loadData empties the cache again.
                sessionSpeedSales.saveData(response, TAG_REQ);
                loadData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_REQ, "Load resto Error: " + error.getMessage());
                loadError();
                // The callback can arrive after the fragment has left its activity, and the toast
                // is skipped in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            }
        }) {

            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", cstomerId);
                params.put("keyword", keyword);

                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, TAG_REQ);
    }

    /**
     * Expects a JSON object with a boolean "error"; when it is false, "resto" holds objects with
     * id_resto, name, address, phone, path_photo and disc, where disc is a numeric string parsed
     * to int.
     */
    private void loadData(String response) {
        restoList.clear();
        try {
            JSONObject jObj = new JSONObject(response);
            boolean error = jObj.getBoolean("error");
            if (!error) {
                JSONArray json = (JSONArray) jObj.get("resto");
                for (int i = 0; i < json.length(); i++) {
                    JSONObject myResto = (JSONObject) json.get(i);
                    ShopModel shopModel = new ShopModel();
                    shopModel.addMyResto(myResto.getString("id_resto"), myResto.getString("name")
                            , myResto.getString("address"), myResto.getString("phone")
                            , myResto.getString("path_photo")
                            , Integer.parseInt(myResto.getString("disc")));

                    restoList.add(shopModel);
                }
            } else {
                // A server-side error clears the cache so the next view creation requests again
                // instead of replaying the failure.
                loadError();
                sessionSpeedSales.saveData("", TAG_REQ);
                // Get the error message
                String errorMsg = jObj.getString("error_msg");
                Toast.makeText(getActivity(),
                        errorMsg, Toast.LENGTH_LONG).show();
                return;
            }
        } catch (JSONException e) {
            // JSON error
            e.printStackTrace();
            loadError();
            // Malformed cached text would otherwise be parsed again on every view creation.
            sessionSpeedSales.saveData("", TAG_REQ);
            return;
        }
        // This runs only after a successful parse, so the empty-shop text never replaces
        // loadError's text.
        emptyOrNotLayoutMyResto();
    }

    /**
     * A fresh LinearLayoutManager and FavShopAdapter are attached on each call; with no shops the
     * progress bar is hidden and a hint is shown, while rv keeps its current visibility.
     */
    private void emptyOrNotLayoutMyResto() {
        if (restoList.size() > 0) {
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(mLayoutManager);
            FavShopAdapter ca = new FavShopAdapter(getActivity(), restoList);
            rv.setAdapter(ca);
            rv.setVisibility(View.VISIBLE);
        } else {
            tvEmpty.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setText("Empty Shop\nAdd Shop by clicking '+' button in bottom right corner");
        }
    }

    /**
     * Only the status text and the progress bar change; the list visibility stays as it was set
     * before.
     */
    public void loadError() {
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("Something went wrong\nPlease Try again");
    }

    public void noInternet() {
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("No internet access");
    }

    private void initCallBack() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code, including a cancel, reloads the list when the request code is 1.
        switch (requestCode) {
            case 1:
                getResto("");
                break;
        }
    }

    /**
     * This no-argument overload lets other code trigger the same reload without a request code.
     */
    public void onActivityResult() {
        getResto("");
    }
}
