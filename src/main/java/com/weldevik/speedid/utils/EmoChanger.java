package com.weldevik.speedid.utils;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weldevik.speedid.R;

/**
 * Shows the mood of a 0-5 star rating on an ImageView: one plain round face per whole star
 * (0 grey, 1 red, 2 orange, 3 yellow, 4 light green, 5 green).
 */
public class EmoChanger {

    private static final int[] MOOD_COLORS = {
            R.color.lightGrey, R.color.red, R.color.orangePrimary, R.color.duskYellow, R.color.lightGreen, R.color.green
    };

    public static void change(Context context, ImageView imageView, float rating) {
        int level = (int) Math.floor(rating);
        level = Math.max(0, Math.min(MOOD_COLORS.length - 1, level));

        GradientDrawable face = new GradientDrawable();
        face.setShape(GradientDrawable.OVAL);
        face.setColor(ContextCompat.getColor(context, MOOD_COLORS[level]));
        int size = Math.round(48 * context.getResources().getDisplayMetrics().density);
        face.setSize(size, size);
        imageView.setImageDrawable(face);
    }
}
