/*
 * Handles Firebase Cloud Messaging for the app: a refreshed token is saved locally and posted to
 * the server with the logged-in user's id, and each data message is routed by its "type" key.
 * Routed types either show a notification, queue speech through the calling manager from
 * GlobalClass, or hand a last call to TicketManager, and they return early. Messages with type
 * "default", an unknown type or no type go on to an attendance-call check, and otherwise to
 * callingSpeedQ, which speaks only when the payload's "audio" is 1. Token state lives in
 * SharedPref under "_userID", "fire_token" and TOKEN_FIREBASE.
 */
package com.weldevik.speedid.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.VolleyError;
import com.weldevik.speedid.HomeLander;
import com.weldevik.speedid.NotifActivity;
import com.weldevik.speedid.R;
import com.weldevik.speedid.crm.MainCRM;
import com.weldevik.speedid.data.StringRequestMethod;
import com.weldevik.speedid.modul.GlobalClass;
import com.weldevik.speedid.modul.SharedPref;
import com.weldevik.speedid.speedQ.SpeedQTicketMain;
import com.weldevik.speedid.speedQ.TicketManager;
import com.weldevik.speedid.utils.NotifManager;
import com.weldevik.speedid.utils.tts.CallingManager4;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewToken(@NonNull String token) {
        super.onNewToken(token);

        // Two stores are used: the default one holds the user id and the last token the server
        // accepted, while the SHAREDPREF_APPS store receives every new token regardless of whether
        // it is sent.
        SharedPref sharedPref = new SharedPref(getApplicationContext());
        SharedPref appPref = new SharedPref(getApplicationContext(), SharedPref.SHAREDPREF_APPS);
        String userId = sharedPref.getString("_userID");
        appPref.setString(SharedPref.TOKEN_FIREBASE, token);

        // The token is posted only when it differs from the last accepted one and a user id is
        // stored, so with no user the new token is kept locally only.
        if (!token.equals(sharedPref.getString("fire_token")) && !userId.equals("")) {
            String webService = "https://api.queueservice.example/add_token_new/";
            String parameters = "{\"id_user\":\"" + userId + "\", \"token\":\"" + token + "\"}";
            StringRequestMethod srm = new StringRequestMethod(getApplicationContext(), webService, "POST", parameters);
            srm.setCustomListener(new StringRequestMethod.CustomStrReqListener() {
                @Override
                public void onResponseCall(String _response) {
                    Log.e("NEW TOKEN SENT", "new firebase token sent to server!");
                    // "fire_token" is written only after a successful response; on error nothing
                    // is stored, so the next token refresh compares against the old value and
                    // posts again.
                    sharedPref.setString("fire_token", token);
                }

                @Override
                public void onResponseErrorCall(VolleyError e) {
                }
            });
            srm.call();
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Log.e("FBase.getData", remoteMessage.getData() + "");
            // Messages with an empty data map are ignored, since every branch below reads its
            // fields from the data map.
            if (!remoteMessage.getData().isEmpty()) {
                try {

                    NotificationManagerCompat notificationManager;
                    // Either value is null when its key is absent and is passed on as is to the
                    // notification and speech calls.
                    String title = remoteMessage.getData().get("title");
                    String body = remoteMessage.getData().get("body");

                    Intent intent;
                    NotificationCompat.Builder notificationBuilder;

                    // Types are matched case-sensitively except "invoice", which uses
                    // equalsIgnoreCase: "Invoice" takes the invoice branch, while "CRM" matches
                    // nothing and falls through to the checks below.
                    if (remoteMessage.getData().containsKey("type")) {
                        if (remoteMessage.getData().get("type").equals("crm")) {
                            intent = new Intent(getApplicationContext(), MainCRM.class);
                            NotifManager.showNotifWithSound(getApplicationContext(), title, body, "bmring", intent);
                            return;
                        } else if (remoteMessage.getData().get("type").equals("order")) {
                            // An "order" notification carries an Intent with no target component.
                            intent = new Intent();
                            NotifManager.showNotifWithSound(getApplicationContext(), title, body, "bmring", intent);
                            return;
                        } else if (remoteMessage.getData().get("type").equals("lastcall")) {
                            intent = new Intent(getApplicationContext(), SpeedQTicketMain.class);
                            NotifManager.showNotifWithSound(getApplicationContext(), title, body, "bmring", intent);
                            // After notifying, the last call's queue id and "calltext" go to
                            // sendToTicketManager, which adds the calling-queue tag.
                            String antreId = remoteMessage.getData().get("antreId");
                            String callText = remoteMessage.getData().get("calltext");
                            sendToTicketManager(getApplicationContext(), antreId, callText);
                            return;
                        } else if (remoteMessage.getData().get("type").equalsIgnoreCase("invoice")) {
                            // The application context is captured once so the callback builds its
                            // intents and notification from it.
                            Context mContext = getApplicationContext();
                            GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
                                @Override
                                public void onSuccess(CallingManager4 callingManager4) {
                                    try {
                                        Intent notifIntent = new Intent(mContext, SpeedQTicketMain.class);
                                        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(mContext);

                                        // The request code equals the notification id
                                        // ID_NOTIF_INVOICE, so a newer invoice replaces the shown
                                        // one, and FLAG_UPDATE_CURRENT refreshes the existing
                                        // pending intent instead of creating a second one.
                                        PendingIntent callNotifIntent = PendingIntent.getActivity(mContext, NotifManager.ID_NOTIF_INVOICE, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                                        NotificationCompat.Builder mNotifBuilder = NotifManager.getNotificationBuilder0(mContext, title, body, "bmring", notifIntent);

                                        if (mNotifBuilder != null) {
                                            String btnText = "VIEW INVOICE";
                                            mNotifBuilder.addAction(R.drawable.ic_speaker_24, btnText, callNotifIntent);
                                            notificationManager.notify(NotifManager.ID_NOTIF_INVOICE, mNotifBuilder.build());
                                        }

                                        // The body is queued for speech with tag "04_standard" and
                                        // a silent intro even when no builder was returned and
                                        // nothing was shown.
                                        callingManager4.addSpeak(new JSONObject()
                                                .put("tag", "04_standard")
                                                .put("callText", body)
                                                .put("soundIntro", "silence"));

                                    } catch (JSONException e) {
                                        throw new RuntimeException(e);
                                    }
                                }

                                @Override
                                public void onError(String exception) {

                                }
                            });
                            // Returning here keeps invoice messages out of the attendance and
                            // callingSpeedQ handling below, which the "default" branch does not
                            // do.
                            return;

                        } else if (remoteMessage.getData().get("type").equals("default")) {
                            intent = new Intent();
                            NotifManager.showNotifWithSound(getApplicationContext(), title, body, "bmring", intent);
                        }
                    }
                    // "default" and unknown types go on to the checks below
                    if (remoteMessage.getData().containsKey("notif_call") && remoteMessage.getData().get("notif_call").equals("1")
                            && remoteMessage.getData().get("title").equalsIgnoreCase("Attendance")) {
                        // This branch runs only when notif_call is "1" and the title is
                        // "Attendance" in any case. The id_lonceng value reaches NotifActivity as
                        // "idCall", marked as a CALL.
                        Intent myIntent = new Intent(getApplicationContext(), NotifActivity.class).putExtra("idCall", remoteMessage.getData().get("id_lonceng")).putExtra(NotifManager.PENDING_INTENT_NOTIF, "CALL");
                        // ID_NOTIF02 is fixed for both the pending intent and the notification, so
                        // each new attendance call replaces the previous one.
                        notificationManager = NotificationManagerCompat.from(getApplicationContext());
                        PendingIntent callNotifIntent = PendingIntent.getActivity(getApplicationContext(), NotifManager.ID_NOTIF02, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                        notificationBuilder = NotifManager.getNotificationBuilder0(getApplicationContext(), title, body, "bmring", myIntent);

                        if (notificationBuilder != null) {
                            String btnText = "CALL";
                            notificationBuilder.addAction(R.drawable.ic_speaker_24, btnText, callNotifIntent);
                            notificationManager.notify(NotifManager.ID_NOTIF02, notificationBuilder.build());
                        }

                        // The same body is also spoken with tag "04_standard" once the calling
                        // manager is available.
                        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
                            @Override
                            public void onSuccess(CallingManager4 callingManager4) {
                                try {
                                    callingManager4.addSpeak(new JSONObject()
                                            .put("tag", "04_standard")
                                            .put("callText", body)
                                            .put("soundIntro", "silence"));

                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }

                            @Override
                            public void onError(String exception) {

                            }
                        });

                    } else {
                        // Every message that is neither routed above nor an attendance call
                        // arrives here, including "default" ones, which therefore both notify and
                        // may speak.
                        String rating = remoteMessage.getData().get("rating");
                        String antreId = remoteMessage.getData().get("antreId");
                        // The whole data map becomes the JSON object that callingSpeedQ and
                        // sendToCallingManager read "audio", "antreId", "title" and "nama" from;
                        // the branch argument is the literal text "null".
                        JSONObject jsObj = new JSONObject(remoteMessage.getData());
                        callingSpeedQ(getApplicationContext(), title, body, "null", antreId, rating, jsObj);
                    }

                } catch (Exception e) {
                    // Any exception raised while handling, such as reading a key that is absent,
                    // is logged here and the rest of the message is dropped.
                    Log.e("FBase== err", "Exception: " + e.getMessage());
                }
            }

    }

    /**
     * Builds the calling-queue payload (tag "03_calling_queue", empty user, silent intro) and
     * passes it to a TicketManager created on the application context, so any context may be
     * passed in.
     */
    public static void sendToTicketManager(Context context, String idAntre, String text) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("idAntre", idAntre);
            obj.put("user", "");
            obj.put("tag", "03_calling_queue");
            obj.put("soundIntro", "silence");
            obj.put("callText", text);
        } catch (JSONException e) {
            // If a put fails, the partly filled object is still passed to the ticket manager.
            e.printStackTrace();
        }

        TicketManager ticketManager = new TicketManager(context.getApplicationContext());
        ticketManager.notifCall(obj);
    }

    /**
     * Rewrites the message object in place into the calling manager's shape: "antreId" is copied
     * to "idAntre", and "nama" to "user" or "" when absent; a missing "antreId" or "title" throws
     * JSONException to the caller.
     */
    private static void sendToCallingManager(JSONObject _obj) throws JSONException {
        _obj.put("idAntre", _obj.getString("antreId"));
        if (_obj.has("nama")) {
            _obj.put("user", _obj.getString("nama"));
        } else {
            _obj.put("user", "");
        }

        // Only the exact title "Greeting" gets "00_greeting"; "greeting" or any other title gets
        // "02_calling".
        if (_obj.getString("title").equals("Greeting")) {
            _obj.put("tag", "00_greeting");
        } else {
            _obj.put("tag", "02_calling");
        }

        GlobalClass.getInstance().getCallingManager(new CallingManager4.OnCallingManager4() {
            @Override
            public void onSuccess(com.weldevik.speedid.utils.tts.CallingManager4 callingManager4) {
                Log.e("onSuccess", "call");
                callingManager4.addSpeak(_obj);
            }

            @Override
            public void onError(String exception) {

            }
        });
    }

    /**
     * Its only lasting effect is speech, and every failure is swallowed, so a message missing
     * "audio" or "antreId" is silently not spoken.
     */
    public static void callingSpeedQ(Context context, String title, String body, String branch, String antreId, String rating, JSONObject _obj) {
        try {
            Intent intent1 = new Intent(context.getApplicationContext(), HomeLander.class);
            intent1.putExtra("antreId", antreId);
            intent1.putExtra("rating", rating);
            // org.json's getInt converts numeric strings, so the FCM value "1" gives 1 and is
            // spoken, while "0" or "yes" is not spoken.
            if (_obj.getInt("audio") == 1) {
                sendToCallingManager(_obj);
            }
        } catch (Exception e) {
        }
    }

}
