/*
 * Collects a new document for the signed-in user (a cropped picture, a label, whether it expires
 * and, if so, an expiry date), checks the inputs and uploads them in one POST request. The image
 * flow runs through a chain of listener callbacks on an ImageSaver14a instance that ends by
 * storing the cropped bitmap in a field. doSave validates, then sendSave builds the JSON body and
 * sends it with the image bytes. On a reply whose "success" is true the activity finishes with
 * RESULT_OK.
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
import android.widget.LinearLayout;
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
import com.squareup.picasso.Picasso;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMyDoc extends AppCompatActivity  {

    /**
     * Read once in onCreate from SharedPref and sent as "id_user" with every save.
     */
    String userId ;
    /**
     * Replaced by a new instance on each image tap, so the permission and activity results
     * forwarded at the bottom always reach the most recent instance.
     */
    ImageSaver14a imgManager ;
    /**
     * Stays null until a crop finishes; doSave refuses to save while it is null.
     */
    Bitmap bitmap = null ;
    ImageView ivImage ;

    TextView tvExpiredDate, tvStatus;
    EditText edLabel;
    // -1 = not chosen yet, 1 = document has an expiry date, 2 = no expiry date
    int statusExpiration = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.doc_add_activity);
        // The user id must be stored before this screen opens, because it is read only here.
        SharedPref sp = new SharedPref(this);
        userId = sp.getString(SharedPref.TAG_USERID);

        (imgManager = new ImageSaver14a(this, new ImageSaver14a.ImageListener() {
            @Override
            public void onPermissionGranted() {

            }

            @Override
            public void onImageCaptured(Bitmap resultBitmap, Uri fileUri) {

            }

            @Override
            public void onImagePicked(Uri pathUris) {

            }

            @Override
            public void onImageCropped(Bitmap resultBitmap, Uri fileUri) {

            }

            @Override
            public void onError(Exception e) {
                Toast.makeText(AddMyDoc.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        })).requestPermissions();

        initLayout();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void initLayout() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        // The toolbar arrow takes the same path as the system back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        TextView btSave = findViewById(R.id.bt_save);
        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSave();
            }
        });

        ivImage = findViewById(R.id.iv_img);
        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each tap restarts the flow: permission granted, then choose a source, then crop
                // the captured or picked file, then keep the cropped result. The inner callbacks
                // read the field, which by then holds this new instance.
                imgManager = new ImageSaver14a(AddMyDoc.this, new ImageSaver14a.ImageListener() {
                    @Override
                    public void onPermissionGranted() {
                        imgManager.selectImageSource();
                    }

                    @Override
                    public void onImageCaptured(Bitmap resultBitmap, Uri fileUri) {
                            imgManager.cropImage(fileUri);
                    }

                    @Override
                    public void onImagePicked(Uri pathUris) {
                            imgManager.cropImage(pathUris);
                    }

                    @Override
                    public void onImageCropped(Bitmap resultBitmap, Uri fileUri) {
                        bitmap = resultBitmap;
                        Log.e("cropped bitmap size", bitmap.getRowBytes()/1000+" Kb");
                        // The preview is loaded from the cropped file's Uri, while the upload uses
                        // the in-memory bitmap.
                        Picasso.get().load(fileUri).into(ivImage);
                    }

                    @Override
                    public void onError(Exception e) {
                        Toast.makeText(AddMyDoc.this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                });
                imgManager.requestPermissions();
            }
        });

        LinearLayout layExpired = findViewById(R.id.lay_expired);

        tvExpiredDate = findViewById(R.id.tv_expired);
        edLabel= findViewById(R.id.ed_label);

        tvStatus = findViewById(R.id.tv_expired_status);
        tvStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial selection is -1, so the menu opens with no item chosen.
                SimpleMenu.singleChoice(AddMyDoc.this, tvStatus, getResources().getStringArray(R.array.list_doc_expired_status), -1, new SimpleMenu.ChooserBuilderListener() {
                    @Override
                    public void onOK(int i) {
                        // Only index 0 of list_doc_expired_status means "has an expiry date". For
                        // example, choosing index 1 stores 2 and hides the date row.
                        if (i==0)
                            statusExpiration = 1;
                        else
                            statusExpiration = 2;
                        // The date row is shown only for status 1, so a date can be entered only
                        // when it will be used.
                        if (statusExpiration==1)
                            layExpired.setVisibility(View.VISIBLE);
                        else
                            layExpired.setVisibility(View.GONE);
                    }

                    @Override
                    public void onCancel() {

                    }
                });

            }
        });

        tvExpiredDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker writes the chosen date into tvExpiredDate in DEFAULT_DATE_FORMAT2.
                // onSet does nothing, so sendSave reads the date back from that text.
                new DateSelect2TxView(AddMyDoc.this, tvExpiredDate, StaticTime.DEFAULT_DATE_FORMAT2, 2, new DateSelect2TxView.OnDateSelected() {
                    @Override
                    public void onSet(Calendar date) {


                    }
                });
            }
        });
        // The row starts hidden because no status has been chosen yet.
        layExpired.setVisibility(View.GONE);
    }

    /**
     * Checks run in a fixed order: image, then label, then status text, then date. The first
     * failure shows one toast and stops, so the user fixes one field at a time.
     */
    private void doSave() {
        if (bitmap == null) {
            Toast.makeText(this, getString(R.string.add_image), Toast.LENGTH_SHORT).show();
            return;
        }
        // A label of only spaces passes this check, and sendSave then sends it trimmed to an empty
        // string.
        if (edLabel.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.add_label), Toast.LENGTH_SHORT).show();
            return;
        }
        // This tests the status view's text, not statusExpiration, so it depends on the menu
        // having written the choice into tvStatus.
        if (tvStatus.getText().toString().equals("")) {
            Toast.makeText(this, getString(R.string.pls_choose_expired_status), Toast.LENGTH_SHORT).show();
            return;
        }
        // With status 2 the date field is never checked, even if it still holds a date from an
        // earlier choice.
        if (statusExpiration==1) {
            if (tvExpiredDate.getText().toString().equals("")) {
                Toast.makeText(this, getString(R.string.pls_choose_expired_date), Toast.LENGTH_SHORT).show();
                return;
            } else {
                sendSave();
                return;
            }
        }
        sendSave();
    }

    private void sendSave() {
        // Both response callbacks dismiss this loader, so it closes on success, on failure and on
        // a network error.
        LoaderView lv = new LoaderView(this);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("id_user", userId);
            jsonObject.put("label", edLabel.getText().toString().trim());
            // The status goes out as the string "1" or "2", not as a number.
            jsonObject.put("status", ""+statusExpiration);
            // For status 1 the shown date is converted from DEFAULT_DATE_FORMAT2 to
            // DEFAULT_DATE_FORMAT0 before it is sent. For status 2 the fixed value "0000-00-00" is
            // sent instead.
            jsonObject.put("expired", (statusExpiration==1?
                    StaticTime.formatDateFromString(StaticTime.DEFAULT_DATE_FORMAT2, StaticTime.DEFAULT_DATE_FORMAT0, tvExpiredDate.getText().toString())
                    : "0000-00-00"));
        } catch (JSONException e) {
            // A JSONException is only logged, and the request is still sent with whatever fields
            // were added before it.
            e.printStackTrace();
        }

        // The bitmap goes as raw bytes next to the JSON text in the same POST, so the label and
        // the image arrive in one request.
        StringRequestMethod method = new StringRequestMethod(this, "https://api.docs-host.example/Add_My_Document", "POST",
                ImageSaver14a.getByteDataFromBitmap(bitmap), jsonObject.toString());
        method.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                lv.dismiss();
                try {
                    JSONObject json = new JSONObject(response);
                    // The screen closes only when "success" is true. A false value leaves it open
                    // with a retry message. A missing key or a non-JSON reply ends in the catch below.
                    if (json.getBoolean("success")) {
                        finishIntent();
                    } else {
                        Toast.makeText(AddMyDoc.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(AddMyDoc.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                lv.dismiss();
                Toast.makeText(AddMyDoc.this, getString(R.string.con_failed_retry), Toast.LENGTH_SHORT).show();
            }
        });
        // No request goes out until this call. Nothing blocks a second tap on save while this one
        // is pending.
        method.call();
    }

    private void finishIntent() {
        // The returned intent carries no extras. The caller learns only that a document was added.
        Intent data = new Intent();
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The null check covers a permission result that arrives before onCreate has assigned the
        // image manager.
        if (imgManager != null){
            imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera, gallery and crop results come back here and are handed to the current image
        // manager, which fires the listener chain set up on the image tap.
        if (imgManager != null) {
            imgManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
