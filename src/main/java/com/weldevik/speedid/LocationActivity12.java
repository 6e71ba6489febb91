/*
 * Lets the user pick a point on a Google map and returns its coordinates and a looked-up address
 * to the screen that started it. The camera starts at a latitude and longitude read from
 * SharedPref, or at built-in defaults, and once the map is ready a GPSManager fix moves it to the
 * device position. Whenever the camera settles, or keeps moving, the target is stored in lat and
 * lon and setAddress looks up its address, using a counter so that stale replies are dropped. The
 * button hands lat, lon and both texts back through finishIntent. Lifecycle, permission and
 * activity results are forwarded to the GPSManager once it exists.
 */
package com.weldevik.speedid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.DelayHandler;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.List;

public class LocationActivity12 extends AppCompatActivity {

    private GoogleMap gMap = null;

    /**
     * Fallback start point, used when SharedPref holds an empty string for the stored latitude or
     * longitude.
     */
    private double DEFAULT_LAT     = -6.1778191;
    private double DEFAULT_LONGT   = 106.8485592;
    /**
     * Zoom used by moveCam, which sets it back to 18 on every call.
     */
    int zoom = 18;


    /**
     * alamat holds the last address name looked up and locationAlamat holds the coordinate label;
     * finishIntent returns both.
     */
    String alamat = "", locationAlamat ="";

    /**
     * The current pick: set by the GPS fix, moveCam, the camera idle listener and the move timer,
     * and returned by finishIntent.
     */
    double lat = DEFAULT_LAT;
    double lon = DEFAULT_LONGT;

    private TextView jalan;
    private TextView coordinat;
    /**
     * Comes from the "btn_pick_me" extra and decides whether the my-location icon is shown and
     * clickable.
     */
    private boolean BUTTON_CURR_LOCATION = false;
    private boolean grpc = true;

    GPSManager gpsManager;
    Button fab;
    ProgressBar progressBar;

