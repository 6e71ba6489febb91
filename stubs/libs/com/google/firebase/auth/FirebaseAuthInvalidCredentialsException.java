// Stand-in for Firebase Auth's FirebaseAuthInvalidCredentialsException (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

import com.google.firebase.FirebaseException;

/** A wrong SMS code, a malformed phone number or an unreadable Google id token. */
public class FirebaseAuthInvalidCredentialsException extends FirebaseException {

    public FirebaseAuthInvalidCredentialsException(String message) {
        super(message);
    }
}
