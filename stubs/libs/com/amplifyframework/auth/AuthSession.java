// Stand-in for Amplify's AuthSession (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.auth;

public class AuthSession {

    private final boolean signedIn;

    AuthSession(boolean signedIn) {
        this.signedIn = signedIn;
    }

    public boolean isSignedIn() {
        return signedIn;
    }
}
