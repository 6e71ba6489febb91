/*
 * Launches camera capture, gallery pick and UCrop crop screens from a host Activity, and turns
 * their results into file or content Uris delivered through ImageListener. The host must forward
 * its onRequestPermissionsResult and onActivityResult calls to this object. The request code picks
 * the branch that handles each result, while the fields ID_IMAGE, CURRENT_PHOTO_PATH and
 * captureUri carry state from launching an intent to handling its result. Static helpers convert
 * bitmaps to JPEG bytes or Base64, downsample images read from Uris, write byte arrays to files
 * and draw ZXing barcodes. The nested Cache class writes bitmaps under the cache directory and
 * shares them, and ImageCompressor scales bitmaps and writes them as JPEG to a given path.
 */
package com.weldevik.speedid.utils.imageSaver;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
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
import android.provider.DocumentsContract;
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
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every method that launches an activity casts the stored context to Activity, so those methods
 * need an Activity context. Results come back only through the host's forwarded callbacks, which
 * reuse the same instance and its fields.
 */
public class ImageSaver14 {


/**
 * onActivityResult matches these two codes to the capture and pick branches, so each launch method
 * must use the matching code.
 */
private static final int REQUEST_IMAGE_CAPTURE = 11;
    private static final int REQUEST_IMAGE_PICK = 12;

    /**
     * Both flags start true, so selectImageSource shows the chooser dialog until one of them is
     * switched off.
     */
    private boolean isCapture=true,isPickImage=true;
    /**
     * The result intent for this code is expected to carry the cropped Uri as a string extra named
     * uri, which onActivityResult parses.
     */
    private static final int REQUEST_IMAGE_CROP2 =10 ;
    /**
     * onRequestPermissionsResult ignores any result whose request code differs from this one.
     */
    private static final int REQUEST_PERMISSION = 1200;

