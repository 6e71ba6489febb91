/*
 * Lets a user file a report with a title, a description, an urgency level, a location picked on
 * another screen and up to five photos. Each photo goes from the camera to cropping, then to
 * downscaling and JPEG compression, and is uploaded as a multipart request right away. The
 * server's name for each photo is kept per slot in imgName, while imgUploaded marks slots whose
 * upload is still running. Submitting is refused until a location, title and description exist and
 * no upload is pending. It then posts a JSON body with the comma-joined photo names, the names of
 * photos the user removed, and the district and province ids read from SharedPref.
 */
package com.weldevik.speedid.speedReport.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.weldevik.speedid.LocationActivity;
import com.weldevik.speedid.R;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.modul.VolleyMultipartRequest;
import com.weldevik.speedid.utils.gps.CommonGPS;
import com.weldevik.speedid.utils.imageManager.ImageManager;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the map callback: setLoc asks the fragment for its map and onMapReady draws
 * the marker on it.
 */
public class AddReport extends AppCompatActivity implements OnMapReadyCallback {

    HorizontalScrollView scroll;
    TextView tvCity;
    AppCompatRadioButton rbLow,rbMed,rbHigh;
    EditText etTitle,etDes;
    Button btSubmit;
    SupportMapFragment mapFragment;
    FrameLayout fmContainerMap;
    TextView tvSelectLoc, tvLoc;

    ImageView ivImg,ivImg1,ivImg2,ivImg3,ivImg4,ivImg5;
    ImageView ivDelete1, ivDelete2, ivDelete3, ivDelete4, ivDelete5;
    AVLoadingIndicatorView pbImgLoading1, pbImgLoading2, pbImgLoading3, pbImgLoading4, pbImgLoading5;

    String loc;
    /**
     * padding_in_px is derived once in onCreate and reused by resetImage for the empty-slot
     * placeholder.
     */
    int padding_in_dp = 25,padding_in_px;
    /**
     * Both stay 0 until a location comes back, and onMapReady treats (0, 0) as no location chosen.
     */
    double lat=0,lang=0;
    /**
     * Index i stands for slot i+1. True means no upload is running for that slot, so all start
     * true, and checkReport blocks submit while any is false.
     */
    final boolean[] imgUploaded = {true, true, true, true, true};
    /**
     * Slot number, 1 to 5, whose camera and crop round trip is under way. The crop result is
     * routed by this field, not by a request code, so it must still hold the tapped slot when the
     * crop returns.
     */
    int imagePos = 0;
    /**
     * Server-side names of uploaded photos by slot, "" for an empty slot; getFoto joins the
     * non-empty ones.
     */
    final String[] imgName = {"","","","",""};
    /**
     * Server names of photos the user removed with a delete button, sent as gambardel on submit;
     * failed uploads are not added here.
     */
    final List<String> deletedPhoto = new ArrayList<>();
    final String addPhoto="2";
    /**
     * Filled in onCreate from SharedPref and sent unchanged in the report body.
     */
    String idDis="",idUser="", idProv="";
    /**
     * "1", "2" or "3" for low, medium and high; stays "1" unless another button is checked.
     */
    String urgency="1";
    /**
     * Created by the first upload and stopped in onDestroy.
     */
    RequestQueue requestQueue;

