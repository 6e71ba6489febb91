// Stand-in for CustomEditText (com.libizo), written from this app's callers; not served by any registry here.
package com.libizo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A plain EditText; the callers only use getText()/setText(), which EditText provides.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
