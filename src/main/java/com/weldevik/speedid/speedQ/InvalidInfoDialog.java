package com.weldevik.speedid.speedQ;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;

public class InvalidInfoDialog {
    Context context;
    OnClose listener;
    String title;
    String message;

    /**
     * Shows the default "invalid code" message without a title.
     */
    public InvalidInfoDialog(Context context, OnClose listener) {
        this(context, null, null, listener);
    }

    public InvalidInfoDialog(Context context, String message, OnClose listener) {
        this(context, null, message, listener);
    }

    /**
     * A null or empty title hides the title row; a null message shows the default one. The dialog
     * is built and shown at once.
     */
    public InvalidInfoDialog(Context context, String title, String message, OnClose listener) {
        this.context = context;
        this.listener = listener;
        this.title = title;
        this.message = message != null ? message : context.getString(R.string.invalid_code_info);
        openDialog();
    }

    private void openDialog() {
        final View view = LayoutInflater.from(context).inflate(R.layout.info_invalid_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // The OK button is the only way out, so listener always hears the close.
        dialog.setCancelable(false);
        dialog.setView(view);

        TextView tvTitle = view.findViewById(R.id.tv_title);
        if (title != null && !title.equals("")) {
            tvTitle.setVisibility(View.VISIBLE);
            tvTitle.setText(title);
        } else {
            tvTitle.setVisibility(View.GONE);
        }

        TextView tvMessage = view.findViewById(R.id.tv_message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvMessage.setText(Html.fromHtml(message));
        }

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
