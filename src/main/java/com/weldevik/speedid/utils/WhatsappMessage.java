package com.weldevik.speedid.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a WhatsApp chat with a phone number, the message typed in already. Without the WhatsApp
 * app the same chat link opens in the browser.
 */
public class WhatsappMessage {

    private static final String WHATSAPP_PACKAGE = "com.whatsapp";
    private final Context context;

    public WhatsappMessage(Context context) {
        this.context = context;
    }

    /** phone in any format; a leading 0 is read as an Indonesian number (+62). */
    public void doMessaging(String phone, String message) {
        String number = phone == null ? "" : phone.replaceAll("[^0-9]", "");
        if (number.startsWith("0")) number = "62" + number.substring(1);
        Uri uri = Uri.parse("https://api.whatsapp.com/send?phone=" + number
                + "&text=" + Uri.encode(message == null ? "" : message));

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setPackage(WHATSAPP_PACKAGE);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e2) {
                e2.printStackTrace();
            }
        }
    }
}
