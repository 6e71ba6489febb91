// Stand-in for Firebase Auth's FirebaseAuth (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

/**
 * Signs in locally: a Google credential signs in the account named in its id token (made by the
 * Google Sign-In stand-in), a phone credential signs in only with the code that was sent for its
 * verification id. Anything else fails with FirebaseAuthInvalidCredentialsException.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    String languageCode;
    private String currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    /** The language of the SMS text that PhoneAuthProvider sends. */
    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String user;
        if (credential instanceof PhoneAuthCredential) {
            PhoneAuthCredential phone = (PhoneAuthCredential) credential;
            if (!PhoneAuthProvider.checkCode(phone.verificationId, phone.getSmsCode())) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                        "The sms verification code used to create the phone auth credential is invalid."));
            }
            user = "phone:" + phone.verificationId;
        } else {
            user = emailOf(credential == null ? null : credential.idToken);
            if (user == null) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException(
                        "The supplied auth credential is malformed."));
            }
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult((AuthResult) new AuthResult() {
        });
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    private static String emailOf(String idToken) {
        try {
            String[] parts = idToken.split("\\.");
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            String email = new JSONObject(new String(payload, "UTF-8")).optString("email", "");
            return email.isEmpty() ? null : email;
        } catch (Exception e) {
            return null;
        }
    }
}
