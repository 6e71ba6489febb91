/*
 * Checks network availability through the utils InternetConnection helper and, when offline, asks
 * the user to retry or leave. Constructors that take a listener run pingForce, which shows a
 * Retry/Close dialog at once when offline, or show a retry snackbar when given a parent view. The
 * context-only constructor uses ping, which only shows a close dialog after repeated offline
 * checks counted in PING_TIME. A retry does not re-check here; it calls the listener's onRetry,
 * which is expected to check again. stsAlert keeps one instance from stacking dialogs.
 */
package com.weldevik.speedid.data;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;
import com.google.android.material.snackbar.Snackbar;

public class InternetConnection {
    /**
     * Static, so every instance shares it; each listener constructor sets it to 1, which then
     * applies to later ping calls on all instances.
     */
    private static int PING_TIME_MAX = 2;
    /**
     * Counts offline ping calls on this instance; only the dialog buttons reset it.
     */
    private int PING_TIME = 0;

    private final String titleTx = "Internet Error";
    private final String titleTx_ind = "Internet Gagal";

    private final String messageRetryTx = "Loss Internet Connection. Retry?";
    private final String toastNoInternet_ind = "Tidak ada koneksi internet!";
    private final String toastInternetReady_ind = "Internet ada!";
    Context context;
    Snackbar snackbar;
    /**
     * Set while a dialog from this instance is open; only its Retry or OK button clears it, so no
     * second dialog appears before then.
     */
    private boolean stsAlert = false;
    private boolean retry = false;
    InternetConnListener listener = null;
    private boolean isLangIndo;

    public InternetConnection(Context ctx, View parent, InternetConnListener listener) {
        PING_TIME_MAX = 1;
        retry = true;
        this.listener = listener;
        context = ctx;

        if (parent != null) {
            // With a parent view the snackbar is shown right away without a connectivity check;
            // without one, the dialog appears only if offline.
            showAlertForceSnackbar(parent, "Loss internet connection!", "Retry?");
        } else {
            pingForce();
        }
    }

    public InternetConnection(Context ctx, InternetConnListener listener) {
        PING_TIME_MAX = 1;
        retry = true;
        this.listener = listener;
        context = ctx;
        pingForce();
    }

    public InternetConnection(Context ctx, InternetConnListener listener, String language) {
        PING_TIME_MAX = 1;
        retry = true;
        this.listener = listener;
        context = ctx;
        // language must not be null; constructors without it leave isLangIndo false, so texts stay
        // English.
        isLangIndo = language.equals("in");
        pingForce();
    }

    /**
     * Runs a single ping; on a fresh counter that call only increments it, so nothing is shown
     * unless ping is called again.
     */
    public InternetConnection(Context ctx) {
        context = ctx;
        ping();
    }

    /**
     * Unlike ping, no counting: the first offline check shows the dialog.
     */
    public void pingForce() {
        if (!isOnline(false)) {
            showAlertForceDialog();
        }
    }

    /**
     * With PING_TIME_MAX 2 and the device offline, calls one and two raise PING_TIME to 1 and 2,
     * and call three shows the alert; with a max of 1, the second call shows it.
     */
    public void ping() {
        if (!isOnline(false)) {
            if (PING_TIME >= PING_TIME_MAX) {
                showAlert();
            } else {
                PING_TIME = PING_TIME + 1;
            }
        }
    }

    private void showAlertForceSnackbar(View parent) {
        showAlertForceSnackbar(parent, null, null);
    }

    private void showAlertForceSnackbar(View parent, String titleSnackbar) {
        showAlertForceSnackbar(parent, titleSnackbar, null);
    }

