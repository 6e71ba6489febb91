/*
 * Expands and collapses a TextView by animating its maxLines property over 300 ms, between its
 * full line count and a three-line limit, and records the state in EXPAND_STATUS. getLineCount
 * reports the line count once through a callback, on the next pre-draw after layout.
 */
package com.weldevik.speedid.utils.objView;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.TextView;

public class CollapseTextView {
    TextView tvExpand;
    int collapseLine = 3;
    public boolean EXPAND_STATUS = false;
    public CollapseTextView(TextView tvExpand){
        this.tvExpand = tvExpand;

    }

    public int getLineCount(OnHeight listener){
        tvExpand.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Removing the listener first makes the callback fire only once.
                tvExpand.getViewTreeObserver().removeOnPreDrawListener(this);
                Log.e("count",tvExpand.getLineCount()+" , "+collapseLine);
                listener.onHeight(tvExpand.getLineCount());
                return true;
            }
        });
        // The real count arrives later through the listener.
        return 0;
    }

    public void expand() {
        EXPAND_STATUS = true;
        ObjectAnimator animation = ObjectAnimator.ofInt(tvExpand, "maxLines", tvExpand.getLineCount());
        animation.setDuration(300).start();
    }

    public void collapse() {
        EXPAND_STATUS = false;
        ObjectAnimator animation = ObjectAnimator.ofInt(tvExpand, "maxLines", collapseLine);
        animation.setDuration(300).start();
    }

    public interface OnHeight{
        void onHeight(int height);
    }
}
