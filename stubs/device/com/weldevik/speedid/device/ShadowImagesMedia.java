// Device stand-in: the phone's MediaStore.Images.Media.getBitmap, which decodes the image behind the URI
// (Robolectric's own shadow hands back a blank 100x100 bitmap under NATIVE graphics).
package com.weldevik.speedid.device;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;
import java.io.InputStream;

@Implements(MediaStore.Images.Media.class)
public class ShadowImagesMedia {

    @Implementation
    protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
        try (InputStream is = cr.openInputStream(url)) {
            return BitmapFactory.decodeStream(is);
        }
    }
}
