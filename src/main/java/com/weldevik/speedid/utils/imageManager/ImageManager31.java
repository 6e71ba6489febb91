/*
 * Lets an Activity get an image from the gallery, the camera or a crop screen, and hands the
 * result back through listeners. The addPhotoVia variants show a Gallery/Camera dialog, check
 * camera and storage permission, and start the picker, the camera (writing into a fresh temp file)
 * or the cropper. The host Activity must then forward its onActivityResult and
 * onRequestPermissionsResult calls here, where request codes select the branch. Instance state
 * links the two halves: captureUri and CURRENT_PHOTO_PATH are set when the camera file is made,
 * currIDPhoto is set when a flow starts, and BITMAP_CAPTURE keeps the last decoded bitmap. Static
 * helpers scale, JPEG-encode and Base64-encode bitmaps, and the nested ImageStorage and Cache
 * classes save bitmaps under app-private directories.
 */
package com.weldevik.speedid.utils.imageManager;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.weldevik.speedid.R;
import com.weldevik.speedid.utils.dialog.CommonPopup;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileSystems;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Most instance methods cast the stored context to Activity to start activities or request
 * permissions, so it must be an Activity and not an application context.
 */
public class ImageManager31 {

    /**
     * Request code for the ACTION_PICK gallery chooser; onActivityResult matches it to read the
     * picked URI from the result intent.
     */
    private static final int GALLERY_PICK_REQUEST = 1234;
    /**
     * Request code for the camera intent; on RESULT_OK onActivityResult reads the image from
     * captureUri, because the camera writes to EXTRA_OUTPUT rather than returning data.
     */
    public static final int CAPTURE_MEDIASTORE_CODEREQ = 1379;
    /**
     * These codes are public, static and not final, and the permission and activity-result
     * handlers compare against them, so reassigning one changes which results are recognized.
     * REQ_STORAGE_MANAGE_ALL tags the all-files-access settings screen.
     */
    public static int REQ_CAMERA_PERMISSION = 1001, REQ_STORAGE_PERMISSION = 1002, REQ_STORAGE_MANAGE_ALL = 2296;
    /**
     * Absolute path of the last file made by the instance createNewImageFile (camera capture,
     * writeImage, createUriBitmap); it stays empty until one of those runs.
     */
    public String CURRENT_PHOTO_PATH = "";
    private final Context context;
    /**
     * Storage callback kept for the host to fetch through getListenStorage and invoke after a
     * permission result, which re-runs the flow that installed it.
     */
    OnCheckStorage listenStorage;
    /**
     * Last bitmap decoded from a gallery, camera or crop result; it stays null until
     * onActivityResult decodes one and is overwritten on each decode.
     */
    private Bitmap BITMAP_CAPTURE = null;
    /**
     * Caller-chosen id marking which photo slot a flow is for; it is passed back unchanged as the
     * third argument of OnResultCapture.onBitmap.
     */
    private int currIDPhoto = 0;
    /**
     * Content URI of the temp file handed to the camera; it is read back in the CAPTURE branch of
     * onActivityResult and is not cleared afterward.
     */
    public Uri captureUri = null;

    /**
     * Set only by isStoragePermissionCheck(OnCheckStorage); it is kept separate from
     * listenStorage.
     */
    private OnCheckStorage onCheckStorage = null;
    /**
     * Set by checkCameraPermission(OnCheckCamera) so the host can fetch it through
     * getCameraListener once the camera permission answer arrives.
     */
    private OnCheckCamera onCheckCamera = null;

    public ImageManager31(Context context) {
        this.context = context;
    }

    public ImageManager31.OnCheckStorage getListenStorage() {
        return listenStorage;
    }

    public static String newFileName() {
        return newFileName("");
    }

