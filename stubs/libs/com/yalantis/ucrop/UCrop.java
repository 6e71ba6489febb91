// Stand-in for uCrop (com.yalantis.ucrop), written from this app's callers: the build Maven Central serves (2.2.0) is
// made on the old support library, which can't run beside AndroidX here. The crop itself is done by the crop screen of
// the Android-Image-Cropper stand-in (UCropActivity hands the image over and writes the result to the destination).
package com.yalantis.ucrop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class UCrop {
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;

    static final String EXTRA_INPUT_URI = "ucrop.InputUri";
    static final String EXTRA_OUTPUT_URI = "ucrop.OutputUri";
    static final String EXTRA_ERROR = "ucrop.Error";
    static final String EXTRA_ASPECT_X = "ucrop.AspectRatioX";
    static final String EXTRA_ASPECT_Y = "ucrop.AspectRatioY";
    static final String EXTRA_MAX_X = "ucrop.MaxSizeX";
    static final String EXTRA_MAX_Y = "ucrop.MaxSizeY";

    private final Intent intent = new Intent();

    private UCrop(Uri source, Uri destination) {
        intent.putExtra(EXTRA_INPUT_URI, source).putExtra(EXTRA_OUTPUT_URI, destination);
    }

    public static UCrop of(Uri source, Uri destination) {
        return new UCrop(source, destination);
    }

    public UCrop withAspectRatio(float x, float y) {
        intent.putExtra(EXTRA_ASPECT_X, (int) x).putExtra(EXTRA_ASPECT_Y, (int) y);
        return this;
    }

    public UCrop withOptions(Options options) {
        intent.putExtra(EXTRA_MAX_X, options.maxX).putExtra(EXTRA_MAX_Y, options.maxY);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(new Intent(intent).setClass(activity, UCropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent data) {
        return data.getParcelableExtra(EXTRA_OUTPUT_URI);
    }

    public static Throwable getError(Intent data) {
        return (Throwable) data.getSerializableExtra(EXTRA_ERROR);
    }

    public static class Options {
        int maxX, maxY;

        public void setHideBottomControls(boolean hide) {
            // the stand-in's crop screen has no bottom controls
        }

        public void setFreeStyleCropEnabled(boolean enabled) {
            // without an aspect ratio the crop area is free
        }

        public void withMaxResultSize(int width, int height) {
            maxX = width;
            maxY = height;
        }
    }
}
