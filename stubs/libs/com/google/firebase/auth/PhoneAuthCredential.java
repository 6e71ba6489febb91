// Stand-in for Firebase Auth's PhoneAuthCredential (com.google.firebase.auth; firebase-auth is not served), written from this app's callers.
package com.google.firebase.auth;

public class PhoneAuthCredential extends AuthCredential {

    final String verificationId;
    private final String smsCode;

    PhoneAuthCredential(String verificationId, String smsCode) {
        super(null);
        this.verificationId = verificationId;
        this.smsCode = smsCode;
    }

    public String getSmsCode() {
        return smsCode;
    }
}
