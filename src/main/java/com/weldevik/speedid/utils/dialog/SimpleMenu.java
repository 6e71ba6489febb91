/*
 * Shows a list dialog in which tapping an option selects it at once. Its text goes to an optional
 * TextView, its index goes to ChooserBuilderListener.onOK, and the dialog closes. The shorter
 * singleChoice overloads default the title to none, the TextView to null and the preselected index
 * to -1.
 */
package com.weldevik.speedid.utils.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SimpleMenu {
    
    public void setOnChooseOKListener(ChooserBuilderListener listener) {
    
    }
    
    public void setOnChooseCancelListener(ChooserBuilderListener listener) {
    
    }
    
    public static void singleChoice(Context context, @Nullable TextView tvSelect, @NonNull String[] listOfOption, int checkedItem, @Nullable ChooserBuilderListener listenerOK) {
        singleChoice(context, tvSelect, null, listOfOption, checkedItem, listenerOK);
    }
    public static void singleChoice(Context context, @Nullable TextView tvSelect, @NonNull String[] listOfOption, @Nullable ChooserBuilderListener listenerOK) {
        singleChoice(context, tvSelect, null, listOfOption,-1, listenerOK);
    }
    public static void singleChoice(Context context, @NonNull String[] listOfOption, @Nullable ChooserBuilderListener listenerOK) {
            singleChoice(context, null, null, listOfOption,-1, listenerOK);
    }
    
    //Full
    public static void singleChoice(Context context, @Nullable TextView tvUpdate, @Nullable String title, @NonNull String[] listItems, int checkedItem, @Nullable ChooserBuilderListener listenerOK) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        
        if(title!=null) builder.setTitle(title);
        
        builder.setSingleChoiceItems(listItems, checkedItem, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which indexes listItems, so the TextView receives the text of the tapped option.
                if(tvUpdate!=null) tvUpdate.setText(listItems[which]);
                if(listenerOK!=null) listenerOK.onOK(which);
                dialog.dismiss();
            }
        });
    
        // Fires on a back press or outside tap only. A dismissal after an item tap is not a
        // cancel, so onCancel does not follow onOK.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(listenerOK!=null) listenerOK.onCancel();
            }
        });
    
        builder.show();
    }

    public interface ChooserBuilderListener{
        void onOK(int which);
        void onCancel();
    }
    
}
