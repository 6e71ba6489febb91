/*
 * Shows one of three lists, office, restaurant or shop entries, picked by a type code "0", "1" or
 * "2". The entries are parsed from a JSON array string. newInstance puts the code and the JSON
 * text in the argument bundle, and onCreate reads them back. onCreateView inflates the layout and
 * calls initLayout, which sets up the RecyclerView, shows the footer for the type and calls
 * populateData. populateData parses the JSON into model objects for the matching adapter and makes
 * the nodata view visible when the array is empty or parsing fails. If no arguments were set, type
 * stays null and the switch in setEnviroment throws NullPointerException, so the fragment should
 * be built through newInstance with a non-null code.
 */
package com.weldevik.speedid.fitures;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.weldevik.speedid.R;
import com.weldevik.speedid.speedQ.ItemModelOffice;
import com.weldevik.speedid.speedQ.SpeedQOfficeMain;
import com.weldevik.speedid.speedResto.adapter.MyRestoAdapter;
import com.weldevik.speedid.speedResto.model.UserModel;
import com.weldevik.speedid.speedSales.adapter.FavShopAdapter;
import com.weldevik.speedid.speedSales.model.ShopModel;
import com.weldevik.speedid.utils.Misc;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFavFragment extends Fragment {

    /**
     * Bundle keys: param1 carries the type code and param2 the JSON array text.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Expected to be "0", "1" or "2". Any other code shows no footer and sets no adapter.
     */
    private String type;

    private String jsArrayStr;

    List<ItemModelOffice> listOffice;
    List<UserModel> listResto;
    List<ShopModel> listShop;

    RecyclerView rvList;
    TextView noData;

    public ListFavFragment() {
        // Required empty public constructor
    }

    /**
     * The values go into the argument bundle rather than into fields, so they are still there when
     * the fragment is recreated and onCreate reads them again.
     */
    public static ListFavFragment newInstance(String param1, String param2) {
        ListFavFragment fragment = new ListFavFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            type = getArguments().getString(ARG_PARAM1);
            jsArrayStr = getArguments().getString(ARG_PARAM2);
        }
    }

    /**
     * For a known code, shows that code's footer and hides the other two. The default branch
     * leaves all three as the layout defines them. The office footer opens SpeedQOfficeMain. The
     * shop footer casts getContext to FavoritesMain, so for type "2" the host activity must be a
     * FavoritesMain. The restaurant footer's listener does nothing.
     */
    private void setEnviroment(View view, String types) {
        LinearLayout footOffice = view.findViewById(R.id.fav_footer_office);
        LinearLayout footResto = view.findViewById(R.id.fav_footer_resto);
        LinearLayout footShop = view.findViewById(R.id.fav_footer_shop);

        switch (types) {
            case "0":
                footOffice.setVisibility(View.VISIBLE);
                footOffice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), SpeedQOfficeMain.class);
                        startActivity(intent);
                    }
                });

                footResto.setVisibility(View.GONE);
                footShop.setVisibility(View.GONE);

                break;
            case "1":
                footOffice.setVisibility(View.GONE);
                footResto.setVisibility(View.VISIBLE);
                footResto.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                footShop.setVisibility(View.GONE);

                break;
            case "2":
                footOffice.setVisibility(View.GONE);
                footResto.setVisibility(View.GONE);
                footShop.setVisibility(View.VISIBLE);
                footShop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((FavoritesMain) getContext()).openAddShop();
                    }
                });
                break;
            default:
                break;
        }
    }
    private void initLayout(View view){
        final SwipeRefreshLayout swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        // Refreshing only stops the spinner at once and reloads nothing, so the list changes only
        // when the view is created again.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(false);
            }
        });
        rvList = view.findViewById(R.id.rv_fav);
        noData = view.findViewById(R.id.nodata);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvList.setLayoutManager(layoutManager);

        // Both setEnviroment and populateData read type, which onCreate must have set before the
        // view exists.
        setEnviroment(view, type);

        populateData();
    }

    private void populateData() {
        JSONArray jsonArray;
        JSONObject jsonObject;

        switch (type) {
            case "0":
                try {
                    // A null jsArrayStr becomes the text "null", which JSONArray rejects with
                    // JSONException. The catch below then shows nodata.
                    jsonArray = new JSONArray(String.valueOf(jsArrayStr));
                    listOffice = new ArrayList<>();
                    // With an empty array the nodata view is shown, and an adapter over the empty
                    // list is still attached below.
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each element is turned back into text and parsed as an object. An
                            // element that is not an object throws JSONException and aborts the
                            // whole list: no adapter is set and nodata is shown.
                            jsonObject = new JSONObject(String.valueOf(jsonArray.get(i)));

                            ItemModelOffice itemModelOffice = new ItemModelOffice();

                            // True only when tampil_count reads as exactly "1". A missing key
                            // gives "" and so false.
                            itemModelOffice.setShowQcount(jsonObject.optString("tampil_count").equals("1"));
                            // A missing or non-numeric static_form throws NumberFormatException.
                            // The handler below catches that along with JSONException.
                            itemModelOffice.formRegistration = Integer.parseInt(jsonObject.optString("static_form"));
                            itemModelOffice.lat = jsonObject.optString("lat");
                            itemModelOffice.lngt = jsonObject.optString("longt");
                            itemModelOffice.id = jsonObject.optString("id");
                            itemModelOffice.des = jsonObject.optString("des");
                            // The img1_url key is used when present, otherwise img1. If neither
                            // exists, optString gives "". The same rule holds for images two to
                            // five.
                            itemModelOffice.img1 = jsonObject.has("img1_url") ?
                                    jsonObject.getString("img1_url") : jsonObject.optString("img1");

                            itemModelOffice.img2 = jsonObject.has("img2_url") ?
                                    jsonObject.getString("img2_url") : jsonObject.optString("img2");

                            itemModelOffice.img3 = jsonObject.has("img3_url") ?
                                    jsonObject.getString("img3_url") : jsonObject.optString("img3");

                            itemModelOffice.img4 = jsonObject.has("img4_url") ?
                                    jsonObject.getString("img4_url") : jsonObject.optString("img4");

                            itemModelOffice.img5 = jsonObject.has("img5_url") ?
                                    jsonObject.getString("img5_url") : jsonObject.optString("img5");
                            itemModelOffice.nama = jsonObject.optString("nama");
                            itemModelOffice.alamat = jsonObject.optString("alamat");
                            itemModelOffice.jenis = jsonObject.optString("jenis");
                            itemModelOffice.rating = jsonObject.optString("rating_site");
                            itemModelOffice.favorite = jsonObject.optString("statusFav");

                            // A new random color is picked each time the JSON is parsed, so an
                            // office's color can change whenever the view is rebuilt.
                            itemModelOffice.COLOR = Misc.getRandomSoftColor();
                            Log.e(itemModelOffice.nama, "" + itemModelOffice.formRegistration);
                            listOffice.add(itemModelOffice);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                    // Attached after the loop, even when the list is empty.
                    rvList.setAdapter(new ItemFavOffice(listOffice, getContext()));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    noData.setVisibility(View.VISIBLE);
                }
                break;
            case "1":
                try {
                    jsonArray = new JSONArray(String.valueOf(jsArrayStr));
                    listResto = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(String.valueOf(jsonArray.get(i)));

                            UserModel data = new UserModel();
                            // getInt throws JSONException when disc_order is missing or not
                            // numeric, and only JSONException is caught in this branch. It accepts
                            // both a number 5 and the text "5".
                            data.disc = jsonObject.getInt("disc_order");
                            data.name = jsonObject.optString("NamaPerusahaan");
                            data.id = jsonObject.optString("UserID");
                            data.pathPhoto = jsonObject.optString("path_photo");
                            data.phone = jsonObject.optString("Telpon");
                            data.address = jsonObject.optString("Alamat");
                            listResto.add(data);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                    rvList.setAdapter(new MyRestoAdapter(getContext(), listResto));
                } catch (JSONException e) {
                    e.printStackTrace();
                    noData.setVisibility(View.VISIBLE);
                }
                break;
            case "2":
                try {
                    jsonArray = new JSONArray(String.valueOf(jsArrayStr));
                    listShop = new ArrayList<>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = new JSONObject(String.valueOf(jsonArray.get(i)));

                            ShopModel data = new ShopModel();
                            // Unlike the restaurant branch, this parses the optString text. A
                            // missing disc_order gives "", and a value of 5.0 gives "5.0". Both
                            // throw NumberFormatException, which is caught below and shows nodata.
                            data.disc = Integer.parseInt(jsonObject.optString("disc_order"));
                            data.name = jsonObject.optString("NamaPerusahaan");
                            data.id = jsonObject.optString("UserID");
                            data.pathPhoto = jsonObject.optString("path_photo");
                            data.phone = jsonObject.optString("Telpon");
                            data.address = jsonObject.optString("Alamat");
                            listShop.add(data);
                        }
                    } else {
                        noData.setVisibility(View.VISIBLE);
                    }
                    rvList.setAdapter(new FavShopAdapter(getContext(), listShop));
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    noData.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fiture_list_fav_frag, container, false);
        // Runs on every view creation, so the JSON is parsed again and all three model lists and
        // the adapter are rebuilt.
        initLayout(v);
        return v;
    }
}