    /**
     * The stamp has one-second resolution, so two calls in the same second give the same name,
     * e.g. "img_" + "yyyyMMdd_HHmmss" + suffix. Callers pass it to File.createTempFile, which
     * inserts random digits, so files still do not collide.
     */
    public static String newFileName(String suffix) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "img_" + timeStamp + suffix;
    }

    /**
     * Creates an empty file in the app-specific external Pictures directory and returns its path.
     * Unlike createNewImageFile(), it does not touch CURRENT_PHOTO_PATH.
     */
    public static String getPath(Context context) throws IOException {
        File imageFile = null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        imageFile = File.createTempFile(
                newFileName(),
                ".jpg",
                storageDir
        );
        return imageFile.getAbsolutePath();
    }

    public String getPhotoPath() {
        return CURRENT_PHOTO_PATH;
    }

    /**
     * Same file creation as getPath, but it records the path in CURRENT_PHOTO_PATH so getPhotoPath
     * reports the latest capture or written file.
     */
    private File createNewImageFile() throws IOException {
        File imageFile = null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        imageFile = File.createTempFile(
                newFileName(),
                ".jpg",
                storageDir
        );

        CURRENT_PHOTO_PATH = imageFile.getAbsolutePath();
        return imageFile;
    }

    /**
     * Static form for callers without an instance; the created path is returned only through the
     * File and is not recorded.
     */
    private static File createNewImageFile(Context context) throws IOException {
        File imageFile = null;
        File storageDir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        imageFile = File.createTempFile(
                newFileName(),
                ".jpg",
                storageDir
        );

        return imageFile;
    }

    /**
     * Returns true only when the device lists at least one camera and none reports LEGACY hardware
     * level. A missing context, an API level below Lollipop, an empty list, a blank id or any
     * thrown error all give false.
     */
    public static boolean hasCamera2(Context context) {
        if (context == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String[] idList = manager.getCameraIdList();
            if (idList.length == 0) return false;
            for (final String str : idList) {
                // A single blank id rejects the whole device rather than skipping that entry.
                if (str == null || str.trim().isEmpty()) return false;
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(str);
                //noinspection ConstantConditions
                if (characteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL) == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                    return false;
            }
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    }

    /**
     * Picks the internal files directory when external storage is emulated, otherwise the
     * app-specific external files directory, then creates name + random digits + ".jpg" there.
     * createTempFile rejects a prefix shorter than three characters with IllegalArgumentException,
     * which is caught, so such a name yields null.
     */
    public static File createNewJpgFile(Context context, String name) {
        Log.e("create img", "true");
        File dir = null;
        if (Environment.isExternalStorageEmulated()) {
            Log.e("public private", "true");
            dir = context.getFilesDir();
        } else {
            Log.e("isExternalStorage", "true");
            dir = context.getExternalFilesDir(null);
        }

        try {
            Log.e("path", dir.getPath());
            return File.createTempFile(name, ".jpg", dir);
        } catch (IllegalArgumentException | IOException e) {
            e.printStackTrace();
            Log.e("err image", e.getMessage());
        }
        return null;
    }

    /**
     * Queries only the DISPLAY_NAME column, so the result is the file's display name from the
     * first row, not a filesystem path. It falls back to "no-path-found" when the cursor has no
     * rows, and the finally block closes the cursor on both paths.
     */
    public static String getRealPathFromURI(Context ctx, Uri contentUri) {
        String name = "no-path-found";
        String[] filePathColumn = {MediaStore.Images.Media.DISPLAY_NAME};
        Cursor cursor = ctx.getContentResolver().query(contentUri, filePathColumn, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                name = cursor.getString(columnIndex);
            }
        } finally {
            cursor.close();
        }

        return name;
    }

    /**
     * Starts the cropper with guidelines on and the aspect ratio fixed to rx:ry, e.g. 1,1 for a
     * square. The cropped result returns with CROP_IMAGE_ACTIVITY_REQUEST_CODE and is decoded in
     * onActivityResult.
     */
    public void performCropFragment(Uri imageUri, int rx, int ry) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(rx, ry)
                .setCropShape(CropImageView.CropShape.RECTANGLE).setMultiTouchEnabled(true).start((Activity) context);
    }

    /**
     * Static twin of the ratio crop, for callers holding only an Activity context.
     */
    public static void performCrop(Context context, Uri imageUri, int rx, int ry) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(rx, ry)
                .setCropShape(CropImageView.CropShape.RECTANGLE).setMultiTouchEnabled(true).start((Activity) context);
    }

    public void performCrop(Uri imageUri, int rx, int ry) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON).setAspectRatio(rx, ry)
                .setCropShape(CropImageView.CropShape.RECTANGLE).setMultiTouchEnabled(true).start((Activity) context);
    }

    /**
     * Same as the ratio crop but without setAspectRatio, so the crop box can take any shape.
     * onActivityResult uses this form after a library chooser pick.
     */
    public static void performCrop(Context context, Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE).setMultiTouchEnabled(true).start((Activity) context);
    }

    /**
     * Instance form of the free-shape crop using the stored context.
     */
    public void performCrop(Uri imageUri) {
        CropImage.activity(imageUri).setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE).setMultiTouchEnabled(true).start((Activity) context);
    }

    /**
     * Opens the cropper library's own chooser. Its result returns with
     * PICK_IMAGE_CHOOSER_REQUEST_CODE and goes to the last branch of onActivityResult.
     */
    public void pickImage() {
        CropImage.startPickImageActivity((Activity) context);
    }

//    ************************************************* open gallery **********************************************************

    public void pickImageOri(OnCheckStorage listener) {
        // Limits the system picker to image MIME types and to items on the device
        // (EXTRA_LOCAL_ONLY). The result comes back with GALLERY_PICK_REQUEST.
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        ((Activity) context).startActivityForResult(Intent.createChooser(pickPhoto, context.getString(R.string.select_picture)), GALLERY_PICK_REQUEST);
    }

    /**
     * Starts the same gallery chooser as pickImageOri without a listener parameter.
     */
    public void pickImageOri2() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK);
        pickPhoto.setType("image/*");
        pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        ((Activity) context).startActivityForResult(Intent.createChooser(pickPhoto, context.getString(R.string.select_picture)), GALLERY_PICK_REQUEST);
    }

