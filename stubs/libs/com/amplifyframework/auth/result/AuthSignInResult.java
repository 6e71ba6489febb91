// Stand-in for Amplify's AuthSignInResult (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.auth.result;

public class AuthSignInResult {

    private final boolean signInComplete;

    public AuthSignInResult(boolean signInComplete) {
        this.signInComplete = signInComplete;
    }

    public boolean isSignInComplete() {
        return signInComplete;
    }

    @Override
    public String toString() {
        return "AuthSignInResult{isSignInComplete=" + signInComplete + "}";
    }
}