    /**
     * bitmapCrop is filled from the UCrop output in onActivityResult and is what
     * getByteDataBitmapCrop encodes.
     */
    Bitmap bitmapSrc,bitmapCrop;
    private Context context;
    /**
     * Holds the FileProvider content Uri of the temp file the camera writes into. It is set before
     * launch and read in the capture branch when the file path no longer exists.
     */
    public Uri captureUri=null;
    private ImageListener listener;
    private static final int REQUEST_CODE_OPEN_DIRECTORY = 1310;
    /**
     * Absolute path of the file from the latest createNewImageFile call. The capture result tests
     * it to find the photo, and an empty string means no file was created on this instance.
     */
    public String CURRENT_PHOTO_PATH="";
    /**
     * Caller's tag for which image a request belongs to. Every launch method stores it, and the
     * listener callbacks do not pass it, so callers read it back through getIDImage when a result
     * arrives.
     */
    public int ID_IMAGE=0;
    File outFile;
    /**
     * From API 33 (TIRAMISU) the granular media permissions replace the storage permissions. This
     * list must name the same permissions that checkIsPermissionDenied tests for that SDK level,
     * or a request can succeed while the check keeps failing.
     */
    public static String[] permissionsList(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO
            };
        }else{
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
            };
        }

    }
    /**
     * Returns true as soon as any one of camera, read storage or write storage is denied.
     */
    public boolean permission32IsNotGranted(){
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                );
    }
    /**
     * Logs each media and camera state, then returns true if any of the three is denied.
     */
    public boolean permission33IsNotGranted(){
        boolean MEDIA_IMAGE  = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED;
        boolean READ_MEDIA_VIDEO = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED;
        boolean CAMERA = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED;
        Log.e("MEDIA_IMAGE",MEDIA_IMAGE+"");
        Log.e("READ_MEDIA_VIDEO",READ_MEDIA_VIDEO+"");
        Log.e("CAMERA",CAMERA+"");
        return (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_DENIED
                || ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED
        );
    }


    /**
     * Chooses the check by SDK level in the same way permissionsList chooses the request, so the
     * check and the request cover the same permissions.
     */
    private boolean checkIsPermissionDenied(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return permission33IsNotGranted();
        }else {
            return permission32IsNotGranted();
        }
    }
    /**
     * Callbacks for each outcome. onImageCaptured and onImageCropped can receive a null bitmap:
     * the capture branch passes null when the file is found on disk, the REQUEST_IMAGE_CROP2
     * branch always does, and the UCrop branch does when decoding fails.
     */
    public interface ImageListener {
        void onImageCaptured(Bitmap imageBitmap, Uri uri);
        void onImagePicked(Uri uri);
        void onImageCropped(Bitmap imageBitmap, Uri uri);
        void onPermissionGranted();
        void onError(Exception exception);
    }

    /**
     * Only selectImageSource checks for a null listener. The other methods call it directly.
     */
    public ImageSaver14(Context context, ImageListener listener) {
        this.listener = listener;
        this.context = context;
    }
    public int getIDImage(){
        return ID_IMAGE;
    }
    public void isCaptureEnabled(boolean isCapture) {
        this.isCapture = isCapture;
    }

    public void isPickEnabled(boolean isPickImage) {
        this.isPickImage = isPickImage;
    }

    // Call this method after initializing ImageSaver14 with the listener

    public void requestPermissions() {
        // When everything is already granted, the listener is called synchronously on the calling
        // thread. Otherwise the system dialog opens and the answer arrives later through the
        // host's forwarded onRequestPermissionsResult.
        if (checkIsPermissionDenied()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The request is posted with runOnUiThread, so requestPermissions may be
                    // called from a worker thread.
                    ActivityCompat.requestPermissions((Activity) context,
                            permissionsList(),
                            REQUEST_PERMISSION);
                }
            });

        } else {
            listener.onPermissionGranted();
        }
    }

    public void selectImageSource() {
        selectImageSource(0);
    }
    /**
     * Chooses the flow from the two flags: both on shows the dialog, pick alone opens the gallery,
     * capture alone opens the camera, and both off reports onError. A missing listener only shows
     * a toast.
     */
    public void selectImageSource(int idImage) {
        if (listener == null) {
            Toast.makeText(context, "Set ImageManager istener!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!isPickImage && !isCapture){
            listener.onError(new Exception("No action specified for both image capture and image pick"));
            return;
        }else if (isPickImage && isCapture){
            showImageSourceDialog(idImage);
        }else if(isPickImage){
            pickGallery34(idImage);
        }else {
            captureImage(idImage);
        }

    }


    private void showImageSourceDialog() {
        showImageSourceDialog(0);
    }
    /**
     * The negative button opens the gallery and the positive button opens the camera, each passing
     * the same idImage. Dismissing the dialog any other way launches nothing and calls no listener
     * method.
     */
    private void showImageSourceDialog(int idImage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Select Pictures");

        builder.setNegativeButton("Gallery", (dialog, which) -> {
            dialog.dismiss();
            pickGallery34(idImage);
        });

        builder.setPositiveButton("Camera", (dialog, which) -> {
            dialog.dismiss();
            captureImage(idImage);
        });

        builder.show();
    }


    public void captureImage() {
        captureImage(0);
    }

    /**
     * Differs from captureImage in that only IOException is caught and a missing camera app is
     * reported through onError. The order matters: the temp file must exist before getUriForFile
     * can map it, and EXTRA_OUTPUT must be set before launch so the camera writes the full-size
     * photo there.
     */
    public void captureAndCropNew(int idImage){
        this.ID_IMAGE=idImage;
        Intent fileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        fileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        fileIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (fileIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile=null;
            try {
                photoFile = createNewImageFile();
                // The authority is the package name plus .fileprovider and must match a
                // FileProvider declared for the app, whose paths must include the Pictures folder
                // under the external files directory.
                captureUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", photoFile);
                if(captureUri==null){
                    Log.e("captureUri","null");
                    Toast.makeText(context, "capture uri null", Toast.LENGTH_SHORT).show();
                    listener.onError(new Exception("cannot create file"));
                    return;
                }
                fileIntent.putExtra(MediaStore.EXTRA_OUTPUT, captureUri);
                // createNewImageFile has already stored this same path, so this assignment keeps
                // the value the capture result will test.
                CURRENT_PHOTO_PATH=photoFile.getAbsolutePath();
                // The grants go to the package written in the string literal, not to the camera
                // app. The intent flags above are what pass access to the receiving activity.
                context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context).startActivityForResult(fileIntent, REQUEST_IMAGE_CAPTURE);
            }  catch (IOException e) {
                listener.onError(new Exception("cannot create file"));
            }

        }else {
            listener.onError(new Exception("cannot access camera"));
        }
    }

    /**
     * Catches SecurityException, IOException and ActivityNotFoundException and forwards their
     * message through onError. When no activity resolves the capture intent, the method returns
     * without any callback.
     */
    public void captureImage(int idImage) {
        this.ID_IMAGE=idImage;
        try {
            Intent fileIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            fileIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            fileIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        if (fileIntent.resolveActivity(context.getPackageManager()) != null) {
            File photoFile=null;
                    photoFile = createNewImageFile();
                    captureUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", photoFile);
                    if(captureUri==null){
                        listener.onError(new Exception("cannot create file"));
                        return;
                    }
                        fileIntent.putExtra(MediaStore.EXTRA_OUTPUT,captureUri);
                        CURRENT_PHOTO_PATH=photoFile.getAbsolutePath();
                        context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        ((Activity) context).startActivityForResult(fileIntent, REQUEST_IMAGE_CAPTURE);
        }
        } catch (SecurityException | IOException | ActivityNotFoundException e) {
            listener.onError(new Exception(e.getMessage()));
        }
    }

    public void pickImageFromGallery() {
        pickImageFromGallery(0);
    }
    public void pickImageFromGallery(int idImage) {
        this.ID_IMAGE=idImage;
            Intent pickPhoto = new Intent(Intent.ACTION_PICK);
            pickPhoto.setType("image/*");
            pickPhoto.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pickPhoto.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pickPhoto.putExtra(Intent.EXTRA_LOCAL_ONLY, true);

            if (pickPhoto.resolveActivity(context.getPackageManager()) != null) {
                ((Activity) context).startActivityForResult(Intent.createChooser(pickPhoto,context.getString(R.string.select_picture)), REQUEST_IMAGE_PICK);
            } else {
                listener.onError(new Exception("No gallery app available"));
            }
    }
    /**
     * The picked image comes back in data.getData() under REQUEST_IMAGE_PICK. There is no resolve
     * check or catch here, so an ActivityNotFoundException from startActivityForResult reaches the
     * caller.
     */
    public void pickGallery34(int idImage){
        this.ID_IMAGE=idImage;
        Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Intent.setType clears any data Uri set earlier, so the EXTERNAL_CONTENT_URI passed to
        // the constructor does not stay on the intent.
        pickIntent.setType("image/*");
        ((Activity) context).startActivityForResult(pickIntent, REQUEST_IMAGE_PICK);
    }
    /**
     * Also creates a temp file and passes it as EXTRA_OUTPUT. The REQUEST_IMAGE_PICK branch reads
     * only data.getData() and ignores captureUri, so the picked image still comes back through the
     * returned Uri.
     */
    public void pickGallery33(int idImage){
        this.ID_IMAGE=idImage;
        try {
            Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            pickIntent.setType("image/*");
            pickIntent.addCategory(Intent.CATEGORY_OPENABLE);
            pickIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            pickIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            pickIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pickIntent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            if (pickIntent.resolveActivity(context.getPackageManager()) != null) {
                File photoFile=null;
                photoFile = createNewImageFile();
                captureUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", photoFile);
                if(captureUri==null){
                    listener.onError(new Exception("cannot create file"));
                    return;
                }
                pickIntent.putExtra(MediaStore.EXTRA_OUTPUT,captureUri);
                CURRENT_PHOTO_PATH=photoFile.getAbsolutePath();
                context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                context.grantUriPermission("com.weldevik.speedid", captureUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ((Activity) context).startActivityForResult(pickIntent, REQUEST_IMAGE_PICK);
            }
        } catch (SecurityException | IOException | ActivityNotFoundException e) {
            listener.onError(new Exception(e.getMessage()));
        }
    }


    public byte[] getByteDataBitmapCrop(){
        return getByteDataFromBitmap(bitmapCrop);

    }
    public  byte[] getByteDataBitmapSrc(){
    return getByteDataFromBitmap(bitmapSrc);

    }
    /**
     * Uses a 1280 px bound and JPEG quality 100.
     */
    public static byte[] getByteDataFromBitmap(Bitmap bitmap) {
        return getByteDataFromBitmap(bitmap,1280,100);
    }
    /**
     * Keeps the aspect ratio and only shrinks the image, never enlarging it. For example,
     * 4000x3000 with maxSize 1280 has a ratio of 1.333 and becomes 1280x960, while 3000x4000 has a
     * ratio of 0.75 and becomes 960x1280. A square 2000x2000 goes to the portrait branch and
     * becomes 1280x1280, and 1000x800 stays as it is.
     */
    public static byte[] getByteDataFromBitmap(Bitmap bitmap,int maxSize,int quality) {
        // Check the size of the bitmap and downsize if necessary
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth, newHeight;

        // Check if the bitmap needs to be downsized
        if (originalWidth > maxSize || originalHeight > maxSize) {
            float aspectRatio = (float) originalWidth / (float) originalHeight;

            if (aspectRatio > 1) { // Landscape orientation
                newWidth = maxSize;
                newHeight = (int) (maxSize / aspectRatio);
            } else { // Portrait or square orientation
                newHeight = maxSize;
                newWidth = (int) (maxSize * aspectRatio);
            }
            // createScaledBitmap returns a scaled bitmap with filtering on, and the caller's
            // original bitmap is left as it was.
            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } else {
            newWidth = originalWidth;
            newHeight = originalHeight;
        }
        Log.w("new size image",newWidth+", "+newHeight);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // quality is the JPEG quality from 0 to 100, and the returned bytes are the whole
        // compressed file.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        Log.w("image file size",stream.size()+"");
        return stream.toByteArray();
    }

    /**
     * Encodes at full size with quality 100. Base64.DEFAULT wraps lines, so replaceAll removes
     * every whitespace character to give a single-line data URI string.
     */
    public static String Bitmap2StringPostData( Bitmap bitmap) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] b = byteArrayOutputStream.toByteArray();
        String encodedImage = "data:image/jpeg;base64," + Base64.encodeToString(b, Base64.DEFAULT);
        return encodedImage.replaceAll("\\s+","");
    }
    /**
     * Downscales to 1280 px through getByteDataFromBitmap and keeps the line breaks that
     * Base64.DEFAULT inserts, with no data URI prefix.
     */
    public static String getBitmap2Base64Str(Bitmap bitmap) {

        String encodedString = Base64.encodeToString(getByteDataFromBitmap(bitmap), Base64.DEFAULT);
        return encodedString;
    }

    /**
     * Base64.decode throws IllegalArgumentException on bad padding, and decodeByteArray returns
     * null when the bytes are not a decodable image.
     */
    public static Bitmap getBase64String2Bitmap( String input) {
        byte[] decodedBytes = Base64.decode(input.getBytes(), Base64.DEFAULT);
       return BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);
    }


    /**
     * Builds a name-to-result map, and treats any entry other than PERMISSION_GRANTED as a denial
     * of the whole request.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION){
            Map<String,Integer> perms = new HashMap<>();
            boolean allPermissionsGranted = grantResults.length > 0;
            for (int i=0; i< permissions.length; i++){
                Log.e("permission",permissions[i] +"="+ grantResults[i]);

                perms.put(permissions[i], grantResults[i]);
            }

            // Empty arrays mean the request was interrupted; the flag starts false, so that counts
            // as denied.
            for (String permission : permissions) {
                if(perms.get(permission) != PackageManager.PERMISSION_GRANTED) {
                    // At least one permission was denied
                    Log.e("permission er",permission + "");
                    allPermissionsGranted = false;
                    break;
                }
            }

            // Handle permission results based on the above flag
            if (allPermissionsGranted) {
                listener.onPermissionGranted();
            } else {
                // The popup's Setting button opens the app details screen. onError below fires
                // right away, whatever the user taps.
                CommonPopup.customConfirmPopup(context,null,"Permissions denied. please accept all require permission in app","Setting","Cancel", new CommonPopup.OnEvent() {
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
     * Copies the Uri's stream into the fixed file copied_image.jpg, so every call overwrites the
     * previous copy. It returns null after any exception, including a null Uri or a stream that
     * cannot be opened, and the pick branch then falls back to decoding the bitmap.
     */
    public static File saveUriToFile(Context context, Uri uri) {
        try {
            // Get the external storage directory
            File directory = context.getExternalFilesDir("");
            if (directory == null) {
                throw new IOException("Failed to access external files directory.");
            }
            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Failed to create directory: " + directory.getAbsolutePath());
            }

            // Create the destination file
            String fileName = "copied_image.jpg";
            File destinationFile = new File(directory, fileName);
            ContentResolver contentResolver = context.getContentResolver();
            // Files.newOutputStream needs API 26 (O). Both branches copy the bytes in the same
            // way, 1 KB at a time, until read returns -1 at the end of the stream.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try (InputStream inputStream = contentResolver.openInputStream(uri);
                     OutputStream outputStream = Files.newOutputStream(destinationFile.toPath())) {


                    if (inputStream == null) {
                        throw new IOException("Failed to open InputStream for Uri: " + uri.toString());
                    }
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) { // Ensure loop only runs if bytes are read
                        outputStream.write(buffer, 0, length);
                    }
                }
            }else {
                try (InputStream inputStream = contentResolver.openInputStream(uri);
                     OutputStream outputStream = new FileOutputStream(destinationFile)) {

                    if (inputStream == null) {
                        throw new IOException("Failed to open InputStream for Uri: " + uri.toString());
                    }
                    byte[] buffer = new byte[1024];
                    int length;
                    while ((length = inputStream.read(buffer)) > 0) { // Ensure loop only runs if bytes are read
                        outputStream.write(buffer, 0, length);
                    }
                }
            }

            return destinationFile;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
