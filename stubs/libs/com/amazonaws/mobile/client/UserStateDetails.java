// Stand-in for the AWS Mobile Client's UserStateDetails (com.amazonaws.mobile.client; aws-android-sdk-mobile-client is not on the class path here), written from this app's callers.
package com.amazonaws.mobile.client;

public class UserStateDetails {

    private final UserState userState;

    UserStateDetails(UserState userState) {
        this.userState = userState;
    }

    public UserState getUserState() {
        return userState;
    }
}
