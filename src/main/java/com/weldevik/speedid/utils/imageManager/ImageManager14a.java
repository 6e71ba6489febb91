/*
 * Gets images into an Android screen: it checks and requests camera and media permissions,
 * launches the camera, a gallery picker or a crop screen with startActivityForResult, and turns
 * what comes back into calls on an ImageListener. The host activity must forward its
 * onRequestPermissionsResult and onActivityResult calls here, and the context must be an Activity
 * because every launch casts it. Between launching an intent and receiving its result, the
 * request's state (ID_IMAGE, captureUri, CURRENT_PHOTO_PATH) lives on the instance, so a second
 * request started before the first returns overwrites it. Static helpers scale bitmaps to JPEG
 * bytes or Base64, write image files, decode downsampled bitmaps and render barcodes with ZXing,
 * and the nested Cache class writes JPEGs to the cache directory and hands them out through a
 * FileProvider URI.
 */
package com.weldevik.speedid.utils.imageManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings({"unused"})
public class ImageManager14a {

    // Request codes that onActivityResult uses to tell results apart; they share one switch with
    // the crop library's request code, so a duplicate value would not compile.
    private static final int REQUEST_IMAGE_CROP2 = 10;
    private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_PICK = 12;
    // Only this code is acted on in onRequestPermissionsResult; permission results with any other
    // code are ignored there.
    private static final int REQUEST_PERMISSION = 1200;
    // Both flags start true, so by default selectImageSource shows the Gallery/Camera dialog
    // instead of launching one action directly.
    private boolean isCapture = true;
    private boolean isPickImage = true;
    // Content URI handed to the camera as EXTRA_OUTPUT; onActivityResult reads it only when the
    // file at CURRENT_PHOTO_PATH is gone.
    public Uri captureUri = null;
    // Absolute path of the temp file the camera writes into; createNewImageFile sets it and the
    // capture methods set it again just before launching.
    public String CURRENT_PHOTO_PATH = "";
    // Tag supplied by the caller when a request starts and read back through getIDImage once a
    // result has arrived, so several image slots can share one manager.
    public int ID_IMAGE = 0;
    // bitmapCrop is filled when a CropImage result is loaded; getByteDataBitmapSrc and
    // getByteDataBitmapCrop encode these fields, so they should only be called once the field
    // holds a bitmap.
    Bitmap bitmapSrc, bitmapCrop;
    // Used as an Activity by every method that starts an activity or requests permissions, and as
    // a plain Context for content resolution and file paths.
    private Context context;
    private ImageListener listener;

    // The listener can be null here; only selectImageSource checks for that, and every other path
    // calls it directly.
    public ImageManager14a(Context context, ImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    // Builds the same three permissions that checkIsPermissionDenied tests: from API 33 (TIRAMISU)
    // the media read permissions replace the storage pair, while camera is always included.
    public static String[] permissionsList() {
        String[] permissions;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[3];
            permissions[0] = Manifest.permission.CAMERA;
            permissions[1] = Manifest.permission.READ_MEDIA_IMAGES;
            permissions[2] = Manifest.permission.READ_MEDIA_VIDEO;
        } else {
            permissions = new String[3];
            permissions[0] = Manifest.permission.CAMERA;
            permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            permissions[2] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        }
        return permissions;
    }

    // True when any of camera, read storage or write storage is denied; checkIsPermissionDenied
    // uses it below API 33.
    public boolean permission32IsNotGranted() {
        return (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_DENIED);
    }

