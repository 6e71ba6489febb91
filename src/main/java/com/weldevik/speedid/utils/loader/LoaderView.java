/*
 * Shows a non-cancelable "please wait" dialog built from a loading layout, with an optional custom
 * message. Each constructor builds the dialog at once and shows it unless isNotShow is true. show
 * and hide toggle it, while dismiss closes it and drops the dialog so later calls do nothing.
 */
package com.weldevik.speedid.utils.loader;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;

public class LoaderView {
    AlertDialog.Builder builder = null;
    AlertDialog ad = null;
    Context context;

    public LoaderView(Context context) {
        this.context = context;
        initLoader(null,false);
    }

    public LoaderView(Context context,String message) {
        this.context = context;
        initLoader(message,false);
    }

    public LoaderView(Context context,boolean isNotShow) {
        this.context = context;
        initLoader(null,isNotShow);
    }

    public void show(){
        if (ad != null) {
            ad.show();
        }
    }


    private void initLoader(String message,boolean isNotShow) {
        View dialogView = ((LayoutInflater.from(context)).inflate(R.layout.layout_loading_dialog, null));
        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false); // user has to wait for the process to finish
        builder.setTitle(R.string.please_wait);
        // When message is null, the layout's own txWait text stays.
        if(message != null){
            TextView txWait = dialogView.findViewById(R.id.txWait);
            txWait.setText(message);
        }
        builder.setView(dialogView);
        ad = builder.create();

        if(!isNotShow){
            if (builder != null) {
                ad.show();
            }
        }
    }

    public void hide() {
        if (ad != null) {
            if (builder != null) {
                ad.hide();
            }
        }
    }

    public void setMessage(String text){
        if (builder == null) return;
        // Looks the text view up in the created dialog rather than the inflated view; if it is not
        // found, the call does nothing.
        TextView txWait = ad.findViewById(R.id.txWait);
        if(txWait != null){
            txWait.setText(text);
        }
    }

    public void dismiss() {
        if (builder != null) {
            ad.dismiss();
            // Clearing builder and ad turns later show, hide, setMessage and repeated dismiss
            // calls into no-ops.
            builder = null;
            ad = null;
        }
    }
}
