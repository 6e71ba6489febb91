/*
 * Hides the on-screen keyboard for an activity by asking the input method service to close input
 * tied to the window of its root decor view.
 */
package com.weldevik.speedid.utils.keyboard;

import android.app.Activity;
import android.view.inputmethod.InputMethodManager;

public class KeyManager {
    public static void  hideSoftKeyboard(Activity activity){
        InputMethodManager imm=(InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(),0);
    }
}
