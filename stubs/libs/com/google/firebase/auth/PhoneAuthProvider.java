// Stand-in for Firebase Auth's PhoneAuthProvider (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * verifyPhoneNumber makes a 6-digit code and delivers it as a notification on the channel "SMS"
 * (title "SMS"), as an SMS would arrive, then calls onCodeSent. The user types the code; a
 * credential from getCredential signs in only with that code. onVerificationCompleted is never
 * called (no auto-retrieval). A number that is not in E.164 form (+ and 7 to 15 digits) fails with
 * onVerificationFailed(FirebaseAuthInvalidCredentialsException).
 */
public class PhoneAuthProvider {

    private static final String CHANNEL_ID = "sms_stand_in";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final Map<String, String> CODES = new HashMap<>();
    private static int notificationId = 7100;

    private PhoneAuthProvider() {
    }

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        final OnVerificationStateChangedCallbacks callbacks = options.callbacks;
        Handler main = new Handler(Looper.getMainLooper());
        String phone = options.phoneNumber == null ? "" : options.phoneNumber.replace(" ", "");
        if (!phone.matches("\\+[1-9][0-9]{6,14}")) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseAuthInvalidCredentialsException(
                            "The format of the phone number provided is incorrect."));
                }
            });
            return;
        }
        final String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        synchronized (CODES) {
            CODES.put(verificationId, code);
        }
        String lang = options.auth.languageCode;
        boolean indo = "in".equals(lang) || "id".equals(lang);
        deliverSms(options.activity.getApplicationContext(),
                indo ? "Kode verifikasi Anda: " + code : "Your verification code is " + code);
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** True when code is the one sent for verificationId; a matched code is used up. */
    static boolean checkCode(String verificationId, String code) {
        synchronized (CODES) {
            String sent = verificationId == null ? null : CODES.get(verificationId);
            if (sent == null || !sent.equals(code == null ? null : code.trim())) return false;
            CODES.remove(verificationId);
            return true;
        }
    }

    private static void deliverSms(Context context, String text) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "SMS", NotificationManager.IMPORTANCE_HIGH));
        }
        NotificationCompat.Builder b = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("SMS")
                .setContentText(text)
                .setAutoCancel(true)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        int id;
        synchronized (CODES) {
            id = notificationId++;
        }
        nm.notify(id, b.build());
    }

    public static class ForceResendingToken {
        ForceResendingToken() {
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
