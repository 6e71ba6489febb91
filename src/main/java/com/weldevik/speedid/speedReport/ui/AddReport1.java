/*
 * Screen for composing and sending a report: the user picks a location in LocationActivity12,
 * enters a title and description, chooses one of three urgency levels and, while addPhoto is above
 * zero, attaches photos through HorizPhotoManager. Each bitmap the manager hands back is uploaded
 * at once as raw bytes, and the name the server returns is stored on the manager under that
 * photo's id. Submitting checks the inputs in a fixed order, then posts one JSON body built from
 * the form, the chosen location, the district and province ids from SharedPref and the manager's
 * photo lists. A successful reply finishes the activity with RESULT_OK and a "refresh" extra,
 * while leaving with back first posts the manager's cancel list.
 */
package com.weldevik.speedid.speedReport.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.VolleyError;
import com.weldevik.speedid.LocationActivity12;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.HorizPhotoManager;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.json.JSONException;
import org.json.JSONObject;

public class AddReport1 extends AppCompatActivity implements OnMapReadyCallback {
    TextView tvSelectLoc, tvCity, tvLoc;
    SupportMapFragment mapFragment;
    FrameLayout fmContainerMap;
    GPSManager gpsManager;
    EditText etTitle, etDes;
    /**
     * Null until LocationActivity12 returns a result; checkReport treats null as no location
     * chosen and reopens the picker.
     */
    String loc;
    /**
     * Both stay 0 until a location result arrives, and onMapReady reads a zero in either one as no
     * position to show.
     */
    double lat = 0, lang = 0;
    AppCompatRadioButton rbHigh, rbMed, rbLow;
    Button btSubmit;
    RecyclerView rv;

    /**
     * Above zero creates and shows the photo list in init; exactly 1 also makes at least one photo
     * required in checkReport.
     */
    int addPhoto = 1;
    String idUser = "";
    /**
     * -1 marks an id not yet read; submitReport sends any negative value as 0 through Math.max.
     */
    int idDis = -1, idProv = -1;
    /**
     * Starts at "1", the value the low button sets, so a report sent without touching any button
     * counts as low.
     */
    String urgency = "1";