/**
 * Handles only the codes this class launches. A RESULT_OK with any other code, such as
 * REQUEST_CODE_OPEN_DIRECTORY, matches no case and produces no callback.
 */
public void onActivityResult(int requestCode, int resultCode, Intent data) {
    if (resultCode == Activity.RESULT_OK) {
        // Every requestCode case below must be a distinct compile-time constant, including
        // UCrop.REQUEST_CROP and UCrop.RESULT_ERROR, so a new request code must not collide with
        // 10, 11, 12 or the UCrop values. These cases run only for RESULT_OK; result codes other
        // than RESULT_OK, RESULT_CANCELED and UCrop.RESULT_ERROR are dropped.
        switch (requestCode){
    case REQUEST_IMAGE_CROP2:
            // Requires a non-null data intent that carries the uri extra.
            Uri croppedUri = Uri.parse(data.getStringExtra("uri"));
            listener.onImageCropped(null, croppedUri);
    break;
    case REQUEST_IMAGE_CAPTURE:

            // createTempFile creates the file before the camera launches, so this check succeeds
            // whenever the file is still there, and the listener gets a file Uri with a null
            // bitmap. For example, on a new instance CURRENT_PHOTO_PATH is "" and captureUri is
            // null, so the error branch below runs.
            File imgFile = new File(CURRENT_PHOTO_PATH);
            if(imgFile.exists()){
                Log.e("capture file exist","capture file exist true");

                Uri fileUri = Uri.fromFile(imgFile);
                listener.onImageCaptured(null,fileUri);
            }else if (captureUri == null) {
                listener.onError(new Exception("error saving image"));
            }else {
                Log.e("capture file exist","capture file exist false");
                try {
                    // Decodes the whole image from captureUri and re-encodes it through saveImage
                    // into captured_image.jpg. If saveImage returns null it has already called
                    // onError, so break avoids a second callback.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), captureUri);
                    Uri directUrl= saveImage(bitmap);
                    if (directUrl == null) break;
                    Log.e("uri n"," : "+directUrl.getPath());

                    listener.onImageCaptured(bitmap,directUrl);

                } catch (IOException e) {

                    listener.onError(new Exception("error saving image"));
                }
            }
    break;

        // The fast path copies the stream and reports a file Uri. The fallback decodes the bitmap,
        // writes it to selected_image.jpg and reports a FileProvider content Uri, so callers can
        // receive either Uri scheme.
        case REQUEST_IMAGE_PICK:
            Log.w("result IMAGE_PICK","true");
            if (data == null){
                listener.onError(new Exception("null data"));
                // Nothing follows the switch on the RESULT_OK path, so this return works the same
                // as a break.
                return;
            }
                try {

                    Uri imageUri = data.getData();
                    // Copy the picked image and report its file Uri
                    File newFile;
                    newFile=saveUriToFile(context,imageUri);
                    if(newFile!=null){
                        Uri directUrl = Uri.fromFile(newFile);
                        listener.onImagePicked(directUrl);
                    }else {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);
                    Uri directUrl = saveBitmapToFile(bitmap);
                    if(directUrl!=null){
                        listener.onImagePicked(directUrl);
                    }else {
                        listener.onError(new Exception("file error"));
                    }
                    }
                } catch (Exception e) {
                    listener.onError(e);
                }
            break;
                // cropImage uses the same Uri for input and output, so resultUri points at the
                // overwritten source. The callback fires even when decoding fails and bitmapCrop
                // is null.
                case UCrop.REQUEST_CROP:
                    final Uri resultUri = UCrop.getOutput(data);
                try {
                    bitmapCrop = MediaStore.Images.Media.getBitmap(context.getContentResolver(), resultUri);
                    }catch (IOException e){
                    bitmapCrop=null;
                }
                    listener.onImageCropped(bitmapCrop,resultUri);

                    break;
                case UCrop.RESULT_ERROR:
                    UCrop.getError(data);
                    break;

            }


    } else if (resultCode == UCrop.RESULT_ERROR && requestCode == UCrop.REQUEST_CROP) {
        // new Exception(Throwable) keeps the UCrop error as the cause and reuses its message.
        listener.onError(new Exception(UCrop.getError(data)));
    } else if (resultCode == Activity.RESULT_CANCELED) {
        // A cancel from any request code, including the permission settings flow or the folder
        // picker, reaches the listener as an onError.
        listener.onError(new Exception("Operation canceled"));
        // Handle the case where the user canceled the operation
    }
}
    /**
     * Writes to the fixed name selected_image.jpg in the Pictures folder under the external files
     * directory, replacing it on each call. It returns a FileProvider content Uri, or null after
     * any exception.
     */
    private Uri saveBitmapToFile(Bitmap bitmap) {
        try {
            File directory = context.getExternalFilesDir(android.os.Environment.DIRECTORY_PICTURES);
            if (directory == null) {
                throw new IOException("Failed to access external files directory.");
            }

            if (!directory.exists() && !directory.mkdirs()) {
                throw new IOException("Failed to create directory: " + directory.getAbsolutePath());
            }

            String filename = "selected_image.jpg";
            File file = new File(directory, filename);
            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return FileProvider.getUriForFile(
                    context,
                    context.getPackageName() + ".fileprovider",
                    file
            );
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * PNG is lossless, so the quality value 100 does not change the output. The images folder
     * under the cache directory must be included in the FileProvider paths for getUriForFile to
     * map it.
     */
    private Uri saveImageToCache(Bitmap bitmap) {
        File folder = new File(context.getCacheDir(), "images");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File imageFile = new File(folder, "captured_image.png");

        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            listener.onError(e);
        }
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }

    /**
     * getExternalFilesDir("") plus "Pictures" is the same folder that DIRECTORY_PICTURES gives
     * saveBitmapToFile and createNewImageFile. The fixed name captured_image.jpg is replaced on
     * every call. A failed write calls onError and returns null.
     */
    public Uri saveImage(Bitmap bitmap) {
        // Get the external storage directory
        File output = new File(context.getExternalFilesDir(""), "Pictures"); // Custom subfolder

        // Create the directory if it doesn't exist
        if (!output.exists()) {
            output.mkdirs();
        }

        // Create the file
        File imageFile = new File(output, "captured_image.jpg");

        // Write the bitmap to the file
        try (FileOutputStream out = new FileOutputStream(imageFile)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Returning null here lets the capture branch stop without sending a second callback.
            listener.onError(e);
            return null;
        }

        // Get the URI of the file
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", imageFile);
    }


    /**
     * onActivityResult has no case for this code, so the host reads the tree Uri itself. A cancel
     * still reaches onError through the RESULT_CANCELED branch.
     */
    public void openFolderPicker() {
        // Create an Intent to open the folder picker
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                Intent.FLAG_GRANT_WRITE_URI_PERMISSION |
                Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_OPEN_DIRECTORY);
    }
    /**
     * Returns null when the SDK level is below 21 or when createDocument throws, with the
     * exception only printed.
     */
    private Uri createFileInFolder(Uri treeUri, String fileName, String mimeType) {
        Uri fileUri = null;
        ContentResolver contentResolver = context.getContentResolver();

        ContentValues contentValues = new ContentValues();
        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fileUri = DocumentsContract.createDocument(contentResolver, treeUri, mimeType, fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileUri;
    }
    /**
     * Input and output are the same Uri, so the crop overwrites the source, which must be
     * writable. The output is capped at 800x800, freestyle cropping is allowed, and the result
     * comes back in onActivityResult under UCrop.REQUEST_CROP.
     */
    public void cropImage(Uri directUrl) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.withMaxResultSize(800, 800);
        options.setFreeStyleCropEnabled(true);

        UCrop.of(directUrl, directUrl) // Input and output URIs are the same
                .withOptions(options)
                .start((Activity) context);
    }
    /**
     * Locks the crop frame to aspectRatioX:aspectRatioY, for example 1 and 1 for a square, with
     * the same 800x800 cap and without freestyle cropping.
     */
    public void cropImage(Uri directUrl, int aspectRatioX, int aspectRatioY) {
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.withMaxResultSize(800, 800);

        UCrop.of(directUrl, directUrl) // Input and output URIs are the same
                .withAspectRatio(aspectRatioX, aspectRatioY)
                .withOptions(options)
                .start((Activity) context);
    }
    /**
     * Returns true only when there is at least one camera, every id is non-blank and no camera
     * reports the LEGACY hardware level. Any exception, including unboxing a null level, is caught
     * and gives false.
     */
    public static boolean hasCamera2(Context ctx) {
        if (ctx == null) return false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return false;

        try {
            CameraManager mgr = (CameraManager) ctx.getSystemService(Context.CAMERA_SERVICE);
            String[] ids = mgr.getCameraIdList();
            if (ids.length == 0) return false;
            for (String id : ids) {
                if (id == null || id.trim().isEmpty()) return false;

                    CameraCharacteristics c = mgr.getCameraCharacteristics(id);
                    int lvl = c.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                    if (lvl == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY)
                        return false;
            }
            return true;
        } catch (Throwable ignore) {
            return false;
        }
    }
    /**
     * createNewImageFile also overwrites CURRENT_PHOTO_PATH, so calling this between a camera
     * launch and its result changes which file the capture branch looks for. FileSystems needs API
     * 26, hence the version check around the log.
     */
    public String writeImage(byte[] data) throws IOException {
        File image = createNewImageFile();
        FileOutputStream fos = new FileOutputStream(image);
        fos.write(data);
        fos.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("path img",FileSystems.getDefault().getPath(image.getPath()).toString());
        }
        return image.getAbsolutePath();
    }
    /**
     * Same write as the instance method, but it leaves every instance field untouched.
     */
    public static String writeImage(Context context,byte[] data) throws IOException {
        File image = createNewImageFile(context);
        FileOutputStream fos = new FileOutputStream(image);
        fos.write(data);
        fos.close();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.e("path img",FileSystems.getDefault().getPath(image.getPath()).toString());
        }
        return image.getAbsolutePath();
    }
    /**
     * createTempFile needs a prefix of at least three characters, which img_ satisfies, and adds
     * random characters before .jpg. Two files made in the same second therefore still get
     * different names. If the Pictures folder is null, java.io.File falls back to the system temp
     * directory.
     */
    private File createNewImageFile() throws IOException {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile( newFileName(), ".jpg", folder);
        CURRENT_PHOTO_PATH = image.getAbsolutePath();
        return image;
    }

    private static File createNewImageFile(Context context) throws IOException {
        File folder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile( newFileName(), ".jpg", folder);
        return image;
    }


    public static String newFileName() {
        return newFileName("");
    }

    /**
     * Produces img_ followed by the yyyyMMdd_HHmmss timestamp and the suffix, with no extension.
     * createTempFile adds its own random part and the extension after this.
     */
    public static String newFileName(String suffix) {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return "img_" + timeStamp + suffix;
    }
    public Uri createUriBitmap(byte[] data) throws IOException {
        File image = createNewImageFile();
        FileOutputStream fos = new FileOutputStream(image);
        fos.write(data);
        fos.close();
        return Uri.fromFile(image);
    }

    /**
     * Reads the MediaStore DATA column of the first row. It returns null when the query gives no
     * cursor or no rows, and getColumnIndexOrThrow throws when the provider has no such column.
     * finally closes the cursor on every path.
     */
    public static String getRealPathFromURI(Context context,Uri contentUri) {
        String result;
        // Use a content resolver to query the media store for the path
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
        if (cursor != null) {
            try {
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                result = cursor.getString(columnIndex);
                return result;
            }
            } finally {
            cursor.close();
            }
        }
        return null;
    }

    /**
     * Makes two passes over the Uri: the first reads only the bounds, and the second decodes with
     * a power-of-two inSampleSize. For example, a 4000x3000 image gives 4000 / 300 = 13 in integer
     * division, which becomes a sample size of 8 and decodes to 500x375. A 250 px or 599 px image
     * gives a sample size of 1.
     */
    public static Bitmap getBitmapFromUri(Context context,Uri uri) throws IOException {
        InputStream in = context.getContentResolver().openInputStream(uri);

        // Decode image size
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inDither=true;
        options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        BitmapFactory.decodeStream(in, null, options);
        in.close();

        // BitmapFactory reports -1 for both dimensions when the stream is not a decodable image.
        if ((options.outWidth == -1) || (options.outHeight == -1)) {
            return null;
        }
        // sample down towards 300px on the longest side
        int maxImageSize=300;
        int originalSize = (options.outHeight > options.outWidth) ? options.outHeight
                : options.outWidth;
        double ratio = (originalSize > maxImageSize) ? (originalSize / maxImageSize)
                : 1.0;

        BitmapFactory.Options bmOptions = new BitmapFactory.Options();
        bmOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
        bmOptions.inDither=true;
        bmOptions.inPreferredConfig=Bitmap.Config.ARGB_8888;

        in = context.getContentResolver().openInputStream(uri);
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, bmOptions);
        in.close();
        return bitmap;
    }
    /**
     * Rounds the ratio down to a power of two, for example 13 to 8 and 1 to 1. A ratio below 1
     * gives 0, which is mapped to 1 so the decode is not sampled.
     */
    private static int getPowerOfTwoForSampleRatio(double ratio) {
        int k = Integer.highestOneBit((int) Math.floor(ratio));
        if (k == 0)
            return 1;
        else
            return k;
    }
    /**
     * Opens the app details screen for the package in the string literal. From a non-Activity
     * context, startActivity without FLAG_ACTIVITY_NEW_TASK throws.
     */
    public static void gotoAppsSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:com.weldevik.speedid"));
        context.startActivity(intent);
    }

    /**
     * Asks the writer for 800x400, and the BitMatrix size it returns sets the bitmap size. Returns
     * null for null contents or when the format is rejected with IllegalArgumentException, and a
     * WriterException propagates to the caller.
     */
    public static Bitmap qrBarCodeAsBitmap(String contents, BarcodeFormat format) throws WriterException {
        if (contents == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        String encoding = guessAppropriateEncoding(contents);
        if (encoding != null) {
            hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contents, format, 800, 400, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // pixels is row-major, so row y starts at y * width.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                // opaque black for set bits, transparent white otherwise
                pixels[offset + x] = result.get(x, y) ? 0xFF000000 : 0x00FFFFFF;
            }
        }
        // ARGB_8888 keeps the alpha channel, so unset modules stay transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Returns UTF-8 as soon as any char is above 0xFF. For example, "café" stays at or below 0xFF
     * and gives null, so the writer's default is used, while "€" (0x20AC) gives UTF-8.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        // Characters outside Latin-1 need UTF-8
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    private void openGallery34() {
    }

    /**
     * Stores files in the images folder under the cache directory as name plus .jpeg, with img as
     * the name when none is given.
     */
    public static class Cache {

        public static final String TAG = Cache.class.getSimpleName();

        private static final String CHILD_DIR = "images";
        private static final String FILE_EXTENSION = ".jpeg";
        private static final String TEMP_FILE_NAME = "img";
        private static final int COMPRESS_QUALITY = 100;

        private final Context context;

        public Cache(Context context) {
            this.context = context;
        }

        /**
         * Store Bitmap in cache directory (blocking I/O)
         *
         */
        public File saveImgToCache(Bitmap bitmap, String fileName) {
            // Returns the images directory, not the file, so callers rebuild the file path from
            // the name. A write error is logged and null is returned.
            File dir = null;
            if(TextUtils.isEmpty(fileName)){
                fileName = TEMP_FILE_NAME;
            }
            try {
                dir = new File(context.getCacheDir(), CHILD_DIR);
                dir.mkdirs();
                // An existing file with the same name is overwritten.
                FileOutputStream fos = new FileOutputStream(dir + "/" + fileName + FILE_EXTENSION);
                bitmap.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, fos);
                fos.close();
            } catch (IOException e) {
                Log.e(TAG, "saveImgToCache error: " + bitmap, e);
                return null;
            }
            return dir;
        }

        /**
         * Save a bitmap to the cache directory and return its content Uri
         *
         */
        public Uri saveToCacheAndGetUri(Bitmap bitmap) {
            return saveToCacheAndGetUri(bitmap, null);
        }

        /**
         * saveImgToCache and getImageUri apply the same img default, so a null name maps to
         * images/img.jpeg for both the write and the Uri.
         */
        public Uri saveToCacheAndGetUri(Bitmap bitmap, String fileName) {
            File dir = saveImgToCache(bitmap, fileName);
            return dir == null ? null : getImageUri(dir, fileName);

        }

        /**
         * Returns null for a null or empty name, unlike saveImgToCache, which substitutes img.
         */
        public Uri getUriByFileName(String fileName) {
            Uri imgUri = null;
            if(!TextUtils.isEmpty(fileName)) {
                File dir = new File(context.getCacheDir(), CHILD_DIR);
                File file = new File(dir, fileName + FILE_EXTENSION);
                imgUri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            }
            return imgUri;
        }

        private Uri getImageUri(File file, String fileName) {
            if(TextUtils.isEmpty(fileName)) {
                fileName = TEMP_FILE_NAME;
            }
            file = new File(file, fileName + FILE_EXTENSION);
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }

        /**
         * ContentResolver.getType returns the provider's MIME type for the Uri, or null when it
         * has none.
         */
        public String getContentType(Uri intentUri) {
            return context.getContentResolver().getType(intentUri);
        }

        /**
         * Writes the bitmap to images/testImg.jpeg and sends it with a literal text extra through
         * ACTION_SEND without a chooser. A failed write returns before any intent is sent.
         */
        public void shareImage(Bitmap bitmap) {
            final Cache cache = new Cache(context);

            // Save the bitmap to the cache and get a content:// Uri for it
            if (cache.saveImgToCache(bitmap,"testImg") == null) return;
            Uri uri = cache.getUriByFileName("testImg");

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            String whatsAppMessage = "whatsAppMessage";
            shareIntent.putExtra(Intent.EXTRA_TEXT, whatsAppMessage);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.setType("image/*");
            // setFlags replaces every other flag, so from a non-Activity context this intent lacks
            // FLAG_ACTIVITY_NEW_TASK.
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //temp permission for receiving app to read this file
            context.startActivity(shareIntent);
        }
    }

    public static class ImageCompressor {

        /**
         * Compress a bitmap and save it to the specified path with the given quality.
         *
         */
        public static File compressBitmap(final Bitmap bitmap, final int quality, final String path) {
            // A size of -1 keeps the original dimensions.
            return compressBitmap(bitmap, quality, -1, path);
        }

        /**
         * Compress a bitmap and save it to the specified path with the given quality and size constraint.
         *
         */
        public static File compressBitmap(final Bitmap bitmap, final int quality, final int size, final String path) {
            // size bounds the longer side: a wider image fixes the width, and a taller or square
            // one fixes the height. For example, 3000x2000 with size 1000 becomes 1000x667, and
            // 2000x3000 becomes 667x1000.
            int width = bitmap.getWidth(), height = bitmap.getHeight();
            if (size <= -1) {
                return compressBitmap(bitmap, quality, width, height, path);
            }
            if (width > height) {
                return compressBitmap(bitmap, quality, size, 0, path);
            }
            return compressBitmap(bitmap, quality, 0, size, path);
        }

        /**
         * Compress a bitmap with the given quality and size constraint and save it to
         * the specified path.
         *
         */
        public static File compressBitmap(Bitmap bitmap, int quality, int maxWidth, int maxHeight, final String path) {
            // Width takes priority when both are positive. The other side is derived from the
            // aspect ratio and Math.round, so 3000x2000 with maxWidth 1000 gives 1000 / 1.5 =
            // 666.67, which rounds to 667.
            if (maxWidth > 0 || maxHeight > 0) {
                int width = bitmap.getWidth(), height = bitmap.getHeight();
                if (maxWidth > 0) {
                    float ratio = (float) width / (float) height;
                    width = maxWidth;
                    height = Math.round(width / ratio);
                } else {
                    float ratio = (float) height / (float) width;
                    height = maxHeight;
                    width = Math.round(height / ratio);
                }
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
            File file = new File(path);
            FileOutputStream fOut = null;
            try {
                fOut = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
                fOut.flush();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fOut != null) {
                        fOut.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Recycles the bitmap that was written. When maxWidth and maxHeight are both 0 or
            // less, no scaling happens and that is the caller's own bitmap, so it must not be
            // drawn afterwards.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            // Write errors are only printed, and the same File object is returned either way.
            return file;
        }

    }
    public interface OnData{
        public void onError(String err);
        public void onData(String data);

    }
}