    // image
    String imageFilePath1, imageFilePath2, imageFilePath3, imageFilePath4,imageFilePath5;
    /**
     * Camera request codes for slots 1 to 5. They differ from 1, the location picker's code, so
     * onActivityResult can tell the results apart.
     */
    private static final int CAMERA_PICK_REQUEST1 = 80;
    private static final int CAMERA_PICK_REQUEST2 = 81;
    private static final int CAMERA_PICK_REQUEST3 = 82;
    private static final int CAMERA_PICK_REQUEST4 = 83;
    private static final int CAMERA_PICK_REQUEST5 = 84;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_report);

        // Lets the window fill the screen width while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        float scale = getResources().getDisplayMetrics().density;
        // Converts 25 dp to pixels with rounding: density 2.0 gives 25 × 2.0 + 0.5 = 50.5, cast to
        // 50 px.
        padding_in_px = (int) (padding_in_dp * scale + 0.5f);
        // Views must be bound here before the listeners below and urgency() touch them.
        init();

        tvSelectLoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker opens only when the GPS helper reports the permission as granted;
                // otherwise the tap does nothing here.
                if(CommonGPS.isPermitted(AddReport.this)) {
                    Intent i = new Intent(AddReport.this, LocationActivity.class);
                    // Request code 1 is handled by the location branch of onActivityResult.
                    startActivityForResult(i, 1);
                }
            }
        });

        SharedPref pref = new SharedPref(this);
        idDis = pref.getString(SharedPref.TAG_ID_DISTRICT);
        idProv = pref.getString(SharedPref.TAG_ID_PROV);
        tvCity.setText("Reported to "+pref.getString(SharedPref.TAG_NAME_DISTRICT));

        idUser = pref.getString("_userID");
        btSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkReport();
            }
        });

        urgency();

    }

    private void urgency() {
        // The three buttons are kept mutually exclusive by hand: checking one unchecks the other
        // two. Those uncheck events reach their own listeners with b false, which do nothing, so
        // no chain of callbacks follows.
        rbLow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    urgency="1"; //low
                    rbHigh.setChecked(false);
                    rbMed.setChecked(false);
                }
            }
        });

        rbMed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    urgency="2"; //med
                    rbHigh.setChecked(false);
                    rbLow.setChecked(false);
                }
            }
        });

        rbHigh.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b){
                    urgency="3"; //high
                    rbMed.setChecked(false);
                    rbLow.setChecked(false);
                }
            }
        });

    }

    /**
     * Checks run in the order location, title, description, then pending uploads. Only the first
     * failing check is reported, and submitReport runs only when all of them pass.
     */
    private void checkReport(){
        // check loc
        if(loc==null){
            // loc stays null until the picker returns a result, so the user is sent straight to
            // the picker.
            Toast.makeText(this,"Please select report location",Toast.LENGTH_LONG).show();
            //show maps mode
            Intent i = new Intent(this, LocationActivity.class);
            startActivityForResult(i, 1);
        }else{
            //check title
            if(etTitle.getText().toString().equals(""))  {
                // Only an exactly empty field is rejected; a title made of spaces passes.
                Toast.makeText(this,"Please fill report title",Toast.LENGTH_LONG).show();
                etTitle.requestFocus();
            }else{
                //check desc
                if(etDes.getText().toString().equals("")) {
                    Toast.makeText(this, "Please fill report description", Toast.LENGTH_LONG).show();
                    etDes.requestFocus();
                }else{
                    //kondisi awal
                    for (int i=0;i<imgUploaded.length;i++) {
                        // Returns on the first slot whose upload has not answered yet, so no
                        // report goes out while a photo name is still unknown.
                        if (!imgUploaded[i]) {
                            Toast.makeText(this, "Please wait until the photo upload finishes", Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (imgName[i].equals("")) {
                        } else {
                        }
                    }
                    submitReport();
                }
            }
        }
    }

    /**
     * ivImg is the large first add-photo button, and ivImg1 to ivImg5 are the five slots in the
     * scroll strip, each with its own delete button and spinner.
     */
    private void init() {
        tvCity = findViewById(R.id.tv_city);
        scroll = findViewById(R.id.container_photo);
        rbLow = findViewById(R.id.low);
        rbMed = findViewById(R.id.med);
        rbHigh = findViewById(R.id.high);
        etTitle = findViewById(R.id.et_title);
        etDes = findViewById(R.id.et_des);
        btSubmit = findViewById(R.id.bt_submit);
        fmContainerMap = findViewById(R.id.container_map);
        mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        tvSelectLoc = findViewById(R.id.tv_select_loc);
        tvLoc = findViewById(R.id.tv_loc);
        ivImg = findViewById(R.id.img);
        ivImg1 = findViewById(R.id.img1);
        ivImg2 = findViewById(R.id.img2);
        ivImg3 = findViewById(R.id.img3);
        ivImg4 = findViewById(R.id.img4);
        ivImg5 = findViewById(R.id.img5);
        ivDelete1 = findViewById(R.id.delete1);
        ivDelete2 = findViewById(R.id.delete2);
        ivDelete3 = findViewById(R.id.delete3);
        ivDelete4 = findViewById(R.id.delete4);
        ivDelete5 = findViewById(R.id.delete5);
        pbImgLoading1 = findViewById(R.id.pb_loading1);
        pbImgLoading2 = findViewById(R.id.pb_loading2);
        pbImgLoading3 = findViewById(R.id.pb_loading3);
        pbImgLoading4 = findViewById(R.id.pb_loading4);
        pbImgLoading5 = findViewById(R.id.pb_loading5);

        // Listeners are attached only after every view is bound, since they use those fields.
        checkImageViewClicked();
    }

    private void checkImageViewClicked() {
        ivImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The large button and slot 1 both start the slot 1 capture.
                imagePos = 1;
                // Each slot passes its own request code and number, so the captured file path is
                // stored for that slot.
                showDialog(CAMERA_PICK_REQUEST1, 1);
            }
        });

        ivImg1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 1;
                showDialog(CAMERA_PICK_REQUEST1, 1);
            }
        });

        ivImg2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 2;
                showDialog(CAMERA_PICK_REQUEST2, 2);
            }
        });

        ivImg3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 3;
                showDialog(CAMERA_PICK_REQUEST3, 3);
            }
        });

        ivImg4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 4;
                showDialog(CAMERA_PICK_REQUEST4, 4);
            }
        });

        ivImg5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imagePos = 5;
                showDialog(CAMERA_PICK_REQUEST5, 5);
            }
        });

        // A delete button clears only its own slot; later slots keep their photos and names.
        ivDelete1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passing the slot's current server name with delete true records it in
                // deletedPhoto before the slot is cleared.
                resetImage(ivImg1, 1,true,imgName[0]);
            }
        });

        ivDelete2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg2, 2,true,imgName[1]);
            }
        });

        ivDelete3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg3, 3,true,imgName[2]);
            }
        });

        ivDelete4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg4, 4,true,imgName[3]);
            }
        });

        ivDelete5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetImage(ivImg5, 5,true,imgName[4]);
            }
        });
    }

    /**
     * Returns a slot to its empty look: no pending upload, no name, delete button hidden, full
     * opacity, and the placeholder icon with padding. Delete buttons call it with delete true;
     * failed uploads call it with delete false, so nothing is recorded as deleted.
     */
    private void resetImage(ImageView ivImg, int imgPos,boolean delete,String nameDel) {
        // Setting this to true clears any pending mark, so a failed slot no longer blocks submit.
        imgUploaded[imgPos - 1] = true;
        imgName[imgPos-1]=("");
        ImageView[] ivDeletes = {ivDelete1, ivDelete2, ivDelete3, ivDelete4, ivDelete5};
        // imgPos is 1-based, so slot 3 uses index 2.
        ivDeletes[imgPos-1].setVisibility(View.INVISIBLE);

        ivImg.setAlpha((float) 1);
        ivImg.setPadding(padding_in_px, padding_in_px, padding_in_px, padding_in_px);
        ivImg.setImageDrawable(getResources().getDrawable(R.drawable.ic_add_photo));
        if(delete)
            deletedPhoto.add(nameDel);
    }

    private boolean checkIfAlreadyhavePermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Nothing happens unless the camera permission check passes and some app can take the picture.
     */
    private void showDialog(final Integer CAMERA_PICK_REQUEST,int no) {
        if(ImageManager.checkCameraPermission(this)) {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Ensure that there's a camera activity to handle the intent
            if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                // Create the File where the photo should go
                File photoFile = null;
                try {
                    // createImageFile also stores this file's path for slot no, which
                    // onActivityResult reads later.
                    photoFile = createImageFile(no);
                } catch (IOException ex) {
                    // On failure photoFile stays null and the camera is not launched.
                    Toast.makeText(this, "Camera Error", Toast.LENGTH_LONG).show();
                }
                // Continue only if the File was successfully created
                if (photoFile != null) {
                    // The authority string must match the FileProvider declared for the app, or
                    // getUriForFile throws.
                    Uri photoURI = FileProvider.getUriForFile(this,
                            "com.weldevik.speedid.fileprovider",
                            photoFile);
                    // With EXTRA_OUTPUT the camera writes the full image to this file. The result
                    // intent then carries no picture, so the stored path is read instead.
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                    startActivityForResult(takePictureIntent, CAMERA_PICK_REQUEST);
                }
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Location result: the picker returns the address under "location" and the coordinates
        // under "lat" and "lng".
        if(resultCode== Activity.RESULT_OK && data!=null && requestCode==1){ //loc
            Bundle b=data.getExtras();
            if(b!=null){
                //get address
                loc=b.getString("location");
                lat=b.getDouble("lat");
                lang=b.getDouble("lng");
                // setLoc reads the loc, lat and lang values just set above.
                setLoc();
            }

        }

        // Crop results are matched by request code alone, before resultCode, so a cancelled crop
        // is caught by the null checks below.
        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {

            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            Uri resultUri = null;


            if (result != null) {
                resultUri  = result.getUri();
            }

            // crop was cancelled or returned nothing
            if (resultUri == null) {
                // A cancelled crop leaves the slot as it was.
                return;
            }

            Bitmap compressedImageBitmap = null;
            try {
                // Reads the cropped image back at full size; the downscale to at most 1280 px
                // happens only for the upload bytes.
                compressedImageBitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), resultUri);
                // Shows the photo in the slot named by imagePos and reveals the next slot, so
                // slots fill left to right; slot 5 has no next slot.
                switch (imagePos) {
                    case 1:
                        setBitmap(compressedImageBitmap, ivImg1, imagePos);
                        ivImg2.setVisibility(View.VISIBLE);
                        break;

                    case 2:
                        setBitmap(compressedImageBitmap, ivImg2, imagePos);
                        ivImg3.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        setBitmap(compressedImageBitmap, ivImg3, imagePos);
                        ivImg4.setVisibility(View.VISIBLE);
                        break;

                    case 4:
                        setBitmap(compressedImageBitmap, ivImg4, imagePos);
                        ivImg5.setVisibility(View.VISIBLE);
                        break;

                    case 5:
                        setBitmap(compressedImageBitmap, ivImg5, imagePos);
                        break;
                }
                // The upload bytes come from the full cropped bitmap, not from the copy scaled for
                // display.
                byte[] byteImageNew = getFileDataFromBitmap(compressedImageBitmap);
                // The upload starts right away; checkReport waits for it through imgUploaded.
                upload(byteImageNew, imagePos);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else if(resultCode == RESULT_OK){
            // Camera results: with EXTRA_OUTPUT the camera may return null data, so data is not
            // checked here. The stored file path for that slot is passed on to cropping.
            Uri imgURI;
            switch (requestCode) {
                case CAMERA_PICK_REQUEST1:
                    // The first photo swaps the large button for the scrolling strip of slots.
                    ivImg.setVisibility(View.GONE);
                    scroll.setVisibility(View.VISIBLE);
                    imgURI  = Uri.fromFile(new File(imageFilePath1));
                    performCrop(imgURI);
                    break;

                case CAMERA_PICK_REQUEST2:
                    imgURI  = Uri.fromFile(new File(imageFilePath2));
                    performCrop(imgURI);
                    break;

                case CAMERA_PICK_REQUEST3:
                    imgURI  = Uri.fromFile(new File(imageFilePath3));
                    performCrop(imgURI);
                    break;

                case CAMERA_PICK_REQUEST4:
                    imgURI  = Uri.fromFile(new File(imageFilePath4));
                    performCrop(imgURI);
                    break;

                case CAMERA_PICK_REQUEST5:
                    imgURI  = Uri.fromFile(new File(imageFilePath5));
                    performCrop(imgURI);
                    break;
            }
        }
    }



    @Override
    protected void onDestroy() {
        // Stopping the shared queue keeps queued uploads from being dispatched after the screen is
        // gone. Null means no upload was ever started.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is forwarded to both the camera helper and the GPS helper.
        ImageManager.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null);
        CommonGPS.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null);
    }

    /**
     * Shrinks the bitmap so its longer side is at most 1280 px, keeping the aspect ratio, then
     * encodes it as JPEG at quality 70. For example, 4000 × 3000 has ratio 1.333 and becomes 1280
     * × (int)(1280 / 1.333) = 960, and 3000 × 4000 has ratio 0.75 and becomes 960 × 1280. A 1000 ×
     * 800 image is sent at its own size.
     */
    public byte[] getFileDataFromBitmap(Bitmap bitmap) {
        int w = bitmap.getWidth(),h = bitmap.getHeight();
        int maksSize = 1280;
        Log.e("inidia",w+" , "+h);

        if(w>maksSize || h>maksSize) {
            float ratio = (float)w/h;
            // A square image has ratio 1 and takes the else branch, ending at 1280 × 1280.
            if (ratio > 1) {
                w = maksSize;
                h = (int) (maksSize / ratio);
            }else{
                h = maksSize;
                w = (int) (maksSize * ratio);
            }
            Log.e("inidia",w+" , "+h);
            // The true argument turns on filtering for a smoother downscale.
            bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        int quality = 70;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Creates an empty JPEG file in the app's own external pictures folder and stores its path in
     * the field for slot pos. A pos outside 1 to 5 creates the file but stores no path.
     */
    private File createImageFile(int pos) throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "SpeedID_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part between prefix and suffix, so two photos taken in the
        // same second still get different files.
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        if(pos==1) {
            imageFilePath1 = image.getAbsolutePath();
            Log.e("inidia 1", imageFilePath1);
        }else if(pos==2) {
            imageFilePath2 = image.getAbsolutePath();
            Log.e("inidia 2", imageFilePath2);
        }else if(pos==3) {
            imageFilePath3 = image.getAbsolutePath();
        }else if(pos==4) {
            imageFilePath4 = image.getAbsolutePath();
        }else if(pos==5) {
            imageFilePath5 = image.getAbsolutePath();
        }
        return image;
    }

    /**
     * Shows the cropped photo in iv, scaled to the view's current height with the width taken from
     * the aspect ratio. For example, a 1280 × 960 photo in a 120 px tall view becomes round(1.333
     * × 120) = 160 px wide. The slot is drawn at 0.4 alpha until its upload succeeds.
     */
    public void setBitmap(Bitmap compressedImageBitmap, ImageView iv, int num) {
        // Removes the placeholder padding that resetImage applies.
        iv.setPadding(0, 0, 0, 0);
        // Get the dimensions of the bitmap
        int photoW = compressedImageBitmap.getWidth();
        int photoH = compressedImageBitmap.getHeight();

        // Scale to the view height, keeping the aspect ratio
        int viewH = iv.getHeight();

        int newW = (int) Math.round(((double) photoW / photoH) * viewH);

        Bitmap out = Bitmap.createScaledBitmap(compressedImageBitmap, newW, viewH, true);
        iv.setImageBitmap(out);
        if (num == 1) {
            // Slot 1's margins are set to zero once it holds a photo.
            setMargins(ivImg1, 0, 0, 0, 0);

            // Scrolls the strip so the filled slot is in view; for slot 1 it stops 150 px short of
            // the slot's right edge.
            scroll.scrollTo(iv.getRight() - 150, 0);
        } else {
            scroll.scrollTo(iv.getRight(), 0);
        }
        iv.setAlpha((float) 0.4);
    }

    //image crop
    private void performCrop(Uri imgURI){
        // The crop library returns through onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE,
        // where imagePos picks the slot.
        CropImage.activity(imgURI)
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setMultiTouchEnabled(true)
                .start(this);
    }

    /**
     * Does nothing for views whose layout params carry no margins.
     */
    public static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            // Margin changes take effect only on the next layout pass, hence the request.
            v.requestLayout();
        }
    }

    /**
     * Shows the chosen address and the map. An empty address is replaced by the coordinates: lat
     * 1.5 and lang 2.25 give "location: 1.5, 2.25".
     */
    private void setLoc() {
        tvLoc.setVisibility(View.VISIBLE);
        if(loc.equals(""))
            loc = "location: "+lat+", "+lang;
        tvLoc.setText(loc);
        tvSelectLoc.setText("Change Location");
        // The map loads asynchronously, and onMapReady draws on it once it is ready.
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // (0, 0) is treated as unset because both fields start at 0, and the map container then
        // stays hidden.
        if(!(lat==0 && lang==0)) {
            fmContainerMap.setVisibility(View.VISIBLE);
            LatLng latLng = new LatLng(lat, lang);
            googleMap.addMarker(new MarkerOptions().position(latLng).title(loc));
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 14));
        }
    }

    /**
     * Builds the request body by string concatenation. Title, description and address go through
     * JSONObject.quote, which adds the surrounding quotes and escapes quotes and newlines. The
     * other values are placed inside literal quotes as they are, so lat 1.5 is sent as the string
     * "1.5".
     */
    private void submitReport() {
        String dataFoto = getFoto();
        String dataDelFoto = getDeleteFoto();

        String data = "{\"id_user\":\""+idUser+"\", " +
                "\"judul\":"+JSONObject.quote(etTitle.getText().toString())+"," +
                "\"isi\": "+JSONObject.quote(etDes.getText().toString())+"," +
                "\"lat\":\""+lat+"\", " +
                "\"long\": \""+lang+"\"," +
                "\"gambar\": \""+dataFoto+"\", " +
                "\"gambardel\": \""+dataDelFoto+"\", " +
                "\"urgensi\": \""+urgency+"\"," +
                "\"id_kab\": \""+idDis+"\", " +
                "\"id_prov\":\""+idProv+"\", " +
                "\"alamat\":"+JSONObject.quote(loc)+"}";

        // StringRequestMethod sends the body as POST and reports back through the listener set
        // below.
        StringRequestMethod stringReq = new StringRequestMethod(AddReport.this, "https://api.example:3000/add_report", "POST", data);
        stringReq.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
            @Override
            public void onResponseCall(String json) {
                try {
                    // A body that is not JSON, or that lacks "error", ends in the catch, and the
                    // screen stays open.
                    JSONObject responseObj = new JSONObject(json);
                    // Parsing json object response
                    boolean error = responseObj.getBoolean("error");
                    //masuk sini sudah success json nya

                    if (!error) {
                        Toast.makeText(AddReport.this,responseObj.optString("message"),Toast.LENGTH_LONG).show();
                        // The caller gets RESULT_OK with refresh set to true, and this screen
                        // closes.
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("refresh",true);
                        setResult(Activity.RESULT_OK,returnIntent);
                        finish();
                    } else {
                        // When the server reports an error, the form stays filled so the user can
                        // send again.
                        Toast.makeText(getApplicationContext(),responseObj.getString("message"),Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onResponseErrorCall(VolleyError error) {
            }
        });
        stringReq.call();

    }

    /**
     * Joins deletedPhoto with commas in the order the deletes were pressed: ["a.jpg", "b.jpg"]
     * gives "a.jpg,b.jpg", and an empty list gives "".
     */
    private String getDeleteFoto() {
        StringBuilder dataFoto= new StringBuilder();
        for(int i=0;i<deletedPhoto.size();i++){
            if(i==0){
                dataFoto = new StringBuilder(deletedPhoto.get(i));
            }else {
                dataFoto.append(",").append(deletedPhoto.get(i));
            }
        }

        return dataFoto.toString();
    }

    /**
     * Joins the non-empty slot names in slot order, skipping gaps: {"a.jpg", "", "c.jpg", "", ""}
     * gives "a.jpg,c.jpg".
     */
    private String getFoto() {
        StringBuilder dataFoto= new StringBuilder();
        for (String nameImg : imgName) {
            if (!nameImg.equals("")) {
                if (dataFoto.toString().equals("")) {
                    dataFoto = new StringBuilder(nameImg);
                } else {
                    dataFoto.append(",").append(nameImg);
                }
            }
        }
        return dataFoto.toString();

    }

    /**
     * Uploads slot i's JPEG bytes. While the upload runs, the slot's delete button is hidden, its
     * spinner is shown, and imgUploaded[i-1] stays false, which blocks submit.
     */
    private void upload(final byte[] byteImage, final int i) {
        imgUploaded[i-1] = false;
        switch (i){
            case 1:
                ivDelete1.setVisibility(View.INVISIBLE);
                pbImgLoading1.show();
                break;
            case 2:
                ivDelete2.setVisibility(View.INVISIBLE);
                pbImgLoading2.show();
                break;
            case 3:
                ivDelete3.setVisibility(View.INVISIBLE);
                pbImgLoading3.show();
                break;
            case 4:
                ivDelete4.setVisibility(View.INVISIBLE);
                pbImgLoading4.show();
                break;
            case 5:
                ivDelete5.setVisibility(View.INVISIBLE);
                pbImgLoading5.show();
                break;
        }
        VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://panel.example/report/up_photo.php",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // The body is decoded with the platform's default charset.
                        String resultResponse = new String(response.data);
                        Log.i("inidia", resultResponse);
                        JSONObject jsonResponse;
                        try {
                            jsonResponse = new JSONObject(resultResponse);
                            // On success the slot is marked done, the server's "nama" is kept as
                            // its name, the photo is drawn opaque and the delete button is shown
                            // again.
                            boolean error = jsonResponse.getBoolean("error");
                            String name;
                            if (!error) {
                                imgUploaded[i - 1] = true;
                                switch (i){
                                    case 1:
                                        ivDelete1.setVisibility(View.VISIBLE);
                                        name = jsonResponse.getString("nama");
                                        imgName[0] = name;
                                        ivImg1.setAlpha((float) 1);
                                        pbImgLoading1.hide();
                                        break;
                                    case 2:
                                        ivDelete2.setVisibility(View.VISIBLE);
                                        name = jsonResponse.getString("nama");
                                        imgName[1] = name;
                                        ivImg2.setAlpha((float) 1);
                                        pbImgLoading2.hide();
                                        break;
                                    case 3:
                                        ivDelete3.setVisibility(View.VISIBLE);
                                        name = jsonResponse.getString("nama");
                                        imgName[2] = name;
                                        ivImg3.setAlpha((float) 1);
                                        pbImgLoading3.hide();
                                        break;
                                    case 4:
                                        ivDelete4.setVisibility(View.VISIBLE);
                                        name = jsonResponse.getString("nama");
                                        imgName[3] = name;
                                        ivImg4.setAlpha((float) 1);
                                        pbImgLoading4.hide();
                                        break;
                                    case 5:
                                        ivDelete5.setVisibility(View.VISIBLE);
                                        name = jsonResponse.getString("nama");
                                        imgName[4] = name;
                                        ivImg5.setAlpha((float) 1);
                                        pbImgLoading5.hide();
                                        break;
                                }
                            } else {
                                // When the server refuses, the slot is cleared without recording a
                                // delete, its spinner is hidden and the server's "error_msg" is
                                // shown.
                                ImageView[] ivImgs = {ivImg1, ivImg2, ivImg3, ivImg4, ivImg5};
                                AVLoadingIndicatorView[] pbLoadings = {pbImgLoading1, pbImgLoading2, pbImgLoading3, pbImgLoading4, pbImgLoading5};
                                resetImage(ivImgs[i - 1], i, false, imgName[i - 1]);
                                pbLoadings[i - 1].hide();
                                String msg = jsonResponse.getString("error_msg");
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network or HTTP failure clears the slot the same way, so the user can
                        // take the photo again.
                        switch (i){
                            case 1:
                                resetImage(ivImg1, 1,false,imgName[0]);
                                pbImgLoading1.hide();
                                break;
                            case 2:
                                resetImage(ivImg2, 2,false,imgName[1]);
                                pbImgLoading2.hide();
                                break;
                            case 3:
                                resetImage(ivImg3, 3,false,imgName[2]);
                                pbImgLoading3.hide();
                                break;
                            case 4:
                                resetImage(ivImg4, 4,false,imgName[3]);
                                pbImgLoading4.hide();
                                break;
                            case 5:
                                resetImage(ivImg5, 5,false,imgName[4]);
                                pbImgLoading5.hide();
                                break;
                        }
                        Toast.makeText(getApplicationContext(), "Error upload image", Toast.LENGTH_SHORT).show();
                        Toast.makeText(getApplicationContext(),"Please retry", Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // No text fields go with the upload, only the image part.
                return new HashMap<>();
            }

            @Override
            protected Map<String, DataPart> getByteData() {
                Map<String, DataPart> params = new HashMap<>();
                // The part's file name is the current time in milliseconds plus ".jpg"; the
                // server's own name for the photo comes back as "nama".
                long imageName = System.currentTimeMillis();
                params.put("image", new DataPart(imageName + ".jpg", byteImage));
                return params;
            }
        };
        // One RequestQueue is shared by all uploads and stopped when this screen is destroyed.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(AddReport.this);
        // Requests on the shared queue run independently, so several slots can upload at once, and
        // each callback keeps its own i.
        requestQueue.add(volleyMultipartRequest);
    }


}
