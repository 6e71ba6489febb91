/*
 * Shows the user's parking history in a pull-to-refresh list and lets them narrow it to one
 * vehicle. On view creation the cached vehicle list is read from SharedPref. When it holds
 * vehicles, setData parses it into listVehicle and the dialog labels, then loads history; when the
 * cache is empty, history loads directly. getHistory posts the user id and the chosen vehicle id
 * through StringRequestMethod, and setHistory either turns a success response into ParkirObjek
 * rows on a new AdapterHistory or shows a message in tvEmpty. The filter dialog and setId both
 * change id, which every later request sends.
 */
package com.weldevik.speedid.speedParking;

import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedParking.DataParkir.AdapterHistory;
import com.weldevik.speedid.speedParking.DataParkir.ParkirObjek;
import com.weldevik.speedid.speedParking.vehicle.VehicleModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment {


    SharedPref sharedPref;
    /**
     * Sent as id_kendaraan. An empty string means no vehicle filter, so the request asks for every
     * vehicle. It is set by setId or by the filter dialog and keeps its value while this instance
     * lives.
     */
    public String id = "";
    /**
     * Read from SharedPref on each view creation and sent as id_user.
     */
    public String userID = "";

    // History
    RecyclerView rvHistory;
    AdapterHistory adapterHistory;
    /**
     * Replaced by a new list on every setHistory call, and handed to a new adapter only when rows
     * are parsed.
     */
    List<ParkirObjek> parkirData;
    SwipeRefreshLayout swipeRefreshLayout;

    // Filter History By Vehicle

    boolean isEmptyVec = false;
    /**
     * Vehicle i here matches label i + 1 in vehicleNameList, because label 0 is the "All vehicles"
     * entry. The filter dialog relies on this offset.
     */
    List<VehicleModel> listVehicle;
    List<String> vehicleNameList = new ArrayList<>();
    TextView toolbar_title;

    View rootView;
    TextView tvEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.speedparking_history_fragment, container, false);
        listVehicle = new ArrayList<>();
        rvHistory = rootView.findViewById(R.id.rvHistory);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        // Looked up in the host activity's view, not in this fragment's layout, so the title it
        // changes belongs to the activity toolbar.
        toolbar_title = getActivity().findViewById(R.id.toolbar_title);
        tvEmpty = rootView.findViewById(R.id.tv_empty);
        rvHistory.setHasFixedSize(true);
        setHasOptionsMenu(true);

        sharedPref = new SharedPref(getContext());
        userID = sharedPref.getString("_userID");

        // When setId ran before this view was built, the title names that vehicle. For example,
        // setId("7", "Car") gives "Car History". The field nama is declared further down.
        if (!id.equals("")){
            toolbar_title.setText(nama + " History");
        }

        rvHistory.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Pull-to-refresh repeats the request with the current user id and vehicle filter.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getHistory();
            }
        });

        // History is fetched through setData, or at once when no vehicle data is cached yet.
        getVehicleData();
        return rootView;
    }

    // Mengambil data kendaraan
    private void getVehicleData() {
        String data = sharedPref.getString(SharedPref.SPEED_PARKING_USER_VEHICLE);
        // With no cached vehicles, history loads at once. Otherwise setData loads it, unless the
        // cached text is exactly "[]".
        if(!data.equals("")){
            setData(data);
        } else getHistory();
    }

    /**
     * Rebuilds both vehicle lists from a JSON array string. The literal "[]" shows the add-vehicle
     * message and requests no history. If the whole string fails to parse, the error is only
     * printed, the lists stay empty and no request is made.
     */
    private void setData(String data){
        // Both lists are cleared so that a repeated call does not append duplicate vehicles or
        // dialog labels.
        vehicleNameList.clear();
        listVehicle.clear();
        if(data.equals("[]")) {
            isEmptyVec = true;
            rvHistory.setVisibility(View.GONE);
            tvEmpty.setText("Empty vehicle\nPlease Add your vehicle first");
            tvEmpty.setVisibility(View.VISIBLE);
        }else {
            JSONArray jsonArray;
            try {
                jsonArray = new JSONArray(data);
                if(data.length() == 0) {
                    isEmptyVec = true;
                    rvHistory.setVisibility(View.GONE);
                    tvEmpty.setText("Empty vehicle\nPlease Add your vehicle first");
                    tvEmpty.setVisibility(View.VISIBLE);
                }else{
                    // Label 0 is the unfiltered choice, and the vehicle labels follow in
                    // listVehicle order.
                    vehicleNameList.add("All vehicles");
                    for (int i=0; i<jsonArray.length(); i++){
                        try{
                            // Each element needs id, plat, type, nama and code. If one is missing,
                            // the element is skipped and appears neither in listVehicle nor among
                            // the labels, which keeps the index offset intact.
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            VehicleModel item = new VehicleModel();
                            item.id = jsonObject.getString("id");
                            item.plat = jsonObject.getString("plat");
                            item.type = jsonObject.getString("type");
                            item.nama = jsonObject.getString("nama");
                            item.code = jsonObject.getString("code");
                            // foto_url is used when present; otherwise foto is required, and an
                            // element with neither is dropped.
                            item.foto = jsonObject.has("foto_url") ? jsonObject.getString("foto_url") : jsonObject.getString("foto");

                            listVehicle.add(item);
                            // For nama "Car" and plat "AB 12", the label is "Car (AB 12) ",
                            // trailing space included.
                            vehicleNameList.add(item.nama + " (" + item.plat + ") ");
                        }catch (JSONException e){
                            e.printStackTrace();
                        }
                    }
                    getHistory();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_speedparking_filter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    String nama = "";
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.filter){
            // The labels are copied when the item is tapped. If no vehicle data was cached,
            // setData never ran and the dialog has no choices.
            CharSequence[] cs = vehicleNameList.toArray(new String[0]);

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("filter the vehicles");
            builder.setItems(cs, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Position 0 is "All vehicles". Any other position maps to listVehicle at
                    // which - 1, so the second label (which 1) is the first vehicle.
                    if (which == 0){
                        // nama keeps its old value here, but it is only shown while id is
                        // non-empty.
                        id = "";
                        toolbar_title.setText("All Parking History");
                    } else {
                        VehicleModel model = listVehicle.get(which - 1);
                        toolbar_title.setText(model.nama + " History");
                        id = model.id;
                        nama = model.nama;
                    }
                    getHistory();
                }
            });
            builder.create();
            builder.show();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getHistory() {
        // Nothing cancels a request already in flight. A refresh, a filter choice and the vehicle
        // load can overlap, and the response that arrives last fills the list.
        Log.e("getHistory", "userID=" + userID + " id_kendaraan=" + id);
        // Turned off again in both callbacks. On a success response that fails to parse, the catch
        // falls through to the reset below.
        swipeRefreshLayout.setRefreshing(true);
        // The body holds id_user, id_kendaraan (empty for all vehicles), and both date fields as
        // empty strings.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_user", userID);
            jsonObject.put("id_kendaraan", id);
            jsonObject.put("tgl_dari", "");
            jsonObject.put("tgl_sampai", "");
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String url = "https://api.parkinghost.example/his_my_kendaraan";
        String UrlParams = jsonObject.toString();

        // The body is sent as JSON text with method POST. The listener is attached before call()
        // starts the request.
        StringRequestMethod stringRequestMethod = new StringRequestMethod(getContext(), url, "POST", UrlParams);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String resp) {
                String message;
                try {
                    JSONObject reader = new JSONObject(resp);
                    // If the error field is missing, getBoolean throws, and the catch shows
                    // "Something went wrong".
                    boolean error = reader.getBoolean("error");
                    if (error == false) {
                        // setHistory parses the same text again. This toast matches "empty" in any
                        // letter case, while setHistory's own check compares exactly with "Empty".
                        setHistory(resp);
                        message = reader.getString("message");
                        // The fragment may have been detached by the time the response arrives, so
                        // getActivity is checked before making a toast.
                        if (message.equalsIgnoreCase("empty") && getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), "No vehicle history", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        message = reader.getString("message");
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText("Something went wrong");
                    rvHistory.setVisibility(View.GONE);
                }
                swipeRefreshLayout.setRefreshing(false);
            }
            @Override
            public void onResponseErrorCall(VolleyError error) {
                // On a network or HTTP failure, the spinner stops and the list is replaced by the
                // error text.
                swipeRefreshLayout.setRefreshing(false);
                tvEmpty.setVisibility(View.VISIBLE);
                tvEmpty.setText("Something when wrong");
                rvHistory.setVisibility(View.GONE);
            }
        });
        stringRequestMethod.call();
    }

    /**
     * Parses the response object. When error is false and message is not exactly "Empty", data is
     * read as an array of parking records. Rows missing a required field are skipped, so a
     * non-empty array whose rows all fail still installs an adapter with an empty list and hides
     * tvEmpty.
     */
    private void setHistory(String data){
        Log.e("setHistory", "idFilter=" + id);
        // A fresh list for every load. The current adapter keeps showing its previous list until a
        // new adapter is set below.
        parkirData = new ArrayList<>();
        // This notify still targets the old adapter, which holds its previous list, so it shows no
        // change.
        if (adapterHistory != null){
            adapterHistory.notifyDataSetChanged();
        }
        // This matches only a body that is exactly "[]". A normal response is an object and takes
        // the else branch.
        if(data.equals("[]")) {
            tvEmpty.setVisibility(View.VISIBLE);
            tvEmpty.setText("No History");
            Toast.makeText(getActivity(), "No History", Toast.LENGTH_SHORT).show();
        }else {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(data);
                if (!jsonObject.getBoolean("error")) {
                    if (!jsonObject.getString("message").equals("Empty")) {
                        JSONArray jsonArray = (JSONArray) jsonObject.get("data");
                        if(jsonArray.length() == 0) {
                            tvEmpty.setVisibility(View.VISIBLE);
                            tvEmpty.setText("Empty");
                            rvHistory.setVisibility(View.GONE);
                            Toast.makeText(getActivity(), "No History", Toast.LENGTH_SHORT).show();
                        }else{
                            for (int i=0;i<jsonArray.length();i++){
                                try{
                                    JSONObject feedobj = jsonArray.getJSONObject(i);
                                    ParkirObjek item = new ParkirObjek();
                                    item.setId(feedobj.getString("parkirID"));
                                    item.setin(feedobj.getString("_in"));
                                    item.setout(feedobj.getString("_out"));
                                    item.setharga(feedobj.getString("harga_format"));
                                    item.setCode(feedobj.getString("code"));
                                    item.settype(feedobj.getString("tipe"));
                                    item.setplat(feedobj.getString("plat"));
                                    item.setSPOT(feedobj.getString("lokasi"));
                                    // foto_url is preferred. Without it, foto is required, or the
                                    // row is skipped.
                                    item.setImg(feedobj.has("foto_url") ? feedobj.getString("foto_url") : feedobj.getString("foto"));
                                    item.setNamaKendaraan(feedobj.getString("nama_kendaraan"));
                                    item.SITE = feedobj.getString("site");
                                    // A missing tipe_parkir defaults to "0" instead of dropping
                                    // the row.
                                    item.PAID_TYPE = feedobj.has("tipe_parkir") ? feedobj.getString("tipe_parkir") : "0";
                                    parkirData.add(item);
                                }catch (JSONException e){
                                    e.printStackTrace();
                                }
                            }
                            rvHistory.setVisibility(View.VISIBLE);
                            // A new adapter is built on every successful load instead of updating
                            // the old one.
                            adapterHistory = new AdapterHistory(parkirData, getContext());
                            rvHistory.setAdapter(adapterHistory);
                            tvEmpty.setVisibility(View.GONE);
                        }
                    }else {
                        rvHistory.setVisibility(View.GONE);
                        tvEmpty.setVisibility(View.VISIBLE);
                        // With no filter the text is generic. For a vehicle named "Car" it reads
                        // "Car has no parking history".
                        if (id.equals("")) {
                            tvEmpty.setText("No history");
                        } else {
                            tvEmpty.setText(nama + " has no parking history");
                        }
                    }
                } else {
                    tvEmpty.setVisibility(View.VISIBLE);
                    tvEmpty.setText("Error");
                    rvHistory.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tvEmpty.setVisibility(View.VISIBLE);
                rvHistory.setVisibility(View.GONE);
                tvEmpty.setText("Something went wrong");
            }
        }

    }
    /**
     * Stores the filter for the next request but does not start one. If called before the view is
     * created, onCreateView shows the name in the title and the first load uses this id.
     */
    public void setId(String id, String nama){
        this.id = id;
        this.nama = nama;
    }
}
