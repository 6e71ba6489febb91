package com.weldevik.speedid.utils.imageManager;

import android.content.Context;

/**
 * The image pick/capture/crop helper under the name its callers use: the whole job, with its
 * listener interfaces (OnResultCapture, OnCapture, OnPick, OnCheckPermission), is ImageManager31's.
 */
public class ImageManager extends ImageManager31 {

    public ImageManager(Context context) {
        super(context);
    }
}
