// Stand-in for Firebase Auth's AuthCredential (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

/** A Google id token (GoogleAuthProvider) or, in PhoneAuthCredential, a verification id and code. */
public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
