/*
 * Loads the food game menu list for a customer and shows it in a vertical list. Each view creation
 * POSTs the customer id and the current user date-time, and nothing is cached. A response without
 * the error flag refills foodGameModelList, and emptyOrNot then shows either the list or an empty
 * text. An error flag, a network failure or an unparsable response leads to loadError's message.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.speedResto.adapter.FoodGameAdapter;
import com.weldevik.speedid.speedResto.model.FoodGameModel;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerFoodGameFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    /**
     * Comes from newInstance and is sent as id_customer.
     */
    private String customerId;

    View v;
    RecyclerView rv;
    /**
     * Cleared only after a response passes the error check, so an error response leaves the
     * previous items in place.
     */
    final List<FoodGameModel> foodGameModelList = new ArrayList<>();

    TextView tvEmpty;
    ProgressBar pbLoading;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerId = getArguments().getString(ARG_PARAM1);
        }
    }

    public static CustomerFoodGameFragment newInstance(String param1){
        CustomerFoodGameFragment fragment = new CustomerFoodGameFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_customer_food_game, container, false);
        pbLoading = v.findViewById(R.id.loading);
        tvEmpty = v.findViewById(R.id.tv_empty);
        rv = v.findViewById(R.id.rv);

        // The spinner is shown before the request starts; emptyOrNot or loadError hides it.
        pbLoading.setVisibility(View.VISIBLE);
        getFoodGameList();

        return v;
    }

    private void getFoodGameList() {
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example/resto/version_1_3_5/getFoodGameList.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("req_getFoodGameList", "getFoodGameList: " + response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.getBoolean("error")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("menu");
                        // If a later item fails to parse, the items read before it stay in the
                        // list and emptyOrNot shows them.
                        foodGameModelList.clear();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data = (JSONObject) jsonArray.get(i);
                            String id_menu = data.getString("id_menu");
                            String id_resto = data.getString("id_resto");
                            String name_resto = data.getString("name_resto");
                            String name = data.getString("name");
                            String pathPhoto = data.getString("pathPhoto");
                            String statusPromo = data.getString("status_promo");
                            // optString returns an empty string when category is missing, whereas
                            // the getString calls throw JSONException and end in loadError.
                            String category = data.optString("category");
                            String tglMulai = data.getString("tgl_mulai_promo");
                            String tglAkhir = data.getString("tgl_akhir_promo");
                            String waktuMulai = data.getString("waktu_mulai_promo");
                            String waktuAkhir = data.getString("waktu_akhir_promo");
                            String status = data.getString("status");
                            String description = data.getString("description");
                            // price and price_promo arrive as strings and are converted to int.
                            int price = Integer.parseInt(data.getString("price"));
                            int price_promo = Integer.parseInt(data.getString("price_promo"));
                            String note_promo = data.getString("note_promo");
                            String idPromo = data.getString("id_promo");

                            FoodGameModel model = new FoodGameModel(id_menu, id_resto, name_resto, name, pathPhoto, statusPromo, category, tglMulai, tglAkhir, waktuMulai, waktuAkhir, status, description, price, price_promo, note_promo, idPromo);
                            foodGameModelList.add(model);
                        }
                    } else {
                        loadError();
                        if (getContext() != null)
                            Toast.makeText(getContext(), "Please check your internet connection.",
                                Toast.LENGTH_SHORT).show();
                        // Returning here skips emptyOrNot, so the error text stays visible.
                        return;
                    }
                } catch (JSONException e) {
                    loadError();
                    e.printStackTrace();
                }
                // This runs after a success or a parse failure. After a parse failure with an empty
                // list, its "Empty Food Game" text replaces the loadError message.
                emptyOrNot();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // When the fragment is detached, the view update and toast are skipped, since
                // getString and Toast need a context.
                if (getContext() == null)
                    return;
                loadError();
                Toast.makeText(getContext(), getString(R.string.con_failed),
                        Toast.LENGTH_LONG).show();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_customer", customerId);
                // The current date-time from StaticTime is sent along with the customer id.
                params.put("dateTimeUser", StaticTime.getCurrentDateTime());
                return params;
            }
        };

        GlobalClass.getInstance().addToRequestQueue(strReq, "req_getFoodGameList");
    }

    /**
     * Builds a new layout manager and adapter each time the list has items; otherwise it shows the
     * empty text. Both paths hide the spinner.
     */
    private void emptyOrNot() {
        if(foodGameModelList.size()>0){
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(llm);
            FoodGameAdapter adapter = new FoodGameAdapter(getActivity(), foodGameModelList);
            rv.setAdapter(adapter);
            rv.setVisibility(View.VISIBLE);
        }else {
            tvEmpty.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setText("Empty Food Game");
        }
    }

    /**
     * Shows a generic error text and hides the spinner, leaving the list view as it was.
     */
    public void loadError(){
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("Something went wrong\nPlease Try again");
    }
}
