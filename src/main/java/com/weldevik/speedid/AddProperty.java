/*
 * Creates a new property record or edits an existing one. The "edit" intent extra decides which,
 * and the save button calls doUpdate or doSave to match. In edit mode the "data" JSON extra fills
 * the fields, and its id, code and old image name are kept for the update calls. The image comes
 * from ImageSaver14a and the location from LocationActivity12, both delivered through the activity
 * callbacks at the bottom. Both save paths validate the form and then POST to the server. Only a
 * reply whose "success" is true closes the screen with RESULT_OK.
 */
package com.weldevik.speedid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.VolleyError;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.dialog.DateSelect2TxView;
import com.weldevik.speedid.utils.dialog.SimpleMenu;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.weldevik.speedid.utils.loader.LoaderView;
import com.weldevik.speedid.utils.time.StaticTime;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddProperty extends AppCompatActivity {
    ImageView ivImage, ivLocation;
    EditText edName, edAddress, edNOP, edPDAM, edPLN, edSampah, edNote;
    TextView tvType, tvExpired;
    TextView tvTitle;
    TextView tvSave;
    /**
     * Cropped image from the picker, or null if none has been chosen. doSave refuses to send
     * without it. doUpdate uploads an image only when this is non-null, so an edit with no new
     * picture keeps the server's image.
     */
    Bitmap bitmap = null;
    ImageSaver14a imgManager;
    /**
     * Empty lat or lon means no location has been picked, and both save paths reject that. imgLama
     * holds the server's current image name and is sent with a replacement image.
     */
    String lat = "", lon = "", imgLama = "";
    /**
     * typePropertiInt is the zero-based position in the type list, and -1 means none is chosen.
     * The server uses one-based numbers, so each request adds 1. idProp stays -1 unless edit data
     * was loaded.
     */
    int typePropertiInt = -1, idProp = -1;
    String codeProp = "";
    String userId;
    /**
     * Set only from the intent in onCreate. It decides which save path the button runs and which
     * server endpoint is called.
     */
    boolean isEdit = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.property_add_activity);
        SharedPref sharedPref = new SharedPref(this);
        userId = sharedPref.getString(SharedPref.TAG_USERID);
        initLayout();
        // Without the "edit" extra the form starts empty and saves as a new property.
        isEdit = getIntent().getBooleanExtra("edit", false);
        if (isEdit) {
            try {
                JSONObject json = new JSONObject(getIntent().getStringExtra("data"));
                tvSave.setText("UPDATE");
                tvTitle.setText("Update Property");
                lat = json.getString("lat");
                lon = json.getString("lon");
                imgLama = json.getString("img_name");
                idProp = json.getInt("id");
                codeProp = json.getString("code");
                edName.setText(json.getString("name"));
                edAddress.setText(json.getString("address"));
                edNOP.setText(json.getString("nop"));
                edPDAM.setText(json.getString("no_pdam"));
                edPLN.setText(json.getString("no_pln"));
                edSampah.setText(json.getString("no_sampah"));
                // Converts the server's one-based type to a menu position. Type 3 becomes position
                // 2, and 0 becomes -1.
                typePropertiInt = json.getInt("type") - 1;
                // With position -1 the type text is left empty, so validation asks for a type
                // until one is chosen from the menu.
                tvType.setText(typePropertiInt >= 0 ? json.getString("type_text") : "");
                edNote.setText(json.getString("note"));
                // The stored date is shown exactly as received. Later it is parsed with
                // DEFAULT_DATE_FORMAT2, both when opening the picker and when saving.
                tvExpired.setText(json.getString("expired_date"));
                try {
                    // Load failures are ignored, so the view keeps whatever image the layout gave
                    // it.
                    Picasso.get().load(json.getString("img_link")).into(ivImage, new Callback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                // A malformed "data" extra or any missing key stops onCreate with an unchecked
                // exception, instead of leaving a half-filled form.
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        finish();
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here only because setSupportActionBar was called just before
        // with the layout's toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        tvTitle = findViewById(R.id.tv_title);
        tvSave = findViewById(R.id.bt_save);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button is used for both modes. isEdit was fixed in onCreate before any
                // click can happen.
                if (isEdit) {
                    doUpdate();
                } else {
                    doSave();
                }
            }
        });
        ivImage = findViewById(R.id.iv_img);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new ImageSaver14a is built on every tap and replaces the previous one. The
                // activity callbacks below forward to whichever is current. The chain runs in
                // order: granted permission opens source selection, a captured or picked image is
                // cropped, and the cropped result lands in the bitmap field.
                imgManager = new ImageSaver14a(AddProperty.this, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onPermissionGranted() {
                        imgManager.selectImageSource();
                    }

                    @Override
                    public void onImageCaptured(Bitmap bitmap, Uri imageUri) {
                        Log.e("capture", imageUri.getPath());
                        imgManager.cropImage(imageUri, 100, 100);
                    }

                    @Override
                    public void onImagePicked(Uri imageUri) {
                        imgManager.cropImage(imageUri, 100, 100);
                    }

                    @Override
                    public void onImageCropped(Bitmap bitmap, Uri imageUri) {
                        // Writes to the activity's field, not the callback parameter. This is how
                        // doSave and doUpdate later find the chosen image.
                        AddProperty.this.bitmap = bitmap;
                        Log.e("cropped bitmap size", AddProperty.this.bitmap.getRowBytes()/1000 + " Kb");
                        Picasso.get().load(imageUri).into(ivImage);
                    }

                    @Override
                    public void onError(Exception exception) {
                        Log.e("errr", String.valueOf(exception.getMessage()));
                        Toast.makeText(AddProperty.this, exception.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                // Starts the chain above. The system's answer comes back through
                // onRequestPermissionsResult, which passes it to this instance.
                imgManager.requestPermissions();
                Log.e("imgManager init", "null :"+(imgManager == null));
            }
        });
        ivLocation = findViewById(R.id.iv_location);
        ivLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(AddProperty.this, LocationActivity12.class);
                // Request code 1 is the value onActivityResult checks before it reads the location
                // extras.
                startActivityForResult(intent, 1);
            }
        });
        edName = findViewById(R.id.ed_name);
        tvType = findViewById(R.id.tv_type);
        tvType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current index is passed so the menu can preselect it. Validation later
                // checks tvType's text, not typePropertiInt.
                SimpleMenu.singleChoice(AddProperty.this, tvType, getResources().getStringArray(R.array.list_property_type),
                        typePropertiInt, new SimpleMenu.ChooserBuilderListener() {
                            @Override
                            public void onOK(int position) {
                                // Only the position is stored here; the request adds 1 when
                                // sending.
                                typePropertiInt = position;
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
            }
        });
        edAddress = findViewById(R.id.ed_address);
        edNOP = findViewById(R.id.ed_nop);
        edPDAM = findViewById(R.id.ed_pdam);
        edPLN = findViewById(R.id.ed_pln);
        edSampah = findViewById(R.id.ed_sampah);
        edNote = findViewById(R.id.ed_keterangan);
        tvExpired = findViewById(R.id.tv_expired);
        tvExpired.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stays null when no date has been set yet, so the picker gets no preset value.
                String serverDefaultDate = null;
                String currentDate = tvExpired.getText().toString();
                if (!currentDate.isEmpty()) {
                    // Converts the shown date from DEFAULT_DATE_FORMAT2 into DEFAULT_DATE_FORMAT0,
                    // the same conversion the save requests use.
                    serverDefaultDate = StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT2, StaticTime.DEFAULT_DATE_FORMAT0, currentDate);
                    Log.e("ss", "ss:" + serverDefaultDate);
                }
                // onSet does nothing here. The save paths read the date only from tvExpired's
                // text.
                new DateSelect2TxView(AddProperty.this, 0, null,
                        tvExpired, StaticTime.DEFAULT_DATE_FORMAT2, serverDefaultDate,
                        2, false, new DateSelect2TxView.OnDateSelected() {
                    @Override
                    public void onSet(Calendar calendar) {

                    }
                });
            }
        });
    }

    /**
     * Uses the same checks as doSave except the image check. An edit can leave the existing server
     * image in place.
     */
    private void doUpdate() {
        if (edName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.add_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvType.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.select_type), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edAddress.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.please_add_address), Toast.LENGTH_SHORT).show();
            return;
        }
        // lat and lon come from edit data or from LocationActivity12. An empty string in either
        // means no location.
        if (lat.equals("") || lon.equals("")) {
            Toast.makeText(this, getString(R.string.please_choose_location), Toast.LENGTH_SHORT).show();
            return;
        }
        LoaderView lv = new LoaderView(this);
        // The data update runs first, and the image upload starts only from its success callback.
        // A failed data update therefore never uploads an image, and every path dismisses the
        // loader.
        sendUpdate(new OnData() {
            @Override
            public void onData(String result) {
                if (bitmap != null) {
                    lv.setMessage("Uploading image...");
                    updateImage(new OnData() {
                        @Override
                        public void onData(String result) {
                            lv.dismiss();
                            finishIntent();
                        }

                        @Override
                        public void onError(String message) {
                            // RESULT_OK is set because the property data is already saved. The
                            // screen stays open so the image upload can be tried again.
                            setResult(RESULT_OK, new Intent());
                            Toast.makeText(AddProperty.this, message, Toast.LENGTH_SHORT).show();
                            lv.dismiss();
                        }
                    });
                } else {
                    lv.dismiss();
                    finishIntent();
                }
            }

            @Override
            public void onError(String message) {
                lv.dismiss();
                Toast.makeText(AddProperty.this, message, Toast.LENGTH_SHORT).show();
            }
        });


    }

    private void updateImage(OnData listener) {
        // Identifies the property and its current image so the server can replace that image with
        // the uploaded bytes.
        String data = "{\"id_property\":\"" + idProp + "\", \"kode_property\":\"" + codeProp + "\", \"img_lama\":\"" + imgLama + "\"}";
        StringRequestMethod srm = new StringRequestMethod(this,
                "https://api.property-app.example/Update_Foto_My_Property",
                "POST", ImageSaver14a.getByteDataFromBitmap(bitmap), data);
        srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String responseData) {
                try {
                    JSONObject json = new JSONObject(responseData);
                    if (json.getBoolean("success")) {
                        listener.onData("");
                    } else {
                        listener.onError("Error");
                    }
                } catch (JSONException e) {
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        srm.call();
    }

    private void sendUpdate(OnData listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            // Only edit mode has real id and code values; otherwise they are still -1 and "".
            jsonObject.put("id_property", idProp);
            jsonObject.put("kode_property", codeProp);
            jsonObject.put("nama", edName.getText().toString().trim());
            // Sent as a number here, while sendSave sends the same one-based value as a string.
            jsonObject.put("tipe", typePropertiInt + 1);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
            jsonObject.put("alamat", edAddress.getText().toString());
            jsonObject.put("no_pbb", edNOP.getText().toString().trim());
            jsonObject.put("no_pdam", edPDAM.getText().toString().trim());
            jsonObject.put("no_pln", edPLN.getText().toString().trim());
            jsonObject.put("no_sampah", edSampah.getText().toString().trim());
            jsonObject.put("keterangan", edNote.getText().toString().trim());
            // An empty field sends "". Otherwise the shown date is converted from
            // DEFAULT_DATE_FORMAT2 to DEFAULT_DATE_FORMAT0.
            jsonObject.put("expired", tvExpired.getText().toString().equals("") ? "" : StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT2,
                    StaticTime.DEFAULT_DATE_FORMAT0, tvExpired.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError(getString(R.string.error_parsing_data));
        }
        StringRequestMethod method = new StringRequestMethod(this,
                "https://api.property-app.example/Update_My_Property", "POST",
                jsonObject.toString());
        // Only this request sets a body content type; the two requests that carry image bytes do
        // not.
        method.setBodyContentType(StringRequestMethod.CONTENT_TYPE_XFORM_URL_ENCODED);
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String responseData) {
                try {
                    JSONObject json = new JSONObject(responseData);
                    if (json.getBoolean("success")) {
                        listener.onData("");
                        return;
                    }
                    // When "success" is false, the server's "messageEng" text is shown to the
                    // user. If that key is missing, the parsing error message is shown instead.
                    listener.onError(json.getString("messageEng"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onError(getString(R.string.error_parsing_data));
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                listener.onError(getString(R.string.con_failed_retry));
            }
        });
        method.call();
    }

    /**
     * The image check comes first, so a new property cannot be sent without a picture. The
     * remaining checks match doUpdate.
     */
    private void doSave() {
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.add_image), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edName.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.add_name), Toast.LENGTH_SHORT).show();
            return;
        }
        if (tvType.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.select_type), Toast.LENGTH_SHORT).show();
            return;
        }
        if (edAddress.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.please_add_address), Toast.LENGTH_SHORT).show();
            return;
        }
        if (lat.equals("") || lon.equals("")) {
            Toast.makeText(this, getString(R.string.please_choose_location), Toast.LENGTH_SHORT).show();
            return;
        }
        sendSave();
    }

    private void sendSave() {
        final LoaderView lv = new LoaderView(this);
        JSONObject jsonObject = new JSONObject();
        // Converts the zero-based menu position to the server's one-based type. Position 0 is sent
        // as "1".
        int type = typePropertiInt + 1;
        try {
            jsonObject.put("id_user", userId);
            jsonObject.put("nama", edName.getText().toString().trim());
            jsonObject.put("tipe", "" + type);
            jsonObject.put("latitude", lat);
            jsonObject.put("longitude", lon);
            jsonObject.put("alamat", edAddress.getText().toString());
            jsonObject.put("no_pbb", edNOP.getText().toString().trim());
            jsonObject.put("no_pdam", edPDAM.getText().toString().trim());
            jsonObject.put("no_pln", edPLN.getText().toString().trim());
            jsonObject.put("no_sampah", edSampah.getText().toString().trim());
            jsonObject.put("keterangan", edNote.getText().toString().trim());
            jsonObject.put("expired", tvExpired.getText().toString().isEmpty() ? "" :
                    StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT2,
                            StaticTime.DEFAULT_DATE_FORMAT0, tvExpired.getText().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        StringRequestMethod method = new StringRequestMethod(this,
                "https://api.property-app.example/Add_My_Property", "POST",
                ImageSaver14a.getByteDataFromBitmap(bitmap), jsonObject.toString());
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String responseData) {
                // The loader is dismissed before parsing. A response with success false, or one
                // that is not JSON, leaves the screen open with an error toast.
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(responseData);
                    if (json.getBoolean("success")) {
                        finishIntent();
                    } else {
                        Toast.makeText(AddProperty.this, "Error", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddProperty.this, getString(R.string.error_parsing_data),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(AddProperty.this, getString(R.string.con_failed_retry),
                        Toast.LENGTH_SHORT).show();
            }
        });
        method.call();
    }

    /**
     * The empty Intent carries no data. The caller learns only that the save succeeded.
     */
    private void finishIntent() {
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.e("onReqPermissionsResult", " " + imgManager);
        // imgManager stays null until the image view has been tapped. Results that arrive before
        // then are only logged.
        if (imgManager != null) {
            imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("AddProp", "onActivityResult " + imgManager);
        // imgManager is only created once the image picker has been opened
        if (imgManager != null) {
            imgManager.onActivityResult(requestCode, resultCode, data);
        }
        // Only a successful result from LocationActivity12 (request code 1) that carries extras
        // updates the location.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            Bundle dataBundle = data.getExtras();
            if (null != dataBundle) {
                String location = dataBundle.getString("location");
                // Bundle.getDouble returns 0.0 for a missing key, so a result without coordinates
                // gives "0.0". That value passes the empty-location checks.
                lat = String.valueOf(dataBundle.getDouble("lat"));
                lon = String.valueOf(dataBundle.getDouble("lng"));
                // The address field is overwritten only when the picker returned non-empty text.
                // Otherwise the user's typed address is kept.
                if (null != location && !location.isEmpty()) {
                    edAddress.setText(location);
                }
            }
        }
    }

    /**
     * Reports the result of a server call back to doUpdate. In the shown calls onData always
     * receives "", and onError receives text ready to show in a toast.
     */
    public interface OnData {
        void onData(String data);

        void onError(String message);
    }
}
