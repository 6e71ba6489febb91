/*
 * Builds and immediately shows three kinds of modal dialog from static helpers, and reports button
 * presses back through the OnClose and OnEvent callbacks. simplePopup shows a single closing
 * button. simplePopup2 wraps a stock AlertDialog with optional neutral and negative buttons.
 * customConfirmPopup inflates a layout with a coloured title bar and up to three buttons. Each
 * overload fills in defaults and forwards to the fullest variant of its family, so behaviour
 * changes belong there. Nothing is kept between calls; each call owns its dialog and listeners.
 */
package com.weldevik.speedid.utils.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.weldevik.speedid.R;

public class CommonPopup {
    
    /**
     * Message-only form: there is no title, the button reads the R.string.close text, and no
     * callback runs.
     */
    public static void simplePopup(Context context, String message){
        simplePopup(context,null,message,null,null);
    }
    
    /**
     * A null title leaves the title area out, and a null positiveButtonLabel falls back to
     * R.string.close; listener may be null. onClose runs only from the button, so a back-press
     * dismissal reports nothing.
     */
    public static void simplePopup(Context context, String title, String message, String positiveButtonLabel, OnClose listener){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // 2. Chain together various setter methods to set the dialog characteristics
        if(title!=null)
            builder.setTitle(title);
        
        builder.setMessage(message);
        String msgClose=context.getString(R.string.close);
        // The single button is registered as the negative button even though its label comes from
        // positiveButtonLabel. It dismisses first, then calls onClose.
        builder.setNegativeButton(positiveButtonLabel == null ? msgClose : positiveButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener!=null)
                    listener.onClose();
            }
        });
        // 3. Get the AlertDialog from create()
        builder.create();
        builder.show();
    }


    /**
     * Defaults lang to "en", which gives an "OK" button, and theme 0, which lets the builder fall
     * back to the context's default alert dialog theme.
     */
    public static void simplePopup2(Context context, String message, OnEvent listener){
        simplePopup2(context, "en", message, listener);
    }

    public static void simplePopup2(Context context, String lang, String message, OnEvent listener){
        simplePopup2(context, lang, 0, message, null, null, null, listener);
    }

    public static void simplePopup2(Context context, int themeId, String message, String positiveButtonLabel, String negativeButtonLabel, OnEvent listener){
        simplePopup2(context, "en", themeId,message, positiveButtonLabel, negativeButtonLabel, null, listener);
    }

    public static void simplePopup2(Context context, String lang, int themeId, String message, String positiveButtonLabel, String negativeButtonLabel, OnEvent listener){
        simplePopup2(context, lang, themeId,message, positiveButtonLabel, negativeButtonLabel, null, listener);
    }

    public static void simplePopup2(Context context, String lang, int themeId, String message, String positiveButtonLabel, OnEvent listener){
        simplePopup2(context, lang, themeId,message, positiveButtonLabel, null, null, listener);
    }

    public static void simplePopup2(Context context, String message, String positiveButtonLabel, String negativeButtonLabel, OnEvent listener){
        simplePopup2(context, "en", 0,message, positiveButtonLabel, negativeButtonLabel, null, listener);
    }

    /**
     * Fullest simplePopup2: the positive button always appears, while the neutral and negative
     * buttons are added only for non-null labels. lang must not be null because equals is called
     * on it. Each button dismisses the dialog before running its callback: onOk, onOther or
     * onCancel.
     */
    public static void simplePopup2(Context context, String lang, int themeId, String message, String positiveButtonLabel, String negativeButtonLabel, String neutralLabel, OnEvent listener){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context, themeId);

        builder.setMessage(message);

        boolean isCancelable;
        // Example: positiveButtonLabel "Retry" with negativeButtonLabel null gives false, so back
        // and outside taps cannot close the dialog. Any other combination keeps the default
        // cancelable behaviour, and such a cancel calls no listener method.
        if(positiveButtonLabel!=null&&negativeButtonLabel==null){
            isCancelable = false;
        }else{
            isCancelable=true;
        }

        // Only a custom positive button and no negative one: the dialog must be answered
        if(!isCancelable) {
            builder.setCancelable(false);
        }

        // Only the language code "in" switches the default label to "YA"; any other code keeps
        // "OK", and a supplied positiveButtonLabel overrides both.
        String msgOK = lang.equals("in") ? "YA" : "OK";
        builder.setPositiveButton(positiveButtonLabel == null ? msgOK : positiveButtonLabel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if(listener!=null)
                    listener.onOk();
            }
        });

        if(neutralLabel!=null){
            builder.setNeutralButton(neutralLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if(listener!=null) {
                        listener.onOther();
                    }
                }
            });
        }

        if(negativeButtonLabel!=null){
            builder.setNegativeButton(negativeButtonLabel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    if(listener!=null)
                        listener.onCancel();
                }
            });
        }

        // 3. Get the AlertDialog from create()
        builder.create();
        builder.show();
    }


    /**
     * The shorter overloads pass confirmType -1, which reaches the default branch and picks the
     * orangePrimary title colour.
     */
    public static void customConfirmPopup(Context context,String title, String message, String positiveButtonLabel, String negativeButtonLabel, OnEvent listener){
        customConfirmPopup(context,title,message,-1,positiveButtonLabel, negativeButtonLabel, null, listener);
    }
    
    /**
     * No title and no OK button, only the cancel button, so the listener can receive onCancel but
     * not onOk.
     */
    public static void customConfirmPopup(Context context,String message,String negativeButtonLabel, OnEvent listener){
        customConfirmPopup(context,null,message,-1,null, negativeButtonLabel, null, listener);
    }

    public static void customConfirmPopup(Context context, String title, String message, String positiveButtonLabel, String negativeButtonLabel, String infoButtonLabel, OnEvent listener){
        customConfirmPopup(context,title,message,-1,positiveButtonLabel, negativeButtonLabel, infoButtonLabel, listener);
    }

    /**
     * flOk is a one-element array so the anonymous listeners can change it; it records whether OK
     * or info ended the dialog. The dismiss listener reports onCancel only while it is false,
     * which covers the cancel button and any other dismissal.
     */
    public static void customConfirmPopup(Context context, String title, String message, int confirmType, String positiveButtonLabel, String negativeButtonLabel, String infoButtonLabel, OnEvent listener){
        final boolean[] flOk = {false};

        View view = LayoutInflater.from(context).inflate(R.layout.custom_popup_inflater,null);
        final android.app.AlertDialog dialog=new android.app.AlertDialog.Builder(context).create();
        dialog.setView(view);

        LinearLayout layTitle = view.findViewById(R.id.lay_title);
        // confirmType 0 colours the title bar red, 1 colours it green, and every other value,
        // including -1, gives orangePrimary.
        switch(confirmType){
            case 0:
                layTitle.setBackgroundColor(context.getResources().getColor(R.color.red));
                break;
            case 1:
                layTitle.setBackgroundColor(context.getResources().getColor(R.color.green));
                break;
            default:
                layTitle.setBackgroundColor(context.getResources().getColor(R.color.orangePrimary));
                break;
        }

        // The title bar is shown only when there is a title, so the colour chosen above is not
        // visible when title is null.
        if(title!=null){
            layTitle.setVisibility(View.VISIBLE);
            TextView tvTitle=view.findViewById(R.id.tv_title);
            tvTitle.setText(title);
        }else{
            layTitle.setVisibility(View.GONE);
        }
        if(message!=null){
            TextView tvMessage=view.findViewById(R.id.tv_message);
            // The message is parsed as HTML, so tags such as bold render, and literal angle
            // brackets or ampersands need escaping. API 24 and later use the compact mode flag;
            // older versions use the one-argument form.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                tvMessage.setText(Html.fromHtml(message,Html.FROM_HTML_MODE_COMPACT));
            else tvMessage.setText(Html.fromHtml(message));
        }

        Button btnOk=view.findViewById(R.id.bt_ok);
        // A null label hides the OK button entirely, so onOk cannot be reached.
        if(positiveButtonLabel!=null){
            btnOk.setText(positiveButtonLabel);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    flOk[0] = true;
                    if(listener!=null){
                        listener.onOk();
                    }
                }
            });
        }else{
            btnOk.setVisibility(View.GONE);
        }

        Button btnCancel=view.findViewById(R.id.bt_cancel);
        // Without a cancel label the button is hidden and the dialog becomes non-cancelable, so
        // back and outside taps no longer close it.
        if(negativeButtonLabel!=null){
            btnCancel.setVisibility(View.VISIBLE);
            btnCancel.setText(negativeButtonLabel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clearing the flag leaves the onCancel call to the dismiss listener instead
                    // of making it here.
                    flOk[0] =false;
                    dialog.dismiss();
                }
            });
        }else{
            btnCancel.setVisibility(View.GONE);
            dialog.setCancelable(false);
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                if(listener!=null&& !flOk[0]){
                    listener.onCancel();
                }
            }
        });

        Button infoButton=view.findViewById(R.id.bt_info);
        if(infoButtonLabel!=null){
            infoButton.setVisibility(View.VISIBLE);
            infoButton.setText(infoButtonLabel);
            infoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The info button counts as an answer: it calls onOther, and the set flag
                    // keeps the dismiss listener from reporting onCancel.
                    flOk[0] = true;
                    dialog.dismiss();
                    if(listener!=null){
                        listener.onOther();
                    }
                }
            });
        }else{
            infoButton.setVisibility(View.GONE);
        }

        dialog.show();
    }

    /**
     * Callback for simplePopup's single button.
     */
    public interface OnClose{
        void onClose();
    }

    /**
     * onOther has an empty default, so callers that never show a neutral or info button need only
     * implement onOk and onCancel.
     */
    public interface OnEvent{
        void onOk();
        void onCancel();
        default void onOther() {}
    }
    
    
}
