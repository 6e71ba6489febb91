// Stand-in for Google Sign-In's GoogleSignInStatusCodes (play-services-auth), written from this app's callers; Play services can't be had here.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {

    /** The user left the sign-in screen without signing in. */
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
