/*
 * Shows a customer's restaurants in a RecyclerView, built from a JSON reply that comes either from
 * the SessionResto cache or from a POST request to the server. onCreateView picks the path. The
 * "addResto" action opens the add screen straight away. A non-empty cache is parsed directly.
 * Otherwise a network request is made when a connection is available. getResto writes each reply
 * to the cache before loadData parses it, and loadData clears the cache when the reply reports an
 * error or cannot be parsed, so the next view creation fetches again. Coming back from the add
 * screen always triggers a fresh fetch through onActivityResult.
 */
package com.weldevik.speedid.speedResto.fragment;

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
import com.weldevik.speedid.speedResto.HomeCustomerAddRestoActivity;
import com.weldevik.speedid.speedResto.adapter.MyRestoAdapter;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.UserModel;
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

public class CustomerRestoFragment extends Fragment {

    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Used only as a log tag; the request itself is queued under the CACHE_RESTO key.
     */
    private static final String TAG_REQ = "req_getListResto_cus";
    /**
     * Filled by loadData and handed to the adapter. It is cleared at the start of each parse, so
     * repeated loads do not duplicate rows.
     */
    final List<UserModel> restoList = new ArrayList<>();
    private String customerId;
    /**
     * The empty default keeps act.equals in onCreateView working when the fragment is created
     * without arguments.
     */
    private String act = "";
    SessionResto sessionManager;

    public CustomerRestoFragment() {
        // Required empty public constructor
    }

    /**
     * param1 becomes the customer id posted as id_customer, and param2 the action string checked
     * in onCreateView.
     */
    public static CustomerRestoFragment newInstance(String param1, String param2) {
        CustomerRestoFragment fragment = new CustomerRestoFragment();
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
            customerId = getArguments().getString(ARG_PARAM1);
            act = getArguments().getString(ARG_PARAM2);
        }
    }

    ProgressBar pbLoading;
    TextView tvEmpty;
    RecyclerView rv;
    FloatingActionButton fabAdd;
    View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_customer_resto, container, false);
        fabAdd = rootView.findViewById(R.id.fab);
        // The session is created before the cache read below and before any click can reach
        // addRestoMain, both of which use it.
        sessionManager = new SessionResto(getActivity());
        pbLoading = rootView.findViewById(R.id.loading);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        rv = rootView.findViewById(R.id.rv);
        fabAdd = rootView.findViewById(R.id.fab);
        TextView joinBtn = rootView.findViewById(R.id.joinBtn);

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Misc.openApps(getContext(),"net.weldevik.speedresto");
            }
        });

        fabAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRestoMain();
            }
        });

        //load resto
        String data =  sessionManager.getData(SessionResto.CACHE_RESTO);
        // The action takes priority over the cache: with "addResto" nothing is loaded here, and
        // the list is fetched when the add screen returns.
        if (act.equals("addResto")){
            addRestoMain();
        }else {
            // An empty string means nothing is cached yet, or the cache was cleared by
            // addRestoMain or a failed load.
            if (data.equals("")){
                if (InternetConnection.isNetworkAvailable(getContext())) {
                    Log.e("data", "kosong");
                    getResto("");
                }else{
                    noInternet();
                }
            }
            else{
                loadData(data);
            }
        }
        return rootView;
    }

    /**
     * Clearing act stops a recreated view from reopening the add screen. Clearing the cache forces
     * a fetch instead of showing the old list. Request code 1 is not checked, because
     * onActivityResult refetches on any result.
     */
    public void addRestoMain(){
        act = "";
        sessionManager.saveData("", SessionResto.CACHE_RESTO);
        Intent i = new Intent(getContext(), HomeCustomerAddRestoActivity.class);
        startActivityForResult(i,1);
    }

    /**
     * Hides the list and shows the loading text until a reply arrives. Every caller in this class
     * passes an empty keyword.
     */
    public void getResto(final String keyword){
        rv.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("Loading Favorite Resto..");

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Server.URL_GET_LIST_RESTO_CUSTOMER, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // The raw reply is cached before it is parsed; loadData empties the cache again if
                // the reply turns out to be an error.
                sessionManager.saveData(response, SessionResto.CACHE_RESTO);
                loadData(response);
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG_REQ, "Load resto Error: " + error.getMessage());
                // The views are fields kept from onCreateView, so the status text is set before
                // the context check below.
                noInternet();
                // getContext is null once the fragment is detached, and the toast is skipped then.
                if (getContext() == null) return;
                Toast.makeText(getContext().getApplicationContext(),
                        "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to resto list url
                Map<String, String> params = new HashMap<String, String>();
                params.put("id_customer", customerId);
                params.put("keyword", keyword);
                return params;
            }

        };
        // Adding request to request queue
        GlobalClass.getInstance().addToRequestQueue(strReq, SessionResto.CACHE_RESTO );
    }

    /**
     * Expects {"error": bool, "resto": [...]} where each item carries id_resto, name, address,
     * phone, path_photo and disc. disc arrives as a string and is parsed to an int.
     */
    private void loadData(String response){
        restoList.clear();
        Log.d(TAG_REQ, "Load resto response: " + response);
        try {
            JSONObject jObj = new JSONObject(response);

            boolean error = jObj.getBoolean("error");
            // Check for error node in json
            if (!error) {
                JSONArray restArray = (JSONArray) jObj.get("resto");
                for(int i=0;i<restArray.length();i++) {
                    JSONObject obj = (JSONObject) restArray.get(i);
                    UserModel resto = new UserModel();
                    resto.addMyResto(
                            obj.getString("id_resto"),
                            obj.getString("name"),
                            obj.getString("address"),
                            obj.getString("phone"),
                            obj.getString("path_photo"),
                            Integer.parseInt(obj.getString("disc"))
                    );
                    restoList.add(resto);
                }

            } else {
                // Clearing the cache makes the next view creation fetch again instead of reusing
                // this error reply.
                sessionManager.saveData("", SessionResto.CACHE_RESTO);
                loadError();
                // Get the error message
                String errorMsg = jObj.getString("error_msg");
                Toast.makeText(getActivity(),
                        errorMsg, Toast.LENGTH_LONG).show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            sessionManager.saveData("", SessionResto.CACHE_RESTO);
            loadError();
        }
        // Runs after success, error and parse failure alike, and chooses between the list and the
        // empty text based on restoList.
        emptyOrNotLayoutMyResto();
    }

    /**
     * Each call builds a new LinearLayoutManager and adapter around restoList rather than updating
     * an existing adapter.
     */
    private void emptyOrNotLayoutMyResto() {
        if (restoList.size()>0){
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);

            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            rv.setLayoutManager(layoutManager);
            MyRestoAdapter adapter = new MyRestoAdapter(getContext(), restoList);
            rv.setAdapter(adapter);
            rv.setVisibility(View.VISIBLE);
        }else{
            tvEmpty.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setText("Empty Resto\n" +
                    "Add Resto by clicking '+' button in bottom right corner");
        }
    }

    public void loadError(){
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("Something went wrong\n" +
                "Please Try again");
    }

    public void noInternet(){
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("No internet access");
    }

    private void initCallBack() {
    }

    /**
     * Refetches whatever the request and result codes are, which also refills the cache that
     * addRestoMain cleared.
     */
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data){
        getResto("");
    }
}
