// Stand-in for Android-Image-Cropper (com.theartofdev.edmodo.cropper), written from this app's callers; not served by any registry here.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap fitted to the view with a centred crop rectangle over it. The rectangle can be
 * dragged, and pinched to resize when multi-touch is on; it keeps the aspect ratio when one is set.
 */
public class CropImageView extends View {

    public enum Guidelines {
        ON
    }

    public enum CropShape {
        RECTANGLE
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF imageRect = new RectF();
    private final RectF cropRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final float minSize;

    private Bitmap bitmap;
    private boolean guidelines;
    private boolean multiTouch;
    private int aspectX;
    private int aspectY;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        minSize = 48 * density;
        dimPaint.setColor(0x99000000);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        guidePaint.setColor(0xAAFFFFFF);
        guidePaint.setStrokeWidth(density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scaleCrop(detector.getScaleFactor());
                return true;
            }
        });
    }

    void setOptions(boolean guidelines, boolean multiTouch, int aspectX, int aspectY) {
        this.guidelines = guidelines;
        this.multiTouch = multiTouch;
        this.aspectX = aspectX;
        this.aspectY = aspectY;
    }

    void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage(getWidth(), getHeight());
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage(w, h);
    }

    /** Fits the bitmap into the view and places the default crop area: centred, 90% of the fit. */
    private void layoutImage(int w, int h) {
        if (bitmap == null || w == 0 || h == 0) {
            return;
        }
        float scale = Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight());
        float iw = bitmap.getWidth() * scale;
        float ih = bitmap.getHeight() * scale;
        imageRect.set((w - iw) / 2f, (h - ih) / 2f, (w + iw) / 2f, (h + ih) / 2f);

        float cw = iw * 0.9f;
        float ch = ih * 0.9f;
        if (aspectX > 0 && aspectY > 0) {
            float ratio = (float) aspectX / aspectY;
            if (cw / ch > ratio) {
                cw = ch * ratio;
            } else {
                ch = cw / ratio;
            }
        }
        cropRect.set(imageRect.centerX() - cw / 2f, imageRect.centerY() - ch / 2f,
                imageRect.centerX() + cw / 2f, imageRect.centerY() + ch / 2f);
    }

    private void scaleCrop(float factor) {
        float cw = cropRect.width() * factor;
        float ch = cropRect.height() * factor;
        float fit = Math.min(imageRect.width() / cw, imageRect.height() / ch);
        if (fit < 1f) {
            cw *= fit;
            ch *= fit;
        }
        float small = Math.min(cw, ch);
        if (small < minSize) {
            cw *= minSize / small;
            ch *= minSize / small;
        }
        if (cw > imageRect.width() || ch > imageRect.height()) {
            return;
        }
        float cx = cropRect.centerX();
        float cy = cropRect.centerY();
        cropRect.set(cx - cw / 2f, cy - ch / 2f, cx + cw / 2f, cy + ch / 2f);
        moveCrop(0, 0);
    }

    /** Moves the crop area by dx/dy, keeping it inside the image. */
    private void moveCrop(float dx, float dy) {
        dx = Math.max(imageRect.left - cropRect.left, Math.min(imageRect.right - cropRect.right, dx));
        dy = Math.max(imageRect.top - cropRect.top, Math.min(imageRect.bottom - cropRect.bottom, dy));
        cropRect.offset(dx, dy);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        if (multiTouch) {
            scaleDetector.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    moveCrop(event.getX() - lastX, event.getY() - lastY);
                }
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(keep);
                lastY = event.getY(keep);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || imageRect.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, cropRect.top, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, cropRect.top, cropRect.left, cropRect.bottom, dimPaint);
        canvas.drawRect(cropRect.right, cropRect.top, imageRect.right, cropRect.bottom, dimPaint);
        if (guidelines) {
            for (int i = 1; i < 3; i++) {
                float x = cropRect.left + cropRect.width() * i / 3f;
                float y = cropRect.top + cropRect.height() * i / 3f;
                canvas.drawLine(x, cropRect.top, x, cropRect.bottom, guidePaint);
                canvas.drawLine(cropRect.left, y, cropRect.right, y, guidePaint);
            }
        }
        canvas.drawRect(cropRect, borderPaint);
    }

    /** The part of the bitmap under the crop area, at the bitmap's own resolution. */
    Bitmap getCroppedBitmap() {
        if (bitmap == null) {
            return null;
        }
        if (imageRect.isEmpty()) {
            layoutImage(bitmap.getWidth(), bitmap.getHeight());
        }
        float scale = bitmap.getWidth() / imageRect.width();
        int x = Math.max(0, Math.min(bitmap.getWidth() - 1, Math.round((cropRect.left - imageRect.left) * scale)));
        int y = Math.max(0, Math.min(bitmap.getHeight() - 1, Math.round((cropRect.top - imageRect.top) * scale)));
        int w = Math.max(1, Math.min(bitmap.getWidth() - x, Math.round(cropRect.width() * scale)));
        int h = Math.max(1, Math.min(bitmap.getHeight() - y, Math.round(cropRect.height() * scale)));
        return Bitmap.createBitmap(bitmap, x, y, w, h);
    }
}
