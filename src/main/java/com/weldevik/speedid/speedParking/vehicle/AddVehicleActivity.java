/*
 * Lets the user add a new vehicle or edit an existing one; the mode depends on whether the
 * launching intent carries any extras. onCreate fills the form from those extras and keeps the
 * chosen type in a field. A photo can be picked and cropped through ImageSaver14a, and this
 * activity forwards its permission and activity results to that helper. Save checks the plate
 * parts and name, then AddVehicle posts JSON to the add or update endpoint. On success it finishes
 * with RESULT_OK, or first calls uploadPhoto when a cropped photo is held; both requests share
 * dialogAdd, which each response and error callback dismisses.
 */
package com.weldevik.speedid.speedParking.vehicle;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.android.volley.VolleyError;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.utils.imageSaver.ImageSaver14a;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AddVehicleActivity extends AppCompatActivity {
    private AppCompatEditText etNumber, etPreNumber, etPostNumber, etName;
    /**
     * type is "1" for a bike and "2" otherwise. oldImage holds the stored photo name, which is
     * used as the load URL in edit mode and sent again with a photo upload when editing.
     */
    private String pre, number, post, name, type, vehicleID, userID, oldImage;
    private ProgressDialog dialogAdd;
    private Bitmap bitmapUpload;
    /**
     * Set only after a crop finishes. It stops radio changes from replacing the chosen photo with
     * a default drawable, and it decides whether a save goes on to the photo upload.
     */
    private boolean isContainPhoto = false;
    private ImageView ivVehicle;
    private Picasso picasso;
    ImageSaver14a imgManager;
    /**
     * Selects the update endpoint and the extra id fields. It also becomes true once an add
     * response returns a vehicle id.
     */
    private boolean isEdit = false;
    private final String urlPhoto = "https://api.parking.example/parking/photoKendaraan.php";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speedparking_add_vehicle);

        // Any extras at all switch the screen into edit mode, so the caller must pass plat, name,
        // id, foto and type together.
        Bundle bundle = getIntent().getExtras();
        Toolbar toolbar = findViewById(R.id.toolbar);
        SharedPref mPref = new SharedPref(this);
        picasso = Picasso.get();

        // The default for a new vehicle is "2", which every type check here treats as a car.
        type = "2";
        userID = mPref.getString("_userID");
        etNumber = findViewById(R.id.et_plat_number);
        etPreNumber = findViewById(R.id.et_pre);
        etPostNumber = findViewById(R.id.et_post);
        etName = findViewById(R.id.et_name);
        AppCompatRadioButton rbCar = findViewById(R.id.rb_car);
        AppCompatRadioButton rbBike = findViewById(R.id.rb_bike);
        ivVehicle = findViewById(R.id.iv_vehicle);
        TextView btSave = findViewById(R.id.bt_save);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);

        if (bundle != null) {
            isEdit = true;
            String plat = bundle.getString("plat");
            String name = bundle.getString("name");
            vehicleID = bundle.getString("id");
            oldImage = bundle.getString("foto");
            type = bundle.getString("type");
            toolbarTitle.setText(getString(R.string.edit_vehicle));
            // The plate must hold at least three space-separated parts. For example, "B 1234 XYZ"
            // gives pre "B", number "1234" and post "XYZ"; fewer parts make the index lookups
            // below throw.
            String[] mPlat = plat.split(" ");
            etPreNumber.setText(mPlat[0]);
            etNumber.setText(mPlat[1]);
            etPostNumber.setText(mPlat[2]);
            etName.setText(name);
            // Any type other than "1" is shown as a car.
            rbBike.setChecked(type.equals("1"));
            rbCar.setChecked(!type.equals("1"));
            // oldImage is passed both as the URL to load and as the name compared against the
            // default values.
            setImageVehicle(ivVehicle, oldImage, type, oldImage);
        } else {
            toolbarTitle.setText(getString(R.string.add_vehicle));
        }

        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));
        }


        // Only the bike button has a listener. Any change that unchecks it sets the type back to
        // "2", and a held photo is left in place.
        rbBike.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                 if (b) {
                     if (!isContainPhoto)
                     ivVehicle.setImageDrawable(getResources().getDrawable(R.drawable.motor3));
                    type = "1";
                } else {
                     if (!isContainPhoto)
                      ivVehicle.setImageDrawable(getResources().getDrawable(R.drawable.mobil3));
                    type = "2";
                }
            }
        });

        ivVehicle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new helper is made on each tap and stored in imgManager so the forwarded
                // results reach it. The flow runs permission, then source choice, then capture or
                // pick, then a 100 by 100 crop, and ends in onImageCropped.
                imgManager = new ImageSaver14a(AddVehicleActivity.this,
                        new ImageSaver14a.ImageListener() {
                            @Override
                            public void onPermissionGranted() {
                                imgManager.selectImageSource();
                            }

                            @Override
                            public void onImageCaptured(Bitmap bitmap, Uri uri) {
                                imgManager.cropImage(uri, 100, 100);
                            }

                            @Override
                            public void onImagePicked(Uri uri) {
                                imgManager.cropImage(uri, 100, 100);
                            }

                            @Override
                            public void onImageCropped(Bitmap croppedBitmap, Uri uri) {
                                ivVehicle.setImageBitmap(croppedBitmap);
                                // The bitmap is kept until the vehicle record is saved, because
                                // the upload needs the vehicle id.
                                bitmapUpload = croppedBitmap;
                                isContainPhoto = true;
                            }

                            @Override
                            public void onError(Exception e) {
                                Log.e("eer", e.getMessage());
                            }
                        });

                imgManager.requestPermissions();
            }
        });

        btSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Spaces are taken out of the plate parts, as the saved plate is split back
                // into its three parts at the spaces between them.
                pre = etPreNumber.getText().toString().replace(" ", "");
                number = etNumber.getText().toString().replace(" ", "");
                post = etPostNumber.getText().toString().replace(" ", "");
                name = etName.getText().toString();

                // Plate parts are checked before the name, so an empty plate is reported even when
                // the name is also empty. A part of only spaces counts as empty.
                if (!pre.equals("") && !number.equals("") && !post.equals("")) {
                    if (!name.equals("")) {
                        AddVehicle();
                    } else {
                        Toast.makeText(AddVehicleActivity.this, getString(R.string.fill_vehicle_name), Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(AddVehicleActivity.this, getString(R.string.fill_plat_number), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * An empty or "default.jpg" image name loads the drawable for the type. Any other value is
     * loaded from url with that drawable as placeholder and error image, and a successful load
     * fades in over 1000 ms.
     */
    private void setImageVehicle(final ImageView iv, String url, final String type, String image) {

        if (image.equals("") || image.equals("default.jpg")) {
            picasso.load(type.equals("1") ? R.drawable.motor3 : R.drawable.mobil3).fit().centerCrop()
                    .placeholder(type.equals("1") ? R.drawable.motor3 : R.drawable.mobil3)
                    .into(iv);
        } else {
            picasso.load(url).fit().centerCrop()
                    .error(type.equals("1") ? R.drawable.motor3 : R.drawable.mobil3)
                    .placeholder(type.equals("1") ? R.drawable.motor3 : R.drawable.mobil3)
                    .into(iv, new Callback() {
                        @Override
                        public void onSuccess() {
                            iv.setAlpha(0f);
                            iv.animate().setDuration(1000).alpha(1f).start();
                        }

                        @Override
                        public void onError(Exception e) {
                            Toast.makeText(AddVehicleActivity.this, getString(R.string.no_image_found), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }


    /**
     * Sends the form as a JSON POST. The response either finishes the activity, chains into
     * uploadPhoto, or leaves the screen open after an error.
     */
    private void AddVehicle() {
        String url = null;
        // A new dialog is created for each save. Each response path below dismisses it.
        dialogAdd = new ProgressDialog(this);
        if(isEdit) {
            url = "https://api.parking.example/update_kendaraan";
            dialogAdd.setMessage(getString(R.string.edit_vehicle));
        } else {
            url = "https://api.parking.example/add_kendaraan";
            dialogAdd.setMessage(getString(R.string.add_vehicle));
        }
        dialogAdd.show();

        JSONObject obj = new JSONObject();
        try {
            obj.put("id_user", userID);
            obj.put("nama", name);
            // The parts are rejoined with single spaces, the same format that onCreate splits on.
            obj.put("plat", pre + " " + number + " " + post);
            obj.put("type", type);
            // Only an update names the existing vehicle.
            if (isEdit) obj.put("id_kendaraan", vehicleID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String dataSend = obj.toString();
        StringRequestMethod mRequest = new StringRequestMethod(this, url, "POST", dataSend);
        mRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);

                    // The server message is shown whether the save succeeded or not.
                    Toast.makeText(getApplicationContext(), jsonObject.getString("message"), Toast.LENGTH_SHORT).show();

                    if (!jsonObject.getBoolean("error")) {
                        Log.e("complete", "complete1");
                        // After an add, the returned id is kept so the photo upload can refer to
                        // the new record. Setting isEdit makes uploadPhoto also send oldImage.
                        if (jsonObject.has("id_kendaraan") && !jsonObject.isNull("id_kendaraan")) {
                            vehicleID=jsonObject.getString("id_kendaraan");
                            isEdit = true;
                            Log.e("vehicleID=",vehicleID+" from response");
                        }
                        // The dialog stays up during the upload, and uploadPhoto's callbacks
                        // dismiss it.
                        if (isContainPhoto) {
                            Log.e("isContainPhoto","uploading photo..");
                            uploadPhoto(bitmapUpload);
                        } else {
                            Log.e("go to Vehicle fragment","");
                            dialogAdd.dismiss();
                            Intent intent = new Intent();

                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    } else {
                        dialogAdd.dismiss();
                        Intent intent = new Intent();

                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialogAdd.dismiss();
                }
            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
                Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                dialogAdd.dismiss();
            }
        });
        mRequest.call();
    }

    /**
     * Sends the JPEG bytes together with JSON holding the vehicle id and, when editing, the old
     * image name. The caller has already saved the record, so vehicleID is set.
     */
    private void uploadPhoto(Bitmap bitmap) {
        JSONObject obj = new JSONObject();

        try {
            obj.put("id", vehicleID);

            if(isEdit) obj.put("image", oldImage);

            StringRequestMethod mRequest = new StringRequestMethod(this, urlPhoto, "POST", getFileDataFromBitmap(bitmap), obj.toString());
            mRequest.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String resultResponse) {
                    try {
                        JSONObject jsonObject = new JSONObject(resultResponse);
                        // Both server outcomes end with RESULT_OK, because the vehicle itself was
                        // already saved and only the photo may have failed. On success the stored
                        // name returned by the server goes into oldImage.
                        if (!jsonObject.getBoolean("error")) {
                            Log.e("complete", "complete2");
                            oldImage = jsonObject.getString("nama");
                            dialogAdd.dismiss();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                        } else {
                            Toast.makeText(getApplicationContext(), jsonObject.getString("error_msg"), Toast.LENGTH_SHORT).show();
                            dialogAdd.dismiss();
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                        }
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialogAdd.dismiss();
                        setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }

                @Override
                public void onResponseErrorCall(VolleyError error) {
                    // On a network error during upload the dialog is dismissed and the activity
                    // stays open.
                    Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
                    dialogAdd.dismiss();
                }
            });
            mRequest.call();
        } catch (JSONException e) {
            // A failed put here stops the upload by rethrowing unchecked.
            throw new RuntimeException(e);
        }
    }

    private byte[] getFileDataFromBitmap(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Compresses at JPEG quality 80 into memory. The input is the bitmap already cropped to
        // 100 by 100.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, byteArrayOutputStream);
        return byteArrayOutputStream.toByteArray();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar back arrow closes the screen without setting a result.
            case android.R.id.home:
                this.finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean isStoragePermissionGranted() {
        // Below API 23 the permission is granted at install time, so the method returns true. From
        // API 23 it asks with request code 1 and returns false until the user allows it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) return true;
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            return false;
        } else return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results are passed on so the image helper can continue its flow once permission is
        // granted.
        if(imgManager != null) imgManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Camera, gallery and crop results go to the image helper before the superclass sees them.
        if(imgManager != null) imgManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
