/*
 * Shows a modal confirmation built from the info_no_ticket layout as soon as the class is
 * constructed. The message and the OK button text are both filled with the item's name. Back press
 * and outside touches cannot close it, so it closes only through its two buttons. Each button
 * dismisses the dialog and then calls onOk or onCancel on the listener, if there is one.
 */
package com.weldevik.speedid.speedQ;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;

public class NoTicketInfoDialog {

    Context context;
    ItemModelOffice item;
    OnClose listener;

    /**
     * Construction alone opens the dialog, so item must be non-null because its name is read at
     * once. The context must also be an Activity, since openDialog casts it to one.
     */
    public NoTicketInfoDialog(Context ctx, ItemModelOffice item, OnClose listener) {
        context = ctx;
        this.listener = listener;
        this.item = item;
        openDialog();
    }

    private void openDialog() {
        // The layout is inflated with no parent because the dialog supplies its own container
        // through setView.
        View inflate = LayoutInflater.from(context).inflate(R.layout.info_no_ticket,null);

        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setCancelable(false);
        dialog.setView(inflate);

        TextView msg = (TextView) inflate.findViewById(R.id.tv_message);
        msg.setText(context.getString(R.string.create_ticket,this.item.getNama()));

        TextView ok = (TextView) inflate.findViewById(R.id.btn_ok);
        ok.setText(context.getString(R.string.to,this.item.getNama()));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes whether or not a listener was given. With a null listener, no
                // callback runs.
                if (listener != null){
                    listener.onOk();
                }
            }
        });

        TextView cancel = (TextView) inflate.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null){
                    listener.onCancel();
                }
            }
        });

        // Showing a dialog on a finishing Activity can fail because its window is going away. In
        // that case the dialog is built but never shown, and neither callback runs.
        if (!((Activity) context).isFinishing()) {
            dialog.show();
        }
    }

    public interface OnClose {
        void onOk();
        void onCancel();
    }
}
