package com.weldevik.speedid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.widget.ImageView;

import java.util.Locale;
import java.util.Random;

/**
 * Small static helpers shared by many screens.
 */
public class Misc {

    private static final Random RANDOM = new Random();

    /** An opaque pastel colour (random hue, low saturation, high brightness). */
    public static int getRandomSoftColor() {
        return getRandomSoftColor(255);
    }

    /** A pastel colour with the given alpha (0-255). */
    public static int getRandomSoftColor(int alpha) {
        float[] hsv = {RANDOM.nextInt(360), 0.25f + RANDOM.nextFloat() * 0.15f, 0.9f + RANDOM.nextFloat() * 0.1f};
        return Color.HSVToColor(Math.max(0, Math.min(255, alpha)), hsv);
    }

    /** Opens the url in a browser; a url without a scheme gets "http://". */
    public static void openBrowser(Context context, String url) {
        if (url == null || url.trim().isEmpty()) return;
        url = url.trim();
        if (!url.contains("://")) url = "http://" + url;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /** Starts the app with this package name, or opens its store page when it is not installed. */
    public static void openApps(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        }
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openBrowser(context, "https://play.google.com/store/apps/details?id=" + packageName);
        }
    }

    /** alpha from 0 (transparent) to 1 (opaque). */
    public static void setAlphaImageView(ImageView imageView, float alpha) {
        imageView.setAlpha(alpha);
    }

    /** The value with the given number of decimals and a decimal point, e.g. (-6.2, 5) gives "-6.20000". */
    public static String double2String(double value, int decimals) {
        return String.format(Locale.US, "%." + Math.max(0, decimals) + "f", value);
    }

    public static boolean checkEmailValidity(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /** Trims the text and turns every run of white space inside it into one space. */
    public static String removeWhiteSpace(String text) {
        if (text == null) return "";
        return text.trim().replaceAll("\\s+", " ");
    }

    /** Copies the text to the system clipboard. */
    public static void setClipboard(Context context, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
