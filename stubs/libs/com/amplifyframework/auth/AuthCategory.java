// Stand-in for Amplify's AuthCategory (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.auth;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amplifyframework.auth.result.AuthSignInResult;
import com.amplifyframework.core.Consumer;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * Amplify.Auth. A sign-in succeeds when a user is signed in locally on this device (the account of
 * the Google Sign-In stand-in) and the username and password are not empty; the session then stays
 * signed in for the life of the process. Callbacks run on the main thread.
 */
public class AuthCategory {

    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private boolean signedIn;

    /** Called by Amplify.configure when the Cognito plugin was added. */
    public void configure(Context context) {
        this.context = context;
    }

    public void signIn(final String username, final String password,
                       final Consumer<AuthSignInResult> onSuccess, final Consumer<AuthException> onError) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    onError.accept(notConfigured());
                } else if (GoogleSignIn.getLastSignedInAccount(context) == null) {
                    onError.accept(new AuthException("No user is signed in on this device.",
                            "Sign in with the Google account first."));
                } else if (username == null || username.isEmpty() || password == null || password.isEmpty()) {
                    onError.accept(new AuthException("Username and password are required.",
                            "Pass a username and a password."));
                } else {
                    signedIn = true;
                    onSuccess.accept(new AuthSignInResult(true));
                }
            }
        });
    }

    public void fetchAuthSession(final Consumer<AuthSession> onSuccess, final Consumer<AuthException> onError) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (context == null) {
                    onError.accept(notConfigured());
                } else {
                    onSuccess.accept(new AuthSession(signedIn));
                }
            }
        });
    }

    private static AuthException notConfigured() {
        return new AuthException("Auth category is not configured.",
                "Add AWSCognitoAuthPlugin and call Amplify.configure first.");
    }
}