    /**
     * Stays null when addPhoto is not above zero, so most callers check it before use.
     */
    HorizPhotoManager photoAdd = null;
    HorizontalScrollView scroll;

    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_add_report);
        // Width fills the screen while height wraps the content, so the window is only as tall as
        // its layout.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        initCallBack();
        // init must run before the lines below, because the views that the listeners, tvCity and
        // urgency() use are looked up there.
        init();
        tvSelectLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is the code onActivityResult checks before it reads the chosen
                // location.
                startActivityForResult(new Intent(AddReport1.this, LocationActivity12.class), 1);
            }
        });

        SharedPref pref = new SharedPref(this);
        // These ids are read once here and only sent with the report; the district name only fills
        // the heading text.
        idDis = pref.getInt(SharedPref.LIVING_KAB_ID);
        idProv = pref.getInt(SharedPref.LIVING_PROV_ID);
        String name = getString(R.string.report_to, pref.getString(SharedPref.TAG_NAME_DISTRICT));
        tvCity.setText(name);
        idUser = pref.getString("_userID");

        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkReport();
            }
        });
        urgency();
    }

    /**
     * Keeps the three urgency buttons mutually exclusive by hand: checking one unchecks the other
     * two and records its level, "1" low, "2" medium, "3" high. The unchecks fire the other
     * listeners with false, which do nothing, so the calls never loop.
     */
    private void urgency() {
        rbLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    urgency = "1";
                    rbHigh.setChecked(false);
                    rbMed.setChecked(false);
                }
            }
        });
        rbMed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    urgency = "2";
                    rbHigh.setChecked(false);
                    rbLow.setChecked(false);
                }
            }
        });
        rbHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    urgency = "3";
                    rbMed.setChecked(false);
                    rbLow.setChecked(false);
                }
            }
        });

    }

    //check inputan user untuk submit report
    private void checkReport() {
        // Clearing focus first lets a failed check below move focus onto the field that is empty.
        etDes.clearFocus();
        etTitle.clearFocus();
        // Checks run in the order location, title, description, photos, and only the first failure
        // is reported. Only exactly empty text fails, so a title made of spaces passes.
        if (loc == null) {
            Toast.makeText(this, getString(R.string.please_select_location), Toast.LENGTH_LONG).show();
            startActivityForResult(new Intent(this, LocationActivity12.class), 1);
        } else if (etTitle.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_report_title), Toast.LENGTH_LONG).show();
            etTitle.requestFocus();
        } else if (etDes.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.fill_report_desc), Toast.LENGTH_LONG).show();
            etDes.requestFocus();
        } else {
            //if photos are enabled
            if (addPhoto > 0) {
                // A photo still loading blocks sending. With addPhoto at 1 an empty photo list
                // blocks it too, while any other positive value lets a report go without photos.
                if (photoAdd.isLoadingData()) {
                    // if loading data
                    Toast.makeText(this, getString(R.string.please_wait), Toast.LENGTH_SHORT).show();
                } else if (photoAdd.getListPhotoString().equals("") && addPhoto == 1) {
                    // if photo is 1 and empty string
                    Toast.makeText(this, getString(R.string.please_add_photos), Toast.LENGTH_SHORT).show();
                } else submitReport();
            } else {
                //if photos are disabled
                submitReport();
            }

        }
    }

    //init all parameter
    private void init() {
        tvCity = findViewById(R.id.tv_city);
        // The scroll container is hidden here; photos are shown in rv instead when addPhoto is
        // above zero.
        scroll = findViewById(R.id.container_photo); // container photo
        scroll.setVisibility(View.GONE);
        rbLow = findViewById(R.id.low);
        rbMed = findViewById(R.id.med);
        rbHigh = findViewById(R.id.high);
        etTitle = findViewById(R.id.et_title);
        etDes = findViewById(R.id.et_des);
        btSubmit = findViewById(R.id.bt_submit);
        (findViewById(R.id.btn_cancel)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        fmContainerMap = findViewById(R.id.container_map);
        mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        tvSelectLoc = findViewById(R.id.tv_select_loc);
        tvLoc = findViewById(R.id.tv_loc);
        rv = findViewById(R.id.container);
        if (addPhoto > 0) {
            rv.setVisibility(View.VISIBLE);
            // The two calls below make the manager take photos from the camera only and pass them
            // through cropping.
            photoAdd = new HorizPhotoManager(AddReport1.this, rv, 5);
            photoAdd.setCropImageSource(true);
            photoAdd.setAddFromCameraOnly();
        } else rv.setVisibility(View.GONE);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every result reaches the GPS and photo helpers, whatever its request code, before the
        // location check below.
        if (gpsManager != null)
            gpsManager.onActivityResult(requestCode, resultCode, data);

        if (photoAdd != null) {
            // The listener is set again on each result, so the next bitmap the manager produces is
            // turned into bytes and uploaded under its id.
            photoAdd.setNextOnBitmapListener(new HorizPhotoManager.OnBitmapNextEvent() {
                @Override
                public void onBitmapNextEvent(Bitmap bitmap, Uri uri, int id) {
                    byte[] data = ImageSaver14a.getByteDataFromBitmap(bitmap);
                    upload(data, id);
                }
            });
            photoAdd.onActivityResult(requestCode, resultCode, data);
        }

        // Only a request-1 result that carries data and extras changes the location; any other
        // result leaves loc, lat and lang as they were.
        if (requestCode == 1 && data != null) {
            Bundle b = data.getExtras();
            if (b != null) {
                loc = b.getString("location");
                lat = b.getDouble("lat");
                lang = b.getDouble("lng");
                setLoc();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        //if is dynamic camera permission request
        if (photoAdd != null) photoAdd.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (gpsManager != null) gpsManager.onRequestPermissionsResult(requestCode, grantResults);

    }


    @Override
    public void onBackPressed() {
        if (photoAdd != null) {
            // With any uploaded or deleted photos recorded, the manager's cancel list is posted
            // under "gambardel". The call is not awaited and both callbacks ignore the reply, so
            // the screen closes straight away.
            if (!photoAdd.getListPhotoString().equals("") || !photoAdd.getListDeleteString().equals("")) {
                String content = photoAdd.getCancelPhotoList();
                String json = "{\"gambardel\":\"" + content + "\"}";
                StringRequestMethod deletePhoto = new StringRequestMethod(getApplicationContext(),
                        "https://api.report-host.example/delete_img_report", "POST", json);
                deletePhoto.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                    @Override
                    public void onResponseCall(String response) {

                    }

                    @Override
                    public void onResponseErrorCall(VolleyError error) {

                    }
                });
                deletePhoto.call();
            }
        }
        Log.e("onBAckPress", "true");
        super.onBackPressed();
    }


    //show the selected location
    private void setLoc() {
        tvLoc.setVisibility(View.VISIBLE);
        // A location without a name falls back to the coordinates, for example lat -6.2 and lang
        // 106.8 give "location: -6.2, 106.8".
        if (loc.equals("")) loc = "location: " + lat + ", " + lang;
        tvLoc.setText(loc);
        tvSelectLoc.setText("Change Location");
        // The marker is placed later, when the map arrives in onMapReady.
        mapFragment.getMapAsync(this);
    }

    private void initCallBack() {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

        // A zero in either coordinate counts as no location, so the map container is left as it
        // was.
        if (lat != 0 && lang != 0) {
            fmContainerMap.setVisibility(View.VISIBLE);
            LatLng loc1 = new LatLng(lat, lang);
            googleMap.addMarker(new MarkerOptions().position(loc1).title(this.loc));
            // Centres the camera on the marker at zoom level 14.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(loc1, 14));

        }
    }

    //submit report to URL
    private void submitReport() {
        // The loader is dismissed in both callbacks, so every reply, good or failed, ends it.
        final LoaderView lv = new LoaderView(this);
        String photo = "";
        String deletePhoto = "";

        // Without a photo manager, both photo fields go out as empty strings.
        if (photoAdd != null) photo = photoAdd.getListPhotoString();
        if (photoAdd != null) deletePhoto = photoAdd.getListDeleteString();

        //make json object
        JSONObject json = new JSONObject();
        // If a put throws, the error is only logged and the request still goes out with the fields
        // added before it.
        try {
            json.put("id_user", idUser);
            json.put("judul", etTitle.getText().toString());
            // Only the description is URL-encoded; the title is sent exactly as typed.
            json.put("isi", Uri.encode(etDes.getText().toString()));
            json.put("lat", lat);
            json.put("long", lang);
            json.put("gambar", photo);
            json.put("gambardel", deletePhoto);
            json.put("urgensi", urgency);
            // Negative ids become 0, so idDis -1 is sent as id_kab 0.
            json.put("id_kab", Math.max(idDis, 0));
            json.put("id_prov", Math.max(idProv, 0));
            json.put("alamat", loc);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        //send to submit report
        StringRequestMethod req = new StringRequestMethod(AddReport1.this,
                "https://api.report-host.example/add_report", "POST", json.toString());
        req.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    // A false "error" flag means success: the caller gets RESULT_OK with "refresh"
                    // true and this screen closes. Otherwise the server message is shown and the
                    // form stays open. A reply that cannot be parsed is only logged.
                    JSONObject json = new JSONObject(response);
                    boolean sts = json.getBoolean("error");
                    if (!sts) {
                        Toast.makeText(AddReport1.this, json.optString("message"), Toast.LENGTH_LONG).show();
                        Intent intent = new Intent();
                        intent.putExtra("refresh", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), json.getString("message"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                // On a network failure the form stays filled, so the user can submit again.
                Toast.makeText(AddReport1.this, getString(R.string.con_failed_retry), Toast.LENGTH_LONG).show();
            }
        });
        req.call();

    }

    //upload the bitmap to URL
    private void upload(byte[] data, final int id) {
        // The photo is flagged as uploading until a reply arrives, and every reply path below
        // clears the flag again.
        if (photoAdd != null) photoAdd.setUploadSts(true, id);
        StringRequestMethod stringRequestMethod = new StringRequestMethod(AddReport1.this,
                "https://panel.report-host.example/report/up_photo.php", "POST", data);
        stringRequestMethod.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String res) {
                photoAdd.setUploadSts(false, id);
                try {
                    JSONObject json = new JSONObject(res);
                    boolean error = json.getBoolean("error");
                    if (!error) {
                        if (photoAdd != null) {
                            // On success the server's "nama" value is attached to this photo id on
                            // the manager.
                            photoAdd.setParam1(id, json.getString("nama"));
                        }
                    } else {
                        // A server-side error shows "error_msg" and keeps the photo in the list.
                        Toast.makeText(AddReport1.this, json.getString("error_msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unreadable reply removes the photo from the manager by its id, as a
                    // failed connection does below.
                    if (photoAdd != null) {
                        photoAdd.setUploadSts(false, id);
                        photoAdd.deletePhotoWithoutList(id);
                    }
                    Toast.makeText(AddReport1.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError e) {
                if (photoAdd != null) {
                    photoAdd.setUploadSts(false, id);
                    photoAdd.deletePhotoWithoutList(id);
                }
                Toast.makeText(AddReport1.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        stringRequestMethod.call();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume on to the GPS helper when one exists.
        if (gpsManager != null) gpsManager.onResume();

    }


}