    /**
     * Null texts fall back to generic English wording.
     */
    private void showAlertForceSnackbar(View parent, String titleSnackbar, String titleButtonReTry) {
        if (titleSnackbar == null){
            titleSnackbar = "Something went wrong!";
        }
        if (titleButtonReTry == null) {
            titleButtonReTry = "Retry?";
        }

        snackbar = Snackbar
                .make(parent, titleSnackbar, Snackbar.LENGTH_INDEFINITE)
                .setAction(titleButtonReTry, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is called without a null check, so it must be set when this
                        // snackbar is used.
                        snackbar.dismiss();
                        listener.onRetry();
                    }
                });

        // snackbar_text is the Material snackbar's message view, recoloured white on the black
        // background set below.
        TextView textView = snackbar.getView().findViewById(R.id.snackbar_text);
        textView.setTextColor(parent.getResources().getColor(R.color.white));

        //setting action button text color
        snackbar.setActionTextColor(parent.getResources().getColor(R.color.orangePrimary));

        //setting snackbar view background color
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(parent.getResources().getColor(R.color.black));
        snackbar.show();
    }

    private void showAlertForceSnackbar2() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.internet_con_snackbar, null);
        final LinearLayout snackBarInternetConn = (LinearLayout) view.findViewById(R.id.snackbar_internet);
        snackBarInternetConn.setVisibility(View.VISIBLE);

        Snackbar.make(view, "Loss Internet Connection. Retry?", Snackbar.LENGTH_INDEFINITE)
                .setAction("Retry?", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (listener != null) {
                            listener.onRetry();
                            snackBarInternetConn.setVisibility(View.GONE);
                        }
                    }
                })
                .show();
    }

    private void showAlertForceDialog() {

        // Any exception while building or showing the dialog is only logged.
        try {
            if (!stsAlert) {
                stsAlert = true;
                String title_dialog = titleTx;
                if (isLangIndo) {
                    title_dialog = titleTx_ind;
                }

                String message = messageRetryTx;
                if (isLangIndo) {
                    message = "Gagal internet?. Ulangi?";
                }


                String ulangi = "Retry";
                if (isLangIndo) {
                    ulangi = "Ulangi";
                }

                String close = "Close Apps";
                if (isLangIndo) {
                    close = "Tutup Aplikasi";
                }

                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title_dialog)
                        .setMessage(message)
                        .setPositiveButton(ulangi, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The counter and flag are reset before onRetry so the listener's
                                // next check can raise a new dialog.
                                PING_TIME = 0;
                                stsAlert = false;
                                if (listener != null) {
                                    listener.onRetry();
                                }
                            }
                        })
                        .setNegativeButton(close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ((Activity) context).finish();
                                // finish() closes the activity and System.exit then ends the whole
                                // process; the context must be an Activity.
                                System.exit(0);
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Log.d("InternetConnection", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * Unlike the forced dialog, there is no retry: OK resets the state and finishes the activity.
     */
    private void showAlert() {

        try {
            if (!stsAlert) {
                stsAlert = true;

                String title_dialog = "Internet Error";
                if (isLangIndo) {
                    title_dialog = "Internet Gagal";
                }
                String message = "No Internet Connection, Please check!";
                if (isLangIndo) {
                    message = "Tidak ada koneksi internet, Mohon cek!";
                }

                new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle(title_dialog)
                        .setMessage(message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PING_TIME = 0;
                                stsAlert = false;
                                ((Activity) context).finish();
                            }
                        })
                        .show();
            }
        } catch (Exception e) {
            Log.d("InternetConnection", "Show Dialog: " + e.getMessage());
        }
    }

    /**
     * The toast flag only controls feedback; its texts are English whatever the language setting.
     */
    public boolean isOnline(boolean toast) {
        if (!com.weldevik.speedid.utils.connection.InternetConnection.isNetworkAvailable(context)) {
            if (toast) {
                Toast.makeText(context, "No Internet Connection!", Toast.LENGTH_SHORT).show();
            }
            return false;
        } else {
            if (toast) {
                Toast.makeText(context, "Internet is ready!", Toast.LENGTH_SHORT).show();
            }
            return true;
        }
    }

    /**
     * Replaces the listener for later retries; the click handlers read the field when clicked, so
     * a change here takes effect for dialogs already shown.
     */
    public void setCustomListener(InternetConnListener listener){
        this.listener = listener;
    }

    public interface InternetConnListener {
        void onRetry();
    }
}
