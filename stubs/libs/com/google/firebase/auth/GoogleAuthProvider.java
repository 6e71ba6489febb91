// Stand-in for Firebase Auth's GoogleAuthProvider (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

public final class GoogleAuthProvider {

    private GoogleAuthProvider() {
    }

    /** A credential for the Google account whose id token (from GoogleSignInAccount) is given. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential(idToken);
    }
}