//    ************************************************* open gallery **********************************************************
//    ************************************************* open capture photo **********************************************************

    public void addPhotoVia(OnCheckStorage listener) {
        // Stores the listener so getListenStorage returns it, then shows the chooser with id 0.
        // That keeps the previous currIDPhoto for Gallery, while Camera resets it to 0 inside
        // capturePhoto.
        this.listenStorage = listener;
        addPhotoVia(0, listenStorage);
    }

    /**
     * Unlike addPhotoVia(int, OnCheckStorage), both buttons set currIDPhoto even when id is 0.
     * Gallery here checks no permission, and Camera goes through capturePhoto2, which checks only
     * the camera permission.
     */
    public void addPhotoVia2(int id) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Pictures");
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currIDPhoto = id;
                pickImageOri2();
            }
        });
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                currIDPhoto = id;
                capturePhoto2(id);
            }
        });
        builder.show();
    }

    /**
     * Reuses whatever listenStorage holds at the time, which may still be null if no earlier flow
     * set it.
     */
    public void addPhotoVia() {
        addPhotoVia(0, listenStorage);
    }

    public void addPhotoVia(int id) {
        // The installed listener's onGranted re-enters this method, so when the host calls it
        // after storage is granted the Gallery/Camera dialog appears again. onRejected does
        // nothing.
        listenStorage = new OnCheckStorage() {
            @Override
            public void onGranted() {
                addPhotoVia(id);
            }

            @Override
            public void onRejected() {
            }
        };

        addPhotoVia(id, listenStorage);
    }

    /**
     * Builds the main chooser. The negative button is Gallery and the positive button is Camera,
     * and the listener is passed on to whichever path is chosen.
     */
    public void addPhotoVia(final int id, OnCheckStorage listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Pictures");
        builder.setNegativeButton("Gallery", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // A zero id means "keep the current slot", so a caller can re-open the dialog
                // without losing the id set by an earlier flow.
                if (id != 0) currIDPhoto = id;
                pickImageOri(listener);
            }
        });
        builder.setPositiveButton("Camera", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (id != 0) currIDPhoto = id;
                capturePhoto(id, listener);
            }
        });
        builder.show();
    }

    /**
     * Rescales so the bitmap height equals the view's current height, keeping the aspect ratio.
     * For example, a 4000x3000 bitmap in a 300-pixel-tall view gives ratio 1.333 and a 400x300
     * bitmap. createScaledBitmap rejects zero sizes, so the view must already be laid out (its
     * height not 0).
     */
    public void setBitmap(Bitmap bitmap, ImageView imgView) {
        imgView.setPadding(0, 0, 0, 0);
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int minHeight = imgView.getHeight();
        double widthRatio = width / (double) height;
        width = (int) Math.round(minHeight * widthRatio);
        height = minHeight;
        Bitmap scaledBitmap;
        scaledBitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        imgView.setImageBitmap(scaledBitmap);
    }

    public void capturePhoto() {
        // The retry listener re-runs the capture with id 0 once storage is granted; rejection is
        // ignored.
        listenStorage = new OnCheckStorage() {
            @Override
            public void onGranted() {
                capturePhoto(0);
            }

            @Override
            public void onRejected() {

            }
        };
        capturePhoto(0, listenStorage);
    }

    public void capturePhoto(int id) {
        // Same retry setup as capturePhoto(), but it keeps the caller's id so the retried capture
        // reports the same slot.
        listenStorage = new OnCheckStorage() {
            @Override
            public void onGranted() {
                capturePhoto(id);
            }

            @Override
            public void onRejected() {

            }
        };
        capturePhoto(id, listenStorage);
    }

    /**
     * Checks only the camera permission. checkCameraPermission(Context) starts the request itself
     * when it is missing, so this call shows a toast and ends, and the caller must start the
     * capture again after the grant.
     */
    public void capturePhoto2(int id) {
        if (!checkCameraPermission(context)) {
            Toast.makeText(context, context.getString(R.string.camera_permission_didnt_granted), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // When no app handles ACTION_IMAGE_CAPTURE, nothing happens and no message is shown.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile;
                try {
                    photoFile = createNewImageFile();
                    // The authority must match a FileProvider declared for this package whose
                    // paths cover the Pictures directory; otherwise getUriForFile throws
                    // IllegalArgumentException, which this catch (IOException only) does not
                    // handle.
                    captureUri = FileProvider.getUriForFile(context, "com.weldevik.speedid.fileprovider", photoFile);
                    if (captureUri == null) {
                        Log.e("captureUri", "null");
                        Toast.makeText(context, "capture uri null", Toast.LENGTH_SHORT).show();
                    } else {
                        // When the cropper library reports that reading this URI needs storage
                        // permission, it requests READ_EXTERNAL_STORAGE instead of opening the
                        // camera. The capture must then be started again.
                        if (CropImage.isReadExternalStoragePermissionsRequired(context, captureUri)) {
                            Log.e("CropImage.External", "CropImage.isReadExternalStoragePermissionsRequired true");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                            }
                        } else {
                            // With EXTRA_OUTPUT the camera writes the full image into the temp
                            // file. The result intent does not carry it, which is why captureUri
                            // is kept in a field.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                            Log.e("photoURI", captureUri.toString());
                            // Grants write access on the URI to the app's own package name.
                            context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            ((Activity) context).startActivityForResult(intent, CAPTURE_MEDIASTORE_CODEREQ);
                        }
                    }
                } catch (IOException e) {
                    Log.e("capturePhoto2 error", "error : " + e.getMessage());
                    Toast.makeText(context, "error capturing!", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        }
    }

    public void capturePhoto(int id, OnCheckStorage listener) {
        // currIDPhoto is set before any check, so even a capture blocked by permissions changes
        // the slot later results report.
        currIDPhoto = id;
        // Checks run in order: storage, then camera, then launch. Only the first missing
        // permission is handled per call, so a new device may need several calls before the camera
        // opens.
        if (!isStoragePermissionCheck(context)) {
            Toast.makeText(context, context.getString(R.string.storage_permission_didnt_granted), Toast.LENGTH_SHORT).show();
            if (listener != null) {
                // The listener is kept and handed to isStoragePermissionCheck, which opens the
                // all-files-access settings on Android 11+ or raises the runtime request on 6–10.
                // The host later calls the listener to re-run the capture.
                listenStorage = listener;
                isStoragePermissionCheck(listenStorage);
            }
        } else if (!checkCameraPermission(context)) {
            Toast.makeText(context, context.getString(R.string.camera_permission_didnt_granted), Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                try {
                    File photoFile;
                    photoFile = createNewImageFile();
                    if (photoFile != null) {
                        // Same FileProvider authority as capturePhoto2; it must stay in step with
                        // the provider that serves the Pictures directory.
                        captureUri = FileProvider.getUriForFile(context, "com.weldevik.speedid.fileprovider", photoFile);
                        if (CropImage.isReadExternalStoragePermissionsRequired(context, captureUri)) {
                            Log.e("CropImage.External", "CropImage.isReadExternalStoragePermissionsRequired true");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                            }
                        } else {
                            // Same EXTRA_OUTPUT contract as capturePhoto2; the CAPTURE branch of
                            // onActivityResult later reads the image back through captureUri.
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                            context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Log.e("photoURI", captureUri.toString());
                            ((Activity) context).startActivityForResult(intent, CAPTURE_MEDIASTORE_CODEREQ);
                        }
                    } else Log.e("fileURI", "null");

                } catch (IOException e) {
                    // Failure to create the file is only logged, so the user sees no message and
                    // the camera does not open.
                    Log.e("capture error", "error : " + e.getMessage());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Last bitmap decoded by onActivityResult; null until one of its branches has decoded an
     * image.
     */
    public Bitmap getBitmap() {
        return BITMAP_CAPTURE;
    }

    /**
     * JPEG bytes of the last decoded bitmap with its longer side capped at 1280 and quality 100.
     * It needs a result to have been decoded first.
     */
    public byte[] getByteDataBitmap() {
        return getByteDataFromBitmap(BITMAP_CAPTURE);
    }

    /**
     * Encodes at full JPEG quality with no scaling. Base64.DEFAULT inserts line breaks, and the
     * whitespace strip after the data-URI prefix turns the result into one unbroken line.
     */
    public static String Bitmap2StringPostData(Bitmap posterBitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        posterBitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream .toByteArray();
        String encoded = Base64.encodeToString(byteArray, Base64.DEFAULT);
        encoded = "data:image/jpeg;base64,"+encoded;

        encoded = encoded.replaceAll("\\s+","");
        return encoded;
    }

    /**
     * Uses the capped 1280/quality-100 bytes and keeps the line breaks Base64.DEFAULT inserts,
     * unlike Bitmap2StringPostData.
     */
    public static String getBitmap2Base64Str(Bitmap bitmap) {
        byte[] data = getByteDataFromBitmap(bitmap);
        return Base64.encodeToString(data, Base64.DEFAULT);
    }

    /**
     * Expects plain Base64 without the data-URI prefix that Bitmap2StringPostData adds. Invalid
     * Base64 throws IllegalArgumentException, and bytes that are not an image make decodeByteArray
     * return null.
     */
    public static Bitmap getBase64String2Bitmap(String imgStr) {
        byte[] imgByte = Base64.decode(imgStr.getBytes(), Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
        return bitmap;
    }

    /**
     * Default cap of 1280 pixels on the longer side and JPEG quality 100.
     */
    public static byte[] getByteDataFromBitmap(Bitmap src) {
        return getByteDataFromBitmap(src, 1280, 100);
    }

    /**
     * Scaling happens only when a side exceeds maxSize, and the longer side is then set to
     * maxSize. For 4000x3000: ratio 1.333, rx=1280, ry=(int)(1280/1.333)=960. For 3000x4000: ratio
     * 0.75, ry=1280, rx=960. A square 2000x2000 has ratio 1, takes the else branch and becomes
     * 1280x1280.
     */
    public static byte[] getByteDataFromBitmap(Bitmap src, int maxSize, int quality) {
        int rx = src.getWidth(), ry = src.getHeight();
        if (rx > maxSize || ry > maxSize) {
            float rasioW = rx / (float) ry;
            if (rasioW > 1) {
                rx = maxSize;
                // The (int) cast truncates, so the short side can be one pixel smaller than exact
                // rounding would give.
                ry =(int) (rx / rasioW);
            } else {
                ry = maxSize;
                rx = (int) (ry * rasioW);
            }

            // Only the local reference is rebound, so the caller's bitmap stays at its original
            // size.
            src = Bitmap.createScaledBitmap(src, rx, ry, true);
        }
        Log.e("new size image", rx + ", " + ry);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        src.compress(Bitmap.CompressFormat.JPEG, quality, baos);
        Log.e("image size", "" + baos.size());
        byte[] data = baos.toByteArray();
        return data;
    }

    /**
     * Writes the bytes into a fresh temp file and returns its absolute path; CURRENT_PHOTO_PATH
     * now points to this file. The Path block on Android O+ only logs the path.
     */
    public String writeImage(byte[] data) throws IOException {
        File pictureFile = createNewImageFile();
        FileOutputStream fos = new FileOutputStream(pictureFile);
        fos.write(data);
        fos.close();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path path = FileSystems.getDefault().getPath(pictureFile.getPath());
            Log.e("path img", path.toString());
        }
        return pictureFile.getAbsolutePath();
    }

    /**
     * Static form of writeImage; the new path is returned but not recorded anywhere.
     */
    public static String writeImage(Context context, byte[] data) throws IOException {
        File pictureFile = createNewImageFile(context);
        FileOutputStream fos = new FileOutputStream(pictureFile);
        fos.write(data);
        fos.close();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Path path = FileSystems.getDefault().getPath(pictureFile.getPath());
            Log.e("path img", path.toString());
        }
        return pictureFile.getAbsolutePath();
    }

    public Uri createUriBitmap(byte[] data) throws IOException {
        File pictureFile = createNewImageFile();
        FileOutputStream fos = new FileOutputStream(pictureFile);
        fos.write(data);
        fos.close();
        return Uri.fromFile(pictureFile);
    }

    /**
     * Handles the all-files-access settings screen. It decides by querying
     * isExternalStorageManager and ignores resultCode. The listener must be non-null whenever the
     * request code matches on Android 11+.
     */
    public void onActivityResult(int requestCode, int resultCode, OnCheckStorage listener) {
        if (requestCode == REQ_STORAGE_MANAGE_ALL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) listener.onGranted();
            else {
                Toast.makeText(context, context.getString(R.string.storage_not_permitted), Toast.LENGTH_SHORT).show();
                listener.onRejected();
            }
        }
    }

    /**
     * Static variant for OnCheckPermission callers; it builds a one-element PERMISSION_GRANTED
     * array so they see the same shape as a runtime grant.
     */
    public static void onActivityResult(Context context, int requestCode, int resultCode, Intent data, OnCheckPermission listener) {
        if (requestCode == REQ_STORAGE_MANAGE_ALL && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            if (Environment.isExternalStorageManager()) {
                Log.e("STORAGE_MANAGE_ALL", "success");
                // The listener sees a single granted result. On denial only a toast is shown and
                // the listener is not called.
                int[] grantResults = {PackageManager.PERMISSION_GRANTED};
                listener.onGranted(grantResults);
            } else
                Toast.makeText(context, "Allow permission for storage access!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Passes no OnCapture or OnPick, so every decoded gallery, camera or crop result goes to
     * cropListener and a library-chooser pick opens the free-shape cropper.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnResultCapture cropListener) {
        onActivityResult(requestCode, resultCode, data, cropListener, null, null);
    }

    /**
     * Sends a gallery URI on after the library's read-permission check. OnPick takes priority and
     * gets the bare URI. Otherwise the full-size bitmap is decoded and sent with currIDPhoto, and
     * with neither listener nothing happens.
     */
    private void nextSelectedImage(Uri uri, OnPick onPick, OnResultCapture cropListener) {
        if (CropImage.isReadExternalStoragePermissionsRequired(context, uri)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
            }
        } else {
            if (onPick != null) {
                onPick.onPick(uri);
            } else {
                if (cropListener != null) {
                    try {
                        // Decodes at full resolution with no sampling; only the onCapture path of
                        // onActivityResult shrinks images.
                        BITMAP_CAPTURE = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                        cropListener.onBitmap(BITMAP_CAPTURE, uri, currIDPhoto);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Each block tests its own request code together with RESULT_OK, so a cancelled or unknown
     * result changes nothing. uri is reused as scratch across blocks.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data, OnResultCapture cropListener, OnCapture onCapture, OnPick onPick) {
        Uri uri = null;

        if (requestCode == GALLERY_PICK_REQUEST && Activity.RESULT_OK == resultCode) {
            if (data == null) {
                Log.e("GALLERY_PICK_REQUEST", "data null");
            } else {
                uri = data.getData();
                nextSelectedImage(uri, onPick, cropListener);
            }
        }

        /*STEP: capture image*/
        if (requestCode == CAPTURE_MEDIASTORE_CODEREQ && resultCode == Activity.RESULT_OK) {
            // captureUri was set before the camera was launched, and the camera has written its
            // image into that file.
            uri = captureUri;
            if (uri == null) {
                Log.e("captureUri", "null");
            } else {
                if (onCapture != null) {
                    try {
                        BITMAP_CAPTURE = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                        uri = createUriBitmap(getByteDataFromBitmap(BITMAP_CAPTURE));
                        onCapture.onCapture(uri);
                    } catch (IOException e) {
                        Log.e("error", "BITMAP_CAPTURE result " + e.getMessage());
                        e.printStackTrace();
                    }
                } else {
                    // Without onCapture, the full-size bitmap and the original content URI go to
                    // cropListener.
                    try {
                        BITMAP_CAPTURE = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                        if (cropListener != null)
                            cropListener.onBitmap(BITMAP_CAPTURE, uri, currIDPhoto);
                    } catch (IOException e) {
                        Log.e("error", "BITMAP_CAPTURE result " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        }

        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The cropper library writes the crop to a file and returns its URI in the result,
            // which is then decoded at full size.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (data != null) {
                uri = result.getUri();
                try {
                    BITMAP_CAPTURE = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);
                    if (cropListener != null) {
                        cropListener.onBitmap(BITMAP_CAPTURE, uri, currIDPhoto);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Result of pickImage(). Without OnPick, the picked image goes straight into the
        // free-shape cropper, and its output returns later through the CROP branch above.
        if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            uri = CropImage.getPickImageResultUri(context, data);
            if (CropImage.isReadExternalStoragePermissionsRequired(context, uri)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, CropImage.PICK_IMAGE_PERMISSIONS_REQUEST_CODE);
                }
            } else {
                if (onPick != null)
                    onPick.onPick(uri);
                else {
                    performCrop(context, uri);
                }
            }
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it starts the request and
     * returns false at once, and the answer arrives later in onRequestPermissionsResult with
     * REQ_CAMERA_PERMISSION.
     */
    public static boolean checkCameraPermission(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
            return false;
        }
        return true;
    }

    /**
     * Always asks without checking current state. On Android 11+ it opens the per-app
     * all-files-access screen and falls back to the general list if starting that intent throws.
     * Below 11 it requests WRITE then READ at runtime.
     */
    public static void checkStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            try {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", context.getApplicationContext().getPackageName())));
                ((Activity) context).startActivityForResult(intent, REQ_STORAGE_MANAGE_ALL);
            } catch (Exception e) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                ((Activity) context).startActivityForResult(intent, REQ_STORAGE_MANAGE_ALL);
            }
        } else {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_STORAGE_PERMISSION);
        }
    }

    /**
     * Calls onGranted at once when the permission is already held. Otherwise the host must fetch
     * getCameraListener() after the permission result; this method never calls onRejected.
     */
    public void checkCameraPermission(OnCheckCamera listen) {
        onCheckCamera = listen;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(((Activity) context), new String[]{Manifest.permission.CAMERA}, REQ_CAMERA_PERMISSION);
        } else onCheckCamera.onGranted();
    }

    public OnCheckCamera getCameraListener() {
        return onCheckCamera;
    }

    /**
     * On Android 11+ it opens the all-files-access screen unless already granted, and the outcome
     * arrives through onActivityResult(int, int, OnCheckStorage). On 6–10 it needs both WRITE and
     * READ before onGranted, and otherwise requests both, with the answer in
     * onRequestPermissionsResult.
     */
    public void isStoragePermissionCheck(OnCheckStorage listen) {
        onCheckStorage = listen;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { /* android 11 and above*/
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse(String.format("package:%s", context.getApplicationContext().getPackageName())));
                ((Activity) context).startActivityForResult(intent, REQ_STORAGE_MANAGE_ALL);
            } else {
                onCheckStorage.onGranted();
            }
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { /* android 6 to android  10*/
                if ((context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    onCheckStorage.onGranted();
                } else {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_STORAGE_PERMISSION);
                }
            } else {
                /* android 5 ke bawah auto granted*/
                onCheckStorage.onGranted();
            }
        }
    }

    /**
     * Reports state for the same three API ranges as the listener form. On 6–10 it also raises the
     * runtime request when permission is missing, but on 11+ it only reports and does not open
     * settings.
     */
    public static boolean isStoragePermissionCheck(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) { /* android 11 and above*/
            if (!Environment.isExternalStorageManager()) {
                return false;
            } else {
                return true;
            }
        } else {
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) { /* android 6 to android  10*/
                if (!(context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
                    ((Activity) context).requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQ_STORAGE_PERMISSION);
                    return false;
                } else {
                    return true;
                }
            } else {
                /* android 5 ke bawah auto granted*/
                return true;
            }
        }
    }

    /**
     * Decodes in two passes to get a thumbnail whose longer side is about 96 pixels or a bit more.
     * The first pass reads only the bounds, and -1 sizes mean the stream is not a decodable image,
     * giving null. The stream is opened again because the first pass consumed it.
     */
    public static Bitmap getBitMap(Context context, Uri imageUri) throws IOException {
        Bitmap inSampleBitmap;
        InputStream input = context.getContentResolver().openInputStream(imageUri);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither = true; //optional
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
        BitmapFactory.decodeStream(input, null, options);
        input.close();
        if ((options.outWidth == -1) || (options.outHeight == -1)) {
            return null;
        }

        int originalSize = (options.outHeight > options.outWidth) ? options.outHeight : options.outWidth;

        // For example, a 1000x800 image gives originalSize 1000 and ratio 10.42;
        // getPowerOfTwoForSampleRatio makes that 8, so the decoder returns about 125x100. Images
        // of 96 or less keep ratio 1 and are decoded at full size.
        double ratio = (originalSize > 96) ? (double) originalSize / 96 : 1.0;

        BitmapFactory.Options options2 = new BitmapFactory.Options();
        options2.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        options2.inDither = true; //optional
        options2.inPreferredConfig = Bitmap.Config.ARGB_8888;//
        input = context.getContentResolver().openInputStream(imageUri);
        inSampleBitmap = BitmapFactory.decodeStream(input, null, options2);
        input.close();
        return inSampleBitmap;
    }

    /**
     * helper method for BitmapFactory.Options#inSampleSize
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        // Floors, then keeps the highest set bit, e.g. 10.42 → 10 → 8 and 3.9 → 3 → 2. A ratio
        // below 1 floors to 0, whose highestOneBit is 0, so it returns 1 (no subsampling).
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0) return 1;
        else return k;
    }

    /**
     * Opens the system app-details screen for the package name written in the URI, not
     * context.getPackageName(), so the two must agree for it to show this app.
     */
    public static void gotoAppsSetting(Context context) {
        Intent i = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:com.weldevik.speedid"));
        context.startActivity(i);
    }

    /**
     * Camera needs the first result granted and a fresh self-check before onGranted. A denial
     * shows a popup whose SETTING button opens app settings and whose close button calls onReject.
     * For storage this static form accepts either WRITE or READ being granted.
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, String[] permissions, int[] grantResults, OnCheckPermission listener) {
        if (requestCode == REQ_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("camera permission:", "granted!");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onGranted(grantResults);
                } else if (listener != null) listener.onReject();
            } else {
                Log.e("camera permission:", "disabled!");
                CommonPopup.simplePopup2(context, 0, context.getString(R.string.camera_not_permitted), "SETTING", context.getString(R.string.close), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        gotoAppsSetting(context);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onReject();
                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        } else if (requestCode == REQ_STORAGE_PERMISSION) {
            Log.e("grantResults", "REQ_STORAGE_PERMISSION gg: " + Arrays.toString(grantResults));
            // grantResults follows the order of the requested array, which the storage requests
            // here send as WRITE then READ, so index 0 is WRITE and index 1 is READ.
            if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                Log.e("storage permission:", "granted!");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED ||
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onGranted(grantResults);
                } else if (listener != null) listener.onReject();
            } else {
                Log.e("storage permission:", " static disabled!");
                CommonPopup.simplePopup2(context, 0, context.getString(R.string.storage_not_permitted), "SETTING", context.getString(R.string.close), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        gotoAppsSetting(context);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onReject();
                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        }
    }

    /**
     * Same flow as the static handler, except storage here needs both WRITE and READ granted, in
     * the results and in the recheck, before onGranted.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, OnCheckPermission listener) {
        Log.e("permission name", Arrays.toString(permissions));
        if (requestCode == REQ_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("camera permission:", "granted!");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onGranted(grantResults);
                } else if (listener != null) listener.onReject();
            } else {
                Log.e("camera permission:", "disabled!");
                CommonPopup.simplePopup2(context, 0, context.getString(R.string.camera_not_permitted), "SETTING", context.getString(R.string.close), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        gotoAppsSetting(context);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onReject();
                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        } else if (requestCode == REQ_STORAGE_PERMISSION) {
            Log.e("grantResults", grantResults.length + ", " + Arrays.toString(grantResults));
            // Index 0 is WRITE and index 1 is READ, matching the order the storage requests send.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                Log.e("storage permission:", "granted!");
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (listener != null) listener.onGranted(grantResults);
                } else if (listener != null) listener.onReject();
            } else {
                Log.e("storage permission:", "dynamic disabled!");
                CommonPopup.simplePopup2(context, 0, context.getString(R.string.storage_not_permitted), "SETTING", context.getString(R.string.close), new CommonPopup.OnEvent() {
                    @Override
                    public void onOk() {
                        gotoAppsSetting(context);
                    }

                    @Override
                    public void onCancel() {
                        if (listener != null) listener.onReject();
                    }

                    @Override
                    public void onOther() {

                    }
                });
            }
        }
    }

    /**
     * Saves and finds bitmaps under a fixed "directoryName" folder inside the app's internal files
     * directory.
     */
    public static class ImageStorage {
        /**
         * save image from bitmap
         *
         * @param fileName as name of the image
         * @return "success" when saved, null if the file already exists or saving failed
         */
        public static String saveInternalStorage(Context context, Bitmap img, String fileName) {
            // Returns "success" only after a new file is written; an existing name returns null,
            // so files are never overwritten here.
            File directory = context.getFilesDir();
            // create imageDir
            File mypath = new File(directory.getAbsoluteFile(), "/directoryName/");
            // The mkdir result is ignored; if the folder cannot be made, the FileOutputStream
            // below fails and null is returned.
            mypath.mkdir();
//        create imageFile
            File imageFile = new File(mypath.getAbsoluteFile(), fileName + ".jpg");

            if (imageFile.exists()) {
                return null;
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(imageFile);

                // Use the compress method on the BitMap object to write image to the OutputStream
                img.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                // Flush and close happen only on success; an exception from compress or open skips
                // them and returns null.
                fos.flush();
                fos.close();
                return "success";

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        /*************
         * get image from specified file name
         *
         * @param image_name
         * @return image file, or null
         */
        public static File getImage(Context context, String image_name) {

            // Builds the File object but does not check that the image exists. Null comes back
            // only when the files directory is missing or an exception occurs.
            try {
                String root = context.getFilesDir().toString();
                File sd = new File(root);
                if (!sd.exists()) {
                    return null;
                }

                // image_name is used as given, so the caller must include the extension;
                // checkifImageExists adds "/" and ".jpg".
                File image = new File(sd.getPath() + "/directoryName/" + image_name);
                return image;


            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;

        }

        /**
         * check if image exists in path
         *
         * @param imageName
         * @return
         */
        public static boolean checkifImageExists(Context context, String imageName) {
            // Existence is judged by fully decoding the file, so a present but undecodable file
            // counts as missing. The extra "/" in the name gives a doubled separator, which
            // java.io.File collapses.
            Bitmap b = null;
            File file = getImage(context, "/" + imageName + ".jpg");

            String path = file.getAbsolutePath();

            if (path != null) b = BitmapFactory.decodeFile(path);

            if (b == null || b.equals("")) {
                return false;
            }
            return true;
        }
    }

    /**
     * Writes bitmaps as .jpeg files under an "images" folder of the cache directory and exposes
     * them as content URIs from the FileProvider authority packageName + ".provider".
     */
    public static class Cache {
        private static final String TEMP_FILE_NAME = "img";
        private static final String FILE_EXTENSION = ".jpeg";
        private static final int COMPRESS_QUALITY = 100;
        private static final String CHILD_DIR = "images";

        public static final String TAG = Cache.class.getSimpleName();

        private final Context context;

        /**
         * Saves under the fixed name "testImg", replacing any earlier share image. If saving fails
         * it returns without starting anything, otherwise it sends ACTION_SEND with the image and
         * a text extra.
         */
        public void shareImage(Bitmap src) {
            Cache cache = new Cache(context);
            String fileName = "testImg";
            if (cache.saveImgToCache(src, fileName) == null) return;
            Uri uriFile = cache.getUriByFileName(fileName);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String message = "whatsAppMessage";
            shareIntent.putExtra(Intent.EXTRA_TEXT, message);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uriFile);
            shareIntent.setType("image/*");

            // setFlags replaces any existing flags with the read grant, which lets the receiving
            // app open the content URI.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(shareIntent);
        }

        public Cache(Context context) {
            this.context = context;
        }

        /**
         * Try to save the bitmap to cache directory
         *
         * @param bm
         * @param fileName
         * @return the cache directory the image is written to, or null if writing failed
         */
        public File saveImgToCache(Bitmap bm, String fileName) {
            // An empty or null name falls back to "img", the same default getImageUri uses, so
            // both build the same path.
            if (TextUtils.isEmpty(fileName)) {
                fileName = TEMP_FILE_NAME;
            }
            File cachePath = null;

            try {
                cachePath = new File(context.getCacheDir(), CHILD_DIR);
                // mkdirs creates the images folder on first use; an existing file with the same
                // name is overwritten.
                cachePath.mkdirs();
                // overwrites this image every time

                FileOutputStream out = new FileOutputStream(cachePath + "/" + fileName + FILE_EXTENSION);


                bm.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, out);
                out.close();

            } catch (IOException e) {
                Log.e(TAG, "saveImgToCache error: " + bm, e);
                // On success the return value is the directory, not the image file; getImageUri
                // rebuilds the file path from it plus the name. On failure it is null.
                cachePath = null;
            }
            return cachePath;
        }

        /**
         * Save the image to cache and get the uri
         *
         * @param bm
         * @return uri
         */
        public Uri saveToCacheAndGetUri(Bitmap bm) {
            // Uses the default name "img", so each call overwrites the same cached file.
            return saveToCacheAndGetUri(bm, null);
        }

        /**
         * Save the image to cache and get the uri
         *
         * @param bm
         * @param fileName
         * @return uri
         */
        public Uri saveToCacheAndGetUri(Bitmap bm, String fileName) {
            // When saving fails, getImageUri receives null and also returns null. Both steps apply
            // the same default name, so the URI points at the file just written.
            return getImageUri(saveImgToCache(bm, fileName), fileName);
        }

        /**
         * Get the uri of a cached image by its file name
         *
         * @param fileName
         * @return uri
         */
        public Uri getUriByFileName(String fileName) {
            // Unlike saveImgToCache, an empty name gives null instead of the "img" default. The
            // file is not checked for existence.
            if (!TextUtils.isEmpty(fileName)) {
                File cachePath = new File(context.getCacheDir(), CHILD_DIR);

                File newFile = new File(cachePath, fileName + FILE_EXTENSION);
                // getUriForFile throws IllegalArgumentException if no provider under this
                // authority covers the cache "images" path. This authority string differs from the
                // one the capture methods use.
                return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
            }
            return null;
        }

        /**
         * Get the image uri
         *
         * @param imageDir
         * @param fileName
         * @return uri
         */
        private Uri getImageUri(File imageDir, String fileName) {
            // A null directory means saveImgToCache failed, so no URI is built.
            if (imageDir == null) return null;
            if (TextUtils.isEmpty(fileName)) {
                fileName = TEMP_FILE_NAME;
            }

            File newFile = new File(imageDir, fileName + FILE_EXTENSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", newFile);
        }

        /**
         * Asks the content resolver for the URI's MIME type; the result can be null when the
         * provider does not report one.
         */
        public String getContentType(Uri uri) {
            return context.getContentResolver().getType(uri);
        }
    }

    /**
     * onGranted is called directly by checkCameraPermission(OnCheckCamera) when the permission is
     * already held; any other call is up to the host after a permission result.
     */
    public interface OnCheckCamera {
        void onGranted();

        void onRejected();
    }

    /**
     * Called by isStoragePermissionCheck(OnCheckStorage) and onActivityResult(int, int,
     * OnCheckStorage). The listeners built inside this class use onGranted to re-run the flow that
     * needed storage.
     */
    public interface OnCheckStorage {
        void onGranted();

        void onRejected();
    }

    /**
     * grantResults is either the system's array from a permission request or the one-element array
     * built after the all-files-access screen.
     */
    public interface OnCheckPermission {
        void onGranted(int[] grantResults);

        void onReject();
    }

    /**
     * Gets the picked URI in place of decoding, for gallery picks and library-chooser picks.
     */
    public interface OnPick {
        void onPick(Uri pickUri);
    }

    public interface OnCapture {
        void onCapture(Uri fileUri);
    }

    /**
     * Gets the full-size decoded bitmap, the URI it came from and the currIDPhoto set when the
     * flow started.
     */
    public interface OnResultCapture {
        void onBitmap(Bitmap bitmap, Uri photoURI, int currIDPhoto);
    }
}
