/*
 * Shows one picture full screen with a title and description taken from the launching Intent. The
 * picture is either a photo loaded by Glide from a base URL plus "path_photo", or, when a "zoom"
 * extra is present, the title drawn as a QR code. Tapping the picture calls toggle(), which
 * switches between hide() and show() according to mVisible. Each switch works in two steps: it
 * changes the action bar, toolbar and controls or the system bar flags at once, then posts the
 * second step on the shared mHideHandler after UI_ANIMATION_DELAY. Each switch first removes the
 * other's pending step, so after quick repeated taps only the newest state's second step runs.
 */
package com.weldevik.speedid.speedResto;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.weldevik.speedid.R;
import com.weldevik.speedid.data.Server;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class ZoomImageFullscreenActivity extends AppCompatActivity {

    ImageView ivPhoto;
    private View mContentView;
    Toolbar toolbar;
    TextView tvTitle, tvDescription;
    private static final boolean AUTO_HIDE = true;
    private static final int AUTO_HIDE_DELAY_MILLIS = 3000;
    private static final int UI_ANIMATION_DELAY = 300;
    /**
     * Bound to the main looper so the delayed runnables touch views on the UI thread; hide() and
     * show() share it so each can cancel the other's queued step.
     */
    private final Handler mHideHandler = new Handler(Looper.getMainLooper());
    private final Runnable mHidePart2Runnable = new Runnable() {
        @SuppressLint("InlinedApi")
        @Override
        public void run() {
            // Second step of hiding, run 300 ms after hide(): dims and hides the status and
            // navigation bars, and IMMERSIVE_STICKY lets a swipe bring them back only for a
            // moment.
            mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    };
    private View mControlsView;
    private final Runnable mShowPart2Runnable = new Runnable() {
        @Override
        public void run() {
            // Second step of showing, run 300 ms after show() has cleared the immersive flags; the
            // null check covers the case where no action bar is installed.
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
            mControlsView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * True while the controls are shown; toggle() reads it to pick hide() or show(), so every path
     * that changes the controls must also update it.
     */
    private boolean mVisible;
    String title;
    String path_photo;
    String description;
    ProgressBar progressBar;
    /**
     * Only whether the "zoom" extra exists matters here; its value is never read.
     */
    boolean isBarcode = false;


    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.speedresto_zoom_image_fullscreen);
        mVisible = true;
        mControlsView = findViewById(R.id.fullscreen_content_controls);
        // mContentView and ivPhoto both resolve to the same R.id.ivPhoto view, so a tap on the
        // picture is what toggles the controls.
        mContentView = findViewById(R.id.ivPhoto);

        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });

        title = getIntent().getStringExtra("nama_menu");
        path_photo = getIntent().getStringExtra("path_photo");
        description = getIntent().getStringExtra("description");
        // A description extra holding the literal text "null" is shown as an empty line rather
        // than the word.
        if (description.equals("null")) {
            description = "";
        }


        if (getIntent().getStringExtra("zoom") != null) {
            isBarcode = true;
        }


        ivPhoto = findViewById(R.id.ivPhoto);
        tvTitle = findViewById(R.id.tvTitle);
        progressBar = findViewById(R.id.progressBar);
        tvDescription = findViewById(R.id.tvDescription);

        tvDescription.setText(description);

        tvTitle.setText(title);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is turned off because the title is shown in tvTitle; the up
        // arrow uses the white back drawable.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(getResources().getDrawable(R.drawable.ic_back_white_24));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the superclass back handling, so the arrow leaves the screen the same way
                // the system back button does.
                ZoomImageFullscreenActivity.super.onBackPressed();
            }
        });

        if (!isBarcode) {
            // The URL is plain concatenation: the "url_path" extra when the Intent has that key,
            // otherwise Server.URL_PATH_PHOTO_MENU, followed by path_photo; a base "base/" with
            // "a.jpg" gives "base/a.jpg".
            Glide.with(getApplicationContext())
                    .load((getIntent().hasExtra("url_path") ? getIntent().getStringExtra("url_path") : Server.URL_PATH_PHOTO_MENU) + path_photo)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Both callbacks hide the spinner, and returning false lets Glide go
                            // on to show the error drawable or the loaded image itself.
                            progressBar.setVisibility(View.GONE);

                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            progressBar.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .error(R.drawable.home_menu_2)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .into(ivPhoto);
        } else {
            // "zoom" mode: render the title as a QR code instead of loading a photo
            MultiFormatWriter multiFormatWriter = new MultiFormatWriter();
            try {
                // The title is encoded as a QR matrix sized 2000 by 2000 pixels and turned into a
                // black and white bitmap; on a WriterException the stack trace is printed and the
                // image view keeps no bitmap.
                BitMatrix bitMatrix = multiFormatWriter.encode(title, BarcodeFormat.QR_CODE, 2000, 2000);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                Bitmap bitmap = barcodeEncoder.createBitmap(bitMatrix);
                ivPhoto.setImageBitmap(bitmap);
            } catch (WriterException e) {
                e.printStackTrace();
            }
        }
    }

    private void toggle() {
        if (mVisible) {
            hide();
        } else {
            show();
        }
    }

    /**
     * The bars and controls go away at once, any pending show step is cancelled, and the system
     * bars are hidden 300 ms later by mHidePart2Runnable.
     */
    private void hide() {
        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar){
            actionBar.hide();
        }
        toolbar.setVisibility(View.GONE);
        mControlsView.setVisibility(View.GONE);
        mVisible = false;

        mHideHandler.removeCallbacks(mShowPart2Runnable);
        mHideHandler.postDelayed(mHidePart2Runnable, UI_ANIMATION_DELAY);
    }


    @SuppressLint("InlinedApi")
    private void show() {
        // The immersive flags are cleared right away so the system bars return, while the layout
        // flags stay set so the content does not shift; the action bar and controls reappear 300
        // ms later.
        mContentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        mVisible = true;

        mHideHandler.removeCallbacks(mHidePart2Runnable);
        mHideHandler.postDelayed(mShowPart2Runnable, UI_ANIMATION_DELAY);
    }

}
