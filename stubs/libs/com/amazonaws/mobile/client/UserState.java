// Stand-in for the AWS Mobile Client's UserState (com.amazonaws.mobile.client; aws-android-sdk-mobile-client is not on the class path here), written from this app's callers.
package com.amazonaws.mobile.client;

public enum UserState {
    SIGNED_IN,
    SIGNED_OUT
}