    /**
     * True while the two-second timer started by the camera move listener is pending, so further
     * move events are ignored.
     */
    boolean isCamMove = false;
    /**
     * Raised by one for each address lookup; each callback compares the value it captured against
     * this to tell whether a newer lookup has started.
     */
    private int addressRequest = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);
        SharedPref pref = new SharedPref(this);
        progressBar = findViewById(R.id.pb_location);
        progressBar.setVisibility(View.VISIBLE);

        // An empty stored string selects the default; any other value must parse as a double or
        // parseDouble throws.
        lat = pref.getString(SharedPref.KAB_LATITUDE).isEmpty()? DEFAULT_LAT : Double.parseDouble( pref.getString(SharedPref.KAB_LATITUDE)  );
        lon = pref.getString(SharedPref.KAB_LONGITUDE).isEmpty()? DEFAULT_LONGT : Double.parseDouble( pref.getString(SharedPref.KAB_LONGITUDE)  );

        // TOOLBAR
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.select_location));
        toolbar.setSubtitle(getString(R.string.move_or_click));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        fab = findViewById(R.id.fab);
        coordinat   = (TextView) findViewById(R.id.koordinat);
        jalan   = (TextView) findViewById(R.id.loc);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishIntent();
            }
        });

        // Without extras the flag stays false and the my-location icon keeps its layout
        // visibility.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            BUTTON_CURR_LOCATION = bundle.getBoolean("btn_pick_me", false);
        }

        ImageView currLocation = (ImageView) findViewById(R.id.iv_my_location);
        if (BUTTON_CURR_LOCATION){
            currLocation.setVisibility(View.VISIBLE);
            currLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getMyLocation();
                }
            });
        }


        // All map, GPS and camera wiring happens inside the callback, so gpsManager stays null
        // until the map is ready, and the lifecycle forwards below skip it until then.
        final SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    gMap = googleMap;
                    fab.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // Puts the screen into its loading state, showing the current alamat, which is
                    // empty at first, and "Loading..." as the coordinate text.
                    setAddress(false, lat, lon);
                    // A successful fix moves the camera to the device; both error callbacks still
                    // call moveCam with the stored or default point, so an address lookup runs
                    // either way.
                    gpsManager = new GPSManager(LocationActivity12.this, new GPSManager.GPSListener() {
                        @Override public void onProcesses() {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                        @Override public void onPermitted() { }
                        @Override public void onSuccess(double latitude, double longitude) {
                            progressBar.setVisibility(View.GONE);
                            lat = latitude;
                            lon = longitude;
                            moveCam(lat, lon);
                        }
                        @Override public void onError(String errTag) {
                            progressBar.setVisibility(View.GONE);
                            moveCam(lat, lon);
                        }
                        @Override public void onErrorSetting(String errorMsg) {
                            progressBar.setVisibility(View.GONE);
                            moveCam(lat, lon);
                        }
                    });

                    // Fires after each camera movement ends, including the jump made by moveCam,
                    // and starts an address lookup for the new target.
                    gMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                        @Override public void onCameraIdle() {
                            lat = googleMap.getCameraPosition().target.latitude;
                            lon = googleMap.getCameraPosition().target.longitude;
                            setAddress(true, lat, lon);
                        }
                    });

                    // while the camera moves, refresh the address at most once every 2 seconds
                    gMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                        @Override
                        public void onCameraMove() {
                            if (!isCamMove) {
                                isCamMove = true;
                                // lat and lon still hold the previous target here, which is
                                // harmless because false only shows the loading text and starts no
                                // lookup.
                                setAddress(false, lat, lon);
                                new DelayHandler(2000, new DelayHandler.OnDelayHandler() {
                                    @Override
                                    public void nextEvent() {
                                        isCamMove = false;
                                        lat = googleMap.getCameraPosition().target.latitude;
                                        lon = googleMap.getCameraPosition().target.longitude;
                                        setAddress(true, lat, lon);
                                    }
                                });
                            }
                        }
                    });
                    // Started only after the listeners are attached, so the camera jump caused by
                    // its result is seen by the idle listener.
                    gpsManager.startGPS();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (gpsManager != null) {gpsManager.onResume();}
    }

    /**
     * Does nothing until the map is ready and the GPS manager exists.
     */
    private void getMyLocation() {
        if (gpsManager != null && gMap != null) {
            gpsManager.startGPS();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (gpsManager != null)
            gpsManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * With false it only shows a loading state; with true it clears the old address, shows the
     * coordinates to five decimals through Misc.double2String, and asks GPSManager for the
     * address. The parameters shadow the lat and lon fields.
     */
    private void setAddress(boolean isFetchAddress, Double lat, Double lon) {
        if (!isFetchAddress) {
            jalan.setText(alamat);
            coordinat.setText("Loading...");
        } else {
            alamat = "";
            jalan.setText("");
            locationAlamat = "Koordinat :("+Misc.double2String(lat, 5)+", "+ Misc.double2String(lon, 5)+")";
            coordinat.setText(locationAlamat);

            String apiKey= getString(R.string.google_api_key);
            // For example, if two idle events start lookups 1 and 2 and reply 1 arrives last, its
            // check sees 1 != 2 and it is ignored.
            final int request = ++addressRequest;
            GPSManager.location2AddressList(this, lat, lon, apiKey, new GPSManager.OnAddress() {
                @Override public void onAddress(List<GPSManager.AddressObj> addr) {
                    // Only the reply to the latest request is shown and returned.
                    if (request != addressRequest) return;
                    alamat = GPSManager.getAddress(addr).AddressName;
                    jalan.setText(alamat);
                }
                @Override public void onError(String errorMsg) {
                    if (request != addressRequest) return;
                    // A failed lookup leaves alamat empty, so finishIntent then returns an empty
                    // "location".
                    alamat = "";
                    jalan.setText(alamat);
                }
            });
        }

    }

    private void finishIntent() {
        // Reuses the launching intent, so the caller gets its own extras back along with the four
        // keys added here.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("location",alamat);
        returnIntent.putExtra("lat", lat);
        returnIntent.putExtra("lng", lon);
        returnIntent.putExtra("locationAlamat", locationAlamat);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    private void pupUpLocationError() {

        Toast.makeText(this, R.string.location_not_enabled, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id_menu = item.getItemId();

        // Leaves without setResult, so the caller sees a cancelled result.
        if (id_menu == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Jumps without animation, then after one second looks up the address for whatever lat and lon
     * hold at that moment; the idle listener may also start a lookup, and the counter keeps only
     * the newest.
     */
    private void moveCam(double latitude, double longitude){
        LatLng latLong = new LatLng(latitude, longitude);
        if (this.gMap != null){
            zoom = 18;

            lat = latitude;
            lon = longitude;
            gMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLong, zoom));

            new DelayHandler(1000, new DelayHandler.OnDelayHandler() {
                @Override public void nextEvent() {
                    setAddress(true, lat, lon);
                }
            });
        }
    }


    /**
     * Whole numbers are scaled by the first unit whose quotient exceeds 1: 2500000 gives 0.0025
     * for G, then 2.5 for M, so "2.5 M". 1000 gives a quotient of exactly 1, which is not above 1,
     * so it prints "1000.0". A fraction such as 3.14159 prints "3.14". String.format uses the
     * default locale, so the decimal mark may be a comma.
     */
    public String convert(double value) {
        if (value == Math.round(value)) {
            double valBigger = value/1000000000;
            if (valBigger > 1) {
                return String.format("%.1f G", valBigger);
            }
            valBigger = value/1000000;
            if (valBigger > 1) {
                return String.format("%.1f M", valBigger);
            }
            valBigger = value/1000;
            if (valBigger > 1) {
                return String.format("%.1f K", valBigger);
            } else {
                return String.format("%.1f", value);
            }
        } else {
            return String.format("%.2f", value);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes only the request code and grant results on to GPSManager.
        if (gpsManager != null) {gpsManager.onRequestPermissionsResult(requestCode, grantResults);}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (gpsManager != null) {
            // Stops location updates when the screen is destroyed.
            gpsManager.stopGPS();
        }
    }
}
