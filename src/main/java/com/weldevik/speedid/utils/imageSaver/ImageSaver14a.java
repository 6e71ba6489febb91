/*
 * Lets an Activity capture photos with the camera or pick them from the gallery, then crop,
 * resize, compress, encode, cache and save images, and build QR or barcode bitmaps. The host must
 * pass an Activity as the context and forward its permission and activity results to
 * onRequestPermissionsResult and onActivityResult, because every launch here uses
 * startActivityForResult and the outcome comes back only through those forwarded calls. Launch
 * methods store state in ID_IMAGE, CURRENT_PHOTO_PATH and captureUri, and onActivityResult reads
 * that state later to decide which ImageListener callback to fire. The nested ImageCompressor and
 * Cache classes and the static helpers work without any of this instance state.
 */
package com.weldevik.speedid.utils.imageSaver;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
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
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * One instance serves one host screen. A second capture or pick started before the first result
 * arrives overwrites the shared fields, so the result is then handled with the newer request's
 * path, Uri and id.
 */
public class ImageSaver14a {

    /**
     * Cast to Activity wherever something is launched, so callers must pass an Activity, not an
     * application context.
     */
    private Context context;
    /**
     * Receives every outcome of permission, capture, pick and crop flows. selectImageSource checks
     * it for null, but the other paths call it directly.
     */
    private ImageListener listenerImg;
    /**
     * Set only by saveToFolder, and read when the directory picker result arrives in
     * onActivityResult.
     */
    private FolderListener folderListener;
    /**
     * bitmapCrop is filled when a crop result arrives and is read back by getByteDataBitmapCrop.
     */
    Bitmap bitmapSrc, bitmapCrop;
    /**
     * Both default to true, so selectImageSource shows the two-choice dialog until one of them is
     * turned off.
     */
    private boolean isCapture = true, isPickImage = true;
    /**
     * FileProvider content Uri handed to the camera as EXTRA_OUTPUT. The capture result falls back
     * to it when the file at CURRENT_PHOTO_PATH is gone.
     */
    public Uri captureUri = null;
    /**
     * Request codes match results in the forwarded callbacks. UCrop uses its own REQUEST_CROP
     * code, so these values only need to stay distinct from each other and from that one.
     */
    private static final int REQUEST_PERMISSION = 1200;
    private static final int REQUEST_IMAGE_CAPTURE = 1111;

    private static final int REQUEST_IMAGE_PICK = 1211;

    private static final int REQUEST_CODE_OPEN_DIRECTORY = 1310;

    /**
     * Absolute path of the last file made by createNewImageFile, read in onActivityResult to find
     * the captured photo.
     */
    public String CURRENT_PHOTO_PATH = "";

    /**
     * Caller-chosen tag for the image slot being filled. It is stored before each launch so the
     * host can read it with getIDImage when the result callback arrives.
     */
    public int ID_IMAGE = 0;

