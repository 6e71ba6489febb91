/*
 * Parses a JSON string whose "greeting" and "officename" keys are both required, then shows them
 * in a non-cancelable alert dialog built from the check-in layout. The constructor calls
 * openDialog itself. A parse failure prints the exception and shows nothing. The OK button
 * notifies the optional OnClose listener before it dismisses the dialog.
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

public class CheckInInfoDialog {
    Context context;
    JSONObject jsonObject;
    OnClose listener;
    String greeting = "";
    String officeName = "";
    public CheckInInfoDialog(Context context, String info, OnClose listener){
        this.context = context;
        this.listener = listener;
        try {
            jsonObject = new JSONObject(info);
            greeting = jsonObject.getString("greeting");
            // A missing "officename" also throws here, so the office row is hidden only by an
            // empty string, not by leaving the key out.
            officeName = jsonObject.getString("officename");
            openDialog();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void openDialog() {
        final View view= LayoutInflater.from(context).inflate(R.layout.info_checkin_dialog,null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setView(view);

        TextView tv_greeting = view.findViewById(R.id.tv_greeting);
        // The greeting is rendered as HTML, and an empty greeting removes its view with GONE.
        if(!greeting.equals("")){
            // API 24 and later use the flags overload of Html.fromHtml, and earlier versions use
            // the single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tv_greeting.setText(Html.fromHtml(greeting, Html.FROM_HTML_MODE_COMPACT));
            } else {
                tv_greeting.setText(Html.fromHtml(greeting));
            }
        }
        else{
            tv_greeting.setVisibility(View.GONE);
        }

        TextView tv_officeName = view.findViewById(R.id.tv_officename);
        if(!officeName.equals("")){
            tv_officeName.setText(officeName);
        }
        else{
            // tv_to is hidden together with the office name, so neither view shows when there is
            // no name.
            TextView tv_to = view.findViewById(R.id.tv_to);
            tv_to.setVisibility(View.GONE);
            tv_officeName.setVisibility(View.GONE);
        }

        TextView btn_ok = view.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Here the listener runs before dismiss, the reverse of the order in
                // AbsentInfoDialog.
                if(listener != null) {
                    listener.onClose();
                }
                dialog.dismiss();
            }
        });

        // context must be an Activity for this cast. If it is finishing, no dialog is shown and
        // onClose is never reached.
        if(!((Activity)context).isFinishing()){
            dialog.show();
        }
    }

    public interface OnClose{
        void onClose();
    }
}
