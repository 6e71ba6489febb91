// Stand-in for Amplify's Consumer (com.amplifyframework; Amplify's Cognito auth is not on the class path here), written from this app's callers.
package com.amplifyframework.core;

/** The result and error callbacks of the Auth calls. */
public interface Consumer<T> {
    void accept(T value);
}
