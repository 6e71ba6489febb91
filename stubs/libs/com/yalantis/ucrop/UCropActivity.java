// Stand-in for uCrop's crop screen (see UCrop): hands the image to the Android-Image-Cropper stand-in's crop screen,
// then scales the result to the maximum size asked for and writes it to the destination URI.
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;

import com.theartofdev.edmodo.cropper.CropImage;

import java.io.InputStream;
import java.io.OutputStream;

public class UCropActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) return;
        Intent in = getIntent();
        CropImage.ActivityBuilder crop = CropImage.activity(in.<Uri>getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        int x = in.getIntExtra(UCrop.EXTRA_ASPECT_X, 0), y = in.getIntExtra(UCrop.EXTRA_ASPECT_Y, 0);
        if (x > 0 && y > 0) crop.setAspectRatio(x, y);
        startActivityForResult(crop.getIntent(this), CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CropImage.ActivityResult result = CropImage.getActivityResult(data);
        if (resultCode == RESULT_CANCELED || result == null) {
            setResult(RESULT_CANCELED);
        } else if (result.getError() != null) {
            setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, result.getError()));
        } else {
            Uri out = getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
            try {
                Bitmap bitmap;
                try (InputStream is = getContentResolver().openInputStream(result.getUri())) {
                    bitmap = BitmapFactory.decodeStream(is);
                }
                int maxX = getIntent().getIntExtra(UCrop.EXTRA_MAX_X, 0), maxY = getIntent().getIntExtra(UCrop.EXTRA_MAX_Y, 0);
                if (maxX > 0 && maxY > 0 && (bitmap.getWidth() > maxX || bitmap.getHeight() > maxY)) {
                    float scale = Math.min((float) maxX / bitmap.getWidth(), (float) maxY / bitmap.getHeight());
                    bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                            Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
                }
                try (OutputStream os = getContentResolver().openOutputStream(out, "wt")) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, os);
                }
                // Only the output URI goes into the result, whereas uCrop also returns the cropped
                // image's width, height, offsets and aspect ratio.
                setResult(RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, out));
            } catch (Exception e) {
                setResult(UCrop.RESULT_ERROR, new Intent().putExtra(UCrop.EXTRA_ERROR, e));
            }
        }
        finish();
    }
}
