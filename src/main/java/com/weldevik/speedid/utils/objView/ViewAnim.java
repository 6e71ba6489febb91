/*
 * Animates a view's height by rewriting its layout params on every frame and requesting a new
 * layout. expand measures the target height before starting, and collapse hides the view on the
 * last frame. Both methods leave the height as WRAP_CONTENT at the end, so the view can still
 * resize to later content changes.
 */
package com.weldevik.speedid.utils.objView;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Slides a view open to its full height (expand) or shut to nothing (collapse).
 */
public class ViewAnim {

    private static final int DURATION_MS = 300;

    public static void expand(final View view) {
        // The measurement uses the parent's width so that wrapping content reports its real
        // height. When the parent is not a View, or has not been laid out and so has width 0, the
        // width is left unspecified.
        int parentWidth = view.getParent() instanceof View ? ((View) view.getParent()).getWidth() : 0;
        int widthSpec = parentWidth > 0
                ? View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // A view that is already visible starts from its current height, so expanding a half-open
        // view continues from where it is instead of jumping back to 0.
        final int startHeight = view.getVisibility() == View.VISIBLE ? view.getHeight() : 0;
        final int targetHeight = view.getMeasuredHeight();

        // The start height is set before the view is made visible, so the first frame does not
        // draw it at full size.
        view.getLayoutParams().height = startHeight;
        view.setVisibility(View.VISIBLE);
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // With a start of 0 and a target of 200, a frame at 0.5 gives a height of 100. The
                // last frame switches to WRAP_CONTENT rather than a fixed 200.
                view.getLayoutParams().height = interpolatedTime == 1
                        ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : startHeight + (int) ((targetHeight - startHeight) * interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }

    public static void collapse(final View view) {
        // If the view has not been laid out yet, getHeight is 0, so the measured height is used
        // instead. A view that is not visible starts from 0.
        final int startHeight = view.getVisibility() == View.VISIBLE
                ? (view.getHeight() > 0 ? view.getHeight() : view.getMeasuredHeight()) : 0;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    // The view is hidden first and then its height is reset to WRAP_CONTENT, so a
                    // later expand measures it freely instead of staying at 0.
                    view.setVisibility(View.GONE);
                    view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                } else {
                    // With a start of 200, a frame at 0.25 gives 200 - 50 = 150.
                    view.getLayoutParams().height = startHeight - (int) (startHeight * interpolatedTime);
                }
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration(DURATION_MS);
        view.startAnimation(animation);
    }
}
