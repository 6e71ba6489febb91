/*
 * An intermediate activity: onCreate starts the cropper library's crop screen for the given image,
 * and onActivityResult turns that screen's result into this activity's own result and finishes.
 * Callers therefore only ever see the String extra "uri" or a cancel, never the library's result
 * format.
 */
package com.weldevik.speedid.utils.imageManager;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

/**
 * Crops the image of the String extra "uri" to the ratio of the int extras "ratioX":"ratioY"
 * (free when either is 0) on the cropper's screen. Returns RESULT_OK with the cropped image's
 * uri as String extra "uri", or RESULT_CANCELED.
 */
public class ImageCropper extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the activity was recreated after the crop screen had already been
        // started, so starting it again would stack a second cropper; its result still arrives in
        // onActivityResult.
        if (savedInstanceState != null) return;

        String source = getIntent().getStringExtra("uri");
        // A missing or empty source ends at once with a cancel, so the crop screen never opens.
        if (source == null || source.isEmpty()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int ratioX = getIntent().getIntExtra("ratioX", 0);
        int ratioY = getIntent().getIntExtra("ratioY", 0);
        CropImage.ActivityBuilder builder = CropImage.activity(Uri.parse(source))
                .setGuidelines(CropImageView.Guidelines.ON)
                .setCropShape(CropImageView.CropShape.RECTANGLE)
                .setMultiTouchEnabled(true);
        // The ratio is fixed only when both parts are non-zero: 4 and 3 locks the frame to 4:3,
        // while 4 and 0 leaves it free.
        if (ratioX != 0 && ratioY != 0) builder.setAspectRatio(ratioX, ratioY);
        builder.start(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) return;

        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        // Backing out of the crop screen gives a non-OK code, and a result without a uri is
        // treated the same way, so callers get a cancel in both cases.
        if (resultCode == RESULT_OK && result != null && result.getUri() != null) {
            setResult(RESULT_OK, new Intent().putExtra("uri", result.getUri().toString()));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
