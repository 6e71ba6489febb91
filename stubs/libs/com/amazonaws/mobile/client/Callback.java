// Stand-in for the AWS Mobile Client's Callback (com.amazonaws.mobile.client; aws-android-sdk-mobile-client is not on the class path here), written from this app's callers.
package com.amazonaws.mobile.client;

public interface Callback<R> {
    void onResult(R result);

    void onError(Exception e);
}
