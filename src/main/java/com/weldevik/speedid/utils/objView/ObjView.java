/*
 * Static helpers that find a view in an Activity by the string name of its id resource. Each one
 * turns the name into an integer id in the app's own package with getIdentifier, then calls
 * findViewById; the four differ only in the view type they return.
 */
package com.weldevik.speedid.utils.objView;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ObjView {
    public static TextView getTextView(Context _context, String idObj) {
        // The context must be an Activity or the cast on the next line throws ClassCastException,
        // and a view of another type than the declared return causes a ClassCastException at the
        // assignment.
        int resId = _context.getResources().getIdentifier(idObj, "id", _context.getPackageName());
        TextView tv = ((Activity) _context).findViewById(resId);
        return tv;
    }

    public static ImageView getImageView(Context _context, String idObj) {
        int resId = _context.getResources().getIdentifier(idObj, "id", _context.getPackageName());
        ImageView iv = ((Activity) _context).findViewById(resId);
        return iv;
    }

    public static LinearLayout getLinearLayout(Context _context, String idObj) {
        int resId = _context.getResources().getIdentifier(idObj, "id", _context.getPackageName());
        LinearLayout lay = ((Activity) _context).findViewById(resId);
        return lay;
    }

    public static RelativeLayout getRelativeLayout(Context _context, String idObj) {
        int resId = _context.getResources().getIdentifier(idObj, "id", _context.getPackageName());
        RelativeLayout lay = ((Activity) _context).findViewById(resId);
        return lay;
    }
}
