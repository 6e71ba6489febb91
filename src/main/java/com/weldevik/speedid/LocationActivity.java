/*
 * Lets the user pick a point on a Google map and returns it to the calling activity. When no
 * extras are passed, it checks Play services, location permission and device location settings,
 * asks the fused provider for a fix, stores it as a "lat, lng" string in shared preferences and
 * stops updates. onMapReady centres the camera on either the passed coordinate or the stored one.
 * Camera listeners then keep lat, lon and the reverse-geocoded address in step with the map
 * centre, and the button returns those values to the caller with RESULT_OK.
 */
package com.weldevik.speedid;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.gps.CommonGPS;
import com.weldevik.speedid.utils.gps.MapIntentCustom;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationActivity extends AppCompatActivity implements OnMapReadyCallback {

    private GoogleMap googleMap;

    Button fab;
    String url, koor;
    /**
     * Starting camera target as "lat, lng". The ", " separator matters because moveCam splits on
     * it. onMapReady compares the stored preference against this same literal, so an unset
     * preference keeps zoom at 5.
     */
    String koordinat_awal="-3.39363894, 120.66077695";
    /**
     * Zoom 5 shows a wide view around the default coordinate; 15 is used once a specific
     * coordinate is known, either passed in or previously stored.
     */
    int zoom = 5;
    public boolean isRefresh = false, isAuto = false;
    SharedPreferences sharedPreferences;
    private TextView coordinat, jalan;

    CommonGPS commonGPS;
    Location mLastLocation;
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationRequest mLocationRequest;
    /**
     * Each non-null fix is saved under "koordinat", and updates are removed at once, so in
     * practice the activity takes a single fix. The camera jumps to it at zoom 14 only if the map
     * is already ready; otherwise onMapReady reads the saved value from preferences.
     */
    private final LocationCallback mLocationCallback = new LocationCallback() {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            for (Location location : locationResult.getLocations()) {
                if (location != null) {
                    mLastLocation = location;
                    // Must keep the "lat, lng" form with ", " between the parts, because moveCam
                    // parses this string when the map becomes ready.
                    String new_koordinat = mLastLocation.getLatitude() +", "+ mLastLocation.getLongitude();
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putString("koordinat", new_koordinat);
                    editor.apply();

                    mFusedLocationClient.removeLocationUpdates(mLocationCallback);

                    if (googleMap != null)
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mLastLocation.getLatitude(), mLastLocation.getLongitude()), 14));
                }
            }
        }
    };
    /**
     * Recreates the client on each call and proceeds only when Play services are available and
     * CommonGPS reports permission. Device location settings are checked first. On success,
     * updates are requested; on RESOLUTION_REQUIRED, the system dialog is shown with request code
     * 14, which onActivityResult handles. Other status codes fall through the switch with no
     * action.
     */
    public void startLocationUpdate() {
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);

        if(checkPlayServices() && commonGPS.isPermitted()) {
            mLocationRequest = LocationRequest.create();
            // A 1200 ms interval with low-power priority is enough for a single fix, since the
            // callback removes updates after the first one.
            mLocationRequest.setInterval(1200);
            mLocationRequest.setFastestInterval(1200);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_LOW_POWER);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            SettingsClient client = LocationServices.getSettingsClient(this);

            Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

            task.addOnCompleteListener(new OnCompleteListener<LocationSettingsResponse>() {
                @Override
                public void onComplete(@NonNull Task<LocationSettingsResponse> task) {
                    try {
                        @SuppressWarnings("UnusedDeclaration")
                        LocationSettingsResponse response = task.getResult(ApiException.class);
                        if (ActivityCompat.checkSelfPermission(LocationActivity.this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(LocationActivity.this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            Log.e("permission failed","ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION");
                        }
                        // The completion listener runs on the main thread, so Looper.myLooper()
                        // delivers the location callbacks there too, where touching googleMap and
                        // preferences is allowed.
                        mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback, Looper.myLooper());

                    } catch (ApiException exception) {
                        switch (exception.getStatusCode()) {
                            case CommonStatusCodes.RESOLUTION_REQUIRED:

                                try {
                                    // Cast to a resolvable exception.
                                    ResolvableApiException resolvable = (ResolvableApiException) exception;
                                    // Show the dialog by calling startResolutionForResult(),
                                    // and check the result in onActivityResult().
                                    resolvable.startResolutionForResult(LocationActivity.this, 14);

                                } catch (IntentSender.SendIntentException e) {
                                    // Ignore the error.
                                } catch (ClassCastException e) {
                                    // Ignore, should be an impossible error.
                                }
                                break;
                        }
                    }
                }
            });

        }
    }

    String alamat = "";

    boolean isEdit = false;


    /**
     * Extras switch the screen into edit mode: the camera uses the passed "koor" coordinate at
     * zoom 15, and no location lookup is started. Without extras, the device location is looked up
     * instead.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location);

        Bundle extras = getIntent().getExtras();
        sharedPreferences = getSharedPreferences("my_shared_preferences", Context.MODE_PRIVATE);

        commonGPS = new CommonGPS(this);
        zoom = 5;

        if (extras != null)
        {
            isEdit = true;

            zoom = 15;

            // "koor" is expected in the same "lat, lng" form, since onMapReady hands it to
            // moveCam.
            koordinat_awal = extras.getString("koor");
            if (googleMap != null)
            {
                moveCam(koordinat_awal);
            }

        }else {
            startLocationUpdate();
        }

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);

        mToolbar.setTitle(getString(R.string.select_location));
        mToolbar.setSubtitle(getString(R.string.move_or_click));
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);

        fab = findViewById(R.id.fab);
        coordinat = findViewById(R.id.koordinat);
        jalan = findViewById(R.id.loc);

        // Returns the current map centre and its address line by adding extras to the Intent that
        // launched this activity. lat and lon are doubles. "location" is empty when geocoding
        // found no address at idle.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = getIntent();
                i.putExtra("location", alamat);
                i.putExtra("lat", lat);
                i.putExtra("lng", lon);
                setResult(RESULT_OK, i);

                finish();
            }
        });


        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * Request code 13 belongs to the Play services error dialog. A false result stops
     * startLocationUpdate before any request is made.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 13).show();
            } else {
                Toast.makeText(this, R.string.device_not_support, Toast.LENGTH_LONG).show();
            }
            return false;
        }
        return true;
    }

    /**
     * Only code 14, the location-settings resolution, is handled. RESULT_OK retries the whole
     * lookup; any other result only shows a toast, leaving the map on its stored or default
     * position.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case 14:
                switch (resultCode) {
                    case RESULT_OK:
                        startLocationUpdate();
                        break;

                    default:
                        pupUpLocationError();
                        break;
                }
                break;
        }
    }

    private void pupUpLocationError(){
        Toast.makeText(this, R.string.location_not_enabled, Toast.LENGTH_SHORT).show();
    }

    /**
     * The Up arrow finishes without setResult, so the caller gets RESULT_CANCELED and no
     * coordinates.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Outside edit mode, a stored coordinate takes precedence over the default. Example: with
     * nothing stored, getString returns the default literal, which equals koordinat_awal, so zoom
     * stays 5. With a saved fix, the camera opens on it at zoom 15.
     */
    @Override
    public void onMapReady( final GoogleMap googleMap ) {
        this.googleMap = googleMap;

        if (!isEdit){
            String last_loc = sharedPreferences.getString("koordinat", "-3.39363894, 120.66077695");
            if (!last_loc.equals(koordinat_awal))
            {
                koordinat_awal = last_loc;
                zoom = 15;
            }
        }
        moveCam(koordinat_awal);


        // Runs once the camera settles and writes the final centre and address. When the geocoder
        // returns null, alamat is cleared so the button returns an empty location.
        googleMap.setOnCameraIdleListener( new GoogleMap.OnCameraIdleListener() {
            @Override
            public void onCameraIdle() {
                lat = googleMap.getCameraPosition().target.latitude;
                lon = googleMap.getCameraPosition().target.longitude;

                koor = "Location :("+Misc.double2String(lat,5)+", "+Misc.double2String(lon,5)+")";

                coordinat.setText(koor);
                Address address = MapIntentCustom.getAddress(LocationActivity.this, lat, lon);
                if (address != null){
                    alamat = address.getAddressLine(0);
                    jalan.setText(alamat);
                }else {
                    alamat = "";
                    jalan.setText("");
                }
            }

        } );

        // Fires repeatedly during a drag, so the label and the geocoder lookup update continuously
        // while the map moves.
        googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
            @Override
            public void onCameraMove() {
                lat = googleMap.getCameraPosition().target.latitude;
                lon = googleMap.getCameraPosition().target.longitude;

                koor = "Location :("+Misc.double2String(lat,5)+", "+Misc.double2String(lon,5)+")";
                coordinat.setText(koor);

                Address address = MapIntentCustom.getAddress(LocationActivity.this, lat, lon);
                if (address != null){
                    alamat = address.getAddressLine(0);
                    jalan.setText(alamat);
                }else {
                    jalan.setText("");
                }
            }
        });

        googleMap.setOnCameraMoveStartedListener(new GoogleMap.OnCameraMoveStartedListener() {
            @Override
            public void onCameraMoveStarted(int i) {

            }
        });

        // A tap recentres the map at zoom 15. The move and idle listeners then pick up the new
        // centre, so no fields are set here.
        googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {

            @Override
            public void onMapClick(LatLng latLng) {
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
            }
        });

    }

    /**
     * Current map centre, sent back by the button. These stay 0 until a camera listener runs.
     */
    double lat=0;
    double lon=0;
    /**
     * Expects exactly "lat, lng" with ", " between the parts. A string without it makes retval[1]
     * throw, and non-numeric parts make parseDouble throw. The local lat and lon shadow the
     * fields, so only the camera listeners update the returned values. Requires googleMap to be
     * set.
     */
    private void moveCam(String koordinat){
        String[] retval= koordinat.split(", ");

        String lat_awal = retval[0];
        String lon_awal = retval[1];

        double lat = Double.parseDouble(lat_awal);
        double lon = Double.parseDouble(lon_awal);
        LatLng firstLocation = new LatLng(lat, lon);
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(firstLocation, zoom));

    }


    /**
     * Whole numbers are scaled to G, M or K, with one decimal, when the quotient is strictly
     * greater than 1; non-whole values get two decimals. Example: 2500000 gives m = 2.5, so "2.5
     * M"; 1000 gives k = 1, which is not greater than 1, so "1000.0". Formatting follows the
     * default locale.
     */
    public String convert(double value)
    {
        if (value == Math.round(value)){
            double g = value / (1000*1000*1000);
            if (g > 1) {
                return String.format( "%.1f G", g);
            } else {
                double m = value / (1000 * 1000);
                if (m > 1) {
                    return String.format("%.1f M", m);
                } else {
                    double k = value / (1000);
                    if (k > 1) {
                        return String.format("%.1f K", k);
                    } else {
                        return String.format("%.1f", value);
                    }
                }

            }

        }else {
            return String.format("%.2f", value);

        }

    }

    /**
     * Removes updates so the callback stops referring to the activity after it is gone. The null
     * check covers edit mode, where startLocationUpdate never ran.
     */
    @Override
    protected void onDestroy() {
        if (mFusedLocationClient != null) {
            mFusedLocationClient.removeLocationUpdates(mLocationCallback);
        }
        super.onDestroy();
    }

    /**
     * Delegates the outcome to CommonGPS. A grant restarts the location lookup; a rejection leaves
     * the screen through onBackPressed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        commonGPS.onRequestPermissionsResult(requestCode, permissions, grantResults, new CommonGPS.OnCheckPermission() {
            @Override
            public void onGranted(@NonNull int[] grantResults) {
                startLocationUpdate();
            }

            @Override
            public void onReject() {
                onBackPressed();
            }
        });
    }
}
