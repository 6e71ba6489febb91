/*
 * Shows a modal thank-you dialog after check-out that greets the user by the stored username, and
 * calls the optional OnClose listener once OK dismisses it.
 */
package com.weldevik.speedid.speedQ;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;
import com.weldevik.speedid.modul.SharedPref;

public class CheckOutInfoDialog {
    Context context;
    OnClose listener;

    /**
     * Builds and shows the check-out confirmation at once. The listener may be null.
     */
    public CheckOutInfoDialog(Context context, OnClose listener) {
        this.context = context;
        this.listener = listener;
        openDialog();
    }

    private void openDialog() {
        // Inflated with no parent because the AlertDialog supplies the container through setView.
        final View view = LayoutInflater.from(context).inflate(R.layout.info_checkout_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // Back and outside taps do not close it, so OK is the only way out and the listener always
        // runs on close.
        dialog.setCancelable(false);
        dialog.setView(view);

        TextView tvGreeting = view.findViewById(R.id.tv_greeting);
        // The stored username is the format argument of thank_you_see_you.
        tvGreeting.setText(context.getString(R.string.thank_you_see_you, new SharedPref(context).getString(SharedPref.TAG_USERNAME)));

        TextView btnOk = view.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onClose();
                }
            }
        });

        // context must be an Activity. A finishing Activity gets no dialog.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public interface OnClose {
        void onClose();
    }
}
