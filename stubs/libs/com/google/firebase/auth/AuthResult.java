// Stand-in for Firebase Auth's AuthResult (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

/** The result of FirebaseAuth.signInWithCredential; the callers only test the task's success. */
public interface AuthResult {
}
