/*
 * Draws attention to a view by pulsing its background tint and, optionally, anchoring a tooltip to
 * it. The default constructor builds a color animator that fades from white to duskYellow and back
 * every second without end. add attaches a listener that applies each animated color to the view
 * and starts the animator. remove, called directly or when the tooltip is dismissed, ends the
 * animator, drops every update listener and restores initColor. One animator serves every view
 * passed to add on the same instance.
 */
package com.weldevik.speedid.utils.objView;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.view.View;

import androidx.core.view.ViewCompat;

import com.weldevik.speedid.R;

import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip;

public class HilightObjView{
    Context context;
    View contextView;
    ValueAnimator colorAnimation;
    int initColor;
    private static final int COUNT_PLAY = 5;

    public HilightObjView(Context context){
        this.context = context;
        int colorFrom = context.getResources().getColor(R.color.white);
        int colorTo = context.getResources().getColor(R.color.duskYellow);
        colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setRepeatMode(ValueAnimator.REVERSE);
        colorAnimation.setRepeatCount(ValueAnimator.INFINITE);
        colorAnimation.setDuration(1000);
        initColor = context.getResources().getColor(R.color.white);
     }


    /**
     * Lets the caller supply its own animator and the tint to restore on remove.
     */
    public HilightObjView(Context context,ValueAnimator colorAnimation,int initColor){
        this.context = context;
        this.colorAnimation = colorAnimation;
        this.initColor = initColor;
    }

    public void add(View rootView,String message){
        add(rootView,message,"TOP");
    }

    public void add(View rootView,String message, String position){
        contextView  = rootView;
        // Any position other than "TOP" places the tooltip below the anchor.
        int gravityPos = position.equals("TOP") ? Gravity.TOP : Gravity.BOTTOM;
        // With a null message no tooltip is shown, so the pulse stops only through an explicit
        // remove.
        if (message != null) {
            new SimpleTooltip.Builder(context).anchorView(contextView).overlayOffset(5).cornerRadius(5)
                    .onDismissListener(new SimpleTooltip.OnDismissListener() {
                        @Override
                        public void onDismiss(SimpleTooltip tooltip) {
                            // Closing the tooltip also stops the pulse and resets the tint of the
                            // view this tooltip was anchored to.
                            remove(rootView);
                        }
                    })
                    .text(message)
                    .gravity(gravityPos)
                    .animated(true)
                    .animationDuration(500)
                    .contentView(R.layout.tootip_custom, R.id.tv_text)
                    .transparentOverlay(true)
                    .build()
                    .show();
        }

        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                ViewCompat.setBackgroundTintList(rootView,ColorStateList.valueOf((Integer) animator.getAnimatedValue()));
            }
        });

        colorAnimation.start();
    }

    public void remove(View rootView){
        colorAnimation.end();
        // Removing all listeners detaches every view added to this instance, not just rootView,
        // but only rootView gets its tint reset.
        colorAnimation.removeAllUpdateListeners();
        ViewCompat.setBackgroundTintList(rootView,ColorStateList.valueOf(initColor));
    }
}
