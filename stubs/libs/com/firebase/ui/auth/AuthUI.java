// Stand-in for FirebaseUI's AuthUI (com.firebase.ui.auth; firebase-ui-auth needs the unserved firebase-auth), written from this app's callers.
package com.firebase.ui.auth;

import android.content.Context;

import com.google.firebase.FirebaseApp;

public final class AuthUI {

    private AuthUI() {
    }

    /** The application context of the default FirebaseApp. */
    public static Context getApplicationContext() {
        return FirebaseApp.getInstance().getApplicationContext();
    }
}
