// Stand-in for the AWS Mobile Client's AWSMobileClient (com.amazonaws.mobile.client; aws-android-sdk-mobile-client is not on the class path here), written from this app's callers.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

/**
 * The user is SIGNED_IN while a user is signed in locally on this device (the account of the Google
 * Sign-In stand-in). initialize reports the state on a worker thread, as the SDK does, so the
 * callers' Rekognition calls in onResult run off the main thread. As the credentials provider of
 * the served AmazonRekognitionClient it gives plain local credentials to a signed-in user.
 */
public class AWSMobileClient implements AWSCredentialsProvider {

    private static AWSMobileClient instance;

    private volatile Context context;

    private AWSMobileClient() {
    }

    public static synchronized AWSMobileClient getInstance() {
        if (instance == null) instance = new AWSMobileClient();
        return instance;
    }

    public void initialize(Context context, final Callback<UserStateDetails> callback) {
        this.context = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(new UserStateDetails(signedIn() ? UserState.SIGNED_IN : UserState.SIGNED_OUT));
            }
        }, "AWSMobileClient").start();
    }

    @Override
    public AWSCredentials getCredentials() {
        if (!signedIn()) throw new AmazonClientException("No user is signed in; call initialize after signing in.");
        return new BasicAWSCredentials("LOCALSTANDINACCESSKEY", "local-stand-in-secret-key");
    }

    @Override
    public void refresh() {
    }

    private boolean signedIn() {
        Context c = context;
        return c != null && GoogleSignIn.getLastSignedInAccount(c) != null;
    }
}
