/*
 * Shows one customer's bookings as a list, each with a QR image of its booking code. The customer
 * id arrives through the argument bundle built by newInstance and is read in onCreate, before
 * onCreateView can need it for a request. onCreateView first looks for a response cached in
 * SessionSpeedSales under TAG_REQ. If one exists it is rendered directly; otherwise addBooking
 * fetches it from the server when the network is available. Both paths end in loadData, which
 * refills listBooking and hands it to emptyOrNot, which chooses between the list and a status
 * text.
 */
package com.weldevik.speedid.speedSales.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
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
import com.weldevik.speedid.speedSales.adapter.OrderAdapter;
import com.weldevik.speedid.speedSales.helper.SessionSpeedSales;
import com.weldevik.speedid.speedSales.model.OrderModel;
import com.weldevik.speedid.utils.connection.InternetConnection;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderFragment extends Fragment {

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
   * Serves both as the key of the cached response in SessionSpeedSales and as the tag of the
   * queued Volley request.
   */
  String TAG_REQ = "req_getListBooking_ssales";
  SessionSpeedSales sessionSpeedSales;

  public OrderFragment() {
  }

  /**
   * The id goes into the argument bundle rather than a field so the framework restores it when it
   * recreates the fragment.
   */
  public static OrderFragment newInstance(String customerId) {
    OrderFragment fragment = new OrderFragment();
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
    rootView = inflater.inflate(R.layout.fragment_customer_booking, container, false);
    sessionSpeedSales = new SessionSpeedSales(getActivity());
    pbLoading = (ProgressBar)rootView.findViewById(R.id.loading);
    tvEmpty = (TextView)rootView.findViewById(R.id.tv_empty);
    rv = (RecyclerView)rootView.findViewById(R.id.rv);

    // An empty string means nothing is cached yet. Any non-empty value is rendered without
    // contacting the server.
    String data = sessionSpeedSales.getData(TAG_REQ);
    if (data.equals("")) {
      if (InternetConnection.isNetworkAvailable(getContext())) {
        addBooking();
      } else {
        noInternet();
      }
    }else {
      loadData(data);
    }

    return rootView;
  }

  /**
   * Refilled from scratch by each loadData call and passed to the adapter by reference.
   */
  List<OrderModel> listBooking = new ArrayList<>();

  private void addBooking() {
    // Hides the list and shows the spinner with a loading text until the response callback or the
    // error listener replaces them.
    rv.setVisibility(View.GONE);
    pbLoading.setVisibility(View.VISIBLE);
    tvEmpty.setVisibility(View.VISIBLE);
    tvEmpty.setText("Loading Order data..");

    String URL = "https://api.example/_android_1.3.0/getListBookingCustomer.php";
    StringRequest stringRequest = new StringRequest(Request.Method.POST, URL, new Response.Listener<String>() {
      @Override
      public void onResponse(String response) {
        // A response that parses and carries no error flag is stored, so later view creations
        // render it without a request.
        try {
          if (!new JSONObject(response).getBoolean("error"))
            sessionSpeedSales.saveData(response, TAG_REQ);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        loadData(response);
      }
    }, new Response.ErrorListener() {
      @Override
      public void onErrorResponse(VolleyError error) {
        // The fragment may be detached when the failure arrives, and without an activity there is
        // no context for the Toast.
        if (getActivity() == null)
          return;
        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
        loadError();
      }
    }){
      // Volley calls this while building the POST body, so customerId is read at send time; the
      // body has the single field id_customer.
      protected Map<String, String> getParams(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("id_customer", customerId);
        return params;
      }
    };

    GlobalClass.getInstance().addToRequestQueue(stringRequest, TAG_REQ);
  }

  private void loadData(String data){
    // Clearing first keeps a repeated load from appending duplicate bookings.
    listBooking.clear();
    try {
      JSONObject jsonObject = new JSONObject(data);
      boolean error = jsonObject.getBoolean("error");
      if (!error) {
        Bitmap bitmap = null;
        // Expects an object with a boolean error and a booking array; a missing key throws
        // JSONException, which is handled below.
        JSONArray jsonArray = (JSONArray) jsonObject.get("booking");


        for (int i = 0; i < jsonArray.length(); i++) {
          OrderModel data2 = new OrderModel();
          JSONObject object = (JSONObject) jsonArray.get(i);
          String id_booking = object.getString("id_booking");
          String id_resto = object.getString("id_resto");
          String name_resto = object.getString("name_resto");
          String code = object.getString("code");
          String created = object.getString("created");
          // disc arrives as a string and is parsed to int. A non-numeric value throws
          // NumberFormatException, which the JSONException catch does not cover.
          int disc = Integer.parseInt(object.getString("disc"));
          String phone = object.getString("phone");
          String total = object.getString("total");
          String metodeBooking = object.getString("metode_booking");
          String deliveryDate = object.getString("delivery_date");
          String deliveryTime = object.getString("delivery_time");
          String deliveryAddress = object.getString("delivery_address");
          String deliveryStatus = object.getString("delivery_status");
          // QR code image of the booking code
          MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
          try {
            // Encodes the code string as a 500 by 500 QR matrix, which BarcodeEncoder then turns
            // into a Bitmap for the adapter.
            BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 500, 500);
            BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
            bitmap = barcodeEncoder.createBitmap(bitMatrix);
          } catch (WriterException w) {
            w.printStackTrace();
          }

          data2.bookConsumenResto(id_booking, id_resto, name_resto, code, created, bitmap, disc, phone, total, metodeBooking, deliveryDate, deliveryTime, deliveryAddress, deliveryStatus);
          listBooking.add(data2);
          loadError();

        }
      } else {
        // Server-side error flag: the list stays empty, so emptyOrNot then replaces this with the
        // empty-order text.
        Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
      }
    } catch (JSONException e) {
      loadError();
      e.printStackTrace();
    }

    // Runs after every branch, so it sets the final view state. With at least one booking the list
    // is shown; otherwise the empty text replaces any error text set above.
    emptyOrNot();
  }

  private void emptyOrNot() {
    if (listBooking.size() > 0) {
      tvEmpty.setVisibility(View.GONE);
      pbLoading.setVisibility(View.GONE);

      // A new layout manager and adapter are attached on each call, replacing any earlier ones.
      LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
      rv.setLayoutManager(linearLayoutManager);

      OrderAdapter adapterRv = new OrderAdapter(getActivity(), listBooking);
      rv.setAdapter(adapterRv);
      rv.setVisibility(View.VISIBLE);

    } else {
      tvEmpty.setVisibility(View.VISIBLE);
      pbLoading.setVisibility(View.GONE);
      tvEmpty.setText("Empty Order\nAdd Order in My Shop");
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
   * Used when nothing is cached and no network is available.
   */
  public void noInternet() {
    tvEmpty.setVisibility(View.VISIBLE);
    pbLoading.setVisibility(View.GONE);
    tvEmpty.setText("No internet access");
  }

}
