// Stand-in for Amplify's AuthException (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.auth;

import com.amplifyframework.AmplifyException;

public class AuthException extends AmplifyException {

    public AuthException(String message, String recoverySuggestion) {
        super(message, recoverySuggestion);
    }
}
