/*
 * Lists a customer's restaurant bookings, each with a QR code made from its booking code. The
 * booking JSON is kept in SessionResto under CACHE_BOOKING. On view creation a cached response is
 * rendered directly, and only an empty cache leads to a POST with the customer id, or to a
 * no-internet message when the network is down. A response without the error flag is cached before
 * loadData parses it into listBooking, and emptyOrNot then shows either the list or the empty
 * text.
 */
package com.weldevik.speedid.speedResto.fragment;

import android.graphics.Bitmap;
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
import com.weldevik.speedid.speedResto.adapter.ConsumenBookingAdapter;
import com.weldevik.speedid.speedResto.helper.SessionResto;
import com.weldevik.speedid.speedResto.model.BookingModel;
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

public class CustomerBookingFragment extends Fragment{
    private static final String ARG_PARAM1 = "param1";
    /**
     * Comes from newInstance and is sent as id_customer in the request body.
     */
    private String customerId;

    View v;
    RecyclerView rv;
    /**
     * Final and shared by every adapter built in emptyOrNot; loadData refills it in place.
     */
    final List<BookingModel> listBooking = new ArrayList<>();

    TextView tvEmpty;
    ProgressBar pbLoading;

    SessionResto sessionManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            customerId = getArguments().getString(ARG_PARAM1);
        }
    }

    public static CustomerBookingFragment newInstance(String param1){
        CustomerBookingFragment fragment = new CustomerBookingFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.speedresto_customer_booking_frag, container, false);
        sessionManager = new SessionResto(getContext());

        pbLoading = v.findViewById(R.id.loading);
        tvEmpty = v.findViewById(R.id.tv_empty);
        rv = v.findViewById(R.id.rv);
        // Nothing in this class clears the cache, so once a response has been saved, later view
        // creations render it without making a request.
        String data = sessionManager.getData(SessionResto.CACHE_BOOKING);
        if(data.equals("")) {
            Log.e("getBooking", "internet");
            if(InternetConnection.isNetworkAvailable(getContext()))
                getBooking();
            else
                noInternet();
        } else
        {
            Log.e("loadData", "cache");
            loadData(data);
        }
        return v;
    }

    /**
     * Hides the list and shows the spinner with a loading text until a response or an error
     * arrives.
     */
    private void getBooking() {
        rv.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.VISIBLE);
        tvEmpty.setText("Loading data..");

        StringRequest strReq = new StringRequest(Request.Method.POST, "https://backend.example/resto/version_1_3_5/getListBookingCustomer.php", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                // A response that parses and carries no error flag is cached, so the next
                // view creation shows it from the cache.
                try {
                    if (!new JSONObject(response).getBoolean("error"))
                        sessionManager.saveData(response, SessionResto.CACHE_BOOKING);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Called even when the error flag is set or the response is not JSON, so loadData
                // decides what the user sees.
                loadData(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Returns early when the fragment is no longer attached, because the toast and the
                // view updates need a context.
                if (getContext() == null)
                    return;
                Toast.makeText(getContext(), error.getMessage(),
                        Toast.LENGTH_LONG).show();
                loadError();

            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("id_customer", customerId);
                return params;
            }
        };

        // The cache key also serves as this request's tag in the shared queue.
        GlobalClass.getInstance().addToRequestQueue(strReq, SessionResto.CACHE_BOOKING);
    }

    /**
     * Clears listBooking and then fills it. Every field of a booking must be present;
     * a missing one or non-JSON input ends in loadError, and bookings parsed before that point are
     * kept.
     */
    private void loadData(String response) {
        listBooking.clear();
        try {
            JSONObject jsonObject = new JSONObject(response);
            if (!jsonObject.getBoolean("error")) {
                // Kept across items: a failed QR encoding leaves the previous bitmap
                Bitmap bitmap = null;
                JSONArray jsonArray = (JSONArray) jsonObject.get("booking");
                for (int i = 0; i < jsonArray.length(); i++) {
                    BookingModel model = new BookingModel();
                    JSONObject data = (JSONObject) jsonArray.get(i);
                    String id_booking = data.getString("id_booking");
                    String id_resto = data.getString("id_resto");
                    String name_resto = data.getString("name_resto");
                    String code = data.getString("code");
                    String created = data.getString("created");
                    // disc arrives as a string and is converted to an int.
                    int disc = Integer.parseInt(data.getString("disc"));
                    String phone = data.getString("phone");
                    String total = data.getString("total");
                    String metodeBooking = data.getString("metode_booking");
                    String deliveryDate = data.getString("delivery_date");
                    String deliveryTime = data.getString("delivery_time");
                    String deliveryAddress = data.getString("delivery_address");
                    String deliveryStatus = data.getString("delivery_status");

                    MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
                    try {
                        // Each booking code is encoded as a 500 by 500 QR matrix, which is then
                        // turned into the bitmap the adapter shows.
                        BitMatrix bitMatrix = multiFormatWriter.encode(code, BarcodeFormat.QR_CODE, 500, 500);
                        BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                        bitmap = barcodeEncoder.createBitmap(bitMatrix);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }

                    model.bookConsumenResto(id_booking, id_resto, name_resto, code, created, bitmap, disc, phone, total, metodeBooking, deliveryDate, deliveryTime, deliveryAddress, deliveryStatus);
                    listBooking.add(model);

                    loadError();
                }
            } else {
                // With the error flag set no bookings are parsed, so after this toast emptyOrNot
                // shows the empty-booking text.
                Toast.makeText(getActivity(), "Please check your internet connection.",
                        Toast.LENGTH_SHORT).show();
            }
        } catch (JSONException e) {
            loadError();
            e.printStackTrace();
        }
        // Runs on every path through loadData. With a non-empty list it hides the text view, so
        // any error text set above is seen only when no booking was added.
        emptyOrNot();
    }

    /**
     * Builds a new layout manager and adapter over listBooking each time the list has items;
     * otherwise it shows the empty-booking text. Both paths hide the spinner.
     */
    private void emptyOrNot() {
        if(listBooking.size()>0){
            tvEmpty.setVisibility(View.GONE);
            pbLoading.setVisibility(View.GONE);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            rv.setLayoutManager(llm);
            ConsumenBookingAdapter adapter = new ConsumenBookingAdapter(getActivity(), listBooking);
            rv.setAdapter(adapter);
            rv.setVisibility(View.VISIBLE);
        }else {
            tvEmpty.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvEmpty.setText("Empty Booking\nAdd Booking booking menu in My Resto");
        }
    }

    /**
     * Also called from the request error listener; it leaves the list view as it was.
     */
    public void loadError(){
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("Something went wrong\nPlease Try again");
    }

    /**
     * Shown instead of making a request when the cache is empty and no network is available.
     */
    public void noInternet(){
        tvEmpty.setVisibility(View.VISIBLE);
        pbLoading.setVisibility(View.GONE);
        tvEmpty.setText("No internet access");
    }
}