    /**
     * API 33 (TIRAMISU) replaced broad storage access with the per-media READ_MEDIA permissions,
     * so the list depends on the running SDK. Camera is requested on both branches.
     */
    public static String[] permissionsList() {
        String[] PERMISSIONS;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
            };
        } else {
            PERMISSIONS = new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
            };
        }
        return PERMISSIONS;
    }

    /**
     * True if any of the three pre-33 permissions is denied. Used only on SDK levels below 33.
     */
    public boolean permission32IsNotGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                ;
    }

    /**
     * Same check for the API 33+ permission set. One denied permission is enough to return true.
     */
    public boolean permission33IsNotGranted() {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED ||
                ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                ;
    }

    /**
     * Selects the check matching permissionsList so that the permissions tested are the same ones
     * requested.
     */
    private boolean checkIsPermissionDenied() {
        boolean isDenied = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            isDenied = permission33IsNotGranted();
        } else {
            isDenied = permission32IsNotGranted();
        }
        return isDenied;
    }

    public int getIDImage() {
        return ID_IMAGE;
    }

    /**
     * Only stores the flag. It takes effect at the next selectImageSource call.
     */
    public void isCaptureEnabled(boolean isCaptureAllowed) {
        this.isCapture = isCaptureAllowed;
    }

    public void isPickEnabled(boolean isPickImageAllowed) {
        this.isPickImage = isPickImageAllowed;
    }

    /**
     * The listener is required because most flows report through it without a null check.
     */
    public ImageSaver14a(Context context, ImageListener listener) {
        this.context = context;
        this.listenerImg = listener;
    }

    // Call this method when the fragment/activity is ready to check permissions
    public void requestPermissions() {
        // When something is missing, the answer arrives asynchronously in the host's
        // onRequestPermissionsResult, which must forward it here. When all are held,
        // onPermissionGranted fires at once.
        if (checkIsPermissionDenied()) {
            ActivityCompat.requestPermissions((Activity) context, permissionsList(), REQUEST_PERMISSION);
        } else {
            listenerImg.onPermissionGranted();
        }
    }

    // Prompt for selecting image source
    public void selectImageSource() {
        // Uses slot id 0.
        selectImageSource(0);
    }

    // Prompt for selecting image source
    public void selectImageSource(int id) {
        // A missing listener only produces a toast, so nothing is launched and no callback can
        // fire.
        if (listenerImg == null) {
            Toast.makeText(context, "Set ImageManager istener!", Toast.LENGTH_SHORT).show();
        } else {
            // Both sources allowed shows a chooser, one allowed launches it directly, and none
            // allowed reports an error without any UI.
            if (isPickImage || isCapture) {
                if (isPickImage && isCapture) {
                    showImageSourceDialog(id);
                } else if (isPickImage) {
                    pickImageFromGallery(id);
                } else {
                    captureImage(id);
                }
            } else {
                listenerImg.onError(new Exception("No action specified for both image capture and image pick"));
            }
        }

    }

    // Show dialog to choose between Camera and Gallery
    private void showImageSourceDialog() {
        showImageSourceDialog(0);
    }

    /**
     * The buttons call straight into the pick and capture launchers with the same id, so the
     * chosen slot survives the user's choice. Dismissing the dialog without a choice launches
     * nothing and fires no callback.
     */
    private void showImageSourceDialog(int idImg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Pictures");
        // Gallery sits on the negative button and Camera on the positive one, so their positions
        // follow the platform's dialog button order.
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                pickImageFromGallery(idImg);
            }
        });
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                captureImage(idImg);
            }
        });
        builder.show();
    }

    // Handle image capture with Camera
    public void captureImage() {
        captureImage(0);
    }

    /**
     * Same flow as captureImage, except that the FileProvider authority comes from the runtime
     * package name and only IOException is caught here. A missing camera app is reported as
     * "cannot access camera".
     */
    public void captureAndCropNew(int idImg) {
        this.ID_IMAGE = idImg;

        // The grant flags ask the camera app to be given read and write access to the EXTRA_OUTPUT
        // Uri set below.
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        takePictureIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        // resolveActivity returns null when no installed app handles image capture, for example on
        // some emulators, so nothing is launched in that case.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile = null;
            try {
                // createNewImageFile already creates an empty file and sets CURRENT_PHOTO_PATH.
                // The assignment below repeats the same path.
                photoFile = createNewImageFile();
                captureUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        photoFile);
                if (captureUri == null) {
                    Toast.makeText(context, "capture uri null", Toast.LENGTH_SHORT).show();
                    listenerImg.onError(new Exception("cannot create file"));
                    return;
                }

                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // onActivityResult checks this path first when the capture result returns.
                CURRENT_PHOTO_PATH = photoFile.getAbsolutePath();
                String packageName = "com.weldevik.speedid";
                // Grants the URI permissions to the hard-coded package name so access is held by
                // that package explicitly.
                context.grantUriPermission(packageName, captureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission(packageName, captureUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context)
                        .startActivityForResult(takePictureIntent,
                                REQUEST_IMAGE_CAPTURE);
            } catch (IOException e) {
                listenerImg.onError(new Exception("cannot create file"));
            }
        } else {
            listenerImg.onError(new Exception("cannot access camera"));
        }
    }

    /**
     * Launches the camera so that it writes into a fresh file under app-specific Pictures. The
     * result arrives as REQUEST_IMAGE_CAPTURE and is read back through CURRENT_PHOTO_PATH or
     * captureUri.
     */
    public void captureImage(int idImg) {
        this.ID_IMAGE = idImg;
        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cameraIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            if (cameraIntent.resolveActivity(context.getPackageManager()) != null) {
                // The authority string here is fixed and must equal a provider authority declared
                // for the app, because FileProvider.getUriForFile throws IllegalArgumentException
                // otherwise.
                File photoFile = createNewImageFile();
                captureUri = FileProvider.getUriForFile(context,
                        "com.weldevik.speedid.fileprovider",
                        photoFile);
                if (captureUri == null) {
                    listenerImg.onError(new Exception("cannot create file"));
                    return;
                }

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                CURRENT_PHOTO_PATH = photoFile.getAbsolutePath();
                String packageName = "com.weldevik.speedid";
                context.grantUriPermission(packageName, captureUri,
                        Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission(packageName, captureUri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context)
                        .startActivityForResult(cameraIntent, REQUEST_IMAGE_CAPTURE);

            } else {
                listenerImg.onError(new Exception("resolveActivity getPackageManager null (Emulator not support!)"));
            }
        } catch (SecurityException | IOException | ActivityNotFoundException ex) {
            listenerImg.onError(new Exception(ex.getMessage()));
        }
    }


    // Handle image picking from Gallery
    public void pickImageFromGallery() {
        pickImageFromGallery(0);
    }

    /**
     * Opens a chooser over apps that can pick an image. The chosen Uri comes back as
     * REQUEST_IMAGE_PICK and is copied into app storage by onActivityResult.
     */
    public void pickImageFromGallery(int idImg) {
        try {
            this.ID_IMAGE = idImg;
            // ACTION_PICK with an image type and EXTRA_LOCAL_ONLY limits results to images already
            // on the device. The chooser wrapper lets the user pick the app.
            Intent pickImageIntent = new Intent(Intent.ACTION_PICK);
            pickImageIntent.setType("image/*");  // This allows only image types
            pickImageIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pickImageIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            ((Activity) context)
                    .startActivityForResult(Intent.createChooser(pickImageIntent, context.getString(R.string.select_picture)),
                            REQUEST_IMAGE_PICK);
        } catch (Exception ex) {
            listenerImg.onError(new Exception("Gallery app not available"));
        }
    }

    /**
     * Alternative picker aimed at the MediaStore images collection. It also prepares a temp file
     * and sets captureUri, but its result is still handled by the REQUEST_IMAGE_PICK branch, which
     * reads only the returned data Uri. When no app resolves, it returns silently without calling
     * the listener.
     */
    public void pickImageFromGallery2(int idImg) {
        this.ID_IMAGE = idImg;
        // The setType call that follows replaces the data Uri passed to this constructor, because
        // Intent.setType clears any previously set data.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");
        pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
        pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        pickIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        try {
            if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile = createNewImageFile();
                captureUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        photoFile);
                if (captureUri == null) {
                    listenerImg.onError(new Exception("cannot create file"));
                    return;
                }

                // EXTRA_OUTPUT is attached here too, so a picker that honours it would write into
                // the temp file.
                pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                CURRENT_PHOTO_PATH = photoFile.getAbsolutePath();
                String packageName = "com.weldevik.speedid";
                context.grantUriPermission(packageName, captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission(packageName, captureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context).startActivityForResult(pickIntent, REQUEST_IMAGE_PICK);
            }
        } catch (SecurityException | IOException | ActivityNotFoundException ex) {
            listenerImg.onError(new Exception(ex.getMessage()));
        }

    }

    // Interface to return the cropped image via callback
    public interface ImageListener {
        /**
         * Fired for launch failures, denied permissions, cancellations, crop errors and file
         * errors. Messages are plain Exception texts.
         */
        void onError(Exception er);

        /**
         * Receives a file Uri of the app-private copy, not the Uri returned by the picker.
         */
        void onImagePicked(Uri uri);

        /**
         * The bitmap is null when the capture file was found on disk. It is only decoded in the
         * fallback path that reads captureUri.
         */
        void onImageCaptured(Bitmap croppedImage, Uri uri);

        /**
         * Fired after a UCrop result. The bitmap is null if decoding the output Uri threw
         * IOException.
         */
        void onImageCropped(Bitmap croppedImage, Uri uri);

        void onPermissionGranted();

    }

    // Returns the cropped image when available

    public byte[] getByteDataBitmapCrop() {
        // Encodes the last cropped bitmap with the default 1280 px limit and quality 100.
        return getByteDataFromBitmap(bitmapCrop);
    }

    /**
     * Reads bitmapSrc, which only holds a bitmap if something assigns it before this call.
     */
    public byte[] getByteDataBitmapSrc() {
        return getByteDataFromBitmap(bitmapSrc);
    }

    /**
     * Defaults: longest side capped at 1280 px, JPEG quality 100.
     */
    public static byte[] getByteDataFromBitmap(Bitmap bitmap) {
        return getByteDataFromBitmap(bitmap, 1280, 100);
    }

    /**
     * Fits the image inside a targetSize square while keeping its aspect ratio, then JPEG-encodes
     * it in memory. Images already within the limit keep their size but are still re-encoded.
     */
    public static byte[] getByteDataFromBitmap(Bitmap bitmap, int targetSize, int qualityCompressJPG) {
        // Resize the image if either dimension exceeds targetSize pixels
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth = originalWidth;
        int newHeight = originalHeight;

        // If the image dimensions exceed the max size, scale it down
        if (originalWidth > targetSize || originalHeight > targetSize) {
            // Example with 1280: 4000x3000 gives ratio 1.333, so 1280x960. A portrait 3000x4000
            // gives ratio 0.75, so 960x1280. A square takes the else branch and becomes 1280x1280.
            // The int casts truncate fractional pixels.
            float aspectRatio = (float) originalWidth / (float) originalHeight;
            if (aspectRatio > 1) {
                newWidth = targetSize;
                newHeight = (int) (targetSize / aspectRatio);
            } else {
                newHeight = targetSize;
                newWidth = (int) (targetSize * aspectRatio);
            }

            // Create a resized bitmap
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        }

        // Logs the final dimensions and the encoded byte count at error level for every call.
        Log.e("new size image", newWidth + ", " + newHeight);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualityCompressJPG, byteArrayOutputStream);

        byte[] byteArray = byteArrayOutputStream.toByteArray();
        Log.e("image size", byteArray.length + "");
        return byteArray;
    }

    /**
     * Encodes at full quality without resizing and returns a data URI string
     * ("data:image/jpeg;base64," plus payload) suitable for posting as text.
     */
    public static String Bitmap2StringPostData(Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        encoded = "data:image/jpeg;base64," + encoded ;
        encoded = encoded.replaceAll("\\s+", ""); // strip line breaks from the Base64 output
        return encoded;
    }

    /**
     * Unlike Bitmap2StringPostData, this one resizes through getByteDataFromBitmap first and keeps
     * Base64.DEFAULT line breaks, with no data URI prefix.
     */
    public static String getBitmap2Base64Str(Bitmap bitmap) {
        return Base64.encodeToString(getByteDataFromBitmap(bitmap), Base64.DEFAULT);
    }

    /**
     * Expects raw Base64 without a "data:" prefix. BitmapFactory returns null when the decoded
     * bytes are not an image.
     */
    public static Bitmap getBase64String2Bitmap(String encoded) {
        byte[] decodedString = Base64.decode(encoded.getBytes(), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
    }

    // Handle permission request results
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored, so the host can forward every permission result here.
        if (requestCode == REQUEST_PERMISSION) {
            // An empty grantResults array is treated as a denial. The platform delivers one when
            // the request was interrupted.
            boolean isGranted = grantResults.length > 0;
            Map<String, Integer> permissionStatuses = new HashMap<>();
            // Collects each requested permission's grant result, then scans the names. The first
            // one not granted stops the scan and marks the whole request denied.
            for (int i = 0; i < permissions.length; i++) {
                Log.e("permission", permissions[i] + "=" + grantResults[i]);
                permissionStatuses.put(permissions[i], grantResults[i]);
            }

            // Example: camera granted but READ_MEDIA_IMAGES denied on API 33 means isGranted
            // becomes false, the settings popup appears and onError("Permissions denied") fires.
            for (String key : permissions) {
                Integer status = permissionStatuses.get(key);
                if (status != PackageManager.PERMISSION_GRANTED) {
                    Log.e("permission er", key.toString());
                    isGranted = false;
                    break;
                }
            }

            // All granted is the only path to onPermissionGranted here. The popup's Setting button
            // opens the system app-details screen so the user can grant permissions by hand.
            if (isGranted) {
                listenerImg.onPermissionGranted();
            } else {
                //////// SHOW CONFIRM DIALOG /////////
                CommonPopup.customConfirmPopup(context,null,
                        "Permissions denied. please accept all require permission in app" , "Setting", "Cancel",
                        new CommonPopup.OnEvent() {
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
                // Fires right after the popup is shown, not after the user answers it.
                listenerImg.onError(new Exception("Permissions denied"));
            }
        }
    }

    /**
     * Copies the content behind a picker Uri into app-specific external storage so later steps
     * have a real file. It returns null on any failure after printing the stack trace.
     */
    public static File saveUriToFile(Context context, Uri uri) {
        try {
            // Directory for persistent files
            File directory = context.getExternalFilesDir("");
            // getExternalFilesDir returns null when shared storage is not available, so the copy
            // is abandoned early.
            if (directory == null) {
                throw new IOException("Failed to access external files directory.");
            }

            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Failed to create directory: " + directory.getAbsolutePath());
            }

            // Target file in the app-specific directory
            File targetFile = new File(directory, "copied_image.jpg");

            // Open input and output streams
            ContentResolver contentResolver = context.getContentResolver();
            // The target name is fixed, so each copy overwrites the previous one, and a Uri from
            // an earlier pick then points to the newest content. Try-with-resources closes both
            // streams even when the copy throws.
            try (InputStream inputStream = contentResolver.openInputStream(uri);
                 OutputStream outputStream = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                         ? Files.newOutputStream(targetFile.toPath())
                         : new FileOutputStream(targetFile)) {

                if (inputStream == null) {
                    throw new IOException("Failed to open InputStream for Uri: " + uri.toString());
                }

                // Copies in 1 KB chunks until read returns -1 at end of stream.
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, bytesRead);
                }
            }

            // Returned only after both streams have closed, so the file is complete when the
            // caller sees it.
            return targetFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The host Activity must forward its onActivityResult here. Result codes other than OK,
     * CANCELED and a crop's UCrop.RESULT_ERROR produce no callback at all.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK results reach the switch. Each case maps a request code to the matching
        // listener callback.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case UCrop.REQUEST_CROP:

                    // UCrop writes to the same Uri it read from (see cropImage), so resultUri
                    // normally equals the Uri that was passed to cropImage.
                    Uri resultUri = UCrop.getOutput(data);
                    try {
                        bitmapCrop = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    } catch (IOException e) {
                        bitmapCrop = null;
                    }

                    listenerImg.onImageCropped(bitmapCrop, resultUri);

                    break;

                case UCrop.RESULT_ERROR:

                    // This case compares requestCode against UCrop.RESULT_ERROR. Crop errors
                    // returned with requestCode REQUEST_CROP are handled by the else-if after the
                    // switch.
                    final Throwable cropError = UCrop.getError(data);
                    listenerImg.onError(new Exception(cropError));
                    break;

                case REQUEST_IMAGE_CAPTURE:

                    // createNewImageFile creates the file when the camera is launched, so it
                    // exists here whenever that file is still on disk. This branch passes a null
                    // bitmap and a file Uri built from the path.
                    File file = new File(CURRENT_PHOTO_PATH);
                    // The existence check does not look at the file's length, so a present file is
                    // reported even if it is still empty.
                    if (file.exists()) {
                        Log.e("capture file exist", "capture file exist true");
                        Uri uri3 = Uri.fromFile(file);
                        listenerImg.onImageCaptured(null, uri3);
                    } else if (captureUri == null) {
                        listenerImg.onError(new Exception("error saving image"));
                    } else {
                        // Fallback when the file is gone: decode from captureUri, save a JPEG copy
                        // through saveImage and report that copy's FileProvider Uri together with
                        // the decoded bitmap.
                        Log.e("capture file exist", "capture file exist false");
                        Bitmap bitmap;
                        try {
                            bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), captureUri);

                            // saveImage always writes the same file name, so each fallback capture
                            // replaces the last one.
                            Uri uri2 = saveImage(bitmap);
                            // A null Uri means saveImage already reported the error to the
                            // listener, so nothing more is sent.
                            if (uri2 == null) break;
                            Log.e("uri n", " : " + uri2.getPath());
                            listenerImg.onImageCaptured(bitmap, uri2);
                        } catch (IOException ioException) {
                            listenerImg.onError(new Exception("error saving image"));
                        }
                    }
                    break;

                case REQUEST_IMAGE_PICK:

                    // The picked content Uri is copied into app storage first, and listeners get a
                    // file Uri for the copy.
                    if (data == null) {
                        listenerImg.onError(new Exception("null data"));
                    } else {
                        Uri uri = data.getData();
                        // Passes data.getData() straight through. A null Uri makes saveUriToFile
                        // fail inside its try and return null, which ends in "file error".
                        File copiedFile = saveUriToFile(context, uri);
                        if (copiedFile != null) {
                            listenerImg.onImagePicked(Uri.fromFile(copiedFile));
                        } else {
                            listenerImg.onError(new Exception("file error"));
                        }
                    }
                    break;

                case REQUEST_CODE_OPEN_DIRECTORY:
                    if (data == null) {
                        break;
                    }
                    Uri treeUri = data.getData();
                    // Keeps only the read and write grant bits the picker actually returned.
                    // takePersistableUriPermission keeps access to the tree after the app
                    // restarts.
                    int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    // Grant persistable permission
                    context.getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

                    // Handle the directory selection
                    if (folderListener != null) {
                        folderListener.onSuccess(treeUri);
                    }
                    break;
            }
        } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
            listenerImg.onError(new Exception(UCrop.getError(data)));
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listenerImg.onError(new Exception("Operation canceled"));
        }
    }

    /**
     * Writes a lossless PNG under cacheDir/images with a fixed name, so each call overwrites the
     * last. Write failures go to listener.onError, and a content Uri for the file is returned
     * afterwards.
     */
    private Uri saveImageToCache(Bitmap bitmap) {
        // Save the image to cache
        File cachePath = new File(context.getCacheDir(), "images");
        if (!cachePath.exists()) {
            cachePath.mkdirs();
        }

        // Quality 100 has no effect for PNG, which is always lossless.
        File imageFile = new File(cachePath, "captured_image.png");
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException ex) {
            listenerImg.onError(ex);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * Saves a full-quality JPEG under the app's external files dir in a Pictures subfolder, with a
     * fixed name that is overwritten on each call. It returns null after reporting a write error.
     */
    private Uri saveImage(Bitmap bitmap) {
        // Save the image to external storage (e.g., SD card)
        File mediaStorageDir = new File(context.getExternalFilesDir(""), "Pictures");  // Use an app-specific directory
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();  // Create the directory if it doesn't exist
        }

        // Reused by every call, so a Uri returned earlier now points to the newest image.
        File imageFile = new File(mediaStorageDir, "captured_image.jpg");  // Create the image file
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException ex) {
            listenerImg.onError(ex);
            return null;
        }
        // Convert the file to a URI using FileProvider
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * Static variant that reports nothing through a listener. The millisecond suffix gives each
     * call its own file, for example name "doc" becomes doc_<millis>.jpg, and it returns null when
     * the write fails.
     */
    public static Uri saveImage(Context context, Bitmap bitmap, String name) {
        // Save the image to external storage (e.g., SD card)
        File mediaStorageDir = new File(context.getExternalFilesDir(""), "Pictures");  // Use an app-specific directory
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdirs();  // Create the directory if it doesn't exist
        }

        File imageFile = new File(mediaStorageDir, name + "_" + System.currentTimeMillis() + ".jpg");  // Create the image file
        Log.e("imageFile", imageFile.getPath());

        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException ex) {
            return null;
        }
        // Convert the file to a URI using FileProvider
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * Remembers the listener and opens the system directory picker. The chosen tree Uri arrives
     * through onActivityResult, which takes persistable permission and then calls
     * listener.onSuccess.
     */
    public void saveToFolder(FolderListener listener) {
        Log.e("saveToFolder", "true");
        this.folderListener = listener;
        // Launch system file picker to select a directory
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION |
                Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);

        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OPEN_DIRECTORY);
    }

    /**
     * Inserts a PNG into the shared MediaStore images collection, in a subfolder of Pictures, so
     * it shows in gallery apps. Results are reported only by toast, never returned.
     */
    public static void saveBitmapToPictures(Context context, Bitmap bitmap, String filename) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, filename);
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png");
        // RELATIVE_PATH is a MediaStore column added in API 29, and it decides the folder of the
        // inserted entry.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/SpeedID");

        ContentResolver resolver = context.getContentResolver();
        // insert returns null when the provider refuses the row. That case and any IOException
        // from writing each end in a failure toast.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

        if (uri != null) {
            try (OutputStream fos = resolver.openOutputStream(uri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                Toast.makeText(context, "Gambar disimpan ke /Pictures/SpeedID", Toast.LENGTH_SHORT).show();
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "Gagal menyimpan gambar", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(context, "Gagal membuat file", Toast.LENGTH_SHORT).show();
        }
    }

    public static void takeScreenshotAndSave(Context context, View view, String fileNameFormat) {
        takeScreenshotAndSave(context, view, null, fileNameFormat);
    }

    /**
     * Copies the view's current drawing into a bitmap and saves it through saveBitmapToPictures as
     * <fileNameFormat>_<millis>.png. Failures show a toast.
     */
    public static void takeScreenshotAndSave(Context context, View view, Uri persistableUri, String fileNameFormat) {
        try {
            // The drawing cache is turned on only long enough to copy it, and createBitmap makes a
            // copy so the bitmap remains valid after the cache is disabled.
            view.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
            view.setDrawingCacheEnabled(false);
            String name = fileNameFormat + "_" + System.currentTimeMillis() + ".png";
            saveBitmapToPictures(context, bitmap, name);

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Failed to save", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Starts UCrop with free-form cropping, results capped at 800x800. Input and output use the
     * same Uri, so the crop overwrites the source, which must therefore be writable. The result
     * returns as UCrop.REQUEST_CROP.
     */
    public void cropImage(Uri selectedImageUri) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);  // Hides the bottom menu from the crop library
        options.withMaxResultSize(800, 800);  // Optional: Limit result size
        options.setFreeStyleCropEnabled(true);  // Allow free crop without aspect ratio

        UCrop.of(selectedImageUri, selectedImageUri)
                .withOptions(options)
                .start((Activity) context);
    }

    /**
     * Same as the free-form version but locks the crop box to ratioX:ratioY, for example 1 and 1
     * for a square.
     */
    public void cropImage(Uri selectedImageUri, int ratioX, int ratioY) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);  // Hides the bottom menu from the crop library
        options.withMaxResultSize(800, 800);  // Optional: Limit result size

        UCrop.of(selectedImageUri, selectedImageUri)
                .withAspectRatio(ratioX, ratioY)// Set fixed aspect ratio
                .withOptions(options)
                .start((Activity) context);
    }

    /**
     * True only when there is at least one camera, every id is non-blank and no camera reports the
     * LEGACY hardware level. No cameras, any LEGACY device, a null context or any Throwable from
     * the camera service all give false.
     */
    public static boolean hasCamera2(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        boolean hasCamera2 = false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] idList = manager.getCameraIdList();
            if (idList.length != 0) {
                // every camera must have a valid id and a hardware level above LEGACY
                for (String cameraId : idList) {
                    // A single bad id or a single LEGACY camera fails the whole device, even if
                    // other cameras are fully capable.
                    if (cameraId == null || cameraId.trim().isEmpty()) return false;
                    CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                    if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraMetadata.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                        return false;
                    }
                }
                // Reached only after every camera in a non-empty list has passed both checks.
                hasCamera2 = true;
            }
        } catch (Throwable e) {
            return false;
        }
        return hasCamera2;
    }

    /**
     * Writes raw bytes as-is into a new temp .jpg and returns its absolute path. Through
     * createNewImageFile it also updates CURRENT_PHOTO_PATH, unlike the static overload.
     */
    public String writeImage(byte[] photoData) throws IOException {

        File imageFile = createNewImageFile();
        FileOutputStream outStream = new FileOutputStream(imageFile);
        outStream.write(photoData);
        outStream.close();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path value = FileSystems.getDefault().getPath(imageFile.getPath()); //android version O or newer
            Log.e("path img", value.toString());
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * Creates a new PNG document inside a tree chosen with saveToFolder, writes the bitmap, and
     * reports success or failure by toast only.
     */
    public static void saveBitmapToCustomFolder(Context context, Uri treeUri, Bitmap bitmap, String fileName) {
        try {
            // Build the document URI of the selected tree
            Uri documentUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    DocumentsContract.buildDocumentUriUsingTree(treeUri, DocumentsContract.getTreeDocumentId(treeUri))
                    : null;

            // createDocument needs the document Uri of the tree root, built above from the tree
            // id. Below LOLLIPOP both Uris stay null and the method stops with a toast.
            Uri fileUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    DocumentsContract.createDocument(context.getContentResolver(), documentUri, "image/png", fileName)
                    : null;

            if (fileUri == null) {
                Toast.makeText(context, "Gagal membuat file (null URI)", Toast.LENGTH_SHORT).show();
                return;
            }

            // Open the file output stream
            try (OutputStream out = context.getContentResolver().openOutputStream(fileUri)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                Toast.makeText(context, "Gambar disimpan ke folder yang dipilih", Toast.LENGTH_SHORT).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "Gagal menyimpan gambar: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static counterpart of writeImage that needs only a Context and leaves no state behind.
     */
    public static String writeImage(Context context, byte[] photoData) throws IOException {
        File imageFile = createNewImageFile(context);
        FileOutputStream outStream = new FileOutputStream(imageFile);
        outStream.write(photoData);
        outStream.close();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path value = FileSystems.getDefault().getPath(imageFile.getPath()); //android version O or newer
            Log.e("path img", value.toString());
        }

        return imageFile.getAbsolutePath();
    }

    /**
     * File.createTempFile adds random digits between prefix and suffix, giving
     * img_<yyyyMMdd_HHmmss><digits>.jpg, so two files made in the same second still differ. The
     * empty file exists as soon as this returns.
     */
    private File createNewImageFile() throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // createTempFile requires a prefix of at least three characters, which the "img_" start
        // always satisfies.
        File file = File.createTempFile(
                newFileName(), /* prefix */
                ".jpg",                    /* suffix */
                storageDir                 /* directory */
        );

        // Remember the path of the new file
        CURRENT_PHOTO_PATH = file.getAbsolutePath();
        return file;
    }


    /**
     * Same naming as the instance version, without touching CURRENT_PHOTO_PATH.
     */
    private static File createNewImageFile(Context context) throws IOException {
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File file = File.createTempFile(
                newFileName(), /* prefix */
                ".jpg",                    /* suffix */
                storageDir                 /* directory */
        );
        return file;
    }

    public static String newFileName() {
        return newFileName("");
    }

    /**
     * Timestamp to the second in the default locale, then the suffix. An empty suffix gives just
     * img_ plus the timestamp.
     */
    public static String newFileName(String additionalName) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "img_" + timeStamp + additionalName;
        return imageFileName;
    }


    public Uri createUriBitmap(byte[] bytesBitmap) throws IOException {
        File file = createNewImageFile();
        FileOutputStream stream = new FileOutputStream(file);
        stream.write(bytesBitmap);
        stream.close();
        return Uri.fromFile(file);
    }


    /////////////////////////SETTING //////////////////////////////

    public static void gotoAppsSetting(Context context) {
        // Opens the system details screen of the hard-coded package, where the user can change its
        // permissions.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.weldevik.speedid", null);
        intent.setData(uri);
        context.startActivity(intent);
    }




/////////////////////////BARCODE / QR CODE////////////////////////////////////////////////////

    public static Bitmap qrBarCodeAsBitmap(String contents, BarcodeFormat format) throws WriterException {
        // Null contents give a null bitmap instead of an exception. Formats the writer cannot
        // handle also give null through the IllegalArgumentException catch below.
        if (contents == null) {
            return null;
        }

        // Hints
        String encoding = guessAppropriateEncoding(contents);
        // Hints stay null for Latin-1 text, so ZXing uses its default character set. Otherwise it
        // is told to use UTF-8.
        Map<EncodeHintType, Object> hints = null;
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }


        BitMatrix result;
        try {
            // 构造编码的数据矩阵 BarcodeFormat.QR_CODE
            MultiFormatWriter qrCodeWriter = new MultiFormatWriter();
            // Requests an 800x400 matrix. Each format may adjust the size, so the bitmap takes its
            // dimensions from the returned matrix.
            result = qrCodeWriter.encode(contents, format, 800, 400, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        // 读取数据 生成bitmap
        int width = result.getWidth();
        int height = result.getHeight();
        // Row-major buffer where the pixel at (x, y) sits at y * width + x, the layout that
        // setPixels expects with stride equal to width.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // unset modules are transparent white
                pixels[offset + x] = result.get(x, y) ? Color.BLACK : 0x00FFFFFF;
            }
        }

        // ARGB_8888 is needed so the transparent background pixels keep their alpha.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as any char is above 0xFF, that is outside Latin-1. Otherwise null,
     * for example "abc" gives null and a CJK string gives UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Very crude at the moment
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * onSuccess receives the tree Uri after persistable access has been taken.
     */
    public interface FolderListener {
        void onSuccess(Uri value);

        void onError(String message);
    }


    //------------------------------IMAGE COMPRESS ---------------------------
    public static class ImageCompressor {


        /**
         * Compress image by quality percentage and save output into file.
         *
         * @param quality    range in [0-100]
         * @param outputPath destination output file path
         * @return instance of compressed file
         */
        public static File compressBitmap(Bitmap bm, int quality, String outputPath) {
            // -1 means no resizing: the bitmap is re-encoded at its own size.
            return compressBitmap(bm, quality, -1, outputPath);
        }

        /**
         * Compress image by quality percentage and save output into file. Simultaneously,
         * resize image so that its largest side (width or height) equals the given value.
         *
         * @param quality          range in [0-100], particularly, maximum compression has quality==0
         * @param maxLengthOfImage output image has largest(width or height) equal to this value,
         *                         or keep original width height if -1 was given
         * @param outputPath       destination output file path
         * @return instance of compressed file
         */
        public static File compressBitmap(Bitmap bm, int quality, int maxLengthOfImage, String outputPath) {
            // Converts a longest-side limit into a one-sided width or height request. The zero on
            // the other side tells the next overload to derive it from the aspect ratio.
            int w = bm.getWidth(), h = bm.getHeight();
            // Passing the current width and height asks for a scaled copy at the same size.
            if (maxLengthOfImage <= -1) {
                return compressBitmap(bm, quality, w, h, outputPath);
            }
            // Example with limit 1000: 4000x3000 asks for width 1000 (height 750 follows), while
            // 3000x4000 asks for height 1000 (width 750). Square images take the height branch.
            if (w > h) {
                return compressBitmap(bm, quality, maxLengthOfImage, 0, outputPath);
            } else {
                return compressBitmap(bm, quality, 0, maxLengthOfImage, outputPath);
            }
        }

        /**
         * Compress image by quality percentage and save output into file. Simultaneously,
         * resize image by width or height. In case you resize by width or height, you must pass 0 to width or height.
         *
         * @param quality    range in [0-100], particularly, maximum compression has quality==0
         * @param maxWidth   output image width; the height follows the aspect ratio. Used when greater than 0.
         * @param maxHeight  output image height; the width follows the aspect ratio. Used when maxWidth is not greater than 0.
         * @param outputPath destination output file path
         * @return instance of compressed file
         */
        public static File compressBitmap(Bitmap bm, int quality, int maxWidth, int maxHeight, String outputPath) {

            // Any positive dimension triggers scaling, including enlargement: a 500x400 image with
            // maxWidth 1000 becomes 1000x800.
            if (maxWidth > 0 || maxHeight > 0) { // we will resize
                int w = bm.getWidth(), h = bm.getHeight();
                // r is width over height. A positive width wins, and height then comes from width
                // / r.
                float r = (float) w / h, actualMaxWidth = maxWidth, actualMaxHeight = maxHeight;
                if (actualMaxWidth > 0) {
                    actualMaxHeight = (actualMaxWidth / r);
                } else {
                    // Dividing by h / w equals multiplying by r, for example height 1000 with a
                    // 3000x4000 source gives 1000 / 1.333 = 750.
                    actualMaxWidth = (actualMaxHeight / ((float) h / w));
                }

                // Math.round rounds to the nearest pixel, where the int casts in
                // getByteDataFromBitmap truncate.
                bm = Bitmap.createScaledBitmap(bm, Math.round(actualMaxWidth), Math.round(actualMaxHeight), true);
            }
            // On an IOException the stack trace is printed and the File is still returned, so
            // callers cannot tell a failed write from a good one by the result.
            FileOutputStream fos = null;
            File compressedFile = new File(outputPath);
            try {
                fos = new FileOutputStream(compressedFile);
                bm.compress(Bitmap.CompressFormat.JPEG, quality, fos);
                fos.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Recycles the bitmap that was encoded. When no resizing was requested that is the
            // caller's own bitmap, which then cannot be drawn or compressed again.
            if (!bm.isRecycled()) {
                bm.recycle();
            }
            return compressedFile;
        }
    }

    /// cache/provider

    public static class Cache {
        /**
         * Writes JPEGs into cacheDir/images and hands out FileProvider Uris for them, mainly for
         * sharing through other apps.
         */
        public static final String TAG = Cache.class.getSimpleName();
        private static final String FILE_EXTENSION = ".jpeg";
        private static final String TEMP_FILE_NAME = "img";
        private static final String CHILD_DIR = "images";
        private static final int COMPRESS_QUALITY = 100;

        /**
         * Used for the cache directory and for building FileProvider Uris.
         */
        private final Context context;

        public Cache(Context context) {
            this.context = context;
        }

        /**
         * Returns the cache directory, not the written file, or null when writing fails. An empty
         * name becomes "img", giving img.jpeg.
         */
        public File saveImgToCache(Bitmap imgBitmap, String fileName) {
            // The empty-name default must match getImageUri's default so that the Uri points at
            // the file that was written.
            fileName = TextUtils.isEmpty(fileName) ? TEMP_FILE_NAME : fileName;
            File tempDir = null;
            try {
                tempDir = new File(context.getCacheDir(), CHILD_DIR);
                tempDir.mkdirs();
                // The path is built as <dir>/<name>.jpeg, the same layout getImageUri and
                // getUriByFileName rebuild. The stream is closed only on success.
                FileOutputStream fOut = new FileOutputStream(tempDir + "/" + fileName + FILE_EXTENSION);
                imgBitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fOut);
                fOut.close();
            } catch (IOException e) {
                Log.e(TAG, "saveImgToCache error: " + imgBitmap, e);
                return null;
            }
            // Callers combine this directory with the file name again to reach the file.
            return tempDir;
        }

        public void shareImage(Bitmap bitmap) {
            // Saves into this same cache under a fixed name, so each share overwrites the previous
            // image before the send intent is built.
            Cache fac = new Cache(context);
            String name = "testImg";
            // A failed save stops the share without any message to the user.
            if (fac.saveImgToCache(bitmap, name) == null) return;
            // Shares through FileProvider with a read grant, because receiving apps cannot read
            // raw cache paths.
            Uri contentUri = fac.getUriByFileName(name);

            String whatsAppMessage = "whatsAppMessage";
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
            shareIntent.setType("image/*");
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);
        }

        public Uri saveToCacheAndGetUri(Bitmap imgBitmap) {
            return saveToCacheAndGetUri(imgBitmap, null);
        }

        /**
         * A null or empty name falls back to "img" both when writing and when building the Uri, so
         * both steps resolve to img.jpeg.
         */
        public Uri saveToCacheAndGetUri(Bitmap imgBitmap, String fileName) {
            File dirPath = saveImgToCache(imgBitmap, fileName);
            if (dirPath == null) return null;
            return getImageUri(dirPath, fileName);
        }

        /**
         * Rebuilds the Uri of a file previously saved with this name, without checking that it
         * exists. An empty name returns null.
         */
        public Uri getUriByFileName(String fileName) {
            Uri uri = null;
            if (!TextUtils.isEmpty(fileName)) {
                File dir = new File(context.getCacheDir(), CHILD_DIR);
                File newFile = new File(dir, fileName + FILE_EXTENSION);
                // This class uses the ".provider" authority suffix, while the outer class uses
                // ".fileprovider". FileProvider throws IllegalArgumentException unless the
                // authority matches a declared provider whose paths cover cacheDir/images.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
            }
            return uri;
        }

        /**
         * Joins the directory from saveImgToCache with the name, falling back to "img" the same
         * way the save does.
         */
        private Uri getImageUri(File imageDirPath, String fileName) {
            fileName = TextUtils.isEmpty(fileName) ? TEMP_FILE_NAME : fileName;

            File newFile = new File(imageDirPath, fileName + FILE_EXTENSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
        }

        /**
         * Asks the content resolver for the MIME type. The result is null when the provider does
         * not know it.
         */
        public String getContentType(Uri uri) {
            return context.getContentResolver().getType(uri);
        }
    }


}
