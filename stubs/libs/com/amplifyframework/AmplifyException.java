// Stand-in for Amplify's AmplifyException (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework;

public class AmplifyException extends Exception {

    public AmplifyException(String message, String recoverySuggestion) {
        super(message + " " + recoverySuggestion);
    }
}
