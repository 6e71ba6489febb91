/*
 * Runs a meter-reading entry form. On start it requests camera permission through the image
 * helper, then starts GPS. Once GPS succeeds or reports permission, it loads meter categories from
 * a cached JSON string or from the server. The parsed categories fill parallel lists of names and
 * per-category label texts, and only after that are the click listeners wired, so the form does
 * nothing until data arrives. Submitting validates and confirms the input, takes a fresh GPS fix,
 * uploads the cropped photo, posts the form with the returned image name, and then restarts the
 * main screen as a new task.
 */
package com.weldevik.speedid.speedMeter;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.LanguageManager;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.EmoChanger;
import com.weldevik.speedid.utils.Misc;
import com.weldevik.speedid.utils.arrays.StaticArray;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.weldevik.speedid.utils.gps.GPSManager;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InputMeterForm extends AppCompatActivity {


    private Location locationTaken;
    private ImageView ivPhoto, delImgBtn;
    private RatingBar ratingBar;

    private EditText
            etCurUsage,
            meterID,
            saranEdText;
    private TextView tvCatList, tvPhotoTitle;

    GPSManager gpsManager;
    ImageSaver14a imgMan1;

    /**
     * Set true only when a crop finishes in addPhoto and reset by deletePhoto, so submit is
     * blocked until a cropped photo exists.
     */
    private boolean photoIsReady = false;
    /**
     * hasRate flips to true on the first rating change and never goes back, so the rating check
     * only asks that the user touched the bar once. isLangIndo chooses index 0 of every
     * two-language pair, and false chooses index 1.
     */
    private boolean hasRate = false, isLangIndo;
    private SharedPref sp, spApp;
    private String cityNameSupport = "", userId;
    LanguageManager langMan;
    /**
     * Both stay 0.0 until updateLocation gets a fix, and that fix is taken again on every submit.
     */
    Double lat = 0.0, lon = 0.0;

    /**
     * Filled by populateData in the same order as listMeter, so one index picks the same row in
     * all three. The one-empty-string default is replaced once data loads.
     */
    private String[] listCategories = {""},
            listCategoriesEng = {""};
    /**
     * -1 means no category has been chosen yet. The submit check relies on this, and
     * selectCategories passes it as the checked item so that the dialog opens with nothing ticked.
     */
    private int categoriesSelected = -1;
    private String imgPath = "";
    /**
     * Each entry holds one category's id and label texts. Its position matches the position of its
     * name in listCategories and listCategoriesEng.
     */
    ArrayList<ObjectMeter> listMeter = new ArrayList<>();

    /**
     * These hold the label texts of the current category in the active language. valueHint is used
     * again to build the submit confirmation message.
     */
    String
            idHint = "",
            valueHint = "",
            photoTitle = "",
            ratingTitle = "",
            testimonyHint = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.speedmeter_input);
        sp = new SharedPref(this);
        spApp = new SharedPref(this, SharedPref.SHAREDPREF_APPS);
        langMan = new LanguageManager(this);
        isLangIndo = langMan.getLanguage().equals("in");
        cityNameSupport = sp.getString(SharedPref.LIVING_KAB_NAME);
        userId = sp.getString("_userID");
        // initLayout runs before any data load because populateData, setLayout and initEvent all
        // use the views it looks up.
        initCallBack();
        initLayout();

        // A one-element array lets the anonymous listeners assign the loader after construction,
        // because a plain local variable captured by them would have to stay unassigned. The GPS
        // callbacks dismiss whatever loader it holds.
        LoaderView[] lvGPS = new LoaderView[1];
        imgMan1 = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                Log.e("permission CAMERA", "GRANTED ALL");
                lvGPS[0] = new LoaderView(InputMeterForm.this, "Checking GPS...");
                gpsManager.startGPS();
            }

            @Override
            public void onImageCaptured(Bitmap bitmap, Uri path) {

            }

            @Override
            public void onImageCropped(Bitmap bitmap, Uri path) {

            }

            @Override
            public void onImagePicked(Uri imageUri) {

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(InputMeterForm.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });

        // Built after imgMan1 but before requestPermissions is called, so it already exists when
        // the permission callback starts it.
        gpsManager = new GPSManager(this, new GPSManager.GPSListener() {
            @Override
            public void onSuccess(double lat, double lon) {
                lvGPS[0].dismiss();
                // Both onSuccess and onPermitted lead to the category load. In this first pass the
                // coordinates are ignored and only the flow continues.
                loadUserData();
            }

            @Override
            public void onProcesses() {

            }

            @Override
            public void onError(String alertMessage) {
                lvGPS[0].dismiss();
                Toast.makeText(InputMeterForm.this, alertMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String alertMessage) {
                lvGPS[0].dismiss();
                Toast.makeText(InputMeterForm.this, alertMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermitted() {
                lvGPS[0].dismiss();
                loadUserData();
            }
        });
        // This call starts the whole startup chain of permission, GPS, category load and listener
        // wiring.
        imgMan1.requestPermissions();

    }

    /**
     * A non-empty cached array is used directly. Otherwise the server is asked, and loadData
     * caches and parses the result itself.
     */
    private void loadUserData() {
        if (!spApp.getString(SharedPref.SPEEDMETER_DATA_VIEW).equals("")) {
            //load from shared pref
            try {
                JSONArray jArr = new JSONArray(spApp.getString(SharedPref.SPEEDMETER_DATA_VIEW));
                // A malformed cache or a missing key only prints the stack trace, which leaves the
                // form without listeners.
                populateData(jArr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            //load from server
            loadData(new OnData() {
                @Override
                public void onData(String res) {

                }

                @Override
                public void onError(String errorMessage) {
                    // Any load failure, including an empty category list, leaves the screen
                    // through onBackPressed, which opens the main screen.
                    onBackPressed();
                }
            });
        }


    }

    /**
     * Each JSON row becomes one ObjectMeter plus one name in each language list. With three rows,
     * for example, indices 0 to 2 match across listMeter, listCategories and listCategoriesEng.
     * getInt and getString throw JSONException on a missing key, which stops the loop before
     * initEvent runs. Every label is stored as a pair: index 0 from the plain key and index 1 from
     * its _eng key.
     */
    private void populateData(JSONArray dArr) throws JSONException {
        ArrayList<String> xCategories = new ArrayList<>();
        ArrayList<String> xCategoriesEng = new ArrayList<>();
        JSONObject jObj;

        for (int i = 0; i < dArr.length(); i++) {
            jObj = dArr.getJSONObject(i);
            ObjectMeter obj = new ObjectMeter();
            obj.ID = jObj.getInt("id_kategori");
            obj.typeName = new String[]{
                    jObj.getString("kategori"),
                    jObj.getString("kategori_eng")};
            obj.idHint = new String[]{
                    jObj.getString("text_no"),
                    jObj.getString("text_no_eng")};
            obj.valueHint = new String[]{
                    jObj.getString("text_angka_meter"),
                    jObj.getString("text_angka_meter_eng")};
            obj.photoTitle = new String[]{
                    jObj.getString("text_gambar"),
                    jObj.getString("text_gambar_eng")};
            obj.ratingTitle = new String[]{
                    jObj.getString("text_rating"),
                    jObj.getString("text_rating_eng")};
            obj.testimonyTitle = new String[]{
                    jObj.getString("text_testimoni"),
                    jObj.getString("text_testimoni_eng")};
            listMeter.add(obj);

            xCategories.add(jObj.getString("kategori"));
            xCategoriesEng.add(jObj.getString("kategori_eng"));
        }
        listCategories = StaticArray.getStringArray(xCategories);
        listCategoriesEng = StaticArray.getStringArray(xCategoriesEng);
        // Listeners are attached only here, after the lists are filled, so taps cannot reach empty
        // category data.
        initEvent();

    }

    private void loadData(final OnData listener) {
        // The loader is dismissed in both the response callback and the error callback.
        LoaderView lvProfile = new LoaderView(this, "Load profile");
        StringRequestMethod srmData = new StringRequestMethod(this, "https://id2.meterhub.example/Get_Kategori_SpeedMeter", "GET");
        srmData.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String res) {
                lvProfile.dismiss();
                JSONObject mainObj = null;
                try {
                    mainObj = new JSONObject(res);
                    if (mainObj.getBoolean("success")) {
                        JSONArray dArr = mainObj.getJSONArray("data");
                        // The array is written to the cache before parsing, so later launches skip
                        // the network call. A zero-length array is reported as an error and is not
                        // cached.
                        if (dArr.length() > 0) {
                            spApp.setString(SharedPref.SPEEDMETER_DATA_VIEW, dArr.toString());
                            populateData(dArr);
                            listener.onData("data loaded");
                        } else
                            listener.onError("empty");
                    } else {
                        // The success flag is false here, so a toast is shown and the caller gets
                        // an error, which makes loadUserData go back.
                        Toast.makeText(InputMeterForm.this, getString(R.string.error_parsing_data), Toast.LENGTH_LONG).show();
                        listener.onError("result error");
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lvProfile.dismiss();
                Toast.makeText(InputMeterForm.this, getString(R.string.con_failed), Toast.LENGTH_LONG).show();
                listener.onError(getString(R.string.con_failed));
            }
        });
        srmData.call();
    }

    /**
     * Applies the chosen category's labels in the active language. For example, with isLangIndo
     * false, meterID gets idHint[1]. The text is also kept in fields so that valueHint can be
     * reused in the confirmation message.
     */
    private void setLayout(ObjectMeter obj) {
        idHint = isLangIndo ? obj.idHint[0] : obj.idHint[1];
        meterID.setHint(idHint);

        valueHint = isLangIndo ? obj.valueHint[0] : obj.valueHint[1];
        etCurUsage.setHint(valueHint);

        photoTitle = isLangIndo ? obj.photoTitle[0] : obj.photoTitle[1];
        tvPhotoTitle.setText(photoTitle);

        ratingTitle = isLangIndo ? obj.ratingTitle[0] : obj.ratingTitle[1];
        TextView rateTx = findViewById(R.id.kepuasan_tx);
        rateTx.setText(ratingTitle);

        testimonyHint = isLangIndo ? obj.testimonyTitle[0] : obj.testimonyTitle[1];
        saranEdText.setHint(testimonyHint);
    }

    private void initEvent() {
        ImageView scannerBtn = findViewById(R.id.scanner_btn);
        scannerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScannerCamera();
            }
        });

        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoto();
            }
        });

        LinearLayout catLay = findViewById(R.id.lay_input_category);
        catLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectCategories();
            }
        });

        Button submitBtn = findViewById(R.id.btn_submit);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city flag is checked before any field, so an unsupported city sees the
                // registration prompt even when the form is complete.
                if (!sp.getBoolean("citySupportMeter")) {
                    cityNotSupportFeatures();
                } else if (categoriesSelected == -1 || meterID.getText().toString().equals("") || etCurUsage.getText().toString().equals("") || !photoIsReady || !hasRate) {
                    String msg = isLangIndo ? "Mohon lengkapi data!" : "Please fill data!";
                    Toast.makeText(InputMeterForm.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // The message is the category name followed by a line of the form
                    // valueHint:value. With isLangIndo true and category 0, it starts with
                    // "Kategori: " plus listCategories[0].
                    String msg = isLangIndo ? "Kategori: " : "Category: ";
                    msg += isLangIndo ? listCategories[categoriesSelected] : listCategoriesEng[categoriesSelected];
                    msg += "\n" +
                            valueHint +
                            ":" +
                            etCurUsage.getText().toString() + "\n";
                    CommonPopup.customConfirmPopup(InputMeterForm.this,
                            "Information", msg, -1,
                            "Ok", getString(R.string.cancel), null, new CommonPopup.OnEvent() {
                                @Override
                                public void onOk() {
                                    // Confirming starts the GPS, upload and submit chain.
                                    // Cancelling does nothing.
                                    submitProcess();
                                }

                                @Override
                                public void onCancel() {

                                }

                                @Override
                                public void onOther() {

                                }
                            });
                }
            }
        });

        delImgBtn = findViewById(R.id.iv_delete);
        delImgBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deletePhoto();
            }
        });
        // On first wiring photoIsReady is normally false, so the delete button starts hidden.
        delImgBtn.setVisibility(photoIsReady ? View.VISIBLE : View.GONE);
    }

    private void initLayout() {
        tvCatList = findViewById(R.id.tv_categories);
        String hint = isLangIndo ? "Tipe Meter" : "Meter Type";
        tvCatList.setHint(hint);

        tvPhotoTitle = findViewById(R.id.add_photo_title);
        meterID = findViewById(R.id.et_meterid);
        meterID.setText("");
        etCurUsage = findViewById(R.id.et_current_usage);
        ivPhoto = findViewById(R.id.iv_curmeter);
        tvCatList = findViewById(R.id.tv_categories);
        tvCatList.setText("Type");

        ImageView ivEmo = findViewById(R.id.emo_rating);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar works only because setSupportActionBar has just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        ratingBar = findViewById(R.id.rating_meter);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // The emoji image follows each rating change, and any change counts as rated.
                EmoChanger.change(InputMeterForm.this, ivEmo, v);
                hasRate = true;
            }
        });

        saranEdText = findViewById(R.id.et_saran);


    }

    /**
     * Offers the category names in the active language. Picking item i stores i, shows its name
     * and applies listMeter.get(i) labels, which relies on the list order matching.
     */
    private void selectCategories() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setTitle(isLangIndo? "Pilih :" : "Choose :");
        builder.setSingleChoiceItems(isLangIndo ? listCategories : listCategoriesEng, categoriesSelected, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                categoriesSelected = item;
                String catName = isLangIndo ? listCategories[item] : listCategoriesEng[item];
                tvCatList.setText(catName);
                setLayout(listMeter.get(categoriesSelected));
                dialog.dismiss();
            }
        });
        builder.create();
        builder.show();

    }

    private void cityNotSupportFeatures() {
        String city;
        // An empty saved city name falls back to a generic string resource in the message.
        if (cityNameSupport.equals("")) {
            city = getString(R.string.your_city);
        } else {
            city = cityNameSupport;
        }

        String msg = isLangIndo ? "Maaf " + city + " belum memiliki fitur ini. Ayo daftarkan kota Anda." : city + " not support this feature yet. Let's register your city.";

        CommonPopup.simplePopup2(this, langMan.getLanguage(), R.style.SpeedIDDialogTheme, msg, getString(R.string.more_info), getString(R.string.cancel), null, new CommonPopup.OnEvent() {
            @Override
            public void onOk() {
                // The Ok button opens the registration page in a browser.
                Misc.openBrowser(InputMeterForm.this, "https://meterhub.example/smartcity.php");
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onOther() {

            }
        });
    }

    /**
     * Resets all photo state: the image helper is dropped, the ready flag is cleared, the delete
     * button is hidden and the placeholder is shown. Because photoIsReady is false again, submit
     * stays blocked until a new photo is cropped.
     */
    private void deletePhoto() {
        imgMan1 = null;
        photoIsReady = false;
        delImgBtn.setVisibility(View.GONE);
        ivPhoto.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
        ivPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addPhoto();
            }
        });
    }

    /**
     * Any earlier photo is cleared first, so a failed capture never leaves an old photo counted as
     * ready.
     */
    private void addPhoto() {
        deletePhoto();
        // A fresh helper runs the chain permission, capture, crop. Each step is started from the
        // previous callback.
        imgMan1 = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {
                imgMan1.captureImage();
            }

            @Override
            public void onImageCaptured(Bitmap btmOri, Uri path) {
                // Requests a 100 by 100 crop of the captured image. That cropped result is the one
                // uploadPhoto later sends.
                imgMan1.cropImage(path, 100, 100);
            }

            @Override
            public void onImageCropped(Bitmap btm, Uri path) {
                Log.e("cropped path", path.getPath());
                // Only a finished crop marks the photo ready and shows the delete button.
                photoIsReady = true;
                delImgBtn.setVisibility(View.VISIBLE);
                Picasso.get().load(path).into(ivPhoto);
            }

            @Override
            public void onImagePicked(Uri imageUri) {

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(InputMeterForm.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
        imgMan1.requestPermissions();
    }

    /**
     * Replaces the GPS manager built in onCreate with one whose success callback continues the
     * submit chain. The lifecycle methods then act on this newer instance.
     */
    private void updateLocation() {
        final LoaderView[] lvGPS = {new LoaderView(this, "checking GPS")};
        gpsManager = new GPSManager(this, new GPSManager.GPSListener() {
            @Override
            public void onSuccess(double latitude, double longitude) {
                // Coordinates are stored in fields before the upload starts, so that submitData
                // sends this fix.
                lat = latitude;
                lon = longitude;

                lvGPS[0].dismiss();

                uploadPhoto();
            }

            @Override
            public void onProcesses() {
                // While the fix is still in progress, the current loader is swapped for a new one
                // through the one-element array.
                lvGPS[0].dismiss();
                lvGPS[0] = new LoaderView(InputMeterForm.this, "checking GPS");

            }

            @Override
            public void onError(String alertMessage) {
                lvGPS[0].dismiss();
                Toast.makeText(InputMeterForm.this, alertMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onErrorSetting(String alertMessage) {
                lvGPS[0].dismiss();
                Toast.makeText(InputMeterForm.this, alertMessage, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPermitted() {

            }
        });
        gpsManager.startGPS();
    }

    /**
     * Sends the cropped bitmap bytes. An upload counts as successful only when error is false and
     * error_msg equals the expected text. The returned nama_gambar is then passed on as the image
     * name for the form post.
     */
    private void uploadPhoto() {
        LoaderView lvd = new LoaderView(this, "Uploading image...");
        byte[] data = imgMan1.getByteDataBitmapCrop();
        StringRequestMethod srPhoto = new StringRequestMethod(this, "https://id2.meterhub.example/id/photoMeter.php", "POST", data);
        srPhoto.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    if (!jObj.getBoolean("error") && jObj.getString("error_msg").equals("sukses upload")) {
                        imgPath = jObj.getString("nama_gambar");
                        lvd.dismiss();
                        submitData(imgPath);
                    } else {
                        Toast.makeText(InputMeterForm.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        lvd.dismiss();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    lvd.dismiss();
                    Toast.makeText(InputMeterForm.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                } catch (UnsupportedEncodingException e) {
                    Toast.makeText(InputMeterForm.this, "Invalid text format!", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                String msg = getString(R.string.con_failed_retry);
                Toast.makeText(InputMeterForm.this, msg, Toast.LENGTH_SHORT).show();
                lvd.dismiss();

            }
        });
        srPhoto.call();
    }

    private void submitProcess() {
        updateLocation();
    }

    private void completeSubmit() {
        Intent intent = new Intent(InputMeterForm.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Posts the whole form as a JSON string. lat and long are put as numbers, while the other
     * values are strings, and the rating becomes, for example, "3.5".
     */
    private void submitData(String imgpath) throws UnsupportedEncodingException {
        LoaderView lvs = new LoaderView(this, "Collecting information...");
        // Copies of the fields are taken at the time of sending.
        double lat2 = lat;
        double lon2 = lon;
        String pelanggan = meterID.getText().toString();
        String meter = etCurUsage.getText().toString();
        String rate = String.valueOf(ratingBar.getRating());
        String saran = saranEdText.getText().toString().trim();
        // The server gets the chosen row's id_kategori.
        String cat = String.valueOf(listMeter.get(categoriesSelected).ID);

        JSONObject params = new JSONObject();
        try {
            params.put("userId", userId);
            params.put("kategori", cat);
            params.put("rating", rate);
            params.put("saran", saran);
            params.put("gambar", imgpath);
            params.put("no_pelanggan", pelanggan);
            params.put("angka_meter", meter);
            params.put("lat", lat2);
            params.put("long", lon2);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestMethod srsubmit = new StringRequestMethod(this, "https://id2.meterhub.example/add_meter", "POST", params.toString());
        srsubmit.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lvs.dismiss();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // When error is true the server message is shown both as a toast and as a
                    // popup. In that case the user stays on the form and can retry.
                    if (jObj.getBoolean("error")) {

                        Toast.makeText(InputMeterForm.this, jObj.getString("message"), Toast.LENGTH_SHORT).show();
                        CommonPopup.simplePopup2(InputMeterForm.this, langMan.getLanguage(),
                                R.style.SpeedIDDialogTheme,
                                jObj.getString("message"),
                                getString(R.string.ok), null, null);
                    } else {
                        // Only this branch leaves the form after a successful submit.
                        completeSubmit();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(InputMeterForm.this, getString(R.string.error_parsing_data), Toast.LENGTH_SHORT).show();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lvs.dismiss();
                String msg = getString(R.string.con_failed_retry);
                Toast.makeText(InputMeterForm.this, msg, Toast.LENGTH_SHORT).show();

            }
        });
        srsubmit.call();
    }

    private void openScannerCamera() {
        // Request code 1 here must match the check in onActivityResult.
        Intent intent = new Intent(InputMeterForm.this, ScannerMain.class);
        // request code 1: scanned meter ID comes back in onActivityResult
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Passes the resume event to the current GPS manager, which may be the one updateLocation
        // created.
        if (gpsManager != null) gpsManager.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the current GPS manager when the screen is destroyed.
        if (gpsManager != null) gpsManager.stopGPS();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // imgMan1 is null after deletePhoto until addPhoto builds a new one, so the null check is
        // needed. Both helpers get every permission result and are left to pick out their own
        // requests.
        if (imgMan1 != null) {
            imgMan1.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        if (gpsManager != null)
            gpsManager.onRequestPermissionsResult(requestCode, grantResults);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results go to both helpers first. Then request code 1 puts the scanned text from the
        // data extra into the meter ID field whenever the returned intent is not null.
        if (gpsManager != null)
            gpsManager.onActivityResult(requestCode, resultCode, data);
        if (imgMan1 != null)
            imgMan1.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (data != null) {
                String msh = data.getStringExtra("data");
                meterID.setText(msh);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // After the normal back handling, the main screen is started with the task cleared.
        // loadUserData also uses this path when the category load fails.
        super.onBackPressed();
        Intent intent = new Intent(InputMeterForm.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void initCallBack() {
    }

    /**
     * Lets loadData report to its caller. onData comes after the categories are cached and parsed,
     * and onError carries a short reason.
     */
    public interface OnData {
        void onData(String res);

        void onError(String errorMessage);
    }

    /**
     * Each String[] is a two-language pair: index 0 comes from the plain JSON key and index 1 from
     * its _eng key. setLayout reads both indices, so these arrays must come from populateData and
     * not from the empty defaults.
     */
    private static class ObjectMeter {
        public int ID = 0;
        public String[] typeName = new String[0];
        public String[] idHint = new String[0];
        public String[] valueHint = new String[0];
        public String[] photoTitle = new String[0];
        public String[] ratingTitle = new String[0];
        public String[] testimonyTitle = new String[0];
    }


}
