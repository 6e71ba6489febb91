// Stand-in for android-simple-tooltip (io.github.douglasjunior.androidSimpleTooltip), written from this app's callers; not served by any registry here.
package io.github.douglasjunior.androidSimpleTooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * A full-screen PopupWindow over the anchor's window: an overlay (transparent or dimmed) with a
 * text bubble above (Gravity.TOP) or below (otherwise) the anchor view. A touch anywhere or Back
 * dismisses it.
 */
public class SimpleTooltip {

    public interface OnDismissListener {
        void onDismiss(SimpleTooltip tooltip);
    }

    private final Builder b;
    private final PopupWindow popup;
    private final FrameLayout overlay;
    private final View bubble;

    private SimpleTooltip(Builder builder) {
        b = builder;
        Context context = b.context;

        overlay = new FrameLayout(context);
        // A dimmed overlay here covers the whole screen evenly, whereas the library's overlay
        // leaves a highlighted cut-out around the anchor.
        overlay.setBackgroundColor(b.transparentOverlay ? Color.TRANSPARENT : 0x99000000);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        TextView textView;
        if (b.contentLayout != 0) {
            bubble = LayoutInflater.from(context).inflate(b.contentLayout, overlay, false);
            textView = bubble.findViewById(b.textViewId);
        } else {
            textView = new TextView(context);
            textView.setTextColor(Color.WHITE);
            bubble = textView;
        }
        if (textView != null) {
            textView.setText(b.text);
        }
        if (bubble.getBackground() == null) {
            int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(0xEE333333);
            bg.setCornerRadius(b.cornerRadius);
            bubble.setBackground(bg);
            bubble.setPadding(pad, pad, pad, pad);
        }
        overlay.addView(bubble, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        overlay.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int bottom, int ol, int ot, int or, int ob) {
                placeBubble();
            }
        });

        popup = new PopupWindow(overlay, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popup.setFocusable(true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (b.onDismissListener != null) {
                    b.onDismissListener.onDismiss(SimpleTooltip.this);
                }
            }
        });
    }

    /** Centres the bubble on the anchor horizontally, and puts it overlayOffset px above/below it. */
    private void placeBubble() {
        int[] anchorPos = new int[2];
        int[] overlayPos = new int[2];
        b.anchorView.getLocationOnScreen(anchorPos);
        overlay.getLocationOnScreen(overlayPos);
        int ax = anchorPos[0] - overlayPos[0];
        int ay = anchorPos[1] - overlayPos[1];
        int w = bubble.getWidth();
        int h = bubble.getHeight();
        float x = ax + (b.anchorView.getWidth() - w) / 2f;
        x = Math.max(0, Math.min(overlay.getWidth() - w, x));
        // Only Gravity.TOP is told apart here: any other value, including START, END or CENTER,
        // puts the bubble below the anchor, whereas the library places it at the anchor's side or
        // centre for those.
        float y = b.gravity == Gravity.TOP
                ? ay - h - b.overlayOffset
                : ay + b.anchorView.getHeight() + b.overlayOffset;
        y = Math.max(0, Math.min(overlay.getHeight() - h, y));
        bubble.setX(x);
        // No arrow pointing at the anchor is drawn, unlike the library, which shows one by
        // default.
        bubble.setY(y);
    }

    /** Shows the tooltip once the anchor is attached to a window. */
    public void show() {
        b.anchorView.post(new Runnable() {
            @Override
            public void run() {
                if (popup.isShowing() || b.anchorView.getWindowToken() == null) {
                    return;
                }
                // This stub fades the bubble in once, whereas the library's animated option keeps
                // moving the tooltip back and forth while it is shown.
                if (b.animated) {
                    bubble.setAlpha(0f);
                    bubble.animate().alpha(1f).setDuration(b.animationDuration);
                }
                popup.showAtLocation(b.anchorView.getRootView(), Gravity.NO_GRAVITY, 0, 0);
            }
        });
    }

    public void dismiss() {
        if (popup.isShowing()) {
            popup.dismiss();
        }
    }

    public static class Builder {
        private final Context context;
        private View anchorView;
        private int overlayOffset;
        private int cornerRadius;
        private OnDismissListener onDismissListener;
        private String text;
        private int gravity = Gravity.BOTTOM;
        private boolean animated;
        private int animationDuration;
        private int contentLayout;
        private int textViewId;
        private boolean transparentOverlay = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder anchorView(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        /** Gap in px between the anchor and the bubble. */
        public Builder overlayOffset(int overlayOffset) {
            this.overlayOffset = overlayOffset;
            return this;
        }

        /** Corner radius in px of the bubble's default background. */
        public Builder cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Builder onDismissListener(OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        /** Gravity.TOP places the bubble above the anchor, anything else below. */
        public Builder gravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder animated(boolean animated) {
            this.animated = animated;
            return this;
        }

        public Builder animationDuration(int animationDuration) {
            this.animationDuration = animationDuration;
            return this;
        }

        /** The bubble's layout and the id of the TextView in it that gets the text. */
        public Builder contentView(int layoutRes, int textViewId) {
            this.contentLayout = layoutRes;
            this.textViewId = textViewId;
            return this;
        }

        public Builder transparentOverlay(boolean transparentOverlay) {
            this.transparentOverlay = transparentOverlay;
            return this;
        }

        public SimpleTooltip build() {
            if (anchorView == null) {
                throw new IllegalArgumentException("anchorView is required");
            }
            return new SimpleTooltip(this);
        }
    }
}
