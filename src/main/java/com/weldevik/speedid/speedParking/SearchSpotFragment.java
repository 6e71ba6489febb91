/*
 * Lets the user search parking spots and shows the results both as map pins and as a horizontal
 * card list, with typed suggestions in a vertical list above. Typing queues a deferred suggestion
 * request (getSpotRec), while submitting or tapping a suggestion calls getSpot, which posts the
 * keyword, the GPS coordinate and the stored user ID and rebuilds listSpot, the markers and the
 * card adapter from the JSON reply. The field index links the views: card taps, marker clicks and
 * setData set it, and an info-window click reads it to start navigation. gmap, markers and
 * gpsManager are created only in onMapReady, which the map fragment triggers asynchronously.
 */
package com.weldevik.speedid.speedParking;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedParking.spot.AdapterSearchSpot;
import com.weldevik.speedid.speedParking.spot.AdapterSearchSpotRec;
import com.weldevik.speedid.speedParking.spot.AdapterSpot;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchSpotFragment extends Fragment implements OnMapReadyCallback {
    RecyclerView rvSearch, rvResult;
    SearchView searchView;
    AdapterSearchSpotRec adapterSearchSpotRec;
    /**
     * listSpotRec backs the suggestion list and listSpot backs the result cards; both are cleared
     * and refilled in place, and each adapter is rebuilt over the same list object.
     */
    List<AdapterSpot> listSpotRec, listSpot;
    GoogleMap gmap;
    AdapterSearchSpot adapterSearchSpot;
    /**
     * index is the selected result row, written by card taps, marker clicks and setData and read
     * by the info-window click; index2 is the last tapped suggestion row.
     */
    int index = 0, index2 = 0;
    LinearLayoutManager llm;
    /**
     * keyword holds the current search text and coordinate the last GPS fix as "latitude,
     * longitude"; both go into every request body, and coordinate stays empty until GPSManager
     * reports a fix.
     */
    String userID, keyword = "", coordinate = "";
    SharedPref sharedPref;
    View rootView, ChildView, ChildView2;
    /**
     * Pins in the order getSpot added them; a row's MARKER_INDEX is its pin's position in this
     * list.
     */
    List<Marker> markers;
    ProgressBar progressBar;
    GPSManager gpsManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.speedparking_search_spot_fragment, container, false);

        sharedPref = new SharedPref(getContext());
        userID = sharedPref.getString(SharedPref.TAG_USERID);

        listSpotRec = new ArrayList<>();
        listSpot = new ArrayList<>();

        // The map lives in a child fragment of this layout; when it is found, the map loads
        // asynchronously and onMapReady runs later.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }

        rvSearch = rootView.findViewById(R.id.rv_search);
        rvResult = rootView.findViewById(R.id.rv_result);

        searchView = rootView.findViewById(R.id.sv_spot);
        progressBar = rootView.findViewById(R.id.pb_location);

        // Horizontal manager for the result cards, kept in a field so card taps, marker clicks and
        // setData can scroll it with smoothScrollToPosition.
        llm = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        rvSearch.setHasFixedSize(true);
        rvSearch.setLayoutManager(new LinearLayoutManager(getActivity()));
        rvSearch.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            // The detector reports true only for a completed single tap, so drags and flings over
            // the list do not select a suggestion.
            final GestureDetector gestureDetector =new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                // Finds the suggestion under the finger and, on a tap, runs a search narrowed to
                // that suggestion's ID, then empties and hides the suggestion list and closes the
                // keyboard.
                ChildView2 = rv.findChildViewUnder(e.getX(),e.getY());
                if(ChildView2 != null && gestureDetector.onTouchEvent(e))
                {
                    index2 = rv.getChildAdapterPosition(ChildView2);
                    String spotID = listSpotRec.get(index2).getID();
                    // getSpot sends the same keyword but keeps only rows whose spotID matches, so
                    // the cards and pins show just the chosen spot.
                    getSpot(spotID);
                    listSpotRec.clear();
                    adapterSearchSpotRec.notifyDataSetChanged();
                    rvSearch.setVisibility(View.GONE);

                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

                    if (inputManager != null && inputManager.isAcceptingText()) {
                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),0);
                    }
                }
                // Returning false leaves the event to the list itself, so scrolling keeps working
                // after a tap is handled.
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        rvResult.setLayoutManager(llm);

        rvResult.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            final GestureDetector gestureDetector =new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    return true;
                }
            });
            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

                ChildView = rv.findChildViewUnder(e.getX(),e.getY());
                // On a tap, selects that card: when the row has a pin it opens the pin's info
                // window and pans there over 250 ms, then scrolls the card into view and
                // highlights it with setIndexBg.
                if(ChildView != null && gestureDetector.onTouchEvent(e))
                {
                    index = rv.getChildAdapterPosition(ChildView);
                    // Rows without a usable location have no pin, so MARKER_INDEX is read only
                    // after hasMarker confirms one.
                    if (hasMarker(listSpot.get(index))) {
                        markers.get(listSpot.get(index).getMARKER_INDEX()).showInfoWindow();
                        gmap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(listSpot.get(index).getMARKER_INDEX()).getPosition()),250, null);
                    }
                    llm.smoothScrollToPosition(rvResult,new RecyclerView.State(), index);
                    adapterSearchSpot.setIndexBg(index,true);

                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // An empty submit does not search, but the suggestions are still cleared and
                // hidden; getSpot("") keeps every returned row instead of a single spot.
                if(!query.equals("")){
                    keyword = query;
                    getSpot("");
                }
                // adapterSearchSpotRec stays null until the first suggestion reply arrives, so
                // this check avoids notifying a missing adapter.
                if(adapterSearchSpotRec != null){
                    listSpotRec.clear();
                    adapterSearchSpotRec.notifyDataSetChanged();
                }
                rvSearch.setVisibility(View.GONE);
                // Returning false lets SearchView carry out its default submit handling.
                return false;
            }

            @Override
            public boolean onQueryTextChange(final String newText) {

                // keyword changes on every keystroke, before the delay, so a submit or suggestion
                // tap made during the wait already searches the latest text.
                keyword = newText;

                new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                    @Override
                    public void nextEvent() {
                        // Only the callback of the latest keystroke searches.
                        if (!newText.equals(keyword)) return;
                        // Whitespace-only text hides the suggestion list, yet getSpotRec still
                        // runs with that keyword.
                        rvSearch.setVisibility(keyword.trim().isEmpty() ? View.GONE : View.VISIBLE);
                        getSpotRec();
                    }
                });
                return false;
            }
        });

        TextView joinBtn = rootView.findViewById(R.id.joinBtn);

        joinBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a separate app through Misc.openApps using a fixed package name.
                Misc.openApps(getContext(), "com.androidkejar.parkirjak");
            }
        });

        // The flag is set on the host activity's window, so it keeps the screen on for that whole
        // activity, not only while this fragment is visible.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        return rootView;
    }

    /**
     * Fetches suggestions for the current keyword: posts coordinate, keyword and user ID, and
     * reads only nama, spotID and nama_site from each row of data.
     */
    private void getSpotRec() {
        // Emptied before the request so that a reply fills the list from scratch instead of adding
        // to earlier suggestions.
        listSpotRec.clear();

        JSONObject jsonFilter = new JSONObject();
        try {
            jsonFilter.put("koordinat", coordinate);
            jsonFilter.put("keyword", keyword);
            jsonFilter.put("id_user", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonFString = jsonFilter.toString();

        // Same endpoint and body as getSpot; the two differ only in which fields they read and how
        // they fill the screen.
        StringRequestMethod strReq = new StringRequestMethod(getContext(),"https://api.parking-service.example/get_list_spot_kendaraan", "POST", jsonFString);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    // An error flag of true rebinds the now empty suggestion list and shows the
                    // server's message; a missing error or data key throws JSONException, which is
                    // only logged.
                    if (!obj.getBoolean("error")) {

                        JSONArray spotArray = (JSONArray) obj.get("data");

                        AdapterSpot adapterSpot;

                        Log.e("SPOT COUNT", spotArray.length() + "");

                        // An empty data array shows a toast and leaves the current suggestion
                        // adapter as it is.
                        if (spotArray.length() == 0) {
                            Toast.makeText(getActivity(), "No Spot Found", Toast.LENGTH_LONG).show();
                        } else {

                            for (int i = 0; i < spotArray.length(); i++) {

                                JSONObject spotData = (JSONObject) spotArray.get(i);

                                adapterSpot = new AdapterSpot();
                                adapterSpot.setNamaSpot(spotData.getString("nama"));
                                adapterSpot.setID(spotData.getString("spotID"));
                                adapterSpot.setOffice(spotData.getString("nama_site"));

                                listSpotRec.add(adapterSpot);
                            }

                            setDataRec();
                        }
                    } else {

                        setDataRec();
                        Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResponseErrorCall(VolleyError error) {
            }
        });
        strReq.call();
    }

    /**
     * Builds a fresh adapter over listSpotRec on each reply, so the list redraws without a
     * notifyDataSetChanged call.
     */
    private void setDataRec() {

        adapterSearchSpotRec = new AdapterSearchSpotRec(listSpotRec);
        rvSearch.setAdapter(adapterSearchSpotRec);
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        // markers and gmap are assigned only here, so getSpot and the listeners that use them rely
        // on the map having loaded first.
        markers = new ArrayList<>();
        gmap = googleMap;

        progressBar.setVisibility(View.VISIBLE);

        // GPSManager reports through these callbacks; the spinner shows while a fix is sought and
        // hides on success, on onError and on onErrorSetting.
        gpsManager = new GPSManager(getContext(), new GPSManager.GPSListener() {
            @Override
            public void onSuccess(double latitude, double longitude) {

                progressBar.setVisibility(View.GONE);

                // Stored as text with a comma and space, e.g. -6.2 and 106.8 give "-6.2, 106.8",
                // the same separator used when lokasi values are split.
                coordinate = latitude+ ", " + longitude;

                gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 15));

            }

            @Override
            public void onProcesses() {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);

                // Without a fix, the camera falls back to the coordinates kept in SharedPref under
                // KAB_LATITUDE and KAB_LONGITUDE, using 0 for an empty value, at zoom 18;
                // coordinate is not updated, so requests keep sending its previous or empty value.
                double latitude =  sharedPref.getString(SharedPref.KAB_LATITUDE).isEmpty() ? 0 : Double.parseDouble(sharedPref.getString(SharedPref.KAB_LATITUDE));
                double longitude =  sharedPref.getString(SharedPref.KAB_LONGITUDE).isEmpty() ? 0 : Double.parseDouble(sharedPref.getString(SharedPref.KAB_LONGITUDE));

                gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 18));
            }

            @Override
            public void onErrorSetting(String error) {
                progressBar.setVisibility(View.GONE);

                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermitted() {

            }
        });

        gpsManager.startGPS();

        // One adapter instance, which inflates its layout once and reuses that view for every
        // marker.
        MyInfoWindowAdapter adapter = new MyInfoWindowAdapter();
        gmap.setInfoWindowAdapter(adapter);
        // Tapping an info window navigates to the row at index, which card taps, marker clicks and
        // setData set beforehand.
        gmap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                if(isGoogleMapsInstalled()){

                    // A lokasi such as "-6.2, 106.8" splits into two parts and becomes the query
                    // "-6.2,106.8" with the space dropped.
                    String[] coordinate = listSpot.get(index).getLokasi().split(", ");

                    String strUri = coordinate[0] + "," + coordinate[1];
                    // Create a Uri from an intent string. Use the result to create an Intent.
                    Uri gmmIntentUri = Uri.parse("google.navigation:q=" + strUri);

                    Log.e("gmmIntentUri", gmmIntentUri.toString());
                    // Create an Intent from gmmIntentUri. Set the action to ACTION_VIEW
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                    // Make the Intent explicit by setting the Google Maps package
                    mapIntent.setPackage("com.google.android.apps.maps");

                    // Attempt to start an activity that can handle the Intent
                    if(mapIntent.resolveActivity(getActivity().getPackageManager()) != null){
                        startActivity(mapIntent);
                    } else {
                        // Also sends the user to the store listing when the maps package is
                        // present but no activity resolves the navigation intent.
                        installGoogleMaps();
                    }
                } else {
                    installGoogleMaps();
                }

            }
        });

        // Hides the map toolbar that the maps library would otherwise show when a marker is
        // tapped.
        gmap.getUiSettings().setMapToolbarEnabled(false);

        gmap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker m) {


                // The row is found through the pin's position in markers, which each row with a
                // pin stores as MARKER_INDEX.
                int markerIndex = markers.indexOf(m);
                // Scans for the row whose pin sits at markerIndex; if no row matches, index keeps
                // its previous value.
                for (int i = 0; i < listSpot.size(); i++) {
                    if (hasMarker(listSpot.get(i)) && listSpot.get(i).getMARKER_INDEX() == markerIndex) {
                        index = i;
                        break;
                    }
                }
                // Cards exist only after a getSpot reply has been shown, so scrolling and
                // highlighting wait for that adapter.
                if (adapterSearchSpot != null) {
                    llm.smoothScrollToPosition(rvResult, new RecyclerView.State(), index);
                    adapterSearchSpot.setIndexBg(index, true);
                }

                // Returning false keeps the default marker behaviour, so the map still opens the
                // info window and centres on the pin.
                return false;

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // gpsManager is created in onMapReady, so before the map loads there is nothing to resume.
        if(gpsManager != null){
            gpsManager.onResume();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Same null guard as onResume: before the map loads no GPS updates were started.
        if(gpsManager != null){
            gpsManager.stopGPS();
        }
    }

    /**
     * Runs a search and rebuilds the results: an empty spotID keeps every returned row, any other
     * value keeps only rows with that ID. Each kept row with a usable lokasi also gets a pin, and
     * the camera is fitted around all pins.
     */
    public void getSpot(String spotID) {
        listSpot.clear();
        // Old cards and pins are removed only once a result adapter exists, that is after an
        // earlier reply has been shown.
        if (adapterSearchSpot != null) {
            adapterSearchSpot.clear();
            gmap.clear();
        }

        Log.e("coordinate", "= " + coordinate);


        JSONObject jsonFilter = new JSONObject();

        try {
            jsonFilter.put("koordinat", coordinate);
            jsonFilter.put("keyword", keyword);
            jsonFilter.put("id_user", userID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String jsonFString = jsonFilter.toString();

        StringRequestMethod strReq = new StringRequestMethod(getContext(),"https://api.parking-service.example/get_list_spot_kendaraan", "POST", jsonFString);
        strReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String body) {
                try {
                    JSONObject obj = new JSONObject(body);
                    if (!obj.getBoolean("error")) {

                        JSONArray spotArray = (JSONArray) obj.get("data");

                        AdapterSpot adapterSpot;

                        if (spotArray.length() == 0) {
                            Toast.makeText(getActivity(), "No Spot Found", Toast.LENGTH_LONG).show();
                        } else {
                            LatLng latLng;
                            // MARKER_INDEX counts only pins actually added, so it can lag behind
                            // i: rows A without lokasi and B and C with it give B index 0 and C
                            // index 1, their positions in markers.
                            int i, count = 0, MARKER_INDEX = 0;
                            markers.clear();
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            for (i = 0; i < spotArray.length(); i++) {

                                JSONObject spotData = (JSONObject) spotArray.get(i);

                                adapterSpot = new AdapterSpot();

                                adapterSpot.setHargaMobil(Integer.valueOf(spotData.getString("hmobil")));
                                adapterSpot.setHargaMotor(Integer.valueOf(spotData.getString("hmotor")));
                                adapterSpot.setJmlMotor(spotData.getString("jmotor"));
                                adapterSpot.setJmlMobil(spotData.getString("jmobil"));
                                adapterSpot.setIsiMobil(spotData.getString("isimobil"));
                                adapterSpot.setIsiMotor(spotData.getString("isimotor"));
                                adapterSpot.setNamaSpot(spotData.getString("nama"));
                                adapterSpot.setID(spotData.getString("spotID"));
                                adapterSpot.setAlamat(spotData.getString("alamat"));
                                adapterSpot.setOffice(spotData.getString("nama_site"));

                                String lokasi = spotData.getString("lokasi");
                                adapterSpot.setLokasi(lokasi);

                                // Rows for another ID are dropped entirely, so they appear neither
                                // as cards nor as pins.
                                if(spotID.equals(adapterSpot.getID()) || spotID.equals("")) {

                                    // Same checks as hasMarker: blank text, the word null, or a
                                    // bare comma gives no pin, but the row is still listed.
                                    if (!lokasi.trim().equals("") && !lokasi.trim().equals("null")) {
                                        if(!lokasi.trim().equals(",")){
                                            String[] coordinate = lokasi.split(", ");

                                            MarkerOptions markerOption = new MarkerOptions();

                                            // Splits on a comma and space and trims each part,
                                            // e.g. "-6.21, 106.84" gives latitude -6.21 and
                                            // longitude 106.84.
                                            latLng = new LatLng(Double.parseDouble(coordinate[0].trim()), Double.parseDouble(coordinate[1].trim()));
                                            markerOption.position(latLng);
                                            markerOption.title(adapterSpot.getNamaSpot() + "\n" + adapterSpot.getOffice());
                                            // snippet holds the position in the response
                                            markerOption.snippet(String.valueOf(i));
                                            markers.add(gmap.addMarker(markerOption));
                                            adapterSpot.setMARKER_INDEX(MARKER_INDEX);
                                            MARKER_INDEX++;

                                            builder.include(latLng);
                                            count++;
                                        }
                                    }


                                    listSpot.add(adapterSpot);
                                }
                            }

                            // The cards are bound, and for a single spot selected, before the
                            // camera is fitted below.
                            setData(spotID);


                            // LatLngBounds.Builder.build throws IllegalStateException when no
                            // point was included, so the fit runs only if at least one pin was
                            // added; the 100 is padding in pixels.
                            if (count > 0) {
                                LatLngBounds bounds = builder.build();
                                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, 100);
                                gmap.animateCamera(cu);
                            }
                        }
                    } else {

                        Toast.makeText(getContext(), obj.getString("message"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onResponseErrorCall(VolleyError error) {
            }
        });
        strReq.call();
    }

    /**
     * Binds a fresh result adapter over listSpot; for a single-spot search it also selects the
     * first row, opens its pin and scrolls to it.
     */
    private void setData(String spotID) {

        adapterSearchSpot = new AdapterSearchSpot(listSpot, getActivity());
        rvResult.setAdapter(adapterSearchSpot);

        if(!spotID.equals("")){

            // A spot without a usable location got no marker, and a missing ID leaves listSpot
            // empty, so there is no info window to open. The
            // 14 below is the animation length in milliseconds.
            index = 0;
            if(!listSpot.isEmpty() && hasMarker(listSpot.get(0))){
                markers.get(listSpot.get(0).getMARKER_INDEX()).showInfoWindow();
                gmap.animateCamera(CameraUpdateFactory.newLatLng(markers.get(listSpot.get(0).getMARKER_INDEX()).getPosition()), 14, null);
                llm.smoothScrollToPosition(rvResult,new RecyclerView.State(), index);
                adapterSearchSpot.setIndexBg(0,true);
            } else {
                Toast.makeText(getActivity(), "Spot Coordinate not available", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Mirrors the checks getSpot makes before adding a pin, so true means the row holds a valid
     * MARKER_INDEX; for example " , " trims to a bare comma and counts as no pin.
     */
    private boolean hasMarker(AdapterSpot spot) {
        String lokasi = spot.getLokasi().trim();
        return !lokasi.equals("") && !lokasi.equals("null") && !lokasi.equals(",");
    }

    /**
     * Supplies only the inner contents of the info window; returning null from getInfoWindow keeps
     * the map's default frame around them.
     */
    class MyInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        private final View myContentsView;

        MyInfoWindowAdapter() {
            // Inflated once without a parent, then refilled for each marker in getInfoContents.
            myContentsView = getLayoutInflater().inflate(R.layout.speedparking_view_info_window, null);
        }
        @Override
        public View getInfoContents(Marker marker) {

            // The title holds the spot name and site name on two lines; the snippet holds the
            // row's position in the server response.
            TextView tvTitle = myContentsView.findViewById(R.id.title);
            tvTitle.setText(marker.getTitle());
            TextView tvSnippet = myContentsView.findViewById(R.id.snippet);
            tvSnippet.setText(marker.getSnippet());


            return myContentsView;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            return null;
        }

    }

    //Cek apakah google maps aplikasi sudah tersedia di HP
    public boolean isGoogleMapsInstalled(){
        // getApplicationInfo throws NameNotFoundException when the package is absent, which turns
        // into false.
        try{
            getActivity().getPackageManager().getApplicationInfo("com.google.android.apps.maps", 0 );
            return true;

        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    //Pilihan bila ingin meng-install google maps dari play store
    public void installGoogleMaps(){
        // Opens the maps app's store listing through a market: URI.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.google.android.apps.maps")));
    }

    /**
     * Passes the values on to GPSManager in the order requestCode, resultCode, data; it does
     * nothing until onMapReady has created the manager.
     */
    public void onActivityResult(int resultCode, Intent data, int requestCode) {
        if (gpsManager != null) {
            gpsManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Passes only requestCode and grantResults on; the permissions array is not forwarded.
     */
    public void onRequestPermissionsResult(String[] permissions, int requestCode, int[] grantResults) {
        if (gpsManager != null) {
            gpsManager.onRequestPermissionsResult(requestCode, grantResults);
        }
    }

}
