/*
 * Lists the signed-in user's vehicles and provides the actions for each one. getVehicle posts the
 * stored user id to the list endpoint, saves the returned array in SharedPref, and passes the same
 * array text to setData, which rebuilds vehicleData and attaches a new VehicleAdapter. The status
 * card, its two texts and the add button belong to the host activity's layout, so they are found
 * through getActivity in onCreateView. vehicleAction opens a detail dialog from which the user can
 * view the photo, edit, delete or see history. Adding and editing both use request code 1, and a
 * successful result reloads the list.
 */
package com.weldevik.speedid.speedParking;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedParking.vehicle.AddVehicleActivity;
import com.weldevik.speedid.speedParking.vehicle.VehicleAdapter;
import com.weldevik.speedid.speedParking.vehicle.VehicleModel;
import com.bumptech.glide.Glide;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VehicleFragment extends Fragment {

    private RecyclerView rvVehicle;
    /**
     * tvTextStatus and tvTextAction are the texts inside the host's status card, not views of this
     * fragment's layout.
     */
    private TextView tv_empty,tvTextStatus,tvTextAction;;
    /**
     * Created in onCreateView, so onActivityResult, setData and the reload handlers all need that
     * method to have run first.
     */
    private List<VehicleModel> vehicleData;
    private VehicleAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private SharedPref sharedPref;
    private String userID;
    private CardView cardStatus;

    /**
     * The Fragment framework needs a public no-argument constructor to re-create this fragment.
     */
    public VehicleFragment(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 comes from both the add button and the edit action, so either one coming
        // back with RESULT_OK clears the list and fetches it again.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            vehicleData.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            getVehicle();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vehicle, container, false);
        // getActivity is non-null while the view is being created, so these lookups in the host
        // layout can run here.
        cardStatus = getActivity().findViewById(R.id.status);
        tvTextStatus = getActivity().findViewById(R.id.text);
        tvTextAction = getActivity().findViewById(R.id.action);

        tv_empty = view.findViewById(R.id.tv_empty);
        rvVehicle = view.findViewById(R.id.rv_vehicle);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        vehicleData = new ArrayList<>();
        sharedPref = new SharedPref(getContext());
        // userID is read only once, here, and is used by every later list and delete request.
        userID = sharedPref.getString("_userID");
        rvVehicle.setHasFixedSize(true);
        rvVehicle.setLayoutManager(new LinearLayoutManager(getActivity()));

        FloatingActionButton fabAddVehicle = getActivity().findViewById(R.id.fab_add_vehicle);
        fabAddVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AddVehicleActivity.class);
                // Starting from the fragment sends the result back to this fragment's
                // onActivityResult.
                startActivityForResult(intent, 1);
            }
        });

        // The spinner is turned on by hand for the first load, because only the swipe gesture
        // turns it on by itself; every path through getVehicle's callbacks turns it off.
        swipeRefreshLayout.setRefreshing(true);
        getVehicle();

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getVehicle();
            }
        });
        return view;
    }

    private void getVehicle() {
        // Hides the empty or error card from the last load; showEmpty or showError shows it again
        // when needed.
        cardStatus.setVisibility(View.GONE);

        Log.e("getVehicle", "userID=" + userID);

        JSONObject jsonBody = new JSONObject();
        try {
            // The key is a fixed literal, so the catch is only there because put declares a
            // checked exception.
            jsonBody.put("userID", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonBody.toString();

        // The list request sends only {"userID": ...} in the body, while deleteVehicle also sends
        // a User-Id header.
        StringRequestMethod method = new StringRequestMethod(getContext(), "https://api.vehicles.example/list_kendaraan", "POST", mRequestBody);
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String mResponse) {
                try {
                    JSONObject object = new JSONObject(mResponse);
                    // When "error" is false, "data" must hold a JSON array for the cast below.
                    if (!object.getBoolean("error")) {
                        JSONArray array = (JSONArray) object.get("data");
                        // A message of "empty", in any case, only adds a toast; the array still
                        // goes through setData, which shows the empty card for "[]".
                        if(object.getString("message").equalsIgnoreCase("empty") && getActivity() != null){
                            Toast.makeText(getActivity().getApplicationContext(), "No Vehicle", Toast.LENGTH_SHORT).show();
                        }
                        // The array's text is cached and then parsed again by setData; an empty
                        // array gives the text "[]".
                        sharedPref.setString(SharedPref.SPEED_PARKING_USER_VEHICLE, String.valueOf(array));
                        setData(String.valueOf(array));
                    } else {
                        // The response can arrive after the fragment has left its activity, so the
                        // toast is guarded.
                        if (getActivity() != null) {
                            Toast.makeText(getActivity().getApplicationContext(), object.getString("message"), Toast.LENGTH_SHORT).show();
                        }
                    }
                    swipeRefreshLayout.setRefreshing(false);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (getActivity() != null)
                        Toast.makeText(getActivity().getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    swipeRefreshLayout.setRefreshing(false);
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Log.i("SPEEDPARKING", "Error:" + error.getMessage());
                swipeRefreshLayout.setRefreshing(false);
                // A network failure shows the status card with a Reload action through showError.
                cardStatus.setVisibility(View.VISIBLE);
                showError();
            }
        });
        method.call();
    }

    private void setData(String response) {
        // Clearing first means that a parse failure further down leaves an empty list, not old
        // rows.
        vehicleData.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // "[]" is exactly what String.valueOf gives for an empty JSONArray, so this test catches
        // the server's empty result.
        if(response.equals("[]") || response.equals("")){
            tv_empty.setVisibility(View.VISIBLE);
            showEmpty();
        }else{
            try {
                final JSONArray dataArray = new JSONArray(response);
                if(response.length() == 0){
                    tv_empty.setVisibility(View.VISIBLE);
                    showEmpty();
                }else{
                    for (int i = 0; i < dataArray.length(); i++) {
                        // Each item has its own try, so an object missing a key is skipped and the
                        // rest are kept; three items where the second has no "code" show two
                        // vehicles.
                        try {
                            JSONObject object = dataArray.getJSONObject(i);

                            VehicleModel ini = new VehicleModel();
                            ini.id = object.getString("id");
                            ini.plat = object.getString("plat");
                            ini.type = object.getString("type");
                            ini.nama = object.getString("nama");
                            ini.code = object.getString("code");
                            // "foto_url" wins when it exists; otherwise "foto" is required, and
                            // when neither exists the item is skipped.
                            ini.foto = object.has("foto_url") ? object.getString("foto_url") : object.getString("foto");
                            vehicleData.add(ini);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    tv_empty.setVisibility(View.GONE);
                    // A new adapter is made for every load and replaces the old one on the
                    // RecyclerView.
                    adapter = new VehicleAdapter(vehicleData, getContext());
                    rvVehicle.setAdapter(adapter);
                    swipeRefreshLayout.setRefreshing(false);
                }
            } catch (JSONException e) {
                // When the array text cannot be parsed, only the spinner stops; neither the empty
                // card nor the error card is shown.
                swipeRefreshLayout.setRefreshing(false);
                e.printStackTrace();
            }
        }
    }

    private void deleteVehicle(String id) {
        // The progress dialog stays on screen until one of the two callbacks dismisses it.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("Deleting Vehicle..");
        progressDialog.show();

        JSONObject jsonBody = new JSONObject();
        try {
            jsonBody.put("id_kendaraan", id);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final String mRequestBody = jsonBody.toString();

        StringRequestMethod method = new StringRequestMethod(
                getContext(),"https://api.vehicles.example/hapus_kendaraan","POST", mRequestBody);
        // The header is sent as JSON text that maps User-Id to the stored user id.
        method.setHeader("{\"User-Id\":\"" + userID + "\"}");
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String mResponse) {
                try {
                    JSONObject jsonObject = new JSONObject(mResponse);
                    // The server's message is shown whether or not the delete succeeded.
                    Toast.makeText(getActivity().getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    if (!jsonObject.getBoolean("error")) {
                        vehicleData.clear();
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                        // After a successful delete the whole list is fetched again rather than
                        // removing the one row locally.
                        getVehicle();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Dismissed after the parse whether or not the parse succeeded.
                progressDialog.dismiss();
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getActivity(), "Something went wrong", Toast.LENGTH_SHORT).show();
            }
        });
        method.call();
    }

    /* ERROR HANDLER */
    private void showEmpty() {
        // The empty state shows a hint in the status card but no action button.
        swipeRefreshLayout.setRefreshing(false);
        cardStatus.setVisibility(View.VISIBLE);
        tvTextStatus.setText("Add Vehicle by clicking + button");
        tvTextAction.setVisibility(View.GONE);
    }

    private void showError() {
        cardStatus.setVisibility(View.VISIBLE);
        tvTextStatus.setText("Something went wrong");
        tvTextAction.setText("Reload");
        tvTextAction.setVisibility(View.VISIBLE);
        // Reload clears the list and runs getVehicle again, which hides this card before it sends
        // its request.
        tvTextAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vehicleData.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                getVehicle();
            }
        });
    }

    /* DIALOG */
    public void vehicleAction(VehicleModel ini){
        // A new dialog is built on every call, so each listener below holds the VehicleModel it
        // was opened for.
        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.speedparking_view_detail_vehicle);

        TextView name = dialog.findViewById(R.id.tv_name);
        TextView plat = dialog.findViewById(R.id.tv_plat);
        TextView type = dialog.findViewById(R.id.type);

        TextView delete = dialog.findViewById(R.id.delete);
        TextView edit = dialog.findViewById(R.id.edit);
        TextView history = dialog.findViewById(R.id.history);
        ImageView iv_vehicle = dialog.findViewById(R.id.iv_vehicle);

        plat.setText(ini.plat);
        name.setText(ini.nama);

        // Type "1" means bike and any other value means car, the same rule ShowBarcodeActivity
        // uses for its fallback image.
        if(ini.type.equals("1")){
            type.setText("Type : Bike");
            iv_vehicle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.motor3));
        }else{
            type.setText("Type : Car");
            iv_vehicle.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.mobil3));
        }
        // The type placeholder stays when foto is empty or "default.jpg"; otherwise Glide loads
        // foto directly as a URL, without the storage prefix ShowBarcodeActivity adds to bare
        // names.
        if(!ini.foto.equals("")){
            if(!ini.foto.equals("default.jpg")){
                String url = ini.foto;
                Glide.with(getActivity())
                        .load(url)
                        .centerCrop()
                        .into(iv_vehicle);
            }
        }

        iv_vehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), ShowBarcodeActivity.class);
                // "code" carries the photo value (a URL or a stored name), which ShowBarcodeActivity
                // loads because "barcode" is false.
                intent.putExtra("code", ini.foto);
                intent.putExtra("title", ini.plat);
                intent.putExtra("barcode", false);
                intent.putExtra("ket",ini.nama);
                intent.putExtra("type",ini.type);
                getActivity().startActivity(intent);
            }
        });

        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                Intent intent = new Intent(getActivity(),AddVehicleActivity.class);
                // These extras fill in the edit form; the request code 1 result uses the same
                // reload as adding.
                intent.putExtra("name",ini.nama);
                intent.putExtra("plat",ini.plat);
                intent.putExtra("type",ini.type);
                intent.putExtra("foto",ini.foto);
                intent.putExtra("code",ini.code);
                intent.putExtra("id",ini.id);
                Log.i("inidia id",ini.id);
                startActivityForResult(intent, 1);
            }
        });

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The delete request starts before the dialog closes, and its own progress dialog
                // is shown on the activity.
                deleteVehicle(ini.id);
                dialog.dismiss();
            }
        });

        history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cast that follows needs the host activity to be a MainUserActivity.
                dialog.dismiss();
                ((MainUserActivity)getActivity()).seeHistory(ini.id,ini.nama);
            }
        });
        // Nothing happens until the user taps one of the actions wired above.
        dialog.show();
    }

}
