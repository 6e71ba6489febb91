// Stand-in for Google Maps' map view (play-services-maps, com.google.android.gms.maps): the plain view behind SupportMapFragment; written from this app's callers, Play services can't be had here.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

/**
 * The map's view: a grey canvas with a dot per marker and a cross at the camera target (Web
 * Mercator, 256 dp world at zoom 0). A tap goes to GoogleMap.tap (at the view's centre when clicked
 * without a touch); the info window is a child view placed above its marker.
 */
final class PlainMapView extends FrameLayout {

    GoogleMap map;
    final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float touchX = -1, touchY = -1;

    PlainMapView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        setWillNotDraw(false);
        setClickable(true);
    }

    static double worldX(double longitude) {
        return (longitude + 180) / 360;
    }

    static double worldY(double latitude) {
        double s = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double longitude(double worldX) {
        return worldX * 360 - 180;
    }

    static double latitude(double worldY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * worldY))));
    }

    private double scale() {
        return 256 * density * Math.pow(2, map.camera.zoom);
    }

    PointF toPoint(LatLng latLng) {
        LatLng c = map.camera.target;
        double dx = worldX(latLng.longitude) - worldX(c.longitude);
        if (dx > 0.5) dx -= 1;
        if (dx < -0.5) dx += 1;
        return new PointF((float) (getWidth() / 2.0 + dx * scale()),
                (float) (getHeight() / 2.0 + (worldY(latLng.latitude) - worldY(c.latitude)) * scale()));
    }

    LatLng fromPoint(float x, float y) {
        LatLng c = map.camera.target;
        return new LatLng(latitude(worldY(c.latitude) + (y - getHeight() / 2.0) / scale()),
                longitude(worldX(c.longitude) + (x - getWidth() / 2.0) / scale()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFDDDDDD);
        if (map == null) return;
        float cx = getWidth() / 2f, cy = getHeight() / 2f, arm = 10 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(0xFF555555);
        canvas.drawLine(cx - arm, cy, cx + arm, cy, paint);
        canvas.drawLine(cx, cy - arm, cx, cy + arm, paint);
        for (Marker m : map.markers) {
            PointF p = toPoint(m.getPosition());
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFFD32F2F);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(p.x, p.y, 7 * density, paint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View w = map == null ? null : map.infoWindow;
        if (w == null) return;
        PointF p = toPoint(map.infoMarker.getPosition());
        int l = Math.round(p.x - w.getMeasuredWidth() / 2f);
        int t = Math.round(p.y - 12 * density - w.getMeasuredHeight());
        w.layout(l, t, l + w.getMeasuredWidth(), t + w.getMeasuredHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lift of a finger counts, as a tap where it rose; drags and pinches never move
        // the camera here, whereas Google Maps pans and zooms on them.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            touchY = event.getY();
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        float x = touchX >= 0 ? touchX : getWidth() / 2f;
        float y = touchY >= 0 ? touchY : getHeight() / 2f;
        touchX = touchY = -1;
        if (map != null) map.tap(x, y);
        return true;
    }

    void cameraChanged() {
        invalidate();
        requestLayout();
    }
}
