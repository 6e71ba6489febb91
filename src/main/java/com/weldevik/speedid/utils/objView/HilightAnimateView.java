/*
 * Looks up views by the string name of their id resource in the app's package and finds them in
 * the given context, which must be an Activity or the cast throws.
 */
package com.weldevik.speedid.utils.objView;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HilightAnimateView {


    public static TextView getTextView(Context context,String objName){
        // getIdentifier returns 0 when no id has this name.
        int id = context.getResources().getIdentifier(objName, "id", context.getPackageName());
        // The generic result is cast to this method's return type, so a view of another class
        // fails here with a ClassCastException.
        return ((Activity)context).findViewById(id);
    }

    public static ImageView getImageView(Context context,String objName){
        int id = context.getResources().getIdentifier(objName, "id", context.getPackageName());
        return ((Activity)context).findViewById(id);
    }

    public static LinearLayout getLinearLayout(Context context,String objName){
        int id = context.getResources().getIdentifier(objName, "id", context.getPackageName());
        return ((Activity)context).findViewById(id);
    }

    public static RelativeLayout getRelativeLayout(Context context,String objName){
        int id = context.getResources().getIdentifier(objName, "id", context.getPackageName());
        return ((Activity)context).findViewById(id);
    }
}
