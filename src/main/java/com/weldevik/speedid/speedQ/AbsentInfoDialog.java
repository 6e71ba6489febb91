/*
 * Parses a JSON string with a required "greeting" and an optional "title", then shows them in a
 * non-cancelable alert dialog with an OK button. The constructor calls openDialog itself, so
 * creating the object is what shows the dialog. If parsing fails, the exception is printed and
 * nothing is shown. Pressing OK dismisses the dialog and then notifies the optional OnClose
 * listener.
 */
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

import org.json.JSONException;
import org.json.JSONObject;

public class AbsentInfoDialog {
    Context context;
    JSONObject jsonObject;
    OnClose listener;
    String greeting = "";
    String title ="";
    public AbsentInfoDialog(Context context, String info, OnClose listener){
        this.context = context;
        this.listener = listener;
        try {
            jsonObject = new JSONObject(info);

            if (jsonObject.has("title")){
                title = jsonObject.getString("title");
            }

            // getString throws JSONException when "greeting" is absent, which skips openDialog,
            // unlike the optional title check above.
            greeting = jsonObject.getString("greeting");
            openDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openDialog() {
        final View view= LayoutInflater.from(context).inflate(R.layout.absensi_output_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        // Back press and outside touch cannot close it, so only btn_ok ends it and fires the
        // listener.
        dialog.setCancelable(false);
        dialog.setView(view);

        TextView tv_greeting = view.findViewById(R.id.tv_greeting);
        TextView tv_title = view.findViewById(R.id.tv_title);

        // The title view is changed only when a title was given; otherwise it keeps the visibility
        // set in the layout.
        if(!title.equals("")){
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if(!greeting.equals("")){
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_greeting.setText(Html.fromHtml(greeting, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv_greeting.setText(Html.fromHtml(greeting));
            }
        }
        else{
            tv_greeting.setVisibility(View.GONE);
        }

        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(listener != null){
                    listener.onClose();
                }
            }
        });

        // The cast requires context to be an Activity. When that activity is finishing, the dialog
        // is not shown and the listener is never called.
        if(!((Activity)context).isFinishing()){
            dialog.show();
        }
    }

    public interface OnClose{
        void onClose();
    }
}