    // API 33 counterpart of permission32IsNotGranted, covering images, video and camera.
    public boolean permission33IsNotGranted() {
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES)
                == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO)
                == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_DENIED);
    }

    // Picks the check that matches the array permissionsList returns, so the request and the check
    // always cover the same permissions.
    private boolean checkIsPermissionDenied() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                ? permission33IsNotGranted() : permission32IsNotGranted();
    }

    public int getIDImage() {
        return ID_IMAGE;
    }

    /**
     * Enable or disable capture on this ImageManager
     */
    public void isCaptureEnabled(boolean capture) {
        isCapture = capture;
    }

    /**
     * Enable or disable pick on this ImageManager
     */
    public void isPickEnabled(boolean pick) {
        isPickImage = pick;
    }

    /**
     * Requests permission
     * Note: Simply call that method when you need it
     */
    public void requestPermissions() {
        // If any permission is missing, all three are requested together and the answer arrives
        // later through onRequestPermissionsResult; when everything is already granted the
        // listener is called right away, on this call.
        if (checkIsPermissionDenied()) {
            ActivityCompat
                    .requestPermissions((Activity) context, permissionsList(), REQUEST_PERMISSION);
        } else
            listener.onPermissionGranted();
    }

    /**
     * Show dialog with options to browse images from gallery and capture images from camera
     * or just open gallery or just open camera depending on isCapture and isPickImage values
     */
    public void selectImageSource() {
        // Uses image tag 0.
        selectImageSource(0);
    }

    public void selectImageSource(int ID_IMAGE) {
        // The null listener is checked first and shown as a toast, because onError cannot be
        // reached without a listener.
        if (listener == null) {
            Toast.makeText(context, "Set ImageManager istener!",
                    Toast.LENGTH_SHORT).show();
            return;
        }

        // With both actions disabled nothing can be launched, so this is reported as an error;
        // with only one enabled, that action starts without a dialog.
        if (!isPickImage && !isCapture) {
            listener.onError(new Exception("No action specified for both image capture and image pick"));
            return;
        }
        if (isPickImage && isCapture)
            showImageSourceDialog(ID_IMAGE);
        else if (isPickImage) {
            pickImageFromGallery(ID_IMAGE);
        } else {
            captureImage(ID_IMAGE);
        }
    }

    private void showImageSourceDialog() {
        showImageSourceDialog(0);
    }

    /**
     * show dialog with options to browse images from gallery and capture images from camera
     */
    private void showImageSourceDialog(int ID_IMAGE) {
        // The negative button opens the gallery and the positive button the camera; each dismisses
        // the dialog before launching, and both pass the same tag on.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Pictures");

        builder.setNegativeButton("Gallery", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            pickImageFromGallery(ID_IMAGE);
        });

        builder.setPositiveButton("Camera", (dialogInterface, i) -> {
            dialogInterface.dismiss();
            captureImage(ID_IMAGE);
        });
        builder.show();
    }

    /**
     * It opens camera and the captured image is written to a new file
     * in the app's pictures directory
     */
    public void captureImage() {
        // Uses image tag 0.
        captureImage(0);
    }

    // Runs the same camera launch as captureImage but only launches the camera, so the caller
    // starts any crop after onImageCaptured. It catches only IOException, logs and toasts when the
    // URI is null, and reports "cannot access camera" when no camera app resolves.
    public void captureAndCropNew(int ID_IMAGE) {
        this.ID_IMAGE = ID_IMAGE;
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The grant flags on the intent let the camera app write into, and read, the FileProvider
        // URI passed as EXTRA_OUTPUT.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // resolveActivity returns null when no installed app handles ACTION_IMAGE_CAPTURE.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            try {
                // createNewImageFile also records the new file's path in CURRENT_PHOTO_PATH.
                File photoFile = createNewImageFile();
                // The authority string has to match a FileProvider the app declares, or
                // FileProvider cannot map the file to a URI.
                captureUri = FileProvider
                        .getUriForFile(context, "com.weldevik.speedid.fileprovider", photoFile);
                if (captureUri == null) {
                    Log.e("captureUri", "null");
                    Toast.makeText(context, "capture uri null", Toast.LENGTH_SHORT).show();
                    listener.onError(new Exception("cannot create file"));
                    return;
                }

                // When the crop library reports that reading this URI needs storage permission,
                // the permission is requested (API 23+) under the library's request code, the
                // attempt stops with an error, and the user has to start the capture again once it
                // is granted. That result arrives with a code onRequestPermissionsResult here does
                // not handle.
                if (CropImage.isReadExternalStoragePermissionsRequired(context, captureUri)) {
                    Log.e("CropImage.External", "CropImage.isReadExternalStoragePermissionsRequired true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((Activity) context).requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }
                    listener.onError(new Exception("Crop permission error"));
                    return;
                }

                // Stops when the camera permission is declared but not yet granted, since
                // launching the capture intent would fail.
                if (CropImage.isExplicitCameraPermissionRequired(context)) {
                    listener.onError(new Exception("Crop permission error"));
                    return;
                }
                // With EXTRA_OUTPUT the camera app writes the full-size photo into the file
                // instead of returning a small thumbnail in the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                CURRENT_PHOTO_PATH = photoFile.getAbsolutePath();
                // Both grants name the app's own package, one for write access and one for read
                // access.
                context.grantUriPermission("com.weldevik.speedid", captureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission("com.weldevik.speedid", captureUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context).startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } catch (IOException ex) {
                listener.onError(new Exception("cannot create file"));
            }
        } else
            listener.onError(new Exception("cannot access camera"));
    }

    // Launches the camera into a new temp file, with the same permission checks as
    // captureAndCropNew. When no camera activity resolves, it returns without calling the
    // listener, and the caught exceptions are passed on with only their message kept.
    public void captureImage(int ID_IMAGE) {
        try {
            this.ID_IMAGE = ID_IMAGE;
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            takePictureIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = createNewImageFile();
                captureUri = FileProvider
                        .getUriForFile(context, "com.weldevik.speedid.fileprovider", photoFile);
                if (captureUri == null) {
                    listener.onError(new Exception("cannot create file"));
                    return;
                }

                if (CropImage.isReadExternalStoragePermissionsRequired(context,
                        captureUri)) {
                    Log.e("CropImage.External", "CropImage.isReadExternalStoragePermissionsRequired true");
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        ((Activity) context).requestPermissions(
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                    }
                    listener.onError(new Exception("Crop permission error"));
                    return;
                }

                if (CropImage.isExplicitCameraPermissionRequired(context)) {
                    listener.onError(new Exception("Crop permission error"));
                    return;
                }
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                CURRENT_PHOTO_PATH = photoFile.getAbsolutePath();
                context.grantUriPermission("com.weldevik.speedid", captureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission("com.weldevik.speedid", captureUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context).startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        } catch (SecurityException | IOException | android.content.ActivityNotFoundException ex) {
            // The wrapped message can be null when the original exception had none.
            listener.onError(new Exception(ex.getMessage()));
        }
    }

    public void pickImageFromGallery() {
        pickImageFromGallery(0);
    }

    // Opens a chooser over ACTION_PICK for any image type, with EXTRA_LOCAL_ONLY asking for
    // content already on the device; the chosen URI comes back in the REQUEST_IMAGE_PICK case. Any
    // failure to launch is reported as a missing gallery app.
    public void pickImageFromGallery(int ID_IMAGE) {
        try {
            this.ID_IMAGE = ID_IMAGE;
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            ((Activity) context).startActivityForResult(Intent
                    .createChooser(intent, context.getString(R.string.select_picture)), REQUEST_IMAGE_PICK);
        } catch (Exception e) {
            listener.onError(new Exception("Gallery app not available"));
        }
    }

    public byte[] getByteDataBitmapCrop() {
        return getByteDataFromBitmap(bitmapCrop);
    }

    public byte[] getByteDataBitmapSrc() {
        return getByteDataFromBitmap(bitmapSrc);
    }

    // Defaults: longest side at most 1280 pixels, JPEG quality 100.
    public static byte[] getByteDataFromBitmap(Bitmap bitmap) {
        return getByteDataFromBitmap(bitmap, 1280, 100);
    }

    // Scales down only when a side exceeds resize, keeping the aspect ratio. With resize 1280:
    // 4000x3000 gives ratio 1.333, so height (int)(1280/1.333)=960 and width 1280; 3000x4000 gives
    // ratio 0.75, so width 960 and height 1280; a 2000x2000 square takes the else branch and
    // becomes 1280x1280. Smaller images are compressed at their own size, and a null bitmap throws
    // NullPointerException.
    public static byte[] getByteDataFromBitmap(Bitmap bitmap, int resize, int qualityInt) {
        int TAKEN_IMAGE_WIDTH = bitmap.getWidth();
        int TAKEN_IMAGE_HEIGHT = bitmap.getHeight();
        if (TAKEN_IMAGE_WIDTH > resize || TAKEN_IMAGE_HEIGHT > resize) {
            // Scale down so the longer side equals resize, keeping the aspect ratio
            float resizeRatio = (float) TAKEN_IMAGE_WIDTH / (float) TAKEN_IMAGE_HEIGHT;
            if (resizeRatio > 1) {
                TAKEN_IMAGE_HEIGHT = (int) (resize / resizeRatio);
                TAKEN_IMAGE_WIDTH = resize;
            } else {
                TAKEN_IMAGE_WIDTH = (int) (resize * resizeRatio);
                TAKEN_IMAGE_HEIGHT = resize;
            }
            bitmap = Bitmap.createScaledBitmap(bitmap, TAKEN_IMAGE_WIDTH, TAKEN_IMAGE_HEIGHT, true);
        }
        // Logs the size after any scaling, then logs the JPEG byte count.
        Log.e("new size image", TAKEN_IMAGE_WIDTH + ", " + TAKEN_IMAGE_HEIGHT);
        ByteArrayOutputStream qualityByteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityInt, qualityByteArrayOutputStream);
        Log.e("image size", qualityByteArrayOutputStream.size() + "");
        return qualityByteArrayOutputStream.toByteArray();
    }

    // Encodes the bitmap at full size as a JPEG data URI; the whitespace is stripped because
    // Base64.DEFAULT inserts line breaks into long output.
    public static String Bitmap2StringPostData(Bitmap bmp) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        return ("data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.DEFAULT)).replaceAll("\\s+", "");
    }

    // Goes through the scaled 1280/100 path, and the Base64.DEFAULT line breaks are kept, unlike
    // Bitmap2StringPostData.
    public static String getBitmap2Base64Str(Bitmap bitmap) {
        return Base64.encodeToString(getByteDataFromBitmap(bitmap), Base64.DEFAULT);
    }

    public static Bitmap getBase64String2Bitmap(String bitmap2String) {
        // Base64.decode throws IllegalArgumentException on bad Base64, and decodeByteArray returns
        // null when the bytes are not an image format it knows.
        byte[] decodeByteArray = Base64.decode(bitmap2String.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodeByteArray, 0, decodeByteArray.length);
    }

    /**
     * Delegate onRequestPermissionsResult from Activity or Fragment to this method
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the request started by requestPermissions is handled here.
        if (requestCode == REQUEST_PERMISSION) {
            Map<String, Integer> perms = new HashMap<>();
            // allow starts true only when results came back; an interrupted request with empty
            // arrays stays false.
            boolean allow = grantResults.length > 0;
            // permissions and grantResults are parallel arrays, so index i in one matches index i
            // in the other.
            for (int i = 0; i < permissions.length; i++) {
                Log.e("permission", permissions[i] + "=" + grantResults[i]);
                perms.put(permissions[i], grantResults[i]);
            }
            // If the arrays are empty, the request was interrupted, allow is false, and it is
            // treated as denied.
            for (String s : permissions) {
                // The first permission not granted marks the whole request as denied and ends the
                // scan.
                if (perms.get(s) != PackageManager.PERMISSION_GRANTED) {
                    allow = false;
                    Log.e("permission er", s.toString());
                    break;
                }
            }
            if (allow) {
                listener.onPermissionGranted();
            } else {
                // The popup offers to open the app's settings page; onError is called straight
                // after it is shown, whatever the user then picks.
                CommonPopup.customConfirmPopup(context, null,
                        "Permissions denied. please accept all require permission " +
                                "in app", "Setting", "Cancel", new CommonPopup.OnEvent() {
                            @Override
                            public void onOk() {
                                gotoAppsSetting(context);
                            }

                            @Override
                            public void onCancel() {

                            }

                            @Override
                            public void onOther() {

                            }
                        });
                listener.onError(new Exception("Permissions denied"));
            }
        }
    }

    /**
     * Delegate onActivityResult from Activity or Fragment to this method
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK, RESULT_CANCELED and the crop error result are handled. A cancel is
        // reported as an error for every request code, and other result codes produce no callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_CROP2: {
                    // The ImageCropper screen returns the cropped image's URI as a string extra
                    // named "uri", so no bitmap is passed to the listener.
                    Uri imageUri = Uri.parse(data.getStringExtra("uri"));
                    listener.onImageCropped(null, imageUri);
                    break;
                }
                case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE:
                    // Loads the library's crop result at full size into bitmapCrop before handing
                    // it over.
                    Uri resultUri = CropImage.getActivityResult(data).getUri();
                    try {
                        bitmapCrop = MediaStore.Images.Media.getBitmap(context.getContentResolver(),
                                resultUri
                        );
                        listener.onImageCropped(bitmapCrop, resultUri);
                    } catch (IOException e) {
                        listener.onError(e);
                        // The listener is notified and no crop result is delivered.
                    }
                    break;
                // The library's crop error usually comes as a result code and is handled in the
                // last branch; this case runs only when RESULT_OK arrives with that value as the
                // request code.
                case CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE:
                    Exception error = CropImage.getActivityResult(data).getError();
                    listener.onError(error);
                    break;
                case REQUEST_IMAGE_CAPTURE:
                    // createNewImageFile creates the file before the camera starts, so this branch
                    // is taken whenever that file still exists, and the listener gets its URI with
                    // a null bitmap.
                    File imgFile = new File(CURRENT_PHOTO_PATH);
                    if (imgFile.exists()) {
                        Uri imageUri = Uri.fromFile(imgFile);
                        listener.onImageCaptured(null, imageUri);
                    } else if (captureUri == null) {
                        listener.onError(new Exception("error saving image"));
                    } else {
                        try {
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), captureUri);
                            Uri uri = saveImage(bitmap);
                            if (uri == null) break;
                            Log.e("uri n", " : " + uri.getPath());
                            listener.onImageCaptured(bitmap, uri);
                        } catch (IOException e) {
                            listener.onError(new Exception("error saving image"));
                        }
                    }
                    break;
                case REQUEST_IMAGE_PICK:
                    // The picked content URI is passed on unchanged; the image is not copied.
                    Uri file = data.getData();
                    listener.onImagePicked(file);
                    break;
            }

        } else if (resultCode == Activity.RESULT_CANCELED)
            listener.onError(new Exception("Operation canceled"));
        else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE
                && requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE)
            listener.onError(CropImage.getActivityResult(data).getError());
    }

    // Writes a PNG to cache/images/captured_image.png, replacing the last one. On IOException the
    // listener is told, but the URI for the file is still returned.
    private Uri saveImageToCache(Bitmap bitmap) {
        File imagePath = new File(context.getCacheDir(), "images");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File file = new File(imagePath, "captured_image.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            listener.onError(e);
        }
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);

    }

    // Writes a JPEG named captured_image.jpg to the app-specific external Pictures folder, so each
    // call overwrites the last capture. It returns null after reporting a write failure.
    private Uri saveImage(Bitmap bitmap) {
        File imagePath = new File(context.getExternalFilesDir(""), "Pictures");
        if (!imagePath.exists()) {
            imagePath.mkdirs();
        }
        File file = new File(imagePath, "captured_image.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            listener.onError(e);
            return null;
        }
        return FileProvider.getUriForFile(context,
                context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Crop image with CropImageView
     *
     * @param imageUri
     */
    public void cropImage(Uri imageUri) {
        // Starts the crop library's activity with guidelines shown; its result returns under
        // CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .start((Activity) context);
    }

    // Starts ImageCropper with the URI as a string and the aspect ratio as two int extras; its
    // result is read in the REQUEST_IMAGE_CROP2 case. A null imageUri throws at toString.
    public void cropNewImage(Uri imageUri, int ratioX, int ratioY) {
        Intent intent = new Intent(context, ImageCropper.class).putExtra("uri", imageUri.toString())
                .putExtra("ratioX", ratioX).putExtra("ratioY", ratioY);
        ((Activity) context).startActivityForResult(intent, REQUEST_IMAGE_CROP2);
    }

    /**
     * Crop image with CropImageView
     * With aspect ratio
     *
     * @param imageUri
     * @param aspectRatioX
     * @param aspectRatioY
     */
    public void cropImage(Uri imageUri, int aspectRatioX, int aspectRatioY) {
        // Same as cropImage(Uri) but with a fixed aspect ratio for the crop window.
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .setAspectRatio(aspectRatioX, aspectRatioY).start((Activity) context);
    }

    /**
     * Checks whether the device has a camera2 feature or not.
     * A device without cameras, or with any legacy-level camera, counts as not supported.
     */
    public static boolean hasCamera2(Context context) {
        if (context == null) return false;
        // The camera2 API (CameraManager) exists only from API 21, so older devices report false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] cameraId = manager.getCameraIdList();
            boolean camera2Support = false;
            // Returns true only if every camera reports a hardware level other than legacy; an
            // empty or blank ID also ends the scan with false.
            if (cameraId.length == 0) {
                camera2Support = false;
            } else {
                for (String id : cameraId) {
                    if (id == null || id.trim().isEmpty()) {
                        camera2Support = false;
                        break;
                    }
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
                    if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL)
                            == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        camera2Support = false;
                        break;
                    } else camera2Support = true;
                }
            }
            return camera2Support;
        } catch (Throwable e) {
            return false;
        }
    }

    // Writes the bytes as they are (no re-encoding) into a new temp file and returns its absolute
    // path. Because it goes through createNewImageFile, it also overwrites CURRENT_PHOTO_PATH.
    public String writeImage(byte[] data) throws IOException {
        File image = createNewImageFile();
        OutputStream outputStream = new FileOutputStream(image);
        outputStream.write(data);
        outputStream.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Log.e("path img", FileSystems.getDefault().getPath(image.getPath()).toString());
        return image.getAbsolutePath();
    }

    // Static version for use without an instance; it leaves CURRENT_PHOTO_PATH untouched.
    public static String writeImage(Context context, byte[] data) throws IOException {
        File image = createNewImageFile(context);
        OutputStream outputStream = new FileOutputStream(image);
        outputStream.write(data);
        outputStream.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            Log.e("path img", FileSystems.getDefault().getPath(image.getPath()).toString());
        return image.getAbsolutePath();
    }

    private File createNewImageFile() throws IOException {
        // Create an image file name
        File storageDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        // createTempFile adds a random part between prefix and suffix, so two files made in the
        // same second still get distinct names. If getExternalFilesDir returns null, the default
        // temp directory is used.
        File image = File.createTempFile(newFileName(), /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
        // Remember the file path for the capture result
        CURRENT_PHOTO_PATH = image.getAbsolutePath();
        return image;
    }

    private static File createNewImageFile(Context context) throws IOException {
        // Create an image file name
        File storageDir = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
        return File.createTempFile(newFileName(), /* prefix */
                ".jpg", /* suffix */
                storageDir /* directory */
        );
    }

    public static String newFileName() {
        return newFileName("");
    }

    public static String newFileName(String extra) {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "img_" + timeStamp + extra;
    }

    public Uri createUriBitmap(byte[] data) throws IOException {
        File image = createNewImageFile();
        OutputStream outputStream = new FileOutputStream(image);
        outputStream.write(data);
        outputStream.close();
        return Uri.fromFile(image);
    }

    // Decodes in two passes. The first reads only the size and closes the stream because it is
    // used up, and a width or height of -1 means the data could not be decoded, so null is
    // returned. The second pass reopens the URI and decodes with a power-of-two sample size that
    // brings the longest side near 96 pixels.
    public static Bitmap getBitmapFromUri(Context context, Uri uri) throws IOException {
        InputStream input = context.getContentResolver().openInputStream(uri);

        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;//optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
            return null;
        }

        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ?
                onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

        // originalSize / 96 is integer division. For 4000x3000 the longest side is 4000, 4000/96 =
        // 41, and getPowerOfTwoForSampleRatio turns 41 into 32, so the bitmap decodes at about
        // 125x93. Sides of 96 or less give ratio 1.0.
        double ratio = (originalSize > 96) ? (originalSize / 96) : 1.0;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bitmapOptions.inDither = true; //optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        input = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        return bitmap;
    }

    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // highestOneBit rounds down to a power of two (41 -> 32, 5 -> 4); a ratio below 1 floors
        // to 0, and 0 is mapped to 1.
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    // Opens the system details page for the package named in the URI; the permission-denied popup
    // calls it from its OK button.
    public static void gotoAppsSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.weldevik.speedid"));
        context.startActivity(intent);
    }

    /**
     * Interface to send data back to your app, it is better to use interface as you just need to
     * integrate ImageManager into your project and Implement ImageListener in your
     * activity / fragment to get results when they are ready
     */
    public interface ImageListener {
        /**
         * Notifies that required permissions have been granted
         * <p>
         * you can integrate selectImageSoureces() in your Activity / Fragement
         */
        void onPermissionGranted();

        /**
         * You get the picked image as Uri
         *
         * @param uri
         */
        void onImagePicked(Uri uri);

        /**
         * You get the captured image as Bitmap and Uri
         *
         * @param bitmap
         * @param uri
         */
        void onImageCaptured(Bitmap bitmap, Uri uri);

        /**
         * The bitmap is null when the crop came from ImageCropper, and only the URI is set then.
         */
        void onImageCropped(Bitmap bitmap, Uri uri);

        /**
         * Notifies that an operation failed
         *
         * @param e
         */
        void onError(Exception e);
    }

    /**
     * Get QR or bar code as bitmap having width = 800, height = 400
     *
     * @param qrCodeData
     * @param format
     * @return
     * @throws WriterException
     */
    public static Bitmap qrBarCodeAsBitmap(String qrCodeData, BarcodeFormat format) throws WriterException {
        // Returns null for null data and for content the writer rejects with
        // IllegalArgumentException; a WriterException still reaches the caller.
        if (qrCodeData == null) {
            return null;
        }
        // Requested size is 800x400; the bitmap takes its size from the returned matrix.
        int dimIm = 800;
        int dimAl = 400;

        // The ECI char for UTF-8 only have to be added if there are special characters in the string and UTF-8 is not
        // the default character set
        String guessAppropriateEncoding = guessAppropriateEncoding(qrCodeData);
        // hintMap stays null when every char fits in one byte, so the writer uses its default
        // character set.
        Map<EncodeHintType, Object> hintMap = null;
        if (guessAppropriateEncoding != null) {
            hintMap = new EnumMap<>(EncodeHintType.class);
            hintMap.put(EncodeHintType.CHARACTER_SET, guessAppropriateEncoding);
        }

        MultiFormatWriter qrCodeWriter1 = new MultiFormatWriter();
        BitMatrix bitMatrix = null;
        try {
            bitMatrix = qrCodeWriter1.encode(qrCodeData, format, dimIm, dimAl, hintMap);
        } catch (IllegalArgumentException iae) {
            return null;
        }

        int width = bitMatrix.getWidth();
        int height = bitMatrix.getHeight();
        int[] pixels = new int[width * height];

        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // Set modules become opaque black; unset ones are white with zero alpha, so the
                // background shows through.
                pixels[offset + x] = bitMatrix.get(x, y) ? 0xFF000000 : 0x00FFFFFF;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) if (contents.charAt(i) > 0xFF) return "UTF-8";
        return null;
    }

    // Holds JPEGs in cache/images as <name>.jpeg and builds content URIs for them with the
    // "<package>.provider" authority.
    public static class Cache {
        public static final String TAG = "Cache";
        private static final int COMPRESS_QUALITY = 100;
        private static final String FILE_EXTENSION = ".jpeg";
        private static final String CHILD_DIR = "images";
        private static final String TEMP_FILE_NAME = "img";
        private final Context context;

        /**
         * Saves the bitmap as testImg.jpeg, then sends an ACTION_SEND intent carrying a fixed text
         * and the image URI. FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read that URI,
         * and if the save fails nothing is sent.
         */
        public void shareImage(Bitmap bitmap){
            Cache cache = new Cache(context);
            if (cache.saveImgToCache(bitmap, "testImg") == null) return;
            // The URI is built from the same fixed name just written, so it points at the file
            // saved on the line above.
            Uri uri =cache.getUriByFileName("testImg");

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, "whatsAppMessage");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);
        }

        public Cache(Context context) {
            this.context = context;
        }

        /**
         * Returns the directory, not the written file, or null when writing fails. An empty or
         * null name falls back to "img".
         */
        public File saveImgToCache(Bitmap bitmap, String fileName) {
            if (TextUtils.isEmpty(fileName))
                fileName = TEMP_FILE_NAME;
            File cachedDir = null;
            try {
                // mkdirs is a no-op when the folder already exists, and an existing file with the
                // same name is overwritten.
                cachedDir = new File(context.getCacheDir(), CHILD_DIR);
                cachedDir.mkdirs();
                FileOutputStream fileOutputStream = new
                        FileOutputStream(cachedDir + "/" + fileName + FILE_EXTENSION);
                // JPEG at quality 100, even though the file extension is .jpeg and not .jpg.
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fileOutputStream);

                fileOutputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "saveImgToCache error: " + bitmap, e);
                return null;
            }
            // On IOException null is returned instead of the directory.
            return cachedDir;
        }

        public Uri saveToCacheAndGetUri(Bitmap bitmap) {
            return saveToCacheAndGetUri(bitmap, null);
        }

        /**
         * imgName goes unchanged to getImageUri, which applies the same "img" fallback, so the URI
         * names the file saveImgToCache just wrote.
         */
        public Uri saveToCacheAndGetUri(Bitmap bitmap, String imgName) {
            File pictures = saveImgToCache(bitmap, imgName);
            if (pictures == null) return null;
            return getImageUri(pictures, imgName);
        }

        public Uri getUriByFileName(String fileName) {
            // An empty or null name returns null here, unlike saveImgToCache, which falls back to
            // "img".
            if (!TextUtils.isEmpty(fileName)) {
                File cachedDir = new File(context.getCacheDir(), CHILD_DIR);
                File file = new File(cachedDir, fileName + FILE_EXTENSION);
                return FileProvider.getUriForFile(context,
                        context.getPackageName() + ".provider", file);
            }
            return null;
        }

        private Uri getImageUri(File path, String name) {
            // Mirrors the naming in saveImgToCache, so a null or empty name maps to img.jpeg.
            String fileName = TextUtils.isEmpty(name) ? TEMP_FILE_NAME : name;
            File file = new File(path, fileName + FILE_EXTENSION);
            return FileProvider.getUriForFile(context,
                    context.getPackageName() + ".provider",
                    file);
        }

        public String getContentType(Uri uri) {
            // The MIME type comes from the content resolver and can be null when no provider knows
            // the URI.
            return this.context.getContentResolver().getType(uri);
        }
    }
}
