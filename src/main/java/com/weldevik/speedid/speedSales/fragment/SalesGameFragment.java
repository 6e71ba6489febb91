/*
 * Lists the sales game menu items for a customer. newInstance places the customer id in the
 * argument bundle and onCreate reads it. Each onCreateView then sends a fresh POST through the
 * shared GlobalClass queue, with no caching and no connectivity check. The response callback
 * parses the menu array into salesGameModelList and calls emptyOrNot to show either the list or an
 * empty text. Server errors, parse failures and network failures all end in loadError instead.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.speedSales.adapter.SalesGameAdapter;
import com.weldevik.speedid.speedSales.model.SalesGameModel;
import com.weldevik.speedid.utils.time.StaticTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SalesGameFragment extends Fragment {

  /**
   * Bundle key that newInstance and onCreate share for the customer id.
   */
  private static final String ARG_PARAM1 = "param1";

  private String customerId;

  RecyclerView rv;
  ProgressBar pbLoading;
  TextView tvEmpty;
  View rootView;
  /**
   * Cleared when each request is sent, filled by its response callback, then handed to the
   * adapter.
   */
  List<SalesGameModel> salesGameModelList = new ArrayList<>();

  public SalesGameFragment() {
  }

  public static SalesGameFragment newInstance(String customerId) {
    SalesGameFragment fragment = new SalesGameFragment();
    Bundle args = new Bundle();
    args.putString(ARG_PARAM1, customerId);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      customerId = getArguments().getString(ARG_PARAM1);
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.ssales_game_fragment, container, false);

    pbLoading = (ProgressBar)rootView.findViewById(R.id.loading);
    tvEmpty = (TextView)rootView.findViewById(R.id.tv_empty);
    rv = (RecyclerView)rootView.findViewById(R.id.rv);


    // Called on every view creation, so recreating the view triggers a new request.
    getFoodGameList();

    return rootView;
  }

  private void getFoodGameList() {
    // The list is cleared when the request is sent, not when the response arrives, so the old
    // items are gone even if this request fails.
    salesGameModelList.clear();
    String URL = "https://api.example/_android_1.3.0/getFoodGameList.php";
    Log.e("URL salesGame", URL);

    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        Log.e("req_getFoodGameList", "getSalesGameList: " + response);
        try {
          // Volley delivers this callback on the main thread, so the views can be updated directly
          // from it.
          JSONObject jsonObject = new JSONObject(response);
          boolean error = jsonObject.getBoolean("error");
          if (!error) {
            // Expects a boolean error and a menu array; any missing field throws JSONException and
            // ends in loadError.
            JSONArray jsonArray = (JSONArray) jsonObject.get("menu");

            for (int i = 0; i < jsonArray.length(); i++) {
              JSONObject object = (JSONObject) jsonArray.get(i);
              String id_salesGame = object.getString("id_menu");
              String id_resto = object.getString("id_resto");
              String name_resto = object.getString("name_resto");
              String name_salesGame = object.getString("name");
              String menu_pic = object.getString("pathPhoto");
              String salesGame_promo = object.getString("status_promo");
              String tgl_mulai_promo = object.getString("tgl_mulai_promo");
              String tgl_akhir_promo = object.getString("tgl_akhir_promo");
              String waktu_mulai_promo = object.getString("waktu_mulai_promo");
              String waktu_akhir_promo = object.getString("waktu_akhir_promo");
              String status_salesGame = object.getString("status");
              String description_salesGame = object.getString("description");
              // price and price_promo come as strings and are parsed here; a non-numeric value
              // throws NumberFormatException, which the catch below does not handle. harga_pokok
              // is read with getInt, which also accepts a numeric string.
              int price = Integer.parseInt(object.getString("price"));
              int m_promo = Integer.parseInt(object.getString("price_promo"));
              String m_note_promo = object.getString("note_promo");
              String id_promo = "";
              int costOfGood = object.getInt("harga_pokok");

              // id_promo and the seventh argument are always passed as empty strings here.
              SalesGameModel data = new SalesGameModel(id_salesGame, id_resto, name_resto, name_salesGame, menu_pic, salesGame_promo, "", tgl_mulai_promo, tgl_akhir_promo,
                  waktu_mulai_promo, waktu_akhir_promo, status_salesGame, description_salesGame, price, m_promo, m_note_promo, id_promo);
              // Cost of goods is set separately because the constructor takes no parameter for it.
              data.setCost_of_good(costOfGood);
              salesGameModelList.add(data);

            }
          } else {
            // When the server reports an error, emptyOrNot is skipped so this text stays visible.
            loadError();
            Toast.makeText(getActivity().getApplicationContext(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
            return;
          }
        } catch (JSONException e) {
          e.printStackTrace();
          loadError();
          return;
        }

        // Runs only after a successful parse, so the list size alone sets the final state.
        emptyOrNot();
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        Log.e("req_getFoodGameList", "Load Error: " + error.getMessage());
        // Network and HTTP failures only log and show the error text, with no Toast.
        loadError();
      }
    }){
      // Sends id_customer and the user's current date and time from StaticTime, both read when
      // Volley builds the body.
      protected Map<String, String> getParams(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_customer", customerId);
        params.put("dateTimeUser", StaticTime.getCurrentDateTime());
        return params;
      }
    };
    // Queued on the app-wide GlobalClass queue under its own tag.
    GlobalClass.getInstance().addToRequestQueue(stringRequest, "req_getFoodGameList");

  }

  /**
   * With at least one item, hides the status text and spinner and attaches a new layout manager
   * and adapter. Otherwise it shows the empty text.
   */
  private void emptyOrNot() {
    if (salesGameModelList.size() > 0) {
      tvEmpty.setVisibility(View.GONE);
      pbLoading.setVisibility(View.GONE);

      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      rv.setLayoutManager(linearLayoutManager);

      SalesGameAdapter adapterRv = new SalesGameAdapter(getActivity(), salesGameModelList);
      rv.setAdapter(adapterRv);
      rv.setVisibility(View.VISIBLE);

    } else {
      tvEmpty.setVisibility(View.VISIBLE);
      pbLoading.setVisibility(View.GONE);
      tvEmpty.setText("Empty Sales Game");
    }
  }

  /**
   * Needs the views bound in onCreateView; before that the view fields are null.
   */
  public void loadError() {
    tvEmpty.setVisibility(View.VISIBLE);
    pbLoading.setVisibility(View.GONE);
    tvEmpty.setText("Something went wrong\nPlease Try again");
  }

  /**
   * Same pattern as loadError with an offline message; also requires the views from onCreateView.
   */
  public void noInternet() {
    tvEmpty.setVisibility(View.VISIBLE);
    pbLoading.setVisibility(View.GONE);
    tvEmpty.setText("No internet access");
  }

}
